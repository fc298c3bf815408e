/*
 * Holds static cache settings shared across the program: the Spring application context, stored
 * when Spring calls setApplicationContext, and a default stub expiry in seconds.
 */
package com.dalvivik.dlcodis.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CodisUtils implements ApplicationContextAware{

    private static final Logger log = LoggerFactory.getLogger(CodisUtils.class);

    public static ApplicationContext applicationContext;

    /**
     * Defaults to 3600 seconds, one hour; setStubCacheExpireTimeInSec replaces it with any int it
     * is given.
     */
    public static int stubCacheExpireTimeInSec = 3600;

    /**
     * 获得分组的codis key
     *
     * @param group
     * @param key
     * @return
     */
    public static String getGroupedCodisKey(String group, String key) {
        // Joins with a colon, so group "user" and key "42" give "user:42"; a null part becomes the
        // text "null".
        return group + ":" + key;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        CodisUtils.applicationContext = applicationContext;
        // The startup banner is logged only when a non-null context arrives.
        if (CodisUtils.applicationContext != null) {
            log.info("=====================================================");
            log.info("==================   缓存上下文初始化成功    ====================");
            log.info("=====================================================");
        }
    }

    public static void setStubCacheExpireTimeInSec(int expireTimeInSec) {
        stubCacheExpireTimeInSec = expireTimeInSec;
    }
}
