// Stand-in for Minecraft 1.20.1 (server level): not served by any registry here; called members only.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import com.mojang.datafixers.util.Either;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final Map<ChunkPos, Set<Object>> tickets = new HashMap<>();

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    /** getGenerator. */
    public ChunkGenerator m_8481_() {
        return generator;
    }

    /** getChunkNow: the full chunk if loaded, else null. */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.fullChunkIfLoaded(chunkX, chunkZ);
    }

    /** addRegionTicket: the ticket is kept and its chunk generated on the server thread. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        // The ticket type and distance are ignored in this stub: only the value per position is
        // kept and only this one chunk is generated, where Minecraft loads every chunk within the
        // distance.
        synchronized (tickets) {
            tickets.computeIfAbsent(pos, p -> new HashSet<>()).add(value);
        }
        schedule(pos.f_45578_, pos.f_45579_);
    }

    /** removeRegionTicket. */
    public <T> void m_8438_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        synchronized (tickets) {
            Set<Object> held = tickets.get(pos);
            if (held != null && held.remove(value) && held.isEmpty()) {
                tickets.remove(pos);
            }
        }
    }

    /** getChunkFuture: completes on the server thread once the chunk is generated (or with a failure). */
    public CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> m_8431_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        // The requested status is ignored here: a chunk is either full or generated to full, where
        // Minecraft can hand out a chunk that has reached only the given status.
        LevelChunk loaded = level.fullChunkIfLoaded(chunkX, chunkZ);
        if (loaded != null) {
            return CompletableFuture.completedFuture(Either.left(loaded));
        }
        if (!load) {
            return CompletableFuture.completedFuture(Either.right(ChunkHolder.ChunkLoadingFailure.UNLOADED));
        }
        return schedule(chunkX, chunkZ);
    }

    private CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> schedule(int chunkX, int chunkZ) {
        CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> future = new CompletableFuture<>();
        Runnable task = () -> {
            try {
                future.complete(Either.left(level.m_6325_(chunkX, chunkZ)));
            } catch (RuntimeException e) {
                future.complete(Either.right(ChunkHolder.ChunkLoadingFailure.UNLOADED));
                throw e;
            }
        };
        if (level.m_7654_() != null) {
            level.m_7654_().execute(task);
        } else {
            task.run();
        }
        return future;
    }
}
