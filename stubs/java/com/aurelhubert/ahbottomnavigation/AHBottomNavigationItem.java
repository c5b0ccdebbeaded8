// Stand-in for AHBottomNavigationItem of the AHBottomNavigation library (not served by the registries here).
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AHBottomNavigationItem {
    private final String title;
    private final Drawable drawable;

    public AHBottomNavigationItem(String title, Drawable drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle(Context context) {
        return title;
    }

    Drawable getDrawable() {
        return drawable;
    }
}
