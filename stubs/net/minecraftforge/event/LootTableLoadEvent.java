// Stand-in for Minecraft Forge (events): not served by any registry here; called members and the host constructors only.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.eventbus.api.Event;

/** Posted by the host as it loads a loot table; listeners may change or replace the table. */
public class LootTableLoadEvent extends Event {
    /**
     * No cancel here. Forge's event is cancelable.
     */
    private final ResourceLocation name;
    private LootTable table;

    public LootTableLoadEvent(ResourceLocation name, LootTable table) {
        this.name = name;
        this.table = table;
    }

    public ResourceLocation getName() {
        return name;
    }

    public LootTable getTable() {
        return table;
    }

    public void setTable(LootTable table) {
        this.table = table;
    }
}
