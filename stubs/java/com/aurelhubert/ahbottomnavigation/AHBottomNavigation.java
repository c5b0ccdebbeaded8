// Stand-in for AHBottomNavigation of the AHBottomNavigation library (not served by the registries here).
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** A row of tabs (icon over title, with an optional notification badge); a click selects a tab. */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int accentColor = Color.BLACK;
    private int currentItem = 0;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setAccentColor(int color) {
        accentColor = color;
        render();
    }

    public AHBottomNavigationItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void addItemAtIndex(int index, AHBottomNavigationItem item) {
        items.add(index, item);
        notifications.add(index, "");
        render();
    }

    public void removeItemAtIndex(int index) {
        items.remove(index);
        notifications.remove(index);
        if (currentItem >= items.size()) {
            currentItem = Math.max(0, items.size() - 1);
        }
        render();
    }

    public int getItemsCount() {
        return items.size();
    }

    /** An empty title hides the badge of the tab. */
    public void setNotification(String title, int position) {
        notifications.set(position, title == null ? "" : title);
        render();
    }

    private void render() {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            String badge = notifications.get(i);
            tab.setText(badge.isEmpty() ? items.get(i).getTitle(getContext())
                    : items.get(i).getTitle(getContext()) + " \u25CF" + badge.trim());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(i == currentItem ? accentColor : Color.GRAY);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, items.get(i).getDrawable(), null, null);
            // The library applies a selection only when the listener returns true; this stub
            // selects and redraws first, then ignores the returned boolean.
            tab.setOnClickListener(v -> {
                boolean wasSelected = position == currentItem;
                currentItem = position;
                render();
                if (listener != null) {
                    listener.onTabSelected(position, wasSelected);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
