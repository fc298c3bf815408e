/*
 * Runs every feature of CodisServiceImpl against a live proxy that is found through ZooKeeper, so
 * a ZooKeeper node and a proxy must be reachable before the class starts. One static service is
 * built once and shared by all tests. Every key carries a prefix unique to the run, so runs cannot
 * see each other's data, and the keys are removed at the end. Several tests read raw values
 * through the pool to show how values are stored: as JSON text, or as raw bytes with a custom
 * serializer.
 */
package com.dalvivik.dlcodis.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.TypeReference;
import com.dalvivik.dlcodis.ICodisSerivce;
import com.dalvivik.dlcodis.utils.SerialUtilImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisDataException;

/**
 * Each feature of CodisServiceImpl, through the proxy that ZooKeeper lists (stubs/codis-stub.sh).
 */
public class CodisServiceImplTest {

    /**
     * Anonymous subclasses keep the generic type at runtime, and fastjson decodes replies with it.
     */
    private static final TypeReference<String> STRING = new TypeReference<String>() {};
    private static final TypeReference<Integer> INT = new TypeReference<Integer>() {};
    /**
     * A random UUID per run keeps keys from colliding with earlier or concurrent runs, and gives
     * one pattern to clean up with.
     */
    private static final String RUN = "test:" + UUID.randomUUID() + ":";

    private static ICodisSerivce codis;

    @BeforeClass
    public static void connect() {
        // The system properties codis.zkAddr and codis.zkPath override the defaults of the local
        // stub. 30000 sits where the example passes the ZooKeeper session timeout in ms.
        codis = new CodisServiceImpl(System.getProperty("codis.zkAddr", "127.0.0.1:2181"), 30000,
                System.getProperty("codis.zkPath", "/jodis/demo"));
    }

    @AfterClass
    public static void close() throws Exception {
        // Cleanup borrows from the service's own pool, so the pool is closed only afterwards. KEYS
        // with the run prefix finds every key the tests wrote.
        try (Jedis jedis = codis.getJedisPool().getResource()) {
            for (String key : jedis.keys(RUN + "*")) jedis.del(key);
        }
        codis.getJedisPool().close();
    }

    private static String key(String name) {
        return RUN + name;
    }

    @Test
    public void connectServesCommandsThroughTheListedProxy() {
        codis.set(key("connect"), "hello");
        try (Jedis jedis = codis.getJedisPool().getResource()) {
            // The raw read shows that set stores JSON text: the string hello goes to Redis with
            // its quotes.
            assertEquals("\"hello\"", jedis.get(key("connect")));
        }
    }

    @Test
    public void keys() {
        String a = key("keys:a"), b = key("keys:b"), c = key("keys:c");
        codis.set(a, 1);
        assertTrue(codis.exists(a));
        // -1 means the key has no expiry and -2 means it is absent, as the key API documents.
        assertEquals(-1L, (long) codis.ttl(a));
        assertEquals(1L, (long) codis.expire(a, 100));
        assertTrue(codis.ttl(a) > 90);
        assertEquals(1L, (long) codis.expireAt(a, System.currentTimeMillis() / 1000 + 1000));
        assertTrue(codis.ttl(a) > 900);
        codis.delete(a);
        assertFalse(codis.exists(a));
        assertEquals(-2L, (long) codis.ttl(a));
        assertEquals(0L, (long) codis.expire(a, 100));
        codis.set(b, 2);
        codis.set(c, 3);
        // a was deleted above, so only b and c count and the result is 2.
        assertEquals(2L, codis.delete(a, b, c));
    }

    @Test
    public void jsonValues() {
        String a = key("json:a"), b = key("json:b");
        Map<String, Integer> value = new LinkedHashMap<>();
        value.put("x", 1);
        codis.set(a, value);
        assertEquals(value, codis.get(a, new TypeReference<Map<String, Integer>>() {}));
        codis.set(b, "v1", 100);
        assertTrue(codis.ttl(b) > 90);
        assertEquals("v1", codis.getSet(b, "v2", STRING));
        // mget keeps argument order and puts null where a key is missing.
        assertEquals(Arrays.asList("v2", null), codis.mget(STRING, b, key("json:missing")));
        assertNull(codis.get(key("json:missing"), STRING));
    }

