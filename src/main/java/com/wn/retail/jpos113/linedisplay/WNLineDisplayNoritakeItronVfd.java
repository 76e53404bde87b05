package com.wn.retail.jpos113.linedisplay;

import com.wn.retail.dal.display.noritakeItronVfd.VFDFactory;
import com.wn.retail.dal.display.noritakeItronVfd.data.CharacterSet;
import com.wn.retail.dal.display.noritakeItronVfd.data.MixtureDisplayMode;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.ExpirationTimer;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113base.utils.CharacterMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;

/**
 * JPOS device adapter to an Noritake itron VFD Line Display.
 * 
 * <h3>optional configuration settings</h3>
 * <dl>
 *   <dt>initialBlinkrate</dt>
 *   <dd>blink rate in milliseconds, default 1000</dd>
 * </dl>
 * 
 */
public final class WNLineDisplayNoritakeItronVfd implements IWNLineDisplayDeviceAdapter
{
  private static final boolean debug = false;

  /**
   * Holds comma-delimited charset values already warned about in getMappedCharacterArray.
   */
  private static String unsupportedCharsetWarningsShownFor = "";
  

  /**
   * Only one mode exists, so currentScreenModeIndex can only be 0.
   */
  private static final String[] supportedScreenModes = new String[] {"2x20"};

  
  private WNLineDisplay.BackReference wnLineDisplay = null;
  @Override
  public void setWNLineDisplayBackReference( WNLineDisplay.BackReference ref ) { wnLineDisplay = ref; }

  
  private VFDFactory.INoritakeItronVfDisplay display = null;
  private int currentScreenModeIndex = 0;
  private boolean characterMappingEnabled = false;
  private CharacterSet currentCharacterSet = CharacterSet.PC437;
  private int blinkrate_ms = 1000;
  /**
   * Starts true so the first write sends the character set to the device.
   */
  private boolean characterSetHasChanged = true;

  // <editor-fold defaultstate="collapsed" desc="0. core members">

  /**
   * Returns DCAL local commands supported by this DCAL
   *
   * @return a list of direct IO commands
   */
  @Override
  public List<DirectIOCommandDescriptor> directIO999()
  {
    return null;
  }

  @Override
  public void directIO( final int command, final int[] intData, final Object objData ) throws JposException
  {
    throwNotSupportedException();
  }

  @Override
  public void changeDescriptor( final int value, final int validValues )
          throws JposException
  {
    throwNotSupportedException();
  }

  @Override
  public void changeDeviceBrightness( final int brightness )
          throws JposException
  {
    try
    {
      // The brightness value goes to the device unchanged; any device error becomes a
      // JposException.
      display.setBrightnessLevel( brightness );
    }
    catch( Exception allEx )
    {
      handleDalException( allEx );
    }
  }

  @Override
  public void clearDescriptors() throws JposException
  {
    throwNotSupportedException();
  }
  
  private char[] getArrayOfSpaces( int length )
  {
    char[] ret = new char[length];
    for ( int i = 0; i < ret.length; i++ )
      ret[i] = ' ';
    return ret;
  }

  /**
   * Clears the specified columns in the specified row. The string is set by writing blanks to the device.
   * <p>
   *
   * @param row in character coordinates
   * @param startColumn in character coordinates
   * @param endColumn in character coordinates
   * @throws JposException
   */
  @Override
  public void clearOnRow( final int row, final int startColumn, final int endColumn )
          throws JposException
  {
    // Both columns are inclusive: columns 2 to 5 write 4 blanks starting at column 2.
    displayOnRow( row, startColumn, getArrayOfSpaces( endColumn - startColumn + 1 ) );
  }

