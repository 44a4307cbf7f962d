/*
 * load reads a resource as UTF-8 and splits it at newlines. It trims each line, which also removes
 * a trailing carriage return. For each line with a tab, the text before the tab becomes a list
 * entry and the rest becomes its meaning. createItem pairs the selected entry with that meaning.
 * owner must be set before load, which shows the list even if reading failed.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

/* A page of the dictionary: its terms listed, each line of the page being a term, a tab and its meaning. */
public class TextViewer extends List {
	public Main owner;
	private Vector meanings = new Vector();

	public TextViewer(String title, int listType) {
		super(title, listType);
	}

	public void load(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1; b = in.read()) {
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			for (int start = 0, end; start < text.length(); start = end + 1) {
				end = text.indexOf('\n', start);
				if (end == -1) {
					end = text.length();
				}
				String line = text.substring(start, end).trim();
				int tab = line.indexOf('\t');
				// Lines with no tab, including empty ones, add nothing to either the list or
				// meanings. This keeps list index i and meanings index i on the same term.
				if (tab > 0) {
					append(line.substring(0, tab), null);
					meanings.addElement(line.substring(tab + 1));
				}
			}
		} catch (Exception e) {
			Main.logMessage("load " + path + ": " + e);
		}
		addCommand(owner.gameData.backCommand);
		setCommandListener(owner);
		owner.display.setCurrent(this);
	}

	public Item createItem() {
		int i = getSelectedIndex();
		return new StringItem(getString(i), (String) meanings.elementAt(i));
	}
}
