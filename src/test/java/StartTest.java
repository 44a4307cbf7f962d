/*
 * Each test starts the kit afresh through Phone, with the "mosukit" record store deleted first. It
 * then drives the kit with commands and canvas keys and checks the engine's screen type, selection
 * and data after each step. Every key and command goes through Phone's settle, so each check sees
 * input that is already handled.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/* The start, the main menu, help and about. */
public class StartTest {

	@Test
	public void startShowsTheSplashThenTheMainMenu() throws Exception {
		Phone phone = Phone.start(new String[] { "mosukit" });
		Main main = phone.main;
		assertSame(main.splashScreen, phone.current());
		// Continue leaves the splash for the main canvas, which shows the nine menu labels.
		phone.command("Continue");
		assertSame(main.mainCanvas, phone.current());
		assertEquals(4, main.engine.screenType);
		assertEquals(9, main.engine.labels.size());
		assertNotNull(main.gameData.headerImage);
	}

	@Test
	public void mainMenuMovesWithinItsItemsAndOpensTheSelectedOne() throws Exception {
		Phone phone = Phone.start(new String[] { "mosukit" });
		phone.toMainMenu();
		Main main = phone.main;
		phone.key(Canvas.UP);
		assertEquals(0, main.engine.selectedIndex);
		// Twelve presses, more than the nine labels, must still leave the selection on the exit
		// entry.
		for (int i = 0; i < 12; i++) {
			phone.key(Canvas.DOWN);
		}
		assertEquals("exit", main.engine.labels.elementAt(main.engine.selectedIndex));
		phone.open("textspeak dict.");
		assertSame(main.dictionaryMenu, phone.current());
	}

	@Test
	public void helpTopicScrollsAndGoesBackToTheTopics() throws Exception {
		Phone phone = Phone.menu("help");
		Main main = phone.main;
		assertEquals(11, main.engine.screenType);
		phone.key(Canvas.DOWN);
		phone.key(Canvas.FIRE);
		assertEquals(8, main.engine.screenType);
		// The topic has more lines than fit on screen, so one DOWN scrolls the first shown line
		// from 0 to 1.
		assertTrue(main.engine.items.size() > main.gameData.visibleLines);
		phone.key(Canvas.DOWN);
		assertEquals(1, main.gameData.firstLine);
		phone.command("Back");
		assertEquals(11, main.engine.screenType);
		// Back returns to the topic list with the selection kept on the entry reached by the
		// single DOWN earlier.
		assertEquals(1, main.engine.selectedIndex);
		phone.command("Menu");
		assertEquals(4, main.engine.screenType);
		// a text that ends with a space keeps its last line
		assertEquals("the end", main.engine.wrapText("the end ").lastElement());
	}

	@Test
	public void aboutShowsItsTextAndMenuGoesBack() throws Exception {
		Phone phone = Phone.menu("about");
		Main main = phone.main;
		assertEquals(3, main.engine.screenType);
		// A result above 0 means the text is found, though not at its very start.
		assertTrue(main.engine.items.toString().indexOf("Example Studio") > 0);
		phone.command("Menu");
		assertEquals(4, main.engine.screenType);
	}
}
