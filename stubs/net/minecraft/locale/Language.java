// Stand-in for Minecraft 1.20.1 (locale): the host's en_us language, loaded from every
// assets/<namespace>/lang/en_us.json on the classpath and merged.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
    private static volatile Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /** Host side (getInstance): loaded on first use. */
    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = new Language(load());
                }
                current = instance;
            }
        }
        return current;
    }

    /** Host side (getOrDefault): the text of a key, or the key itself. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> entries = new HashMap<>();
        // The two vanilla texts the host's own components use (vanilla's language files are not served).
        entries.put("gui.done", "Done");
        entries.put("gui.cancel", "Cancel");
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        try {
            for (String resource : langResources(loader)) {
                Enumeration<URL> urls = loader.getResources(resource);
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream();
                         Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            // Values are kept as written, whereas Minecraft rewrites %d and %f
                            // style specifiers to %s while loading a language file.
                            entries.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[host] could not load language files: " + e);
        }
        return entries;
    }

    // Finds the namespaces under every "assets" root of the classpath (folders and jars).
    private static List<String> langResources(ClassLoader loader) throws IOException {
        List<String> resources = new ArrayList<>();
        Enumeration<URL> roots = loader.getResources("assets");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            List<String> namespaces = new ArrayList<>();
            if (root.getProtocol().equals("file")) {
                try (Stream<Path> dirs = Files.list(Paths.get(java.net.URI.create(root.toString())))) {
                    dirs.filter(Files::isDirectory).forEach(dir -> namespaces.add(dir.getFileName().toString()));
                }
            } else if (root.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    jar.stream().map(entry -> entry.getName())
                            .filter(name -> name.matches("assets/[^/]+/lang/en_us\\.json"))
                            .forEach(name -> namespaces.add(name.split("/")[1]));
                }
            }
            for (String namespace : namespaces) {
                String resource = "assets/" + namespace + "/lang/en_us.json";
                if (!resources.contains(resource)) {
                    resources.add(resource);
                }
            }
        }
        return resources;
    }
}
