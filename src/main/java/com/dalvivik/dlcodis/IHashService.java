/*
 * Declares hash operations under one cache key: typed single-field reads take a fastjson
 * TypeReference for the result type, writes accept any value type, and the batch, delete and
 * counter calls work on plain strings and numbers.
 */
package com.dalvivik.dlcodis;

import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对于哈希的api
 */
public interface IHashService {
    <T> T hget(String key, String field, TypeReference<T> typeReference);

    /**
     * Returns the field's stored text as is, with no TypeReference conversion.
     */
    String hgetString(String key, String field);

    /*hset*/
    <T> Long hset(String key, String field,T v) ;

    /*hmget*/
    List<String> hmget(String key, String... fields);

    /*hmset*/
    Long hmset(String key, Map<String,String> hash);

    /*hdel*/
    Long hdel(String key, String... fields);

    /*hgetall*/
    Map<String, String> hgetAll(String key);

    /*hincrby*/
    <T> Long hincrBy(String key, String field, long value);

    /*hincrbyfloat*/
    <T> double hincrByfloat(String key, String field, double value);

    /*hkeys 返回所有field*/
    Set<String> hgetAllFields(final String key);

    /*hlen 返回所有field数目 */
    Long hgetAllFieldsCount(final String key) ;

    /*hvals 返回哈希表中所有值。*/
    List<String> hgetAllValues(String key);

}
