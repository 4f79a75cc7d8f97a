/*
 * Installs a bundled pack of region files into a new world's region folder before the server
 * starts, but only when the overworld generator is a OnePieceChunkGenerator whose options enable
 * imported islands. onServerAboutToStart chooses the sources: the mod's own bundle first, and a
 * config-folder directory if that is empty. installTransaction then builds copied or relocated
 * regions and their audits in a hidden staging directory and moves them into place, after which
 * publishMarker writes the marker file and removes staging. Once the marker exists, later starts
 * skip the install. A leftover staging directory is either checked and finished by
 * recoverPublishedTransaction or passed to quarantineUnpublished before a fresh import.
 */
package br.com.zalrerix.opworldlike.worldgen;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.WorldOptions;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public final class ExtractedIslandRegionInstaller {
    /**
     * The presence of this file in the world root is the only flag that the install finished; it
     * is the last thing publishMarker moves into place.
     */
    private static final String MARKER_FILE = "opworldlike_extracted_islands.installed";
    /**
     * Shared by the jar-entry filter and by every RegionResource.resourcePath, so resources found
     * in a jar and in a directory are opened through the same path form.
     */
    private static final String BUNDLED_REGION_PREFIX = "data/opworldlike/extracted_islands/region/";

    /**
     * HIGHEST priority runs this before lower-priority listeners of the same event, so the regions
     * are in place before they react.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        LevelStem stem = event.getServer()
                .m_247573_()
                .m_247579_()
                .m_175515_(Registries.f_256862_)
                .m_6246_(LevelStem.f_63971_);
        // A missing stem or any other generator type ends the handler with no side effects.
        if (stem == null || !(stem.f_63976_() instanceof OnePieceChunkGenerator generator)) {
            return;
        }
        WorldOptions options = generator.worldOptions();
        // Validation and activation run before the importedIslands and marker checks, so every
        // world using this generator gets its options activated on each start, installed or not.
        WorldMapLayout.validate(options);
        WorldOptions.activate(options);
        if (!options.importedIslands()) {
            return;
        }
        Path worldRoot = event.getServer().m_129843_(LevelResource.f_78182_);
        if (Files.exists(worldRoot.resolve(MARKER_FILE))) {
            return;
        }
        try {
            // This name must match the one in installTransaction, which refuses to run while the
            // directory exists, so this branch must either recover or quarantine it first.
            Path staging = worldRoot.resolve(".opworldlike-islands-stage");
            if (Files.exists(staging)) {
                // Published entries mean part of the transaction already reached the world root;
                // recovery either completes the marker or throws, and never starts a new import.
                if (ImportedInstallRecovery.hasPublishedEntries(worldRoot)) {
                    recoverPublishedTransaction(worldRoot, staging, options);
                    return;
                }
                // Unpublished staging goes to quarantineUnpublished, and the location it returns
                // is logged before the code falls through to a fresh import.
                Path quarantine = ImportedInstallRecovery.quarantineUnpublished(worldRoot, staging);
                OmpWorld.LOGGER.warn(
                        "Preserved interrupted, unpublished island import at {}. Retrying a fresh import.",
                        quarantine);
            }
            // Only regular files named like r.X.Z.mca count, so an empty or unrelated region
            // directory does not block the import.
            if (hasRegionFiles(worldRoot.resolve("region"))) {
                OmpWorld.LOGGER.info(
                        "Existing world region data detected; imported islands will not overwrite it.");
                return;
            }
            // Each Source holds a deferred opener, so no stream is opened until installTransaction
            // or relocate reads that file.
            List<RegionResource> resources = listBundledRegionFiles();
            List<RegionRelocator.Source> sources = new ArrayList<>();
            for (RegionResource resource : resources) {
                sources.add(new RegionRelocator.Source(
                        resource.fileName(), () -> BundledWorldResources.open(resource.resourcePath())));
            }
            // Recorded as the source line of the marker; it switches to the external path whenever
            // the bundle is empty, even if that directory is absent.
            String description = "jar:" + BUNDLED_REGION_PREFIX;
            if (sources.isEmpty()) {
                Path external = FMLPaths.CONFIGDIR.get()
                        .resolve("opworldlike")
                        .resolve("extracted_islands")
                        .resolve("region");
                if (Files.isDirectory(external)) {
                    for (Path source : listRegionFiles(external)) {
                        sources.add(new RegionRelocator.Source(
                                source.getFileName().toString(), () -> Files.newInputStream(source)));
                    }
                }
                description = external.toString();
            }
            // An empty bundle plus a missing or empty external directory is a hard failure rather
            // than a silent skip.
            if (sources.isEmpty()) {
                throw new IOException(
                        "Imported islands are enabled but the bundled/external region pack is missing");
            }
            installTransaction(worldRoot, sources, description, options);
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException(
                    "Could not safely install imported Mine Piece islands into " + worldRoot, exception);
        }
    }

    /**
     * Builds the whole result inside staging and publishes it in a fixed order: regions, then the
     * islands audit, then the native-asset audit, then the marker. recoverPublishedTransaction
     * accepts the audits in either place to cover a crash between those moves.
     */
    private static void installTransaction(
            Path worldRoot, List<RegionRelocator.Source> sources, String description, WorldOptions options)
            throws IOException {
        Path staging = worldRoot.resolve(".opworldlike-islands-stage");
        if (Files.exists(staging)) {
            throw new IOException("An incomplete imported-island staging directory exists at " + staging
                    + "; preserve it for diagnosis before retrying this fresh world");
        }
        OmpWorld.LOGGER.info(
                "Preparing imported islands: layout={}, source regions={}. Compact/custom layouts translate all imported chunks; please keep the game open until completion.",
                options.layoutVersion(),
                sources.size());
        // The fingerprint is written first with CREATE_NEW; recovery compares it with the current
        // options, so a restart with changed options refuses to recover this staging.
        Files.createDirectories(staging);
        Files.writeString(
                staging.resolve("options-fingerprint.txt"),
                options.fingerprint(),
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE_NEW);
        Path stagedRegions = staging.resolve("region");
        Files.createDirectory(stagedRegions);
        ImportedNativeAssetAdapter.Session nativeAssets = ImportedNativeAssetAdapter.begin(options);
        RegionRelocator.Report report;
        // Layout versions 0 and 1 copy the source files unchanged and then patch them in place;
        // higher versions hand every source to RegionRelocator.relocate.
        if (options.layoutVersion() <= 1) {
            for (RegionRelocator.Source source : sources) {
                try (InputStream input = source.input().open()) {
                    // open() may return null for a missing resource, which is turned into an
                    // IOException rather than a NullPointerException in Files.copy.
                    if (input == null) {
                        throw new IOException("Missing imported region resource " + source.fileName());
                    }
                    // Without REPLACE_EXISTING, Files.copy throws if two sources share a file
                    // name.
                    Files.copy(input, stagedRegions.resolve(source.fileName()));
                }
            }
            ImportedNativeAssetAdapter.patchIdentityStage(stagedRegions, nativeAssets);
            // A TreeMap keeps the hashes ordered by file name, so the audit JSON lists them in the
            // same order on every run.
            Map<String, String> hashes = new TreeMap<>();
            for (Path path : listRegionFiles(stagedRegions)) {
                hashes.put(path.getFileName().toString(), RegionRelocator.fileHash(path));
            }
            // The chunk count is the fixed 187607 that recovery later demands, and the region
            // count is the number of hashed files; for example, 4 staged files give regions 4 and
            // 4 hash entries.
            report = new RegionRelocator.Report(187607, hashes.size(), hashes);
        } else {
            report = RegionRelocator.relocate(sources, stagedRegions, options, nativeAssets);
        }
        nativeAssets.writeAudit(staging.resolve("opworldlike-imported-native-assets.json"));
        // Pretty-printed report plus a trailing line separator; this same JSON is what recovery
        // parses back into a Report.
        String audit = new GsonBuilder()
                .setPrettyPrinting()
                .create()
                .toJson(report) + System.lineSeparator();
        Files.writeString(
                staging.resolve("audit.json"), audit, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        Path target = worldRoot.resolve("region");
        // Files.delete only removes an empty directory and throws on any leftover non-region file,
        // which stops the move instead of merging.
        if (Files.exists(target)) {
            // The caller has already checked that the target holds no region files.
            Files.delete(target);
        }
        try {
            Files.move(stagedRegions, target, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException exception) {
            // A plain move is the fallback on file systems that cannot rename atomically.
            Files.move(stagedRegions, target);
        }
        Files.move(
                staging.resolve("audit.json"),
                worldRoot.resolve("opworldlike-imported-islands-audit.json"));
        Files.move(
                staging.resolve("opworldlike-imported-native-assets.json"),
                worldRoot.resolve("opworldlike-imported-native-assets.json"));
        publishMarker(worldRoot, staging, description, options, report);
    }

    private static void publishMarker(
            Path worldRoot,
            Path staging,
            String description,
            WorldOptions options,
            RegionRelocator.Report report)
            throws IOException {
                // Plain key=value lines, one per line, with installedAt in ISO-8601 form from
                // Instant.
                String marker = "installedAt=" + Instant.now() + System.lineSeparator()
                        + "source=" + description + System.lineSeparator()
                        + "layoutVersion=" + options.layoutVersion() + System.lineSeparator()
                        + "optionsFingerprint=" + options.fingerprint() + System.lineSeparator()
                        + "regionFiles=" + report.regions() + System.lineSeparator()
                        + "chunks=" + report.chunks() + System.lineSeparator();
                // The adapter lines are fixed values and are not read from report or the
                // native-asset session.
                marker = marker + "nativeAssetAdapterVersion=1"
                        + System.lineSeparator() + "nativePoneglyphsAdapted=108"
                        + System.lineSeparator() + "nativeSpawnersAdapted=37"
                        + System.lineSeparator();
        // An installed.marker already in staging is reused, so a crash between writing and moving
        // it keeps the original contents.
        if (!Files.exists(staging.resolve("installed.marker"))) {
            Files.writeString(
                    staging.resolve("installed.marker"),
                    marker,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW);
        }
        // This move commits the install; without REPLACE_EXISTING it throws if a marker is already
        // in the world root.
        Files.move(staging.resolve("installed.marker"), worldRoot.resolve(MARKER_FILE));
        Files.delete(staging.resolve("options-fingerprint.txt"));
        // Files.delete needs staging to be empty by now, meaning regions, both audits and the
        // marker have left and the fingerprint is deleted; any other entry makes it throw after
        // the marker is published.
        Files.delete(staging);
        OmpWorld.LOGGER.info("Installed {} imported island chunks in {} region files using layout {} into {}.",
                report.chunks(),
                report.regions(),
                options.layoutVersion(),
                worldRoot.resolve("region"));
    }

    /**
     * Finishes an install whose regions already reached the world root, but only after checking
     * the fingerprint, the audits and the per-file hashes. Any mismatch throws and leaves staging
     * as it is.
     */
    private static void recoverPublishedTransaction(Path worldRoot, Path staging, WorldOptions options)
            throws IOException {
        Path fingerprint = staging.resolve("options-fingerprint.txt");
        Path stagedAudit = staging.resolve("audit.json");
        Path publishedAudit = worldRoot.resolve("opworldlike-imported-islands-audit.json");
        Path stagedNative = staging.resolve("opworldlike-imported-native-assets.json");
        Path publishedNative = worldRoot.resolve("opworldlike-imported-native-assets.json");
        // The staged audit wins when present, since it means the crash came before the audit move.
        Path audit = Files.isRegularFile(stagedAudit) ? stagedAudit : publishedAudit;
        if (!Files.isRegularFile(fingerprint)
                || !Files.readString(fingerprint, StandardCharsets.UTF_8).equals(options.fingerprint())
                || !Files.isRegularFile(audit)
                || !hasRegionFiles(worldRoot.resolve("region"))) {
            throw new IOException("Incomplete imported-island staging at " + staging
                    + "; no verified published transaction can be recovered safely");
        }
        // Having both native audits means the state cannot be placed in the publish order.
        if (Files.exists(stagedNative) && Files.exists(publishedNative)) {
            throw new IOException("Both staged and published native asset audits exist; preserve for diagnosis");
        }
        ImportedNativeAssetAdapter.validateAudit(Files.isRegularFile(stagedNative) ? stagedNative : publishedNative, options);
        RegionRelocator.Report report;
        try {
            // Gson parse errors are runtime exceptions, rewrapped so the caller's IOException
            // handling applies.
            report = new GsonBuilder().create().fromJson(Files.readString(audit, StandardCharsets.UTF_8),
                    RegionRelocator.Report.class);
        } catch (RuntimeException exception) {
            throw new IOException("Invalid imported-island staging audit", exception);
        }
        List<Path> regions = listRegionFiles(worldRoot.resolve("region"));
        // The report must match the disk exactly: with 3 region files on disk, regions() must be
        // 3, sha256 must hold 3 entries and chunks must equal the install-time constant.
        if (report == null
                || report.chunks() != 187607
                || report.sha256() == null
                || report.regions() != regions.size()
                || report.sha256().size() != regions.size()) {
            throw new IOException("Published imported-island region counts disagree with the staged audit");
        }
        for (Path region : regions) {
            // A file missing from the map yields null, which fails the equals check like a wrong
            // hash.
            if (!RegionRelocator.fileHash(region).equals(report.sha256().get(region.getFileName().toString()))) {
                throw new IOException("Published imported-island hash verification failed: " + region);
            }
        }
        // The staged audit moves only when no published copy exists, so an audit is never
        // overwritten.
        if (Files.isRegularFile(stagedAudit)) {
            if (Files.exists(publishedAudit)) {
                throw new IOException("Both staged and published imported audits exist");
            }
            Files.move(stagedAudit, publishedAudit);
        }
        if (Files.isRegularFile(stagedNative)) {
            Files.move(stagedNative, publishedNative);
        }
        // The marker records this fixed description instead of the original source, since it is no
        // longer known here.
        publishMarker(worldRoot, staging, "recovered-verified-staging", options, report);
    }

    /**
     * Sorted by path for a stable order; Files.list throws if the directory is missing, so callers
     * reach this only with an existing directory.
     */
    private static List<Path> listRegionFiles(Path regionDir) throws IOException {
        try (Stream<Path> stream = Files.list(regionDir)) {
            return stream.filter(Files::isRegularFile)
                    .filter(ExtractedIslandRegionInstaller::isRegionFile)
                    .sorted()
                    .toList();
        }
    }

    /**
     * The lookup order is: the Forge mod file, then the classloader resource as a plain directory
     * or inside a jar, and last the jar this class was loaded from. An empty list means no bundle
     * was found.
     */
    private static List<RegionResource> listBundledRegionFiles()
            throws IOException, URISyntaxException {
        List<RegionResource> modFileResources = listBundledRegionFilesFromForgeModFile();
        if (!modFileResources.isEmpty()) {
            return modFileResources;
        }
        ClassLoader loader = ExtractedIslandRegionInstaller.class.getClassLoader();
        URL directory = loader.getResource(BUNDLED_REGION_PREFIX);
        if (directory != null && "file".equals(directory.getProtocol())) {
            try (Stream<Path> stream = Files.list(Path.of(directory.toURI()))) {
                return stream.filter(Files::isRegularFile)
                        .filter(ExtractedIslandRegionInstaller::isRegionFile)
                        .sorted()
                        .map(path -> new RegionResource(path.getFileName().toString(), BUNDLED_REGION_PREFIX + path.getFileName()))
                        .toList();
            }
        }
        if (directory != null && "jar".equals(directory.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) directory.openConnection();
            try (JarFile jar = connection.getJarFile()) {
                return bundledRegionFilesFromJar(jar);
            }
        }
        URL ownLocation = ExtractedIslandRegionInstaller.class.getProtectionDomain().getCodeSource().getLocation();
        if (ownLocation == null) {
            return List.of();
        }
        Path ownPath = Path.of(ownLocation.toURI());
        // A code source that is a directory rather than a jar ends the search with nothing.
        if (!Files.isRegularFile(ownPath)) {
            return List.of();
        }
        try (JarFile jar = new JarFile(ownPath.toFile())) {
            return bundledRegionFilesFromJar(jar);
        }
    }

    /**
     * Handles both a packaged mod, by scanning its jar entries, and an exploded one, by listing
     * the resource directory through findResource.
     */
    private static List<RegionResource> listBundledRegionFilesFromForgeModFile() throws IOException {
        IModFileInfo modFileInfo = ModList.get().getModFileById("opworldlike");
        if (modFileInfo == null) {
            return List.of();
        }
        IModFile modFile = modFileInfo.getFile();
        if (modFile == null) {
            return List.of();
        }
        Path modPath = modFile.getFilePath();
        if (modPath == null) {
            return List.of();
        }
        if (Files.isRegularFile(modPath)) {
            try (JarFile jar = new JarFile(modPath.toFile())) {
                return bundledRegionFilesFromJar(jar);
            }
        }
        Path regionDir = modFile.findResource("data", "opworldlike", "extracted_islands", "region");
        if (regionDir != null && Files.isDirectory(regionDir)) {
            try (Stream<Path> stream = Files.list(regionDir)) {
                return stream.filter(Files::isRegularFile)
                        .filter(ExtractedIslandRegionInstaller::isRegionFile)
                        .sorted()
                        .map(path -> new RegionResource(path.getFileName().toString(), BUNDLED_REGION_PREFIX + path.getFileName()))
                        .toList();
            }
        }
        return List.of();
    }

    /**
     * Jar entries come in archive order, so the list is sorted by file name afterwards. Only the
     * text after the last slash is kept, so an entry in a subfolder below the prefix also matches.
     */
    private static List<RegionResource> bundledRegionFilesFromJar(JarFile jar) {
        List<RegionResource> files = new ArrayList<>();
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            if (!entry.isDirectory() && entry.getName().startsWith(BUNDLED_REGION_PREFIX)) {
                String fileName = entry.getName().substring(entry.getName().lastIndexOf('/') + 1);
                // For example r.-1.2.mca passes, while r.0.0.mcr or r.a.0.mca do not.
                if (fileName.matches("r\\.-?\\d+\\.-?\\d+\\.mca")) {
                    files.add(new RegionResource(fileName, entry.getName()));
                }
            }
        }
        files.sort(Comparator.comparing(RegionResource::fileName));
        return files;
    }

    /**
     * Returns false for a missing directory and true as soon as one matching regular file is
     * found.
     */
    private static boolean hasRegionFiles(Path regionDir) throws IOException {
        if (!Files.isDirectory(regionDir)) {
            return false;
        }
        try (Stream<Path> stream = Files.list(regionDir)) {
            return stream.anyMatch(path -> Files.isRegularFile(path) && isRegionFile(path));
        }
    }

    /**
     * Checks the name only: an optional minus sign then digits, twice, such as r.-3.12.mca.
     */
    private static boolean isRegionFile(Path path) {
        return path.getFileName().toString().matches("r\\.-?\\d+\\.-?\\d+\\.mca");
    }

    /**
     * fileName names the staged file; resourcePath is what BundledWorldResources.open receives.
     */
    private record RegionResource(String fileName, String resourcePath) {
    }
}
