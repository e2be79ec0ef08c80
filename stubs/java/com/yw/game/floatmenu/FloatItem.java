/*
 * Stand-in for the floating-menu library com.yw.game.floatmenu (not served by any registry here):
 * one entry of the menu. dotNum, when set to a number other than "0", shows a red dot.
 */
package com.yw.game.floatmenu;

import android.graphics.Bitmap;

public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
    }
}
