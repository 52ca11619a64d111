package com.zendesk.logger;

/**
 * Stand-in for the Zendesk SDK logger: the stand-in SDK writes no log, so there is nothing to
 * switch on or off.
 */
public class Logger {

    public static void setLoggable(boolean loggable) {
    }
}
