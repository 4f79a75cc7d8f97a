// Stand-in for Minecraft Forge (registries): not served by any registry here; called members only.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/** Collects suppliers; on the mod bus's RegisterEvent it creates the values and registers them. */
public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistries.byKey(key), modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register " + name + " after RegisterEvent");
        }
        RegistryObject<I> object = new RegistryObject<>(new ResourceLocation(modid, name), registry);
        entries.add(new Entry<>(object, supplier));
        return object;
    }

    public void register(IEventBus bus) {
        // Any RegisterEvent registers every entry at once. Forge posts one RegisterEvent per
        // registry, and a DeferredRegister fills only its own registry from it.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, event -> registerAll());
    }

    private void registerAll() {
        if (registered) {
            return;
        }
        registered = true;
        for (Entry<? extends T> entry : entries) {
            entry.register(registry);
        }
    }

    private record Entry<I>(RegistryObject<I> object, Supplier<? extends I> supplier) {
        void register(IForgeRegistry<? super I> registry) {
            I value = supplier.get();
            registry.register(object.getId(), value);
            object.bind(value);
        }
    }
}
