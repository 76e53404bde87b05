/*
 * Stand-in for the maker's serial port library (com.wn.retail.jpos113base.comm), which no
 * registry serves, and for the device on the line: it opens the port name as a file and appends
 * every byte written to it, so the file holds what the display would have received. CTS is always
 * high.
 */
package com.wn.retail.jpos113base.comm;

import java.io.FileOutputStream;
import java.io.IOException;

public class Comm {

  private static final int ERROR_OPEN = 1;
  private static final int ERROR_WRITE = 2;
  private static final int ERROR_CLOSED = 3;

  private FileOutputStream port;

  public Comm(final String portName) throws CommException {
    try {
      port = new FileOutputStream(portName, true);
    }
    catch (final IOException e) {
      throw new CommException(ERROR_OPEN, "cannot open port " + portName + ": " + e.getMessage());
    }
  }

  /** A file needs no line settings. */
  public void setSerialPortParams(final int baudrate, final int dataBits, final int stopBits, final int parity,
      final int flowControl) throws CommException {
  }

  public boolean getCTS() throws CommException {
    return true;
  }

  public void setRTS(final boolean rts) throws CommException {
  }

  public int write(final byte[] data, final int offset, final int length, final int timeoutMillis) throws CommException {
    if (port == null) {
      throw new CommException(ERROR_CLOSED, "port is closed");
    }
    try {
      port.write(data, offset, length);
      port.flush();
      return length;
    }
    catch (final IOException e) {
      throw new CommException(ERROR_WRITE, "write failed: " + e.getMessage());
    }
  }

  public void clearError() throws CommException {
  }

  public void close() throws CommException {
    try {
      if (port != null) {
        port.close();
      }
    }
    catch (final IOException e) {
      throw new CommException(ERROR_CLOSED, "close failed: " + e.getMessage());
    }
    finally {
      port = null;
    }
  }
}
