/*
 * Runs a client-side Plinko arcade screen. A drop request sends the hopper position and ball count
 * to the server. The reply's per-ball seeds, slots, golden flags and ticket amounts become Ball
 * entries, and each Ball's PlinkoSim path is stepped locally at a fixed rate. Each frame,
 * extractRenderState first calls update, which advances balls, fires peg and landing effects,
 * plays queued sounds, eases the camera and prize meter, and restarts auto-drop; then it draws the
 * cabinet, board, history, panels and celebration layer. The waiting flag blocks a new request
 * until a result arrives or four seconds pass, and roundPending counts the balls of the current
 * round that have not yet landed.
 */
package com.example.client;

import com.example.MiniGamesArcade;
import com.example.arcade.ArcadeEconomy;
import com.example.arcade.PlinkoSim;
import com.example.network.PlinkoNetworking;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Plinko machine screen: peg board, multiplier cups, peg chimes that climb a
 * pentatonic scale with the bounce combo, golden balls, near-miss and big-win
 * effects, a result history, multi-ball rounds and auto-drop. The server decides
 * each ball's seed and slot; the trajectory is re-simulated locally.
 */
public class PlinkoScreen extends Screen {

    // ---- tuning ----
    private static final double STEPS_PER_SEC = 120.0;
    /**
     * Each ball in a multi-ball reply starts this many nanoseconds after the one before it. Ball i
     * waits i × 0.26 s, so in a three-ball reply the last ball starts 0.52 s after the first.
     */
    private static final long STAGGER_NS = 260_000_000L;

    /**
     * Width of each side panel in GUI units. init subtracts two panels plus 48 units of margin
     * from the screen width before fitting the 160-unit-wide board.
     */
    private static final int SIDE_W = 112;
    /**
     * Number of results kept in history, and also the number of tiles drawHistory lays out, filled
     * or empty.
     */
    private static final int HISTORY = 10;
    /**
     * Pause after a round's last ball lands (roundEndMs) before auto-drop requests the next round.
     */
    private static final long AUTO_DELAY_MS = 750L;
    /**
     * Multiplier threshold for a big win: at or above it a landing calls celebrate, gets a larger
     * floater and a pulsing, rimmed cup, and counts as a near-miss target for neighbouring cups.
     */
    private static final int BIG_MULT = 20;
    /**
     * Semitone offsets within one octave. pegHit walks these five steps and adds 12 semitones each
     * time the index wraps past the end.
     */
    private static final int[] PENTA = {0, 2, 4, 7, 9};

    /**
     * Replay state for one ball. sim is stepped by update. slot, golden and tickets come from the
     * server and are what land uses for the payout, flash and history.
     */
    private static final class Ball {
        final PlinkoSim sim;
        final int slot;
        final boolean golden;
        final int tickets;
        final long startNs;
        /**
         * Simulation steps owed but not yet run. update adds dt × 120 each frame and runs one step
         * per whole unit, so at 60 fps it gains 2.0 per frame and runs two steps.
         */
        double acc;
        /**
         * The sim.pegHits value seen after the previous step; a different value after a step means
         * a new peg was struck, which triggers pegHit.
         */
        int lastHits;
        boolean landed;
        int combo;                    // consecutive peg hits less than 280 ms apart
        long lastHitMs;
        /**
         * Recent positions, newest first. One point is added per frame, not per step, and update
         * trims the deque to 22 points for golden balls and 14 otherwise.
         */
        final Deque<float[]> trail = new ArrayDeque<>();

        Ball(PlinkoSim sim, int slot, boolean golden, int tickets, long startNs) {
            this.sim = sim;
            this.slot = slot;
            this.golden = golden;
            this.tickets = tickets;
            this.startNs = startNs;
        }
    }

    /**
     * Rising text such as "+12" or the near-miss label, placed in board coordinates and removed
     * 1400 ms after born.
     */
    private record Floater(float x, float y, String text, int color, long born, float scale) {
    }

    /**
     * Time and colour of a peg's latest hit, stored in pegFlash under pegKey; drawBoard fades it
     * out over 650 ms.
     */
    private record PegGlow(long ms, int color) {
    }

    /**
     * One tile of the result history. golden gives the tile a highlighted outline.
     */
    private record Result(int mult, int tickets, boolean golden, long ms) {
    }

    /** A queued UI sound — lets a win unspool as a little jingle. */
    private record Queued(long at, SoundEvent sound, float pitch, float volume) {
    }

    /** A particle: kind 0 = board spark, 1 = confetti, 2 = coin. */
    private static final class Particle {
        /**
         * x and y are positions and vx and vy are per-second velocities. rot and vr are only
         * advanced for screenFx particles. Sparks use board coordinates and screenFx uses screen
         * coordinates.
         */
        float x, y, vx, vy, rot, vr;
        final int kind, color;
        /**
         * life is a duration in the same units as now, and a particle is removed once now - born
         * exceeds it.
         */
        final long born, life;
        final float size;

