/*
 * Logging contract: five level-name constants, one method per level, plus out and log methods
 * taking the level as a string and optionally a Throwable.
 */
package com.ixtador.util;

public interface ILogger {

    String DEBUG = "debug";

    String INFO = "info";

    String WARN = "warn";

    String ERROR = "error";

    String FATAL = "fatal";

    void debug(Object message);

    void info(Object message);

    void warn(Object message);

    void error(Object message);

    void fatal(Object message);

    void out(Object message);

    void log(String type, Object message);

    void log(String type, Object message, Throwable exception);
}
