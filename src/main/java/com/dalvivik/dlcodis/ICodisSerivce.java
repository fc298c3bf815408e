/*
 * Merges all the per-type cache operation interfaces into one contract and also exposes the
 * connection pool.
 */
package com.dalvivik.dlcodis;

import io.codis.jodis.JedisResourcePool;

/**
 * codis 接口
 */
public interface ICodisSerivce extends IkeyService, IStringService, IListsService,ISetsService, ISortedSetsService ,IHashService,IBitMapService,ISubPub ,ISerialString{

    public JedisResourcePool getJedisPool();

}
