package com.wn.retail.dal.display.noritakeItronVfd;

import com.wn.log.WNLogger;
import com.wn.retail.dal.display.noritakeItronVfd.data.CharacterSet;
import com.wn.retail.dal.display.noritakeItronVfd.data.CharacterWidthMode;
import com.wn.retail.dal.display.noritakeItronVfd.data.DisplayMode;
import com.wn.retail.dal.display.noritakeItronVfd.data.FontSet;
import com.wn.retail.dal.display.noritakeItronVfd.data.MixtureDisplayMode;
import com.wn.retail.dal.display.noritakeItronVfd.data.ScreenSaverMode;
import com.wn.retail.jpos113base.comm.Comm;
import com.wn.retail.jpos113base.comm.CommException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * TODO: reduce copy & paste - if possible without inheritance
 */
public final class VFDImpl implements VFDFactory.INoritakeItronVfDisplay
{

	// ===================================================================
	// COMMANDS sent to the device
	// ===================================================================
	//
	// Basic functions for character writing
	//
	private static final byte[] CMD_BACK_SPACE = { 0x08 };
	private static final byte[] CMD_HORIZONTAL_TAB = { 0x09 };
	private static final byte[] CMD_LINE_FEED = { 0x0A };
	private static final byte[] CMD_CURSOR_HOME_POSITION = { 0x0B };
	private static final byte[] CMD_CARRIAGE_RETURN = { 0x0D };
	private static final byte[] CMD_CLEAR_DISPLAY = { 0x0C };
	private static final byte[] CMD_SET_CURSOR_ON = { 0x1F, 0x43, 0x01 };
	private static final byte[] CMD_SET_CURSOR_OFF = { 0x1F, 0x43, 0x00 };
	private static final byte[] CMD_INITIALIZE_DISPLAY = { 0x1B, 0x40 };
	private static final byte[] CMD_SET_REVERSE_MODE_ON = { 0x1F, 0x72, 0x01 };
	private static final byte[] CMD_SET_REVERSE_MODE_OFF = { 0x1F, 0x72, 0x00 };
	private static final byte[] CMD_SET_DOWNLOAD_REGISTER_ENABLED = { 0x1B, 0x25, 0x01 };
	private static final byte[] CMD_SET_DOWNLOAD_REGISTER_DISABLED = { 0x1B, 0x25, 0x00 };

	// ===================================================================
	// CONFIGURATION, determined by the values of the configuration properties
	// ===================================================================
	//
	private final boolean confAllowEmbeddedLineFeed;
	private final boolean confAllowEmbeddedCarriageReturn;
	private final boolean confAllowEmbeddedHorizontalTab;
	private final boolean confAllowEmbeddedBackspace;
	private final boolean confAllowEmbeddedHomePosition;
	private final boolean confIgnoreNotAllowedControlChars;
	private final int confStandardWriteTimeout;
	private final int confWaitForCTSHighTimeout;
	private final int confMaxPackageSize;
	private final String confPortName;
	private final int confBaudrate;
	private boolean confSetRTSForLoopbackTests;

	// ===================================================================
	// OTHER FIELDS (NOT CONFIGURATION RELATED)
	// ===================================================================
	// 

	private final Object syncIsOpened = new Object();
	private final Object syncIsWriteAllowed = new Object();
	private boolean isOpened = false;
	private boolean isWriteAllowed = false;

	private Comm comm = null;
	private final WNLogger logger;

