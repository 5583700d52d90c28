package com.valrono.prirenix.view.swipeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons revealed when a row of SwipeMenuListView is swiped, in display order.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
