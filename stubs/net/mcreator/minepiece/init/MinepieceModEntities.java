// Stand-in for the MinePiece mod (net.mcreator.minepiece): not served by any registry here; what the mod names only.
package net.mcreator.minepiece.init;

import java.util.Set;

import net.mcreator.minepiece.entity.MinepieceEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The minepiece: entity types the mod names, registered in ForgeRegistries.ENTITY_TYPES from here. */
public final class MinepieceModEntities {
    private static final Set<String> SEA_CREATURES = Set.of(
            "fighting_fish", "flying_fish", "panda_shark", "sea_cow", "sea_king");
    private static final String[] IDS = {
            "akainu", "alvida", "alvida_2", "aokiji", "arlong", "atmos", "bandit", "bandit_grunt",
            "bandit_with_sword", "benn_beckman", "biscuit_warrrior", "bluegrass", "blueno_cp_9", "bon_clay",
            "bonk_punch", "buchi", "buggy", "building_snake", "cabaji", "celestial_dragon", "charlotte_cracker",
            "charlotte_katakuri", "charlotte_perospero", "charlotte_snack", "chu", "coby", "crocodile", "doberman",
            "doll", "edward_newgate_heyday", "entity_abyss", "fighting_fish", "flying_fish", "fossa", "fujitora",
            "gab", "gecko_moria", "gin", "girl_icecream", "gol_d_roger", "hatchan", "helmeppo", "higuma",
            "hody_jones", "hongo", "jabra_cp_9", "jack", "jango", "jesus_burgess", "jozu", "kaidou", "kaku_cp_0",
            "kaku_cp_9", "kalifa_cp_9", "king", "kingdew", "kizaru", "kouzuki_oden", "krieg", "kuma", "kuro",
            "kuroobi", "lime_juice", "lucci_cp_0", "lucci_cp_9", "lucky_roux", "marco", "marine", "marine_grunt",
            "marine_with_gun", "marine_with_sword", "marshall_d_teach", "mihawk", "momonga", "monkey_d_garp",
            "monster_1", "morgan", "mr_1", "mr_13", "mr_5", "mr_9", "ms_goldenweek", "ms_valentine", "nero",
            "note_warrior_1", "note_warrior_2", "oars", "pacifista", "page_one", "panda_shark", "pirate",
            "pirate_grunt", "pirate_with_gun", "pirate_with_sword", "queen", "rakuyo", "red_king",
            "revolutionary_grunt", "revolutionary_soldier", "revolutionary_with_sword", "richie", "ryuma", "s_bear",
            "s_hawk", "s_shark", "s_snake", "scopper_gaban", "scratchmen_apoo", "sea_cow", "sea_king", "sengoku",
            "sentomaru", "sham", "shanks", "shiryu", "silvers_rayleigh", "smoker", "stainless", "stussy", "tashigi",
            "tot_musica", "ulti", "urouge_san", "uta", "van_augur", "vergo", "vista", "whos_who", "x_drake",
            "yasopp"
    };

    static {
        for (String id : IDS) {
            MobCategory category = SEA_CREATURES.contains(id) ? MobCategory.WATER_CREATURE : MobCategory.MONSTER;
            EntityType.<MinepieceEntity>host(new ResourceLocation("minepiece", id), category, MinepieceEntity::new);
        }
    }

    private MinepieceModEntities() {
    }
}
