/*
 * Checks the massager's timing by polling vibrator.enabled, which pulse(ms) sets and pulse()
 * clears, and by reading the engine's delay fields. Presets are chosen with phone.choose, the
 * custom one is adjusted with keys, and a restart checks what was kept.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/* The massager's presets, the custom massage and the time delay. */
public class MassagerTest {


	// waits until the vibration is on (or off), and returns when that was
	private static long waitVibration(Main main, boolean on, long limitMs) throws Exception {
		// Polls every 10 ms and fails once limitMs passes; the returned times let callers measure
		// the on and off spans.
		long start = System.currentTimeMillis();
		while (main.vibrator.enabled != on) {
			assertTrue("vibration never turned " + (on ? "on" : "off"), System.currentTimeMillis() - start < limitMs);
			Thread.sleep(10);
		}
		return System.currentTimeMillis();
	}

	@Test
	public void gentleCaressPulsesOneSecondOnOneOffUntilSetup() throws Exception {
		Phone phone = Phone.menu("Massager");
		Main main = phone.main;
		phone.choose(0);
		assertEquals(0, main.engine.screenType);
		long on = waitVibration(main, true, 3000);
		long off = waitVibration(main, false, 2000);
		long onAgain = waitVibration(main, true, 2000);
		// Polling granularity and thread scheduling blur the spans, hence the 400 ms tolerance.
		assertEquals(1000, off - on, 400);
		assertEquals(1000, onAgain - off, 400);
		phone.command("Setup");
		// Setup stops the vibration at once, and it stays off for 2.5 s, longer than one on-off
		// cycle.
		assertFalse(main.vibrator.enabled);
		assertEquals(6, main.engine.screenType);
		Thread.sleep(2500);
		assertFalse(main.vibrator.enabled);
	}

	@Test
	public void risingShortensItsPauses() throws Exception {
		Phone phone = Phone.menu("Massager");
		Main main = phone.main;
		phone.choose(3);
		waitVibration(main, true, 2000);
		waitVibration(main, false, 2000);
		// Preset 3's pause drops from 3000 to 2750 ms after one more cycle, 250 ms per cycle.
		assertEquals(3000, main.engine.extraDelayMs);
		waitVibration(main, true, 4000);
		waitVibration(main, false, 2000);
		assertEquals(2750, main.engine.extraDelayMs);
		phone.command("Menu");
		assertFalse(main.vibrator.enabled);
		assertEquals(4, main.engine.screenType);
	}

	@Test
	public void customDurationAndDelayAreSetInTwoStepsAndKept() throws Exception {
		Phone phone = Phone.menu("Massager");
		Main main = phone.main;
		phone.choose(4);
		assertTrue(main.engine.showDetail);
		// Twelve UP presses stop at 10000 ms and twelve DOWN presses at 1000 ms; FIRE moves from
		// the first value to the second.
		for (int i = 0; i < 12; i++) {
			phone.key(Canvas.UP);
		}
		assertEquals(10000, main.engine.delayMs);
		phone.key(Canvas.FIRE);
		for (int i = 0; i < 12; i++) {
			phone.key(Canvas.DOWN);
		}
		assertEquals(1000, main.engine.delayMs);
		phone.key(Canvas.UP);
		phone.key(Canvas.FIRE);
		assertEquals(0, main.engine.screenType);
		assertEquals(10000, main.engine.periodMs);
		assertEquals(2000, main.engine.extraDelayMs);
		// After '#' and a restart, custom preset 4 keeps 10000 and 2000.
		phone.key('#');

		phone.restart();
		assertEquals(10000, phone.main.gameData.massagerPresets[4][1]);
		assertEquals(2000, phone.main.gameData.massagerPresets[4][2]);
	}

	@Test
	public void timeDelayCountsDownThenRunsTheMassage() throws Exception {
		Phone phone = Phone.menu("Massager");
		Main main = phone.main;
		phone.choose(5);
		Form form = (Form) phone.waitFor("Time Delay");
		// Save with the minutes field left as it stands keeps the form.
		phone.command("Save");
		assertSame(form, phone.current());

		((TextField) form.get(0)).setString("1");
		phone.command("Save");
		assertEquals(0, main.engine.screenType);
		assertTrue(main.engine.delayActive);
		// One minute puts startTime about 60000 ms ahead, within 1 s.
		assertEquals(60000, main.engine.startTime - System.currentTimeMillis(), 1000);
		phone.command("Setup");

		phone.choose(5);
		form = (Form) phone.waitFor("Time Delay");
		((TextField) form.get(0)).setString("0");
		phone.command("Save");
		// on a fresh start, the delay runs Gentle caress
		assertEquals(1000, main.engine.periodMs);
		waitVibration(main, true, 3000);
	}
}
