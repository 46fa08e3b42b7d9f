/*
 * Declares a leveled logging contract: one method per level taking a String.format-style pattern
 * with arguments, error variants that also take a Throwable, a per-instance tag setter, and
 * queries for the active level and a location string.
 */
package com.selrotor.core.log;

public interface ILogger {
    int currentLevel();

    void d(String format, Object... args);

    void e(String format, Object... args);

    void e(Throwable e);

    void e(Throwable e, String format, Object... args);

    void error(String format, Object... args);

    String getLogLine();

    void i(String format, Object... args);

    void s(String format, Object... args);

    void setTag(String tag);

    void user(String format, Object... args);

    void v(String format, Object... args);

    void w(String format, Object... args);

    void x(String format, Object... args);
}
