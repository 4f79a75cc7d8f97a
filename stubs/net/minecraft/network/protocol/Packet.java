// Stand-in for Minecraft 1.20.1 (network): a packet the server would send; the socket is not rebuilt.
package net.minecraft.network.protocol;

/**
 * Empty here; Minecraft's Packet declares write and handle.
 */
public interface Packet<T> {
}
