/*
 * Holds loaded danmu pages in memory for the whole process, keyed first by note id and then by
 * page id. Pages are wrapped in SoftReference, so the garbage collector may reclaim them under
 * memory pressure, and a later lookup then misses. All members are static and the class cannot be
 * instantiated; clear empties every note at once.
 */
package com.valrono.prirenix.component.danmu;

import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 弹幕缓存
 *
 */
public class DanmuCache {
    private static final String TAG = DanmuCache.class.getSimpleName();
    /**
     * 每条note的评论缓存  key 为日记id，value为按页id保存的评论
     */
    private static Map<Long, Map<Long, SoftReference<List<IDanmuData>>>> commentCache = new HashMap<Long, Map<Long, SoftReference<List<IDanmuData>>>>();

    private DanmuCache() {

    }

    /**
     * Storing the same noteId and pageNextId again replaces the earlier page; the list is held by
     * reference, so later changes to it show through the cache.
     */
    public static void putToCache(List<IDanmuData> pageList, long noteId, long pageNextId) {
        Log.i(TAG, "===putToCache==");
        SoftReference<List<IDanmuData>> softPageList = new SoftReference<List<IDanmuData>>(pageList);
        if (commentCache.containsKey(noteId)) {
            Map<Long, SoftReference<List<IDanmuData>>> commentList = commentCache.get(noteId);
            commentList.put(pageNextId, softPageList);
        } else {
            Map<Long, SoftReference<List<IDanmuData>>> commentList = new HashMap<Long, SoftReference<List<IDanmuData>>>();
            commentList.put(pageNextId, softPageList);
            commentCache.put(noteId, commentList);
        }
    }

    public static List<IDanmuData> getDataFromCache(long noteId, long pageNextId) {
        List<IDanmuData> list = null;
        // A note id of 0 is treated as no note and always misses.
        if (0 == noteId) {
            return list;
        }

        if (commentCache.containsKey(noteId)) {
            Map<Long, SoftReference<List<IDanmuData>>> commentList = commentCache.get(noteId);
            SoftReference<List<IDanmuData>> softPageList = commentList.get(pageNextId);
            if (null != softPageList) {
                // get() returns null once the collector has cleared the page, so callers receive
                // null for both absent and reclaimed pages.
                list = softPageList.get();
                Log.i(TAG, "===getDataFromCache==");
            }
        }
        return list;
    }

    public static void delete(long noteId, IDanmuData commentData) {
        Log.i(TAG, "====delete====");
        Map<Long, SoftReference<List<IDanmuData>>> comment = commentCache.get(noteId);
        if (null != comment) {
            // Iterates over a copy of the page references; pages whose list was already reclaimed
            // are skipped.
            List<SoftReference<List<IDanmuData>>> list = new ArrayList<SoftReference<List<IDanmuData>>>(comment.values());
            for (SoftReference<List<IDanmuData>> softPageData : list) {
                List<IDanmuData> pageData = softPageData.get();
                // contains and remove use equals, which for DanmuData compares only the id, so the
                // first entry with that id is removed from each cached page of the note.
                if (null != pageData && pageData.contains(commentData)) {
                    pageData.remove(commentData);
                }
            }
        }
    }

    public static void clear() {
        commentCache.clear();
    }
}
