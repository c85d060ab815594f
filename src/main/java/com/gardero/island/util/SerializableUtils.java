/*
 * Stores and loads one object per file using Java serialization. The object's class must implement
 * Serializable. If the class has changed since the file was written, reading it back can fail with
 * an IOException.
 */
package com.gardero.island.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 以 Java 序列化读写本地版本文件
 */
public class SerializableUtils {

    public static File createFile(String dir, String name) {
        return new File(dir, name);
    }

    /**
     * @return 文件不存在时返回 null
     */
    public static Object readObject(File file) throws IOException {
        // A missing file reads as null, so callers can handle a first launch without a try block.
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // Wrapping the exception lets callers handle a missing class together with I/O errors.
            throw new IOException(e);
        }
    }

    public static void writeObject(Object object, String path) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(object);
        } catch (IOException e) {
            // Write failures are only logged. The caller gets no signal, and a partial file may
            // remain.
            e.printStackTrace();
        }
    }
}
