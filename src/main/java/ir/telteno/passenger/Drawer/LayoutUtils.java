/*
 * Builds FrameLayout layout parameters from sizes given in dp, converting them to pixels with
 * ScreenUtils.dpToPx.
 */
package ir.telteno.passenger.Drawer;

import android.widget.FrameLayout;

import ir.telteno.passenger.utils.ScreenUtils;

public class LayoutUtils {

    // negative values (such as MATCH_PARENT / WRAP_CONTENT) are passed through unchanged
    private static int toPixels(float dp){
        return (int) (dp < 0 ? dp : ScreenUtils.dpToPx(dp));
    }

    /**
     * Width and height go through toPixels, so -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) pass as
     * they are, while margins are always converted. For example, width 48 becomes dpToPx(48), and
     * width -1 stays -1.
     */
    public static FrameLayout.LayoutParams createLayoutParams(int width, float height, int gravity, float marginLeft, float marginTop, float marginRight, float marginBottom)
    {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(toPixels(width),toPixels(height),gravity);
        layoutParams.setMargins(ScreenUtils.dpToPx(marginLeft),ScreenUtils.dpToPx(marginTop),ScreenUtils.dpToPx(marginRight),ScreenUtils.dpToPx(marginBottom));
        return  layoutParams;
    }
}
