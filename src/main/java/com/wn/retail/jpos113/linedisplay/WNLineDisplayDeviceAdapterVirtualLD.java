/*
 * Stands in for a physical line display with a Swing window, VirtualDisplaySwing, and answers the
 * adapter calls made by WNLineDisplay. setWNLineDisplayBackReference must come first, because it
 * supplies the logger that almost every method uses. openCategorySpecific then reads position,
 * size, font, colors and window flags from the service configuration and builds the window; before
 * that, display, rows, columns and supportedScreenModes hold no usable values. Enable shows the
 * window, disable hides it unless displayVisibleAfterDisable is ON, and close closes it. Text and
 * clear calls go straight to the window and are logged rather than thrown when they fail; the
 * capability getters report a Unicode-only device with no blink, brightness, cursor, reverse or
 * descriptors.
 */
package com.wn.retail.jpos113.linedisplay;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.awt.HeadlessException;
import java.util.Arrays;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/**
 * Virtual LineDisplay device adapter.
 */
public final class WNLineDisplayDeviceAdapterVirtualLD implements IWNLineDisplayDeviceAdapter 
{
    private static final String BACKGROUND_COLOR_192_192_192 =       "192,192,192";
    private static final String FOREGROUND_COLOR_ZERO =              "0,0,0"      ;
    /**
     * Only DISP_CS_UNICODE, the value returned by getCapCharacterSet and initalCharacterSet; these
     * three must stay in step.
     */
    private static final int[] SUPPORTED_CHARACTER_SETS = new int[] { LineDisplayConst.DISP_CS_UNICODE };
    private static       String physicalDeviceName = "WNVirtualLineDisplay";
    /**
     * This device's own modes; it stays null until openCategorySpecific runs.
     */
    private              String[   ] supportedScreenModes;
    
    private              WNLogger                log = null;
    private              WNLineDisplay.BackReference  wnLineDisplay = null;
    
    /**
     * Takes the logger from the back reference, so this call has to precede any method that logs;
     * openCategorySpecific later replaces log with a logger named after the logical device.
     */
    @Override
    public void setWNLineDisplayBackReference( WNLineDisplay.BackReference backRef )
    {
        wnLineDisplay = backRef;
        log = wnLineDisplay.logger();
    }
    
    private              boolean characterMappingEnabled = false;
    private              VirtualDisplaySwing display;
    private              int     xPos;
    private              int     yPos;
    private              int     rows;
    private              int     columns;
    private              boolean alwaysOnTop;
    private              String  backgroundColor = BACKGROUND_COLOR_192_192_192;
    private              String  foregroundColor = FOREGROUND_COLOR_ZERO;
    private              String  fontFamily = "DialogInput";
    private              int     fontSize = 22;
    private              boolean bold = false;
    private              boolean italic = false;
    private              int     outerBorderSize = 10;
    private              int     innerBorderSize = 10;
    private              boolean centerScreen = false;
    private              boolean displayVisibleAfterDisable;
    private              String loggerBaseName;                       
    
    @Override
    public void changeDescriptor(
            int descriptor, 
            int attribute ) throws JposException 
    {
        // Logs through the back reference's logger, not the field log, so after open this message
        // does not go to the per-device logger.
        wnLineDisplay.logger().debug("no changeDescriptor");
    }

    @Override
    public void changeDeviceBrightness(
            int newValue ) throws JposException 
    {
        log.debug("no changeDeviceBrightness");
    }


    @Override
    public void clearDescriptors() throws JposException 
    {
        log.debug("no clearDescriptors");
    }

    @Override
    public void clearOnRow(int displayRow, int startColumnOnDisplay, int endColumnOnDisplay) throws JposException 
    {
        // Any exception from the window, including one raised because display was never built, is
        // caught and logged here, so the caller never gets a JposException from this method.
        try
        {
            log.debug("clearOnRow: displayRow[%d] startColumnOnDisplay[%d] endColumnOnDisplay[%d].", 
                    displayRow, startColumnOnDisplay, endColumnOnDisplay );
            display.clearOnRow(displayRow, startColumnOnDisplay, endColumnOnDisplay);
        }
        catch( Exception e )
        {
            log.error("call to com.wn.retail.jpos113.linedisplay.VirtualDisplaySwing.clearOnRow(int, int, int) failed", e);
        }
    }

