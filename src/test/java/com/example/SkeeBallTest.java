/*
 * Skee-Ball is tested at three levels: a full nine-ball game played through host commands and
 * ticks and read back from printed FxPayload lines, direct calls on the server's
 * SkeeLaneBlockEntity for refused throws, and SkeeBallSim runs started from chosen states for each
 * kind of ending. Placing and breaking the three-block lane and the ArcadeEconomy score tiers are
 * checked as well.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.arcade.ArcadeEconomy;
import com.example.arcade.SkeeBallSim;
import com.example.block.entity.SkeeLaneBlockEntity;
import com.example.host.ExampleHost;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class SkeeBallTest extends HostTest {
    /**
     * Groups: 1 points, 2 ring name, which may be empty, 3 tickets, which may be negative.
     */
    private static final Pattern FX = Pattern.compile("FxPayload\\[.*?points=(\\d+), ring=(\\w*),.*?tickets=(-?\\d+)]");

    private void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    @Test
    void nineBallsScoreTheirPointsAndPayTheTier() throws Exception {
        StringBuilder out = new StringBuilder(run("use 0 64 0"));
        for (int ball = 0; ball < 9; ball++) {
            // Held 150 ms and let go during the wait: the throw crosses, then the ball rolls out.
            out.append(run("hold 150", "wait 250"));
            // Sixty server ticks run between throws, the same gap the refusal test leaves before
            // the next throw is accepted.
            out.append(printed(() -> ticks(60)));
            Thread.sleep(600);
        }
        Matcher m = FX.matcher(out);
        int balls = 0, sum = 0, paid = -1;
        while (m.find()) {
            // A tickets value of -1 marks one ball's effect; a line with any other count is the
            // game's payout, and the last such line wins.
            if (m.group(3).equals("-1")) {
                balls++;
                sum += Integer.parseInt(m.group(1));
            } else {
                paid = Integer.parseInt(m.group(3));
            }
        }
        assertEquals(9, balls);
        // The lane's state line must show the game over, nine thrown and nine resolved, and a
        // score equal to the summed ball points.
        assertTrue(out.toString().contains("active=false, thrown=9, resolved=9, score=" + sum + ","));
        assertEquals(ArcadeEconomy.skeeTickets(sum), paid);
        assertEquals(paid, held(MiniGamesArcade.PRIZE_TICKET));
        // A watcher of the lane sees the end card.
        assertTrue(run("lane 0 64 0").contains("text \"+" + paid + " tickets\""));
    }

    @Test
    void throwsAreRefusedFromAnotherPlayerInFlightAndAfterNine() {
        SkeeLaneBlockEntity lane = (SkeeLaneBlockEntity) host.server.getBlockEntity(ExampleHost.LANE);
        ServerPlayer other = new ServerPlayer(host.server);
        lane.start(host.player);
        lane.start(other);
        // The lane was started by the host player first, so the other player's throw is refused.
        assertFalse(lane.throwBall(other, 500, 0f));
        for (int ball = 0; ball < 9; ball++) {
            assertTrue(lane.throwBall(host.player, 500, 0f));
            // A second throw while the first ball is still out is refused; after 60 ticks the next
            // one is accepted.
            assertFalse(lane.throwBall(host.player, 500, 0f));
            ticks(60);
        }
        // A tenth throw is refused.
        assertFalse(lane.throwBall(host.player, 500, 0f));
    }

    @Test
    void breakingOnePartRemovesTheLane() throws Exception {
        run("break 0 64 -1");
        for (int i = 0; i < 3; i++) {
            assertEquals(Blocks.AIR, host.server.getBlockState(ExampleHost.LANE.relative(Direction.NORTH, i)).getBlock());
        }
    }

    @Test
    void aLaneIsNotPlacedOverAnotherBlock() {
        // Two south of the Plinko machine and facing north, the lane's target would stand in its place.
        BlockPos start = ExampleHost.PLINKO.relative(Direction.SOUTH, 2);
        BlockItem lane = (BlockItem) BuiltInRegistries.ITEM.getValue(MiniGamesArcade.id("skee_ball"));
        // place fails and leaves both the Plinko machine and the empty start as they were, so no
        // part of the lane is put down.
        assertFalse(lane.place(new BlockPlaceContext(host.server, host.player, start)));
        assertTrue(host.server.getBlockState(ExampleHost.PLINKO).is(MiniGamesArcade.PLINKO_MACHINE));
        assertEquals(Blocks.AIR, host.server.getBlockState(start).getBlock());
    }

    @Test
    void ticketsFollowTheHighestTierReached() {
        List<ArcadeEconomy.Tier> tiers = ArcadeEconomy.SKEE_TIERS;
        for (int i = 1; i < tiers.size(); i++) {
            ArcadeEconomy.Tier below = tiers.get(i - 1), tier = tiers.get(i);
            // Tiers must rise strictly in minScore; one point below a tier's minimum pays the tier
            // below, the minimum itself pays the tier, a score under the first tier pays 0 and 900
            // pays the top tier.
            assertTrue(below.minScore() < tier.minScore());
            assertEquals(below.tickets(), ArcadeEconomy.skeeTickets(tier.minScore() - 1));
            assertEquals(tier.tickets(), ArcadeEconomy.skeeTickets(tier.minScore()));
        }
        assertEquals(0, ArcadeEconomy.skeeTickets(tiers.get(0).minScore() - 1));
        assertEquals(tiers.get(tiers.size() - 1).tickets(), ArcadeEconomy.skeeTickets(900));
    }

    private static SkeeBallSim rolled(SkeeBallSim sim) {
        while (!sim.done()) sim.step();
        return sim;
    }

    @Test
    void simOutcomes() {
        // 0.72 at -7 degrees ends in the pocket, and zero for both ends as soft.
        assertEquals("pocket", rolled(new SkeeBallSim(0.72f, (float) Math.toRadians(-7))).ring);
        // The same shot after a back-board bounce scores a ring, never the pocket.
        SkeeBallSim bounced = new SkeeBallSim(0.72f, (float) Math.toRadians(-7));
        bounced.bounced = true;
        assertNotEquals("pocket", rolled(bounced).ring);
        assertEquals("soft", rolled(new SkeeBallSim(0f, 0f)).ring);

        SkeeBallSim over = new SkeeBallSim(1f, 0f);
        // Starts mid-air at a = 2.2, 0.2 above BACK_TOP and moving on, so it ends as over.
        over.phase = SkeeBallSim.Phase.AIR;
        over.a = 2.2;
        over.y = SkeeBallSim.BACK_TOP + 0.2;
        over.va = 0.2;
        assertEquals("over", rolled(over).ring);

        SkeeBallSim gutter = new SkeeBallSim(1f, 0f);
        // Starts mid-air one R above FLOOR_Y, falling with almost no forward speed at a = 1.4: a
        // gutter ball, worth 0 points.
        gutter.phase = SkeeBallSim.Phase.AIR;
        gutter.a = 1.4;
        gutter.y = SkeeBallSim.FLOOR_Y + SkeeBallSim.R;
        gutter.va = 0.001;
        gutter.vy = -0.05;
        assertEquals("gutter", rolled(gutter).ring);
        assertEquals(0, gutter.points);
    }
}
