/*
 * Finds a slash-separated resource inside the opworldlike mod file through Forge's ModList, and
 * otherwise asks this class's class loader.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** Opens a resource from the mod file, falling back to this class's class loader. */
public final class BundledWorldResources {

    private BundledWorldResources() {
    }

    public static InputStream open(String resource) throws IOException {
        ModList mods = ModList.get();
        IModFileInfo info = mods == null ? null : mods.getModFileById("opworldlike");
        // A null ModList or an unknown mod file skips straight to the class-loader lookup.
        if (info != null && info.getFile() != null) {
            // findResource takes path segments, so data/a/b.csv becomes three parts.
            Path path = info.getFile().findResource(resource.split("/"));
            if (path != null && Files.isRegularFile(path)) return Files.newInputStream(path);
        }
        // May return null when the resource is absent; callers must check, as
        // ExtractedIslandChunkIndex.load does.
        return BundledWorldResources.class.getClassLoader().getResourceAsStream(resource);
    }
}
