// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;

/** A loaded mod: its id, version and (for mods loaded from the classpath) its file. */
public class ModContainer {
    private final String modId;
    private final IModInfo info;
    private final IModFileInfo fileInfo;

    public ModContainer(String modId, String version, IModFileInfo fileInfo) {
        this.modId = modId;
        this.info = () -> version;
        this.fileInfo = fileInfo;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** Host: null for mods without a file of their own here (minecraft, forge, minepiece). */
    public IModFileInfo getModFileInfo() {
        return fileInfo;
    }
}
