// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

// The rule registry (vanilla rules the mod reads and those registered with m_46189_) and one set of values.
public class GameRules {
    private static final Map<Key<?>, Type<?>> RULES = new LinkedHashMap<>();

    /** RULE_KEEPINVENTORY. */
    public static final Key<BooleanValue> f_46133_ = m_46189_("keepInventory", Category.PLAYER, BooleanValue.create(false));

    private final Map<Key<?>, Value<?>> values = new LinkedHashMap<>();

    /** register. */
    public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        for (Key<?> existing : RULES.keySet()) {
            if (existing.name.equals(name)) {
                throw new IllegalStateException("Duplicate game rule registration for " + name);
            }
        }
        RULES.put(key, type);
        return key;
    }

    /** getRule: rules registered after this set was made get their default value here. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> {
            Type<?> type = RULES.get(k);
            if (type == null) {
                throw new IllegalArgumentException("Unknown game rule " + k.name);
            }
            return type.constructor.get();
        });
    }

    /** getBoolean. */
    public boolean m_46207_(Key<BooleanValue> key) {
        return m_46170_(key).m_46223_();
    }

    /** getInt. */
    public int m_46215_(Key<IntegerValue> key) {
        return m_46170_(key).m_46288_();
    }

    private static synchronized Key<?> keyByName(String name) {
        for (Key<?> key : RULES.keySet()) {
            if (key.name.equals(name)) {
                return key;
            }
        }
        return null;
    }

    // Host (gamerule command): the rule's value as text, or null for an unknown name.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public String getRuleValue(String name) {
        Key key = keyByName(name);
        return key == null ? null : m_46170_(key).serialize();
    }

    // Host (gamerule command): parses and sets a value; IllegalArgumentException for an unknown rule or bad value.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setRuleValue(String name, String value) {
        Key key = keyByName(name);
        if (key == null) {
            throw new IllegalArgumentException("Incorrect argument for command: unknown game rule '" + name + "'");
        }
        m_46170_(key).deserialize(value);
    }

    // Host: every rule name, in registration order (command suggestions).
    public static synchronized java.util.List<String> ruleNames() {
        return RULES.keySet().stream().map(Key::m_46328_).toList();
    }

    // Host: the values, as level.dat keeps them, and back.
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        for (String name : ruleNames()) {
            tag.m_128359_(name, getRuleValue(name));
        }
        return tag;
    }

    public void loadFrom(CompoundTag tag) {
        for (String name : tag.m_128431_()) {
            if (keyByName(name) != null) {
                try {
                    setRuleValue(name, tag.m_128461_(name));
                } catch (IllegalArgumentException ignored) {
                    // A saved value that no longer parses keeps the default.
                }
            }
        }
    }

    public enum Category {
        PLAYER,
        SPAWNING
    }

    public static final class Key<T extends Value<T>> {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        /** getId. */
        public String m_46328_() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> constructor;

        Type(Supplier<T> constructor) {
            this.constructor = constructor;
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected abstract String serialize();

        protected abstract void deserialize(String text);

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        /** get. */
        public boolean m_46223_() {
            return value;
        }

        /** set. */
        public void m_46246_(boolean value, MinecraftServer server) {
            // Only the value is stored: the server argument is ignored and no change callback
            // runs, unlike vanilla, where setting a rule also notifies its change listener.
            this.value = value;
        }

        @Override
        protected String serialize() {
            return Boolean.toString(value);
        }

        @Override
        protected void deserialize(String text) {
            // Any text other than exactly true or false throws here, unlike vanilla, whose
            // deserialize reads such text as false.
            if (!"true".equals(text) && !"false".equals(text)) {
                throw new IllegalArgumentException("Invalid boolean, expected 'true' or 'false' but found '" + text + "'");
            }
            value = Boolean.parseBoolean(text);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        /** create. */
        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        /** get. */
        public int m_46288_() {
            return value;
        }

        /** set. */
        public void m_151489_(int value, MinecraftServer server) {
            // As with the boolean setter, the server argument is ignored and no change callback
            // runs, unlike vanilla.
            this.value = value;
        }

        @Override
        protected String serialize() {
            return Integer.toString(value);
        }

        @Override
        protected void deserialize(String text) {
            try {
                // Text that does not parse throws here, unlike vanilla, which logs it and falls
                // back to 0.
                value = Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Invalid integer '" + text + "'");
            }
        }
    }
}
