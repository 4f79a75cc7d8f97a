/*
 * Holds the mob-spawn tuning values as static fields and fills them from
 * config/opworldlike/mob-balance.toml. loadOrCreate writes the built-in default text when the file
 * is missing, then reads it line by line as simple key = value pairs rather than with a full TOML
 * parser, clamping each number into a fixed range. The getters only read the fields; some take a
 * night or redLineBoosted flag to choose between two sets of values, and the cooldown getters turn
 * seconds into ticks at 20 per second. Until loadOrCreate has run, or when reading fails, the
 * getters return the field initializers.
 */
package br.com.zalrerix.opworldlike.entity;

import br.com.zalrerix.opworldlike.OmpWorld;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public final class MobBalanceConfig {
    /**
     * Relative path, so it resolves against the process working directory; loadOrCreate creates
     * the parent folders.
     */
    private static final Path CONFIG_PATH = Path.of("config", "opworldlike", "mob-balance.toml");

    /**
     * Every numeric field below starts at the same number that defaultConfig writes, so a new file
     * and a missing file give the same numbers.
     */
    private static boolean enabled = true;
    /**
     * Clamped to 0..1 when parsed.
     */
    private static double vanillaHostileKeepChance = 0.65D;
    private static boolean weakFactionSpawnsEnabled = true;
    /**
     * The day and night cooldowns are each clamped to 5..180 seconds, and the shared
     * weak-faction-cooldown-seconds key sets both at once.
     */
    private static int weakFactionDayCooldownSeconds = 18;
    private static int weakFactionNightCooldownSeconds = 7;
    private static double weakFactionDayAttemptChance = 0.35D;
    private static double weakFactionNightAttemptChance = 0.85D;
    private static int weakFactionMaxNearby = 18;
    /**
     * Group size bounds; when parsed, the max is clamped to at least the min group value held at
     * that moment.
     */
    private static int weakFactionMinGroup = 3;
    private static int weakFactionMaxGroup = 6;
    private static int weakFactionMinRadius = 24;
    private static int weakFactionMaxRadius = 52;
    private static boolean spawnBalanceEnabled = true;
    private static int spawnBalanceRadius = 96;
    /**
     * The three shares need not add up to 1; MobBalanceEvents.targetShare divides each one by
     * their sum.
     */
    private static double spawnBalanceMmnmShare = 0.49D;
    private static double spawnBalanceAquacultureShare = 0.21D;
    private static double spawnBalanceVanillaShare = 0.30D;
    private static int spawnBalanceMaxManagedNearby = 80;
    private static boolean passiveCapsEnabled = true;
    private static int passiveCapRadius = 96;
    private static int vanillaPassiveMaxNearby = 12;
    private static int dugongMaxNearby = 10;
    private static boolean blockMariejoisVanillaPassives = true;
    private static boolean blockMariejoisDugongs = true;
    private static boolean mariejoisSpawnsEnabled = true;
    private static int mariejoisCooldownSeconds = 12;
    private static double mariejoisAttemptChance = 0.55D;
    private static int mariejoisMinRadius = 24;
    private static int mariejoisMaxRadius = 56;
    private static int mariejoisVillagerMaxNearby = 12;
    private static int mariejoisCelestialDragonMaxNearby = 4;
    /**
     * Relative weights, each clamped to 0..100; nothing here requires them to sum to anything.
     */
    private static int mariejoisVillagerWeight = 8;
    private static int mariejoisCelestialDragonWeight = 1;
    /**
     * Red Line values replace the plain Mariejois ones whenever a getter is called with
     * redLineBoosted = true.
     */
    private static int mariejoisRedLineCooldownSeconds = 4;
    private static double mariejoisRedLineAttemptChance = 0.95D;
    private static int mariejoisRedLineVillagerMaxNearby = 16;
    private static int mariejoisRedLineCelestialDragonMaxNearby = 24;
    private static int mariejoisRedLineVillagerWeight = 1;
    private static int mariejoisRedLineCelestialDragonWeight = 9;

    /**
     * Static holder only; no instances.
     */
    private MobBalanceConfig() {
    }

    /**
     * A second call parses again over the current values, so keys missing from the file keep
     * whatever they held before. A malformed number throws inside parse, and the catch ends the
     * load at that line: values set on earlier lines stay, and later lines are never read.
     */
    public static void loadOrCreate() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.notExists(CONFIG_PATH)) {
                // Written only when the file is absent, so an edited file is never overwritten.
                Files.writeString(CONFIG_PATH, defaultConfig(), StandardCharsets.UTF_8);
            }
            parse(Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException ex) {
            // Covers I/O errors and the NumberFormatException from clampInt or clampDouble; the
            // server keeps running with the values held at that point.
            OmpWorld.LOGGER.warn("Could not load mob balance config {}; using defaults.", CONFIG_PATH, ex);
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    public static double vanillaHostileKeepChance() {
        return vanillaHostileKeepChance;
    }

    public static boolean weakFactionSpawnsEnabled() {
        return weakFactionSpawnsEnabled;
    }

    /**
     * Picks night or day seconds, multiplies by 20 and keeps at least 20 ticks; e.g. night 7 gives
     * 140 and day 18 gives 360.
     */
    public static int weakFactionCooldownTicks(boolean night) {
        int seconds = night ? weakFactionNightCooldownSeconds : weakFactionDayCooldownSeconds;
        return Math.max(20, seconds * 20);
    }

    /**
     * Chance stays in 0..1 because the parser clamps it.
     */
    public static double weakFactionAttemptChance(boolean night) {
        return night ? weakFactionNightAttemptChance : weakFactionDayAttemptChance;
    }

    public static int weakFactionMaxNearby() {
        return weakFactionMaxNearby;
    }

    public static int weakFactionMinGroup() {
        return weakFactionMinGroup;
    }

    public static int weakFactionMaxGroup() {
        return weakFactionMaxGroup;
    }

    public static int weakFactionMinRadius() {
        return weakFactionMinRadius;
    }

    public static int weakFactionMaxRadius() {
        return weakFactionMaxRadius;
    }

    public static boolean spawnBalanceEnabled() {
        return spawnBalanceEnabled;
    }

    public static int spawnBalanceRadius() {
        return spawnBalanceRadius;
    }

    public static double spawnBalanceMmnmShare() {
        return spawnBalanceMmnmShare;
    }

    public static double spawnBalanceAquacultureShare() {
        return spawnBalanceAquacultureShare;
    }

    public static double spawnBalanceVanillaShare() {
        return spawnBalanceVanillaShare;
    }

    public static int spawnBalanceMaxManagedNearby() {
        return spawnBalanceMaxManagedNearby;
    }

    public static boolean passiveCapsEnabled() {
        return passiveCapsEnabled;
    }

    public static int passiveCapRadius() {
        return passiveCapRadius;
    }

    public static int vanillaPassiveMaxNearby() {
        return vanillaPassiveMaxNearby;
    }

    public static int dugongMaxNearby() {
        return dugongMaxNearby;
    }

    public static boolean blockMariejoisVanillaPassives() {
        return blockMariejoisVanillaPassives;
    }

    public static boolean blockMariejoisDugongs() {
        return blockMariejoisDugongs;
    }

    public static boolean mariejoisSpawnsEnabled() {
        return mariejoisSpawnsEnabled;
    }

    /**
     * Same as the boolean overload with false; the default of 12 seconds gives 240 ticks.
     */
    public static int mariejoisCooldownTicks() {
        return Math.max(20, mariejoisCooldownSeconds * 20);
    }

    /**
     * With the default boosted value of 4 this returns 80; the parser allows 1 second, which gives
     * exactly the 20-tick floor.
     */
    public static int mariejoisCooldownTicks(boolean redLineBoosted) {
        int seconds = redLineBoosted ? mariejoisRedLineCooldownSeconds : mariejoisCooldownSeconds;
        return Math.max(20, seconds * 20);
    }

    /**
     * Each no-argument Mariejois getter returns the same value as its overload called with false.
     */
    public static double mariejoisAttemptChance() {
        return mariejoisAttemptChance;
    }

    public static double mariejoisAttemptChance(boolean redLineBoosted) {
        return redLineBoosted ? mariejoisRedLineAttemptChance : mariejoisAttemptChance;
    }

    public static int mariejoisMinRadius() {
        return mariejoisMinRadius;
    }

    public static int mariejoisMaxRadius() {
        return mariejoisMaxRadius;
    }

    public static int mariejoisVillagerMaxNearby() {
        return mariejoisVillagerMaxNearby;
    }

    public static int mariejoisVillagerMaxNearby(boolean redLineBoosted) {
        return redLineBoosted ? mariejoisRedLineVillagerMaxNearby : mariejoisVillagerMaxNearby;
    }

    public static int mariejoisCelestialDragonMaxNearby() {
        return mariejoisCelestialDragonMaxNearby;
    }

    public static int mariejoisCelestialDragonMaxNearby(boolean redLineBoosted) {
        return redLineBoosted ? mariejoisRedLineCelestialDragonMaxNearby : mariejoisCelestialDragonMaxNearby;
    }

    public static int mariejoisVillagerWeight() {
        return mariejoisVillagerWeight;
    }

    public static int mariejoisVillagerWeight(boolean redLineBoosted) {
        return redLineBoosted ? mariejoisRedLineVillagerWeight : mariejoisVillagerWeight;
    }

    public static int mariejoisCelestialDragonWeight() {
        return mariejoisCelestialDragonWeight;
    }

    public static int mariejoisCelestialDragonWeight(boolean redLineBoosted) {
        return redLineBoosted ? mariejoisRedLineCelestialDragonWeight : mariejoisCelestialDragonWeight;
    }

    /**
     * For each line it drops the # comment, skips lines without '=', splits at the first '=',
     * strips quotes and assigns the matching field. Lines are applied in file order, so a later
     * line with the same key wins.
     */
    private static void parse(List<String> lines) {
        for (String raw : lines) {
            // Everything after the first '#' is cut, including a '#' inside a quoted value.
            String line = raw.split("#", 2)[0].trim();
            // Blank lines and lines without '=', such as a TOML [section] header, are skipped
            // without error.
            if (line.isBlank() || !line.contains("=")) {
                continue;
            }
            // Limit 2 keeps any further '=' inside the value.
            String[] parts = line.split("=", 2);
            String key = parts[0].trim();
            // Quotes are removed anywhere in the value, so "0.5" and 0.5 read the same.
            String value = parts[1].trim().replace("\"", "");
            switch (key) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // text gives false without an error.
                case "enabled" -> enabled = Boolean.parseBoolean(value);
                case "vanilla-hostile-keep-chance" -> vanillaHostileKeepChance = clampDouble(value, 0.0D, 1.0D);
                case "weak-faction-spawns-enabled" -> weakFactionSpawnsEnabled = Boolean.parseBoolean(value);
                // Sets both day and night. A day or night key later in the file then overrides one
                // of them, and this shared key appearing later overrides both.
                case "weak-faction-cooldown-seconds" -> {
                    int seconds = clampInt(value, 5, 180);
                    weakFactionDayCooldownSeconds = seconds;
                    weakFactionNightCooldownSeconds = seconds;
                }
                case "weak-faction-day-cooldown-seconds" -> weakFactionDayCooldownSeconds = clampInt(value, 5, 180);
                case "weak-faction-night-cooldown-seconds" -> weakFactionNightCooldownSeconds = clampInt(value, 5, 180);
                case "weak-faction-attempt-chance" -> {
                    double chance = clampDouble(value, 0.0D, 1.0D);
                    weakFactionDayAttemptChance = chance;
                    weakFactionNightAttemptChance = chance;
                }
                case "weak-faction-day-attempt-chance" -> weakFactionDayAttemptChance = clampDouble(value, 0.0D, 1.0D);
                case "weak-faction-night-attempt-chance" -> weakFactionNightAttemptChance = clampDouble(value, 0.0D, 1.0D);
                case "weak-faction-max-nearby" -> weakFactionMaxNearby = clampInt(value, 1, 40);
                case "weak-faction-min-group" -> weakFactionMinGroup = clampInt(value, 1, 12);
                // The lower bound is weakFactionMinGroup as parsed so far, so key order matters;
                // e.g. min-group = 5 followed by max-group = 3 stores 5, but with the lines
                // swapped max-group is checked against the earlier min of 3.
                case "weak-faction-max-group" -> weakFactionMaxGroup = clampInt(value, weakFactionMinGroup, 16);
                case "weak-faction-min-radius" -> weakFactionMinRadius = clampInt(value, 12, 96);
                // Same order rule as the group size: the bound is whatever min radius was set by
                // earlier lines.
                case "weak-faction-max-radius" -> weakFactionMaxRadius = clampInt(value, weakFactionMinRadius, 128);
                case "spawn-balance-enabled" -> spawnBalanceEnabled = Boolean.parseBoolean(value);
                case "spawn-balance-radius" -> spawnBalanceRadius = clampInt(value, 16, 192);
                case "spawn-balance-mmnm-share" -> spawnBalanceMmnmShare = clampDouble(value, 0.0D, 1.0D);
                case "spawn-balance-aquaculture-share" -> spawnBalanceAquacultureShare = clampDouble(value, 0.0D, 1.0D);
                case "spawn-balance-vanilla-share" -> spawnBalanceVanillaShare = clampDouble(value, 0.0D, 1.0D);
                case "spawn-balance-max-managed-nearby" -> spawnBalanceMaxManagedNearby = clampInt(value, 1, 300);
                case "passive-caps-enabled" -> passiveCapsEnabled = Boolean.parseBoolean(value);
                case "passive-cap-radius" -> passiveCapRadius = clampInt(value, 16, 192);
                case "vanilla-passive-max-nearby" -> vanillaPassiveMaxNearby = clampInt(value, 1, 200);
                case "dugong-max-nearby" -> dugongMaxNearby = clampInt(value, 1, 100);
                case "block-mariejois-vanilla-passives" -> blockMariejoisVanillaPassives = Boolean.parseBoolean(value);
                case "block-mariejois-dugongs" -> blockMariejoisDugongs = Boolean.parseBoolean(value);
                case "mariejois-spawns-enabled" -> mariejoisSpawnsEnabled = Boolean.parseBoolean(value);
                case "mariejois-cooldown-seconds" -> mariejoisCooldownSeconds = clampInt(value, 5, 180);
                case "mariejois-attempt-chance" -> mariejoisAttemptChance = clampDouble(value, 0.0D, 1.0D);
                case "mariejois-min-radius" -> mariejoisMinRadius = clampInt(value, 12, 96);
                // Bounded below by mariejoisMinRadius as parsed so far, just as with the
                // weak-faction radius.
                case "mariejois-max-radius" -> mariejoisMaxRadius = clampInt(value, mariejoisMinRadius, 128);
                case "mariejois-villager-max-nearby" -> mariejoisVillagerMaxNearby = clampInt(value, 1, 80);
                case "mariejois-celestial-dragon-max-nearby" -> mariejoisCelestialDragonMaxNearby = clampInt(value, 1, 40);
                case "mariejois-villager-weight" -> mariejoisVillagerWeight = clampInt(value, 0, 100);
                case "mariejois-celestial-dragon-weight" -> mariejoisCelestialDragonWeight = clampInt(value, 0, 100);
                case "mariejois-red-line-cooldown-seconds" -> mariejoisRedLineCooldownSeconds = clampInt(value, 1, 180);
                case "mariejois-red-line-attempt-chance" -> mariejoisRedLineAttemptChance = clampDouble(value, 0.0D, 1.0D);
                case "mariejois-red-line-villager-max-nearby" -> mariejoisRedLineVillagerMaxNearby = clampInt(value, 1, 120);
                case "mariejois-red-line-celestial-dragon-max-nearby" -> mariejoisRedLineCelestialDragonMaxNearby = clampInt(value, 1, 120);
                case "mariejois-red-line-villager-weight" -> mariejoisRedLineVillagerWeight = clampInt(value, 0, 100);
                case "mariejois-red-line-celestial-dragon-weight" -> mariejoisRedLineCelestialDragonWeight = clampInt(value, 0, 100);
                // Unknown or misspelled keys are ignored, so the field keeps its previous value.
                default -> {
                }
            }
        }
    }

    /**
     * Integer.parseInt rejects text such as "5.0" or "", and the exception ends the whole parse;
     * in range, e.g. clampInt("250", 1, 200) gives 200 and clampInt("0", 1, 200) gives 1.
     */
    private static int clampInt(String raw, int min, int max) {
        int value = Integer.parseInt(raw);
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Accepts any Double.parseDouble form; e.g. "1.5" with bounds 0..1 gives 1.0 and "-0.2" gives
     * 0.0.
     */
    private static double clampDouble(String raw, double min, double max) {
        double value = Double.parseDouble(raw);
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Text written to a new config file. Its # lines are dropped by parse, and it writes only the
     * separate day and night weak-faction keys, not the shared ones.
     */
    private static String defaultConfig() {
        return "# Controla o equilibrio entre monstros vanilla e NPCs fracos do Mine Piece.\n"
                + "enabled = true\n\n"
                + "# Chave antiga mantida por compatibilidade; o balanceamento por familia e o controle ativo.\n"
                + "vanilla-hostile-keep-chance = 0.65\n\n"
                + "weak-faction-spawns-enabled = true\n"
                + "weak-faction-day-cooldown-seconds = 18\n"
                + "weak-faction-night-cooldown-seconds = 7\n"
                + "weak-faction-day-attempt-chance = 0.35\n"
                + "weak-faction-night-attempt-chance = 0.85\n"
                + "weak-faction-max-nearby = 18\n"
                + "weak-faction-min-group = 3\n"
                + "weak-faction-max-group = 6\n"
                + "weak-faction-min-radius = 24\n"
                + "weak-faction-max-radius = 52\n\n"
                + "# Balanceia spawns automaticos gerados pelo mundo. Nao afeta comando, spawn egg, breeding, nomeados ou persistentes.\n"
                + "spawn-balance-enabled = true\n"
                + "spawn-balance-radius = 96\n"
                + "spawn-balance-mmnm-share = 0.49\n"
                + "spawn-balance-aquaculture-share = 0.21\n"
                + "spawn-balance-vanilla-share = 0.30\n"
                + "spawn-balance-max-managed-nearby = 80\n\n"
                + "# Caps contra excesso de passivos naturais. Nao afeta comando, spawn egg ou breeding.\n"
                + "passive-caps-enabled = true\n"
                + "passive-cap-radius = 96\n"
                + "vanilla-passive-max-nearby = 12\n"
                + "dugong-max-nearby = 10\n\n"
                + "# Chaves antigas mantidas por compatibilidade; o bloqueio duro foi substituido pelo balanceamento.\n"
                + "block-mariejois-vanilla-passives = false\n"
                + "block-mariejois-dugongs = false\n"
                + "mariejois-spawns-enabled = true\n"
                + "mariejois-cooldown-seconds = 12\n"
                + "mariejois-attempt-chance = 0.55\n"
                + "mariejois-min-radius = 24\n"
                + "mariejois-max-radius = 56\n"
                + "mariejois-villager-max-nearby = 12\n"
                + "mariejois-celestial-dragon-max-nearby = 4\n"
                + "mariejois-villager-weight = 8\n"
                + "mariejois-celestial-dragon-weight = 1\n\n"
                + "# Boost forte apenas na Red Line dentro de Mariejois.\n"
                + "mariejois-red-line-cooldown-seconds = 4\n"
                + "mariejois-red-line-attempt-chance = 0.95\n"
                + "mariejois-red-line-villager-max-nearby = 16\n"
                + "mariejois-red-line-celestial-dragon-max-nearby = 24\n"
                + "mariejois-red-line-villager-weight = 1\n"
                + "mariejois-red-line-celestial-dragon-weight = 9\n";
    }
}
