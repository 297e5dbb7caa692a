// Stand-in for the game's SoundEvents that this project plays (the stand-in drops every sound).
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = note("hat");
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = note("bass");
    public static final Holder<SoundEvent> NOTE_BLOCK_BIT = note("bit");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = note("pling");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = note("chime");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = note("bell");
    public static final SoundEvent ITEM_PICKUP = SoundEvent.of("entity.item.pickup");
    public static final SoundEvent PLAYER_LEVELUP = SoundEvent.of("entity.player.levelup");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = SoundEvent.of("ui.toast.challenge_complete");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = SoundEvent.of("entity.experience_orb.pickup");

    private SoundEvents() {}

    /**
     * These holders are direct and sit in no registry, while the game's note block sounds are
     * registered references.
     */
    private static Holder<SoundEvent> note(String name) { return Holder.direct(SoundEvent.of("block.note_block." + name)); }
}
