/*
 * Two-way channel for the log pose screen. The server sends Snapshot messages holding the
 * service's snapshot tag and an open flag, and the client sends Action messages holding a kind and
 * an island id. On the server, each action runs as enqueued work. That work checks the service is
 * enabled and, except for REFRESH, that a log pose is held. It then rate-limits per player and per
 * group, performs the action, and replies with a fresh snapshot that does not reopen the screen.
 * The three timestamp maps are shared state, emptied by forget and clear.
 */
package br.com.zalrerix.opworldlike.logpose;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.client.LogPoseClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class LogPoseNetwork
{
	/**
	 * Action kinds. handle rejects any value outside REFRESH to CANCEL, so a new kind must widen
	 * that range and the limiter selection.
	 */
	public static final int REFRESH = 0;
	public static final int TRAVEL = 1;
	public static final int TRACK = 2;
	public static final int CANCEL = 3;
	/**
	 * Last accepted request time per player, one map per limiter group. TRAVEL and TRACK share
	 * LAST_ACTION.
	 */
	private static final Map<UUID, Long> LAST_REFRESH = new HashMap<>();
	private static final Map<UUID, Long> LAST_ACTION = new HashMap<>();
	private static final Map<UUID, Long> LAST_CANCEL = new HashMap<>();
	/**
	 * Both sides must report protocol "2", or the connection refuses the channel.
	 */
	private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(OmpWorld.id("log_pose"))
		.networkProtocolVersion(() -> "2")
		.clientAcceptedVersions("2"::equals)
		.serverAcceptedVersions("2"::equals)
		.simpleChannel();
	private static boolean registered;

	private LogPoseNetwork()
	{
	}

	public static synchronized void register()
	{
		// The guard keeps repeated calls from registering discriminators 0 and 1 twice.
		if (registered)
		{
			return;
		}
		// Discriminator 0 only travels to clients, and 1 only to the server.
		CHANNEL.registerMessage(0, Snapshot.class, Snapshot::encode, Snapshot::decode, LogPoseNetwork::receive, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
		CHANNEL.registerMessage(1, Action.class, Action::encode, Action::decode, LogPoseNetwork::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
		registered = true;
	}

	public static void open(final ServerPlayer player)
	{
		// If the service is disabled or no log pose is in hand, a living player gets a short
		// message instead of the screen.
		if (allowed(player))
		{
			sendSnapshot(player, true);
		}
		else if (player != null && player.m_6084_())
		{
			player.m_5661_(Component.m_237115_("logpose.message.unavailable"), true);
		}
	}

	public static void openMap(final ServerPlayer player)
	{
		// Unlike open, this path does not require a held log pose.
		if (LogPoseService.enabled(player))
		{
			sendSnapshot(player, true);
		}
	}

	public static void sendSnapshot(final ServerPlayer player, final boolean open)
	{
		// Skips a null, disconnected or removed player, so nothing is sent to a connection that is
		// gone.
		if (player == null || player.m_9232_() || player.m_213877_())
		{
			return;
		}
		CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Snapshot(LogPoseService.snapshot(player), open));
	}

	/**
	 * Client-side senders. Each wraps exactly one Action, and kinds that need no island send an
	 * empty id.
	 */
	public static void requestRefresh()
	{
		CHANNEL.sendToServer(new Action(REFRESH, ""));
	}

	public static void travel(final String islandId)
	{
		CHANNEL.sendToServer(new Action(TRAVEL, islandId));
	}

	public static void track(final String islandId)
	{
		CHANNEL.sendToServer(new Action(TRACK, islandId));
	}

	public static void cancel()
	{
		CHANNEL.sendToServer(new Action(CANCEL, ""));
	}

	public static void forget(final UUID player)
	{
		LAST_REFRESH.remove(player);
		LAST_ACTION.remove(player);
		LAST_CANCEL.remove(player);
	}

	public static void clear()
	{
		LAST_REFRESH.clear();
		LAST_ACTION.clear();
		LAST_CANCEL.clear();
	}

	private static boolean allowed(final ServerPlayer player)
	{
		return LogPoseService.enabled(player) && LogPoseInventory.isHeld(player);
	}

	// True while the player is still within the interval (in game ticks) since the last accepted request.
	private static boolean limited(final ServerPlayer player, final Map<UUID, Long> map, final int interval)
	{
		// Time comes from the same fixed server level that LogPoseProgressData uses, so intervals
		// are in game ticks no matter which dimension the player is in.
		final long now = player.f_8924_.m_129783_().m_46467_();
		final Long last = map.get(player.m_20148_());
		// Example: with interval 10 and a last time of 100, a request at 105 is rejected and one
		// at 110 is accepted. A stored time later than now is treated as stale, so the player is
		// not locked out.
		if (last != null && now >= last && now - last < interval)
		{
			return true;
		}
		// Only accepted requests are recorded, so rejected ones do not extend the wait.
		map.put(player.m_20148_(), now);
		return false;
	}

	private static void handle(final Action action, final Supplier<NetworkEvent.Context> supplier)
	{
		final NetworkEvent.Context context = supplier.get();
		context.enqueueWork(() -> {
			final ServerPlayer player = context.getSender();
			// Checks run inside the enqueued work because the sender and world state are read on
			// the server thread there.
			if (!LogPoseService.enabled(player) || action.kind < REFRESH || action.kind > CANCEL)
			{
				return;
			}
			// REFRESH needs only the service to be enabled, so the screen can refresh even after
			// the log pose leaves the hand.
			if (action.kind != REFRESH && !allowed(player))
			{
				return;
			}
			final Map<UUID, Long> limiter = action.kind == REFRESH ? LAST_REFRESH : action.kind == CANCEL ? LAST_CANCEL : LAST_ACTION;
			// Intervals are 20 ticks for REFRESH, 2 for CANCEL and 10 for TRAVEL and TRACK.
			if (limited(player, limiter, action.kind == REFRESH ? 20 : action.kind == CANCEL ? 2 : 10))
			{
				return;
			}
			if (action.kind == TRAVEL)
			{
				LogPoseService.requestTravel(player, action.islandId);
			}
			else if (action.kind == CANCEL)
			{
				LogPoseService.cancelTravel(player);
			}
			else if (action.kind == TRACK)
			{
				final CompoundTag snapshot = LogPoseService.snapshot(player);
				// Only an island that the current snapshot marks visited or charted can be
				// tracked. An unknown id changes nothing but still gets the reply snapshot below.
				for (final Tag raw : snapshot.m_128437_("destinations", Tag.TAG_COMPOUND))
				{
					final CompoundTag island = (CompoundTag)raw;
					if ((island.m_128471_("visited") || island.m_128471_("charted")) && island.m_128461_("id").equals(action.islandId))
					{
						LogPoseInventory.track(player, island, snapshot);
						break;
					}
				}
			}
			// Every action that passes the checks ends with a snapshot whose open flag is false,
			// so the client's screen updates without reopening.
			sendSnapshot(player, false);
		});
		context.setPacketHandled(true);
	}

	private static void receive(final Snapshot message, final Supplier<NetworkEvent.Context> supplier)
	{
		final NetworkEvent.Context context = supplier.get();
		// DistExecutor keeps LogPoseClient from being called when this runs on a dedicated server.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LogPoseClient.receive(message.data, message.open)));
		context.setPacketHandled(true);
	}

	private record Action(int kind, String islandId)
	{
		void encode(final FriendlyByteBuf buffer)
		{
			buffer.m_130130_(this.kind);
			// Both encode and decode cap the island id at 128 characters; a longer string throws
			// instead of being sent or read.
			buffer.m_130072_(this.islandId, 128);
		}

		static Action decode(final FriendlyByteBuf buffer)
		{
			return new Action(buffer.m_130242_(), buffer.m_130136_(128));
		}
	}

	private record Snapshot(CompoundTag data, boolean open)
	{
		void encode(final FriendlyByteBuf buffer)
		{
			buffer.m_130079_(this.data);
			buffer.writeBoolean(this.open);
		}

		static Snapshot decode(final FriendlyByteBuf buffer)
		{
			final CompoundTag data = buffer.m_130260_();
			// A null tag from the buffer becomes an empty one, so the client never receives null
			// data.
			return new Snapshot(data == null ? new CompoundTag() : data, buffer.readBoolean());
		}
	}
}
