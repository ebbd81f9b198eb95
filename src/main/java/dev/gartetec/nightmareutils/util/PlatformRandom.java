/*
 * Both static methods return the calling thread's ThreadLocalRandom, typed as a RandomGenerator,
 * so create and current give the same generator.
 */
package dev.gartetec.nightmareutils.util;

import java.util.concurrent.ThreadLocalRandom;
import java.util.random.RandomGenerator;

public final class PlatformRandom {
    private PlatformRandom() {
    }

    public static RandomGenerator create() {
        return ThreadLocalRandom.current();
    }

    public static RandomGenerator current() {
        return ThreadLocalRandom.current();
    }
}
