// Stand-in for Minecraft Forge: not served by any registry here; called members only.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