	/**
	 * IMPORTANT: the implementation uses configuration ONLY up to the moment
	 * the constructor returns (i.e. stores configuration values in internal
	 * fields). Even during open-and-close-procedure, only these fields
	 * are used.
	 * 
	 */
	public VFDImpl(Map configuration, WNLogger logger) throws IllegalArgumentException // TODO: is RuntimeException OK?
	{
		// The logger may be null. Every logging call in this class is guarded by a null check, and
		// new logging must keep that guard.
		this.logger = logger;

		if (configuration == null)
		{
			throw new IllegalArgumentException("'configuration': invalid null reference");
		}

		confAllowEmbeddedLineFeed = getOptionalBooleanConfigurationValue(configuration, "allowEmbeddedLineFeed", true);

		confAllowEmbeddedCarriageReturn = getOptionalBooleanConfigurationValue(configuration, "allowEmbeddedCarriageReturn",
				true);

		confAllowEmbeddedHorizontalTab = getOptionalBooleanConfigurationValue(configuration, "allowEmbeddedHorizontalTab",
				false);

		confAllowEmbeddedBackspace = getOptionalBooleanConfigurationValue(configuration, "allowEmbeddedBackspace", false);

		confAllowEmbeddedHomePosition = getOptionalBooleanConfigurationValue(configuration, "allowEmbeddedHomePosition",
				false);

		confIgnoreNotAllowedControlChars = getOptionalBooleanConfigurationValue(configuration, "ignoreNotAllowedControlChars",
				false);

		// valid range: 1 ms .. 60 s
		confStandardWriteTimeout = getOptionalIntegerConfigurationValue(configuration, "standardWriteTimeout", 1, 60000,
				2000);

		// TODO: is 5000 OK?
		confWaitForCTSHighTimeout = getOptionalIntegerConfigurationValue(configuration, "waitForCTSHighTimeout", 1000, 20000,
				5_000);

		// TODO: check documentation: len == 12 ((?) or 40 for E4E-use)
		confMaxPackageSize = getOptionalIntegerConfigurationValue(configuration, "maxPackageSize", 1, 12, 12);

		// TODO: do we want this if default=false ?
		confSetRTSForLoopbackTests = getOptionalBooleanConfigurationValue(configuration, "setRTSForLoopbackTests", false);

		// mandatory, must not be null
		confPortName = (String) configuration.get("port");
		// The port is mandatory and has no default. Its value is used as given, without trimming.
		if (confPortName == null) // TODO: Error handling for missing params is better first
		{
			throw new IllegalArgumentException("missing mandatory property 'port' in configuration");
		}

		String baudrate = (String) configuration.get("baudrate");
		if (baudrate == null)
		{
			throw new IllegalArgumentException("missing property 'baudrate' in configuration");
		}
		// Only these four exact strings are accepted, compared without trimming. For example,
		// "9600 " with a trailing blank is rejected, unlike the trimmed boolean and integer
		// values.
		if (baudrate.equals("9600"))
		{
			confBaudrate = 9_600;
		}
		else if (baudrate.equals("19200"))
		{
			confBaudrate = 19_200;
		}
		else if (baudrate.equals("38400"))
		{
			confBaudrate = 38_400;
		}
		else if (baudrate.equals("115200"))
		{
			confBaudrate = 115_200;
		}
		else
		{
			throw new IllegalArgumentException("invalid property 'baudrate' (value=\"" + baudrate // TODO: use StringBuilder
					+ "\" invalid)");
		}

		// This check runs only after all configuration has been parsed. An invalid configuration
		// therefore raises IllegalArgumentException even for a caller the check would reject.
		try
		{
			// implicit call protection, private constructor not enough
			// constructing a new exception calls several VM specific
			// operations --> perhaps lowers performance (?)
			throw new Exception(""); // TODO: automatically Throwable?
		}
		catch (Exception e)
		{
			final String myOnlyFriend = "com.wn.retail.dal.display.noritakeItronVfd.VFDFactory.getInstance(...)";
			try
			{
				// Element 1 of the stack trace is the direct caller of this constructor. Only the
				// factory method named above passes this check. Any other caller, including a
				// subclass or reflection path, gets a RuntimeException. A trace with fewer than
				// two elements lands in the same catch.
				String caller = e.getStackTrace()[1].getClassName() + "." + e.getStackTrace()[1].getMethodName() + "(...)";
				if (!caller.equals(myOnlyFriend))
				{
					throw new Exception(""); // TODO: automatically Throwable?
				}
			}
			catch (Exception ee)
			{
				throw new RuntimeException("explicit contstructor call not allowed, use " + myOnlyFriend + " instead!");
			}

			// some details logged for debugging
			if (logger != null)
			{
				logger.info("configuration: confAllowEmbeddedLineFeed=" + confAllowEmbeddedLineFeed);
				logger.info("configuration: confAllowEmbeddedCarriageReturn=" + confAllowEmbeddedCarriageReturn);
				logger.info("configuration: confAllowEmbeddedHorizontalTab=" + confAllowEmbeddedHorizontalTab);
				logger.info("configuration: confAllowEmbeddedBackspace=" + confAllowEmbeddedBackspace);
				logger.info("configuration: confAllowEmbeddedHomePosition=" + confAllowEmbeddedHomePosition);
				logger.info("configuration: confIgnoreNotAllowedControlChars=" + confIgnoreNotAllowedControlChars);
				logger.info("configuration: confStandardWriteTimeout=" + confStandardWriteTimeout);
				// TODO: confWaitForCTSHighTimeout
				logger.info("configuration: confMaxPackageSize=" + confMaxPackageSize);
				logger.info("configuration: confPortName=" + confPortName);
				logger.info("configuration: confBaudrate=" + confBaudrate);
				logger.info("configuration: confSetRTSForLoopbackTests=" + confSetRTSForLoopbackTests);
			}
		}
	}

	/**
	 * Opens the VFD device according to the configuration given to the
	 * constructor.
	 */
	// coordinate with all other methods potentially opening+closing
	@Override
	public void openDevice() throws IllegalStateException, IOException
	{
		// Lock order is syncIsOpened, then syncIsWriteAllowed, the same as in closeDevice(). Any
		// new code taking both locks must keep this order.
		synchronized (syncIsOpened)
		{
			if (isOpened)
			{
				throw new IllegalStateException("device already opened");
			}

			try
			{
				if (logger != null)
				{
					logger.debug("calling openDevice(), portName=" + confPortName + ", baudrate=" + confBaudrate);
				}
				comm = new Comm(confPortName);
				comm.setSerialPortParams(confBaudrate, 8, 1, 1, 0);
			}
			catch (CommException e)
			{
				try
				{
					if (comm != null)
					{
						comm.close();
					}
				}
				catch (Exception eignored)
				// intentionally ignored: close only "informally" for next try
				{
				} // any exception, even not mentioned in throws clause
				finally
				{
					// comm is reset even if close() threw, so a later open never reuses a
					// half-opened port.
					comm = null;
				}

				StringBuffer sb = new StringBuffer("openDevice() failed due to ");
				sb.append(commExceptionToString(e));
				if (logger != null)
				{
					logger.error(sb, e);
				}
				throw new IOException(sb.toString());
			}

			// isOpened becomes true only after the port was created and configured. After a
			// failure the state stays closed with comm null, so openDevice() can simply be called
			// again.
			isOpened = true;

			// protect sending data until device is completely opened; still under syncIsOpened,
			// so no closeDevice() can run in between
			synchronized (syncIsWriteAllowed)
			{
				isWriteAllowed = true;
			}
		}
	}

	/**
	 * Close device, release device resources. Calling multiple times is not an
	 * error. However, for next time, openDevice() must be called before sending
	 * data.
	 * <p>
	 * Sending data via {@link #sendData(byte[], int, int)} is denied by
	 * clearing isWriteAllowed before the port is closed.
	 */
	@Override
	public void closeDevice()
	{
		// ensure a closeDevice() in progress is not interfered by 
		// some openDevice() or closeDevice() call from another threads
		synchronized (syncIsOpened)
		{
			// waits for a running sendData() to finish and denies further sending
			// --> we are just going to close the port
			synchronized (syncIsWriteAllowed)
			{
				// Clearing this flag under its own lock waits for any sendData() in progress.
				// After that, no write can start before comm is closed.
				isWriteAllowed = false;
			}

			// note: closeDevice() will not throw an IllegalStateException
			// --> simple check, then close must be enough 
			if (isOpened)
			{
				try
				{
					comm.close();
				}
				catch (CommException e)
				{
					if (logger != null)
					{
						logger.info("ignored exception at closeDevice(): " + commExceptionToString(e), e);
					}
					/*
					 * deliberately ignored exception, since any error while
					 * closing a comm connection does not affect the app -
					 * functional behaviour does not change: the comm is
					 * released anyway
					 */
				}
				finally
				{
					// comm is dropped whether or not close() failed. The device is treated as
					// closed from here on.
					comm = null;
				}

				isOpened = false;
			}
		}
	}

