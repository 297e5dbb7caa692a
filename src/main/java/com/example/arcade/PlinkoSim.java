package com.example.arcade;

import java.util.Random;

/**
 * Plinko ball physics, one fixed 1/120 s step at a time.
 *
 * Board: 160 wide x 210 tall, y grows downward. The ball drops from the hopper at (x, 5),
 * bounces through 13 rows of pegs and settles on the floor of one of 13 cups. The path
 * depends only on (x, seed): all randomness comes from java.util.Random(seed), so the
 * client replay and the server agree on the cup.
 */
public final class PlinkoSim {
    /** Cup edges; cups 0, 6 and 12 are 10 wide, the rest 13. */
    public static final double[] EDGES = {0, 10, 23, 36, 49, 62, 75, 85, 98, 111, 124, 137, 150, 160};
    /** The narrow cups of the big multipliers. */
    public static final int[] CUP_SLOTS = {0, 6, 12};

    private static final double DT = 1.0 / 120.0, G = 600.0, R = 3.0, PEG_R = 1.5;
    private static final double BUMP_R = 6.0, CAP_R = 1.6, PILLAR = 1.0, REST = 0.45;
    private static final double RUB = 0.8, KICK = 12.0, FIRM = 45.0; // peg rub, kick width, hit speed
    private static final double CUP_TOP = 178.0, FLOOR = 204.0, WALL_L = 2.0, WALL_R = 158.0;
    private static final int MAX_STEPS = 20 * 120;

    // Sim state, read by the screen; slot is the cup (0..12) once done.
    public double x, y;
    public boolean done;
    public int slot;
    public int pegHits;                // firm new peg contacts so far
    public double lastPegX, lastPegY;  // exact pegX/pegY of the last peg hit

    private double vx, vy;
    private int steps, touching = -1;
    private final Random rnd;

    /** A ball at the hopper (x, 5) with a small seeded sideways jitter. */
    public PlinkoSim(double x, long seed) {
        rnd = new Random(seed);
        this.x = x; y = 5.0;
        vx = (rnd.nextDouble() - 0.5) * 6.0;
    }

    public static double pegY(int r) { return 24.0 + 12.0 * r; }
    public static int pegCount(int r) { return r % 2 == 0 ? 12 : 11; }
    /** Even rows: x = 14..146; odd rows are offset by half a gap: x = 20..140. */
    public static double pegX(int r, int i) { return (r % 2 == 0 ? 14.0 : 20.0) + 12.0 * i; }

    /** Advances one 1/120 s step; does nothing once done. */
    public void step() {
        if (done) return;
        if (++steps > MAX_STEPS) { finish(); return; }
        vy += G * DT;
        x += vx * DT; y += vy * DT;

        // Pegs in the rows near the ball. A new contact rubs off some sliding speed; a firm one
        // (not a graze or a roll) counts as a hit and gets a small seeded sideways kick.
        int hit = -1, row = (int) Math.round((y - 24.0) / 12.0);
        for (int r = Math.max(0, row - 1); r <= Math.min(12, row + 1); r++) {
            for (int i = 0; i < pegCount(r); i++) {
                int id = r * 16 + i;
                double in = bounce(pegX(r, i), pegY(r), R + PEG_R, id == touching ? 1.0 : RUB);
                if (in < 0) continue;
                if (id != touching && in > FIRM) {
                    pegHits++; lastPegX = pegX(r, i); lastPegY = pegY(r);
                    vx += (rnd.nextDouble() - 0.5) * KICK;
                }
                hit = id;
            }
        }
        touching = hit;

        // Side bumpers on odd rows (not counted as peg hits), then the rails.
        for (int r = 1; r < 13; r += 2) {
            bounce(0.0, pegY(r), R + BUMP_R, 1.0);
            bounce(160.0, pegY(r), R + BUMP_R, 1.0);
        }
        if (x < WALL_L + R) { x = WALL_L + R; vx = Math.abs(vx) * REST; }
        if (x > WALL_R - R) { x = WALL_R - R; vx = -Math.abs(vx) * REST; }

        // Pillars between cups: a round cap at the cup top, a solid wall below it.
        for (int e = 1; e < EDGES.length - 1; e++) {
            double px = EDGES[e];
            if (y <= CUP_TOP) bounce(px, CUP_TOP, R + CAP_R, 1.0);
            else if (Math.abs(x - px) < PILLAR + R) {
                boolean left = x < px;
                x = left ? px - PILLAR - R : px + PILLAR + R;
                vx = (left ? -Math.abs(vx) : Math.abs(vx)) * REST;
            }
        }

        // Cup floor: a low, dead bounce; the ball is done once an impact is soft.
        if (y > FLOOR - R) {
            y = FLOOR - R;
            if (vy < 45.0) { finish(); return; }
            vy = -vy * 0.25; vx *= 0.5;
        }
    }

    /**
     * Round contact: push out of overlap, bounce the inward normal speed with REST and scale the
     * sliding speed by rub. Returns the impact speed, or -1 when not touching.
     */
    private double bounce(double cx, double cy, double dist, double rub) {
        double dx = x - cx, dy = y - cy, d2 = dx * dx + dy * dy;
        if (d2 >= dist * dist) return -1;
        double d = Math.sqrt(d2);
        double nx = d > 1e-9 ? dx / d : 0.0, ny = d > 1e-9 ? dy / d : -1.0;
        x = cx + nx * dist; y = cy + ny * dist;
        double vn = vx * nx + vy * ny;
        if (vn >= 0) return 0;
        vx = (vx - vn * nx) * rub - REST * vn * nx;
        vy = (vy - vn * ny) * rub - REST * vn * ny;
        return -vn;
    }

    /** Ends the drop in the cup whose [EDGES[s], EDGES[s+1]) holds x. */
    private void finish() {
        done = true;
        slot = 12;
        for (int s = 0; s < 12; s++) if (x < EDGES[s + 1]) { slot = s; break; }
    }
}
