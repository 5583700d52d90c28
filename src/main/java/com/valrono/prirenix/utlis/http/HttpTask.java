/*
 * Carries one queued request: HTTP method, url, xUtils params, a ClientUtils callback, a result
 * class and an int type. Equality for HttpManager's queue rests on url and type alone, so tasks
 * differing only in method, params or callback count as the same task.
 */
package com.valrono.prirenix.utlis.http;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpTask {
    private  HttpRequest.HttpMethod method;
    private String url;
    private RequestParams params;
    private ClientUtils.RequestCallback callback;
    private Class tClass;
    private  int type;


    public HttpTask(){

    }

    /**
     * type is not set here and stays 0 until setType is called, so tasks built this way compare
     * equal whenever their urls match.
     */
    public HttpTask(HttpRequest.HttpMethod method, String url, RequestParams params,
            ClientUtils.RequestCallback callback, Class tClass){
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.tClass = tClass;
    }
    public HttpRequest.HttpMethod getMethod() {
        return method;
    }
    public void setMethod(HttpRequest.HttpMethod method) {
        this.method = method;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public RequestParams getParams() {
        return params;
    }
    public void setParams(RequestParams params) {
        this.params = params;
    }
    public ClientUtils.RequestCallback getCallback() {
        return callback;
    }
    public void setCallback(ClientUtils.RequestCallback callback) {
        this.callback = callback;
    }
    public Class gettClass() {
        return tClass;
    }
    public void settClass(Class tClass) {
        this.tClass = tClass;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Compares url (two null urls match) and type only; because the callback is ignored, the queue
     * keeps only the last-added callback for a url and type.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpTask httpTask = (HttpTask) o;

        if (type != httpTask.type) return false;
        if (url != null ? !url.equals(httpTask.url) : httpTask.url != null) return false;

        return true;
    }

    /**
     * Built from the same two fields as equals, so equal tasks hash alike; for example, a null url
     * with type 3 hashes to 31*0+3 = 3.
     */
    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + type;
        return result;
    }
}
