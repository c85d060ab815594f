/*
 * Converts and measures sizes using the current display metrics.
 */
package com.gardero.island.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕对角线长度（英寸）
     */
    public static double getScreenDiagonal(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches per side. For example, 1080 px at 480 xdpi
        // is 2.25 and 1920 px at 480 ydpi is 4, so the diagonal is sqrt(2.25² + 4²) ≈ 4.59.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
