/*
 * Resolves the app's storage directories and files under one base directory and offers helpers for
 * sizes, deletion, a persistent UUID and saving bitmaps. getSDCardFile picks the base: the primary
 * external storage when mounted, else a non-USB secondary volume found through StorageManager,
 * and, only for callers passing favor as true, the app cache directory. The first external base
 * found is kept in the static SDCardFile for all later calls; the cache-directory fallback is not
 * stored, so later calls probe again. Most getters join a fixed relative path to the base, create
 * missing directories and return a StorageInfo holding both the base and the target.
 */
package com.valrono.prirenix.utlis.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.valrono.prirenix.PrireNixApp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

public class FileUtils {
    /**
     * Cached external base directory; null means none has been found yet, so getSDCardFile
     * searches again on the next call.
     */
    private static File SDCardFile;

    // 根路径目录
    private static String ROOT_PATH = "ymcx/prirenix";

    // 二级存储-缓存-图片
    private static String IMAGE_PATH = "ymcx/prirenix/img";
    // 视频图片缓存路径
    private static String VDIEO_IMG_PATH = "ymcx/prirenix/video_img";
    // 头像裁剪路径
    private static String CROP_PATH = "ymcx/prirenix/crop";
    // 二级存储-缓存-apk文件
    private static String APK_PATH = "ymcx/prirenix/apks";

    // 二级存储-缓存-广告图片
    private static String ADVERT_PATH = "ymcx/prirenix/adv";

    // 二级存储-临时文件
    private static String TEMP_PATH = "ymcx/prirenix/temp";
    // 二级存储-缓存-下载文件
    private static String DOWNLOAD_PATH = "ymcx/prirenix/download";

    // 二级存储-数据-数据文件
    private static String DATA_PATH = "ymcx/prirenix/.data";

    // 二级存储-数据-游戏扫描记录
    private static String DATA_GAME_HISTORY = "ymcx/prirenix/.circle_selected";

    // 一级存储-数据-进入页面快速加载缓存文件名
    private static String RECOMEND_NAME = "recomend";
    // 二级存储-数据-uuid文件名
    private static final String UUID_NAME = ".uuid";

    // 一级存储-数据-上传数据文件名
    private static String UPLOAD_DATA_NAME = "uploaddata";

    // 二级存储-数据-门户文件
    private static String PROTAL_FILE = "ymcx/prirenix/protal";

    // 二级存储-数据-保存log文件
    private static String LOG_FILE = "ymcx/prirenix/log";

    // 二级存储-数据-log文件文件名
    private static String LOG_FILE_NAME = "log.txt";

    private static Context mContext;
    static {
        // The context is taken when the class first loads, so FileUtils must not be used before
        // PrireNixApp.INSATNCE is set.
        mContext = PrireNixApp.INSATNCE;
    }

    /**
     * Image cache directory under the base, created if missing; favor is false, so there is no
     * cache-directory fallback.
     */
    public static StorageInfo getImgPath() {

        return getStorageInfo(IMAGE_PATH, false);
    }

    /**
     * Clears the video image directory; only its direct children are removed (see
     * deleteFilesByDirectory).
     */
    public static void deleteVideoImg() {
        StorageInfo si = getStorageInfo(VDIEO_IMG_PATH, false);

        File f = si.getFile();
        deleteFilesByDirectory(f);
    }

    /**
     * Shared by the directory getters: resolves the base with the given favor flag, creates the
     * directory with mkdirs (its result is not checked) and pairs base and directory in a
     * StorageInfo.
     */
    private static StorageInfo getStorageInfo(String dataPath, boolean favor) {
        File file = getSDCardFile(favor);

        File imgFile = new File(file, dataPath);
        if (!imgFile.exists()) {
            imgFile.mkdirs();
        }

        return new StorageInfo(file, imgFile);
    }

    /**
     * With favor false and no external storage found this returns null. With favor true the cache
     * directory is returned instead, but SDCardFile stays null, so the search repeats on the next
     * call.
     */
    public static File getSDCardFile(boolean favor) {
        if (SDCardFile != null) {
            return SDCardFile;
        }

        SDCardFile = getDefaultStorageFile();
        if (SDCardFile == null) {
            SDCardFile = getExtSDCardFile();
            if (SDCardFile == null && favor) {
                // 系统存储不缓存
                return getSystemFile();
            }
        }

        return SDCardFile;
    }

