import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
	private String resource;
	private Player player;

	public MusicPlayer(String resource) {
		this.resource = resource;
	}

	/**
	 * -1 as loopCount loops for ever. Without a sound device the player cannot start and the game
	 * goes on silent.
	 */
	public void play(int loopCount) {
		try {
			// The player is made and realized once, then reused with the new loop count.
			if (player == null) {
				player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
				player.realize();
			}
			player.setLoopCount(loopCount);
			player.start();
		} catch (Exception e) {
			// Dropping the player makes the next play try to create it again.
			player = null;
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}
}
