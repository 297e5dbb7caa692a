/*
 * Prize purchases are made either by clicking the counter screen after host commands or by sending
 * BuyPrizePayload straight through the loopback, and are checked by the printed ShopResultPayload
 * and by the tickets and prizes the player holds afterwards.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.host.ExampleHost;
import com.example.network.ShopNetworking.BuyPrizePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class PrizeCounterTest extends HostTest {
    private String buy(String id) throws Exception {
        return printed(() -> ClientPlayNetworking.send(new BuyPrizePayload(ExampleHost.COUNTER, id)));
    }

    @Test
    void clickingAnAffordableCardBuysIt() throws Exception {
        // The first card, cookies for 10 tickets, at the top left of the grid.
        String out = run("give minigamesarcade:prize_ticket 50", "use 5 64 0", "click 80 60");
        assertTrue(out.contains("ShopResultPayload[result=0, what=cookies"));
        // 50 tickets less the cookies' price of 10 leaves 40, and the prize is 8 cookies.
        assertEquals(40, held(MiniGamesArcade.PRIZE_TICKET));
        assertEquals(8, held(Items.COOKIE));
    }

    @Test
    void aPrizeThatDoesNotFitIsDroppedAtThePlayersFeet() throws Exception {
        // 36 full stacks of tickets: paying 10 leaves no free slot for the cookies.
        run("give minigamesarcade:prize_ticket 2304", "use 5 64 0", "click 80 60");
        // 2304 less 10 is 2294: the price is still taken when the prize has to be dropped.
        assertEquals(2294, held(MiniGamesArcade.PRIZE_TICKET));
        assertTrue(run("inv").contains("dropped: [8 minecraft:cookie]"));
    }

    @Test
    void tooFewTicketsOrAnUnknownPrizeTakesNothing() throws Exception {
        run("give minigamesarcade:prize_ticket 50");
        // Result 1 reports the price, 250, which the 50 tickets held cannot cover; result 2 is for
        // an id the counter does not know.
        assertTrue(buy("diamonds").contains("ShopResultPayload[result=1, what=diamonds, amount=250]"));
        assertTrue(buy("moon").contains("ShopResultPayload[result=2, what=moon"));
        assertEquals(50, held(MiniGamesArcade.PRIZE_TICKET));
        assertEquals(0, held(Items.DIAMOND));
    }

    @Test
    void freePlayTakesNoTickets() throws Exception {
        run("creative on");
        // In creative the diamonds come with result 0 even though no tickets were given at all.
        assertTrue(buy("diamonds").contains("result=0"));
        assertEquals(2, held(Items.DIAMOND));
    }
}
