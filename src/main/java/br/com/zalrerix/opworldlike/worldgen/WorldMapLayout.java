/*
 * Loads three bundled CSV tables when the class initialises: layout entries, footprint bounds and
 * spaced Blue centres. It uses them to move islands to positions that fit the chosen world radius,
 * half height, corner rounding and north direction. project and translationForGroup both go
 * through cachedTranslation, which computes whole-chunk offsets for every entry at once for one
 * WorldOptions instance and keeps only the latest set. validate reruns the same translation per
 * bounds row and checks boundary fit, Blue clearance and pairwise overlap, caching the resulting
 * message by options fingerprint. A null resource stream or a malformed table makes class
 * initialisation fail with IllegalStateException.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.WorldOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the bundled compact world layout and projects island positions onto the selected world size.
 *
 * <p>Chunk offsets are computed from the layout entries for each set of world options and cached.</p>
 */
public final class WorldMapLayout {
    private static final String RESOURCE = "data/opworldlike/world_layout/compact_v12.csv";
    /**
     * Ids here are pushed outward by the growth of the world radius instead of being scaled. In
     * validation they skip the Red Line side check and the 500-block inset.
     */
    private static final Set<String> SEAM_GROUPS = Set.of("tequila_wolf", "rum_wolf", "vodka_wolf", "bourbon_wolf",
            "fishman_island", "mariejois");
    /**
     * Must stay declared before BOUNDS, because loadBounds compares its ids against this map
     * during static initialisation.
     */
    private static final Map<String, Entry> ENTRIES = load();
    /**
     * Volatile so the unsynchronised first read in cachedTranslation sees a fully built cache
     * published by another thread.
     */
    private static volatile ProjectionCache projectionCache;
    /**
     * Must be initialised after ENTRIES and before BLUES, since loadBlues derives its expected id
     * set from this list.
     */
    private static final List<Bounds> BOUNDS = loadBounds();
    /** Minimum open water kept around Blue island footprints. */
    public static final int BLUE_COAST_CLEARANCE = 2_500;
    // Spaced Blue island centres, used from layout version 3 on.
    private static final Map<String, BlueEntry> BLUES = loadBlues();

