/*
 * Builds the JavaPOS line display service for one logical name. It hands the loader's entry
 * registry to OSServiceConfiguration, asks WNCommonDevice.Util for an IWNLineDisplayDeviceAdapter
 * described by the JposEntry, and wraps that adapter in a WNLineDisplay. When the logger is at
 * debug level at creation time, both layers get logging wrappers: the adapter through
 * IWNLineDisplayDeviceAdapterFactory, and the service through the nested LoggedWNLineDisplay,
 * which forwards each LineDisplayService113 call it defines to the wrapped WNLineDisplay while
 * recording the call, its arguments, its result and any failure. A Throwable raised inside the
 * creation try block is logged and turned into a JposException with JPOS_E_NOSERVICE.
 */
package com.wn.retail.jpos113.linedisplay;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos113.ALoggedBaseService;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.WNCommonDevice;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.loader.JposServiceLoader;
import jpos.loader.JposServiceManager;
import jpos.services.LineDisplayService113;

/**
 * Creates device service instances of
 * {@link jpos.LineDisplay jpos.LineDisplay}.
 */
public final class WNLineDisplayServiceInstanceFactory implements JposServiceInstanceFactory {


  /**
   * Creates a device service instance of jpos.LineDisplay down
   * to specific hardware implementation.
   *
   * @param logicalName The name that was passed to JposService.open().
   * @param entry The JposEntry corresponding to the logical name.
   * @return JposServiceInstance - an instance of specific hardware implementation
   *         of the jpos.LineDisplay class.
   * @throws jpos.JposException with the following ErrorCode:
   *         <li>JPOS_E_NOSERVICE If the device service could not be created.
   */
  public final JposServiceInstance createInstance(String logicalName, final JposEntry entry) throws JposException {
    // The logger name joins the per-device base from buildDSLoggerBaseName with the simple class
    // name. For a logical name such as "Front", the base part reads "LineDisplay.Front.DS". This
    // same logger is later handed to WNLineDisplay and, at debug level, to LoggedWNLineDisplay.
    final WNLogger log = WNLoggerFactory.getLogger(buildDSLoggerBaseName(logicalName), WNLineDisplay.class
        .getSimpleName());
    // Logged before any setup, so a failure further down can be matched in the log to the logical
    // name that was being opened.
    log.debug("trying to create Device Service instance of %s for logical open name '%s'", WNLineDisplay.class
        .getName(), logicalName);

    // side effect initialize OSServiceConfiguration
    final JposServiceManager jposServiceManager = JposServiceLoader.getManager();
    // Hands the loader's entry registry to OSServiceConfiguration before the adapter is built. The
    // call sits outside the try block, so an exception from getManager or setEntryRegistry reaches
    // the caller unchanged rather than being turned into JPOS_E_NOSERVICE.
    OSServiceConfiguration.setEntryRegistry(jposServiceManager.getEntryRegistry());

    // Everything from adapter instantiation to wrapper construction is covered, so a failure at
    // any of these steps is reported the same way, with JPOS_E_NOSERVICE.
    try {
      // The concrete adapter is chosen from the JposEntry by WNCommonDevice.Util and must
      // implement IWNLineDisplayDeviceAdapter. Any Throwable it raises ends in the catch block
      // below.
      IWNLineDisplayDeviceAdapter deviceAdapter =
          WNCommonDevice.Util.instantiateDeviceAdapter(IWNLineDisplayDeviceAdapter.class, entry);
      // Debug level is sampled once here. If debug is switched on only after creation, this
      // instance keeps running without the adapter logging wrapper.
      if (log.isDebugEnabled()) {
        // The adapter logger shares the device-service base name but uses the adapter interface's
        // simple name. Adapter-level and service-level messages for one logical device can then be
        // told apart while staying under one prefix.
        WNLogger adapterLogger =
            WNLoggerFactory.getLogger(buildDSLoggerBaseName(logicalName), IWNLineDisplayDeviceAdapter.class
                .getSimpleName());
        // The logging adapter replaces the local reference. When debug is enabled, WNLineDisplay
        // therefore reaches the hardware adapter only through this wrapper.
        deviceAdapter = IWNLineDisplayDeviceAdapterFactory.createLoggingIWNLineDisplayDeviceAdapter(deviceAdapter,
            adapterLogger);
      }
      // WNLineDisplay receives the possibly wrapped adapter and the service logger. It does the
      // actual device work, whatever wrapper is put around it next.
      WNLineDisplay serviceInstance = new WNLineDisplay(deviceAdapter, log);
      // This is a second, separate debug check. LoggedWNLineDisplay is added only at debug level;
      // otherwise the bare WNLineDisplay is returned, and no per-call wrapper sits in front of it.
      final JposServiceInstance instance =
          log.isDebugEnabled() ? new LoggedWNLineDisplay(serviceInstance, log) : serviceInstance;

      // Only reached when adapter instantiation and both constructors finished without throwing.
      log.debug("instance of %s for logical open name '%s' successfully created", WNLineDisplay.class
          .getName(), logicalName);
      // The returned object is what the loader uses for all later service calls, so at debug level
      // every call first passes through LoggedWNLineDisplay.
      return instance;
    }
    catch (Throwable t) {
      // Catching Throwable means Errors raised by the code above are also reported through
      // JposException instead of escaping as they are. When t.getMessage() is null, string
      // concatenation prints it as the word null.
      log.error("exception caught during Device Servcie instance creation: " + t.getMessage(), t);

      // The message carries the logical name and the cause's message, so the caller can see which
      // open failed without reading the log.
      final String msg = "create service instance with logicalName '" + logicalName + "' failed dut to " + t.getMessage();
      // JposException takes an Exception as its origin. An Exception is passed through unchanged,
      // while an Error or other non-Exception Throwable is wrapped in a new Exception that keeps
      // its message and holds it as the cause, so the original stack trace stays reachable.
      final JposException je =
          new JposException(jpos.JposConst.JPOS_E_NOSERVICE, msg, t instanceof Exception ? (Exception) t
              : new Exception(t.getMessage(), t));

      // The wrapping exception is logged apart from the cause, so the log shows both the original
      // stack and the JPOS_E_NOSERVICE exception the caller receives.
      log.error("follow up JposException: ", je);

      // The loader receives the JposException. The adapter and service built so far exist only in
      // local variables, so nothing from this failed attempt is returned.
      throw je;
    }
  }


