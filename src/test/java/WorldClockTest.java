/*
 * Opens the world clock, moves among its city rows, and replaces one city through the settings and
 * location lists. It replaces my own city through the alert that row shows. It then restarts the
 * kit, so the checks read the choices back from the record store rather than memory.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

/* The world clock, its cities and my own city. */
public class WorldClockTest {

	@Test
	public void changeACityAndMyOwnAndKeepThem() throws Exception {
		Phone phone = Phone.menu("world clock");
		Main main = phone.main;
		assertEquals(7, main.engine.screenType);
		assertEquals("New York", main.gameData.cityNames[1]);
		phone.key(Canvas.UP);
		assertEquals(0, main.engine.selectedIndex);
		// Three DOWN presses from row 0 end on row 2, not 3.
		phone.key(Canvas.DOWN);
		phone.key(Canvas.DOWN);
		phone.key(Canvas.DOWN);
		assertEquals(2, main.engine.selectedIndex);

		phone.command("Change");
		phone.waitFor("World clock settings");
		phone.select(5);
		List cities = (List) phone.waitFor("Select location");
		assertEquals("Panama City", cities.getString(0));
		// Back from the location list leaves the city unchanged and returns to the canvas.
		phone.command("Back");
		assertSame(main.mainCanvas, phone.current());

		// The selection is already on row 2, so these presses keep it there.
		phone.key(Canvas.DOWN);
		phone.key(Canvas.DOWN);
		phone.command("Change");
		phone.select(5);
		phone.waitFor("Select location");
		phone.select(1);
		assertSame(main.mainCanvas, phone.current());
		assertEquals("Paris", main.gameData.cityNames[2]);
		assertArrayEquals(new int[] { 1, 100, 1, 5 }, main.gameData.timezoneRows[2]);

		// Two UP presses reach row 0, my own city, where Change shows the Clock Setup alert
		// instead of the settings list.
		phone.key(Canvas.UP);
		phone.key(Canvas.UP);
		phone.command("Change");
		assertTrue(phone.current() instanceof Alert);
		assertEquals("Clock Setup", phone.title());
		phone.command("Location");
		phone.waitFor("World clock settings");
		phone.select(6);
		cities = (List) phone.waitFor("Select location");
		assertEquals("Tokyo", cities.getString(4));
		phone.select(4);
		assertEquals("Tokyo", main.gameData.cityNames[0]);
		assertEquals(900, main.gameData.timezoneRows[0][1]);
		phone.command("Menu");
		assertEquals(4, main.engine.screenType);
		phone.key('#');

		// A restart clears the statics and starts a new MIDlet, so these names come from what was
		// stored.
		phone.restart();
		assertEquals("Tokyo", phone.main.gameData.cityNames[0]);
		assertEquals("Paris", phone.main.gameData.cityNames[2]);
		assertEquals("New York", phone.main.gameData.cityNames[1]);
	}
}
