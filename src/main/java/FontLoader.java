/*
 * Each character is drawn by clipping to a cell one glyph wide and shifting the whole strip left
 * so the wanted glyph falls in that cell. The caller's clip is restored afterwards. Characters
 * outside CHARS leave a blank cell. If the image failed to load, nothing is drawn and the height
 * reads 0.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* A bitmap font: /ui/<name>.png holds the glyphs of CHARS side by side, each fontSize pixels wide. */
public class FontLoader {
	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	public int spacing = 0;
	public int fontSize = 5;
	private Image image;

	public FontLoader(String name) {
		try {
			image = Image.createImage("/ui/" + name + ".png");
		} catch (Exception e) {
			Main.logMessage("load font " + name + ": " + e);
		}
	}

	public int getHeight() {
		return image == null ? 0 : image.getHeight();
	}

	public int stringWidth(String text) {
		return text.length() * (fontSize + spacing);
	}

	public void drawString(Graphics g, String text, int x, int y) {
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		String upper = text.toUpperCase();
		for (int i = 0; i < upper.length(); i++, x += fontSize + spacing) {
			int glyph = CHARS.indexOf(upper.charAt(i));
			if (glyph < 0 || image == null) {
				continue;
			}
			g.setClip(x, y, fontSize, image.getHeight());
			// For example, glyph 3 with fontSize 5 puts the strip at x - 15, so strip columns 15
			// to 19 land in the clip at x.
			g.drawImage(image, x - glyph * fontSize, y, Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void dispose() {
		image = null;
	}
}
