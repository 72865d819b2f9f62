// Stand-in for the streaming SDK's log output contract (vendor plugin SDK, not rebuilt).
package logsink;

public interface LogSink {

    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);
}
