/*
 * Holds one validated, unchangeable set of world-shape and gameplay settings, always built through
 * the nested Builder, whose values are checked by validate() as the constructor runs. toJson
 * writes every field and fromJson reads them back with strict integer and boolean parsing, while
 * CODEC wraps that pair for Mojang's serialization framework. equals, hashCode and fingerprint are
 * all derived from the toJson output. A process-wide active instance starts as legacyDefaults();
 * activate replaces it and then reconfigures UniqueIslandCatalog and clears OnePieceGeography's
 * layout caches, whereas forLevel ignores it and asks the overworld's chunk generator instead.
 */
package br.com.zalrerix.opworldlike;

import br.com.zalrerix.opworldlike.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opworldlike.worldgen.OnePieceGeography;
import br.com.zalrerix.opworldlike.worldgen.UniqueIslandCatalog;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Objects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;

/** Immutable One Piece world settings. */
public final class WorldOptions {
    /**
     * Bounds for the horizontal half-width in blocks; validate() also demands a multiple of 16,
     * and both endpoints meet that.
     */
    public static final int MIN_WORLD_RADIUS = 64_000;
    public static final int MAX_WORLD_RADIUS = 128_000;
    /**
     * Half-height bounds; validate() further caps the maximum at worldRadius, so with a radius of
     * 64_000 the half-height cannot exceed 64_000 even though 96_000 is listed here.
     */
    public static final int MIN_WORLD_HALF_HEIGHT = 32_000;
    public static final int MAX_WORLD_HALF_HEIGHT = 96_000;
    public static final int MAX_MINOR_ISLANDS = 100;
    /**
     * Decoding converts whatever format the Dynamic carries into Gson JSON and hands the object to
     * fromJson; any runtime exception, whether the input is not an object, a key has the wrong
     * type or validation fails, becomes a DataResult error instead of propagating. Encoding wraps
     * toJson in a JsonOps Dynamic.
     */
    public static final Codec<WorldOptions> CODEC = Codec.PASSTHROUGH.comapFlatMap(dynamic -> {
        try {
            return DataResult.success(fromJson(dynamic.convert(JsonOps.INSTANCE).getValue()
                    .getAsJsonObject()));
        } catch (RuntimeException exception) {
            return DataResult.error(() -> "Invalid One Piece world options: " + exception.getMessage());
        }
    }, options -> new Dynamic<>(JsonOps.INSTANCE, options.toJson()));

    /**
     * Volatile so that active() needs no lock and still sees the instance last published by
     * activate; it starts as the legacy layout rather than defaults().
     */
    private static volatile WorldOptions active = legacyDefaults();

    /**
     * Between 1 and 3; layout 1 locks the dimensions and orientation to the legacy values.
     */
    private final int layoutVersion;
    private final boolean northNegative;
    /**
     * Half-width of the world in blocks, kept a multiple of 16.
     */
    private final int worldRadius;
    private final int worldHalfHeight;
    /**
     * Between 0 and the smaller of worldRadius and worldHalfHeight.
     */
    private final int worldCornerRadius;
    private final int minorIslandCount;
    private final boolean claimMode;
    private final boolean publicIslandTeleport;
    private final boolean fastTravelEnabled;
    /**
     * The four fast-travel tiers each lie in 15..60 minutes and never fall below the tier before
     * them, so blue ≤ paradise ≤ special ≤ new world.
     */
    private final int fastTravelBlueMinutes;
    private final int fastTravelParadiseMinutes;
    private final int fastTravelSpecialMinutes;
    private final int fastTravelNewWorldMinutes;
    private final int dominionDoriki;
    private final double firstClaimPoints;
    private final double conquestMinimumPoints;
    private final double conquestAdvantage;
    private final int reviewMinutes;
    /**
     * A percentage, 0 to 100 inclusive.
     */
    private final int weeklyDecayPercent;
    private final double presencePoints;
    private final double blockPlacePoints;
    private final double monsterKillPoints;
    private final double playerKillPoints;
    private final int protectionRadius;
    private final int bossSpawnMinutes;
    private final boolean hazardsEnabled;
    private final boolean borderWrapping;
    private final boolean importedIslands;
    /**
     * Never null, because the Builder setter rejects null; it is stored in JSON by its id()
     * string.
     */
    private final KeepInventoryMode keepInventoryMode;

