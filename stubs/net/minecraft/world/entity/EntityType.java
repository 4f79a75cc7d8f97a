// Stand-in for Minecraft 1.20.1 (entity types): not served by any registry here; called members only.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    // Players are made by the server (ServerPlayer constructor) or the client, never by create().
    public static final EntityType<Player> PLAYER = register("player", MobCategory.MISC, 0.6F, 1.8F, null);
    public static final EntityType<ItemEntity> ITEM = register("item", MobCategory.MISC, 0.25F, 0.25F, ItemEntity::new);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", MobCategory.MISC, 0.5F, 0.5F, ExperienceOrb::new);
    public static final EntityType<Boat> BOAT = register("boat", MobCategory.MISC, 1.375F, 0.5625F, Boat::new);

    static {
        // Vanilla mobs the mod names by id; mob AI is not simulated, so a plain Mob (or Monster) stands for each.
        mob("villager", MobCategory.MISC, 0.6F, 1.95F);
        mob("wandering_trader", MobCategory.CREATURE, 0.6F, 1.95F);
        monster("blaze", 0.6F, 1.8F);
        monster("wither_skeleton", 0.7F, 2.4F);
        monster("enderman", 0.6F, 2.9F);
        monster("stray", 0.6F, 1.99F);
        mob("cod", MobCategory.WATER_AMBIENT, 0.5F, 0.3F);
        mob("salmon", MobCategory.WATER_AMBIENT, 0.7F, 0.4F);
        mob("tropical_fish", MobCategory.WATER_AMBIENT, 0.5F, 0.4F);
        mob("pufferfish", MobCategory.WATER_AMBIENT, 0.7F, 0.7F);
        mob("squid", MobCategory.WATER_CREATURE, 0.8F, 0.8F);
        mob("dolphin", MobCategory.WATER_CREATURE, 0.9F, 0.6F);
    }

    private final MobCategory category;
    private final float width;
    private final float height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(MobCategory category, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.category = category;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, MobCategory category, float width, float height,
            BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(category, width, height, factory);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", path), type);
        return type;
    }

    private static void mob(String path, MobCategory category, float width, float height) {
        EntityType.<Mob>register(path, category, width, height, Mob::new);
    }

    private static void monster(String path, float width, float height) {
        EntityType.<Monster>register(path, MobCategory.MONSTER, width, height, Monster::new);
    }

    // Host factory for the MinePiece stand-in's entity types: makes and registers the type.
    public static <T extends Entity> EntityType<T> host(ResourceLocation id, MobCategory category, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(category, 0.6F, 1.8F, factory);
        ForgeRegistries.ENTITY_TYPES.register(id, type);
        return type;
    }

    // Creates a new entity of this type in the level (not yet added to it).
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }
}
