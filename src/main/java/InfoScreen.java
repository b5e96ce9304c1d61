/*
 * Shows a framed screen of four centred text lines looked up as FST0 to FST3, and returns to the
 * menu on any non-zero key, saving the canvas size it last painted at. The size comes from paint,
 * so a key pressed before the first paint stores zeros.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class InfoScreen extends CommandCanvas {
	
	public InfoScreen() {
		
		main.show(this, null);
	}
	
	int screenWidth = 0;
	int screenHeight = 0;
	
	protected void keyPressed(int code) {
		
		if (code != 0)
		{
			((main)main.getInstance()).settings.putInt("x" + main.screenId, screenWidth);
			((main)main.getInstance()).settings.putInt("y" + main.screenId, screenHeight);
			// The menu is rebuilt only when one already exists, and the selection is reset to -1
			// before the menu screen is shown.
			if (((main)main.getInstance()).menu != null)
			{
				((main)main.getInstance()).menu = new MenuScreen((main)main.getInstance());
			}
			((main)main.getInstance()).selectedItem = -1;
			((main)main.getInstance()).showScreen(((main)main.getInstance()).menuScreen);
		}
	}

	
	protected void paint(Graphics g)
	{
		try
		{
		
			screenWidth = getWidth();
			screenHeight = getHeight();
		
			g.setColor(0xffffe9);
			g.fillRect(0, 0, screenWidth, screenHeight);
			
			g.setColor(0x000000);
			g.drawRect(0, 0, screenWidth-1, screenHeight-1);
			g.drawRect(2, 2, screenWidth-5, screenHeight-5);
			
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont(font);
			
			int lineHeight = font.getHeight();
			int lineX = screenWidth/2;
			// Starts the four-line block so that it sits centred vertically on the screen.
			int lineY = (screenHeight-lineHeight*4)/2;
			int i;
			String info = null;
			
			for (i = 0; i < 4; i++)
			{
				info = main.texts.lookup("FST" + i);
					
				g.drawString(info, lineX, lineY+lineHeight*i, g.HCENTER|g.TOP);
			}
		}
		catch (Exception e)
		{
			
		}
		
	}
}
