// Stand-in for Minecraft Forge (network): not served by any registry here; called members only.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    private static synchronized SimpleChannel add(SimpleChannel channel) {
        if (CHANNELS.putIfAbsent(channel.getName(), channel) != null) {
            throw new IllegalArgumentException("Network channel " + channel.getName() + " already registered");
        }
        return channel;
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version = () -> "1";
        private Predicate<String> clientAccepted = v -> true;
        private Predicate<String> serverAccepted = v -> true;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) {
            return new ChannelBuilder(name);
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAccepted = accepted;
            return this;
        }

        /** Client and server run the same build here, so each side checks the one protocol version. */
        public SimpleChannel simpleChannel() {
            String protocol = version.get();
            // Each predicate is tested once against the channel's own version when the channel is
            // built, unlike Forge, which tests the version the other side reports during login.
            return add(new SimpleChannel(name, clientAccepted.test(protocol), serverAccepted.test(protocol)));
        }
    }
}
