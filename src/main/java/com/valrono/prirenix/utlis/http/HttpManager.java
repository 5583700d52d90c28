/*
 * Holds one app-wide list of pending HttpTask objects behind a singleton, newest first.
 * postMangeReuqest drains the whole list. Each task gets a CODE_UNKNOWN failure callback only
 * while CommonUrl.shouldSyncHost() is true; otherwise it is dropped without notice.
 */
package com.valrono.prirenix.utlis.http;

import com.valrono.prirenix.utlis.CommonUrl;

import java.util.LinkedList;

public class HttpManager {

    private static final HttpManager manager = new HttpManager();

    private LinkedList<HttpTask> taksQueen = new LinkedList<HttpTask>();


    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return manager;
    }


    /**
     * An equal task (same url and type) is removed, so the newer one replaces it at the front.
     */
    public void addTask(HttpTask task) {
        if (taksQueen.contains(task)) {
            taksQueen.remove(task);
        }
        taksQueen.addFirst(task);
    }

    public HttpTask removeTask() {
        return taksQueen.removeFirst();
    }

    public void clear() {
        taksQueen.clear();
    }

    public void postMangeReuqest() {
        while (!taksQueen.isEmpty()) {
            HttpTask task = getInstance().removeTask();
            if(CommonUrl.shouldSyncHost()){
                task.getCallback().onFailed(HttpCode.CODE_UNKNOWN, "");
            }
        }
    }
}
