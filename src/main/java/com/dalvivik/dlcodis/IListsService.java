package com.dalvivik.dlcodis;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * 对于列表的api
 */
public interface IListsService {

    /**
     * 获得该key的列表的长度
     * @param key
     * @return
     */
    public Long listsLength(String key);

    /**
     * 获得在该key下index位置的value的值
     * @param key
     * @param typeReference
     * @param index
     * @param <T>
     * @return
     */
    public <T> T listsGetByIndex(String key, TypeReference<T> typeReference, int index);

    /**
     * 设置在该key的index位置的value为value值
     * @param key
     * @param index
     * @param value
     * @param <T>
     * @return
     */
    public <T> Long listsSetByIndex(String key, int index, T value);

    /**
     * 获取从start到end(包含end）的值
     * @param key
     * @param typeReference
     * @param start
     * @param end
     * @param <T>
     * @return
     */
    public <T> List<T> ListGetValuesWithRange(String key, TypeReference<T> typeReference, int start, int end);

    /**
     * 裁剪从start 到end 的列表(注意redis的特性)
     * @param key
     * @param start
     * @param end
     * @return
     */
    public Long listTrimValue(String key, int start, int end);

    /**
     * 从左侧添加值
     * @param key
     * @param value
     * @param <T>
     * @return
     */
    public <T> Long listLeftPush(String key, T value);

    /**
     * 从左侧取出值
     * @param key
     * @param typeReference
     * @param <T>
     * @return
     */
    public <T> T listLeftPop(String key, TypeReference<T> typeReference);

    /**
     * 从右侧添加值
     * @param key
     * @param value
     * @param <T>
     * @return
     */
    public <T> Long listRightPush(String key, T value);


    /**
     * 从右侧取出值
     * @param key
     * @param typeReference
     * @param <T>
     * @return
     */
    public <T> T listRightPop(String key, TypeReference<T> typeReference);
}