    @Test
    public void batchWrites() {
        Map<String, Integer> batch = new LinkedHashMap<>();
        batch.put(key("batch:a"), 1);
        batch.put(key("batch:b"), 2);
        codis.setBatchWithPipeLine(batch);
        assertEquals(Arrays.asList(1, 2), codis.mget(INT, key("batch:a"), key("batch:b")));
        assertEquals(-1L, (long) codis.ttl(key("batch:a")));

        Map<String, Integer> expiring = new LinkedHashMap<>();
        expiring.put(key("batch:c"), 3);
        codis.setBatchWithPipeLine(expiring, 100);
        // The map form with seconds gives each entry a TTL. The form without seconds left batch:a
        // with none (-1).
        assertEquals(3, (int) codis.get(key("batch:c"), INT));
        assertTrue(codis.ttl(key("batch:c")) > 90);
    }

    @Test
    public void counters() {
        String k = key("counter");
        assertEquals(1L, (long) codis.incr(k));
        assertEquals(11L, (long) codis.incrBy(k, 10));
        assertEquals(10L, (long) codis.decr(k));
        assertEquals(7L, (long) codis.decrBy(k, 3));
        assertEquals(7, (int) codis.get(k, INT));
    }

    @Test
    public void hashes() {
        String k = key("hash");
        assertEquals(1L, (long) codis.hset(k, "a", "x"));
        assertEquals("x", codis.hget(k, "a", STRING));
        // hgetString skips decoding, so the JSON quotes stay. hget above returned the plain x.
        assertEquals("\"x\"", codis.hgetString(k, "a"));
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("b", "2");
        fields.put("c", "3");
        assertEquals(1L, (long) codis.hmset(k, fields));
        // Fields from hmset come back undecoded as "2", not "\"2\"", so they are stored as raw
        // strings, and hincrBy can add to them: 2 + 3 = 5.
        assertEquals(Arrays.asList("2", null), codis.hmget(k, "b", "none"));
        assertEquals(5L, (long) codis.hincrBy(k, "b", 3));
        assertEquals(3.5, codis.hincrByfloat(k, "c", 0.5), 1e-9);
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), codis.hgetAllFields(k));
        assertEquals(3L, (long) codis.hgetAllFieldsCount(k));
        // Stored values mix JSON text from hset with numbers from hmset and the increments.
        assertEquals(new HashSet<>(Arrays.asList("\"x\"", "5", "3.5")), new HashSet<>(codis.hgetAllValues(k)));
        assertEquals("5", codis.hgetAll(k).get("b"));
        assertEquals(1L, (long) codis.hdel(k, "a", "none"));
        assertNull(codis.hget(k, "a", STRING));
    }

    @Test
    public void lists() {
        String k = key("list");
        assertEquals(1L, (long) codis.listRightPush(k, "b"));
        assertEquals(2L, (long) codis.listLeftPush(k, "a"));
        codis.listRightPush(k, "c");
        codis.listRightPush(k, "d");
        assertEquals(4L, (long) codis.listsLength(k));
        assertEquals("d", codis.listsGetByIndex(k, STRING, -1));
        assertEquals(1L, (long) codis.listsSetByIndex(k, 1, "B"));
        assertEquals(Arrays.asList("a", "B", "c"), codis.ListGetValuesWithRange(k, STRING, 0, 2));
        // The list is a, B, c, d. Trimming to 0..2 drops d, so the pops return a and c and only B
        // is left.
        assertEquals(1L, (long) codis.listTrimValue(k, 0, 2));
        assertEquals("a", codis.listLeftPop(k, STRING));
        assertEquals("c", codis.listRightPop(k, STRING));
        assertEquals(Arrays.asList("B"), codis.ListGetValuesWithRange(k, STRING, 0, -1));
    }

    @Test
    public void sets() {
        String k = key("set");
        // The duplicate a is added once, so 3 members are new.
        assertEquals(3L, (long) codis.setsKeySave(k, "a", "b", "c", "a"));
        assertEquals(3L, (long) codis.setsKeyLength(k));
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), codis.setsKeyGetAll(k, STRING));
        assertTrue(codis.setsKeyExists(k, "a"));
        assertTrue(codis.setsKeyGetAll(k, STRING).contains(codis.setsKeyGetRandom(k, STRING)));
        // The length is still 3, so reading a random member does not remove it. The same holds for
        // several members below.
        assertEquals(3L, (long) codis.setsKeyLength(k));
        assertEquals(2, codis.setsKeyGetRandoms(k, 2, STRING).size());
        assertEquals(3L, (long) codis.setsKeyLength(k));
        assertEquals(1L, (long) codis.setsKeyDelete(k, "a", "z"));
        assertFalse(codis.setsKeyExists(k, "a"));
    }

    @Test
    public void sortedSets() {
        String k = key("zset");
        codis.sortedSetsAdd(k, "a", 1);
        codis.sortedSetsAdd(k, "b", 2);
        codis.sortedSetsAdd(k, "c", 3);
        assertEquals(1L, (long) codis.sortedSetsAdd(k, "d", 4));
        // Adding d again with the same score adds nothing and returns 0.
        assertEquals(0L, (long) codis.sortedSetsAdd(k, "d", 4));
        assertEquals(4L, (long) codis.sortedSetsLength(k));
        assertEquals(Arrays.asList("a", "b"), codis.sortedSetsByRange(k, STRING, 0, 1));
        assertEquals(Arrays.asList("d", "c"), codis.sortedSetsByRevRange(k, STRING, 0, 1));
        assertEquals(Arrays.asList("b", "c"), codis.sortedSetsByScore(k, STRING, 2, 3));
        assertEquals(Arrays.asList("c", "b"), codis.sortedSetsByRevScore(k, STRING, 2, 3));
        assertEquals(2L, (long) codis.sortedSetsCountByScore(k, 2, 3));
        // a goes from 1 to 5 and is now the highest score: ascending rank 3, descending rank 0.
        assertEquals(5.0, codis.sortSetsIncrBy(k, "a", 4), 1e-9);
        assertEquals(3L, (long) codis.sortSetsRank(k, "a"));
        assertEquals(0L, (long) codis.sortSetsRevRank(k, "a"));
        assertEquals(5.0, codis.sortSetsGetScore(k, "a"), 1e-9);
        // A missing member reads as -1.0, not null.
        assertEquals(-1.0, codis.sortSetsGetScore(k, "none"), 1e-9);
        assertEquals(1L, (long) codis.sortSetsDelete(k, "a"));
        assertEquals(1L, (long) codis.sortSetsDeleteByScore(k, 4, 4));
        assertEquals(1L, (long) codis.sortSetsDeleteByRank(k, 0, 0));
        // Removing a leaves b, c, d. Deleting score 4 removes d and rank 0 removes b, so c
        // remains.
        assertEquals(Arrays.asList("c"), codis.sortedSetsByRange(k, STRING, 0, -1));
    }

    @Test
    public void bitmaps() throws Exception {
        String k = key("bits");
        // bitSet returns the bit's previous value: false the first time, true once it is already
        // set.
        assertFalse(codis.bitSet(k, 3, true));
        assertTrue(codis.bitSet(k, 3, true));
        codis.bitSet(k, 10, true);
        assertTrue(codis.bitGetStatus(k, 3));
        assertFalse(codis.bitGetStatus(k, 4));
        assertEquals(2L, (long) codis.bitGetTrueCount(k));
        assertEquals(3L, (long) codis.bitGetFirstIndex(k, true));
        // Bits 3 and 10 are the only set bits, so 2 are set, the first 1 is at 3 and the first 0
        // at 0.
        assertEquals(0L, (long) codis.bitGetFirstIndex(k, false));
    }

    @Test
    public void ownSerialization() {
        String k = key("serial");
        // The empty anonymous body gives a plain instance of the serializer.
        SerialUtilImpl serialUtil = new SerialUtilImpl() {};
        codis.encodeAndSet(k, "raw text", serialUtil);
        assertEquals("raw text", codis.<String>getAndDecode(k, String.class, serialUtil));
        try (Jedis jedis = codis.getJedisPool().getResource()) {
            // The raw bytes equal the text's bytes, so this path writes no JSON quoting.
            assertArrayEquals("raw text".getBytes(), jedis.get(k.getBytes()));
        }
    }

    @Test
    public void emptyMemberArraysReturnMinusOneWithoutACall() {
        String k = key("empty");
        // Each call gets no members, returns -1 and sends nothing, so the key is never created.
        assertEquals(-1L, (long) codis.setsKeySave(k));
        assertEquals(-1L, (long) codis.setsKeyDelete(k));
        assertEquals(-1L, (long) codis.sortSetsDelete(k));
        assertFalse(codis.exists(k));
    }

    @Test
    public void missingKeysReadAsNull() {
        String k = key("missing");
        assertNull(codis.hget(k, "f", STRING));
        assertNull(codis.listsGetByIndex(k, STRING, 0));
        assertNull(codis.listLeftPop(k, STRING));
        assertNull(codis.setsKeyGetRandom(k, STRING));
        // A range of a missing sorted set reads as null, not as an empty list.
        assertNull(codis.sortedSetsByRange(k, STRING, 0, -1));
    }

    @Test(expected = JedisDataException.class)
    public void listSetOutOfRangeReachesTheCaller() {
        String k = key("lset");
        codis.listRightPush(k, "a");
        // Only one element exists, so index 5 is out of range and the Redis error reaches the
        // caller.
        codis.listsSetByIndex(k, 5, "b");
    }
}
