/*
 * Loads equipment loot settings from a small key = value file under config/opworldlike, writing a
 * default file first when none exists. loadOrCreate must run before the getters return configured
 * values; until then, and for any key missing from the file, the field initialisers apply. parse
 * assigns keys in file order. If a line throws, keys above it are already applied and the rest
 * keep their previous values.
 */
package br.com.zalrerix.opworldlike.loot;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class EquipmentLootConfig {
    private static final Path CONFIG_PATH = Path.of("config", "opworldlike", "equipment-loot.toml");

    /**
     * These initial values match defaultConfig, so a fresh default file and a missing file give
     * the same settings.
     */
    private static boolean enabled = true;
    private static double modMobDropChance = 0.025;
    private static double chestDropChance = 0.025;
    private static double grandLineLootMultiplier = 1.5;
    private static double newWorldLootMultiplier = 2.0;
    private static double mmnmLeadDropChance = 0.20;
    private static String mmnmLeadDropItem = "minecraft:lead";
    private static double mmnmCharacterCreatorDropChance = 0.05;
    private static String mmnmCharacterCreatorDropItem = "minepiece:character_creator";

    private EquipmentLootConfig() {
    }

    public static void loadOrCreate() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // The default is written only when the file is missing; an existing file is never
            // overwritten.
            if (Files.notExists(CONFIG_PATH)) {
                Files.writeString(CONFIG_PATH, defaultConfig(), StandardCharsets.UTF_8);
            }
            parse(Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            OmpWorld.LOGGER.warn("Could not load equipment loot config {}; using defaults.", CONFIG_PATH, ex);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    public static double modMobDropChance() {
        return modMobDropChance;
    }

    public static double chestDropChance() {
        return chestDropChance;
    }

    public static double grandLineLootMultiplier() {
        return grandLineLootMultiplier;
    }

    public static double newWorldLootMultiplier() {
        return newWorldLootMultiplier;
    }

    public static double mmnmLeadDropChance() {
        return mmnmLeadDropChance;
    }

    public static String mmnmLeadDropItem() {
        return mmnmLeadDropItem;
    }

    public static double mmnmCharacterCreatorDropChance() {
        return mmnmCharacterCreatorDropChance;
    }

    public static String mmnmCharacterCreatorDropItem() {
        return mmnmCharacterCreatorDropItem;
    }

    private static void parse(List<String> lines) {
        for (var raw : lines) {
            // Discards everything after the first #, so a comment may follow a value, and skips
            // lines that have no =.
            var line = raw.split("#", 2)[0].trim();
            if (line.isBlank() || !line.contains("=")) continue;

            // Splits at the first = only and strips every double quote from the value, so
            // mmnm-lead-drop-item = "minecraft:lead" yields minecraft:lead.
            var parts = line.split("=", 2);
            var key = parts[0].trim();
            var value = parts[1].trim().replace("\"", "");
            // Unknown keys are ignored, and a repeated key keeps its last value. enabled becomes
            // false for anything other than true, in any letter case.
            switch (key) {
                case "enabled" -> enabled = Boolean.parseBoolean(value);
                case "mod-mob-drop-chance" -> modMobDropChance = clampDouble(value, 0.0, 1.0);
                case "lootr-chest-drop-chance" -> chestDropChance = clampDouble(value, 0.0, 1.0);
                case "grand-line-loot-multiplier" -> grandLineLootMultiplier = clampDouble(value, 0.0, 10.0);
                case "new-world-loot-multiplier" -> newWorldLootMultiplier = clampDouble(value, 0.0, 10.0);
                case "mmnm-lead-drop-chance" -> mmnmLeadDropChance = clampDouble(value, 0.0, 1.0);
                case "mmnm-lead-drop-item" -> mmnmLeadDropItem = value;
                case "mmnm-character-creator-drop-chance" -> mmnmCharacterCreatorDropChance = clampDouble(value, 0.0, 1.0);
                case "mmnm-character-creator-drop-item" -> mmnmCharacterCreatorDropItem = value;
                default -> {
                }
            }
        }
    }

    /**
     * Parses the text and then clamps it to [min, max]: with bounds 0 and 1, "1.7" gives 1.0 and
     * "-0.2" gives 0.0.
     */
    private static double clampDouble(String raw, double min, double max) {
        double value = Double.parseDouble(raw);
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Text written on first run; its explanation lines start with #, so parse skips them.
     */
    private static String defaultConfig() {
        return """
                # Adiciona roupas, armas e espadas do Mine Piece como loot raro.
                enabled = true

                # Chance por mob do Mine Piece morto por jogador.
                mod-mob-drop-chance = 0.025

                # Chance por bau gerado por loot table. Lootr usa essas tabelas ao abrir o bau.
                lootr-chest-drop-chance = 0.025

                # Multiplicadores regionais aplicados aos drops extras do OMPWorld.
                grand-line-loot-multiplier = 1.5
                new-world-loot-multiplier = 2.0

                # Drops fixos de mobs do Mine Piece mortos por jogador.
                mmnm-lead-drop-chance = 0.20
                mmnm-lead-drop-item = "minecraft:lead"
                mmnm-character-creator-drop-chance = 0.05
                mmnm-character-creator-drop-item = "minepiece:character_creator"
                """;
    }
}
