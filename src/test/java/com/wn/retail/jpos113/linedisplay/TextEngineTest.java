/*
 * Writes text through the virtual adapter and checks how output in window 0 wraps, breaks, scrolls
 * and moves the cursor, using the shown 2 by 20 text and the cursor properties. The tests cover
 * carriage return and line feed, scrolling past the last row, CursorUpdate, clearText, and the
 * argument checks.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Test;

/** Job 3: text in window 0, as the virtual display shows it. */
public class TextEngineTest extends LineDisplayTestSupport {

  private static void assertCursor(final LineDisplayService113 display, final int row, final int column)
      throws Exception {
    assertEquals(row, display.getCursorRow());
    assertEquals(column, display.getCursorColumn());
  }

  @Test
  public void textWrapsAtTheRowEndAndBreaksOnCrAndLf() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    // Of these 22 characters, the first 20 fill row 0 and UV wraps to row 1, leaving the cursor at
    // row 1, column 2.
    display.displayText("ABCDEFGHIJKLMNOPQRSTUV", LineDisplayConst.DISP_DT_NORMAL);
    assertEquals("ABCDEFGHIJKLMNOPQRST\nUV                  ", shown());
    assertCursor(display, 1, 2);
    // ab lands in columns 5 and 6, CR returns to column 0 and LF moves to row 1, where cd
    // overwrites UV; the rest of row 0 is kept.
    display.displayTextAt(0, 5, "ab\r\ncd", LineDisplayConst.DISP_DT_NORMAL);
    assertEquals("ABCDEabHIJKLMNOPQRST\ncd                  ", shown());
    assertCursor(display, 1, 2);
    // CR alone only returns to column 0, so y overwrites x on the same row and the cursor ends at
    // column 1, where B is read.
    display.displayTextAt(0, 0, "x\ry", LineDisplayConst.DISP_DT_NORMAL);
    assertEquals("yBCDEabHIJKLMNOPQRST\ncd                  ", shown());
    final int[] character = new int[1];
    display.readCharacterAtCursor(character);
    assertEquals('B', character[0]);
    // Filling a row to its end leaves the cursor at column 20, one past the last, instead of
    // wrapping; reading there gives the last character, t.
    display.displayTextAt(1, 0, "abcdefghijklmnopqrst", LineDisplayConst.DISP_DT_NORMAL);
    assertCursor(display, 1, 20);
    display.readCharacterAtCursor(character);
    assertEquals('t', character[0]);
  }

  @Test
  public void textPastTheLastRowScrollsUp() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    // LF also returns to column 0. Trace: two goes to row 1, the LF after it scrolls so that three
    // is written on row 1, and the next two LFs each scroll once more, leaving an empty row above
    // four.
    display.displayText("one\ntwo\nthree\n\nfour", LineDisplayConst.DISP_DT_NORMAL);
    assertEquals("                    \nfour                ", shown());
    assertCursor(display, 1, 4);
  }

  @Test
  public void cursorStaysWithCursorUpdateOffAndClearTextResetsIt() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    display.setCursorRow(1);
    display.setCursorColumn(3);
    // With CursorUpdate off, text is written from the cursor position, but the cursor does not
    // advance.
    display.setCursorUpdate(false);
    display.displayText("abc", LineDisplayConst.DISP_DT_NORMAL);
    assertCursor(display, 1, 3);
    assertEquals("                    \n   abc              ", shown());
    // clearText sends the cursor home even with CursorUpdate still off.
    display.clearText();
    assertCursor(display, 0, 0);
    assertEquals("                    \n                    ", shown());
  }

  @Test
  public void wrongArgumentsAreRefused() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.displayText(null, LineDisplayConst.DISP_DT_NORMAL));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.displayText("x", 4));
    // Row 2 and column 20 lie just outside the 2 by 20 display.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.displayTextAt(2, 0, "x", 0));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.displayTextAt(0, 20, "x", 0));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setCursorRow(-1));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setCursorColumn(20));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.readCharacterAtCursor(new int[0]));
    // After release, clearText answers JPOS_E_NOTCLAIMED rather than JPOS_E_DISABLED.
    display.release();
    expectError(JposConst.JPOS_E_NOTCLAIMED, () -> display.clearText());
  }
}
