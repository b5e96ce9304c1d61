/*
 * Base for canvases whose commands are added to a Displayable and also tracked in the commands
 * list, so that, with arrowCommands on, paint can draw them as a list above a bar labelled
 * commandsLabel. commandForKey steps through a small cycle: its first call opens the list, UP and
 * DOWN move the highlight, and any other key closes it, returning the highlighted command only for
 * FIRE or main's selectKeyCode. Layout comes from main's static screenWidth, screenHeight and
 * viewHeight, so main.initScreen must have run before paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A canvas that keeps its commands in a list of its own. With arrowCommands on, the canvas is full
 * screen and draws that list itself: the command key opens it, UP and DOWN move the highlight, and
 * FIRE or the select key runs the highlighted command.
 */
public abstract class CommandCanvas extends Canvas {
	
	/**
	 * Read in the constructor, so only canvases created after it is set turn to full screen.
	 */
	static boolean arrowCommands = false;
	static final Font barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	/** True while the drawn list is open, so that every key goes to commandForKey. */
	boolean allKeysToCommands = false;
	private Vector commands = new Vector();
	private int highlighted;
	
	public CommandCanvas() {
		
		if (arrowCommands)
		{
			setFullScreenMode(true);
		}
	}
	
	/**
	 * The command goes on d but into this canvas's list, so the drawn list matches d's commands
	 * only when d is this canvas.
	 */
	Command createCommand(Displayable d, String label, int type, int priority) {
		
		Command c = new Command(label, type, priority);
		d.addCommand(c);
		commands.addElement(c);
		return c;
	}
	
	void discardCommand(Command c) {
		
		if (c != null)
		{
			removeCommand(c);
			commands.removeElement(c);
		}
	}
	
	/** Opens, moves or closes the drawn list; returns the command chosen, or null. */
	Command commandForKey(int keyCode) {
		
		if (!allKeysToCommands)
		{
			allKeysToCommands = true;
			highlighted = 0;
			return null;
		}
		int action = getGameAction(keyCode);
		if (action == UP || action == DOWN)
		{
			// Adding size - 1 and then taking the remainder steps back by one with wrap-around:
			// with 3 commands, UP from 0 gives 2, and DOWN from 2 gives 0.
			highlighted += action == UP ? commands.size() - 1 : 1;
			highlighted %= commands.size();
			return null;
		}
		// Any key other than UP or DOWN closes the list, whether or not it picks a command.
		allKeysToCommands = false;
		if (keyCode == ((main)main.getInstance()).selectKeyCode || action == FIRE)
		{
			return (Command)commands.elementAt(highlighted);
		}
		return null;
	}
	
	protected void paint(Graphics g) {
		
		if (!arrowCommands)
		{
			return;
		}
		int lineHeight = barFont.getHeight();
		g.setFont(barFont);
		g.setColor(0x000000);
		g.fillRect(0, main.viewHeight, main.screenWidth, main.screenHeight - main.viewHeight);
		g.setColor(0xffffff);
		g.drawString(main.commandsLabel, 2, main.viewHeight, Graphics.TOP | Graphics.LEFT);
		if (allKeysToCommands)
		{
			// The list grows upward from the bar, one row per command: with rows 12 pixels high
			// and 4 commands, it starts 48 pixels above viewHeight.
			int top = main.viewHeight - commands.size() * lineHeight;
			for (int i = 0; i < commands.size(); i++)
			{
				// The highlighted row is drawn white on black and the others black on white.
				g.setColor(i == highlighted ? 0x000000 : 0xffffff);
				g.fillRect(0, top + i * lineHeight, main.screenWidth, lineHeight);
				g.setColor(i == highlighted ? 0xffffff : 0x000000);
				g.drawString(((Command)commands.elementAt(i)).getLabel(), 2, top + i * lineHeight,
						Graphics.TOP | Graphics.LEFT);
			}
			g.setColor(0x000000);
			g.drawRect(0, top - 1, main.screenWidth - 1, commands.size() * lineHeight);
		}
	}
}