    // 获取扩展存储器,但扩展器存储器是否已挂装不知道
    private static File getExtSDCardFile() {
        // getVolumePaths is called by reflection because it is not public API; any reflection
        // failure is printed and the method returns null.
        StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

        try {
            Method method = StorageManager.class.getMethod("getVolumePaths", new Class[] {});
            method.setAccessible(true);
            Object volumgPaths[] = (Object[]) method.invoke(sm, new Object[] {});
            // The primary external path is skipped because getDefaultStorageFile already covers
            // it.
            String dsc = Environment.getExternalStorageDirectory().toString();

            for (int i = 0; i < volumgPaths.length; i++) {
                String path = ((String[]) volumgPaths)[i];
                if (path != null) {
                    // Only the usb check uses a lower-cased copy of the path; the comparison with
                    // the primary external directory and the File use the path as given.
                    String lowerPath = path.toLowerCase();
                    // 排除usb
                    if (lowerPath.contains("usb")) {
                        continue;
                    }
                    if (path.equals(dsc)) {
                        continue;
                    }

                    File f = new File(path);
                    // getFileSize returns the total volume size in MB, so a volume is chosen only
                    // above 256 MB. For example, 100,000 blocks of 4096 bytes give 409,600,000
                    // bytes, which is 390 MB after integer division, so it is accepted.
                    long size = getFileSize(f);
                    if (size > 256) {
                        return f;
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    // 获取默认存储
    private static File getDefaultStorageFile() {
        // Returns the primary external storage directory only when getExternalStorageState reports
        // MEDIA_MOUNTED.
        if (isMounted()) {// 同存储卡是否可用
            return Environment.getExternalStorageDirectory();
        } else {
            return null;
        }
    }

    // 存储器是否挂装
    public static boolean isMounted() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    // 获取系统存储
    private static File getSystemFile() {
        // App-private cache directory, used only as the favor fallback.
        return mContext.getCacheDir();
    }

    /**
     * Data directory under the base, also used for the recommend, upload-data and UUID files.
     */
    public static StorageInfo getDBPath() {

        return getStorageInfo(DATA_PATH, false);
    }

    public static StorageInfo cropFile() {

        return getStorageInfo(CROP_PATH, false);
    }

    /**
     * 获取根文件路径
     * 
     * @return
     */
    public static File prireNixFile() {
        // Uses favor true, so the root directory can sit in the app cache directory when no
        // external storage is found.
        File file = getSDCardFile(true);
        File cacheFile = new File(file, ROOT_PATH);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        return cacheFile;
    }

    public static StorageInfo getApkPath() {

        return getStorageInfo(APK_PATH, false);
    }

    public static StorageInfo getAdvertPath() {

        return getStorageInfo(ADVERT_PATH, false);
    }

    /**
     * Creates the data directory but not the recommend file itself; the StorageInfo only names it.
     */
    public static StorageInfo getRecomendFile() {
        File file = getSDCardFile(true);
        File dataFile = new File(file, DATA_PATH);
        if (!dataFile.exists()) {
            dataFile.mkdirs();
        }

        File recomendFile = new File(dataFile, RECOMEND_NAME);
        return new StorageInfo(file, recomendFile);
    }

    /**
     * Temp directory under the base with no cache fallback; same steps as getStorageInfo.
     */
    public static StorageInfo getTempFile() {
        File file = FileUtils.getSDCardFile(false);
        File cacheFile = new File(file, TEMP_PATH);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        return new StorageInfo(file, cacheFile);

    }

    /**
     * Same layout as getRecomendFile: the data directory is created, the upload-data file is only
     * named.
     */
    public static StorageInfo getUploadDataPath() {
        File file = getSDCardFile(true);
        File uploadFile = new File(file, DATA_PATH);
        if (!uploadFile.exists()) {
            uploadFile.mkdirs();
        }
        File storageFile = new File(uploadFile, UPLOAD_DATA_NAME);
        return new StorageInfo(file, storageFile);
    }

    /**
     * Download directory under the base, created if missing, with no cache-directory fallback.
     */
    public static StorageInfo getDownloadPath() {
        File file = getSDCardFile(false);
        File cacheFile = new File(file, DOWNLOAD_PATH);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        return new StorageInfo(file, cacheFile);
    }

    /**
     * Video image directory; the same directory that saveBitmapToFile writes into and
     * deleteVideoImg clears.
     */
    public static StorageInfo getVideoImageCapturePath() {
        File file = getSDCardFile(false);
        File cacheFile = new File(file, VDIEO_IMG_PATH);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        return new StorageInfo(file, cacheFile);

    }

    /**
     * 获取保存log的文件
     * 
     * @return
     */
    @SuppressWarnings("unused")
    public static StorageInfo getLogPath() {
        // Returns null when no external base exists, since favor is false; otherwise it names
        // log.txt inside the log directory and creates only the directory.
        File file = getSDCardFile(false);
        if (file == null) {
            return null;
        } else {
            File logFile = new File(file, LOG_FILE);
            if (!logFile.exists()) {
                logFile.mkdirs();
            }
            if (logFile != null) {
                File log_File_filename = new File(logFile, LOG_FILE_NAME);

                return new StorageInfo(file, log_File_filename);
            } else {
                return null;
            }

        }
    }

    /**
     * The UUID file lives in the data directory; favor is true, so it falls back to the cache
     * directory without external storage.
     */
    public static StorageInfo getUUIDPath() {
        File file = getSDCardFile(true);
        File dataFile = new File(file, DATA_PATH);
        if (!dataFile.exists()) {
            dataFile.mkdirs();
        }

        File uuidFile = new File(dataFile, UUID_NAME);
        return new StorageInfo(file, uuidFile);
    }

    /**
     * Reads only the first line of the UUID file. Any read error other than a missing file leaves
     * the result as the empty string. Each stream is closed in its own try, so a null stream from
     * an early failure does not stop the others from closing.
     */
    public static String getUUID() {
        File file = getUUIDPath().getFile();
        String uuid = "";
        InputStream in = null;
        Reader inr = null;
        BufferedReader br = null;
        try {
            in = new FileInputStream(file);
            inr = new InputStreamReader(in);
            br = new BufferedReader(inr);
            uuid = br.readLine();
            // A new UUID is generated and written when the file is missing or its first line is
            // empty; otherwise the stored line is returned as is.
            uuid = TextUtils.isEmpty(uuid) ? getUUID(file) : uuid;

        } catch (FileNotFoundException e) {
            uuid = getUUID(file);
        } catch (Exception e) {

        } finally {
            try {
                in.close();
            } catch (Exception e) {

            }

            try {
                inr.close();
            } catch (Exception e) {

            }

            try {
                br.close();
            } catch (Exception e) {

            }

        }

        return uuid;
    }

    /**
     * Writes a new random UUID over the file and returns it even when the write fails, because
     * every exception is swallowed. In that case the next getUUID call generates a different
     * value.
     */
    private static String getUUID(File file) {
        String uuid = UUID.randomUUID().toString();
        OutputStream out = null;
        Writer outw = null;
        BufferedWriter bw = null;
        try {
            out = new FileOutputStream(file);
            outw = new OutputStreamWriter(out);
            bw = new BufferedWriter(outw);
            bw.write(uuid);
            bw.flush();
        } catch (Exception ex) {

        } finally {
            try {
                out.close();
            } catch (Exception e) {

            }

            try {
                outw.close();
            } catch (Exception e) {

            }

            try {
                bw.close();
            } catch (Exception e) {

            }

        }

        return uuid;
    }

    /**
     * Returns the portal file only when storage is mounted and the file already exists; it never
     * creates the file.
     */
    public static File getProtalFile() {
        if (isMounted()) {
            File file = getSDCardFile(false);
            File cacheFile = new File(file, PROTAL_FILE);
            if (cacheFile.exists()) {
                return cacheFile;
            }
        }

        return null;
    }

    /**
     * Names the game history file without checking or creating it; returns null when storage is
     * not mounted.
     */
    public static File getGameHistoryFile() {
        if (isMounted()) {
            File file = getSDCardFile(false);
            return new File(file, DATA_GAME_HISTORY);
        }

        return null;
    }

    /**
     * Free space in whole MB, truncated. For example, 1,000 available blocks of 4096 bytes give
     * 4,096,000 bytes, which is 4,000 KB and 3 MB.
     */
    public static long getFileFreeSize(File file) {

        long availableBlocks;
        long blockSize;

        StatFs sf = new StatFs(file.getPath());

        blockSize = sf.getBlockSize();// 块大小
        availableBlocks = sf.getAvailableBlocks();// 得到多少间用空间block数
        // 单位M
        return (availableBlocks * blockSize) / 1024 / 1024;

    }

    /**
     * Total capacity of the volume holding the file, in whole MB; used by getExtSDCardFile to
     * filter volumes.
     */
    private static long getFileSize(File file) {

        long blockSize;
        long blockNum;

        StatFs sf = new StatFs(file.getPath());

        blockSize = sf.getBlockSize();
        blockNum = sf.getBlockCount();
        // 字节-->kb-->M
        return ((blockSize * blockNum) / 1024) / 1024;

    }

    // 可用空间判断
    public static boolean isFileFull(File file) {
        // Less than 2 MB free counts as full; because of truncation, 2,097,151 free bytes report 1
        // MB and return true.
        long free = getFileFreeSize(file);

        if (free < 2) {
            return true;
        } else {
            return false;
        }
    }

    // 删除文件夹下所有文件
    public static void deleteFilesByDirectory(File directory) {
        // Deletes only direct children; a subdirectory is removed only if it is already empty,
        // because File.delete does not delete non-empty directories.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    // 删除一个文件
    public static boolean deleteSDcardFile(String file) {
        // Returns false for directories and missing paths; only plain files are deleted.
        File oldfile = new File(file);
        if (oldfile.isFile()) {
            return oldfile.delete();
        }

        return false;
    }

    // 判断手机中是否存在此文件
    public static boolean existSDcardFile(String file)
    {
        File oldfile = new File(file);
        return oldfile.exists();
    }

    /**
     * 获取文件夹大小
     * 
     * @param file
     *            File实例
     * @return long 单位为字节
     */
    public static long getFolderSize(File file) {

        // Adds file lengths in bytes, recursing into subdirectories. A null argument, a plain file
        // or an unreadable directory (listFiles returns null) gives 0.
        long size = 0;
        if (file != null) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // 如果下面还有文件
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();

                    }
                }
                return size;
            }
        }
        return 0;
    }

    /**
     * 设置文件大小的显示
     * 
     * @param size
     * @return
     */

    public static String formatSize(long size) {

        // Integer division truncates at each step. 1000 bytes gives "0M", 2000 gives "1K",
        // 5,000,000 gives 4882 KB and then "4M", and 3,000,000,000 gives "2G". A size of exactly
        // 1024 at any step stays in the lower unit, for example 1024 bytes gives "0M".
        String str = "0M";
        if (size > 1024) {
            size = size / 1024;// k
        } else {
            return str;
        }
        if (size > 1024) {
            size = size / 1024;// M
        } else {
            str = size + "K";// K
            return str;
        }

        if (size > 1024) {
            size = size / 1024;
            str = size + "G";// G
        } else {
            str = size + "M";// M
        }

        return str;
    }


    /**
     * The new path is the video image directory plus the part of imgurl from its last "/"; for
     * example "a/b/pic.jpg" becomes "<dir>/pic.jpg". imgurl must contain a "/", otherwise
     * lastIndexOf gives -1 and substring throws.
     */
    public static String saveBitmapToFile(String imgurl, Bitmap imgbm) {
        StorageInfo si = getStorageInfo(VDIEO_IMG_PATH, false);
        String newImgUrl;
        newImgUrl = si.getFile().toString();
        newImgUrl += imgurl.substring(imgurl.lastIndexOf("/"), imgurl.length());

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();

        compressQuality(imgbm, baos);

        writeToFile(baos, new File(newImgUrl));

        return newImgUrl;
    }

    /**
     * 质量压缩将压缩后图片写入输出流
     * 
     * @param bm
     * @param outByteArray
     */
    private static void compressQuality(Bitmap bm, ByteArrayOutputStream outByteArray) {
        // The buffer is reset first so it holds only this JPEG, encoded at quality 100.
        int quality = 100;
        outByteArray.reset();
        bm.compress(Bitmap.CompressFormat.JPEG, quality, outByteArray);
    }

    private static void writeToFile(ByteArrayOutputStream outByteArray, File imgFile) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(imgFile));
            // Copies the whole in-memory JPEG to the file in one call; exceptions are printed and
            // the returned path is the same whether or not the write succeeded.
            outByteArray.writeTo(bos);
            outByteArray.flush();
            outByteArray.close();
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }
        }

    }
    
    /**
     * Only broadcasts a media-scanner request for the file URI built from filePath, so the gallery
     * picks up an existing file; nothing is copied or written.
     */
    public static void saveOriginImage(Context context, String filePath, String fileName) throws FileNotFoundException {
        // 更新相册
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));

    }


}