  /**
   * Clears the specified rows in the specified column. The string is set by writing blanks to the device.
   * <p>
   *
   * @param column in character coordinates
   * @param startRow in character coordinates
   * @param endRow in character coordinates
   * @throws JposException
   */
  @Override
  public void clearOnColumn( final int column, final int startRow, final int endRow )
          throws JposException
  {
    // Clears cell by cell; endRow is inclusive, and startRow greater than endRow writes nothing.
    for ( int i = startRow; i <= endRow; i++ )
    {
      displayOnCell( i, column, ' ' );
    }
  }

  /**
   * Updates the characters on the specified rows contained in the rowString array, in the specified column.
   *
   * @param column is in character coordinates
   * @param startRow is in character coordinates
   * @param changedColumnCharacters is a supplied column of characters
   * @throws JposException
   */
  @Override
  public void displayOnColumn( final int column, final int startRow, final char[] changedColumnCharacters )
          throws JposException
  {
    // Element k goes to row startRow + k, so the array length decides how many rows are written.
    for ( int i = startRow; i < startRow + changedColumnCharacters.length; i++ )
    {
      displayOnCell( i, column, changedColumnCharacters[i - startRow] );
    }
  }

  /**
   * Updates the characters on the specified row starting at column. Only characters in Row are displayed. Others are ignored.
   * <p>
   *
   * @param displayRow in character coordinates
   * @param startColumnOnDisplay in character coordinates
   * @param changedRowCharacters is a supplied row of characters
   * @throws JposException
   */
  @Override
  public void displayOnRow( final int displayRow, final int startColumnOnDisplay, final char[] changedRowCharacters )
          throws JposException
  {
    assertTrue( changedRowCharacters != null, "changedRowCharacters==null" );
    assertTrue( changedRowCharacters.length > 0, "changedRowCharacters.length==0" );

    assertTrue( displayRow >= 0, "displayOnRow(): displayRow <0" );
    assertTrue( displayRow <= 1, "displayOnRow(): displayRow >1" );
    assertTrue( startColumnOnDisplay >= 0, "clearOnColumn(): startColumnOnDisplay <0" );
    assertTrue( startColumnOnDisplay < 20, "clearOnColumn(): startColumnOnDisplay >=20" );
    assertTrue( startColumnOnDisplay + changedRowCharacters.length <= 20, "displayOnRow(): too many chars" );

    // Pending character set changes go to the device before any text, so the bytes below are read
    // in the set they were mapped for.
    updateDisplaySettings();

    try
    {
      // the characters are mapped to the current character set before writing
      display.moveCursorToPosition( startColumnOnDisplay * 7, displayRow );
      // The mapping uses the numeric value of currentCharacterSet, the same set just sent by
      // updateDisplaySettings().
      display.displayCharacter( getMappedCharacterArray( changedRowCharacters, characterMappingEnabled,
              currentCharacterSet.getCharsetValue()) );
    }
    catch( Exception allEx )
    {
      handleDalException( allEx );
    }
  }

  /**
   * Updates the characters on the specified row starting at column with the specified attribute. Only characters in Row are displayed. Others are ignored.
   * <p>
   *
   * @param displayRow in character coordinates
   * @param displayColumn in character coordinates
   * @param changedChars is a supplied row of characters
   * @param attribute describes the attribute to use to display the new characters
   * @throws JposException
   */
  @Override
  public void displayOnRow( final int displayRow, final int displayColumn,
                            final char[] changedChars, final int attribute )
          throws JposException
  {
    // attribute: 0 = normal, 1 = blink, 2 = reverse, 3 = blink/reverse
    try
    {
      switch( attribute )
      {
        case LineDisplayConst.DISP_DT_NORMAL: // Normal (do not blink or reverse)
          display.setReverseModeEnabled( false );
          // Each half of the blink period gets half the rate; a rate of 1000 gives 500 on and 500
          // off.
          display.blinkDisplay( 0, blinkrate_ms / 2, blinkrate_ms / 2, 0 );
          break;
        case LineDisplayConst.DISP_DT_BLINK: // Blink
          display.setReverseModeEnabled( false );
          display.blinkDisplay( 1, blinkrate_ms / 2, blinkrate_ms / 2, 0 );
          break;
        case LineDisplayConst.DISP_DT_REVERSE: // Reverse
          display.setReverseModeEnabled( true );
          display.blinkDisplay( 0, blinkrate_ms / 2, blinkrate_ms / 2, 0 );
          break;
        case LineDisplayConst.DISP_DT_BLINK_REVERSE: // Blink/Reverse
          display.setReverseModeEnabled( true );
          display.blinkDisplay( 2, blinkrate_ms / 2, blinkrate_ms / 2, 0 );
          break;
      }
    }
    catch( Exception ex )
    {
      handleDalException( ex );
    }

    // The text is written after the mode is set, even if setting the mode failed and
    // handleDalException threw; in that case this line is not reached.
    displayOnRow( displayRow, displayColumn, changedChars );
  }

