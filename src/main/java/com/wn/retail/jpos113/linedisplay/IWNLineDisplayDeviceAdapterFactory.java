/*
 * Adds debug logging to an IWNLineDisplayDeviceAdapter. The factory method returns a private
 * wrapper that implements the same interface and forwards each call, with the same arguments, to
 * the wrapped adapter. Every wrapper method follows the same sequence. It first logs the method
 * name and arguments with debugCall, then calls the adapter. It then logs the outcome with
 * debugReturn, or passes the result (for screen modes, a readable form of it) through
 * debugReturnValue. An exception from the adapter is logged and rethrown as the same object, so
 * apart from the log entries callers see the adapter's own behavior. The wrapper's only state is
 * the adapter and logger it was built with, and it adds no call-order rules of its own.
 */
package com.wn.retail.jpos113.linedisplay;

import com.wn.log.WNLogger;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.util.List;

import jpos.JposException;

/**
 * The Class IWNLineDisplayDeviceAdapterFactory is needed for object composition in
 * WNLineDisplay class.
 */
final class IWNLineDisplayDeviceAdapterFactory {

    /**
     * The constructor is private and empty, so the class is never instantiated and its only entry
     * point is the static factory method.
     */
    private IWNLineDisplayDeviceAdapterFactory() {
    }

    /**
     * Creates a wrapper around the given object which logs each and every call on the object.
     */
    static final IWNLineDisplayDeviceAdapter createLoggingIWNLineDisplayDeviceAdapter(
            final IWNLineDisplayDeviceAdapter objectToBeLogged, final WNLogger logger) {
        // Each call builds a new wrapper. Wrapping an adapter that is already wrapped gives nested
        // wrappers, so every call is logged once per layer. Nothing here checks for null. A null
        // logger only shows up at the first forwarded call, as a NullPointerException from
        // debugCall before the adapter is reached.
        return new IWNLineDisplayDeviceAdapterLogWrapper(objectToBeLogged, logger);
    }

    /**
     * The class is a static nested class, so it holds no reference to an enclosing instance. It is
     * private, so callers only ever see it through the IWNLineDisplayDeviceAdapter type returned
     * by the factory method.
     */
    private final static class IWNLineDisplayDeviceAdapterLogWrapper implements IWNLineDisplayDeviceAdapter {

        /**
         * This is the adapter every call is forwarded to. It is set once in the constructor and
         * never replaced, so a wrapper always traces the same adapter for its whole life.
         */
        private final IWNLineDisplayDeviceAdapter objectToTrace;

        /**
         * This logger receives every entry the wrapper writes: the call with its arguments, the
         * plain return or the return value, and any exception leaving a method.
         */
        private final WNLogger logger;

        /**
         * Both references are stored as given, with no null checks. A null adapter passes
         * construction. The first forwarded call then throws a NullPointerException inside the try
         * block, where it is logged as a runtime exception and rethrown.
         */
        IWNLineDisplayDeviceAdapterLogWrapper(final IWNLineDisplayDeviceAdapter objectToTrace, WNLogger logger) {
            this.objectToTrace = objectToTrace;
            this.logger = logger;
        }

        /**
         * The back reference is forwarded unchanged and the wrapper keeps no copy, so only the
         * adapter holds it. The method declares no checked exception, so only RuntimeException is
         * caught.
         */
        @Override
        public final void setWNLineDisplayBackReference(WNLineDisplay.BackReference lineDisplayBackReference) {
            logger.debugCall("setWNLineDisplayBackReference", new Object[]{lineDisplayBackReference});
            // debugCall runs before the try block. If it throws a RuntimeException, that exception
            // leaves without the "runtime exception happened" entry and the adapter is never
            // called. The same holds for every method below.
            try {
                objectToTrace.setWNLineDisplayBackReference(lineDisplayBackReference);
                // debugReturn sits inside the try block and runs only after the adapter returns
                // normally. If debugReturn itself throws a RuntimeException, that exception is
                // logged and rethrown even though the adapter call succeeded.
                logger.debugReturn("setWNLineDisplayBackReference");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                // Rethrowing the caught reference keeps the original exception object and its
                // stack trace, so the stack trace points into the adapter, not the wrapper.
                throw ex;
            }
        }

