package com.dalvivik.dlcommon.logger;

/**
 * Hands out Loggers named after a class, backed by slf4j.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(clazz));
    }
}