  /**
   * Single source of the per-device logger prefix used by both loggers above. For logicalName
   * "LineDisplay1" it returns "LineDisplay.LineDisplay1.DS". A null name yields
   * "LineDisplay.null.DS", because %s formats null as the word null. Being protected in a final
   * class, it is reachable only from this class and its package.
   */
  protected static String buildDSLoggerBaseName(final String logicalName) {
    return String.format("LineDisplay.%s.DS", logicalName);
  }



  /**
   * wraps WNLineDisplay with logging
   *
   */
  private static final class LoggedWNLineDisplay extends ALoggedBaseService<WNLineDisplay> implements LineDisplayService113 {

    /**
     * Private, so the only construction in this code is in createInstance, and only when debug
     * logging was on at creation. Each method below reaches the wrapped service through device()
     * and the logger through logger(), both supplied by ALoggedBaseService.
     */
    private LoggedWNLineDisplay(WNLineDisplay lineDisplay, WNLogger logger) {
      // lineDisplay is always the WNLineDisplay that createInstance has just constructed; the
      // superclass keeps it together with the service logger.
      super(lineDisplay, logger);
    }

    public void displayBitmap(final String fileName, final int width, final int alignmentX, final int alignmentY)
        throws JposException {
      // Each wrapper names itself through this string literal. Renaming a method leaves the log
      // text unchanged unless the literal is edited as well.
      final String methodName = "displayBitmap";
      // debugCall runs before the device call, so the attempt and its arguments are recorded even
      // when the device then throws.
      logger().debugCall(methodName, fileName, width, alignmentX, alignmentY);
      try {
        // If the device throws, debugReturn is skipped, so a call entry without a matching return
        // entry marks a failed call in the log.
        device().displayBitmap(fileName, width, alignmentX, alignmentY);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        // JposException gets its own catch so the call binds, at compile time, to the most
        // specific handleException overload for it. Whatever handleException returns is thrown.
        // Because this method declares only JposException, that returned type must be a
        // JposException or unchecked.
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        // Runtime exceptions and Errors from the device arrive here. They are passed with the
        // method name to the Throwable form of handleException, and its result is thrown, as in
        // the branch above.
        throw handleException(methodName, t);
      }
    }

