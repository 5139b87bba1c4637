// Part of the Fabric API stand-in: carries payloads between the server and the client the host runs.
// Each payload is written with its registered codec into a PacketByteBuf and read back before delivery.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class PayloadTransport {
    /** Where a payload sent to a player goes: set by the host (printed, or handed to the client). */
    public static BiConsumer<class_3222, class_8710> toClient = (player, payload) -> { };
    /** Where a payload the client sends goes: set by the host (the server's receivers, with its player). */
    public static Consumer<class_8710> toServer = payload -> { };

    private PayloadTransport() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> T roundTrip(PayloadTypeRegistry<class_2540> registry, T payload) {
        class_8710.class_9154<T> id = (class_8710.class_9154<T>) payload.method_56479();
        class_9139<? super class_2540, T> codec = registry.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + id.comp_2242() + " is not registered for this direction");
        }
        class_2540 buf = new class_2540(Unpooled.buffer());
        try {
            codec.encode(buf, payload);
            T decoded = codec.decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + id.comp_2242() + " left " + buf.readableBytes() + " bytes unread");
            }
            return decoded;
        } finally {
            buf.release();
        }
    }
}
