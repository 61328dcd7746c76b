/*
 * Flies a coin sprite in a straight line from its start to the target over FLIGHT update ticks,
 * then holds it there. A plus sign and the value stay drawn at the start point. update advances
 * age and the coin's animation, and draw reads age.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A coin flying from where it was won to the coin counter, with the value it brings.
 */
public class CoinEffect {
	private static final int FLIGHT = 30;
	private int x;
	private int y;
	private int targetX;
	private int targetY;
	public int age;
	public int value;
	private Sprite coin;

	public CoinEffect(int x, int y, int targetX, int targetY, int value, int kind) {
		this.x = x;
		this.y = y;
		this.targetX = targetX;
		this.targetY = targetY;
		this.value = value;
		coin = new Sprite(kind == 0 ? FishGame.goldCoinAnim : FishGame.silverCoinAnim);
		coin.setFrame(0);
	}

	public void update() {
		age++;
		coin.checkFinished();
	}

	public void draw(Graphics g) {
		// Clamps progress so the coin stays at the target once age passes FLIGHT. For x 100,
		// targetX 10 and age 15, the coin is drawn at 100 + (-90) * 15 / 30 = 55.
		int flown = age < FLIGHT ? age : FLIGHT;
		coin.paint(g, x + (targetX - x) * flown / FLIGHT, y + (targetY - y) * flown / FLIGHT, false, false);
		g.drawImage(FishGame.addImage, x, y - 20, 0);
		FishGame.drawNumber(g, FishGame.numImage, value, x + FishGame.addImage.getWidth(), y - 20, 0);
	}
}
