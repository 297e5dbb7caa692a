package com.example.arcade;

/**
 * Skee-Ball physics step.
 *
 * Coordinates: worldX = 8 + c × 16 (lane centred on x = 8); worldZ = (2.5 − a) × 16
 * (ring centre at z = 10).
 *
 * This version steps ONE tick at a time and raises per-tick event flags, so the animation
 * can replay the ball from the stored start + input. The ball is a rolling sphere: its
 * centre height is `y = surface + R`.
 */
public final class SkeeBallSim {
    // --- Lane geometry and tuning (normalised units) ---
    public static final double FLOOR_Y = 0.25;   // floor top surface
    public static final double DECK_Y = 0.375;   // raised top deck
    public static final double R = 0.09;         // ball radius
    public static final double RAMP_START = 1.15;
    public static final double RAMP_END = 1.45;
    public static final double RAMP_TOP = 0.4375; // ramp lip height
    public static final double TARGET_START = 1.5;
    public static final double BACK_A = 2.285;
    public static final double BACK_TOP = 1.0;
    public static final double HALF_W = 0.4375 - R; // rail inner face less the ball radius
    public static final double GRAVITY = 0.035;
    public static final double ROLL_FRICTION = 0.988;
    public static final double LAUNCH_K = 0.45;
    public static final double MIN_LAUNCH = 0.075;
    public static final int MAX_TICKS = 140;

    // SUB = physics sub-steps per frame so the fast shots don't tunnel through the thin
    // lip/back surfaces between samples.
    public static final int SUB = 4;
    private static final double DT = 0.25; // per-sub-step time (SUB × DT = 1.0 tick)

    // Scoring rings (distance from board centre) and their points; pocket band in z.
    public static final double RING_X = 8.0, RING_Z = 10.0;
    public static final double[] RINGS = {1.5, 3.0, 4.5, 6.0};
    public static final int[] RING_POINTS = {50, 40, 30, 20};
    public static final double POCKET_Z0 = 2.0, POCKET_Z1 = 4.0;

    public enum Phase { ROLL, ROLLBACK, AIR, SINK, DONE }

    // Sim state (mutable, advanced by step()).
    public double a, c, y, va, vc, vy;
    public Phase phase = Phase.ROLL;
    public int ticks;
    public int points;
    public String ring = "";
    public double holeX, holeZ; // final world position of the ball

    // Events raised during the most recent step(); cleared by clearEvents().
    public boolean evLaunch, evBack, evRail, evLand, evDone;
    /** Whether the ball clipped the back board this flight. */
    public boolean bounced;

    // Sinking interpolation (set once on landing, eased until DONE).
    private int sinkTicks;
    private double sinkFromAlong, sinkFromAcross, sinkToAlong, sinkToAcross;

    public SkeeBallSim(float power, float aimRadians) {
        double p = Math.max(0.0, Math.min(1.0, power));
        // Launch speed runs linearly from 0.06 per tick at zero power to 0.24 at full power. For
        // example, p = 0.5 gives 0.15.
        double v = 0.06 + p * 0.18;
        double aim = Math.max(-maxAim(), Math.min(maxAim(), aimRadians));
        a = 0.15; c = 0.0; y = FLOOR_Y + R;
        va = v * Math.cos(aim); vc = v * Math.sin(aim);
    }

    /** Maximum aim angle, 12° (≈ 0.21 rad). */
    public static double maxAim() { return Math.toRadians(12.0); }

    public boolean done() { return phase == Phase.DONE; }

    /** Clear the per-step event flags (call before each step()). */
    public void clearEvents() { evLaunch = evBack = evRail = evLand = evDone = false; }

