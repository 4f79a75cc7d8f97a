// Stand-in for Minecraft Forge (FML): not served by any registry here; called members only.
package net.minecraftforge.forgespi.language;

/**
 * Forge's getVersion returns an ArtifactVersion.
 */
public interface IModInfo {
    /** The mod only prints it; a plain version text. */
    Object getVersion();
}
