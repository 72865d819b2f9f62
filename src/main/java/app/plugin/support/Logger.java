/*
 * Routes log calls to replaceable LogSink instances behind one global enabled switch. Until
 * setLogCallback installs a host callback, messages go to a NoopLogSink and the switch is off, so
 * nothing is written; setEnabled flips the switch on its own. logWithLevel writes to a separate
 * sink, levelLogger, which becomes a console sink on first use if no callback was set.
 */
package app.plugin.support;

import com.sytarix.gamesdk.utils.logging.LogLevel;

import logsink.ConsoleLogSink;
import logsink.LogSink;
import logsink.NoopLogSink;

/**
 * <P> 日志记录工具。
 */
public final class Logger {

    public static boolean enabled = false;
    public static LogSink defaultLogger = new NoopLogSink();
    public static LogSink levelLogger;

    /**
     * Sends every later line to the host's output and turns logging on.
     */
    public static void setLogCallback(log.LogCallback callback) {
        // A null callback is ignored, leaving the current sinks and the switch unchanged.
        if (callback != null) {
            defaultLogger = callback;
            levelLogger = callback;
            enabled = true;
        }
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            defaultLogger.debug(tag, msg);
        }
    }

    public static void info(String tag, String msg) {

        if (enabled) {
            defaultLogger.info(tag, msg);
        }

    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            defaultLogger.verbose(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            defaultLogger.warn(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            defaultLogger.error(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (enabled) {
            // The stack trace is appended on a new line, and a null throwable becomes the text
            // "exception is null".
            defaultLogger.error(tag, msg + "\n" + DeviceUtils2.getStackTrace(t));
        }
    }

    /**
     * Logs where it was called from.
     */
    public static void trace() {
        if (enabled) {
            // Element 0 is trace() itself, so element 1 is its caller.
            StackTraceElement[] stack = new Throwable().getStackTrace();
            if (stack.length > 1) {
                defaultLogger.verbose("trace", stack[1].toString());
            }
        }
    }

    public static void logWithLevel(String tag, String msg) {
        if (enabled) {
            // The level is fixed at I, so every message goes to levelLogger.info.
            LogLevel level = LogLevel.I;
            if (!enabled) {
                return;
            }
            if (levelLogger == null) {
                // Created lazily, so a sink installed earlier by setLogCallback is never replaced.
                levelLogger = new ConsoleLogSink();
            }
            switch (level) {
                case V:
                    levelLogger.verbose(tag, msg);
                    break;
                case D:
                    levelLogger.debug(tag, msg);
                    break;
                case I:
                    levelLogger.info(tag, msg);
                    break;
                case W:
                    levelLogger.warn(tag, msg);
                    break;
                case E:
                    levelLogger.error(tag, msg);
                    break;
                default:
                    break;
            }
        }
    }

    public static void checkDebug(){
        DeviceUtils2.isDebugMode();
    }

    public static void initDebug(){
        DeviceUtils2.isDebugMode();
    }
}