    /**
     * Copies every builder field first and validates afterwards, because several bounds depend on
     * other fields; an invalid combination therefore throws IllegalArgumentException out of
     * build() and no instance is created.
     */
    private WorldOptions(Builder builder) {
        this.layoutVersion = builder.layoutVersion;
        this.northNegative = builder.northNegative;
        this.worldRadius = builder.worldRadius;
        this.worldHalfHeight = builder.worldHalfHeight;
        this.worldCornerRadius = builder.worldCornerRadius;
        this.minorIslandCount = builder.minorIslandCount;
        this.claimMode = builder.claimMode;
        this.publicIslandTeleport = builder.publicIslandTeleport;
        this.fastTravelEnabled = builder.fastTravelEnabled;
        this.fastTravelBlueMinutes = builder.fastTravelBlueMinutes;
        this.fastTravelParadiseMinutes = builder.fastTravelParadiseMinutes;
        this.fastTravelSpecialMinutes = builder.fastTravelSpecialMinutes;
        this.fastTravelNewWorldMinutes = builder.fastTravelNewWorldMinutes;
        this.dominionDoriki = builder.dominionDoriki;
        this.firstClaimPoints = builder.firstClaimPoints;
        this.conquestMinimumPoints = builder.conquestMinimumPoints;
        this.conquestAdvantage = builder.conquestAdvantage;
        this.reviewMinutes = builder.reviewMinutes;
        this.weeklyDecayPercent = builder.weeklyDecayPercent;
        this.presencePoints = builder.presencePoints;
        this.blockPlacePoints = builder.blockPlacePoints;
        this.monsterKillPoints = builder.monsterKillPoints;
        this.playerKillPoints = builder.playerKillPoints;
        this.protectionRadius = builder.protectionRadius;
        this.bossSpawnMinutes = builder.bossSpawnMinutes;
        this.hazardsEnabled = builder.hazardsEnabled;
        this.borderWrapping = builder.borderWrapping;
        this.importedIslands = builder.importedIslands;
        this.keepInventoryMode = builder.keepInventoryMode;
        validate();
    }

    public int layoutVersion() { return layoutVersion; }
    public boolean northNegative() { return northNegative; }
    public int worldRadius() { return worldRadius; }
    public int worldHalfHeight() { return worldHalfHeight; }
    public int worldCornerRadius() { return worldCornerRadius; }
    public int minorIslandCount() { return minorIslandCount; }
    public boolean claimMode() { return claimMode; }
    public boolean publicIslandTeleport() { return publicIslandTeleport; }
    public boolean fastTravelEnabled() { return fastTravelEnabled; }
    public int fastTravelBlueMinutes() { return fastTravelBlueMinutes; }
    public int fastTravelParadiseMinutes() { return fastTravelParadiseMinutes; }
    public int fastTravelSpecialMinutes() { return fastTravelSpecialMinutes; }
    public int fastTravelNewWorldMinutes() { return fastTravelNewWorldMinutes; }
    public int dominionDoriki() { return dominionDoriki; }
    public double firstClaimPoints() { return firstClaimPoints; }
    public double conquestMinimumPoints() { return conquestMinimumPoints; }
    public double conquestAdvantage() { return conquestAdvantage; }
    public int reviewMinutes() { return reviewMinutes; }
    public int weeklyDecayPercent() { return weeklyDecayPercent; }
    public double presencePoints() { return presencePoints; }
    public double blockPlacePoints() { return blockPlacePoints; }
    public double monsterKillPoints() { return monsterKillPoints; }
    public double playerKillPoints() { return playerKillPoints; }
    public int protectionRadius() { return protectionRadius; }
    public int bossSpawnMinutes() { return bossSpawnMinutes; }
    public boolean hazardsEnabled() { return hazardsEnabled; }
    public boolean borderWrapping() { return borderWrapping; }
    public boolean importedIslands() { return importedIslands; }
    public KeepInventoryMode keepInventoryMode() { return keepInventoryMode; }

