import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MyMIDlet extends MIDlet {
	public static MyMIDlet instance;
	private FishGame game;
	private boolean shown;

	public MyMIDlet() {
		// Set here so other code reaches the MIDlet through instance.
		instance = this;
	}

	public void initGame() {
		// startApp and pauseApp use game, so this must run before the host starts the MIDlet.
		game = new FishGame();
	}

	/**
	 * The canvas is made current once only: a second setCurrent of the same canvas before the host
	 * has shown it would hide it again and leave the game paused. A resumed MIDlet lets the game
	 * run again, on its pause screen.
	 */
	protected void startApp() throws MIDletStateChangeException {
		if (!shown) {
			shown = true;
			Display.getDisplay(this).setCurrent(game);
		} else {
			game.showNotify();
		}
	}

	protected void pauseApp() {
		game.pauseGame();
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}
}
