/**
 * On onLoaded, starts the game through the static gm2010 instance and ignores the constructor
 * argument.
 */
class GameStartListener implements startup.LoadListener{
	GameStartListener(gm2010 midlet){}
	public final void onLoaded() {
		gm2010.getInstance().startGame();
	}
}
