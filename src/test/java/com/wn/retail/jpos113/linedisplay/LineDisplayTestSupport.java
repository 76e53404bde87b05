package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jpos.JposException;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;
import jpos.services.LineDisplayService113;

import org.junit.After;

/**
 * Opens logical devices of src/test/resources/test-jpos.xml the way an application does: through
 * the JavaPOS loader, which calls WNLineDisplayServiceInstanceFactory. Closes them after each test.
 */
public abstract class LineDisplayTestSupport {

  static final char ESC = 0x1B;

  static {
    // Created once, before any test writes a port file.
    new File("target/ports").mkdirs();
  }

  interface JposCall {
    void run() throws Exception;
  }

  private final List<JposServiceConnection> connections = new ArrayList<JposServiceConnection>();
  private final List<LineDisplayService113> services = new ArrayList<LineDisplayService113>();

  /** Connects and opens the logical device; the port file its entry names starts empty. */
  LineDisplayService113 open(final String logicalName) throws Exception {
    final JposServiceConnection connection = JposServiceLoader.findService(logicalName);
    connection.connect();
    connections.add(connection);
    final LineDisplayService113 service = (LineDisplayService113) connection.getService();
    // Recorded before open, so closeAll also sees a service whose open failed. The state check
    // there skips it.
    services.add(service);
    service.open(logicalName, null);
    return service;
  }

  /** Opens, claims and enables the logical device. */
  LineDisplayService113 enable(final String logicalName) throws Exception {
    final LineDisplayService113 service = open(logicalName);
    service.claim(1000);
    service.setDeviceEnabled(true);
    return service;
  }

  @After
  public void closeAll() throws Exception {
    for (final LineDisplayService113 service : services) {
      // Skips services that are already closed, such as one a test closed itself or whose open
      // failed.
      if (service.getState() != jpos.JposConst.JPOS_S_CLOSED) {
        service.close();
      }
    }
    // Connections are disconnected only after every service is closed.
    for (final JposServiceConnection connection : connections) {
      connection.disconnect();
    }
  }

  /** Empties the port file that a serial device writes to. */
  static void resetPort(final String name) {
    // Deleted rather than emptied; port() reads a missing file as "".
    new File("target/ports/" + name).delete();
  }

  /** What the device on the port received so far, as ISO-8859-1 text (one char a byte). */
  static String port(final String name) throws IOException {
    final File file = new File("target/ports/" + name);
    return file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : "";
  }

  /** The bytes as ISO-8859-1 text, comparable with {@link #port(String)}. */
  static String bytes(final int... values) {
    final StringBuilder text = new StringBuilder();
    for (final int value : values) {
      text.append((char) value);
    }
    return text.toString();
  }

  static void expectError(final int errorCode, final JposCall call) throws Exception {
    try {
      call.run();
      // The AssertionError from fail is not a JposException, so the catch below does not swallow
      // it.
      fail("JposException " + errorCode + " expected");
    }
    catch (final JposException e) {
      // The exception's message becomes the assertion text, so a wrong code shows what went wrong.
      assertEquals(e.getMessage(), errorCode, e.getErrorCode());
    }
  }

  /** The newest virtual display window. */
  static VirtualDisplaySwing window() {
    VirtualDisplaySwing window = null;
    // Keeps the last match in getFrames order. The result is null when no such window exists.
    for (final Frame frame : Frame.getFrames()) {
      if (frame instanceof VirtualDisplaySwing) {
        window = (VirtualDisplaySwing) frame;
      }
    }
    return window;
  }

  /** The text the virtual display window shows, rows separated by newlines. */
  static String shown() {
    return window().textPane.getText();
  }
}
