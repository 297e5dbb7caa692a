/*
 * Runs the mod without the game: the first host built in a JVM runs the entry points named in
 * fabric.mod.json, then each host wires a client level, a server level built on it, a server
 * player and a local player tied to it, and places the three machines. main hands each input line
 * to run, which parses an optional block position and dispatches on the first word. tick is the
 * one clock every command shares: it lets go of a held use key once its deadline passes, ticks the
 * server's block entities, calls each end-of-client-tick listener, then draws any open screen. The
 * mouse position and the release deadline persist from one command to the next.
 */
package com.example.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.lwjgl.glfw.GLFW;

/**
 * The example host: does the game's part for the mod on the stand-in in stubs/. It reads
 * fabric.mod.json, runs the main and client entry points, makes one server world, one client
 * world and one player, places the three machines, then takes the player's commands from
 * standard input, one a line, until the input ends. Ticks run 20 a second on the wall clock.
 */
public class ExampleHost {
    /**
     * The lane runs north from here, so its ramp and target take (0, 64, -1) and (0, 64, -2); the
     * Plinko machine and the counter sit east of it, clear of the lane.
     */
    public static final BlockPos LANE = new BlockPos(0, 64, 0);
    public static final BlockPos PLINKO = new BlockPos(3, 64, 0);
    public static final BlockPos COUNTER = new BlockPos(5, 64, 0);
    /**
     * Static, so a second host in the same JVM does not run the entry points, and with them every
     * registration, a second time.
     */
    private static boolean loaded;

    public final Minecraft mc = new Minecraft();
    public final ServerLevel server;
    public final ServerPlayer player;
    /**
     * The last position a move command gave; frame passes it to the open screen on every draw.
     */
    private int mouseX, mouseY;
    /** When the held use key is let go, in ms; 0 when it is not held. */
    private long releaseAt;

    /**
     * The levels and players are built in the order their constructors need them: the server level
     * takes the client level, and the local player takes the server player.
     */
    public ExampleHost() throws Exception {
        if (!loaded) {
            loadMod();
            loaded = true;
        }
        ClientLevel client = new ClientLevel();
        server = new ServerLevel(client);
        player = new ServerPlayer(server);
        mc.level = client;
        mc.player = new LocalPlayer(client, player);
        // The player stands south of the lane, facing north, down it.
        yaw(Direction.NORTH.toYRot());
        place("skee_ball", LANE);
        place("plinko_machine", PLINKO);
        place("prize_counter", COUNTER);
        System.out.println("Skee-Ball lane at " + LANE + " (start; ramp and target run north to "
                + LANE.relative(Direction.NORTH, 2) + ")");
        System.out.println("Plinko machine at " + PLINKO);
        System.out.println("Prize counter at " + COUNTER);
    }

