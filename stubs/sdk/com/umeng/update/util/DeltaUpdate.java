package com.umeng.update.util;

/**
 * Stand-in for umeng update's incremental-update helper (not served by any registry): whether the native
 * patch library (libbspatch) could be loaded. This build ships none, so updates are whole packages.
 */
public class DeltaUpdate {

    private static boolean loaded;

    static {
        try {
            System.loadLibrary("bspatch");
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            loaded = false;
        }
    }

    public static boolean isReady() {
        return loaded;
    }
}
