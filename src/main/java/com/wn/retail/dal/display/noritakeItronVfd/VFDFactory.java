/*
 * Creates the object that drives the display and, when a logger is supplied, wraps it in a
 * decorator that records every call made to it. getInstance always constructs a VFDImpl from the
 * configuration map and the logger, then either returns it directly or hands it to
 * LoggedVfdDisplay, so callers only ever hold the INoritakeItronVfDisplay interface declared at
 * the end. Each decorator method logs its arguments, forwards the identical call to the wrapped
 * instance, and logs the return. On failure, every method except closeDevice routes the exception
 * through one helper that logs it and rethrows it. The decorator holds no state beyond its two
 * final references and imposes no call order of its own.
 */
package com.wn.retail.dal.display.noritakeItronVfd;

import com.wn.log.WNLogger;
import com.wn.retail.dal.display.noritakeItronVfd.data.CharacterSet;
import com.wn.retail.dal.display.noritakeItronVfd.data.CharacterWidthMode;
import com.wn.retail.dal.display.noritakeItronVfd.data.DisplayMode;
import com.wn.retail.dal.display.noritakeItronVfd.data.FontSet;
import com.wn.retail.dal.display.noritakeItronVfd.data.MixtureDisplayMode;
import com.wn.retail.dal.display.noritakeItronVfd.data.ScreenSaverMode;

import java.io.IOException;
import java.util.Map;

/**
 * Factory to get an instance to VFD class possibly enriched by an around decorator
 * to produce log entries.
 */
public final class VFDFactory {

    /**
     * Return the instance to the VFD possibly with logging capabilities enriched
     * around decorator for all methods.
     *
     * @param configuration the configuration passed to the VFD implementation
     * @param logger Possibly enrich the instance with logging capabilities at all methods.
     * @return a new created instance to the VFD
     */
    public static final INoritakeItronVfDisplay getInstance(Map configuration, WNLogger logger) throws IllegalArgumentException
    {
        // The implementation is built first, with the same logger, before the wrapping decision is
        // made. Anything its constructor throws propagates straight to the caller, and no
        // decorator is created in that case.
        INoritakeItronVfDisplay vfd = new VFDImpl(configuration, logger);
        // A null logger returns the bare implementation, so nothing is recorded here and
        // exceptions reach the caller untouched. A non-null logger yields a decorator that shares
        // that logger with the implementation. The decorator depends on this check, because none
        // of its methods test the logger for null before using it.
        return logger != null? new LoggedVfdDisplay(vfd, logger) : vfd; 
    }

    

    /** ------------------------------------------------------------------------
     * A Logging around decorator to produce VFD access operation log entries.
     */
    private final static class LoggedVfdDisplay implements INoritakeItronVfDisplay{

        /**
         * The instance every call is forwarded to. It is assigned once and never replaced, so each
         * decorator drives exactly one display object for its whole life.
         */
        private final INoritakeItronVfDisplay vfd;
        /**
         * Never null when the decorator is built through getInstance, because the factory creates
         * a decorator only for a non-null logger.
         */
        private final WNLogger logger;
            
        /**
         * No argument checks are made here. A null vfd would only show up on the first forwarded
         * call, where the NullPointerException is caught by that method's catch block and reaches
         * the caller wrapped in a RuntimeException.
         */
        public LoggedVfdDisplay(final INoritakeItronVfDisplay vfd, final WNLogger logger) {
            this.vfd = vfd;
            this.logger = logger;
        }

        
        
