// Stand-in for youth5201314 banner 1.x (com.youth.banner), which the registry does not serve.
package com.youth.banner;

public class BannerConfig {
    /** Style: dots only (the default). */
    public static final int CIRCLE_INDICATOR = 1;
    /** Style: a dark bar at the bottom with the current title on the left and the dots on the right. */
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    /** Indicator gravity: dots centred (the default). */
    public static final int CENTER = 6;
}
