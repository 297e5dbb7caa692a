// Stand-in for the game's DeltaTracker (frame timing); nothing here reads it.
package net.minecraft.client;

public interface DeltaTracker {}
