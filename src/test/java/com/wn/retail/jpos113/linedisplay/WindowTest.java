/*
 * Creates windows on the 2 by 20 virtual display and checks how text fills a window, how
 * scrollText shifts its content within the viewport, and how clearing and refreshing affect only
 * the current window. The checks use the shown text and the window properties. Each window has a
 * viewport placed on the display and a window size that may exceed it, and only the viewport part
 * is shown. The remaining tests cover the window sizes, scroll arguments, and marquee or wait
 * settings that are refused.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Test;

/** Job 4: windows, scrolling and the marquee rules, as the virtual display shows them. */
public class WindowTest extends LineDisplayTestSupport {

  private static final String BLANK = "          ";

  @Test
  public void windowTextScrollsInAllDirectionsWithinItsViewport() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    display.displayText("left", LineDisplayConst.DISP_DT_NORMAL);
    // Viewport at row 0, column 10, 2 rows by 10 columns, over a window of 2 by 30. The new window
    // becomes current, and Columns reports its width of 30.
    display.createWindow(0, 10, 2, 10, 2, 30);
    assertEquals(1, display.getCurrentWindow());
    assertEquals(30, display.getColumns());
    // 30 characters fill window row 0 exactly; the viewport shows only the first 10, next to the
    // window 0 text.
    display.displayText("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123", LineDisplayConst.DISP_DT_NORMAL);
    assertEquals("left      ABCDEFGHIJ\n" + BLANK + BLANK, shown());
    // Scrolling moves the content, not the viewport: A and B are dropped and C comes to column 0.
    display.scrollText(LineDisplayConst.DISP_ST_LEFT, 2);
    assertEquals("left      CDEFGHIJKL\n" + BLANK + BLANK, shown());
    // Right 1 pushes a blank in front instead of bringing B back. Down 1 then moves the row to row
    // 1, leaving row 0 empty.
    display.scrollText(LineDisplayConst.DISP_ST_RIGHT, 1);
    display.scrollText(LineDisplayConst.DISP_ST_DOWN, 1);
    assertEquals("left      " + BLANK + "\n" + BLANK + " CDEFGHIJK", shown());
    display.scrollText(LineDisplayConst.DISP_ST_UP, 1);
    assertEquals("left       CDEFGHIJK\n" + BLANK + BLANK, shown());
    // clearText blanks only window 1's viewport; the left text of window 0 stays.
    display.clearText();
    assertEquals("left      " + BLANK + "\n" + BLANK + BLANK, shown());
    display.displayText("Z", LineDisplayConst.DISP_DT_NORMAL);
    // refreshWindow(0) makes window 0 current and redraws the display from it, hiding Z;
    // refreshWindow(1) brings Z back at column 10.
    display.refreshWindow(0);
    assertEquals(0, display.getCurrentWindow());
    assertEquals("left                \n" + BLANK + BLANK, shown());
    display.refreshWindow(1);
    assertEquals("left      Z         \n" + BLANK + BLANK, shown());
    // Destroying window 1 falls back to window 0, which itself cannot be destroyed.
    display.destroyWindow();
    assertEquals(0, display.getCurrentWindow());
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setCurrentWindow(1));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.destroyWindow());
  }

  /** Writes into row 1 after the scroll and reads column 0 of the given row back. */
  private static int characterAfterScrollAndWrite(final LineDisplayService113 display, final int direction,
      final int row) throws Exception {
    display.scrollText(direction, 1);
    // If the scroll had left two rows sharing one array, this X would also show in the row read
    // back.
    display.displayTextAt(1, 0, "X", LineDisplayConst.DISP_DT_NORMAL);
    display.setCursorRow(row);
    display.setCursorColumn(0);
    final int[] character = new int[1];
    display.readCharacterAtCursor(character);
    return character[0];
  }

  @Test
  public void scrolledRowsKeepArraysOfTheirOwn() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    // A window of 3 rows behind a viewport that covers the whole display.
    display.createWindow(0, 0, 2, 20, 3, 20);
    display.displayText("A", LineDisplayConst.DISP_DT_NORMAL);
    assertEquals(' ', characterAfterScrollAndWrite(display, LineDisplayConst.DISP_ST_UP, 0));
    display.clearText();
    display.displayTextAt(2, 0, "B", LineDisplayConst.DISP_DT_NORMAL);
    assertEquals(' ', characterAfterScrollAndWrite(display, LineDisplayConst.DISP_ST_DOWN, 2));
  }

  @Test
  public void createWindowRefusesEverySizeRule() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    // Arguments are viewport row, column, height and width, then window height and width. Refused
    // in order: a start outside the display, a negative row, a negative viewport height or width,
    // a viewport past the bottom or the right edge, a negative window height or width, a window
    // smaller than its viewport, and a window larger in both directions.
    final int[][] refused = { {2, 0, 1, 1, 1, 1}, {0, 20, 1, 1, 1, 1}, {-1, 0, 1, 1, 1, 1}, {0, 0, -1, 1, 1, 1},
        {0, 0, 1, -1, 1, 1}, {1, 0, 2, 20, 2, 20}, {0, 5, 1, 16, 1, 16}, {0, 0, 1, 1, -1, 1}, {0, 0, 1, 1, 1, -1},
        {0, 0, 2, 10, 1, 10}, {0, 0, 1, 10, 1, 9}, {0, 0, 1, 10, 2, 11} };
    for (final int[] w : refused) {
      expectError(JposConst.JPOS_E_ILLEGAL, () -> display.createWindow(w[0], w[1], w[2], w[3], w[4], w[5]));
    }
    // None of the refused calls created a window.
    assertEquals(0, display.getCurrentWindow());
    assertEquals(3, display.getDeviceWindows());
    // With 3 device windows, windows 1 and 2 can be created and a third is refused.
    display.createWindow(0, 0, 1, 1, 1, 1);
    display.createWindow(1, 0, 1, 1, 1, 1);
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.createWindow(0, 0, 1, 1, 1, 1));
    // Direction 5, negative units and window 3 are all refused.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.scrollText(5, 1));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.scrollText(LineDisplayConst.DISP_ST_UP, -1));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setCurrentWindow(3));
  }

  @Test
  public void marqueeAndInterCharacterWaitFollowTheCapabilities() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    // Marquee settings are refused in window 0.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setMarqueeType(LineDisplayConst.DISP_MT_UP));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setMarqueeFormat(LineDisplayConst.DISP_MF_PLACE));
    display.createWindow(0, 0, 1, 20, 1, 20);
    // In window 1, type INIT, type 6 and format 2 are refused, while format PLACE is stored.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setMarqueeType(LineDisplayConst.DISP_MT_INIT));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setMarqueeType(6));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setMarqueeFormat(2));
    display.setMarqueeFormat(LineDisplayConst.DISP_MF_PLACE);
    assertEquals(LineDisplayConst.DISP_MF_PLACE, display.getMarqueeFormat());
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setMarqueeUnitWait(-1));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setMarqueeRepeatWait(-1));
    display.setMarqueeRepeatWait(500);
    assertEquals(500, display.getMarqueeRepeatWait());
    // Only 0 is accepted as inter-character wait here; 10 is refused just like -1.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setInterCharacterWait(10));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setInterCharacterWait(-1));
    display.setInterCharacterWait(0);
    assertEquals(0, display.getInterCharacterWait());
  }
}
