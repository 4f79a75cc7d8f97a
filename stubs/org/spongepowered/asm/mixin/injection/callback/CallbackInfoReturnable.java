// Stand-in for Mixin (annotations only, no runtime): not served by any registry here; called members only.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<R> {
    private R returnValue;

    /**
     * Only stores the value in this stub, unlike Mixin, where setting it also cancels the injected
     * method and makes it return the value.
     */
    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
    }
}
