/*
 * Walks the dictionary menus: from a smiley category to an entry's meaning and back one level at a
 * time, then through every txtSpeak letter group and smiley category, checking each opens with
 * entries.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/* The smiley and txtSpeak dictionary. */
public class DictionaryTest {

	@Test
	public void smileyCategoryEntryMeaningAndBackAtEachLevel() throws Exception {
		Phone phone = Phone.menu("textspeak dict.");
		Main main = phone.main;
		phone.select(0);
		assertSame(main.smileyList, phone.current());
		// Category 3's page title ends in a space; its entry 1 opens a form whose StringItem has
		// the smiley as label and the meaning as text.
		phone.select(3);
		List page = (List) phone.waitFor("Smileys - Express Yourself ");
		assertEquals(":-)", page.getString(0));
		phone.select(1);
		Form form = (Form) phone.waitFor("Smileys");
		StringItem item = (StringItem) form.get(0);
		assertEquals(";-)", item.getLabel());
		assertEquals("Wink", item.getText());
		phone.command("Back");
		assertSame(page, phone.current());
		phone.command("Back");
		assertSame(main.smileyList, phone.current());
		phone.command("Back");
		assertSame(main.dictionaryMenu, phone.current());
		phone.command("Menu");
		assertEquals(4, main.engine.screenType);
	}

	@Test
	public void everyCategoryAndGroupOpensWithEntries() throws Exception {
		Phone phone = Phone.menu("textspeak dict.");
		Main main = phone.main;
		phone.select(1);
		assertSame(main.txtSpeakList, phone.current());
		for (int i = 0; i < main.keypadLetters.length; i++) {
			phone.select(i);
			List page = (List) phone.current();
			// A group's title is "txtSpeak - " plus that key's letters and a space, and its first
			// entry starts with one of those letters.
			assertEquals("txtSpeak - " + main.keypadLetters[i] + " ", page.getTitle());
			assertTrue(main.keypadLetters[i].indexOf(page.getString(0).charAt(0)) >= 0);
			phone.command("Back");
		}
		// Back returns to the dictionary menu, where item 0 opens the smiley categories.
		phone.command("Back");
		phone.select(0);
		for (int i = 0; i < main.smileyNames.length; i++) {
			phone.select(i);
			assertTrue(main.smileyNames[i], ((List) phone.current()).size() > 0);
			phone.command("Back");
		}
	}
}
