/*
 * Test helper that starts the MIDlet in headless MicroEmulator, with an in-memory record store and
 * the system class loader, and then works its screens. It presses keys, chooses menu entries,
 * finds and runs commands, and reads reader fields by reflection. Screen changes take effect
 * later, so each step sleeps before it reads the current screen.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet once a test class in headless MicroEmulator and works its screens. */
class Phone {
	
	static main app;
	
	static void start(String... more) {
		
		// app stays set after the first start, so later calls reuse the running MIDlet and their
		// extra arguments are not applied.
		if (app == null)
		{
			Vector args = new Vector(Arrays.asList("--rms", "memory", "--appclassloader", "system", "main"));
			args.addAll(Arrays.asList(more));
			Headless.main((String[])args.toArray(new String[0]));
			app = (main)main.getInstance();
		}
	}
	
	/** The screen shown, read a moment after the last change. */
	static Displayable current() throws Exception {
		
		Thread.sleep(200);
		return Display.getDisplay(app).getCurrent();
	}
	
	/** Presses a key on the screen shown, slower than a quick repeat, and returns the screen after. */
	static Displayable press(int key) throws Exception {
		
		Thread.sleep(400);
		Displayable d = current();
		// Only the home page and the reader take keys here; any other screen on display fails the
		// cast to TextReader.
		if (d instanceof InfoScreen)
		{
			((InfoScreen)d).keyPressed(key);
		}
		else
		{
			((TextReader)d).keyPressed(key);
		}
		return current();
	}
	
	/** Goes to the menu and chooses an entry. */
	static void select(int entry) throws Exception {
		
		app.showScreen(app.menuScreen);
		MenuScreen menu = (MenuScreen)current();
		menu.setSelectedIndex(entry, true);
		// The listener is called directly with SELECT_COMMAND, the command an implicit List sends
		// when an entry is chosen.
		menu.commandAction(List.SELECT_COMMAND, menu);
	}
	
	/** Chooses a menu entry and returns the screen it shows. */
	static Displayable choose(int entry) throws Exception {
		
		select(entry);
		return current();
	}
	
	/** The command labelled so on the screen shown, among those the phone shows; null for none. */
	static Command command(String label) throws Exception {
		
		// getCommands is reached by reflection, and setAccessible lets it be called although it is
		// not public.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector all = (Vector)commands.invoke(current());
		for (int i = 0; i < all.size(); i++)
		{
			if (((Command)all.elementAt(i)).getLabel().equals(label))
			{
				return (Command)all.elementAt(i);
			}
		}
		return null;
	}
	
	/** Runs a command as the phone does when it is chosen, and returns the screen after. */
	static Displayable run(String label) throws Exception {
		
		Displayable d = current();
		// Going through the emulator's display access delivers the command to whatever listener
		// the screen has set.
		MIDletBridge.getMIDletAccess(app).getDisplayAccess().commandAction(command(label), d);
		return current();
	}
	
	/** A field of the reader shown, such as topLine. */
	static int view(String name) throws Exception {
		
		Field f = TextReader.class.getDeclaredField(name);
		f.setAccessible(true);
		// Any numeric field is read as an int, so fontSize and the scroll fields can be read the
		// same way.
		return ((Number)f.get(current())).intValue();
	}
}