	// ===================================================================
	// ===================================================================
	//
	//
	// "BASIC" VFD SPECIFIC METHODS
	//
	//
	// ===================================================================
	// ===================================================================

	// ===============================================================
	// DISPLAY CHARACTER
	// ===============================================================

	/**
	 * Displays the data
	 * 
	 * @param originalData one or multiple characters, after sending these characters they are
	 * displayed at VFD
	 * 
	 * @throws IllegalArgumentException if data contains a control character that is not allowed by configuration
	 */
	@Override
	public void displayCharacter(byte[] originalData) throws IllegalStateException, IllegalArgumentException, IOException 
	{
		assertNotNull(originalData, "data");
		// TODO: which control chars are allowed compare with jpos?
		byte[] data = originalData; 
		if (confIgnoreNotAllowedControlChars) 
		{
			// control characters the configuration does not allow are left out
			ByteArrayOutputStream allowed = new ByteArrayOutputStream();
			for (byte b : originalData)
			{
				if (isAllowedCharacter(b))
				{
					allowed.write(b);
				}
			}
			data = allowed.toByteArray(); 
			if (data.length == 0 && originalData.length > 0)
			{
				return; // nothing but left out characters
			}
		}

		// throw an IllegalArgumentException on control chars not allowed
		for (int i = 0; i < data.length; ++i)
		{
			// Masking with 0xFF keeps bytes 0x80..0xFF from turning negative, so they are never
			// taken as control characters. Only 0x00..0x1F are checked. Each of LF, CR, HT, BS and
			// VT (home) is accepted only when its configuration flag is set.
			if (!isAllowedCharacter(data[i]))
			{
				// One disallowed byte rejects the whole array before anything is sent, so the
				// display receives either all of the data or none of it.
				throw new IllegalArgumentException("data must not contain control character");
			}
		}

		// ...and send the data to the device
		sendData(data);
	}

	/**
	 * Sets the given character set and a matching international font set, then displays the character data.
	 *
	 * @param data characters to display, after sending these character bytes they can be seen in VFD.
	 * @param characterSet character set used for the displayed characters
	 *
	 * @throws IllegalArgumentException if data contains a control character that is not allowed by configuration
	 */
	@Override
	public void displayCharacter(byte[] data, CharacterSet characterSet) throws IllegalStateException, IllegalArgumentException, IOException
	{
		// Three separate commands are sent: character set, font set, then the text. A failure part
		// way through leaves the earlier settings on the device.
		setCharacterSet(characterSet);
		// KATAKANA is paired with the JAPAN font set. Every other character set gets AMERICA. A
		// null characterSet is rejected by setCharacterSet() before this line is reached.
		if (characterSet.equals(CharacterSet.KATAKANA))
		{
			setInternationalFontSet(FontSet.JAPAN);
		}
		else
		{
			setInternationalFontSet(FontSet.AMERICA);
		}
		displayCharacter(data);
	}

	private boolean isAllowedCharacter(byte b)
	{
		return (0xFF & b) >= 0x20 ||
			((0xFF & b) == 0x0A && confAllowEmbeddedLineFeed) ||
			((0xFF & b) == 0x0D && confAllowEmbeddedCarriageReturn) ||
			((0xFF & b) == 0x09 && confAllowEmbeddedHorizontalTab) ||
			((0xFF & b) == 0x08 && confAllowEmbeddedBackspace) ||
			((0xFF & b) == 0x0B && confAllowEmbeddedHomePosition);
	}

	// ===============================================================
	// CONTROL CHARACTERS
	// ===============================================================
	//
	/**
	 * Moves the cursor one space to the left on the current line.
	 */
	@Override
	public void backspace() throws IllegalStateException, IOException
	{
		sendData(CMD_BACK_SPACE);
	}

	/**
	 * Moves the cursor to the next tab position.
	 */
	@Override
	public void horizontalTab() throws IllegalStateException, IOException
	{

		sendData(CMD_HORIZONTAL_TAB);
	}

	/**
	 * Moves the cursor to the next line.
	 */
	@Override
	public void lineFeed() throws IllegalStateException, IOException
	{
		sendData(CMD_LINE_FEED);
	}

	/**
	 * Move the cursor to the top left corner or home position.
	 */
	@Override
	public void moveCursorHome() throws IllegalStateException, IOException
	{
		sendData(CMD_CURSOR_HOME_POSITION);
	}

	/**
	 * Move the cursor to the left edge of the line on which the current cursor position lies.
	 */
	@Override
	public void carriageReturn() throws IllegalStateException, IOException
	{
		sendData(CMD_CARRIAGE_RETURN);
	}

	/**
	 * Moves the cursor to the coordinates
	 * 
	 * @param x horizontal coordinate
	 * @param y vertical coordinate
	 * 
	 * @throws IllegalArgumentException if x or y is out of range [0..511,0..1]
	 */
	@Override
	public void moveCursorToPosition(int x, int y) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertInRange(x, 0, 511, "x");
		assertInRange(y, 0, 1, "y");

