// Stand-in for Mixin (annotations only, no runtime): not served by any registry here; called members only.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface At {
    String value();

    String target() default "";

    int opcode() default -1;
}
