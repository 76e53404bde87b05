/*
 * Turns the line display adapter calls into escape sequences for a 20-column display on a serial
 * port. open only reads the port name and baud rate, claim opens the port and release closes it,
 * and enable clears the screen and selects code page 437, so any write needs a claimed device. All
 * text goes through displayOnRow, which puts a cursor-position sequence before characters encoded
 * with currentCharset; the column and clear operations are built from it. currentCharset changes
 * only through applyCharSetMappingFor while mapping is on. Direct I/O, health checks, descriptors,
 * brightness and blink rate throw JPOS_E_ILLEGAL, while screen mode and cursor type changes are
 * accepted and ignored.
 */
package com.wn.retail.jpos113.linedisplay;

import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113base.comm.Comm;
import com.wn.retail.jpos113base.comm.CommException;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/** This abstract class implements the common device adapter calls for the BA63 / BA66 customer
 * displays: 20 columns on an RS232 line, driven by a VT100 subset.
 * <p>
 * Configuration: <code>port</code> (mandatory) and <code>baudrate</code> (default 9600).
 */
abstract class WNLineDisplayDeviceAdapterBA implements IWNLineDisplayDeviceAdapter
{
    /**
     * Reported by getDeviceColumns and used in the single screen mode string.
     */
    private static final int COLUMNS = 20;
    private static final byte ESC = 0x1B;
    private static final byte[] CMD_CLEAR_DISPLAY = { ESC, '[', '2', 'J' };
    /**
     * Passed to every comm.write call; write2Device may call write several times, each time with
     * this timeout.
     */
    private static final int WRITE_TIMEOUT = 5000;

    /** The UPOS character sets offered to applications. */
    protected int[] supportedCharacterSetsArray = new int[] {
            LineDisplayConst.DISP_CS_ASCII,
            437               // PC code page 437
    };
    /** The charset the characters are encoded with before they are written to the device. */
    protected Charset currentCharset = mapUPOSCharacterSet2JavaCharset( LineDisplayConst.DISP_CS_ASCII );

    /**
     * Starts false, so currentCharset stays US-ASCII until turnCharSetMappingOn has been called
     * and a character set has then been applied.
     */
    private boolean characterMappingEnabled = false;
    private String port;
    private int baudrate;
    private Comm comm;

    /**
     * The adapter keeps no reference back to the service.
     */
    @Override
    public void setWNLineDisplayBackReference( WNLineDisplay.BackReference backReference )
    {
    }

    /** ESC R n: the display's character generator n; 0x30 is code page 437, 0x36 is 737 (Greek). */
    protected byte[] createCodepageSetCmd( int codePage )
    {
        // Any other code page throws IllegalArgumentException, not a JposException.
        switch( codePage )
        {
            case 437: return new byte[] { ESC, 'R', 0x30 };
            case 737: return new byte[] { ESC, 'R', 0x36 };
            default:  throw new IllegalArgumentException( "unsupported code page " + codePage );
        }
    }

    protected void write2Device( byte[] data ) throws JposException
    {
        try
        {
            // comm.write may take fewer bytes than offered, so the loop resends from offset
            // written until all bytes are out, e.g. 30 bytes taken as 16 and then 14.
            for( int written = 0; written < data.length; )
            {
                written += comm.write( data, written, data.length - written, WRITE_TIMEOUT );
            }
        }
        catch( CommException e )
        {
            // Any CommException becomes JPOS_E_FAILURE, with the port name in the message and the
            // cause attached.
            throw new JposException( JposConst.JPOS_E_FAILURE, "write to port " + port + " failed: " + e.getMessage(), e );
        }
    }

    protected String mapUPOSCharacterSet2JavaCharsetName( int deviceCharSet )
    {
        // DISP_CS_ASCII maps to US-ASCII; any other number is used as a code page, e.g. 437 gives
        // Cp437 and 1253 gives Cp1253.
        return deviceCharSet == LineDisplayConst.DISP_CS_ASCII ? "US-ASCII" : "Cp" + deviceCharSet;
    }

