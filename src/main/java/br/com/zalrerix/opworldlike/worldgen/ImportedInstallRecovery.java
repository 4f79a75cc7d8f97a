/*
 * Guards recovery of an interrupted install that stages region files for imported islands in a
 * fixed directory under the world root. hasPublishedEntries reports whether the world's own region
 * directory already holds anything, and quarantineUnpublished refuses to act unless it does not.
 * After checking the staging directory's location, marker file and contents, quarantineUnpublished
 * renames the whole directory to a unique sibling and returns the new path, deleting nothing.
 */
package br.com.zalrerix.opworldlike.worldgen;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Filesystem-backed recovery checks for imported-island region publication.
 */
final class ImportedInstallRecovery {
    private ImportedInstallRecovery() {}

    static boolean hasPublishedEntries(Path worldRoot) throws IOException {
        Path target = worldRoot.resolve("region");
        // A missing region path counts as not yet published.
        if (!Files.exists(target, LinkOption.NOFOLLOW_LINKS)) {
            return false;
        }
        if (!Files.isDirectory(target, LinkOption.NOFOLLOW_LINKS)) {
            // A region path that exists but is not a directory is treated as published so recovery
            // stops.
            return true;
        }
        try (Stream<Path> entries = Files.list(target)) {
            return entries.findAny().isPresent();
        }
    }

    /**
     * Moves an interrupted staging directory aside without touching any published region data.
     */
    static Path quarantineUnpublished(Path worldRoot, Path staging) throws IOException {
        // The root is resolved to its real path, while the stage is only made absolute and
        // normalized; the later comparison against toRealPath rejects a stage reached through a
        // symbolic link.
        Path root = worldRoot.toRealPath();
        Path stage = staging.toAbsolutePath().normalize();
        // The stage must be a direct child of the real root with the exact expected name, and be a
        // real directory.
        if (!stage.getParent().equals(root)
            || !stage.getFileName().toString().equals(".opworldlike-islands-stage")
            || !Files.isDirectory(stage, LinkOption.NOFOLLOW_LINKS)
            || !stage.toRealPath().equals(stage)) {
            throw new IOException("Unrecognized imported-island staging path: " + staging);
        }
        // Checked against the real root so a linked world path cannot hide published data.
        if (hasPublishedEntries(root)) {
            throw new IOException("Published region data must not be quarantined or replaced");
        }
        Path fingerprint = stage.resolve("options-fingerprint.txt");
        // The marker must be a regular file holding exactly 64 lowercase hex characters; any other
        // text stops the move.
        if (!Files.isRegularFile(fingerprint, LinkOption.NOFOLLOW_LINKS)
            || !Files.readString(fingerprint).matches("[0-9a-f]{64}")) {
            throw new IOException("Unrecognized imported-island staging marker: " + staging);
        }
        // Any entry outside this fixed set, or any symbolic link, aborts the move.
        Set<String> allowed = Set.of("options-fingerprint.txt", "region", "audit.json", "installed.marker", "opworldlike-imported-native-assets.json");
        try (Stream<Path> entries = Files.list(stage)) {
            for (Path entry : entries.toList()) {
                if (!allowed.contains(entry.getFileName().toString()) || Files.isSymbolicLink(entry)) {
                    throw new IOException("Unexpected file in imported-island staging: " + entry);
                }
            }
        }
        Path regions = stage.resolve("region");
        if (Files.exists(regions, LinkOption.NOFOLLOW_LINKS)) {
            if (!Files.isDirectory(regions, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("Invalid staged region directory");
            }
            try (Stream<Path> entries = Files.list(regions)) {
                for (Path entry : entries.toList()) {
                    // Staged region entries must be regular files named like r.X.Z.mca, with X and
                    // Z optionally negative.
                    if (!Files.isRegularFile(entry, LinkOption.NOFOLLOW_LINKS)
                        || !entry.getFileName().toString().matches("r\\.-?\\d+\\.-?\\d+\\.mca")) {
                        throw new IOException("Unexpected staged region entry: " + entry);
                    }
                }
            }
        }
        // The millisecond time plus the first eight characters of a random UUID make the
        // quarantine name unique at the root level.
        Path quarantine = root.resolve(".opworldlike-islands-interrupted-" + System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8));
        try {
            return Files.move(stage, quarantine, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException unavailable) {
            return Files.move(stage, quarantine);
        }
    }
}
