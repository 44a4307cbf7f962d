/*
 * Exercises the Code Safe end to end through the Phone helper, with the six record stores in
 * STORES passed to Phone.start. The tests set up a safe, then create, view, edit and delete items
 * and change the global password. Restarts and the raw .rs files show what was stored. Helpers
 * move between screens by awaiting titles, choosing list indices and pressing labelled commands,
 * and each one ends on a known screen so calls chain. newSafe leaves the phone on the safe's main
 * menu with the password "secret1".
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/* The Code Safe. */
public class CodeSafeTest {
	private static final String[] STORES = { "mosukit", "codesafe", "pwdcrc", "pwdhint", "defaults", "timeout" };

	private static Phone open(Phone phone) throws Exception {
		phone.toMainMenu();
		phone.open("Code safe");
		// Polls up to 100 times at 50 ms, about 5 seconds, until a Form or List is current.
		for (int i = 0; i < 100 && !(phone.current() instanceof Form || phone.current() instanceof List); i++) {
			Thread.sleep(50);
		}
		return phone;
	}

	/**
	 * The current screen must be a Form and the item a TextField, or the casts throw.
	 */
	private static void field(Phone phone, int item, String value) {
		((TextField) ((Form) phone.current()).get(item)).setString(value);
	}

	/**
	 * Form items 1, 2 and 3 are the password, its confirmation and the hint.
	 */
	private static void setPassword(Phone phone, String password, String confirm, String hint) throws Exception {
		field(phone, 1, password);
		field(phone, 2, confirm);
		field(phone, 3, hint);
		phone.command("Continue");
	}

	// a safe set up with the password "secret1"
	private static Phone newSafe() throws Exception {
		Phone phone = open(Phone.start(STORES));
		phone.waitFor("First Time");
		phone.command("Continue");
		setPassword(phone, "secret1", "secret1", "my hint");
		phone.waitFor("MySafe");
		// Options leads to "Main Menu", the screen newItem waits for.
		phone.command("Options");
		return phone;
	}

	// from the Code Safe's menu: My Items, New, with the given fields' values; back to the menu
	private static void newItem(Phone phone, String name, String[] values, boolean secured) throws Exception {
		phone.waitFor("Main Menu");
		// Main Menu item 1 is My Items, and My Items item 0 is New.
		phone.select(1);
		phone.waitFor("My Items");
		phone.select(0);
		phone.waitFor("Item Name");
		field(phone, 1, name);
		phone.command("Continue");
		List fields = (List) phone.waitFor("Select Item Fields");
		for (int i = 0; i < fields.size(); i++) {
			// A field is chosen where its value is non-null; values is indexed by the list
			// position, so it must be at least as long as the list.
			fields.setSelectedIndex(i, values[i] != null);
		}
		phone.command("Continue");
		Form form = (Form) phone.waitFor("New Item - " + name);
		// Text fields appear only for chosen fields, in order; item advances only on those, so
		// Password (3) and Email (8) fill items 0 and 1.
		for (int i = 0, item = 0; i < values.length; i++) {
			if (values[i] != null) {
				((TextField) form.get(item++)).setString(values[i]);
			}
		}
		((ChoiceGroup) form.get(form.size() - 1)).setSelectedIndex(0, secured);
		phone.command("Save");
		phone.waitFor("My Items");
		phone.command("Back");
	}

	/**
	 * Index 3 is "Password" and index 8 "Email" in SafeItem.fieldNames.
	 */
	private static String[] values(String password, String email) {
		String[] values = new String[SafeItem.fieldNames.length];
		values[3] = password;
		values[8] = email;
		return values;
	}

	// opens an item from View My Items, logging in with the password if asked
	private static String view(Phone phone, int index, String password) throws Exception {
		phone.waitFor("Main Menu");
		phone.select(2);
		phone.waitFor("MySafe");
		phone.select(index);
		// Callers pass null where they expect no prompt, as right after creating an item in the
		// same session.
		if ("Enter Global Password".equals(phone.title())) {
			field(phone, 1, password);
			phone.command("Continue");
		}
		Form form = (Form) phone.current();
		// The item's text lists each chosen field as "Label: value" lines, in field order.
		String text = ((StringItem) form.get(0)).getText();
		phone.command("Back");
		phone.command("Options");
		return text;
	}

	private static boolean inStore(String store, String text) throws Exception {
		File file = new File(Phone.STORES, store + ".rs");
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(bytes);
		in.close();
		// ISO-8859-1 maps each byte to one char, so an ASCII value is found byte for byte in the
		// file.
		return new String(bytes, "ISO-8859-1").indexOf(text) >= 0;
	}

