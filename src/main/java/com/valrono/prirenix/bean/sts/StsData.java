/*
 * Holds temporary storage access credentials and turns the server's expiry into an expiry on the
 * local clock. setExpiration and setCurrentTime each recompute localExpiration from both values,
 * so the result is right only once both are set, whichever comes last. getToken builds an
 * OSSFederationToken from the key id, secret, security token and expiration on its first call and
 * caches it.
 */
package com.valrono.prirenix.bean.sts;

import com.alibaba.sdk.android.oss.model.OSSFederationToken;

/**
 * @desc STS临时访问权限管理的Data bean
 */
public class StsData {
    //返回授权码
    private String securityToken;
    //返回有效日期
    private long expiration;
    //AccessKeyId与AccessKeySecret
    private String accessKeyId;
    private String accessKeySecret;
    //当前日期
    private long currentTime;
    //本地过期时间（毫秒）
    private long localExpiration;
    //OSS认证token
    private OSSFederationToken token;

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
        // Shifts the server expiry by the gap between server time and local time. With currentTime
        // 1000, expiration 5000 and a local clock of 10000, localExpiration becomes 14000, keeping
        // the 4000 ms that remain.
        localExpiration = expiration - currentTime + System.currentTimeMillis();
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public OSSFederationToken getToken() {
        if (token == null) {
            // The token is built once, and later setter calls do not change it, so all credential
            // fields must be set before the first call.
            token = new OSSFederationToken(accessKeyId, accessKeySecret, securityToken, expiration);
        }
        return token;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * 设置当前时间从而计算出过期时间
     *
     * @param currentTime 毫秒
     */
    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
        localExpiration = expiration - currentTime + System.currentTimeMillis();
    }

    public long getLocalExpiration() {
        return localExpiration;
    }

    public void setLocalExpiration(long localExpiration) {
        this.localExpiration = localExpiration;
    }

    @Override
    public String toString() {
        return "StsData{" +
            "securityToken='" + securityToken + '\'' +
            ", expiration=" + expiration +
            ", accessKeyId='" + accessKeyId + '\'' +
            ", accessKeySecret='" + accessKeySecret + '\'' +
            ", currentTime=" + currentTime +
            ", localExpiration=" + localExpiration +
            '}';
    }
}
