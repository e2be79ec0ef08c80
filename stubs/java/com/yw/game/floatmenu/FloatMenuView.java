/*
 * Stand-in for the floating-menu library com.yw.game.floatmenu (not served by any registry here):
 * the listener of the menu's items.
 */
package com.yw.game.floatmenu;

public class FloatMenuView {

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }
}