        public void openDevice() throws IllegalStateException, IOException {
            try
            {
                // Opening and closing are logged at info level, while every other operation logs
                // its entry at debug, so lifecycle entries sit at a higher level than
                // per-operation ones. The returns entry is written only when the forwarded call
                // completes; an exception jumps straight to the catch block, so a called entry
                // without a matching returns entry marks the failing call.
                logger.info("openDevice() called");
                vfd.openDevice();
                logger.debug("openDevice() returns");
            }
            catch (Exception e)
            {
                // The helper throws on every path, so control never continues past this block.
                // IOException and the two declared unchecked types come back to the caller as the
                // same objects; any other type arrives wrapped in a RuntimeException.
                logAndRethrowException("openDevice()", e);
            }
        }



        
        public void closeDevice()  {

            // closeDevice declares no checked exception, so this decorator does not rethrow. Any
            // failure is logged at warn and swallowed. As a result, a RuntimeException from the
            // implementation reaches the caller only when no logger was given and the bare
            // implementation is in use.
            try
            {
                logger.info("closeDevice() called");
                vfd.closeDevice();
                logger.debug("closeDevice() returns");
            }
            catch (Exception e)
            {
                // The message text and the exception are both passed, so the stack trace of the
                // ignored failure is still kept in the log.
                logger.warn("Ignored Exception at closeDevice(): "+e.getMessage(), e);
            }
        }
        


        
        public void displayCharacter(byte[] data) throws IllegalStateException, IllegalArgumentException, IOException {

            try
            {
                // The byte array is logged only as its length: a five-byte array appears as
                // byte[5] and a null array as null, so display content does not reach the log. The
                // StringBuffer is assembled before the logger is called, so its cost is paid even
                // when the debug entry is later discarded.
                logger.debug(new StringBuffer("displayCharacter(data=").append(tostring(data, true)).append(") called"));
                vfd.displayCharacter(data);
                logger.debug("displayCharacter(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("displayCharacter()", e);
            }
        }



        
        public void displayCharacter(byte[] data, CharacterSet characterSet) throws IllegalStateException, IllegalArgumentException, IOException {

            try
            {
                // A null characterSet makes toString throw NullPointerException here, before the
                // implementation is reached. The catch block treats it as an unexpected type, so
                // the caller receives a RuntimeException wrapping it rather than an
                // IllegalArgumentException.
                logger.debug(new StringBuffer("displayCharacter(data=").append(tostring(data, true)).append(",charSet=")
                        .append(characterSet.toString()).append(") called"));
                vfd.displayCharacter(data, characterSet);
                logger.debug("displayCharacter(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("displayCharacter()", e);
            }
        }



        
        public void backspace() throws IllegalStateException, IOException {

            try
            {
                // Operations without parameters log fixed text. The same called and returns
                // pairing as in the other methods lets the log show which step was in progress
                // when a failure occurred.
                logger.debug("backspace() called");
                vfd.backspace();
                logger.debug("backspace() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("backspace()", e);
            }
        }



        
        public void horizontalTab() throws IllegalStateException, IOException {

            try
            {
                // Like backspace, this only forwards and logs; all exception handling is left to
                // the shared helper, so the rules for which exceptions surface unchanged are the
                // same for every operation.
                logger.debug("horizontalTab() called");
                vfd.horizontalTab();
                logger.debug("horizontalTab() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("horizontalTab()", e);
            }
        }



        
        public void lineFeed() throws IllegalStateException, IOException {

            try
            {
                logger.debug("lineFeed() called");
                vfd.lineFeed();
                logger.debug("lineFeed() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("lineFeed()", e);
            }
        }



        
        public void moveCursorHome() throws IllegalStateException, IOException{

            try
            {
                // If the forwarded call throws, the returns entry is skipped and the warn entry
                // from the helper follows the called entry directly.
                logger.debug("moveCursorHome() called");
                vfd.moveCursorHome();
                logger.debug("moveCursorHome() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("moveCursorHome()", e);
            }
        }



        
        public void carriageReturn() throws IllegalStateException, IOException {

            try
            {
                logger.debug("carriageReturn() called");
                vfd.carriageReturn();
                logger.debug("carriageReturn() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("carriageReturn()", e);
            }
        }



        
        public void moveCursorToPosition(int x, int y) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // Coordinates are logged exactly as passed, before any range check the
                // implementation may apply. If a pair such as x=-1,y=0 is rejected, the log shows
                // the called entry followed by the warn entry for the resulting exception.
                logger.debug(new StringBuffer("moveCursorToPosition(x=").append(x).append(",y=").append(y).append(") called"));
                vfd.moveCursorToPosition(x,y);
                logger.debug("moveCursorToPosition(...) returns");
                }
            catch (Exception e)
            {
                logAndRethrowException("moveCursorToPosition()", e);
            }
        }



        
        public void clearDisplay() throws IllegalStateException, IOException {

            try
            {
                // Parameterless like backspace; this method and its log text differ from the
                // others only in the operation name.
                logger.debug("clearDisplay() called");
                vfd.clearDisplay();
                logger.debug("clearDisplay() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("clearDisplay()", e);
            }
        }



        
        public void setCursorVisible(boolean isVisible) throws IllegalStateException, IOException {

            try
            {
                // The boolean is appended as text, so a call hiding the cursor logs
                // setCursorVisible(false) called.
                logger.debug(new StringBuffer("setCursorVisible(").append(isVisible).append(") called"));
                vfd.setCursorVisible(isVisible);
                logger.debug("setCursorVisible(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setCursorVisible()", e);
            }
        }



        
        public void initializeDisplay() throws IllegalStateException, IOException {

            try
            {
                logger.debug("initializeDisplay() called");
                vfd.initializeDisplay();
                logger.debug("initializeDisplay() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("initializeDisplay()", e);
            }
        }



        
        public void setDownloadRegisterEnabled(boolean isEnabled) throws IllegalStateException, IOException {

            try
            {
                // The boolean is appended as true or false, in the same style as the other on/off
                // switches.
                logger.debug(new StringBuffer("setDownloadRegisterEnabled(").append(isEnabled).append(") called"));
                vfd.setDownloadRegisterEnabled(isEnabled);
                logger.debug("setDownloadRegisterEnabled(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setDownloadRegisterEnabled()", e);
            }
        }



        
        public void downloadCharacterDefinitions(int firstCharacterCode, int lastCharacterCode,byte[][] characterDefinitions) throws IllegalStateException, IllegalArgumentException, IOException {

            try
            {
                // Only the range bounds and the shape of the definitions are logged. With
                // first=32, last=34 and three rows of five bytes, the entry reads
                // characterDefinitions=byte[3][5]. The bounds are not compared with the row count
                // here; that is left to the implementation.
                logger.debug(new StringBuffer("downloadCharacterDefinitions(firstCharacterCode=")
                        .append(firstCharacterCode).append(", lastCharacterCode=").append(lastCharacterCode)
                        .append(", characterDefinitions=").append(tostring(characterDefinitions, false))
                        .append(") called"));
                vfd.downloadCharacterDefinitions(firstCharacterCode, lastCharacterCode, characterDefinitions);
                logger.debug("downloadCharacterDefinitions(...) returns");
                }
            catch (Exception e)
            {
                logAndRethrowException("downloadCharacterDefinitions()", e);
            }
        }



        
        public void deleteCharacterDefinition(int characterCode) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The code is logged as a plain decimal number exactly as the caller passed it.
                logger.debug(new StringBuffer("deleteCharacterDefinition(characterCode=").append(characterCode)
                        .append(") called"));
                vfd.deleteCharacterDefinition(characterCode);
                logger.debug("deleteCharacterDefinition(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("deleteCharacterDefinition()", e);
            }
        }



        
        public void setInternationalFontSet(FontSet fontSet) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The argument's toString is logged. A null fontSet fails on this line with a
                // NullPointerException that surfaces wrapped in a RuntimeException, and the
                // implementation is never called.
                logger.debug(new StringBuffer("setInternationalFontSet(").append(fontSet.toString()).append(") called"));
                vfd.setInternationalFontSet(fontSet);
                logger.debug("setInternationalFontSet(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setInternationalFontSet()", e);
            }
        }



        
        public void setCharacterSet(CharacterSet characterSet) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The same null rule as setInternationalFontSet applies: a null characterSet fails
                // while the log text is being built, before delegation.
                logger.debug(new StringBuffer("setCharacterSet(").append(characterSet.toString()).append(") called"));
                vfd.setCharacterSet(characterSet);
                logger.debug("setCharacterSet(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setCharacterSet()", e);
            }
        }



        
        public void setDisplayMode(DisplayMode displayMode) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // A null displayMode fails while the log text is being built, and the caller
                // receives a RuntimeException instead of reaching the implementation.
                logger.debug(new StringBuffer("setDisplayMode(").append(displayMode.toString()).append(") called"));
                vfd.setDisplayMode(displayMode);
                logger.debug("setDisplayMode(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setDisplayMode()", e);
            }
        }



        
        public void setHorizontalScrollSpeed(int speed) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The interface names this parameter speed_ms. The value is passed through
                // unchanged, so the log shows the same number the implementation receives.
                logger.debug(new StringBuffer("setHorizontalScrollSpeed(speed=").append(speed).append(") called"));
                vfd.setHorizontalScrollSpeed(speed);
                logger.debug("setHorizontalScrollSpeed(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setHorizontalScrollSpeed()", e);
            }
        }



        
        public void setReverseModeEnabled(boolean isEnabled) throws IllegalStateException, IOException {

            try
            {
                // Logged in the same true or false form as the other boolean switches.
                logger.debug(new StringBuffer("setReverseModeEnabled(").append(isEnabled).append(") called"));
                vfd.setReverseModeEnabled(isEnabled);
                logger.debug("setReverseModeEnabled(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setReverseModeEnabled()", e);
            }
        }



        
        public void setWriteMixtureMode(MixtureDisplayMode mixtureDisplayMode) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // A null mixtureDisplayMode fails here before forwarding, for the same reason as
                // the other object-typed setters.
                logger.debug(new StringBuffer("setWriteMixtureMode(").append(mixtureDisplayMode.toString())
                        .append(") called"));
                vfd.setWriteMixtureMode(mixtureDisplayMode);
                logger.debug("setWriteMixtureMode(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setWriteMixtureMode()", e);
            }
        }



        
        public void setBrightnessLevel(int level) throws IllegalStateException, IOException {

            try
            {
                // This method declares no IllegalArgumentException, but the helper still rethrows
                // one unchanged if the implementation raises it, because it is unchecked.
                logger.debug(new StringBuffer("setBrightnessLevel(level=").append(level).append(") called"));
                vfd.setBrightnessLevel(level);
                logger.debug("setBrightnessLevel(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setBrightnessLevel()", e);
            }
        }



        
        public void wait(int milliSeconds) throws IllegalStateException, IOException {

            try
            {
                // The decorator's own method overloads the wait methods inherited from Object.
                logger.debug(new StringBuffer("wait(").append(milliSeconds).append(") called"));
                // An int argument selects the interface's wait(int) over Object.wait(long),
                // because int is the more specific parameter type. This line therefore forwards to
                // the display operation rather than to the monitor wait inherited from Object.
                vfd.wait(milliSeconds);
                logger.debug("wait(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("wait()", e);
            }
        }



        
        public void scrollDisplay(int displayScreenShift, int repetitions, int scrollSpeed_ms) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // All three numbers are logged under their parameter names in declaration order;
                // for example, a shift of 1 with 3 repetitions at 100 ms logs
                // displayScreenShift=1, repetitions=3, scrollSpeed_ms=100.
                logger.debug(new StringBuffer("scrollDisplay(displayScreenShift=").append(displayScreenShift)
                        .append(", repetitions=").append(repetitions).append(", scrollSpeed_ms=").append(scrollSpeed_ms)
                        .append(") called"));
                vfd.scrollDisplay(displayScreenShift, repetitions, scrollSpeed_ms);
                logger.debug("scrollDisplay(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("scrollDisplay()", e);
            }
        }



        
        public void blinkDisplay(int blinkPattern, int normalDisplayTime_ms, int reverseDisplayTime_ms, int repititions) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // Each of the four numbers is labelled with its parameter name, for example
                // blinkDisplay(blinkPattern=1, normalDisplayTime_ms=500,
                // reverseDisplayTime_ms=500, repititions=2) called.
                logger.debug(new StringBuffer("blinkDisplay(blinkPattern=").append(blinkPattern)
                        .append(", normalDisplayTime_ms=").append(normalDisplayTime_ms)
                        .append(", reverseDisplayTime_ms=").append(reverseDisplayTime_ms).append(", repititions=")
                        .append(repititions).append(") called"));
                vfd.blinkDisplay(blinkPattern, normalDisplayTime_ms, reverseDisplayTime_ms, repititions);
                logger.debug("blinkDisplay(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("blinkDisplay()", e);
            }
        }



        
        public void screenSaver(ScreenSaverMode screenSaverMode) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // A null screenSaverMode fails while the log text is being built, before
                // delegation, and surfaces wrapped in a RuntimeException.
                logger.debug(new StringBuffer("screenSaver(").append(screenSaverMode.toString()).append(") called"));
                vfd.screenSaver(screenSaverMode);
                logger.debug("screenSaver(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("screenSaver()", e);
            }
        }



        
        public void powerOff() throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // Power switching is logged at debug level, unlike openDevice and closeDevice,
                // which use info.
                logger.debug("powerOff() called");
                vfd.powerOff();
                logger.debug("powerOff() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("powerOff()", e);
            }
        }



        
        public void powerOn() throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                logger.debug("powerOn() called");
                vfd.powerOn();
                logger.debug("powerOn() returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("powerOn()", e);
            }
        }



        
        public void displayImage(int x, int y, byte[] imageData) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The first two values are labelled x and y in the entry, although the interface
                // names them width_bytes and height_lines. The image bytes are reduced to their
                // count, so a 128-byte image is logged as byte[128].
                logger.debug(new StringBuffer("displayImage(x=").append(x).append(", y=").append(y)
                        .append(", imageData=").append(tostring(imageData, false)).append(") called"));
                vfd.displayImage(x, y, imageData);
                logger.debug("displayImage(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("displayImage()", e);
            }
        }



        
        public void setCharacterWidthMode(CharacterWidthMode characterWidthMode) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // A null characterWidthMode fails while the log text is being built, before
                // delegation, in the same way as the other object arguments.
                logger.debug(new StringBuffer("setCharacterWidthMode(").append(characterWidthMode.toString())
                        .append(") called"));
                vfd.setCharacterWidthMode(characterWidthMode);
                logger.debug("setCharacterWidthMode(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setCharacterWidthMode()", e);
            }
        }



        
        public void setFontSize(int x, int y) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The entry labels the values x and y, while the interface names them sizeX and
                // sizeY; they are forwarded in the same order.
                logger.debug(new StringBuffer("setFontSize(x=").append(x).append(", y=").append(y).append(") called"));
                vfd.setFontSize(x, y);
                logger.debug("setFontSize(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setFontSize()", e);
            }
        }



        
        public void setCurrentWindow(int windowNumber) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The window number is logged as given; whether it refers to a defined window is
                // left to the implementation.
                logger.debug(new StringBuffer("setCurrentWindow(windowNumber=").append(windowNumber).append(") called"));
                vfd.setCurrentWindow(windowNumber);
                logger.debug("setCurrentWindow(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("setCurrentWindow()", e);
            }
        }



        
        public void defineUserWindow(int windowNumber, int x, int y, int xlen, int ylen) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // All five numbers go into one entry in declaration order. Defining window 1 at
                // 0,0 with size 20 by 2 logs windowNumber=1, x=0, y=0, xlen=20, ylen=2.
                logger.debug(new StringBuffer("defineUserWindow(windowNumber=").append(windowNumber).append(", x=")
                        .append(x).append(", y=").append(y).append(", xlen=").append(xlen).append(", ylen=")
                        .append(ylen).append(") called"));
                vfd.defineUserWindow(windowNumber, x, y, xlen, ylen);
                logger.debug("defineUserWindow(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("defineUserWindow()", e);
            }
        }



        
        public void undefineUserWindow(int windowNumber) throws IllegalStateException, IllegalArgumentException, IOException{

            try
            {
                // The number is logged without a label, so undefining window 1 appears as
                // undefineUserWindow(1) called.
                logger.debug(new StringBuffer("undefineUserWindow(").append(windowNumber).append(") called"));
                vfd.undefineUserWindow(windowNumber);
                logger.debug("undefineUserWindow(...) returns");
            }
            catch (Exception e)
            {
                logAndRethrowException("undefineUserWindow()", e);
            }
        }
        
        
        
        // --------------------------------------------------------------------

        /**
         * Converts an array of bytes to a String representation suitable for log-entries.
         *
         * @param data the bytes to print
         * @return a String containing a possible filtered representation suitable for log-messages
         */
        private CharSequence tostring( byte[] data, boolean allDetails) {
            // Returns the text null instead of throwing, so logging a null argument never fails in
            // this helper. Otherwise only the length is reported: a 5-byte array becomes byte[5].
            if(data ==null) return "null";
            return new StringBuffer("byte[").append(data.length).append("]");
        }

        /**
         * Converts an array of arrays of of bytes to a String representation suitable for log-entries.
         *
         * @param data the bytes to print
         * @return a String containing a possible filtered representation suitable for log-messages
         */
        private CharSequence tostring(byte[][] data, boolean allDetails) {
            // A null outer array yields the text null instead of throwing, mirroring the
            // one-dimensional helper.
            if(data ==null) return "null";
            // The second dimension is taken from the first row only, so rows of different lengths
            // are all reported with that one length; an empty outer array is reported with 0.
            return new StringBuffer("byte[").append(data.length).append("][").append(data.length == 0 ? 0 : data[0].length).append("]");
        }


        /**
         * Log and rethrowing this exception. This is the central place to deal with for Exceptions
         * possibly thrown by the decorated instance.
         *
         * @param methodName The methodName to print the log entry
         * @param e the Exception to handle
         * @throws IOException to rethrow
         * @throws IllegalArgumentException to rethrow
         * @throws IllegalStateException to rethrow
         */
        private void logAndRethrowException( String methodName, Exception e ) throws IOException, IllegalArgumentException, IllegalStateException {
            // The warn entry carries the method name and the exception itself. The full stack
            // trace therefore reaches the log even when the exception is wrapped further down.
            logger.warn("Exception at "+methodName+": "+e.getMessage(), e);

            // Rethrow the declared exception types, wrap everything else in a RuntimeException
            if( e instanceof IOException )  {
                // Casting rethrows the same object, so the caller sees the original message and
                // stack trace.
                throw (IOException)e;
            } else if( e instanceof IllegalArgumentException )  {
                throw (IllegalArgumentException)e;
            } else if( e instanceof IllegalStateException )  {
                throw (IllegalStateException)e;
            } else {
                // Reached for every other type, including unchecked ones such as
                // NullPointerException and anything the logger itself threw inside the try block.
                // The original exception becomes the cause, so getCause() recovers it.
                throw new RuntimeException("Unexpected Exception ",e);
            }
        }


    }



    
    // ----------------------------------------------------------

    /**
     * Interface to control a Noritake Itron VFD.
     */
    public static interface INoritakeItronVfDisplay
    {

        
        /**
         * Every method here declares IllegalStateException and IOException except closeDevice,
         * which declares nothing. That difference is why the decorator swallows close failures
         * instead of rethrowing them.
         */
        public abstract void openDevice()
                throws IllegalStateException, IOException;

        
        /**
         * With no exceptions declared, implementations can signal close failures only through
         * unchecked exceptions.
         */
        public abstract void closeDevice();

        
        public abstract void displayCharacter(byte data[])
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        /**
         * Overload of displayCharacter that also takes a CharacterSet. The decorator logs that set
         * with toString, so a null value fails there before reaching the implementation.
         */
        public abstract void displayCharacter(byte data[], CharacterSet characterSet)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void backspace()
                throws IllegalStateException, IOException;

        
        public abstract void horizontalTab()
                throws IllegalStateException, IOException;

        
        public abstract void lineFeed()
                throws IllegalStateException, IOException;

        
        public abstract void moveCursorHome()
                throws IllegalStateException, IOException;

        
        public abstract void carriageReturn()
                throws IllegalStateException, IOException;

        
        public abstract void moveCursorToPosition(int x, int y) throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void clearDisplay()
                throws IllegalStateException, IOException;

        
        public abstract void setCursorVisible(boolean isVisible)
                throws IllegalStateException, IOException;

        
        public abstract void initializeDisplay()
                throws IllegalStateException, IOException;

        
        public abstract void setDownloadRegisterEnabled(boolean isEnabled)
                throws IllegalStateException, IOException;

        
        /**
         * The bounds and the two-dimensional array are handed over as given. The decorator logs
         * the array's shape from its first row only.
         */
        public abstract void downloadCharacterDefinitions(int firstCharacterCode, int lastCharacterCode, byte characterDefinitions[][])
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void deleteCharacterDefinition(int characterCode) throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void setInternationalFontSet(FontSet fontSet)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void setCharacterSet(CharacterSet characterSet)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void setDisplayMode(DisplayMode displayMode)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        /**
         * The decorator names this parameter speed and passes it through unchanged.
         */
        public abstract void setHorizontalScrollSpeed(int speed_ms)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void setReverseModeEnabled(boolean isEnabled)
                throws IllegalStateException, IOException;

        
        public abstract void setWriteMixtureMode(MixtureDisplayMode mixtureDisplayMode)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void setBrightnessLevel(int level)
                throws IllegalStateException, IOException;

        
        /**
         * Named like Object.wait but with an int parameter, so it is an overload, not an override.
         * Calls with an int argument resolve to this method.
         */
        public abstract void wait(int milliSeconds)
                throws IllegalStateException, IOException;

        
        public abstract void scrollDisplay(int displayScreenShift, int repetitions, int scrollSpeed_ms)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void blinkDisplay(int blinkPattern, int normalDisplayTime_ms, int reverseDisplayTime_ms, int repititions)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void screenSaver(ScreenSaverMode screenSaverMode)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void powerOff()
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void powerOn()
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        /**
         * The decorator labels the first two values x and y in its log, although they are named
         * width_bytes and height_lines here.
         */
        public abstract void displayImage(int width_bytes, int height_lines, byte imageData[])
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void setCharacterWidthMode(CharacterWidthMode characterWidthMode)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        /**
         * The decorator logs these two values as x and y.
         */
        public abstract void setFontSize(int sizeX, int sizeY)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void setCurrentWindow(int windowNumber)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        /**
         * Window position and size are passed together with the window number. The decorator logs
         * all five values in this order.
         */
        public abstract void defineUserWindow(int windowNumber, int x, int y, int xlen, int ylen)
                throws IllegalStateException, IllegalArgumentException, IOException;

        
        public abstract void undefineUserWindow(int windowNumber)
                throws IllegalStateException, IllegalArgumentException, IOException;

    }
}