	@Test
	public void firstTimeRefusesEachBadPasswordThenOpensTheEmptySafe() throws Exception {
		Phone phone = open(Phone.start(STORES));
		phone.waitFor("First Time");
		phone.command("Continue");
		phone.waitFor("Enter Password");
		// Each row holds password, confirmation, hint and an alert fragment: too short, mismatch,
		// empty hint, and a hint containing the password in another case.
		String[][] bad = { { "abc", "abc", "hint", "at least 4" }, { "secret1", "secret2", "hint", "confirm" },
				{ "secret1", "secret1", "", "password hint" }, { "secret1", "secret1", "my SECRET1 hint", "should not contain" } };
		for (int i = 0; i < bad.length; i++) {
			setPassword(phone, bad[i][0], bad[i][1], bad[i][2]);
			assertTrue(phone.alertText(), phone.alertText().indexOf(bad[i][3]) >= 0);
			phone.dismiss();
			phone.waitFor("Enter Password");
		}
		// spaces around the password, as typed again at the login
		setPassword(phone, " secret1 ", " secret1 ", "my hint");
		phone.waitFor("MySafe");
		// After a restart, the login must accept the same spaced password: Options, Global
		// Password, Enter.
		phone.main.exitApp();
		open(phone.restart());
		phone.waitFor("MySafe");
		phone.command("Options");
		phone.select(0);
		phone.waitFor("Global Password");
		phone.select(0);
		phone.waitFor("Enter Global Password");
		field(phone, 1, " secret1 ");
		phone.command("Continue");
		phone.waitFor("Login Successful");
	}

	@Test
	public void newViewEditAndDeleteItems() throws Exception {
		Phone phone = newSafe();
		newItem(phone, "Bank", values("1234", "me@example.org"), true);
		phone.select(1);
		phone.select(0);
		// A blank name and a name differing from "Bank" only in case are both refused with an
		// Error alert.
		String[] refused = { " ", "bank" };
		for (int i = 0; i < refused.length; i++) {
			phone.waitFor("Item Name");
			field(phone, 1, refused[i]);
			phone.command("Continue");
			assertEquals("Error", phone.title());
			phone.dismiss();
		}
		phone.command("Cancel");
		phone.command("Back");
		// The secured item opens without a prompt in this session; Password is listed before
		// Email.
		assertEquals("Password: 1234\nEmail: me@example.org\n", view(phone, 0, null));

		phone.select(1);
		phone.waitFor("My Items");
		// Edit (1) leads to Select Item, then the kept field choice, then the form with the
		// current values.
		phone.select(1);
		phone.waitFor("Select Item");
		phone.select(0);
		phone.waitFor("Select Item Fields");
		phone.command("Continue");
		Form form = (Form) phone.waitFor("Edit Item - Bank");
		assertEquals("1234", ((TextField) form.get(0)).getString());
		((TextField) form.get(0)).setString("4321");
		phone.command("Save");
		phone.command("Back");
		assertEquals("Password: 4321\nEmail: me@example.org\n", view(phone, 0, null));

		phone.select(1);
		// Delete (2): No returns to Select Item, and Yes removes the item.
		phone.select(2);
		phone.waitFor("Select Item");
		phone.select(0);
		phone.waitFor("Delete Item");
		phone.command("No");
		phone.waitFor("Select Item");
		phone.select(0);
		phone.command("Yes");
		phone.waitFor("My Items");
		phone.command("Back");
		phone.select(2);
		phone.waitFor("MySafe");
		// With no items left, MySafe is a Form instead of a List.
		assertTrue(phone.current() instanceof Form);
	}

	@Test
	public void securedValuesAreNeverStoredPlainAndComeBackAfterARestart() throws Exception {
		Phone phone = newSafe();
		newItem(phone, "Bank", values("pin8642", "bank@example.org"), true);
		newItem(phone, "Open", values("open7531", null), false);
		// The secured value must not appear in the store's bytes, while the unsecured one is
		// written plain.
		assertFalse(inStore("codesafe", "pin8642"));
		assertTrue(inStore("codesafe", "open7531"));
		// saved again: the items have changed state in between
		phone.select(1);
		// A third item, "Third", is saved with the default field choice, so the store is written
		// again.
		phone.select(0);
		field(phone, 1, "Third");
		phone.command("Continue");
		phone.command("Continue");
		phone.command("Save");
		assertFalse(inStore("codesafe", "pin8642"));
		phone.main.exitApp();

		phone.restart();
		open(phone);
		phone.waitFor("MySafe");
		// All three items come back; the unsecured one opens without a password, and the secured
		// one opens after "secret1", decrypted to its old values.
		assertEquals(3, ((List) phone.current()).size());
		phone.command("Options");
		assertEquals("Password: open7531\n", view(phone, 1, null));
		assertEquals("Password: pin8642\nEmail: bank@example.org\n", view(phone, 0, "secret1"));
	}