		// Coordinates are sent as 16-bit little-endian low/high byte pairs. For example, x=300
		// becomes 0x2C 0x01, and y=1 becomes 0x01 0x00.
		sendData(new byte[] { 0x1F, 0x24, (byte) (0xFF & x), (byte) (0xFF & x >> 8), (byte) (0xFF & y), (byte) (0xFF & y >> 8) });
	}

	// ===============================================================
	// HIGH LEVEL OPERATONS
	// ===============================================================

	/**
	 * Clears the display window.
	 */
	@Override
	public void clearDisplay() throws IllegalStateException, IOException
	{
		sendData(CMD_CLEAR_DISPLAY);
	}

	/**
	 * Turns the cursor on or off.
	 *
	 * @param isVisible true shows the cursor, false hides it
	  */
	@Override
	public void setCursorVisible(boolean isVisible) throws IllegalStateException, IOException
	{
		sendData(isVisible ? CMD_SET_CURSOR_ON : CMD_SET_CURSOR_OFF);
	}

	/**
	 * Initializes the display (command ESC @).
	 */
	@Override
	public void initializeDisplay() throws IllegalStateException, IOException
	{
		sendData(CMD_INITIALIZE_DISPLAY);
	}

	/**
	 * Enables or disabled the download register used for setting user defined 
	 * characters (UDC).
	 * 
	 * @param isEnabled true to enable and false to disable the download register.
	 */
	@Override
	public void setDownloadRegisterEnabled(boolean isEnabled) throws IllegalStateException, IOException
	{
		sendData(isEnabled ? CMD_SET_DOWNLOAD_REGISTER_ENABLED : CMD_SET_DOWNLOAD_REGISTER_DISABLED);
	}

	/**
	 * Downloads the characters defined in characterDefinitions into the display unit download register. 
	 *
	 * @param firstCharacterCode The character code corresponding to the first character defined in
	 *        characterDefinitions. Valid values are from 0x20 to 0xFF respectively 32..255.
	 * @param lastCharacterCode The character code corresponding to the last character defined in
	 *        characterDefinitions. Valid values are from {@code firstCharacterCode} to 0xFF respectively 32..255.
	 * 
	 * @param characterDefinitions The font defined as an array of arrays, one array per character.
	 *        The first character in characterDefinitions is given the character code =
	 *        firstCharacterCode, while the Dth character gets character
	 *        code (firstCharacterCode + D - 1).
	 *        <p>
	 *        Each character definition must be either 5 or 7 bytes long.
	 * @throws IllegalArgumentException
	 *         if firstCharacterCode &lt; 0x20 (32) or firstCharacterCode &gt; 0xFF (255)<br>
	 *         if lastCharacterCode &lt; firstCharacterCode or lastCharacterCode &gt; 0xFF (255)<br>
	 *         if length of characterDefinitions is not in range 1..16 or does not match the code range<br>
	 *         if length of characterDefinitions[n] is not 5 or 7 bytes<br>
	 */
	@Override
	public void downloadCharacterDefinitions(int firstCharacterCode, int lastCharacterCode, byte characterDefinitions[][])
			throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertInRange(firstCharacterCode, 0x20, 0xFF, "firstCharacterCode");
		assertInRange(lastCharacterCode, firstCharacterCode, 0xFF, "lastCharacterCode");
		assertNotNull(characterDefinitions, "characterDefinitions");
		assertInRange(characterDefinitions.length, 1, 16, "characterDefinitions.length");
		// Passing the same value as min and max demands an exact match. For example, codes
		// 0x41..0x43 need exactly 3 definitions.
		assertInRange(characterDefinitions.length, (lastCharacterCode - firstCharacterCode) + 1, // one char for each code
				(lastCharacterCode - firstCharacterCode) + 1, "characterDefinitions.length");

		// command: esc (0x1B) ampersand (0x26) 0x01
		//          first-character-code
		//          last-character-code
		//          per character: definition length, definition bytes

		// up to 133 bytes
		byte[] command = new byte[133];
		int cmdLength = 0;
		command[cmdLength++] = 0x1B;
		command[cmdLength++] = 0x26;
		command[cmdLength++] = 0x01;
		command[cmdLength++] = (byte) firstCharacterCode;
		command[cmdLength++] = (byte) lastCharacterCode;
		for (int i = 0; i < characterDefinitions.length; ++i)
		{

			// The length byte precedes each definition, so 5- and 7-byte definitions may be mixed
			// in one command.
			if (characterDefinitions[i].length == 5 || characterDefinitions[i].length == 7)
			{
				command[cmdLength++] = (byte) characterDefinitions[i].length;
				for (int j = 0; j < characterDefinitions[i].length; ++j)
				{
					command[cmdLength++] = characterDefinitions[i][j];
				}

			}
			else
			{
				throw new IllegalArgumentException("characterDefinitions[" + i + "].length: out of valid range [5|7]");
			}
		}

		// Only the filled part of the buffer is sent. For example, two 5-byte definitions give 5 +
		// 2 * 6 = 17 bytes.
		sendData(command, 0, cmdLength);
	}

	/**
	 * Deletes the character definition at download register.
	 *
	 * @param characterCode value of the character code to delete
	 *
	 * @throws IllegalArgumentException if characterCode &lt; 0x20 (32) or &gt; 0xFF (255)
	 */
	@Override
	public void deleteCharacterDefinition(int characterCode) throws IllegalStateException, IllegalArgumentException, IOException
	{
		// command: esc (0x1B) questionmark (0x3F) 0x01 character-code (0x20..0xFF)
		// TODO: Does this function support multiple bytes like normal characters?
		assertInRange(characterCode, 0x20, 0xFF, "characterCode");

		// The character code is cast to a byte. Its 0x20..0xFF range fits in one unsigned byte.
		sendData(new byte[] { 0x1B, 0x3F, 0x01, (byte) characterCode });
	}

	/**
	 * Sets the display unit code page 
	 * 
	 * @param fontSet one out of fontsets, i.e. America or Japan
	 * 
	 * @throws IllegalArgumentException if paramater fontset is {@code null}
	 */
	@Override
	public void setInternationalFontSet(FontSet fontSet) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertNotNull(fontSet, "fontSet");
		sendData(new byte[] { 0x1B, 0x52, fontSet.getId() });
	}

	/**
	 * Define the default character set.
	 * 
	 * @param characterSet character set used for displayed characters
	 * 
	 * @throws IllegalArgumentException if paramater {@code characterSet} is {@code null}
	 */
	@Override
	public void setCharacterSet(CharacterSet characterSet) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertNotNull(characterSet, "characterSet");
		sendData(new byte[] { 0x1B, 0x74, characterSet.getId() });
	}

	// ===============================================================
	// SIMPLE DISPLAY SETTINGS
	// ===============================================================
	//
	/**
	 * Sets the display mode.
	 * 
	 * @param displayMode display mode to set
	 * 
	 * @throws IllegalArgumentException if paramater displayMode is {@code null}
	 */
	@Override
	public void setDisplayMode(DisplayMode displayMode) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertNotNull(displayMode, "displayMode");
		sendData(new byte[] { 0x1F, displayMode.getId() });
	}

	/**
	 * Sets the horizontal scroll speed.
	 * 
	 * @param speed scroll speed, valid range [0..31]
	 * 
	 * @throws IllegalArgumentException  if speed is not in the range from 0 to 31
	 */
	@Override
	public void setHorizontalScrollSpeed(int speed) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertInRange(speed, 0, 31, "speed");

		sendData(new byte[] { 0x1F, 0x73, (byte) speed });
	}

	/**
	 * Defines whether or not all subsequent characters written by character write commands are reversed.
	 *
	 * @param isEnabled true enables reverse mode
	 * <p>VFD command: 1f 72 01
	 * <br>false disables reverse mode
	 * <p>VFD command: 1f 72 00
	 */
	@Override
	public void setReverseModeEnabled(boolean isEnabled) throws IllegalStateException, IOException
	{
		sendData(isEnabled ? CMD_SET_REVERSE_MODE_ON : CMD_SET_REVERSE_MODE_OFF);
	}

	/**
	 * Defines the mixture display mode for subsequent commands.
	 *
	 * @param mixtureDisplayMode mixture display mode to set
	 *
	 * @throws IllegalArgumentException if pararameter is <code>null</code>
	 */
	@Override
	public void setWriteMixtureMode(MixtureDisplayMode mixtureDisplayMode) throws IllegalStateException, IllegalArgumentException,
			IOException
	{
		assertNotNull(mixtureDisplayMode, "mixtureDisplayMode");
		sendData(new byte[] { 0x1F, 0x77, mixtureDisplayMode.getId() });
	}

	/**
	 * Sets the brightness of the display unit according to the value. The percentage is mapped to the
	 * device brightness levels 1 (dimmest) to 8 (brightest).
	 * 
	 * @param level brightness in percent
	 */
	@Override
	public void setBrightnessLevel(int level) throws IllegalStateException, IOException
	{
		// TODO: use switch!
		int n = 1;
		// The percentage is mapped in steps of about 12.5 %. For example, 0 gives level 1, 50
		// gives 4, and 100 gives 8. Negative values give 1, and values above 100 give 8.
		if (level < 13)
		{
			n = 1;
		}
		else if (level < 26)
		{
			n = 2;
		}
		else if (level < 38)
		{
			n = 3;
		}
		else if (level < 51)
		{
			n = 4;
		}
		else if (level < 63)
		{
			n = 5;
		}
		else if (level < 76)
		{
			n = 6;
		}
		else if (level < 88)
		{
			n = 7;
		}
		else
		{ // >= 88 %
			n = 8;
		}

		sendData(new byte[] { 0x1F, 0x58, (byte) n });
	}

	/**
	 * Makes the display wait, causing a delay of following VFD actions.
	 * The number of 0.5 second periods for delay ranges from 0 to 255.
	 * <p>Note: Any value not divisible by 500ms is rounded up to next 500ms, values outside
	 * the range are clamped to 0 .. 127500 milliseconds
	 * @param milliSeconds delay in milliseconds
	 */
	@Override
	public void wait(int milliSeconds) throws IllegalStateException, IOException
	{
		// This rounds up to 500 ms units. For example, 1200 ms gives 3 units, which is 1500 ms,
		// and 1 ms gives 1 unit. Small negative inputs truncate toward zero and end up as 0.
		int t = (milliSeconds + 499) / 500;
		if (t < 0)
		{
			t = 0;
		}
		// 255 units is the largest value a single byte can carry, which is 127500 ms.
		if (t > 0xFF)
		{
			t = 0xFF;
		}

		sendData(new byte[] { 0x1F, 0x28, 0x61, 0x01, (byte) t, });
	}

	// ===============================================================
	// ANIMATION
	// ===============================================================
	//

	/**
	 * Automatically scroll the screen display.
	 * 
	 * @param displayScreenShift shift in dots, valid range [0..1023]
	 * @param repetitions number of repetitions, valid range [0..65535]
	 * @param scrollSpeed_ms scroll speed in milliseconds, rounded up to 14 ms units
	 * @throws IllegalArgumentException if a parameter is not in its valid range
	 */
	@Override
	public void scrollDisplay(int displayScreenShift, int repetitions, int scrollSpeed_ms) throws IllegalStateException,
			IllegalArgumentException, IOException
	{
		assertInRange(displayScreenShift, 0, 1023, "displayScreenShift");
		assertInRange(repetitions, 0, 0xFFFF, "repetitions");
		// This rounds up to 14 ms units. For example, 20 ms gives 2 units (28 ms), and 0 gives 0.
		// Anything above 3570 ms exceeds 255 units and is rejected.
		int scrollSpeed = (scrollSpeed_ms + 13) / 14; // rounding the parameter up to 14 ms units 
		assertInRange(scrollSpeed, 0, 0xFF, "scrollSpeed");

		// The shift and the repetitions are sent as little-endian 16-bit values. The speed is sent
		// as one byte.
		sendData(new byte[] { 0x1F, 0x28, 0x61, 0x10, (byte) (0xFF & displayScreenShift), (byte) (0xFF & displayScreenShift >> 8),
									(byte) (0xFF & repetitions), (byte) (0xFF & repetitions >> 8), (byte) (0xFF & scrollSpeed), });
	}

	/**
	 * Starts the animation blinking the display.
	 * 
	 * @param blinkPattern                   One value between 0 and 2
	 * @param normalDisplayTime_ms           How long the display is shown normally, rounded up to 14 ms units
	 * @param reverseDisplayTime_ms          How long the display is shown reversed, rounded up to 14 ms units
	 * @param repititions                    number of repetitions, valid range [0..255]
	 * 
	 * @throws IllegalArgumentException      if one of the parameters is out of its valid range
	 */
	@Override
	public void blinkDisplay(int blinkPattern, int normalDisplayTime_ms, int reverseDisplayTime_ms, int repititions)
			throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertInRange(blinkPattern, 0, 2, "blinkPattern");
		
		int normalDisplayTime = (normalDisplayTime_ms + 13) / 14; // rounding the parameter to value with 14 ms units
		// The minimum of 1 unit means an input of 0 ms is rejected, while 1..14 ms becomes 14 ms.
		assertInRange(normalDisplayTime, 1, 255, "normalDisplayTime");
		
		int reverseDisplayTime = (reverseDisplayTime_ms + 13) / 14; // rounding the parameter to value with 14 ms units
		assertInRange(reverseDisplayTime, 1, 255, "reverseDisplayTime");
		
		assertInRange(repititions, 0, 255, "repititions");

		sendData(new byte[] { 0x1F, 0x28, 0x61, 0x11, (byte) (0xFF & blinkPattern), (byte) (0xFF & normalDisplayTime),
							  (byte) (0xFF & reverseDisplayTime), (byte) (0xFF & repititions), });
	}

	/**
	 * Starts screen saver animation or switches the screen saver mode.
	 * @param screenSaverMode the screen saver mode to set
	 */
	@Override
	public void screenSaver(ScreenSaverMode screenSaverMode) throws IllegalStateException, IllegalArgumentException, IOException
	{		
		assertNotNull(screenSaverMode, "screenSaverMode");
		// powerOff() and powerOn() below use this same command prefix with fixed values.
		sendData(new byte[] { 0x1F, 0x28, 0x61, 0x40, screenSaverMode.getId(), });
	}

	/**
	 * Turn off the power to the display unit.
	 */
	@Override
	public void powerOff() throws IllegalStateException, IllegalArgumentException, IOException
	{
		sendData(new byte[] { 0x1F, 0x28, 0x61, 0x40, 0x00, });
	}

	/**
	 * Turn on the power to the display unit.
	 */
	@Override
	public void powerOn() throws IllegalStateException, IllegalArgumentException, IOException
	{
		sendData(new byte[] { 0x1F, 0x28, 0x61, 0x40, 0x01, });
	}

	// ===============================================================
	// IMAGES
	// ===============================================================
	//
	/**
	 * Displays an image defined by parameters.
	 * 
	 * @param x          1..255 dots, the "width" of the graphic
	 * @param y          1 or 2 lines, the "height" of the graphic
	 * @param imageData  image bytes, length must be x * y
	 * 
	 * @throws IllegalArgumentException if x or y is out of valid range 
	 * 				or data is null or its length <b>not</b> equals <i>x * y</i>
	 */
	@Override
	public void displayImage(int x, int y, byte[] imageData) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertInRange(x, 0x01, 0xFF, "x");
		assertInRange(y, 0x01, 0x02, "y");
		assertNotNull(imageData, "imageData");
		// The length must match x * y exactly. The largest image is 255 * 2 = 510 data bytes,
		// which makes a 519-byte command.
		if (imageData.length != x * y)
		{
			throw new IllegalArgumentException("unexpected imageData.length");
		}

		// 1F 28 66 11 xL xH yL yH 01 d1 ... dk
		byte[] command = new byte[9 + x * y];
		int cmdLength = 0;
		
		command[cmdLength++] = 0x1F;
		command[cmdLength++] = 0x28;
		command[cmdLength++] = 0x66;
		command[cmdLength++] = 0x11;
		command[cmdLength++] = (byte) (0xFF & x);
		command[cmdLength++] = (byte) (0xFF & x >> 8);
		command[cmdLength++] = (byte) (0xFF & y);
		command[cmdLength++] = (byte) (0xFF & y >> 8);
		command[cmdLength++] = 0x01;

		for (int i = 0; i < imageData.length; ++i)
		{
			command[cmdLength++] = imageData[i];
		}

		sendData(command, 0, cmdLength);
	}

	// ===============================================================
	// FONT AND FONT SIZE
	// ===============================================================

	/**
	 * Sets the character width mode.
	 * 
	 * @param characterWidthMode the character width mode to set
	 * 
	 * @throws IllegalArgumentException if parameter {@code characterWidthMode} is null
	 */
	@Override
	public void setCharacterWidthMode(CharacterWidthMode characterWidthMode) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertNotNull(characterWidthMode, "characterMode");
		sendData(new byte[] { 0x1F, 0x28, 0x67, 0x03, characterWidthMode.getId(), });
	}

	/**
	 * Sets the character size factors.
	 * Note: Width and height are independent
	 *
	 * @param x   character width factor, valid range [1..4]
	 * @param y   character height factor, valid range [1..2]
	 * 
	 * @throws IllegalArgumentException if x or y is out of its valid range
	 */
	@Override
	public void setFontSize(int x, int y) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertInRange(x, 1, 4, "x");
		assertInRange(y, 1, 2, "y");
		sendData(new byte[] { 0x1F, 0x28, 0x67, 0x40, (byte) x, (byte) y, });
	}

	// ===============================================================
	// WINDOWS
	// ===============================================================
	//

	/**
	 * Sets the current active window with number windowNumber.
	 * 
	 * @param windowNumber 0..4, 0 defines the base window, 1..4 corresponds with one of the user defined windows.
	 * 
	 * @throws IllegalArgumentException if parameter windowNumber is out of valid range [0..4]
	 */
	@Override
	public void setCurrentWindow(int windowNumber) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertInRange(windowNumber, 0, 4, "windowNumber");

		// 0 selects the base window, and 1..4 select user windows.
		sendData(new byte[] { 0x1F, 0x28, 0x77, 0x01, (byte) windowNumber, });
	}

	/**
	 * Defines a user window with the specified position and size.
	 * 
	 * @param windowNumber 1..4, which refers one of the available user windows 
	 * @param x            horizontal origin, valid range [0..511]
	 * @param y            vertical origin, valid range [0..1]
	 * @param xlen         width, valid range [1..512]
	 * @param ylen         height, valid range [1..2]
	 * 
	 * @throws IllegalArgumentException if one of the parameters is not in its valid range
	 */
	@Override
	public void defineUserWindow(int windowNumber, int x, int y, int xlen, int ylen) throws IllegalStateException,
			IllegalArgumentException, IOException
	{
		assertInRange(windowNumber, 1, 4, "windowNumber");
		assertInRange(x, 0, 511, "x");
		assertInRange(y, 0, 1, "y");
		assertInRange(xlen, 1, 512, "xlen");
		assertInRange(ylen, 1, 2, "ylen");

		// The 0x01 after the window number marks a definition. undefineUserWindow() sends 0x00 in
		// the same place and no geometry.
		sendData(new byte[] { 0x1F, 0x28, 0x77, 0x02, (byte) windowNumber, 0x01, (byte) (0xFF & x), (byte) (0xFF & x >> 8),
							  (byte) (0xFF & y), (byte) (0xFF & y >> 8), (byte) (0xFF & xlen), (byte) (0xFF & xlen >> 8),
							  (byte) (0xFF & ylen), (byte) (0xFF & ylen >> 8), });
	}

	/**
	 * Deletes a user window.
	 * <p>Note: The base window (0) can not be undefined
	 * @param windowNumber 1..4, the user window to delete
	 * 
	 * @throws IllegalArgumentException if windowNumber is out of valid range
	 */
	@Override
	public void undefineUserWindow(int windowNumber) throws IllegalStateException, IllegalArgumentException, IOException
	{
		// Window 0 is excluded because the base window cannot be deleted.
		assertInRange (windowNumber, 1, 4, "windowNumber");
		sendData(new byte[] { 0x1F, 0x28, 0x77, 0x02, (byte) windowNumber, 0x00, });
	}

	// =======================================================================
	// =======================================================================
	// =======================================================================
	//
	//
	// PRIVATE SECTION
	//
	//
	// =======================================================================
	// =======================================================================
	// =======================================================================

	private void assertNotNull(Object o, String name) throws IllegalArgumentException
	{
		if (o == null)
		{
			throw new IllegalArgumentException("invalid null reference for '" + name + "'");
		}
	}
	
	private void assertInRange(int value, int min, int max, String name) throws IllegalArgumentException
	{
		if (value < min || value > max)
		{
			throw new IllegalArgumentException("'" + name + "'=" + value + " out of valid range [" + min + ".." + max + "]");
		}
	}

	// ==============================================================
	// TODO: ??? code smells can be reduced?
	// ==============================================================

	/**
	 * configuration[key] is not mandatory, it accepts case insensitive strings
	 * equal to TRUE or FALSE if existing. If the key does not exist, the
	 * default is returned.
	 * 
	 * @param configuration the configuration storing one or more key-value pairs
	 * @param key the key which we look for
	 * @param defaultValue value to return, if key does not exist 
	 * @return the assigned value from configuration or default if not found
	 * @throws IllegalArgumentException if the value has an invalid format
	 */
	private boolean getOptionalBooleanConfigurationValue(Map configuration, String key, boolean defaultValue)
			throws IllegalArgumentException
	{
		String ret = (String) configuration.get(key);
		// Only a missing key yields the default. A present but empty value is rejected.
		if (ret == null)
		{
			return defaultValue;
		}

		// The value is trimmed and compared case-insensitively, so " True " is accepted. Anything
		// other than true or false, for example "yes", raises IllegalArgumentException and does
		// not fall back to the default.
		if (ret.trim().equalsIgnoreCase("TRUE"))
		{
			return true;
		}
		else if (ret.trim().equalsIgnoreCase("FALSE"))
		{
			return false;
		}
		else
		{
			throw new IllegalArgumentException("invalid configuration: '" + key + "' = '" + ret + "': invalid value");
		}

	}

	/**
	 * configuration[key] is not mandatory, if existing it accepts only
	 * integer values in range [minValue,maxValue]. If the key does not exist,
	 * the default is returned.
	 * 
	 * @param configuration the configuration storing one or more key-value pairs
	 * @param key the key which we look for
	 * @param minValue minimum range limit
	 * @param maxValue maximum range limit
	 * @param defaultValue value to return, if key does not exist 
	 * @return the assigned value from configuration or default if not found
	 * @throws IllegalArgumentException if the value cannot be parsed or is out of range
	 */
	private int getOptionalIntegerConfigurationValue(Map configuration, String key, int minValue, int maxValue, int defaultValue) throws IllegalArgumentException
	{
		String ret = (String) configuration.get(key);
		if (ret == null)
		{
			return defaultValue; // default value applied
		}

		int iret = 0;
		try
		{
			// Trimming allows surrounding blanks. Any parse failure, including overflow beyond
			// int, is reported as IllegalArgumentException.
			iret = Integer.parseInt(ret.trim());
		}
		catch (Exception e) 
		{
			throw new IllegalArgumentException("invalid configuration: '" + key + "' = '" + ret + "': value cannot be parsed to int");
		}
		
		// Both limits are inclusive. For example, maxPackageSize accepts 1..12.
		if (iret >= minValue && iret <= maxValue)
		{
			return iret;
		}
		else
		{
			throw new IllegalArgumentException("invalid configuration: '" + key + "' = '" + ret + "': value out of valid range [" + minValue
					+ "," + maxValue + "]");
		}
	}
	
	/**
	 * Converts an exception of known type CommException to an audit string.
	 * 
	 * @param ce the exception of CommException containing data
	 * @return a string containing all exception details, ready to use for logging
	 */
	private String commExceptionToString(CommException ce)
	{
		StringBuffer sb = new StringBuffer("CommException(error=0x");
		// Error codes are shown in upper-case hexadecimal, for example 0xC for 12.
		sb.append(Integer.toHexString(ce.getErrorCode()).toUpperCase()); // TODO: is UpperCase ok or not, refer to docu!
		sb.append(", nativeError=0x");
		sb.append(Integer.toHexString(ce.getNativeErrorCode()).toUpperCase());
		sb.append("): ");
		sb.append(ce.getMessage());
		return sb.toString();
	}

	/**
	 * Avoids data overrun of a VFD being too slow on receiving data.
	 * Waits until the CTS signal is high; a CommException is thrown if the
	 * configured timeout elapses first.
	 */
	private void waitForCtsHigh() throws CommException
	{
		// CAUTION: method expects COMM port to be opened!

		if (comm.getCTS())
		{
			// Returning here without sleeping keeps the common case of CTS already high free of
			// delay.
			return; // done, nothing to do
		}

		// RTS is raised only after the first CTS check found CTS low. A port that already reports
		// CTS high never has RTS touched here.
		if (confSetRTSForLoopbackTests)
		{
			comm.setRTS(true); // raising RTS lets a loopback connection report CTS high
		}

		// if CTS is not high within the configured time, we assume something is wrong
		long stopTime = System.currentTimeMillis() + confWaitForCTSHighTimeout;
		long delta = 0; // initially

		// CTS is polled about every 10 ms. With the default timeout of 5000 ms that is roughly 500
		// checks before giving up. An interrupt during the sleep does not end the wait. It only
		// shortens one chunk.
		do
		{
			// waiting in chunks of 10ms (one CTS check per chunk)
			if (comm.getCTS())
			{
				return;
			}

			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException ie)
			{
				//silently ignored
			}

			delta = stopTime - System.currentTimeMillis();
		}
		while (delta > 0 && delta <= confWaitForCTSHighTimeout);

		throw new CommException(12, "waiting for CTS high timed out");
	}

	/**
	 * Sends the given part of data to the VFD device using serial line.
	 * If the device is not completely opened, an illegal state exception is thrown.
	 * The data is written in packages of at most confMaxPackageSize bytes, each after
	 * waiting for CTS high.
	 * 
	 * @param data a byte array containing characters defined in the VFD internal
	 * 					character set
	 * @param offset index of first byte to send 
	 * @param length number of data in byte to send
	 * 
	 * @throws IllegalArgumentException if illegal arguments: data null, length/offset out of range
	 * @throws IllegalStateException if device not open
	 * @throws IOException if unexpected IO or communication error
	 */
	private void sendData(byte[] data, int offset, int length) throws IllegalStateException, IllegalArgumentException, IOException
	{
		assertNotNull(data, "data");
		// Empty arrays are rejected. A zero-length displayCharacter() call therefore throws
		// IllegalArgumentException instead of sending nothing.
		assertInRange(data.length, 0x01, Integer.MAX_VALUE, "data.length");
		// The offset must lie inside the array, and length must be at least 1 and must not run
		// past the end. For example, with a 10-byte array and offset 4, the length may be 1..6.
		assertInRange(offset, 0x00, data.length - 1, "offset");
	    assertInRange(length, 0x01, data.length - offset, "length");

		// The lock is held for the whole multi-chunk write. closeDevice() waits for it before
		// clearing isWriteAllowed, so a port is never closed in the middle of a command.
		synchronized (syncIsWriteAllowed)
		{
			if (!isWriteAllowed)
			{
				throw new IllegalStateException("sending data not allowed while device not open");
			}

			try
			{
				int retWrite;

				// pos advances by the count actually written, so a short write is continued from
				// where it stopped. For example, length 30 with confMaxPackageSize 12 goes out as
				// 12, 12, 6 bytes if each write is complete. CTS is checked again before every
				// chunk.
				for (int pos = offset; pos < offset + length; pos += retWrite)
				{
					// wait until VFD is able to handle next block
					waitForCtsHigh(); // may raise communication exception

					// and send these data
					retWrite = 0;
					if (offset + length - pos <= confMaxPackageSize)
					{
						// send "rest", i.e. next piece small enough
						retWrite = comm.write(data, pos, (offset + length - pos), confStandardWriteTimeout);
					}
					else
					{
						// send (the next) block max len
						retWrite = comm.write(data, pos, confMaxPackageSize, confStandardWriteTimeout);
					}

					// A write returning 0 or less raises an IOException directly. That path is not
					// a CommException, so clearError() below is not called for it.
					if (retWrite < 1) // success means: at least one byte written
					{
						// no exception thrown but unexpected result 
						// TODO: check if we have to retry  or any error handling
						if (logger != null)
						{
							logger.warn("send data failed, write returned " + retWrite);
						}
						throw new IOException("sendData() failed, write returned " + retWrite);
					}
				}
			}
			catch (CommException ce)
			{
				// TODO: any possible recovery is up to the invoking code?
				try
				{
					// Communication errors are cleared before rethrowing, so the next sendData()
					// starts from a cleared port error. A failure of clearError() itself is
					// dropped so the original cause is reported.
					comm.clearError();
				}
				catch (Exception e)
				{
					// intentionally ignored
				} // try

				StringBuffer sb = new StringBuffer("sendData() failed due to ");
				sb.append(commExceptionToString(ce));
				if (logger != null)
				{
					logger.error(sb, ce);
				}
				// Callers see only IOException. The CommException details survive only in the
				// message text and in the log.
				throw new IOException(sb.toString());

			} // catch
		} // synchronized
	} // sendData

	/**
	 * Sends a command specified as data completely to the VFD device using the serial line.
	 * @param bytes one VFD command as byte array with command specific length
	 * 
	 * @throws IllegalStateException if device is not opened
	 * @throws IOException if some IO caused error, or the device was broken
	 */
	private void sendData(byte[] bytes) throws IllegalStateException, IllegalArgumentException, IOException
	{
		// the parameter checks are done at sendData(byte[] data, int offset, int length)
		sendData(bytes, 0, bytes.length);
	}

}
