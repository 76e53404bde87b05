/*
 * Opens line display logical devices from the test configuration through the JavaPOS loader and
 * compares the bytes in each port file with sequences built from CLEAR, the code page selections
 * and cursor moves. The cases are positioning, clearing and re-enabling, clearing inside a window
 * and on disable, encoding with character-set mapping on and off, and the devices that also select
 * 737 when enabled.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;

import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Test;

/** Jobs 8 and 9: the BA63 / BA66 displays and their Greek fiscal printer variants on the wire. */
public class BADisplayTest extends LineDisplayTestSupport {

  static final String CLEAR = ESC + "[2J";
  static final String CODE_PAGE_437 = ESC + "R" + (char) 0x30;
  static final String CODE_PAGE_737 = ESC + "R" + (char) 0x36;

  @Test
  public void ba63WritesTextAtItsPositionAndClears() throws Exception {
    resetPort("ba63.bin");
    final LineDisplayService113 ba63 = enable("BA63");
    ba63.displayTextAt(1, 2, "Hi", LineDisplayConst.DISP_DT_BLINK);
    ba63.clearText();
    ba63.release();
    ba63.claim(0);
    ba63.setDeviceEnabled(true);
    // Enable sends CLEAR and 437, the blinking "Hi" goes to ESC[2;3H as plain text, clearText
    // sends CLEAR, release sends nothing, and the second enable repeats CLEAR and 437.
    assertEquals(CLEAR + CODE_PAGE_437 + ESC + "[2;3HHi" + CLEAR + CLEAR + CODE_PAGE_437, port("ba63.bin"));
    assertEquals("2x20", ba63.getScreenModeList());
  }

  @Test
  public void ba66HasFourRowsClearsWithBlanksInAWindowAndOnDisableWhenConfigured() throws Exception {
    resetPort("ba66.bin");
    final LineDisplayService113 ba66 = enable("BA66");
    assertEquals(4, ba66.getDeviceRows());
    ba66.displayTextAt(3, 19, "X", LineDisplayConst.DISP_DT_NORMAL);
    ba66.createWindow(3, 18, 1, 2, 1, 2);
    ba66.clearText();
    ba66.setDeviceEnabled(false);
    // Row 3, column 19 becomes ESC[4;20H; the window's two-column clear writes two blanks from
    // column 18, as ESC[4;19H.
    assertEquals(CLEAR + CODE_PAGE_437 + ESC + "[4;20HX" + ESC + "[4;19H  " + CLEAR, port("ba66.bin"));
  }

  @Test
  public void characterSetsAreEncodedOnlyWhileMappingIsOn() throws Exception {
    resetPort("ba63.bin");
    final LineDisplayService113 ba63 = enable("BA63");
    assertEquals("998,437", ba63.getCharacterSetList());
    ba63.displayTextAt(0, 0, "\u00e9", LineDisplayConst.DISP_DT_NORMAL);
    ba63.setCharacterSet(437);
    ba63.displayTextAt(0, 0, "\u00e9", LineDisplayConst.DISP_DT_NORMAL);
    ba63.setMapCharacterSet(false);
    ba63.setCharacterSet(998);
    ba63.displayTextAt(0, 0, "\u00e9", LineDisplayConst.DISP_DT_NORMAL);
    // é goes out as '?' under US-ASCII and as 0x82 under 437, and it stays 0x82 after mapping is
    // off because choosing 998 then keeps 437.
    assertEquals(CLEAR + CODE_PAGE_437 + ESC + "[1;1H?" + ESC + "[1;1H" + (char) 0x82 + ESC + "[1;1H" + (char) 0x82,
        port("ba63.bin"));
  }

  @Test
  public void greekVariantsSwitchTo737OnEnableAndMap1253OntoItAlways() throws Exception {
    for (final String device : new String[] {"BA63-MFGR", "BA66-MFGR"}) {
      // Lower-cases the device name and replaces -mfgr by gr to get the port file name.
      final String file = device.toLowerCase().replace("-mfgr", "gr") + ".bin";
      resetPort(file);
      final LineDisplayService113 greek = open(device);
      assertEquals("998,1253", greek.getCharacterSetList());
      greek.setMapCharacterSet(false);
      greek.claim(1000);
      greek.setDeviceEnabled(true);
      greek.setCharacterSet(1253);
      greek.displayTextAt(0, 0, "\u03a9", LineDisplayConst.DISP_DT_NORMAL);
      // Mapping was off before 1253 was chosen, yet Ω goes out as 0x97 after the 437 and 737
      // selections made by enable.
      assertEquals(CLEAR + CODE_PAGE_437 + CODE_PAGE_737 + ESC + "[1;1H" + (char) 0x97, port(file));
    }
  }
}
