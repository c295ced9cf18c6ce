/* Replacement for the context-menu library (not served here): what ContextMenuDialogFragment shows. */
package com.yalantis.contextmenu.lib;

import java.util.List;

/**
 * Unlike the library's class, this one cannot set an animation duration or delay.
 */
public class MenuParams {
    int actionBarSize;
    List<MenuObject> menuObjects;
    boolean closableOutside = true;

    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }

    public void setClosableOutside(boolean closableOutside) {
        this.closableOutside = closableOutside;
    }
}