    @Override
    public void clearOnColumn(int displayColumn, int startRowOnDisplay, int endRowOnDisplay) throws JposException 
    {
        try 
        {        
            // Forwards unchanged; as with clearOnRow, failures are only logged.
            display.clearOnColumn(displayColumn, startRowOnDisplay, endRowOnDisplay);
        } 
        catch (Exception e) 
        {
            log.error("call to com.wn.retail.jpos113.linedisplay.VirtualDisplaySwing.clearOnColumn(int, int, int) failed", e);
        }
    }

    @Override
    public void displayOnRow( int displayRow, int startColumn, char[] characters) throws JposException 
    {
        try
        {
            // The window takes the column before the row, the reverse of this method's parameter
            // order.
            display.setCharacters(startColumn, displayRow, characters );
        }
        catch( Exception e )
        {
            log.error("call to com.wn.retail.jpos113.linedisplay.VirtualDisplaySwing.setCharacters(int, int, char[]) failed", e);
        }
    }
    
    @Override
    public void displayOnRow(
            int displayRow, 
            int startColumn, 
            char[] characters, 
            int attribute ) throws JposException 
    {
        try
        {
            // The attribute is set on the whole row first, so the characters written next are
            // drawn with it; if setRowAttributes throws, the characters are not written.
            display.setRowAttributes( displayRow, attribute );
            display.setCharacters(startColumn, displayRow, characters );
        }
        catch( Exception e )
        {
            log.error("call to one of com.wn.retail.jpos113.linedisplay.VirtualDisplaySwing methods failed", e);
        }
    }

    @Override
    public void displayOnColumn(
        int column, 
        int displayStartRow, 
        char[] characters ) throws JposException 
    {
        try
        {
            display.setCharactersOnColumn(column, displayStartRow, characters);
        }
        catch( Exception e )
        {
            log.error( "call to one of com.wn.retail.jpos113.linedisplay.VirtualDisplaySwing.setCharactersOnColumn(int, int, char[]) failed", e);
        }
    }
    
    /**
     * Does nothing: only one screen mode, rows x columns, is offered, so there is no other mode to
     * switch to.
     */
    @Override
    public void changeScreenModeTo(
            int modeIndex ) throws JposException 
    {
    }


    @Override
    public int changeBlinkRate( int newValue ) throws JposException 
    {
        // Matches getCapBlinkRate returning false: every call fails with JPOS_E_ILLEGAL.
        throw new JposException( JposConst.JPOS_E_ILLEGAL, "not supported" );
    }
    
    @Override
    public int initialCursorType()
    {
        return LineDisplayConst.DISP_CT_NONE;
    }
    
    @Override
    public WNLineDisplay.IViewPort createViewPort(
            int vpDspStartRow, 
            int vpDspStartColumn, 
            int vpNumberRows, 
            int vpNumberColumns) 
    {
        log.debug("createViewPort not implemented");
        
        // Returns null for every argument set; no viewport object is built.
        return null;
    }

    @Override
    public void turnCharSetMappingOn()
    {
        // The flag set here is read only by applyCharSetMappingFor, where it decides whether a
        // debug line is written.
        if( characterMappingEnabled == false )
        {
            characterMappingEnabled = true;
        }
    }
    
    @Override
    public void turnCharSetMappingOff()
    {   
        if( characterMappingEnabled == true )
        {
            characterMappingEnabled = false;
        }
    }
    
    
    @Override
    public void applyCharSetMappingFor( final int characterSet )
    {
        // No conversion happens; text reaches the window as Java chars, matching the Unicode-only
        // character set.
        if (characterMappingEnabled) 
        {
            log.debug("characterMappingEnabled = %b", characterMappingEnabled);
        }
    }

    @Override
    public void changeCursorType(
        int cursorType ) 
    {
        log.debug("changeCursorType not implemented");
    }


    @Override
    public void clearDisplay() throws JposException 
    {
        try
        {
            display.clearScreen();
        }
        catch( Exception e )
        {
            log.error("call to one of com.wn.retail.jpos113.linedisplay.VirtualDisplaySwing.clearScreen() failed", e);
        }
    }

    @Override
    public List<DirectIOCommandDescriptor> directIO999()
    {
        // Returns null rather than a list, so no DirectIO commands are described.
        return null;
    }
    
    @Override
    public void directIO( int command, int[] data, Object object ) throws JposException 
    {
        throw new JposException( JposConst.JPOS_E_ILLEGAL, "not supported" );
    }