	@Test
	public void wrongPasswordIsRefusedAndAChangeReKeysTheItems() throws Exception {
		Phone phone = newSafe();
		newItem(phone, "Bank", values("1234", null), true);
		phone.main.exitApp();
		phone.restart();
		open(phone);
		phone.waitFor("MySafe");
		phone.select(0);
		phone.waitFor("Enter Global Password");
		field(phone, 1, "wrong1");
		phone.command("Continue");
		// A wrong login password brings an "Incorrect Password" alert; Cancel returns to MySafe.
		assertEquals("Incorrect Password", phone.title());
		phone.dismiss();
		phone.command("Cancel");
		phone.waitFor("MySafe");
		phone.command("Options");

		phone.select(0);
		phone.waitFor("Global Password");
		phone.select(1);
		phone.waitFor("Change Password");
		// The Change Password form holds the old password, the new one, its confirmation and the
		// hint; a wrong old password is refused first.
		field(phone, 1, "wrong1");
		field(phone, 2, "newpass");
		field(phone, 3, "newpass");
		field(phone, 4, "other hint");
		phone.command("Save");
		assertEquals("Incorrect Password", phone.title());
		phone.dismiss();
		field(phone, 1, "secret1");
		phone.command("Save");
		Form changed = (Form) phone.waitFor("Change Password");
		assertEquals("Your global password has been changed.", ((StringItem) changed.get(0)).getText());
		phone.command("OK");
		phone.waitFor("Global Password");
		// Global Password item 2 shows the hint, which must be the new one.
		phone.select(2);
		assertTrue(phone.alertText().indexOf("other hint") >= 0);
		phone.dismiss();
		phone.main.exitApp();

		phone.restart();
		open(phone);
		phone.waitFor("MySafe");
		phone.command("Options");
		// After the change and a restart, the item opens with "newpass", so it was re-encrypted
		// under the new key.
		assertEquals("Password: 1234\n", view(phone, 0, "newpass"));
	}

	@Test
	public void defaultsSettingsLogOutInstructionsAndAbout() throws Exception {
		Phone phone = newSafe();
		// Main Menu item 4 is Default Values, where form item 8 is Email.
		phone.select(4);
		Form defaults = (Form) phone.waitFor("Default Values");
		((TextField) defaults.get(8)).setString("me@example.org");
		phone.command("Save");
		phone.waitFor("Main Menu");
		phone.select(1);
		phone.select(0);
		phone.waitFor("Item Name");
		field(phone, 1, "Mail");
		phone.command("Continue");
		phone.command("Continue");
		Form item = (Form) phone.waitFor("New Item - Mail");
		// The new item's form must carry the default email at item 2; leaving through Back, Back,
		// Cancel, Back saves nothing.
		assertEquals("me@example.org", ((TextField) item.get(2)).getString());
		phone.command("Back");
		phone.command("Back");
		phone.command("Cancel");
		phone.command("Back");

		phone.select(5);
		Form settings = (Form) phone.waitFor("Settings");
		((ChoiceGroup) settings.get(1)).setSelectedIndex(1, true);
		phone.command("Save");
		assertEquals(3 * 60 * 1000, phone.main.codeSafe.logoutDelay);

		// Item 6 opens Instructions, whose topic 2 is My Items; item 7 shows the About alert.
		phone.select(6);
		phone.waitFor("Instructions");
		phone.select(2);
		Form topic = (Form) phone.waitFor("My Items");
		assertTrue(((StringItem) topic.get(0)).getText().indexOf("My Items > New") >= 0);
		phone.command("Back");
		phone.waitFor("Instructions");
		phone.command("Back");
		phone.select(7);
		assertEquals("About MySafe", phone.title());
		phone.dismiss();

		// no command for the log-out duration: logged out
		phone.main.codeSafe.logoutDelay = 300;
		// InactivityTimer reads logoutDelay each time it is started, so the 300 ms applies from
		// the next start; the 800 ms sleep outlasts it.
		phone.select(0);
		Thread.sleep(800);
		phone.waitFor("Logged Out");
		phone.command("OK");
		phone.select(1);
		// After logging out, My Items asks for the global password again.
		phone.waitFor("Enter Global Password");
		phone.main.exitApp();

		phone.restart();
		open(phone);
		phone.waitFor("MySafe");
		// After a restart the saved 3 minutes return, not the 300 ms that was only assigned in
		// memory.
		assertEquals(3 * 60 * 1000, phone.main.codeSafe.logoutDelay);
	}

	@Test
	public void closeGoesBackToTheKitsMainMenu() throws Exception {
		Phone phone = newSafe();
		// Main Menu item 3 closes the safe: the kit's main canvas returns and codeSafe is cleared.
		phone.select(3);
		assertSame(phone.main.mainCanvas, phone.current());
		assertEquals(4, phone.main.engine.screenType);
		assertNull(phone.main.codeSafe);
	}
}
