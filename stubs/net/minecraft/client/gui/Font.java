// Stand-in for the game's Font: a fixed-width font, 6 wide and 9 high a character. Drawing is
// done by GuiGraphicsExtractor on screen and recorded by MultiBufferSource in the world.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    public int width(String text) { return 6 * text.length(); }

    /** Word-wraps the text to lines no wider than maxWidth. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (width(next) > maxWidth && !line.isEmpty()) {
                lines.add(new FormattedCharSequence(line));
                next = word;
            }
            line = next;
        }
        lines.add(new FormattedCharSequence(line));
        return lines;
    }

    public void drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
            MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        buffers.record(pose, x, y, String.format("text \"%s\" #%08X", text, color));
    }

    public enum DisplayMode { SEE_THROUGH }
}
