/*
 * Declares a leveled logging contract of format-and-arguments methods, plus tag setting, a numeric
 * level query and a caller-location string.
 */
package com.selnofen.core.log;

public interface ILogger {

    int currentLevel();

    void d(String format, String... args);

    void e(String format, String... args);

    void e(Throwable t, String format, String... args);

    void error(String format, String... args);

    String getLogLine();

    void i(String format, String... args);

    void s(String format, String... args);

    void setTag(String tag);

    void user(String format, String... args);

    void v(String format, String... args);

    void w(String format, String... args);

    void x(String format, String... args);
}
