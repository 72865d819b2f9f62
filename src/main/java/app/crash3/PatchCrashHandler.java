/*
 * Uncaught-exception handler that logs the exception's stack trace and every stack frame of it and
 * of each chained cause. Each time a frame's method name is invocationDispatch, it calls
 * HotfixManager's degradeInstalledPatch, so a chain with several such frames calls it several
 * times. It then hands the original exception to the wrapped handler.
 */
package app.crash3;

import debug.DebugLog;

import hotfix.HotfixManager;

public class PatchCrashHandler implements Thread.UncaughtExceptionHandler{

    public final Thread.UncaughtExceptionHandler defaultHandler;

    public PatchCrashHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        DebugLog.log("uncaughtException");
        ex.printStackTrace();
        Throwable cause = ex;
        while ( cause != null) {
            for (StackTraceElement stack : cause.getStackTrace() ) {
                DebugLog.log(stack.toString());
                if (stack.getMethodName().equals("invocationDispatch")) {
                    DebugLog.log("Caught error in selronex hotfix. Degrade uninstall current patch.");
                    HotfixManager.instance().degradeInstalledPatch();
                }
            }
            cause = cause.getCause();

        }
        // With no wrapped handler, the crash handling ends after the logging and patch calls
        // above.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
