/*
 * Drives a phone toolkit MIDlet. A background thread builds the data, canvas and lists, then a
 * splash leads to a main menu of tools: birthday calendar, vibration effects, torch light, world
 * clock, text dictionaries and help. Canvas keys arrive in onKeyPressed and commands in
 * commandAction, which turns canvas commands into key codes (-6 for OK-type, -7 for BACK-type) and
 * otherwise branches on the Displayable that sent them. Both dispatchers branch on
 * engine.screenType, so each show method must set the screen type before its first input arrives.
 * Moving between tools goes through showMenu and clearCommands, which rebuild the canvas command
 * set each time.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements Runnable, CommandListener {
	/**
	 * Shown while run() builds the rest; stopped and dropped on the first FIRE or -6 from the
	 * splash (key case 5).
	 */
	private LoadingScreen loadingScreen;
	/**
	 * Created in run(); holds the commands, menu texts, presets, stored birthday entries and
	 * shared images, so no handler works before run() has set it.
	 */
	public AppData gameData;
	public Vibrator vibrator;
	public Alert alert;
	public CodeSafeController codeSafe;
	public TextViewer smileyView;
	public TextViewer txtSpeakView;
	public List dictionaryMenu;
	public List smileyList;
	public List txtSpeakList;
	public Form resultForm;
	public String[] smileyNames;
	public String[] keypadLetters;
	public FontLoader font;
	public DatePicker datePicker;
	/**
	 * Holds two kinds of content. After run() it holds the upcoming birthdays as String[]
	 * elements, read once by key case 5. After showBirthdayList it holds the Integer positions in
	 * gameData.entries of the listed names, so list row r maps to entry birthdayIndices[r].
	 */
	public Vector birthdayIndices;
	public Canvas mainCanvas;
	/**
	 * Holds the canvas state both dispatchers branch on: screenType, selectedIndex, showDetail,
	 * the edit step index, the edited delayMs value and the timing fields.
	 */
	public ToolScreen engine;
	public boolean ready;
	/**
	 * The form shown last (delay, new or edited birthday); the save handlers read its items by
	 * position, so the item order in those forms must not change.
	 */
	private Form currentForm;
	/**
	 * The last world clock list or birthday list. A clock group list is recognised by its first
	 * string equalling gameData.keyLetters[0], because it is built from that array.
	 */
	private List currentList;
	public Image loadingImage;
	public Display display;
	/**
	 * Group chosen in showCityList; written into column 3 of the clock row when a city is picked.
	 */
	public int cityGroup;
	/**
	 * Preset chosen last in selectMassage; the delay form reuses it when its minutes are saved.
	 */
	private int massageIndex;
	public LoadingAnimation splashScreen;
	/**
	 * Options passed to VSERV_BCI_CLASS_000; rebuilt at start and at exit with the keys for that
	 * phase.
	 */
	static Hashtable vservConfigHashTable;
	/**
	 * Set by the first startApp call, so later calls skip the start sequence.
	 */
	static boolean isStartInstanceRunning;

	/**
	 * Runs on every startApp after the first; it is empty, so a resume changes no state.
	 */
	public void VSERV_BCI_orgApp_Start_001() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Sets up a vibration effect on the canvas in one of three ways. From the menu, the last
	 * effect name opens a form for a start delay and returns without changing massageIndex. From
	 * the menu, preset 3 runs a fixed 500 ms repeating period. Otherwise row
	 * massagerPresets[preset] supplies the timing. With fromMenu false every preset takes the row
	 * path.
	 */
	public final void selectMassage(int preset, boolean fromMenu) {
		// repeat is cleared first, so only the preset 3 branch leaves it on.
		engine.repeat = false;
		clearCommands();

		// The frame image is loaded once and kept until showMenu returns to the main menu and sets
		// it back to null; if loading fails it stays null and the error is logged.
		if (gameData.frameImages == null) {
			try {
				gameData.frameImages = new Image[1];
				gameData.frameImages[0] = Image.createImage("/massager/0.png");
			} catch (Exception exception) {
				gameData.frameImages = null;
				logMessage(exception);
			}
		}

		if (fromMenu && preset == gameData.effectNames.length - 1) {
			currentForm = new Form("Time Delay");
			currentForm.append(new TextField(
					"Enter number of minutes until vibration starts", "", 2, TextField.NUMERIC));
			currentForm.addCommand(gameData.saveCommand);
			currentForm.addCommand(gameData.backCommand);
			currentForm.setCommandListener(this);
			display.setCurrent(currentForm);
			return;
		}

		massageIndex = preset;

		if (fromMenu && preset == 3) {
			engine.periodMs = 500;
			engine.repeat = true;
		} else {
			// Row layout: [0] limit, [1] period in ms, [2] extra delay in ms.
			engine.limit = gameData.massagerPresets[preset][0];
			engine.periodMs = gameData.massagerPresets[preset][1];
			engine.extraDelayMs = gameData.massagerPresets[preset][2];

			// Only the second-to-last effect picked from the menu goes on to editing; every other
			// effect starts at once on screen 0.
			if (!fromMenu || preset != gameData.effectNames.length - 2) {
				mainCanvas.addCommand(gameData.setupCommand);
				mainCanvas.addCommand(gameData.menuCommand);
				engine.setScreen(0);
				return;
			}

			// the custom effect is edited on the canvas first
			mainCanvas.addCommand(gameData.cancelCommand);
			mainCanvas.addCommand(gameData.okCommand);
			// setScreen is not called here, so screenType stays 6 and key case 6 drives the edit
			// with showDetail set: step index 0 edits the period, index 1 the extra delay.
			engine.showDetail = true;
			engine.index = 0;
			return;
		}

		mainCanvas.addCommand(gameData.setupCommand);
		mainCanvas.addCommand(gameData.menuCommand);
		engine.setScreen(0);
	}

	/**
	 * Starts the light screen (type 1) and records its start time. Coming straight from the main
	 * menu, with screenType still 4, it forces white light and a 30000 ms period. Callers from the
	 * torch menu, colour picker or style list set colour and timing first and keep them, because
	 * screenType is then 12, 14 or 15.
	 */
	public final void showTorchLight() {
		try {
			// colors.png is loaded only when no screen image is held; a load failure is ignored
			// and the image stays null.
			if (gameData.screenImage == null) {
				gameData.screenImage = Image.createImage("/colors.png");
			}
		} catch (Exception _ex) {
		}

		clearCommands();
		mainCanvas.addCommand(gameData.setupCommand);
		mainCanvas.addCommand(gameData.menuCommand);

		if (engine.screenType == 4) {
			gameData.torchColor[2] = gameData.torchColor[1] = gameData.torchColor[0] = 255;
			engine.periodMs = 30000;
		}

		engine.startTime = System.currentTimeMillis();
		vibrator.start();
		engine.setScreen(1);
	}

	/**
	 * Copies a delayPresets row into the engine: [0] is the period and [1] the extra delay, both
	 * in ms.
	 */
	private void applyTiming(int ai[]) {
		engine.periodMs = ai[0];
		engine.extraDelayMs = ai[1];
	}

	/**
	 * Opens the torch menu as screen 12 with item 0 selected, calling vibrator.start again first.
	 */
	public final void showTorchMenu() {
		vibrator.start();
		showMenu(gameData.torchMenuItems, 0, 12, true);
	}

	/**
	 * Drops the references to the other tools' screens, the font and the date picker, and clears
	 * the static worker thread field. A new CodeSafeController then takes over, and closeCodeSafe
	 * returns from it.
	 */
	public final void openCodeSafe() {
		ToolScreen.workerThread = null;
		txtSpeakView = null;
		smileyView = null;
		font = null;
		datePicker = null;
		currentForm = null;
		currentList = null;
		codeSafe = new CodeSafeController(this);
	}

	/**
	 * Shows the cities of group i taken from gameData.loadTimezones. The group is kept in
	 * cityGroup because the list selection alone only gives the city's position inside that group.
	 */
	private void showCityList(int i) {
		cityGroup = i;
		ToolScreen.workerThread = null;
		System.gc();
		currentList = gameData.loadTimezones(i);
		currentList.addCommand(gameData.backCommand);
		currentList.addCommand(gameData.selectCommand);
		currentList.setCommandListener(this);
		display.setCurrent(currentList);
	}

	/**
	 * Shows the world clock (screen 7) with the first of its three rows selected. The clock image
	 * is reloaded on every call; on failure screenImage becomes null rather than keeping the
	 * previous tool's image.
	 */
	public final void showClock() {
		currentList = null;

		try {
			gameData.screenImage = Image.createImage("/clock/clock.png");
		} catch (Exception _ex) {
			gameData.screenImage = null;
		}

		System.gc();
		clearCommands();
		mainCanvas.addCommand(gameData.menuCommand);
		mainCanvas.addCommand(gameData.changeCommand);
		engine.selectedIndex = 0;
		engine.setScreen(7);

		// The canvas is set only when it is not already current, as when returning from a list or
		// an alert.
		if (display.getCurrent() != mainCanvas) {
			display.setCurrent(mainCanvas);
		}
	}

	/**
	 * Form for a new birthday on date ai, where ai[0] is the day and ai[1] the zero-based month.
	 * Items are 0 the date label, 1 the name field and 2 the Yes/No notification choice; the save
	 * handler reads items 1 and 2 by these positions.
	 */
	private void showNewBirthday(int ai[]) {
		currentForm = new Form("Add new Birthday");
		// Day and month are zero-padded to two digits and the month is shifted by one: day 5 with
		// month 0 gives "05.01.".
		currentForm.append((new StringBuffer())
				.append(ai[0] < 10 ? (new StringBuffer()).append("0")
						.append(ai[0]).toString() : (new StringBuffer())
						.append("").append(ai[0]).toString())
				.append(".")
				.append(ai[1] + 1 < 10 ? (new StringBuffer()).append("0")
						.append(ai[1] + 1).toString() : (new StringBuffer())
						.append("").append(ai[1] + 1).toString())
				.append(".").toString());
		currentForm.append(new TextField("Name of your friend",
				"", 64, TextField.ANY));
		String as[] = { "Yes", "No" };
		currentForm.append(new ChoiceGroup("Enable Notification",
				Choice.EXCLUSIVE, as, null));
		currentForm.addCommand(gameData.saveCommand);
		currentForm.addCommand(gameData.cancelCommand);
		currentForm.setCommandListener(this);
		display.setCurrent(currentForm);
	}

	/**
	 * Opens the edit form for row i of the birthday list, using birthdayIndices to turn the row
	 * into the entry's position. screenType 23 marks edit mode, so Save replaces the entry instead
	 * of adding one and Back returns to the picker.
	 */
	public final void editBirthday(int i) {
		engine.screenType = 23;
		i = ((Integer) birthdayIndices.elementAt(i)).intValue();
		String s = (String) gameData.entries.elementAt(i);
		// entries are stored as "day.month.year.name."
		int ai[] = new int[3];
		// Each field runs up to the next dot: the day before the first dot, the month before the
		// second, then the year and the name. For day 5 and month 0 the text begins "5.0.".
		int j = s.indexOf(".", 0);
		ai[0] = Integer.parseInt(s.substring(0, j));
		i = s.indexOf(".", j + 1);
		ai[1] = Integer.parseInt(s.substring(s.indexOf(".", 0) + 1, s.indexOf(
				".", i)));
		j = s.indexOf(".", i);
		ai[2] = Integer.parseInt(s.substring(j + 1, s.indexOf(".", j + 1)));
		int k = s.indexOf(".", j + 1);
		String s1 = s.substring(k + 1, s.indexOf(".", k + 1));
		currentForm = new Form("Edit Birthday");
		currentForm.append((new StringBuffer())
				.append(ai[0] < 10 ? (new StringBuffer()).append("0")
						.append(ai[0]).toString() : (new StringBuffer())
						.append("").append(ai[0]).toString())
				.append(".")
				.append(ai[1] + 1 < 10 ? (new StringBuffer()).append("0")
						.append(ai[1] + 1).toString() : (new StringBuffer())
						.append("").append(ai[1] + 1).toString())
				.append(".").toString());
		currentForm.append(new TextField("Name of your friend", s1, 64, TextField.ANY));
		String as[] = { "Yes", "No" };
		currentForm.append(new ChoiceGroup("Enable Notification",
				Choice.EXCLUSIVE, as, null));
		currentForm.addCommand(gameData.saveCommand);
		currentForm.addCommand(gameData.cancelCommand);
		currentForm.setCommandListener(this);
		display.setCurrent(currentForm);
	}

	public final void showBirthdayList(int ai[]) {
		currentList = new List((new StringBuffer())
				.append(ai[0] < 10 ? (new StringBuffer()).append("0")
						.append(ai[0]).toString() : (new StringBuffer())
						.append("").append(ai[0]).toString())
				.append(".")
				.append(ai[1] + 1 < 10 ? (new StringBuffer()).append("0")
						.append(ai[1] + 1).toString() : (new StringBuffer())
						.append("").append(ai[1] + 1).toString())
				.append(".").toString(), List.IMPLICIT);
		birthdayIndices = new Vector();

		for (int i = 0; i < gameData.entries.size(); i++) {
			String s = (String) gameData.entries.elementAt(i);
			int ai1[] = new int[3];
			int j = s.indexOf(".", 0);
			ai1[0] = Integer.parseInt(s.substring(0, j));
			j = s.indexOf(".", j + 1);
			ai1[1] = Integer
					.parseInt(s.substring(s.indexOf(".", 0) + 1, s.indexOf(
							".", j)));
			// k equals j here, the second dot, so the year is read between the second and third
			// dots and the name between the third and fourth.
			int k = s.indexOf(".", j);
			ai1[2] = Integer.parseInt(s
					.substring(k + 1, s.indexOf(".", k + 1)));
			int l = s.indexOf(".", k + 1);
			String s1 = s.substring(l + 1, s.indexOf(".", l + 1));

			// Only day and month are compared, so an entry is listed for that day in every year.
			if (ai[0] == ai1[0] && ai[1] == ai1[1]) {
				currentList.append(s1, null);
				birthdayIndices.addElement(new Integer(i));
			}
		}

		currentList.addCommand(gameData.backCommand);

		// Edit and Delete appear only when at least one name matches the date.
		if (currentList.size() > 0) {
			currentList.addCommand(gameData.editCommand);
			currentList.addCommand(gameData.deleteCommand);
		}

		currentList.setCommandListener(this);
		display.setCurrent(currentList);
	}

	/**
	 * Shows the birthday calendar as screen 9. The font and picker are built once and kept until
	 * showMenu returns to the main menu and disposes them; a rebuilt picker starts on the current
	 * date. Clearing birthdayIndices removes the startup list of upcoming birthdays.
	 */
	public final void showDatePicker() {
		birthdayIndices = null;
		engine.screenType = 9;

		if (datePicker == null) {
			font = new FontLoader("outline_font");
			font.spacing = -1;
			font.fontSize = 5;
			datePicker = new DatePicker(this, font);
			datePicker.title = "Select a day";
			datePicker.setDate(new Date());
			datePicker.addCommand(gameData.addCommand);
			datePicker.addCommand(gameData.backCommand);
			datePicker.setCommandListener(this);
		}

		display.setCurrent(datePicker);
	}

	/**
	 * Modal alert with Back and a Location command; commandAction treats every command other than
	 * backCommand from this alert as Location.
	 */
	public final void showClockSetup() {
		alert = new Alert("Clock Setup");
		alert.setString("To change 'My time' to your current time go to settings on your phone. You also need to specify your location. To do that click on the Location command below.");
		alert.setType(AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(gameData.backCommand);
		alert.addCommand(new Command("Location", Command.OK, 0));
		alert.setCommandListener(this);
		display.setCurrent(alert);
	}

	/**
	 * Wraps text into engine.items and shows it as the given screen type. Screen 8 (help text)
	 * gets Back, 42 (upcoming birthdays) gets Continue, and every other type gets Menu.
	 */
	public final void showTextScreen(String text, int screen) {
		ToolScreen.workerThread = null;
		clearCommands();

		if (screen == 8) {
			mainCanvas.addCommand(gameData.backCommand);
		} else if (screen == 42) {
			logMessage("adding continue");
			mainCanvas.addCommand(gameData.continueCommand);
		} else {
			mainCanvas.addCommand(gameData.menuCommand);
		}

		engine.items = engine.wrapText(text);
		engine.setScreen(screen);
		display.setCurrent(mainCanvas);
	}

	/**
	 * Releases the controller, drops it and returns to the main menu at the last chosen item.
	 */
	public final void closeCodeSafe() {
		codeSafe.release();
		codeSafe = null;
		System.gc();
		showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
	}

	/**
	 * Shows items as a canvas menu of the given screen type, with the item at selected
	 * highlighted; flag is passed on to engine.setItems. Returning to the main menu (4) also frees
	 * images, the font and the date picker, which the tools reload on their next use, and offers
	 * Exit instead of Menu.
	 */
	public final void showMenu(String items[], int selected, int screen, boolean flag) {
		engine.showDetail = false;
		clearCommands();
		engine.labels = engine.setItems(items, selected, flag);
		mainCanvas.addCommand(gameData.selectCommand);

		if (screen == 4) {
			// back on the main menu: release the resources of the tools
			gameData.screenImage = null;
			gameData.frameImages = null;

			if (font != null) {
				font.dispose();
				font = null;
			}

			if (datePicker != null) {
				datePicker.dispose();
				datePicker = null;
			}

			System.gc();
			mainCanvas.addCommand(gameData.exitCommand);
		} else if (screen == 12 || screen == 6) {
			mainCanvas.addCommand(gameData.menuCommand);
		} else {
			mainCanvas.addCommand(gameData.menuCommand);
		}

		// The screen type is set only once the command set is complete; then the worker thread is
		// restarted and the canvas shown.
		engine.setScreen(screen);
		engine.restartThread();
		display.setCurrent(mainCanvas);
	}

	/**
	 * Saves the data first; a failure is logged and the exit goes on. It then clears the worker
	 * thread field, calls destroyApp and passes end-phase options to
	 * VSERV_BCI_CLASS_000.showAtEnd.
	 */
	public final void exitApp() {
		try {
			gameData.save();
		} catch (Exception exception) {
			logMessage((new StringBuffer()).append("saveexc: ").append(
					exception).toString());
		}

		ToolScreen.workerThread = null;
		destroyApp(true);
		vservConfigHashTable = new Hashtable();
		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("appId_end", "YOUR_VSERV_APP_ID");
		vservConfigHashTable.put("categoryId", "33");
		vservConfigHashTable.put("viewMandatory_end", "true");
		(new VSERV_BCI_CLASS_000(this, vservConfigHashTable)).showAtEnd();
	}

	/**
	 * Runs on the thread started in VSERV_BCI_orgApp_Start_000. It builds what the handlers use in
	 * dependency order: vibrator, canvas, AppData, then ToolScreen, which takes the AppData.
	 * Resource and load failures are swallowed, so the app starts even with missing images or
	 * empty saved data. The splash is shown last, after the lists and engine.init are ready.
	 */
	public void run() {
		try {
			// If construction throws, vibrator stays null.
			vibrator = new Vibrator(this);
		} catch (Exception _ex) {
		}

		mainCanvas = new MainCanvas(this);
		gameData = new AppData(this);
		engine = new ToolScreen(this, gameData);

		try {
			gameData.fontImage = Image.createImage("/ui/font.png");
			// Line height is the font image height plus 2 pixels; moveCursor moves the menu by one
			// such step.
			gameData.lineHeight = gameData.fontImage.getHeight() + 2;
			gameData.signsImage = Image.createImage("/ui/signs.png");
		} catch (Exception _ex) {
		}

		try {
			gameData.load();
		} catch (Exception _ex) {
		}

		Calendar calendar = Calendar.getInstance();
		int i = calendar.get(Calendar.DAY_OF_MONTH);
		int j = calendar.get(Calendar.MONTH);
		// The month is passed zero-based, as Calendar returns it.
		birthdayIndices = gameData.getUpcomingEntries(i, j);

		try {
			gameData.screenImage = Image.createImage("/splashscreen.png");
		} catch (Exception exception) {
			logMessage((new StringBuffer()).append("load splashscreen: ")
					.append(exception).toString());
		}

		splashScreen = new LoadingAnimation("/splashscreen.png");
		splashScreen.addCommand(gameData.continueCommand);
		splashScreen.addCommand(gameData.exitCommand);
		splashScreen.setCommandListener(this);
		mainCanvas.setCommandListener(this);
		dictionaryMenu = new List("TxtSpeak", List.IMPLICIT);
		dictionaryMenu.append("Smileys", null);
		dictionaryMenu.append("TxtSpeak", null);
		dictionaryMenu.addCommand(gameData.selectCommand);
		dictionaryMenu.addCommand(gameData.menuCommand);
		dictionaryMenu.setCommandListener(this);
		smileyList = new List("Smileys", List.IMPLICIT);

		// Each smiley category and keypad group becomes one row; the row position later selects
		// the file /smileys/<row>.txt or /txtspeak/<row>.txt.
		for (int k = 0; k < smileyNames.length; k++) {
			smileyList.append((new StringBuffer())
					.append(smileyNames[k])
					.append(" ").toString(),
					null);
		}

		smileyList.addCommand(gameData.backCommand);
		smileyList.addCommand(gameData.selectCommand);
		smileyList.setCommandListener(this);
		txtSpeakList = new List("txtSpeak", List.IMPLICIT);

		for (int l = 0; l < keypadLetters.length; l++) {
			txtSpeakList.append((new StringBuffer())
					.append(keypadLetters[l])
					.append(" ").toString(),
					null);
		}

		txtSpeakList.addCommand(gameData.backCommand);
		txtSpeakList.addCommand(gameData.selectCommand);
		txtSpeakList.setCommandListener(this);
		engine.init();
		display.setCurrent(splashScreen);
	}

	/**
	 * Dispatches commands in a fixed order. Exit comes first; then commands are routed by source
	 * (alert, splash, canvas, dictionary lists, viewers, result form, date picker), and finally,
	 * for forms and lists, by command and engine.screenType. Each branch returns, so this order
	 * decides which rule wins. Any exception, such as a non-number in the delay field, is only
	 * logged and the current screen stays.
	 */
	public void commandAction(Command command, Displayable displayable) {
		System.out.println((new StringBuffer()).append("Cmd=").append(
				command.toString()).toString());

		try {
			// Matching by label as well also catches exit commands that are separate objects, such
			// as the loading screen's own Exit command, when the labels agree.
			if (command == gameData.exitCommand
					|| command.getLabel().equals(
							gameData.exitCommand.getLabel())) {
				exitApp();
				return;
			}

			// Back returns to the canvas. Location opens the city list if the group list is
			// current; otherwise it builds the group list from gameData.keyLetters. The alert is
			// dropped either way.
			if (displayable == alert) {
				if (command == gameData.backCommand) {
					display.setCurrent(mainCanvas);
				} else if (currentList != null
						&& currentList.getString(0).equals(
								gameData.keyLetters[0])) {
					showCityList(currentList.getSelectedIndex());
				} else {
					currentList = new List("World clock settings", List.IMPLICIT,
							gameData.keyLetters, null);
					currentList.addCommand(gameData.selectCommand);
					currentList.addCommand(gameData.backCommand);
					currentList.setCommandListener(this);
					display.setCurrent(currentList);
				}

				alert = null;
				return;
			}

			if (displayable == splashScreen) {
				if (command == gameData.continueCommand) {
					onKeyPressed(Canvas.FIRE);
					return;
				}

				if (command == gameData.exitCommand) {
					exitApp();
					return;
				}

				return;
			}

			if (displayable == mainCanvas) {
				// canvas commands are handled like the matching keys
				if (command == gameData.selectCommand) {
					onKeyPressed(Canvas.FIRE);
					return;
				}

				// Command types are checked before the command itself: OK-type acts as key -6 and
				// BACK-type as -7, so only commands of other types reach the checks below.
				if (command.getCommandType() == Command.OK) {
					onKeyPressed(-6);
					return;
				}

				if (command.getCommandType() == Command.BACK) {
					onKeyPressed(-7);
					return;
				}

				if (displayable == mainCanvas) {
					if (command == gameData.menuCommand) {
						showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
								4, true);
						return;
					}

					System.out.println((new StringBuffer()).append("Fucker ")
							.append(engine.screenType).toString());

					// Remaining canvas commands by screen: on 6, Back first leaves the detail edit
					// and only then the menu; on 8 any command returns to the help topics at the
					// current topic; 3 and the default case go to the main menu.
					switch (engine.screenType) {
					default:
						if (command == gameData.menuCommand
								|| command == gameData.backCommand
								|| command == gameData.continueCommand) {
							showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
									4, true);
							return;
						}

						break;

					case 6:
						if (command == gameData.backCommand) {
							if (!engine.showDetail) {
								showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
										4, true);
								return;
							}

							engine.showDetail = false;
							return;
						}
						break;

					case 7:
						if (command == gameData.backCommand) {
							showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
									4, true);
							return;
						}
						break;

					case 8:
						showMenu(gameData.helpTopics, engine.selectedIndex,
								11, true);
						return;

					case 3:
						showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
								4, true);
						return;
					}
				}

				return;
			}

			// Row 0 opens the smiley categories and any other row the txtSpeak groups; Menu frees
			// both viewers before going back.
			if (displayable == dictionaryMenu) {
				if (command == gameData.menuCommand) {
					smileyView = null;
					txtSpeakView = null;
					System.gc();
					showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
							4, true);
					return;
				}

				if (command == gameData.selectCommand
						|| command == List.SELECT_COMMAND) {
					int j = ((List) displayable).getSelectedIndex();

					if (j == 0) {
						ToolScreen.workerThread = null;
						display.setCurrent(smileyList);
					} else {
						ToolScreen.workerThread = null;
						display.setCurrent(txtSpeakList);
					}
				}

				return;
			}

			// Selecting row k loads /txtspeak/k.txt into a new viewer titled with the row text;
			// any other command frees the viewer and returns to the dictionary menu.
			if (displayable == txtSpeakList) {
				if (command == gameData.selectCommand
						|| command == List.SELECT_COMMAND) {
					int k = ((List) displayable).getSelectedIndex();
					String s2 = ((List) displayable).getString(k);
					txtSpeakView = new TextViewer("TxtSpeak", List.IMPLICIT);
					txtSpeakView.owner = this;
					txtSpeakView.load((new StringBuffer())
							.append("/txtspeak/").append(k).append(".txt")
							.toString());
					txtSpeakView.setTitle((new StringBuffer())
							.append("txtSpeak - ").append(s2).toString());
					return;
				}

				txtSpeakView = null;
				System.gc();
				display.setCurrent(dictionaryMenu);
				return;
			}

			if (displayable == smileyList) {
				if (command == gameData.selectCommand
						|| command == List.SELECT_COMMAND) {
					int l = ((List) displayable).getSelectedIndex();
					String s3 = ((List) displayable).getString(l);
					smileyView = new TextViewer("Smileys", List.IMPLICIT);
					smileyView.owner = this;
					smileyView.load((new StringBuffer())
							.append("/smileys/").append(l).append(".txt")
							.toString());
					smileyView.setTitle((new StringBuffer())
							.append("Smileys - ").append(s3).toString());
					return;
				}

				smileyView = null;
				System.gc();
				display.setCurrent(dictionaryMenu);
				return;
			}

			// Back returns to the category list; any other command puts the viewer's createItem
			// result on a new result form.
			if (displayable == smileyView) {
				if (command == gameData.backCommand) {
					display.setCurrent(smileyList);
					return;
				}

				resultForm = new Form("Smileys");
				resultForm.append(smileyView.createItem());
				resultForm.addCommand(gameData.backCommand);
				resultForm.setCommandListener(this);
				display.setCurrent(resultForm);
				return;
			}

			if (displayable == txtSpeakView) {
				if (command == gameData.backCommand) {
					display.setCurrent(txtSpeakList);
					return;
				}

				resultForm = new Form("Txtspeak");
				resultForm.append(txtSpeakView.createItem());
				resultForm.addCommand(gameData.backCommand);
				resultForm.setCommandListener(this);
				display.setCurrent(resultForm);
				return;
			}

			// The result form has only Back; its title decides which viewer to return to.
			if (displayable == resultForm) {
				if (resultForm.getTitle().equals("Smileys")) {
					display.setCurrent(smileyView);
				} else {
					display.setCurrent(txtSpeakView);
				}

				return;
			}

			// Add opens the new-birthday form and View the list for the selected day; any other
			// command goes to the main menu.
			if (displayable == datePicker) {
				if (command == gameData.addCommand) {
					showNewBirthday(datePicker.getSelectedDate());
					return;
				}

				if (command == gameData.viewCommand) {
					showBirthdayList(datePicker.getSelectedDate());
					return;
				}

				showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
						4, true);
				return;
			}

			// Back or Cancel from forms and lists. Birthday screens (9, and 23 while editing)
			// return to the refreshed picker and reset to 9; the clock (7) is shown again; the
			// delay form on screen 6 returns to the effect menu; anything else goes to the main
			// menu canvas.
			if (command == gameData.backCommand
					|| command == gameData.cancelCommand) {
				if (engine.screenType == 9
						|| engine.screenType == 23) {
					engine.screenType = 9;
					datePicker.refresh();
					display.setCurrent(datePicker);
				} else if (engine.screenType == 7) {
					showClock();
				} else if (engine.screenType == 6
						&& displayable == currentForm) {
					currentForm = null;
					showMenu(gameData.effectNames, 0, 6, false);
					display.setCurrent(mainCanvas);
				} else {
					if (display.getCurrent() != mainCanvas) {
						display.setCurrent(mainCanvas);
					}

					engine.setScreen(4);
				}

				return;
			}

			// On the clock screen, Select on the group list is passed on as FIRE, which opens that
			// group's cities. Select on a city list stores the group and the chosen city for clock
			// row selectedIndex.
			if (command == gameData.selectCommand) {
				if (engine.screenType == 7
						&& currentList != null) {
					if (currentList.getString(0).equals(
							gameData.keyLetters[0])) {
						onKeyPressed(Canvas.FIRE);
						return;
					}

					gameData.timezoneRows[engine.selectedIndex][3] = cityGroup;
					gameData.loadTimezone(engine.selectedIndex, currentList
							.getSelectedIndex(), true);
					currentList = null;
					System.gc();
				} else {
					showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
							4, true);
				}

				return;
			}

			// Three forms share Save and are told apart by screenType: 9 adds a birthday, 23
			// replaces one, and 6 starts a delayed vibration.
			if (command == gameData.saveCommand) {
				if (engine.screenType == 9) {
					String s = ((TextField) currentForm.get(1)).getString();

					// An empty name is replaced by "Friend" and the form stays up; a second Save
					// stores it.
					if (s.length() < 1) {
						((TextField) currentForm.get(1)).setString("Friend");
						return;
					}

					datePicker.confirm();
					int ai[] = datePicker.getSelectedDate();
					// Choice index 0 is Yes and 1 is No; the index is stored as given.
					int i1 = ((ChoiceGroup) currentForm.get(2))
							.getSelectedIndex();
					logMessage((new StringBuffer()).append("")
							.append(i1).toString());
					gameData.addEntry(ai, s, i1);
					showDatePicker();
					datePicker.refresh();
					return;
				}

				if (engine.screenType == 23) {
					datePicker.confirm();
					int ai1[] = datePicker.getSelectedDate();
					String s1 = ((TextField) currentForm.get(1)).getString();
					int j1 = ((ChoiceGroup) currentForm.get(2))
							.getSelectedIndex();
					logMessage((new StringBuffer()).append("")
							.append(j1).toString());
					// currentList is still the birthday list here because editBirthday opened the
					// form without replacing it; its selected row maps through birthdayIndices to
					// the entry being replaced.
					int l1 = ((Integer) birthdayIndices
							.elementAt(currentList.getSelectedIndex()))
							.intValue();
					gameData.replaceEntry(l1, ai1, s1, j1);
					engine.screenType = 9;
					showBirthdayList(ai1);
					return;
				}

				if (displayable == currentForm
						&& engine.screenType == 6) {
					// The field takes at most two numeric digits, so 0 to 99 minutes. An empty
					// field makes parseInt throw, and the outer catch logs it.
					int i = Integer
							.parseInt(((TextField) currentForm.get(0))
									.getString());
					currentForm = null;
					// massageIndex holds the effect chosen before the delay form, because
					// selectMassage returned before storing the delay item's own index.
					selectMassage(massageIndex, massageIndex != gameData.massagerPresets.length - 1);
					// the entered value is in minutes
					engine.startTime = System.currentTimeMillis() + i * 60000;
					// With 5 entered, startTime lies 300000 ms after now.
					engine.delayActive = true;
					mainCanvas.addCommand(gameData.setupCommand);
					mainCanvas.addCommand(gameData.menuCommand);
					display.setCurrent(mainCanvas);
				}

				return;
			}

			// Delete finds the entry by its shown name and the picker date rather than through
			// birthdayIndices, then rebuilds the list for that date.
			if (command == gameData.deleteCommand) {
				if (engine.screenType == 9
						&& displayable == currentList) {
					String s1 = currentList.getString(currentList
							.getSelectedIndex());
					logMessage((new StringBuffer()).append(s1).append(
							" wird gel\366scht").toString());
					int ai2[] = datePicker.getSelectedDate();
					gameData.removeEntry(s1, ai2);
					showBirthdayList(ai2);
				}

				return;
			}

			if (command == gameData.editCommand) {
				if (engine.screenType == 9
						&& displayable == currentList) {
					editBirthday(currentList.getSelectedIndex());
				}

				return;
			}

			if (command == gameData.cancelCommand) {
				if (engine.screenType == 9) {
					showDatePicker();
				}

				return;
			}

			// SELECT_COMMAND comes from choosing an item in an implicit list. On the birthday list
			// it opens the edit form, on clock lists it acts like Select, and elsewhere it goes to
			// the main menu.
			if (command == List.SELECT_COMMAND) {
				if (engine.screenType == 9
						&& displayable == currentList) {
					editBirthday(currentList.getSelectedIndex());
				} else if (engine.screenType == 7
						&& currentList != null) {
					if (currentList.getString(0).equals(
							gameData.keyLetters[0])) {
						onKeyPressed(Canvas.FIRE);
						return;
					}

					gameData.timezoneRows[engine.selectedIndex][3] = cityGroup;
					gameData.loadTimezone(engine.selectedIndex, currentList
							.getSelectedIndex(), true);
					currentList = null;
					System.gc();
				} else {
					showMenu(gameData.mainMenuItems, gameData.mainMenuIndex,
							4, true);
				}

				return;
			}
		} catch (Exception exception) {
			logMessage((new StringBuffer()).append("commandListenerException: ")
					.append(exception).toString());
		}
	}

	/**
	 * Handles canvas keys and the key codes commandAction forwards. # exits from every screen, and
	 * -7 exits when the engine title reads exit in any letter case. Otherwise the action depends
	 * on engine.screenType; cases that break out of the switch (12 and 15 on -7, 42 on any key)
	 * reach the main menu call at the end.
	 */
	public final void onKeyPressed(int i) {
		System.out.println((new StringBuffer()).append("keyDown()=").append(i)
				.toString());

		if (i == -7 && engine.title != null && engine.title.toLowerCase().equals("exit")) {
			exitApp();
			return;
		}

		if (i == Canvas.KEY_POUND) {
			exitApp();
			return;
		}

		System.out.println((new StringBuffer()).append("Screen: ").append(
				engine.screenType).toString());

		switch (engine.screenType) {
		// Effect running: -6 stops it and opens the effect list; -7 stops it and returns to the
		// main menu.
		case 0:
			if (i == -6) {
				vibrator.stop();
				showMenu(gameData.effectNames, 0, 6, false);
				return;
			}

			if (i == -7) {
				vibrator.stop();
				showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
				return;
			}

			return;

		// Light running: -6 opens the torch menu; -7 turns the light off, releases the vibrator
		// and returns to the main menu.
		case 1:
			if (i == -6) {
				showTorchMenu();
				return;
			}

			if (i == -7) {
				vibrator.stopLight();
				vibrator.release();
				showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
				return;
			}

			return;

		case 3:
			if (i == Canvas.UP) {
				scrollText(-1);
				return;
			}

			if (i == Canvas.DOWN) {
				scrollText(1);
				return;
			}

			if (i == -7) {
				showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
				return;
			}

			return;

		case 4:
			// main menu
			if (i == Canvas.UP) {
				moveCursor(-1);
				return;
			}

			if (i == Canvas.DOWN) {
				moveCursor(1);
				return;
			}

			if (i != Canvas.FIRE && i != -6) {
				if (i == -7) {
					exitApp();
					return;
				}

				return;
			}

			// The chosen item is remembered so that later returns to the main menu highlight it
			// again.
			gameData.mainMenuIndex = engine.selectedIndex;

			// Items by position: 0 birthdays, 1 vibration effects, 2 openCodeSafe, 3 dictionary, 4
			// help topics, 5 about text, 6 torch light, 7 world clock, 8 exit.
			switch (engine.selectedIndex) {
			case 0:
				showDatePicker();
				return;

			case 1:
				showMenu(gameData.effectNames, 0, 6, false);
				return;

			case 2:
				openCodeSafe();
				return;

			case 3:
				ToolScreen.workerThread = null;
				display.setCurrent(dictionaryMenu);
				return;

			case 4:
				showMenu(gameData.helpTopics, 0, 11, false);
				return;

			case 5:
				showTextScreen("The Mobile Survival kit is brought to you by Example Studio. % % For further information visit our website at www.examplestudio.example or send an email to info@examplestudio.example",
						3);
				return;

			case 6:
				showTorchLight();
				return;

			case 7:
				showClock();
				return;

			case 8:
				exitApp();
				break;

			default:
				break;
			}

			return;

		case 5: {
			// splash screen: show the upcoming birthdays, if any
			if (i != -6 && i != Canvas.FIRE) {
				return;
			}

			// The loading screen may still exist here; it is stopped once and dropped.
			if (loadingScreen != null) {
				loadingScreen.stop();
				loadingScreen = null;
			}

			gameData.screenImage = null;

			try {
				gameData.headerImage = Image.createImage("/header.png");
			} catch (Exception _ex) {
			}

			// birthdayIndices still holds the String[] entries found by run(); it is nulled once
			// read, so the upcoming list is shown only this once.
			Vector vector = birthdayIndices;

			if (vector.size() > 0) {
				Calendar calendar1 = Calendar.getInstance();
				int day = calendar1.get(Calendar.DAY_OF_MONTH);
				// Day and month are zero-padded, with the month shifted from zero-based;
				// substring(2, 4) keeps the last two digits of a four-digit year.
				int month = calendar1.get(Calendar.MONTH) + 1;
				String year = (new StringBuffer()).append("")
						.append(calendar1.get(Calendar.YEAR)).toString();
				String text = (new StringBuffer())
						.append("current date: ")
						.append(
								day < 10 ? (new StringBuffer())
										.append("0").append(day).toString()
										: (new StringBuffer())
												.append("")
												.append(day).toString())
						.append(".")
						.append(
								month < 10 ? (new StringBuffer())
										.append("0").append(month).toString()
										: (new StringBuffer())
												.append("")
												.append(month).toString())
						.append(".")
						.append(year.substring(2, 4))
						.append(" % % ")
						.append("Next Birthdays:")
						.append(" % % ")
						.toString();
				birthdayIndices = null;

				// Each line shows element 1, a dash, then element 0, and ends with a " % "
				// separator like the header.
				for (int j2 = 0; j2 < vector.size(); j2++) {
					String birthday[] = (String[]) vector.elementAt(j2);
					text = (new StringBuffer())
							.append(text)
							.append(birthday[1])
							.append(" - ")
							.append(birthday[0])
							.append(" % ")
							.toString();
				}

				// Screen 42 gets Continue; any key on it then leads to the main menu.
				showTextScreen(text, 42);
				display.setCurrent(mainCanvas);
				return;
			}

			showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
			return;
		}

		// Effect menu, or the custom effect edit when showDetail is set. UP adds 1000 only while
		// delayMs is below 10000 and DOWN subtracts 1000 only while it is above 1000, so a value
		// starting at 3000 stays between 1000 and 10000.
		case 6:
			if (i == Canvas.UP) {
				if (!engine.showDetail) {
					moveCursor(-1);
					return;
				}

				if (engine.delayMs < 10000) {
					engine.delayMs += 1000;
				}

				return;
			}

			if (i == Canvas.DOWN) {
				if (!engine.showDetail) {
					moveCursor(1);
					return;
				}

				if (engine.delayMs > 1000) {
					engine.delayMs -= 1000;
				}

				return;
			}

			if (i != Canvas.FIRE && i != -6) {
				if (i == -7) {
					engine.showDetail = false;
					showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
					return;
				}

				return;
			}

			// The first FIRE stores the period in the last preset row and loads its extra delay
			// for editing. The second stores that value and starts the last row with fromMenu
			// false, which skips the editing branch.
			if (engine.showDetail) {
				if (engine.index == 1) {
					gameData.massagerPresets[gameData.massagerPresets.length - 1][2] = engine.delayMs;
					engine.showDetail = false;
					selectMassage(gameData.massagerPresets.length - 1,
							false);
					return;
				}

				gameData.massagerPresets[gameData.massagerPresets.length - 1][1] = engine.delayMs;
				engine.delayMs = gameData.massagerPresets[gameData.massagerPresets.length - 1][2];
				engine.index = 1;
				return;
			}

			// Outside the edit, delayMs is first loaded with the stored custom period so that
			// editing starts from it; then the chosen effect starts.
			engine.delayMs = gameData.massagerPresets[gameData.massagerPresets.length - 1][1];
			engine.index = 0;
			selectMassage(engine.selectedIndex, true);
			return;

		// Clock rows 0 to 2. FIRE on row 0 while the canvas is shown opens the setup alert. When
		// commandAction forwards FIRE from the group list, the list is current, so that group's
		// cities open; otherwise a new group list is built.
		case 7:
			if (i == Canvas.UP) {
				if (engine.selectedIndex > 0) {
					engine.selectedIndex--;
				}

				return;
			}

			if (i == Canvas.DOWN) {
				if (engine.selectedIndex < 2) {
					engine.selectedIndex++;
				}

				return;
			}

			if (i != Canvas.FIRE && i != -6) {
				if (i == -7) {
					showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
					return;
				}

				return;
			}

			if (display.getCurrent() == mainCanvas
					&& engine.selectedIndex == 0) {
				showClockSetup();
				return;
			}

			if (currentList != null
					&& currentList.getString(0).equals(
							gameData.keyLetters[0])) {
				showCityList(currentList.getSelectedIndex());
				return;
			}

			currentList = new List("World clock settings", List.IMPLICIT,
					gameData.keyLetters, null);
			currentList.addCommand(gameData.selectCommand);
			currentList.addCommand(gameData.backCommand);
			currentList.setCommandListener(this);
			display.setCurrent(currentList);
			return;

		// Help text: arrows scroll, and -7 returns to the topics at the current topic.
		case 8:
			if (i == Canvas.UP) {
				scrollText(-1);
				return;
			}

			if (i == Canvas.DOWN) {
				scrollText(1);
				return;
			}

			if (i == -7) {
				showMenu(gameData.helpTopics, engine.selectedIndex, 11, false);
				return;
			}

			return;

		case 9:
			// -7 shows the date picker again without refreshing it.
			if (i == -7) {
				display.setCurrent(datePicker);
				return;
			}

			return;

		case 10:
			return;

		// Help topics: FIRE or -6 opens the selected topic's text as screen 8.
		case 11:
			if (i == Canvas.UP) {
				moveCursor(-1);
				return;
			}

			if (i == Canvas.DOWN) {
				moveCursor(1);
				return;
			}

			if (i != Canvas.FIRE && i != -6) {
				if (i == -7) {
					showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
					return;
				}

				return;
			}

			showTextScreen(AppData.helpTexts[engine.selectedIndex], 8);
			return;

		// Torch menu: item 0 gives white light with a 31000 ms period, 1 opens the colour picker
		// (screen 14), 2 the style list (screen 15), and 3 toggles club mode between 0 and 2,
		// updating its menu label.
		case 12:
			if (i == Canvas.UP) {
				moveCursor(-1);
				return;
			}

			if (i == Canvas.DOWN) {
				moveCursor(1);
				return;
			}

			if (i != Canvas.FIRE && i != -6) {
				if (i == -7) {
					break;
				}

				return;
			}

			switch (engine.selectedIndex) {
			case 0:
				gameData.torchColor[2] = gameData.torchColor[1] = gameData.torchColor[0] = 255;
				engine.periodMs = 31000;
				showTorchLight();
				return;

			case 1:
				try {
					gameData.screenImage = Image
							.createImage("/colors.png");
				} catch (Exception _ex) {
					gameData.screenImage = null;
				}

				clearCommands();
				mainCanvas.addCommand(gameData.selectCommand);
				gameData.clubMode = 0;
				engine.setScreen(14);
				return;

			case 2:
				showMenu(gameData.styleNames, 0, 15, true);
				return;

			case 3:
				logMessage((new StringBuffer()).append("")
						.append(gameData.clubMode).toString());

				if (gameData.clubMode == 2) {
					gameData.torchMenuItems[3] = "club mode: off";
					gameData.clubMode = 0;
				} else {
					gameData.torchMenuItems[3] = "club mode: on";
					gameData.clubMode = 2;
				}

				clearCommands();
				mainCanvas.addCommand(gameData.setupCommand);
				mainCanvas.addCommand(gameData.menuCommand);
				// setScreen(1) is used directly instead of showTorchLight, so the start time and
				// the vibrator are left as they are.
				engine.setScreen(1);
				break;

			default:
				break;
			}

			return;

		case 13:
			return;

		// Colour picker: the arrows set held flags that onKeyReleased clears, so the engine sees a
		// key as down until it is released. FIRE drops the picker image, so showTorchLight reloads
		// colors.png.
		case 14:
			if (i == Canvas.UP) {
				engine.upPressed = true;
				return;
			}

			if (i == Canvas.DOWN) {
				engine.downPressed = true;
				return;
			}

			if (i == Canvas.LEFT) {
				engine.leftPressed = true;
				return;
			}

			if (i == Canvas.RIGHT) {
				engine.rightPressed = true;
				return;
			}

			if (i != Canvas.FIRE && i != -6) {
				return;
			}

			gameData.screenImage = null;
			showTorchLight();
			return;

		// Style list, with the same UP/DOWN step rules as the custom effect edit.
		case 15:
			if (i == Canvas.UP) {
				if (!engine.showDetail) {
					moveCursor(-1);
					return;
				}

				if (engine.delayMs < 10000) {
					engine.delayMs += 1000;
				}

				return;
			}

			if (i == Canvas.DOWN) {
				if (!engine.showDetail) {
					moveCursor(1);
					return;
				}

				if (engine.delayMs > 1000) {
					engine.delayMs -= 1000;
				}

				return;
			}

			if (i != Canvas.FIRE && i != -6) {
				if (i == -7) {
					break;
				}

				return;
			}

			// the last style is the custom one, edited in two steps
			if (engine.selectedIndex < gameData.styleNames.length - 1) {
				applyTiming(gameData.delayPresets[engine.selectedIndex]);
				showTorchLight();
			} else if (engine.showDetail) {
				if (engine.index == 1) {
					gameData.delayPresets[gameData.delayPresets.length - 1][1] = engine.delayMs;
					engine.showDetail = false;
					applyTiming(gameData.delayPresets[gameData.delayPresets.length - 1]);
					showTorchLight();
				} else {
					gameData.delayPresets[gameData.delayPresets.length - 1][0] = engine.delayMs;
					engine.delayMs = gameData.delayPresets[gameData.delayPresets.length - 1][1];
					engine.index = 1;
				}
			} else {
				engine.delayMs = gameData.delayPresets[gameData.delayPresets.length - 1][0];
				engine.index = 0;
				engine.showDetail = true;
			}

			// lightMode is set to the highlighted style after every FIRE, the edit steps included.
			engine.lightMode = engine.selectedIndex;
			return;

		case 16:
			return;

		case 42:
			break;

		default:
			return;
		}

		showMenu(gameData.mainMenuItems, gameData.mainMenuIndex, 4, true);
	}

	/**
	 * Clears the arrow flags set on screen 14; other keys are ignored.
	 */
	public final void onKeyReleased(int i) {
		System.out.println((new StringBuffer()).append("keyUp()=").append(i)
				.toString());

		if (i == Canvas.UP) {
			engine.upPressed = false;
		} else if (i == Canvas.DOWN) {
			engine.downPressed = false;
		} else if (i == Canvas.LEFT) {
			engine.leftPressed = false;
		} else if (i == Canvas.RIGHT) {
			engine.rightPressed = false;
		}
	}

	/**
	 * Resets the engine's title, text lines and menu labels and removes every shared command from
	 * the canvas, so callers add only the commands the next screen needs. removeCommand ignores
	 * commands that are not present. Any exception, as when gameData or engine is still null, is
	 * swallowed after a console line.
	 */
	public final void clearCommands() {
		try {
			engine.title = null;
			engine.items = null;
			engine.labels = null;
			mainCanvas.removeCommand(gameData.okCommand);
			mainCanvas.removeCommand(gameData.showCommand);
			mainCanvas.removeCommand(gameData.selectCommand);
			mainCanvas.removeCommand(gameData.backCommand);
			mainCanvas.removeCommand(gameData.cancelCommand);
			mainCanvas.removeCommand(gameData.menuCommand);
			mainCanvas.removeCommand(gameData.continueCommand);
			mainCanvas.removeCommand(gameData.exitCommand);
			mainCanvas.removeCommand(gameData.previewCommand);
			mainCanvas.removeCommand(gameData.saveCommand);
			mainCanvas.removeCommand(gameData.setupCommand);
			mainCanvas.removeCommand(gameData.viewCommand);
			mainCanvas.removeCommand(gameData.changeCommand);
			mainCanvas.removeCommand(gameData.addCommand);
			mainCanvas.removeCommand(gameData.deleteCommand);
			mainCanvas.removeCommand(gameData.editCommand);
		} catch (Exception _ex) {
			System.out.println("Mother F*!#er!!");
		}
	}

	/**
	 * Moves the menu highlight by i within 0 to labels.size() - 1, ignoring a move past either
	 * end. scrollOffset gets one line height in the direction of the move before the repaint: -12
	 * for i = -1 with lineHeight 12.
	 */
	private void moveCursor(int i) {
		if (engine.selectedIndex + i < 0
				|| engine.selectedIndex + i > engine.labels.size() - 1) {
			return;
		} else {
			engine.scrollOffset = gameData.lineHeight * i;
			engine.selectedIndex += i;
			mainCanvas.repaint();
			return;
		}
	}

	/**
	 * Moves the first visible text line by i within 0 to items.size() - visibleLines: 20 lines
	 * with 8 visible allow 0 to 12. With fewer lines than fit on screen the upper limit is
	 * negative, so no scroll happens.
	 */
	private void scrollText(int i) {
		if (gameData.firstLine + i < 0
				|| gameData.firstLine + i > engine.items.size()
						- gameData.visibleLines) {
			return;
		} else {
			gameData.firstLine += i;
			return;
		}
	}

	public static void logMessage(Object obj) {
		System.out.println(obj);
	}

	/**
	 * Prepares the app: fills the smiley and keypad names, takes the Display, shows the loading
	 * screen and starts run() on a new thread. The names and display are set before the thread
	 * starts because run() reads them.
	 */
	public void VSERV_BCI_orgApp_Start_000() {
		smileyNames = (new String[] { "Accident", "Animal", "Clothes",
				"Express Yourself", "Fictional", "Food & Drink", "Having Fun",
				"Insults", "Looks", "Misc.", "Nationality", "Not Well",
				"Occupation", "Real", "Religious", "Rock & Pop", "Sad", "Sex",
				"Spice", "Sport" });
		keypadLetters = (new String[] { "ABC", "DEF", "GHI", "JKL", "MNO",
				"PQRS", "TUV", "WXYZ" });
		birthdayIndices = null;
		ready = true;
		currentForm = null;
		currentList = null;
		loadingImage = null;
		cityGroup = 0;
		display = Display.getDisplay(this);

		try {
			// If loading fails, loadingImage stays null.
			loadingImage = Image.createImage("/ui/loading.png");
		} catch (Exception _ex) {
		}

		loadingScreen = new LoadingScreen(this);
		loadingScreen.addCommand(new Command("Exit", Command.EXIT, 0));
		loadingScreen.setCommandListener(this);
		Thread thread = new Thread(this);
		thread.start();
		display.setCurrent(loadingScreen);
	}

	/**
	 * The first call records that startup has begun and passes start-phase options to
	 * VSERV_BCI_CLASS_000.showAtStart. Later calls run only VSERV_BCI_orgApp_Start_001.
	 */
	protected void startApp() {
		if (isStartInstanceRunning) {
			VSERV_BCI_orgApp_Start_001();
			return;
		}

		isStartInstanceRunning = true;
		vservConfigHashTable = new Hashtable();
		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("appId_start", "YOUR_VSERV_APP_ID");
		vservConfigHashTable.put("categoryId", "33");
		vservConfigHashTable.put("viewMandatory_start", "true");
		(new VSERV_BCI_CLASS_000(this, vservConfigHashTable)).showAtStart();
	}
}
