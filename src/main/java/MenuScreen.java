/*
 * Implicit list whose entries are told apart by index in commandAction, so the order of the append
 * calls must match the branches there. The chosen index is also stored in main's selectedItem,
 * which showScreen uses to select that entry again when the menu comes back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The menu: read the article, read the help, switch the font size, exit.
 */
public class MenuScreen extends List implements CommandListener {
	
	private main app;
	
	public MenuScreen(main app) {
		
		super(main.texts.lookup("FST0"), List.IMPLICIT);
		this.app = app;
		append("Read", null);
		append(main.helpKey, null);
		append(main.smallFontKey, null);
		append("Exit", null);
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		
		app.selectedItem = getSelectedIndex();
		if (app.selectedItem == 0)
		{
			// The menu screen is recorded as the article's returnTarget before its current part is
			// shown.
			app.article.returnTarget = app.menuScreen;
			app.article.setState(3);
		}
		else if (app.selectedItem == 1)
		{
			byte[] data = Util.readResource("m", 1000);
			if (data != null)
			{
				new TextReader(new String(data), null, 0);
			}
		}
		else if (app.selectedItem == 2)
		{
			// Flips between 0 and 1; a key never stored reads as 0, so the first choice stores 1.
			app.settings.putInt(main.smallFontKey, 1 - app.settings.getInt(main.smallFontKey));
		}
		else
		{
			app.notifyDestroyed();
		}
	}
}
