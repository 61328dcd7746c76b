/**
 * A fired net. It flies along the cannon's aim until it touches a fish, then its net opens.
 */
public class Shot {
	/** cos of aim * 15 degrees, times 1024; aim 0 is left, 6 straight up, 12 right */
	private static final int[] COS = {1024, 989, 887, 724, 512, 265, 0, -265, -512, -724, -887, -989, -1024};
	private static final int SPEED = 8;
	private int x;
	private int y;
	/** 7 is the super shot */
	public int level;
	private int aim;
	public int hitX;
	public int hitY;
	public boolean exploded;
	/** action 0 flying, 1 the net opening */
	public Sprite anim;

	public Shot(int x, int y, int level, int aim) {
		this.x = hitX = x;
		this.y = hitY = y;
		this.level = level;
		this.aim = aim;
		anim = new Sprite(FishGame.bulletAnims[0]);
		anim.setFrame(0);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void move() {
		// Aim 3 moves 8 * 724 / 1024 = 5 left.
		x -= SPEED * COS[aim] / 1024;
		// Math.abs(6 - aim) gives the vertical part: aim 6 rises 8 a move, aims 0 and 12 not at
		// all; aim must stay within 0 to 12.
		y -= SPEED * COS[Math.abs(6 - aim)] / 1024;
		hitX = x;
		hitY = y;
	}
}
