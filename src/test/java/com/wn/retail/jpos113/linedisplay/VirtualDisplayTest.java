/*
 * Checks the Swing window behind the virtual adapter: its position and text styles, when it is
 * shown or hidden, how it redraws, and where it places the caret. The window is fetched from the
 * support helpers right after enabling, and its attrs array and textPane are read directly. The
 * last test starts a second JVM in headless mode that runs this class's main method, and expects
 * opening the virtual display to fail there with JPOS_E_FAILURE as the exit code.
 */
package com.wn.retail.jpos113.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import javax.swing.text.StyleConstants;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService113;

import org.junit.Test;

/** Job 2: the virtual line display window. */
public class VirtualDisplayTest extends LineDisplayTestSupport {

  @Test
  public void windowIsPlacedStyledAndHiddenOnDisable() throws Exception {
    final LineDisplayService113 display = enable("Virtual");
    final VirtualDisplaySwing window = window();
    assertTrue(window.isVisible());
    // These expected position and style values must match what the Virtual entry configures.
    assertEquals(10, window.getX());
    assertEquals(20, window.getY());
    assertEquals(new Color(255, 255, 0), StyleConstants.getForeground(window.attrs[0]));
    assertEquals(new Color(0, 0, 128), StyleConstants.getBackground(window.attrs[1]));
    assertEquals("Monospaced", StyleConstants.getFontFamily(window.attrs[0]));
    assertEquals(18, StyleConstants.getFontSize(window.attrs[0]));
    assertTrue(StyleConstants.isBold(window.attrs[0]));
    // An internal health check succeeds on the virtual display and sets the text Successful.
    display.checkHealth(JposConst.JPOS_CH_INTERNAL);
    assertEquals("Successful", display.getCheckHealthText());
    display.displayTextAt(1, 0, "Total", LineDisplayConst.DISP_DT_REVERSE);
    // Writing reverse text must leave the background of attrs[1] unchanged.
    assertEquals(new Color(0, 0, 128), StyleConstants.getBackground(window.attrs[1]));
    display.clearText();
    assertEquals("                    \n                    ", shown());
    display.setDeviceEnabled(false);
    assertFalse(window.isVisible());
  }

  @Test
  public void windowRedrawsAndPlacesTheCaretWithinItsRows() throws Exception {
    enable("Virtual").displayTextAt(1, 0, "Total", LineDisplayConst.DISP_DT_NORMAL);
    final VirtualDisplaySwing window = window();
    final String text = shown();
    // Neither the full redraw nor writing abc directly into the window changes the shown text.
    window.updateCompleteGUI();
    window.setCharactersOnColumn(0, 1, "abc".toCharArray());
    assertEquals(text, shown());
    // The caret offset counts the 20 characters of row 0 plus its newline, so row 1, column 3
    // gives 21 + 3 = 24.
    window.setCursorPosition(1, 3);
    assertEquals(24, window.textPane.getCaretPosition());
  }

  @Test
  public void windowStaysAfterDisableWhenConfiguredAndCloses() throws Exception {
    final LineDisplayService113 other = enable("Virtual");
    final VirtualDisplaySwing otherWindow = window();
    // The second virtual display gets a window of its own, and that window is always on top.
    final LineDisplayService113 display = enable("VirtualVisible");
    final VirtualDisplaySwing window = window();
    assertTrue(window.isAlwaysOnTop());
    other.setDeviceEnabled(false);
    other.setDeviceEnabled(true);
    // Disabling and re-enabling the first display does not make its window always on top.
    assertFalse(otherWindow.isAlwaysOnTop());
    display.setDeviceEnabled(false);
    // This window stays visible after disable and is hidden only by release.
    assertTrue(window.isVisible());
    display.release();
    assertFalse(window.isVisible());
  }

  @Test
  public void headlessJvmFailsOnOpen() throws Exception {
    // The headless setting has to apply from the start of a JVM, so a separate JVM with the same
    // class path runs main.
    final Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
        + File.separator + "java", "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
        VirtualDisplayTest.class.getName()).inheritIO().start();
    assertEquals(JposConst.JPOS_E_FAILURE, process.waitFor());
  }

  /** Opens the virtual display in this JVM and exits with the error code of the failure, or 0. */
  public static void main(final String[] args) throws Exception {
    try {
      // Only open is called; a JposException turns its error code into the exit code.
      new VirtualDisplayTest().open("Virtual");
    }
    catch (final JposException e) {
      System.exit(e.getErrorCode());
    }
    System.exit(0);
  }
}
