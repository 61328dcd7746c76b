/**
 * One fish. x and y are its centre.
 */
public class Fish {
	/** sin of direction * 22.5 degrees, times 1024; direction 0 is down, 4 left, 8 up, 12 right */
	private static final int[] SIN = {0, 392, 724, 946, 1024, 946, 724, 392, 0, -392, -724, -946, -1024, -946, -724, -392};
	/** what a fish of each type pays */
	private static final int[] COIN_VALUES = {2, 3, 5, 8, 12, 18, 25, 40};
	public int x;
	public int y;
	public int type;
	/** 1 once caught */
	public int state;
	public int dyingTicks;
	/** its caught action, drawn while it dies */
	public Sprite anim;

	public Fish(int x, int y, int type) {
		this.x = x;
		this.y = y;
		this.type = type;
		anim = new Sprite(FishGame.fishAnims[type]);
		anim.setFrame(1);
	}

	/**
	 * Moves the fish, then returns the new x. Step 4 at direction 2 subtracts 4 * 724 / 1024 = 2.
	 */
	public int getX(int direction, int step) {
		x -= step * SIN[direction & 15] / 1024;
		return x;
	}

	/**
	 * Index direction + 4 reads the cosine, so direction 0 moves down and 8 up.
	 */
	public int getY(int direction, int step) {
		y += step * SIN[(direction + 4) & 15] / 1024;
		return y;
	}

	public int coinValue() {
		return COIN_VALUES[type];
	}
}
