/*
 * Implements the JavaPOS LineDisplay service for UnifiedPOS 1.13, keeping window handling in
 * software and passing device-specific work to an IWNLineDisplayDeviceAdapter. A client call first
 * passes the open, claim and enable checks and the argument checks, then acts on the window stored
 * at index currentWindow. That window edits its own char buffer and reports each change to its
 * IViewPort, which turns window coordinates into display writes on the adapter. open must run
 * first: it loads the configuration, opens the adapter, caches the capabilities, rebuilds the free
 * window index list and creates window 0 over the whole display. createWindow and destroyWindow
 * move indexes between freeWindowList and the windows array.
 */
package com.wn.retail.jpos113.linedisplay;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;
import com.wn.retail.jpos.DirectIOCommandDescriptor;
import com.wn.retail.jpos113.IBaseService;
import com.wn.retail.jpos113.OSServiceConfiguration;
import com.wn.retail.jpos113.WNCommonDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.LineDisplayService113;

/**
 * Line display service implementation compatible with UnifiedPOS specification
 * version 1.13.
 * <p>
 * This class implements the physical device-independent part of the line
 * display service, including its own window management. It delegates all
 * physical device specific work to an instance of the
 * {@link IWNLineDisplayDeviceAdapter} interface.
 */
public final class WNLineDisplay extends WNCommonDevice implements LineDisplayService113, IBaseService {

   /**
    * The device adapter doing all physical device specific work.
    */
   private IWNLineDisplayDeviceAdapter device;

   /**
    * getCommon and its four sibling getters return these instances, which are fixed when the
    * service is constructed. Only the common abstraction is defined in this class; it forwards
    * lifecycle, health and directIO calls to the adapter.
    */
   private final ICommon commonLineDisplayAbstraction = new CommonLineDisplayAbstraction();
   private final IOutputDevice outputDeviceAbstracion = new NonFunctionalOutputDevice();
   private final IInputDevice inputDeviceAbstracion = new NonFunctionalInputDevice();
   private final IFirmware firmwareAbstraction = new NonFunctionalFirmwareDevice();
   private final IStatistics statisticsAbstraction = new NonFunctionalStatisticsDevice();

   /**
    * adjustCapBlinkValue normalizes this in open. While it is DISP_CB_NOBLINK the blink rate is
    * not read from the adapter, and adjustAndApplyAttribute strips the blink part from display
    * attributes.
    */
   private int capBlink;
   private boolean capBlinkRate;
   /**
    * Holds what the adapter's changeBlinkRate returned, both in open and in setBlinkRate, rather
    * than the value a caller requested.
    */
   private int blinkRate;
   private boolean capBrightness;
   /**
    * open resets this to 100. Only setDeviceBrightness changes it, and only after the adapter has
    * accepted the new percentage.
    */
   private int deviceBrightness = 100;
   private int capReverse;
   private int capCharacterSet = LineDisplayConst.DISP_CCS_ASCII;
   /**
    * Read from configuration before the adapter opens. open copies it into mapCharacterSet, so the
    * property starts equal to the mapping state the configuration load already pushed to the
    * adapter.
    */
   private boolean confMapCharacterSet = true;
   private boolean mapCharacterSet = true;
   private int capCursorType;
   private boolean capCustomGlyph;
   private boolean capDescriptors;
   private int deviceDescriptors;
   private boolean capHMarquee;
   private boolean capVMarquee;
   private boolean capICharWait;
   /**
    * open sets this to DISP_CRB_SINGLE again, so readCharacterAtCursor passes its read-back
    * capability check and answers from the window buffer.
    */
   private int capReadBack = LineDisplayConst.DISP_CRB_SINGLE;
   private int screenMode;
   /**
    * Built once in open from the adapter's supported screen modes; getScreenModeList returns this
    * cached string.
    */
   private String screenModeList;
   /**
    * Cached in open from the adapter. setCharacterSet accepts only values found here by linear
    * search, and getCharacterSetList formats this array.
    */
   private int[] characterSetList;
   private int currentCharacterSet;
   private int deviceColumns;
   private int deviceRows;
   private int glyphHeight;
   private int glyphWidth;
   /**
    * Index into windows that selects which window every cursor, marquee and output call acts on.
    * createWindow and refreshWindow switch it; open and destroyWindow reset it to 0.
    */
   private int currentWindow;
   /**
    * open sizes this to maxWindowsCount and fills slot 0 with the full-display window. Other slots
    * stay null until createWindow fills them and go back to null on destroyWindow;
    * checkWindowIsValid rejects null slots.
    */
   private LineDisplayWindow[] windows;

   /**
    * Used when the configuration has no maxWindowCount entry; it also gives the size of windows
    * and the range of freeWindowList.
    */
   protected static final int DEFAULT_MAX_WINDOWS_COUNT = 64;

   private static final String CONFIGKEY_MAX_WINDOW_COUNT = "maxWindowCount";
   /**
    * This is a non standardized configuration property.
    */
   private static final String CONFIGKEY_INITIAL_MAP_CHARACTER_SET = "initialMapCharacterSet";
   /**
    * This is a non standardized configuration property.
    */
   private static final String CONFIGKEY_CLEAR_DISPLAY_ON_DISABLE = "clearDisplayOnDisable";
   /**
    * windows count is initialized in {@link #loadConfigurationCategorySpecific} - method.
    */
   @SuppressWarnings("boxing")
   private int maxWindowsCount = DEFAULT_MAX_WINDOWS_COUNT;
   /**
    * When true, setDeviceEnabledFalse clears the physical display before the adapter disables. It
    * is read in loadConfigurationCategorySpecific with false as the default.
    */
   @SuppressWarnings("boxing")
   private boolean confClearDisplayOnDisable = false;

   /**
    * Logs the configuration values read at open; it is separate from the parent logger that the
    * adapter reaches through BackReference.
    */
   private WNLogger wnLineDisplayLogger = WNLoggerFactory.getLogger(WNLineDisplay.class.getName());

   /**
    * List of Integer items representing the free logical display window
    * indexes. Initialized in the open() method.
    */
   private List<Integer> freeWindowList;

   /**
    * A logical display window holding its own character content and the
    * viewport that shows it on the display.
    */
   protected static final class LineDisplayWindow {

      /**
       * These are kept as int, so comparisons with String.charAt results widen the char. Line feed
       * moves output down one row; carriage return only returns to column 0 of the same row.
       */
      private static final int NL = '\n';
      private static final int CR = '\r';

      /**
       * View port managed by the window itself. It has a fixed starting row
       * and column on the display and shows the window content starting at
       * window row and column 0.
       */
      class WindowManagedViewPort implements IViewPort {

         /**
          * Receives every write in display coordinates; this viewport itself does only the
          * clipping and the coordinate translation.
          */
         private final IWNLineDisplayDeviceAdapter device;

         /**
          * Display coordinates of the viewport's edges, fixed at construction and inclusive.
          * Example: row 1, column 4, height 1 and width 10 give rows 1 to 1 and columns 4 to 13.
          */
         private final int startRowOnDisplay;
         private final int startColumnOnDisplay;
         private final int endRowOnDisplay;
         private final int endColumnOnDisplay;

         private final int viewportHeight;
         private final int viewportWidth;

         /**
          * Window coordinates of the viewport's top-left corner, set to 0 by the constructor.
          * endColumnOnWindow is the last window column that is visible and bounds the clipping in
          * changeTextOnRow.
          */
         private int startRowOnWindow;
         private int startColumnOnWindow;
         private int endColumnOnWindow;

         WindowManagedViewPort(final IWNLineDisplayDeviceAdapter device, final int viewportRow,
                  final int viewportColumn, final int viewportHeight, final int viewportWidth) {
            this.device = device;

            startRowOnDisplay = viewportRow;
            endRowOnDisplay = startRowOnDisplay + viewportHeight - 1;
            startColumnOnDisplay = viewportColumn;
            endColumnOnDisplay = startColumnOnDisplay + viewportWidth - 1;

            this.viewportHeight = viewportHeight;
            this.viewportWidth = viewportWidth;

            startRowOnWindow = 0;
            startColumnOnWindow = 0;
            endColumnOnWindow = startColumnOnWindow + viewportWidth - 1;
         }

         @Override
         public void clearRow(final int windowRow) throws JposException {
            // Rows outside the viewport are skipped, so buffer changes in the hidden part of a
            // taller window cause no device call.
            if (isViewPortContainedRow(windowRow)) {
               final int displayRow = displayRow(windowRow);
               device.clearOnRow(displayRow, startColumnOnDisplay, endColumnOnDisplay);
            }
         }

         private boolean isViewPortContainedRow(final int windowRow) {
            // Half-open range: with startRowOnWindow 0 and height 2, only window rows 0 and 1
            // count as visible.
            return (windowRow >= startRowOnWindow) && (windowRow < (startRowOnWindow + viewportHeight));
         }

         /**
          * @param windowRow
          *           0 or others (there is no default window).
          * @return A row value for the display, either valid for it or
          *         'currently outside of the display'.
          */
         private int displayRow(final int windowRow) {
            // Example: a viewport that starts at display row 1 and shows window row 0 maps window
            // row 0 to display row 1.
            final int viewportRow = windowRow - startRowOnWindow;
            return startRowOnDisplay + viewportRow;
         }

         @Override
         public void changeRow(final int windowRow) throws JposException {
            if (isViewPortContainedRow(windowRow)) {
               final int displayRow = displayRow(windowRow);
               // Sends the whole visible width of the row, not only the changed cells. Row
               // scrolling uses this after the buffer row has already been replaced.
               device.displayOnRow(displayRow, startColumnOnDisplay, changedRowCharacters(windowRow));
            }
         }

         private char[] changedRowCharacters(final int windowRow) {
            final char[] viewportRowCharacters = new char[viewportWidth];
            for (int i = 0; i < viewportWidth; i++) {
               // Reads window columns from startColumnOnWindow onward. createWindow keeps the
               // window at least as wide as the viewport, so the index stays inside the row.
               viewportRowCharacters[i] = windowCharArray[windowRow][startColumnOnWindow + i];
            }
            return viewportRowCharacters;
         }

         @Override
         public void clearColumn(final int windowColumn) throws JposException {
            if (isViewPortContainedColumn(windowColumn)) {
               final int displayColumn = displayColumn(windowColumn);
               // Blanks the full viewport height in that one display column; column scrolling uses
               // this for the column it empties.
               device.clearOnColumn(displayColumn, startRowOnDisplay, endRowOnDisplay);
            }
         }

