// Stand-in for the game's FriendlyByteBuf: the reads and writes this project's codecs use,
// over a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public static FriendlyByteBuf empty() { return new FriendlyByteBuf(Unpooled.buffer()); }

    public int readableBytes() { return buf.readableBytes(); }

    public FriendlyByteBuf writeInt(int v) { buf.writeInt(v); return this; }
    public int readInt() { return buf.readInt(); }
    public FriendlyByteBuf writeLong(long v) { buf.writeLong(v); return this; }
    public long readLong() { return buf.readLong(); }
    public FriendlyByteBuf writeFloat(float v) { buf.writeFloat(v); return this; }
    public float readFloat() { return buf.readFloat(); }
    public FriendlyByteBuf writeBoolean(boolean v) { buf.writeBoolean(v); return this; }
    public boolean readBoolean() { return buf.readBoolean(); }

    /**
     * The length goes as a four-byte int here. The game writes a VarInt and rejects strings over a
     * maximum length.
     */
    public FriendlyByteBuf writeUtf(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length).writeBytes(b);
        return this;
    }

    public String readUtf() {
        byte[] b = new byte[buf.readInt()];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * This writes three ints, 12 bytes; the game packs a BlockPos into one long.
     */
    public FriendlyByteBuf writeBlockPos(BlockPos p) { return writeInt(p.getX()).writeInt(p.getY()).writeInt(p.getZ()); }
    public BlockPos readBlockPos() { return new BlockPos(readInt(), readInt(), readInt()); }

    /**
     * The size goes as a plain int, where the game writes a VarInt.
     */
    public <T> void writeCollection(List<T> list, BiConsumer<FriendlyByteBuf, T> writer) {
        writeInt(list.size());
        for (T t : list) writer.accept(this, t);
    }

    public <T> List<T> readList(Function<FriendlyByteBuf, T> reader) {
        int n = readInt();
        List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(this));
        return out;
    }
}
