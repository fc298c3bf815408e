package com.dalvivik.dlcommon.logger;

/**
 * The logger CodisServiceImpl writes to. It hands every call on to slf4j.
 */
public class Logger {

    private final org.slf4j.Logger delegate;

    Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    /**
     * Logs at info level; {} in format are filled from args in order.
     */
    public void info(String format, Object... args) {
        delegate.info(format, args);
    }

    /**
     * Logs a caught failure at debug level, with its stack trace.
     */
    public void debug(Throwable t) {
        delegate.debug(String.valueOf(t.getMessage()), t);
    }
}