    /**
     * Access-ordered LinkedHashMap, so eviction drops the least recently used fingerprint.
     * Wrapping it in synchronizedMap makes computeIfAbsent run under the map lock.
     */
    private static final Map<String, String> VALIDATION_CACHE = Collections.synchronizedMap(
            new LinkedHashMap<>(128, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    // Evicts once a 129th fingerprint is inserted.
                    return size() > 128;
                }
            });

    private WorldMapLayout() {
    }

    /**
     * Returns an island relocated for the options, or the same instance when nothing changes.
     * Non-extracted sources and sources seen with imports enabled return unchanged if the layout
     * version is 1 or lower or the id has no layout entry.
     */
    public static IslandDefinition project(IslandDefinition source, WorldOptions options) {
        boolean extracted = source.extracted() && options.importedIslands();
        // Extracted islands whose import is switched off are regenerated, so their kind is forced
        // to CANONICAL_GENERATED and their extracted flag is cleared.
        IslandKind kind = source.extracted() && !options.importedIslands()
                ? IslandKind.CANONICAL_GENERATED
                : source.kind();

        if (options.layoutVersion() <= 1 || !ENTRIES.containsKey(source.id())) {
            if (extracted == source.extracted()) {
                return source;
            }
        }
        Entry entry = ENTRIES.get(source.id());
        // A zero offset covers the case where an extracted island must be rebuilt with a cleared
        // flag but has no layout entry or uses the legacy layout.
        ChunkOffset offset = options.layoutVersion() <= 1 || entry == null
                ? new ChunkOffset(0, 0)
                : cachedTranslation(entry, options);
        // From version 2 on, the centre restarts from the layout entry's source position rather
        // than the source definition. Each chunk offset adds 16 blocks.
        return new IslandDefinition(source.id(), source.displayName(), source.theme(),
                (options.layoutVersion() > 1 && entry != null
                        ? entry.sourceX()
                        : source.centerX()) + offset.dxChunks() * 16,
                (options.layoutVersion() > 1 && entry != null
                        ? entry.sourceZ()
                        : source.centerZ()) + offset.dzChunks() * 16,
                source.radius(), source.size(), source.region(),
                source.claimable(), source.starterIsland(), extracted,
                source.biomeProfile(), kind, source.layer());
    }

    /** Returns the exact chunk-aligned vector applied to a canonical imported-island group. */
    public static ChunkOffset translationForGroup(String groupId, WorldOptions options) {
        // Legacy layouts keep every group where it was authored.
        if (options.layoutVersion() <= 1) return new ChunkOffset(0, 0);
        Entry entry = ENTRIES.get(groupId);
        if (entry == null) throw new IllegalArgumentException("Unknown canonical imported island group: " + groupId);
        return cachedTranslation(entry, options);
    }

    /**
     * Double-checked locking: the fast path reads the volatile field once, and the synchronised
     * block rechecks it so only one thread rebuilds offsets for a new options object.
     */
    private static ChunkOffset cachedTranslation(Entry entry, WorldOptions options) {
        // The cache is keyed by the options instance itself, not by its fingerprint.
        ProjectionCache cached = projectionCache;
        if (cached == null || cached.options() != options) {
            synchronized (WorldMapLayout.class) {
                cached = projectionCache;
                if (cached == null || cached.options() != options) {
                    Map<String, ChunkOffset> offsets = new LinkedHashMap<>();
                    // Every entry is translated in one pass, so later lookups for other ids under
                    // the same options are served from the cache.
                    for (Entry value : ENTRIES.values()) offsets.put(value.id(), translation(value, options));
                    cached = new ProjectionCache(options, Map.copyOf(offsets));
                    projectionCache = cached;
                }
            }
        }
        return cached.offsets().get(entry.id());
    }

    /**
     * Computes the chunk offset from an entry's source centre to its target centre. For a non-seam
     * entry at sourceX 10000 in a 96000 radius world, the target X is 10000 × 1.5 = 15000. The
     * offset is (15000 − 10000) / 16 = 312.5, which rounds to 313 chunks.
     */
    private static ChunkOffset translation(Entry entry, WorldOptions options) {
        // From version 3, Blue islands start from their spaced centre instead of the compact
        // source position.
        BlueEntry blue = options.layoutVersion() >= 3 ? BLUES.get(entry.id()) : null;
        double baseX = blue == null ? entry.sourceX() : blue.x;
        // Seam groups shift by the radius change instead of scaling. sourceX −50000 with radius
        // 96000 gives −50000 − 32000 = −82000. An entry at x 0 does not move, because signum(0) is
        // 0.
        double desiredX = SEAM_GROUPS.contains(entry.id())
                ? entry.sourceX() + Math.signum(entry.sourceX()) * (options.worldRadius() - 64_000)
                : baseX * (options.worldRadius() / 64_000.0);
        double desiredZ = blue == null ? entry.compactZ() : blue.z;
        // Distances within 7000 of the equator keep their value. The remainder is rescaled from a
        // 25000 span to the space left above 7000. With a half height of 20000, a Z of 17000
        // becomes 7000 + 10000 × 13000 / 25000 = 12200.
        if (Math.abs(desiredZ) > 7_000.0) {
            desiredZ = Math.copySign(7_000.0 + (Math.abs(desiredZ) - 7_000.0)
                    * (options.worldHalfHeight() - 7_000.0) / 25_000.0, desiredZ);
        }
        if (options.northNegative()) desiredZ = -desiredZ;
        // Round to whole chunks.
        return new ChunkOffset(Math.toIntExact(Math.round((desiredX - entry.sourceX()) / 16.0)),
                Math.toIntExact(Math.round((desiredZ - entry.sourceZ()) / 16.0)));
    }

    /**
     * Throws IllegalArgumentException carrying the first problem found. An empty cached string
     * means the options passed.
     */
    public static void validate(WorldOptions options) {
        if (options.layoutVersion() <= 1) return;
        String problem = VALIDATION_CACHE.computeIfAbsent(options.fingerprint(),
                ignored -> validationProblem(options));
        if (!problem.isEmpty()) throw new IllegalArgumentException(problem);
    }

    private static String validationProblem(WorldOptions options) {
        List<ProjectedBounds> projected = new ArrayList<>(BOUNDS.size());
        for (Bounds bounds : BOUNDS) {
            Entry entry = ENTRIES.get(bounds.id());
            // Calls translation directly rather than the shared cache, so validating candidate
            // options does not replace the cached offsets used by project.
            ChunkOffset offset = translation(entry, options);
            int centerX = entry.sourceX() + offset.dxChunks() * 16;
            int centerZ = entry.sourceZ() + offset.dzChunks() * 16;
            // From version 3, Blue islands must clear the Calm Belts. Seam groups are checked only
            // against the coast, while the rest are also kept away from the central and edge Red
            // Lines.
            if (options.layoutVersion() >= 3 && bounds.region().endsWith("_BLUE")) {
                int halfWidth = footprintHalfWidth(bounds, entry);
                int halfDepth = footprintHalfDepth(bounds, entry);
                boolean fits = SEAM_GROUPS.contains(bounds.id())
                        ? hasBlueCoastClearance(centerX, centerZ, halfWidth, halfDepth, options)
                        : fitsBlueIsland(centerX, centerZ, halfWidth, halfDepth, options);
                if (!fits) {
                    return "The selected geography puts " + bounds.id()
                            + " too close to a Calm Belt or Red Line.";
                }
            }
            // Blue islands outside the seam groups keep an extra margin from the rounded edge.
            int inset = bounds.region().endsWith("BLUE") && !SEAM_GROUPS.contains(bounds.id()) ? 500 : 0;
            // These two ids are exempt from the rounded-boundary centre check.
            if (!Set.of("fishman_island", "mariejois").contains(bounds.id())
                    && !insideRounded(centerX, centerZ, bounds.radius() + inset, options)) {
                return "The selected map size/corners cut off " + bounds.id()
                        + ". Reduce rounded corners or increase north-south size.";
            }
            if (options.importedIslands() && bounds.imported()) {
                // Each of the four corners of an imported island's source box, shifted by the same
                // offset, must lie inside the rounded boundary with no inset.
                for (int x : new int[] {bounds.minX(), bounds.maxX()}) {
                    for (int z : new int[] {bounds.minZ(), bounds.maxZ()}) {
                        if (!insideRounded(x + offset.dxChunks() * 16, z + offset.dzChunks() * 16, 0, options)) {
                            return "Imported island " + bounds.id()
                                    + " does not fit the selected rounded boundary.";
                        }
                    }
                }
            }
            projected.add(new ProjectedBounds(bounds, centerX, centerZ));
        }
        // Every unordered pair is compared once. fishman_island is excluded from all pair checks.
        for (int i = 0; i < projected.size(); i++) {
            ProjectedBounds a = projected.get(i);
            if (a.bounds().id().equals("fishman_island")) continue;
            for (int j = i + 1; j < projected.size(); j++) {
                ProjectedBounds b = projected.get(j);
                if (b.bounds().id().equals("fishman_island")) continue;
                // A surface island and a sea-floor island may share space, so such pairs are never
                // reported as overlapping.
                if ((a.bounds().layer().equals("SURFACE") && b.bounds().layer().equals("SEA_FLOOR"))
                        || (b.bounds().layer().equals("SURFACE") && a.bounds().layer().equals("SEA_FLOOR"))) {
                    continue;
                }
                int distanceX = Math.abs(a.x() - b.x());
                int distanceZ = Math.abs(a.z() - b.z());
                // Same-region Blue pairs measure the gap between their footprint boxes. Boxes that
                // overlap on one axis count 0 on that axis before the diagonal distance is
                // compared with BLUE_COAST_CLEARANCE.
                if (options.layoutVersion() >= 3 && a.bounds().region().endsWith("_BLUE")
                        && a.bounds().region().equals(b.bounds().region())) {
                    int gapX = Math.max(0, distanceX
                            - footprintHalfWidth(a.bounds(), ENTRIES.get(a.bounds().id()))
                            - footprintHalfWidth(b.bounds(), ENTRIES.get(b.bounds().id())));
                    int gapZ = Math.max(0, distanceZ
                            - footprintHalfDepth(a.bounds(), ENTRIES.get(a.bounds().id()))
                            - footprintHalfDepth(b.bounds(), ENTRIES.get(b.bounds().id())));
                    if (Math.hypot(gapX, gapZ) < BLUE_COAST_CLEARANCE) {
                        return "Blue islands are too close: " + a.bounds().id() + " and "
                                + b.bounds().id() + ".";
                    }
                }
                // Pairs involving an imported island need a wider box gap: 512 blocks instead of
                // 384.
                int gap = a.bounds().imported() || b.bounds().imported() ? 512 : 384;
                boolean boxHit = distanceX < a.bounds().halfWidth() + b.bounds().halfWidth() + gap
                        && distanceZ < a.bounds().halfDepth() + b.bounds().halfDepth() + gap;
                // Independently of the box test, the centres must also be farther apart than both
                // radii plus 128.
                boolean roundedHit = Math.hypot(distanceX, distanceZ)
                        < a.bounds().radius() + b.bounds().radius() + 128;
                if (boxHit || roundedHit) {
                    return "The selected geography overlaps " + a.bounds().id()
                            + " and " + b.bounds().id() + ".";
                }
            }
        }
        return "";
    }

    /**
     * Tests a point against a rectangle with circular corners, shrunk by inset. With radius 64000,
     * half height 32000 and corner 8000, the point (60000, 30000) has corner excess of 4000 and
     * 6000. Since 16e6 + 36e6 ≤ 64e6, the point is inside.
     */
    private static boolean insideRounded(int x, int z, int inset, WorldOptions options) {
        int halfX = options.worldRadius() - inset;
        int halfZ = options.worldHalfHeight() - inset;
        int radius = Math.max(0, options.worldCornerRadius() - inset);
        if (Math.abs(x) > halfX || Math.abs(z) > halfZ) return false;
        int cornerX = Math.max(0, Math.abs(x) - (halfX - radius));
        int cornerZ = Math.max(0, Math.abs(z) - (halfZ - radius));
        // The squares are computed as long, so large coordinates cannot overflow int.
        return (long) cornerX * cornerX + (long) cornerZ * cornerZ <= (long) radius * radius;
    }

    private static Map<String, BlueEntry> loadBlues() {
        Map<String, BlueEntry> entries = new LinkedHashMap<>();
        String resource = "data/opworldlike/world_layout/blues_v13.csv";
        try (var stream = BundledWorldResources.open(resource)) {
            if (stream == null) throw new java.io.IOException("Missing spaced Blues layout");
            try (var reader = new java.io.BufferedReader(new java.io.InputStreamReader(stream,
                    java.nio.charset.StandardCharsets.UTF_8))) {
                if (!"id,center_x,center_z".equals(reader.readLine())) {
                    throw new java.io.IOException("Invalid Blues layout header");
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    // The limit of −1 keeps trailing empty fields, so a row with a missing last
                    // value still fails the exact field-count check.
                    String[] fields = line.split(",", -1);
                    // put returns the earlier value for a repeated id, which turns a duplicate row
                    // into a load failure.
                    if (fields.length != 3 || entries.put(fields[0],
                            new BlueEntry(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]))) != null) {
                        throw new java.io.IOException("Invalid or duplicate Blues layout row: " + line);
                    }
                }
            }
            Set<String> expected = BOUNDS.stream()
                    .filter(bounds -> bounds.region().endsWith("_BLUE"))
                    .map(Bounds::id)
                    .collect(java.util.stream.Collectors.toSet());
            // The ids must equal exactly the bounds rows whose region ends in _BLUE, with no
            // extras or gaps.
            if (!entries.keySet().equals(expected)) {
                throw new java.io.IOException("Spaced layout must cover every Blue island exactly once");
            }
        } catch (java.io.IOException | NumberFormatException exception) {
            throw new IllegalStateException("Could not load spaced Blues layout", exception);
        }
        return Collections.unmodifiableMap(entries);
    }

    /**
     * The first test keeps the near footprint edge BLUE_COAST_CLEARANCE past the central Calm
     * Belt. The second keeps the far edge 1750 plus the clearance inside the north-south limit,
     * taken at the footprint's outer X.
     */
    public static boolean hasBlueCoastClearance(int x, int z, int halfWidth,
                                                int halfDepth, WorldOptions options) {
        // Clearance from the central Calm Belt and from the north/south edge belt.
        return Math.abs((double) z) - halfDepth >= OnePieceGeography.CALM_BELT_OUTER + BLUE_COAST_CLEARANCE
                && northSouthLimit(Math.abs((double) x) + halfWidth, options)
                - Math.abs((double) z) - halfDepth >= 1_750 + BLUE_COAST_CLEARANCE;
    }

    /** Coast clearance plus clearance from the central and edge Red Lines. */
    public static boolean fitsBlueIsland(int x, int z, int halfWidth, int halfDepth, WorldOptions options) {
        if (!hasBlueCoastClearance(x, z, halfWidth, halfDepth, options)) return false;
        // The footprint must stay this far from the central Red Line and from the world edge on
        // the X axis.
        int sideMargin = OnePieceGeography.RED_LINE_HALF_WIDTH + BLUE_COAST_CLEARANCE;
        return Math.abs((double) x) - halfWidth >= sideMargin
                && Math.abs((double) x) + halfWidth <= options.worldRadius() - sideMargin;
    }

    /**
     * Returns the allowed |z| at a given |x| under the rounded corner. With radius 64000, half
     * height 32000 and corner 8000, x 60000 gives dx 4000 and a limit of 24000 + √(64e6 − 16e6) ≈
     * 30928.
     */
    private static double northSouthLimit(double x, WorldOptions options) {
        double radius = options.worldCornerRadius();
        if (radius <= 0 || x <= options.worldRadius() - radius) return options.worldHalfHeight();
        if (x >= options.worldRadius()) return options.worldHalfHeight() - radius;
        double dx = x - (options.worldRadius() - radius);
        return options.worldHalfHeight() - radius
                + Math.sqrt(Math.max(0, radius * radius - dx * dx));
    }

    /**
     * Imported islands use the larger of their radius and the farthest box edge from the layout
     * centre, since their box need not be centred. Other islands use the radius alone.
     */
    private static int footprintHalfWidth(Bounds bounds, Entry entry) {
        return bounds.imported()
                ? Math.max(bounds.radius(),
                Math.max(entry.sourceX() - bounds.minX(), bounds.maxX() - entry.sourceX()))
                : bounds.radius();
    }
    private static int footprintHalfDepth(Bounds bounds, Entry entry) {
        return bounds.imported()
                ? Math.max(bounds.radius(),
                Math.max(entry.sourceZ() - bounds.minZ(), bounds.maxZ() - entry.sourceZ()))
                : bounds.radius();
    }


    /**
     * Requires exactly 169 distinct ids, 39 of them imported, and an id set equal to ENTRIES.
     * Otherwise class initialisation fails.
     */
    private static List<Bounds> loadBounds() {
        List<Bounds> bounds = new ArrayList<>();
        String resource = "data/opworldlike/world_layout/compact_v12_bounds.csv";
        try (var stream = BundledWorldResources.open(resource)) {
            if (stream == null) throw new java.io.IOException("Missing compact layout bounds");
            try (var reader = new java.io.BufferedReader(new java.io.InputStreamReader(stream,
                    java.nio.charset.StandardCharsets.UTF_8))) {
                if (!"id,region,layer,imported,radius,half_width,half_depth,min_x,max_x,min_z,max_z".equals(reader.readLine())) {
                    throw new java.io.IOException("Invalid compact bounds header");
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",", -1);
                    if (fields.length != 11) throw new java.io.IOException("Invalid compact bounds row: " + line);
                    bounds.add(new Bounds(fields[0], fields[1], fields[2], Boolean.parseBoolean(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), Integer.parseInt(fields[6]), Integer.parseInt(fields[7]), Integer.parseInt(fields[8]), Integer.parseInt(fields[9]), Integer.parseInt(fields[10])));
                }
            }
            if (bounds.size() != 169 || bounds.stream().map(Bounds::id).distinct().count() != 169L
                    || bounds.stream().filter(Bounds::imported).count() != 39L
                    || !ENTRIES.keySet().equals(bounds.stream().map(Bounds::id).collect(java.util.stream.Collectors.toSet()))) {
                throw new java.io.IOException("Compact bounds must cover all 169 entries and 39 imported groups");
            }
        } catch (java.io.IOException | NumberFormatException exception) {
            throw new IllegalStateException("Could not load compact layout bounds", exception);
        }
        return List.copyOf(bounds);
    }

    /**
     * Reads the compact layout table, rejecting a wrong header, any row without exactly four
     * fields, repeated ids or a total other than 169.
     */
    private static Map<String, Entry> load() {
        Map<String, Entry> entries = new LinkedHashMap<>();
        try (var stream = BundledWorldResources.open(RESOURCE)) {
            if (stream == null) {
                throw new java.io.IOException("Missing compact Mine Piece layout: " + RESOURCE);
            }
            try (var reader = new java.io.BufferedReader(new java.io.InputStreamReader(stream,
                    java.nio.charset.StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                if (!"id,source_x,source_z,compact_z".equals(line)) {
                    throw new java.io.IOException("Invalid compact layout header");
                }
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",", -1);
                    if (fields.length != 4) throw new java.io.IOException("Malformed compact layout row: " + line);
                    Entry entry = new Entry(fields[0], Integer.parseInt(fields[1]),
                            Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                    if (entries.putIfAbsent(entry.id(), entry) != null) {
                        throw new java.io.IOException("Duplicate compact layout entry: " + entry.id());
                    }
                }
            }
            if (entries.size() != 169) {
                throw new java.io.IOException("Expected 169 compact layout entries, found " + entries.size());
            }
        } catch (java.io.IOException | NumberFormatException exception) {
            throw new IllegalStateException("Could not load compact Mine Piece geography", exception);
        }
        // Map.copyOf makes the result immutable.
        return Map.copyOf(entries);
    }

    /**
     * Offsets are in chunks; callers multiply by 16 to get block coordinates.
     */
    public record ChunkOffset(int dxChunks, int dzChunks) {}

    private record Entry(String id, int sourceX, int sourceZ, int compactZ) {}

    private record Bounds(String id, String region, String layer, boolean imported, int radius,
                          int halfWidth, int halfDepth, int minX, int maxX, int minZ, int maxZ) {}

    private record ProjectedBounds(Bounds bounds, int x, int z) {}

    private static final class BlueEntry {
        final int x;
        final int z;

        BlueEntry(int x, int z) {
            this.x = x;
            this.z = z;
        }
    }

    /**
     * Holds offsets for one options instance only. A call with a different instance rebuilds the
     * cache and discards the previous one.
     */
    private record ProjectionCache(WorldOptions options, Map<String, ChunkOffset> offsets) {}
}
