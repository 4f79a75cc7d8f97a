// Stand-in for Minecraft 1.20.1 (util): not served by any registry here; called members only.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create(): a source seeded from the clock. */
    static RandomSource m_216327_() {
        return new JavaRandom(new Random());
    }

    /** create(seed). */
    static RandomSource m_216335_(long seed) {
        return new JavaRandom(new Random(seed));
    }

    /** nextInt(bound). */
    int m_188503_(int bound);

    /** nextDouble. */
    double m_188500_();

    /** nextFloat. */
    float m_188501_();

    /** Backed by java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(Random random) {
            this.random = random;
        }

        @Override
        public int m_188503_(int bound) {
            if (bound <= 0) {
                throw new IllegalArgumentException("Bound must be positive");
            }
            return random.nextInt(bound);
        }

        @Override
        public double m_188500_() {
            return random.nextDouble();
        }

        @Override
        public float m_188501_() {
            return random.nextFloat();
        }
    }
}
