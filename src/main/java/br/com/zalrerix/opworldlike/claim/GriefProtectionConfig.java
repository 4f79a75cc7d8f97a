package br.com.zalrerix.opworldlike.claim;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * On/off switch of the anchor-based grief protection, read from a simple key = value file; the
 * default (on) stays if the key is missing or the file fails to parse.
 */
public final class GriefProtectionConfig {
    /**
     * Relative to the server's working directory, so the file sits with the other config files of
     * the mod.
     */
    private static final Path CONFIG_PATH = Path.of("config", "opworldlike", "grief-protection.toml");

    /**
     * Starts true. A later reload changes it only if the file has an enabled key; otherwise the
     * earlier value stays.
     */
    private static boolean enabled = true;

    private GriefProtectionConfig() {
    }

    public static void loadOrCreate() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                // Writes defaults only on first run; an existing file is never overwritten.
                Files.writeString(CONFIG_PATH, defaultConfig(), StandardCharsets.UTF_8);
            }
            parse(Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            OmpWorld.LOGGER.warn("Could not load grief protection config {}; using defaults.", CONFIG_PATH, ex);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    private static void parse(List<String> lines) {
        for (String raw : lines) {
            // Strips everything after the first #, so values cannot contain #.
            String line = raw.split("#", 2)[0].trim();
            if (line.isBlank() || !line.contains("=")) {
                continue;
            }
            // The limit of 2 keeps any further = signs inside the value.
            String[] parts = line.split("=", 2);
            String key = parts[0].trim();
            // Quotes are dropped, so enabled = "false" and enabled = false read the same.
            String value = parts[1].trim().replace("\"", "");
            // Any value other than case-insensitive true turns the protection off.
            if (key.equals("enabled")) {
                enabled = Boolean.parseBoolean(value);
            }
        }
    }

    private static String defaultConfig() {
        return """
                # Protecao contra grief perto das ancoras de construcao do dono da ilha.
                # false libera quebrar, colocar, abrir baus e explodir perto das ancoras.
                enabled = true
                """;
    }
}
