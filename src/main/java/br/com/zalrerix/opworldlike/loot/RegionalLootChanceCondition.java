/*
 * Loot condition that passes with a base chance scaled by the regional multiplier at the roll's
 * position. It is built in code through randomChance or read from JSON by ConditionSerializer, and
 * it always fails outside a One Piece world.
 */
package br.com.zalrerix.opworldlike.loot;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.claim.IslandAccess;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.Serializer;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.phys.Vec3;

public final class RegionalLootChanceCondition implements LootItemCondition {
    private final float baseChance;

    private RegionalLootChanceCondition(float baseChance) {
        // Clamps to the range 0 to 1, so -0.3 becomes 0 and 1.7 becomes 1.
        this.baseChance = Math.max(0.0F, Math.min(1.0F, baseChance));
    }

    public static LootItemCondition.Builder randomChance(float baseChance) {
        // Each build call creates a new condition carrying the same chance.
        return () -> new RegionalLootChanceCondition(baseChance);
    }

    @Override
    public LootItemConditionType m_7940_() {
        return OmpWorld.REGIONAL_LOOT_CHANCE.get();
    }

    @Override
    public boolean test(LootContext context) {
        if (!IslandAccess.isOnePieceWorld(context.m_78952_())) return false;
        double multiplier = 1.0;
        // The position comes from the context's Vec3 parameter, else from its entity parameter;
        // with neither, the multiplier stays 1.
        Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
        if (origin == null) {
            Entity entity = context.m_78953_(LootContextParams.f_81455_);
            if (entity != null) origin = entity.m_20182_();
        }
        if (origin != null) {
            ServerLevel level = context.m_78952_();
            multiplier = RegionalLootMultipliers.multiplierAt(level, origin.f_82479_, origin.f_82481_);
        }
        // Example: base 0.22 with multiplier 3 gives 0.66; with multiplier 5 the product 1.1 is
        // capped to 1.0, which always passes because the drawn float is below 1.
        return context.m_230907_().m_188501_() < Math.min(1.0, baseChance * multiplier);
    }

    public static final class ConditionSerializer
            implements Serializer<RegionalLootChanceCondition> {
        @Override
        public void m_6170_(JsonObject json, RegionalLootChanceCondition condition,
                JsonSerializationContext context) {
            json.addProperty("base_chance", condition.baseChance);
        }

        @Override
        public RegionalLootChanceCondition m_7561_(JsonObject json,
                JsonDeserializationContext context) {
            // A missing base_chance reads as 0, which gives a condition that never passes.
            return new RegionalLootChanceCondition(GsonHelper.m_13820_(json, "base_chance", 0.0F));
        }
    }
}
