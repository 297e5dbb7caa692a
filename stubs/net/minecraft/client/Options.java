// Stand-in for the game's Options: the key bindings this project reads.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping();
}
