/*
 * Drives the article reader in the emulator through Phone, checking part offsets, the reader's
 * scroll fields and the highlight alerts. Phone starts the MIDlet only once, so every test shares
 * one MIDlet and its settings. For that reason each test first resets some settings to 0 and moves
 * back to the first part.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class ArticleTest {
	
	@Before
	public void start() throws Exception {
		
		Phone.start();
		Phone.app.settings.putInt("gt", 0);
		Phone.app.settings.putInt(main.autoSelectKey, 0);
		Phone.app.settings.putInt("x0", 0);
		// request(3, "t") sets offset to 0, so a test does not start on the part where the
		// previous one ended.
		Phone.app.article.request(3, "t");
	}
	
	/** Line k of the part shown, counted from 1 as the reader counts below its header. */
	private static String line(int k) {
		
		// Splitting the part's text on newlines gives one entry per article line, so line(1) is
		// the part's first line.
		String[] lines = Phone.app.article.text.split("\n");
		return lines[k - 1];
	}
	
	@Test
	public void partsMoveOnAndBack() throws Exception {
		
		Article article = Phone.app.article;
		Phone.choose(0);
		assertNull(Phone.command(main.toStartLabel));
		Phone.press(Canvas.KEY_NUM6);
		assertEquals(0, article.offset);
		Phone.press(Canvas.KEY_NUM9);
		assertEquals(20, article.offset);
		assertEquals(line(1), ((TextReader)Phone.current()).getLine(1).trim());
		Phone.run(main.toEndLabel);
		// The last part ends exactly at totalCount, as the offset computed for "b" ensures.
		assertEquals(article.totalCount, article.offset + article.visibleCount);
		assertNull(Phone.command(main.toEndLabel));
		Phone.press(Canvas.KEY_NUM9);
		// The offset stays 40 because request leaves it alone when no further part exists, so the
		// article has more than 40 and at most 60 lines.
		assertEquals(40, article.offset);
		Phone.run(main.toStartLabel);
		assertEquals(0, article.offset);
		
		Phone.press(Canvas.KEY_NUM0);
		Phone.press(-2);
		assertEquals(20, article.offset);
		assertEquals(0, Phone.view("topLine"));
		Phone.press(-1);
		assertEquals(0, article.offset);
		// Stepping back a part leaves the view at that part's bottom: topLine equals lastLine less
		// one page.
		assertEquals(Phone.view("lastLine") - Phone.view("linesPerPage"), Phone.view("topLine"));
		assertTrue(Phone.press(Canvas.KEY_NUM1) instanceof MenuScreen);
	}
	
	@Test
	public void highlightSelectsTheLineAndComesBack() throws Exception {
		
		Phone.choose(0);
		Phone.press(Canvas.KEY_NUM4);
		Phone.press(-2);
		Alert alert = (Alert)Phone.press(Canvas.KEY_NUM7);
		// The title gives the line number and 20, and the alert text is that line followed by its
		// newline.
		assertEquals("2/20", alert.getTitle());
		assertEquals(line(2) + "\n", alert.getString());
		Phone.run("OK");
		assertEquals(2, Phone.view("lineOffset"));
		assertNotNull(Phone.command(main.selectLabel));
		
		Phone.press(Canvas.KEY_NUM3);
		Phone.press(-2);
		alert = (Alert)Phone.press(Canvas.KEY_NUM7);
		// The number before '/' in the title picks the line the alert text must match, wherever
		// the view has moved.
		assertEquals(line(Integer.parseInt(alert.getTitle().split("/")[0])) + "\n", alert.getString());
		Phone.run("OK");
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(0, Phone.app.settings.getInt(main.autoSelectKey));
		assertNull(Phone.command(main.selectLabel));
	}
	
	@Test
	public void highlightMovesUpToTheFirstLineBeforeThePartBefore() throws Exception {
		
		Phone.choose(0);
		Phone.press(Canvas.KEY_NUM4);
		Phone.press(Canvas.KEY_NUM9);
		Phone.press(-2);
		Phone.press(-1);
		assertEquals(20, Phone.app.article.offset);
		assertEquals(1, Phone.view("lineOffset"));
		Phone.press(-1);
		assertEquals(0, Phone.app.article.offset);
	}
	
	@Test
	public void wrappedHighlightStartsBelowATitleOfSeveralRows() throws Exception {
		
		// A screen so narrow that the part's title takes more than one row.
		Phone.app.settings.putInt("x0", 80);
		Phone.app.settings.putInt("y0", 200);
		Phone.app.settings.putInt("gt", 1);
		Phone.choose(0);
		Phone.press(Canvas.KEY_NUM4);
		Alert alert = (Alert)Phone.press(Canvas.KEY_NUM7);
		assertEquals("1/20", alert.getTitle());
		assertEquals(line(1) + "\n", alert.getString());
		Phone.run("OK");
	}
}