         private boolean isViewPortContainedColumn(final int windowColumn) {
            // Example: width 10 from window column 0 makes columns 0 to 9 visible; column 10 is
            // ignored.
            return (windowColumn >= startColumnOnWindow) && (windowColumn < (startColumnOnWindow + viewportWidth));
         }

         /**
          * @param windowColumn
          *           0 or others (there is no default window).
          * @return A column value for the display, either valid for it or
          *         'currently outside the display'.
          */
         private int displayColumn(final int windowColumn) {
            final int viewportColumn = windowColumn - startColumnOnWindow;
            return startColumnOnDisplay + viewportColumn;
         }

         @Override
         public void changeColumn(final int windowColumn) throws JposException {
            if (isViewPortContainedColumn(windowColumn)) {
               final int displayColumn = displayColumn(windowColumn);
               // Writes the column top-down from startRowOnDisplay, covering the viewport height
               // only.
               device.displayOnColumn(displayColumn, startRowOnDisplay, changedColumnCharacters(windowColumn));
            }
         }

         private char[] changedColumnCharacters(final int windowColumn) {
            final char[] viewportColumnCharacters = new char[viewportHeight];
            for (int i = 0; i < viewportHeight; i++) {
               // Takes window rows startRowOnWindow onward; the window is at least as tall as the
               // viewport, so the row index stays in range.
               viewportColumnCharacters[i] = windowCharArray[startRowOnWindow + i][windowColumn];
            }
            return viewportColumnCharacters;
         }

         @Override
         public void refresh() throws JposException {
            // One buffer is filled and sent for each viewport row in turn, so the device receives
            // every visible cell, spaces included.
            final char[] viewportColumnChars = new char[this.viewportWidth];
            for (int viewportRow = 0; viewportRow < this.viewportHeight; viewportRow++) {
               for (int viewportCol = 0; viewportCol < viewportColumnChars.length; viewportCol++) {
                  viewportColumnChars[viewportCol] = windowCharArray[startRowOnWindow + viewportRow][startColumnOnWindow
                           + viewportCol];
               }
               device.displayOnRow(startRowOnDisplay + viewportRow, startColumnOnDisplay, viewportColumnChars);
            }
         }

         @Override
         public void release() {
            // nothing to release
         }

         @Override
         public void changeTextOnRow(final int windowRowOfChangedChars, final int windowColOfChangedChars,
                  final int changedCharsCount, final int displayAttribute) throws JposException {
            if (isViewPortContainedRow(windowRowOfChangedChars)) {
               // Now we compute what of the changed characters are in the viewport
               final int lastChangedColInWindow = windowColOfChangedChars + changedCharsCount - 1;
               // Clips the changed span to the visible columns. Example: viewport columns 0 to 3
               // and 5 chars changed from column 2 give start 2, end min(3, 6) = 3 and 2 chars
               // sent.
               final int startColumnOfChangedChars = (startColumnOnWindow > windowColOfChangedChars) ? startColumnOnWindow
                        : windowColOfChangedChars;
               final int endColumnOfChangedChars = (endColumnOnWindow < lastChangedColInWindow) ? endColumnOnWindow
                        : lastChangedColInWindow;
               final int charsChangedCountOnViewPort = (endColumnOfChangedChars - startColumnOfChangedChars) + 1;

               // A count of zero or less means the span lies wholly outside the visible columns or
               // no char was entered, as when the text begins with a line break; then the device
               // gets no call.
               if (charsChangedCountOnViewPort > 0) {
                  // at least some of the changed chars appear to be in the viewport
                  final char[] changedChars = new char[charsChangedCountOnViewPort];
                  int i = 0;
                  for (int col = startColumnOfChangedChars; col <= endColumnOfChangedChars; col++) {
                     changedChars[i] = windowCharArray[windowRowOfChangedChars][col];
                     i++;
                  }
                  final int displayRow = displayRow(windowRowOfChangedChars);
                  final int displayColumn = displayColumn(startColumnOfChangedChars);
                  // Only this path carries the display attribute; rows rewritten by scrolling or
                  // refresh go out through displayOnRow without one.
                  device.displayOnRow(displayRow, displayColumn, changedChars, displayAttribute);
               }
            }
         }

         @Override
         public void changeCursorType(final int cursorType) throws JposException {
            // The cursor type goes straight to the adapter whatever part of the window is visible.
            device.changeCursorType(cursorType);
         }

         @Override
         public boolean supportsClearText() {
            // Returning false makes LineDisplayWindow.clearText blank the window row by row, each
            // row through clearRow and so through clearOnRow for the visible rows.
            return false;
         }

         @Override
         public void clearText() {
            // not supported, see supportsClearText()
         }
      }

      /** 2 dimensional char array reflecting the current window content. */
      private final char[][] windowCharArray;

      /**
       * Adapter handed to a WindowManagedViewPort when createViewPort supplies no viewport of its
       * own.
       */
      private final IWNLineDisplayDeviceAdapter device;
      private final int rows;
      private final int columns;
      /**
       * These are rows - 1 and columns - 1: the inclusive bounds for wrapping, for capping the
       * cursor and for the scrolling loops.
       */
      private final int lastRow;
      private final int lastColumn;
      /** Initialized with <code>null</code>. */
      private IViewPort viewport = null;

      /**
       * These are the per-window copies of the UnifiedPOS properties. The service reads and writes
       * only the copy of the current window.
       */
      protected int cursorType;
      protected int cursorColumn;
      protected int cursorRow;
      protected boolean cursorUpdate;
      protected int interCharacterWait;
      protected int marqueeFormat;
      protected int marqueeRepeatWait;
      protected int marqueeType;
      protected int marqueeUnitWait;

      /**
       * @param windowHeight
       *           window size-height.
       */
      @SuppressWarnings("boxing")
      public LineDisplayWindow(final IWNLineDisplayDeviceAdapter device, final int windowHeight, final int windowWidth) {
         // clearWindow touches only the array, so it can run before any viewport exists. Every
         // other output path calls the viewport and needs one of the two register methods first,
         // which createLineDisplayWindow calls right after this constructor.
         this.device = device;
         this.rows = windowHeight;
         this.columns = windowWidth;
         this.lastRow = rows - 1;
         this.lastColumn = columns - 1;
         cursorType = this.device.initialCursorType();
         cursorRow = 0;
         cursorColumn = 0;
         cursorUpdate = true;
         marqueeType = LineDisplayConst.DISP_MT_NONE;
         marqueeFormat = LineDisplayConst.DISP_MF_WALK;
         marqueeUnitWait = 0;
         marqueeRepeatWait = 0;
         interCharacterWait = 0;
         windowCharArray = new char[windowHeight][windowWidth];
         clearWindow();
      }

