// Stand-in for Minecraft 1.20.1 (chat): not served by any registry here; called members only.
package net.minecraft.network.chat;

public interface Component {
    /** The displayed text, translations resolved. */
    String getString();

    /** copy. */
    MutableComponent m_6881_();

    /** literal. */
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    /** translatable. */
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    /** translatable with arguments. */
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    /** empty. */
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
