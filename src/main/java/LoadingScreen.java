/* The screen shown while the kit loads: the loading strip that Main has loaded, animated. */
public class LoadingScreen extends LoadingAnimation {

	public LoadingScreen(Main main) {
		super(main.loadingImage, 38, 12, 0xFFFFFF, 3);
		start();
	}
}
