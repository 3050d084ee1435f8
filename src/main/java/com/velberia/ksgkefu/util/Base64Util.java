/*
 * Wraps Android's Base64 with the DEFAULT flag for Java-serialized objects, raw bytes and strings,
 * turning failures into fallback values instead of exceptions.
 */
package com.velberia.ksgkefu.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class Base64Util {

    /**
     * Base64-decodes, deserializes with ObjectInputStream and hands the object to Utility.convert;
     * any failure, including bad Base64, yields null.
     */
    public static <T> T decode(String data, Class<T> classOfT) {
        try {
            return (T) Utility.convert(
                    new ObjectInputStream(new ByteArrayInputStream(
                            Base64.decode(data, Base64.DEFAULT))).readObject(), classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decodeBytes(String data) {
        byte[] buffer = null;
        try {
            buffer = Base64.decode(data, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return buffer;
    }

    /**
     * Returns the input unchanged when it is not valid Base64; decoded bytes become text in the
     * platform default charset.
     */
    public static String decodeString(String data) {
        String str = data;
        try {
            str = new String(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Returns an empty string when serialization throws an IOException, such as
     * NotSerializableException for an object that isn't Serializable.
     */
    public static String encode(Object obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        String str = "";
        try {
            new ObjectOutputStream(baos).writeObject(obj);
            str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
        }
        return str;
    }

    /**
     * Encodes the string's bytes in the platform default charset, the same one decodeString uses
     * to turn them back into text.
     */
    public static String encodeString(String data) {
        return Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
    }
}
