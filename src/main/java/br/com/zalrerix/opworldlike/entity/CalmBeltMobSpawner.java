package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.WorldOptions;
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

/**
 * Spawns sea monsters in the water around players who are in the Calm Belt, where its hazards
 * apply, on a per-player cooldown with a chance roll and a cap on how many are already nearby.
 * The settings are fixed here; there is no config file for them.
 */
public final class CalmBeltMobSpawner {
    /**
     * 400 ticks. With the jitter, the next attempt comes 400 to about 600 ticks later.
     */
    private static final int ATTEMPT_COOLDOWN_TICKS = 20 * 20;
    private static final double ATTEMPT_CHANCE = 0.40D;
    private static final int MIN_GROUP = 1;
    private static final int MAX_GROUP = 3;
    /**
     * Counted over all candidate types together, not per type.
     */
    private static final int MAX_NEARBY = 8;
    /**
     * The spawn ring spans 20 to 48 blocks around the player.
     */
    private static final int MIN_RADIUS = 20;
    private static final int MAX_RADIUS = 48;

    // Repeated entries weight the random pick towards those types; sea kings are the Calm Belt's
    // namesake.
    private static final ResourceLocation[] CANDIDATES = ids(
            "minepiece:sea_king",
            "minepiece:sea_king",
            "minepiece:sea_king",
            "minepiece:sea_king",
            "minepiece:panda_shark",
            "minepiece:panda_shark",
            "minepiece:fighting_fish",
            "minepiece:fighting_fish",
            "minepiece:sea_cow"
    );
    /**
     * Duplicates collapse here, so four distinct types are counted toward the cap.
     */
    private static final Set<ResourceLocation> TRACKED_TYPES = Arrays.stream(CANDIDATES).collect(Collectors.toUnmodifiableSet());

    /**
     * Keyed by player UUID; never pruned, like the weak faction spawner, since an entry is only a
     * tick number.
     */
    private final Map<UUID, Integer> nextAttemptTick = new HashMap<>();

    public void tick(ServerPlayer player) {
        // Same area as the Calm Belt hazards: the belt minus the Reverse Mountain channel carved
        // through it.
        if (player.m_9236_().m_46472_() != Level.f_46428_
                || player.m_7500_()
                || player.m_5833_()
                || !WorldOptions.forLevel(player.m_284548_()).hazardsEnabled()
                || !inCalmBelt(player.m_146903_(), player.m_146907_())) {
            return;
        }

        int tick = player.f_8924_.m_129921_();
        // An unknown player reads as 0, so the first tick in the belt makes an attempt at once.
        int next = nextAttemptTick.getOrDefault(player.m_20148_(), 0);
        if (tick < next) {
            return;
        }

        // Jitter of up to half the cooldown so attempts for different players do not line up.
        nextAttemptTick.put(player.m_20148_(), tick + ATTEMPT_COOLDOWN_TICKS + player.m_217043_().m_188503_(ATTEMPT_COOLDOWN_TICKS / 2));
        // The cooldown is stored before this roll, so a miss still waits the full interval.
        if (player.m_217043_().m_188500_() > ATTEMPT_CHANCE) {
            return;
        }

        ServerLevel level = player.m_284548_();
        int nearby = nearbySeaMonsters(level, player);
        if (nearby >= MAX_NEARBY) {
            return;
        }

        // Only the room left under the cap is offered; for example, 6 nearby leaves room for 2.
        spawnGroup(player, MAX_NEARBY - nearby);
    }

    private static boolean inCalmBelt(int x, int z) {
        return OnePieceGeography.isCalmBelt(x, z) && !OnePieceGeography.isReverseMountainChannel(x, z);
    }

    private int nearbySeaMonsters(ServerLevel level, ServerPlayer player) {
        // Width is 48 * 2 + 16 = 112 on both horizontal axes, reaching past the outer edge of the
        // spawn ring.
        AABB area = AABB.m_165882_(player.m_20182_(), MAX_RADIUS * 2.0D + 16.0D, 96.0D, MAX_RADIUS * 2.0D + 16.0D);
        return level.m_6443_(Entity.class, area, entity -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            // Counts every entity of a tracked type, including ones this spawner did not place.
            return id != null && TRACKED_TYPES.contains(id);
        }).size();
    }

    /**
     * The group never pushes the nearby count past the cap; each member picks its own position and
     * type.
     */
    private void spawnGroup(ServerPlayer player, int room) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        // The group holds MIN_GROUP to MAX_GROUP members, cut to the room left: with room 2, a
        // roll of 3 becomes 2.
        int count = Math.min(room, MIN_GROUP + random.m_188503_((MAX_GROUP - MIN_GROUP) + 1));

        for (int i = 0; i < count; i++) {
            BlockPos pos = findWaterPosition(player, random);
            // A failed position or type skips only that member, so a group can come out smaller or
            // even empty.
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
            entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.2D, pos.m_123343_() + 0.5D, random.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof Mob mob) {
                // Only mobs get the natural-spawn setup; other entities are added as they are.
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
            }
            level.m_7967_(entity);
        }
    }

    /**
     * Tries 24 random points in a ring around the player and returns the first that is still in
     * the Calm Belt, lies between the sea floor and the surface, is loaded, holds water and has an
     * empty collision shape; returns null if all fail.
     */
    private BlockPos findWaterPosition(ServerPlayer player, RandomSource random) {
        ServerLevel level = player.m_284548_();
        // The +1 makes MAX_RADIUS reachable: 29 values, from 20 to 48.
        int radiusRange = MAX_RADIUS - MIN_RADIUS + 1;
        // The floor comes from the seed through the geography formula, not from blocks in the
        // world.
        long seed = level.m_7328_();
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int radius = MIN_RADIUS + random.m_188503_(radiusRange);
            // Rounding can put the point a block off the exact radius.
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * radius);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * radius);
            // Near the belt's edge the ring can leave it; those points are skipped, not clamped.
            if (!inCalmBelt(x, z)) {
                continue;
            }

            // Two blocks above the floor and two below the surface, so large sea monsters fit.
            int floor = OnePieceGeography.terrainHeight(seed, x, z);
            int minY = Math.max(level.m_141937_() + 1, floor + 2);
            int maxY = Math.min(level.m_151558_() - 2, OnePieceGeography.SEA_LEVEL - 3);
            // A floor at SEA_LEVEL - 5 or higher leaves no span. Equal bounds are skipped as well,
            // so a single possible y never spawns.
            if (maxY <= minY) {
                continue;
            }

            int y = minY + random.m_188503_((maxY - minY) + 1);
            BlockPos pos = new BlockPos(x, y, z);
            if (level.m_46749_(pos)
                    && level.m_6425_(pos).m_205070_(FluidTags.f_13131_)
                    && level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return pos;
            }
        }
        return null;
    }

    /**
     * Skips ids that are not registered; null means every draw missed.
     */
    private EntityType<?> resolveType(RandomSource random) {
        // At most one draw per entry, with replacement, so every draw can miss even when some type
        // is registered.
        for (int attempt = 0; attempt < CANDIDATES.length; attempt++) {
            // Draws follow the weights: sea king 4 in 9, panda shark and fighting fish 2 in 9
            // each, sea cow 1 in 9.
            ResourceLocation id = CANDIDATES[random.m_188503_(CANDIDATES.length)];
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    private static ResourceLocation[] ids(String... values) {
        ResourceLocation[] ids = new ResourceLocation[values.length];
        for (int i = 0; i < values.length; i++) {
            ids[i] = new ResourceLocation(values[i]);
        }
        return ids;
    }
}
