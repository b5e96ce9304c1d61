/*
 * Runs its tests in name order on one MIDlet: the first starts from the home page, and the second
 * ends the MIDlet, so it has to run last.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {
	
	@BeforeClass
	public static void start() {
		
		Phone.start();
	}
	
	@Test
	public void homePageMeasuresTheScreenForTheReader() throws Exception {
		
		InfoScreen home = (InfoScreen)Phone.current();
		for (int i = 0; i < 4; i++)
		{
			assertNotNull(main.texts.lookup("FST" + i));
		}
		assertTrue(Phone.press(Canvas.KEY_NUM5) instanceof MenuScreen);
		// Leaving the home page stores the canvas size under x0 and y0, where initScreen later
		// looks for it.
		assertEquals(home.getWidth(), Phone.app.settings.getInt("x0"));
		assertEquals(home.getHeight(), Phone.app.settings.getInt("y0"));
		
		Phone.app.settings.putInt("y0", 100);
		Phone.choose(1);
		assertEquals(home.getWidth(), main.screenWidth);
		// With no command key there is no bar, so viewHeight is the stored height itself.
		assertEquals(100, main.viewHeight);
	}
	
	@Test
	public void menuExitEndsTheMidletAndTheSettingsStay() throws Exception {
		
		Phone.app.settings.putInt("k", 1);
		Phone.app.settings.putInt("k", 2);
		Phone.select(3);
		assertNull(MIDletBridge.getMIDletContext(Phone.app));
		// A new Settings reads the store again, so getting 2 shows that the second putInt replaced
		// the first record.
		assertEquals(2, new Settings().getInt("k"));
		assertEquals(0, new Settings().getInt("never stored"));
	}
}
