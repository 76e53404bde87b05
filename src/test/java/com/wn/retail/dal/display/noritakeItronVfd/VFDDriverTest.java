/*
 * Exercises the display driver that VFDFactory returns, using a configuration whose port setting
 * names a file under target/ports, then reads that file back to compare the exact bytes of each
 * command. setUp deletes the file and attaches a handler that collects the records of the
 * VFDDriverTest logger; tearDown detaches it. The tests cover command encoding, argument and state
 * checks that throw before anything is written, control-character handling per configuration key,
 * strict parsing of configuration values, and what the logging decorator records and rethrows.
 */
package com.wn.retail.dal.display.noritakeItronVfd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wn.log.WNLoggerFactory;
import com.wn.retail.dal.display.noritakeItronVfd.VFDFactory.INoritakeItronVfDisplay;
import com.wn.retail.dal.display.noritakeItronVfd.data.CharacterSet;
import com.wn.retail.dal.display.noritakeItronVfd.data.ScreenSaverMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Job 7: the Noritake driver library as its other callers use it, through VFDFactory. */
public class VFDDriverTest {

  /**
   * Deleted in setUp, so sent() reads only this test's output; when nothing was written the file
   * is missing and sent() throws NoSuchFileException.
   */
  private static final File PORT = new File("target/ports/vfd-driver.bin");

