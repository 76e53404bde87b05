/*
 * Shows a line display as a Swing window whose text pane mirrors a character grid. Callers write
 * into displayMemory, a rows-by-columns char array, and updateGUI copies each row into a fixed
 * slot of the pane's document. Row r starts at offset r*(columns+1) because every row but the last
 * is followed by a newline. Each row has its own attribute set, so colours, reverse video and font
 * are per row and reach the screen when that row is rewritten. The constructor builds the memory,
 * the pane and the initial text; showGUI then sizes and shows the window, and close hides and
 * disposes it.
 */
package com.wn.retail.jpos113.linedisplay;

import com.wn.log.WNLogger;
import com.wn.log.WNLoggerFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import jpos.LineDisplayConst;

class VirtualDisplaySwing extends JFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance shares it and each constructor overwrites it; the size filter
	 * copies the value when it is created.
	 */
	static int MAX_CHARACTERS;

	private static final char screenInitCharacter = ' ';

	private boolean alwaysOnTop = false;

	String newline = "\n";
	private static final Color defaultForegroundColor = Color.black;
	private static final Color defaultBackgroundColor = Color.lightGray;

	// position on screen 0,0 is in the left upper corner
	private int wpX;
	private int wpY;

	// horizontal, vertical dimension
	private int whDimX;
	private int wvDimY;

	/**
	 * Indexed [row][column], that is [y][x]; the pane changes only when updateGUI or
	 * updateCompleteGUI copies rows over to it.
	 */
	private char[][] displayMemory;
	private boolean displayVisibleAfterDisable;
	private boolean centerScreen;
	
	// screen font family, size, bold, italic
	private String fontFamily = "DialogInput";
	private int fontSize = 22;

	private boolean bold = false;
	private boolean italic = false;

	private boolean underline = false;
	private boolean strikeThrough = false;
	private boolean subscript = false;
	private boolean superscript = false;

	JTextPane textPane;
	/**
	 * Kept as an AbstractDocument so the size filter can be installed; stays null if the pane's
	 * document is of another type.
	 */
	AbstractDocument doc;
	/**
	 * One set per row, index equal to the row; a row's text picks up the set's current values when
	 * updateGUI rewrites that row with it.
	 */
	SimpleAttributeSet[] attrs;

	private int outerBorderSize = 10;
	private int innerBorderSize = 10;

	private Color foregroundColor = defaultForegroundColor;
	private Color backgroundColor = defaultBackgroundColor;
	private final WNLogger log;

	/**
	 * Uses a logger named after this class and hands everything else to the private constructor.
	 */
	public VirtualDisplaySwing(int windowPositionX, int windowPositionY,
			int verticalDimension, int horizontalDimension, String fontFamily,
			int fontSize, boolean bold, boolean italic, int outerBorderSize,
			int innerBorderSize, String backgroundColor, String foregroundColor,
			boolean alwaysOnTop, boolean displayVisibleAfterDisable, boolean centerScreen)
	{
		this(windowPositionX, windowPositionY, verticalDimension, horizontalDimension, fontFamily, fontSize, bold,
				italic, outerBorderSize, innerBorderSize, backgroundColor, foregroundColor, alwaysOnTop, 
				displayVisibleAfterDisable, centerScreen, WNLoggerFactory.getLogger(VirtualDisplaySwing.class.getName()));
		
	}

	/**
	 * Like the constructor above, but the logger is also keyed by loggerBaseName.
	 */
	public VirtualDisplaySwing(int windowPositionX, int windowPositionY,
			int verticalDimension, int horizontalDimension, String fontFamily,
			int fontSize, boolean bold, boolean italic, int outerBorderSize,
			int innerBorderSize, String backgroundColor, String foregroundColor,
			boolean alwaysOnTop, boolean displayVisibleAfterDisable, boolean centerScreen, String loggerBaseName)
	{
		this(windowPositionX, windowPositionY, verticalDimension, horizontalDimension, fontFamily, fontSize, bold,
				italic, outerBorderSize, innerBorderSize, backgroundColor, foregroundColor, alwaysOnTop, 
				displayVisibleAfterDisable, centerScreen, WNLoggerFactory.getLogger(loggerBaseName, VirtualDisplaySwing.class.getName()));
	}

	/**
	 * Order matters here: MAX_CHARACTERS must be set before createGUI, because createScreenPane
	 * builds the size filter from it, and displayMemory must exist before createGUI fills it.
	 */
	private VirtualDisplaySwing(int windowPositionX,
			int windowPositionY, int verticalDimension,
			int horizontalDimension, String fontFamily, int fontSize,
			boolean bold, boolean italic, int outerBorderSize,
			int innerBorderSize, String backgroundColor,
			String foregroundColor, boolean alwaysOnTop,
			boolean displayVisibleAfterDisable, boolean centerScreen, WNLogger log)
	{
		super("VirtualDisplaySwing");
		this.log = log;

		log.debug( "construct virtual linedisplay device" );

		// position on screen 0,0 is in the left upper corner
		wpX = windowPositionX;
		log.debug( "xPositionVD = %d", wpX);
		wpY = windowPositionY;
		log.debug( "yPositionVD = %d", wpY);

		setLocation(windowPositionX, windowPositionY);

		// centred in showGUI, once pack has given the frame its size
		this.centerScreen = centerScreen;
		log.debug( "centerScreen = %b",centerScreen);

		// horizontal, vertical dimension
		whDimX = horizontalDimension;
		log.debug( "xPositionVD = %d", wpX);
		wvDimY = verticalDimension;
		log.debug( "yPositionVD = %d", wpY);

		// screen font family, size, bold, italic
		this.fontFamily = fontFamily;
		log.debug( "fontFamily = %s",this.fontFamily);

		this.fontSize = fontSize;
		log.debug( "fontSize = %d",this.fontSize);

		this.bold = bold;
		log.debug( "bold = %b",this.bold);

		this.italic = italic;
		log.debug( "italic = %b",this.italic);

		this.outerBorderSize = outerBorderSize;
		log.debug( "outerBorderSize = %d",this.outerBorderSize);

		this.innerBorderSize = innerBorderSize;
		log.debug( "innerBorderSize = %d",this.innerBorderSize);

		this.foregroundColor = createColor(foregroundColor, defaultForegroundColor);
		log.debug( "defaultForegroundColor = %s",this.foregroundColor);

		this.backgroundColor = createColor(backgroundColor, defaultBackgroundColor);
		log.debug( "defaultBackgroundColor = %s",this.backgroundColor);


		// Each row counts its characters plus one for a newline; for example 20 columns and 2 rows
		// give 42, while the text actually inserted is 20 + 1 + 20 = 41.
		MAX_CHARACTERS = (horizontalDimension+1) * verticalDimension;
		log.debug( "MAX_CHARACTERS = %d",MAX_CHARACTERS);

		if ( displayMemory == null )
		{
			displayMemory = new char[wvDimY][whDimX];
		}

		// Builds the pane and inserts the blank rows, so the document already has its full fixed
		// layout once construction ends.
		createGUI( screenInitCharacter );

		// windows close event
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// read again by initDocument and showGUI
		this.alwaysOnTop = alwaysOnTop;
		log.debug( "alwaysOnTop = %b",this.alwaysOnTop);
		this.displayVisibleAfterDisable = displayVisibleAfterDisable;
        log.debug( "displayVisibleAfterDisable = %b", this.displayVisibleAfterDisable );

	} // VirtualDisplaySwing


	/**
	 * Parses a decimal "R,G,B" string, for example "0,0,255" gives Color(0,0,255). Null, blank, or
	 * anything that does not split into exactly three parts yields defaultColor with a warning. A
	 * part that parseInt rejects, including one with spaces such as " 0" in "0, 0, 255", throws
	 * NumberFormatException to the caller. Components outside 0–255 make the Color constructor
	 * throw.
	 */
	private Color createColor(String color, Color defaultColor) {

		Color retColor;

		if ((color == null) || (color.trim().length() == 0))
		{
			   log.warn( "no valid color configuration, going to use default");
			   retColor = defaultColor;
		}
		else {

			String[] elements = color.split(",");
		   
			if (elements.length == 3)
			{
				int R = Integer.parseInt(elements[0]);
				int G = Integer.parseInt(elements[1]);
				int B = Integer.parseInt(elements[2]);
				retColor  = new Color(R, G, B);
		   } else {
			   log.warn( "no valid color contiguration useing default");
			   retColor =defaultColor;
			}
		}

		return retColor;
	}


	/** Creates the text pane that shows the display content. */
	private void createScreenPane() {

		// Builds the pane once; later calls change nothing. It is not editable and has no
		// highlighter, so the user cannot type or paint a selection, and the margin gives the
		// inner border.
		if (textPane == null)
		{
			textPane = new JTextPane();
			textPane.setEditable(false);
			textPane.setHighlighter(null);
			textPane.setMargin(new Insets(innerBorderSize,innerBorderSize,innerBorderSize,innerBorderSize));
			StyledDocument styledDoc = textPane.getStyledDocument();
			if (styledDoc instanceof AbstractDocument)
			{
				if (null==doc)
				{
					doc = (AbstractDocument)styledDoc;
				}

				// Keeps a filter that is already installed rather than replacing it.
				if (null==doc.getDocumentFilter())
				{
					doc.setDocumentFilter(new DocumentSizeFilter(MAX_CHARACTERS));
				}
			} else {
				log.error("Text pane's document isn't an AbstractDocument!");
			}

			textPane.setAutoscrolls(false);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(textPane, BorderLayout.CENTER);

			getContentPane().validate();
			textPane.validate();
		}
	}

	 /**
	  * While attrs is still null this inserts the initial rows; otherwise it rewrites every row
	  * from displayMemory. In both cases it then applies alwaysOnTop and moves the caret to the
	  * start.
	  */
	 void initDocument(int x, int y) {

		if (null==attrs)
		{
			initAttributes();
		} else {
			updateGUI();
		}

		setAlwaysOnTop(alwaysOnTop);
		textPane.setCaretPosition(0);
	}

	/**
	 * Caps the document length at the value given when it was made, so later changes to
	 * MAX_CHARACTERS do not reach an installed filter. An edit that would exceed the cap is
	 * dropped whole and the toolkit beeps.
	 */
	class DocumentSizeFilter extends DocumentFilter {

	    int maxCharacters;

	    public DocumentSizeFilter(int maxChars) {
	        maxCharacters = maxChars;
	    }

	    @Override
	    public void insertString(DocumentFilter.FilterBypass fb, int offs,
	                             String str, AttributeSet a)
	        throws BadLocationException {

	    	log.debug( "in DocumentSizeFilter's insertString method");

	        //This rejects the entire insertion if it would make
	        //the contents too long.
	        if ((fb.getDocument().getLength() + str.length()) <= maxCharacters)
	            super.insertString(fb, offs, str, a);
	        else
	            Toolkit.getDefaultToolkit().beep();
	    }

	    /**
	     * The new size is the current length plus the new text minus the replaced length. For
	     * example, updateGUI replacing 20 characters with 20 keeps a 41-character document at 41,
	     * within a cap of 42.
	     */
	    @Override
	    public void replace(DocumentFilter.FilterBypass fb, int offs, int length, String str, AttributeSet a)
	        throws BadLocationException {

	        log.debug( "in DocumentSizeFilter's replace method");

	        //This rejects the entire replacement if it would make
	        //the contents too long.
	        if ((fb.getDocument().getLength() + str.length() - length)
	        		<= maxCharacters)
	            super.replace(fb, offs, length, str, a);
	        else
	            Toolkit.getDefaultToolkit().beep();
	    }
	}

	/**
	 * Runs only while attrs is null: it builds one set per row and appends each memory row, with a
	 * newline after all but the last. With 2 rows of 20 blanks the document becomes 20 blanks, a
	 * newline and 20 blanks, 41 characters in all. The offset arithmetic in updateGUI and
	 * calculatePosition depends on this layout. A failed insert is only logged.
	 */
	protected void initAttributes() {
		
		if (null==attrs)
		{
			attrs = initAttributes(wvDimY);

			int i = 0;

			try
			{
				// the last row gets no trailing newline
				for (; i < wvDimY -1; i++)
			    {
			        doc.insertString(doc.getLength(), new String(displayMemory[i]) + newline, attrs[i]);
			    }
			    doc.insertString(doc.getLength(), new String(displayMemory[i]) , attrs[i]);

			}
			catch (BadLocationException ble)
			{
				log.error( "Couldn't insert initial space.");
			}
		}
	}

	/**
	 * Resets every row's set to the current field values, which drops reverse video and any
	 * per-row colour; the screen shows this on the next updateGUI.
	 */
	protected void clearAttributes() {
		for (int i = 0; i < wvDimY; i++) {

			clearAttributesOnRow(i);

		}
		log.debug("clearAttributes: fontFamily[%s]",fontFamily);
		log.debug("clearAttributes: fontSize[%d]",fontSize);
		log.debug("clearAttributes: bold[%b]",bold);
		log.debug("clearAttributes: italic[%b]",italic);
		log.debug("clearAttributes: foregroundColor[%s]",foregroundColor);
		log.debug("clearAttributes: backgroundColor[%s]",backgroundColor);

		log.debug("clearAttributes: underline[%b]",underline);
		log.debug("clearAttributes: strikeThrough[%b]",strikeThrough);
		log.debug("clearAttributes: subscript[%b]",subscript);
		log.debug("clearAttributes: superscript[%b]",superscript);

	}


	/**
	 * Changes the row's existing set in place, so the array keeps the same objects.
	 */
	private void clearAttributesOnRow(int i) {

		StyleConstants.setFontFamily(attrs[i], fontFamily);
		StyleConstants.setFontSize(attrs[i], fontSize);
		StyleConstants.setBold(attrs[i], bold);
		StyleConstants.setItalic(attrs[i], italic);

		StyleConstants.setForeground(attrs[i], foregroundColor);
		StyleConstants.setBackground(attrs[i], backgroundColor);

		StyleConstants.setUnderline(attrs[i], underline);
		StyleConstants.setStrikeThrough(attrs[i], strikeThrough);
		StyleConstants.setSubscript(attrs[i], subscript);
		StyleConstants.setSuperscript(attrs[i], superscript);

		StyleConstants.setBidiLevel(attrs[i], 3);
		StyleConstants.setFirstLineIndent(attrs[0], 500f);

	}

	/**
	 * Redraws every row from displayMemory; the clear and set methods call this after changing
	 * memory.
	 */
	protected void updateGUI() {

		int rowSize = whDimX;
		for (int i = 0; i < wvDimY; i++) {
			updateGUI(i, rowSize);
		}
	}

	/**
	 * Redraws rows from startRow up to but not including endRow.
	 */
	protected void updateGUI(int startRow, int endRow, int attribs) {

		int rowSize = wvDimY;
		for (int i = startRow; i < endRow; i++) {
			updateGUI(i, rowSize);
		}
	}

	/**
	 * Replaces just the row's whDimX characters, so the newline after it survives. For example,
	 * with 20 columns row 1 starts at 21 and covers offsets 21–40.
	 */
	protected void updateGUI(int row, int size) {

		try
		{
		    // each document row holds whDimX characters plus a newline
		    int offset = row * (whDimX+1);
			String updateText = new String(displayMemory[row]);
			doc.replace(offset, whDimX, updateText, attrs[row]);
		}
		catch (BadLocationException ble)
		{
			log.error( "Couldn't insert initial space.");
		}

	}

	/**
	 * Gives the same result as updateGUI but walks document offsets: i steps by whDimX+1, and i /
	 * (whDimX+1) is the row. For example, with 20 columns offsets 0 and 21 map to rows 0 and 1.
	 * Because the try is outside the loop, one failure ends the whole pass.
	 */
	protected void updateCompleteGUI() {

		int docRowSize = whDimX+1;

		try
		{
			for (int i = 0; i < docRowSize * wvDimY; i+= docRowSize)
		    {
				doc.replace(i, whDimX, new String(displayMemory[i / docRowSize]), attrs[i / docRowSize]);
		    }
		}
		catch (BadLocationException ble)
		{
			log.error( "Couldn't insert initial space.");
		}
	}

	/**
	 * Changes only row 0's set; the other rows and the fontFamily field keep their values.
	 */
	public void setFontFamily(String fontFamily) {

		StyleConstants.setFontFamily(attrs[0], fontFamily);

	}

	protected void setCharacterReverse(int x, int y) {

	}

	/**
	 * endRow is exclusive; the change shows once the rows are redrawn.
	 */
	protected void setRowsReverse(int beginRow, int endRow, boolean reverse) {

		for (int row = beginRow; row < endRow; row++)
		{
			setRowReverse(row,reverse);
		}
	}

	/**
	 * Reverse swaps the two colour fields on the row's set, and normal puts them back. Both cases
	 * use the fields, so a colour given to that row by setBackgroundColor or setRowBackgroundColor
	 * is replaced.
	 */
	private void setRowReverse(int row, boolean reverse) {

		if (reverse)
		{
			StyleConstants.setForeground(attrs[row], backgroundColor);
			StyleConstants.setBackground(attrs[row], foregroundColor);
		} else {
			StyleConstants.setForeground(attrs[row], foregroundColor);
			StyleConstants.setBackground(attrs[row], backgroundColor);
		}
	}

	/**
	 * One attribute set is made per row, and the outer border is set here as well.
	 */
	protected SimpleAttributeSet[] initAttributes(int rows) {

		// The array is allocated only when missing, but the loop always replaces every entry with
		// a fresh set built from the fields.
		if (null==attrs)
		{
			attrs = new SimpleAttributeSet[rows];
		}

		((JComponent) getContentPane()).setBorder(
				new EmptyBorder(outerBorderSize, outerBorderSize,
						outerBorderSize, outerBorderSize));

		
		for (int i=0; i < rows; i++)
		{
			  attrs[i] = new SimpleAttributeSet();

			  StyleConstants.setFontFamily(attrs[i], fontFamily);
			  StyleConstants.setFontSize(attrs[i], fontSize);
			  StyleConstants.setBold(attrs[i], bold);
			  StyleConstants.setItalic(attrs[i], italic);
			  StyleConstants.setForeground(attrs[i], foregroundColor);
			  StyleConstants.setBackground(attrs[i], backgroundColor);
			  StyleConstants.setUnderline(attrs[i], underline);
			  StyleConstants.setStrikeThrough(attrs[i], strikeThrough);
			  StyleConstants.setSubscript(attrs[i], subscript);
			  StyleConstants.setSuperscript(attrs[i], superscript);
			  StyleConstants.setBidiLevel(attrs[i], 3);
		}
		
		log.debug( "init attributes fontFamily[%s]",fontFamily);
		log.debug( "init attributes fontSize[%d]",fontSize);
		log.debug( "init attributes bold[%b]",bold);
		log.debug( "init attributes italic[%b]",italic);
		log.debug( "init attributes foregroundColor[%s]",foregroundColor);
		log.debug( "init attributes backgroundColor[%s]",backgroundColor);
		
		log.debug( "init attributes underline[%b]",underline);
		log.debug( "init attributes strikeThrough[%b]",strikeThrough);
		log.debug( "init attributes subscript[%b]",subscript);
		log.debug( "init attributes superscript[%b]",superscript);
		
		
		return attrs;
	}

	/**
	 * The caret marks the display cursor; setCaretPosition throws IllegalArgumentException for an
	 * offset beyond the document length.
	 */
	protected void setCursorPosition(int row, int column) {

		int position = calculatePosition(row, column);

		textPane.setCaretPosition(position);
	}

	/**
	 * The document offset of row and column; each row holds whDimX characters plus a newline.
	 */
	private int calculatePosition(int row, int column) {

		// For example, row 1, column 5 with 20 columns gives 1*21+5 = 26.
		return row * (whDimX + 1) + column;

	}

	protected void setCursorHomePosition() {
		textPane.setCaretPosition(0);

	}

	/**
	 * Blanks the row in memory, resets its attributes (dropping reverse), then redraws all rows; a
	 * row out of range is only logged.
	 */
	void clearRow(int row) {

		
		if ( isDisplayableRow(row) )
		{
			for (int i = 0; i < whDimX; i++)
			{
				displayMemory[row][i] = screenInitCharacter;
			}

			clearAttributesOnRow(row);
			updateGUI();
			
		} else {
			log.warn("ignore clear an undisplayable row[%d]",row);
		}
	}


	/**
	 * Valid rows run from 0 to wvDimY-1.
	 */
	private boolean isDisplayableRow(int row)
	{
		if ( (0 <= row)
		&& (row < wvDimY) )
		{
			return true;
		} else {
			log.warn("row[%d] is not in displayable range[0:%d]",row,wvDimY);
			return false;
		}
	}

	/**
	 * Unlike clearRow, this leaves attributes as they are.
	 */
	void clearColumn(int column) {

		if ( isDisplayableColumn(column) )
		{
			for (int i = 0; i < wvDimY; i++)
			{
				displayMemory[i][column] = screenInitCharacter;
			}

			updateGUI();
		} else {
			log.warn("ignore clear an undisplayable column[%d]",column);
		}
	}

	private boolean isDisplayableColumn(int column)
	{
		if ( (0 <= column)
		&& (column < whDimX) )
		{
			return true;
		} else {
			log.warn("column[%d] is not in displayable range[0:%d]",column,whDimX);
			return false;
		}
	}

	/**
	 * Clear from beginColumn to endColumn on row.
	 * @param row			row that should be cleared.
	 * @param beginColumn	column from which to start.
	 * @param endColumn		column to which to clear.
	 */
	void clearOnRow(int row, int beginColumn, int endColumn) {

		// Both ends are inclusive, so beginColumn 2 and endColumn 5 blank four cells; the row's
		// attributes are also reset.
		if ( isDisplayableColumnRange(beginColumn, endColumn) )
		{
			for (int i = beginColumn; i <= endColumn; i++)
			{
				displayMemory[row][i] = screenInitCharacter;
			}

			clearAttributesOnRow(row);
			updateGUI();
		}
	}

	/**
	 * Accepts when beginRow ≥ 0 and the inclusive endRow < wvDimY. For example, with 4 rows (0,3)
	 * passes and (1,4) fails.
	 */
	private boolean isDisplayableRowRange(int beginRow, int endRow)
	{
		if ( (beginRow < 0)
		|| (wvDimY <= endRow) )
		{
			log.error("Rows are not in displayable range[0:%d], beginRow[%d], endRow[%d].",wvDimY-1,beginRow,endRow);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same test for columns: beginColumn ≥ 0 and the inclusive endColumn < whDimX.
	 */
	private boolean isDisplayableColumnRange(int beginColumn, int endColumn)
	{
		if ( (beginColumn < 0)
		|| (whDimX <= endColumn) )
		{
			log.error("Columns are not in displayable range[0:%d], beginColumn[%d], endColumn[%d].",whDimX-1,beginColumn,endColumn);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Clear from startRow to endRow on column.
	 * @param column	column that should be cleared.
	 * @param startRow	row from which to start.
	 * @param endRow	row to which to clear.
	 */
	void clearOnColumn(int column, int startRow, int endRow) {

		// Both ends are inclusive; the redraw below happens even when the range is rejected.
		if ( isDisplayableRowRange(startRow, endRow) )
		{
			for (int i = startRow; i <= endRow; i++)
			{
				displayMemory[i][column] = screenInitCharacter;
			}
		}
		updateGUI();
	}


	void clearCharacter(int x, int y) {

		if ( isDisplayableDestination(x, y) )
		{
			displayMemory[y][x] = screenInitCharacter;
		}
		
		// update window regardless of whether changes were made
		updateGUI();
	}

	/**
	 * Blanks all of memory, resets every row's attributes to the fields, then redraws.
	 */
	void clearScreen() {
		for (int y = 0; y < wvDimY; y++)
		{
			for (int x = 0; x < whDimX; x++)
			{
				displayMemory[y][x] = screenInitCharacter;
			}
		}

		clearAttributes();
		updateGUI();
	}

	/**
	 * Called from the constructor once displayMemory exists: it fills memory with c, builds the
	 * pane and inserts the rows.
	 */
	void createGUI(char c) {

		for (int y = 0; y < wvDimY; y++)
		{
			for (int x = 0; x < whDimX; x++)
			{
				displayMemory[y][x] = c;
			}
		}

		createScreenPane();
		initAttributes();

	}

	/**
	 * Hides the window first, then releases its native resources.
	 */
	public void close() {

		log.debug( "close device" );
		setVisible(false);
		log.debug( "hid virtual line display window" );
		dispose();
	}

	/**
	 * Changes memory only; the window shows it after an updateGUI call.
	 */
	void fillScreen(char c) {
		
		for (int y = 0; y < wvDimY; y++)
		{
			for (int x = 0; x < whDimX; x++)
			{
				displayMemory[y][x] = c;
			}
		}
	}

	
	/**
	 * Changes memory only, with no redraw. An out-of-range cell is logged and ignored, and
	 * isDisplayableCharacter accepts every char.
	 */
	void setCharacter(int x, int y, char character) {
		
		if ( isDisplayableDestination(x, y) )
		{
			if ( isDisplayableCharacter(character))
			{
				displayMemory[y][x] = character;
			}
		}

	}

	/**
	 * Text past the last column is dropped. For example, start 18 with 5 characters and 20 columns
	 * gives endColumn 23, clipped to 20, so only characters 0 and 1 land in columns 18 and 19.
	 */
	public void setCharacters(int startColumnOnDisplay, int displayRow, char[] changedRowCharacters)
	{
		log.debug("setCharacters: startColumnOnDisplay[%d] displayRow[%d] changedRowCharacters[%s]",startColumnOnDisplay, displayRow, String.valueOf(changedRowCharacters));
		
		int endColumn = startColumnOnDisplay + changedRowCharacters.length;
		
		if (endColumn > whDimX)
	    {
			// clip!
	    	endColumn = whDimX;
	    }

		for (int column = startColumnOnDisplay; column < endColumn; column++)
		{		
			displayMemory[displayRow][(column)] = changedRowCharacters[(column-startColumnOnDisplay)];			
		}
		
		updateGUI();
	}

	/**
	 * Set <code>changedRowCharacters</code> starting at <code>column</code> and row <code>startRow</code>.
	 * <br>
	 * <b>Note:</b><br>
	 * The next row is the rows below the row with <code>startRow</code>
	 * <br><br>
	 * Remarks: The coordinates for row and column starts from 0.<br>
	 * @param column
	 * @param startRow
	 * @param changedRowCharacters
	 */
	public void setCharactersOnColumn(int column, int startRow, char[] changedRowCharacters)
	{
		log.debug("setCharacters: column[%d] startRow[%d] changedRowCharacters[%s]",column, startRow, String.valueOf(changedRowCharacters));
		
		// For example, startRow 1 with 2 characters on a 2-row display checks rows 1..2. Row 2
		// fails, so endRow becomes startRow, nothing is written, and the redraw still runs.
		int endRow = startRow + changedRowCharacters.length;
		
		if ( !isDisplayableRowRange(startRow, endRow-1) )
	    {
			log.warn("ignore setCharactersOnColumn out of range: column[%d] startRow[%d] changedRowCharacters[%s]",column, startRow, String.valueOf(changedRowCharacters));
			endRow = startRow;
	    }

		for (int row = startRow; row < endRow; row++)
		{		
			displayMemory[(row)][column] = changedRowCharacters[(row-startRow)];			
		}
		
		updateGUI();
	}
	
	

	/**
	 * x is the column and y the row; both must lie inside the grid.
	 */
	boolean isDisplayableDestination(int x, int y)
	{
		if ( (x < 0) || (x >= whDimX) || (y < 0) || (y >= wvDimY) )
		{
			log.error("destination x[%d], y[%d] not displayable, valid range x[0-%d], y[0-%d]",x, y, whDimX-1, wvDimY-1);
			return false;
		} else {
			return true;
		}
	}
	
	private boolean isDisplayableCharacter(char character)
	{
		return true;
	}
	

	/**
	 * setUndecorated is allowed only while the frame is not yet displayable, hence the guard. pack
	 * runs before setLocationRelativeTo because centring uses the packed size. The caret is placed
	 * after the window is shown.
	 */
	void showGUI() {

		if (!isDisplayable())
		{
			setUndecorated(true);
		}

		//pack force the window size to minimum possible
		pack();
		if (centerScreen)
		{
			setLocationRelativeTo(null);
		}
		// prevents re-size
		setResizable(false);
		// prevents re-size
		setMaximumSize(getMinimumSize());

		setAlwaysOnTop(alwaysOnTop);

		// make it visible
		setVisible(true);
		log.debug("made virtual line display window visible");
		
		setCursorPosition(0,0);

	}

	/**
	 * Changes every row's set but not the backgroundColor field, so clearScreen, clearRow or a
	 * reverse change later restore the field colour.
	 */
	public void setBackgroundColor(int r, int g, int b) {

		Color color = new Color(r, g, b);

		for (int i = 0; i < wvDimY; i++) {
			StyleConstants.setBackground(attrs[i], color);
		}

	}

	public void setRowBackgroundColor(int row, Color color) {

		StyleConstants.setBackground(attrs[row], color);

	}

	/**
	 * Updates only the field; rows take the new colour when their attributes are reset or their
	 * reverse state is set.
	 */
	public void setFontColor(int r, int g, int b) {

		Color color = new Color(r, g, b);
		foregroundColor = color;

	}

	/**
	 * Changes the row sets only; the foregroundColor field keeps its value.
	 */
	public void setFontColor(Color color) {

		for (int i = 0; i < wvDimY; i++) {
			StyleConstants.setForeground(attrs[i], color);
		}
	}

	/**
	 * Queues the work on the event dispatch thread. The swing.boldMetal key set to false makes the
	 * Metal look and feel use non-bold fonts, and the display is then redrawn.
	 */
	void startDisplay() {

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {

				UIManager.put("swing.boldMetal", Boolean.FALSE);
				// re-draw the window
				updateGUI();
			}

		});
	}

	/**
	 * Each constant is checked on its own, and any other value changes nothing. Blink-reverse is
	 * shown as plain reverse. Results appear when the row is redrawn.
	 */
	public void setRowAttributes(int displayRow, int attribute)
	{
		if(attribute == LineDisplayConst.DISP_DT_REVERSE){
			setRowReverse(displayRow, true);
			log.debug( "setRowAttributes[DISP_DT_REVERSE]" );
		}
		if(attribute == LineDisplayConst.DISP_DT_NORMAL){
			setRowReverse(displayRow, false);
			log.debug( "setRowAttributes[DISP_DT_NORMAL]" );
		}
		if(attribute == LineDisplayConst.DISP_DT_BLINK){
			// blinking is not supported
			log.debug( "ignore setRowAttributes[DISP_DT_BLINK] is not supported" );
		}
		if(attribute == LineDisplayConst.DISP_DT_BLINK_REVERSE){
			// just reverse
			setRowReverse(displayRow, true);
			log.debug( "setRowAttributes[DISP_DT_BLINK_REVERSE] set DISP_DT_REVERSE and ignore DISP_DT_BLINK" );
		}
	}
}
