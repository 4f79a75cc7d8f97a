/*
 * Recognises boats that can carry a Kairoseki coating and reads their coating level, while
 * applying a coating is disabled. A supported boat is a vanilla Boat or a SmallShips entity,
 * matched by registry namespace or class package. The level is stored in the entity's persistent
 * data under FALLBACK_COATING_TAG, and isFullyCoated and sendProgress both build on coatingLevel.
 */
package br.com.zalrerix.opworldlike;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

final class KairosekiBoatHelper {
    private static final String FALLBACK_COATING_TAG = "opworldlikeKairosekiCoatingLevel";
    private static final int MAX_COATING_LEVEL = 5;

    private KairosekiBoatHelper() {
    }

    static boolean isSupportedBoat(Entity entity) {
        return entity instanceof Boat || isSmallShip(entity);
    }

    static boolean isFullyCoated(Entity entity) {
        return coatingLevel(entity) >= MAX_COATING_LEVEL;
    }

    static int coatingLevel(Entity entity) {
        if (entity == null) {
            return 0;
        }
        // A missing tag reads as 0, and stored values are clamped: 7 gives 5, and -3 gives 0.
        return Math.max(0, Math.min(MAX_COATING_LEVEL, entity.getPersistentData().m_128451_(FALLBACK_COATING_TAG)));
    }

    static boolean hasNativeCoating(Entity entity) {
        return false; // Native SmallShips coating is never detected.
    }

    static boolean isDenseKairoseki(ItemStack stack) {
        return false; // No item is treated as the native SmallShips coating item.
    }

    static boolean applyFallbackCoating(ServerPlayer player, Entity target, ItemStack stack) {
        return false; // Kairoseki coating is not available in Mine Piece.
    }

    static void sendProgress(ServerPlayer player, Entity target) {
        int level = Math.max(0, Math.min(MAX_COATING_LEVEL, coatingLevel(target)));
        // Reports the clamped level out of five, for example "3/5", on the action bar in the
        // player's language.
        player.m_5661_(
                OmpMessages.component(
                        player,
                        "Revestimento de kairoseki indisponivel no Mine Piece: " + level + "/"
                                + MAX_COATING_LEVEL,
                        "Kairoseki coating is unavailable in Mine Piece: " + level + "/"
                                + MAX_COATING_LEVEL),
                true);
    }

    private static boolean isSmallShip(Entity entity) {
        if (entity == null) {
            return false;
        }
        // The registry namespace is tried first; the class-name prefix then catches ship entities
        // whose key is null or belongs to another namespace.
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key != null && "smallships".equals(key.m_135827_())) {
            return true;
        }
        String name = entity.getClass().getName();
        return name.startsWith("com.talhanation.smallships.world.entity.ship.");
    }

}
