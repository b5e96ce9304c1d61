/*
 * Static helpers used across the program: number conversion, reading a whole resource, and error
 * alerts shown through main.show.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class Util {
	
	static String intToString(int value) {
		
		return String.valueOf(value);
	}
	
	static int parseInt(String value) {
		
		return Integer.parseInt(value);
	}
	
	/** The resource "/" + name read whole, in reads of chunk bytes; null when there is none. */
	static byte[] readResource(String name, int chunk) {
		
		try
		{
			// The leading '/' makes the name absolute from the root of the class path, so
			// readResource("a", ...) opens /a.
			InputStream in = Util.class.getResourceAsStream("/" + name);
			if (in == null)
			{
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[chunk];
			int count;
			// read returns -1 only at the end of the stream, so every chunk, full or short, is
			// copied; any exception drops what was read and returns null.
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/** Shows an error naming the code and the exception over d, which comes back after. */
	static void reportError(String code, Displayable d, Exception e) {
		
		Alert alert = new Alert("Error " + code, e.toString(), null, AlertType.ERROR);
		// FOREVER keeps the error on screen until it is dismissed, and then main.show's ordering
		// brings d back.
		alert.setTimeout(Alert.FOREVER);
		main.show(d, alert);
	}
	
	static void attachListener(Displayable d, CommandListener l) {
		
		d.setCommandListener(l);
	}
}
