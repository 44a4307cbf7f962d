import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Runs the kit in MicroEmulator's headless phone and works it as its user would. */
class Phone {
	/**
	 * MicroEmulator's file record stores; deleting a .rs file empties that store.
	 */
	static final File STORES = new File(System.getProperty("user.home"), ".microemulator/suite-null");
	Main main;

	// a new start of the program, with the named record stores deleted first
	static Phone start(String[] stores) throws Exception {
		// a kit that an earlier test left running ends first
		Object running = MIDletBridge.getCurrentMIDlet();
		if (running instanceof Main) {
			((Main) running).exitApp();
		}
		for (int i = 0; i < stores.length; i++) {
			new File(STORES, stores[i] + ".rs").delete();
		}
		return new Phone().restart();
	}

	// starts the program again, as a new process would (its statics cleared)
	Phone restart() throws Exception {
		// Tests share one JVM, so the static is reset by hand; left set, it would tell the new
		// Main an instance is already running.
		Main.isStartInstanceRunning = false;
		final Main before = main;
		// Headless.main runs on its own thread so the test can go on while the phone runs.
		new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[] { "--usesystemclassloader", "--rms", "file", "Main" });
			}
		}).start();
		for (int i = 0; i < 200; i++) {
			Object midlet = MIDletBridge.getCurrentMIDlet();
			// A Main other than the previous one, showing its splash; waits up to 10 s (200 × 50
			// ms).
			if (midlet instanceof Main && midlet != before && ((Main) midlet).display != null
					&& ((Main) midlet).display.getCurrent() == ((Main) midlet).splashScreen && ((Main) midlet).splashScreen != null) {
				main = (Main) midlet;
				return this;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the splash never showed");
	}

	Displayable current() {
		return main.display.getCurrent();
	}

	String title() {
		return current().getTitle();
	}

	// waits until the current screen has this title
	Displayable waitFor(String title) throws Exception {
		for (int i = 0; i < 100 && !title.equals(title()); i++) {
			Thread.sleep(50);
		}
		if (!title.equals(title())) {
			throw new AssertionError("expected \"" + title + "\", shown: " + title() + " (" + current() + ")");
		}
		return current();
	}

	// presses the command of the current screen that has this label
	void command(String label) throws Exception {
		Displayable shown = current();
		// MIDP's Displayable has no public getter for its commands, so the emulator's declared
		// method is read by reflection.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		Vector commands = (Vector) getCommands.invoke(shown);
		for (int i = 0; i < commands.size(); i++) {
			Command command = (Command) commands.elementAt(i);
			if (command.getLabel().equals(label)) {
				press(command, shown);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + shown.getTitle() + " (" + shown + ")");
	}

	void press(Command command, Displayable shown) throws Exception {
		// Through the display, as a real press would go, so the screen's listener gets the
		// command.
		MIDletBridge.getMIDletAccess(main).getDisplayAccess().commandAction(command, shown);
		settle();
	}

	// waits until the phone has handled what is queued, such as a new current screen
	void settle() throws Exception {
		final boolean[] ran = { false };
		// callSerially runs after the events queued before it, so its run means they were handled.
		// The flag, checked under the lock, covers a run that finished before the wait; the wait
		// gives up after 2 s.
		main.display.callSerially(new Runnable() {
			public void run() {
				synchronized (ran) {
					ran[0] = true;
					ran.notify();
				}
			}
		});
		synchronized (ran) {
			if (!ran[0]) {
				ran.wait(2000);
			}
		}
	}

	// dismisses the alert shown, back to the screen before it
	void dismiss() throws Exception {
		press(javax.microedition.lcdui.Alert.DISMISS_COMMAND, current());
	}

	// the text of the alert shown
	String alertText() {
		return ((javax.microedition.lcdui.Alert) current()).getString();
	}

	// selects an entry of the current list
	void select(int index) throws Exception {
		List list = (List) current();
		list.setSelectedIndex(index, true);
		press(List.SELECT_COMMAND, list);
	}

	// a key of the phone pressed on the current canvas, by its game action
	void press(int gameAction) throws Exception {
		int keyCode = ((javax.microedition.lcdui.Canvas) current()).getKeyCode(gameAction);
		MIDletBridge.getMIDletAccess(main).getDisplayAccess().keyPressed(keyCode);
		settle();
	}

	// the main canvas's keys, as MainCanvas hands them on
	void key(int key) throws Exception {
		// Bypasses the canvas's key codes and goes straight to the handler.
		main.onKeyPressed(key);
		settle();
	}

	// from the splash to the main menu
	void toMainMenu() throws Exception {
		command("Continue");
		// The due birthdays (42) come between the splash and the menu only when some are due.
		if (main.engine.screenType == 42) {
			command("Continue");
		}
	}

	// starts the kit afresh and opens this item of the main menu
	static Phone menu(String item) throws Exception {
		Phone phone = start(new String[] { "mosukit" });
		phone.toMainMenu();
		phone.open(item);
		return phone;
	}

	// selects the canvas menu's item with this label
	void open(String item) throws Exception {
		choose(main.engine.labels.indexOf(item));
	}

	// moves the canvas menu's selection to this item and selects it
	void choose(int index) throws Exception {
		// Back to the top first, so the count starts from index 0.
		while (main.engine.selectedIndex > 0) {
			key(javax.microedition.lcdui.Canvas.UP);
		}
		while (main.engine.selectedIndex < index) {
			key(javax.microedition.lcdui.Canvas.DOWN);
		}
		key(javax.microedition.lcdui.Canvas.FIRE);
	}

	boolean ended() {
		// Ended once the current MIDlet is no longer this phone's Main.
		return MIDletBridge.getCurrentMIDlet() != main;
	}
}
