// Stand-in for Minecraft Forge (FML): host-side mod file; the mod's files are the classpath entry its classes come from.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ClasspathModFile implements IModFile, IModFileInfo {
    private final Path file;
    private final ClassLoader loader;
    private FileSystem jar;

    public ClasspathModFile(Class<?> modClass) {
        this.loader = modClass.getClassLoader();
        try {
            this.file = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Mod location of " + modClass.getName(), e);
        }
    }

    @Override
    public IModFile getFile() {
        return this;
    }

    @Override
    public Path getFilePath() {
        return file;
    }

    /** The path inside the mod's directory or jar; a resource found elsewhere on the classpath as a plain file also counts. */
    @Override
    public synchronized Path findResource(String... path) {
        String joined = String.join("/", path);
        Path inside = root().resolve(joined);
        if (Files.exists(inside)) {
            return inside;
        }
        // Forge looks only inside the mod file; this stub also returns a plain file that the class
        // loader finds elsewhere.
        URL url = loader.getResource(joined);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return Path.of(url.toURI());
            } catch (URISyntaxException ignored) {
                // Falls back to the path inside the mod file.
            }
        }
        return inside;
    }

    private Path root() {
        if (Files.isDirectory(file)) {
            return file;
        }
        try {
            if (jar == null) {
                jar = FileSystems.newFileSystem(file);
            }
            return jar.getPath("/");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open mod file " + file, e);
        }
    }
}
