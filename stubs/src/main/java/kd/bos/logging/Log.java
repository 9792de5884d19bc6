// Stand-in for the platform's logging interface kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable t);
}
