/*
 * Gives a player one navigation stack per landmark island, and only when the server's m_129783_()
 * level satisfies IslandAccess.isOnePieceWorld. targets looks up fixed island ids in
 * UniqueIslandCatalog and resolves each position through OnePieceGeography.safeSpawnFor. compass
 * then names each stack by a translation key and writes vanilla lodestone tags for that position,
 * plus tags copied from WorldOptions. A stack that the inventory refuses is passed to m_36176_
 * instead.
 */
package br.com.zalrerix.opworldlike.integration;

import br.com.zalrerix.opworldlike.WorldOptions;
import br.com.zalrerix.opworldlike.claim.IslandAccess;
import br.com.zalrerix.opworldlike.worldgen.IslandDefinition;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class MinePieceCompassOverrides {
    private MinePieceCompassOverrides() {
    }

    /**
     * Returns false for an entity that is not a ServerPlayer, when player.m_20194_() is null, or
     * outside a One Piece world. Otherwise it returns true, even if the catalog resolved none of
     * the islands.
     */
    public static boolean giveRealMapCompasses(Entity entity) {
        if (!(entity instanceof ServerPlayer player) || player.m_20194_() == null) {
            return false;
        }

        ServerLevel overworld = player.m_20194_().m_129783_();
        if (!IslandAccess.isOnePieceWorld(overworld)) {
            return false;
        }
        for (CompassTarget target : targets(overworld)) {
            ItemStack stack = compass(target, WorldOptions.forLevel(overworld));
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
        return true;
    }

    /**
     * Seven fixed pairs of title key and island id; an id missing from UniqueIslandCatalog adds no
     * entry, so the list can be shorter.
     */
    private static List<CompassTarget> targets(ServerLevel level) {
        List<CompassTarget> targets = new ArrayList<>();
        addIslandTarget(targets, level, "advancements.battle_grand_line.title", "sabaody");
        addIslandTarget(targets, level, "advancements.battle_red_line.title", "mariejois");
        addIslandTarget(targets, level, "advancements.battle_new_world.title", "punk_hazard");
        addIslandTarget(targets, level, "advancements.battle_east_blue.title", "starter_east_blue");
        addIslandTarget(targets, level, "advancements.battle_west_blue.title", "starter_west_blue");
        addIslandTarget(targets, level, "advancements.battle_north_blue.title", "starter_north_blue");
        addIslandTarget(targets, level, "advancements.battle_south_blue.title", "starter_south_blue");
        return targets;
    }

    private static void addIslandTarget(List<CompassTarget> targets, ServerLevel level, String titleKey, String islandId) {
        UniqueIslandCatalog.byId(islandId)
                .map(island -> new CompassTarget(titleKey, safePosition(level, island)))
                .ifPresent(targets::add);
    }

    /**
     * The position comes from OnePieceGeography.safeSpawnFor, given level.m_7328_() and the island
     * definition.
     */
    private static BlockPos safePosition(ServerLevel level, IslandDefinition island) {
        return OnePieceGeography.safeSpawnFor(level.m_7328_(), island);
    }

    /**
     * Beside a boolean marker, the Opwl tags record WorldOptions' radius, half height and border
     * wrapping. LodestoneTracked false makes vanilla keep pointing at LodestonePos without needing
     * a lodestone block there, and the dimension is fixed to Level.f_46428_.
     */
    private static ItemStack compass(CompassTarget target, WorldOptions options) {
        ItemStack stack = new ItemStack(Items.f_42522_);
        stack.m_41714_(Component.m_237115_(target.titleKey()));
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("OpwlNavigationCompass", true);
        tag.m_128405_("OpwlWorldRadius", options.worldRadius());
        tag.m_128405_("OpwlWorldHalfHeight", options.worldHalfHeight());
        tag.m_128379_("OpwlBorderWrapping", options.borderWrapping());
        tag.m_128365_("LodestonePos", NbtUtils.m_129224_(target.pos()));
        tag.m_128359_("LodestoneDimension", Level.f_46428_.m_135782_().toString());
        tag.m_128379_("LodestoneTracked", false);
        return stack;
    }

    /**
     * Pairs the translation key used as the stack's name with the island position it points to.
     */
    private record CompassTarget(String titleKey, BlockPos pos) {
    }
}
