/*
 * Spawns groups of faction mobs of a single type on dry ground near players who are outside the
 * Calm Belt and High Red Line areas. tick uses the same per-player deadline scheme as the Reverse
 * Mountain spawner, but cooldown and chance depend on isNight. After the chance roll and a cap on
 * nearby faction mobs, spawnGroup picks one type and one anchor via findSpawnAnchor. It then
 * places each member within 4 blocks of that anchor through findNearbyGround. canSpawnAt decides
 * whether a position is usable for both the anchor and the members.
 */
package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class WeakFactionMobSpawner {
    /**
     * The first argument is the namespace for all the rest, so this yields 11 minepiece ids, each
     * equally likely.
     */
    private static final ResourceLocation[] CANDIDATES = ids(
            "minepiece",
            "marine_grunt",
            "marine_with_sword",
            "marine_with_gun",
            "pirate_grunt",
            "pirate_with_sword",
            "pirate_with_gun",
            "bandit_grunt",
            "bandit_with_sword",
            "revolutionary_grunt",
            "revolutionary_soldier",
            "revolutionary_with_sword"
    );

    private final Map<UUID, Integer> nextAttemptTick = new HashMap<>();

    public void tick(ServerPlayer player) {
        if (!MobBalanceConfig.enabled()
                || !MobBalanceConfig.weakFactionSpawnsEnabled()
                || player.m_9236_().m_46472_() != Level.f_46428_
                || player.m_7500_()
                || player.m_5833_()
                || OnePieceGeography.isCalmBelt(player.m_146903_(), player.m_146907_())
                || OnePieceGeography.isHighRedLine(player.m_146903_(), player.m_146907_(), player.m_146904_())) {
            return;
        }

        int tick = player.f_8924_.m_129921_();
        int next = nextAttemptTick.getOrDefault(player.m_20148_(), 0);
        if (tick < next) {
            return;
        }

        ServerLevel level = player.m_284548_();
        boolean night = isNight(level);
        int cooldown = MobBalanceConfig.weakFactionCooldownTicks(night);
        // Here the extra random delay is bounded by half the cooldown, at least 20. A 600-tick
        // cooldown gives m_188503_(300), so the next try comes 600 or more ticks later.
        nextAttemptTick.put(player.m_20148_(), tick + cooldown + player.m_217043_().m_188503_(Math.max(20, cooldown / 2)));
        if (player.m_217043_().m_188500_() > MobBalanceConfig.weakFactionAttemptChance(night)) {
            return;
        }

        // The cap counts every minepiece mob whose path has a faction prefix, not only the types
        // in CANDIDATES, in a box of sizes 96, 48 and 96.
        if (nearbyFactionMobs(level, player) >= MobBalanceConfig.weakFactionMaxNearby()) {
            return;
        }

        spawnGroup(player);
    }

    private int nearbyFactionMobs(ServerLevel level, ServerPlayer player) {
        AABB area = AABB.m_165882_(player.m_20182_(), 96.0D, 48.0D, 96.0D);
        return level.m_6443_(Mob.class, area, mob -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
            return id != null && "minepiece".equals(id.m_135827_()) && isFactionMobPath(id.m_135815_());
        }).size();
    }

    private void spawnGroup(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        // The type is resolved once, so all members of a group share it.
        EntityType<?> type = resolveType(random);
        if (type == null) {
            return;
        }

        int groupMin = MobBalanceConfig.weakFactionMinGroup();
        int groupMax = Math.max(groupMin, MobBalanceConfig.weakFactionMaxGroup());
        int count = groupMin + random.m_188503_((groupMax - groupMin) + 1);

        // The whole group spawns around one shared anchor point.
        BlockPos anchor = findSpawnAnchor(player, random);
        // If no anchor is found, the whole group is dropped. A failure for a single member only
        // skips that member.
        if (anchor == null) {
            return;
        }

        for (int i = 0; i < count; i++) {
            BlockPos pos = findNearbyGround(level, anchor, random);
            if (pos == null) {
                continue;
            }
            Entity entity = type.m_20615_(level);
            if (entity == null) {
                continue;
            }
            // Unlike the water spawner, Y is the surface position exactly, with no offset.
            entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, random.m_188501_() * 360.0F, 0.0F);
            if (entity instanceof Mob mob) {
                mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
            }
            level.m_7967_(entity);
        }
    }

    private BlockPos findSpawnAnchor(ServerPlayer player, RandomSource random) {
        int minRadius = MobBalanceConfig.weakFactionMinRadius();
        int maxRadius = Math.max(minRadius, MobBalanceConfig.weakFactionMaxRadius());
        int radiusRange = maxRadius - minRadius + 1;
        ServerLevel level = player.m_284548_();
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int radius = minRadius + random.m_188503_(radiusRange);
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * radius);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * radius);
            BlockPos pos = surface(level, x, z);
            if (canSpawnAt(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    private BlockPos findNearbyGround(ServerLevel level, BlockPos anchor, RandomSource random) {
        for (int attempt = 0; attempt < 8; attempt++) {
            // Offsets run from -4 to +4 on each axis, 81 columns around the anchor, with up to 8
            // tries.
            int x = anchor.m_123341_() + random.m_188503_(9) - 4;
            int z = anchor.m_123343_() + random.m_188503_(9) - 4;
            BlockPos pos = surface(level, x, z);
            if (canSpawnAt(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    private BlockPos surface(ServerLevel level, int x, int z) {
        // The y passed in is 0; the returned position's height comes from the
        // MOTION_BLOCKING_NO_LEAVES heightmap for that column.
        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
    }

    private boolean canSpawnAt(ServerLevel level, BlockPos pos) {
        // The height threshold is fixed at 64: a surface at y 64 is rejected and one at 65 can
        // pass. Positions that fail m_46749_ are rejected as well.
        if (pos.m_123342_() <= 64 || !level.m_46749_(pos)) {
            return false;
        }
        BlockState below = level.m_8055_(pos.m_7495_());
        BlockState at = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());
        // All five checks must hold. The block below passes m_60783_ on its UP face, and the
        // shapes at pos and the block above both pass m_83281_. The fluid states at pos and below
        // both fail m_76170_.
        return below.m_60783_(level, pos.m_7495_(), Direction.UP)
                && at.m_60812_(level, pos).m_83281_()
                && above.m_60812_(level, pos.m_7494_()).m_83281_()
                && !level.m_6425_(pos).m_76170_()
                && !level.m_6425_(pos.m_7495_()).m_76170_();
    }

    private EntityType<?> resolveType(RandomSource random) {
        for (int attempt = 0; attempt < CANDIDATES.length; attempt++) {
            ResourceLocation id = CANDIDATES[random.m_188503_(CANDIDATES.length)];
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type != null) {
                return type;
            }
        }
        // If every random pick came back null, the array is scanned in order, so the result is
        // null only when no id resolves.
        for (ResourceLocation id : CANDIDATES) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type != null) {
                return type;
            }
        }
        return null;
    }

    private static ResourceLocation[] ids(String namespace, String... paths) {
        ResourceLocation[] ids = new ResourceLocation[paths.length];
        for (int i = 0; i < paths.length; i++) {
            ids[i] = new ResourceLocation(namespace, paths[i]);
        }
        return ids;
    }

    private static boolean isFactionMobPath(String path) {
        return path.startsWith("marine_")
                || path.startsWith("pirate_")
                || path.startsWith("bandit_")
                || path.startsWith("revolutionary_");
    }

    private static boolean isNight(ServerLevel level) {
        // The day-time value is reduced modulo 24000; the range 13000 to 23000 inclusive counts as
        // night and sets the night variants of cooldown and chance.
        long time = level.m_46468_() % 24000L;
        return time >= 13000L && time <= 23000L;
    }
}
