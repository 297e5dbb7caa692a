package com.example.arcade;

import java.util.Random;

/**
 * The charge meter: maps hold time to a meter reading and the reading to launch
 * power and aim, with every ball's mechanics drawn from its seed.
 */
public final class SkeeMeter {
    private SkeeMeter() {}

    // Power thresholds separating the meter's colour zones (see zoneColor).
    public static final double P_SOFT = 0.228;
    public static final double P_BULL_LO = 0.340;
    public static final double P_BULL_HI = 0.508;
    public static final double P_40_HI = 0.582;
    public static final double P_30_HI = 0.648;
    public static final double P_20_HI = 0.705;
    public static final double P_POCKET_HI = 0.752;

    /** One ball's drawn meter mechanics: sweep period, a wobble riding on the sweep,
        the sweet centre of the power curve, and the launch noise. */
    public record Spec(double periodMs, double wobbleAmp, double wobbleHz, double wobblePhase,
                       double sweet, double powerNoise, double aimNoise) {}

    /** SplitMix64 ballSeed(id): every ball's numbers are a pure function of
        (sessionSeed, ballId), so any drawn value replays exactly without storing a
        single generator. */
    public static long ballSeed(long sessionSeed, int ballId) {
        // Adding 1 to the id keeps ball 0 off the bare session seed. Long arithmetic wraps on
        // overflow, which the mixing steps absorb.
        long z = sessionSeed + 0x9E3779B97F4A7C15L * (ballId + 1L);
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    private static double range(Random r, double lo, double hi) {
        return lo + (hi - lo) * r.nextDouble();
    }

    /** Draw a ball's mechanics from its seed; the draw order fixes the values. */
    public static Spec spec(long seed) {
        // The same seed repeats the same sequence, so reordering or adding draws changes every
        // ball's values.
        Random r = new Random(seed);
        double periodMs = range(r, 1250.0, 1900.0);
        double amp = range(r, 0.01, 0.022);
        double hz = range(r, 2.0, 3.6);
        double ph = r.nextDouble() * Math.PI * 2;
        // sweet lies in [0.43, 0.53). This keeps the knots at sweet ± 0.12 between 0.12 and 0.83,
        // preserving knot order.
        double sweet = 0.48 + range(r, -0.05, 0.05);
        double powerNoise = range(r, -0.006, 0.006);
        double aimNoise = Math.toRadians(range(r, -0.8, 0.8));
        return new Spec(periodMs, amp, hz, ph, sweet, powerNoise, aimNoise);
    }

    // --- Sweep kinematics ---------------------------------------------------
    /** Total held time → sweep phase in full sweeps; speeds up to the cruise rate, then constant. */
    public static double phase(Spec spec, double tSec) {
        double accel = 0.15, cruise = 1.7, period = spec.periodMs() / 1000.0;
        // Sweep speed grows as 1 + 0.15t and reaches cruise 1.7 at tRamp ≈ 4.67 s.
        double tRamp = (accel <= 0.0) ? Double.MAX_VALUE : (cruise - 1.0) / accel;
        if (tSec <= tRamp) return (tSec + accel * tSec * tSec / 2.0) / period;
        // This is the distance covered during the ramp, about 4.67 + 1.63 = 6.30, so the phase is
        // continuous at tRamp.
        double revRamp = tRamp + accel * tRamp * tRamp / 2.0;
        return (revRamp + cruise * (tSec - tRamp)) / period;
    }

    /** Completed half-sweeps at a given hold time. */
    public static int halfSweep(Spec spec, long heldMs) {
        return (int) Math.floor(phase(spec, heldMs / 1000.0) * 2);
    }

    /** 0..1 meter reading at heldMs: eased triangle sweep with the wobble riding on it. */
    public static double meter(Spec spec, long heldMs) {
        double t = Math.max(0, heldMs) / 1000.0;
        double f = phase(spec, t) % 1.0;
        // The triangle goes 0 → 1 → 0 over one sweep and the cosine eases its ends. For example, f
        // = 0.25 gives tri = 0.5 and m = 0.5.
        double tri = 1.0 - Math.abs(1.0 - 2.0 * f);
        double m = 0.5 - 0.5 * Math.cos(Math.PI * tri);
        m += spec.wobbleAmp() * Math.sin(2 * Math.PI * spec.wobbleHz() * t + spec.wobblePhase());
        // The clamp is needed because the wobble can push the reading slightly past 0 or 1.
        return Math.max(0.0, Math.min(1.0, m));
    }

    /** Cubic Hermite power curve at meter m through knots (m, power, slope), three of
        them placed around this draw's sweet centre. */
    public static double curve(Spec spec, double m) {
        double sweet = spec.sweet(), peak = 5.0;
        // Knot m values must ascend. The steep slope of 5.0 at sweet makes power most sensitive at
        // the centre.
        double[][] s = {{0.0, 0.0, 1.6}, {0.12, 0.2, .4}, {sweet - 0.12, .25, .3},
            {sweet - 0.02, .35, 2.6}, {sweet, .43, peak}, {sweet + 0.02, .51, 2.6},
            {sweet + 0.12, .60, .5}, {0.83, .70, 1.2}, {0.86, .755, 1.5}, {1.0, .92, 1.2}};
        if (m <= 0) return 0;
        int i = 0;
        while (i < s.length - 1 && !(m <= s[i + 1][0])) i++;
        // Readings above 1.0 hold the last knot's power of 0.92.
        if (i >= s.length - 1) return s[s.length - 1][1];
        double h = s[i + 1][0] - s[i][0], t = (m - s[i][0]) / h;
        double t2 = t * t, t3 = t2 * t;
        // At t = 0 this returns s[i][1] and at t = 1 it returns s[i+1][1], so the segments join
        // without gaps.
        return (2 * t3 - 3 * t2 + 1) * s[i][1] + (t3 - 2 * t2 + t) * h * s[i][2]
             + (-2 * t3 + 3 * t2) * s[i + 1][1] + (t3 - t2) * h * s[i + 1][2];
    }

    /** The power launched at meter m: the curve plus THIS DRAW's power noise,
        clamped to [0, 1]. */
    public static float launchPower(Spec spec, double m) {
        return (float) Math.max(0.0, Math.min(1.0, curve(spec, m) + spec.powerNoise()));
    }

    /** The aim launched at press time: the given aim plus this draw's small
        rotation noise, clamped to ±maxAim. */
    public static float launchAim(Spec spec, float aim) {
        double max = SkeeBallSim.maxAim();
        return (float) Math.max(-max, Math.min(max, aim + spec.aimNoise()));
    }

    /** The ARGB colour of the power zone at meter m, for painting the power strip. */
    public static int zoneColor(Spec spec, double m) {
        // Zones use the curve without powerNoise, so a launch near a boundary can land in the
        // neighbouring zone.
        double p = curve(spec, m);
        if (p < P_SOFT) return 0xFF4A4A5A;        // soft: grey
        if (p < P_BULL_LO) return 0xFFFF6E40;     // orange
        if (p < P_BULL_HI) return 0xFFFFD54F;     // bullseye: amber
        if (p < P_40_HI) return 0xFFFF6E40;       // orange
        if (p < P_30_HI) return 0xFFB388FF;       // purple
        if (p < P_20_HI) return 0xFF40C4FF;       // light blue
        if (p < P_POCKET_HI) return 0xFFFF4FD8;   // pink
        return 0xFFE53935;                        // overshoot: red
    }
}
