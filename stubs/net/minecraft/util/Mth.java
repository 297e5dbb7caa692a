// Stand-in for the game's Mth, the members this project calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** The angle brought into [-180, 180). */
    public static float wrapDegrees(float deg) {
        float d = deg % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return d;
    }

    public static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
}
