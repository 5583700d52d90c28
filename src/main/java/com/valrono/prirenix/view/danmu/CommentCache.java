/*
 * Keeps pages of comment data in memory per note, keyed first by note id and then by page number.
 * Each page is held through a soft reference, so the garbage collector may reclaim it under memory
 * pressure. putToCache stores a page, and getDataFromCache reads it back or returns null when it
 * is absent or reclaimed. delete strips one comment from every page of a note that is still held.
 * The map is static, shared by all callers and has no locking.
 */
package com.valrono.prirenix.view.danmu;

import android.util.Log;

import com.valrono.prirenix.data.CommentData;
import com.valrono.prirenix.utlis.CommonUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentCache {

    private static final String TAG = CommentCache.class.getSimpleName();
    /**
     * 最外层NoteId,中层-第几页，最里层-对应页的页面数据
     */
    private static Map<Long, Map<Integer, SoftReference<List<CommentData>>>> commentCache = new HashMap<>();

    private CommentCache() {

    }

    public static void putToCache(List<CommentData> pageList, long noteId, int pageNo) {
        Log.i(TAG, "===putToCache==");
        // Because of the soft reference, a later read may return null even right after a put, so
        // callers must be ready to reload the page.
        SoftReference<List<CommentData>> softPageList = new SoftReference<>(pageList);
        // The inner page map is created on first use of a note id; putting the same page number
        // again replaces the earlier reference.
        if (commentCache.containsKey(noteId)) {
            Map<Integer, SoftReference<List<CommentData>>> commentList = commentCache.get(noteId);
            commentList.put(pageNo, softPageList);
        } else {
            Map<Integer, SoftReference<List<CommentData>>> commentList = new HashMap<>();
            commentList.put(pageNo, softPageList);
            commentCache.put(noteId, commentList);
        }
    }

    /**
     * 从缓存中取对应页数的数据
     *
     * @param noteId
     * @param pageNo
     */
    public static List<CommentData> getDataFromCache(long noteId, int pageNo) {
        List<CommentData> list = null;
        // A note id of 0 is treated as no note and always yields null.
        if (noteId != 0) {
            if (commentCache.containsKey(noteId)) {
                Map<Integer, SoftReference<List<CommentData>>> commentList = commentCache.get(noteId);
                SoftReference<List<CommentData>> softPageList = commentList.get(pageNo);
                if (softPageList != null) {
                    // get() returns null once the collector has cleared the page, which the caller
                    // sees the same as a cache miss.
                    list = softPageList.get();
                    Log.i(TAG, "===getDataFromCache==");
                }
            }
        }
        return list;
    }

    /**
     * 从该文章的所有缓存页中删除对应的评论
     *
     * @param noteId
     * @param commentData
     */
    public static void delete(long noteId, final CommentData commentData) {
        Log.i(TAG, "====delete====");
        Map<Integer, SoftReference<List<CommentData>>> comment = commentCache.get(noteId);
        if (comment == null) {
            return;
        }
        // Copies the references so the loop walks a snapshot rather than the live map values.
        List<SoftReference<List<CommentData>>> pageList = new ArrayList<>(comment.values());
        for (SoftReference<List<CommentData>> softPageData : pageList) {
            List<CommentData> pageData = softPageData.get();
            // Matching relies on CommentData equality; List.remove drops only the first match on
            // each page, and pages already cleared are skipped.
            if (pageData != null && pageData.contains(commentData)) {
                pageData.remove(commentData);
                Log.i(TAG, "======delete success====" + CommonUtils.decode(commentData.getCommentInfo().getContent()));
            }
        }
    }
}