    protected Charset mapUPOSCharacterSet2JavaCharset( int deviceCharSet )
    {
        // Charset.forName throws UnsupportedCharsetException when the JVM has no charset of that
        // name.
        return Charset.forName( mapUPOSCharacterSet2JavaCharsetName( deviceCharSet ) );
    }

    @Override
    public void applyCharSetMappingFor( final int characterSet )
    {
        // With mapping off the call is ignored and text keeps its charset: choosing 998 after
        // turnCharSetMappingOff still encodes é as 0x82 under Cp437.
        if( characterMappingEnabled )
        {
            this.currentCharset = mapUPOSCharacterSet2JavaCharset( characterSet );
        }
    }

    @Override
    public void turnCharSetMappingOn()
    {
        characterMappingEnabled = true;
    }

    @Override
    public void turnCharSetMappingOff()
    {
        characterMappingEnabled = false;
    }

    /** ESC [ row ; column H, both 1-based, then the characters in the current charset. */
    @Override
    public void displayOnRow( int row, int column, char[] characters ) throws JposException
    {
        // Rows and columns arrive 0-based and go out 1-based: row 1, column 2 gives ESC [2;3H.
        byte[] position = ( "\u001B[" + ( row + 1 ) + ";" + ( column + 1 ) + "H" ).getBytes( StandardCharsets.US_ASCII );
        // String.getBytes replaces characters the charset cannot encode, e.g. é under US-ASCII is
        // sent as '?'.
        byte[] text = new String( characters ).getBytes( currentCharset );
        // Position and text are joined into one array so they go out in a single write2Device
        // call.
        byte[] cmd = Arrays.copyOf( position, position.length + text.length );
        System.arraycopy( text, 0, cmd, position.length, text.length );
        write2Device( cmd );
    }

    /** The display has no attributes: the characters are shown plain. */
    @Override
    public void displayOnRow( int row, int column, char[] characters, int attribute ) throws JposException
    {
        displayOnRow( row, column, characters );
    }

    @Override
    public void displayOnColumn( int column, int startRow, char[] characters ) throws JposException
    {
        // Each character gets its own cursor move one row lower: "AB" at column 5 from row 0 sends
        // ESC[1;6HA, then ESC[2;6HB.
        for( int i = 0; i < characters.length; i++ )
        {
            displayOnRow( startRow + i, column, new char[] { characters[i] } );
        }
    }

    @Override
    public void clearOnRow( int row, int startColumn, int endColumn ) throws JposException
    {
        // endColumn is inclusive: row 3, columns 18 to 19 gives ESC[4;19H and two blanks.
        // endColumn one below startColumn gives no blanks, only the cursor move; anything lower
        // raises NegativeArraySizeException.
        char[] blanks = new char[endColumn - startColumn + 1];
        Arrays.fill( blanks, ' ' );
        displayOnRow( row, startColumn, blanks );
    }

    @Override
    public void clearOnColumn( int column, int firstRow, int lastRow ) throws JposException
    {
        // Both rows are inclusive; a firstRow greater than lastRow sends nothing.
        for( int row = firstRow; row <= lastRow; row++ )
        {
            displayOnRow( row, column, new char[] { ' ' } );
        }
    }

    @Override
    public void clearDisplay() throws JposException
    {
        write2Device( CMD_CLEAR_DISPLAY );
    }

    @Override
    public void openCategorySpecific( final String logicalName, final OSServiceConfiguration config ) throws JposException
    {
        // Only reads the configuration; the port is not opened until claim.
        port = config.getMandatoryStringValue( "port" );
        baudrate = config.getOptionalValue( "baudrate", 9600 );
    }

    @Override
    public void closeCategorySpecific() throws JposException
    {
    }

    @Override
    public void claimCategorySpecific( int timeout ) throws JposException
    {
        try
        {
            comm = new Comm( port );
            comm.setSerialPortParams( baudrate, 8, 1, 0, 0 );
        }
        catch( CommException e )
        {
            // Failures while opening or setting up the port are reported as JPOS_E_TIMEOUT, with
            // the CommException as cause.
            throw new JposException( JposConst.JPOS_E_TIMEOUT, "port error: " + e.getMessage(), e );
        }
    }