        Particle(int kind, float x, float y, float vx, float vy, int color, long born, long life, float size) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.color = color;
            this.born = born;
            this.life = life;
            this.size = size;
        }
    }

    /**
     * Block position of the machine, sent with every drop request.
     */
    private final BlockPos pos;
    /**
     * Hopper position in board units. Every input path clamps it to 8..152 so the ball starts
     * inside the side rails.
     */
    private double dropX = 80;
    /**
     * Index into ArcadeEconomy.PLINKO_DROPS; it picks both the ball count and the token cost.
     */
    private int countIndex;

    /**
     * Set when a drop request is sent, and cleared by onResult or by the four-second timeout in
     * update. requestDrop returns early while it is set.
     */
    private boolean waiting;
    private long waitSinceMs;

    private final List<Ball> balls = new ArrayList<>();
    /**
     * Glow per peg, keyed by the packed peg coordinates, so drawBoard can find a peg's glow by
     * recomputing the same key from pegX and pegY.
     */
    private final Map<Long, PegGlow> pegFlash = new HashMap<>();
    /**
     * Last landing time for each of the 13 cups. It drives the cup flash and label bounce, and
     * also decides when landed balls are removed.
     */
    private final long[] slotFlash = new long[13];
    private final List<Floater> floaters = new ArrayList<>();
    /**
     * sparks are drawn inside the board transform; screenFx holds confetti and coins drawn in
     * screen space by drawCelebration.
     */
    private final List<Particle> sparks = new ArrayList<>();
    private final List<Particle> screenFx = new ArrayList<>();
    private final Deque<Result> history = new ArrayDeque<>();
    /**
     * Delayed sounds. update plays each one once its time has passed and then removes it.
     */
    private final List<Queued> queued = new ArrayList<>();
    /**
     * 48 background stars, each {x, y, layer, phase}, with layer in 1..3.
     */
    private final float[][] stars;
    private final Random fxRandom = new Random();
    /**
     * Time of the last peg sound. Peg sounds from all balls together are limited to one every 30
     * ms.
     */
    private long lastTickSound;
    /**
     * -1 marks that no frame has run yet, so the first update uses dt 0.
     */
    private long lastNs = -1;

    // session stats + multi-ball round tracking
    private int sessionTickets;
    /**
     * Session totals of balls landed and tickets won, shown in the right panel.
     */
    private int sessionBalls;
    /**
     * Tickets won so far in the current round; it is reset in onResult only when no earlier balls
     * are still pending.
     */
    private int roundTickets;
    /**
     * Balls received but not yet landed; onResult adds to it and land subtracts one per ball.
     */
    private int roundPending;
    /**
     * Time the latest round finished, which auto-drop waits on. toggleAuto sets it to 0 so the
     * delay has already passed.
     */
    private long roundEndMs;

    // auto-drop
    private boolean auto;

    /**
     * Status line in the right panel, shown when not waiting. messageBad picks the error colour
     * over the success colour.
     */
    private String message = "";
    private boolean messageBad;
    /**
     * Start time of the banner and big multiplier text; the banner shows for 2400 ms and the
     * party-mode marquee runs for 2500 ms.
     */
    private long bannerMs;
    private String banner = "";
    private int bannerColor = 0xFFFFD54F;
    private String bigText = "";

    // big-win flash and screen shake
    private long flashMs;
    private int flashColor = 0xFFFFFF;
    /**
     * A shake runs for shakeLen from shakeMs, and its amplitude shakeAmp falls linearly to zero.
     */
    private long shakeMs;
    private long shakeLen = 1;
    private float shakeAmp;

    // camera (animated in update, applied like a transform)
    private float camX = 80, camY = 210, camZoom = 1f;

    // easing prize meter — eases toward the synced prize count
    private float shownTickets = -1f;

    // responsive sizing
    private float scale = 1f;
    /**
     * Top-left of the board on screen in GUI pixels, set by init.
     */
    private int bx, by;
    /**
     * Buttons in PLINKO_DROPS order, so countIndex also picks the button to outline.
     */
    private final List<NeonButton> countButtons = new ArrayList<>();
    private NeonButton autoButton;

    /**
     * Stars come from a fixed-seed Random, so the background layout is the same every time the
     * screen opens.
     */
    public PlinkoScreen(BlockPos pos) {
        super(Component.translatable("block.minigamesarcade.plinko_machine"));
        this.pos = pos;
        Random r = new Random(0x9111C0L);
        stars = new float[48][];
        for (int i = 0; i < stars.length; i++) {
            // {x, y, layer, phase}
            stars[i] = new float[]{r.nextFloat() * 160f, r.nextFloat() * 224f - 14,
                    1 + r.nextInt(3), r.nextFloat() * 6.28f};
        }
    }

    /**
     * Fits the 160×210 board into the space left after the panels. Example: on a 480×320 screen,
     * byHeight = 244/210 ≈ 1.162 and byWidth = 208/160 = 1.3, so scale ≈ 1.162. Then bw = 186, bh
     * = 244, bx = 147 and by = max(30, 25 + 12) = 37.
     */
    @Override
    protected void init() {
        float byHeight = (this.height - 76) / 210f;
        float byWidth = (this.width - (2 * SIDE_W + 48)) / 160f;
        this.scale = Math.max(0.6f, Math.min(1.8f, Math.min(byHeight, byWidth)));

        int bw = Math.round(160f * scale);
        int bh = Math.round(210f * scale);
        this.bx = this.width / 2 - bw / 2;
        this.by = Math.max(30, (this.height - bh - 26) / 2 + 12);

        // Cleared first so a repeated init does not keep references to stale count buttons.
        this.countButtons.clear();
        // Machine controls sit on the right, clear of the logo and info panel.
        int px = this.bx + bw + 16;
        // One button per drop size, laid out 36 units apart. Each lambda captures its own index.
        for (int i = 0; i < ArcadeEconomy.PLINKO_DROPS.length; i++) {
            final int idx = i;
            final int n = ArcadeEconomy.PLINKO_DROPS[i];
            NeonButton b = new NeonButton(px + i * 36, this.by + 56, 32, 16, Component.literal("x" + n),
                    0xFF3EF0FF, () -> this.countIndex = idx);
            this.countButtons.add(this.addRenderableWidget(b));
        }
        this.addRenderableWidget(new NeonButton(px, this.by + 78, 104, 18,
                Component.translatable("minigamesarcade.plinko.drop"), 0xFFFFD54F, this::requestDrop));
        // The tag supplier reads auto when it is called, so the label follows toggles without
        // rebuilding the button.
        this.autoButton = this.addRenderableWidget(new NeonButton(px, this.by + 100, 104, 16,
                Component.translatable("minigamesarcade.plinko.auto"), 0xFFFF3EC8, this::toggleAuto)
                .tag(() -> this.auto ? "ON" : "OFF"));
    }

    // ---- sound + cue queue ----

    private void play(SoundEvent sound, float pitch, float volume) {
        // forUI sounds are not positional, so volume does not depend on where the player stands.
        this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /**
     * Queues a sound for now + delayMs; update plays it on the first frame at or after that time.
     */
    private void later(long now, long delayMs, SoundEvent sound, float pitch, float volume) {
        this.queued.add(new Queued(now + delayMs, sound, pitch, volume));
    }

    private int count() {
        return ArcadeEconomy.PLINKO_DROPS[this.countIndex];
    }

    /**
     * Cost equals the ball count, so a ×3 drop needs three tokens.
     */
    private int cost() {
        // one token per ball
        return count();
    }

    /**
     * True in free play, or when the wallet covers the whole round, not just one ball.
     */
    private boolean canPay() {
        return ClientArcadeState.freePlay() || ClientArcadeState.wallet() >= cost();
    }

    /**
     * Checks only the landed flag, so balls still waiting for their staggered start count as
     * flying.
     */
    private boolean anyFlying() {
        for (Ball b : this.balls) {
            if (!b.landed) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turning auto on with an idle board starts a drop on the next update, because roundEndMs is
     * set to 0 here.
     */
    private void toggleAuto() {
        this.auto = !this.auto;
        this.roundEndMs = 0L;   // fire on the next idle tick
        this.message = "";
        play(SoundEvents.NOTE_BLOCK_BIT.value(), this.auto ? 1.6f : 0.9f, 0.5f);
    }

    // ---- input ----

    private void requestDrop() {
        // No tokens are taken here. It only sends the request and sets waiting, and the result
        // decides what happens next. When the player cannot pay, auto is also turned off so
        // auto-drop stops.
        long now = ArcadeFrame.now();
        if (this.waiting) return;
        if (!canPay()) {
            this.message = Component.translatable("minigamesarcade.plinko.need_tokens",
                    cost()).getString();
            this.messageBad = true;
            this.auto = false;
            play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.6f);
            return;
        }
        this.waiting = true;
        this.waitSinceMs = now;
        this.message = "";
        play(SoundEvents.ITEM_PICKUP, 0.7f, 0.5f);
        // dropX is doubled and rounded so half-unit positions fit an integer field; for example
        // 80.3 becomes 161. onResult divides the returned x2 by 2, giving 80.5.
        int x2 = (int) Math.round(this.dropX * 2);
        ClientPlayNetworking.send(new PlinkoNetworking.DropPayload(this.pos, x2, count()));
    }

    /**
     * Status 0 means success, 1 shows the no-tokens text, and any other value shows the rejection
     * text; every failure turns auto off. All balls in one reply start from the same x. n is the
     * length of the shortest of the four lists, so lists of different lengths are never read past
     * their ends.
     */
    public void onResult(PlinkoNetworking.ResultPayload p) {
        this.waiting = false;
        if (p.status() != 0) {
            this.message = Component.translatable(p.status() == 1
                    ? "minigamesarcade.plinko.no_tokens" : "minigamesarcade.plinko.rejected").getString();
            this.messageBad = true;
            this.auto = false;
            play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f, 0.6f);
            return;
        }
        long ns = System.nanoTime();
        double x = p.x2() / 2.0;
        int n = Math.min(p.seeds().size(), Math.min(p.slots().size(), Math.min(p.golden().size(), p.tickets().size())));
        // Resetting only when nothing is pending means balls from a reply that arrives while
        // earlier balls are still falling add to the same round total.
        if (this.roundPending <= 0) {
            this.roundTickets = 0;
        }
        for (int i = 0; i < n; i++) {
            // Ball i is scheduled i × STAGGER_NS after the reply time.
            this.balls.add(new Ball(new PlinkoSim(x, p.seeds().get(i)), p.slots().get(i),
                    p.golden().get(i) != 0, p.tickets().get(i), ns + i * STAGGER_NS));
        }
        this.roundPending += n;
        play(SoundEvents.NOTE_BLOCK_HAT.value(), 1.6f, 0.6f);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape closes the screen. A/D and the arrow keys move the hopper 2 units within 8..152.
        // Keys 1–3 pick a drop size, R toggles auto, and Space or Enter drops; any other key goes
        // to Screen.
        int key = event.key();
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_A) {
            this.dropX = Math.max(8, this.dropX - 2);
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT || key == GLFW.GLFW_KEY_D) {
            this.dropX = Math.min(152, this.dropX + 2);
            return true;
        }
        if (key == GLFW.GLFW_KEY_1 || key == GLFW.GLFW_KEY_2 || key == GLFW.GLFW_KEY_3) {
            // key - GLFW_KEY_1 gives 0, 1 or 2, clamped to the last index if PLINKO_DROPS has
            // fewer entries.
            this.countIndex = Math.min(ArcadeEconomy.PLINKO_DROPS.length - 1, key - GLFW.GLFW_KEY_1);
            play(SoundEvents.NOTE_BLOCK_HAT.value(), 1.2f + this.countIndex * 0.2f, 0.5f);
            return true;
        }
        if (key == GLFW.GLFW_KEY_R) {
            toggleAuto();
            return true;
        }
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            requestDrop();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Hit test in screen pixels. It reaches 20 pixels above the board top to cover the hopper
     * strip.
     */
    private boolean overBoard(double mx, double my) {
        return mx >= this.bx && mx < this.bx + 160.0 * this.scale
                && my >= this.by - 20 && my < this.by + 210.0 * this.scale;
    }

    /**
     * Turns a screen x into a board x by undoing the board scale and then the camera zoom around
     * camX, matching the transform in extractRenderState. Example: scale 1, bx 147, camX 80, zoom
     * 1.04, mouse x 247: local is 100, and (100 - 80)/1.04 + 80 ≈ 99.2.
     */
    private double boardX(double mx) {
        double local = (mx - this.bx) / this.scale;
        double x = (local - this.camX) / this.camZoom + this.camX;
        return Math.max(8, Math.min(152, x));
    }

    @Override
    public void mouseMoved(double mx, double my) {
        // Hovering over the board moves the hopper without dropping.
        if (overBoard(mx, my)) {
            this.dropX = boardX(mx);
        }
        super.mouseMoved(mx, my);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click on the board aims and drops in one action; other clicks go to the widgets.
        if (event.button() == 0 && overBoard(event.x(), event.y())) {
            this.dropX = boardX(event.x());
            requestDrop();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Rounds x and y to quarter units and packs them into the upper and lower 32 bits. The mask
     * keeps a negative y from filling the x bits with sign bits. pegHit writes with lastPegX/Y and
     * drawBoard reads with pegX/pegY, so both must round to the same quarter for a glow to show.
     */
    private static long pegKey(double x, double y) {
        return (Math.round(x * 4) << 32) | (Math.round(y * 4) & 0xFFFFFFFFL);
    }

    /** Payout tier colour of a multiplier cup. */
    private static int multColor(int mult) {
        // Thresholds are checked from the top down. 0 and any negative value fall through to the
        // last colour.
        return mult >= 100 ? 0xFFFFC107
                : mult >= 20 ? 0xFFFF3EC8
                : mult >= 5 ? 0xFF9C6BFF
                : mult >= 2 ? 0xFF26E0C8
                : mult == 1 ? 0xFF7FA0B8 : 0xFF3A4450;
    }

    // ---- update ----

    private void shake(long now, long ms, float amp) {
        // A weaker shake does not replace one that is still running, while an equal or stronger
        // one restarts the timer. For example, a near-miss shake of 2.5 during a jackpot shake of
        // 6.0 is ignored.
        if (now - this.shakeMs < this.shakeLen && amp < this.shakeAmp) {
            return;
        }
        this.shakeMs = now;
        this.shakeLen = ms;
        this.shakeAmp = amp;
    }

    private void update(long now) {
        long ns = System.nanoTime();
        // dt is capped at 0.1 s, so after a long gap a ball advances at most 0.1 × 120 = 12 steps
        // in one frame.
        double dt = this.lastNs < 0 ? 0 : Math.min(0.1, (ns - this.lastNs) / 1e9);
        this.lastNs = ns;

        // Gives up on the server after four seconds without a result, clears waiting and stops
        // auto-drop.
        if (this.waiting && now - this.waitSinceMs > 4_000L) {
            this.waiting = false;
            this.auto = false;
            this.message = Component.translatable("minigamesarcade.coin.no_response").getString();
            this.messageBad = true;
        }

        // Iterating backwards lets remove(i) run without skipping the next entry.
        for (int i = this.queued.size() - 1; i >= 0; i--) {
            Queued q = this.queued.get(i);
            if (now >= q.at()) {
                play(q.sound(), q.pitch(), q.volume());
                this.queued.remove(i);
            }
        }

        float focusX = 0, focusY = 0;
        int flying = 0;
        for (Ball b : this.balls) {
            // Balls that have landed, or whose staggered start time has not come yet, are not
            // advanced.
            if (b.landed || ns < b.startNs) continue;
            b.acc += dt * STEPS_PER_SEC;
            // Stepping stops once the simulation reports done, even if acc still holds whole
            // steps.
            while (b.acc >= 1.0 && !b.sim.done) {
                b.acc -= 1.0;
                b.sim.step();
                if (b.sim.pegHits != b.lastHits) {
                    b.lastHits = b.sim.pegHits;
                    pegHit(b, now);
                }
            }
            b.trail.addFirst(new float[]{(float) b.sim.x, (float) b.sim.y});
            while (b.trail.size() > (b.golden ? 22 : 14)) b.trail.removeLast();

            // Golden balls shed a spark on about one frame in three.
            if (b.golden && fxRandom.nextInt(3) == 0) {
                this.sparks.add(new Particle(0, (float) b.sim.x, (float) b.sim.y,
                        (fxRandom.nextFloat() - 0.5f) * 20, (fxRandom.nextFloat() - 0.8f) * 20,
                        0xFFFFE082, now, 400, 1f));
            }
            // landed is set before land runs and landed balls are skipped on later frames, so land
            // runs exactly once per ball.
            if (b.sim.done) {
                b.landed = true;
                land(b, now);
            } else {
                focusX += b.sim.x;
                focusY += b.sim.y;
                flying++;
            }
        }

        // camera eases gently toward the average flying ball
        float tx = flying > 0 ? 80f + (focusX / flying - 80f) * 0.25f : 80f;
        float ty = 210f;
        float tz = flying > 0 ? 1.04f : 1f;
        // Frame-rate-independent easing: at 60 fps, k = 1 - e^(-0.043) ≈ 0.042, so the camera
        // closes about 4% of the gap each frame. The x target moves only a quarter of the way from
        // the centre: an average ball x of 120 gives a target of 90.
        float k = (float) (1.0 - Math.exp(-dt * 2.6));
        this.camX += (tx - this.camX) * k;
        this.camY += (ty - this.camY) * k;
        this.camZoom += (tz - this.camZoom) * k;

        // A landed ball stays until 900 ms after its cup's latest flash. Another ball landing in
        // the same cup resets that time and keeps both on screen longer. The slot is clamped the
        // same way land clamps it.
        this.balls.removeIf(b -> b.landed && now - this.slotFlash[Math.max(0, Math.min(12, b.slot))] > 900);
        this.floaters.removeIf(f -> now - f.born() > 1400);
        this.pegFlash.values().removeIf(g -> now - g.ms() > 650);

        float fdt = (float) dt;
        for (Particle p : this.sparks) {
            // Sparks fall under a constant downward acceleration of 90 units per second squared.
            p.vy += 90 * fdt;
            p.x += p.vx * fdt;
            p.y += p.vy * fdt;
        }
        this.sparks.removeIf(p -> now - p.born > p.life);
        for (Particle p : this.screenFx) {
            // Confetti is capped at 70 units/s downward and sways sideways, using its size field
            // as a phase offset. Coins fall faster, capped at 260.
            if (p.kind == 1) {    // confetti flutters, coins fall
                p.vy = Math.min(p.vy + 120 * fdt, 70);
                p.vx += (float) Math.sin((now - p.born) / 180.0 + p.size * 7) * 40 * fdt;
            } else {
                p.vy = Math.min(p.vy + 260 * fdt, 260);
            }
            p.x += p.vx * fdt;
            p.y += p.vy * fdt;
            p.rot += p.vr * fdt;
        }
        // Particles are also dropped once they fall more than 20 pixels below the screen, even
        // with life left.
        this.screenFx.removeIf(p -> now - p.born > p.life || p.y > this.height + 20);

        // easing prize meter; snap on the first frame or a big jump
        float target = ClientArcadeState.prizes();
        // Snaps on the first frame (-1) or when the gap exceeds 5000, so large jumps do not take
        // seconds to animate.
        if (this.shownTickets < 0 || Math.abs(target - this.shownTickets) > 5000f) {
            this.shownTickets = target;
        } else {
            // At 60 fps, each frame covers about 9.5% of the remaining gap, and the meter snaps
            // once within 0.5 so the rounded value settles exactly.
            this.shownTickets += (target - this.shownTickets) * (float) (1.0 - Math.exp(-dt * 6.0));
            if (Math.abs(target - this.shownTickets) < 0.5f) {
                this.shownTickets = target;
            }
        }

        // auto-drop: relaunch once the round's balls have all settled
        if (this.auto && !this.waiting && this.roundPending == 0 && !anyFlying()
                && now - this.roundEndMs > AUTO_DELAY_MS) {
            // Drops again when affordable; otherwise auto turns itself off and shows why.
            if (canPay()) {
                requestDrop();
            } else {
                this.auto = false;
                this.message = Component.translatable("minigamesarcade.plinko.auto_off").getString();
                this.messageBad = true;
            }
        }
    }

    /** A peg struck: flash it, rise the pling up the pentatonic scale with the bounce combo. */
    private void pegHit(Ball b, long now) {
        // A hit within 280 ms of this ball's previous hit extends the combo; otherwise it restarts
        // at 1. lastHitMs starts at 0, so a ball's first hit is always 1.
        b.combo = (now - b.lastHitMs) < 280 ? b.combo + 1 : 1;
        b.lastHitMs = now;

        // Example: combo 7 gives n = 6, semis = 12 + 2 = 14, pitch = 0.6 × 2^(14/12) ≈ 1.13. From
        // combo 10 (21 semitones, about 2.02) the pitch stays capped at 2.0.
        int n = Math.min(b.combo - 1, 21);
        int semis = 12 * (n / 5) + PENTA[n % 5];
        float pitch = Math.min(2.0f, 0.6f * (float) Math.pow(2.0, semis / 12.0));

        // The hue moves 0.045 per combo step, wrapping at 1, so longer combos change the glow
        // colour. Golden balls always use one fixed colour.
        int color = b.golden ? 0xFFFFE082
                : ArcadeFrame.hsv((0.52f + b.combo * 0.045f) % 1.0f, 0.55f, 1.0f);
        this.pegFlash.put(pegKey(b.sim.lastPegX, b.sim.lastPegY), new PegGlow(now, color));
        for (int i = 0; i < 3; i++) {
            this.sparks.add(new Particle(0, (float) b.sim.lastPegX, (float) b.sim.lastPegY,
                    (fxRandom.nextFloat() - 0.5f) * 50, -fxRandom.nextFloat() * 40, color,
                    now, 260 + fxRandom.nextInt(200), 1f));
        }
        // The 30 ms limit is shared by all balls, so several balls hitting pegs at once do not
        // stack chimes.
        if (now - this.lastTickSound > 30) {
            this.lastTickSound = now;
            play(SoundEvents.NOTE_BLOCK_PLING.value(), pitch, 0.22f);
            play(SoundEvents.NOTE_BLOCK_HAT.value(), 1.7f, 0.1f);
        }
    }

    /**
     * The server's slot decides the payout and effects. The locally simulated slot is only
     * compared and logged. The slot is clamped to 0..12 before indexing the 13 cups, and cx is the
     * midpoint of the cup's two edges.
     */
    private void land(Ball b, long now) {
        int slot = b.slot;
        if (b.sim.slot != slot) {
            MiniGamesArcade.LOGGER.warn("Plinko replay desync: local slot {} vs server slot {}", b.sim.slot, slot);
        }
        slot = Math.max(0, Math.min(12, slot));
        this.slotFlash[slot] = now;
        int mult = ArcadeEconomy.PLINKO_MULTIPLIERS[slot];
        float cx = (float) ((PlinkoSim.EDGES[slot] + PlinkoSim.EDGES[slot + 1]) / 2.0);

        this.sessionTickets += b.tickets;
        this.sessionBalls++;
        this.roundTickets += b.tickets;
        // Never goes below zero, even if land runs more often than onResult added balls.
        this.roundPending = Math.max(0, this.roundPending - 1);
        if (this.roundPending == 0) {
            this.roundEndMs = now;
        }
        String label = b.tickets > 0 ? "+" + b.tickets : "0";
        // Floater colour tiers match multColor's thresholds except that 5 and 2 share one colour;
        // a big win also gets a 1.4× scale.
        int color = mult >= 100 ? 0xFFFFD54F
                : mult >= 20 ? 0xFFFF3EC8
                : mult >= 2 ? 0xFF3EF0FF
                : mult == 1 ? 0xFFFFFFFF : 0xFF807F80;
        this.floaters.add(new Floater(cx, 172f, label, color, now,
                mult >= BIG_MULT ? 1.4f : 1.0f));

        // result history (newest first)
        this.history.addFirst(new Result(mult, b.tickets, b.golden, now));
        while (this.history.size() > HISTORY) this.history.removeLast();

        // splash
        int cupColor = multColor(mult);
        // Paying cups throw 10 sparks and a zero cup throws 4.
        for (int i = 0; i < (mult > 0 ? 10 : 4); i++) {
            this.sparks.add(new Particle(0, cx, 200f,
                    (fxRandom.nextFloat() - 0.5f) * 60, -40 - fxRandom.nextFloat() * 70,
                    ArcadeFrame.lerpColor(cupColor, 0xFFFFFFFF, 0.4f), now,
                    500 + fxRandom.nextInt(300), 1f));
        }

        // sound + spectacle by prize size
        if (mult == 0) {
            play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f, 0.5f);
        } else if (mult < 5) {
            // Small wins rise in pitch with the multiplier: ×1 plays at 1.2 and ×4 at 1.8.
            // Multipliers of BIG_MULT or more get no sound here, because celebrate plays theirs.
            play(SoundEvents.NOTE_BLOCK_PLING.value(), 1.0f + mult * 0.2f, 0.6f);
        } else if (mult < BIG_MULT) {
            play(SoundEvents.NOTE_BLOCK_CHIME.value(), 1.4f, 0.8f);
            later(now, 90, SoundEvents.NOTE_BLOCK_CHIME.value(), 1.8f, 0.6f);
        }

        // The near-miss check runs only for small wins that paid under 40 tickets. A
        // low-multiplier ball that still paid 40 or more tickets also goes to celebrate.
        if (mult < BIG_MULT && b.tickets < 40) {
            if (nearMiss(slot, b.sim.x)) {
                shake(now, 380, 2.5f);
                this.floaters.add(new Floater(cx, 158f,
                        Component.translatable("minigamesarcade.plinko.near_miss").getString(),
                        0xFFFF8A65, now, 1.1f));
                play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.7f, 0.6f);
                later(now, 140, SoundEvents.NOTE_BLOCK_BASS.value(), 0.55f, 0.6f);
            }
        } else {
            celebrate(mult, b.tickets, cx, now);
        }

        if (b.golden && b.tickets > 0) {
            play(SoundEvents.NOTE_BLOCK_CHIME.value(), 2.0f, 0.6f);
        }

        // The round total message shows only for multi-ball drops that won something, after the
        // round's last ball lands.
        if (this.roundPending == 0 && this.roundTickets > 0 && count() > 1) {
            this.message = Component.translatable("minigamesarcade.plinko.round",
                    this.roundTickets).getString();
            this.messageBad = false;
        }
    }

    /** Whether the ball landed within 7px of a neighbouring ×20-or-better cup. */
    private boolean nearMiss(int slot, double x) {
        // Measures from the ball's final x to the edge shared with a big neighbour. Example:
        // landing in slot 3 with slot 2 big, x - EDGES[3] < 7 counts as a near miss. The slot < 12
        // check keeps slot + 1 in range.
        int[] mults = ArcadeEconomy.PLINKO_MULTIPLIERS;
        if (mults[slot] >= BIG_MULT) return false;
        if (slot > 0 && mults[slot - 1] >= BIG_MULT && x - PlinkoSim.EDGES[slot] < 7) return true;
        return slot < 12 && mults[slot + 1] >= BIG_MULT && PlinkoSim.EDGES[slot + 1] - x < 7;
    }

    private void celebrate(int mult, int tickets, float cx, long now) {
        // A jackpot is 100 or more. The bit-note jingle plays at 120, 230, 340 and 450 ms, and the
        // coin pickups play every 90 ms from 300 ms: 14 for a jackpot, 7 otherwise.
        boolean jackpot = mult >= 100;
        this.flashMs = now;
        this.flashColor = jackpot ? 0xFFE082 : 0xFFFFFF;
        this.bigText = mult + "x!";
        this.banner = Component.translatable(jackpot ? "minigamesarcade.plinko.jackpot"
                : "minigamesarcade.plinko.big_win").getString();
        this.bannerColor = jackpot ? 0xFFFFD54F : 0xFFFF3EC8;
        this.bannerMs = now;
        shake(now, jackpot ? 700 : 450, jackpot ? 6f : 3.5f);

        play(SoundEvents.NOTE_BLOCK_BELL.value(), jackpot ? 0.8f : 1.2f, 1.0f);
        play(SoundEvents.PLAYER_LEVELUP, jackpot ? 0.8f : 1.4f, 0.7f);
        if (jackpot) {
            play(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.6f);
        }
        // arpeggio fanfare
        float[] jingle = {1.0f, 1.26f, 1.5f, 2.0f};
        for (int i = 0; i < jingle.length; i++) {
            later(now, 120 + i * 110L, SoundEvents.NOTE_BLOCK_BIT.value(), jingle[i], 0.55f);
        }
        // token shower
        for (int i = 0; i < (jackpot ? 14 : 7); i++) {
            later(now, 300 + i * 90L, SoundEvents.EXPERIENCE_ORB_PICKUP,
                    1.2f + fxRandom.nextFloat() * 0.6f, 0.25f);
        }

        // ===== big screen-space spectacle =====
        // confetti rain
        int confetti = jackpot ? 150 : 70;
        // Confetti starts above the screen, spread up to 40% of its height higher, so pieces
        // arrive staggered. The size argument is a random 0..1 used only as the sway phase.
        for (int i = 0; i < confetti; i++) {
            Particle p = new Particle(1, fxRandom.nextFloat() * this.width,
                    -10 - fxRandom.nextFloat() * this.height * 0.4f,
                    (fxRandom.nextFloat() - 0.5f) * 60, 20 + fxRandom.nextFloat() * 40,
                    ArcadeFrame.hsv(fxRandom.nextFloat(), 0.75f, 1f), now,
                    3200 + fxRandom.nextInt(1500), fxRandom.nextFloat());
            p.vr = (fxRandom.nextFloat() - 0.5f) * 12;
            this.screenFx.add(p);
        }
        // spinning animated coins showering from the top of the screen
        int coins = jackpot ? 70 : 28;
        // Coins get a radius of 3.5 to 6 and a positive spin rate; drawCelebration turns the spin
        // into a horizontal squash.
        for (int i = 0; i < coins; i++) {
            Particle p = new Particle(2, fxRandom.nextFloat() * this.width,
                    -20 - fxRandom.nextFloat() * this.height * 0.6f,
                    (fxRandom.nextFloat() - 0.5f) * 30, 30 + fxRandom.nextFloat() * 80,
                    0xFFFFD54F, now, 3000 + fxRandom.nextInt(1000),
                    3.5f + fxRandom.nextFloat() * 2.5f);
            p.vr = 4 + fxRandom.nextFloat() * 8;
            this.screenFx.add(p);
        }
        // rainbow burst at the landing cup
        for (int i = 0; i < (jackpot ? 60 : 24); i++) {
            // Each burst spark flies in a random direction at a speed of 30 to 120, with 60 taken
            // off its vertical speed so the burst rises.
            double a = fxRandom.nextDouble() * Math.PI * 2;
            double sp = 30 + fxRandom.nextDouble() * 90;
            this.sparks.add(new Particle(0, cx, 178f,
                    (float) (Math.cos(a) * sp), (float) (Math.sin(a) * sp - 60),
                    ArcadeFrame.rainbow(now, i * 0.07f), now, 700 + fxRandom.nextInt(600), 2.0f));
        }
    }

    // ---- rendering ----

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The simulation advances only here, once per rendered frame. The shake translation wraps
        // the cabinet, board and history but not the side panels or widgets. The celebration layer
        // is drawn last, on top of the buttons.
        long now = ArcadeFrame.now();
        update(now);

        int bw = Math.round(160f * this.scale);
        int bh = Math.round(210f * this.scale);

        g.fillGradient(0, 0, this.width, this.height, 0xD0050310, 0xE0100420);

        // screen shake offsets everything below
        float sx = 0, sy = 0;
        // k falls from 1 to 0 over the shake, and the two sine periods differ so the offset does
        // not trace a straight line.
        if (now - this.shakeMs < this.shakeLen) {
            float k = 1f - (float) (now - this.shakeMs) / this.shakeLen;
            sx = (float) Math.sin(now / 17.0) * this.shakeAmp * k;
            sy = (float) Math.cos(now / 23.0) * this.shakeAmp * 0.6f * k;
        }
        g.pose().pushMatrix();
        g.pose().translate(sx, sy);

        drawCabinet(g, bw, bh, now);

        // The scissor keeps the zoomed board inside its rectangle, including the 14-unit hopper
        // strip above it.
        g.enableScissor(this.bx, this.by - 14, this.bx + bw, this.by + bh);
        g.pose().pushMatrix();
        // The combined transform maps a board point p to bx + scale × (camX + camZoom × (p -
        // camX)), so the zoom centres on the camera point; boardX inverts the x part of this.
        g.pose().translate(this.bx, this.by);
        g.pose().scale(this.scale, this.scale);
        g.pose().translate(this.camX, this.camY);
        g.pose().scale(this.camZoom, this.camZoom);
        g.pose().translate(-this.camX, -this.camY);
        drawBoard(g, now);
        g.pose().popMatrix();
        g.disableScissor();

        drawHistory(g, this.bx, this.by + bh + 6, bw, now);

        g.pose().popMatrix();

        drawLeftPanel(g, this.bx - 18 - SIDE_W, this.by, now);
        drawRightPanel(g, this.bx + bw + 16, this.by, now);
        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // selected-drop-count highlight + auto toggle outline, over the buttons
        if (this.countIndex < this.countButtons.size()) {
            NeonButton sel = this.countButtons.get(this.countIndex);
            g.outline(sel.getX() - 2, sel.getY() - 2, sel.getWidth() + 4, sel.getHeight() + 4,
                    ArcadeFrame.rainbow(now, 0f));
        }
        if (this.auto && this.autoButton != null) {
            NeonButton ab = this.autoButton;
            // The auto button outline switches between full and reduced alpha every 300 ms.
            g.outline(ab.getX() - 2, ab.getY() - 2, ab.getWidth() + 4, ab.getHeight() + 4,
                    ArcadeFrame.withAlpha(0xFFFF3EC8,
                            ((now / 300) % 2 == 0) ? 0xFF : 0x60));
        }

        drawCelebration(g, bw, bh, now);
    }

    /** The cabinet: outer shell, marquee with chasing bulbs, and a header label. */
    private void drawCabinet(GuiGraphicsExtractor g, int bw, int bh, long now) {
        // The cabinet extends 10 pixels past the board on each side, 32 above it and 26 below.
        int x0 = this.bx - 10, y0 = this.by - 32;
        int x1 = this.bx + bw + 10, y1 = this.by + bh + 26;
        // outer glow
        g.fill(x0 - 3, y0 - 3, x1 + 3, y1 + 3,
                ArcadeFrame.withAlpha(0xFFFF3EC8, 48 + (int) (32 * Math.sin(now / 400.0))));
        g.fillGradient(x0, y0, x1, y1, 0xFFE0A526, 0xFF8A5A12);
        g.fillGradient(x0 + 3, y0 + 3, x1 - 3, y1 - 3, 0xFF1A0F33, 0xFF0B0718);

        // inner metallic frame + corner studs
        g.outline(x0 + 3, y0 + 3, x1 - x0 - 6, y1 - y0 - 6, 0xFF5A3A0A);
        for (int[] c : new int[][]{{x0 + 1, y0 + 1}, {x1 - 3, y0 + 1}, {x0 + 1, y1 - 3}, {x1 - 3, y1 - 3}}) {
            g.fill(c[0], c[1], c[0] + 2, c[1] + 2, 0xFFFFF3C0);
        }

        // chasing marquee bulbs around the perimeter, gold/pink alternating
        int per = 2 * ((x1 - x0) / 8) + 2 * ((y1 - y0) / 8);
        int i = 0;
        long phase = now / 110;
        // Party mode runs for 2500 ms after a banner and switches the bulbs to rainbow and a
        // faster pattern.
        boolean big = (now - this.bannerMs) < 2500;
        int x = x0 + 4;
        while (x < x1 - 2) {
            bulb(g, x, y0 + 1, i, phase, big, now);
            bulb(g, x, y1 - 2, per - i, phase, big, now);
            x += 8;
            i++;
        }
        int y = y0 + 9;
        while (y < y1 - 6) {
            bulb(g, x0 + 1, y, i, phase, big, now);
            bulb(g, x1 - 2, y, per - i, phase, big, now);
            y += 8;
            i++;
        }

        ArcadeFrame.neonTitle(g, this.font, "PLINKO", this.bx + bw / 2f, this.by - 24, 1.25f, now);
    }

    private void bulb(GuiGraphicsExtractor g, int x, int y, int i, long phase, boolean party, long now) {
        // phase advances every 110 ms. In party mode every second bulb is lit, otherwise every
        // fourth.
        boolean lit = party ? ((i + phase) % 2 == 0) : ((i + phase) % 4 == 0);
        int c = party ? ArcadeFrame.rainbow(now, i * 0.05f) : (i % 2 == 0 ? 0xFFFFE082 : 0xFFFF7AD9);
        g.fill(x - 1, y - 1, x + 2, y + 2, lit ? ArcadeFrame.withAlpha(c, 80) : 0);
        g.fill(x, y, x + 1, y + 1, lit ? c : 0xFF4A3A20);
    }

    private void drawBoard(GuiGraphicsExtractor g, long now) {
        // Everything here is in board units, 160×210, plus the hopper strip at y -14..0, under the
        // transform set by the caller.
        int W = 160, H = 210;

        g.fillGradient(0, -14, W, H, 0xFF0B1238, 0xFF2A0B40);
        ArcadeFrame.disc(g, W / 2f, H * 0.45f, 70, 0x10FFC94D);
        ArcadeFrame.disc(g, W / 2f, H * 0.45f, 44, 0x10FF7AD9);

        // twinkling galaxies (parallax by layer, drift downward)
        for (float[] s : this.stars) {
            float layer = s[2];
            // Stars shift against the camera more strongly on higher layers and drift downward,
            // wrapping over the H + 14 range so they never leave the board.
            float px = s[0] - (this.camX - W / 2f) * 0.12f * layer;
            float py = ((s[1] + 14 + now * 0.004f * layer) % (H + 14)) - 14 - (this.camY - H / 2f) * 0.08f * layer;
            float tw = (float) Math.abs(Math.sin(now / 420.0 + s[3]));
            // Alpha ranges from 30 up to 120, with the twinkle scaled by layer so back layers stay
            // dimmer.
            int al = (int) (30 + 90 * tw * layer / 3f);
            int c = layer >= 3 ? 0xFFE082 : layer >= 2 ? 0x80DEEA : 0xB39DDB;
            int ix = Math.round(px), iy = Math.round(py);
            g.fill(ix, iy, ix + 1, iy + 1, ArcadeFrame.withAlpha(c, al));
            if (layer >= 3 && tw > 0.8f) { // plus-burst on the brightest stars
                g.fill(ix - 1, iy, ix + 2, iy + 1, ArcadeFrame.withAlpha(c, al / 2));
                g.fill(ix, iy - 1, ix + 1, iy + 2, ArcadeFrame.withAlpha(c, al / 2));
            }
        }

        // side rails with slow chasing lights
        g.fill(0, -14, 2, H, 0xFF7A1E66);
        g.fill(W - 2, -14, W, H, 0xFF7A1E66);
        for (int y = -12; y < H; y += 8) {
            // Every fifth rail segment is lit, and the pattern shifts every 90 ms.
            boolean lit = ((y / 8 + now / 90) % 5) == 0;
            int c = lit ? 0xFFFF7AD9 : 0xFF4A1040;
            g.fill(0, y, 2, y + 3, c);
            g.fill(W - 2, y, W, y + 3, c);
        }

        // hopper + drop guide
        g.fillGradient(2, -14, W - 2, -9, 0xFFFFD54F, 0xFFB07A18);
        int hx = (int) Math.round(this.dropX);
        g.fill(hx - 4, -9, hx + 5, -7, 0xFFFFE9A0);
        // The dashed guide line is hidden while a request is pending; its dash offset scrolls
        // every 40 ms.
        if (!this.waiting) {
            int off = (int) ((now / 40) % 6);
            for (int y = off; y < 178; y += 6) {
                g.fill(hx, y, hx + 1, y + 3, 0x38FFFFFF);
            }
        }

        // drop ball
        float bob = (float) Math.sin(now / 250.0) * 0.6f;
        float hy = -9 + 14 + bob;
        // The hopper ball is dimmed when the player cannot afford the current drop size.
        ArcadeFrame.disc(g, (float) this.dropX, hy, 5.5f, canPay() ? 0x40FFE082 : 0x20FFFFFF);
        ArcadeFrame.disc(g, (float) this.dropX, hy, 3.5f, canPay() ? 0xFFE0E6EA : 0xFF707070);
        ArcadeFrame.disc(g, (float) this.dropX - 1.2f, hy - 1.2f, 1f, 0xFFFFFFFF);
        if (this.auto) { // auto-drop engaged — show a blinking marker.
            ArcadeFrame.scaledText(g, this.font, "AUTO", (float) this.dropX, hy - 12, 0.5f,
                    ArcadeFrame.withAlpha(0xFF7AD9,
                            ((now / 250) % 2 == 0) ? 0xFF : 0x80), true);
        }

        // side bumpers on alternate rows, framing the lattice
        for (int r = 1; r < 13; r += 2) {
            float py = (float) PlinkoSim.pegY(r);
            ArcadeFrame.disc(g, 0, py, 7f, 0x30FFC94D);
            ArcadeFrame.disc(g, 0, py, 6f, 0xFFB07A18);
            ArcadeFrame.disc(g, W, py, 7f, 0x30FFC94D);
            ArcadeFrame.disc(g, W, py, 6f, 0xFFB07A18);
            // lamp heads
            ArcadeFrame.disc(g, 1, py - 1, 3, 0xFFFFD54F);
            ArcadeFrame.disc(g, W - 1, py - 1, 3, 0xFFFFD54F);
        }

        // pegs
        for (int r = 0; r < 13; r++) {
            for (int i = 0; i < PlinkoSim.pegCount(r); i++) {
                double px = PlinkoSim.pegX(r, i), py = PlinkoSim.pegY(r);
                PegGlow f = this.pegFlash.get(pegKey(px, py));
                // The hit glow fades from 1 to 0 over 650 ms. The shimmer is sin raised to the
                // 12th power, a narrow peak that sweeps diagonally across the rows.
                float k = f == null ? 0f : 1f - (now - f.ms()) / 650f;
                float shimmer = (float) Math.pow(
                        Math.max(0, Math.sin(now / 380.0 - (r + i) * 0.45)), 12) * 0.5f;
                float fx = (float) px, fy = (float) py;
                if (k > 0) {
                    int gc = f.color();
                    ArcadeFrame.disc(g, fx, fy, 2f + 5f * k, ArcadeFrame.withAlpha(gc & 0xFFFFFF, (int) (70 * k)));
                    ArcadeFrame.disc(g, fx, fy, 2f + 2.2f * k, ArcadeFrame.withAlpha(gc & 0xFFFFFF, (int) (150 * k)));
                }
                ArcadeFrame.disc(g, fx + 0.4f, fy + 0.6f, 2.4f, 0x80000000);
                int body = ArcadeFrame.lerpColor(0xFFD4A030, 0xFFFFF3C0, Math.max(shimmer, k > 0 ? k : 0));
                if (k > 0) body = ArcadeFrame.lerpColor(body, f.color(), k * 0.5f);
                ArcadeFrame.disc(g, fx, fy, 2f, body);
                g.fill(Math.round(fx - 1), Math.round(fy - 1), Math.round(fx), Math.round(fy), 0xFFFFFFFF);
            }
        }

        // ===== multiplier cups =====
        drawCups(g, now);

        // ===== balls =====
        long ns = System.nanoTime();
        for (Ball b : this.balls) {
            // Balls whose start time has not come are skipped; landed balls are still drawn where
            // they stopped until update removes them.
            if (ns < b.startNs) continue;

            int i = 0, n = b.trail.size();
            int tc = b.golden ? 0xFFD54F : 0x80DEEA;
            for (float[] p : b.trail) {
                // The newest trail point (i = 0) is the largest and brightest; alpha falls with
                // the square of f.
                float f = 1f - (float) i / n;
                ArcadeFrame.disc(g, p[0], p[1], 3.5f * (0.35f + 0.6f * f),
                        ArcadeFrame.withAlpha(tc, (int) (110 * f * f)));
                i++;
            }
            float x = (float) b.sim.x, y = (float) b.sim.y;
            ArcadeFrame.disc(g, x, y, 6f, ArcadeFrame.withAlpha(tc, 56));
            ArcadeFrame.disc(g, x + 1f, y + 1.5f, 3.5f, 0x50000000);
            ArcadeFrame.disc(g, x, y, 3.5f, b.golden ? 0xFFFFB300 : 0xFF9EB0BA);
            ArcadeFrame.disc(g, x - 0.4f, y - 0.4f, 2.5f, b.golden ? 0xFFFFE082 : 0xFFECEFF1);
            ArcadeFrame.disc(g, x - 1.3f, y - 1.3f, 0.9f, 0xFFFFFFFF);
        }

        // sparks
        for (Particle s : this.sparks) {
            // Alpha follows the remaining life and is clamped at zero; each spark is a square of
            // size + 1 pixels.
            float life = 1f - (float) (now - s.born) / s.life;
            int sz = Math.round(s.size + 1);
            g.fill(Math.round(s.x), Math.round(s.y), Math.round(s.x) + sz, Math.round(s.y) + sz,
                    ArcadeFrame.withAlpha(s.color & 0xFFFFFF, (int) (0xFF * Math.max(0, life))));
        }

        // floaters
        for (Floater f : this.floaters) {
            // Scale grows from 0.6 to 1.2 during the first 12% of the 1400 ms life and then eases
            // back to 1.0. The text rises 26 units, with alpha 1 - t².
            float t = (now - f.born()) / 1400f;
            float pop = t < 0.12f ? 0.6f + t / 0.12f * 0.6f : 1.2f - Math.min(0.2f, (t - 0.12f) * 0.6f);
            ArcadeFrame.scaledText(g, this.font, f.text(), f.x(), f.y() - t * 26,
                    f.scale() * 0.8f * pop, ArcadeFrame.withAlpha(f.color() & 0xFFFFFF, (int) (0xFF * (1 - t * t))), true);
        }
    }

    /** Renders the 13 multiplier cups with neon bumpers between them. */
    private void drawCups(GuiGraphicsExtractor g, long now) {
        int top = 178, floor = 204, H = 210;
        for (int s = 0; s < 13; s++) {
            int x0 = (int) Math.round(PlinkoSim.EDGES[s]);
            int x1 = (int) Math.round(PlinkoSim.EDGES[s + 1]);
            int mult = ArcadeEconomy.PLINKO_MULTIPLIERS[s];
            int base = multColor(mult);
            // The flash fades over the same 900 ms window that keeps landed balls on the board.
            float fl = Math.max(0, 1f - (now - this.slotFlash[s]) / 900f);
            // Big cups pulse, offset by cup index so neighbouring cups are out of step.
            float pulse = mult >= BIG_MULT ? 0.5f + 0.5f * (float) Math.sin(now / 260.0 + s) : 0f;

            int bodyTop = ArcadeFrame.withAlpha(base & 0xFFFFFF, 80 + (int) (48 * pulse));
            int bodyBot = ArcadeFrame.withAlpha(ArcadeFrame.lerpColor(base, 0xFF000000, 0.35f) & 0xFFFFFF, 0xE0);
            if (fl > 0) {
                bodyTop = ArcadeFrame.lerpColor(bodyTop, 0xFFFFFFFF, fl * 0.6f);
            }
            g.fillGradient(x0, top, x1, H, bodyTop, bodyBot);

            // bright rim on the big cups
            if (mult >= BIG_MULT) {
                g.fill(x0, top - 3, x1, top, ArcadeFrame.withAlpha(base & 0xFFFFFF, (int) (48 + 80 * pulse)));
            }
            // catch platform
            g.fill(x0, floor, x1, H, base);
            g.fill(x0, floor, x1, floor + 1, ArcadeFrame.lerpColor(base, 0xFFFFFFFF, 0.5f));
        }
        // bumper pillars between cups (the light-up deflectors)
        for (int e = 1; e < PlinkoSim.EDGES.length - 1; e++) {
            int x = (int) Math.round(PlinkoSim.EDGES[e]);
            boolean cup = false;
            for (int c : PlinkoSim.CUP_SLOTS) {
                cup |= (c == e) || (c + 1 == e);
            }
            g.fill(x - 1, top, x + 1, H, cup ? 0xFFFFD54F : 0xFFB0BEC5);
            g.fill(x - 1, top, x, H, cup ? 0xFFFFF3C0 : 0xFFE0E6EA);
            ArcadeFrame.disc(g, x, top, 1.6f, cup ? 0xFFFFE082 : 0xFFCFD8DC);
        }
        // multiplier labels (digits stacked in narrow cups)
        for (int s = 0; s < 13; s++) {
            cupLabel(g, s, now);
        }
    }

    /** One cup's multiplier; narrow cups stack the digits and the 'x' vertically so it fits. */
    private void cupLabel(GuiGraphicsExtractor g, int s, long now) {
        // Labels are inset one unit from each cup edge, and a cup whose inner width is under 9
        // units stacks its label.
        float x0 = (float) PlinkoSim.EDGES[s] + 1.0f;
        float x1 = (float) PlinkoSim.EDGES[s + 1] - 1.0f;
        float inner = x1 - x0;
        float cx = (x0 + x1) / 2f;
        int top = 178, floor = 204;
        int mult = ArcadeEconomy.PLINKO_MULTIPLIERS[s];
        float fl = Math.max(0, 1f - (now - this.slotFlash[s]) / 900f);
        boolean jackpot = mult >= 100;
        boolean narrow = inner < 9f;

        if (jackpot) {
            // halo + gold fill + twinkle for the jackpot cup
            float pulse = 0.5f + 0.5f * (float) Math.sin(now / 220.0);
            ArcadeFrame.disc(g, cx, top - 1, 7 + 2 * pulse,
                    ArcadeFrame.withAlpha(0xFFD54F, (int) (48 + 64 * pulse)));
            g.fillGradient(Math.round(x0), top + 1, Math.round(x1), floor, 0xFFFFE9A0, 0xFFE0A526);
            int sparkle = (int) ((now / 160) % 6);
            g.fill(Math.round(x0), top + 2 + sparkle * 4, Math.round(x0) + 1, top + 3 + sparkle * 4, 0xFFFFFFFF);
        }

        String digits = String.valueOf(mult);
        int color = jackpot ? 0xFF3A2400 : (mult == 0 ? 0xFFB0BEC5 : 0xFFFFFFFF);
        // The label grows up to 1.35× at landing and shrinks back with the square of the flash
        // fade.
        float bounce = 1f + 0.35f * fl * fl;

        if (!narrow) {
            // wide cup: the whole label fits on one line
            String lbl = digits + "x";
            // Scales the one-line label so its font width fits the inner width, capped at 0.8
            // before the bounce.
            float sc = Math.min(0.8f, (inner - 0.5f) / Math.max(1, this.font.width(lbl) - 1)) * bounce;
            labelText(g, lbl, cx, floor - 9.5f, sc, color, !jackpot);
            return;
        }
        // narrow cup: stack the digits and the 'x' downward so a wide
        // number never overflows the cup's width into the next one.
        float sc = Math.min(0.72f, (inner - 0.3f) / 5f);
        float lineH = 8f * sc;
        int n = digits.length();
        float total = n * lineH + lineH * 0.8f;
        float y = top + 2f + Math.max(0, (floor - top - 3f - total) / 2f);
        for (int i = 0; i < n; i++) {
            labelText(g, digits.substring(i, i + 1), cx, y + i * lineH, sc * bounce, color, !jackpot);
        }
        labelText(g, "x", cx, y + n * lineH, sc * 0.8f * bounce, color, !jackpot);
    }

    /** Draws one string centred at (cx, y) at the given scale, no wrapping. */
    private void labelText(GuiGraphicsExtractor g, String s, float cx, float y, float scale, int color, boolean shadow) {
        g.pose().pushMatrix();
        g.pose().translate(cx, y);
        g.pose().scale(scale, scale);
        // Centring uses integer half the font width, so odd-width strings sit half a unit left of
        // cx before scaling.
        g.text(this.font, s, -this.font.width(s) / 2, 0, color, shadow);
        g.pose().popMatrix();
    }

    /** Last drops as little tiles under the board, newest first. */
    private void drawHistory(GuiGraphicsExtractor g, int x, int y, int w, long now) {
        // Tiles are at least 12 wide with a 2-pixel gap. Slots without a result are drawn as faint
        // empty boxes.
        int cw = Math.max(12, (w - 18) / HISTORY);
        int ch = 14, i = 0;
        for (Result r : this.history) {
            int cx = x + i * (cw + 2);
            float age = (now - r.ms()) / 250f;
            // Only the newest tile grows, from 0.6 to 1.0 over 250 ms.
            float pop = i == 0 && age < 1f ? 0.6f + 0.4f * age : 1f;   // newest pops in
            int c = multColor(r.mult());
            g.pose().pushMatrix();
            g.pose().translate(cx + cw / 2f, y + ch / 2f);
            g.pose().scale(pop, pop);
            g.fillGradient(-cw / 2, -ch / 2, cw / 2, ch / 2,
                    ArcadeFrame.lerpColor(c, 0xFFFFFFFF, 0.25f), ArcadeFrame.lerpColor(c, 0xFF000000, 0.4f));
            g.outline(-cw / 2, -ch / 2, cw, ch, r.golden() ? 0xFFFFD54F : ArcadeFrame.withAlpha(0, 0xC0));
            g.pose().popMatrix();
            ArcadeFrame.scaledText(g, this.font, r.mult() + "x", cx + cw / 2f, y + 4,
                    0.55f * pop, r.mult() == 0 ? 0xFFB0BEC5 : 0xFFFFFFFF, false);
            i++;
        }
        for (; i < HISTORY; i++) {
            int cx = x + i * (cw + 2);
            g.fill(cx, y, cx + cw, y + ch, 0x30FFFFFF);
        }
    }

    private void drawCelebration(GuiGraphicsExtractor g, int bw, int bh, long now) {
        // screen-space particles (confetti + spinning coins)
        for (Particle p : this.screenFx) {
            float life = 1f - (float) (now - p.born) / p.life;
            // Alpha stays full for the first two thirds of the life and fades over the last third.
            int al = (int) (0xFF * Math.min(1f, life * 3f));
            g.pose().pushMatrix();
            g.pose().translate(p.x, p.y);
            if (p.kind == 1) {
                g.pose().rotate(p.rot);
                g.fill(-2, -1, 2, 1, ArcadeFrame.withAlpha(p.color & 0xFFFFFF, al));
            } else {
                // Coins squash horizontally by |cos(rot)|, never below 0.15, so they look like
                // spinning discs.
                float squash = Math.max(0.15f, Math.abs((float) Math.cos(p.rot)));
                g.pose().scale(squash, 1f);
                ArcadeFrame.disc(g, 0, 0, p.size, ArcadeFrame.withAlpha(0xB07A18, al));
                ArcadeFrame.disc(g, 0, 0, p.size - 1f, ArcadeFrame.withAlpha(0xFFD54F, al));
                ArcadeFrame.disc(g, -0.8f, -0.8f, p.size * 0.35f, ArcadeFrame.withAlpha(0xFFF3C0, al));
            }
            g.pose().popMatrix();
        }

        long ft = now - this.flashMs;
        // A full-screen flash fades over 320 ms after celebrate sets flashMs.
        if (ft < 320) {
            g.fill(0, 0, this.width, this.height,
                    ArcadeFrame.withAlpha(this.flashColor, (int) (160 * (1 - ft / 320f))));
        }

        long bt = now - this.bannerMs;
        if (bt < 2400 && !this.banner.isEmpty()) {
            float t = bt / 1000f;
            // Over the first 0.35 s the scale follows an overshooting curve from 0.2 up past 4
            // (about 4.24 at 0.26 s) and lands on 4.0. It then settles to 3.4 over 0.3 s, with a
            // small wobble.
            float s = t < 0.35f
                    ? 0.2f + 3.8f * (1f + 2.7f * (t / 0.35f - 1) * (t / 0.35f - 1) * (t / 0.35f - 1)
                            + 1.7f * (t / 0.35f - 1) * (t / 0.35f - 1))
                    : 4.0f - 0.6f * Math.min(1f, (t - 0.35f) / 0.3f)
                            + 0.15f * (float) Math.sin(now / 70.0);
            // Both texts fade out over the last 500 ms of the 2400 ms window.
            float fade = bt > 1900 ? 1f - (bt - 1900) / 500f : 1f;
            float cx = this.bx + bw / 2f, cy = this.by + bh * 0.36f;
            // big number: rainbow for the jackpot, fixed colour otherwise
            int big = this.bannerColor == 0xFFFFD54F ? ArcadeFrame.rainbow(now, 0f) : this.bannerColor;
            ArcadeFrame.scaledText(g, this.font, this.bigText, cx, cy - 4 * s, s,
                    ArcadeFrame.withAlpha(big & 0xFFFFFF, (int) (255 * fade)), true);
            float bs = 1.6f + (float) Math.sin(now / 90.0) * 0.08f;
            ArcadeFrame.scaledText(g, this.font, this.banner, cx, cy + 6 * s, bs,
                    ArcadeFrame.withAlpha(this.bannerColor & 0xFFFFFF, (int) (255 * fade)), true);
        }
    }

    /**
     * Lists each payout tier with its multiplier and twice that value, followed by the golden-ball
     * note and four control hints.
     */
    private void drawLeftPanel(GuiGraphicsExtractor g, int x, int y, long now) {
        int w = SIDE_W, h = 150;
        g.fillGradient(x, y, x + w, y + h, 0xE0180F33, 0xE00B0718);
        g.outline(x, y, w, h, 0xFFB07A18);
        g.outline(x + 1, y + 1, w - 2, h - 2, ArcadeFrame.withAlpha(0xFFFF3EC8, 80));

        ArcadeFrame.glowText(g, this.font, Component.translatable("minigamesarcade.plinko.payouts").getString(),
                x + 6, y + 5, 0xFFFFD54F, 64);

        // payout rows, each with a tier-coloured bar
        int[] shown = {100, 20, 5, 2, 1, 0};
        int yy = y + 18;
        for (int m : shown) {
            int c = multColor(m);
            g.fill(x + 6, yy - 1, x + 34, yy + 8, ArcadeFrame.withAlpha(c & 0xFFFFFF, 96));
            g.text(this.font, m + "x", x + 8, yy, m >= 100 ? ArcadeFrame.rainbow(now, 0f) : 0xFFFFFFFF);
            g.text(this.font, "= " + 2 * m, x + 40, yy, 0xFFCFD8DC);
            ArcadeFrame.prizeIcon(g, x + 80, yy - 1, 9f);
            yy += 11;
        }
        yy += 4;
        g.text(this.font, Component.translatable("minigamesarcade.plinko.golden", 2).getString(),
                x + 6, yy, ArcadeFrame.withAlpha(0xFFD54F, 200 + (int) (55 * Math.sin(now / 200.0))));
        yy += 14;
        for (String k : new String[]{"controls1", "controls2", "controls3", "controls4"}) {
            g.text(this.font, Component.translatable("minigamesarcade.plinko." + k).getString(), x + 6, yy, 0xFF90A4AE);
            yy += 10;
        }
    }

    private void drawRightPanel(GuiGraphicsExtractor g, int x, int y, long now) {
        int w = SIDE_W;
        ArcadeFrame.drawWallet(g, this.font, x, y, w - 8, ClientArcadeState.wallet(), ClientArcadeState.freePlay());

        // prize counter + icon
        g.fillGradient(x, y + 22, x + w - 8, y + 40, 0xF0201608, 0xF00C0804);
        g.outline(x, y + 22, w - 8, 18, ArcadeFrame.withAlpha(0xFFFFD54F, 192));
        ArcadeFrame.prizeIcon(g, x + 3, y + 23, 16);
        int shown = Math.round(this.shownTickets);
        // The count is drawn in rainbow while the eased meter is still below the synced prize
        // total.
        boolean rising = shown < ClientArcadeState.prizes();
        ArcadeFrame.glowText(g, this.font, "x " + shown, x + 22, y + 27,
                rising ? ArcadeFrame.rainbow(now, 0.2f) : 0xFFFFD54F, 64);
        g.text(this.font, Component.translatable("minigamesarcade.plinko.balls").getString(), x, y + 45, 0xFFCFD8DC);

        int costY = y + 122;
        g.text(this.font, Component.translatable("minigamesarcade.plinko.cost",
                cost()).getString(), x, costY, canPay() ? 0xFF80CBC4 : 0xFFEF5350);
        g.text(this.font, Component.translatable("minigamesarcade.plinko.session", this.sessionTickets, this.sessionBalls).getString(),
                x, costY + 12, 0xFFFFD54F);

        int yy = costY + 26;
        if (this.waiting) {
            // Up to three dots cycle every 250 ms while waiting for the server.
            g.text(this.font, Component.translatable("minigamesarcade.coin.inserting").getString()
                    + ".".repeat((int) ((now / 250) % 4)), x, yy, 0xFF3EF0FF);
        } else if (!this.message.isEmpty()) {
            g.text(this.font, this.message, x, yy, this.messageBad ? 0xFFEF5350 : 0xFF81C784);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind this screen.
        return false;
    }
}