    /**
     * Current builder defaults: layout 3, northNegative true, 64_000 by 32_000 with an 8_000
     * corner radius.
     */
    public static WorldOptions defaults() { return new Builder().build(); }
    /**
     * Layout 1 is accepted only with exactly these values plus the builder's default radius of
     * 64_000; changing any of them here would make build() throw.
     */
    public static WorldOptions legacyDefaults() {
        return new Builder().layoutVersion(1).northNegative(false)
                .worldHalfHeight(48_000).worldCornerRadius(12_000).build();
    }

    public static WorldOptions active() { return active; }

    /**
     * Synchronized so that concurrent activations cannot interleave the swap with the catalog and
     * cache updates. The check is by identity, so passing the current instance again does nothing,
     * while an equal but distinct instance still triggers reconfiguration.
     */
    public static synchronized void activate(WorldOptions options) {
        Objects.requireNonNull(options);
        if (active == options) {
            return;
        }
        active = options;
        UniqueIslandCatalog.configure(options);
        OnePieceGeography.clearLayoutCaches();
    }

    /**
     * Returns to the legacy layout, not to defaults(); legacyDefaults() builds a new instance on
     * each call, so the identity check in activate never skips this reset.
     */
    public static void resetActive() { activate(legacyDefaults()); }

    /**
     * Works only for a ServerLevel whose overworld uses OnePieceChunkGenerator; any other
     * accessor, a null overworld or a different generator yields legacyDefaults(), and the active
     * instance is never consulted.
     */
    public static WorldOptions forLevel(LevelAccessor level) {
        if (level instanceof ServerLevel serverLevel) {
            // The level called overworld is reached through m_7654_() and then m_129783_(), and it
            // may be null, hence the check on the next line.
            ServerLevel overworld = serverLevel.m_7654_().m_129783_();
            if (overworld != null && overworld.m_7726_().m_8481_() instanceof OnePieceChunkGenerator generator) {
                return generator.worldOptions();
            }
        }
        return legacyDefaults();
    }

    /**
     * Gives a Builder preloaded with these values, so a changed variant can be made while this
     * instance stays untouched.
     */
    public Builder toBuilder() { return new Builder(this); }

    /**
     * Writes all 29 fields under the same key names fromJson reads, in a fixed insertion order;
     * fingerprint hashes the string form, so reordering or renaming keys changes every
     * fingerprint.
     */
    public JsonObject toJson() {
        JsonObject result = new JsonObject();
        result.addProperty("layoutVersion", layoutVersion);
        result.addProperty("northNegative", northNegative);
        result.addProperty("worldRadius", worldRadius);
        result.addProperty("worldHalfHeight", worldHalfHeight);
        result.addProperty("worldCornerRadius", worldCornerRadius);
        result.addProperty("minorIslandCount", minorIslandCount);
        result.addProperty("claimMode", claimMode);
        result.addProperty("publicIslandTeleport", publicIslandTeleport);
        result.addProperty("fastTravelEnabled", fastTravelEnabled);
        result.addProperty("fastTravelBlueMinutes", fastTravelBlueMinutes);
        result.addProperty("fastTravelParadiseMinutes", fastTravelParadiseMinutes);
        result.addProperty("fastTravelSpecialMinutes", fastTravelSpecialMinutes);
        result.addProperty("fastTravelNewWorldMinutes", fastTravelNewWorldMinutes);
        result.addProperty("dominionDoriki", dominionDoriki);
        result.addProperty("firstClaimPoints", firstClaimPoints);
        result.addProperty("conquestMinimumPoints", conquestMinimumPoints);
        result.addProperty("conquestAdvantage", conquestAdvantage);
        result.addProperty("reviewMinutes", reviewMinutes);
        result.addProperty("weeklyDecayPercent", weeklyDecayPercent);
        result.addProperty("presencePoints", presencePoints);
        result.addProperty("blockPlacePoints", blockPlacePoints);
        result.addProperty("monsterKillPoints", monsterKillPoints);
        result.addProperty("playerKillPoints", playerKillPoints);
        result.addProperty("protectionRadius", protectionRadius);
        result.addProperty("bossSpawnMinutes", bossSpawnMinutes);
        result.addProperty("hazardsEnabled", hazardsEnabled);
        result.addProperty("borderWrapping", borderWrapping);
        result.addProperty("importedIslands", importedIslands);
        // Stored as the enum's id() string, which fromJson turns back through
        // KeepInventoryMode.parse.
        result.addProperty("keepInventoryMode", keepInventoryMode.id());
        return result;
    }

