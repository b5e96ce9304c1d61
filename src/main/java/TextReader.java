/*
 * Displays a text as scrollable rows drawn through an off-screen image, with an optional
 * width-based word wrap. In mode 2 it adds a highlight that selects lines of app.article and asks
 * the article for neighbouring chunks. Row boundaries are kept as character offsets, stored as
 * decimal strings in lineStarts; wrapping builds a second offset list once and swaps the two lists
 * on each toggle. Commands, paints and key presses all go through the synchronized dispatch, and
 * commands become simulated key codes so that handleAction holds the behaviour. moveCursor keeps
 * topLine, lineOffset and lineSpan consistent with whichever list is active.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextReader extends CommandCanvas implements CommandListener {
	
	private static final int DELTA = 1;
	
	/**
	 * Start offsets of the shown rows as decimal strings, plus a closing entry for the end of the
	 * text; row n spans entries n and n+1.
	 */
	private Vector lineStarts;	
	private String text;
	/**
	 * Index of the closing entry in lineStarts, which equals the number of rows.
	 */
	private int lastLine;
	private int textLength;
	private int linesPerPage;
	private boolean autoSelect;
	/**
	 * Index of the row drawn at the top of the view.
	 */
	private int topLine = 0;
	/**
	 * Highlighted row counted from topLine; lineSpan is how many rows the highlight covers, more
	 * than one only in wrapped mode where one source line may take several rows.
	 */
	private int lineOffset;
	private int lineSpan;
	private Font font;
	private int fontSize = Font.SIZE_SMALL;
	private int lineHeight;
	private Command selectCommand;
	private Command toggleCommand;
	private Command wrapCommand;
	Image buffer;
	private main app;
	private int width = 0;
	private int height = 0;
	private int scrollX = 0;
	private Canvas parentCanvas;
	/**
	 * Time of the last key press; presses less than 500 ms apart raise repeatCount, which
	 * multiplies the scroll and page steps.
	 */
	private long lastKeyTime = 0;
	private int repeatCount;
	private int mode;
	/**
	 * The offset list not currently shown: first the wrapped rows once built, then whichever list
	 * was swapped out.
	 */
	private Vector pageStarts=null;
	/**
	 * Number of wrapped rows in each source line, built once on the first wrapped use of
	 * moveCursor; pageIndex is the highlighted source line.
	 */
	private int pageLineCounts[] = null;
	private int pageIndex;
	private boolean wrapped = false;
	
	public TextReader(String text, Canvas parentCanvas, int mode) {
		
		try
		{
			main.initScreen(this);
			
			width = main.screenWidth;
			height = main.screenHeight;
			// The buffer covers the full screen, while height is then narrowed to the view height
			// used for paging and scroll bars.
			buffer = Image.createImage(width, height);
			
			height = main.viewHeight;
			
			this.mode = mode;
			this.parentCanvas = parentCanvas;
			this.textLength = text.length();
			
			app = (main)main.getInstance();
			
			if (app.settings.getInt(main.smallFontKey) == 1)
			{
				fontSize = Font.SIZE_MEDIUM;
			}
			
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
			lineHeight = font.getHeight();
			linesPerPage = height / lineHeight;
			
			lineStarts = new Vector();
			// Each newline ends a row and the next row starts just after it; text after the last
			// newline gets a closing entry at textLength, while a trailing newline already
			// supplies that entry.
			lineStarts.addElement("0");
			int i = 0;
			int index;
			while ((index = text.indexOf("\n", i)) != -1) {
				i = index + DELTA;
				lineStarts.addElement(Util.intToString(i));
			}
			if ((textLength - i) > 0) {
				lineStarts.addElement(Util.intToString(textLength));
			}
			
			lastLine = lineStarts.size() - DELTA;
			
			
			
			// Newlines become spaces, so the text keeps its length and the stored offsets stay
			// valid.
			this.text = text.replace('\n', ' ');
	
			// A stored wrap setting of 1 wraps at once through the same key path, which also
			// creates the wrap command.
			if (app.settings.getInt("gt") == 1)
			{
				handleAction(Canvas.KEY_NUM3);
			}
			else
			{
				wrapCommand = createCommand(this, main.wrapLabel, Command.ITEM, 2);
			}
			
			createCommand(this, main.backLabel, Command.BACK, 12);
	
			// Help is offered only on a top-level reader; outside mode 2 it is offered only until
			// help has been opened once, since KEY_POUND stores helpKey as 1.
			if (parentCanvas == null)
			{
				if (mode != 2)
				{
					if (app.settings.getInt(main.helpKey) == 0)
					{
						createCommand(this, main.helpKey, Command.HELP, 11);
					}
				}
				else
				{
					createCommand(this, main.helpKey, Command.HELP, 11);				
				}
			}
			
			if (mode == 2)
			{
				// Arriving with direction 'p' or 'b' opens the chunk at its last page; the
				// direction is then cleared so it applies only once.
				if (app.article.direction == 'p' || app.article.direction == 'b')
				{
					if ((lastLine-linesPerPage) > 0)
						topLine = (lastLine-linesPerPage);
					app.article.direction = 0;
				}
				
				// Jump commands are added only when the chunk is not already at the start or the
				// end of the article.
				if (app.article.offset != 0)
					createCommand(this, main.toStartLabel, Command.ITEM, 4);
				if ( app.article.offset+app.article.visibleCount != app.article.totalCount)	
					createCommand(this, main.toEndLabel, Command.ITEM, 7);
				
			}
			
			Util.attachListener(this, this);
			
			app.show(this, null);

			if (mode == 2)
			{
				if (app.settings.getInt(main.autoSelectKey) == 0)
				{
					toggleCommand = createCommand(this, main.autoSelectKey, Command.ITEM, 9);
					autoSelect = false;
				}
				else
				{
					toggleCommand = createCommand(this, main.autoSelectOnLabel, Command.ITEM, 9);
					autoSelect = true;
					selectCommand = createCommand(this, main.selectLabel, Command.ITEM, 1);
					
				}
				
				// This runs after autoSelect is set, so the highlight is placed, or restored from
				// the article, only once.
				moveCursor(0);
			}
			repaint();
		}
		catch (Exception e)
		{
			Util.reportError("g", this, e);
		}
	}
	
	public void commandAction(Command c, Displayable d) {
		dispatch(0, c, d, null, 0);
	}

	public void handleCommand(Command c, Displayable d) {
		// the command priority tells which key to simulate
		int priority = -1 ;
		try
		{
		
			// Priorities 4 and 7 ask the article for its first or last chunk directly, since no
			// key is simulated for them.
			priority = c.getPriority();
			if (priority == 1) {
				keyPressed(Canvas.KEY_NUM7);
			}
			if (priority == 2) {
				keyPressed(Canvas.KEY_NUM3);
			}
			if (priority == 4) {
				if (mode == 2)
				{
					if (app.article.offset != 0)
						app.article.request(3, "t");
				}
			}
			if (priority == 5) {
				keyPressed(Canvas.KEY_NUM6);
			}
			if (priority == 6) {
				keyPressed(Canvas.KEY_NUM9);
			}
			if (priority == 7) {
				if (mode == 2)
				{
					if ( app.article.offset+app.article.visibleCount != app.article.totalCount)	
						app.article.request(3, "b");
				}
			}
			if (priority == 8) {
				keyPressed(Canvas.KEY_STAR);
			}
			if (priority == 9) {
				// toggle auto select
				keyPressed(Canvas.KEY_NUM4);
			}
			if (priority == 11) {
				// help
				keyPressed(Canvas.KEY_POUND);
			}
			if (priority == 12) {
				// back
				keyPressed(Canvas.KEY_NUM1);
			}
		}
		catch (Exception e)
		{
			Util.reportError("gc" + priority, this, e);

		}
	}

	public synchronized void dispatch(int methCode, Command c, Displayable d, Graphics g, int keyCode) {
		// serializes command handling, painting and key handling
		if ( methCode == 0 ) handleCommand(c,d);
		if ( methCode == 1 ) drawContents(g);
		if ( methCode == 2 ) handleAction(keyCode);
	}

	
	/**
	 * Returns the row as a substring between two stored offsets, including the space that replaced
	 * its newline, or null past the last row, which ends the drawing loop.
	 */
	public String getLine(int line) {
		
		if (line+DELTA < lineStarts.size() ) {
			
			return text.substring(Util.parseInt(
					(String)lineStarts.elementAt(line)),
					Util.parseInt(
					(String)lineStarts.elementAt(line+DELTA)
					));
		} else {
			return null;
		}
	}
	
	protected void keyPressed(int keyCode) {
		
		// When the canvas routes keys to commands, a mapped key fires its command instead of
		// acting directly; an unmapped key then only repaints.
		if (arrowCommands == true && (allKeysToCommands || keyCode == app.commandKeyCode))
		{
			Command c = commandForKey(keyCode);
			if (c != null)
			{
				commandAction(c, this);
			}
			
			repaint();
		}
		else
		{		
			dispatch(2, null, null, null,keyCode);
		}
	}

	protected void handleAction(int keyCode) {
		
		try {
			// A configured select key acts as KEY_NUM7, the select action, with zero meaning none
			// is set.
			if (app.selectKeyCode != 0 && app.selectKeyCode == keyCode) {
				
				handleAction(Canvas.KEY_NUM7);
				return;
			}
			
			long curTime = System.currentTimeMillis();
			// Example: three presses of 8, each within 500 ms of the last, give repeatCount 1, 2
			// and 3, so the view jumps one, two and three pages.
			if ((lastKeyTime + 500) > curTime) {
				repeatCount++;
			} else {
				repeatCount = 1;
			}
			lastKeyTime = curTime;
			
			boolean special = false;
			switch (keyCode) {
				case Canvas.KEY_POUND: {
					// show help
					
					if (parentCanvas == null)
					{
						// Help text is read from the resource into a new reader in mode 0 whose
						// parent is this one, so its back key returns here.
						byte[] data = Util.readResource("m", 1000);
						if (data != null)
						{
							new TextReader((new String(data)), this, 0);
						}
						
						app.settings.putInt(main.helpKey, 1);
					}
						special = true;
									
					break;
				}
				
				case Canvas.KEY_STAR: {
					special = true;
					break;
				}
				
				case Canvas.KEY_NUM0: {
					// go to bottom
					topLine = lastLine - linesPerPage;
					if (topLine < 0)
						topLine = 0;
					if (mode == 2 && autoSelect)
					{
						moveCursor(0);
					}
					special = true;
					break;
				}
				
				case Canvas.KEY_NUM1:
				{
					// Mode 0 returns to the parent or the home screen; other modes hand control
					// back to the article only when this reader has no parent.
					if (mode == 0)
					{
						
						if (parentCanvas == null)
						{
							app.showScreen(app.homeScreen);
						}
						else
						{

							app.show(parentCanvas, null);

						}
					}
					else
					{
				
						if (parentCanvas == null)
							app.article.returnTo(app.article.returnTarget);
					}
					special = true;				
					break;
				}
								
				
				case Canvas.KEY_NUM2: {
					// go to top
					topLine = 0;
					if (mode == 2 && autoSelect)
					{
						moveCursor(0);
					}
					special = true;
					break;
				}
				case Canvas.KEY_NUM3: {
					// split the lines into pieces that fit the screen width
					if (pageStarts == null)
					{
						pageStarts = new Vector();
						int wordPos = 0;
				 		int fitChars = 0;
				 		int curWidth=0;
				 		Hashtable hash = new Hashtable();
				 		// Widths of characters below 256 are cached in a byte table, where -1
				 		// means not yet measured; other characters go into the hashtable as
				 		// decimal strings.
				 		byte widths[] = new byte[256];
				 		for (int i=0;i<256;i++)
				 		{
				 			widths[i]=-1;
				 		}
				 		widths[32]=(byte)font.stringWidth(" ");
				 		
				 		
						for (int i=1; i < lineStarts.size(); i++)
						{
							String line = null;
							wordPos = Util.parseInt(
									(String)lineStarts.elementAt(i-1));
							int p0 = wordPos;							
					
							// end of the line
							wordPos = Util.parseInt((
									String)lineStarts.elementAt(i));
					
					    	line = text.substring(p0, wordPos);
							
							fitChars = 0;			
							
							if (line.length() > 0){
					
							 	do {
							 		
							 		
							 		// The inner loop stopped just past the character that reached
							 		// the width limit, so stepping back one leaves that character
							 		// to start the next row.
							 		if (fitChars > 0)
							 			fitChars--;
							 		
							 		// break after the last space if it is near enough
							 		if (curWidth >= width - 2 && fitChars != 0)
							 		{
							 			int lb = line.lastIndexOf(' ',  fitChars);
							 			if (lb != -1)
							 			{
							 				// Example: a view 120 wide with 4-pixel spaces allows
							 				// 120/4/4 = 7, so a space fewer than 7 characters back
							 				// becomes the break and the row ends just after it.
							 				if ((fitChars-lb) < (width/widths[32]/4))
							 					fitChars = lb+1;
							 				
							 			}
							 		}
							 		
									// Each row starts at p0+fitChars; curWidth is reset so the
									// inner loop measures that row from zero.
									pageStarts.addElement(Util.intToString(p0+fitChars));
									curWidth=0;
							 		do
								 	{
								 		char currentChar = line.charAt(fitChars);
								 		if (currentChar < 256)	
								 		{
									 		if (widths[currentChar] == -1)
									 			widths[currentChar] = (byte)font.substringWidth(line, fitChars, 1);
									 		curWidth+=widths[currentChar];
								 		}
								 		else
								 		{
								 			
								 			String stringWidth = (String)hash.get(Util.intToString(currentChar));
								 			if (stringWidth == null)
								 			{
								 				stringWidth = Util.intToString(font.substringWidth(line, fitChars, 1));
								 				hash.put(Util.intToString(currentChar), stringWidth);
								 			}
								 			curWidth += Util.parseInt(stringWidth);
								 		}
								 		
								 		fitChars++;
								 	
								 		
								 		
								 	} while (curWidth < width - 2 && fitChars < line.length());
							 		
							 	} while (fitChars < line.length());
					
							} 
						}
						// Closing entry at the end of the text, matching the layout of lineStarts.
						pageStarts.addElement(lineStarts.elementAt(lineStarts.size()-1));
					}
					
					// Finds the first row of the other list starting at or after the current top
					// row's offset, so the view stays near the same text after the swap.
					int topOffset = Util.parseInt((String)lineStarts.elementAt(topLine));
					
					int p = 0;
					
					while (topOffset > Util.parseInt((String)pageStarts.elementAt(p))
							&& (p < pageStarts.size()-1))
						p++;
					
					
					topLine = p;
										
					Vector temp;
					
					// Swapping keeps both lists, so later toggles reuse them without measuring
					// again.
					temp = pageStarts;
					pageStarts = lineStarts;
					lineStarts = temp;

					lastLine = lineStarts.size() - DELTA;
					
					// If no more than a page of rows remains below the top, the top is pulled back
					// so the last page fills the view.
					if ((lastLine-topLine) <= linesPerPage)
					{						
						topLine = (lastLine-linesPerPage);
					}	
								
					if (topLine < 0)
						topLine = 0;
						
					scrollX=0;
					
					int newMode = 1;
					
					if (wrapped)
						newMode = 0;
					
					// The new wrap state is stored so the next reader starts in it, and the
					// command label changes to the opposite action.
					app.settings.putInt("gt", newMode );
					wrapped = !wrapped;

					discardCommand(wrapCommand);
					
					if (newMode == 1)
						wrapCommand = createCommand(this, main.unwrapLabel, Command.ITEM, 2);
					else
						wrapCommand = createCommand(this, main.wrapLabel, Command.ITEM, 2);
					
					if (mode == 2 && autoSelect)
					{
						moveCursor(0);
					}				
					
					special = true;
					break;
				}
				case Canvas.KEY_NUM4: {
					// toggle auto select
					if (mode == 2)
					{
						// The state is stored, and the select command exists only while auto
						// select is on.
						autoSelect = !autoSelect;
						int newMode = 0;
						
						
						discardCommand(toggleCommand);
						if (autoSelect == true)
						{
							toggleCommand = createCommand(this, main.autoSelectOnLabel, Command.ITEM, 9);						
							selectCommand = createCommand(this, main.selectLabel, Command.ITEM, 1);
							moveCursor(0);
							newMode = 1;
						}
						else
						{
							toggleCommand = createCommand(this, main.autoSelectKey, Command.ITEM, 9);
							discardCommand(selectCommand);
						}
						app.settings.putInt(main.autoSelectKey, newMode);
					}
					special = true;
					break;
				}
				

				case Canvas.KEY_NUM5:
				{
					
					// Page up steps back one page per counted press, stopping at row 0.
					topLine = topLine-(linesPerPage*repeatCount);
				
					if (topLine < 0)
						topLine = 0;					

					if (mode == 2 && autoSelect)
					{
						moveCursor(0);
					}				
					special = true;
					break;
				}

				case Canvas.KEY_NUM6:
				{
					
					if (mode == 2)
					{
						if (app.article.offset != 0)
							app.article.request(3, "p");
					}					 
					special = true;
					break;
				}
				
				case Canvas.KEY_NUM8: {
					// page down
					
					if (lastLine-(topLine+(linesPerPage*repeatCount)) > linesPerPage)
					{
						topLine = topLine+(linesPerPage*repeatCount);
					}
					else
					{						
						topLine = lastLine - linesPerPage;
					}
								
					if (topLine < 0)
						topLine = 0;					

					if (mode == 2 && autoSelect)
					{
						moveCursor(0);
					}				
					special = true;
					break;
				}			
				case Canvas.KEY_NUM9: {
					if (mode == 2)
					{
						if ( app.article.offset+app.article.visibleCount != app.article.totalCount)	
							app.article.request(3, "n");
					}
					special = true;
					break;
				}
				
				case Canvas.KEY_NUM7: {
					if (mode == 2)
					{
						if (autoSelect)
						{
							
							
							// Offsets are taken relative to the start of entry 1, the second
							// source line, and used as indexes into app.article.text; in wrapped
							// mode the selection covers a whole source line taken from pageStarts.
							if (wrapped)
							{
								app.article.position = (pageIndex) + "/"
									+ (pageLineCounts.length - 1);

								app.article.selectionStart = Util.parseInt((String)pageStarts.elementAt(pageIndex))
								- Util.parseInt((String)pageStarts.elementAt(1));
			
						    	app.article.selectionLength = Util.parseInt((String)pageStarts.elementAt(pageIndex+1))
				    				- app.article.selectionStart - Util.parseInt((String)pageStarts.elementAt(1))
				    				;
							}
							else
							{
								// The position reads the highlighted row over lineStarts.size() -
								// 2, the count of rows after row 0.
								app.article.position = (topLine + lineOffset) + "/"
									+ (lineStarts.size() - 2);

								app.article.selectionStart = Util.parseInt((String)lineStarts.elementAt(topLine+lineOffset))
										- Util.parseInt((String)lineStarts.elementAt(1));
					
							
						    	app.article.selectionLength = Util.parseInt((String)lineStarts.elementAt(topLine+lineOffset+1))
					    				- app.article.selectionStart - Util.parseInt((String)lineStarts.elementAt(1))
					    				;
							}
							
							app.article.selectedText = app.article.text.substring(app.article.selectionStart, app.article.selectionStart+app.article.selectionLength);
								
							app.article.hasSelection = true;
							app.article.selectionUpdated = true;
							// Saving the view lets moveCursor(0) restore this highlight when a
							// reader for the article is built again.
							app.article.savedTopLine = topLine;
							app.article.savedLineOffset = lineOffset;
							app.article.setState(app.article.selectState);
							
						}
					}
					special = true;
					break;
				}
				
				default: {
					
					special = false;
					break;
				}
			}
			
			if (special)
			{
				repaint();
				return;
			}
			
			switch (getGameAction(keyCode)) {
				case UP: {
					// up one line
					
					if (autoSelect && moveCursor(1) 
							|| !autoSelect)
					{

						topLine = topLine-repeatCount;
						if (topLine < 0)
						{
							topLine = 0;
							// Scrolling above row 0 in mode 2 asks the article for the previous
							// chunk, unless it already starts at offset 0.
							if (mode == 2)
							{
								if (app.article.offset != 0)
									app.article.request(3, "p");
							}
						}
					}
					
					// Row 0 is not left highlighted: reaching it moves the highlight down one
					// step.
					if (autoSelect)
					if (topLine == 0 && lineOffset == 0)
					{
						moveCursor(2);
					}
					
					
					break;
				}

				case DOWN: {
					// down one line
		 		
					if ((autoSelect && moveCursor(2)
							|| !autoSelect))
					{
					
						// At the last page, or when all rows fit, mode 2 asks for the next chunk
						// if the article has more.
						if (topLine == lastLine-linesPerPage || lastLine <= linesPerPage)
						{
							if (mode == 2)
							{
								if ( app.article.offset+app.article.visibleCount != app.article.totalCount)	
									app.article.request(3, "n");
							}
						}

						// Scrolls by the counted presses unless that would pass the last page;
						// landing on the last page resets the count.
						if ((lastLine-topLine)-repeatCount > linesPerPage)
						{
							topLine = topLine+repeatCount;
						}
						else
						{						
							topLine = lastLine - linesPerPage;
							repeatCount = 1;
						}
								
						if (topLine < 0)
							topLine = 0;
					}
					break;
				}
				
				case LEFT: {
					if (!wrapped)
					{
					// scroll left
						scrollX +=(width/3);						
						// scrollX never rises above zero, so text cannot shift right of the left
						// edge; scrolling right has no limit.
						if (scrollX > 0)
							scrollX=0;
					}
					break;
				}
				case RIGHT: {
					if (!wrapped)
					{
					// scroll right
						scrollX -= (width/3);
					}
					break;
				}
				
					
				default: {
					break;
				}
			}
			
			repaint();
		}
		catch (Exception e)
		{
			if (keyCode != -11)
			{
				Util.reportError("gk" + keyCode, this, e);
			}
		}
	}
	
	protected void keyRepeated(int keyCode) {
		
		keyPressed(keyCode);

	}
	
	
	/**
	 * Action 0 places or restores the highlight, 1 moves it up and 2 moves it down. The result tells
	 * the caller whether to scroll the view; in wrapped mode it is always false and topLine is
	 * adjusted here.
	 */
	private boolean moveCursor(int action) {
		
		try
		{
		
		if (action == 0)
		{
			lineOffset = 0;
			// A position saved by an earlier selection is restored once if it is within range,
			// then cleared to -1.
			if (app.article.savedTopLine != -1)
			{
				if (lineStarts.size () > app.article.savedTopLine)
				{
					topLine = app.article.savedTopLine;
					lineOffset = app.article.savedLineOffset;
				}
				app.article.savedTopLine = -1;
			}
			lineSpan = DELTA;

			// A highlight past the end moves to the last row.
			if (topLine + lineOffset > lineStarts.size()-DELTA)
			{
				topLine = lineStarts.size()-DELTA-DELTA;
				lineOffset = 0;
			}			
			
			// Unwrapped, row 0 is not highlighted, so a highlight at the very top moves to row 1.
			if (topLine == 0 && lineOffset == 0 && !wrapped)
			{
				lineOffset = DELTA;
			}			
			
			if (wrapped)
			{
				if (pageLineCounts == null)
				{

					// Counts wrapped rows per source line. Example: source lines at 0, 30 and 50
					// ending at 80, with rows at 0, 20, 30, 50 and 70, give counts 2, 1 and 2.
					pageLineCounts = new int[pageStarts.size() - DELTA];
					
					int lineCount = 0;
					
					for (int page = 1; page < pageStarts.size(); page++)
					{
						pageLineCounts[page - DELTA] = lineCount;
						while (lineCount < lineStarts.size() &&
						Util.parseInt((String)lineStarts.elementAt(lineCount)) <
						Util.parseInt((String)pageStarts.elementAt(page))
						)
						{
						
							lineCount++;
							
						}
						
						pageLineCounts[page - DELTA] = lineCount - pageLineCounts[page-DELTA];
					}
					
				}
			
				int line = topLine+lineOffset;
				
				if (line == 0) line=pageLineCounts[0];
				
				int pos = Util.parseInt((String)lineStarts.elementAt(line));
				
				int page=0;
				
				// page ends as the number of source lines starting at or before the row, so
				// pageIndex is the source line holding it.
				while (page < pageStarts.size() && pos >= Util.parseInt(
						(String)pageStarts.elementAt(page)))
					
				{
					page++;
				}		
				
				if (page < pageStarts.size())
				{
					pageIndex = page-1;
					
					if (topLine == 0 && lineOffset == 0)
						lineOffset = pageLineCounts[0];
					
					lineSpan = pageLineCounts[pageIndex];
				}
			}
		}
		
		if (action == 1)
		{
			
			if (wrapped)
			{
				
				if (pageIndex == 1
							&& topLine == 0)
				{
					if (app.article.offset != 0)
						app.article.request(3, "p");
					return false;
				}

				pageIndex--;
				if (pageIndex < 0)
					pageIndex = 0;
				
				lineSpan = pageLineCounts[pageIndex];

				// The highlight moves up by the new line's row count; if that goes above the view,
				// topLine moves up by the overshoot.
				if (((lineOffset -= lineSpan)
							< 0))
				{
						topLine= topLine + lineOffset;
						lineOffset = 0;
				}
			}
			else
			{
				// Unwrapped, true tells the caller to scroll instead, either because the highlight
				// is at the top edge or because it reached row 0.
				lineOffset--;						
				if (lineOffset < 0)
				{
					lineOffset=0;
					return true;
				}					
				if (lineOffset == 0 && topLine == 0)
					return true;
			}
			
		}
		if (action == 2)
		{
			if (wrapped)
			{
				
				// On the last source line the article is asked for its next chunk and the
				// highlight stays where it is.
				if ((pageIndex+1) == pageLineCounts.length)
				{
					
					if ( app.article.offset+app.article.visibleCount != app.article.totalCount)	
						app.article.request(3, "n");

					return false;
				}
					
				pageIndex++;
				
				lineOffset = lineOffset + lineSpan;
				lineSpan = pageLineCounts[pageIndex];

				// Example: with 10 rows per page, offset 6 and spans 2 then 3, the offset becomes
				// 8; 8+3 exceeds 10 by 1, so topLine rises by 1 and the offset becomes 7.
				if ((lineOffset + lineSpan) > linesPerPage)
				{
					topLine = topLine + ((lineOffset+ lineSpan) - linesPerPage);						
					lineOffset = lineOffset - ((lineOffset+ lineSpan) - linesPerPage);
				}

				if (lineOffset < 0)
				{
						topLine = topLine + lineOffset;
						lineOffset = 0;
				}  
				
				
				
				return false;
			}
			else
			{
				
				// Unwrapped, true at the last row lets the caller scroll or request the next
				// chunk; past the bottom edge the highlight is pinned to the last visible row.
				if (topLine+lineOffset+lineSpan >= lastLine)
					return true;
	
				lineOffset++;						
				if (lineOffset + lineSpan > linesPerPage)
				{
					lineOffset = linesPerPage - DELTA;
					return true;
				}	
				
			}
		}
		return false;
		}
		catch (Exception e)
		{
			Util.reportError("gl" + action, this, e);
		}
		return false;
	}
	
	protected void paint(Graphics g) {
		
		dispatch(1, null, null, g, 0);
	}
	
	protected void drawContents(Graphics g0) {
		

		try
		{

			// Drawing goes to the off-screen image when it is mutable and is copied to the screen
			// at the end; otherwise it is drawn directly.
			Graphics g = buffer.getGraphics();
			
			if (!buffer.isMutable())
				g = g0;
			
			g.setColor(0xffffff);
			// Clears the full screen height, not just the view height used for rows.
			g.fillRect(0, 0, width, main.screenHeight);
			g.setColor(0x000000);
			
			g.setFont(font);
			
			// One extra row fills a partly visible row at the bottom.
			for (int i=0; i < linesPerPage + DELTA; i++) {
	
				String line = getLine(topLine+i);			
				
				if (line == null) {
					break;
				}
					

				
				// The highlight is a black band over lineSpan rows, drawn at its first row; text
				// turns white, then back to black after the band's last row.
				if (autoSelect && i == lineOffset)
				{
					g.setColor(0x000000);
					g.fillRect(0, i*lineHeight, 
							width, 
							lineHeight*lineSpan);
					g.setColor(0xffffff);
				}
				
				// In mode 0 the first row of the text is underlined.
				if (topLine + i == 0 && mode == 0)
				{
					
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, fontSize));
					g.drawString(line, scrollX, i*lineHeight, g.TOP|g.LEFT);
					g.setFont(font);
				}
				else
					g.drawString(line, scrollX, i*lineHeight, g.TOP|g.LEFT);
				

				
				if (autoSelect && i == lineOffset+lineSpan-DELTA)
				{
					g.setColor(0x000000);
				}
			}
			
			int marginRight = 0;
			
			// Scroll bar in the two rightmost columns when the rows exceed a page. Example: height
			// 200, 10 rows per page and 40 rows give a thumb 200*10/40+1 = 51 high, placed at
			// topLine*149/30, so at 149 on the last page.
			if (lastLine > linesPerPage)
			{
				marginRight = 2;
				g.setColor(0x000000);
				g.drawLine(width - 1, 0, width - 1, height);
				g.drawLine(width - 2, 0, width - 2, height);
		
				int thumbHeight = ((height * linesPerPage) / lastLine) + DELTA;
				
				g.setColor(0xffffff);
				int thumbPos =  (((topLine) * (height-thumbHeight)) / (lastLine-linesPerPage));
				g.drawLine(width - 1, thumbPos, width - 1, thumbPos + thumbHeight);
			}
			// In mode 2 a second bar shows the chunk's place in the article, moved two pixels left
			// when the row bar is present.
			if (mode == 2)
			{
				if ( app.article.visibleCount < app.article.totalCount)
				{	
					g.setColor(0x000000);
					g.drawLine(width - 1-marginRight, 0, width - 1-marginRight, height);
					g.drawLine(width - 2-marginRight, 0, width - 2-marginRight, height);
			
					int thumbHeight = ((height * app.article.visibleCount) / app.article.totalCount) + DELTA;
					
					g.setColor(0xffffff);
					int thumbPos =  (((app.article.offset) * (height-thumbHeight)) / (app.article.totalCount-app.article.visibleCount));
					g.drawLine(width - 1-marginRight, thumbPos, width - 1-marginRight, thumbPos + thumbHeight);
				}
		    }
			super.paint(g);
			if (g != g0)
			{
				g0.drawImage(buffer, 0, 0, 0);
			}
		}
		catch (Exception e)
		{
			Util.reportError("gp", this, e);
		}
	}

	
}
