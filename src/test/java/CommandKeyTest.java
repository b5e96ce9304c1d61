import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.device.DeviceFactory;

/** The MIDlet started with main.jad's device keys: -6 opens the drawn command list, -5 selects. */
public class CommandKeyTest {
	
	@Before
	public void start() throws Exception {
		
		Phone.start("--propertiesjad", "main.jad");
		Phone.app.settings.putInt(main.autoSelectKey, 0);
	}
	
	@Test
	public void commandKeyOpensTheDrawnList() throws Exception {
		
		Phone.app.showScreen(Phone.app.homeScreen);
		Phone.press(Canvas.KEY_NUM5);
		// The height is stored under y1 because a set command key makes screenId 1.
		assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), Phone.app.settings.getInt("y1"));
		TextReader reader = (TextReader)Phone.choose(0);
		assertTrue(main.viewHeight < main.screenHeight);
		Phone.press(-6);
		assertTrue(reader.allKeysToCommands);
		Image image = Image.createImage(main.screenWidth, main.screenHeight);
		reader.paint(image.getGraphics());
		int[] pixel = new int[1];
		// The bottom-right pixel lies in the bar that paint fills with black, so its RGB must be
		// 0.
		image.getRGB(pixel, 0, 1, main.screenWidth - 1, main.screenHeight - 1, 1, 1);
		assertEquals(0, pixel[0] & 0xffffff);
		Phone.press(Canvas.KEY_NUM2);
		// A key other than UP or DOWN closes the list without running a command, so the reader
		// stays on screen.
		assertFalse(reader.allKeysToCommands);
		assertSame(reader, Phone.current());
		Phone.press(-6);
		Phone.press(-2);
		assertTrue(Phone.press(-5) instanceof MenuScreen);
	}
	
	@Test
	public void selectKeySelectsLikeSeven() throws Exception {
		
		Phone.choose(0);
		Phone.press(Canvas.KEY_NUM4);
		Alert alert = (Alert)Phone.press(-5);
		assertEquals("1/20", alert.getTitle());
		Phone.run("OK");
	}
}
