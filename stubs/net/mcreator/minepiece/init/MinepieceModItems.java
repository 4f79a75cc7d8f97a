// Stand-in for the MinePiece mod (net.mcreator.minepiece): not served by any registry here; what the mod names only.
package net.mcreator.minepiece.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** The minepiece: items the mod names (equipment, food, chests...), registered in ForgeRegistries.ITEMS from here. */
public final class MinepieceModItems {
    private static final String[] IDS = {
            "100t_hammer", "10t_hammer", "5t_hammer", "ace", "aces_hat", "aces_knife", "ame_no_habakiri",
            "arlongs_hat", "arlongs_pants", "arlongs_shirt", "arlongs_shoes", "axe", "axe_hand", "bandana",
            "bandit_knife", "bastille_mask", "bazooka", "bicorne", "big_red_nose", "bisento", "blue_sword",
            "blugori_hood", "broadsword", "cabajis_scarf", "captain_cape", "cat_claws", "chain", "chakram",
            "character_creator", "chews_pants", "chews_shirt", "chews_shoes", "choppers_hat", "choppers_hat_2",
            "cleaver", "clima_tact", "cp9_boots", "cp9_jacket", "cp9_pants", "crocodiles_pants", "crocodiles_shoes",
            "crocodiles_suit", "cutlass", "dagger", "daisenso", "daltons_spade", "durandal", "enma",
            "fleet_admirals_hat", "flintlock", "fluffy_cape", "frankys_shirt", "gamma_knife", "ginga_pachinko",
            "gryphon", "hassaikai", "hook", "iron_jaw", "item_bullet", "jitte", "kabuto", "katana", "kikoku",
            "killers_mask", "kiribachi", "kuja_bow", "kuma_boots", "kuma_pants", "kuma_shirt", "kuro_kabuto",
            "kuroobis_ki", "kuroobis_pants", "kuroobis_shoes", "kuros_pants", "kuros_shoes", "kuros_suit",
            "laws_hat", "luffys_pants", "luffys_sandals", "luffys_shirt", "mace", "marine_boots",
            "marine_captain_cape", "marine_hat", "marine_pants", "marine_shirt", "marine_sword", "meat_on_the_bone",
            "mh5_gas_mask", "mihawks_hat", "mihawks_knife", "mogura", "mr_1s_pants", "mr_1s_shirt", "mr_1s_shoes",
            "mr_3s_pants", "mr_3s_shirt", "mr_3s_shoes", "mr_5s_pants", "mr_5s_shirt", "mr_5s_shoes", "murakumogiri",
            "nidai_kitetsu", "nonosama_staff", "nonosama_trident", "noro_noro_beam_sword", "pearl_body_armor",
            "pearl_head_armor", "pearl_legs_armor", "perfect_clima_tact", "pipe", "pirate_boots",
            "pirate_captain_cape", "pirate_cutlass", "pirate_pants", "pirate_shirt", "plume_hat", "sabos_hat",
            "samekiri_bocho", "sandai_kitetsu", "sanjis_pants", "sanjis_shirt", "sanjis_shoes", "scissors",
            "senor_pinks_bonnet", "senor_pinks_diaper", "senor_pinks_shirt", "senriku", "shusui", "smoker_boots",
            "smoker_jacket", "smoker_pants", "smoking_pipe", "sniper_goggles", "sogeking_mask", "sorcery_clima_tact",
            "soul_king_crown", "soul_solid", "spear", "straw_hat", "tonfa", "treasure_chest",
            "treasure_chest_locked", "tricorne", "umbrella", "usopps_boots", "usopps_overall", "usopps_pants",
            "vice_admiral_boots", "vice_admiral_jacket", "vice_admiral_pants", "wado_ichimonji", "warabide_sword",
            "white_walkie_coat", "whos_who_mask", "wide_brim_hat", "wizard_hat", "wootz_steel_armor", "yoru",
            "zoros_boots", "zoros_pants", "zoros_shirt"
    };

    static {
        for (String id : IDS) {
            // Each id becomes a plain Item with default properties, so none of these acts as a
            // weapon, armor or food, unlike the mod's own items.
            ForgeRegistries.ITEMS.register(new ResourceLocation("minepiece", id), new Item(new Item.Properties()));
        }
    }

    private MinepieceModItems() {
    }
}
