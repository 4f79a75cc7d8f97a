// Stand-in for the MinePiece mod (net.mcreator.minepiece): not served by any registry here; what the mod names only.
package net.mcreator.minepiece.init;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryObject;

public class MinepieceModAttributes {
    public static final DeferredRegister<Attribute> REGISTRY = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "minepiece");
    /** Haki levels run from 0 to 10. */
    public static final RegistryObject<Attribute> ARMAMENT_HAKI_LEVEL = REGISTRY.register("armament_haki_level",
            () -> new RangedAttribute("attribute.minepiece.armament_haki_level", 0.0D, 0.0D, 10.0D));
    public static final RegistryObject<Attribute> OBSERVATION_HAKI_LEVEL = REGISTRY.register("observation_haki_level",
            () -> new RangedAttribute("attribute.minepiece.observation_haki_level", 0.0D, 0.0D, 10.0D));

    static {
        // MinePiece has no loader of its own here: its register is filled through its own bus at once.
        IEventBus bus = new EventBus("minepiece");
        REGISTRY.register(bus);
        bus.post(new RegisterEvent());
    }
}