    /**
     * Missing keys keep the Builder defaults, except layoutVersion, which becomes 2 rather than
     * the Builder's 3. Older saved JSON without that key therefore keeps layout 2 while every
     * other setting takes today's defaults. Every value still passes through validate() in
     * build(), so bad input throws IllegalArgumentException, as does a fraction or a non-number in
     * an integer key. Any other key holding the wrong JSON type throws Gson's own runtime exception.
     */
    public static WorldOptions fromJson(JsonObject json) {
        Builder builder = new Builder().layoutVersion(2);
        if (json.has("layoutVersion")) builder.layoutVersion(integerValue(json, "layoutVersion"));
        if (json.has("northNegative")) builder.northNegative(booleanValue(json, "northNegative"));
        if (json.has("worldRadius")) builder.worldRadius(integerValue(json, "worldRadius"));
        if (json.has("worldHalfHeight")) builder.worldHalfHeight(integerValue(json, "worldHalfHeight"));
        if (json.has("worldCornerRadius")) builder.worldCornerRadius(integerValue(json, "worldCornerRadius"));
        if (json.has("minorIslandCount")) builder.minorIslandCount(integerValue(json, "minorIslandCount"));
        if (json.has("claimMode")) builder.claimMode(booleanValue(json, "claimMode"));
        if (json.has("publicIslandTeleport")) builder.publicIslandTeleport(booleanValue(json, "publicIslandTeleport"));
        if (json.has("fastTravelEnabled")) builder.fastTravelEnabled(booleanValue(json, "fastTravelEnabled"));
        if (json.has("fastTravelBlueMinutes")) builder.fastTravelBlueMinutes(integerValue(json, "fastTravelBlueMinutes"));
        if (json.has("fastTravelParadiseMinutes")) builder.fastTravelParadiseMinutes(integerValue(json, "fastTravelParadiseMinutes"));
        if (json.has("fastTravelSpecialMinutes")) builder.fastTravelSpecialMinutes(integerValue(json, "fastTravelSpecialMinutes"));
        if (json.has("fastTravelNewWorldMinutes")) builder.fastTravelNewWorldMinutes(integerValue(json, "fastTravelNewWorldMinutes"));
        if (json.has("dominionDoriki")) builder.dominionDoriki(integerValue(json, "dominionDoriki"));
        // Double keys go straight through Gson's getAsDouble without the integer check; range() in
        // validate() later rejects NaN, infinities and values outside their bounds.
        if (json.has("firstClaimPoints")) builder.firstClaimPoints(json.get("firstClaimPoints").getAsDouble());
        if (json.has("conquestMinimumPoints")) builder.conquestMinimumPoints(json.get("conquestMinimumPoints").getAsDouble());
        if (json.has("conquestAdvantage")) builder.conquestAdvantage(json.get("conquestAdvantage").getAsDouble());
        if (json.has("reviewMinutes")) builder.reviewMinutes(integerValue(json, "reviewMinutes"));
        if (json.has("weeklyDecayPercent")) builder.weeklyDecayPercent(integerValue(json, "weeklyDecayPercent"));
        if (json.has("presencePoints")) builder.presencePoints(json.get("presencePoints").getAsDouble());
        if (json.has("blockPlacePoints")) builder.blockPlacePoints(json.get("blockPlacePoints").getAsDouble());
        if (json.has("monsterKillPoints")) builder.monsterKillPoints(json.get("monsterKillPoints").getAsDouble());
        if (json.has("playerKillPoints")) builder.playerKillPoints(json.get("playerKillPoints").getAsDouble());
        if (json.has("protectionRadius")) builder.protectionRadius(integerValue(json, "protectionRadius"));
        if (json.has("bossSpawnMinutes")) builder.bossSpawnMinutes(integerValue(json, "bossSpawnMinutes"));
        if (json.has("hazardsEnabled")) builder.hazardsEnabled(booleanValue(json, "hazardsEnabled"));
        if (json.has("borderWrapping")) builder.borderWrapping(booleanValue(json, "borderWrapping"));
        if (json.has("importedIslands")) builder.importedIslands(booleanValue(json, "importedIslands"));
        if (json.has("keepInventoryMode")) {
            builder.keepInventoryMode(KeepInventoryMode.parse(json.get("keepInventoryMode").getAsString()));
        }
        // build() runs validate(), so input such as layoutVersion 1 together with worldRadius
        // 70_000 throws here, even though each value parsed on its own.
        return builder.build();
    }

