import java.util.Timer;
import java.util.TimerTask;

/* Logs the Code Safe out after its log-out duration with no command. */
public final class InactivityTimer {
	private CodeSafeController controller;
	private Timer timer;

	public InactivityTimer(CodeSafeController controller) {
		this.controller = controller;
	}

	public synchronized void start() {
		stop();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				controller.logOut();
			}
		}, controller.logoutDelay);
	}

	public void reset() {
		start();
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
