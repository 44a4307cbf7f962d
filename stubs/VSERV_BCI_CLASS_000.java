/*
 * Stand-in for the Vserv ad SDK (an ad service, not rebuilt here): it shows no
 * ad and uses no network. At the start it hands over to the MIDlet's own start,
 * as the SDK does once its ad is done; at the end it ends the MIDlet.
 */
import java.util.Hashtable;

public class VSERV_BCI_CLASS_000 {
	private Main midlet;

	public VSERV_BCI_CLASS_000(Main midlet, Hashtable config) {
		this.midlet = midlet;
	}

	public void showAtStart() {
		midlet.VSERV_BCI_orgApp_Start_000();
	}

	public void showAtEnd() {
		midlet.notifyDestroyed();
	}
}
