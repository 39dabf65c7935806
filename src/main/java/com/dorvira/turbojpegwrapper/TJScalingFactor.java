/*
 * Scales a size by num/denom, rounding up: num 1, denom 2 and size 101 give 51.
 */
package com.dorvira.turbojpegwrapper;

public class TJScalingFactor {

    private int num;

    private int denom;

    public int scaleDimension(int size) {
        return (num * size + denom - 1) / denom;
    }
}
