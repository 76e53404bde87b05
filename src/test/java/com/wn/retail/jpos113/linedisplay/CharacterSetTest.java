/*
 * Checks the character-set properties of two logical devices opened through the JavaPOS loader:
 * for the serial display, the list, the default, the refusal of an unlisted set and the bytes each
 * selection sends; for the window-based display, its Unicode-only offer.
 */
package com.wn.retail.jpos113.linedisplay;

import static com.wn.retail.jpos113.linedisplay.NoritakeVfdTest.START_UP;
import static com.wn.retail.jpos113.linedisplay.NoritakeVfdTest.cursorTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Test;

/** Job 5: CharacterSetList, setCharacterSet and MapCharacterSet, as the VFD puts them on the wire. */
public class CharacterSetTest extends LineDisplayTestSupport {

  @Test
  public void vfdRewrites998And999AndMapsOrSendsTheLowByte() throws Exception {
    resetPort("noritake.bin");
    final LineDisplayService113 vfd = enable("Noritake");
    assertEquals("437,850,852,858,860,863,865,866,932,998,999,1252", vfd.getCharacterSetList());
    assertEquals(437, vfd.getCharacterSet());
    assertTrue(vfd.getMapCharacterSet());
    // 1253 is not in the list, so setCharacterSet fails with JPOS_E_ILLEGAL.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> vfd.setCharacterSet(1253));
    vfd.setCharacterSet(999);
    vfd.displayTextAt(0, 0, "\u20ac", LineDisplayConst.DISP_DT_REVERSE);
    vfd.setMapCharacterSet(false);
    vfd.setCharacterSet(998);
    vfd.displayTextAt(0, 1, "\u20ac", LineDisplayConst.DISP_DT_REVERSE);
    final String reverse = bytes(0x1F, 0x72, 0x01) + NoritakeVfdTest.blink(0);
    // 999 selects ESC t 0x10 and € goes out as 0x80; with mapping off, 998 selects ESC t 0x00 and
    // € (U+20AC) goes out as its low byte, 0xAC.
    assertEquals(START_UP + reverse + bytes(0x1B, 0x74, 0x10) + cursorTo(0, 0) + (char) 0x80 + reverse
        + bytes(0x1B, 0x74, 0x00) + cursorTo(1, 0) + (char) 0xAC, port("noritake.bin"));
    assertEquals(998, vfd.getCharacterSet());
  }

  @Test
  public void virtualDisplayOffersUnicodeOnly() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    assertEquals("997", display.getCharacterSetList());
    assertEquals(LineDisplayConst.DISP_CCS_UNICODE, display.getCapCharacterSet());
    display.displayText("\u20ac\u03a9", LineDisplayConst.DISP_DT_NORMAL);
    // The window shows both characters followed by a blank.
    assertTrue(shown().startsWith("\u20ac\u03a9 "));
  }
}
