package com.valrono.prirenix.bean.count;

/**
 * The user counts reply; the same reply as bean.user.CountBean under the name ReceivePmBean extends.
 */
public class CountBean extends com.valrono.prirenix.bean.user.CountBean {
}
