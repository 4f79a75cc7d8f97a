/*
 * Holds the Reverse Mountain spawn settings as static fields that start at built-in defaults.
 * loadOrCreate writes a default file if none exists, then reads it line by line as simple key =
 * value pairs rather than full TOML. The getters return whatever was last parsed, so values stay
 * at their defaults until loadOrCreate runs.
 */
package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class ReverseMountainSpawnConfig {
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final Path CONFIG_PATH = Path.of("config", "opworldlike", "reverse-mountain-spawns.toml");

    /**
     * These initial values match defaultConfig's text. A key the file lacks keeps its current
     * value rather than being reset.
     */
    private static boolean enabled = true;
    private static int attemptCooldownSeconds = 5;
    private static double attemptChance = 0.95D;
    private static int minGroup = 4;
    private static int maxGroup = 9;
    private static int maxNearby = 60;
    private static int minRadius = 14;
    private static int maxRadius = 52;

    private ReverseMountainSpawnConfig() {
    }

    /**
     * Any I/O or runtime failure, such as a non-numeric "min-group = many", is logged and stops
     * parsing at that line. Keys read before it keep their new values; later keys keep their
     * previous ones.
     */
    public static void loadOrCreate() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                Files.writeString(CONFIG_PATH, defaultConfig(), StandardCharsets.UTF_8);
            }
            parse(Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            OmpWorld.LOGGER.warn("Could not load Reverse Mountain spawn config {}; using defaults.", CONFIG_PATH, ex);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    /**
     * Converts seconds to ticks at 20 per second, with a floor of 20. The default 5 gives 100; the
     * parsed range of 2 to 60 gives 40 to 1200.
     */
    public static int attemptCooldownTicks() {
        return Math.max(20, attemptCooldownSeconds * 20);
    }

    public static double attemptChance() {
        return attemptChance;
    }

    public static int minGroup() {
        return minGroup;
    }

    public static int maxGroup() {
        return maxGroup;
    }

    public static int maxNearby() {
        return maxNearby;
    }

    public static int minRadius() {
        return minRadius;
    }

    public static int maxRadius() {
        return maxRadius;
    }

    private static void parse(List<String> lines) {
        for (String raw : lines) {
            // Everything after the first '#' is dropped, so a '#' inside a quoted value cuts it
            // short. Lines without '=' are ignored.
            String line = raw.split("#", 2)[0].trim();
            if (line.isBlank() || !line.contains("=")) {
                continue;
            }
            String[] parts = line.split("=", 2);
            String key = parts[0].trim();
            // All double quotes are stripped, so enabled = "true" and enabled = true read the
            // same.
            String value = parts[1].trim().replace("\"", "");
            switch (key) {
                // Boolean.parseBoolean gives false for anything other than "true" in any letter
                // case, so a typo turns spawning off.
                case "enabled" -> enabled = Boolean.parseBoolean(value);
                case "attempt-cooldown-seconds" -> attemptCooldownSeconds = clampInt(value, 2, 60);
                case "attempt-chance" -> attemptChance = clampDouble(value, 0.0D, 1.0D);
                case "min-group" -> minGroup = clampInt(value, 1, 30);
                // The lower bound is the minGroup value at this point in the file, so order
                // matters. With "max-group = 3" before "min-group = 8", max is clamped to the
                // default 4 and min then becomes 8; the spawner's Math.max later lifts max to 8.
                case "max-group" -> maxGroup = clampInt(value, minGroup, 40);
                case "max-nearby" -> maxNearby = clampInt(value, 5, 200);
                case "min-radius" -> minRadius = clampInt(value, 4, 96);
                // Same ordering rule as max-group: the clamp uses minRadius as it stands when this
                // line is read.
                case "max-radius" -> maxRadius = clampInt(value, minRadius, 128);
                // Unknown keys are ignored without any warning.
                default -> {
                }
            }
        }
    }

    private static int clampInt(String raw, int min, int max) {
        // A parse failure throws NumberFormatException up to loadOrCreate, which ends the whole
        // parse.
        int value = Integer.parseInt(raw);
        return Math.max(min, Math.min(max, value));
    }

    private static double clampDouble(String raw, double min, double max) {
        double value = Double.parseDouble(raw);
        return Math.max(min, Math.min(max, value));
    }

    private static String defaultConfig() {
        return """
                # Spawns extras nos cinco canais da Reverse Mountain.
                enabled = true

                # Quanto menor, mais frequente. 5s com chance alta deixa o local bem vivo.
                attempt-cooldown-seconds = 5
                attempt-chance = 0.95

                # Quantidade por tentativa, limitada por max-nearby.
                min-group = 4
                max-group = 9
                max-nearby = 60

                # Distancia ao redor do jogador para gerar os mobs dentro da agua do canal.
                min-radius = 14
                max-radius = 52
                """;
    }
}
