/*
 * Keeps a per-world keep-inventory mode in saved data and mirrors it onto the vanilla
 * keep-inventory game rule. initialize settles the mode once, either from the current rule on a
 * world that has already run or from the creation options on a new one. setKeepInventoryMode
 * overrides the mode later, and both paths push the result through applyRule. In ONE_PIECE mode
 * the rule stays on, and onDeath, running at lowest priority, strips most of the inventory itself
 * when a player dies in the Grand Line risk area. A static set of UUIDs stops one death from being
 * handled twice.
 */
package br.com.zalrerix.opworldlike;

import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.logpose.LogPoseInventory;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.RegionType;
import br.com.zalrerix.opworldlike.worldgen.RoundedWorldBoundary;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "opworldlike")
public final class WorldGameplayData extends SavedData {
	/**
	 * Player UUIDs already handled by onDeath. The set is shared across all worlds and never
	 * saved, so clone, logout and server stop remove entries from it.
	 */
	private static final Set<UUID> PROCESSED_DEATHS = new HashSet<>();

	private KeepInventoryMode mode = KeepInventoryMode.FALSE;
	/**
	 * False until the mode has been settled once, and persisted so that a world's first choice is
	 * not recomputed on later loads.
	 */
	private boolean initialized;

	public static WorldGameplayData get(ServerLevel level) {
		// Always reads the overworld's storage, so every dimension shares one mode.
		ServerLevel overworld = level.m_7654_().m_129783_();
		return overworld.m_8895_().m_164861_(
				WorldGameplayData::load, WorldGameplayData::new, "opworldlike_gameplay_options");
	}

	public static WorldGameplayData load(CompoundTag tag) {
		WorldGameplayData data = new WorldGameplayData();
		data.initialized = tag.m_128471_("initialized");
		// An unknown stored id makes parse throw, and the mode then falls back to FALSE instead of
		// failing the load.
		try {
			data.mode = KeepInventoryMode.parse(tag.m_128461_("keepInventoryMode"));
		} catch (IllegalArgumentException invalid) {
			data.mode = KeepInventoryMode.FALSE;
		}
		return data;
	}

	public KeepInventoryMode keepInventoryMode() {
		return this.mode;
	}

	public static void initialize(ServerLevel level) {
		WorldGameplayData data = get(level);
		if (!data.initialized) {
			// Only the first call decides the mode. A level whose counter is already above zero
			// keeps what the vanilla rule says (enabled gives TRUE, disabled gives FALSE), while a
			// fresh one takes the mode from its creation options.
			data.mode = level.m_46467_() > 0
					? level.m_46469_().m_46207_(GameRules.f_46133_)
									? KeepInventoryMode.TRUE
									: KeepInventoryMode.FALSE
					: WorldOptions.forLevel(level).keepInventoryMode();
			data.initialized = true;
			data.m_77762_();
		}
		// Runs on every call, not just the first, so the rule is reapplied each time.
		applyRule(level, data.mode);
	}

	public static void setKeepInventoryMode(ServerLevel level, KeepInventoryMode mode) {
		WorldGameplayData data = get(level);
		data.mode = mode;
		data.initialized = true;
		data.m_77762_();
		applyRule(level, mode);
	}

	/**
	 * Turns the rule off only for FALSE, so both TRUE and ONE_PIECE leave it enabled.
	 */
	private static void applyRule(ServerLevel level, KeepInventoryMode mode) {
		// ONE_PIECE keeps the vanilla rule enabled; its item loss is handled in onDeath.
		level.m_7654_().m_129900_().m_46170_(GameRules.f_46133_)
				.m_46246_(mode != KeepInventoryMode.FALSE, level.m_7654_());
	}

	/**
	 * True only when all four checks hold: the player is in one specific dimension, at a negative
	 * x, inside the rounded boundary, and in a column the geography classes as Grand Line.
	 */
	public static boolean isNewWorldRisk(ServerPlayer player) {
		return player.m_9236_().m_46472_() == Level.f_46428_
				&& player.m_20185_() < 0.0
				&& RoundedWorldBoundary.contains(player.m_20185_(), player.m_20189_())
				&& OnePieceGeography.regionAt(player.m_146903_(), player.m_146907_())
						== RegionType.GRAND_LINE;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDeath(LivingDeathEvent event) {
		// Every guard must pass: a server player in a One Piece world, mode ONE_PIECE, inside the
		// risk area, with the rule still on, and a UUID not yet in the set. Because add returns
		// false on a repeat, a second death event for the same player is ignored.
		if (!(event.getEntity() instanceof ServerPlayer player)
				|| !IslandAccess.isOnePieceWorld(player.m_284548_())
				|| get(player.m_284548_()).mode != KeepInventoryMode.ONE_PIECE
				|| !isNewWorldRisk(player)
				|| !player.m_284548_().m_46469_().m_46207_(GameRules.f_46133_)
				|| !PROCESSED_DEATHS.add(player.m_20148_())) {
			return;
		}

		ItemStack logPose = ItemStack.f_41583_;
		// Stacks matching the enchantment helper's check are removed outright. Among the rest, one
		// item is split off the first log pose found so that it survives.
		for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
			ItemStack stack = player.m_150109_().m_8020_(slot);
			if (EnchantmentHelper.m_44924_(stack)) {
				player.m_150109_().m_8016_(slot);
			} else if (logPose.m_41619_() && LogPoseInventory.isLogPose(stack)) {
				logPose = stack.m_41620_(1);
			}
		}

		// Computed before the inventory is touched. For example, a field value of 10 gives 70, a
		// value of 20 or more caps at 100, and the first branch of the condition gives 0.
		int reward = player.m_5833_() ? 0 : Math.min(100, player.f_36078_ * 7);
		player.m_150109_().m_36071_();
		// The held-back log pose is put back only if one was found.
		if (!logPose.m_41619_()) {
			player.m_150109_().m_36054_(logPose);
		}
		if (reward > 0) {
			ExperienceOrb.m_147082_(player.m_284548_(), player.m_20182_(), reward);
		}
		// All three experience fields are zeroed after the orb has been spawned from their earlier
		// value.
		player.f_36078_ = 0;
		player.f_36080_ = 0.0F;
		player.f_36079_ = 0;

	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		// Removing the entry on respawn lets the player's next death be handled again.
		PROCESSED_DEATHS.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		PROCESSED_DEATHS.remove(event.getEntity().m_20148_());
	}

	@SubscribeEvent
	public static void onStopped(ServerStoppedEvent event) {
		PROCESSED_DEATHS.clear();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128379_("initialized", this.initialized);
		tag.m_128359_("keepInventoryMode", this.mode.id());
		return tag;
	}
}
