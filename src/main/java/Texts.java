/*
 * Parses the resource into a table of keys and trimmed texts at construction; lookup returns null
 * for an unknown key, or for every key when the resource could not be read.
 */
import java.util.Hashtable;

/**
 * The program's text table, read from the resource /t: lines of KEY=text.
 */
public class Texts {
	
	private Hashtable table = new Hashtable();
	
	public Texts() {
		
		byte[] data = Util.readResource("t", 256);
		if (data == null)
		{
			return;
		}
		String all = new String(data);
		int start = 0;
		while (start < all.length())
		{
			int end = all.indexOf('\n', start);
			if (end == -1)
			{
				// A last line without a newline still counts, because end falls back to the
				// string's length; lines with no '=' are skipped.
				end = all.length();
			}
			String line = all.substring(start, end);
			int split = line.indexOf('=');
			if (split != -1)
			{
				table.put(line.substring(0, split), line.substring(split + 1).trim());
			}
			start = end + 1;
		}
	}
	
	String lookup(String key) {
		
		return (String)table.get(key);
	}
}
