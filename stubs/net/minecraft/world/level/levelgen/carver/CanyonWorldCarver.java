// Stand-in for Minecraft 1.20.1 (level): not served by any registry here; mixin target only (the canyon carver is not rebuilt).
package net.minecraft.world.level.levelgen.carver;

public class CanyonWorldCarver {
}
