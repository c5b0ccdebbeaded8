// Stand-in for AHBottomNavigationAdapter of the AHBottomNavigation library (not served by the registries here).
package com.aurelhubert.ahbottomnavigation;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/** Turns the items of a menu resource into navigation items. */
public class AHBottomNavigationAdapter {
    private final List<AHBottomNavigationItem> items = new ArrayList<>();

    public AHBottomNavigationAdapter(Activity activity, int menuRes) {
        Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            items.add(new AHBottomNavigationItem(String.valueOf(item.getTitle()), item.getIcon()));
        }
    }

    /** Adds the menu's items. The library uses the colours only in its coloured mode, which this stand-in lacks. */
    public void setupWithBottomNavigation(AHBottomNavigation navigation, int[] colors) {
        for (AHBottomNavigationItem item : items) {
            navigation.addItemAtIndex(navigation.getItemsCount(), item);
        }
    }
}
