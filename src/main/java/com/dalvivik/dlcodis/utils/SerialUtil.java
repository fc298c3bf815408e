package com.dalvivik.dlcodis.utils;

/**
 *序列化和反序列化Util
 */
public interface SerialUtil {

    <T> byte[] encode(T t);
    <T> T decode(byte[] b,Class<?> clazz);
}