  private final List<String> logged = new ArrayList<String>();
  private final Logger logger = Logger.getLogger("VFDDriverTest");
  /**
   * Each record is kept as level and message, e.g. "FINE clearDisplay() called", the form the
   * logging test searches for.
   */
  private final Handler handler = new Handler() {
    @Override
    public void publish(final LogRecord record) {
      logged.add(record.getLevel() + " " + record.getMessage());
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  };

  interface Call {
    void run() throws Exception;
  }

  @Before
  public void setUp() {
    PORT.getParentFile().mkdirs();
    PORT.delete();
    // FINE lets FINE records pass this logger; the level it would otherwise inherit from the root,
    // INFO by default, drops them.
    logger.setLevel(Level.FINE);
    logger.addHandler(handler);
  }

  @After
  public void tearDown() {
    // Logger.getLogger returns the same logger for this name while it is referenced, so without
    // removal each test's handler would stay attached and collect later records.
    logger.removeHandler(handler);
  }

  /**
   * Starts from port and baudrate 9600 and then applies name/value pairs over them:
   * configuration("baudrate", "4800") yields 4800. An odd number of strings throws
   * ArrayIndexOutOfBoundsException.
   */
  private static Map<String, String> configuration(final String... keysAndValues) {
    final Map<String, String> configuration = new HashMap<String, String>();
    configuration.put("port", PORT.getPath());
    configuration.put("baudrate", "9600");
    for (int i = 0; i < keysAndValues.length; i += 2) {
      configuration.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return configuration;
  }

  private INoritakeItronVfDisplay openDisplay(final String... keysAndValues) throws Exception {
    final INoritakeItronVfDisplay vfd = VFDFactory.getInstance(configuration(keysAndValues), null);
    vfd.openDevice();
    return vfd;
  }

  private static String sent() throws Exception {
    // ISO-8859-1 maps each byte 0–255 to the char of the same value, so the result compares one to
    // one with bytes().
    return new String(Files.readAllBytes(PORT.toPath()), "ISO-8859-1");
  }

  private static String bytes(final int... values) {
    final StringBuilder text = new StringBuilder();
    for (final int value : values) {
      text.append((char) value);
    }
    return text.toString();
  }

  /**
   * fail() throws AssertionError, an Error the catch does not take, so a call that completes fails
   * the test; other exception types are rethrown, and subclasses of type count as expected.
   */
  private static void expect(final Class<? extends Exception> type, final Call call) throws Exception {
    try {
      call.run();
      fail(type.getSimpleName() + " expected");
    }
    catch (final Exception e) {
      if (!type.isInstance(e)) {
        throw e;
      }
    }
  }

  @Test
  public void commandsGoOnTheWireAsDocumented() throws Exception {
    final INoritakeItronVfDisplay vfd = openDisplay();
    // 300 is 0x012C and is sent low byte first as 0x2C 0x01; row 1 goes out as 0x01 0x00.
    vfd.moveCursorToPosition(300, 1);
    vfd.displayCharacter("AB".getBytes("US-ASCII"), CharacterSet.KATAKANA);
    // Two patterns for codes 0x41 to 0x42, each sent after its length byte, 5 and 7.
    vfd.downloadCharacterDefinitions(0x41, 0x42, new byte[][] { {1, 2, 3, 4, 5}, {1, 2, 3, 4, 5, 6, 7} });
    vfd.deleteCharacterDefinition(0x41);
    vfd.setBrightnessLevel(88);
    vfd.wait(1001);
    // 200000 does not fit in a byte; the expected wire value for it is 0xFF.
    vfd.wait(200000);
    // 260 is 0x0104 and goes out as 0x04 0x01, followed by 2 as 0x02 0x00.
    vfd.scrollDisplay(260, 2, 28);
    vfd.screenSaver(ScreenSaverMode.ALL_DOT_BLINK);
    // Two data bytes for a 2 by 1 image, whereas displayImage(1, 1, new byte[2]) is refused in the
    // range test.
    vfd.displayImage(2, 1, new byte[] {(byte) 0xAA, 0x55});
    vfd.setFontSize(4, 2);
    // 511 is 0x01FF and 512 is 0x0200, both sent low byte first, as are 1 and 2.
    vfd.defineUserWindow(1, 511, 1, 512, 2);
    vfd.setCurrentWindow(1);
    vfd.undefineUserWindow(1);
    vfd.backspace();
    vfd.horizontalTab();
    vfd.lineFeed();
    vfd.carriageReturn();
    vfd.moveCursorHome();
    vfd.setCursorVisible(true);
    vfd.setDownloadRegisterEnabled(true);
    vfd.closeDevice();
    assertEquals(bytes(0x1F, 0x24, 0x2C, 0x01, 0x01, 0x00) + bytes(0x1B, 0x74, 0x01, 0x1B, 0x52, 0x08) + "AB"
        + bytes(0x1B, 0x26, 0x01, 0x41, 0x42, 5, 1, 2, 3, 4, 5, 7, 1, 2, 3, 4, 5, 6, 7)
        + bytes(0x1B, 0x3F, 0x01, 0x41) + bytes(0x1F, 0x58, 0x08) + bytes(0x1F, 0x28, 0x61, 0x01, 3)
        + bytes(0x1F, 0x28, 0x61, 0x01, 0xFF) + bytes(0x1F, 0x28, 0x61, 0x10, 0x04, 0x01, 0x02, 0x00, 0x02)
        + bytes(0x1F, 0x28, 0x61, 0x40, 0x04) + bytes(0x1F, 0x28, 0x66, 0x11, 2, 0, 1, 0, 1, 0xAA, 0x55)
        + bytes(0x1F, 0x28, 0x67, 0x40, 4, 2)
        + bytes(0x1F, 0x28, 0x77, 0x02, 1, 1, 0xFF, 0x01, 1, 0, 0x00, 0x02, 2, 0)
        + bytes(0x1F, 0x28, 0x77, 0x01, 1) + bytes(0x1F, 0x28, 0x77, 0x02, 1, 0)
        + bytes(0x08, 0x09, 0x0A, 0x0D, 0x0B, 0x1F, 0x43, 0x01, 0x1B, 0x25, 0x01), sent());
  }

  @Test
  public void rangeChecksRefuseBeforeAnythingIsSent() throws Exception {
    final INoritakeItronVfDisplay vfd = openDisplay();
    // x 512 and y 2 are refused, while 300 and 1 pass in the wire test.
    expect(IllegalArgumentException.class, () -> vfd.moveCursorToPosition(512, 0));
    expect(IllegalArgumentException.class, () -> vfd.moveCursorToPosition(0, 2));
    // A first code of 0x1F, three codes for two patterns, and a 6-byte pattern are each refused.
    expect(IllegalArgumentException.class, () -> vfd.downloadCharacterDefinitions(0x1F, 0x20, new byte[2][5]));
    expect(IllegalArgumentException.class, () -> vfd.downloadCharacterDefinitions(0x41, 0x43, new byte[2][5]));
    expect(IllegalArgumentException.class, () -> vfd.downloadCharacterDefinitions(0x41, 0x41, new byte[1][6]));
    expect(IllegalArgumentException.class, () -> vfd.blinkDisplay(3, 100, 100, 0));
    expect(IllegalArgumentException.class, () -> vfd.blinkDisplay(0, 0, 100, 0));
    expect(IllegalArgumentException.class, () -> vfd.scrollDisplay(0, 0, 14 * 256));
    expect(IllegalArgumentException.class, () -> vfd.displayImage(1, 1, new byte[2]));
    expect(IllegalArgumentException.class, () -> vfd.setFontSize(5, 1));
    expect(IllegalArgumentException.class, () -> vfd.defineUserWindow(0, 0, 0, 1, 1));
    expect(IllegalArgumentException.class, () -> vfd.setCurrentWindow(5));
    expect(IllegalArgumentException.class, () -> vfd.setCharacterSet(null));
    expect(IllegalArgumentException.class, () -> vfd.displayCharacter(new byte[0]));
    // A second openDevice on an open display, and output after closeDevice, both throw
    // IllegalStateException.
    expect(IllegalStateException.class, () -> vfd.openDevice());
    vfd.closeDevice();
    expect(IllegalStateException.class, () -> vfd.lineFeed());
    // File.length() is 0 for a missing file as well, so this holds whether or not openDevice
    // created the file.
    assertEquals(0, PORT.length());
  }

  @Test
  public void controlCharactersFollowTheConfiguration() throws Exception {
    final byte[] text = {'A', 0x09, 'B', 0x0A};
    // All these displays write to the same port file in call order; this one drops the tab and
    // sends "AB\n".
    openDisplay("ignoreNotAllowedControlChars", "true").displayCharacter(text);
    openDisplay("allowEmbeddedHorizontalTab", "true").displayCharacter(text);
    final INoritakeItronVfDisplay strict = openDisplay();
    expect(IllegalArgumentException.class, () -> strict.displayCharacter(text));
    // " TRUE " with blanks and capitals is accepted: the lone tab is dropped without an exception
    // and nothing reaches the port.
    openDisplay("ignoreNotAllowedControlChars", " TRUE ").displayCharacter(new byte[] {0x09});
    assertEquals("AB\n" + "A\tB\n", sent());
  }

  @Test
  public void configurationIsParsedStrictly() throws Exception {
    for (final String baudrate : new String[] {"9600", "19200", "38400", "115200"}) {
      VFDFactory.getInstance(configuration("baudrate", baudrate), null);
    }
    final String[][] wrong = { {"baudrate", "9600 "}, {"baudrate", "4800"}, {"allowEmbeddedLineFeed", "yes"},
        {"maxPackageSize", "13"}, {"standardWriteTimeout", "0"}, {"waitForCTSHighTimeout", "x"} };
    for (final String[] setting : wrong) {
      // Each wrong setting is applied alone on top of the valid base configuration.
      expect(IllegalArgumentException.class, () -> VFDFactory.getInstance(configuration(setting), null));
    }
    final Map<String, String> noPort = configuration();
    noPort.remove("port");
    expect(IllegalArgumentException.class, () -> VFDFactory.getInstance(noPort, null));
    // Building VFDImpl directly from the same valid configuration must throw some
    // RuntimeException.
    expect(RuntimeException.class, () -> new VFDImpl(configuration(), null));
  }

  @Test
  public void loggingDecoratorLogsCallsAndRethrowsFailures() throws Exception {
    final INoritakeItronVfDisplay vfd = VFDFactory.getInstance(configuration(), WNLoggerFactory.getLogger(
        "VFDDriverTest"));
    // Before openDevice the decorator logs the call at FINE, logs the failure at WARNING and
    // rethrows it.
    expect(IllegalStateException.class, () -> vfd.clearDisplay());
    vfd.openDevice();
    vfd.setBrightnessLevel(10);
    expect(IllegalArgumentException.class, () -> vfd.setFontSize(0, 0));
    vfd.closeDevice();
    // Only the brightness command reached the port; neither failing call sent anything.
    assertEquals(bytes(0x1F, 0x58, 0x01), sent());
    assertTrue(logged.toString(), logged.contains("FINE clearDisplay() called"));
    assertTrue(logged.toString(), logged.contains("WARNING Exception at clearDisplay(): "
        + "sending data not allowed while device not open"));
    assertTrue(logged.toString(), logged.contains("FINE setBrightnessLevel(level=10) called"));
    assertTrue(logged.toString(), logged.contains("INFO closeDevice() called"));
  }
}
