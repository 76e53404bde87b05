/*
 * Stand-in for the maker's logging library (com.wn.log), which no registry serves: logs through
 * java.util.logging, debug as FINE, info as INFO, warn as WARNING, error as SEVERE.
 */
package com.wn.log;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class WNLogger {

  private final Logger logger;

  WNLogger(final Logger logger) {
    this.logger = logger;
  }

  public boolean isDebugEnabled() {
    return logger.isLoggable(Level.FINE);
  }

  public void debug(final CharSequence message, final Object... args) {
    log(Level.FINE, message, args);
  }

  public void debug(final CharSequence message, final Throwable t) {
    write(Level.FINE, String.valueOf(message), t);
  }

  public void info(final CharSequence message, final Object... args) {
    log(Level.INFO, message, args);
  }

  public void info(final CharSequence message, final Throwable t) {
    write(Level.INFO, String.valueOf(message), t);
  }

  public void warn(final CharSequence message, final Object... args) {
    log(Level.WARNING, message, args);
  }

  public void warn(final CharSequence message, final Throwable t) {
    write(Level.WARNING, String.valueOf(message), t);
  }

  public void error(final CharSequence message, final Object... args) {
    log(Level.SEVERE, message, args);
  }

  public void error(final CharSequence message, final Throwable t) {
    write(Level.SEVERE, String.valueOf(message), t);
  }

  /** Logs "call method(arg, ...)"; array arguments are shown with their elements. */
  public void debugCall(final String method, final Object... args) {
    if (isDebugEnabled()) {
      final String text = Arrays.deepToString(args == null ? new Object[] {null} : args);
      write(Level.FINE, "call " + method + "(" + text.substring(1, text.length() - 1) + ")", null);
    }
  }

  public void debugReturn(final String method) {
    write(Level.FINE, "return " + method, null);
  }

  /** Logs "return method = value" and hands the value back unchanged. */
  public <T> T debugReturnValue(final String method, final T value) {
    if (isDebugEnabled()) {
      final String text = Arrays.deepToString(new Object[] {value});
      write(Level.FINE, "return " + method + " = " + text.substring(1, text.length() - 1), null);
    }
    return value;
  }

  private void log(final Level level, final CharSequence message, final Object... args) {
    if (logger.isLoggable(level)) {
      final String text = String.valueOf(message);
      write(level, (args == null || args.length == 0) ? text : String.format(text, args), null);
    }
  }

  /** The record names the logger as its source, so every line shows the component it comes from. */
  private void write(final Level level, final String message, final Throwable t) {
    logger.logp(level, logger.getName(), null, message, t);
  }
}
