/*
 * Holds the application's state (softkey commands, menu and help strings, massager and delay
 * presets, three world-clock rows and a birthday list) and persists part of it in one record of
 * the "mosukit" record store. load reads that record in exactly the order save writes it: profile
 * name, version, Main's ready flag, status text, custom massage preset, custom delay preset, clock
 * rows, then birthday entries. Birthday entries are dot-separated strings kept in a Vector in
 * month/day order. addEntry and replaceEntry save at once, and each lookup parses the strings
 * afresh. Clock rows are filled from bundled "timezones<group>.txt" resources, and sine and cosine
 * give integer trigonometry scaled by 10000.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class AppData{

	public String profileName="";
	/**
	 * Static, so every AppData instance reads and writes the same status text; load and save
	 * persist it.
	 */
	public static String statusText="";
	public Command okCommand = new Command("Ok", Command.OK, 0);
	public Command showCommand = new Command("Show", Command.OK, 0);
	public Command selectCommand = new Command("Select", Command.OK, 0);
	public Command backCommand = new Command("Back", Command.BACK, 0);
	public Command cancelCommand = new Command("Cancel", Command.BACK, 0);
	public Command menuCommand = new Command("Menu", Command.BACK, 0);
	public Command continueCommand = new Command("Continue", Command.OK, 0);
	public Command exitCommand = new Command("Exit", Command.BACK, 1);
	public Command previewCommand = new Command("Preview", Command.OK, 0);
	public Command saveCommand = new Command("Save", Command.OK, 0);
	public Command setupCommand = new Command("Setup", Command.OK, 0);
	public Command viewCommand = new Command("View", Command.OK, 0);
	public Command changeCommand = new Command("Change", Command.OK, 0);
	public Command addCommand = new Command("Add", Command.OK, 0);
	public Command deleteCommand = new Command("Delete", Command.OK, 0);
	public Command editCommand = new Command("Edit", Command.OK, 0);
	public String[] keyLetters = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV",
			"WXYZ" };
	/**
	 * Lengths of consecutive segments; the constructor turns them into start offsets in
	 * segmentOffsets.
	 */
	public final static int[] segmentLengths = { 8, 8, 8, 8, 8, 8, 8, 8, 4, 8, 8,
			8, 9, 8, 8, 8, 8, 8, 8, 8, 8, 8, 10, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
			8, 8, 8, 4, 4, 4, 4, 7, 8, 8, 8, 9, 4, 6, 6, 9 };
	/**
	 * segmentOffsets[k] is the sum of segmentLengths[0..k-1]: 0, 8, 16 and so on up to 64 at index
	 * 8, then 68 at index 9 because segment 8 is only 4 long.
	 */
	public int[] segmentOffsets;
	public String[] mainMenuItems = { "birthday list", "Massager", "Code safe",
			"textspeak dict.", "help", "about", "torch light", "world clock", "exit" }, effectNames = {
			"Gentle caress", "continuous", "burst", "rising", "custom",
			"time delay" }, helpTopics = { "Massager", "torch light",
			"Code safe", "birthday list", "textspeak dict." }, torchMenuItems = {
			"torch light", "set color", "set flash lights", "club mode: off" };
	public String[] styleNames = { "chilled", "funky", "housy",
			"custom" }, timerLabels = { "vibration duration", "vibration delay",
			"light duration", "light delay" };
	public final static String[] helpTexts = {
			"Use your mobile as a massager. You can select from a number of pre-set massages or you can define your own. To begin a massage simply click the massage type you would like to receive and it will begin. If you select the custom command you can program your own massage by following the on screen instructions. You can also set the massage to begin on a time delay, perfect if you want to 'receive a call' in a meeting, or if you want to set it up for some surprise fun. Simply select the 'Time Delay' option and enter the amount of minutes you want the delay to last for before the massage begins.",
			"Use your mobile as a torch light. To turn the light on simply select 'Torch Light' from the Torch Light menu, you can then change the colour by clicking 'Set Colour' and finding the colour you want. There are also a number of pre-defined Flash Lights, which you can get to from the 'Set Flash Lights' menu, simply choose the one you want to see. Turn 'Club Mode' on for some serious lighting!",
			"Store all your important passwords and data, detailed instructions for use are contained within the code safe itself.",
			"Never miss a birthday again. To add a birthday to the list select the date you want to add, enter the name of the person who's birthday it is, and whether you want to be notified of it and click save. If you enable notification as you start up the application you will be told when the next 5 birthdays in your Birthday list are to make sure you don't forget!",
			"Check out the dictionary of smileys and txtSpeak phrases on your mobile. To find a phrase or smiley simply scroll through the alphabetical list until you find the one you want." };
	/**
	 * Only the last massager row is persisted, through its columns 1 and 2; likewise only the last
	 * delayPresets row is written. Each timezoneRows row is one clock: line index in the resource
	 * file, offset, dst flag and file group, with the matching city in cityNames.
	 */
	public int[][] massagerPresets = { { 300, 1000, 1000 }, { 300, 3000, 0 },
			{ 300, 500, 3000 }, { 300, 999, 1 }, { 300, 1000, 1000 } },
			delayPresets = { { 0, 0 }, { 1000, 1500 }, { 0, 0 }, { 1000, 1000 } },
			timezoneRows = { { 19, 0, 1, 3 }, { 16, -500, 1, 4 }, { 21, 100, 1, 0 } };
	public int[] torchColor = { 255, 255, 255 };
	public int clubMode = 0, lineHeight;
	/**
	 * Each element is a String "day.month.year.name.flag." with a zero-based month
	 * (getUpcomingEntries prints month + 1). Names must not contain '.' or '#', the field and
	 * record separators every parser here relies on.
	 */
	public Vector entries = new Vector();
	public String[] cityNames = { "London", "New York", "Berlin" };
	public int mainMenuIndex = 0, version = 0;
	// sine values scaled by 10000 in steps of 6 degrees
	private static int[] sineTable = { 0, 1045, 2079, 3090, 4067, 5000, 5877,
			6691, 7431, 8090, 8660, 9135, 9510, 9781, 9945, 10000 };
	public Image fontImage, arrowImage, signsImage, screenImage;
	public Image headerImage;
	public Image[] frameImages;
	public int[] patternOffset = { 0, 0 };
	public int firstLine = 0;
	/**
	 * Static, so the Main passed to the most recently constructed AppData is the one load, save
	 * and loadTimezone use.
	 */
	private static Main main;
	public int whiteColor = 0xffffff;
	public int visibleLines = 5;

	public AppData(Main main1) {
		segmentOffsets = new int[segmentLengths.length];
		main = main1;
		int j = 0;
		for (int i = 0; i < segmentLengths.length; i++) {
			segmentOffsets[i] = j;
			j += segmentLengths[i];
		}
	}

	// entries are stored as "day.month.year.name.notify." separated by '#'
	private void parseEntries(String text) {
		// An empty string or a single character means no entries; save writes "" for an empty
		// list.
		if(text.length() <= 1) return;
		// Each pass takes the text from i up to the next '#' and moves i past it, e.g.
		// "1.0.1990.Ann.0.#" yields "1.0.1990.Ann.0." and sets i to the length. Without a final
		// '#', indexOf returns -1 and substring throws, which load's catch absorbs.
		for(int i = 0; i < text.length() - 1;) {
			String entry = text.substring(i, text.indexOf("#", i + 1));
			entries.addElement(entry);
			i = text.indexOf("#", i + 1) + 1;
		}
	}

    /**
     * Inserts before the first stored entry with a later month, or the same month and a later day,
     * so the list stays sorted by month then day regardless of year; equal dates go after existing
     * ones. Example: with 5.2 and 9.3 stored, 1.3 lands at index 1. The whole list is then saved.
     */
    public final void addEntry(int[] date, String name, int notify) {
	    String entry = date[0] + "." + date[1] + "." + date[2] + "." + name + "." + notify + ".";
	    boolean added = false;
	    for(int i = 0; i < entries.size(); i++) {
	        String parse = (String) entries.elementAt(i);
	        int[] savedDate = new int[3];
	        int firstDot = parse.indexOf(".", 0);
	        savedDate[0] = Integer.parseInt(parse.substring(0, firstDot));
	        int secondDot = parse.indexOf(".", firstDot + 1);
	        // indexOf(".", secondDot) returns secondDot itself, so this is exactly the month
	        // field.
	        savedDate[1] = Integer.parseInt(parse.substring(firstDot + 1, parse.indexOf(".", secondDot)));
	        if(date[1] < savedDate[1] || date[1] == savedDate[1] && date[0] < savedDate[0]) {
	            entries.insertElementAt(entry, i);
	            added = true;
	            break;
	        }
	    }
	    // Reached when no stored date is later, including when the list is empty.
	    if(!added) entries.addElement(entry);
	    try {
	        save();
	    } catch (Exception e) {
	        log("saving exception");
	    }
	}

    /**
     * Writes the same format as addEntry and saves; the entry keeps its position, so the month/day
     * order holds only if month and day are unchanged.
     */
    public final void replaceEntry(int index, int[] date, String name, int notify) {
		String entry = date[0] + "." + date[1] + "." + date[2] + "." + name + "." + notify + ".";
		entries.setElementAt(entry, index);
		try {
		    save();
		} catch (Exception e) {
            log("saving exception");
		}
    }

    /**
     * Removes only the first entry whose day, month and name match, then returns. Unlike addEntry
     * and replaceEntry it does not call save.
     */
    public final void removeEntry(String s, int[] date) {
	    // a birthday comes back every year: the year is left out of the match
	    String entry = date[0] + "." + date[1] + "." + s + ".";
	    int entryLength = entry.length();
	    for(int i = 0; i < entries.size(); i++) {
	        String parsed = (String) entries.elementAt(i);
	        // Cuts the year out: "3.4.1990.Ann.0." becomes "3.4.Ann.0.", which is then
	        // prefix-compared with "3.4.Ann."; the key's trailing dot stops "Ann" from matching
	        // "Anna".
	        int yearStart = parsed.indexOf(".", parsed.indexOf(".") + 1) + 1;
	        parsed = parsed.substring(0, yearStart) + parsed.substring(parsed.indexOf(".", yearStart) + 1);
	        try {
	            // A stored string shorter than the key makes substring throw; the catch logs it
	            // and the loop moves on.
	            String parsedSubStr = parsed.substring(0, entryLength);
	            if(!parsedSubStr.equals(entry)) continue;
	            log(parsed + " == " + entry);
	            entries.removeElementAt(i);
	            return;
	        } catch(Exception ex) {
	            log(parsed + " ist kürzer als " + entry);
	        }
	    }
    }

	/**
	 * Scans from index onward and returns on the first entry whose day and month match, and the
	 * year as well unless yearIsRecurring. With noNotifications set, that first match gives its
	 * name only if its flag is "0", otherwise null without looking further. Returns null if
	 * nothing matches.
	 */
	public final String findEntryName(int dayOfMonth, int currentMonth, int currentYear, int index, boolean yearIsRecurring, boolean noNotifications) {
		for(int i = index; i < entries.size(); i++) {
		    String item = (String) entries.elementAt(i);
		    int[] date = new int[3];
		    int firstDot = item.indexOf(".", 0);
		    date[0] = Integer.parseInt(item.substring(0, firstDot));
		    int secondDot = item.indexOf(".", firstDot + 1);
		    date[1] = Integer.parseInt(item.substring(firstDot + 1, item.indexOf(".", secondDot)));
		    int thirdDot = item.indexOf(".", secondDot + 1);
		    date[2] = Integer.parseInt(item.substring(secondDot + 1, thirdDot));
		    String name = item.substring(thirdDot + 1, item.indexOf(".", thirdDot + 1));
		    // The flag is the single character before the final dot.
		    String notify = item.substring(item.length() - 2, item.length() - 1);
		    if(yearIsRecurring) {
		        if(dayOfMonth == date[0] && currentMonth == date[1])
		            if(noNotifications) {
		                if(notify.equals("0")) return name;
		                return null;
		            } else return name;
		    } else if(dayOfMonth == date[0] && currentMonth == date[1] && currentYear == date[2])
		        if(noNotifications) {
		            if(notify.equals("0")) return name;
		            return null;
		        } else return name;
		}
		return null;
	}

	/**
	 * Collects at most five {name, date} pairs of entries flagged "0", from today onward and
	 * wrapping into the new year; it relies on addEntry's month/day order. Example: today day 20,
	 * month 10, entries 5.0 Ann and 25.10 Bob: the first pass adds Bob as "25.11.", the second
	 * adds Ann as "5.1." and stops at Bob.
	 */
	public final Vector getUpcomingEntries(int dayOfMonth, int currentMonth) {
		log("today: " + dayOfMonth + "." + (currentMonth + 1) + ".");
		final Vector upcomingDates = new Vector();
		for(int i = 0; i < entries.size(); i++) {
			try {
				String item = (String) entries.elementAt(i);
				int[] date = new int[3];
				int firstDot = item.indexOf(".", 0);
				date[0] = Integer.parseInt(item.substring(0, firstDot));
				int secondDot = item.indexOf(".", firstDot + 1);
				date[1] = Integer.parseInt(item.substring(firstDot + 1, item.indexOf(".", secondDot)));
				int thirdDot = item.indexOf(".", secondDot + 1);
				date[2] = Integer.parseInt(item.substring(secondDot + 1, thirdDot));
				String name = item.substring(thirdDot + 1, item.indexOf(".", thirdDot + 1));
				String notify = item.substring(item.length() - 2, item.length() - 1);
				log("\"" + notify + "\"");
				// Entries whose flag isn't "0" are skipped in both passes.
				if(!notify.equals("0")) continue;
				if(date[1] >= currentMonth) {
					// Same month but already past; a birthday on today itself is kept.
					if (date[1] == currentMonth && date[0] < dayOfMonth) continue;
					log(name);
					// Day and one-based month are zero-padded, so day 5 of month 0 becomes
					// "05.01.".
					String[] nameAndDate = {name,
							(date[0] < 10 ? "0" + date[0]	: "" + date[0]) + "."
									+ (date[1] + 1 < 10 ? "0" + (date[1] + 1) : ""
									+ (date[1] + 1)) + ".",};
					upcomingDates.addElement(nameAndDate);
					if(upcomingDates.size() >= 5) break;
				}
			} catch(Exception ex) {
				log("read saved list: " + ex);
			}
		}
		// No wrap is needed once five are found or every entry is already listed.
		if (upcomingDates.size() >= 5 || entries.size() <= upcomingDates.size()) {
			return upcomingDates;
		}
		// wrap around to the dates earlier in the year
		for (int j = 0; j < entries.size(); j++) {
			try {
				String entry = (String) entries.elementAt(j);
				int[] date = new int[3];
				int firstDot = entry.indexOf(".", 0);
				date[0] = Integer.parseInt(entry.substring(0, firstDot));
				int secondDot = entry.indexOf(".", firstDot + 1);
				date[1] = Integer.parseInt(entry.substring(firstDot + 1, entry.indexOf(".", secondDot)));
				int thirdDot = entry.indexOf(".", secondDot + 1);
				date[2] = Integer.parseInt(entry.substring(secondDot + 1, thirdDot));
				String name = entry.substring(thirdDot + 1, entry.indexOf(".", thirdDot + 1));
				String notify = entry.substring(entry.length() - 2, entry.length() - 1);
				log("\"" + notify + "\"");
				if(!notify.equals("0")) continue;
				// Since the list is sorted, the first entry on or after today is where the first
				// pass began, so everything from here is already collected.
				if(date[1] > currentMonth) return upcomingDates;
				if(date[1] == currentMonth && date[0] >= dayOfMonth) return upcomingDates;
				log(name);
				// This pass formats without padding, e.g. "5.1.".
				String[] nameAndDate = {name, date[0] + "." + (date[1] + 1) + "."};
				upcomingDates.addElement(nameAndDate);
				if(upcomingDates.size() >= 5) return upcomingDates;
			} catch (Exception ex) {
				log("read saved list: " + ex);
			}
		}
		return upcomingDates;
	}

	/**
	 * Builds an implicit List of location names from "/timezones<group>.txt"; an absent resource
	 * gives an empty list and a read failure gives null.
	 */
	public final List loadTimezones(int group) {
		int currentParse;
		currentParse = 1;
		InputStream inputStream = getClass().getResourceAsStream("/" + "timezones" + group + ".txt");
		int resultExec = -2;
		StringBuffer stringBuffer = new StringBuffer();
		List list = new List("Select location",
				List.IMPLICIT);
		if (inputStream != null) {
			try {
				// only the text before the first ':' of each line is listed
				while ((resultExec = inputStream.read()) != -1) {
					// currentParse is 1 while the name is read and 0 after its ':', so the rest of
					// the line is dropped. A name is appended only at '\r' and '\n' is ignored, so
					// a last line without '\r' is not listed. Each byte becomes one char.
					if (currentParse == 0 || (char) resultExec == '\r' || (char) resultExec == '\n') {
						if ((char) resultExec == '\r') {
							list.append(new String(stringBuffer), null);
							stringBuffer = new StringBuffer();
							currentParse = 1;
						}
					} else if ((char) resultExec == ':') {
						currentParse = 0;
					} else {
						stringBuffer.append((char) resultExec);
					}
				}
				inputStream.close();
			} catch (Exception ex) {
				log("resultExec: " + ex);
				list = null;
			}
		}
		return list;
	}

	/**
	 * Reads line number id, counting from 0 with lines ending at '\r', from the file of group
	 * timezoneRows[i][3], buffering only that line, and stores its city, offset and dst in row i.
	 * display makes Main redraw the clock.
	 */
	public final void loadTimezone(int i, int id, boolean display) {
		int group = timezoneRows[i][3];
		log("idpassed: " + id);
		String city = "";
		InputStream inputStream = getClass().getResourceAsStream("/" + "timezones" + group + ".txt");
		int resultExec = -2;
		int counter = 0;
		int gmt = 0;
		int dst = 0;

		if (inputStream != null) {
			try {
				StringBuffer stringBuffer = new StringBuffer();
				// lines have the form "name:offset:dst#"
				while ((resultExec = inputStream.read()) != -1) {
					if (counter != id || (char) resultExec == '\r' || (char) resultExec == '\n') {
						if ((char) resultExec == '\r') {
							if(counter == id) {
								String timezone = new String(stringBuffer);
								log("loaded: " + timezone);
								// Example: "London:0:1#" gives city "London", gmt 0 and dst 1; the
								// dst digits end at the '#' after the second ':'.
								city = timezone.substring(0, timezone.indexOf(":"));
								gmt = Integer.parseInt(timezone.substring(timezone.indexOf(":") + 1,
										timezone.indexOf(":", timezone.indexOf(":") + 1)));
								dst = Integer.parseInt(timezone.substring(timezone.indexOf(":", timezone.indexOf(":") + 1) + 1,
										timezone.indexOf("#", timezone.indexOf(":", timezone.indexOf(":") + 1) + 1)));
								log("dst: " + dst);
								break;
							} else counter++;
						}
					} else {
						stringBuffer.append((char) resultExec);
					}
				}
				inputStream.close();
			} catch (Exception ex) {
				log("resultExec: " + ex);
			}
		}
		// Written even if the line wasn't found or parsing failed, so unparsed fields stay "" or 0
		// while the id is kept.
		cityNames[i] = city;
		timezoneRows[i][0] = id;
		timezoneRows[i][1] = gmt;
		timezoneRows[i][2] = dst;
		if(display) main.showClock();
	}

	/**
	 * Returns true only when the store had no record, after save writes the defaults. Failures are
	 * logged, not thrown.
	 */
	public final boolean load() throws Exception {
		boolean isFirstRun = false;
		try {
			// Record stores count opens: save reopens and closes this store inside the else
			// branch, and the close below balances this open.
			RecordStore recordStore = RecordStore.openRecordStore("mosukit", true);
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, false);
			if(recordEnumeration.hasNextElement()) {
				// Only record 1 is read; save keeps the whole state in that one record.
				byte record[] = recordStore.getRecord(1);
				ByteArrayInputStream byteInputStream = new ByteArrayInputStream(record);
				DataInputStream dataInputStream = new DataInputStream(byteInputStream);
				profileName = dataInputStream.readUTF();
				version = dataInputStream.readInt();
				main.ready = dataInputStream.readBoolean();
				statusText = dataInputStream.readUTF();
				String massageString = dataInputStream.readUTF();
				int index2 = 0;
				String currentTxt = "";
				// Parses "a:b:" into columns 1 and 2 of the last massager preset; each ':' ends a
				// number, so digits after the last ':' are dropped. Example: "1000:1000:" sets
				// both to 1000.
				for(int i = 0; i < massageString.length(); i++) {
					if(massageString.charAt(i) == ':') {
						massagerPresets[massagerPresets.length - 1][index2 + 1] = Integer.parseInt(currentTxt);
						currentTxt = "";
						index2++;
						continue;
					}
					currentTxt += massageString.charAt(i);
				}
				// the stored custom delay values are skipped
				dataInputStream.readUTF();
				String timezoneString = dataInputStream.readUTF();
				index2 = 0;
				currentTxt = "";
				// Each clock is stored as "id#group:". The '#' sets the line id and the ':' sets
				// the group and then calls loadTimezone, which needs column 3 set to pick the
				// file.
				for(int i = 0; i < timezoneString.length(); i++) {
					if (timezoneString.charAt(i) == '#') {
						timezoneRows[index2][0] = Integer.parseInt(currentTxt);
						currentTxt = "";
						continue;
					}
					if (timezoneString.charAt(i) == ':') {
						timezoneRows[index2][3] = Integer.parseInt(currentTxt);
						loadTimezone(index2, timezoneRows[index2][0], false);
						index2++;
						currentTxt = "";
						continue;
					}
					currentTxt += timezoneString.charAt(i);
				}
				// Must stay the last read, matching save's write order.
				parseEntries(dataInputStream.readUTF());
				dataInputStream.close();
				byteInputStream.close();
				recordEnumeration.destroy();
			} else {
				isFirstRun = true;
				save();
			}
			recordStore.closeRecordStore();
		} catch(Exception ex) {
			log("loadExc: " + ex);
		}
		return isFirstRun;
	}

	/**
	 * Serialises the fields in load's read order into one byte array and stores it as the store's
	 * only record. Exceptions are logged here, so the catch blocks of addEntry and replaceEntry
	 * are not reached by store errors.
	 */
	public final void save() throws Exception {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("mosukit", true);
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
			dataOutputStream.writeUTF(profileName);
			dataOutputStream.writeInt(version);
			dataOutputStream.writeBoolean(main.ready);
			dataOutputStream.writeUTF(statusText);
			// Only columns 1 and 2 of the last preset are stored, as "a:b:".
			dataOutputStream.writeUTF(massagerPresets[massagerPresets.length - 1][1] + ":" + massagerPresets[massagerPresets.length - 1][2] + ":");
			// Fills the delay slot, which load reads and discards.
			dataOutputStream.writeUTF(delayPresets[delayPresets.length - 1][0] + ":" + delayPresets[delayPresets.length - 1][1] + ":");
			log(timezoneRows[0][0] + "#" + timezoneRows[0][3] + ":"
					+ timezoneRows[1][0] + "#" + timezoneRows[1][3] + ":"
					+ timezoneRows[2][0] + "#" + timezoneRows[2][3] + ":");
			// Three rows as "id#group:"; city, offset and dst are not stored but re-read from the
			// resource file on load.
			dataOutputStream.writeUTF(timezoneRows[0][0] + "#" + timezoneRows[0][3] + ":"
					+ timezoneRows[1][0] + "#" + timezoneRows[1][3] + ":"
					+ timezoneRows[2][0] + "#" + timezoneRows[2][3] + ":");
			String entriesString = "";
			// Every entry gets a trailing '#', the terminator parseEntries needs; an empty list
			// writes "".
			for(int i = 0; i < entries.size(); i++)
				entriesString += entries.elementAt(i) + "#";
			dataOutputStream.writeUTF(entriesString);
			byte record[] = byteOutputStream.toByteArray();
			// The first save adds the record, which on a fresh store gets ID 1, the one load
			// reads; later saves overwrite it.
			if (recordStore.getNumRecords() < 1) {
				recordStore.addRecord(record, 0, record.length);
			} else {
				recordStore.setRecord(1, record, 0, record.length);
			}
			dataOutputStream.close();
			byteOutputStream.close();
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			log("saveExc: " + ex);
		}
	}

	// degrees in, sine scaled by 10000 out
	public static int sine(int i) {
		// Angles beyond ±360 are reduced with %, negatives are shifted into 0..360, and the table
		// gives 6-degree steps because i / 6 truncates: sine(45) reads sineTable[7] = 6691.
		int j = 0;
		if(i > 360 || i < -360)
			i %= 360;
		if(i < 0)
			i += 360;
		if(i >= 0 && i <= 90) {
			j = sineTable[i / 6];
		} else if(i > 90 && i <= 180) {
			// The second quadrant mirrors the first: sine(120) = sine(60) = 8660.
			j = sine(180 - i);
		} else if(i > 180 && i <= 270) {
			// The third and fourth quadrants negate the value 180 degrees earlier: sine(300) =
			// -sine(120) = -8660.
			j = -sine(i - 180);
		} else if(i > 270 && i <= 360) {
			j = -sine(i - 180);
		}
		return j;
	}

	/**
	 * Shifts by 90 degrees: cosine(0) = sine(90) = 10000, and cosine(300) = sine(390), reduced to
	 * sine(30) = 5000.
	 */
	public static int cosine(int i) {
		return sine(i + 90);
	}

    /**
     * Every log call in this class goes to Main.logMessage.
     */
    private static void log(Object obj) {
		Main.logMessage(obj);
	}
}
