/*
 * Wraps a Codis cluster of Redis proxies behind one service. The constructor builds a round-robin
 * pool that finds proxies through ZooKeeper. Each method borrows one connection in a
 * try-with-resources block, runs one Redis command or one pipeline, and returns the connection to
 * the pool. Objects are stored as fastjson text, written with the same two serializer features
 * everywhere and read back through a TypeReference; the encode and decode pair instead stores raw
 * bytes from a SerialUtil. A null connection becomes an IOException that is logged at debug level
 * and replaced by a sentinel result such as null, false, -1 or -2, except in the bit methods,
 * which rethrow it.
 */
package com.dalvivik.dlcodis.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.dalvivik.dlcodis.ICodisSerivce;
import com.dalvivik.dlcodis.utils.SerialUtil;
import com.dalvivik.dlcommon.logger.Logger;
import com.dalvivik.dlcommon.logger.LoggerFactory;

import io.codis.jodis.JedisResourcePool;
import io.codis.jodis.RoundRobinJedisPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class CodisServiceImpl implements ICodisSerivce {
    /**
     * Assigned once in the constructor and never replaced; every method borrows from it, and
     * getJedisPool hands out this same instance.
     */
    private JedisResourcePool jedisPool;
    private static final Logger logger = LoggerFactory.getLogger(CodisServiceImpl.class);

    public CodisServiceImpl(String zkAddr, int zkSessionTimeoutMs, String zkPath) {
        logger.info("start build jedis pool ... [{}:{}]", zkAddr, zkPath);
        // The Curator client connects to zkAddr with the given session timeout and watches zkPath,
        // where proxies register; getResource then takes the live proxies in turn.
        this.jedisPool = RoundRobinJedisPool.create()
                .curatorClient(zkAddr, zkSessionTimeoutMs)
                .zkProxyDir(zkPath)
                .build();
        logger.info("jedis pool init completed ...");
    }

    @Override
    public Boolean exists(String key) {
        // Closing the Jedis at the end of the try hands it back to the pool. The null check turns
        // a missing connection into the IOException the catch expects. Only IOException is caught,
        // so the unchecked exceptions Jedis itself throws reach the caller; the same pattern
        // repeats in every method below.
        try(Jedis jedis = jedisPool.getResource()) {
            if (null==jedis) throw new IOException("could not connect redis");

            return jedis.exists(key);
        } catch (IOException e) {
            logger.debug(e);
        }
        // Reached only after a failed borrow, so false covers both an absent key and no
        // connection.
        return false;
    }

    @Override
    public <T> T get(String key, TypeReference<T> type) {
        try (Jedis jedis = jedisPool.getResource()) {
            if (null==jedis) throw new IOException("could not connect redis");

            String value = jedis.get(key);
            // An empty stored value is treated like a missing key and yields null instead of
            // reaching the JSON parser.
            if (StringUtils.isEmpty(value)) return null;
            // The TypeReference keeps generic parameters, e.g. new TypeReference<List<Long>>(){}
            // yields Long elements where a raw List would hold Integers for small numbers.
            return JSON.parseObject(value, type);

        } catch (IOException e) {
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> void set(String key, T obj) {
        // Serializing happens before the borrow, so a failing toJSONString never holds a pooled
        // connection. WriteDateUseDateFormat writes Date fields as formatted text instead of epoch
        // millis. DisableCircularReferenceDetect writes repeated references in full instead of as
        // $ref markers. Every writer here uses this pair, so equal objects give identical stored
        // text.
        String jsonString = JSON.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Plain SET stores no expiry and clears any TTL the key already had.
            jedis.set(key, jsonString);
        } catch (IOException e) {
            logger.debug(e);
        }
    }

    @Override
    public <T> void setBatchWithPipeLine(Map<String, T> map) {
        // All entries share one connection and one pipeline. The SETs are buffered and sent
        // together, and nothing is atomic, so a failure partway leaves earlier keys written. An
        // empty map sends no commands.
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            Pipeline pipeline = jedis.pipelined();
            for (Map.Entry<String, T> entry: map.entrySet()) {
                String jsonString = JSON.toJSONString(entry.getValue(),
                        SerializerFeature.WriteDateUseDateFormat,
                        SerializerFeature.DisableCircularReferenceDetect);
                pipeline.set(entry.getKey(), jsonString);
            }
            // sync sends the buffered commands and reads every reply; until it runs, nothing is
            // certain to have reached the server.
            pipeline.sync();
        }catch (IOException e) {
            logger.debug(e);
        }
    }

    @Override
    public <T> void setBatchWithPipeLine(Map<String, T> map, int second) {
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            Pipeline pipeline = jedis.pipelined();

            for (Map.Entry<String, T> entry: map.entrySet()) {
                String jsonString = JSON.toJSONString(entry.getValue(),
                        SerializerFeature.WriteDateUseDateFormat,
                        SerializerFeature.DisableCircularReferenceDetect);
                // Every entry gets the same TTL in seconds; Redis rejects SETEX with zero or a
                // negative value.
                pipeline.setex(entry.getKey(), second, jsonString);
            }

            pipeline.sync();
        }catch (IOException e) {
            logger.debug(e);
        }
    }

    @Override
    public <T> void set(String key, T obj, int seconds) {
        String jsonString = JSON.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // SETEX writes the value and its expiry in one command, e.g. seconds=60 makes the key
            // vanish a minute later; Redis rejects non-positive seconds.
            jedis.setex(key, seconds, jsonString);
        }catch (IOException e) {
            logger.debug(e);
        }
    }

    @Override
    public Long expire(String key, int seconds) {
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Redis answers 1 when the timeout was set and 0 when the key does not exist; the -1
            // below marks a failed borrow.
            return jedis.expire(key, seconds);
        } catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long expireAt(String key, long seconds) {
        try (Jedis jedis = this.jedisPool.getResource()) {
            if (null == jedis) throw new IOException("could not connect redis");

            // seconds is an absolute Unix time in seconds, not a duration, e.g. the current epoch
            // seconds plus 3600 expire the key in an hour.
            return jedis.expireAt(key, seconds);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long ttl(String key) {
        try (Jedis jedis = this.jedisPool.getResource()) {
            if (null == jedis) throw new IOException("could not connect redis");
            // Redis answers -1 for a key without expiry and -2 for a missing key.
            return jedis.ttl(key);
        }catch(IOException e){
            logger.debug(e);
        }
        // The failure value equals the missing-key answer, so a failed borrow reads as an absent
        // key.
        return -2L;
    }

    @Override
    public <T> T getSet(String key, T obj, TypeReference<T> type) {
        // The new value is serialized first. The old one is parsed with the same TypeReference, so
        // both must be of one type.
        String inputString = JSON.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);

            try (Jedis jedis = jedisPool.getResource()) {
            if (null==jedis) throw new IOException("could not connect redis");

                String outputString = jedis.getSet(key, inputString);
                // No previous value, or an empty one, yields null, but the new value has been
                // written either way.
                if (StringUtils.isEmpty(outputString)) return null;
                return JSON.parseObject(outputString, type);

            } catch (IOException e) {
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> List<T> mget(TypeReference<T> type, String... keys) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // MGET answers one slot per key in key order, with null for each missing key.
            List<String> resList = jedis.mget(keys);
            // Only a null or empty reply gives null; a reply made of null slots still builds a
            // list.
            if (null==resList || resList.isEmpty()) return null;
            List<T> result = new ArrayList<>(resList.size());
            // One element is added per slot, so the result lines up index by index with the keys
            // array.
            for (String res:resList) {
                T objT = JSON.parseObject(res, type);
                result.add(objT);
            }
            return result;
        }catch (IOException e) {
            logger.debug(e);
        }
        return null;
    }

    @Override
    public Long decr(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // DECR treats a missing key as 0, so the first call returns -1; Redis answers with an
            // error if the value is not an integer.
            return jedis.decr(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long incr(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // INCR treats a missing key as 0, so the first call returns 1.
            return jedis.incr(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public void delete(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // The count of removed keys is dropped, so callers cannot tell whether the key
            // existed.
            jedis.del(key);
        }catch (IOException e) {
            logger.debug(e);
        }
    }

    @Override
    public long delete(String ... keys) {
        // Returns how many of the keys existed and were removed; a key named twice is counted
        // once.
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            return jedis.del(keys); // Delete some keys
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> T hget(String key, String field, TypeReference<T> type) {
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            String jsonString = jedis.hget(key, field);
            // A missing field comes back as null. The literal text nil is treated the same way, so
            // a field whose stored string is exactly nil also reads as null.
            if (null==jsonString || "nil".equals(jsonString)) return null;
            return JSON.parseObject(jsonString, type);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public String hgetString(String key, String field) {
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");

            // Returns the stored text unparsed, e.g. the JSON that hset wrote.
            return jedis.hget(key, field);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> Long hset(String key, String field, T obj) {
        String jsonString = JSON.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Redis answers 1 when the field is new and 0 when an existing field was overwritten.
            return jedis.hset(key, field, jsonString);
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public List<String> hmget(String key, String ... fields) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Values come back raw, one per field in argument order, with null for each missing
            // field.
            return jedis.hmget(key, fields);
        }catch (IOException e) {
            logger.debug(e);
        }
        return null;
    }

    @Override
    public Long hmset(String key, Map<String, String> hash) {
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // The map's values are stored as given, without the JSON encoding hset applies. HMSET
            // answers the status OK on success, mapped here to 1; any other status gives 0.
            return "OK".equals(jedis.hmset(key, hash)) ? 1L : 0L;
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long hdel(String key, String ... fields) {
        try (Jedis jedis = this.jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");

            // Counts only the fields actually removed; names that were absent add nothing.
            return jedis.hdel(key, fields);
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Map<String,String> hgetAll(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Values are raw strings; a missing key gives an empty map.
            return jedis.hgetAll(key);
        }catch (IOException e) {
            logger.debug(e);
        }
        return null;
    }

    @Override
    public Long incrBy(String key, long incrNum) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // incrNum may be negative, e.g. incrBy(k, -5) on a stored 12 returns 7.
            return jedis.incrBy(key, incrNum);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long decrBy(String key, long incrNum) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Subtracts incrNum, e.g. decrBy(k, 3) on 10 returns 7, and on a missing key returns
            // -3.
            return jedis.decrBy(key, incrNum);
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long listsLength(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // A missing key has length 0.
            return jedis.llen(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> T listsGetByIndex(String key, TypeReference<T> type,  int index) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Negative indexes count from the tail, with -1 the last element; an index outside the
            // list gives null.
            String result = jedis.lindex(key, index);
            // isBlank also turns a whitespace-only element into null, where the isEmpty checks
            // elsewhere would pass it to the parser.
            if (StringUtils.isBlank(result)) return null;
            return JSONObject.parseObject(result, type);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> Long listsSetByIndex(String key, int index, T obj) {
        String inputString = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        // A blank serialization is refused with -1 before any connection is borrowed.
        if (StringUtils.isBlank(inputString)) return -1L;
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // LSET replies OK on success. For an index out of range or a missing key Redis answers
            // with an error, which Jedis raises unchecked.
            return jedis.lset(key, index, inputString).equals("OK") ? 1L : -1L;
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> List<T> ListGetValuesWithRange(String key, TypeReference<T> type, int startIndex, int endIndex) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Both ends are inclusive and may be negative, e.g. 0 and -1 read the whole list,
            // while 0 and 9 read at most the first ten elements.
            List<String> resultLists = jedis.lrange(key, startIndex, endIndex);
            // An empty range or a missing key yields null, not an empty list.
            if (CollectionUtils.isEmpty(resultLists)) return null;
            List<T> resultArrays = new ArrayList<>(resultLists.size());
            for(String temp:resultLists){
                resultArrays.add(JSONObject.parseObject(temp, type));
            }
            return resultArrays;
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public Long listTrimValue(String key, int startIndex, int endIndex) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Keeps only the inclusive range and drops the rest, e.g. 0 and 99 cap the list at 100
            // elements; a range that selects nothing removes the key.
            return jedis.ltrim(key, startIndex, endIndex).equals("OK") ? 1L : -1L;
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> Long listLeftPush(String key, T obj) {
        String inputs = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        if (StringUtils.isBlank(inputs)) return -1L;
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Returns the list length after the push; the new element becomes index 0.
            return jedis.lpush(key, inputs);
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> T listLeftPop(String key, TypeReference<T> type) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Pops from the end listLeftPush adds to, so that pair acts as a stack; listRightPop
            // would make it a queue.
            String outputs = jedis.lpop(key);
            // An empty list or a missing key gives null.
            if (StringUtils.isEmpty(outputs)) return null;
            return JSONObject.parseObject(outputs, type);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> Long listRightPush(String key, T obj) {
        String inputs = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        if (StringUtils.isBlank(inputs)) return -1L;
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Appends at the tail and returns the new length.
            return jedis.rpush(key, inputs);
        }catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> T listRightPop(String key, TypeReference<T> type) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Paired with listLeftPush, this takes the oldest element first.
            String outputs = jedis.rpop(key);
            if (StringUtils.isEmpty(outputs)) return null;
            return JSONObject.parseObject(outputs, type);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> Long setsKeySave(String key, T... obj) {
        // A null or empty varargs array is refused before serializing, since SADD needs at least
        // one member.
        if (ArrayUtils.isEmpty(obj)) return -1L;
        String[] inputs = new String[obj.length];
        for (int i=0; i<obj.length; i++) {
            inputs[i] = JSONObject.toJSONString(obj[i],
                    SerializerFeature.WriteDateUseDateFormat,
                    SerializerFeature.DisableCircularReferenceDetect);
        }
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Returns how many members were new, e.g. saving a, a and b into an empty set returns
            // 2; members already present add nothing.
            return jedis.sadd(key, inputs);
        }  catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long setsKeyLength(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // A missing key has cardinality 0.
            return jedis.scard(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> Set<T> setsKeyGetAll(String key, TypeReference<T> type) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
           // SMEMBERS gives an empty set for a missing key, so this returns an empty set, not
           // null.
           Set<String> outputs = jedis.smembers(key);
           // The parsed values are deduplicated again by T's equals and hashCode, so distinct JSON
           // strings that parse to equal objects collapse into one.
           Set<T> resultSet = new HashSet<>(outputs.size());
           for (String temp:outputs) {
               resultSet.add(JSONObject.parseObject(temp, type));
           }
           return resultSet;
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> Long setsKeyDelete(String key, T... obj) {
        if (ArrayUtils.isEmpty(obj)) return -1L;
        String[] inputs = new String[obj.length];
        for (int i=0; i<obj.length; i++) {
            inputs[i] = JSONObject.toJSONString(obj[i],
                    SerializerFeature.WriteDateUseDateFormat,
                    SerializerFeature.DisableCircularReferenceDetect);
        }
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Matching is on the JSON text, so each object must serialize exactly as it did when
            // added. Returns how many members were removed, or null rather than -1 after a failed
            // borrow.
            return jedis.srem(key, inputs);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> T setsKeyGetRandom(String key, TypeReference<T> type) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Returns one member without removing it; the null reply for a missing key goes
            // straight to the parser.
            String outputs = jedis.srandmember(key);
            return JSONObject.parseObject(outputs, type);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> List<T> setsKeyGetRandoms(String key, int num, TypeReference<T> type) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // A positive num gives up to num distinct members, and a negative num gives exactly
            // its absolute value, possibly repeated, e.g. on a set of 3, num=5 yields 3 members
            // and num=-5 yields 5.
            List<String> outputs = jedis.srandmember(key, num);
            // An empty reply gives null rather than an empty list.
            if (CollectionUtils.isEmpty(outputs)) return null;
            List<T> resultList = new ArrayList<>(outputs.size());
            for (String temp:outputs) {
                resultList.add(JSONObject.parseObject(temp, type));
            }
            return resultList;
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> boolean setsKeyExists(String key, T obj) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Unlike the writers, this serializes after the borrow. Membership is an exact text
            // match, so the object must serialize as it did when stored.
            String inputs = JSONObject.toJSONString(obj,
                    SerializerFeature.WriteDateUseDateFormat,
                    SerializerFeature.DisableCircularReferenceDetect);
            if (StringUtils.isEmpty(inputs)) return false;
            return jedis.sismember(key, inputs);
        }  catch (IOException e) {
            logger.debug(e);
        }
        return false;
    }

    @Override
    public <T> Long sortedSetsAdd(String key, T obj, double score) {
        String inputs = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        // An empty serialization is refused before borrowing.
        if (StringUtils.isEmpty(inputs)) return -1L;

        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Redis answers 1 for a new member and 0 when only an existing member's score was
            // updated.
            return jedis.zadd(key, score, inputs);
        } catch (IOException e) {
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public Long sortedSetsLength(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // A missing key has cardinality 0.
            return jedis.zcard(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> List<T> sortedSetsByRange(String key, TypeReference<T> type, long startRow, long endRow) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Ranks are 0-based and inclusive, lowest score first, e.g. 0 and 2 give the three
            // lowest members, 0 and -1 all of them.
            Set<String> outputs = jedis.zrange(key, startRow, endRow);
            if (CollectionUtils.isEmpty(outputs)) return null;
            List<T> resultList = new ArrayList<>(outputs.size());
            for (String tmp:outputs) {
                resultList.add(JSONObject.parseObject(tmp, type));
            }
            return resultList;
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> List<T> sortedSetsByRevRange(String key, TypeReference<T> type, long startRow, long endRow) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Ranks count from the highest score instead, so 0 and 2 give the three highest
            // members.
            Set<String> outputs = jedis.zrevrange(key, startRow, endRow);
            if (CollectionUtils.isEmpty(outputs)) return null;
            List<T> resultList = new ArrayList<>(outputs.size());
            for (String tmp:outputs) {
                resultList.add(JSONObject.parseObject(tmp, type));
            }
            return resultList;
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> List<T> sortedSetsByScore(String key, TypeReference<T> type, double minScore, double maxScore) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Both bounds are inclusive, e.g. 10 and 20 take members scored exactly 10 or 20;
            // results come lowest score first.
            Set<String> outputs = jedis.zrangeByScore(key, minScore, maxScore);
            if (CollectionUtils.isEmpty(outputs)) return null;
            List<T> resultList = new ArrayList<>(outputs.size());
            for (String tmp:outputs) {
                resultList.add(JSONObject.parseObject(tmp, type));
            }
            return resultList;
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    /**
     * The minimum comes before the maximum, as in sortedSetsByScore; ZREVRANGEBYSCORE takes them the
     * other way round.
     */
    @Override
    public <T> List<T> sortedSetsByRevScore(String key, TypeReference<T> type, double minScore, double maxScore) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Results come highest score first.
            Set<String> outputs = jedis.zrevrangeByScore(key, maxScore, minScore);
            if (CollectionUtils.isEmpty(outputs)) return null;
            List<T> resultList = new ArrayList<>(outputs.size());
            for (String tmp:outputs) {
                resultList.add(JSONObject.parseObject(tmp, type));
            }
            return resultList;
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public <T> Long sortedSetsCountByScore(String key, double minScore, double maxScore) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Counts members whose score lies between the inclusive bounds without fetching them.
            return jedis.zcount(key, minScore, maxScore);
        }catch(IOException e){
            logger.debug(e);
            return -1L;
        }
    }

    @Override
    public <T> double sortSetsIncrBy(String key, T obj, double score) {
        String inputs = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        if (StringUtils.isEmpty(inputs)) return -1;
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Returns the member's new score; an absent member starts from 0, so an increment of
            // 2.5 on it returns 2.5.
            return jedis.zincrby(key, score, inputs);
        } catch (IOException e) {
            logger.debug(e);
        }
        return -1;
    }

    @Override
    public <T> Long sortSetsRank(String key, T obj) {
        String inputs = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        if (StringUtils.isEmpty(inputs)) return -1L;
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Rank is 0-based from the lowest score. For a member not in the set ZRANK replies
            // null, which is returned as null, not -1.
            return jedis.zrank(key, inputs);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> Long sortSetsRevRank(String key, T obj) {
        String inputs = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        if (StringUtils.isEmpty(inputs)) return -1L;
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Rank 0 is the highest score; an absent member again gives null.
            return jedis.zrevrank(key, inputs);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> Long sortSetsDelete(String key, T... obj) {
        if (ArrayUtils.isEmpty(obj)) return -1L;
        String[] inputs = new String[obj.length];
        for (int i=0; i<obj.length; i++) {
            inputs[i] = JSONObject.toJSONString(obj[i],
                    SerializerFeature.WriteDateUseDateFormat,
                    SerializerFeature.DisableCircularReferenceDetect);
        }
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Returns how many of the given members were present and removed.
            return jedis.zrem(key, inputs);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> Long sortSetsDeleteByScore(String key, double minScore, double maxScore) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Removes members scored within the inclusive range and returns how many were removed.
            return jedis.zremrangeByScore(key, minScore, maxScore);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> Long sortSetsDeleteByRank(String key, int minRank, int maxRank) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Ranks are inclusive and may be negative, e.g. 0 and -11 remove all but the ten
            // highest-scored members.
            return jedis.zremrangeByRank(key, minRank, maxRank);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> double sortSetsGetScore(String key, T obj) {
        String inputs = JSONObject.toJSONString(obj,
                SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
        if (StringUtils.isEmpty(inputs)) return -1;
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            Double score = jedis.zscore(key, inputs);
            // a member that is not in the set has no score
            return score == null ? -1.0 : score;
        }catch(IOException e){
            logger.debug(e);
        }
        return -1;
    }

    @Override
    public <T> Long hincrBy(String key, String field, long num) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // A missing key or field starts at 0, so adding 5 to a new field returns 5; the field
            // must hold an integer.
            return jedis.hincrBy(key, field, num);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public <T> double hincrByfloat(String key, String field, double num) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Works like hincrBy with a floating increment; Jedis turns the text reply into a
            // Double, which is unboxed here.
            return jedis.hincrByFloat(key, field, num);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1;
    }

    @Override
    public Set<String> hgetAllFields(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Field names only; a missing key gives an empty set.
            return jedis.hkeys(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public Long hgetAllFieldsCount(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // A missing key has 0 fields.
            return jedis.hlen(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return -1L;
    }

    @Override
    public List<String> hgetAllValues(String key) {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Values come back raw, without JSON parsing.
            return jedis.hvals(key);
        }catch(IOException e){
            logger.debug(e);
        }
        return null;
    }

    @Override
    public boolean bitSet(String key, long offset, boolean status) throws IOException {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Returns the bit's previous value; Redis pads the string with zero bytes when offset
            // lies past its end.
            return jedis.setbit(key, offset, status);
        }catch (IOException e) {
            logger.debug(e);
            // Here the failure reaches the caller, rewrapped with only the first exception's
            // message; the same holds for the other bit methods.
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public boolean bitGetStatus(String key, int offset) throws IOException {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Offsets past the end of the string, and missing keys, read as false.
            return jedis.getbit(key, offset);
        }catch (IOException e) {
            logger.debug(e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public Long bitGetTrueCount(String key) throws IOException {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Counts set bits across the whole value; a missing key counts 0.
            return jedis.bitcount(key);
        }catch (IOException e) {
            logger.debug(e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public Long bitGetFirstIndex(String key, boolean status) throws IOException {
        try (Jedis jedis = jedisPool.getResource()){
            if (null==jedis) throw new IOException("could not connect redis");
            // Returns the position of the first bit equal to status; searching for true in a value
            // with no set bit gives -1.
            return jedis.bitpos(key, status);
        }catch (IOException e) {
            logger.debug(e);
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public JedisResourcePool getJedisPool() {
        // Anyone borrowing from the returned pool must close each Jedis, as the methods here do,
        // or the connection is not returned.
        return this.jedisPool;
    }

    @Override
    public <T> void encodeAndSet(String key, T obj, SerialUtil serialUtil) {
        // Encoding runs before the borrow, and the bytes are stored unchanged, bypassing the JSON
        // layer.
        byte[] bytes = serialUtil.encode(obj);
        try (Jedis jedis = jedisPool.getResource()) {
            if (null==jedis) throw new IOException("could not connect redis");
            // key.getBytes() uses the platform default charset, while Jedis's String methods
            // encode keys as UTF-8. The two paths therefore reach the same key only when both
            // encodings give the same bytes, e.g. for ASCII keys.
            jedis.set(key.getBytes(), bytes);
        } catch (IOException e) {
            logger.debug(e);
        }
    }

    @Override
    public <T> T getAndDecode(String key, Class<?> clazz, SerialUtil serialUtil) {
        try (Jedis jedis = jedisPool.getResource()) {
            if (null==jedis) throw new IOException("could not connect redis");
            // A missing key gives null bytes, which are passed to decode as they are.
            byte[] resultbyte = jedis.get(key.getBytes());
            return serialUtil.decode(resultbyte, clazz);
        } catch (IOException e) {
            logger.debug(e);
        }
        return null;
    }
}
