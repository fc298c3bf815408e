package com.dalvivik.dlcodis;

import com.alibaba.fastjson.TypeReference;

import java.util.List;
import java.util.Map;

/**
 * 对于字符串操作的api
 */
public interface IStringService {

    /**
     * 添加key对应的值，使用默认的过期时间
     * @param key   	缓存KEY
     * @param value    缓存Value
     */
    public <T> void set(String key, T value);

    /**
     * 使用Pipline 批量设置key value
     * @param keyValueMap
     */
    public <T> void setBatchWithPipeLine(Map<String ,T> keyValueMap);

    /**
     * 使用Pipline 批量设置key value 并设置过期时间
     * @param keyValueMap
     */
    public <T> void setBatchWithPipeLine(Map<String ,T> keyValueMap,int expireTimeInSec);



    /**
     * 添加key对应的值，并且设置有效期
     * @param key   	缓存KEY
     * @param value    缓存Value
     * @param expireInSec  过期时间(单位为秒)
     */
    public <T> void set(String key, T value, int expireInSec);

    /**
     * 称为getset。先拿旧值，然后设置新值
     * @param key
     * @param value
     * @param typeReference
     * @param <T>
     * @return
     */
    public <T> T getSet(String key, T value, TypeReference<T> typeReference);

    /**
     * 根据缓存key正常的缓存方式获取得到相对应的Value
     * @param key    	缓存KEY
     * @param typeReference 	要接受的数据对象
     * @return object like  string
     */
    public <T> T get(final String key, TypeReference<T> typeReference);


    /**
     * 根据缓存key正常的缓存方式获取得到相对应的Value
     * @param keys    	缓存KEY
     * @param typeReference 	要接受的数据对象
     * @return list of object like  string
     */
    public <T> List<T> mget(TypeReference<T> typeReference, final String... keys);


    /**
     * 缓存获得自减后的值
     * @param key
     * @return
     */
    public Long decr(String key);

    /**
     * 缓存获得自 减number后的值。
     * @param number 可以是负数
     * @return
     */
    public Long decrBy(String key, long number);

    /**
     * 缓存获得自 增后的值
     * @param key
     * @return
     */
    public Long incr(String key);


    /**
     * 缓存获得自 增number后的值
     * @param number 可以是负数
     * @return
     */
    public Long incrBy(String key, long number);

}
