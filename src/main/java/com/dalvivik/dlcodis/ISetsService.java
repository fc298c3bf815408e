package com.dalvivik.dlcodis;

import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Set;

/**
 * Set operations on one key. Members are written as T and read back through a TypeReference, so
 * one set should hold one member type. Counts from save and delete leave out members that were
 * already present or already absent.
 */
public interface ISetsService {

    /**
     * 将一个或多个 member 元素加入到集合 key 当中，已经存在于集合的 member 元素将被忽略。
     * <p>
     * 返回值:
     * <p>
     * 被添加到集合中的新元素的数量，不包括被忽略的元素。
     * @param key
     * @param member
     * @return
     */
     <T> Long setsKeySave(String key, T... member);

    /**
     * 返回集合的基数(集合中元素的数量)。
     * @param key
     * @return
     */
    Long setsKeyLength(String key);

    /**
     * 返回集合 key 中的所有成员。
     * @param key
     * @param typeReference
     * @param <T>
     * @return
     */
     <T> Set<T> setsKeyGetAll(String key, TypeReference<T> typeReference);

    /**
     * 从集合中移除一个或多个成员
     * @param key
     * @param member
     * @return
     */
     <T> Long setsKeyDelete(String key, T... member);

    /**
     * 从集合中随机选出一个元素
     * 该命令不会对原集合作任何改动
     * @param key
     * @param t
     * @param <T>
     * @return
     */
    <T> T setsKeyGetRandom(String key, TypeReference<T> t);


    /**
     * 从集合中随机选择选出多个元素
     * 该命令不会对原集合作任何改动
     * @param key
     * @param t
     * @param <T>
     * @return
     */
    <T> List<T> setsKeyGetRandoms(String key, int count, TypeReference<T> t);

    /**
     * 判断 member 元素是否集合 key 的成员
     * 如果 member 元素是集合的成员，返回 true
     * 如果 member 元素不是集合的成员，或 key 不存在，返回 false
     * @param key
     * @param member
     * @return
     */
    <T> boolean setsKeyExists(String key, T member);
}
