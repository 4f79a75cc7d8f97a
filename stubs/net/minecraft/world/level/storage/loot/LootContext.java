// Stand-in for Minecraft 1.20.1 (loot): not served by any registry here; called members only.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final ServerLevel level;
    private final RandomSource random;
    private final Map<LootContextParam<?>, Object> params = new HashMap<>();

    // Host: a roll in the given level with its own random source.
    public LootContext(ServerLevel level, RandomSource random) {
        this.level = level;
        this.random = random;
    }

    // Host: sets a parameter (origin, this entity ...) before rolling.
    public <T> LootContext with(LootContextParam<T> param, @Nullable T value) {
        if (value == null) params.remove(param);
        else params.put(param, value);
        return this;
    }

    public ServerLevel m_78952_() {
        return level;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T m_78953_(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public RandomSource m_230907_() {
        return random;
    }
}
