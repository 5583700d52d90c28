package com.valrono.prirenix.view.pickerview;

/**
 * Items are addressed by index from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {

    /**
     * 获得该数据项的数量
     * 
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * 该项的数据
     *
     * @param index
     *            the item index
     * @return 该项的数据
     */
    String getItem(int index);

    /**
     * 获得数据项文本的最大长度
     * 
     * @return the maximum length of item texts or -1 if no any items
     */
    int getMaximumLength();
}
