/*
 * Encodes only String values into bytes using the platform default charset, and decodes any bytes
 * back as a String.
 */
package com.dalvivik.dlcodis.utils;

public abstract class SerialUtilImpl implements SerialUtil {

    @Override
    public <T> byte[] encode(T t) {
        if (t instanceof String) {
            return ((String) t).getBytes();
        }
        return null;
    }

    @Override
    public <T> T decode(byte[] b, Class<?> clazz) {

        return (T) (new String(b));
    }

}
