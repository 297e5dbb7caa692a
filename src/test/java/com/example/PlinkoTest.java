/*
 * Plinko drops are checked through the ResultPayload line printed when the result crosses back to
 * the client. A regex pulls out the status, the drop position and each ball's seed, cup, golden
 * flag and tickets. checkBalls recomputes each ball's pay from ArcadeEconomy.PLINKO_MULTIPLIERS
 * and replays its seed in PlinkoSim to the same cup. Other tests cover refused drops, free play
 * and a sweep showing the sim reaches all 13 cups.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.arcade.ArcadeEconomy;
import com.example.arcade.PlinkoSim;
import com.example.host.ExampleHost;
import com.example.network.PlinkoNetworking.DropPayload;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class PlinkoTest extends HostTest {
    /**
     * Groups: 1 status, 2 x2, 3 seeds, 4 cups, 5 golden flags, 6 tickets; each list is
     * comma-and-space separated.
     */
    private static final Pattern RESULT = Pattern.compile(
            "ResultPayload\\[status=(\\d), x2=(\\d+), seeds=\\[(.*?)], slots=\\[(.*?)], golden=\\[(.*?)], tickets=\\[(.*?)]]");

    private static List<Long> numbers(String list) {
        // An empty bracket gives an empty list rather than a NumberFormatException from parseLong.
        return list.isEmpty() ? List.of() : Arrays.stream(list.split(", ")).map(Long::parseLong).toList();
    }

    private Matcher drop(BlockPos pos, int x2, int count) throws Exception {
        Matcher m = RESULT.matcher(printed(() -> ClientPlayNetworking.send(new DropPayload(pos, x2, count))));
        assertTrue(m.find());
        return m;
    }

    /** Checks each ball's pay against its cup and golden flag, and replays it to the same cup. */
    private static int checkBalls(Matcher m) {
        List<Long> seeds = numbers(m.group(3)), slots = numbers(m.group(4)), golden = numbers(m.group(5)),
                tickets = numbers(m.group(6));
        int paid = 0;
        for (int i = 0; i < seeds.size(); i++) {
            int slot = slots.get(i).intValue();
            // A ball pays twice its cup's multiplier, doubled again when golden: a multiplier of 3
            // gives 6, or 12 if golden.
            assertEquals(2 * ArcadeEconomy.PLINKO_MULTIPLIERS[slot] * (golden.get(i) == 1 ? 2 : 1), tickets.get(i));
            // x2 is halved to the sim's start x, so a drop at 160 replays from 80.0.
            PlinkoSim replay = new PlinkoSim(Integer.parseInt(m.group(2)) / 2.0, seeds.get(i));
            while (!replay.done) replay.step();
            assertEquals(slot, replay.slot);
            paid += tickets.get(i).intValue();
        }
        return paid;
    }

    @Test
    void aDropOfThreeTakesThreeTokensAndPaysEachCup() throws Exception {
        Matcher m = RESULT.matcher(run("give minigamesarcade:token 20", "use 3 64 0", "key 2", "key SPACE"));
        assertTrue(m.find());
        assertEquals("0", m.group(1));
        assertEquals(3, numbers(m.group(3)).size());
        // 20 given, less one token for each of the three balls, leaves 17.
        assertEquals(17, held(MiniGamesArcade.TOKEN));
        assertEquals(checkBalls(m), held(MiniGamesArcade.PRIZE_TICKET));
        // The result reached the screen, which takes the next drop.
        assertTrue(run("key SPACE").contains("DropPayload"));
    }

    @Test
    void tooFewTokensOrABadDropIsRefusedAndTakesNothing() throws Exception {
        run("give minigamesarcade:token 2");
        // Three balls against two tokens gives status 1; a count of 2, the lane's position and x2
        // 305 all give status 2, and none of the four takes tokens or pays tickets.
        assertEquals("1", drop(ExampleHost.PLINKO, 160, 3).group(1));
        assertEquals("2", drop(ExampleHost.PLINKO, 160, 2).group(1));
        assertEquals("2", drop(ExampleHost.LANE, 160, 1).group(1));
        assertEquals("2", drop(ExampleHost.PLINKO, 305, 1).group(1));
        assertEquals(2, held(MiniGamesArcade.TOKEN));
        assertEquals(0, held(MiniGamesArcade.PRIZE_TICKET));
    }

    @Test
    void freePlayTakesNoTokens() throws Exception {
        run("creative on");
        Matcher m = drop(ExampleHost.PLINKO, 16, 5);
        assertEquals("0", m.group(1));
        assertEquals(checkBalls(m), held(MiniGamesArcade.PRIZE_TICKET));
    }

    @Test
    void everyCupIsReachedFromSomeDrop() {
        // The sweep is 37 drop positions, 16 to 304 in steps of 8, times 30 seeds: 1110 runs in
        // all.
        boolean[] reached = new boolean[13];
        for (int x2 = 16; x2 <= 304; x2 += 8) {
            for (long seed = 0; seed < 30; seed++) {
                PlinkoSim sim = new PlinkoSim(x2 / 2.0, seed);
                while (!sim.done) sim.step();
                reached[sim.slot] = true;
            }
        }
        for (boolean r : reached) assertTrue(r);
    }
}
