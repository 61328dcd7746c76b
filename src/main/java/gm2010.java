/*
 * Constructs the MIDlet as a static singleton, runs a startup Loader, then immediately drops it
 * and starts the game. startApp and pauseApp reach the superclass only while isLoading is false,
 * and they swallow exceptions.
 */
import javax.microedition.lcdui.Display;

public class gm2010 extends MyMIDlet {
	private startup.Loader loader;
	private static gm2010 instance;

	public gm2010() {
		try {
			instance = this;
			loader = new startup.Loader(false);
			loader.isFinished();

			// Once the loader is null, isLoading returns false, so lifecycle calls are forwarded
			// from here on.
			loader = null;
			startGame();
		} catch (Exception exception) {
			notifyDestroyed();
		}
	}

	public final void startGame() {
		// Clears the current Displayable before initGame.
		Display.getDisplay(this).setCurrent(null);
		super.initGame();

		try {
			super.startApp();
		} catch (Exception exception) {
		}
	}

	public void startApp() {
		if (!isLoading()) {
			try {
				super.startApp();
			} catch (Exception exception) {
			}
		}
	}

	public void pauseApp() {
		if (!isLoading()) {
			try {
				super.pauseApp();
			} catch (Exception exception) {
			}
		}
	}

	public static boolean isLoading() {
		return instance.loader != null && !instance.loader.isFinished();
	}

	static gm2010 getInstance() {
		return instance;
	}
}
