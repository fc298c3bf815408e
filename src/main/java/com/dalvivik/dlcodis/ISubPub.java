package com.dalvivik.dlcodis;

/**
 * 订阅api
 */
public  interface ISubPub {
}
