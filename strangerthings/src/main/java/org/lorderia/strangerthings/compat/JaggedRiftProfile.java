/*
 * Holds the paired x and y vertex arrays of a jagged outline, stored without copying.
 */
package org.lorderia.strangerthings.compat;

public class JaggedRiftProfile {
    public final double[] xs;
    public final double[] ys;

    public JaggedRiftProfile(double[] xs, double[] ys) {
        this.xs = xs;
        this.ys = ys;
    }
}
