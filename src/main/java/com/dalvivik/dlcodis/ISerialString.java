package com.dalvivik.dlcodis;

import com.dalvivik.dlcodis.utils.SerialUtil;

/**
 * 该接口主要是对T做序列化处理，事实上是利用字符串实现这个功能的
 */
public interface ISerialString {

    <T> void encodeAndSet(String key, T value, SerialUtil serialUtil);

    <T> T getAndDecode(String key,  Class<?> clazz,SerialUtil serialUtil);
}
