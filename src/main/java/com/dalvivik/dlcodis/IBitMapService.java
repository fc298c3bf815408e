package com.dalvivik.dlcodis;

import java.io.IOException;

/**
 * bitmap
 */
public interface IBitMapService {


    /**
     * 设置在给定key的偏移量
     * @param key
     * @param offset
     * @param status
     * @return
     */
    public boolean bitSet(String key, long offset,boolean status) throws IOException;

    /**
     * 检查在给定key的偏移量
     * @param key
     * @param offset
     * @return
     */
    public boolean bitGetStatus(String key, int offset)throws IOException ;


    /**
     * 检查在给定key被设置为true的位的个数
     */
    public Long bitGetTrueCount(String key)throws IOException ;


    /**
     * 返回该key第一次true或false位的位置
     */
    public Long bitGetFirstIndex(String key,boolean bit)throws IOException ;
}
