/*
 * Hands the inherited context and URL to the action that ActionConfig returns for "httpOperate",
 * storing it in the inherited action field.
 */
package com.valrono.prirenix.action.action.protocol;

import com.valrono.prirenix.action.ActionConfig;

/**
 * 类说明：HttpSchemeAction
 */
public class HttpProtocolAction extends ProtocolAction {

    @Override
    public void doAction() {

        action = ActionConfig.getActionName("httpOperate");

        action.setParameters(context, url);

    }

}
