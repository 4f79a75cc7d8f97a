// Stand-in for Minecraft Forge (network): not served by any registry here; called members only.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Messages are encoded into bytes (index byte + the message's own encoding), then decoded on the
 * receiving side and handed to the handler. The one client here is the local player's
 * (singleplayer): messages to other players have no client to reach and are dropped.
 */
public class SimpleChannel {
    private static volatile Supplier<ServerPlayer> localPlayer = () -> null;

    private final ResourceLocation name;
    private final boolean clientAccepts;
    private final boolean serverAccepts;
    private final Map<Class<?>, Message<?>> byClass = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, boolean clientAccepts, boolean serverAccepts) {
        this.name = name;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    /** Host: the server player of the local client (the first to join); sendToServer sends as it. */
    public static void setLocalPlayer(Supplier<ServerPlayer> player) {
        localPlayer = player == null ? () -> null : player;
    }

    public ResourceLocation getName() {
        return name;
    }

    public synchronized <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255 || byIndex.containsKey(index) || byClass.containsKey(type)) {
            throw new IllegalArgumentException("Message " + type.getName() + " index " + index + " on " + name);
        }
        Message<M> message = new Message<>(index, encoder, decoder, handler, direction.orElse(null));
        byIndex.put(index, message);
        byClass.put(type, message);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer local = localPlayer.get();
        for (ServerPlayer player : target.players()) {
            byte[] bytes = encode(message, target.direction());
            // A message sent to the local player is delivered only if clientAccepts is true;
            // otherwise it is dropped silently after being encoded. Forge would send it over that
            // player's connection.
            if (clientAccepts && player != null && local != null && player.m_20148_().equals(local.m_20148_())) {
                receive(bytes, new NetworkEvent.Context(target.direction(), null));
            }
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = localPlayer.get();
        byte[] bytes = encode(message, NetworkDirection.PLAY_TO_SERVER);
        // Forge sends this over the client's connection. Here the handler runs at once on the
        // calling thread, with the local player's server entity as the sender. Nothing is
        // delivered when no local player is set.
        if (serverAccepts && sender != null) {
            receive(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender));
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized <M> byte[] encode(M message, NetworkDirection direction) {
        Message<M> type = (Message<M>) byClass.get(message.getClass());
        if (type == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        if (type.direction != null && type.direction != direction) {
            throw new IllegalStateException("Message " + message.getClass().getName() + " is " + type.direction + ", sent " + direction);
        }
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(type.index);
        type.encoder.accept(message, new FriendlyByteBuf(raw));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    private void receive(byte[] bytes, NetworkEvent.Context context) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        Message<?> type;
        synchronized (this) {
            type = byIndex.get((int) raw.readUnsignedByte());
        }
        type.handle(new FriendlyByteBuf(raw), context);
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, NetworkDirection direction) {
        void handle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M message = decoder.apply(buffer);
            handler.accept(message, () -> context);
        }
    }
}
