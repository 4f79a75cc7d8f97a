package br.com.zalrerix.opworldlike.crew;

import br.com.zalrerix.opworldlike.OmpWorld;
import br.com.zalrerix.opworldlike.integration.MinePieceBridge;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Holds the live crews and mirrors them to a JSON file, so crews survive a server restart. The
 * live list is replaced as a whole; readers always see a complete, immutable list.
 */
public final class CrewPersistenceStore {
    /**
     * Relative to the server's working directory, in the same folder as the other config files.
     */
    private static final Path CREW_PATH = Path.of("config", "opworldlike", "crews.json");

    /**
     * Volatile so readers on any thread see each new list without locking; all writers are
     * synchronized.
     */
    private static volatile List<CrewSnapshot> live = List.of();

    private CrewPersistenceStore() {
    }

    public static List<CrewSnapshot> snapshots() {
        // Handed out directly, since the list is immutable and replaced rather than changed.
        return live;
    }

    /**
     * Returns the first crew, in live order, that lists the member.
     */
    public static Optional<CrewSnapshot> crewForMember(UUID uuid) {
        if (uuid == null) {
            return Optional.empty();
        }
        // Reads the field once, so a replace during the search never mixes two versions of the
        // list.
        return live.stream()
                .filter(crew -> crew.members().stream().anyMatch(member -> uuid.equals(member.uuid())))
                .findFirst();
    }

    /**
     * Replaces the live crews at once; the file is written by saveCurrent or saveCurrentExact.
     */
    public static synchronized void saveSnapshots(List<CrewSnapshot> snapshots, String reason) {
        // List.copyOf throws on a null crew, so such a list is rejected and the old one stays
        // live.
        live = snapshots == null ? List.of() : List.copyOf(snapshots);
        OmpWorld.LOGGER.debug("Crew list updated ({}): {} crews.", reason, live.size());
    }

    /**
     * Writes the live crews plus any crew the file holds under a name the live list lacks, so a
     * crew that is not loaded yet is never dropped from the file.
     */
    public static synchronized void saveCurrent(String reason) {
        // Insertion order puts live crews first, then crews found only in the file, in file order.
        Map<String, CrewSnapshot> merged = new LinkedHashMap<>();
        for (CrewSnapshot crew : live) {
            merged.put(key(crew.name()), crew);
        }
        int kept = 0;
        for (CrewSnapshot crew : readFile()) {
            // On a name clash the live crew wins; only crews the live list lacks are counted as
            // kept.
            if (merged.putIfAbsent(key(crew.name()), crew) == null) {
                kept++;
            }
        }
        // The kept count is logged only when the write succeeded.
        if (write(new ArrayList<>(merged.values()), reason) && kept > 0) {
            OmpWorld.LOGGER.info("Kept {} saved crews that are not loaded ({}).", kept, reason);
        }
    }

    /**
     * Writes exactly the live crews, so kicks, leaves, renames and disbands are not undone by the
     * merge of saveCurrent.
     */
    public static synchronized void saveCurrentExact(String reason) {
        write(live, reason);
    }

    /**
     * Hands the crews of the file to the bridge, which adds only those missing from the live list.
     */
    public static int restoreMissingCrews() {
        // Not synchronized; it only reads the file, and the bridge decides which crews are
        // missing.
        List<CrewSnapshot> saved = readFile();
        if (saved.isEmpty()) {
            return 0;
        }
        int restored = MinePieceBridge.restoreMissingCrews(saved);
        if (restored > 0) {
            OmpWorld.LOGGER.info("Restored {} crews from {}.", restored, CREW_PATH);
        }
        return restored;
    }

    private static String key(String name) {
        // Names match ignoring case, with spaces read as underscores: "Straw Hat" and "straw_hat"
        // share a key. All null names share one key.
        return name == null ? "" : name.toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    /**
     * A missing file is an empty list; an unreadable one is logged and read as empty, and the
     * next save overwrites it.
     */
    private static List<CrewSnapshot> readFile() {
        if (Files.notExists(CREW_PATH)) {
            return List.of();
        }
        try {
            JsonElement root = JsonParser.parseString(Files.readString(CREW_PATH, StandardCharsets.UTF_8));
            List<CrewSnapshot> crews = new ArrayList<>();
            // A missing name or members field, or a bad UUID, throws, and the whole file then
            // reads as empty, not just that crew.
            for (JsonElement element : root.getAsJsonObject().getAsJsonArray("crews")) {
                JsonObject crew = element.getAsJsonObject();
                List<CrewMemberSnapshot> members = new ArrayList<>();
                for (JsonElement memberElement : crew.getAsJsonArray("members")) {
                    JsonObject member = memberElement.getAsJsonObject();
                    // username and captain are optional; a member without captain is not captain.
                    members.add(new CrewMemberSnapshot(
                            UUID.fromString(member.get("uuid").getAsString()),
                            member.has("username") ? member.get("username").getAsString() : "",
                            member.has("captain") && member.get("captain").getAsBoolean()
                    ));
                }
                // A missing creationDate reads as 0.
                crews.add(new CrewSnapshot(
                        crew.get("name").getAsString(),
                        crew.has("creationDate") ? crew.get("creationDate").getAsLong() : 0L,
                        members
                ));
            }
            return crews;
        } catch (IOException | RuntimeException ex) {
            OmpWorld.LOGGER.warn("Could not read saved crews from {}.", CREW_PATH, ex);
            return List.of();
        }
    }

    /**
     * Writes to a temporary file first and moves it over the old one, so a crash mid-write keeps
     * the previous file.
     */
    private static boolean write(List<CrewSnapshot> crews, String reason) {
        JsonArray array = new JsonArray();
        for (CrewSnapshot crew : crews) {
            JsonObject object = new JsonObject();
            object.addProperty("name", crew.name());
            object.addProperty("creationDate", crew.creationDate());
            JsonArray members = new JsonArray();
            for (CrewMemberSnapshot member : crew.members()) {
                // Members without a UUID cannot be matched to a player again, so they are dropped.
                if (member.uuid() == null) {
                    continue;
                }
                JsonObject memberObject = new JsonObject();
                memberObject.addProperty("uuid", member.uuid().toString());
                // A null would be stored as JSON null, which the reader cannot read as a string,
                // so the whole file would read as empty.
                memberObject.addProperty("username", member.username() == null ? "" : member.username());
                memberObject.addProperty("captain", member.captain());
                members.add(memberObject);
            }
            object.add("members", members);
            array.add(object);
        }
        JsonObject root = new JsonObject();
        root.addProperty("reason", reason == null ? "" : reason);
        // reason and savedAt are written for reference only; readFile ignores them.
        root.addProperty("savedAt", System.currentTimeMillis());
        root.add("crews", array);
        try {
            Files.createDirectories(CREW_PATH.getParent());
            // The temporary file sits next to the target, so the move stays within one directory.
            Path temp = CREW_PATH.resolveSibling(CREW_PATH.getFileName() + ".tmp");
            Files.writeString(temp, new GsonBuilder().setPrettyPrinting().create().toJson(root) + "\n", StandardCharsets.UTF_8);
            Files.move(temp, CREW_PATH, StandardCopyOption.REPLACE_EXISTING);
            OmpWorld.LOGGER.debug("Saved {} crews to {} ({}).", crews.size(), CREW_PATH, reason);
            return true;
        } catch (IOException ex) {
            OmpWorld.LOGGER.warn("Could not save crews to {} ({}).", CREW_PATH, reason, ex);
            return false;
        }
    }
}
