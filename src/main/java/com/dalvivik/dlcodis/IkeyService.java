package com.dalvivik.dlcodis;

/**
 * 对于key的api
 */
public interface IkeyService {

    /**
     * 判断key是否存在
     * @param key
     * @return
     */
    public Boolean exists(String key);

    /**
     * 设置key的过期时间
     * @param key
     * @param seconds 过期时间(单位为秒)
     * @return 设置成功返回1，key不存在返回0
     */
    public Long expire(String key, int seconds);

    /**
     * 设置key在某一时刻过期
     * @param key
     * @param seconds Unix时间戳(单位为秒)
     * @return 设置成功返回1，key不存在返回0
     */
    public Long expireAt(String key, long seconds);

    /**
     * 获得key的剩余生存时间(单位为秒)
     * @param key
     * @return 没有过期时间返回-1，key不存在返回-2
     */
    public Long ttl(String key);

    /**
     * 删除key
     * @param key
     */
    public void delete(String key);

    /**
     * 删除多个key
     * @param keys
     * @return 被删除key的数量
     */
    public long delete(String... keys);
}
