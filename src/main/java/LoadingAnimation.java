/*
 * Paints an image centred on a filled ground and clipped to one frame, so a horizontal strip shows
 * a single frame at a time. When there is more than one frame, a background thread advances the
 * frame every 150 ms and repaints. The thread field doubles as the run token: start() sets it,
 * stop() clears it, and the loop ends at its next check. showNotify() starts the thread only for
 * more than one frame, and hideNotify() stops it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* A picture on a plain ground: a still one, or a strip of frames animated while it is shown. */
public class LoadingAnimation extends Canvas implements Runnable {
	private Image image;
	private int frameWidth, frameHeight, background, frameCount, frame;
	private Thread thread;

	public LoadingAnimation(String path) {
		this(load(path), 0, 0, 0xFFFFFF, 1);
	}

	public LoadingAnimation(String path, int frameWidth, int frameHeight, int background, int frameCount) {
		this(load(path), frameWidth, frameHeight, background, frameCount);
	}

	protected LoadingAnimation(Image image, int frameWidth, int frameHeight, int background, int frameCount) {
		this.image = image;
		// A frame size of 0 or less means the whole image; the path-only constructor passes 0, 0,
		// so a 40x20 image gives a 40x20 frame.
		this.frameWidth = frameWidth > 0 || image == null ? frameWidth : image.getWidth();
		this.frameHeight = frameHeight > 0 || image == null ? frameHeight : image.getHeight();
		this.background = background;
		this.frameCount = frameCount;
	}

	private static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			// A failed load leaves the image null, and paint then draws only the ground.
			Main.logMessage("load " + path + ": " + e);
			return null;
		}
	}

	// one thread a strip: a caller's start() and showNotify() may both come
	public void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stop() {
		// There is no interrupt: the running thread sees the changed field after its current
		// sleep, at most 150 ms later.
		thread = null;
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			// Wraps the frame index, so with 3 frames it runs 0, 1, 2, 0.
			frame = (frame + 1) % frameCount;
			repaint();
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void hideNotify() {
		stop();
	}

	protected void showNotify() {
		if (frameCount > 1) {
			start();
		}
	}

	protected void paint(Graphics g) {
		g.setColor(background);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image == null) {
			return;
		}
		int x = getWidth() / 2 - frameWidth / 2;
		int y = getHeight() / 2 - frameHeight / 2;
		g.setClip(x, y, frameWidth, frameHeight);
		// Shifts the strip left by whole frames so the clip shows just one; frame 2 of a 38-wide
		// strip is drawn at x - 76.
		g.drawImage(image, x - frame * frameWidth, y, Graphics.TOP | Graphics.LEFT);
	}
}
