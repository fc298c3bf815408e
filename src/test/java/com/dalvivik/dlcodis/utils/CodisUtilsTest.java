/*
 * Starts a Spring context holding only CodisUtils to check that refresh stores the context in the
 * static field, and tries its key and expiry helpers. The static expiry is saved first and
 * restored in finally, so other code reading it sees the old value.
 */
package com.dalvivik.dlcodis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class CodisUtilsTest {

    @Test
    public void springFillsTheContextAndHelpersWork() {
        int before = CodisUtils.stubCacheExpireTimeInSec;
        try (GenericApplicationContext context = new GenericApplicationContext()) {
            context.registerBean(CodisUtils.class);
            context.refresh();
            assertSame(context, CodisUtils.applicationContext);
            // The group and id are joined with a colon.
            assertEquals("order:42", CodisUtils.getGroupedCodisKey("order", "42"));
            CodisUtils.setStubCacheExpireTimeInSec(60);
            assertEquals(60, CodisUtils.stubCacheExpireTimeInSec);
        } finally {
            CodisUtils.setStubCacheExpireTimeInSec(before);
        }
    }
}
