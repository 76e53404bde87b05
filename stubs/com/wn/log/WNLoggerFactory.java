/*
 * Stand-in for the maker's logging library (com.wn.log), which no registry serves: hands out
 * WNLogger instances on top of java.util.logging.
 */
package com.wn.log;

import java.util.logging.Logger;

public final class WNLoggerFactory {

  private WNLoggerFactory() {
  }

  public static WNLogger getLogger(final String name) {
    return new WNLogger(Logger.getLogger(name));
  }

  /** The logger named "baseName.name", so a whole device can be switched on by its base name. */
  public static WNLogger getLogger(final String baseName, final String name) {
    return getLogger(baseName + "." + name);
  }
}
