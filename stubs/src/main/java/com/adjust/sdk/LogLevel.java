package com.adjust.sdk;

/**
 * Stand-in for the Adjust Android SDK: LogLevel, how much the SDK logs.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
