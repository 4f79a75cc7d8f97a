/*
 * Appends one line per announcement to config/opworldlike/discord-announcements.queue. A line is
 * either plain text with its line breaks flattened, or an EMBED| record with a clamped RGB colour
 * and a Base64url title and description.
 */
package br.com.zalrerix.opworldlike;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Base64;

/**
 * Queues concise server-side events for an external Discord bridge.
 * The Minecraft server never reads Discord credentials or talks to Discord directly.
 */
public final class OmpDiscordAnnouncements {
    private static final Path QUEUE = Path.of("config", "opworldlike", "discord-announcements.queue");
    private static final String EMBED_PREFIX = "EMBED|";

    private OmpDiscordAnnouncements() {
    }

    public static void queue(String message) {
        if (message == null || message.isBlank()) return;
        // Replacing CR and LF with spaces keeps each message on a single queue line, so a
        // multi-line message cannot split into several entries.
        writeLine(message.replace('\r', ' ').replace('\n', ' ').trim());
    }

    public static void queueEmbed(int color, String title, String description) {
        if ((title == null || title.isBlank()) && (description == null || description.isBlank())) return;
        // Clamps to the 24-bit RGB range: -5 becomes 0, and 0x1FFFFFF becomes 0xFFFFFF.
        int safeColor = Math.max(0, Math.min(0xFFFFFF, color));
        writeLine(EMBED_PREFIX + safeColor + "|" + encode(title) + "|" + encode(description));
    }

    private static String encode(String value) {
        String safeValue = value == null ? "" : value;
        // Unpadded URL-safe Base64 never contains "|", so fields cannot break the record layout; a
        // null or empty value encodes as an empty field.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(safeValue.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeLine(String message) {
        if (message == null || message.isBlank()) return;
        try {
            Files.createDirectories(QUEUE.getParent());
            String line = message.trim() + System.lineSeparator();
            Files.writeString(QUEUE, line, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            OmpWorld.LOGGER.warn("Could not queue Discord announcement at {}", QUEUE, ex);
        }
    }
}
