/*
 * Holds a position and a FrameSet, and tracks the current animation as a four-slot state array.
 * The setFrame variants reset that state, checkFinished hands it to the FrameSet to advance, and
 * the paint methods draw the resolved frame unless the sprite is hidden. It also provides an
 * overlap test between two edge-coordinate boxes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
	public int posX;
	public int posY;
	public int anchor;
	public FrameSet frames;
	/**
	 * A value of -1 means paint the frame resolved in frameState[0]; every frame reset puts it
	 * back to -1.
	 */
	private int overrideFrame = -1;
	/**
	 * Slots: 0 is the frame index that FrameSet resolves from slots 1 and 2, 1 is the selected
	 * animation, 2 is the sub-frame, and 3 is a counter; all reset except slot 1 clear 2 and 3.
	 */
	private int[] frameState = new int[4];
	private boolean hidden;
	private boolean finished;
	private boolean blocked;
	private boolean flipped = true;

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(byte value) {
		hidden = value != 0;
	}

	public Sprite() {
	}

	public Sprite(FrameSet frameSet, Image[] images) {
		setFrameSet(frameSet);
		frameSet.setImages(images);
	}

	public Sprite(FrameSet frameSet) {
		setFrameSet(frameSet);
	}

	public Sprite(FrameSet frameSet, Image image) {
		setFrameSet(frameSet);
		frames.image = image;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFrameIfChanged(int newFrame, boolean force, boolean flip) {
		// Resets when force is set or the animation differs, so calling it every tick with the
		// same value leaves playback running.
		if (force | newFrame != frameState[1]) {
			frameState[1] = newFrame;
			frameState[3] = frameState[2] = 0;
			frameState[0] = frames.getFrameIndex(frameState[1], frameState[2]);
			finished = false;
			overrideFrame = -1;
			flipped = flip;
		}
	}

	public void setFrame(int newFrame) {
		frameState[1] = newFrame;
		frameState[3] = frameState[2] = 0;
		frameState[0] = frames.getFrameIndex(frameState[1], frameState[2]);
		finished = false;
		overrideFrame = -1;
		flipped = true;
	}

	public void setFrameUnlessSame(int newFrame, boolean force) {
		// With force false this always restarts; with force true it restarts only when newFrame
		// differs from the current one.
		if (!force || frameState[1] != newFrame) {
			frameState[1] = newFrame;
			frameState[3] = frameState[2] = 0;
			frameState[0] = frames.getFrameIndex(frameState[1], frameState[2]);
			finished = false;
			overrideFrame = -1;
			flipped = true;
		}
	}

	public void checkFinished() {
		// Passes the whole state array, so FrameSet can update slots in place; its return value
		// becomes finished.
		finished = frames.advance(frameState, flipped);
	}

	public void paint(Graphics g, int x, int y, boolean flip, boolean mirror) {
		if (!hidden) {
			paintFrame(g, x, y, overrideFrame == -1 ? frameState[0] : overrideFrame, flip, mirror);
		}
	}

	public void paintAtPos(Graphics g) {
		if (!hidden) {
			// Draws at posX and posY with flip and mirror both off.
			paintFrame(g, posX, posY, overrideFrame == -1 ? frameState[0] : overrideFrame, false, false);
		}
	}

	public void paintFrame(Graphics g, int x, int y, int frameIdx, boolean flip, boolean mirror) {
		if (!hidden) {
			frames.drawFrame(g, frames.image, x, y, frameIdx, flip, mirror);
		}
	}

	public void setImages(Image[] images) {
	}

	public void setFrameSet(FrameSet frameSet) {
		frames = frameSet;
	}

	public void setOverrideFrame(int idx) {
		overrideFrame = idx;
	}

	public int getFrame() {
		return frameState[1];
	}

	public int getSubFrame() {
		return frameState[2];
	}

	public int getCounter() {
		return frameState[3];
	}

	public int getResolvedFrame() {
		return frameState[0];
	}

	public int getFrameDuration() {
		return frames.getDurations()[frameState[1]];
	}

	/**
	 * Returns true only if neither box is degenerate and they overlap by at least 2 on both axes.
	 * For example, cur x 0..10 and dest x 9..20 gives 10 > 9, so the result is false.
	 */
	public boolean canMove(int destLeft, int destTop, int destRight, int destBottom, int curLeft, int curTop, int curRight, int curBottom) {
		if (!blocked && !hidden) {
			if (curLeft + 1 > destRight - 1) {
				return false;
			} else if (destLeft + 1 > curRight - 1) {
				return false;
			} else if (curTop + 1 > destBottom - 1) {
				return false;
			} else if (destTop + 1 > curBottom - 1) {
				return false;
			} else if (destLeft == destRight && destTop == destBottom) {
				return false;
			} else {
				return curLeft != curRight || curTop != curBottom;
			}
		} else {
			return false;
		}
	}

	public boolean isFlipped() {
		return flipped;
	}

	public void setFlipped(boolean flip) {
		flipped = flip;
	}
}
