/*
 * Loads the article once at construction, keeps its first line as the title and its other lines in
 * order, and exposes a window of up to PART_SIZE lines starting at offset as text. request moves
 * offset, refills that window with load and then calls setState. setState builds a TextReader
 * headed by the title and the part's range and, when called with selectState after a new
 * selection, puts an alert with position and selectedText over it. The selection fields are read
 * here, and setState only clears selectionUpdated.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * The article from the resource /a, a title line and then its lines, read in parts of PART_SIZE
 * lines. It also carries the line selected in the reader and the highlight to restore.
 */
public class Article {
	
	private static final int PART_SIZE = 20;
	
	private String title = "";
	private Vector lines = new Vector();
	
	int offset = 0;
	int visibleCount;
	int totalCount;
	String text;
	char direction;
	
	int selectState = 4;
	String position;
	int selectionStart;
	int selectionLength;
	String selectedText;
	boolean hasSelection;
	boolean selectionUpdated;
	int savedTopLine = -1;
	int savedLineOffset;
	
	int returnTarget;
	
	public Article() {
		
		byte[] data = Util.readResource("a", 1000);
		if (data != null)
		{
			String all = new String(data);
			int start = 0;
			int end;
			// Only text that ends in a newline becomes a line, so anything after the last '\n' is
			// not kept.
			while ((end = all.indexOf('\n', start)) != -1)
			{
				lines.addElement(all.substring(start, end));
				start = end + 1;
			}
			// The title is removed from the list, so line indexes, offset and totalCount count
			// article lines only.
			title = (String)lines.elementAt(0);
			lines.removeElementAt(0);
		}
		totalCount = lines.size();
		load();
	}
	
	/** Fills text and visibleCount with the part that starts at offset. */
	private void load() {
		
		// Near the end the part is shorter: with 45 lines and offset 40, visibleCount is min(20,
		// 5) = 5.
		visibleCount = Math.min(PART_SIZE, totalCount - offset);
		StringBuffer part = new StringBuffer();
		for (int i = offset; i < offset + visibleCount; i++)
		{
			part.append((String)lines.elementAt(i)).append('\n');
		}
		text = part.toString();
	}
	
	/** Moves to the first ("t"), last ("b"), previous ("p") or next ("n") part, then setState. */
	void request(int state, String where) {
		
		direction = where.charAt(0);
		if (direction == 't')
		{
			offset = 0;
		}
		else if (direction == 'b')
		{
			// Integer division rounds down to the start of the last part: with 45 lines this is 44
			// / 20 * 20 = 40, and with exactly 40 lines it is 39 / 20 * 20 = 20, so the last part
			// is never empty.
			offset = (totalCount - 1) / PART_SIZE * PART_SIZE;
		}
		else if (direction == 'p')
		{
			offset = Math.max(0, offset - PART_SIZE);
		}
		else if (direction == 'n' && offset + PART_SIZE < totalCount)
		{
			offset += PART_SIZE;
		}
		load();
		setState(state);
	}
	
	/**
	 * Shows the current part in a new reader; in selectState, with the selected line over it until
	 * it is dismissed.
	 */
	void setState(int state) {
		
		// The range is counted from 1: offset 20 with 20 lines visible out of 45 gives a header
		// ending in "21-40/45".
		TextReader reader = new TextReader(title + " " + (offset + 1) + "-" + (offset + visibleCount)
				+ "/" + totalCount + "\n" + text, null, 2);
		if (state == selectState && selectionUpdated)
		{
			Alert alert = new Alert(position, selectedText, null, AlertType.INFO);
			alert.setTimeout(Alert.FOREVER);
			main.show(reader, alert);
			// Cleared so that the same selection is not shown again by a later setState.
			selectionUpdated = false;
		}
	}
	
	void returnTo(int screen) {
		
		((main)main.getInstance()).showScreen(screen);
	}
}
