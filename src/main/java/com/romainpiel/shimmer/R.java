package com.romainpiel.shimmer;

public final class R {

    /**
     * ShimmerView_reflectionColor is index 0 into the ShimmerView attribute array.
     */
    public static final class styleable {
        public static final int ShimmerView_reflectionColor = 0x00000000;

        public static final int[] ShimmerView = new int[] {
                2130772291
        };
    }
}