    @Override
    public void releaseCategorySpecific() throws JposException
    {
        try
        {
            comm.close();
        }
        catch( CommException ignore ) { /* the port is given up anyway */ }
        // comm is cleared even when close failed, so the next claim opens a new Comm.
        comm = null;
    }

    /** Clears the display and selects code page 437. */
    @Override
    public void enableDeviceSpecific( boolean powerNotifyEnabled ) throws JposException
    {
        // Clearing comes first, then the code page: each enable sends ESC [2J and then ESC R 0x30,
        // whatever charset currentCharset holds.
        clearDisplay();
        write2Device( createCodepageSetCmd( 437 ) );
    }

    @Override
    public void disableDeviceSpecific() throws JposException
    {
    }

    @Override
    public List<DirectIOCommandDescriptor> directIO999()
    {
        return null;
    }

    @Override
    public void directIO( int command, int[] data, Object object ) throws JposException
    {
        throw notSupported();
    }

    @Override
    public String checkHealthInteractive() throws JposException
    {
        throw notSupported();
    }

    @Override
    public String checkHealthExternal() throws JposException
    {
        throw notSupported();
    }

    @Override
    public String checkHealthInternal() throws JposException
    {
        throw notSupported();
    }

    @Override
    public void changeDescriptor( int descriptor, int attribute ) throws JposException
    {
        throw notSupported();
    }

    @Override
    public void clearDescriptors() throws JposException
    {
        throw notSupported();
    }

    @Override
    public void changeDeviceBrightness( int brightness ) throws JposException
    {
        throw notSupported();
    }

    @Override
    public int changeBlinkRate( int blinkRate ) throws JposException
    {
        throw notSupported();
    }

    /** There is only one screen mode. */
    @Override
    public void changeScreenModeTo( int mode ) throws JposException
    {
    }

    @Override
    public void changeCursorType( int cursorType )
    {
    }

    /**
     * Returned rather than thrown, so callers write throw notSupported(), which also ends
     * value-returning methods; the code is JPOS_E_ILLEGAL.
     */
    private static JposException notSupported()
    {
        return new JposException( JposConst.JPOS_E_ILLEGAL, "not supported" );
    }

    @Override
    public int initialCursorType() { return LineDisplayConst.DISP_CT_NONE; }

    @Override
    public WNLineDisplay.IViewPort createViewPort( int row, int column, int height, int width ) { return null; }

    @Override
    public int getCapPowerReporting() { return JposConst.JPOS_PR_NONE; }

    @Override
    public int getCapBlink() { return LineDisplayConst.DISP_CB_NOBLINK; }

    @Override
    public boolean getCapBlinkRate() { return false; }

    @Override
    public boolean getCapBrightness() { return false; }

    @Override
    public int getCapReverse() { return LineDisplayConst.DISP_CR_NONE; }

    @Override
    public int getMaximumX() { return 0; }

    @Override
    public int getMaximumY() { return 0; }

    @Override
    public int getCapCharacterSet() { return LineDisplayConst.DISP_CCS_ASCII; }

    @Override
    public int getCapCursorType() { return LineDisplayConst.DISP_CCT_NONE; }

    @Override
    public boolean getCapDescriptors() { return false; }

    @Override
    public int getDeviceDescriptors() { return 0; }

    /**
     * Returns the field's own array, so a caller that changes it changes what later calls return.
     */
    @Override
    public int[] supportedCharacterSets() { return supportedCharacterSetsArray; }

    @Override
    public int getDeviceColumns() { return COLUMNS; }

    @Override
    public int getGlyphHeight() { return 0; }

    @Override
    public int getGlyphWidth() { return 0; }

    @Override
    public int initalCharacterSet() { return LineDisplayConst.DISP_CS_ASCII; }

    /**
     * One mode, with the rows from getDeviceRows(): 2 rows give "2x20" and 4 give "4x20".
     */
    @Override
    public String[] supportedScreenModes() { return new String[] { getDeviceRows() + "x" + COLUMNS }; }
}