    /**
     * Advance ONE step (one frame, SUB physics sub-steps). Event flags are OR'd across the
     * sub-steps so nothing is missed. The sub-stepping makes fast shots robust against tunnelling
     * through the thin ramp-lip / back-board surfaces.
     */
    public void step() {
        if (phase == Phase.DONE) return;
        ticks += 1;
        // This check runs before any phase work, so the tick cap also ends a sink in progress. It
        // forces 0 points, "miss", at the current spot.
        if (ticks > MAX_TICKS) { finish(0, "miss", a, c); return; }
        if (phase == Phase.SINK) { sink(); return; }
        // The loop stops as soon as the phase leaves ROLL, ROLLBACK or AIR. A landing mid-frame
        // skips the remaining sub-steps, and SINK then advances once per step.
        for (int i = 0; i < SUB && (phase == Phase.ROLL || phase == Phase.ROLLBACK || phase == Phase.AIR); i++) {
            switch (phase) {
                case ROLL: roll(); break;
                case ROLLBACK: rollBack(); break;
                case AIR: air(); break;
                default: break;
            }
        }
    }

    private void rails() {
        // The ball is clamped to the rail and the across speed is pointed inward at 55%. Math.abs
        // keeps the direction inward even if vc had already flipped.
        if (c > HALF_W) { c = HALF_W; vc = -Math.abs(vc) * 0.55; evRail = true; }
        else if (c < -HALF_W) { c = -HALF_W; vc = Math.abs(vc) * 0.55; evRail = true; }
    }

    private void roll() {
        // The exponent DT makes the four sub-steps compound to exactly one tick's friction:
        // 0.988^0.25 applied four times equals 0.988.
        double f = Math.pow(ROLL_FRICTION, DT); va *= f; vc *= f;
        a += va * DT; c += vc * DT;
        rails();
        if (a < RAMP_START) { y = FLOOR_Y + R; return; }
        va *= Math.pow(1 - 0.035, DT);                       // ramp drag
        // The ramp fraction is 0 at RAMP_START and 1 at the lip, and the surface rises linearly.
        // For example, a = 1.30 gives t = 0.5 and a surface of 0.34375.
        double t = Math.min(1.0, (a - RAMP_START) / (RAMP_END - RAMP_START));
        y = FLOOR_Y + (RAMP_TOP - FLOOR_Y) * t + R;
        // A ball too slow to reach the lip turns back at a fixed speed instead of decelerating
        // through zero.
        if (va < MIN_LAUNCH && a < RAMP_END) { phase = Phase.ROLLBACK; va = -0.06; return; }
        if (a >= RAMP_END) {                                 // launch off the lip, continuous
            // Vertical launch speed is proportional to the along speed at the lip. For example, va
            // = 0.2 gives vy = 0.09.
            vy = va * LAUNCH_K; va *= 0.92; phase = Phase.AIR; evLaunch = true;
        }
    }

    private void rollBack() {
        a += va * DT; c += vc * 0.5 * DT; rails();
        // The lower clamp is needed here because a rolling-back ball passes below RAMP_START.
        double t = Math.max(0.0, Math.min(1.0, (a - RAMP_START) / (RAMP_END - RAMP_START)));
        y = FLOOR_Y + (RAMP_TOP - FLOOR_Y) * t + R;
        // Only the rollback phase checks this. The ball starts at a = 0.15, already below 0.30.
        if (a < 0.30) finish(0, "soft", a, c);
    }

    private void air() {
        va *= Math.pow(1 - 0.003, DT);                       // air drag
        a += va * DT; c += vc * DT; y += vy * DT;
        // Position uses the old vy before gravity applies, so each sub-step moves by the speed
        // from the start of that sub-step.
        vy -= GRAVITY * DT;                                  // gravity = GRAVITY per tick
        rails();
        if (a >= BACK_A) {
            // Below the board top the ball is reflected at 30% speed, and any upward vy is
            // dropped. At or above the top the shot is "over".
            if (y < BACK_TOP) { a = BACK_A; va = -Math.abs(va) * 0.3;
                vy = Math.min(vy, 0.0) * 0.3; evBack = true; bounced = true; }
            else { finish(0, "over", a, c); return; }
        }
        // This test runs after the back-board check, so a bounced ball can still land and score
        // rings, but land() refuses it a pocket.
        if (a >= TARGET_START && y <= DECK_Y + R) { land(); return; }
        // A gutter needs the ball to be falling. A ball just launched at floor height with vy ≥ 0
        // is not ended here.
        if (a < TARGET_START && y <= FLOOR_Y + R && vy < 0) { finish(0, "gutter", a, c); return; }
    }

