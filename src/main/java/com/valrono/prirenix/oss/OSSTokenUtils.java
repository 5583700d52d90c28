/*
 * Fetches STS credentials with a blocking HTTP request, so it belongs on a background thread. Data
 * is returned only for status 200 and a success field of "1"; any other response or exception
 * yields null.
 */
package com.valrono.prirenix.oss;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.ResponseStream;
import com.valrono.prirenix.bean.sts.StsBean;
import com.valrono.prirenix.bean.sts.StsData;
import com.valrono.prirenix.utlis.CommonUrl;
import com.valrono.prirenix.utlis.http.ClientUtils;

public class OSSTokenUtils {
	public static StsData getToken() {
		try {
			ResponseStream responseStream = ClientUtils.getSync(CommonUrl.getSTSUrl());
			if(responseStream != null && responseStream.getStatusCode() == 200) {
				String json = responseStream.readString();
				StsBean stsBean = JSON.parseObject(json, StsBean.class);
				if("1".equals(stsBean.getSuccess())) {
					return stsBean.getData();
				}
			}
		} catch (Exception e) {
		}

		return null;
	}
}
