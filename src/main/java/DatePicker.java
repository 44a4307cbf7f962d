import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The month calendar of the birthday list: the arrows move the selected day
 * (LEFT/RIGHT a day, UP/DOWN a week), a day that holds a birthday is marked,
 * and View is offered while the selected day holds one.
 */
public class DatePicker extends Canvas {
	private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	public String title = "";
	private Main main;
	private FontLoader font;
	private Calendar calendar = Calendar.getInstance();
	// marked[d]: day d of the shown month holds a birthday
	private boolean[] marked = new boolean[32];

	public DatePicker(Main main, FontLoader font) {
		this.main = main;
		this.font = font;
	}

	public void setDate(Date date) {
		calendar.setTime(date);
		// noon, so that whole days can be added across a change of summer time
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		refresh();
	}

	/**
	 * Day of month, zero-based month, year.
	 */
	public int[] getSelectedDate() {
		return new int[] { calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR) };
	}

	// reads the marks of the shown month from the entries again
	public void refresh() {
		int[] date = getSelectedDate();
		for (int day = 1; day < marked.length; day++) {
			// All 31 days are read, even in a shorter month; paint never shows the days past the
			// month's end.
			marked[day] = main.gameData.findEntryName(day, date[1], date[2], 0, true, false) != null;
		}
		showView();
	}

	// an entry is about to be saved for the selected day: mark it
	public void confirm() {
		marked[calendar.get(Calendar.DAY_OF_MONTH)] = true;
		showView();
	}

	public void dispose() {
		font = null;
	}

	private void showView() {
		if (marked[calendar.get(Calendar.DAY_OF_MONTH)]) {
			addCommand(main.gameData.viewCommand);
		} else {
			removeCommand(main.gameData.viewCommand);
		}
		repaint();
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		int days = action == LEFT ? -1 : action == RIGHT ? 1 : action == UP ? -7 : action == DOWN ? 7 : 0;
		if (days != 0) {
			// From noon, a summer-time change moves the hour by one but never the date. The hour
			// is set back to 12 so the next step starts from noon again.
			calendar.setTime(new Date(calendar.getTime().getTime() + days * DAY_MS));
			calendar.set(Calendar.HOUR_OF_DAY, 12);
			refresh();
		}
	}

	protected void paint(Graphics g) {
		// Read once, so a dispose() during painting cannot null the font between the check and its
		// uses.
		FontLoader font = this.font;
		// a paint still queued when the main menu came back
		if (font == null) {
			return;
		}
		int[] date = getSelectedDate();
		int width = getWidth(), lineHeight = font.getHeight() + 4;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, getHeight());
		font.drawString(g, title, width / 2 - font.stringWidth(title) / 2, 2);
		String month = MONTHS[date[1]] + " " + date[2];
		font.drawString(g, month, width / 2 - font.stringWidth(month) / 2, 2 + lineHeight);
		// the weekday of the 1st: step back from the selected day
		int firstColumn = ((calendar.get(Calendar.DAY_OF_WEEK) - 1 - (date[0] - 1)) % 7 + 7) % 7;
		int cellWidth = width / 7, cellHeight = lineHeight + 4, top = 4 + 2 * lineHeight;
		for (int day = 1; day <= daysInMonth(date[1], date[2]); day++) {
			int cell = firstColumn + day - 1;
			int x = cell % 7 * cellWidth, y = top + cell / 7 * cellHeight;
			if (day == date[0]) {
				g.setColor(0xFF0000);
				g.fillRect(x + 1, y, cellWidth - 2, cellHeight - 1);
			}
			if (marked[day]) {
				g.setColor(0xFF0000);
				g.drawRect(x + 2, y + 1, cellWidth - 5, cellHeight - 3);
			}
			String number = String.valueOf(day);
			font.drawString(g, number, x + cellWidth / 2 - font.stringWidth(number) / 2, y + 2);
		}
	}

	private static int daysInMonth(int month, int year) {
		if (month == 1) {
			// Gregorian leap years: 2000 has 29 days in February, 1900 has 28.
			return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ? 29 : 28;
		}
		// Months are zero-based, as Calendar.MONTH gives them: 1 is February, and 3, 5, 8 and 10
		// are April, June, September and November.
		return month == 3 || month == 5 || month == 8 || month == 10 ? 30 : 31;
	}
}