    /**
     * Accepts only numeric primitives that are finite, whole and inside the int range, then casts.
     * For example 64000.0 gives 64000, 1.5 fails the rint test, and 3e9 is above Integer.MAX_VALUE
     * and is rejected instead of being clamped. A string such as "5" is refused even though Gson
     * could parse it.
     */
    private static int integerValue(JsonObject json, String name) {
        // A nested object, array or JSON null is not a JsonPrimitive and fails in Gson's cast
        // before any check here runs.
        JsonPrimitive primitive = json.getAsJsonPrimitive(name);
        if (!primitive.isNumber()) throw new IllegalArgumentException(name + " must be an integer");
        double value = primitive.getAsDouble();
        if (!Double.isFinite(value) || value != Math.rint(value)
                || value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new IllegalArgumentException(name + " must be an integer");
        }
        return (int) value;
    }

    /**
     * Accepts JSON true and false, or the numbers 0 and 1 as false and true; strings and every
     * other number are rejected.
     */
    private static boolean booleanValue(JsonObject json, String name) {
        JsonPrimitive primitive = json.getAsJsonPrimitive(name);
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isNumber()) {
            int value = primitive.getAsInt();
            // getAsInt truncates, so the double is compared back against it: 1.0 passes as 1,
            // while 1.5 truncates to 1 but differs from 1.5 and is rejected, and 2 passes the
            // comparison but is neither 0 nor 1.
            if (primitive.getAsDouble() == value && (value == 0 || value == 1)) {
                return value == 1;
            }
        }
        throw new IllegalArgumentException(name + " must be a boolean");
    }

    /**
     * Lowercase hex of the SHA-256 digest of the UTF-8 bytes of toJson().toString(), 64 characters
     * long; instances that are equal under equals produce the same JSON text and therefore the
     * same fingerprint.
     */
    public String fingerprint() {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(toJson().toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * Every int and double check goes through range(double...), since widening an int to a double
     * is exact. Checks run in order, so the first bad field supplies the message.
     */
    private void validate() {
        range("layoutVersion", layoutVersion, 1, 3);
        range("worldRadius", worldRadius, MIN_WORLD_RADIUS, MAX_WORLD_RADIUS);
        // The upper bound follows the radius: with worldRadius 80_000 the half-height may be
        // 32_000 to 80_000, and with 128_000 the cap is 96_000.
        range("worldHalfHeight", worldHalfHeight, MIN_WORLD_HALF_HEIGHT, Math.min(worldRadius, MAX_WORLD_HALF_HEIGHT));
        // With the defaults of 64_000 and 32_000, the corner radius may be 0 to 32_000.
        range("worldCornerRadius", worldCornerRadius, 0, Math.min(worldRadius, worldHalfHeight));
        range("minorIslandCount", minorIslandCount, 0, MAX_MINOR_ISLANDS);
        range("dominionDoriki", dominionDoriki, 0, 100_000);
        range("firstClaimPoints", firstClaimPoints, 1, 1_000_000);
        range("conquestMinimumPoints", conquestMinimumPoints, 1, 1_000_000);
        range("conquestAdvantage", conquestAdvantage, 1.0, 10.0);
        range("reviewMinutes", reviewMinutes, 1, 24 * 60);
        range("weeklyDecayPercent", weeklyDecayPercent, 0, 100);
        range("presencePoints", presencePoints, 0, 1_000_000);
        range("blockPlacePoints", blockPlacePoints, 0, 1_000_000);
        range("monsterKillPoints", monsterKillPoints, 0, 1_000_000);
        range("playerKillPoints", playerKillPoints, 0, 1_000_000);
        range("protectionRadius", protectionRadius, 4, 128);
        range("bossSpawnMinutes", bossSpawnMinutes, 0, 24 * 60);
        range("fastTravelBlueMinutes", fastTravelBlueMinutes, 15, 60);
        // Each tier's minimum is the tier before it, so blue set to 20 forces paradise to at least
        // 20; the defaults 15, 30, 45 and 60 pass.
        range("fastTravelParadiseMinutes", fastTravelParadiseMinutes, fastTravelBlueMinutes, 60);
        range("fastTravelSpecialMinutes", fastTravelSpecialMinutes, fastTravelParadiseMinutes, 60);
        range("fastTravelNewWorldMinutes", fastTravelNewWorldMinutes, fastTravelSpecialMinutes, 60);
        // 64_000 is 4_000 times 16 and passes; 64_008 would fail.
        if (worldRadius % 16 != 0 || worldHalfHeight % 16 != 0) {
            throw new IllegalArgumentException("World half-width and half-height must be multiples of 16 blocks.");
        }
        // Layout 1 admits only the geometry legacyDefaults() produces; the message's 128000 x
        // 96000 is twice the radius by twice the half-height.
        if (layoutVersion == 1 && (northNegative
                || worldRadius != 64_000 || worldHalfHeight != 48_000 || worldCornerRadius != 12_000)) {
            throw new IllegalArgumentException("The historical layout has fixed dimensions (128000 x 96000) and "
                    + "orientation. Select Compact to customize the map.");
        }
    }

    /**
     * isFinite is checked first because every comparison with NaN is false, so NaN would otherwise
     * pass both bound tests.
     */
    private static void range(String name, double value, double minimum, double maximum) {
        if (!Double.isFinite(value) || value < minimum || value > maximum) {
            throw new IllegalArgumentException(name + " must be between " + minimum + " and " + maximum);
        }
    }

    /**
     * Compares the JSON forms, so every field, including doubles and the inventory mode id, takes
     * part; a new JSON object is built on each call.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof WorldOptions options && toJson().equals(options.toJson());
    }

    @Override
    public int hashCode() { return toJson().hashCode(); }

    /**
     * Mutable staging area whose field defaults are the layout 3 settings that defaults() returns;
     * nothing is checked until build().
     */
    public static final class Builder {
        private int layoutVersion = 3;
        private boolean northNegative = true;
        /**
         * This default is also the one radius that layout 1 accepts, which is why legacyDefaults()
         * leaves it unset.
         */
        private int worldRadius = 64_000;
        private int worldHalfHeight = 32_000;
        private int worldCornerRadius = 8_000;
        private int minorIslandCount = 25;
        private boolean claimMode = false;
        private boolean publicIslandTeleport = true;
        private boolean fastTravelEnabled = true;
        private int fastTravelBlueMinutes = 15;
        private int fastTravelParadiseMinutes = 30;
        private int fastTravelSpecialMinutes = 45;
        private int fastTravelNewWorldMinutes = 60;
        private int dominionDoriki = 5_000;
        private double firstClaimPoints = 100.0;
        private double conquestMinimumPoints = 500.0;
        private double conquestAdvantage = 1.15;
        private int reviewMinutes = 120;
        private int weeklyDecayPercent = 20;
        private double presencePoints = 1.0;
        private double blockPlacePoints = 0.25;
        private double monsterKillPoints = 5.0;
        private double playerKillPoints = 100.0;
        private int protectionRadius = 64;
        private int bossSpawnMinutes = 10;
        private boolean hazardsEnabled = true;
        private boolean borderWrapping = true;
        private boolean importedIslands = true;
        private KeepInventoryMode keepInventoryMode = KeepInventoryMode.FALSE;

        public Builder() {}

        /**
         * Copies every field, so calling build() on an unchanged copy gives an instance equal to
         * the source.
         */
        public Builder(WorldOptions source) {
            layoutVersion = source.layoutVersion;
            northNegative = source.northNegative;
            worldRadius = source.worldRadius;
            worldHalfHeight = source.worldHalfHeight;
            worldCornerRadius = source.worldCornerRadius;
            minorIslandCount = source.minorIslandCount;
            claimMode = source.claimMode;
            publicIslandTeleport = source.publicIslandTeleport;
            fastTravelEnabled = source.fastTravelEnabled;
            fastTravelBlueMinutes = source.fastTravelBlueMinutes;
            fastTravelParadiseMinutes = source.fastTravelParadiseMinutes;
            fastTravelSpecialMinutes = source.fastTravelSpecialMinutes;
            fastTravelNewWorldMinutes = source.fastTravelNewWorldMinutes;
            dominionDoriki = source.dominionDoriki;
            firstClaimPoints = source.firstClaimPoints;
            conquestMinimumPoints = source.conquestMinimumPoints;
            conquestAdvantage = source.conquestAdvantage;
            reviewMinutes = source.reviewMinutes;
            weeklyDecayPercent = source.weeklyDecayPercent;
            presencePoints = source.presencePoints;
            blockPlacePoints = source.blockPlacePoints;
            monsterKillPoints = source.monsterKillPoints;
            playerKillPoints = source.playerKillPoints;
            protectionRadius = source.protectionRadius;
            bossSpawnMinutes = source.bossSpawnMinutes;
            hazardsEnabled = source.hazardsEnabled;
            borderWrapping = source.borderWrapping;
            importedIslands = source.importedIslands;
            keepInventoryMode = source.keepInventoryMode;
        }

        /**
         * Setters store values without checks, so related fields can be set in any order, for
         * example raising the radius after the half-height; validation happens only in build().
         */
        public Builder layoutVersion(int value) { layoutVersion = value; return this; }
        public Builder northNegative(boolean value) { northNegative = value; return this; }
        public Builder worldRadius(int value) { worldRadius = value; return this; }
        public Builder worldHalfHeight(int value) { worldHalfHeight = value; return this; }
        public Builder worldCornerRadius(int value) { worldCornerRadius = value; return this; }
        public Builder minorIslandCount(int value) { minorIslandCount = value; return this; }
        public Builder claimMode(boolean value) { claimMode = value; return this; }
        public Builder publicIslandTeleport(boolean value) { publicIslandTeleport = value; return this; }
        public Builder fastTravelEnabled(boolean value) { fastTravelEnabled = value; return this; }
        public Builder fastTravelBlueMinutes(int value) { fastTravelBlueMinutes = value; return this; }
        public Builder fastTravelParadiseMinutes(int value) { fastTravelParadiseMinutes = value; return this; }
        public Builder fastTravelSpecialMinutes(int value) { fastTravelSpecialMinutes = value; return this; }
        public Builder fastTravelNewWorldMinutes(int value) { fastTravelNewWorldMinutes = value; return this; }
        public Builder dominionDoriki(int value) { dominionDoriki = value; return this; }
        public Builder firstClaimPoints(double value) { firstClaimPoints = value; return this; }
        public Builder conquestMinimumPoints(double value) { conquestMinimumPoints = value; return this; }
        public Builder conquestAdvantage(double value) { conquestAdvantage = value; return this; }
        public Builder reviewMinutes(int value) { reviewMinutes = value; return this; }
        public Builder weeklyDecayPercent(int value) { weeklyDecayPercent = value; return this; }
        public Builder presencePoints(double value) { presencePoints = value; return this; }
        public Builder blockPlacePoints(double value) { blockPlacePoints = value; return this; }
        public Builder monsterKillPoints(double value) { monsterKillPoints = value; return this; }
        public Builder playerKillPoints(double value) { playerKillPoints = value; return this; }
        public Builder protectionRadius(int value) { protectionRadius = value; return this; }
        public Builder bossSpawnMinutes(int value) { bossSpawnMinutes = value; return this; }
        public Builder hazardsEnabled(boolean value) { hazardsEnabled = value; return this; }
        public Builder borderWrapping(boolean value) { borderWrapping = value; return this; }
        public Builder importedIslands(boolean value) { importedIslands = value; return this; }
        public Builder keepInventoryMode(KeepInventoryMode value) {
            // Unlike the other setters, this rejects null immediately rather than waiting for
            // build().
            keepInventoryMode = Objects.requireNonNull(value);
            return this;
        }

        /**
         * Each call builds a fresh instance; since activate compares by identity, activating two
         * builds of the same settings reconfigures both times.
         */
        public WorldOptions build() { return new WorldOptions(this); }
    }
}