      @Override
      public String toString() {
         // Renders a grid for logging: a header of column digits modulo 10, a dash rule, then each
         // row prefixed by its row digit modulo 10. A 2 by 3 window of spaces starts with " |0 1 2
         // ".
         final StringBuilder buf = new StringBuilder();
         buf.append(" |");
         for (int col = 0; col < columns; col++) {
            buf.append(col % 10).append(" ");
         }
         buf.append("\n");
         for (int col = 0; col < columns; col++) {
            buf.append("--");
         }
         buf.append("-\n");
         for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
               if (col == 0) {
                  buf.append(row % 10).append("|");
               }
               buf.append(windowCharArray[row][col]).append(" ");
            }
            buf.append("\n");
         }
         return buf.toString();
      }

      void registerDeviceManagedViewPort(final IViewPort viewport) {
         // Used when the adapter supplied its own viewport; that viewport then handles positioning
         // and clipping.
         this.viewport = viewport;
      }

      void registerWindowManagedViewPort(final int viewportRow, final int viewportColumn, final int viewportHeight,
               final int viewportWidth) {
         // Fallback when the adapter returns no viewport. The window then translates and clips its
         // changes itself before calling the adapter.
         this.viewport = new WindowManagedViewPort(device, viewportRow, viewportColumn, viewportHeight, viewportWidth);
      }

      private void clearWindow() {
         for (int row = 0; row < windowCharArray.length; row++) {
            for (int col = 0; col < windowCharArray[row].length; col++) {
               windowCharArray[row][col] = ' ';
            }
         }
      }

      final int getCursorType() {
         return cursorType;
      }

      final void setCursorType(final int newValue) throws JposException {
         // The viewport is called before the field changes, so a JposException from the device
         // leaves the stored cursor type as it was.
         viewport.changeCursorType(newValue);
         cursorType = newValue;
      }

      final int getColumns() {
         return columns;
      }

      final int getCursorColumn() {
         return cursorColumn;
      }

      final void setCursorColumn(final int newValue) {
         cursorColumn = newValue;
      }

      final int getCursorRow() {
         return cursorRow;
      }

      final void setCursorRow(final int newValue) {
         cursorRow = newValue;
      }

      final int getRows() {
         return rows;
      }

      final boolean getCursorUpdate() {
         return cursorUpdate;
      }

      final void setCursorUpdate(final boolean newValue) {
         cursorUpdate = newValue;
      }

      final int getInterCharacterWait() {
         return interCharacterWait;
      }

      final void setInterCharacterWait(final int newValue) {
         interCharacterWait = newValue;
      }

      final int getMarqueeFormat() {
         return marqueeFormat;
      }

      final void setMarqueeFormat(final int newValue) {
         marqueeFormat = newValue;
      }

      final int getMarqueeRepeatWait() {
         return marqueeRepeatWait;
      }

      final void setMarqueeRepeatWait(final int newValue) {
         marqueeRepeatWait = newValue;
      }

      final int getMarqueeType() {
         return marqueeType;
      }

      final void setMarqueeType(final int newValue) {
         marqueeType = newValue;
      }

      final int getMarqueeUnitWait() {
         return marqueeUnitWait;
      }

      final void setMarqueeUnitWait(final int newValue) {
         marqueeUnitWait = newValue;
      }

      final void clearText() throws JposException {
         // A viewport that can clear itself does so in one call, and then only the buffer is
         // blanked. Otherwise clearRow blanks each buffer row and passes each row to the viewport.
         if (viewport.supportsClearText()) {
            viewport.clearText();
            clearWindow();
         } else {
            // clear window and viewport row by row
            for (int row = 0; row < this.rows; row++) {
               clearRow(row);
            }
         }
         // The cursor returns home whichever path cleared the window.
         this.cursorRow = 0;
         this.cursorColumn = 0;
      }

      /**
       * Keeps the output position apart from the window cursor, so text keeps advancing while the
       * cursor stays where it was when CursorUpdate is false.
       */
      private static class DisplayTextProcessingStateTuple {
         /**
          * Window row we advance to (character) display output.
          */
         private int currentRow;
         /** See {@link LineDisplayWindow#cursorColumn} */
         private int currentCol;
         /**
          * Contains the text still to process.
          */
         private String remainingText;
         /**
          * if the cursor should be updated
          */
         private boolean updateCursor;
      }

      final void displayTextAt(final int row, final int column, final String data, final int attribute)
               throws JposException {
         // first set cursor at proper place
         this.cursorRow = row;
         // DisplayTextAt moves the cursor to the start point and advances it with the text,
         // whatever the window's CursorUpdate setting is.
         this.cursorColumn = column;
         final DisplayTextProcessingStateTuple ps = new DisplayTextProcessingStateTuple();
         ps.remainingText = data;
         ps.currentRow = row;
         ps.currentCol = column;
         ps.updateCursor = true; // it makes sense to update a provided cursor
         displayText(ps, attribute);
      }

      private void displayText(final DisplayTextProcessingStateTuple ps, final int attribute) throws JposException {
         if (isInImmediateMode()) {
            // Each pass writes one row segment, moves to the next row and scrolls if needed.
            // Example on a 2 by 5 window at 0,0 with "ABCDEFG": ABCDE fills row 0, F starts row 1,
            // FG is written and the cursor ends at row 1, column 2.
            while (ps.remainingText.length() > 0) {
               enterCharactersToWindowUntilEOLReached(ps, attribute);
               updateRowAndColumn(ps);
               scrollWindowUpwardIfExceedsRows(ps);
            }
         } else if (isInTeletypeMode() || isInMarqueeInitMode()) {
            // teletype and marquee output are not supported
         }

      }

      private boolean isInMarqueeInitMode() {
         return this.marqueeType == LineDisplayConst.DISP_MT_INIT;
      }

      private boolean isInTeletypeMode() {
         // Teletype mode means no marquee but a nonzero delay between characters; scrollText
         // rejects it through checkTeletypeOffMode.
         return (this.marqueeType == LineDisplayConst.DISP_MT_NONE) && (this.interCharacterWait != 0);
      }

      /**
       * The method checks for the current window if the current row exceeds the
       * last row. In such case a scroll upward of all rows is performed.
       * @param ps
       *           the processing state tuple.
       * @throws JposException
       */
      private void scrollWindowUpwardIfExceedsRows(final DisplayTextProcessingStateTuple ps) throws JposException {
         // Several line feeds can push the row well past the end, so the window scrolls once for
         // each row of excess. Example: "\n\n\n" on the last row scrolls three times.
         while (ps.currentRow > this.lastRow) {
            scrollWindowUpward();
            ps.currentRow--;
         }
      }

      /**
       * Scroll window content upwards by copying each row that succeeds the
       * first row to it's predecessor.
       * Triggers immediate scrolling of (where necessary changed) row content
       * for the associated {@link IViewPort}.
       */
      private void scrollWindowUpward() throws JposException {
         // last row must be cleared separately at the end
         for (int i = 1; i < this.windowCharArray.length; i++) {
            // Starts at row 1 and works downward, so each source row is read before it is
            // overwritten. A single-row window skips the loop and is only cleared.
            scrollRowUpward(i);
         }
         // The last row has no successor to copy from, so it becomes blank.
         createClearedRow(this.lastRow);
      }

      /**
       * Creates anew and clears 'row'.
       * @param row
       * @throws JposException
       */
      private void createClearedRow(final int row) throws JposException {
         // A fresh array is allocated before blanking, so this row shares no array with the row
         // that was copied upward.
         this.windowCharArray[row] = new char[this.columns];
         clearRow(row);
      }

      private void clearRow(final int row) throws JposException {
         for (int i = 0; i < this.windowCharArray[row].length; i++) {
            this.windowCharArray[row][i] = ' ';
         }
         // The buffer is blanked first, then the viewport clears the matching display row if it is
         // visible.
         viewport.clearRow(row);
      }

      /**
       * Copies row content to the preceding row. Does it only in situations when
       * the rows contain different content.
       * @param row
       *           row we try to copy content from to previous row.
       * @throws JposException
       */
      private void scrollRowUpward(final int row) throws JposException {
         // Equal neighbours are skipped to save device writes. Example: rows A, A, B scroll to A,
         // B, blank; only the second pair is copied and sent.
         if (rowsContainDifferentContent(row, row - 1)) {
            // A copy, so that no two rows share one array when a later pair is skipped.
            this.windowCharArray[row - 1] = this.windowCharArray[row].clone();
            viewport.changeRow(row - 1);
         }
      }

      /**
       * @param firstRow
       * @param secondRow
       * @return <code>true</code> if content on passed row index values does differ.
       */
      private boolean rowsContainDifferentContent(final int firstRow, final int secondRow) {
         // Compares char by char with Arrays.equals, so rows with the same content count as equal
         // even when they are separate arrays.
         return !Arrays.equals(this.windowCharArray[firstRow], this.windowCharArray[secondRow]);
      }

      /**
       * Is called after consuming relevant data in call to
       * {@link #enterCharactersToWindowUntilEOLReached(DisplayTextProcessingStateTuple, int)}.
       * Moves to the start of the next row, consuming leading '\r' and '\n'
       * characters of the remaining text.
       * @param ps
       */
      private void updateRowAndColumn(final DisplayTextProcessingStateTuple ps) {
         // Once no text is left, the cursor column stays just past the last char written, which
         // can be equal to Columns.
         if (ps.remainingText.length() <= 0) {
            return;
         }
         // Every new segment starts at column 0, whether a line break or row wrapping ended the
         // last one.
         ps.currentCol = 0;
         if (ps.updateCursor) {
            this.cursorColumn = 0;
         }
         final char firstChar = ps.remainingText.charAt(0);
         // A line break after a segment is consumed here, so the next segment starts with a
         // printable char. Without a line break the row is full, and output wraps to the next row.
         if ((firstChar == CR) || (firstChar == NL)) {
            consumeLeadingCRNLs(ps);
         } else {
            // The output row may go past lastRow; scrollWindowUpwardIfExceedsRows pulls it back,
            // while the cursor row is capped right away.
            ps.currentRow++;
            // the next position maybe <code>lastRow + 1</code> but the
            // cursor should not exceed the very last row
            if (ps.updateCursor && (this.cursorRow < this.lastRow)) {
               this.cursorRow++;
            }
         }
      }

      /**
       * adjusts cursor and row according to consumed '\r' and '\n' chars. Note,
       * that '\r' does NOT affect the row.
       * @param ps
       */
      private void consumeLeadingCRNLs(DisplayTextProcessingStateTuple ps) {
         if (ps.remainingText.length() == 0) {
            return; // nothing to do, text was empty
         }
         int index = 0;
         char currentChar = ps.remainingText.charAt(0);
         // Example: "AB\rCD" at 0,0 writes AB, then the carriage return keeps row 0 and column 0,
         // so CD overwrites AB. "AB\nCD" would put CD on row 1.
         while ((currentChar == CR) || (currentChar == NL)) {
            if (currentChar == NL) {
               ps.currentRow++;
               if (ps.updateCursor) {
                  if (this.cursorRow < this.lastRow) {
                     // the cursor should not exceed the last row
                     this.cursorRow++;
                  }
               }
            }
            index++;
            // following is true if end is reached
            if (index >= ps.remainingText.length()) {
               break;
            }
            currentChar = ps.remainingText.charAt(index);
         }
         // When every char was a line break, index equals the length and the remaining text
         // becomes empty, which ends the outer loop.
         ps.remainingText = ps.remainingText.substring(index);
      }

      /**
       * A facility for both cursor-row and cursor-column handling in immediate
       * operation mode. Does consume the next part of text until CR or NL is
       * reached or end of current row has been reached by placing characters
       * into the current window.
       * @param ps
       *           the processing state tuple containing everything to act on.
       * @param attribute
       *           the used attribute.
       * @throws JposException
       */
      private void enterCharactersToWindowUntilEOLReached(final DisplayTextProcessingStateTuple ps,
               final int attribute) throws JposException {
         // The segment's start row and column are copied, so changeTextOnRow can still receive the
         // start position after the loop has advanced.
         int row = ps.currentRow;
         int column = ps.currentCol;
         final String text = ps.remainingText;
         int processedCharsCount = 0; // also is index in text we work on
         if (text.length() > 0) {
            // A column equal to Columns, left by text that ended at the row end, writes nothing.
            // Example: after "ABCDE" on 5 columns, "FG" enters no chars, wraps to the next row and
            // is written there.
            if (column < this.columns) {
               char currentChar;
               do {
                  currentChar = text.charAt(processedCharsCount);
                  // any cr and nl implies a force to break immediate mode loop
                  if ((currentChar == NL) || (currentChar == CR)) {
                     break;
                  }
                  // Only the buffer is written inside the loop; the device is told once per
                  // segment in changeTextOnRow below.
                  this.windowCharArray[row][column] = currentChar;
                  column++;
                  processedCharsCount++;
                  // only update if cursor update is true
                  if (ps.updateCursor) {
                     this.cursorColumn++;
                  }
               } while ((column <= this.lastColumn) && (processedCharsCount < text.length()));
            }
            ps.remainingText = text.substring(processedCharsCount);

            // Reports the span written in window coordinates; a count of 0 is passed on, and the
            // viewport then makes no device call.
            viewport.changeTextOnRow(ps.currentRow, ps.currentCol, processedCharsCount, attribute);
         }
      }

      private boolean isInImmediateMode() {
         // Immediate mode is the only mode in which displayText writes anything.
         return (this.marqueeType == LineDisplayConst.DISP_MT_NONE) && (this.interCharacterWait == 0);
      }

      /**
       * Starts at the current cursor, and moves the cursor only if the window's CursorUpdate is
       * true.
       */
      final void displayText(final String data, final int attribute) throws JposException {
         final DisplayTextProcessingStateTuple ps = new DisplayTextProcessingStateTuple();
         ps.remainingText = data;
         ps.currentRow = this.cursorRow;
         ps.currentCol = this.cursorColumn;
         ps.updateCursor = this.cursorUpdate;
         displayText(ps, attribute);
      }

      final void refreshWindow() throws JposException {
         // Redraws the visible part of the window from the buffer through the viewport.
         viewport.refresh();
      }

      final void scrollText(final int direction, final int units) throws JposException {
         // Each unit is one full one-row or one-column shift; unknown directions do nothing here
         // because the service checks direction first.
         int unitsLeft = units;
         switch (direction) {
         case LineDisplayConst.DISP_ST_UP:
            while (unitsLeft > 0) {
               scrollWindowUpward();
               unitsLeft--;
            }
            break;

         case LineDisplayConst.DISP_ST_DOWN:
            while (unitsLeft > 0) {
               scrollWindowDownward();
               unitsLeft--;
            }
            break;

         case LineDisplayConst.DISP_ST_LEFT:
            while (unitsLeft > 0) {
               scrollWindowLeft();
               unitsLeft--;
            }
            break;

         case LineDisplayConst.DISP_ST_RIGHT:
            while (unitsLeft > 0) {
               scrollWindowRight();
               unitsLeft--;
            }
            break;
         default:
            // nothing
         }
      }

      /**
       * Shifts columns from left to right, so each source column is read before it is overwritten;
       * the last column is then blanked.
       */
      private void scrollWindowLeft() throws JposException {
         for (int col = 0; col < this.lastColumn; col++) {
            scrollColumnLeft(col);
         }
         clearColumn(this.lastColumn);
      }

      private void scrollColumnLeft(final int col) throws JposException {
         // Identical neighbouring columns are skipped, sparing a device write for that column.
         if (columnsContainDifferentContent(col, col + 1)) {
            for (int row = 0; row < this.rows; row++) {
               windowCharArray[row][col] = windowCharArray[row][col + 1];
            }
            viewport.changeColumn(col);
         }
      }

      private boolean columnsContainDifferentContent(final int firstCol, final int secondCol) {
         // Checks every row; the first cell that differs decides.
         for (int row = 0; row <= this.lastRow; row++) {
            if (this.windowCharArray[row][firstCol] != this.windowCharArray[row][secondCol]) {
               return true;
            }
         }
         return false;
      }

      private void clearColumn(final int col) throws JposException {
         for (int row = 0; row < this.rows; row++) {
            windowCharArray[row][col] = ' ';
         }
         viewport.clearColumn(col);
      }

      private void scrollWindowRight() throws JposException {
         // Runs from the last column down to column 1, so values move right without being
         // overwritten first; column 0 is then blanked.
         for (int col = this.lastColumn; col > 0; col--) {
            scrollColumnRight(col);
         }
         clearColumn(0);
      }

      private void scrollColumnRight(final int col) throws JposException {
         if (columnsContainDifferentContent(col, col - 1)) {
            for (int row = 0; row < this.rows; row++) {
               windowCharArray[row][col] = windowCharArray[row][col - 1];
            }
            viewport.changeColumn(col);
         }
      }

      private void scrollWindowDownward() throws JposException {
         // Starts at the second-last row; for a one-row window the loop is skipped and only row 0
         // is cleared.
         for (int i = this.lastRow - 1; i >= 0; i--) {
            scrollRowDownward(i);
         }
         // Row 0 has no predecessor after the shift, so it becomes blank.
         createClearedRow(0);
      }

      private void scrollRowDownward(final int row) throws JposException {
         if (rowsContainDifferentContent(row, row + 1)) {
            // Downward scrolling walks from the second last row towards row 0, so each row is
            // copied before it is overwritten; a copy, as in upward scrolling.
            windowCharArray[row + 1] = windowCharArray[row].clone();
            viewport.changeRow(row + 1);
         }
      }

      final int characterAtCursor() {
         // This reads the window buffer, not the device, so it returns whatever was last written
         // to the window. A cursor at Columns, after text that filled the row, stands on the last
         // column.
         return windowCharArray[cursorRow][Math.min(cursorColumn, lastColumn)];
      }

      final void releaseViewPort() throws JposException {
         // Called by destroyCurrentWindow before the slot is emptied, so an adapter-managed
         // viewport can drop its display area.
         this.viewport.release();
      }
   }

   /**
    * @param deviceAdapter
    *           the device adapter logic to be used for implementing device
    *           specific details. <b>No two device abstractions</b> must
    *           reference the same adapter instance! (see also
    *           {@link IWNLineDisplayDeviceAdapter}.
    * @param logger
    *           parent logger passed to the {@link WNCommonDevice}
    *           superclass.
    */
   public WNLineDisplay(final IWNLineDisplayDeviceAdapter deviceAdapter, final WNLogger logger) {
      // The superclass gets the parent logger, and BackReference later reads it back through
      // getLogger.
      super(logger);
      this.device = deviceAdapter;
      // The adapter gets its back reference at construction, before open, so it can log from its
      // first call on.
      this.device.setWNLineDisplayBackReference(new BackReference());
   }

   /** {@inheritDoc} */
   @Override
   protected final ICommon getCommon() {
      return commonLineDisplayAbstraction;
   }

   /** {@inheritDoc} */
   @Override
   protected final IOutputDevice getOutputDevice() {
      return outputDeviceAbstracion;
   }

   /** {@inheritDoc} */
   @Override
   protected final IInputDevice getInputDevice() {
      return inputDeviceAbstracion;
   }

   /** {@inheritDoc} */
   @Override
   protected IFirmware getFirmware() {
      return firmwareAbstraction;
   }

   @Override
   protected IStatistics getStatistics() {
      return statisticsAbstraction;
   }

   /**
    * Common device functionality delegating to the device adapter.
    */
   private class CommonLineDisplayAbstraction implements ICommon {

      @Override
      public int getCapPowerReporting() {
         // Plain delegation to the adapter; this common abstraction keeps no power state of its
         // own.
         return device.getCapPowerReporting();
      }

      /**
       * @param powerNotifyEnabled
       *           the power notify enabled state.
       * @throws JposException
       *            if the device could not be enabled.
       */
      @Override
      public void setDeviceEnabledTrue(final boolean powerNotifyEnabled) throws JposException {
         device.enableDeviceSpecific(powerNotifyEnabled);
      }

      /** disables the device, clearing the display first if configured. */
      @Override
      public void setDeviceEnabledFalse() throws JposException {
         // The display is cleared while the device is still enabled, before disableDeviceSpecific
         // runs.
         if (confClearDisplayOnDisable) {
            device.clearDisplay();
         }
         device.disableDeviceSpecific();
      }

      /** {@inheritDoc} */
      @Override
      public String getPhysicalDeviceDescription() throws JposException {
         return device.physicalDeviceDescription();
      }

      /** {@inheritDoc} */
      @Override
      public String getPhysicalDeviceName() throws JposException {
         return device.physicalDeviceName();
      }

      @Override
      public void open(final String logicalName, final OSServiceConfiguration deviceConfiguration)
               throws JposException {
         // The configuration must load first: it sets maxWindowsCount, which initFreeWindowList
         // and the windows array depend on, and it sets the adapter's character mapping before
         // openCategorySpecific.
         loadConfigurationCategorySpecific(logicalName, deviceConfiguration);
         device.openCategorySpecific(logicalName, deviceConfiguration);

         // "post open" - initialization of abstraction
         initFreeWindowList();

         // Values other than the two blink capabilities fall back to DISP_CB_NOBLINK, and that
         // decides whether the blink rate is read below.
         capBlink = adjustCapBlinkValue(device.getCapBlink());
         // DANGER: getCapBlinkRate is only supported by devices that go together
         // with capBlink != disp_cb_none
         if (capBlink != LineDisplayConst.DISP_CB_NOBLINK) {
            capBlinkRate = device.getCapBlinkRate();
            // blinkRate is not touched in this branch when blinking is unsupported, so it keeps
            // its previous value, which is 0 on a first open.
            blinkRate = device.changeBlinkRate(-1); // get the current blink rate

         }
         // The capability flags that follow are either taken from the adapter or fixed here.
         // Custom glyphs, both marquee directions and inter-character wait are set to false, which
         // the property setters enforce.
         capBrightness = device.getCapBrightness();
         deviceBrightness = 100;
         capReverse = adjustCapReverseValue(device.getCapReverse());
         capCharacterSet = device.getCapCharacterSet();
         // device INIT should align mapCharacterSet configuration with
         // device-mapCharacterSet!
         mapCharacterSet = confMapCharacterSet;
         capCursorType = device.getCapCursorType();
         capCustomGlyph = false;
         capDescriptors = device.getCapDescriptors();
         // DANGER: num of device descriptors is only supported by devices for
         // which getCapDescriptors returns true;
         deviceDescriptors = capDescriptors ? device.getDeviceDescriptors() : 0;
         capHMarquee = false;
         capVMarquee = false;
         capICharWait = false;
         capReadBack = LineDisplayConst.DISP_CRB_SINGLE;
         // The service's ScreenMode 0 stands for the default, and setScreenMode maps modes 1 to n
         // onto the adapter's modes 0 to n - 1.
         screenModeList = Util.createCommaSeparatedList(device.supportedScreenModes());
         screenMode = 0;
         characterSetList = device.supportedCharacterSets();

         // the initial character set is not checked against the supported ones
         currentCharacterSet = device.initalCharacterSet();
         // Display size from the adapter; createWindow checks viewport positions and sizes against
         // these values.
         deviceColumns = device.getDeviceColumns();
         deviceRows = device.getDeviceRows();
         currentWindow = 0;
         glyphHeight = device.getGlyphHeight();
         glyphWidth = device.getGlyphWidth();
         // only window 0 is created here, further windows on createWindow
         windows = new LineDisplayWindow[maxWindowsCount];
         // Window 0 has a viewport at 0,0 with the window and viewport both the size of the
         // display, so it shows the whole display unscrolled.
         windows[currentWindow] = createLineDisplayWindow(0, 0, deviceRows, deviceColumns, deviceRows, deviceColumns);
         // Resets per-window properties in every slot that is not null; with the fresh array that
         // is only slot 0.
         for (int i = 0; i < windows.length; i++) {
            if (windows[i] != null) {
               windows[i].cursorType = device.initialCursorType();
               windows[i].interCharacterWait = 0;
               windows[i].setCursorRow(0);
               windows[i].setCursorColumn(0);
               windows[i].setCursorUpdate(true);
               windows[i].setMarqueeRepeatWait(0);
               windows[i].setMarqueeUnitWait(0);
               windows[i].setMarqueeType(LineDisplayConst.DISP_MT_NONE);
            }
         }

         // A device with more than one screen mode is put into its first mode, in line with the
         // screenMode field reset to 0 above.
         if (device.supportedScreenModes().length > 1) {
            device.changeScreenModeTo(0);
         }
      }

      /**
       * @param value
       *           a candidate for reverse capabilities.
       * @return the value if it is 1 or 2, else 0.
       */
      private int adjustCapReverseValue(final int value) {
         // Any value from the adapter that is not a known reverse capability becomes DISP_CR_NONE,
         // which makes adjustAndApplyAttribute drop reverse.
         switch (value) {
         case LineDisplayConst.DISP_CR_REVERSEALL:
            return value;
         case LineDisplayConst.DISP_CR_REVERSEEACH:
            return value;
         default:
            return LineDisplayConst.DISP_CR_NONE;
         }
      }

      /**
       * @param value
       *           a candidate for blink capabilities.
       * @return the value if it is 1 or 2, else 0.
       */
      private int adjustCapBlinkValue(final int value) {
         switch (value) {
         case LineDisplayConst.DISP_CB_BLINKALL:
            return value;
         case LineDisplayConst.DISP_CB_BLINKEACH:
            return value;
         default:
            return LineDisplayConst.DISP_CB_NOBLINK;
         }
      }

      /** {@inheritDoc} */
      @Override
      public void close() throws JposException {
         // close, claim and release only forward to the adapter; the windows and the caches stay
         // as they are until the next open.
         device.closeCategorySpecific();
      }

      /** {@inheritDoc} */
      @Override
      public void claim(final int timeout) throws JposException {
         device.claimCategorySpecific(timeout);
      }

      /** {@inheritDoc} */
      @Override
      public void release() throws JposException {
         device.releaseCategorySpecific();
      }

      @Override
      public String checkHealthInternal() throws JposException {
         return device.checkHealthInternal();
      }

      @Override
      public String checkHealthExternal() throws JposException {
         return device.checkHealthExternal();
      }

      @Override
      public String checkHealthInteractive() throws JposException {
         return device.checkHealthInteractive();
      }

      @Override
      public List<DirectIOCommandDescriptor> directIO999() {
         return device.directIO999();
      }

      @Override
      public void directIO(final int command, final int[] data, final Object obj) throws JposException {
         device.directIO(command, data, obj);
      }

      /**
       * The four event hooks are empty, so DirectIO and StatusUpdate events need no handling here.
       */
      @Override
      public void preEventDelivery(final DirectIOEvent e, final Object additionalData) {
      }

      @Override
      public void preEventDelivery(final StatusUpdateEvent e, final Object additionalData) {
      }

      @Override
      public void postEventDelivery(final DirectIOEvent e, final Object additionalData) {
      }

      @Override
      public void postEventDelivery(final StatusUpdateEvent e, final Object additionalData) {
      }
   }

   /** {@inheritDoc} */
   @Override
   public final boolean getCapBitmap() throws JposException {
      checkIsOpen();
      // Bitmap capability is derived: it is true only when the adapter reports both a positive
      // maximum X and a positive maximum Y.
      return (device.getMaximumX() > 0) && (device.getMaximumY() > 0);
   }

   /**
    * @return True if the device supports more than one screen mode.
    */
   @Override
   public final boolean getCapScreenMode() throws JposException {
      checkIsOpen();
      // Computed from the adapter on every call rather than taken from the cached screenModeList.
      return device.supportedScreenModes().length > 1;
   }

   @Override
   public final boolean getCapMapCharacterSet() throws JposException {
      checkIsOpen();
      // character set mapping is always supported
      return true;
   }

   @Override
   public final boolean getMapCharacterSet() throws JposException {
      checkIsOpen();
      return mapCharacterSet;
   }

   @Override
   public final void setMapCharacterSet(final boolean newValue) throws JposException {
      checkIsOpen();
      // The adapter is called only when the value changes, and before the field is stored, so a
      // failing adapter leaves the old value.
      if (mapCharacterSet != newValue) {
         // we commit the new value down to the device
         if (newValue == true) {
            device.turnCharSetMappingOn();
         } else {
            device.turnCharSetMappingOff();
         }
         mapCharacterSet = newValue;
      }
   }

   /** {@inheritDoc} */
   @Override
   public final int getMaximumX() throws JposException {
      checkIsOpen();
      return device.getMaximumX();
   }

   /** {@inheritDoc} */
   @Override
   public final int getMaximumY() throws JposException {
      checkIsOpen();
      return device.getMaximumY();
   }

   /** {@inheritDoc} */
   @Override
   public final int getScreenMode() throws JposException {
      checkIsOpen();
      return this.screenMode;
   }

   /** {@inheritDoc} */
   @Override
   public final void setScreenMode(final int screenMode) throws JposException {
      // Enabled is checked before the value, so even a valid mode is rejected while the device is
      // enabled. Example: with three adapter modes, ScreenMode 2 selects adapter mode 1 and 0
      // selects adapter mode 0.
      checkIsOpen();
      checkIsClaimed();
      if (this.deviceEnabled()) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "set ScreenMode not allowed while device is enabled");
      } else if (!getCapScreenMode() && (screenMode != 0)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL,
                  "ScreenMode unequal zero not allowed due to CapScreenMode is false");
      } else if (!isValidScreenMode(screenMode)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported ScreenMode==" + screenMode + ": out of range");
      } else {
         // the device's screen mode index is one less; 0 maps to the device's
         // first screen mode
         device.changeScreenModeTo(screenMode > 0 ? screenMode - 1 : 0);
         this.screenMode = screenMode;
      }
   }

   /**
    * Example: three adapter modes allow 0 to 3, and 4 is rejected. With a single mode
    * getCapScreenMode is false, and setScreenMode has already rejected anything but 0.
    */
   private final boolean isValidScreenMode(final int screenMode) {
      // 0 is the default, 1 to n the device's n modes
      return (screenMode >= 0) && (screenMode <= device.supportedScreenModes().length);
   }

   /** {@inheritDoc} */
   @Override
   public final String getScreenModeList() throws JposException {
      checkIsOpen();
      return this.screenModeList;
   }

   /** {@inheritDoc} */
   @Override
   public final void displayBitmap(final String fileName, final int width, final int alignmentX, final int alignmentY)
            throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();

      if (!this.getCapBitmap()) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported due to CapBitmap returns false");
      }
      Util.validateFilename(fileName);
      throw new JposException(JposConst.JPOS_E_FAILURE, "not implemented even if CapBitmap returns true");
   }

   /** {@inheritDoc} */
   @Override
   public final void setBitmap(final int bitmapNumber, final String fileName, final int width, final int alignmentX,
            final int alignmentY) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      if ((bitmapNumber < 1) || (bitmapNumber > 100)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmapNumber out of range: " + bitmapNumber);
      }
      Util.validateFilename(fileName);
      if (!this.getCapBitmap()) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported due to CapBitmap returns false");
      }
      throw new JposException(JposConst.JPOS_E_FAILURE, "not implemented even if CapBitmap returns true");
   }

   /** {@inheritDoc} */
   @Override
   public final boolean getCapBlinkRate() throws JposException {
      checkIsOpen();
      return this.capBlinkRate;
   }

   /** {@inheritDoc} */
   @Override
   public final int getCapCursorType() throws JposException {
      checkIsOpen();
      return this.capCursorType;
   }

   /** {@inheritDoc} */
   @Override
   public final boolean getCapCustomGlyph() throws JposException {
      checkIsOpen();
      return capCustomGlyph;
   }

   /** {@inheritDoc} */
   @Override
   public final int getCapReadBack() throws JposException {
      checkIsOpen();
      return this.capReadBack;
   }

   /** {@inheritDoc} */
   @Override
   public final int getCapReverse() throws JposException {
      checkIsOpen();
      return this.capReverse;
   }

   /** {@inheritDoc} */
   @Override
   public final int getBlinkRate() throws JposException {
      checkIsOpen();
      return this.blinkRate;
   }

   /** {@inheritDoc} */
   @Override
   public final void setBlinkRate(final int newValue) throws JposException {
      checkIsOpen();
      if (!this.capBlinkRate) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "setBlinkrate is not supported as CapBlinkRate is false");
      }
      // The stored rate is whatever the adapter returns, so a device may round or limit the
      // requested value.
      this.blinkRate = device.changeBlinkRate(newValue);
   }

   /** {@inheritDoc} */
   @Override
   public final int getCursorType() throws JposException {
      checkIsOpen();
      // The cursor type belongs to each window, so switching windows can change what this returns.
      return this.windows[this.currentWindow].getCursorType();
   }

   /** {@inheritDoc} */
   @Override
   public final void setCursorType(final int newValue) throws JposException {
      checkIsOpen();
      // Checks in order: any support at all, then the fixed bit, then blink support, then the
      // shape. Example: a BLOCK-capable device without the blink capability rejects BLOCK combined
      // with BLINK at the blink check.
      if (this.capCursorType == LineDisplayConst.DISP_CCT_NONE) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL,
                  "cursor type can not be changed as CapCursorType is DISP_CCT_NONE");
      } else {
         // cursor type cannot be changed if CapCursorType has the fixed bit set:
         if ((this.capCursorType & LineDisplayConst.DISP_CCT_FIXED) > 0) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                     "cursor type can not be changed as CapCursorType is DISP_CCT_FIXED");
            // a blinking cursor requires the blink bit in CapCursorType:
         } else if (((newValue & LineDisplayConst.DISP_CT_BLINK) > 0)
                  && ((this.capCursorType & LineDisplayConst.DISP_CCT_BLINK) == 0)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                     "cursor blinking is not supported as CapCursorType indicates blinking not supported");
         }
         // Each shape is accepted with or without the blink bit.
         switch (newValue) {
         // Each shape is accepted only if the matching DISP_CCT bit is set in the capability.
         case LineDisplayConst.DISP_CT_BLOCK: // intended fall through
         case LineDisplayConst.DISP_CT_BLOCK | LineDisplayConst.DISP_CT_BLINK:
            if ((this.capCursorType & LineDisplayConst.DISP_CCT_BLOCK) == 0) {
               throw new JposException(JposConst.JPOS_E_ILLEGAL, "cursor type cannot be changed to unsupported type = "
                        + newValue);
            }
            break;
         case LineDisplayConst.DISP_CT_HALFBLOCK: // intended fall through
         case LineDisplayConst.DISP_CT_HALFBLOCK | LineDisplayConst.DISP_CT_BLINK:
            if ((this.capCursorType & LineDisplayConst.DISP_CCT_HALFBLOCK) == 0) {
               throw new JposException(JposConst.JPOS_E_ILLEGAL, "cursor type cannot be changed to unsupported type = "
                        + newValue);
            }
            break;
         case LineDisplayConst.DISP_CT_UNDERLINE: // intended fall through
         case LineDisplayConst.DISP_CT_UNDERLINE | LineDisplayConst.DISP_CT_BLINK:
            if ((this.capCursorType & LineDisplayConst.DISP_CCT_UNDERLINE) == 0) {
               throw new JposException(JposConst.JPOS_E_ILLEGAL, "cursor type cannot be changed to unsupported type = "
                        + newValue);
            }
            break;
         case LineDisplayConst.DISP_CT_REVERSE: // intended fall through
         case LineDisplayConst.DISP_CT_REVERSE | LineDisplayConst.DISP_CT_BLINK:
            if ((this.capCursorType & LineDisplayConst.DISP_CCT_REVERSE) == 0) {
               throw new JposException(JposConst.JPOS_E_ILLEGAL, "cursor type cannot be changed to unsupported type = "
                        + newValue);
            }
            break;
         case LineDisplayConst.DISP_CT_OTHER: // intended fall through
         case LineDisplayConst.DISP_CT_OTHER | LineDisplayConst.DISP_CT_BLINK:
            if ((this.capCursorType & LineDisplayConst.DISP_CCT_OTHER) == 0) {
               throw new JposException(JposConst.JPOS_E_ILLEGAL, "cursor type cannot be changed to unsupported type = "
                        + newValue);
            }
            break;
         default:
            // BLINK ALONE has no meaning for allowed cursor shapes
            // other possibilities: unknown type values.
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                     "cursor type cannot be changed to unsupported or unknown type = " + newValue);
         }
         // The window tells its viewport before it stores the value, so a device failure leaves
         // the old cursor type.
         this.windows[this.currentWindow].setCursorType(newValue);
      }
   }

   /** {@inheritDoc} */
   @Override
   public final String getCustomGlyphList() throws JposException {
      checkIsOpen();
      // capCustomGlyph is set false in open and not set anywhere else in this class, so this
      // returns the empty list.
      if (capCustomGlyph == false) {
         // an empty list if custom glyphs are not supported
         return "";
      } else {
         throw new JposException(JposConst.JPOS_E_FAILURE, "not implemented even if CapCustomGlyph returns true");
      }
   }

   /** {@inheritDoc} */
   @Override
   public final int getGlyphHeight() throws JposException {
      checkIsOpen();
      return this.glyphHeight;
   }

   /** {@inheritDoc} */
   @Override
   public final int getGlyphWidth() throws JposException {
      checkIsOpen();
      return this.glyphWidth;
   }

   /** {@inheritDoc} */
   @Override
   public final void defineGlyph(final int glyphCode, final byte[] glyph) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      if (!this.capCustomGlyph) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported due to CapCustomGlyph returns false");
      } else {
         throw new JposException(JposConst.JPOS_E_FAILURE, "not implemented even if CapCustomGlyph returns true");
      }
   }

   /** {@inheritDoc} */
   @Override
   public final void readCharacterAtCursor(final int characterOut[]) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // Validation order: null array, empty array, then the read-back capability. Only element 0
      // is written.
      if (characterOut == null) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "parameter must not be null");
      }
      if (characterOut.length < 1) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "parameter must be an array of length >= 1");
      }
      if (this.capReadBack == LineDisplayConst.DISP_CRB_NONE) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported as CapReadBack returns DISP_CRB_NONE");
      }
      // Answered from the window buffer, so the result is the char last written at the cursor
      // position, or a space after clearing.
      characterOut[0] = this.currentWindow().characterAtCursor();
   }

   @Override
   public final int getCapBlink() throws JposException {
      checkIsOpen();
      return capBlink;
   }

   @Override
   public final boolean getCapBrightness() throws JposException {
      checkIsOpen();
      return capBrightness;
   }

   @Override
   public final int getCapCharacterSet() throws JposException {
      checkIsOpen();
      return capCharacterSet;
   }

   @Override
   public final boolean getCapDescriptors() throws JposException {
      checkIsOpen();
      return capDescriptors;
   }

   @Override
   public final boolean getCapHMarquee() throws JposException {
      checkIsOpen();
      return capHMarquee;
   }

   @Override
   public final boolean getCapICharWait() throws JposException {
      checkIsOpen();
      return capICharWait;
   }

   @Override
   public final boolean getCapVMarquee() throws JposException {
      checkIsOpen();
      return capVMarquee;
   }

   @Override
   public final int getCharacterSet() throws JposException {
      checkIsOpen();
      return this.currentCharacterSet;
   }

   @Override
   public final void setCharacterSet(final int characterSet) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // The adapter applies the mapping before the field changes, so a failure keeps the previous
      // character set.
      if (!isCharacterSetSupported(characterSet)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported character set: " + characterSet);
      }
      device.applyCharSetMappingFor(characterSet);
      this.currentCharacterSet = characterSet;
   }

   private final boolean isCharacterSetSupported(final int characterSet) {
      // A linear search through the cached array; duplicate entries do not matter.
      for (int i = 0; i < characterSetList.length; i++) {
         if (characterSetList[i] == characterSet) {
            return true;
         }
      }
      return false;
   }

   @Override
   public final String getCharacterSetList() throws JposException {
      checkIsOpen();
      return WNCommonDevice.Util.createCommaSeparatedList(characterSetList);
   }

   @Override
   public final int getColumns() throws JposException {
      checkIsOpen();
      return this.currentWindow().getColumns();
   }

   @Override
   public final int getCurrentWindow() throws JposException {
      checkIsOpen();
      return this.currentWindow;
   }

   @Override
   public final void setCurrentWindow(final int newValue) throws JposException {
      checkIsOpen();
      // The index must be in range and refer to a created window; switching has no display effect.
      checkWindowIsValid(newValue);
      this.currentWindow = newValue;
   }

   private final void checkWindowIsValid(final int windowIndex) throws JposException {
      // The upper bound is exclusive: with the default of 64, indexes 0 to 63 are valid.
      if ((windowIndex < 0) || (windowIndex >= maxWindowsCount)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "passed window index " + windowIndex
                  + " exceeds the supported window index range going from 0 to " + maxWindowsCount);
      } else if (this.windows[windowIndex] == null) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "passed window index " + windowIndex
                  + " does not point to an valid window as it was not created yet or already destroyed");
      }
   }

   private final LineDisplayWindow currentWindow() {
      return this.windows[this.currentWindow];
   }

   @Override
   public final int getCursorColumn() throws JposException {
      checkIsOpen();
      return this.currentWindow().getCursorColumn();
   }

   @Override
   public final void setCursorColumn(final int newValue) throws JposException {
      checkIsOpen();
      // The range is checked against the current window's width, which can be larger than the
      // display width; a value equal to Columns is rejected.
      checkColumnIsValid(newValue);
      this.currentWindow().setCursorColumn(newValue);
   }

   private final void checkColumnIsValid(final int column) throws JposException {
      if (!isValidColumn(column)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "passed column value " + column
                  + " exeeds allowed windows column range going from 0 to " + this.currentWindow().getColumns());
      }
   }

   private final boolean isValidColumn(final int column) {
      return (column >= 0) && (column < this.currentWindow().getColumns());
   }

   @Override
   public final int getCursorRow() throws JposException {
      checkIsOpen();
      return this.currentWindow().getCursorRow();
   }

   @Override
   public final void setCursorRow(final int newValue) throws JposException {
      checkIsOpen();
      // Checked against the current window's height, from 0 to Rows - 1.
      checkRowIsValid(newValue);
      this.currentWindow().setCursorRow(newValue);
   }

   private final void checkRowIsValid(final int row) throws JposException {
      if (!isValidRow(row)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "passed row value " + row
                  + " exceeds allowed windos row range going from 0 to " + this.currentWindow().getRows());
      }
   }

   private final boolean isValidRow(final int row) {
      return (row >= 0) && (row < this.currentWindow().getRows());
   }

   @Override
   public final boolean getCursorUpdate() throws JposException {
      checkIsOpen();
      return this.currentWindow().getCursorUpdate();
   }

   @Override
   public final void setCursorUpdate(final boolean newValue) throws JposException {
      checkIsOpen();
      // This flag affects displayText only; displayTextAt always moves the cursor.
      this.currentWindow().setCursorUpdate(newValue);
   }

   @Override
   public final int getDeviceBrightness() throws JposException {
      checkIsOpen();
      return deviceBrightness;
   }

   @Override
   public final void setDeviceBrightness(final int newValue) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // Capability first, then the 0 to 100 range, then the adapter; the field changes only after
      // the adapter succeeds.
      if (!capBrightness) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "setDeviceBrightness is not supported as CapBrightness"
                  + " is false");
      }
      if ((newValue < 0) || (newValue > 100)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL,
                  "percentage value between 0 and 100 required, but passed was " + newValue);
      }
      device.changeDeviceBrightness(newValue);
      deviceBrightness = newValue;
   }

   @Override
   public final int getDeviceColumns() throws JposException {
      checkIsOpen();
      return deviceColumns;
   }

   @Override
   public final int getDeviceDescriptors() throws JposException {
      checkIsOpen();
      return deviceDescriptors;
   }

   @Override
   public final int getDeviceRows() throws JposException {
      checkIsOpen();
      return deviceRows;
   }

   @Override
   public final int getDeviceWindows() throws JposException {
      checkIsOpen();
      // Reports the configured maximum number of windows, including window 0.
      return maxWindowsCount;
   }

   @Override
   public final int getInterCharacterWait() throws JposException {
      checkIsOpen();
      // With the capability false, which open sets, the stored value is hidden and 0 is reported.
      if (capICharWait) {
         return this.currentWindow().getInterCharacterWait();
      } else {
         return 0;
      }
   }

   @Override
   public final void setInterCharacterWait(final int newValue) throws JposException {
      checkIsOpen();
      // Negative values are rejected before the capability check; without the capability only 0 is
      // accepted.
      if (newValue < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "InterCharacterWait value must not be negative");
      }
      if (!capICharWait && (newValue != 0)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL,
                  "setInterCharacterWait() not allowed as CapICharWait is false");
      }
      this.currentWindow().setInterCharacterWait(newValue);
   }

   @Override
   public final int getMarqueeFormat() throws JposException {
      checkIsOpen();
      return this.currentWindow().getMarqueeFormat();
   }

   @Override
   public final void setMarqueeFormat(final int newValue) throws JposException {
      checkIsOpen();
      // The format is checked before the window, so an unknown format on window 0 reports the
      // format error.
      if (!supportedMarqueeFormat(newValue)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported marquee format: " + newValue);
      } else if (currentWindow == 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "marquee format cannot be changed for window 0");
      }
      this.currentWindow().setMarqueeFormat(newValue);
   }

   private final static boolean supportedMarqueeFormat(final int marqueeFormat) {
      switch (marqueeFormat) {
      case LineDisplayConst.DISP_MF_WALK:
      case LineDisplayConst.DISP_MF_PLACE:
         return true;
      default:
         return false;
      }
   }

   @Override
   public final int getMarqueeRepeatWait() throws JposException {
      checkIsOpen();
      return this.currentWindow().getMarqueeRepeatWait();
   }

   @Override
   public final void setMarqueeRepeatWait(final int newValue) throws JposException {
      checkIsOpen();
      if (newValue < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "MarqueeRepeatWait value must not be negative");
      }
      this.currentWindow().setMarqueeRepeatWait(newValue);
   }

   @Override
   public final int getMarqueeType() throws JposException {
      checkIsOpen();
      return this.currentWindow().getMarqueeType();
   }

   @Override
   public final void setMarqueeType(final int newValue) throws JposException {
      checkIsOpen();
      // Unknown values are rejected first. Window 0 may only take DISP_MT_NONE, and any other type
      // needs a marquee capability; open sets both to false, so only NONE passes.
      if (supportedMarqueeType(newValue)) {
         if ((currentWindow == 0) && (newValue != LineDisplayConst.DISP_MT_NONE)) {
            throw new JposException(
                     JposConst.JPOS_E_ILLEGAL,
                     "marquee type of window 0 must not be set to different value than DISP_MT_NONE (see UnifiedPOS specification)");
         }
         // We have to check supportedMarqueeType() before we can take care of
         // marquee type INIT in case HMarquee and VMarquee are not supported.
         if ((newValue != LineDisplayConst.DISP_MT_NONE) && !capHMarquee && !capVMarquee) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                     "marquee mode is not supported as CapHMarquee and CapVMarquee return both false");
         }
         this.currentWindow().setMarqueeType(newValue);
      } else {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported marquee type: " + newValue);
      }
   }

   private final static boolean supportedMarqueeType(final int marqueeType) {
      switch (marqueeType) {
      case LineDisplayConst.DISP_MT_NONE:
      case LineDisplayConst.DISP_MT_UP:
      case LineDisplayConst.DISP_MT_DOWN:
      case LineDisplayConst.DISP_MT_LEFT:
      case LineDisplayConst.DISP_MT_RIGHT:
      case LineDisplayConst.DISP_MT_INIT:
         return true;
      default:
         return false;
      }
   }

   @Override
   public final int getMarqueeUnitWait() throws JposException {
      checkIsOpen();
      return this.currentWindow().getMarqueeUnitWait();
   }

   @Override
   public final void setMarqueeUnitWait(final int newValue) throws JposException {
      checkIsOpen();
      if (newValue < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "MarqueeUnitWait value must not be negative");
      }
      // Only negative values are refused; the value is stored for the current window without any
      // device call.
      this.currentWindow().setMarqueeUnitWait(newValue);
   }

   @Override
   public final int getRows() throws JposException {
      checkIsOpen();
      return this.currentWindow().getRows();
   }

   @Override
   public final void clearDescriptors() throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      if (!capDescriptors) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported as CapDescriptors is false");
      }
      device.clearDescriptors();
   }

   @Override
   public final void clearText() throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // Clearing is refused while a marquee is running; DISP_MT_INIT does not count as running.
      checkMarqueeOffMode();
      // Window 0 covers the whole display, so one adapter clear replaces the row-by-row viewport
      // path.
      if (currentWindow == 0) {
         device.clearDisplay();
         // in any case we need a data cleanup to be in sync
         this.currentWindow().clearWindow();
         // The cursor is reset directly, the same way LineDisplayWindow.clearText does it.
         this.currentWindow().cursorRow = 0;
         this.currentWindow().cursorColumn = 0;
      } else {
         this.currentWindow().clearText();
      }
   }

   /**
    * @return <code>true</code> if the marquee type is set to anything
    *         else than none (0) or init (5).
    */
   private final static boolean isMarqueeModeOn(final int marqueeType) {
      // INIT counts as off because a marquee is still being set up then, so output and clearing
      // remain allowed.
      return (marqueeType != LineDisplayConst.DISP_MT_NONE) && (marqueeType != LineDisplayConst.DISP_MT_INIT);
   }

   @Override
   public final void createWindow(final int viewportRow, final int viewportColumn, final int viewportHeight,
            final int viewportWidth, final int windowHeight, final int windowWidth) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // The checks run in order: start point inside the display, viewport inside the display, then
      // window against viewport. The first failure throws before any index is taken.
      checkViewPortStartingPointIsValid(viewportRow, viewportColumn);
      checkViewPortSizeIsValid(viewportRow, viewportColumn, viewportHeight, viewportWidth);
      checkWindowSizeIsValid(viewportHeight, viewportWidth, windowHeight, windowWidth);
      // access to freeWindowList is synchronized on the list itself
      int windowIndex;
      // Indexes are taken in list order. Indexes freed by destroyWindow are appended, so they are
      // reused only after the untouched ones.
      synchronized (freeWindowList) {
         if (freeWindowList.isEmpty() == true) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "all available windows are already in use");
         }
         // An index is removed from the free list before the window exists; a failure while
         // building the window would leave that index out of the list.
         windowIndex = freeWindowList.remove(0).intValue();
      }
      windows[windowIndex] = createLineDisplayWindow(viewportRow, viewportColumn, viewportHeight, viewportWidth,
               windowHeight, windowWidth);
      // the created window becomes the current one
      this.currentWindow = windowIndex;
   }

   private LineDisplayWindow createLineDisplayWindow(final int viewportRow, final int viewportColumn,
            final int viewportHeight, final int viewportWidth, final int windowHeight, final int windowWidth) {
      final LineDisplayWindow window = new LineDisplayWindow(device, windowHeight, windowWidth);

      // The adapter may return its own viewport; null selects the window-managed one, which clips
      // and translates itself.
      final IViewPort viewport = device.createViewPort(viewportRow, viewportColumn, viewportHeight, viewportWidth);
      if (viewport != null) {
         window.registerDeviceManagedViewPort(viewport);
      } else {
         window.registerWindowManagedViewPort(viewportRow, viewportColumn, viewportHeight, viewportWidth);
      }
      return window;
   }

   private final void checkViewPortSizeIsValid(final int viewportRow, final int viewportColumn,
            final int viewportHeight, final int viewportWidth) throws JposException {
      // Zero height or width passes these checks; only negative sizes are rejected here.
      if (viewportHeight < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "viewport heigth must not be negative");
      } else if (viewportWidth < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "viewport width must not be negative");
      } else /* device rows count is less or equal as sum of start row and height */ {
         // Example: on a 2-row display, viewport row 1 with height 2 gives 3 and is rejected;
         // height 1 gives 2 and passes.
         final int viewPortOverAllRows = viewportRow + viewportHeight;
         if (viewPortOverAllRows > deviceRows) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "display height of " + deviceRows
                     + " is exceeded by viewport height (including viewport row offset) of " + viewPortOverAllRows);
         }
      }
      /* device columns count is less or equal as sum of start column and width */
      final int viewPortOverAllColumns = viewportColumn + viewportWidth;
      // The same rule for columns: start column plus width must not exceed DeviceColumns.
      if (viewPortOverAllColumns > deviceColumns) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "display width of " + deviceColumns
                  + "is exceeded by viewport width (including viewport column offset) of " + viewPortOverAllColumns);
      }
   }

   private final void checkWindowSizeIsValid(final int viewportHeight, final int viewportWidth,
            final int windowHeight, final int windowWidth) throws JposException {
      if (windowHeight < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "window heigth must not be negative");
      } else if (windowWidth < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "window width must not be negative");
      } else /* viewport size exceeds window size */{
         // The window may be larger than the viewport in one direction only. Example: a 1 by 20
         // viewport allows a 1 by 40 window but not a 2 by 40 one.
         if (viewportHeight > windowHeight) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "viewport height of " + viewportHeight
                     + " exceeds windows height of " + windowHeight);
         }
         if (viewportWidth > windowWidth) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "viewport width of " + viewportWidth
                     + " exceeds windows width of " + windowWidth);
         }
         /* window size is larger as the viewport size in both directions */
         if ((windowHeight > viewportHeight) && (windowWidth > viewportWidth)) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                     "the window size is larger as the viewport size in both directions; only one is allowed");
         }
      }
   }

   private final void checkViewPortStartingPointIsValid(final int viewportRow, final int viewportColumn)
            throws JposException {
      // The start must be a real display cell; a start row equal to DeviceRows is already outside.
      if ((viewportRow < 0) || (viewportRow >= this.deviceRows)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, viewportRow
                  + " as viewport row starting point exceeds display height " + this.deviceRows);
      } else if ((viewportColumn < 0) || (viewportColumn >= this.deviceColumns)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, viewportColumn
                  + " as viewport column starting point exceeds display width " + this.deviceColumns);
      }
   }

   @Override
   public final void destroyWindow() throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // Window 0 is permanent; only created windows can be destroyed.
      if (currentWindow == 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "window 0 can not be destroyed");
      } else {
         destroyCurrentWindow();
         // window 0 becomes the current one
         this.currentWindow = 0;
      }
   }

   private final void destroyCurrentWindow() throws JposException {
      // The viewport is released before the slot is emptied, while the window can still reach it.
      windows[currentWindow].releaseViewPort();
      windows[currentWindow] = null;
      // the window index becomes free again
      synchronized (freeWindowList) {
         // The freed index goes to the end of the list, so createWindow reuses it only after
         // indexes that were never taken.
         freeWindowList.add(new Integer(currentWindow));
      }
   }

   @Override
   public final void displayText(final String data, final int attribute) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      checkMarqueeOffMode();
      // The attribute is checked before the null test, so a bad attribute with null data reports
      // the attribute. Empty data passes every check and writes nothing.
      checkDisplayAttributeIsValid(attribute);
      if (data == null) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "data must not be null");
      }
      if (data.length() > 0) {
         this.currentWindow().displayText(data, adjustAndApplyAttribute(attribute));
      }

   }

   private final void checkMarqueeOffMode() throws JposException {
      checkMarqueeOffMode(currentWindow);
   }

   private final void checkMarqueeOffMode(final int windowIndex) throws JposException {
      // Looks at the given window's marquee type, not the current one, so refreshWindow can check
      // its target first.
      if (isMarqueeModeOn(windows[windowIndex].getMarqueeType())) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "not allowed as window " + windowIndex
                  + " is in marquee on mode (see UnifiedPOS spec)");
      }
   }

   private final static void checkDisplayAttributeIsValid(final int attribute) throws JposException {
      // Only the four standard text attributes pass; adjustAndApplyAttribute later lowers them to
      // what the device can do.
      switch (attribute) {
      case LineDisplayConst.DISP_DT_NORMAL:
      case LineDisplayConst.DISP_DT_BLINK:
      case LineDisplayConst.DISP_DT_REVERSE:
      case LineDisplayConst.DISP_DT_BLINK_REVERSE:
         return;
      default:
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported display attribute value: " + attribute);
      }
   }

   /**
    * This method calculates a resulting attribute while respecting current
    * blink and reverse capabilities.
    * @param attribute
    *           the attribute we try to set and apply (0 normal, 1 blink,
    *           2 reverse, 3 blink reverse).
    * @return <code>attribute</code> preserved by default or the resulting
    *         attribute which fits the capabilities of the current device.
    */
   private final int adjustAndApplyAttribute(final int attribute) {
      // blink is adjusted first, so reverse handling sees the result
      int resultingAttribute = attribute;
      // Blink is handled first, so reverse handling sees the result. Example: with neither blink
      // nor reverse, BLINK_REVERSE becomes REVERSE here and then NORMAL below.
      if (capBlink == LineDisplayConst.DISP_CB_NOBLINK) {
         if (resultingAttribute == LineDisplayConst.DISP_DT_BLINK) {
            resultingAttribute = LineDisplayConst.DISP_DT_NORMAL;
         }
         if (resultingAttribute == LineDisplayConst.DISP_DT_BLINK_REVERSE) {
            resultingAttribute = LineDisplayConst.DISP_DT_REVERSE;
         }
      }
      // Reverse is dropped after blink; BLINK_REVERSE keeps blink only if blink survived the step
      // above.
      if (capReverse == LineDisplayConst.DISP_CR_NONE) {
         if (resultingAttribute == LineDisplayConst.DISP_DT_REVERSE) {
            resultingAttribute = LineDisplayConst.DISP_DT_NORMAL;
         }
         if (resultingAttribute == LineDisplayConst.DISP_DT_BLINK_REVERSE) {
            resultingAttribute = LineDisplayConst.DISP_DT_BLINK;
         }

      }
      return resultingAttribute;
   }

   @Override
   public final void displayTextAt(final int row, final int column, final String data, final int attribute)
            throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // Row and column are checked against the current window before the attribute and marquee
      // checks.
      checkRowIsValid(row);
      checkColumnIsValid(column);
      checkDisplayAttributeIsValid(attribute);
      checkMarqueeOffMode();
      if (data == null) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "data must not be null");
      }
      if (data.length() > 0) {
         // The window puts the cursor at the given point and lets it follow the text.
         this.currentWindow().displayTextAt(row, column, data, adjustAndApplyAttribute(attribute));
      }
   }

   @Override
   public final void refreshWindow(final int window) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // Validates the target window, then makes it current, so later property calls act on the
      // refreshed window.
      checkWindowIsValid(window);
      checkMarqueeOffMode(window);
      // the refreshed window becomes the current one
      this.currentWindow = window;
      this.currentWindow().refreshWindow();
   }

   @Override
   public final void scrollText(final int direction, final int units) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // The direction is checked before the mode checks, then units: 0 does nothing and a negative
      // value is rejected.
      checkDirectionIsValid(direction);
      checkMarqueeOffMode();
      checkTeletypeOffMode();
      if (units < 0) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "units must not be negative");
      } else if (units > 0) {
         // Each unit is one full shift of the window buffer with viewport updates; there is no
         // batching.
         this.currentWindow().scrollText(direction, units);
      }
   }

   private final void checkTeletypeOffMode() throws JposException {
      if (isTeletypeModeOn(currentWindow())) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL,
                  "not allowed current window is in teletype mode (see UnifiedPOS spec)");
      }
   }

   private final boolean isTeletypeModeOn(final LineDisplayWindow window) {
      // Teletype means a nonzero inter-character wait while no marquee is set.
      return (window.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) && (window.getInterCharacterWait() > 0);
   }

   private final void checkDirectionIsValid(final int direction) throws JposException {
      if (!isSupportedScrollDirection(direction)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported scrolling direction value: " + direction);
      }
   }

   private final static boolean isSupportedScrollDirection(final int direction) {
      switch (direction) {
      case LineDisplayConst.DISP_ST_UP:
      case LineDisplayConst.DISP_ST_LEFT:
      case LineDisplayConst.DISP_ST_DOWN:
      case LineDisplayConst.DISP_ST_RIGHT:
         return true;
      default:
         return false;
      }
   }

   @Override
   public final void setDescriptor(final int descriptor, final int attribute) throws JposException {
      checkIsOpen();
      checkIsClaimed();
      checkIsEnabled();
      // Capability first, then index range, then attribute; when the capability is off,
      // deviceDescriptors is 0 and no index would pass.
      if (!capDescriptors) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported due to CapDescriptors return false");
      }
      if (!((descriptor >= 0) && (descriptor < deviceDescriptors))) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "unsupported descriptor or invalid index");
      }
      // Only the three standard descriptor states are forwarded to the adapter.
      if ((attribute != LineDisplayConst.DISP_SD_BLINK)
               && (attribute != LineDisplayConst.DISP_SD_OFF)
               && (attribute != LineDisplayConst.DISP_SD_ON)) {
         throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid descriptor attribute");
      }
      device.changeDescriptor(descriptor, attribute);
   }

   /**
    * Initializes the free window list with the indexes 1 up to
    * {@link #maxWindowsCount} - 1 in ascending order.
    */
   private void initFreeWindowList() {
      // Rebuilt on every open, together with the windows array, so windows and indexes from an
      // earlier open are dropped.
      freeWindowList = new ArrayList<Integer>(this.maxWindowsCount);
      // The element with index 0 (default window) is already in use.
      for (int i = 1; i < maxWindowsCount; i++) {
         // Index 0 is left out, since window 0 is created in open and cannot be destroyed.
         freeWindowList.add(new Integer(i));
      }
   }

   @SuppressWarnings("boxing")
   private final void loadConfigurationCategorySpecific(final String logicalName,
            final OSServiceConfiguration deviceConfiguration) throws JposException {
      // Load settings from configuration. If not available default values are used
      maxWindowsCount = deviceConfiguration.getOptionalValue(CONFIGKEY_MAX_WINDOW_COUNT, DEFAULT_MAX_WINDOWS_COUNT);
      // maxWindowCount must be at least 1, because open stores window 0 at index 0 of an array
      // this long.
      wnLineDisplayLogger.debug("configuration: maxWindowsCount = %s", maxWindowsCount);

      // The default is true. The adapter's mapping is switched right away, before
      // openCategorySpecific, and open later copies the value into mapCharacterSet.
      confMapCharacterSet = deviceConfiguration.getOptionalValue(CONFIGKEY_INITIAL_MAP_CHARACTER_SET, true);
      wnLineDisplayLogger.debug("configuration: confMapCharacterSet = %s", confMapCharacterSet);
      if (confMapCharacterSet) {
         device.turnCharSetMappingOn();
      } else {
         device.turnCharSetMappingOff();
      }

      // The default is false; setDeviceEnabledFalse reads the value.
      confClearDisplayOnDisable = deviceConfiguration.getOptionalValue(CONFIGKEY_CLEAR_DISPLAY_ON_DISABLE, false);
   }

   /**
    * Allows an {@link IWNLineDisplayDeviceAdapter} instance to access it's parent
    * and use parent's logger.
    */
   class BackReference {

      /**
       * @return the logger of this service.
       */
      public WNLogger logger() {
         // getLogger comes from WNCommonDevice and returns the logger passed to the constructor.
         return getLogger();
      }
   }

   /**
    * Nothing to do.
    */
   @Override
   public void deleteInstance() throws JposException {
   }

   /**
    * @return the class used to determine the device service version.
    */
   protected Class<?> getClassForDeviceServiceVersionDetermination() {
      // The class is final, so the runtime class here is WNLineDisplay.
      return this.getClass();
   }

   /**
    * Logging a String array by using the default list-pretty print
    * implementation.
    */
   static String logSupportedScreenModes(final String[] screenModes) {
      // Arrays.toString prints "null" for a null array and bracketed, comma-separated entries
      // otherwise.
      return Arrays.toString(screenModes);
   }

   /**
    * Logging a char array by using the default list-pretty print
    * implementation.
    */
   static String logCharacterArray(final char[] characterArray) {
      // Same format for chars, so spaces show between the separators.
      return Arrays.toString(characterArray);
   }

   /**
    * The contract between a LineDisplayWindow and whatever shows it: a WindowManagedViewPort or an
    * instance from the adapter's createViewPort. Arguments are window coordinates, and the window
    * calls each method after its buffer already holds the new content.
    */
   interface IViewPort {
      void clearRow(int windowRow) throws JposException;

      void changeRow(int windowRow) throws JposException;

      void clearColumn(int windowColumn) throws JposException;

      void changeColumn(int windowColumn) throws JposException;

      void refresh() throws JposException;

      /**
       * Release the ViewPort and no longer manage it.
       * @throws JposException
       */
      void release() throws JposException;

      /**
       * Describes a span on one row: the start column and the char count written there. An
       * implementation clips the span to its visible part; the count may be 0.
       */
      void changeTextOnRow(int rowStart, int columnStart, int length, int displayAttribute) throws JposException;

      void changeCursorType(int cursorType) throws JposException;

      boolean supportsClearText();

      /**
       * LineDisplayWindow.clearText calls this only when supportsClearText returned true, and it
       * blanks its own buffer afterwards.
       */
      void clearText();
   }
}
