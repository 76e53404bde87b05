/*
 * Takes every adapter through the shared life cycle of open, claim, enable, release and close,
 * checks the common properties each one reports, and checks the error each call gets when made in
 * the wrong state. Displays are obtained from the support helpers either just opened by logical
 * name or ready for output. The loader is also asked directly for entries that should give no
 * service. The virtual adapter's shown text reads back as two rows of 20 characters.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.loader.JposServiceLoader;
import jpos.services.LineDisplayService113;

import org.junit.Test;

/** Job 1: the loader, the factory and the base service's state rules, for every adapter. */
public class ServiceLifecycleTest extends LineDisplayTestSupport {

  @Test
  public void virtualDisplayShowsTextThroughTheLoader() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    display.displayText("Hello", LineDisplayConst.DISP_DT_NORMAL);
    display.setCursorColumn(1);
    final int[] character = new int[1];
    // The cursor stays where setCursorColumn put it, so column 1 of "Hello" reads back 'e'.
    display.readCharacterAtCursor(character);
    assertEquals('e', character[0]);
    // Each row is padded with blanks to 20 columns, and the rows are joined by a newline.
    assertEquals("Hello               \n                    ", shown());
    display.close();
    assertEquals(JposConst.JPOS_S_CLOSED, display.getState());
  }

  @Test
  public void everyAdapterGoesThroughTheLifecycleWithItsCommonProperties() throws Exception {
    // Each pair is a logical name and the physical device name that adapter must report.
    final String[][] devices = { {"Virtual", "WNVirtualLineDisplay"}, {"Noritake", "Noritake Itron LineDisplay"},
        {"BA63", "BA63"}, {"BA66", "BA66"}, {"BA63-MFGR", "BA63-MFGR"}, {"BA66-MFGR", "BA66-MFGR"} };
    for (final String[] device : devices) {
      final LineDisplayService113 display = open(device[0]);
      assertEquals(JposConst.JPOS_S_IDLE, display.getState());
      assertFalse(display.getClaimed());
      assertEquals(device[1], display.getPhysicalDeviceName());
      assertFalse(display.getPhysicalDeviceDescription().isEmpty());
      assertTrue(display.getDeviceServiceDescription().startsWith("WNLineDisplay"));
      // Only the digits above the last three are compared: 1013042 / 1000 * 1000 gives 1013000, so
      // any value from 1013000 to 1013999 passes.
      assertEquals(1013000, display.getDeviceServiceVersion() / 1000 * 1000);
      assertEquals(JposConst.JPOS_PR_NONE, display.getCapPowerReporting());
      assertEquals(JposConst.JPOS_PN_DISABLED, display.getPowerNotify());
      assertEquals(JposConst.JPOS_PS_UNKNOWN, display.getPowerState());
      display.setFreezeEvents(true);
      assertTrue(display.getFreezeEvents());
      display.claim(1000);
      assertTrue(display.getClaimed());
      display.setDeviceEnabled(true);
      assertTrue(display.getDeviceEnabled());
      assertEquals("", display.getCheckHealthText());
      // Release also disables the device; the logical name is passed as the assertion message so
      // that a failure names the adapter.
      display.release();
      assertFalse(device[0], display.getDeviceEnabled());
      assertFalse(display.getClaimed());
      display.close();
      assertEquals(JposConst.JPOS_S_CLOSED, display.getState());
    }
  }

  @Test
  public void callsOutOfStateAreRefused() throws Exception {
    final LineDisplayService113 display = open("BA63");
    // After close, even a property getter is refused with JPOS_E_CLOSED.
    display.close();
    expectError(JposConst.JPOS_E_CLOSED, () -> display.getClaimed());
    expectError(JposConst.JPOS_E_CLOSED, () -> display.claim(0));
    // The same closed instance can be opened again, but a second open on it is refused.
    display.open("BA63", null);
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.open("BA63", null));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.claim(-2));
    // Before claim, enabling, text output and release all answer JPOS_E_NOTCLAIMED.
    expectError(JposConst.JPOS_E_NOTCLAIMED, () -> display.setDeviceEnabled(true));
    expectError(JposConst.JPOS_E_NOTCLAIMED, () -> display.displayText("x", 0));
    expectError(JposConst.JPOS_E_NOTCLAIMED, () -> display.release());
    display.claim(1000);
    // Once claimed but not yet enabled, output and checkHealth answer JPOS_E_DISABLED.
    expectError(JposConst.JPOS_E_DISABLED, () -> display.displayText("x", 0));
    expectError(JposConst.JPOS_E_DISABLED, () -> display.checkHealth(JposConst.JPOS_CH_INTERNAL));
    display.setDeviceEnabled(true);
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.checkHealth(4));
    // Power notification is refused while enabled, even for the value it already has.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setPowerNotify(JposConst.JPOS_PN_DISABLED));
  }

  @Test
  public void missingOrBrokenEntriesGiveNoService() throws Exception {
    // NoSuchDevice ends in JPOS_E_NOEXIST, while NoAdapter and MissingAdapterClass end in
    // JPOS_E_NOSERVICE, so the two failures can be told apart.
    expectError(JposConst.JPOS_E_NOEXIST, () -> JposServiceLoader.findService("NoSuchDevice").connect());
    expectError(JposConst.JPOS_E_NOSERVICE, () -> JposServiceLoader.findService("NoAdapter").connect());
    expectError(JposConst.JPOS_E_NOSERVICE, () -> JposServiceLoader.findService("MissingAdapterClass").connect());
  }
}
