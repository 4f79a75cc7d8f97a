/*
 * Records, once per level, that its creation options have been applied, and stores their
 * fingerprint in saved data. On the first call it may set the boss spawn minutes game rule from
 * the options, then marks itself done and logs the options.
 */
package br.com.zalrerix.opworldlike;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class WorldOptionsData extends SavedData {
	private boolean initialized;
	private String fingerprint = "";

	private static WorldOptionsData load(CompoundTag tag) {
		WorldOptionsData data = new WorldOptionsData();
		data.initialized = tag.m_128471_("initialized");
		data.fingerprint = tag.m_128461_("options");
		return data;
	}

	public static void initialize(ServerLevel level) {
		WorldOptionsData data = level.m_8895_().m_164861_(
			WorldOptionsData::load,
			WorldOptionsData::new,
			"opworldlike_creation_options");

		// Later calls stop here, so the rule is not set again on reload.
		if (data.initialized) return;

		WorldOptions options = WorldOptions.forLevel(level);
		// The rule is set only for layout version 2 or later, or when the level's counter is still
		// zero.
		if (options.layoutVersion() >= 2 || level.m_46467_() == 0L) {
			level.m_46469_()
					.m_46170_(OmpWorldGameRules.MINEPIECE_BOSS_SPAWN_MINUTES)
					.m_151489_(options.bossSpawnMinutes(), level.m_7654_());
		}

		data.initialized = true;
		data.fingerprint = options.fingerprint();
		data.m_77762_();
		OmpWorld.LOGGER.info("World creation options: {}", options.toJson());
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128379_("initialized", this.initialized);
		tag.m_128359_("options", this.fingerprint);
		return tag;
	}
}
