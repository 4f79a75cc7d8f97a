// Stand-in for Minecraft Forge (network): not served by any registry here; called members only.
package net.minecraftforge.network;

/**
 * Forge also has the login directions.
 */
public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
