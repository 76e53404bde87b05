package com.wn.retail.jpos113.linedisplay;

import com.wn.logger.annotation.MapOnLogWith;
import com.wn.logger.annotation.WithLogWrapper;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.OSServiceConfiguration;

import java.util.List;

import jpos.JposException;

/**
 * Interface defines a set of usual methods within a device adapter
 * implementation.
 */
@WithLogWrapper
interface IWNLineDisplayDeviceAdapter {
  /**
   * sets the back reference to the owning line display
   * 
   * @param backReference 
   */
  public void setWNLineDisplayBackReference(WNLineDisplay.BackReference backReference);

  /**
   * This method is call to change a descriptor
   * 
   * @param descriptorNumber
   *          number of the descriptor to change
   * @param descriptorAttribute
   *          new state of the descriptor
   * @throws JposException
   *           if something else was wrong
   */
  public void changeDescriptor( final int descriptorNumber, final int descriptorAttribute ) throws JposException;

  /**
   * This method is called, to change the brightness of the device
   * 
   * @param brightness
   *          new desired brightness
   * @throws JposException
   *           if something else was wrong
   */
  public void changeDeviceBrightness( int brightness ) throws JposException;

  /**
   * This method is noting more than cause all device descriptors to be cleared
   * (if supported)
   * 
   * @throws JposException
   *           if something else was wrong
   */
  public void clearDescriptors() throws JposException;

  /**
   * This is a method to implement JavaPOS ClearText Method
   * 
   * @param row
   *          position to start here
   * @param startX int
   * @param endX int
   * @throws JposException
   *           if something was wrong
   */
  public void clearOnRow( int row, int startX, int endX ) throws JposException;


  /**
   * This method is used to implement JavaPOS Clear Column method
   * 
   * @param column X position to start here
   * @param firstRowToClear  int
   * @param lastRowToClear  int
   * @throws JposException 
   */
  public void clearOnColumn( int column, int firstRowToClear, int lastRowToClear ) throws JposException;

  /**
   * Method is used to really display on a specific position (and row)
   * 
   * @param currentRow
   * @param currentX
   * @param validData
   * @throws JposException
   */
  public void displayOnRow( int currentRow, int currentX, @MapOnLogWith("com.wn.retail.jpos113.linedisplay.WNLineDisplay.logCharacterArray")  char[] validData ) throws JposException;

  /**
   * Method is used to really display on a specific position (and row)
   * 
   * @param currentRow row to output to
   * @param currentX  col to output to
   * @param validData actual data to output
   * @param validDataCount amount of data to be used for output
   * @throws JposException
   */
  public void displayOnRow( int currentRow, int currentX, @MapOnLogWith("com.wn.retail.jpos113.linedisplay.WNLineDisplay.logCharacterArray") char[] validData, int validDataCount ) throws JposException;

  /**
   * Method is used to really display on a specific position (and column)
   * 
   * @param currentColumn 
   * @param currentY
   * @param validData
   * @throws JposException
   */
  public void displayOnColumn( int currentColumn, int currentY, @MapOnLogWith("com.wn.retail.jpos113.linedisplay.WNLineDisplay.logCharacterArray") char[] validData ) throws JposException;

  /**
   * changes screen mode of the device
   * 
   * @param scrMode the requested screen mode from JavaPOS
   * @throws JposException
   *           if method fails for some reason
   */
  public void changeScreenModeTo( int scrMode ) throws JposException;

  /**
   * change the blink rate - if supported
   * 
   * @param blinkRate
   * @return blinkRate the real value used from this device
   * @throws JposException
   *           if there was any problem with changing this
   */
  public int changeBlinkRate( int blinkRate ) throws JposException;


  /**
   * this is a helper method to return the initial cursor type supported by the
   * real device or emulated device to initialise / adjust a given
   * {@link WNLineDisplay} instance
   * @return cursort type
   */
  int initialCursorType();

  /**
   * creates a new view port on the device
   * 
   * @param x int
   * @param y int
   * @param newCX int
   * @param newCY int
   * @return {@link WNLineDisplay.IViewPort} interface of constructed object or null
   */
  WNLineDisplay.IViewPort createViewPort( int x, int y, int newCX, int newCY );

  /**
   * hardware mapping, if supported
   */
  void turnCharSetMappingOn();

  /**
   * provoke a charset mapping switch off, if supported
   */
  void turnCharSetMappingOff();

  /**
   * maps the given character set if needed onto the device
   * 
   * @param characterSet
   *          number to be used
   */
  void applyCharSetMappingFor( int characterSet );

