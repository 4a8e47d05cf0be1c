package com.parse;

/** Lets each test's Application initialize Parse afresh in Robolectric's reused sandbox. */
public final class ParseTestReset {
    public static void reset() {
        if (Parse.isInitialized()) {
            Parse.destroy();
        }
    }
}
