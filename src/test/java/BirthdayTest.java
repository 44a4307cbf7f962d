/*
 * Drives the birthday list through the Phone helper as a user would: commands by label, key
 * presses, and screens awaited by title. Restarts check what was kept. Each test starts a fresh
 * phone, mostly at the "birthday list" menu entry, and checks both the current displayable and the
 * entries in gameData.
 */
import static org.junit.Assert.*;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/* The birthday list, the upcoming birthdays at the start, and exit. */
public class BirthdayTest {

	/**
	 * From the date picker, form item 1 is the name and item 2 the notification choice. It does
	 * not wait after Save; callers check where they land.
	 */
	private static void add(Phone phone, String name, int notification) throws Exception {
		phone.command("Add");
		Form form = (Form) phone.waitFor("Add new Birthday");
		((TextField) form.get(1)).setString(name);
		((ChoiceGroup) form.get(2)).setSelectedIndex(notification, true);
		phone.command("Save");
	}

	@Test
	public void addViewEditAndDeleteABirthday() throws Exception {
		Phone phone = Phone.menu("birthday list");
		Main main = phone.main;
		assertSame(main.datePicker, phone.current());
		Calendar today = Calendar.getInstance();
		// The picker opens on today's date.
		assertEquals(today.get(Calendar.DAY_OF_MONTH), main.datePicker.getSelectedDate()[0]);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.LEFT);
		// DOWN (+7) and then LEFT (-1) is 6 days ahead; the expected date uses the same
		// millisecond sum, so a month change is covered. From the 28th of a 30-day month, day 4 of
		// the next month is expected.
		today.setTime(new java.util.Date(today.getTime().getTime() + 6 * 24L * 3600 * 1000));
		int[] day = main.datePicker.getSelectedDate();
		assertEquals(today.get(Calendar.DAY_OF_MONTH), day[0]);
		assertEquals(today.get(Calendar.MONTH), day[1]);

		add(phone, "Anna", 0);
		// Saving returns to the picker, and View is offered because the selected day is now
		// marked.
		assertSame(main.datePicker, phone.current());
		phone.command("View");
		List list = (List) phone.current();
		assertEquals(1, list.size());
		assertEquals("Anna", list.getString(0));

		phone.command("Edit");
		Form form = (Form) phone.waitFor("Edit Birthday");
		((TextField) form.get(1)).setString("Anne");
		phone.command("Save");
		list = (List) phone.current();
		assertEquals("Anne", list.getString(0));

		phone.command("Delete");
		assertEquals(0, ((List) phone.current()).size());
		phone.command("Back");
		assertSame(main.datePicker, phone.current());
		phone.command("Back");
		// The first Back leaves the list for the picker, the second leaves the picker for the main
		// canvas at screenType 4.
		assertEquals(4, main.engine.screenType);
		assertSame(main.mainCanvas, phone.current());
	}

	@Test
	public void anEmptyNameIsFilledWithFriendAndTheFormStays() throws Exception {
		Phone phone = Phone.menu("birthday list");
		// With an empty name the form stays, filled with "Friend", and nothing is stored.
		add(phone, "", 0);
		Form form = (Form) phone.waitFor("Add new Birthday");
		assertEquals("Friend", ((TextField) form.get(1)).getString());
		assertEquals(0, phone.main.gameData.entries.size());
	}

	@Test
	public void cancellingAnEditLeavesTheNextAddAnAdd() throws Exception {
		Phone phone = Phone.menu("birthday list");
		add(phone, "Anna", 0);
		phone.command("View");
		phone.command("Edit");
		phone.waitFor("Edit Birthday");
		// After a cancelled edit the next Save must add a second entry rather than replace "Anna".
		phone.command("Cancel");
		add(phone, "Ben", 1);
		assertEquals(2, phone.main.gameData.entries.size());
	}

	@Test
	public void dueBirthdaysWithNotificationShowAtTheNextStartFiveAtMost() throws Exception {
		Phone phone = Phone.menu("birthday list");
		for (int i = 0; i < 6; i++) {
			// Six entries take notification choice 0 and one takes choice 1; '#' ends the app, so
			// the restart reads what was stored.
			add(phone, "Yes" + i, 0);
		}
		add(phone, "Quiet", 1);
		phone.key('#');
		assertTrue(phone.ended());

		phone.restart();
		Main main = phone.main;
		assertEquals(7, main.gameData.entries.size());
		phone.command("Continue");
		assertEquals(42, main.engine.screenType);
		String text = main.engine.items.toString();
		// Either capitalisation of the heading is accepted; only five of the six "Yes" names may
		// appear, and "Quiet" none.
		assertTrue(text, text.indexOf("NEXT BIRTHDAYS") >= 0 || text.indexOf("Next Birthdays") >= 0);
		assertEquals(-1, text.indexOf("Quiet"));
		assertEquals(5, count(text, "Yes"));
		phone.command("Continue");
		assertEquals(4, main.engine.screenType);
	}

	@Test
	public void upcomingBirthdaysWrapAroundTheYear() throws Exception {
		Phone phone = Phone.start(new String[] { "mosukit" });
		AppData data = phone.main.gameData;
		// Dates are given as day, 0-based month and year, the order getSelectedDate() uses.
		data.addEntry(new int[] { 1, 0, 2000 }, "January", 0);
		data.addEntry(new int[] { 31, 11, 2000 }, "December", 0);
		// an earlier month with a later day than one already there
		data.addEntry(new int[] { 5, 8, 2000 }, "September", 0);
		data.addEntry(new int[] { 20, 7, 2000 }, "August", 0);
		// With the arguments 15 and 5, the order must run by month and day from August through
		// December and then wrap to January.
		java.util.Vector upcoming = data.getUpcomingEntries(15, 5);
		String[] expected = { "August", "September", "December", "January" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((String[]) upcoming.elementAt(i))[0]);
		}
	}

	@Test
	public void aBirthdayOfAnEarlierYearIsViewedAndDeletedOnItsDay() throws Exception {
		Phone phone = Phone.start(new String[] { "mosukit" });
		Calendar today = Calendar.getInstance();
		// The stored year is one before today's, yet View on today's day must find the entry.
		phone.main.gameData.addEntry(new int[] { today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR) - 1 }, "Anna", 1);
		phone.toMainMenu();
		phone.open("birthday list");
		phone.command("View");
		assertEquals("Anna", ((List) phone.current()).getString(0));
		phone.command("Delete");
		assertEquals(0, phone.main.gameData.entries.size());
	}

	@Test
	public void exitSavesWhatOnlyExitSaves() throws Exception {
		Phone phone = Phone.menu("birthday list");
		add(phone, "Anna", 1);
		phone.command("View");
		phone.command("Delete");
		phone.command("Back");
		phone.command("Back");
		phone.open("exit");
		assertTrue(phone.ended());
		phone.restart();
		assertEquals(0, phone.main.gameData.entries.size());
	}

	private static int count(String text, String part) {
		int n = 0;
		// The search resumes one character after each match, so overlapping occurrences are
		// counted too.
		for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
			n++;
		}
		return n;
	}
}
