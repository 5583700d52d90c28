package com.valrono.prirenix.view.swipeLayout;

/**
 * Fills the menu of a list row; called once for every row view the list creates.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
