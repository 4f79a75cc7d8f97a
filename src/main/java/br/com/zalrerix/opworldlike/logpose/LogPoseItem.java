/*
 * The registered log pose item. Using it on the server calls LogPoseNetwork.open, which opens the
 * screen only if the service is enabled and a log pose is held. The tooltip shows two fixed lines,
 * plus the target name once track has written one.
 */
package br.com.zalrerix.opworldlike.logpose;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class LogPoseItem extends Item
{
	public LogPoseItem(final Item.Properties properties)
	{
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand)
	{
		if (player instanceof ServerPlayer serverPlayer)
		{
			LogPoseNetwork.open(serverPlayer);
		}
		// The used stack is returned unchanged. The result is sided on whether the level is client
		// side.
		return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
	}

	@Override
	public void m_7373_(final ItemStack stack, @Nullable final Level level, final List<Component> lines, final TooltipFlag flag)
	{
		lines.add(Component.m_237115_("item.opworldlike.log_pose.use").m_130940_(ChatFormatting.GRAY));
		lines.add(Component.m_237115_("item.opworldlike.log_pose.personal").m_130940_(ChatFormatting.DARK_AQUA));
		// OpwlTargetName is written only by LogPoseInventory.track, so a fresh item shows just the
		// two fixed lines.
		if (stack.m_41782_() && stack.m_41783_().m_128441_("OpwlTargetName"))
		{
			lines.add(Component.m_237110_("item.opworldlike.log_pose.target", stack.m_41783_().m_128461_("OpwlTargetName")).m_130940_(ChatFormatting.AQUA));
		}
	}
}
