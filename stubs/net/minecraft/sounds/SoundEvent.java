// Stand-in for the game's SoundEvent: a sound's id. The stand-in plays no sound.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent of(String path) { return new SoundEvent(Identifier.parse(path)); }
}
