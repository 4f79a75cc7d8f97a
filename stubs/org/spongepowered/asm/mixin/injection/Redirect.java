// Stand-in for Mixin (annotations only, no runtime): not served by any registry here; called members only.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Redirect {
    String[] method() default {};

    At at();

    int require() default -1;

    boolean remap() default true;
}
