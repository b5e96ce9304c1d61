/*
 * MIDlet entry point that builds the shared state once in startApp: settings, texts, the
 * configured key codes and the article, and then it shows the home screen. Other classes reach it
 * through the static instance and the static screen fields. initScreen fills those fields from
 * sizes stored in Settings under "x" or "y" followed by screenId, so the two command modes keep
 * separate sizes. showScreen switches between a new home screen and one MenuScreen, which is
 * created on first use.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: it holds the settings, the texts, the article and the measured screen size, and
 * switches between the home page and the menu.
 */
public class main extends MIDlet {
	
	static final String smallFontKey = "Medium font";
	static final String helpKey = "Help";
	static final String autoSelectKey = "Highlight";
	static final String wrapLabel = "Wrap";
	static final String unwrapLabel = "Unwrap";
	static final String backLabel = "Back";
	static final String toStartLabel = "To start";
	static final String toEndLabel = "To end";
	static final String autoSelectOnLabel = "Highlight off";
	static final String selectLabel = "Select";
	static final String commandsLabel = "Commands";
	
	static Texts texts;
	static int screenId = 0;
	static int screenWidth;
	static int screenHeight;
	static int viewHeight;
	
	/**
	 * Set in the constructor, so getInstance, show and initScreen work only once the MIDlet has
	 * been created.
	 */
	private static main instance;
	
	Settings settings;
	MenuScreen menu;
	int selectedItem = -1;
	int homeScreen = 0;
	int menuScreen = 1;
	Article article;
	int selectKeyCode = 0;
	int commandKeyCode = 0;
	
	public main() {
		
		instance = this;
	}
	
	static MIDlet getInstance() {
		
		return instance;
	}
	
	/**
	 * Takes the size stored by the home page for the current screenId, or the canvas's own size
	 * while none is stored, and leaves room for the drawn command bar.
	 */
	static void initScreen(Canvas c) {
		
		Settings settings = instance.settings;
		screenWidth = settings.getInt("x" + screenId);
		screenHeight = settings.getInt("y" + screenId);
		// A size of 0 means nothing is stored, since getInt gives 0 for a missing key.
		if (screenWidth == 0 || screenHeight == 0)
		{
			screenWidth = c.getWidth();
			screenHeight = c.getHeight();
		}
		viewHeight = screenHeight;
		if (CommandCanvas.arrowCommands)
		{
			// The bar row is taken off: with a 320-pixel screen and a 16-pixel bar font,
			// viewHeight is 304.
			viewHeight -= CommandCanvas.barFont.getHeight();
		}
	}
	
	static void show(Displayable d, Alert alert) {
		
		Display display = Display.getDisplay(instance);
		display.setCurrent(d);
		if (alert != null)
		{
			// The emulator shows an alert given with its next screen at once but queues
			// setCurrent(d), which would then hide it; queued after d, the alert comes back to d.
			display.setCurrent(alert);
		}
	}
	
	void showScreen(int screen) {
		
		if (screen == homeScreen)
		{
			new InfoScreen();
		}
		else
		{
			if (menu == null)
			{
				menu = new MenuScreen(this);
			}
			// selectedItem stays -1 until a menu entry is chosen, so until then the list keeps its
			// own selection.
			if (selectedItem >= 0)
			{
				menu.setSelectedIndex(selectedItem, true);
			}
			show(menu, null);
		}
	}
	
	private int keyProperty(String name) {
		
		String value = getAppProperty(name);
		if (value == null)
		{
			return 0;
		}
		// Surrounding spaces are trimmed; a value that is not a number throws
		// NumberFormatException.
		return Util.parseInt(value.trim());
	}
	
	protected void startApp() {
		
		// startApp runs again each time the MIDlet resumes, so a non-null settings means setup is
		// already done.
		if (settings != null)
		{
			return;
		}
		settings = new Settings();
		texts = new Texts();
		selectKeyCode = keyProperty("Select-Key");
		commandKeyCode = keyProperty("Command-Key");
		if (commandKeyCode != 0)
		{
			CommandCanvas.arrowCommands = true;
			// Using screenId 1 keeps full-screen sizes apart from those measured in the normal
			// mode under x0 and y0.
			screenId = 1;
		}
		article = new Article();
		showScreen(homeScreen);
	}
	
	protected void pauseApp() {
	}
	
	protected void destroyApp(boolean unconditional) {
	}
}
