/*
 * Exercises the help reader reached from the menu: paging and scrolling by key, the nested help,
 * wrapping and its saved setting, the font entry, and commands. Phone.view reads the reader's
 * private fields by reflection, so renaming topLine, lastLine, linesPerPage, scrollX or fontSize
 * in TextReader breaks these tests.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	
	@Before
	public void start() throws Exception {
		
		Phone.start();
		// gt is reset to 0, the value that the Wrap command changes to 1, so that every test
		// starts from the same state.
		Phone.app.settings.putInt("gt", 0);
	}
	
	@Test
	public void helpReaderPagesAndScrolls() throws Exception {
		
		Phone.choose(1);
		int page = Phone.view("linesPerPage");
		// bottom is the largest topLine, one page above the last line.
		int bottom = Phone.view("lastLine") - page;
		Phone.press(Canvas.KEY_NUM8);
		assertEquals(page, Phone.view("topLine"));
		Phone.press(Canvas.KEY_NUM8);
		// The second page move stops at bottom instead of going past the end.
		assertEquals(bottom, Phone.view("topLine"));
		Phone.press(Canvas.KEY_NUM5);
		assertEquals(bottom - page, Phone.view("topLine"));
		Phone.press(Canvas.KEY_NUM2);
		assertEquals(0, Phone.view("topLine"));
		Phone.press(Canvas.KEY_NUM0);
		assertEquals(bottom, Phone.view("topLine"));
		Phone.press(Canvas.KEY_NUM2);
		Phone.press(-2);
		((TextReader)Phone.current()).keyPressed(-2);
		assertEquals(3, Phone.view("topLine"));
		Phone.press(-1);
		assertEquals(2, Phone.view("topLine"));
		Phone.press(-4);
		assertTrue(Phone.view("scrollX") < 0);
		Phone.press(-3);
		Phone.press(-3);
		assertEquals(0, Phone.view("scrollX"));
	}
	
	@Test
	public void helpCommandNestedHelpAndWayHome() throws Exception {
		
		Phone.app.settings.putInt(main.helpKey, 0);
		Displayable help = Phone.choose(1);
		assertNotNull(Phone.command(main.helpKey));
		Displayable nested = Phone.press(Canvas.KEY_POUND);
		assertTrue(nested instanceof TextReader && nested != help);
		assertSame(nested, Phone.press(Canvas.KEY_POUND));
		assertSame(help, Phone.press(Canvas.KEY_NUM1));
		Phone.choose(1);
		assertNull(Phone.command(main.helpKey));
		assertTrue(Phone.press(Canvas.KEY_NUM1) instanceof InfoScreen);
		assertEquals(0, ((MenuScreen)Phone.press(Canvas.KEY_NUM5)).getSelectedIndex());
	}
	
	@Test
	public void wrapFitsTheWidthKeepsTheViewAndIsRemembered() throws Exception {
		
		TextReader help = (TextReader)Phone.choose(1);
		Phone.press(-2);
		Phone.press(Canvas.KEY_NUM8);
		String top = help.getLine(Phone.view("topLine"));
		int lines = Phone.view("lastLine");
		Phone.press(Canvas.KEY_NUM3);
		// Wrapping keeps the same text at the top: the new top row is the start of the old top
		// line.
		assertTrue(top.startsWith(help.getLine(Phone.view("topLine"))));
		int rows = Phone.view("lastLine");
		assertTrue(rows > lines);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		for (int i = 0; i < rows; i++)
		{
			// Every wrapped row, trimmed, fits the screen width in the small system font.
			assertTrue(font.stringWidth(help.getLine(i).trim()) <= main.screenWidth);
		}
		Phone.choose(1);
		// The wrap state is kept in settings, so a new reader opens with the same row count.
		assertEquals(rows, Phone.view("lastLine"));
		Phone.press(Canvas.KEY_NUM3);
		assertEquals(lines, Phone.view("lastLine"));
	}
	
	@Test
	public void fontEntrySwitchesTheReaderFont() throws Exception {
		
		Phone.choose(2);
		Phone.choose(1);
		// The font entry flips the stored setting each time, so two choices give medium and then
		// small.
		assertEquals(Font.SIZE_MEDIUM, Phone.view("fontSize"));
		Phone.choose(2);
		Phone.choose(1);
		assertEquals(Font.SIZE_SMALL, Phone.view("fontSize"));
	}
	
	@Test
	public void commandsActAsTheirKeys() throws Exception {
		
		Phone.choose(1);
		Phone.run(main.wrapLabel);
		assertEquals(1, Phone.app.settings.getInt("gt"));
		assertNotNull(Phone.command(main.unwrapLabel));
		assertNull(Phone.command(main.wrapLabel));
		assertTrue(Phone.run(main.backLabel) instanceof InfoScreen);
	}
	
	@Test
	public void textWithNoLineBreakIsShown() throws Exception {
		
		new TextReader("Keys", null, 0);
		// Text with no newline still becomes one line of the reader.
		assertEquals("Keys", ((TextReader)Phone.current()).getLine(0));
	}
}
