/*
 * Recognises log poses in a player's hands or inventory and writes a chosen island onto the held
 * one. A stack counts if it is the registered log pose item, or the vanilla item whose tag carries
 * COMPASS_MARKER. track stores the target position, name, id and the world's wrap settings on the
 * stack, so the item can point at the island and show its target.
 */
package br.com.zalrerix.opworldlike.logpose;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class LogPoseInventory
{
	/**
	 * Boolean tag key that marks the vanilla item as a log pose. A stack with no tag never
	 * matches.
	 */
	public static final String COMPASS_MARKER = "OpwlNavigationCompass";

	private LogPoseInventory()
	{
	}

	public static boolean isLogPose(final ItemStack stack)
	{
		return !stack.m_41619_() && (stack.m_150930_(LogPoseItems.LOG_POSE.get()) || stack.m_150930_(Items.f_42522_) && stack.m_41782_() && stack.m_41783_().m_128471_(COMPASS_MARKER));
	}

	public static boolean isHeld(final ServerPlayer player)
	{
		// Checks the main hand, then the off hand. A null player gives false.
		return player != null && (isLogPose(player.m_21205_()) || isLogPose(player.m_21206_()));
	}

	public static boolean hasLogPose(final ServerPlayer player)
	{
		if (player == null)
		{
			return false;
		}
		// Returns at the first matching slot. An inventory with no log pose falls through to
		// false.
		for (int index = 0; index < player.m_150109_().m_6643_(); index++)
		{
			if (isLogPose(player.m_150109_().m_8020_(index)))
			{
				return true;
			}
		}
		return false;
	}

	// Points the held log pose at the island like a lodestone compass.
	public static void track(final ServerPlayer player, final CompoundTag island, final CompoundTag snapshot)
	{
		// The main hand takes priority when both hands hold a log pose. If neither hand does,
		// nothing is written.
		final ItemStack stack = isLogPose(player.m_21205_()) ? player.m_21205_() : player.m_21206_();
		if (!isLogPose(stack))
		{
			return;
		}
		final CompoundTag tag = stack.m_41784_();
		// Y is fixed at 64 because the island entry supplies only x and z.
		tag.m_128365_("LodestonePos", NbtUtils.m_129224_(new BlockPos(island.m_128451_("x"), 64, island.m_128451_("z"))));
		tag.m_128359_("LodestoneDimension", Level.f_46428_.m_135782_().toString());
		// With tracked set to false, the pointer does not depend on a lodestone block actually
		// existing at that position.
		tag.m_128379_("LodestoneTracked", false);
		tag.m_128359_("OpwlTargetName", island.m_128461_("name"));
		tag.m_128359_("OpwlTargetId", island.m_128461_("id"));
		// The snapshot's radius, half height and wrapping flag are copied onto the stack, so
		// anything reading only the item knows the world's size and whether it wraps.
		tag.m_128405_("OpwlWorldRadius", snapshot.m_128451_("worldRadius"));
		tag.m_128405_("OpwlWorldHalfHeight", snapshot.m_128451_("worldHalfHeight"));
		tag.m_128379_("OpwlBorderWrapping", snapshot.m_128471_("borderWrapping"));
		// Pushes the changed stack to the client right away.
		player.f_36096_.m_38946_();
	}
}