    /**
     * checkHealth Interactive is not supported.
     */
    @Override
    public String checkHealthInteractive() throws JposException 
    {
        throw new JposException( JposConst.JPOS_E_ILLEGAL, "not supported" );
    }

    
    /**
     * checkHealth External is not supported.
     */
    @Override
    public String checkHealthExternal() throws JposException 
    {
        throw new JposException( JposConst.JPOS_E_ILLEGAL, "not supported" );
    }


    @Override
    public String checkHealthInternal() throws JposException 
    {
        // Reports success without querying the window.
        return "Successful";
    }


    @Override
    public void releaseCategorySpecific() throws JposException 
    {
        log.debug("release device displayVisibleAfterDisable = %b", displayVisibleAfterDisable) ;
        // When the flag is OFF, disable has already hid the window, so it is closed here only when
        // it was kept visible after disable.
        if( displayVisibleAfterDisable )
        {
            display.close();
        }
    }


    @Override
    public void claimCategorySpecific(
            int timeout) throws JposException 
    {
    }

    @Override
    public void closeCategorySpecific() throws JposException 
    {
        log.debug("close device");
        // Closes the window regardless of displayVisibleAfterDisable.
        display.close();
    }

    @Override
    public void openCategorySpecific(
            final String logicalDeviceName, 
            final OSServiceConfiguration deviceConfiguration ) throws JposException 
    {
        log.debug("open Virtual LineDisplay device");
        // For a logical name "LD1" this gives "LineDisplay.LD1"; the same name goes to the
        // window's constructor below.
        loggerBaseName = "LineDisplay." + logicalDeviceName;
        log = WNLoggerFactory.getLogger(loggerBaseName, WNLineDisplayDeviceAdapterVirtualLD.class.getSimpleName() );
        
        String configurationValue;
        
        configurationValue = deviceConfiguration.getMandatoryStringValue("xPositionVD");        
        // Integer.parseInt throws an unchecked NumberFormatException for a non-numeric value,
        // which leaves this method without being turned into a JposException.
        xPos = Integer.parseInt( configurationValue );  
        log.info("xPositionVD = %d", xPos);
            
        configurationValue = deviceConfiguration.getMandatoryStringValue("yPositionVD");        
        yPos = Integer.parseInt( configurationValue );
        log.info("yPositionVD = %d", yPos );
        
        configurationValue = deviceConfiguration.getMandatoryStringValue("rows");        
        rows = Integer.parseInt( configurationValue );  
        log.info("rows = %d", rows );
        
        // The key is read as spelled here, "colonms", so a configuration must use that spelling.
        configurationValue = deviceConfiguration.getMandatoryStringValue("colonms");        
        columns = Integer.parseInt( configurationValue );
        log.info("colonms = %d", columns );
        // Exactly one mode, built from the configured size: rows 2 and columns 20 give "2x20".
        supportedScreenModes = new String[1];
        supportedScreenModes[0] = rows + "x" + columns;
        log.info("supportedScreenModes = %s", Arrays.toString( supportedScreenModes ) );
        
        fontFamily = deviceConfiguration.getMandatoryStringValue("fontFamily");                      
        log.info("fontFamily = %s", fontFamily );
        fontSize = Integer.parseInt( deviceConfiguration.getMandatoryStringValue("fontSize") );         
        log.info("fontSize = %d", fontSize );
        
        // Reset before reading so a reopen with OFF does not keep an earlier true; only ON in any
        // case gives true, e.g. "on" is true and "yes" is false.
        bold = false;
        configurationValue = deviceConfiguration.getMandatoryStringValue("bold");                      
        if (configurationValue.equalsIgnoreCase("ON")) {
            bold = true;
        }
        log.info("bold = %b", bold );
        
        italic = false;
        configurationValue = deviceConfiguration.getMandatoryStringValue("italic");                      
        if (configurationValue.equalsIgnoreCase("ON")) {
            italic = true;
        }
        log.info("italic = %b", italic );
        
        // The defaults show the color format as three comma-separated components, e.g.
        // "192,192,192".
        backgroundColor = deviceConfiguration.getOptionalValue("backgroundColor", BACKGROUND_COLOR_192_192_192 );             // optional property with default value
        log.info("backgroundColor = %s", backgroundColor );
        foregroundColor = deviceConfiguration.getOptionalValue("foregroundColor", FOREGROUND_COLOR_ZERO        );             // optional property with default value
        log.info("foregroundColor = %s", foregroundColor );
        
        // fall back to BColor / FColor if the colors above are empty
        if( backgroundColor.isEmpty() )
        {
            backgroundColor = deviceConfiguration.getOptionalValue("BColor", BACKGROUND_COLOR_192_192_192 );             // optional property with default value
            log.info("BColor = %s", backgroundColor );
        }
        if( foregroundColor.isEmpty() )
        {
            foregroundColor = deviceConfiguration.getOptionalValue("FColor", FOREGROUND_COLOR_ZERO        );             // optional property with default value
            log.info("FColor = %s", foregroundColor );
        }
        
        // The current field value is the default, so on first open it is 10, while on a reopen
        // without the key the value from the previous open is kept.
        outerBorderSize = deviceConfiguration.getOptionalValue("outsideBorderSize", outerBorderSize);         // optional property with default value
        log.info("outsideBorderSize = %d", outerBorderSize );
        innerBorderSize = deviceConfiguration.getOptionalValue("insideBorderSize" , innerBorderSize);         // optional property with default value
        log.info("insideBorderSize = %d", innerBorderSize );
        
        centerScreen = false;
        // Unlike alwaysOnTop below, which is mandatory, centerScreen falls back to OFF when
        // absent.
        configurationValue = deviceConfiguration.getOptionalValue("centerScreen", "OFF");                      // optional property with default value
        if (configurationValue.equalsIgnoreCase("ON")) {
            centerScreen = true;
        }
        log.info("centerScreen = %b", centerScreen );
      
        alwaysOnTop = false;
        configurationValue = deviceConfiguration.getMandatoryStringValue("alwaysOnTop");                      
        if (configurationValue.equalsIgnoreCase("ON")) {
            alwaysOnTop = true;
        }
        log.info("alwaysOnTop = %b", alwaysOnTop );
       
        configurationValue = deviceConfiguration.getOptionalValue("displayVisibleAfterDisable", "OFF"); 
        displayVisibleAfterDisable = false;   
        // Only ON in any case keeps the window shown after disable; the flag also steers
        // releaseCategorySpecific and is passed to the window.
        if (configurationValue.equalsIgnoreCase("ON")) 
        {
            displayVisibleAfterDisable = true;
        }
        log.info("displayVisibleAfterDisable = %b", displayVisibleAfterDisable );
           
        try
        {
            // call the constructor
            display = new VirtualDisplaySwing(
                    xPos,
                    yPos,
                    rows,
                    columns,
                    fontFamily,
                    fontSize,
                    bold,
                    italic,
                    outerBorderSize,
                    innerBorderSize,
                    backgroundColor,
                    foregroundColor,
                    alwaysOnTop,
                    displayVisibleAfterDisable,
                    centerScreen,
                    loggerBaseName
                    );
        }
        catch( HeadlessException e ) 
        {
            // A JVM with no screen cannot build the window, so open fails with JPOS_E_FAILURE
            // carrying the cause; display then keeps its earlier value, null on a first open.
            throw new JposException(
                    JposConst.JPOS_E_FAILURE, 
                    "JVM is running headless and is not able to show a window: ", 
                    e);
        }
    }
    
