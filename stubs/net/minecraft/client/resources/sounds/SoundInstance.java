// Stand-in for the game's SoundInstance.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {}
