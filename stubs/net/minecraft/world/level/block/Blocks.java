// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;

// The vanilla blocks the mod names, with their real ids, registered into ForgeRegistries.BLOCKS.
public class Blocks {
    private static final Map<Block, String> IDS = new ConcurrentHashMap<>();

    /**
     * Water and lava have no properties here, so they have no fluid level, unlike vanilla, whose
     * liquid blocks carry a level from 0 to 15.
     */
    public static final Block f_49990_ = reg("water", new Block(Block.Shape.NONE, FluidState.WATER, false, Map.of()));
    public static final Block f_49991_ = reg("lava", new Block(Block.Shape.NONE, FluidState.LAVA, false, Map.of()));
    public static final Block f_49992_ = reg("sand");
    public static final Block f_49993_ = reg("red_sand");
    public static final Block f_49994_ = reg("gravel");
    public static final Block f_49999_ = reg("oak_log");
    public static final Block f_50016_ = reg("air", Block.Shape.NONE);
    public static final Block f_50041_ = reg("white_wool");
    public static final Block f_50058_ = reg("glass");
    public static final Block f_50062_ = reg("sandstone");
    public static final Block f_50064_ = reg("cut_sandstone");
    public static final Block f_50069_ = reg("stone");
    public static final Block f_50074_ = reg("gold_block");
    public static final Block f_50079_ = reg("mossy_cobblestone");
    public static final Block f_50080_ = reg("obsidian");
    public static final Block f_50083_ = reg("fire", Block.Shape.NONE);
    public static final Block f_50084_ = reg("soul_fire", Block.Shape.NONE);
    public static final Block f_50087_ = reg("chest", new ChestBlock());
    public static final Block f_50122_ = reg("granite");
    public static final Block f_50126_ = reg("ice");
    public static final Block f_50127_ = reg("snow_block");
    public static final Block f_50128_ = reg("cactus", Block.Shape.PARTIAL);
    public static final Block f_50132_ = reg("oak_fence", Block.Shape.PARTIAL);
    public static final Block f_50134_ = reg("netherrack");
    public static final Block f_50137_ = reg("basalt");
    public static final Block f_50141_ = reg("glowstone");
    public static final Block f_50142_ = reg("nether_portal", Block.Shape.NONE);
    public static final Block f_50147_ = reg("white_stained_glass");
    public static final Block f_50155_ = reg("ladder", new LadderBlock());
    public static final Block f_50183_ = reg("iron_bars", Block.Shape.PARTIAL);
    public static final Block f_50197_ = reg("nether_bricks");
    public static final Block f_50198_ = reg("nether_brick_fence", Block.Shape.PARTIAL);
    public static final Block f_50222_ = reg("stone_bricks");
    public static final Block f_50223_ = reg("mossy_stone_bricks");
    public static final Block f_50225_ = reg("chiseled_stone_bricks");
    public static final Block f_50257_ = reg("end_portal", Block.Shape.NONE);
    public static final Block f_50258_ = reg("end_portal_frame", new EndPortalFrameBlock());
    public static final Block f_50259_ = reg("end_stone");
    public static final Block f_50282_ = reg("chiseled_quartz_block");
    public static final Block f_50283_ = reg("quartz_pillar");
    public static final Block f_50287_ = reg("white_terracotta");
    public static final Block f_50288_ = reg("orange_terracotta");
    public static final Block f_50290_ = reg("light_blue_terracotta");
    public static final Block f_50291_ = reg("yellow_terracotta");
    public static final Block f_50293_ = reg("pink_terracotta");
    public static final Block f_50294_ = reg("gray_terracotta");
    public static final Block f_50295_ = reg("light_gray_terracotta");
    public static final Block f_50301_ = reg("red_terracotta");
    public static final Block f_50325_ = reg("trapped_chest", new ChestBlock());
    public static final Block f_50333_ = reg("quartz_block");
    public static final Block f_50334_ = reg("andesite");
    public static final Block f_50352_ = reg("terracotta");
    public static final Block f_50354_ = reg("packed_ice");
    public static final Block f_50377_ = reg("prismarine");
    public static final Block f_50378_ = reg("prismarine_bricks");
    public static final Block f_50379_ = reg("dark_prismarine");
    public static final Block f_50386_ = reg("sea_lantern");
    public static final Block f_50387_ = reg("polished_andesite");
    public static final Block f_50394_ = reg("red_sandstone");
    public static final Block f_50440_ = reg("grass_block");
    public static final Block f_50441_ = reg("purpur_pillar");
    public static final Block f_50443_ = reg("end_stone_bricks");
    public static final Block f_50450_ = reg("magma_block");
    public static final Block f_50452_ = reg("red_nether_bricks");
    public static final Block f_50453_ = reg("bone_block");
    public static final Block f_50454_ = reg("structure_void", Block.Shape.NONE);
    public static final Block f_50470_ = reg("smooth_stone");
    public static final Block f_50471_ = reg("smooth_sandstone");
    public static final Block f_50472_ = reg("smooth_quartz");
    public static final Block f_50492_ = reg("purpur_block");
    public static final Block f_50493_ = reg("dirt");
    public static final Block f_50497_ = reg("gray_concrete");
    public static final Block f_50505_ = reg("black_concrete");
    public static final Block f_50546_ = reg("coarse_dirt");
    public static final Block f_50568_ = reg("blue_ice");
    public static final Block f_50599_ = reg("podzol");
    public static final Block f_50605_ = reg("prismarine_wall", Block.Shape.PARTIAL);
    public static final Block f_50609_ = reg("stone_brick_wall", Block.Shape.PARTIAL);
    /**
     * Structure blocks and jigsaws get no block entity here, unlike vanilla, where each keeps one
     * for its settings.
     */
    public static final Block f_50677_ = reg("structure_block");
    public static final Block f_50678_ = reg("jigsaw");
    /**
     * Campfires get no block entity here, unlike vanilla, where one holds the items cooking on
     * them.
     */
    public static final Block f_50683_ = reg("campfire", Block.Shape.PARTIAL);
    public static final Block f_50684_ = reg("soul_campfire", Block.Shape.PARTIAL);
    public static final Block f_50705_ = reg("oak_planks");
    public static final Block f_50723_ = reg("crying_obsidian");
    public static final Block f_50730_ = reg("blackstone");
    public static final Block f_50735_ = reg("polished_blackstone_bricks");
    public static final Block f_50742_ = reg("birch_planks");
    public static final Block f_50752_ = reg("bedrock");
    /**
     * These leaves have no properties, unlike vanilla, where leaves carry distance, persistent and
     * waterlogged.
     */
    public static final Block f_152471_ = reg("flowering_azalea_leaves", new Block(Block.Shape.FULL, FluidState.EMPTY, true, Map.of()));
    public static final Block f_152480_ = reg("light", new LightBlock());
    public static final Block f_152496_ = reg("tuff");
    public static final Block f_152497_ = reg("calcite");
    /**
     * Powder snow never collides here, unlike vanilla, where entities wearing leather boots can
     * stand on it.
     */
    public static final Block f_152499_ = reg("powder_snow", Block.Shape.NONE);
    public static final Block f_152544_ = reg("moss_block");
    public static final Block f_152549_ = reg("rooted_dirt");
    public static final Block f_152550_ = reg("deepslate");
    public static final Block f_220833_ = reg("mangrove_roots");
    public static final Block f_220864_ = reg("mud");

    /**
     * Blocks made through these helpers have no properties, so oak_log has no axis and fences and
     * walls have no connection sides, unlike vanilla.
     */
    private static Block reg(String id) {
        return reg(id, Block.Shape.FULL);
    }

    private static Block reg(String id, Block.Shape shape) {
        return reg(id, new Block(shape));
    }

    private static Block reg(String id, Block block) {
        IDS.put(block, id);
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block);
        return block;
    }

    // Host: "minecraft:<id>" of a block made here.
    public static String idOf(Block block) {
        String id = IDS.get(block);
        return id == null ? "unregistered" : "minecraft:" + id;
    }
}
