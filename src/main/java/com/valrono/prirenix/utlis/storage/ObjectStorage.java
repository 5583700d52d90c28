/*
 * Saves and loads values as fastjson text in one file fixed at construction. Store methods
 * serialize with JSON.toJSONString and write through storeString, which follows the append and
 * deleteIfFileExist flags, so set those first. Read methods load the whole file through getString
 * and parse it with JSON.parseObject or JSON.parseArray. Every exception is caught, and reads
 * report failure as null.
 */
package com.valrono.prirenix.utlis.storage;

import com.alibaba.fastjson.JSON;
import com.valrono.prirenix.utlis.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class ObjectStorage {
    private static final String TAG = "ObjectStorage";

    private File file;

    /**
     * Defaults to false, so each store replaces the file contents.
     */
    private boolean append;
    /**
     * Matters mainly with append on: with both set, the old file is deleted and only the new
     * string remains.
     */
    private boolean deleteIfFileExist;

    public ObjectStorage(String path) {
        file = new File(path);
    }

    public ObjectStorage(File file) {
        this.file = file;
    }

    public void setAppendable(boolean append) {
        this.append = append;
    }

    public void setDeleteIfFileExist(boolean deleteIfFileExist) {
        this.deleteIfFileExist = deleteIfFileExist;
    }

    public <T> void storeObject(T object) {

        String str = convertToJson(object);
        storeString(str);

    }

    public <T> void storeArray(List<T> objectList) {
        String str = convertToJson(objectList);
        storeString(str);

    }

    /**
     * The delete happens before the writer opens. If string is null (a failed conversion), the
     * FileWriter has already opened the file, and in non-append mode truncated it, before write
     * throws, so an empty file can be left behind.
     */
    public void storeString(String string) {
        FileWriter writer = null;
        try {
            if (deleteIfFileExist) {
                if (file.exists()) {
                    file.delete();
                }
            }
            writer = new FileWriter(file, append);
            writer.write(string);
            writer.flush();
        } catch (Exception e) {
        } finally {
            try {
                writer.close();
            } catch (Exception ze) {
            }
        }
    }

    /**
     * Reads the file through convertToObj with String as the target type.
     */
    public String getObject() {
        return getObject(String.class);
    }

    /**
     * Returns null when the file cannot be read or, inside convertToObj, when parsing fails.
     */
    public <T> T getObject(Class<T> clazz) {

        String string = getString();
        if (string != null) {
            return convertToObj(string, clazz);
        } else {
            return null;
        }
    }

    public <T> List<T> getArray(Class<T> clazz) {
        String string = getString();
        if (string != null) {
            return convertToArray(string, clazz);
        } else {
            return null;
        }
    }

    /**
     * Joins lines with no separators, so line breaks are dropped; an empty file gives "", not
     * null, and any read error gives null.
     */
    private String getString() {
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            BufferedReader bfReader = new BufferedReader(reader);
            StringBuilder builder = new StringBuilder();
            do {
                String str = bfReader.readLine();
                if (str == null) {
                    break;
                } else {
                    builder.append(str);
                }

            } while (true);

            return builder.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
            }

        }
    }

    private String convertToJson(Object obj) {
        String json = null;
        try {
            json = JSON.toJSONString(obj);
        } catch (Exception e) {
        }

        return json;
    }

    private <T> T convertToObj(String json, Class<T> clazz) {
        Object object = null;

        try {
            object = JSON.parseObject(json, clazz);
        } catch (Exception e) {
        }

        return (T) object;
    }

    /**
     * Unlike convertToObj, a parse failure here is logged before null is returned.
     */
    private <T> List<T> convertToArray(String json, Class<T> clazz) {
        List<T> list = null;
        try {
            list = JSON.parseArray(json, clazz);
        } catch (Exception e) {
            Log.i(TAG, "convertToArray failed!", e);
        }
        return list;
    }
}
