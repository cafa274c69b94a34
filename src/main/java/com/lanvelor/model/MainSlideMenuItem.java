/*
 * Immutable menu entry holding an icon drawable id, the text shown and an int menuType that
 * distinguishes entries; all three are fixed at construction.
 */
package com.lanvelor.model;

public class MainSlideMenuItem {
    /**
     * An int resource id, not an image; it has to be resolved through Android resources before it
     * can be drawn.
     */
    private int iconDrawableId;
    private String menuTxt;
    private int menuType;

    public MainSlideMenuItem(int iconDrawableId, String menuTxt, int menuType) {
        this.iconDrawableId = iconDrawableId;
        this.menuTxt = menuTxt;
        this.menuType = menuType;
    }

    public int getIconDrawableId() {
        return iconDrawableId;
    }

    public String getMenuTxt() {
        return menuTxt;
    }

    public int getMenuType() {
        return menuType;
    }
}
