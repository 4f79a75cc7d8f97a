// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
