/*
 * Holds the one OSSService shared across the app. initOSSService sets its context, Beijing
 * endpoint, public-read default ACL, STS authentication and network limits, and setOSSToken
 * installs the credentials it signs with.
 */
package com.valrono.prirenix.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;

public abstract class OSSServiceFactory {
	private static OSSService ossService = OSSServiceProvider.getService();

	public static OSSService getOSSService() {
		return ossService;
	}

	public static void initOSSService(Context context) {
		ossService.setApplicationContext(context.getApplicationContext());

		// 配置OSS节点为北京
		ossService.setGlobalDefaultHostId("oss-cn-beijing.aliyuncs.com");

		// 配置默认的ACL为"公共读"
		ossService.setGlobalDefaultACL(AccessControlList.PUBLIC_READ);

		// 设置用户的认证方式为STS认证方式
		ossService.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);

		// Seeds the service's reference time from the device clock in epoch seconds.
		ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis() / 1000l);

		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectTimeout(60 * 1000); // 设置全局网络连接超时时间
		conf.setSocketTimeout(60 * 1000); // 设置全局socket超时时间
		conf.setMaxConnections(50); // 设置全局最大并发网络连接数
		ossService.setClientConfiguration(conf);
	}

	/**
	 * Each call replaces the global getter; the service then keeps using this fixed token until
	 * the next call, with no refresh of its own.
	 */
	public static void setOSSToken(final OSSFederationToken token) {
		// 获取凭据时直接返回传入的STS凭据
		ossService.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
			@Override
			public OSSFederationToken getFederationToken() {
				return token;
			}
		});
	}
}
