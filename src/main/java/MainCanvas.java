import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/* The canvas of the kit's own screens: the engine paints it, its keys go to Main. */
public class MainCanvas extends Canvas {
	private Main main;

	public MainCanvas(Main main) {
		this.main = main;
	}

	protected void paint(Graphics g) {
		main.engine.paint(g);
	}

	protected void keyPressed(int keyCode) {
		main.onKeyPressed(toKey(keyCode));
	}

	protected void keyReleased(int keyCode) {
		main.onKeyReleased(toKey(keyCode));
	}

	// the soft keys and '#' come as they are, the others as game actions
	private int toKey(int keyCode) {
		if (keyCode == -6 || keyCode == -7 || keyCode == KEY_POUND) {
			return keyCode;
		}
		try {
			int action = getGameAction(keyCode);
			return action != 0 ? action : keyCode;
		} catch (IllegalArgumentException e) {
			return keyCode;
		}
	}
}
