/*
 * Runs a MIDP screen flow for storing named items whose field values can be encrypted under one
 * global password. The constructor shows a loading animation and hands the rest to run() on a new
 * thread. run() loads stored items, default field values, the logout delay and the stored password
 * hash and hint, builds every screen, then shows either first-time setup or the item list. Every
 * command from every screen goes through handleCommand, which resets the inactivity timer and
 * picks a branch by comparing the source screen and command by identity. A non-empty
 * globalPassword is the logged-in state and the key passed to SafeItem.setKey; screens that need
 * it set pendingAction and returnScreen, open enterPasswordForm, and continue once the entered
 * text hashes to passwordCrc. Changes are written through SafeStorage under the record names
 * "codesafe", "pwdcrc", "pwdhint", "defaults" and "timeout", and logOut clears globalPassword.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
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

public final class CodeSafeController implements Runnable, CommandListener
{
	/**
	 * Owning MIDlet, used to obtain the Display and to call closeCodeSafe from the Close command
	 * or menu entry.
	 */
	private Main midlet;

	/**
	 * Parallel to timeoutIcons and timeoutMillis: index i of timeoutChoice names timeoutMillis[i],
	 * so index 3 ("10 min") saves 600000 ms. All three arrays must keep the same length and order.
	 */
	private static final String[] timeoutLabels = {"1 min", "3 min", "5 min", "10 min", "20 min"};
	/**
	 * Needed because the ChoiceGroup constructor requires a non-null image array to match the
	 * label array's length; the null entries show no image.
	 */
	private static final Image[] timeoutIcons = {null, null, null, null, null};
	private static final int[] timeoutMillis = {60*1000, 3*60*1000, 5*60*1000, 10*60*1000, 20*60*1000};
	
	/**
	 * Parallel to helpTexts: showInstructionTopic reads both arrays with the same list index, so a
	 * title added here needs its text at the same position there.
	 */
	private static final String[] helpTitles = {
			"Startup",
			"Global Password",
			"My Items",
			"View My Items",
			"Default Values",
			"Security Hazards"
	};

	private static final String[] helpTexts = {
			"On startup you need to specify a password to access My Safe, " +
			"this so only you have access to the information within the application. " +
			"You will need to re-enter this password each time you open the " +
			"application in order to view the items in your safe. This password " +
			"is case sensitive, so remember this when you are re-entering it.\n\n" +
			"You will also need to enter a password hint in case you forget " +
			"your password.\n\n" +
			"On startup you will be taken to a list of the items in your safe, " +
			"to get to the options menu select the Options button.\n\n",
			
			"The 'Global Password' menu allows you to view your password hint, " +
			"enter your password or change your password.\n\n" +
			"To change your password you need to enter your current password, " +
			"your new password and your new password hint. Once changed you will " +
			"need to use this new password to access items in your safe.\n\n",
					
			"Each item in the safe is managed in the 'My Items' area. To enter a " +
			"new item select My Items > New. You will be asked to choose a name " +
			"for your new item and which fields your item will consist of, you " +
			"need to select at least one field, and you can have as many as you " +
			"like. This is so you can, for example, store an Account No, Password, " +
			"Sort Code and Keypad Code for a bank account.\n\n" +
			"Once you have selected your fields choose Continue to go on to " +
			"the New Item screen. Here you need to fill in the fields for the " +
			"item, once you are done select Options > Save and the item will be " +
			"stored in the Safe.\n\n" +
			"By unchecking the 'Secure With Password' option you can store the " +
			"item so that is is accessible without entering your global password. " +
			"By default an item is secured with your password.\n\n" +
			"To edit an item you have entered select My Items>Edit and choose the " +
			"item you'd like to edit. To delete an item select My Items > Delete " +
			"and choose the item you'd like to delete.\n\n",
			
			"To view items you have entered into your safe click on the 'View " +
			"My Items' option and select the item you'd like to view.\n\n" +
			"To make sure no-one has access to My Safe, make sure you select " +
			"Exit each time you want to close the application. If " +
			"you have entered your password and leave My Safe inactive it " +
			"will automatically log you out. The logout duration can be changed " +
			"by selecting the 'Settings' option on the options menu.\n\n",

			"If you have common value you enter for an item field you can " +
			"save time by setting it as the default value for that field.\n\n" +
			"For example, you can enter your email address by filling in " +
			"the 'Email' field on the default values page. If will then " +
			"appear in the 'Email' field on any new item you create.\n\n",
			
			"Make sure you do not give your password out to anyone or let " +
			"anyone use your phone.\n\nIf you lose your phone this is a " +
			"security hazard and you must seek appropriate action.\n\n" +
			"If you give your phone away make sure you delete all secure " +
			"information from the phone.\n\n"
	};
	
	/**
	 * Shared Display, switched by every navigation step in this class.
	 */
	public Display display;

	/**
	 * Current screen from the constructor until run() has built the real screens and called
	 * showItemsScreen.
	 */
	private LoadingAnimation loadingScreen;
	
	private Image lockIcon, exitIcon, aboutIcon, helpIcon;
	private Image keyIcon, editIcon, newIcon, deleteIcon;
	private Image keyLockIcon, keyHintIcon, keyNewIcon;
	private Image codeIcon, codeUnlockedIcon, codeUnencryptedIcon, viewCodesIcon;
	private Image defaultsIcon, settingsIcon;
	
	/**
	 * Both alerts use Alert.FOREVER, so the user must dismiss them before the previous screen
	 * comes back.
	 */
	private Alert aboutAlert, incorrectPasswordAlert;
	
	/**
	 * Each command is a single shared instance because handleCommand matches commands by
	 * reference, not by label.
	 */
	private Command closeCommand, continueCommand;
	private Command backCommand, optionsCommand, cancelCommand;
	private Command saveCommand, selectCommand;
	private Command yesCommand, noCommand, okCommand;
	
	/**
	 * myItemsList and itemPickList are rebuilt on every display; the field always holds the latest
	 * instance, and handleCommand compares against that instance.
	 */
	private List mainMenu, myItemsList, itemPickList, itemMenu, fieldSelectList;
	private List globalPasswordMenu, instructionsList;
	private Form emptySafeForm, enterPasswordForm, firstTimeForm, setPasswordForm;
	/**
	 * itemEditForm and itemViewForm are also rebuilt on every use, so handleCommand's identity
	 * checks always refer to the newest form.
	 */
	private Form itemNameForm, itemEditForm, itemViewForm;
	private Form deleteConfirmForm, changePasswordForm, instructionTopicForm;
	private Form loggedOutForm, passwordChangedForm, defaultValuesForm;
	private Form settingsForm, loginSuccessForm;
	
	private TextField loginPasswordField;
	private TextField setupPasswordField, setupConfirmField, setupHintField;
	private TextField itemNameField;
	private TextField currentPasswordField, newPasswordField, confirmNewPasswordField, newHintField;
	/**
	 * Indexed like SafeItem.fieldNames and fieldSelectList rows, so index i means the same field
	 * in the list, the edit form and the stored item.
	 */
	private TextField[] itemValueFields = new TextField[SafeItem.fieldNames.length];
	
	/**
	 * Editing widgets for the defaults screen; their text is copied into defaultValues only when
	 * the defaults form is saved.
	 */
	private TextField[] defaultValueFields = new TextField[SafeItem.fieldNames.length];
	/**
	 * Persisted default for each field. It fills itemValueFields for each new item and is filled
	 * by loadDefaults with "" for any field that cannot be read, so no entry stays null.
	 */
	private String[] defaultValues = new String[SafeItem.fieldNames.length];
	
	/**
	 * secureChoice holds one entry at index 0 and acts as the "secure with password" checkbox on
	 * both the new-item and edit forms.
	 */
	private ChoiceGroup secureChoice, timeoutChoice;
	
	// pendingAction: what to do after login (1 = view item, 2 = item menu, 3 = login confirmation, 4 = default values)
	// itemAction: 0 = new, 1 = edit, 2 = delete
	private int newItemKind, selectedItemIndex, pendingAction, itemAction;
	/**
	 * Screen restored when Cancel is pressed on enterPasswordForm; it is set together with
	 * pendingAction before each login prompt.
	 */
	private Displayable returnScreen;
	
	/**
	 * Ordered SafeItem list. Every item list on screen is built by enumerating this vector, so a
	 * row index is also an index into it until saveItems re-sorts it.
	 */
	private Vector items;
	
	/**
	 * One hasher instance shared by password checks and by every SafeItem this class creates.
	 */
	private PasswordHasher passwordHasher;
	/**
	 * Created in run(); handleCommand resets it on every command and logOut stops it.
	 */
	private InactivityTimer inactivityTimer;
	
	/**
	 * Logout delay in milliseconds. The default of 300000 ms matches timeoutMillis[2]; loadTimeout
	 * and the Settings save overwrite it.
	 */
	public int logoutDelay = 5*60*1000;
	
	/**
	 * Item chosen in itemPickList for edit or delete; edit reads its name and field selection from
	 * here.
	 */
	public SafeItem selectedItem = null;

	/**
	 * An empty globalPassword means logged out. When set, it holds the trimmed plain-text password
	 * used as the item key. passwordHint is shown on request without login.
	 */
	private String globalPassword = "", passwordHint = "";
	/**
	 * Value of passwordHasher.hash for the global password, persisted under "pwdcrc". Login and
	 * password change compare against it.
	 */
	private int passwordCrc = 0;
	
	/**
	 * Set by run() when no stored password record exists; showItemsScreen then sends the user to
	 * first-time setup instead of the item list.
	 */
	private boolean needsSetup = false;
	/**
	 * Gates the System.out tracing of loads, saves and logins.
	 */
	private boolean debugLog = true;
	
	/**
	 * Returns as soon as the loading animation is current; all loading and screen building happens
	 * in run() on a separate thread.
	 */
	public CodeSafeController (Main midlet)
	{
		this.midlet = midlet;
		
		display = Display.getDisplay(midlet);
		
		loadingScreen = new LoadingAnimation("/ui/loading.png", 38, 12, 0xFFFFFF, 3);
		loadingScreen.start();
		
		display.setCurrent(loadingScreen);
		
		// Background thread running run(); the UI is not usable until run() reaches
		// showItemsScreen.
		Thread t = new Thread(this);
		t.start();
	}
	
	/**
	 * Order matters here: icons load before the lists that reference them, stored data loads
	 * before screens that show it, and showItemsScreen runs last so the first real screen sees
	 * needsSetup and items already set.
	 */
	public final void run()
	{
		needsSetup = false;

    	// Empty fallback; loadItems replaces this vector only when a "codesafe" record exists.
    	items = new Vector();
    	passwordHasher = new PasswordHasher();
    	// Started before any screen exists, so the timer is already running when handleCommand
    	// first calls reset().
    	inactivityTimer = new InactivityTimer(this);
    	inactivityTimer.start();
    	
    	// Starts each run logged out with no hash; loadGlobalPassword may then fill passwordCrc
    	// and passwordHint from storage.
    	globalPassword = "";
    	passwordCrc = 0;
    	passwordHint = "";

		// Must come before the List constructions below, which pass these icon fields to append().
		loadIcons();

		loadItems();
		loadDefaults();
		loadTimeout();
		// With no "pwdcrc" record the user is routed to first-time setup.
		if (!loadGlobalPassword()) {
			needsSetup = true;
		}
		
		closeCommand = new Command("Close", Command.EXIT, 0);
		backCommand = new Command("Back", Command.BACK, 0);
		continueCommand = new Command("Continue", Command.SCREEN, 0);
		optionsCommand = new Command("Options", Command.BACK, 0);
		cancelCommand = new Command("Cancel", Command.BACK, 0);
		saveCommand = new Command("Save", Command.SCREEN, 0);
		selectCommand = new Command("Select", Command.SCREEN, 0);
		yesCommand = new Command("Yes", Command.OK, 0);
		noCommand = new Command("No", Command.BACK, 0);
		okCommand = new Command("OK", Command.BACK, 0);

		aboutAlert = new Alert("About MySafe", "This application is brought to you by Northwind Apps.\n\n" +
				"For more information visit www.northwind-apps.example or contact us on mobile@northwind-apps.example", null, AlertType.INFO);
		aboutAlert.setTimeout(Alert.FOREVER);
		
		incorrectPasswordAlert = new Alert("Incorrect Password", "Sorry, the password you entered is incorrect.", null, AlertType.INFO);
		incorrectPasswordAlert.setTimeout(Alert.FOREVER);
		
		// handleCommand dispatches main-menu choices by comparing the trimmed label text, so
		// renaming an entry here needs the same change in the select branch there.
		mainMenu = new List("Main Menu", Choice.IMPLICIT);
		mainMenu.append("Global Password", keyIcon);
		mainMenu.append("My Items", lockIcon);
		mainMenu.append("View My Items", viewCodesIcon);
		mainMenu.append("Close Code Safe", exitIcon);		
		mainMenu.append("Default Values", defaultsIcon);
		mainMenu.append("Settings", settingsIcon);
		mainMenu.append("Instructions", helpIcon);
		mainMenu.append("About", aboutIcon);
		mainMenu.addCommand(selectCommand);
		mainMenu.addCommand(backCommand);
		mainMenu.setCommandListener(this);

		// One login form serves all four pendingAction routes; each caller clears
		// loginPasswordField before showing it.
		enterPasswordForm = new Form("Enter Global Password");
		enterPasswordForm.addCommand(cancelCommand);
		enterPasswordForm.addCommand(continueCommand);
		enterPasswordForm.setCommandListener(this);
		enterPasswordForm.append("Enter your global password below and select 'Continue' to log-in:\n");
		// Maximum of 16 characters, the same upper limit the setup and change-password checks
		// enforce.
		loginPasswordField = new TextField("Password", "", 16, TextField.PASSWORD);
		enterPasswordForm.append(loginPasswordField);
		
		// Shown by showItemsScreen when items is empty; its Options command falls through to the
		// generic branch that opens mainMenu.
		emptySafeForm = new Form("MySafe");
		emptySafeForm.append("You do not currently have any items in your safe.\n\n" +
				"To add a new item select Options > My Items > New and follow the " +
				"on-screen instructions.");
		emptySafeForm.addCommand(optionsCommand);
		emptySafeForm.addCommand(closeCommand);
		emptySafeForm.setCommandListener(this);
		
		// Labels "New", "Edit" and "Delete" are matched as text in handleCommand.
		itemMenu = new List("My Items", Choice.IMPLICIT);
		itemMenu.append("New", newIcon);
		itemMenu.append("Edit", editIcon);
		itemMenu.append("Delete", deleteIcon);
		itemMenu.addCommand(backCommand);
		itemMenu.addCommand(closeCommand);
		itemMenu.addCommand(selectCommand);
		itemMenu.setCommandListener(this);
		
		// Kind passed to every new SafeItem; it is not reassigned anywhere else in this class.
		newItemKind = 0;
		
		defaultValuesForm = new Form("Default Values");
		defaultValuesForm.addCommand(saveCommand);
		defaultValuesForm.addCommand(backCommand);
		defaultValuesForm.setCommandListener(this);
		
		// MULTIPLE list, so a row's checked state is read with isSelected(i), not through the
		// selected-index path used for IMPLICIT lists.
		fieldSelectList = new List("Select Item Fields", Choice.MULTIPLE);
		fieldSelectList.addCommand(backCommand);
		fieldSelectList.addCommand(continueCommand);
		fieldSelectList.addCommand(selectCommand);
		fieldSelectList.setCommandListener(this);
		
		// Builds the three per-field widgets in one pass so index i is the same field in
		// fieldSelectList, itemValueFields and defaultValueFields.
		for (int i = 0; i < SafeItem.fieldNames.length; i++) {
			fieldSelectList.append(" " + SafeItem.fieldNames[i], null);
			itemValueFields[i] = new TextField(SafeItem.fieldNames[i], "", 40, TextField.ANY);
			defaultValueFields[i] = new TextField(SafeItem.fieldNames[i], "", 40, TextField.ANY);
			defaultValuesForm.append(defaultValueFields[i]);
		}
		
		// Limited to 20 characters; validateItemName trims it before checking for duplicates.
		itemNameField = new TextField("Item Name", "", 20, TextField.ANY);
		
		itemNameForm = new Form("Item Name");
		itemNameForm.append("Enter the name for your new item below:\n");
		itemNameForm.append(itemNameField);
		itemNameForm.addCommand(cancelCommand);
		itemNameForm.addCommand(continueCommand);
		itemNameForm.setCommandListener(this);
		
		// Checked by default so a new item is secured unless the user unticks it.
		secureChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		secureChoice.append("Secure with password", null);
		secureChoice.setSelectedIndex(0, true);
		
		// Labels here are also matched as text in the select branch of handleCommand.
		globalPasswordMenu = new List("Global Password", Choice.IMPLICIT);
		globalPasswordMenu.append("Enter Password", keyLockIcon);
		globalPasswordMenu.append("Change Password", keyNewIcon);
		globalPasswordMenu.append("Password Hint", keyHintIcon);
		globalPasswordMenu.addCommand(backCommand);
		globalPasswordMenu.addCommand(selectCommand);
		globalPasswordMenu.setCommandListener(this);
		
		changePasswordForm = new Form("Change Password");
		changePasswordForm.addCommand(backCommand);
		changePasswordForm.addCommand(saveCommand);
		changePasswordForm.addCommand(closeCommand);
		changePasswordForm.setCommandListener(this);
		
		currentPasswordField = new TextField("Current Password", "", 16, TextField.PASSWORD);
		newPasswordField = new TextField("New Password", "", 16, TextField.PASSWORD);
		confirmNewPasswordField = new TextField("Confirm New Password", "", 16, TextField.PASSWORD);
		// Hint allows 80 characters of any text, unlike the masked 16-character password fields
		// above.
		newHintField = new TextField("New Hint", "", 80, TextField.ANY);
		changePasswordForm.append("To change your password enter your current and new password details below:\n");
		changePasswordForm.append(currentPasswordField);
		changePasswordForm.append(newPasswordField);
		changePasswordForm.append(confirmNewPasswordField);
		changePasswordForm.append(newHintField);
		
		// Rows are in helpTitles order, so the selected row index is passed directly to
		// showInstructionTopic.
		instructionsList = new List("Instructions", Choice.IMPLICIT);
		instructionsList.addCommand(backCommand);
		instructionsList.addCommand(selectCommand);
		instructionsList.setCommandListener(this);
		for (int i = 0; i < helpTitles.length; i++) {
			instructionsList.append(helpTitles[i], helpIcon);
		}
		
		// The placeholder at item 0 is replaced through delete(0) and append each time an item is
		// chosen for deletion, so the form always holds exactly one item.
		deleteConfirmForm = new Form("Delete Item");
		deleteConfirmForm.addCommand(yesCommand);
		deleteConfirmForm.addCommand(noCommand);
		deleteConfirmForm.setCommandListener(this);
		deleteConfirmForm.append("Are you sure you want to delete");
		
		// This and the next two forms are one-step confirmations; OK on any of them is handled by
		// a fixed branch in handleCommand.
		loginSuccessForm = new Form("Login Successful");
		loginSuccessForm.append("You have successfull logged-in.");
		loginSuccessForm.addCommand(okCommand);
		loginSuccessForm.setCommandListener(this);
		
		passwordChangedForm = new Form("Change Password");
		passwordChangedForm.append("Your global password has been changed.");
		passwordChangedForm.addCommand(okCommand);
		passwordChangedForm.setCommandListener(this);
		
		loggedOutForm = new Form("Logged Out");
		loggedOutForm.append("You have been automatically logged out due to inactivity.");
		loggedOutForm.addCommand(okCommand);
		loggedOutForm.setCommandListener(this);
		
		settingsForm = new Form("Settings");
		settingsForm.addCommand(backCommand);
		settingsForm.addCommand(saveCommand);
		settingsForm.setCommandListener(this);
		settingsForm.append("You can change the automatic logout duration below:\n");
		// EXCLUSIVE group built from timeoutLabels; index 0 is a placeholder until the Settings
		// entry selects the index matching logoutDelay.
		timeoutChoice = new ChoiceGroup("Duration", ChoiceGroup.EXCLUSIVE, timeoutLabels, timeoutIcons);
		timeoutChoice.setSelectedIndex(0, true);
		settingsForm.append(timeoutChoice);

		// Replaces the loading screen with setup, the empty notice or the item list.
		showItemsScreen();
	}
	
	/**
	 * All images load in one try block, so a failure at any path leaves that icon and every later
	 * one null; List.append and ChoiceGroup accept null images.
	 */
	private void loadIcons ()
	{
		try
		{
			lockIcon = Image.createImage("/codesafe/icons/lock.png");
			keyIcon = Image.createImage("/codesafe/icons/key.png");
			exitIcon = Image.createImage("/codesafe/icons/exit.png");
			helpIcon = Image.createImage("/codesafe/icons/help.png");
			aboutIcon = Image.createImage("/codesafe/icons/about.png");
			editIcon = Image.createImage("/codesafe/icons/edit.png");
			newIcon = Image.createImage("/codesafe/icons/new.png");
			deleteIcon = Image.createImage("/codesafe/icons/delete.png");
			keyLockIcon = Image.createImage("/codesafe/icons/keylock.png");
			keyHintIcon = Image.createImage("/codesafe/icons/keyhint.png");
			keyNewIcon = Image.createImage("/codesafe/icons/keynew.png");
			codeIcon = Image.createImage("/codesafe/icons/code.png");
			codeUnlockedIcon = Image.createImage("/codesafe/icons/code_unlocked.png");
			codeUnencryptedIcon = Image.createImage("/codesafe/icons/code_unencrypted.png");
			viewCodesIcon = Image.createImage("/codesafe/icons/view_codes.png");
			defaultsIcon = Image.createImage("/codesafe/icons/defaults.png");
			settingsIcon = Image.createImage("/codesafe/icons/settings.png");
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Drops icon references and stops the timer. The null check lets this run before run() has
	 * created the timer, or run a second time.
	 */
	public final void release ()
	{
		editIcon = null;
		aboutIcon = null;
		helpIcon = null;
		exitIcon = null;
		keyIcon = null;
		lockIcon = null;
		codeIcon = null;
		keyNewIcon = null;
		keyHintIcon = null;
		keyLockIcon = null;
		deleteIcon = null;
		newIcon = null;
		settingsIcon = null;
		defaultsIcon = null;
		viewCodesIcon = null;
		codeUnencryptedIcon = null;
		codeUnlockedIcon = null;
		
		if (inactivityTimer != null) {
			inactivityTimer.stop();
			inactivityTimer = null;
		}
	}

	/**
	 * LCDUI callback for every screen that registered this controller; all handling is in
	 * handleCommand.
	 */
	public final void commandAction (Command c, Displayable d)
	{
		handleCommand(c, d);
	}

	/**
	 * Branches on the source screen first and the command second, in an else-if chain.
	 * Screen-specific branches come before the generic back/options/select branches, so a screen
	 * with its own branch never reaches those. Any unmatched command leaves the display unchanged.
	 */
	private void handleCommand (Command c, Displayable d)
	{
		// Every user command, even one that matches no branch, counts as activity for the
		// auto-logout timer.
		inactivityTimer.reset();
		
		// Checked before any screen branch, so Close exits from any screen that carries it,
		// including setup.
		if (c == closeCommand) {
			midlet.closeCodeSafe();
			return;
		}
		
		// First-time setup: Continue on the intro form opens the password form. Continue on the
		// password form saves only when validateSetupPassword passes; otherwise that method has
		// already shown an alert.
		if (d == firstTimeForm || d == setPasswordForm) {
			
			if (c == continueCommand && d == firstTimeForm) {				
				display.setCurrent(setPasswordForm);
				return;
			}
			
			else if (c == continueCommand && d == setPasswordForm && validateSetupPassword()) {
				
				// Setup also logs the user in: globalPassword is set to the new password, and only
				// its hash and the hint are persisted.
				needsSetup = false;

				globalPassword = setupPasswordField.getString().trim();
				passwordCrc = passwordHasher.hash(globalPassword);
				passwordHint = setupHintField.getString();
				saveGlobalPassword();

				showItemsScreen();
				return;
			}
			
		}
		
		else if (d == myItemsList) {
			
			if (c == optionsCommand) {
				
				display.setCurrent(mainMenu);
				return;
			}
			
			else if (c == List.SELECT_COMMAND || c == selectCommand) {
				
				// The row index matches items because showItemList appended rows in items order.
				selectedItemIndex = ((List) d).getSelectedIndex();
				SafeItem item = (SafeItem) items.elementAt(selectedItemIndex);

				// A secured item needs a session key. pendingAction 1 makes a successful login
				// continue to showItemDetails for this same index.
				if (item.isSecure() && globalPassword.length() <= 0) {

					pendingAction = 1;
					returnScreen = myItemsList;
					loginPasswordField.setString("");
					display.setCurrent(enterPasswordForm);

				}
				else {

					showItemDetails(selectedItemIndex);
				}

				return;
			}
		}
		
		else if (d == itemPickList) {
			
			if (c == backCommand) {
				
				display.setCurrent(itemMenu);
				return;
			}
			
			else if (c == List.SELECT_COMMAND || c == selectCommand) {
				
				selectedItemIndex = ((List) d).getSelectedIndex();
				selectedItem = (SafeItem) items.elementAt(selectedItemIndex);
				
				// Delete path: rewrite the confirmation text with the chosen name and ask first.
				if (itemAction == 2) {
					deleteConfirmForm.delete(0);
					deleteConfirmForm.append("Are you sure you want to delete '" + ((List) d).getString(selectedItemIndex).trim() + "'?");
					display.setCurrent(deleteConfirmForm);
				}
				else {
				
					// Edit path: decrypt with the session key so the edit form shows plain values.
					// Edit is reached only through My Items, which requires login.
					if (selectedItem.isSecure() && selectedItem.encrypted) {
						selectedItem.setKey(globalPassword);
						selectedItem.decrypt();
					}
					
					// Mirrors the item's stored field set in the checkbox list so the user can add
					// or remove fields.
					for (int i = 0; i < fieldSelectList.size(); i++) {
						fieldSelectList.setSelectedIndex(i, selectedItem.isFieldSelected(i));
					}
					
					display.setCurrent(fieldSelectList);
				}

				return;
			}
		}
		
		else if (d == deleteConfirmForm) {
			
			if (c == noCommand) {
				
				showItemPicker("Select Item", deleteIcon);
				return;
			}
			
			else if (c == yesCommand) {
				
				SafeItem item = (SafeItem) items.elementAt(selectedItemIndex);
				
				// Vector.removeElement removes the first element equal to item; a failed removal
				// is only logged and nothing is saved.
				if (items.removeElement(item)) {					
					if (debugLog) System.out.println("Removed: " + item.toString());					
					saveItems();
				}
				else {
					if (debugLog) System.out.println("Unable to remove: " + item.toString());
				}
				
				// When the last item is deleted, this goes back to itemMenu instead of showing an
				// empty picker.
				if (items.size() > 0) {
					showItemPicker("Select Item", deleteIcon);
				}
				else {
					display.setCurrent(itemMenu);
				}
				
				return;
			}
		}
		
		else if (d == itemViewForm) {
			
			if (c == backCommand) {
				
				showItemsScreen();
				return;
			}
		}
		
		else if (d == fieldSelectList) {
			
			if (c == backCommand) {
				
				if (itemAction == 1) display.setCurrent(itemPickList);
				else display.setCurrent(itemNameForm);
				return;
			}
			
			else if (c == continueCommand) {
				
				// Continue requires at least one checked field; otherwise an alert is shown and
				// the list stays current.
				boolean noneSelected = true;
				
				for (int i = 0; i < fieldSelectList.size(); i++) {
					if (fieldSelectList.isSelected(i)) {
						noneSelected = false;
						break;
					}
				}
				
				if (noneSelected) {
					showAlert("Select Fields", "You must select at least one field.");
					return;
				}
				
				if (itemAction == 1) {
					showEditItemForm("Edit Item - " + selectedItem.itemName, selectedItem);
				}
				else {
					showNewItemForm("New Item - " + itemNameField.getString());
				}

				return;
			}
		}
		
		else if (d == itemEditForm) {
			
			if (c == backCommand) {
				
				display.setCurrent(fieldSelectList);
				return;
			}
			
			else if (c == saveCommand) {

				SafeItem item = null;
				
				String name;
				// An edit keeps the original name, because the name field is only used by the
				// new-item flow.
				if (itemAction == 1) name = selectedItem.itemName;
				else name = itemNameField.getString().trim();
				
				item = new SafeItem(passwordHasher, newItemKind, name);
				// Key is the current session password; saveItems later encrypts with it when a
				// session exists.
				item.setKey(globalPassword);

				for (int i = 0; i < fieldSelectList.size(); i++) {
					if (fieldSelectList.isSelected(i)) {
						item.setFieldValue(i, itemValueFields[i].getString().trim());
					}
				}
				
				item.secured = secureChoice.isSelected(0);
				
				// Edit replaces the item in place at the picked index; new appends. saveItems then
				// re-sorts by name.
				if (itemAction == 1) items.setElementAt(item, selectedItemIndex);
				else items.addElement(item);
				
				saveItems();

				display.setCurrent(itemMenu);
				return;
			}
		}
		
		else if (d == itemNameForm) {
			
			if (c == backCommand || c == cancelCommand) {
				
				display.setCurrent(itemMenu);
				return;
			}
			
			else if (c == continueCommand && validateItemName()) {
				
				display.setCurrent(fieldSelectList);
				return;
			}
		}
		
		else if (d == defaultValuesForm) {
			
			if (c == backCommand) {
				
				display.setCurrent(mainMenu);
				return;
			}
			
			else {
				
				for (int i = 0; i < SafeItem.fieldNames.length; i++) {
					defaultValues[i] = defaultValueFields[i].getString().trim();
				}
				
				saveDefaults();
				
				display.setCurrent(mainMenu);
				return;
			}
		}
		
		else if (d == enterPasswordForm) {
			
			if (c == cancelCommand) {
				
				display.setCurrent(returnScreen);
				return;
			}
			
			else if (c == continueCommand) {
				
				String enteredPassword = loginPasswordField.getString().trim();
				int enteredCrc = passwordHasher.hash(enteredPassword);
				
				if (passwordCrc != 0 && enteredCrc != passwordCrc) {
					
					display.setCurrent(incorrectPasswordAlert);
					loginPasswordField.setString("");
					
				} else {
				
					// On success the entry becomes the session key. Example: choosing My Items
					// while logged out sets pendingAction 2, so a correct password lands on
					// itemMenu.
					globalPassword = loginPasswordField.getString().trim();
					passwordCrc = passwordHasher.hash(globalPassword);
					if (debugLog) System.out.println("Successfully logged in");
					
					// Every path that opens enterPasswordForm sets pendingAction to 1, 2, 3 or 4
					// first, so one of these branches runs.
					if (pendingAction == 1) {
						showItemDetails(selectedItemIndex);
					}
					else if (pendingAction == 2) {
						display.setCurrent(itemMenu);
					}
					else if (pendingAction == 3) {
						display.setCurrent(loginSuccessForm);
					}
					else if (pendingAction == 4) {
						display.setCurrent(defaultValuesForm);
					}

				}
				
				return;
			}
		}
		
		else if (d == changePasswordForm) {
			
			if (c == backCommand) {
				
				display.setCurrent(globalPasswordMenu);
				return;
			}
			
			else if (c == saveCommand) {
				
				if (validatePasswordChange()) {										
					
					String currentPassword = currentPasswordField.getString().trim();
					String newPassword = newPasswordField.getString().trim();
					String hint = newHintField.getString().trim();
					
					// Uses the verified current password as the decryption key, so re-keying works
					// even if the user was not logged in.
					globalPassword = currentPassword;
					
					// re-key every item: decrypt with the old password, encrypt with the new one
					int ptr = 0;
					// Each secured item is decrypted with the old key and encrypted with the new
					// one. setElementAt with the running index writes each item back to its own
					// position.
					Enumeration enumeration = items.elements();
					while (enumeration.hasMoreElements()) {
						
						SafeItem item = (SafeItem) enumeration.nextElement();
						
						item.setKey(globalPassword);
						if (item.isSecure()) item.decrypt();
						item.setKey(newPassword);
						if (item.isSecure()) item.encrypt();
						
						items.setElementAt(item, ptr++);
					}

					// The new password becomes the session key, and its hash and hint are
					// persisted before the re-keyed items are saved.
					globalPassword = newPassword;
					passwordHint = hint;
					passwordCrc = passwordHasher.hash(newPassword);
					saveGlobalPassword();
					
					saveItems();

					display.setCurrent(passwordChangedForm);
					return;

				}
				
			}
		}
		
		else if (d == passwordChangedForm || d == loginSuccessForm) {
			
			display.setCurrent(globalPasswordMenu);
			return;
		}

		else if (d == loggedOutForm) {
			
			display.setCurrent(mainMenu);
			return;
		}
				
		else if (d == instructionsList) {			
			if (c == backCommand) {
				display.setCurrent(mainMenu);
				return;
			}
			else if (c == List.SELECT_COMMAND || c == selectCommand) {
				showInstructionTopic(((List) d).getSelectedIndex());
				return;
			}
		}
		
		else if (d == instructionTopicForm) {
			
			if (c == backCommand) {
				
				display.setCurrent(instructionsList);
				return;
			}
		}

		else if (c == backCommand && d == mainMenu) {
			
			showItemsScreen();
			return;
		}
		
		else if (c == backCommand || c == optionsCommand) {
			
			display.setCurrent(mainMenu);
			return;
		}
		
		else if (c == List.SELECT_COMMAND || c == selectCommand) {
			
			int selectedIndex = ((List) d).getSelectedIndex();
			String label = ((List) d).getString(selectedIndex).trim();
			
			if (d == mainMenu) {
				if (label.equals("Global Password")) {
					display.setCurrent(globalPasswordMenu);
					return;
				}
				else if (label.equals("My Items")) {
					
					// My Items needs login; pendingAction 2 resumes at itemMenu after a correct
					// password.
					if (globalPassword.length() <= 0) {
						pendingAction = 2;
						returnScreen = mainMenu;
						loginPasswordField.setString("");
						display.setCurrent(enterPasswordForm);
					}
					else {
						display.setCurrent(itemMenu);
					}
					
					return;
				}
				else if (label.equals("View My Items")) {
					showItemsScreen();
					return;
				}
				else if (label.equals("Default Values")) {
					
					// Fields are filled before the login check, so they are already set when
					// pendingAction 4 shows the form after login.
					for (int i = 0; i < SafeItem.fieldNames.length; i++) {
						defaultValueFields[i].setString(defaultValues[i]);
					}
					
					if (globalPassword.length() <= 0) {
						pendingAction = 4;
						returnScreen = mainMenu;
						loginPasswordField.setString("");
						display.setCurrent(enterPasswordForm);
					}
					else {
						display.setCurrent(defaultValuesForm);
					}
					
					return;
				}
				else if (label.equals("Instructions")) {
					display.setCurrent(instructionsList);
					return;
				}
				else if (label.equals("About")) {
					display.setCurrent(aboutAlert);
					return;
				}
				else if (label.equals("Close Code Safe")) {
					midlet.closeCodeSafe();
					return;
				}
				else if (label.equals("Settings")) {
					
					// Preselects the entry whose duration equals logoutDelay. If a stored value
					// matches no entry, the previous selection stays.
					for (int i = 0; i < timeoutMillis.length; i++) {
						if (timeoutMillis[i] == logoutDelay) {
							timeoutChoice.setSelectedIndex(i, true);
						}
					}

					display.setCurrent(settingsForm);
					return;
				}
			}
			
			else if (d == globalPasswordMenu) {
				if (label.equals("Enter Password")) {
					
					// Already logged in: nothing to do. Otherwise login resumes at
					// loginSuccessForm through pendingAction 3.
					if (globalPassword.length() > 0) {
						showAlert("Already Logged In", "You are currently logged in.");
					}
					else {
						pendingAction = 3;
						returnScreen = globalPasswordMenu;
						loginPasswordField.setString("");
						display.setCurrent(enterPasswordForm);
					}
					
					return;
				}
				else if (label.equals("Change Password")) {
					// Clears all four fields so no earlier entry remains visible.
					currentPasswordField.setString("");
					newPasswordField.setString("");
					confirmNewPasswordField.setString("");
					newHintField.setString("");
					display.setCurrent(changePasswordForm);
					return;
				}
				else if (label.equals("Password Hint")) {
					// The hint is shown without requiring login.
					showAlert("Password Hint", "Your password hint is: " + passwordHint);
					return;
				}
			}
			
			else if (d == itemMenu) {
				// New: itemAction 0 sends the field list's Back to the name form and Continue to
				// showNewItemForm.
				if (label.equals("New")) {
					
					itemAction = 0;
					resetFieldSelection();
					display.setCurrent(itemNameForm);
					return;
				}
				else if (label.equals("Edit")) {
					// Edit and Delete need at least one item; itemAction 1 or 2 tells the picker
					// branch which path to take.
					if (items.size() > 0) {
						itemAction = 1;
						showItemPicker("Select Item", editIcon);
						return;
					}
					else {
						showAlert("No Items", "Sorry, you do not have any items in your safe.");						
						return;
					}
				}
				else if (label.equals("Delete")) {
					if (items.size() > 0) {
						itemAction = 2;
						showItemPicker("Select Item", deleteIcon);
						return;
					}
					else {
						showAlert("No Items", "Sorry, you do not have any items in your safe.");						
						return;
					}
				}
			}
			
		}
		
		else if (d == settingsForm) {
			
			if (c == backCommand) {
				
				display.setCurrent(mainMenu);
				return;
			}
			
			else if (c == saveCommand) {
				
				// The exclusive choice index maps straight into timeoutMillis, for example index 1
				// gives 180000 ms, and is then persisted.
				logoutDelay = timeoutMillis[timeoutChoice.getSelectedIndex()];
				saveTimeout();
				
				display.setCurrent(mainMenu);
				return;
			}
		}		
	}

	/**
	 * Re-sorts items by name, encrypts each when a session key exists, and writes all items as one
	 * "codesafe" record of length-prefixed entries. Row indices taken before this call may point
	 * at different items afterwards.
	 */
	private void saveItems ()
	{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream nos = new DataOutputStream(baos);
		int recordLen;
		
		// insertion sort by item name
		Vector sortedItems = new Vector();
		
		for (int i = 0; i < items.size(); i++) {
			
			SafeItem item = (SafeItem) items.elementAt(i);
			
			// Insertion sort: an item goes before the first sorted name that is strictly greater,
			// so equal names keep their order. Example: b, a, c gives [b], then [a, b], then [a,
			// b, c].
			if (i == 0) {
				sortedItems.addElement(item);
				continue;
			}
			
			boolean inserted = false;
			
			for (int j = 0; j < sortedItems.size(); j++) {
				
				SafeItem k = (SafeItem) sortedItems.elementAt(j);
				// String.compareTo compares UTF-16 code units, so the order is case-sensitive:
				// "Zebra" sorts before "apple".
				if (k.itemName.compareTo(item.itemName) > 0) {
					inserted = true;
					sortedItems.insertElementAt(item, j);
					break;
				}
			}

			if (!inserted) {
				sortedItems.addElement(item);
			}
		}
		
		// The sorted vector replaces items so later row indices match the saved order.
		items = new Vector();
		for (int i = 0; i < sortedItems.size(); i++) {
			items.addElement(sortedItems.elementAt(i));
		}
		
		Enumeration enumeration = items.elements();
		while (enumeration.hasMoreElements()) {
			SafeItem item = (SafeItem) enumeration.nextElement();
			// Without a session key, items are serialized in whatever state they are currently in.
			if (globalPassword.length() > 0) {
				item.setKey(globalPassword);
				item.encrypt();
			}
			
			byte[] record = item.toBytes();

			try {
				// Each entry is a 4-byte big-endian length followed by that many bytes, which is
				// the layout loadItems reads back.
				nos.writeInt(recordLen=record.length);
				nos.write(record,0,recordLen);
			} catch (java.io.IOException e) { System.out.println(e.toString()); e.printStackTrace(); }
			
			if (debugLog) System.out.println("Saving: " + item.toString());
		}

		// An empty list deletes the record instead of saving zero bytes, so loadItems finds no
		// record next time.
		if (items.size() > 0) {
			SafeStorage.saveBytes(baos.toByteArray(), "codesafe");
		}
		else {
			SafeStorage.deleteBytes("codesafe");
		}
		
		System.gc();
	}

	/**
	 * Only the password hash and the hint are stored; the plain password is never written.
	 */
	private void saveGlobalPassword ()
	{
		SafeStorage.saveInt(passwordCrc, "pwdcrc");
		SafeStorage.saveString(passwordHint, "pwdhint");		
	}

	/**
	 * Writes one writeUTF string per field in fieldNames order; loadDefaults reads the same count
	 * in the same order.
	 */
	private void saveDefaults ()
	{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream nos = new DataOutputStream(baos);
		
		for (int i = 0; i < SafeItem.fieldNames.length; i++) {
			try {
				nos.writeUTF(defaultValues[i]);
			} catch (java.io.IOException e) { e.printStackTrace(); }
		}
		
		SafeStorage.saveBytes(baos.toByteArray(), "defaults");
	}
	
	/**
	 * Reads length-prefixed entries until the byte offset reaches the record size. Example:
	 * entries of 10 and 20 bytes make 38 bytes, with offsets 0, 4, 14, 18, 38. An IOException
	 * stops loading and keeps the items read so far.
	 */
	private boolean loadItems ()
	{		
		if (SafeStorage.exists("codesafe")) {
			
			// Replaces the empty vector from run() only when a stored record exists.
			items = new Vector();

			byte[] find = SafeStorage.loadBytes("codesafe");

			try {

				int total = find.length;
				int offset = 0;
				DataInputStream nis = new DataInputStream(new ByteArrayInputStream(find));

				// records are stored as an int length followed by the record bytes
				while (offset < total) {

					int recordLen = nis.readInt();
					offset += 4;

					byte[] record = new byte[recordLen];
					int i = nis.read(record, 0, recordLen);
					offset += i;

					// Items share this controller's hasher; fromBytes restores each item in its
					// stored state.
					SafeItem item = new SafeItem(passwordHasher);
					item.fromBytes(record);
					
					if (debugLog) System.out.println("Loading: " + item.toString());
					
					items.addElement(item);
				}

			} catch (java.io.IOException e) { System.out.println(e.toString()); e.printStackTrace(); }
			
			return true;
		}
		
		else {
			if (debugLog) System.out.println("No CodeSafe records");
		}
		
		return false;
	}
	
	/**
	 * Returns true when "pwdcrc" exists, which run() uses to clear needsSetup. The hint record is
	 * read under the same condition.
	 */
	private boolean loadGlobalPassword ()
	{
		if (SafeStorage.exists("pwdcrc")) {
			
			byte[] find = SafeStorage.loadBytes("pwdcrc");
			passwordCrc = SafeStorage.loadInt(find);
			
			find = SafeStorage.loadBytes("pwdhint");
			passwordHint = SafeStorage.loadString(find);
			if (debugLog) System.out.println("Global Password CRC: " + passwordCrc + " (" + passwordHint + ")");
			
			return true;
		}
		
		else {
			if (debugLog) System.out.println("Global Password not set");
		}
		
		return false;
	}

	/**
	 * Any exception, including a truncated record partway through, falls through to resetting
	 * every default to "", so a partial read is discarded.
	 */
	private boolean loadDefaults ()
	{
		try {
			if (SafeStorage.exists("defaults")) {

				byte[] find = SafeStorage.loadBytes("defaults");				
				DataInputStream nis = new DataInputStream(new ByteArrayInputStream(find));
				
				for (int i = 0; i < SafeItem.fieldNames.length; i++) {
					defaultValues[i] = nis.readUTF();
				}
				
				return true;
			}
		} catch (Exception e) { e.printStackTrace(); }
		
		for (int i = 0; i < SafeItem.fieldNames.length; i++) {
			defaultValues[i] = "";
		}
		
		if (debugLog) System.out.println("Default values not found");
		return false;
	}

	/**
	 * When no "timeout" record exists or reading fails, logoutDelay keeps its 300000 ms default.
	 */
	private void loadTimeout ()
	{
		try {
			if (SafeStorage.exists("timeout")) {
				byte[] find = SafeStorage.loadBytes("timeout");				
				logoutDelay = SafeStorage.loadInt(find);				
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	private void saveTimeout ()
	{
		try {
			SafeStorage.saveInt(logoutDelay, "timeout");		
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Start screen: setup while no password exists, then the empty notice or the item list
	 * depending on whether items is empty.
	 */
	private void showItemsScreen ()
	{
		if (needsSetup) {
			showFirstTimeSetup();
		}
		else {
			if (items.size() <= 0) {
				display.setCurrent(emptySafeForm);
			}
			else {
				showItemList();
			}
		}
	}
	
	/**
	 * Decrypts with the session key if needed, then lists only the item's selected fields, one
	 * "Name: value" line each. On any exception the trace is printed and the current screen stays.
	 */
	private void showItemDetails (int index)
	{
		try {
			
			SafeItem item = (SafeItem) items.elementAt(index);
			if (item.encrypted) {
				item.setKey(globalPassword);
				item.decrypt();
			}
			
			itemViewForm = new Form(item.itemName);
			itemViewForm.addCommand(backCommand);
			itemViewForm.setCommandListener(this);
			
			String details = "";
			for (int i = 0; i < SafeItem.fieldNames.length; i++) {
				if (item.isFieldSelected(i)) {
					details += SafeItem.fieldNames[i] + ": " + item.getFieldValue(i).trim() + "\n";
				}
			}
			itemViewForm.append(details);
			
			display.setCurrent(itemViewForm);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Each row's icon shows its state: a locked icon when the item is secured and nobody is logged
	 * in, an unlocked icon when secured with a session, and a third icon when the item is not
	 * secured.
	 */
	private void showItemList ()
	{
		myItemsList = new List("MySafe", Choice.IMPLICIT);
		myItemsList.addCommand(optionsCommand);
		myItemsList.addCommand(selectCommand);
		myItemsList.setCommandListener(this);
		
		Enumeration enumeration = items.elements();
		while (enumeration.hasMoreElements()) {
			
			SafeItem item = (SafeItem) enumeration.nextElement();
			if (globalPassword.length() <= 0 && item.isSecure()) {
				myItemsList.append(item.itemName, codeIcon);
			}
			else {
				if (item.isSecure()) {
					myItemsList.append(item.itemName, codeUnlockedIcon);
				}
				else {
					myItemsList.append(item.itemName, codeUnencryptedIcon);
				}
			}
		}
		
		display.setCurrent(myItemsList);
	}
	
	/**
	 * A new list on every call, in items order, so the row index passed back in handleCommand
	 * indexes items directly.
	 */
	private void showItemPicker (String name, Image icon)
	{
		itemPickList = new List(name, Choice.IMPLICIT);
		itemPickList.addCommand(selectCommand);
		itemPickList.addCommand(backCommand);
		itemPickList.setCommandListener(this);
		
		Enumeration enumeration = items.elements();
		while (enumeration.hasMoreElements()) {
			SafeItem item = (SafeItem) enumeration.nextElement();
			itemPickList.append(item.itemName, icon);
		}
		
		display.setCurrent(itemPickList);
	}
	
	/**
	 * The old form is emptied first because an LCDUI Item can belong to only one Form at a time,
	 * and the same TextField and ChoiceGroup objects are appended to the new form.
	 */
	private void showNewItemForm (String name)
	{
		if (itemEditForm != null) {
			while (itemEditForm.size() > 0) {
				itemEditForm.delete(0);
			}
		}
		
		itemEditForm = new Form(name);
		itemEditForm.addCommand(saveCommand);
		itemEditForm.addCommand(backCommand);
		itemEditForm.setCommandListener(this);
		
		for (int i = 0; i < fieldSelectList.size(); i++) {
			if (fieldSelectList.isSelected(i)) {				
				itemEditForm.append(itemValueFields[i]);
			}
		}
		
		itemEditForm.append(secureChoice);
		
		display.setCurrent(itemEditForm);
	}

	/**
	 * Same clearing as showNewItemForm. Each checked field is filled with the item's value, and
	 * the checkbox is set from item.isSecure().
	 */
	private void showEditItemForm (String name, SafeItem item)
	{
		if (itemEditForm != null) {
			while (itemEditForm.size() > 0) {
				itemEditForm.delete(0);
			}
		}
		
		itemEditForm = new Form(name);
		itemEditForm.addCommand(saveCommand);
		itemEditForm.addCommand(backCommand);
		itemEditForm.setCommandListener(this);
		
		for (int i = 0; i < fieldSelectList.size(); i++) {
			if (fieldSelectList.isSelected(i)) {
				itemValueFields[i].setString(item.getFieldValue(i));
				itemEditForm.append(itemValueFields[i]);
			}
		}
		
		secureChoice.setSelectedIndex(0, false);
		if (item.isSecure()) secureChoice.setSelectedIndex(0, true);
		itemEditForm.append(secureChoice);
		
		display.setCurrent(itemEditForm);
	}
	
	/**
	 * Preselects rows 0, 3 and 8 and clears the rest, loads the defaults into the value fields and
	 * empties the name, ready for a new item.
	 */
	private void resetFieldSelection ()
	{
		for (int i = 0; i < fieldSelectList.size(); i++) {
			if (i == 0 || i == 3 || i == 8) {
				fieldSelectList.setSelectedIndex(i, true);
			}
			else {
				fieldSelectList.setSelectedIndex(i, false);
			}
		}
		
		for (int i = 0; i < SafeItem.fieldNames.length; i++) {
			itemValueFields[i].setString(defaultValues[i]);
		}
		
		itemNameField.setString("");
	}
	
	/**
	 * Builds both setup forms fresh each time, so the password, confirm and hint fields start
	 * empty.
	 */
	private void showFirstTimeSetup ()
	{
		firstTimeForm = new Form("First Time");
		firstTimeForm.append("As this is the first time you have used MySafe " +
				"you must first specify a global password that will be used to " +
				"secure your safe.");
		firstTimeForm.addCommand(continueCommand);
		firstTimeForm.addCommand(closeCommand);
		firstTimeForm.setCommandListener(this);
		
		setPasswordForm = new Form("Enter Password");
		setPasswordForm.append("Enter your password below and a password hint. " +
				"If you forget your password you can view your hint again to help " +
				"you remember it.\n");
		
		setupPasswordField = new TextField("Password", "", 16, TextField.PASSWORD);
		setupConfirmField = new TextField("Confirm Password", "", 16, TextField.PASSWORD);
		setupHintField = new TextField("Password Hint", "", 80, TextField.ANY);
		setPasswordForm.append(setupPasswordField);
		setPasswordForm.append(setupConfirmField);
		setPasswordForm.append(setupHintField);
		
		setPasswordForm.addCommand(continueCommand);
		setPasswordForm.addCommand(closeCommand);
		setPasswordForm.setCommandListener(this);
		
		display.setCurrent(firstTimeForm);
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows an alert. Example: "pass"
	 * confirmed with hint "My PASSword" fails the last check, because the lowercased hint contains
	 * "pass".
	 */
	private boolean validateSetupPassword ()
	{
		String password = setupPasswordField.getString().trim();
		String confirm = setupConfirmField.getString().trim();
		String hint = setupHintField.getString().trim();
		
		if (password.length() < 4) {
			showAlert("Error", "Sorry, your password must be at least 4 characters long.");
			return false;
		}
		if (password.length() > 16) {
			showAlert("Error", "Sorry, your password must be at most 16 characters long.");
			return false;
		}
		
		if (!password.equals(confirm)) {			
			showAlert("Error", "Sorry, you must confirm your new password");
			return false;
		}
		
		if (hint.length() <= 0) {			
			showAlert("Error", "Sorry, you must specify a password hint.");
			return false;
		}
		
		if (hint.toLowerCase().indexOf(password.toLowerCase()) != -1) {			
			showAlert("Error", "Sorry, your hint should not contain your password.");
			return false;
		}

		return true;
	}

	/**
	 * setCurrent with a single alert returns to the previously current screen once the user
	 * dismisses it, which keeps failed forms open with their input.
	 */
	private void showAlert (String title, String message)
	{
		Alert alert = new Alert(title, message, null, AlertType.INFO);
		alert.setTimeout(Alert.FOREVER);
		display.setCurrent(alert);
	}
	
	/**
	 * The current password is checked first by hash and cleared on mismatch. The new password then
	 * has to meet the same rules as setup, though the missing-hint check comes before the
	 * confirmation check here.
	 */
	private boolean validatePasswordChange ()
	{
		String currentPassword = currentPasswordField.getString().trim();
		String newPassword = newPasswordField.getString().trim();
		String confirm = confirmNewPasswordField.getString().trim();
		String hint = newHintField.getString().trim();
		
		int enteredCrc = passwordHasher.hash(currentPassword);
		if (passwordCrc != 0 && enteredCrc != passwordCrc) {
			
			display.setCurrent(incorrectPasswordAlert);
			currentPasswordField.setString("");
			return false;
		}

		if (newPassword.length() < 4) {
			showAlert("Error", "Sorry, your password must be at least 4 characters long.");
			return false;
		}
		
		if (newPassword.length() > 16) {
			showAlert("Error", "Sorry, your password must be at most 16 characters long.");
			return false;
		}
		
		if (hint.length() <= 0) {
			showAlert("Error", "Sorry, you must specify a password hint.");
			return false;
		}
		
		if (!newPassword.equals(confirm)) {			
			showAlert("Error", "Sorry, you must confirm your new password");
			return false;
		}
		
		if (hint.toLowerCase().indexOf(newPassword.toLowerCase()) != -1) {			
			showAlert("Error", "Sorry, your hint should not contain your password.");
			return false;
		}
		
		return true;
	}

	/**
	 * Writes the trimmed name back into the field so the saved name has no outer spaces. The
	 * duplicate check ignores case, so "Bank" is refused when "bank" exists.
	 */
	private boolean validateItemName ()
	{
		itemNameField.setString(itemNameField.getString().trim());
		String name = itemNameField.getString().toLowerCase();
		
		if (name.length() <= 0) {
			showAlert("Error", "Sorry, you must include a name for your item.");
			return false;
		}

		Enumeration enumeration = items.elements();
		while (enumeration.hasMoreElements()) {
			SafeItem item = (SafeItem) enumeration.nextElement();
			if (item.itemName.toLowerCase().equals(name)) {
				showAlert("Error", "Sorry, you already have a item with that name");
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * A new form each time, titled and filled from the same index in both help arrays.
	 */
	private void showInstructionTopic (int topicIndex)
	{
		instructionTopicForm = new Form(helpTitles[topicIndex]);
		instructionTopicForm.addCommand(backCommand);
		instructionTopicForm.setCommandListener(this);
		instructionTopicForm.append(helpTexts[topicIndex]);
		display.setCurrent(instructionTopicForm);
	}

	/**
	 * Clears the session key and shows the notice only if someone was logged in. The timer is
	 * stopped in both cases.
	 */
	public final void logOut ()
	{		
		if (globalPassword.length() > 0) {
			globalPassword = "";
			display.setCurrent(loggedOutForm);
		}
		
		inactivityTimer.stop();
	}

	/**
	 * Public entry point that shows the start screen chosen by showItemsScreen.
	 */
	public final void restoreItemsScreen ()
	{
		showItemsScreen();
	}
}
