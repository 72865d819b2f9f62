// Stand-in for the streaming SDK's silent log output (vendor plugin SDK, not rebuilt): drops every line.
package logsink;

public class NoopLogSink implements LogSink {

    @Override
    public void verbose(String tag, String msg) {
    }

    @Override
    public void debug(String tag, String msg) {
    }

    @Override
    public void info(String tag, String msg) {
    }

    @Override
    public void warn(String tag, String msg) {
    }

    @Override
    public void error(String tag, String msg) {
    }
}
