package com.valrono.prirenix.action.action.protocol;

import com.valrono.prirenix.action.action.Action;

/**
 * 类说明：协议跳转顶级抽象类
 * <p/>
 * 1.提供一个属性用于子类赋值
 * <p/>
 * 2.提供一个获取结果方法
 * <p/>
 * 3.获取结果前先调用run执行动作
 * <p/>
 */
public abstract class ProtocolAction extends Action {

    /**
     * Set only by a subclass's doAction; it holds the follow-up action callers receive.
     */
    protected Action action;

    public Action getAction() {

        // Run first, per the class contract, so action holds the subclass's result before it is
        // returned.
        run();

        return action;
    }
}
