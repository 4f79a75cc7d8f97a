// Stand-in for Minecraft 1.20.1 (entities): not served by any registry here; called members only.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class LivingEntity extends Entity {
    private static final float MAX_HEALTH = 20.0F;

    private final RandomSource random = RandomSource.m_216335_(System.nanoTime() ^ m_19879_());
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private ItemStack mainHand = ItemStack.f_41583_;
    private ItemStack offHand = ItemStack.f_41583_;
    private float health = MAX_HEALTH;
    private boolean dead;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public RandomSource m_217043_() {
        return random;
    }

    // Health

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        // Minecraft reads the max health attribute; this cap is fixed at 20, so a health of 25 is
        // stored as 20 whatever that attribute says.
        return MAX_HEALTH;
    }

    // Absorption hearts are not given by anything in the host.
    public float m_6103_() {
        return 0.0F;
    }

    private boolean dying() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0.0F;
    }

    // Forge's damage flow: attack, hurt and damage events, then the health change and, at zero, death.
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Minecraft also skips hits during the brief cooldown after one lands and cuts damage for
        // armor and resistance; here each hit that passes these checks and events takes the
        // events' amount off health.
        if (m_20147_() || m_213877_() || dying() || m_9236_() == null || m_9236_().m_5776_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt) || hurt.getAmount() <= 0.0F) {
            return false;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage) || damage.getAmount() <= 0.0F) {
            return false;
        }
        f_19864_ = true;
        m_21153_(health - damage.getAmount());
        if (dying()) {
            m_6667_(source);
        }
        return true;
    }

    // Death: LivingDeathEvent (a cancel keeps it alive), then the drops and LivingDropsEvent.
    public void m_6667_(DamageSource source) {
        if (dead || m_213877_()) {
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        dropAllDeathLoot(source, drops);
        // Minecraft counts a hit as recent when a player hurt the entity within the last 100
        // ticks; here only a killing blow credited to a player counts.
        boolean recentlyHit = source.m_7639_() instanceof net.minecraft.world.entity.player.Player;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
            for (ItemEntity drop : drops) {
                m_9236_().m_7967_(drop);
            }
        }
        afterDeath();
    }

    // The entity's loot table (<namespace>:entities/<path>, if the server has one) and its held items
    // fall at its feet; players override this with their inventory.
    protected void dropAllDeathLoot(DamageSource source, List<ItemEntity> drops) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(m_6095_());
        if (id != null && m_9236_() instanceof ServerLevel level) {
            ResourceLocation table = new ResourceLocation(id.m_135827_(), "entities/" + id.m_135815_());
            for (ItemStack stack : LootTable.roll(level, table, random.m_188503_(Integer.MAX_VALUE), m_20182_(), this)) {
                drops.add(new ItemEntity(level, m_20185_(), m_20186_() + 0.5D, m_20189_(), stack));
            }
        }
        for (ItemStack stack : new ItemStack[] {mainHand, offHand}) {
            if (!stack.m_41619_()) {
                drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_() + 0.5D, m_20189_(), stack));
            }
        }
        mainHand = ItemStack.f_41583_;
        offHand = ItemStack.f_41583_;
    }

    // A dead mob leaves the level; players stay until the server respawns them.
    protected void afterDeath() {
        m_142687_(RemovalReason.KILLED);
    }

    // Host: lands after a fall of f_19789_ blocks (the host has no physics, so callers decide when).
    public void land() {
        float distance = f_19789_;
        f_19789_ = 0.0F;
        m_6853_(true);
        LivingFallEvent event = new LivingFallEvent(this, distance, 1.0F);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        float damage = (event.getDistance() - 3.0F) * event.getDamageMultiplier();
        if (damage > 0.0F) {
            m_6469_(m_269291_().m_268989_(), (float) Math.ceil(damage));
        }
    }

    // Effects

    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance current = effects.get(effect.m_19544_());
        // Minecraft merges through update, so an equal amplifier with a shorter time doesn't cut
        // the current one, and fires Forge's effect events; here an equal or higher amplifier
        // replaces the instance outright: slowness II for 100 ticks over slowness II for 600
        // leaves 100.
        if (current != null && current.m_19564_() > effect.m_19564_()) {
            return false;
        }
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    // Attributes: created on first use at the attribute's default value.

    public AttributeInstance m_21051_(Attribute attribute) {
        return attribute == null ? null : attributes.computeIfAbsent(attribute, AttributeInstance::new);
    }

    // Held items

    public ItemStack m_21205_() {
        return mainHand;
    }

    public ItemStack m_21206_() {
        return offHand;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        } else {
            offHand = stack;
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Iterator<MobEffectInstance> iterator = effects.values().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().tick()) {
                iterator.remove();
            }
        }
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.m_128350_("Health", health);
        ListTag list = new ListTag();
        for (MobEffectInstance effect : effects.values()) {
            list.add(effect.save());
        }
        tag.m_128365_("active_effects", list);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.m_128441_("Health")) {
            health = tag.m_128457_("Health");
        }
        effects.clear();
        ListTag list = tag.m_128437_("active_effects", 10);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.load(list.m_128728_(i));
            if (effect != null) {
                effects.put(effect.m_19544_(), effect);
            }
        }
    }
}
