/*
 * Wraps ObjectStorage so that objects, strings and lists are written and read on background
 * threads. A caller builds an instance with init, sets the two write flags through the chained
 * setters, then calls storeObject or storeString; each call copies the current flags onto a fresh
 * ObjectStorage and hands it to store. The static init methods read instead, and post the result
 * to the handler from CommonUtils.getMainThreadHandler so the listener runs there rather than on
 * the worker thread. Writes report nothing back, while reads report only through
 * ObjectInitListener.
 */
package com.valrono.prirenix.utlis.storage;

import android.text.TextUtils;

import com.valrono.prirenix.utlis.CommonUtils;

import java.io.File;
import java.util.List;

public class ObjectStorageUtils {

    private ObjectStorageUtils() {
        super();
    }

    public static ObjectStorageUtils init() {
        return new ObjectStorageUtils();
    }

    // 文件是否可追加
    private boolean appendable;

    // 如果文件存在，删除文件
    private boolean deleteIfFileExist;

    // 文件是否可追加
    public ObjectStorageUtils setAppendable(boolean appendable) {
        this.appendable = appendable;
        return this;
    }

    // 如果文件存在，删除文件
    public ObjectStorageUtils setDeleteIfFileExist(boolean deleteIfFileExist) {
        this.deleteIfFileExist = deleteIfFileExist;
        return this;
    }

    public <T> void storeObject(String path, T obj) {
        ObjectStorage storage = new ObjectStorage(path);
        storage.setAppendable(appendable);
        storage.setDeleteIfFileExist(deleteIfFileExist);
        // Every store call, including the storeString ones, ends up in the generic store below.
        store(storage, obj);
    }

    public <T> void storeObject(File file, T obj) {
        ObjectStorage storage = new ObjectStorage(file);
        storage.setAppendable(appendable);
        storage.setDeleteIfFileExist(deleteIfFileExist);
        store(storage, obj);
    }

    public void storeString(String path, String str) {
        ObjectStorage storage = new ObjectStorage(path);
        storage.setAppendable(appendable);
        storage.setDeleteIfFileExist(deleteIfFileExist);
        // The string goes through store, so it reaches ObjectStorage.storeObject rather than its
        // storeString method.
        store(storage, str);
    }

    public void storeString(File file, String str) {
        ObjectStorage storage = new ObjectStorage(file);
        storage.setAppendable(appendable);
        storage.setDeleteIfFileExist(deleteIfFileExist);
        store(storage, str);
    }

    // ---- 存储
    private <T> void store(final ObjectStorage storage, final T obj) {
        // A null object drops the write silently, with no exception and no callback.
        if (storage == null || obj == null) {
            return;
        }
        // Each call starts its own thread, so two writes issued back to back to the same path can
        // finish in either order.
        new Thread() {
            public void run() {
                storage.storeObject(obj);
            }

            ;
        }.start();
    }

    private void storeString(final ObjectStorage storage, final String str) {
        if (storage == null || TextUtils.isEmpty(str)) {
            return;
        }
        new Thread() {
            public void run() {
                storage.storeString(str);
            }

            ;
        }.start();
    }

    // ---- 初始化
    public static <T> void initObject(String path,
                                      Class<T> tClass,
                                      ObjectInitListener listener) {
        // The static read methods do not see the appendable or deleteIfFileExist flags, which
        // exist only on instances.
        initObject(new ObjectStorage(path), tClass, listener);
    }

    public static <T> void initObject(File file,
                                      Class<T> tClass,
                                      ObjectInitListener listener) {
        initObject(new ObjectStorage(file), tClass, listener);
    }

    public static void initString(String path, ObjectInitListener<String> listener) {
        initString(new ObjectStorage(path), listener);
    }

    public static void initString(File file, ObjectInitListener<String> listener) {
        initString(new ObjectStorage(file), listener);
    }

    public static <T> void initArray(String path,
                                     Class<T> tClass,
                                     ObjectInitListener<List<T>> listener) {
        initArray(new ObjectStorage(path), tClass, listener);
    }

    public static <T> void initArray(File file,
                                     Class<T> tClass,
                                     ObjectInitListener<List<T>> listener) {
        initArray(new ObjectStorage(file), tClass, listener);
    }

    private static <T> void initObject(final ObjectStorage storage,
                                       final Class<T> tClass,
                                       final ObjectInitListener listener) {
        // When any argument is null the method returns at once and the listener is never called,
        // so a caller waiting on it would wait forever.
        if (storage == null || tClass == null || listener == null) {
            return;
        }
        new Thread() {
            public void run() {
                final T t = storage.getObject(tClass);
                // The value is read on the worker thread but delivered through the posted
                // Runnable, so onInitFinish runs on the handler's thread.
                CommonUtils.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitFinish(t);
                    }
                });
            }

            ;
        }.start();
    }

    private static void initString(final ObjectStorage storage,
                                   final ObjectInitListener<String> listener) {
        if (storage == null || listener == null) {
            return;
        }
        new Thread() {
            public void run() {
                // getObject is called with no class argument here, and its result is used as the
                // String passed to the listener.
                final String str = storage.getObject();
                CommonUtils.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitFinish(str);
                    }
                });
            }

            ;
        }.start();
    }

    private static <T> void initArray(final ObjectStorage storage,
                                      final Class<T> tClass,
                                      final ObjectInitListener<List<T>> listener) {
        if (storage == null || tClass == null || listener == null) {
            return;
        }
        new Thread() {
            public void run() {
                // The list comes from getArray, so each element is read as tClass.
                final List<T> t = storage.getArray(tClass);
                CommonUtils.getMainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitFinish(t);
                    }
                });
            }

            ;
        }.start();
    }

    // ---- 初始化监听器
    public interface ObjectInitListener<T> {
        void onInitFinish(T result);
    }

}
