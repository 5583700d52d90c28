package com.valrono.prirenix.action.action.protocol;

import android.net.Uri;

import com.valrono.prirenix.action.ActionConfig;

/**
 * 类说明：app协议SchemeAction
 * <p/>
 * app://&lt;key&gt;?params goes to the action ActionConfig registers under key, which is the
 * authority plus path, e.g. "activity/ActivityOperateAction" or "httpOperate". That action gets
 * the whole URL. An unknown key leaves action null.
 */
public class AppProtocolAction extends ProtocolAction {

    @Override
    public void doAction() {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String key = uri.getAuthority() + (path == null ? "" : path);
        action = ActionConfig.getActionName(key);
        if (action != null) {
            action.setParameters(context, url);
        }
    }
}
