// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; called members only.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

// Vanilla structure templates are not served: the manager holds none.
public class StructureTemplateManager {
    /** get. */
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        // Always empty; vanilla loads the template.
        return Optional.empty();
    }
}
