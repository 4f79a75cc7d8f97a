/*
 * Cancels damage events that re-enter for a target and source already being handled on the same
 * thread, so recursive damage chains stop. Highest-priority handlers build a key per event, push
 * it onto a thread-local stack and record the event in an identity map. Lowest-priority handlers,
 * which also receive canceled events, use that map to pop exactly the key their event pushed, then
 * drop the thread-locals once the stack is empty. Attack and hurt events keep separate stacks and
 * maps. A suppressed event is canceled and warned about at most once per key every five seconds,
 * through the instance-wide lastLogByKey map.
 */
package br.com.zalrerix.opworldlike.compat;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class CombatRecursionGuard {
    /**
     * Checked before the same-key limit, so a repeated key is suppressed as the ninth nested event
     * even when no Mine Piece content is involved.
     */
    private static final int MAX_NESTED_DAMAGE_DEPTH = 8;
    /**
     * A key already pending this many times is suppressed only when Mine Piece content is
     * involved. For example, with key K pending three times among five entries, a fourth K passes
     * the depth check (5 < 8) but not this count (3 is not below 3).
     */
    private static final int MAX_SAME_DAMAGE_KEY_DEPTH = 3;
    private static final long LOG_COOLDOWN_MS = 5_000L;
    /**
     * Per-thread keys of hurt events still in progress, with the newest on top, because
     * ArrayDeque.push adds at the front.
     */
    private static final ThreadLocal<ArrayDeque<DamageKey>> HURT_STACK = ThreadLocal.withInitial(ArrayDeque::new);
    /**
     * Identity-keyed, so the after handler gets back the key pushed for this exact event object.
     * Events the guard canceled were never stored here.
     */
    private static final ThreadLocal<IdentityHashMap<LivingHurtEvent, DamageKey>> PUSHED_HURT_EVENTS =
            ThreadLocal.withInitial(IdentityHashMap::new);
    private static final ThreadLocal<ArrayDeque<DamageKey>> ATTACK_STACK = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<IdentityHashMap<LivingAttackEvent, DamageKey>> PUSHED_ATTACK_EVENTS =
            ThreadLocal.withInitial(IdentityHashMap::new);
    /**
     * Epoch milliseconds of the last warning logged for each key, used for the log cooldown.
     */
    private final Map<DamageKey, Long> lastLogByKey = new HashMap<>();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void beforeLivingAttack(LivingAttackEvent event) {
        DamageKey key = DamageKey.from(event.getEntity(), event.getSource());
        ArrayDeque<DamageKey> stack = ATTACK_STACK.get();
        // The contains check runs first, so a key with no pending copy is always pushed without
        // counting or stack-trace scanning.
        if (stack.contains(key) && shouldSuppressReentrantDamage(stack, key, event.getEntity(), event.getSource())) {
            // A canceled event is not pushed, so afterLivingAttack finds no mapping for it and
            // pops nothing.
            event.setCanceled(true);
            logSuppressedDamage(key, event.getEntity(), event.getSource());
            return;
        }

        stack.push(key);
        PUSHED_ATTACK_EVENTS.get().put(event, key);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void afterLivingAttack(LivingAttackEvent event) {
        // Null means this guard never pushed a key for the event, for example because it canceled
        // it.
        DamageKey key = PUSHED_ATTACK_EVENTS.get().remove(event);
        if (key == null) {
            cleanupAttackThreadLocalsIfIdle();
            return;
        }

        ArrayDeque<DamageKey> stack = ATTACK_STACK.get();
        // Nested events normally finish in reverse order, so the key is usually on top. Otherwise,
        // removeFirstOccurrence drops the newest equal key, because the deque's front is its top.
        if (!stack.isEmpty() && stack.peek().equals(key)) {
            stack.pop();
        } else {
            stack.removeFirstOccurrence(key);
        }

        cleanupAttackThreadLocalsIfIdle();
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void beforeLivingHurt(LivingHurtEvent event) {
        DamageKey key = DamageKey.from(event);
        ArrayDeque<DamageKey> stack = HURT_STACK.get();
        if (stack.contains(key) && shouldSuppressReentrantDamage(stack, key, event.getEntity(), event.getSource())) {
            // Zeroing the amount as well means later listeners that receive canceled events still
            // see no damage.
            event.setAmount(0.0F);
            event.setCanceled(true);
            logSuppressedDamage(key, event.getEntity(), event.getSource());
            return;
        }

        stack.push(key);
        PUSHED_HURT_EVENTS.get().put(event, key);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public void afterLivingHurt(LivingHurtEvent event) {
        DamageKey key = PUSHED_HURT_EVENTS.get().remove(event);
        if (key == null) {
            cleanupHurtThreadLocalsIfIdle();
            return;
        }

        ArrayDeque<DamageKey> stack = HURT_STACK.get();
        if (!stack.isEmpty() && stack.peek().equals(key)) {
            stack.pop();
        } else {
            stack.removeFirstOccurrence(key);
        }

        cleanupHurtThreadLocalsIfIdle();
    }

    /**
     * After remove(), the next get() creates a fresh empty stack and map through withInitial, so
     * nothing stays attached to an idle thread.
     */
    private void cleanupHurtThreadLocalsIfIdle() {
        if (HURT_STACK.get().isEmpty()) {
            HURT_STACK.remove();
            PUSHED_HURT_EVENTS.remove();
        }
    }

    private void cleanupAttackThreadLocalsIfIdle() {
        if (ATTACK_STACK.get().isEmpty()) {
            ATTACK_STACK.remove();
            PUSHED_ATTACK_EVENTS.remove();
        }
    }

    // Any overly deep nesting is suppressed; repeated same-key nesting only when Mine Piece content is involved.
    private boolean shouldSuppressReentrantDamage(
            ArrayDeque<DamageKey> stack,
            DamageKey key,
            LivingEntity target,
            DamageSource source
    ) {
        // Size counts every pending key, so once eight are pending a repeated key is suppressed
        // however few times it repeats.
        if (stack.size() >= MAX_NESTED_DAMAGE_DEPTH) {
            return true;
        }

        // With fewer than three equal keys pending, the repeat is allowed and gets pushed.
        if (occurrenceCount(stack, key) < MAX_SAME_DAMAGE_KEY_DEPTH) {
            return false;
        }

        // Checks the event's own entities and source first; the stack-trace scan runs only if they
        // do not match.
        return isMinePieceFamilyInvolved(target, source) || MinePieceAddonCompat.isMinePieceFamilyOnStack();
    }

    private int occurrenceCount(ArrayDeque<DamageKey> stack, DamageKey key) {
        int count = 0;
        for (DamageKey stacked : stack) {
            if (stacked.equals(key)) {
                count++;
            }
        }
        return count;
    }

    private boolean isMinePieceFamilyInvolved(LivingEntity target, DamageSource source) {
        String messageId = source.m_19385_();
        // Each of the three entities is checked, and a null entity counts as not matching. The
        // message id check is case-insensitive.
        return isMinePieceFamilyEntity(target)
                || isMinePieceFamilyEntity(source.m_7639_())
                || isMinePieceFamilyEntity(source.m_7640_())
                || messageId != null && messageId.toLowerCase(Locale.ROOT).contains("minepiece");
    }

    private boolean isMinePieceFamilyEntity(Entity entity) {
        if (entity == null) {
            return false;
        }

        // If the type has no registry key, the null id makes isMinePieceFamily return false.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return MinePieceAddonCompat.isMinePieceFamily(id);
    }

    private void logSuppressedDamage(DamageKey key, LivingEntity target, DamageSource source) {
        long now = System.currentTimeMillis();
        // The default of 0 makes a key's first suppression always log. If a key last logged at
        // 10_000, a suppression at 13_000 is skipped (3_000 < 5_000), and one at 15_000 logs.
        long previous = lastLogByKey.getOrDefault(key, 0L);
        if (now - previous < LOG_COOLDOWN_MS) {
            return;
        }

        lastLogByKey.put(key, now);
        ResourceLocation targetId = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        // Falls back to the type's toString when it has no registry key.
        String targetName = targetId == null ? target.m_6095_().toString() : targetId.toString();
        OmpWorld.LOGGER.warn(
                "Blocked recursive combat damage: target={}, source={}, pos=({}, {}, {})",
                targetName,
                source.m_19385_(),
                target.m_146903_(),
                target.m_146904_(),
                target.m_146907_()
        );
    }

    /**
     * Record equality compares only the target UUID and the source string, so events with the same
     * target and source match regardless of damage amount.
     */
    private record DamageKey(UUID target, String source) {
        private static DamageKey from(LivingHurtEvent event) {
            return from(event.getEntity(), event.getSource());
        }

        private static DamageKey from(LivingEntity target, DamageSource damageSource) {
            Entity sourceEntity = damageSource.m_7639_();
            Entity directEntity = damageSource.m_7640_();
            String sourceKey;
            // Precedence is m_7639_, then m_7640_, then the message id. The prefixes keep ids from
            // the different branches from producing equal strings.
            if (sourceEntity != null) {
                sourceKey = "entity:" + sourceEntity.m_20148_();
            } else if (directEntity != null) {
                sourceKey = "direct:" + directEntity.m_20148_();
            } else {
                sourceKey = "source:" + damageSource.m_19385_();
            }
            return new DamageKey(target.m_20148_(), sourceKey);
        }
    }
}
