/*
 * Listens for Forge's finalize-spawn event and cancels some automatic spawns in levels that pass
 * the Level.f_46428_ and IslandAccess.isOnePieceWorld checks. Spawns first meet the passive caps,
 * which limit nearby vanilla CREATURE mobs and dugongs. They then meet family balancing, where
 * Mine Piece, Aquaculture and vanilla mobs each keep a share of the nearby managed mobs. Every
 * threshold is read from MobBalanceConfig at each event, so values loaded later apply from the
 * next spawn.
 */
package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.compat.MinePieceAddonCompat;

import java.util.EnumMap;
import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class MobBalanceEvents {
    @SubscribeEvent
    public void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!MobBalanceConfig.enabled()) {
            return;
        }
        Mob mob = event.getEntity();
        // Types without a registry key are left alone.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (id == null) {
            return;
        }
        // Only NATURAL, CHUNK_GENERATION and EVENT spawns are managed, and mobs for which m_8077_
        // or m_21532_ is true are skipped, the same test isCountableMob applies to neighbours.
        if (!isManagedAutomaticSpawn(event.getSpawnType()) || mob.m_8077_() || mob.m_21532_()) {
            return;
        }

        ServerLevel level = event.getLevel().m_6018_();
        if (level.m_46472_() != Level.f_46428_ || !IslandAccess.isOnePieceWorld(level)) {
            return;
        }

        // The caps are checked before balancing, and a cap cancel returns at once.
        if (MobBalanceConfig.passiveCapsEnabled()) {
            // This count does not apply isCountableMob, so every vanilla CREATURE mob in the box
            // counts; with the default cap of 12, a 12th one nearby blocks the next.
            if (isVanillaPassive(mob, id) && nearby(level, event, MobBalanceConfig.passiveCapRadius(), MobBalanceEvents::isVanillaPassive) >= MobBalanceConfig.vanillaPassiveMaxNearby()) {
                event.setSpawnCancelled(true);
                return;
            }
            if (isDugong(mob, id) && nearby(level, event, MobBalanceConfig.passiveCapRadius(), MobBalanceEvents::isDugong) >= MobBalanceConfig.dugongMaxNearby()) {
                event.setSpawnCancelled(true);
                return;
            }
        }

        SpawnFamily family = family(id);
        // Mobs outside the three families are never cancelled by balancing.
        if (!MobBalanceConfig.spawnBalanceEnabled() || family == null || !shouldCancelByBalance(level, event, mob, family)) {
            return;
        }
        event.setSpawnCancelled(true);
    }

    private static boolean isManagedAutomaticSpawn(MobSpawnType type) {
        return type == MobSpawnType.NATURAL || type == MobSpawnType.CHUNK_GENERATION || type == MobSpawnType.EVENT;
    }

    // Cancels when the family would exceed its configured share of nearby managed mobs after this spawn.
    private static boolean shouldCancelByBalance(ServerLevel level, MobSpawnEvent event, Mob mob, SpawnFamily family) {
        boolean aquatic = isAquatic(mob);
        // Aquatic mobs are compared only with aquatic ones and land mobs only with land ones; the
        // Aquaculture share enters a land pool only when the mob spawning is itself Aquaculture.
        boolean includeAquaculture = aquatic || family == SpawnFamily.AQUACULTURE;
        NearbyCounts counts = nearbyCounts(level, event, aquatic, includeAquaculture);
        int total = counts.total();
        // The hard cap applies even when the sample is smaller than MIN_BALANCE_SAMPLE.
        if (total >= MobBalanceConfig.spawnBalanceMaxManagedNearby()) {
            return true;
        }
        if (total < MIN_BALANCE_SAMPLE) {
            return false;
        }
        double target = targetShare(family, includeAquaculture);
        if (target <= 0.0) {
            return false;
        }
        int projectedTotal = total + 1;
        int projectedFamily = counts.count(family) + 1;
        // Example: 10 land mobs nearby, 6 of them vanilla, and a vanilla spawn. The target is 0.30
        // / 0.79 ≈ 0.38, allowed = ceil(11 × 0.38) = 5, and the projected 7 exceeds it, so the
        // spawn is cancelled.
        int allowedFamily = Math.max(1, (int) Math.ceil(projectedTotal * target));
        return projectedFamily > allowedFamily;
    }

    private static NearbyCounts nearbyCounts(ServerLevel level, MobSpawnEvent event, boolean aquatic, boolean includeAquaculture) {
        int radius = MobBalanceConfig.spawnBalanceRadius();
        // Box is the radius each way horizontally and 64 blocks each way vertically around the
        // spawn point.
        AABB area = new AABB(event.getX() - radius, event.getY() - 64.0D, event.getZ() - radius, event.getX() + radius, event.getY() + 64.0D, event.getZ() + radius);
        NearbyCounts counts = new NearbyCounts();
        for (Mob nearby : level.m_6443_(Mob.class, area, MobBalanceEvents::isCountableMob)) {
            if (isAquatic(nearby) != aquatic) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(nearby.m_6095_());
            SpawnFamily family = id == null ? null : family(id);
            if (family == null || family == SpawnFamily.AQUACULTURE && !includeAquaculture) {
                continue;
            }
            counts.increment(family);
        }
        return counts;
    }

    private static int nearby(ServerLevel level, MobSpawnEvent event, int radius, BiPredicate<Mob, ResourceLocation> predicate) {
        AABB area = new AABB(event.getX() - radius, event.getY() - 64.0D, event.getZ() - radius, event.getX() + radius, event.getY() + 64.0D, event.getZ() + radius);
        return level.m_6443_(Mob.class, area, mob -> {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
            return id != null && predicate.test(mob, id);
        }).size();
    }

    /**
     * Normalizes by the sum of the shares; with defaults and no Aquaculture, Mine Piece gets 0.49
     * / 0.79 ≈ 0.62.
     */
    private static double targetShare(SpawnFamily family, boolean includeAquaculture) {
        double mmnm = MobBalanceConfig.spawnBalanceMmnmShare();
        double aquaculture = includeAquaculture ? MobBalanceConfig.spawnBalanceAquacultureShare() : 0.0D;
        double vanilla = MobBalanceConfig.spawnBalanceVanillaShare();
        double total = mmnm + aquaculture + vanilla;
        if (total <= 0.0D) {
            return 0.0D;
        }
        return switch (family) {
            case MMNM -> mmnm / total;
            case AQUACULTURE -> aquaculture / total;
            case VANILLA -> vanilla / total;
        };
    }

    /**
     * The Mine Piece check runs first; apart from that, only the aquaculture and minecraft
     * namespaces map to a family.
     */
    private static SpawnFamily family(ResourceLocation id) {
        if (MinePieceAddonCompat.isMinePieceFamily(id)) {
            return SpawnFamily.MMNM;
        }
        return switch (id.m_135827_()) {
            case "aquaculture" -> SpawnFamily.AQUACULTURE;
            case "minecraft" -> SpawnFamily.VANILLA;
            default -> null;
        };
    }

    private static boolean isCountableMob(Mob mob) {
        return !mob.m_8077_() && !mob.m_21532_();
    }

    private static boolean isAquatic(Mob mob) {
        MobCategory category = mob.m_6095_().m_20674_();
        return category == MobCategory.WATER_CREATURE
                || category == MobCategory.WATER_AMBIENT
                || category == MobCategory.UNDERGROUND_WATER_CREATURE
                || category == MobCategory.AXOLOTLS;
    }

    private static boolean isVanillaPassive(Mob mob, ResourceLocation id) {
        return "minecraft".equals(id.m_135827_()) && mob.m_6095_().m_20674_() == MobCategory.CREATURE;
    }

    /**
     * This overload's signature fits the BiPredicate that nearby expects.
     */
    private static boolean isDugong(Mob mob, ResourceLocation id) {
        return isDugong(id);
    }

    private static boolean isDugong(ResourceLocation id) {
        return MinePieceAddonCompat.isMinePieceFamily(id) && id.m_135815_().contains("dugong");
    }

    /**
     * Fewer counted mobs than this never triggers share-based cancelling.
     */
    private static final int MIN_BALANCE_SAMPLE = 8;

    private enum SpawnFamily {
        MMNM,
        AQUACULTURE,
        VANILLA
    }

    /**
     * Tallies per family in an EnumMap; a family never incremented reads 0, and total sums all
     * entries.
     */
    private static final class NearbyCounts {
        private final EnumMap<SpawnFamily, Integer> values = new EnumMap<>(SpawnFamily.class);

        private void increment(SpawnFamily family) {
            values.merge(family, 1, Integer::sum);
        }

        private int count(SpawnFamily family) {
            return values.getOrDefault(family, 0);
        }

        private int total() {
            int total = 0;
            for (int value : values.values()) {
                total += value;
            }
            return total;
        }
    }
}
