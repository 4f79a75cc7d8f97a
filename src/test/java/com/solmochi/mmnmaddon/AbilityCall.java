package com.solmochi.mmnmaddon;

/** Test helper: stands for an ability addon's code, so what it runs has that addon on its call stack. */
public final class AbilityCall {
    private AbilityCall() {
    }

    public static void run(Runnable effect) {
        // Runs inline on the caller's thread, so this method is on the effect's call stack.
        effect.run();
    }
}
