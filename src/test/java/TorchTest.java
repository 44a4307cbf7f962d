/*
 * Opens the torch light from the main menu, then uses its Setup canvas menu to change the color,
 * set a custom flash and toggle club mode. Each test checks the vibrator's continuous flag, which
 * goes with the light, and the stored color and timings. Some steps call Main's key handlers
 * directly and sleep between press and release, because holding a key takes real time and skips
 * Phone's settle.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/* The torch light, its color, its flash lights and club mode. */
public class TorchTest {


	@Test
	public void lightOnSetupColorAndMenuPutsItOff() throws Exception {
		Phone phone = Phone.menu("torch light");
		Main main = phone.main;
		assertEquals(1, main.engine.screenType);
		assertTrue(main.vibrator.continuous);
		assertArrayEquals(new int[] { 255, 255, 255 }, main.gameData.torchColor);

		phone.command("Setup");
		assertEquals(12, main.engine.screenType);
		phone.choose(1);
		assertEquals(14, main.engine.screenType);
		// Both keys stay held for 1.5 seconds, so the color keeps moving until they are released.
		main.onKeyPressed(Canvas.DOWN);
		main.onKeyPressed(Canvas.RIGHT);
		Thread.sleep(1500);
		main.onKeyReleased(Canvas.DOWN);
		main.onKeyReleased(Canvas.RIGHT);
		// A copy, so that the later comparison after Select is against the color as it was here.
		int[] color = (int[]) main.gameData.torchColor.clone();
		assertFalse(color[0] == 255 && color[1] == 255 && color[2] == 255);
		phone.command("Select");
		assertEquals(1, main.engine.screenType);
		assertArrayEquals(color, main.gameData.torchColor);
		assertTrue(main.vibrator.continuous);

		phone.command("Menu");
		assertEquals(4, main.engine.screenType);
		// The light is given time to go off before the flag is read.
		Thread.sleep(300);
		assertFalse(main.vibrator.continuous);
	}

	@Test
	public void customFlashLightFlashesInItsOwnRhythm() throws Exception {
		Phone phone = Phone.menu("torch light");
		Main main = phone.main;
		phone.command("Setup");
		phone.choose(2);
		assertEquals(15, main.engine.screenType);
		phone.choose(3);
		assertTrue(main.engine.showDetail);
		phone.key(Canvas.FIRE);
		phone.key(Canvas.UP);
		phone.key(Canvas.FIRE);
		assertEquals(1, main.engine.screenType);
		assertEquals(1000, main.engine.periodMs);
		assertEquals(2000, main.engine.extraDelayMs);
		// on for the first value, off for the second
		long start = System.currentTimeMillis();
		while (main.vibrator.continuous && System.currentTimeMillis() - start < 2000) {
			Thread.sleep(10);
		}
		assertFalse(main.vibrator.continuous);
		Thread.sleep(1000);
		assertFalse(main.vibrator.continuous);
		Thread.sleep(1500);
		assertTrue(main.vibrator.continuous);
	}

	@Test
	public void clubModeTurnsOnAndOff() throws Exception {
		Phone phone = Phone.menu("torch light");
		Main main = phone.main;
		phone.command("Setup");
		phone.choose(3);
		assertEquals(1, main.engine.screenType);
		assertEquals("club mode: on", main.gameData.torchMenuItems[3]);
		// Choosing item 3 a second time flips the label back from on to off.
		phone.command("Setup");
		phone.choose(3);
		assertEquals("club mode: off", main.gameData.torchMenuItems[3]);
	}
}
