package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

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

/**
 * Populates Mariejois with villagers and celestial dragons around players inside its territory,
 * with a weighted pick between the two and a nearby cap for each. A player standing on the High
 * Red Line itself gets the boosted Red Line settings.
 */
public final class MariejoisMobSpawner {
    private static final ResourceLocation VILLAGER = new ResourceLocation("minecraft", "villager");
    private static final ResourceLocation CELESTIAL_DRAGON = new ResourceLocation("minepiece", "celestial_dragon");

    /**
     * Keyed by player UUID and pruned through forget when the player logs out.
     */
    private final Map<UUID, Integer> nextAttemptTick = new HashMap<>();

    public void tick(ServerPlayer player) {
        // The config switches come first, so turning spawns off leaves stored schedules as they
        // were.
        if (!MobBalanceConfig.enabled()
                || !MobBalanceConfig.mariejoisSpawnsEnabled()
                || player.m_9236_().m_46472_() != Level.f_46428_
                || player.m_7500_()
                || player.m_5833_()
                || !UniqueIslandCatalog.isMariejoisTerritory(player.m_146903_(), player.m_146907_())) {
            return;
        }

        int tick = player.f_8924_.m_129921_();
        // An absent entry reads 0, so a new or forgotten player attempts on the first tick inside.
        int next = nextAttemptTick.getOrDefault(player.m_20148_(), 0);
        if (tick < next) {
            return;
        }

        // This also uses the player's height, unlike the territory check, so the Red Line settings
        // depend on y.
        boolean redLine = OnePieceGeography.isHighRedLine(player.m_146903_(), player.m_146907_(), player.m_146904_());
        // For a cooldown of 30, the jitter bound is max(20, 15) = 20 ticks.
        int cooldown = MobBalanceConfig.mariejoisCooldownTicks(redLine);
        // Jitter is half the cooldown but at least 20 ticks, as in the weak faction spawner.
        nextAttemptTick.put(player.m_20148_(), tick + cooldown + player.m_217043_().m_188503_(Math.max(20, cooldown / 2)));
        // The schedule is stored before this roll, so a failed roll still waits a full cooldown.
        if (player.m_217043_().m_188500_() > MobBalanceConfig.mariejoisAttemptChance(redLine)) {
            return;
        }

        ServerLevel level = player.m_284548_();
        RandomSource random = player.m_217043_();
        // A type already at its own cap drops out of the pick, so the other can still spawn.
        int villagerWeight = countNearby(level, player, VILLAGER) < MobBalanceConfig.mariejoisVillagerMaxNearby(redLine)
                ? MobBalanceConfig.mariejoisVillagerWeight(redLine)
                : 0;
        int dragonWeight = countNearby(level, player, CELESTIAL_DRAGON) < MobBalanceConfig.mariejoisCelestialDragonMaxNearby(redLine)
                ? MobBalanceConfig.mariejoisCelestialDragonWeight(redLine)
                : 0;
        int total = villagerWeight + dragonWeight;
        if (total <= 0) {
            return;
        }
        // For weights 3 and 1, draws 0 to 2 of 4 give a villager and 3 gives a dragon. A zero
        // weight is never picked.
        ResourceLocation id = random.m_188503_(total) < villagerWeight ? VILLAGER : CELESTIAL_DRAGON;
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
        // An unregistered id ends this attempt with nothing spawned; the schedule is already set.
        if (type == null) {
            return;
        }

        // One mob per attempt, unlike the groups of the Calm Belt spawner.
        BlockPos pos = findSpawnPosition(player, random);
        if (pos == null) {
            return;
        }
        Entity entity = type.m_20615_(level);
        if (entity == null) {
            return;
        }
        // Placed at the heightmap's y with no lift, so it stands on the block below.
        entity.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, random.m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            mob.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        }
        level.m_7967_(entity);
    }

    /**
     * Drops the stored schedule; a returning player starts over with an immediate attempt.
     */
    public void forget(UUID playerId) {
        nextAttemptTick.remove(playerId);
    }

    private int countNearby(ServerLevel level, ServerPlayer player, ResourceLocation typeId) {
        // The box reaches just past the spawn ring, so every mob this spawner could place counts.
        double width = MobBalanceConfig.mariejoisMaxRadius() * 2.0D + 16.0D;
        // Only 64 tall, so mobs far above or below the player do not count toward the cap.
        AABB area = AABB.m_165882_(player.m_20182_(), width, 64.0D, width);
        return level.m_6443_(Entity.class, area, entity -> typeId.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()))).size();
    }

    /**
     * Tries 16 random surface points in a ring between the two radii and returns the first that is
     * still in Mariejois territory and can hold a standing mob; returns null if all fail.
     */
    private BlockPos findSpawnPosition(ServerPlayer player, RandomSource random) {
        ServerLevel level = player.m_284548_();
        int minRadius = MobBalanceConfig.mariejoisMinRadius();
        // A max below the min collapses to the min: min 30 and max 20 always spawn at radius 30.
        int maxRadius = Math.max(minRadius, MobBalanceConfig.mariejoisMaxRadius());
        // The +1 includes maxRadius: min 8 and max 24 give 17 values.
        int radiusRange = maxRadius - minRadius + 1;
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            int radius = minRadius + random.m_188503_(radiusRange);
            int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * radius);
            int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * radius);
            if (!UniqueIslandCatalog.isMariejoisTerritory(x, z)) {
                continue;
            }
            // Leaves are ignored, so a point under a canopy does not yield a spot on top of the
            // leaves.
            BlockPos pos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
            if (canSpawnAt(level, pos)) {
                return pos;
            }
        }
        return null;
    }

    private boolean canSpawnAt(ServerLevel level, BlockPos pos) {
        if (!level.m_46749_(pos)) {
            return false;
        }
        BlockState below = level.m_8055_(pos.m_7495_());
        BlockState at = level.m_8055_(pos);
        BlockState above = level.m_8055_(pos.m_7494_());
        // Needs a solid top face below, two empty blocks for the body, and no fluid at the feet or
        // underneath.
        return below.m_60783_(level, pos.m_7495_(), Direction.UP)
                && at.m_60812_(level, pos).m_83281_()
                && above.m_60812_(level, pos.m_7494_()).m_83281_()
                && !level.m_6425_(pos).m_76170_()
                && !level.m_6425_(pos.m_7495_()).m_76170_();
    }
}
