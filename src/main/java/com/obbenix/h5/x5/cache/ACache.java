/*
 * Stores each value with ObjectOutputStream as a deadline in milliseconds followed by the
 * serialized object, in a file under the cache directory named from the key. Reads check the
 * deadline first. When the deadline has passed or the file cannot be read, the file is deleted.
 */
package com.obbenix.h5.x5.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Key/value cache in the app's cache folder, one file a key. An entry past its time reads as null.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        put(key, value, -1);
    }

    public void put(String key, String value, int saveTime) {
        // The cast selects the Serializable overload; without it this call would resolve to itself
        // and recurse.
        put(key, (Serializable) value, saveTime);
    }

    /**
     * saveTime in seconds; below 0 the entry never expires.
     */
    public void put(String key, Serializable value, int saveTime) {
        // Multiplying by 1000L keeps the sum in long arithmetic; 3,000,000 seconds times 1000 in
        // int arithmetic would overflow past Integer.MAX_VALUE.
        long deadline = saveTime < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + saveTime * 1000L;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(deadline);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        return value instanceof String ? (String) value : null;
    }

    public Object getAsObject(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The long must be read before the object, matching the write order. An entry stays
            // readable up to and including its deadline millisecond.
            if (in.readLong() >= System.currentTimeMillis()) {
                return in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        return null;
    }

    public boolean remove(String key) {
        return file(key).delete();
    }

    private File file(String key) {
        // The file name is the decimal hashCode of the key; for example, key a gives file 97.
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
