import java.util.Vector;

/**
 * Fish that swim together along one direction at one speed, drawn with one swimming sprite.
 */
public class FishGroup {
	public Vector fishes = new Vector();
	public int direction;
	public int step;
	public Sprite anim;

	/**
	 * Starts with one fish. The group's sprite plays action 0, each Fish's own sprite action 1.
	 */
	public FishGroup(int x, int y, int type, int direction, int step) {
		fishes.addElement(new Fish(x, y, type));
		this.direction = direction;
		this.step = step;
		anim = new Sprite(FishGame.fishAnims[type]);
		anim.setFrame(0);
	}
}
