/*
 * Spawns groups of sea creatures around players who stand over the Reverse Mountain channel, at a
 * throttled, random rate. tick is the entry point for each player. It checks config and location,
 * then the player's deadline in nextAttemptTick, then a chance roll, then a cap on nearby tracked
 * mobs, and only then calls spawnGroup. spawnGroup asks findWaterPosition for each member's
 * position and resolveType for its type. Every tunable value is read from
 * ReverseMountainSpawnConfig on each call, so a reload takes effect on the next attempt. forget
 * drops one player's deadline.
 */
package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class ReverseMountainMobSpawner {
    // Repeated entries weight the random pick towards those types.
    private static final ResourceLocation[] CANDIDATES = ids(
            "minepiece:fighting_fish",
            "minepiece:fighting_fish",
            "minepiece:fighting_fish",
            "minepiece:flying_fish",
            "minepiece:flying_fish",
            "minepiece:panda_shark",
            "minepiece:panda_shark",
            "minepiece:sea_cow",
            "minepiece:sea_king",
            "minecraft:cod",
            "minecraft:cod",
            "minecraft:salmon",
            "minecraft:salmon",
            "minecraft:tropical_fish",
            "minecraft:tropical_fish",
            "minecraft:pufferfish",
            "minecraft:squid",
            "minecraft:dolphin",
            "upgrade_aquatic:perch",
            "upgrade_aquatic:pike",
            "upgrade_aquatic:lionfish",
            "upgrade_aquatic:jellyfish",
            "upgrade_aquatic:thrasher",
            "upgrade_aquatic:great_thrasher"
    );
    /**
     * Duplicates collapse, so the 24 weighted entries give 17 distinct ids. nearbyChannelMobs
     * counts any entity of these types, whether this spawner made it or not.
     */
    private static final Set<ResourceLocation> TRACKED_TYPES = Arrays.stream(CANDIDATES).collect(Collectors.toUnmodifiableSet());

    /**
     * Maps a player UUID to the server tick at which the next attempt may run. An absent entry
     * reads as 0, so a player's first qualifying tick goes on to the roll.
     */
    private final Map<UUID, Integer> nextAttemptTick = new HashMap<>();

    public void tick(ServerPlayer player) {
        // Any one of these conditions ends the call before the deadline is read or written, so a
        // player outside the channel does not use up an attempt.
        if (!ReverseMountainSpawnConfig.enabled()
                || player.m_9236_().m_46472_() != Level.f_46428_
                || player.m_7500_()
                || player.m_5833_()
                || !OnePieceGeography.isReverseMountainChannel(player.m_146903_(), player.m_146907_())) {
            return;
        }

        // Deadlines are absolute values of this server tick counter, which every player shares.
        int tick = player.f_8924_.m_129921_();
        int next = nextAttemptTick.getOrDefault(player.m_20148_(), 0);
        if (tick < next) {
            return;
        }

        int cooldown = ReverseMountainSpawnConfig.attemptCooldownTicks();
        // Random jitter so attempts for different players do not line up.
        nextAttemptTick.put(player.m_20148_(), tick + cooldown + player.m_217043_().m_188503_(Math.max(20, cooldown)));
        // A roll above attemptChance skips this round; at the default 0.95, about one attempt in
        // twenty spawns nothing.
        if (player.m_217043_().m_188500_() > ReverseMountainSpawnConfig.attemptChance()) {
            return;
        }

        ServerLevel level = player.m_284548_();
        // The cap is checked only before a group, and the group is not trimmed to fit. With 59
        // nearby and a group of 9, the count reaches 68.
        if (nearbyChannelMobs(level, player) >= ReverseMountainSpawnConfig.maxNearby()) {
            return;
        }

        spawnGroup(player);
    }

    public void forget(UUID playerId) {
        nextAttemptTick.remove(playerId);
    }

    private int nearbyChannelMobs(ServerLevel level, ServerPlayer player) {
        // Box sizes of 112, 96 and 112 around the player's position; only entities inside it count
        // toward maxNearby.
        AABB area = AABB.m_165882_(player.m_20182_(), 112.0D, 96.0D, 112.0D);
        return level.m_6443_(Entity.class, area, entity -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            // Entities whose type has no registry key are not counted.
            return id != null && TRACKED_TYPES.contains(id);
        }).size();
    }

    /**
     * Each member gets its own position and its own type roll, so a group can mix species. A
     * member whose position or type lookup fails is skipped, so fewer than count may appear.
     */
    private void spawnGroup(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        int min = ReverseMountainSpawnConfig.minGroup();
        // Lifting max to min keeps the bound passed to m_188503_ at least 1 even if the config
        // holds max below min; with 4 and 9 the count spans 4 to 9.
        int max = Math.max(min, ReverseMountainSpawnConfig.maxGroup());
        int count = min + random.m_188503_((max - min) + 1);

        for (int i = 0; i < count; i++) {
            BlockPos pos = findWaterPosition(player, random);
            if (pos == null) {
                continue;
            }
            EntityType<?> type = resolveType(random);
            if (type == null) {
                continue;
            }
            Entity entity = type.m_20615_(level);
            if (entity == null) {
                continue;
            }
            // The entity is centred on the block in X and Z, raised 0.2 within it, and given a
            // random yaw of 0 to 360 degrees.
            entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.2D, pos.m_123343_() + 0.5D, random.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof Mob mob) {
                // Only Mob instances get the m_6518_ call with MobSpawnType.NATURAL; other
                // entities are added without it.
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
            }
            level.m_7967_(entity);
        }
    }

    /**
     * Makes up to 24 tries at a random angle and a radius between minRadius and maxRadius around
     * the player. It returns null when no try passes, which spawnGroup treats as a skipped member.
     */
    private BlockPos findWaterPosition(ServerPlayer player, RandomSource random) {
        ServerLevel level = player.m_284548_();
        int minRadius = ReverseMountainSpawnConfig.minRadius();
        int maxRadius = Math.max(minRadius, ReverseMountainSpawnConfig.maxRadius());
        int radiusRange = maxRadius - minRadius + 1;
        // The world seed goes into the geography lookups so that water level and floor match the
        // generated channel at each column.
        long seed = level.m_7328_();
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int radius = minRadius + random.m_188503_(radiusRange);
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * radius);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * radius);
            // A point on the ring can leave the channel even though the player is inside it; such
            // columns are rejected.
            if (!OnePieceGeography.isReverseMountainChannel(x, z)) {
                continue;
            }

            int waterLevel = OnePieceGeography.reverseChannelWaterLevel(seed, x, z);
            int floor = OnePieceGeography.reverseChannelFloor(seed, x, z);
            int minY = Math.max(level.m_141937_() + 1, floor + 2);
            // Y is kept at least 2 above the floor and at least 1 below the water level, inside
            // the level's height limits. For example, floor 40 and water 62 give minY 42 and maxY
            // 61, which is 20 possible heights.
            int maxY = Math.min(level.m_151558_() - 2, waterLevel - 1);
            // Equal bounds are also rejected. Floor 58 and water 61 give minY 60 and maxY 60, so
            // that column is skipped.
            if (maxY <= minY) {
                continue;
            }

            int y = minY + random.m_188503_((maxY - minY) + 1);
            BlockPos pos = new BlockPos(x, y, z);
            // The random height must also pass three checks at the block: m_46749_, a fluid state
            // in FluidTags.f_13131_, and a block shape passing m_83281_.
            if (level.m_46749_(pos)
                    && level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                    && level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Picks at random, with repeats, up to CANDIDATES.length times. It returns the first pick that
     * the registry resolves to a non-null type, or null if none does.
     */
    private EntityType<?> resolveType(RandomSource random) {
        for (int attempt = 0; attempt < CANDIDATES.length; attempt++) {
            ResourceLocation id = CANDIDATES[random.m_188503_(CANDIDATES.length)];
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    /**
     * Each string carries its own namespace before the colon, so entries from several mods share
     * one array.
     */
    private static ResourceLocation[] ids(String... values) {
        ResourceLocation[] ids = new ResourceLocation[values.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = new ResourceLocation(values[i]);
        }
        return ids;
    }
}