    /**
     * Every main entry point is built with its no-argument constructor and run before any client
     * entry point, so client code finds the blocks and items already registered; a missing file or
     * an entry of the wrong type throws out of the constructor.
     */
    private static void loadMod() throws Exception {
        JsonObject mod = JsonParser.parseReader(new InputStreamReader(
                ExampleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject entry = mod.getAsJsonObject("entrypoints");
        for (JsonElement e : entry.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            System.out.println("main entry point ran: " + e.getAsString());
        }
        for (JsonElement e : entry.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(e.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            System.out.println("client entry point ran: " + e.getAsString());
        }
    }

    /**
     * Goes through the block item's own place, as a player's placement would, so the block's
     * placement hooks run; for the lane that adds the ramp and target. The id must name a
     * registered BlockItem or the cast fails.
     */
    private void place(String id, BlockPos pos) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minigamesarcade", id));
        ((BlockItem) item).place(new BlockPlaceContext(server, player, pos));
    }

    /**
     * Both players get the same rotation, so client and server code see one facing.
     */
    private void yaw(float deg) {
        player.setYRot(deg);
        mc.player.setYRot(deg);
    }

    /** One game tick: the server's block entities, then the client tick, then a frame of the open screen. */
    public void tick() {
        // Checked first on every tick, so with ticks 50 ms apart a 300 ms hold is let go on the
        // first tick at or after the deadline, possibly up to one tick late.
        if (releaseAt > 0 && System.currentTimeMillis() >= releaseAt) {
            mc.options.keyUse.setDown(false);
            releaseAt = 0;
        }
        server.tick();
        // Client code that watches the use key sees its pressed state here, one call per tick.
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(mc);
        if (mc.screen != null) frame();
    }

    private void waitMs(long ms) throws InterruptedException {
        // A do-while, so even wait 0 runs one tick; wait 120 ticks at about 0, 50 and 100 ms and
        // stops once the clock passes 120 ms after the third sleep.
        long end = System.currentTimeMillis() + ms;
        do {
            tick();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Draws the open screen, or else the HUD. */
    private GuiGraphicsExtractor frame() {
        // A fresh canvas the size of the GUI on every call, so nothing from an earlier frame
        // carries over; shot saves what it returns.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (mc.screen != null) {
            mc.screen.extractRenderState(g, mouseX, mouseY, 0f);
        } else {
            for (HudElement e : HudElementRegistry.elements()) e.extractRenderState(g, new DeltaTracker() {});
        }
        return g;
    }

    /** The block a player uses: the use callbacks, then the block, on the client and then the server. */
    private void use(BlockPos pos) {
        // Stored on the client first, so client code that reads the hit result sees the block
        // being used.
        BlockHitResult hit = new BlockHitResult(pos);
        mc.hitResult = hit;
        // Client level first, then the server, each with its own player. A callback runs only
        // while the result is still PASS, so the first other answer ends the chain, and the
        // block's useWithoutItem runs only when every callback passed; its result is not used.
        for (Level level : new Level[]{mc.level, server}) {
            Player who = level == server ? player : mc.player;
            InteractionResult result = InteractionResult.PASS;
            for (UseBlockCallback cb : UseBlockCallback.EVENT.listeners()) {
                if (result == InteractionResult.PASS) result = cb.interact(who, level, InteractionHand.MAIN_HAND, hit);
            }
            if (result == InteractionResult.PASS) level.getBlockState(pos).useWithoutItem(level, who, hit);
        }
        // The state printed is the server's.
        System.out.println("used " + server.getBlockState(pos) + " at " + pos
                + (mc.screen == null ? "" : ", screen open: " + mc.screen.getTitle().getString()));
    }

    /**
     * Named keys map to their GLFW codes; anything else becomes its first character upper-cased,
     * which for a letter or digit equals GLFW's code, e.g. "a" gives 'A', 65, and "3" gives '3',
     * 51.
     */
    private static int key(String name) {
        return switch (name.toUpperCase()) {
            case "SPACE" -> GLFW.GLFW_KEY_SPACE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "ESC", "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "LEFT" -> GLFW.GLFW_KEY_LEFT;
            case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
            default -> Character.toUpperCase(name.charAt(0));
        };
    }

    /** Runs one command line. */
    public void run(String line) throws Exception {
        String[] a = line.trim().split("\\s+");
        // Any command but give with at least three more words reads them as x y z, e.g. "use 3 64
        // 0" gives (3, 64, 0); shorter commands get a null position, and give is left out because
        // its second word is an item id.
        BlockPos pos = a.length >= 4 && !a[0].equals("give")
                ? new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3])) : null;
        switch (a[0]) {
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1]));
                if (item == null) System.out.println("no such item: " + a[1]);
                else player.getInventory().add(new ItemStack(item, Integer.parseInt(a[2])));
            }
            // Any word but "on" turns creative off.
            case "creative" -> player.setCreative(a[1].equals("on"));
            // Only aims the client at the block; nothing is used.
            case "look" -> mc.hitResult = new BlockHitResult(pos);
            case "yaw" -> yaw(Float.parseFloat(a[1]));
            case "use" -> use(pos);
            case "break" -> {
                BlockState state = server.getBlockState(pos);
                // Run before the removal, while the block still holds its state, so a lane part
                // can find and remove the rest of its lane.
                state.getBlock().playerWillDestroy(server, pos, state, player);
                server.removeBlock(pos, false);
            }
            case "hold" -> {
                // Pressed now and let go a[1] ms later, while later commands run.
                mc.options.keyUse.setDown(true);
                // Returns after one tick; the key stays down through later commands until a tick
                // passes the deadline, so a following wait must run long enough for the release.
                releaseAt = System.currentTimeMillis() + Long.parseLong(a[1]);
                tick();
            }
            case "wait" -> waitMs(Long.parseLong(a[1]));
            case "key" -> {
                // Key, click and move reach a screen only when one is open; move still records the
                // position for the next frame.
                if (mc.screen != null) mc.screen.keyPressed(new KeyEvent(key(a[1])));
            }
            case "click" -> {
                // Button 0 is the left button.
                if (mc.screen != null) mc.screen.mouseClicked(new MouseButtonEvent(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0), false);
            }
            case "move" -> {
                mouseX = Integer.parseInt(a[1]);
                mouseY = Integer.parseInt(a[2]);
                if (mc.screen != null) mc.screen.mouseMoved(mouseX, mouseY);
            }
            case "shot" -> {
                // Whatever frame draws: the open screen, or else the HUD.
                ImageIO.write(frame().image(), "png", new File(a[1]));
                System.out.println("saved " + (mc.screen == null ? "the HUD" : "the screen") + " to " + a[1]);
            }
            case "lane" -> {
                // Uses the client level's block entity, whose effects the lane renderer draws; a
                // position without a block entity or renderer prints and returns.
                BlockEntity be = mc.level.getBlockEntity(pos);
                BlockEntityRenderer<BlockEntity> renderer = be == null ? null : BlockEntityRenderers.of(be);
                if (renderer == null) {
                    System.out.println("no lane at " + pos);
                    return;
                }
                PoseStack pose = new PoseStack();
                pose.translate(pos.getX(), pos.getY(), pos.getZ());
                MultiBufferSource buffers = new MultiBufferSource();
                renderer.render(be, 0f, pose, buffers, 0xF000F0, 0);
                // Reports what the renderer drew into the buffer source, joined in order.
                System.out.println("the lane shows " + (buffers.drawn.isEmpty() ? "nothing" : String.join("; ", buffers.drawn)));
            }
            case "inv" -> {
                List<String> held = new ArrayList<>();
                // Lists only the non-empty slots.
                for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                    if (!player.getInventory().getItem(i).isEmpty()) held.add(player.getInventory().getItem(i).toString());
                }
                System.out.println("inventory: " + (held.isEmpty() ? "empty" : String.join(", ", held))
                        + (player.isCreative() ? " (creative)" : "")
                        + (player.getInventory().dropped.isEmpty() ? "" : "; dropped: " + player.getInventory().dropped));
            }
            default -> System.out.println("unknown command: " + a[0]);
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = new ExampleHost();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reads until standard input ends; blank lines and lines starting with # are skipped, and
        // each other line is echoed before it runs so the output reads as a transcript. An
        // exception from a bad line ends the run.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            host.run(line);
        }
    }
}
