import javax.microedition.lcdui.Display;

/* The phone's vibration and backlight, as the massager and the torch light use them. */
public class Vibrator {
	// a vibration pulse runs: set by pulse(ms), cleared by pulse()
	public boolean enabled;
	// the light was put on by start(): cleared by reset()
	public boolean continuous;
	private Display display;

	public Vibrator(Main main) {
		display = Display.getDisplay(main);
	}

	public void pulse(int ms) {
		display.vibrate(ms);
		enabled = true;
	}

	public void pulse() {
		display.vibrate(0);
		enabled = false;
	}

	public void start() {
		display.flashBacklight(Integer.MAX_VALUE);
		continuous = true;
	}

	public void stop() {
		pulse();
		display.flashBacklight(0);
	}

	public void reset() {
		continuous = false;
	}

	public void stopLight() {
		display.flashBacklight(0);
		reset();
	}

	public void release() {
		stop();
		reset();
	}
}
