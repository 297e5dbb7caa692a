// Stand-in for the API's PayloadTypeRegistry: each payload type's codec, one registry a direction.
// A crossing is a loopback: the payload is written with its codec, read back, and printed.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry("C2S");
    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry("S2C");
    private final String direction;
    private final Map<Identifier, StreamCodec<FriendlyByteBuf, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) { this.direction = direction; }

    public static PayloadTypeRegistry playC2S() { return C2S; }
    public static PayloadTypeRegistry playS2C() { return S2C; }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec) {
        codecs.put(type.id(), codec);
    }

    /** The payload as the other side reads it; one printed line a crossing. */
    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T cross(T payload) {
        StreamCodec<FriendlyByteBuf, T> codec = (StreamCodec<FriendlyByteBuf, T>) codecs.get(payload.type().id());
        if (codec == null) throw new IllegalStateException(direction + " payload not registered: " + payload.type().id());
        FriendlyByteBuf buf = FriendlyByteBuf.empty();
        codec.encode(buf, payload);
        int bytes = buf.readableBytes();
        T read = codec.decode(buf);
        System.out.println("[" + direction + " " + bytes + " bytes] " + read);
        return read;
    }
}
