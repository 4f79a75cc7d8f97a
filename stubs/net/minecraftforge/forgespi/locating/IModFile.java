// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The jar or the directory the mod's classes come from. */
    Path getFilePath();

    /** A path inside the mod file, one name per segment; it may not exist. */
    Path findResource(String... path);
}
