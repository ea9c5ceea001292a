/*
 * Holds one shared static array of layer ids, with the single entry 13.
 */
package app.core;

public class AppConstants {
    public static final int[] tintedLayerIds = new int[]{13};
}
