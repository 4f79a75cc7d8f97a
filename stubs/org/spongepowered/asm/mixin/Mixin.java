// Stand-in for Mixin (annotations only, no runtime): not served by any registry here; called members only.
package org.spongepowered.asm.mixin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mixin {
    Class<?>[] value() default {};

    boolean remap() default true;
}