    @Override
    public String physicalDeviceDescription()
    {
        // Fixed text, independent of the configuration.
        final String descr = "Wincor Nixdorf Virtual Line Display";
        
        log.debug("physicalDeviceDescription = %s", descr);
        
        return descr;
    }

    @Override
    public String physicalDeviceName() 
    { 
        log.debug("physicalDeviceName = %s", physicalDeviceName);
        
        // Taken from a static field, so every instance reports the same name.
        return physicalDeviceName; 
    }

    @Override
    public void disableDeviceSpecific() throws JposException 
    {
        log.debug("disable device: displayVisibleAfterDisable = %b", displayVisibleAfterDisable);
        // The if has no braces, so it governs the whole try statement: with the flag ON neither
        // the hide nor its error logging runs.
        if( displayVisibleAfterDisable == false )
        try
        {
            display.setVisible( false );
        }
        catch( Exception e )
        {
            log.error("call to java.awt.Window.setVisible(boolean) failed", e);
        }
    }

    @Override
    public void enableDeviceSpecific(boolean powerNotifyEnabled) throws JposException 
    {
        try
        {
            log.debug("calling showGUI()");
            // Shown on every enable; powerNotifyEnabled is ignored, consistent with
            // getCapPowerReporting returning JPOS_PR_NONE.
            display.showGUI() ;
        }
        catch( Exception e )
        {
            log.error("call to com.wn.retail.jpos113.linedisplay.VirtualDisplaySwing.showGUI() failed", e);
        }
    }

