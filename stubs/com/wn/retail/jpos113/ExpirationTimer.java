/*
 * Stand-in for the maker's JavaPOS framework (com.wn.retail.jpos113), which no registry serves:
 * a timer that expires the given number of milliseconds after start().
 */
package com.wn.retail.jpos113;

public final class ExpirationTimer {

  private final int timeoutMillis;
  private long expiresAt;

  public ExpirationTimer(final int timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

  public void start() {
    expiresAt = System.currentTimeMillis() + timeoutMillis;
  }

  public boolean expired() {
    return System.currentTimeMillis() >= expiresAt;
  }
}