    public boolean getCapBitmap() throws JposException {
      final String methodName = "getCapBitmap";
      logger().debugCall(methodName);
      try {
        // device().getCapBitmap() is evaluated before debugReturnValue runs, so a device exception
        // skips the return log. On success, the getter returns what debugReturnValue hands back,
        // which lets the value be logged and returned in one expression.
        return logger().debugReturnValue(methodName, device().getCapBitmap());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapMapCharacterSet() throws JposException {
      final String methodName = "getCapMapCharacterSet";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapMapCharacterSet());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapScreenMode() throws JposException {
      final String methodName = "getCapScreenMode";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapScreenMode());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getMapCharacterSet() throws JposException {
      final String methodName = "getMapCharacterSet";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getMapCharacterSet());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getMaximumX() throws JposException {
      final String methodName = "getMaximumX";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getMaximumX());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getMaximumY() throws JposException {
      final String methodName = "getMaximumY";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getMaximumY());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getScreenMode() throws JposException {
      final String methodName = "getScreenMode";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getScreenMode());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public String getScreenModeList() throws JposException {
      final String methodName = "getScreenModeList";
      logger().debugCall(methodName);
      try {
        // String results such as this list go through debugReturnValue the same way as primitive
        // ones. A null from the device is forwarded to debugReturnValue, not rejected here.
        return logger().debugReturnValue(methodName, device().getScreenModeList());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }

    }

    public void setBitmap(final int bitmapNumber, final String fileName, final int width, final int alignmentX,
        final int alignmentY) throws JposException {
      final String methodName = "setBitmap";
      // All five arguments are logged in declaration order, the same order the wrapped setBitmap
      // receives them, so the log entry can be read directly against the call.
      logger().debugCall(methodName, bitmapNumber, fileName, width, alignmentX, alignmentY);
      try {
        device().setBitmap(bitmapNumber, fileName, width, alignmentX, alignmentY);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setMapCharacterSet(final boolean mapCharacterSet) throws JposException {
      final String methodName = "setMapCharacterSet";
      logger().debugCall(methodName, mapCharacterSet);
      try {
        device().setMapCharacterSet(mapCharacterSet);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setScreenMode(final int screenMode) throws JposException {
      final String methodName = "setScreenMode";
      logger().debugCall(methodName, screenMode);
      try {
        // The wrapper caches nothing. Values read after a mode change through getters such as
        // getRows or getColumns always come from the device at the time of the read.
        device().setScreenMode(screenMode);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void defineGlyph(final int glyphIndex, final byte[] bitmapData) throws JposException {
      final String methodName = "defineGlyph";
      // The glyph bytes go to debugCall as an array object, and how much of it appears in the log
      // depends on debugCall. The same array reference is then passed on to the device.
      logger().debugCall(methodName, glyphIndex, bitmapData);
      try {
        device().defineGlyph(glyphIndex, bitmapData);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getBlinkRate() throws JposException {
      final String methodName = "getBlinkRate";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getBlinkRate());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapBlinkRate() throws JposException {
      final String methodName = "getCapBlinkRate";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapBlinkRate());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCapCursorType() throws JposException {
      final String methodName = "getCapCursorType";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapCursorType());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapCustomGlyph() throws JposException {
      final String methodName = "getCapCustomGlyph";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapCustomGlyph());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCapReadBack() throws JposException {
      final String methodName = "getCapReadBack";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapReadBack());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCapReverse() throws JposException {
      final String methodName = "getCapReverse";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapReverse());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCursorType() throws JposException {
      final String methodName = "getCursorType";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCursorType());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public String getCustomGlyphList() throws JposException {
      final String methodName = "getCustomGlyphList";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCustomGlyphList());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }

    }

    public int getGlyphHeight() throws JposException {
      final String methodName = "getGlyphHeight";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getGlyphHeight());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getGlyphWidth() throws JposException {
      final String methodName = "getGlyphWidth";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getGlyphWidth());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void readCharacterAtCursor(int[] characterData) throws JposException {
      final String methodName = "readCharacterAtCursor";
      // characterData is logged before the device call, while it still holds the caller's
      // contents. Any value the device stores in it afterwards does not appear in this wrapper's
      // log, because debugReturn receives only the method name.
      logger().debugCall(methodName, characterData);
      try {
        device().readCharacterAtCursor(characterData);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setBlinkRate(final int blinkRate) throws JposException {
      final String methodName = "setBlinkRate";
      logger().debugCall(methodName, blinkRate);
      try {
        device().setBlinkRate(blinkRate);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setCursorType(final int cursorType) throws JposException {
      final String methodName = "setCursorType";
      logger().debugCall(methodName, cursorType);
      try {
        device().setCursorType(cursorType);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void clearDescriptors() throws JposException {
      final String methodName = "clearDescriptors";
      logger().debugCall(methodName);
      try {
        device().clearDescriptors();
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void clearText() throws JposException {
      final String methodName = "clearText";
      logger().debugCall(methodName);
      try {
        // Parameterless actions still get both a call entry and a return entry, so the log shows
        // when the display was cleared relative to the surrounding text calls.
        device().clearText();
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void createWindow(final int viewportRow, final int viewportColumn, final int viewportHeight, final int viewportWidth,
        final int windowHeight, final int windowWidth) throws JposException {
      final String methodName = "createWindow";
      // All six geometry values are logged in one entry before the window is created. A rejected
      // viewport or window size can then be read from the call record just before the exception.
      logger().debugCall(methodName, viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth);
      try {
        device().createWindow(viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void destroyWindow() throws JposException {
      final String methodName = "destroyWindow";
      logger().debugCall(methodName);
      try {
        device().destroyWindow();
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void displayText(final String data, final int attribute) throws JposException {
      final String methodName = "displayText";
      logger().debugCall(methodName, data, attribute);
      try {
        // At debug level, each text output gets a call entry and a return entry around the device
        // call. A burst of displayText calls therefore doubles its number of log lines.
        device().displayText(data, attribute);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void displayTextAt(final int row, final int column, final String data, final int attribute) throws JposException {
      final String methodName = "displayTextAt";
      logger().debugCall(methodName, row, column, data, attribute);
      try {
        device().displayTextAt(row, column, data, attribute);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }

    }

    public int getCapBlink() throws JposException {
      final String methodName = "getCapBlink";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapBlink());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapBrightness() throws JposException {
      final String methodName = "getCapBrightness";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapBrightness());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCapCharacterSet() throws JposException {
      final String methodName = "getCapCharacterSet";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapCharacterSet());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapDescriptors() throws JposException {
      final String methodName = "getCapDescriptors";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapDescriptors());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapHMarquee() throws JposException {
      final String methodName = "getCapHMarquee";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapHMarquee());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapICharWait() throws JposException {
      final String methodName = "getCapICharWait";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapICharWait());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCapVMarquee() throws JposException {
      final String methodName = "getCapVMarquee";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCapVMarquee());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCharacterSet() throws JposException {
      final String methodName = "getCharacterSet";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCharacterSet());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public String getCharacterSetList() throws JposException {
      final String methodName = "getCharacterSetList";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCharacterSetList());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getColumns() throws JposException {
      final String methodName = "getColumns";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getColumns());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCurrentWindow() throws JposException {
      final String methodName = "getCurrentWindow";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCurrentWindow());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCursorColumn() throws JposException {
      final String methodName = "getCursorColumn";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCursorColumn());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getCursorRow() throws JposException {
      final String methodName = "getCursorRow";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCursorRow());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public boolean getCursorUpdate() throws JposException {
      final String methodName = "getCursorUpdate";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getCursorUpdate());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getDeviceBrightness() throws JposException {
      final String methodName = "getDeviceBrightness";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getDeviceBrightness());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getDeviceColumns() throws JposException {
      final String methodName = "getDeviceColumns";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getDeviceColumns());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getDeviceDescriptors() throws JposException {
      final String methodName = "getDeviceDescriptors";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getDeviceDescriptors());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getDeviceRows() throws JposException {
      final String methodName = "getDeviceRows";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getDeviceRows());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getDeviceWindows() throws JposException {
      final String methodName = "getDeviceWindows";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getDeviceWindows());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getInterCharacterWait() throws JposException {
      final String methodName = "getInterCharacterWait";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getInterCharacterWait());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getMarqueeFormat() throws JposException {
      final String methodName = "getMarqueeFormat";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getMarqueeFormat());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getMarqueeRepeatWait() throws JposException {
      final String methodName = "getMarqueeRepeatWait";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getMarqueeRepeatWait());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getMarqueeType() throws JposException {
      final String methodName = "getMarqueeType";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getMarqueeType());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getMarqueeUnitWait() throws JposException {
      final String methodName = "getMarqueeUnitWait";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getMarqueeUnitWait());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public int getRows() throws JposException {
      final String methodName = "getRows";
      logger().debugCall(methodName);
      try {
        return logger().debugReturnValue(methodName, device().getRows());
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void refreshWindow(final int window) throws JposException {
      final String methodName = "refreshWindow";
      logger().debugCall(methodName, window);
      try {
        // No range check on window happens here. Any rejection comes from WNLineDisplay and goes
        // through handleException like other device failures.
        device().refreshWindow(window);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void scrollText(final int direction, final int units) throws JposException {
      final String methodName = "scrollText";
      logger().debugCall(methodName, direction, units);
      try {
        // direction and units are forwarded unchanged; this wrapper neither validates them nor
        // reorders or merges scrolling calls.
        device().scrollText(direction, units);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setCharacterSet(final int characterSet) throws JposException {
      final String methodName = "setCharacterSet";
      logger().debugCall(methodName, characterSet);
      try {
        device().setCharacterSet(characterSet);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setCurrentWindow(final int currentWindow) throws JposException {
      final String methodName = "setCurrentWindow";
      logger().debugCall(methodName, currentWindow);
      try {
        // Switching the window changes which window later cursor and text calls act on in the
        // device. Because the wrapper holds no copy, getCurrentWindow reflects the change
        // immediately.
        device().setCurrentWindow(currentWindow);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setCursorColumn(final int cursorColumn) throws JposException {
      final String methodName = "setCursorColumn";
      logger().debugCall(methodName, cursorColumn);
      try {
        device().setCursorColumn(cursorColumn);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setCursorRow(final int cursorRow) throws JposException {
      final String methodName = "setCursorRow";
      logger().debugCall(methodName, cursorRow);
      try {
        device().setCursorRow(cursorRow);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setCursorUpdate(final boolean cursorUpdate) throws JposException {
      final String methodName = "setCursorUpdate";
      logger().debugCall(methodName, cursorUpdate);
      try {
        device().setCursorUpdate(cursorUpdate);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setDescriptor(final int index, final int attribute) throws JposException {
      final String methodName = "setDescriptor";
      logger().debugCall(methodName, index, attribute);
      try {
        // index and attribute are logged together, so a descriptor change that the device refuses
        // can be traced to the exact pair that was sent.
        device().setDescriptor(index, attribute);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setDeviceBrightness(final int deviceBrightness) throws JposException {
      final String methodName = "setDeviceBrightness";
      logger().debugCall(methodName, deviceBrightness);
      try {
        device().setDeviceBrightness(deviceBrightness);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setInterCharacterWait(final int interCharacterWait) throws JposException {
      final String methodName = "setInterCharacterWait";
      logger().debugCall(methodName, interCharacterWait);
      try {
        device().setInterCharacterWait(interCharacterWait);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setMarqueeFormat(final int marqueeFormat) throws JposException {
      final String methodName = "setMarqueeFormat";
      logger().debugCall(methodName, marqueeFormat);
      try {
        device().setMarqueeFormat(marqueeFormat);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setMarqueeRepeatWait(final int marqueeRepeatWait) throws JposException {
      final String methodName = "setMarqueeRepeatWait";
      logger().debugCall(methodName, marqueeRepeatWait);
      try {
        device().setMarqueeRepeatWait(marqueeRepeatWait);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setMarqueeType(final int marqueeType) throws JposException {
      final String methodName = "setMarqueeType";
      logger().debugCall(methodName, marqueeType);
      try {
        device().setMarqueeType(marqueeType);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }

    public void setMarqueeUnitWait(final int marqueeUnitWait) throws JposException {
      final String methodName = "setMarqueeUnitWait";
      logger().debugCall(methodName, marqueeUnitWait);
      try {
        // This is the last forwarding method. Any further method of LineDisplayService113 that
        // this class has to implement should use the same order: call log, device call, return
        // log, then the two exception branches.
        device().setMarqueeUnitWait(marqueeUnitWait);
        logger().debugReturn(methodName);
      }
      catch (final JposException je) {
        throw handleException(methodName, je);
      }
      catch (final Throwable t) {
        throw handleException(methodName, t);
      }
    }
  }
}
