/*
 * Turns a fixed list of item ids into registered Item objects for rare equipment loot. On its
 * first call, items resolves every id through the Forge item registry, drops the ones that do not
 * resolve, and caches the immutable result. Later calls return that same list without looking at
 * the registry again. The result therefore depends on which items were registered at the moment of
 * the first call.
 */
package br.com.zalrerix.opworldlike.loot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class EquipmentLootCatalog {
    /**
     * Each entry is a namespace:path string parsed by ResourceLocation. The resolved list keeps
     * this order, and ids without a registered item are skipped rather than causing a failure.
     */
    private static final String[] IDS = {
            "minepiece:100t_hammer",
            "minepiece:10t_hammer",
            "minepiece:5t_hammer",
            "minepiece:ace",
            "minepiece:aces_hat",
            "minepiece:aces_knife",
            "minepiece:ame_no_habakiri",
            "minepiece:arlongs_hat",
            "minepiece:arlongs_pants",
            "minepiece:arlongs_shirt",
            "minepiece:arlongs_shoes",
            "minepiece:axe",
            "minepiece:axe_hand",
            "minepiece:bandana",
            "minepiece:bandit_knife",
            "minepiece:bastille_mask",
            "minepiece:bazooka",
            "minepiece:bicorne",
            "minepiece:big_red_nose",
            "minepiece:bisento",
            "minepiece:blue_sword",
            "minepiece:blugori_hood",
            "minepiece:broadsword",
            "minepiece:cabajis_scarf",
            "minepiece:captain_cape",
            "minepiece:cat_claws",
            "minepiece:chain",
            "minepiece:chakram",
            "minepiece:chews_pants",
            "minepiece:chews_shirt",
            "minepiece:chews_shoes",
            "minepiece:choppers_hat",
            "minepiece:choppers_hat_2",
            "minepiece:cleaver",
            "minepiece:clima_tact",
            "minepiece:cp9_boots",
            "minepiece:cp9_jacket",
            "minepiece:cp9_pants",
            "minepiece:crocodiles_pants",
            "minepiece:crocodiles_shoes",
            "minepiece:crocodiles_suit",
            "minepiece:cutlass",
            "minepiece:dagger",
            "minepiece:daisenso",
            "minepiece:daltons_spade",
            "minepiece:durandal",
            "minepiece:enma",
            "minepiece:fleet_admirals_hat",
            "minepiece:flintlock",
            "minepiece:fluffy_cape",
            "minepiece:frankys_shirt",
            "minepiece:gamma_knife",
            "minepiece:ginga_pachinko",
            "minepiece:gryphon",
            "minepiece:hassaikai",
            "minepiece:hook",
            "minepiece:iron_jaw",
            "minepiece:jitte",
            "minepiece:kabuto",
            "minepiece:katana",
            "minepiece:kikoku",
            "minepiece:killers_mask",
            "minepiece:kiribachi",
            "minepiece:kuja_bow",
            "minepiece:kuma_boots",
            "minepiece:kuma_pants",
            "minepiece:kuma_shirt",
            "minepiece:kuro_kabuto",
            "minepiece:kuroobis_ki",
            "minepiece:kuroobis_pants",
            "minepiece:kuroobis_shoes",
            "minepiece:kuros_pants",
            "minepiece:kuros_shoes",
            "minepiece:kuros_suit",
            "minepiece:laws_hat",
            "minepiece:luffys_pants",
            "minepiece:luffys_sandals",
            "minepiece:luffys_shirt",
            "minepiece:mace",
            "minepiece:marine_boots",
            "minepiece:marine_captain_cape",
            "minepiece:marine_hat",
            "minepiece:marine_pants",
            "minepiece:marine_shirt",
            "minepiece:marine_sword",
            "minepiece:mh5_gas_mask",
            "minepiece:mihawks_hat",
            "minepiece:mihawks_knife",
            "minepiece:mogura",
            "minepiece:mr_1s_pants",
            "minepiece:mr_1s_shirt",
            "minepiece:mr_1s_shoes",
            "minepiece:mr_3s_pants",
            "minepiece:mr_3s_shirt",
            "minepiece:mr_3s_shoes",
            "minepiece:mr_5s_pants",
            "minepiece:mr_5s_shirt",
            "minepiece:mr_5s_shoes",
            "minepiece:murakumogiri",
            "minepiece:nidai_kitetsu",
            "minepiece:nonosama_staff",
            "minepiece:nonosama_trident",
            "minepiece:noro_noro_beam_sword",
            "minepiece:pearl_body_armor",
            "minepiece:pearl_head_armor",
            "minepiece:pearl_legs_armor",
            "minepiece:perfect_clima_tact",
            "minepiece:pipe",
            "minepiece:pirate_boots",
            "minepiece:pirate_captain_cape",
            "minepiece:pirate_cutlass",
            "minepiece:pirate_pants",
            "minepiece:pirate_shirt",
            "minepiece:plume_hat",
            "minepiece:sabos_hat",
            "minepiece:samekiri_bocho",
            "minepiece:sandai_kitetsu",
            "minepiece:sanjis_pants",
            "minepiece:sanjis_shirt",
            "minepiece:sanjis_shoes",
            "minepiece:scissors",
            "minepiece:senor_pinks_bonnet",
            "minepiece:senor_pinks_diaper",
            "minepiece:senor_pinks_shirt",
            "minepiece:senriku",
            "minepiece:shusui",
            "minepiece:smoker_boots",
            "minepiece:smoker_jacket",
            "minepiece:smoker_pants",
            "minepiece:smoking_pipe",
            "minepiece:sniper_goggles",
            "minepiece:sogeking_mask",
            "minepiece:sorcery_clima_tact",
            "minepiece:soul_king_crown",
            "minepiece:soul_solid",
            "minepiece:spear",
            "minepiece:straw_hat",
            "minepiece:tonfa",
            "minepiece:tricorne",
            "minepiece:umbrella",
            "minepiece:usopps_boots",
            "minepiece:usopps_overall",
            "minepiece:usopps_pants",
            "minepiece:vice_admiral_boots",
            "minepiece:vice_admiral_jacket",
            "minepiece:vice_admiral_pants",
            "minepiece:wado_ichimonji",
            "minepiece:warabide_sword",
            "minepiece:white_walkie_coat",
            "minepiece:whos_who_mask",
            "minepiece:wide_brim_hat",
            "minepiece:wizard_hat",
            "minepiece:wootz_steel_armor",
            "minepiece:yoru",
            "minepiece:zoros_boots",
            "minepiece:zoros_pants",
            "minepiece:zoros_shirt"
    };

    /**
     * Stays null until the first items call and is never rebuilt. The first call must therefore
     * come after item registration, or the unresolved entries stay absent for the rest of the run.
     */
    private static List<Item> cachedItems;

    private EquipmentLootCatalog() {
    }

    public static List<Item> items() {
        // Returns the cached list without a new lookup, even when it is empty.
        if (cachedItems != null) return cachedItems;

        var items = new ArrayList<Item>();
        for (var id : IDS) {
            // Builds a fresh ResourceLocation for each entry on this single pass.
            var item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            // Drops null results and results equal to Items.f_41852_, so neither reaches the loot
            // list.
            if (item != null && item != Items.f_41852_) items.add(item);
        }
        // List.copyOf yields an unmodifiable list, so callers sharing the cached instance cannot
        // alter it.
        cachedItems = List.copyOf(items);
        return cachedItems;
    }
}
