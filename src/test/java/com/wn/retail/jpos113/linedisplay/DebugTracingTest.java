/*
 * During each test, records of the LineDisplay logger and its children at FINE are collected in a
 * list instead of reaching the root handlers. The test then checks the call, return and exception
 * lines of one logical device's service and adapter loggers and compares the port bytes with those
 * of the untraced run. Level, handler and parent-handler use are reset afterwards.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 10: with debug logging on, every service and adapter call is traced and behaves as without. */
public class DebugTracingTest extends LineDisplayTestSupport {

  private static final Logger LINE_DISPLAY = Logger.getLogger("LineDisplay");

  private final List<String> trace = new ArrayList<String>();
  private final Handler handler = new Handler() {
    @Override
    public void publish(final LogRecord record) {
      // Kept as "logger name: message", followed by " / " and the thrown exception's message when
      // one is attached.
      trace.add(record.getLoggerName() + ": " + record.getMessage()
          + (record.getThrown() == null ? "" : " / " + record.getThrown().getMessage()));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  };

  @Before
  public void debugOn() {
    // Child loggers, such as the service and adapter loggers asserted below, inherit FINE when
    // they have no level of their own, and their records reach this ancestor's handler.
    LINE_DISPLAY.setLevel(Level.FINE);
    LINE_DISPLAY.addHandler(handler);
    // Keeps the traced records out of the root handlers' output.
    LINE_DISPLAY.setUseParentHandlers(false);
  }

  @After
  public void debugOff() {
    LINE_DISPLAY.removeHandler(handler);
    // null makes the logger inherit its level again.
    LINE_DISPLAY.setLevel(null);
    LINE_DISPLAY.setUseParentHandlers(true);
  }

  private void assertTraced(final String line) {
    assertTrue(line + " not in " + trace, trace.contains(line));
  }

  @Test
  public void serviceAndAdapterCallsAreTracedAndBehaveAsWithout() throws Exception {
    resetPort("ba63.bin");
    final LineDisplayService113 ba63 = enable("BA63");
    ba63.displayTextAt(1, 2, "Hi", LineDisplayConst.DISP_DT_NORMAL);
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.defineGlyph(1, new byte[] {1, 2}));
    assertEquals(2, ba63.getDeviceRows());
    ba63.close();
    // The failed defineGlyph wrote nothing, so the bytes match the untraced run.
    assertEquals(BADisplayTest.CLEAR + BADisplayTest.CODE_PAGE_437 + ESC + "[2;3HHi", port("ba63.bin"));
    final String service = "LineDisplay.BA63.DS.WNLineDisplay: ";
    final String adapter = "LineDisplay.BA63.DS.IWNLineDisplayDeviceAdapter: ";
    assertTraced(service + "call open(BA63, null)");
    assertTraced(service + "call claim(1000)");
    assertTraced(service + "call displayTextAt(1, 2, Hi, 0)");
    // The char array argument is traced as [H, i].
    assertTraced(adapter + "call displayOnRow(1, 2, [H, i], 0)");
    assertTraced(adapter + "return displayOnRow");
    assertTraced(service + "call defineGlyph(1, [1, 2])");
    assertTraced(service + "exception in defineGlyph / not supported due to CapCustomGlyph returns false");
    assertTraced(service + "return getDeviceRows = 2");
    assertTraced(adapter + "call releaseCategorySpecific()");
    assertTraced(service + "return close");
  }
}