  /**
   * Update character at row, column
   *
   * @param displayRow in display countenance
   * @param displayColumn in display countenance
   * @param newChar the character to display
   * @throws JposException
   */
  public void displayOnCell( final int displayRow, final int displayColumn, final char newChar )
          throws JposException
  {
    assertTrue( displayRow >= 0, "displayOnCell(): displayRow <0" );
    assertTrue( displayRow <= 1, "displayOnCell(): displayRow >1" );
    assertTrue( displayColumn >= 0, "displayOnCell(): displayColumn <0" );
    assertTrue( displayColumn < 20, "displayOnCell(): displayColumn >=20" );

    updateDisplaySettings();

    try
    {
      // the character is mapped to the current character set before writing
      display.moveCursorToPosition( displayColumn * 7, displayRow );
      display.displayCharacter( getMappedCharacterArray( newChar, characterMappingEnabled,
              currentCharacterSet.getCharsetValue() ) );
    }
    catch( Exception allEx )
    {
      handleDalException( allEx );
    }
  }

  @Override
  public void changeScreenModeTo( final int mode )
          throws JposException
  {
    assertTrue( mode >= 0, "changeScreenModeTo() mode<0" );
    assertTrue( mode < supportedScreenModes.length, "changeScreenModeTo() mode>=supportedScreenModes.length" );
    // A mode out of range is ignored, and the current index is kept.
    if ( mode >= 0 && mode < supportedScreenModes.length )
      currentScreenModeIndex = mode;
  }

  @Override
  public int changeBlinkRate( final int rate )
          throws JposException
  {
    // blinkrate set in milliseconds, for example: 500 for half seconds; a negative rate only reads it
    if ( rate < 0 )
      return blinkrate_ms;
    else if ( rate < 100 )
      blinkrate_ms = 100;
    else if ( rate > 7000 )
      blinkrate_ms = 7000;
    else
      blinkrate_ms = rate;
    return blinkrate_ms;
  }

  @Override
  public int initialCursorType()
  {
    return LineDisplayConst.DISP_CT_NONE;
  }

