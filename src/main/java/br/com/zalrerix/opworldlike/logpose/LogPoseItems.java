/*
 * Declares the log pose item in a deferred register, as a single-stack item with uncommon rarity,
 * and adds it to one creative tab. register must be called with the mod event bus during setup;
 * LOG_POSE cannot resolve to an item until that registration has run.
 */
package br.com.zalrerix.opworldlike.logpose;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class LogPoseItems
{
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "opworldlike");
	public static final RegistryObject<Item> LOG_POSE = ITEMS.register("log_pose", () -> new LogPoseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

	private LogPoseItems()
	{
	}

	public static void register(final IEventBus modBus)
	{
		ITEMS.register(modBus);
		modBus.addListener(LogPoseItems::creativeTab);
	}

	private static void creativeTab(final BuildCreativeModeTabContentsEvent event)
	{
		// Only this one tab receives the item; events for every other tab are ignored.
		if (event.getTabKey() == CreativeModeTabs.f_256869_)
		{
			event.accept(LOG_POSE);
		}
	}
}
