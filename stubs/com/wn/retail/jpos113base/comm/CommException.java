/*
 * Stand-in for the maker's serial port library (com.wn.retail.jpos113base.comm), which no
 * registry serves: the failure of a port operation.
 */
package com.wn.retail.jpos113base.comm;

public class CommException extends Exception {

  private static final long serialVersionUID = 1L;

  private final int errorCode;

  public CommException(final int errorCode, final String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  /** The stand-in has no operating system error beneath its own. */
  public int getNativeErrorCode() {
    return 0;
  }
}