    private void land() {
        double x = RING_X + (c * 16.0);
        // Sim-to-world mapping. For example, a = 2.0 and c = 0.1 give x = 9.6 and z = 8.0.
        double z = (2.5 - a) * 16.0;
        int pts; String ringName; double hx, hz;
        y = DECK_Y + R; evLand = true;
        // Pocket only on a direct landing (no back-board bounce) inside a corner hole.
        if (!bounced && z >= 1.5 && z <= 4.0 && (x <= 4.0 || x >= RING_X + 4.0)
                && x >= 0.5 && x <= 15.5) {
            pts = 100; ringName = "pocket"; hx = (x <= 4.0) ? RING_X - 5.5 : RING_X + 5.5; hz = 3.0;
        } else {
            // The Chebyshev distance makes the rings square. A ball at d ≥ 6.0 falls through every
            // band and keeps 10 points.
            double d = Math.max(Math.abs(x - RING_X), Math.abs(z - RING_Z));
            pts = 10; ringName = "10"; hx = x; hz = Math.min(15.0, Math.max(5.0, z));
            for (int i = 0; i < RINGS.length; i++) {
                if (d < RINGS[i]) {
                    pts = RING_POINTS[i];
                    ringName = (pts == 50) ? "bullseye" : String.valueOf(pts);
                    // Visually seat the ball inside the ring it scored, along its line from centre.
                    double inner = (i == 0) ? 0.0 : RINGS[i - 1];
                    // This is the band's middle radius. For example, band 1 gives (1.5 + 3.0) / 2
                    // = 2.25.
                    double mid = (inner + RINGS[i]) / 2.0;
                    // Scaling the offset by mid / d puts the ball at Chebyshev distance mid along
                    // the same line. The d guard avoids dividing by zero at the exact centre.
                    if (d > 1e-6) { hx = RING_X + (x - RING_X) / d * mid; hz = RING_Z + (z - RING_Z) / d * mid; }
                    else { hx = RING_X; hz = RING_Z; }
                    break;
                }
            }
        }
        points = pts; ring = ringName; holeX = hx; holeZ = hz;
        // Begin sinking from the current landing spot toward the hole.
        sinkFromAlong = a; sinkFromAcross = c;
        // This inverts the world mapping so sinking interpolates in sim coordinates. For example,
        // hz = 10 gives a = 1.875.
        sinkToAlong = 2.5 - (hz / 16.0); sinkToAcross = (hx - RING_X) / 16.0;
        phase = Phase.SINK; sinkTicks = 0;
    }

    private void sink() {
        sinkTicks += 1;
        // t reaches 1 on sink tick 6, and DONE comes on tick 7, so the ball rests one tick at the
        // bottom, 0.12 below deck height.
        double t = Math.min(1.0, sinkTicks / 6.0);
        a = sinkFromAlong + (sinkToAlong - sinkFromAlong) * t;
        c = sinkFromAcross + (sinkToAcross - sinkFromAcross) * t;
        y = (DECK_Y + R) - 0.12 * t * t;                     // accelerate down into the hole
        if (sinkTicks >= 7) { phase = Phase.DONE; evDone = true; }
    }

    private void finish(int pts, String ringName, double fromAlong, double fromAcross) {
        points = pts; ring = ringName; holeX = RING_X + (fromAcross * 16.0); holeZ = (2.5 - fromAlong) * 16.0;
        phase = Phase.DONE; evDone = true;
    }
}
