package com.valrono.prirenix.controllor;

/**
 * 用于改变指定状态
 *
 */
public interface StateChanger extends Runnable{ 
}
