/*
 * Forge handlers that tie the log pose to the player lifecycle. On the first login in a world that
 * IslandAccess.isOnePieceWorld accepts, the player is given one log pose. Right-clicking a flagged
 * vanilla item opens the log pose screen. Logout and server stop clear the per-player rate-limit
 * state held in LogPoseNetwork.
 */
package br.com.zalrerix.opworldlike.logpose;

import br.com.zalrerix.opworldlike.claim.IslandAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "opworldlike")
public final class LogPoseEvents
{
	private LogPoseEvents()
	{
	}

	@SubscribeEvent
	public static void login(final PlayerEvent.PlayerLoggedInEvent event)
	{
		if (!(event.getEntity() instanceof ServerPlayer player) || !IslandAccess.isOnePieceWorld(player.m_284548_()))
		{
			return;
		}
		// The granted flag lives in this nested compound, so each player is handled once and later
		// logins return early even if the item was lost.
		final CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
		if (persisted.m_128471_("OpwlLogPoseGranted"))
		{
			return;
		}
		// If the inventory already holds a log pose, no new one is created, but the flag is still
		// set below, so none is granted later either.
		if (!LogPoseInventory.hasLogPose(player))
		{
			final ItemStack item = new ItemStack(LogPoseItems.LOG_POSE.get());
			// When the inventory cannot take the stack, it is dropped at the player instead.
			if (!player.m_150109_().m_36054_(item))
			{
				player.m_36176_(item, false);
			}
		}
		persisted.m_128379_("OpwlLogPoseGranted", true);
		// Putting the compound back matters when it did not exist yet, because the earlier read
		// then returned a new compound that is not attached to the player data.
		player.getPersistentData().m_128365_("PlayerPersisted", persisted);
	}

	@SubscribeEvent
	public static void compass(final PlayerInteractEvent.RightClickItem event)
	{
		if (!(event.getEntity() instanceof ServerPlayer player))
		{
			return;
		}
		// Only the vanilla item flagged by COMPASS_MARKER is handled here, since LogPoseItem opens
		// the screen through its own use method. Cancelling with CONSUME stops that item's normal
		// use.
		if (event.getItemStack().m_150930_(Items.f_42522_) && LogPoseInventory.isLogPose(event.getItemStack()) && LogPoseService.enabled(player))
		{
			LogPoseNetwork.open(player);
			event.setCancellationResult(InteractionResult.CONSUME);
			event.setCanceled(true);
		}
	}

	@SubscribeEvent
	public static void logout(final PlayerEvent.PlayerLoggedOutEvent event)
	{
		LogPoseNetwork.forget(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void stopped(final ServerStoppedEvent event)
	{
		LogPoseNetwork.clear();
	}
}
