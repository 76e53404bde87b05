/*
 * Drives the Noritake adapter through the service interface and compares everything it writes to
 * the port file, byte for byte, with expected strings built from the constants and helpers below.
 * Each text call is expected to send a prefix before its characters: the reverse setting, the
 * blink pattern, the character set when it is first used or has changed, and the cursor position.
 * Claiming sends START_UP and release sends a closing sequence.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Before;
import org.junit.Test;

/** Job 6: the Noritake Itron VFD adapter as its port file sees it. */
public class NoritakeVfdTest extends LineDisplayTestSupport {

  static final String START_UP = bytes(0x1F, 0x28, 0x61, 0x40, 0x01, 0x1B, 0x40, 0x0C, 0x1F, 0x43, 0x00, 0x1F, 0x77,
      0x00, 0x1F, 0x72, 0x00, 0x1F, 0x28, 0x61, 0x11, 0x00, 0x01, 0x01, 0x00, 0x0B, 0x1B, 0x74, 0x00);
  static final String REVERSE_OFF = bytes(0x1F, 0x72, 0x00);
  static final String REVERSE_ON = bytes(0x1F, 0x72, 0x01);

  /** blinkDisplay with the configured initialBlinkrate of 560 ms: 280 ms each half, 20 units of 14 ms. */
  static String blink(final int pattern) {
    // Only the pattern changes between calls: the expectations below use 0 for normal and reverse
    // text, 1 for blinking and 2 for blinking reverse text.
    return bytes(0x1F, 0x28, 0x61, 0x11, pattern, 20, 20, 0x00);
  }

  static String cursorTo(final int column, final int row) {
    // The column comes first here, unlike displayTextAt, and goes out multiplied by 7, so
    // cursorTo(3, 1) gives 0x1F, 0x24, 21, 0, 1, 0.
    return bytes(0x1F, 0x24, column * 7, 0x00, row, 0x00);
  }

  @Before
  public void emptyPort() {
    // Every assertion compares the whole file content, so each test must start from an empty file.
    resetPort("noritake.bin");
  }

  @Test
  public void claimInitializesAndTextGoesToRowAndColumnUntilReleaseResets() throws Exception {
    final LineDisplayService113 vfd = enable("Noritake");
    assertEquals(START_UP, port("noritake.bin"));
    assertEquals(560, vfd.getBlinkRate());
    vfd.displayTextAt(1, 3, "Hi", LineDisplayConst.DISP_DT_NORMAL);
    // The character-set bytes go out again with the first text, although START_UP already ends
    // with them.
    final String text = REVERSE_OFF + blink(0) + bytes(0x1B, 0x74, 0x00) + cursorTo(3, 1) + "Hi";
    assertEquals(START_UP + text, port("noritake.bin"));
    vfd.release();
    assertEquals(START_UP + text + bytes(0x1F, 0x28, 0x61, 0x11, 0x00, 0x01, 0x01, 0x00) + REVERSE_OFF
        + bytes(0x0C, 0x1B, 0x40, 0x1F, 0x28, 0x61, 0x40, 0x00), port("noritake.bin"));
  }

  @Test
  public void attributesBrightnessBlinkRateAndCharacterSetReachTheWire() throws Exception {
    final LineDisplayService113 vfd = enable("Noritake");
    vfd.displayTextAt(0, 0, "A", LineDisplayConst.DISP_DT_BLINK);
    vfd.displayTextAt(0, 1, "B", LineDisplayConst.DISP_DT_REVERSE);
    vfd.displayTextAt(0, 2, "C", LineDisplayConst.DISP_DT_BLINK_REVERSE);
    vfd.setDeviceBrightness(50);
    vfd.setCharacterSet(850);
    vfd.displayTextAt(0, 3, "D", LineDisplayConst.DISP_DT_NORMAL);
    // Texts B and C carry no character-set bytes because the set did not change. The brightness
    // bytes are written at once by setDeviceBrightness, while set 850 appears as 0x1B 0x74 0x02
    // only in the prefix of the next text.
    assertEquals(START_UP + REVERSE_OFF + blink(1) + bytes(0x1B, 0x74, 0x00) + cursorTo(0, 0) + "A"
        + REVERSE_ON + blink(0) + cursorTo(1, 0) + "B" + REVERSE_ON + blink(2) + cursorTo(2, 0) + "C"
        + bytes(0x1F, 0x58, 0x04) + REVERSE_OFF + blink(0) + bytes(0x1B, 0x74, 0x02) + cursorTo(3, 0) + "D",
        port("noritake.bin"));
    // Rates are clamped to 100..7000 ms: 50 becomes 100, 9000 becomes 7000, and a negative rate
    // raises no error and leaves 7000 in place.
    vfd.setBlinkRate(50);
    assertEquals(100, vfd.getBlinkRate());
    vfd.setBlinkRate(9000);
    assertEquals(7000, vfd.getBlinkRate());
    vfd.setBlinkRate(-1);
    assertEquals(7000, vfd.getBlinkRate());
    expectError(JposConst.JPOS_E_ILLEGAL, () -> vfd.setDeviceBrightness(101));
  }

  @Test
  public void configurationErrorsAreIllegalAndAnUnopenablePortTimesOut() throws Exception {
    expectError(JposConst.JPOS_E_ILLEGAL, () -> open("NoritakeBadBaudrate"));
    final LineDisplayService113 vfd = open("NoritakeNoPort");
    final long start = System.currentTimeMillis();
    // With a port that cannot be opened, open still succeeds; claim fails only after its timeout
    // has run, which the elapsed-time check confirms.
    expectError(JposConst.JPOS_E_TIMEOUT, () -> vfd.claim(300));
    assertTrue(System.currentTimeMillis() - start >= 300);
    expectError(JposConst.JPOS_E_TIMEOUT, () -> vfd.claim(0));
  }
}