    @Override
    public int getCapPowerReporting() 
    { 
        // No power state can be reported for a window.
        final int capPowerReporting = JposConst.JPOS_PR_NONE;
        
        log.debug("getCapPowerReporting = %d.", capPowerReporting);
        
        return capPowerReporting; 
    }

    @Override
    public int getCapBlink() 
    { 
        final int capBlink = LineDisplayConst.DISP_CB_NOBLINK;
        
        log.debug("getCapBlink = %d.", capBlink);
        return capBlink; 
    }

    @Override
    public boolean getCapBlinkRate() 
    { 
        final boolean capBlinkRate = false;
        
        log.debug("getCapBlinkRate = %b.", capBlinkRate);
        
        return (capBlinkRate); 
    }

    @Override
    public boolean getCapBrightness() 
    { 
        final boolean capBrightness = false;
        
        log.debug("getCapBrightness = %b.", capBrightness);
        
        return (capBrightness); 
    }

    @Override
    public int getCapReverse() 
    { 
        // Reverse video is not offered, so no reverse attribute is advertised.
        return LineDisplayConst.DISP_CR_NONE;
    }

    @Override
    public int getMaximumX() 
    { 
        // Zero, as are the glyph sizes below, so no graphic dimensions are reported.
        final int maximumX = 0;
        
        log.debug("getMaximumX = %d.", maximumX);
        
        return maximumX; 
    }

    @Override
    public int getMaximumY() 
    { 
        final int maximumY = 0;
        
        log.debug("getMaximumY = %d.", maximumY);
        return maximumY; 
    }

    @Override
    public int getCapCharacterSet() 
    { 
        // Must agree with SUPPORTED_CHARACTER_SETS and initalCharacterSet, all Unicode.
        final int capCharacterSet = LineDisplayConst.DISP_CCS_UNICODE;
        
        log.debug("getCapCharacterSet = %d.", capCharacterSet);
        return capCharacterSet; 
    }

    @Override
    public int getCapCursorType() 
    { 
        final int capCursorType = LineDisplayConst.DISP_CCT_NONE;
         
        log.debug("getCapCursorType = %d.", capCursorType);
        return capCursorType; 
    }

    @Override
    public boolean getCapDescriptors() 
    { 
        // Agrees with getDeviceDescriptors returning 0 and with the descriptor methods that only
        // log.
        final boolean capDescriptors = false;
        
        log.debug("getCapDescriptors = %b.", capDescriptors);
        
        return( capDescriptors ); 
    }

    @Override
    public int getDeviceDescriptors() 
    { 
        final int deviceDescriptors = 0;
        
        log.debug("getDeviceDescriptors = %d.", deviceDescriptors);
        return deviceDescriptors; 
    }

    @Override
    public int[] supportedCharacterSets()
    {
        // Hands out the shared static array itself, so a caller that writes into it changes it for
        // every instance.
        return SUPPORTED_CHARACTER_SETS;
    }
    
    @Override
    public int getDeviceColumns() 
    { 
        // Zero until openCategorySpecific has parsed the configured column count.
        log.debug("getDeviceColumns = %d.", columns);
        return( columns ); 
    }

    @Override
    public int getDeviceRows() 
    { 
        log.debug("getDeviceRows = %d.", rows);
        // Zero until openCategorySpecific has parsed the configured row count.
        return( rows ); 
    }
    
    @Override
    public int getGlyphHeight()
    {
        final int glyphHeight = 0;
        
        log.debug("getGlyphHeight = %d.", glyphHeight);
        return glyphHeight; 
    }
    
    @Override
    public int getGlyphWidth()
    {
        final int glyphWidth = 0;
        
        log.debug("getGlyphWidth = %d.", glyphWidth);
        return glyphWidth; 
    }
    
    
    @Override
    public int initalCharacterSet() 
    { 
        // The character set the device starts in, the only one in SUPPORTED_CHARACTER_SETS.
        final int initalCharacterSet = LineDisplayConst.DISP_CS_UNICODE;
        
        log.debug("initalCharacterSet = %d.", initalCharacterSet);
        return initalCharacterSet; 
    }


    @Override
    public String[] supportedScreenModes() 
    { 
        // Returns the field array itself, and null if called before open.
        log.debug("supportedScreenModes = %s.", Arrays.toString(supportedScreenModes) );
        return supportedScreenModes; 
    }
        

}
