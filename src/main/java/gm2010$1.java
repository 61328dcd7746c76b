class gm2010$1 implements startup.LoadListener{
	gm2010$1(gm2010 g2){}
	public final void onLoaded() {
		// Starts the game on the stored instance; the constructor argument is not kept.
		gm2010.getInstance().startGame();
	}
}
