// Stand-in for Minecraft 1.20.1 (util): not served by any registry here; called members only.
package net.minecraft.util;

public class Mth {
    /** positiveModulo(float, float). */
    public static float m_14091_(float value, float modulus) {
        return (value % modulus + modulus) % modulus;
    }

    /** positiveModulo(double, double). */
    public static double m_14109_(double value, double modulus) {
        return (value % modulus + modulus) % modulus;
    }
}