  /**
   * change the cursor type - may be only hardware or also driver internals
   * 
   * @param newValue int
   */
  void changeCursorType( final int newValue );

  /**
   * method is used to clear the display
   * 
   * @throws JposException
   *           if there is something wrong with that device
   */
  void clearDisplay() throws JposException;

  /**
   * create the direct io definitions to a list of this device
   * 
   * @return List<DirectIOCommandDescriptor>
   */
  List<DirectIOCommandDescriptor> directIO999();

  /**
   * provoke an direct io call encapsulated here as JposExecption or returning
   * values or nothing at all
   * 
   * @param commandId
   *          int
   * @param extParams
   *          int[]
   * @param obj
   *          Object
   * @throws JposException
   */
  void directIO( int commandId, int[] extParams, Object obj ) throws JposException;

  /**
   * @return health state
   * @throws JposException 
   */
  String checkHealthInteractive() throws JposException;

  /**
   * @return health state
   * @throws JposException 
   */
  String checkHealthExternal() throws JposException;

  /**
   * @return health state
   * @throws JposException 
   */
  String checkHealthInternal() throws JposException;

  /**
   * @throws JposException if something went wrong with this device
   */
  void releaseCategorySpecific() throws JposException;

  /**
   * @param timeout 
   * @throws JposException if something went wrong with this device
   */
  void claimCategorySpecific( int timeout ) throws JposException;

  /**
   * releases the implementor / device adaptor on close
   * 
   * @throws jpos.JposException 
   */
  void closeCategorySpecific() throws JposException;

  /**
   * this method is used to create a concrete adapter for this device to use and
   * perform all possible actions to detect how the device does / will perform.
   * 
   * @param deviceName logical device name
   * @param config instance to use for setup / customizing
   * @throws JposException in case of other problems
   */
  void openCategorySpecific( final String deviceName, final OSServiceConfiguration config ) throws JposException;

  /**
   * grabs information from this device
   * 
   * @return string describing this device
   */
  String physicalDeviceDescription();

  /**
   * grabs information from this device
   * 
   * @return string of name
   */
  String physicalDeviceName();

  /**
   * called, if disabled by the end user
   * 
   * @throws JposException
   *           if disabling fails
   */
  void disableDeviceSpecific() throws JposException;

  /**
   * called, if enabled by the end user
   * 
   * @param powerNotifyEnabled
   *          boolean
   * @throws JposException
   *           if enabling fails
   */
  void enableDeviceSpecific( boolean powerNotifyEnabled ) throws JposException;

  /**
   * used to express the power reporting capabilities of this device
   * 
   * @return power reporting capability
   */
  int getCapPowerReporting();

  /**
   * used to express whether this device supports blinking
   * 
   * @return blink capability
   */
  int getCapBlink();

  /**
   * used to express whether this device supports blinking rate control
   * 
   * @return flag if supported
   */
  boolean getCapBlinkRate();

  /**
   * used to express whether this device supports brightness changes
   * 
   * @return flag if supported
   */
  boolean getCapBrightness();

  /**
   * used to express which video reverse modes this device supports
   * 
   * @return reverse capability
   */
  int getCapReverse();

  /**
   * used to express the logical width of this device
   * 
   * @return maximum x
   */
  int getMaximumX();

  /**
   * used to express the logical height of this device
   * 
   * @return maximum y
   */
  int getMaximumY();

  /**
   * used to express character set capabilities of that instance
   * 
   * @return character set capability
   */
  int getCapCharacterSet();

  /**
   * used to express cursor type capabilities of that instance
   * 
   * @return cursor type capability
   */
  int getCapCursorType();

  /**
   * @return boolean
   */
  boolean getCapDescriptors();

  /**
   * @return int
   */
  int getDeviceDescriptors();

  /**
   * @return list of character sets
   */
  int[] supportedCharacterSets();

  /**
   * @return number of columns of the device
   */
  int getDeviceColumns();

  /**
   * @return number of rows of the device
   */
  int getDeviceRows();

  /**
   * @return glyph height
   */
  int getGlyphHeight();

  /**
   * @return glyph width
   */
  int getGlyphWidth();

  /**
   * returns the last / initial character set state within the device
   * 
   * @return int
   */
  int initalCharacterSet();

  /**
   * @return String[] of supported screen modes
   */
  @MapOnLogWith("com.wn.retail.jpos113.linedisplay.WNLineDisplay.logSupportedScreenModes") String[] supportedScreenModes();
}
