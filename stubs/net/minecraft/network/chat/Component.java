// Stand-in for the game's Component: literal text, or a translation key looked up in every
// mod's assets/<mod id>/lang/en_us.json on the class path (mod ids from fabric.mod.json).
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Component {
    private static Map<String, String> lang;
    private final String key;
    private final Object[] args;
    private final boolean literal;

    private Component(String key, Object[] args, boolean literal) { this.key = key; this.args = args; this.literal = literal; }

    public static Component literal(String text) { return new Component(text, new Object[0], true); }

    public static Component translatable(String key, Object... args) { return new Component(key, args, false); }

    public String getString() {
        if (literal) return key;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        return String.format(language().getOrDefault(key, key), shown);
    }

    @Override public String toString() { return getString(); }

    /**
     * This loads once, on first use, from en_us files alone. The game follows the player's chosen
     * language and reloads with resource packs.
     */
    private static synchronized Map<String, String> language() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            ClassLoader cl = Component.class.getClassLoader();
            for (URL mod : Collections.list(cl.getResources("fabric.mod.json"))) {
                String id = JsonParser.parseReader(new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("id").getAsString();
                URL file = cl.getResource("assets/" + id + "/lang/en_us.json");
                if (file == null) continue;
                JsonParser.parseReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))
                        .getAsJsonObject().entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("language files", e);
        }
        return lang;
    }
}
