// Stand-in for the plugin engine's log callback contract (the vendor's plugin loader is not
// rebuilt): a host log output the SDK logger writes to once set.
package log;

import logsink.LogSink;

public interface LogCallback extends LogSink {
}
