/*
 * Reads three world-shape sizes from a small key = value file under the config folder, and creates
 * that file with defaults when it is absent. loadOrCreate first checks whether the file is a
 * generated one carrying an older default radius. If so, it rewrites the file and uses the
 * defaults; otherwise parse reads the keys and clamps them. The results live in static fields
 * exposed by the getters, and any read or parse error logs a warning and leaves those fields
 * unchanged.
 */
package br.com.zalrerix.opworldlike;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Minimal TOML reader for the world layout dimensions. */
public final class WorldLayoutConfig {
	public static final int DEFAULT_WORLD_RADIUS = 64000;
	public static final int DEFAULT_WORLD_HALF_HEIGHT = 48000;
	public static final int DEFAULT_WORLD_CORNER_RADIUS = 12000;
	/**
	 * Radius values that older generated files carried; finding one of them triggers a rewrite to
	 * the current defaults.
	 */
	private static final List<Integer> LEGACY_DEFAULT_WORLD_RADII = List.of(12500, 15000, 48000);
	/**
	 * These minimums equal the defaults, so a configured value can only enlarge the world.
	 */
	public static final int MIN_WORLD_RADIUS = 64000;
	public static final int MIN_WORLD_HALF_HEIGHT = 48000;
	private static final Path CONFIG_PATH =
			Path.of("config", "opworldlike", "world-layout.toml");

	private static int worldRadius = DEFAULT_WORLD_RADIUS;
	private static int worldHalfHeight = DEFAULT_WORLD_HALF_HEIGHT;
	private static int worldCornerRadius = DEFAULT_WORLD_CORNER_RADIUS;

	private WorldLayoutConfig() {}

	public static void loadOrCreate() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			if (Files.notExists(CONFIG_PATH)) {
				Files.writeString(CONFIG_PATH, defaultConfig(), StandardCharsets.UTF_8);
			}
			List<String> lines = Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8);
			// Migration sets the fields itself, so parsing is skipped whenever it runs.
			if (migrateGeneratedDefault(lines)) return;
			parse(lines);
		} catch (IOException | RuntimeException ex) {
			OmpWorld.LOGGER.warn(
					"Could not load world layout config {}; using defaults.",
					CONFIG_PATH,
					ex);
		}
	}

	public static int worldRadius() {
		return worldRadius;
	}

	public static int worldHalfHeight() {
		return worldHalfHeight;
	}

	public static int worldCornerRadius() {
		return worldCornerRadius;
	}

	private static void parse(List<String> lines) {
		int configuredRadius = DEFAULT_WORLD_RADIUS;
		int configuredHalfHeight = DEFAULT_WORLD_HALF_HEIGHT;
		int configuredCornerRadius = DEFAULT_WORLD_CORNER_RADIUS;
		for (String raw : lines) {
			// Text after the first # is treated as a comment. Lines without = are ignored, and
			// unknown keys are skipped.
			String line = raw.split("#", 2)[0].trim();
			if (line.isBlank() || !line.contains("=")) continue;
			String[] parts = line.split("=", 2);
			String key = parts[0].trim();
			// Quotes are stripped, so world-radius = "70000" parses the same as 70000.
			String value = parts[1].trim().replace("\"", "");
			if ("world-radius".equals(key)) {
				configuredRadius = Integer.parseInt(value);
			} else if ("world-half-height".equals(key)) {
				configuredHalfHeight = Integer.parseInt(value);
			} else if ("world-corner-radius".equals(key)) {
				configuredCornerRadius = Integer.parseInt(value);
			}
		}
		if (configuredRadius < MIN_WORLD_RADIUS) {
			OmpWorld.LOGGER.warn(
					"world-radius={} is below the minimum {}; using {}.",
					configuredRadius,
					MIN_WORLD_RADIUS,
					MIN_WORLD_RADIUS);
			configuredRadius = MIN_WORLD_RADIUS;
		}
		if (configuredHalfHeight < MIN_WORLD_HALF_HEIGHT) {
			OmpWorld.LOGGER.warn(
					"world-half-height={} is below the minimum {}; using {}.",
					configuredHalfHeight,
					MIN_WORLD_HALF_HEIGHT,
					MIN_WORLD_HALF_HEIGHT);
			configuredHalfHeight = MIN_WORLD_HALF_HEIGHT;
		}
		// Half-height may not exceed the radius, and the corner radius is held between 0 and the
		// smaller side. For example, radius 70000, half-height 80000 and corner 90000 become
		// 70000, 70000 and 70000, while a corner of -5 becomes 0.
		configuredHalfHeight = Math.min(configuredHalfHeight, configuredRadius);
		configuredCornerRadius = Math.max(0, Math.min(configuredCornerRadius, Math.min(configuredRadius, configuredHalfHeight)));
		// The fields are assigned only after every line has parsed, so a failure midway leaves the
		// old values intact.
		worldRadius = configuredRadius;
		worldHalfHeight = configuredHalfHeight;
		worldCornerRadius = configuredCornerRadius;
	}

	private static boolean migrateGeneratedDefault(List<String> lines) throws IOException {
		Integer legacyRadius = generatedLegacyRadius(lines);
		if (legacyRadius == null) return false;
		worldRadius = DEFAULT_WORLD_RADIUS;
		worldHalfHeight = DEFAULT_WORLD_HALF_HEIGHT;
		worldCornerRadius = DEFAULT_WORLD_CORNER_RADIUS;
		Files.writeString(CONFIG_PATH, defaultConfig(), StandardCharsets.UTF_8);
		OmpWorld.LOGGER.info(
				"Updated generated world-radius from {} to {}.", legacyRadius, DEFAULT_WORLD_RADIUS);
		return true;
	}

	/**
	 * Returns a legacy radius only when every non-blank line starts with world-radius; any other
	 * key returns null, so a file the user has extended is never rewritten. With "world-radius =
	 * 15000", the line with spaces removed matches the legacy value 15000.
	 */
	private static Integer generatedLegacyRadius(List<String> lines) {
		Integer foundRadius = null;
		for (String raw : lines) {
			String line = raw.split("#", 2)[0].trim();
			if (line.isBlank()) continue;
			if (!line.startsWith("world-radius")) return null;
			String compact = line.replace(" ", "");
			for (int legacyRadius : LEGACY_DEFAULT_WORLD_RADII) {
				if (compact.equals("world-radius=" + legacyRadius)) foundRadius = legacyRadius;
			}
		}
		return foundRadius;
	}

	/**
	 * The text is built from the default constants, so the written file always matches them.
	 */
	private static String defaultConfig() {
		return "# One Piece world dimensions in blocks. Width remains 128000 blocks.\n"
				+ "# The compact v11 navigable area is 128000 x 96000 with rounded corners.\n"
				+ "world-radius = " + DEFAULT_WORLD_RADIUS + "\n"
				+ "world-half-height = " + DEFAULT_WORLD_HALF_HEIGHT + "\n"
				+ "world-corner-radius = " + DEFAULT_WORLD_CORNER_RADIUS + "\n";
	}
}