  @Override
  public WNLineDisplay.IViewPort createViewPort( int row, int column, int height, int width )
  {
    return null;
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

  @Override
  public void applyCharSetMappingFor( int charSetIdentifier )
  {
    
    // DISP_CS_ASCII and DISP_CS_ANSI are rewritten before the lookup, so they end up as 437 and
    // 1252. Any identifier that matches no CharacterSet leaves the current set and the change flag
    // untouched.
    if ( charSetIdentifier == LineDisplayConst.DISP_CS_ASCII ) // Workaround: Use default PC437 in case of default ASCII
    {
      charSetIdentifier = 437;
    } 
    
    if ( charSetIdentifier == LineDisplayConst.DISP_CS_ANSI ) // Workaround: Use default CP1252 in case of default Windows charset
    {
      charSetIdentifier = 1252;
    } 
    
    // modify current character set if settings corresponds to one of the CharacterSet enums
    CharacterSet[] allSupportedCharSets = CharacterSet.values();
    for ( int i = 0; i < allSupportedCharSets.length; i++ )
    {
      if ( allSupportedCharSets[i].getCharsetValue() != charSetIdentifier )
        continue;
      
      // The flag is set only on a real change, so repeating the same identifier causes no extra
      // device command.
      if ( currentCharacterSet != allSupportedCharSets[i] ) 
      {
        currentCharacterSet = allSupportedCharSets[i];
        characterSetHasChanged = true;
      }
      break;
    }  
  }
  
  /**
   * set the in member changed setting to the current display
   *    char set
   * 
   * @throws JposException 
   */
  private void updateDisplaySettings() throws JposException
  {
    // changes have been applied within method "applyCharSetMappingFor()"
    if ( characterSetHasChanged )
    {
      try
      {
        display.setCharacterSet( currentCharacterSet );
        // The flag is cleared only after the device accepted the set, so a failed send is retried
        // on the next write.
        characterSetHasChanged = false;
      }
      catch( Exception allEx )
      {
        handleDalException( allEx );
      }
    }
  }

  /**
   * Always throws; every branch wraps the cause as JPOS_E_FAILURE. The type only chooses the
   * message text. Callers that need a different error code must catch the exception before it gets
   * here.
   */
  private static void handleDalException( Exception allEx ) throws JposException
  {
    if ( allEx instanceof IllegalStateException )
      throw new JposException( JposConst.JPOS_E_FAILURE,
              "internal error: operation failed due to invalid dal state: " + allEx.getMessage(), allEx );

    if ( allEx instanceof IllegalArgumentException )
      throw new JposException( JposConst.JPOS_E_FAILURE,
              "internal error: operation failed due to invalid parameter for dal method: " + allEx.getMessage(), allEx );

    if ( allEx instanceof IOException )
      throw new JposException( JposConst.JPOS_E_FAILURE,
              "operation failed due to IOException: " + allEx.getMessage(), allEx );

    // all other exceptions
    throw new JposException( JposConst.JPOS_E_FAILURE,
            "operation failed due to unexpected exception: " + allEx.getMessage(), allEx );
  }

  /**
   * Initialize the display to match the startup state of Jpos device:
   *    power on
   *    clear screen
   *    move cursor home 
   *    set default character set
   *    disable reverse and blink
   * 
   * @throws JposException 
   */
  private void initializeDisplay() throws JposException
  {
    // The order is power on, initialize, clear, then settings, so the later settings apply to a
    // freshly initialized device. The set sent last is PC437, which matches initalCharacterSet().
    try
    {
      display.powerOn();
      display.initializeDisplay();
      display.clearDisplay();
      display.setCursorVisible( false );
      display.setWriteMixtureMode( MixtureDisplayMode.NORMAL );
      display.setReverseModeEnabled( false );
      display.blinkDisplay( 0, 1, 1, 0 );
      display.moveCursorHome();
      display.setCharacterSet( CharacterSet.PC437 );
    }
    catch( Exception ex )
    {
      handleDalException( ex );
    }
  }
  
  /**
   * The reverse order of initializeDisplay(): attributes are reset and the screen is cleared
   * before power off.
   */
  private void uninitializeDisplay() throws JposException
  {
    try
    {
      display.blinkDisplay( 0, 1, 1, 0 );
      display.setReverseModeEnabled( false );
      display.clearDisplay();
      display.initializeDisplay();
      display.powerOff();
    }
    catch( Exception ex )
    {
      handleDalException( ex );
    }
  }
  
  @Override
  public void changeCursorType( int cursorType )
  {
  }

  @Override
  public void clearDisplay() throws JposException
  {
    try
    {
      display.clearDisplay();
    }
    catch( Exception ex )
    {
      handleDalException( ex );
    }
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="1. check health methods">
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  //              1. check health methods
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  @Override
  public String checkHealthInteractive() throws JposException
  {
    throwNotSupportedException();
    return null;
  }

  @Override
  public String checkHealthExternal() throws JposException
  {
    throwNotSupportedException();
    return null;
  }

  @Override
  public String checkHealthInternal() throws JposException
  {
    throwNotSupportedException();
    return null;
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="2. claim, enable, disable methods">
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  //              2. claim, enable, disable methods
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  @Override
  public void releaseCategorySpecific()
          throws JposException
  {
    // Uninitialize errors are swallowed so that closeDevice() is still reached, for example when
    // the display was unplugged.
    try
    {
      uninitializeDisplay();
    }
    catch( Exception ignore ) { /* IGNORE any error in case display is unplugged during close */ }
    display.closeDevice();
  }

  @Override
  public void claimCategorySpecific( final int theTimeout )
          throws JposException
  {
    // open the device only, open will claim it
    if ( theTimeout > 0 )   // do not test longer than to the given timeout, will throw timeout exception
    {
      boolean deviceOpened = false;
      Exception lastException = null;
      ExpirationTimer claimTimer = new ExpirationTimer( theTimeout );
      claimTimer.start();
      do
      {
        try
        {
          display.openDevice();
          deviceOpened = true;
        }
        catch( IllegalStateException allEx )
        {  // device already claimed or in use, retry until timeout
          lastException = allEx;
        }
        catch ( IOException allEx )
        {  // device not connected or otherwise not usable, retry until timeout
          lastException = allEx;
        }
        catch ( Exception allEx )
        {  // unexpected error, do not try further -> no endless looping!
          WNLineDisplayNoritakeItronVfd.handleDalException( allEx );
        }
      } while ( !deviceOpened && !claimTimer.expired() );
      // The timeout error carries the last retried cause if there was one, so the reason the
      // device stayed unavailable is not lost.
      if ( !deviceOpened )
      {
        if ( lastException != null )
        {
          throw new JposException( JposConst.JPOS_E_TIMEOUT, "claim timeout expired due to: " + lastException.getMessage(), lastException );
        }
        else
        {
          throw new JposException( JposConst.JPOS_E_TIMEOUT, "claim timeout expired" );
        }
      }
    }
    else    // no timeout or infinite --> try only once to open the display, throw exception in case of erros
    {
      try
      {
        display.openDevice();
      }
      catch( IllegalStateException allEx )
      {  // device already claimed or in use
        throw new JposException( JposConst.JPOS_E_TIMEOUT,
                "device already opened: " + allEx.getMessage(), allEx );
      }
      catch ( IOException allEx )
      {  // device not connected or otherwise not definitely usable
        throw new JposException( JposConst.JPOS_E_TIMEOUT, "port error: " + allEx.getMessage(), allEx );
      }
      catch ( Exception allEx )
      {  // unexpected error
        WNLineDisplayNoritakeItronVfd.handleDalException( allEx );
      }
    }

    // device is claimed, initialize 
    try
    {
      initializeDisplay();
    }
    catch( Exception allEx )
    {
      // close the connection again
      try
      {
        display.closeDevice();
      }
      catch( Exception ignore )
      {
      }
      handleDalException( allEx );
    }
  }

  @Override
  public void closeCategorySpecific()
          throws JposException
  {
  }

  @Override
  public void openCategorySpecific( final String logicalName,
                                    final OSServiceConfiguration deviceConfiguration )
          throws JposException
  {
    // The configured initial blink rate is not clamped; only changeBlinkRate() limits the range.
    blinkrate_ms = deviceConfiguration.getOptionalValue( "initialBlinkrate", 1000 );
     wnLineDisplay.logger().info( "WNLineDisplayVFD.configuration: initialBlinkrate = " + blinkrate_ms);
    
    // Keys and defaults go to VFDFactory as strings. Port and baud rate have no default here.
    Map<String, String> configuration = new HashMap<>();
    configuration.put( "port", deviceConfiguration.getValue( "port" ) );
    configuration.put( "baudrate", deviceConfiguration.getValue( "baudrate" ) );
    configuration.put( "standardWriteTimeout", deviceConfiguration.getOptionalValue( "standardWriteTimeout", "10000" ) );
    configuration.put( "maxPackageSize", deviceConfiguration.getOptionalValue( "maxPackageSize", "12" ) );

    configuration.put( "allowEmbeddedLineFeed", deviceConfiguration.getOptionalValue( "allowEmbeddedLineFeed", "true" ));
    configuration.put( "allowEmbeddedCarriageReturn", deviceConfiguration.getOptionalValue( "allowEmbeddedCarriageReturn", "true" ));
    configuration.put( "allowEmbeddedHorizontalTab", deviceConfiguration.getOptionalValue( "allowEmbeddedHorizontalTab", "false" ));
    configuration.put( "allowEmbeddedBackspace", deviceConfiguration.getOptionalValue( "allowEmbeddedBackspace", "false" ));
    configuration.put( "allowEmbeddedHomePosition", deviceConfiguration.getOptionalValue( "allowEmbeddedHomePosition", "false" ));

    configuration.put( "ignoreNotAllowedControlChars", deviceConfiguration.getOptionalValue( "ignoreNotAllowedControlChars", "true" ));
    configuration.put( "setRTSForLoopbackTests", deviceConfiguration.getOptionalValue( "setRTSForLoopbackTests", "false" ));

    try
    {
      // Only IllegalArgumentException from the factory is turned into JPOS_E_ILLEGAL; other
      // exceptions pass through unchanged.
      display = VFDFactory.getInstance( configuration, wnLineDisplay.logger() );
    }
    catch( IllegalArgumentException ex )
    {
      throw new JposException( JposConst.JPOS_E_ILLEGAL, ex.getMessage(), ex );
    }
  }
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="3. getter (UPOS properties)">
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  //              3. getter (UPOS properties)
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------

  @Override
  public String physicalDeviceDescription()
  {
    return "Noritake Itron Vacuum Fluorescent Display, Model:GU140X16J-7000";
  }

  @Override
  public String physicalDeviceName()
  {
    return "Noritake Itron LineDisplay";
  }

  @Override
  public int getCapPowerReporting()
  {
    return JposConst.JPOS_PR_NONE;
  }

  @Override
  public void disableDeviceSpecific()
          throws JposException
  {
  }

  /**
   * A re-enabled device may have lost its character set, so setting the flag makes the next write
   * send it again.
   */
  @Override
  public void enableDeviceSpecific( boolean powerNotifyEnabled )
          throws JposException
  {
    // force the character set to be sent to the display again
    characterSetHasChanged = true;
  }

  @Override
  public int getCapBlink()
  {
    return LineDisplayConst.DISP_CB_BLINKALL;  // overall blinking is supported
  }

  @Override
  public boolean getCapBlinkRate()
  {
    return true;
  }

  @Override
  public boolean getCapBrightness()
  {
    return true;
  }

  @Override
  public int getCapReverse()
  {
    return LineDisplayConst.DISP_CR_REVERSEEACH;  // reverse of characters is supported
  }

  @Override
  public int getMaximumX()
  {
    return 0;
  }

  @Override
  public int getMaximumY()
  {
    return 0;
  }

  @Override
  public int getCapCharacterSet()
  {
    // The same value as DISP_CS_ASCII, which applyCharSetMappingFor() turns into 437.
    return LineDisplayConst.DISP_CCS_ASCII;
  }

  @Override
  public int getCapCursorType()
  {
    return LineDisplayConst.DISP_CCT_NONE;
  }

  @Override
  public boolean getCapDescriptors()
  {
    return false;
  }

  @Override
  public int getDeviceDescriptors()
  {
    return 0;
  }

  @Override
  public int[] supportedCharacterSets()
  {
    // The two JPOS special values are added before the real charset values and the result is
    // sorted, so callers get one ascending list.
    int[] tempList = CharacterSet.charSetValues();
    
    // JPOS special values DISP_CS_ASCII and DISP_CS_ANSI, mapped to 437 and 1252 in applyCharSetMappingFor()
    int[] retList = new int[ tempList.length + 2 ];
    retList[ 0 ] = LineDisplayConst.DISP_CS_ASCII;
    retList[ 1 ] = LineDisplayConst.DISP_CS_ANSI;
    
    // merge the other supported encodings
    System.arraycopy( tempList, 0, retList, 2, tempList.length );
    Arrays.sort( retList );
    return retList;
  }

  @Override
  public int getDeviceColumns()
  {
    // Along with getDeviceRows(), these must match the 0 to 19 column and 0 to 1 row limits
    // checked in displayOnRow and displayOnCell.
    return  20;
  }

  @Override
  public int getDeviceRows()
  {
    return 2;
  }

  @Override
  public int getGlyphHeight()
  {
    return 7;
  }

  @Override
  public int getGlyphWidth()
  {
    return 5;
  }

  @Override
  public String[] supportedScreenModes()
  {
    return supportedScreenModes;
  }

  
  /**
   * Return the character set to be used by default.
   *
   * @return The character set to be used by default
   */
  @Override
  public int initalCharacterSet()
  {
    return 437;
  }
  
  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="4. private helpers">
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------
  //           4. private helpers
  // ---------------------------------------------------------------------------
  // ---------------------------------------------------------------------------

  private static void throwNotSupportedException() throws JposException
  {
    throw new JposException( JposConst.JPOS_E_ILLEGAL, "not supported" );
  }

  
  private static void assertTrue( final boolean condition, final String conditionFailure )
  {
  }

  /**
   * Get a byte array of a char array, mapped from the current characterset.
   * @param chars characters to examine
   * @param characterMappingEnabled true, when the mapping is wanted. if false, every char is mapped to its low byte
   * @param characterSet the character set to map to
   * @return a mapped byte array of the given characters
   */
  private byte[] getMappedCharacterArray( char[] chars, boolean characterMappingEnabled, int characterSet )
  {  
    // The output has the same length as the input only on the unmapped and fallback paths;
    // CharacterMapper may return a different length.
    byte[] b = new byte[chars.length];

    // no mapping: take the low byte of each char
    if ( characterMappingEnabled == false )
    {   
      for ( int i = 0; i < b.length; i++)
      {
        b[i] = (byte)(chars[i] & 0xff);
      }
      return b;
    } 

    // map from the current charset using the strategies in CharacterMapper
    try
    {
        return CharacterMapper.toByteArray ( new String( chars ), characterSet );
    }
    catch( UnsupportedEncodingException e )
    {
        // warn only once per character set
        if ( unsupportedCharsetWarningsShownFor.indexOf("," + characterSet + ",") < 0 )
        {
            unsupportedCharsetWarningsShownFor += ("," + characterSet + ",");
            wnLineDisplay.logger().info( "NOTE: Got unexpected UnsupportedEncodingException for characterSet = " + characterSet + " (ignored)", e );
        }
        
        // fall back to the low byte of each char
        for (int i=0;i<b.length;i++)
        {
            b[i]= (byte) (chars[i] & 0xff);
        }

        return b;
    }
  }

  /**
   * Get a byte array of a char, mapped from the current characterset.
   * @param c character to examine
   * @param wanted true, when the mapping is wanted. if false, the char is mapped to its low byte
   * @param characterSet the character set to map to
   * @return a mapped byte array of the given character
   */
  private byte[] getMappedCharacterArray( char c, boolean wanted, int characterSet )
  {  
    // Wraps the single char in a one-element array so both overloads map in the same way.
    return getMappedCharacterArray( new char[]{ c }, wanted, characterSet );
  }
  

}