        @Override
        public final void changeDescriptor(int descriptor, int attribute) throws JposException {
            // Both int arguments are autoboxed into the Object array that forms the call entry, in
            // parameter order.
            logger.debugCall("changeDescriptor", new Object[]{descriptor, attribute});
            try {
                objectToTrace.changeDescriptor(descriptor, attribute);
                logger.debugReturn("changeDescriptor");
            } catch (JposException je) {
                // JposException is a checked exception unrelated to RuntimeException, so the two
                // catch clauses never compete and their order only groups the logging. Either
                // exception is rethrown exactly as it was caught.
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                // An Error thrown by the adapter matches neither catch clause. It leaves the
                // method with no exception entry and no return entry, so the log shows only the
                // call.
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void changeDeviceBrightness(int deviceBrightness) throws JposException {
            // The brightness value is logged as passed and is not range-checked here. Any check,
            // and the JposException it may raise, belongs to the adapter.
            logger.debugCall("changeDeviceBrightness", new Object[]{deviceBrightness});
            try {
                objectToTrace.changeDeviceBrightness(deviceBrightness);
                logger.debugReturn("changeDeviceBrightness");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void clearDescriptors() throws JposException {
            // An empty Object array records that the call had no arguments. Every parameterless
            // method below logs its call the same way.
            logger.debugCall("clearDescriptors", new Object[0]);
            try {
                objectToTrace.clearDescriptors();
                logger.debugReturn("clearDescriptors");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void clearOnRow(int displayRow, int startColumnOnDisplay, int endColumnOnDisplay) throws JposException {
            // The row and both column bounds are logged in parameter order, so the entry lines up
            // one for one with the arguments passed to the adapter.
            logger.debugCall("clearOnRow", new Object[]{displayRow, startColumnOnDisplay, endColumnOnDisplay});
            try {
                objectToTrace.clearOnRow(displayRow, startColumnOnDisplay, endColumnOnDisplay);
                logger.debugReturn("clearOnRow");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void clearOnColumn(int displayColumn, int startRowOnDisplay, int endRowOnDisplay) throws JposException {
            // This mirrors clearOnRow with the axes swapped: one column and a start and end row
            // are logged and forwarded unchanged.
            logger.debugCall("clearOnColumn", new Object[]{displayColumn, startRowOnDisplay, endRowOnDisplay});
            try {
                objectToTrace.clearOnColumn(displayColumn, startRowOnDisplay, endRowOnDisplay);
                logger.debugReturn("clearOnColumn");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void displayOnRow(int displayRow, int startColumnOnDisplay, char[] changedRowCharacters) throws JposException {
            // The character array is logged through WNLineDisplay.logCharacterArray rather than as
            // the raw array object. That conversion runs while the debugCall arguments are built,
            // before the try block. A RuntimeException from it therefore escapes unlogged and the
            // adapter is never called.
            logger.debugCall("displayOnRow", new Object[]{displayRow, startColumnOnDisplay, WNLineDisplay.logCharacterArray(changedRowCharacters)});
            try {
                objectToTrace.displayOnRow(displayRow, startColumnOnDisplay, changedRowCharacters);
                logger.debugReturn("displayOnRow");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void displayOnRow(int displayRow, int startColumnOnDisplay, char[] changedRowCharacters, int attribute) throws JposException {
            // This overload adds an attribute. Its entry uses the same method name as the
            // three-argument form, so in the log the two differ only in how many arguments are
            // recorded.
            logger.debugCall("displayOnRow", new Object[]{displayRow, startColumnOnDisplay, WNLineDisplay.logCharacterArray(changedRowCharacters), attribute});
            try {
                objectToTrace.displayOnRow(displayRow, startColumnOnDisplay, changedRowCharacters, attribute);
                logger.debugReturn("displayOnRow");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void displayOnColumn(int displayColumn, int startRowOnDisplay, char[] changedColumnCharacters) throws JposException {
            // The column variant formats its characters with the same
            // WNLineDisplay.logCharacterArray helper, so row and column entries look alike apart
            // from the method name.
            logger.debugCall("displayOnColumn", new Object[]{displayColumn, startRowOnDisplay, WNLineDisplay.logCharacterArray(changedColumnCharacters)});
            try {
                objectToTrace.displayOnColumn(displayColumn, startRowOnDisplay, changedColumnCharacters);
                logger.debugReturn("displayOnColumn");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void changeScreenModeTo(int screenModeIndex) throws JposException {
            // The screen mode index is forwarded unchanged. The wrapper does not check it against
            // the array supportedScreenModes returns.
            logger.debugCall("changeScreenModeTo", new Object[]{screenModeIndex});
            try {
                objectToTrace.changeScreenModeTo(screenModeIndex);
                logger.debugReturn("changeScreenModeTo");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int changeBlinkRate(int newValue) throws JposException {
            // The adapter's result is computed first, then logged, then returned. If the adapter
            // throws, no return entry is written, only the exception entry.
            logger.debugCall("changeBlinkRate", new Object[]{newValue});
            try {
                // debugReturnValue is relied on to hand back the very object it was given, so the
                // value the wrapper returns equals the one it logged. The autoboxed int is unboxed
                // on return; if debugReturnValue ever returned null here, unboxing would throw a
                // NullPointerException out of this method.
                return logger.debugReturnValue("changeBlinkRate", objectToTrace.changeBlinkRate(newValue));
            } catch (JposException je) {
                // The JposException is logged before it is rethrown, so a failed blink rate change
                // leaves a call entry followed by an exception entry.
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int initialCursorType() {
            logger.debugCall("initialCursorType", new Object[0]);
            try {
                // This method declares no checked exception, so only runtime failures are logged
                // around the value the adapter reports.
                return logger.debugReturnValue("initialCursorType", objectToTrace.initialCursorType());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final WNLineDisplay.IViewPort createViewPort(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth) {
            // The four view port values are logged in the order row, column, height, width,
            // matching the parameter list.
            logger.debugCall("createViewPort", new Object[]{viewportRow, viewportColumn, viewportHeight, viewportWidth});
            try {
                // The view port object itself is returned, not a copy made by the wrapper.
                return logger.debugReturnValue("createViewPort", objectToTrace.createViewPort(viewportRow, viewportColumn, viewportHeight, viewportWidth));
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void turnCharSetMappingOn() {
            // The mapping switch declares no checked exception. The wrapper does not record
            // whether mapping is on; that state stays in the adapter.
            logger.debugCall("turnCharSetMappingOn", new Object[0]);
            try {
                objectToTrace.turnCharSetMappingOn();
                logger.debugReturn("turnCharSetMappingOn");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void turnCharSetMappingOff() {
            // This is the counterpart of turnCharSetMappingOn. It is forwarded and logged the same
            // way, and the wrapper adds no check on whether mapping was on.
            logger.debugCall("turnCharSetMappingOff", new Object[0]);
            try {
                objectToTrace.turnCharSetMappingOff();
                logger.debugReturn("turnCharSetMappingOff");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void applyCharSetMappingFor(int characterSet) {
            // The character set number is forwarded as given. It is not checked against
            // supportedCharacterSets here.
            logger.debugCall("applyCharSetMappingFor", new Object[]{characterSet});
            try {
                objectToTrace.applyCharSetMappingFor(characterSet);
                logger.debugReturn("applyCharSetMappingFor");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void changeCursorType(int cursorType) {
            // The cursor type is forwarded without a check against getCapCursorType. Only runtime
            // failures are caught, because no checked exception is declared.
            logger.debugCall("changeCursorType", new Object[]{cursorType});
            try {
                objectToTrace.changeCursorType(cursorType);
                logger.debugReturn("changeCursorType");
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void clearDisplay() throws JposException {
            // Clearing the whole display is logged like the partial clears, with an empty argument
            // array for the call entry.
            logger.debugCall("clearDisplay", new Object[0]);
            try {
                objectToTrace.clearDisplay();
                logger.debugReturn("clearDisplay");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final List<DirectIOCommandDescriptor> directIO999() {
            logger.debugCall("directIO999", new Object[0]);
            try {
                // The list goes through debugReturnValue, and the same list object the adapter
                // produced is what the caller receives.
                return logger.debugReturnValue("directIO999", objectToTrace.directIO999());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void directIO(int command, int[] data, Object object) throws JposException {
            // Unlike the display methods, the int array and the object go into the entry as they
            // are, with no helper to render them. How they appear in the log depends on the
            // logger's formatting.
            logger.debugCall("directIO", new Object[]{command, data, object});
            try {
                // The array and object are passed by reference, so any change the adapter makes to
                // them is visible to the caller after the call returns.
                objectToTrace.directIO(command, data, object);
                logger.debugReturn("directIO");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final String checkHealthInteractive() throws JposException {
            logger.debugCall("checkHealthInteractive", new Object[0]);
            try {
                // The three health checks share one shape. The adapter's String is logged and then
                // returned, and a JposException means no return entry is written.
                return logger.debugReturnValue("checkHealthInteractive", objectToTrace.checkHealthInteractive());
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final String checkHealthExternal() throws JposException {
            logger.debugCall("checkHealthExternal", new Object[0]);
            try {
                // The external check is wrapped exactly like the interactive one. Only the method
                // name in the log entries differs.
                return logger.debugReturnValue("checkHealthExternal", objectToTrace.checkHealthExternal());
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final String checkHealthInternal() throws JposException {
            logger.debugCall("checkHealthInternal", new Object[0]);
            try {
                // The internal check completes the set of three health checks, logged under its
                // own method name.
                return logger.debugReturnValue("checkHealthInternal", objectToTrace.checkHealthInternal());
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void releaseCategorySpecific() throws JposException {
            logger.debugCall("releaseCategorySpecific", new Object[0]);
            try {
                // The category-specific release is logged like the other lifecycle calls: call
                // entry, forwarded call, then a return or exception entry.
                objectToTrace.releaseCategorySpecific();
                logger.debugReturn("releaseCategorySpecific");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void claimCategorySpecific(int timeout) throws JposException {
            // The claim timeout is autoboxed and logged unchanged. Any waiting up to that timeout
            // happens inside the adapter, between the call entry and the return entry.
            logger.debugCall("claimCategorySpecific", new Object[]{timeout});
            try {
                objectToTrace.claimCategorySpecific(timeout);
                logger.debugReturn("claimCategorySpecific");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void closeCategorySpecific() throws JposException {
            logger.debugCall("closeCategorySpecific", new Object[0]);
            try {
                // The close call is forwarded like release. The wrapper keeps no open or closed
                // state, so it does not notice calls made in an unexpected order.
                objectToTrace.closeCategorySpecific();
                logger.debugReturn("closeCategorySpecific");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void openCategorySpecific(String logicalName, OSServiceConfiguration deviceConfiguration) throws JposException {
            // The logical name and the configuration object are logged as objects, and the
            // configuration is forwarded by reference, not copied by the wrapper.
            logger.debugCall("openCategorySpecific", new Object[]{logicalName, deviceConfiguration});
            try {
                objectToTrace.openCategorySpecific(logicalName, deviceConfiguration);
                logger.debugReturn("openCategorySpecific");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final String physicalDeviceDescription() {
            logger.debugCall("physicalDeviceDescription", new Object[0]);
            try {
                // The description string is returned as the adapter gave it, after being logged as
                // the return value.
                return logger.debugReturnValue("physicalDeviceDescription", objectToTrace.physicalDeviceDescription());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final String physicalDeviceName() {
            logger.debugCall("physicalDeviceName", new Object[0]);
            try {
                // The device name is obtained and logged the same way as the description, with
                // only runtime failures caught.
                return logger.debugReturnValue("physicalDeviceName", objectToTrace.physicalDeviceName());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void disableDeviceSpecific() throws JposException {
            logger.debugCall("disableDeviceSpecific", new Object[0]);
            try {
                // Disabling is forwarded without any state kept in the wrapper. A JposException
                // from the adapter is logged and rethrown.
                objectToTrace.disableDeviceSpecific();
                logger.debugReturn("disableDeviceSpecific");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final void enableDeviceSpecific(boolean powerNotifyEnabled) throws JposException {
            // The boolean flag is autoboxed to a Boolean for the call entry and passed unchanged
            // to the adapter.
            logger.debugCall("enableDeviceSpecific", new Object[]{powerNotifyEnabled});
            try {
                objectToTrace.enableDeviceSpecific(powerNotifyEnabled);
                logger.debugReturn("enableDeviceSpecific");
            } catch (JposException je) {
                logger.debug("checked exception of type 'jpos.JposException' happened", je);
                throw je;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getCapPowerReporting() {
            logger.debugCall("getCapPowerReporting", new Object[0]);
            try {
                // From here on the capability and geometry getters share one shape. The adapter's
                // value is logged as the return value and handed back, with only runtime failures
                // caught.
                return logger.debugReturnValue("getCapPowerReporting", objectToTrace.getCapPowerReporting());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getCapBlink() {
            logger.debugCall("getCapBlink", new Object[0]);
            try {
                return logger.debugReturnValue("getCapBlink", objectToTrace.getCapBlink());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final boolean getCapBlinkRate() {
            logger.debugCall("getCapBlinkRate", new Object[0]);
            try {
                // Boolean results are autoboxed for logging and unboxed on return, the same way as
                // the int getters.
                return logger.debugReturnValue("getCapBlinkRate", objectToTrace.getCapBlinkRate());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final boolean getCapBrightness() {
            logger.debugCall("getCapBrightness", new Object[0]);
            try {
                return logger.debugReturnValue("getCapBrightness", objectToTrace.getCapBrightness());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getCapReverse() {
            logger.debugCall("getCapReverse", new Object[0]);
            try {
                return logger.debugReturnValue("getCapReverse", objectToTrace.getCapReverse());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getMaximumX() {
            logger.debugCall("getMaximumX", new Object[0]);
            try {
                // The X and Y maxima are logged under separate entries, so reading both gives two
                // call entries and two return entries.
                return logger.debugReturnValue("getMaximumX", objectToTrace.getMaximumX());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getMaximumY() {
            logger.debugCall("getMaximumY", new Object[0]);
            try {
                return logger.debugReturnValue("getMaximumY", objectToTrace.getMaximumY());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getCapCharacterSet() {
            logger.debugCall("getCapCharacterSet", new Object[0]);
            try {
                return logger.debugReturnValue("getCapCharacterSet", objectToTrace.getCapCharacterSet());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getCapCursorType() {
            logger.debugCall("getCapCursorType", new Object[0]);
            try {
                return logger.debugReturnValue("getCapCursorType", objectToTrace.getCapCursorType());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final boolean getCapDescriptors() {
            logger.debugCall("getCapDescriptors", new Object[0]);
            try {
                return logger.debugReturnValue("getCapDescriptors", objectToTrace.getCapDescriptors());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getDeviceDescriptors() {
            logger.debugCall("getDeviceDescriptors", new Object[0]);
            try {
                // The descriptor count is passed through without change. It is not compared with
                // getCapDescriptors here.
                return logger.debugReturnValue("getDeviceDescriptors", objectToTrace.getDeviceDescriptors());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int[] supportedCharacterSets() {
            logger.debugCall("supportedCharacterSets", new Object[0]);
            try {
                // The caller gets the same array the wrapped adapter returned, so changes the caller
                // makes to it also change the adapter's array.
                return logger.debugReturnValue("supportedCharacterSets", objectToTrace.supportedCharacterSets());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getDeviceColumns() {
            logger.debugCall("getDeviceColumns", new Object[0]);
            try {
                // Columns and rows are logged and returned separately, with no caching, so every
                // call reaches the adapter again.
                return logger.debugReturnValue("getDeviceColumns", objectToTrace.getDeviceColumns());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getDeviceRows() {
            logger.debugCall("getDeviceRows", new Object[0]);
            try {
                return logger.debugReturnValue("getDeviceRows", objectToTrace.getDeviceRows());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getGlyphHeight() {
            logger.debugCall("getGlyphHeight", new Object[0]);
            try {
                // The glyph size getters work like the other geometry getters, with one call and
                // one return entry per read.
                return logger.debugReturnValue("getGlyphHeight", objectToTrace.getGlyphHeight());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int getGlyphWidth() {
            logger.debugCall("getGlyphWidth", new Object[0]);
            try {
                return logger.debugReturnValue("getGlyphWidth", objectToTrace.getGlyphWidth());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final int initalCharacterSet() {
            logger.debugCall("initalCharacterSet", new Object[0]);
            try {
                // The entry name is the method name exactly as written here, so a log search must
                // use that spelling.
                return logger.debugReturnValue("initalCharacterSet", objectToTrace.initalCharacterSet());
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }

        @Override
        public final String[] supportedScreenModes() {
            logger.debugCall("supportedScreenModes", new Object[0]);
            try {
                // Unlike the other getters, the array is kept in a local and returned directly.
                // The logged value is the result of WNLineDisplay.logSupportedScreenModes, a
                // readable form of the array, so it cannot be returned the way the other methods
                // do.
                String[] ret = objectToTrace.supportedScreenModes();
                // If WNLineDisplay.logSupportedScreenModes throws a RuntimeException, the catch
                // below logs and rethrows it. In that case the caller never receives the array,
                // even though the adapter returned it.
                logger.debugReturnValue("supportedScreenModes", WNLineDisplay.logSupportedScreenModes(ret));
                // The caller receives the adapter's own array, not a copy made by the wrapper.
                return ret;
            } catch (RuntimeException ex) {
                logger.debug("runtime exception happened", ex);
                throw ex;
            }
        }
    }

}
