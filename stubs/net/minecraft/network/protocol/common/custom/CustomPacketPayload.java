// Stand-in for the game's CustomPacketPayload: a mod's packet, known by its type id.
package net.minecraft.network.protocol.common.custom;

import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** A codec from the payload's own writer, (payload, buffer), and reading constructor. */
    static <T extends CustomPacketPayload> StreamCodec<FriendlyByteBuf, T> codec(BiConsumer<T, FriendlyByteBuf> writer,
            Function<FriendlyByteBuf, T> reader) {
        return new StreamCodec<>() {
            @Override public T decode(FriendlyByteBuf buf) { return reader.apply(buf); }
            @Override public void encode(FriendlyByteBuf buf, T value) { writer.accept(value, buf); }
        };
    }

    record Type<T extends CustomPacketPayload>(Identifier id) {}
}
