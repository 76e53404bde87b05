/*
 * Calls the optional features of a BA63 adapter one by one and checks that each is refused with
 * the expected JposException, alongside the capability flags that report the gap. A second test
 * shows that a capability present on one adapter does not unlock others: the Noritake adapter
 * accepts blink and brightness but still refuses cursor types, direct IO and internal health
 * checks, and the virtual adapter refuses a blink rate. The first test also fixes which check wins
 * when a call is both unsupported and made while disabled.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Test;

/** Job 11: what a device cannot do answers with the right JposException. */
public class UnsupportedFeaturesTest extends LineDisplayTestSupport {

  @Test
  public void unsupportedFeaturesAreRefused() throws Exception {
    final LineDisplayService113 ba63 = enable("BA63");
    assertFalse(ba63.getCapBitmap());
    // Without bitmap support, every bitmap call is refused, whatever the bitmap number or file
    // name.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.displayBitmap("logo.bmp", 0, 0, 0));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setBitmap(1, "logo.bmp", 0, 0, 0));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setBitmap(101, "logo.bmp", 0, 0, 0));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setBitmap(1, "", 0, 0, 0));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.defineGlyph(1, new byte[1]));
    // With no glyphs defined, the list is the empty string, not null.
    assertEquals("", ba63.getCustomGlyphList());
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setDescriptor(0, LineDisplayConst.DISP_SD_ON));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.clearDescriptors());
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setBlinkRate(500));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setDeviceBrightness(50));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setCursorType(LineDisplayConst.DISP_CT_BLOCK));
    // While enabled, even screen mode 0 is refused; it is accepted further down once the device is
    // disabled.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setScreenMode(0));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.checkHealth(JposConst.JPOS_CH_EXTERNAL));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.directIO(1, new int[1], null));
    // Command 999 is answered while command 1 is refused. The count is preset to -1 so that a
    // missing write would show; it comes back 0 and the list stays empty.
    final int[] count = {-1};
    final ArrayList<Object> commands = new ArrayList<Object>();
    ba63.directIO(999, count, commands);
    assertEquals(0, count[0]);
    assertEquals(0, commands.size());
    assertFalse(ba63.getCapStatisticsReporting());
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.retrieveStatistics(new String[] {""}));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.resetStatistics(""));
    assertFalse(ba63.getCapUpdateFirmware());
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.updateFirmware("firmware.bin"));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.compareFirmwareVersion("firmware.bin", new int[1]));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setPowerNotify(JposConst.JPOS_PN_ENABLED));
    ba63.setDeviceEnabled(false);
    ba63.setScreenMode(0);
    // Mode 1 stays illegal even while disabled, so 0 is the only mode accepted.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> ba63.setScreenMode(1));
    // Disabled, resetStatistics gives JPOS_E_DISABLED instead of the JPOS_E_ILLEGAL it gave while
    // enabled, so the enabled check comes before the capability check.
    expectError(JposConst.JPOS_E_DISABLED, () -> ba63.resetStatistics(""));
  }

  @Test
  public void vfdWithBlinkAndBrightnessStillRefusesCursorTypesAndDirectIO() throws Exception {
    // The Noritake adapter writes to this file, which is emptied first, as in its own tests.
    resetPort("noritake.bin");
    final LineDisplayService113 vfd = enable("Noritake");
    expectError(JposConst.JPOS_E_ILLEGAL, () -> vfd.setCursorType(LineDisplayConst.DISP_CT_UNDERLINE));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> vfd.directIO(7, new int[1], null));
    expectError(JposConst.JPOS_E_ILLEGAL, () -> vfd.checkHealth(JposConst.JPOS_CH_INTERNAL));
    final LineDisplayService113 display = enable("Virtual");
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.setBlinkRate(500));
    // The virtual adapter passes an internal health check but refuses the interactive one.
    expectError(JposConst.JPOS_E_ILLEGAL, () -> display.checkHealth(JposConst.JPOS_CH_INTERACTIVE));
  }
}
