package com.dalvivik.dlcodis;

import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Sorted-set operations on one key. Rank arguments are 0-based, and negative values count back
 * from the end. A start past end gives an empty list, not an error. A missing key reads as an
 * empty list or 0. Both score-range reads take min before max, including the descending one, so
 * callers keep the same argument order when switching direction. sortSetsRank counts from the
 * lowest score and sortSetsRevRank from the highest. sortedSetsAdd on an existing member only
 * moves its score, so the returned count covers new members only. The member type T should match
 * what was written, since reads decode through the given TypeReference.
 */
public interface ISortedSetsService {

    /**
     * 将一个或多个 member 元素及其 score 值加入到有序集 key 当中。
     * 如果某个 member 已经是有序集的成员，那么更新这个 member 的 score 值，并通过重新插入这个 member 元素，来保证该 member 在正确的位置上。
     * score 值可以是整数值或双精度浮点数。
     * 如果 key 不存在，则创建一个空的有序集并执行 ZADD 操作。
     * 当 key 存在但不是有序集类型时，返回一个错误。
     *
     * 返回值
     * 被成功添加的新成员的数量，不包括那些被更新的、已经存在的成员。
     * @param key
     * @param member
     * @param <T>
     * @return
     */
    <T> Long sortedSetsAdd(String key, T member, double score);

    /**
     * 返回有序集 key 的基数。
     * 当 key 存在且是有序集类型时，返回有序集的基数。
     * 当 key 不存在时，返回 0 。
     * @param key
     * @return
     */
    Long sortedSetsLength(String key);

    /**
     * 返回有序集 key 中，指定区间内的成员。
     * 其中成员的位置按 score 值递增(从小到大)来排列
     * 负数表示倒序
     * 		当key存在，但不是有序集合类型时返回一个错误
     * 		当key不存在时，返回空列表
     * @param key           	   	缓存KEY
     * @param typeReference			相当于泛型
     * @param start             	开始位置
     * @param end                   结束坐标	(如果start要比end大则不报错 返回空)
     * @return
     */
    <T> List<T> sortedSetsByRange(String key, TypeReference<T> typeReference, long start, long end);

    /**
     * 返回有序集 key 中，指定区间内的成员。
     * 其中成员的位置按 score 值递减(从大到小)来排列
     * 负数表示倒序
     * 		当key存在，但不是有序集合类型时返回一个错误
     * 		当key不存在时，返回空列表
     * @param key           	   	缓存KEY
     * @param typeReference			相当于泛型
     * @param start             	开始位置
     * @param end                   结束坐标	(如果start要比end大则不报错 返回空)
     * @return
     */
    <T> List<T> sortedSetsByRevRange(String key, TypeReference<T> typeReference, long start, long end);

 /**
  * 返回有序集 key 中，指定区间内的成员。
  * 其中成员的位置按 score 值递增(从小到大)来排列
  * 负数表示倒序
  * 		当key存在，但不是有序集合类型时返回一个错误
  * 		当key不存在时，返回空列表
  * @param key           	   	缓存KEY
  * @param typeReference			相当于泛型
  * @param min             	最小score
  * @param max            最大score
  * @return
  */
    <T> List<T> sortedSetsByScore(String key, TypeReference<T> typeReference, double min, double max);


    /**
     * 	返回有序集 key 中，score 值介于 max 和 min 之间(默认包括等于 max 或 min )的成员。有序集成员按 score 值递减(从大到小)的次序排列。
     * 		当key存在，但不是有序集合类型时返回一个错误
     * 		当key不存在时，返回空列表
     * @param key           	   	缓存KEY
     * @param typeReference			相当于泛型
     * @param max             	最大score
     * @param min            		最小score
     * @return
     */
     <T> List<T> sortedSetsByRevScore(String key, TypeReference<T> typeReference, double min, double max);


    /**
     * 返回有序集 key 中 score在min和max之间的元素
     * 参数:
     * @param key           	   	缓存KEY
     * @param min             	最小score
     * @param max  			 最大score
     * @return       范围内的元素个数
     */
     <T> Long sortedSetsCountByScore(String key, double min, double max);


    /**
     * 对有序集合中成员t增加增量（左移大，右移小）
     * @param key
     * @param t
     * @param i
     * @return
     */
     <T> double sortSetsIncrBy(String key, T t, double i);

    /**
     * 该排序从小到大排
     * @param key
     * @param t
     * @param <T>
     * @return
     */

    <T> Long sortSetsRank(String key, T t);


    /**
     * 该排序从大到小排
     * @param key
     * @param t
     * @param <T>
     * @return
     */
    <T> Long sortSetsRevRank(String key, T t);


    /**
     * 删除一个或多个 成员(T)删除时
     * @param key
     * @param members (如果不存在则忽略
     * @return 被移除成员的数量，不包括被忽略的成员。
     */
     <T> Long sortSetsDelete(String key, T... members);


    /**
     * 删除范围分数间的成员
     * 返回被移除成员的数量。
     * @param key
     * @param start
     * @param stop
     * @return
     */
    <T> Long sortSetsDeleteByScore(String key, double start, double stop);

    /**
     * 删除排名在 start 和 stop 之间的所有成员。
     * 下标参数 start 和 stop 都以 0 为底，
     * @param key
     * @param start
     * @param stop
     * @return
     */
    <T> Long sortSetsDeleteByRank(String key, int start, int stop);


    /**
     * 获取t的分数
     * @param key
     * @param t
     * @return
     */
    <T> double sortSetsGetScore(String key, T t);

}
