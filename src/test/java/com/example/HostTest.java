/*
 * Base class for the game tests: before each test a JUnit hook builds a new ExampleHost, and
 * helpers capture what an action or a series of host commands prints and count an item in the host
 * player's inventory.
 */
package com.example;

import com.example.host.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.world.item.Item;

import org.junit.jupiter.api.BeforeEach;

/** Each test plays on a new example host: new worlds and player, the mod loaded once. */
public abstract class HostTest {
    protected ExampleHost host;

    protected interface Action {
        void run() throws Exception;
    }

    @BeforeEach
    void boot() throws Exception {
        host = new ExampleHost();
    }

    /** What the action printed, each loopback crossing included. */
    protected static String printed(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so an action that throws still leaves System.out as it was.
            System.setOut(out);
        }
        // Echoes the captured text to the real console, so the traffic still shows in the test
        // log, then returns it.
        out.print(buf.toString(StandardCharsets.UTF_8));
        return buf.toString(StandardCharsets.UTF_8);
    }

    protected String run(String... commands) throws Exception {
        return printed(() -> {
            for (String c : commands) host.run(c);
        });
    }

    protected int held(Item item) {
        return host.player.getInventory().countItem(item);
    }
}
