import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The animation data of one sprite sheet. A .anim file is text, one entry a line:
 * "frame x y w h" cuts a cell from the sheet, "action d f0 f1 ..." lists the frames an action
 * steps through, d game frames a step. Frames and actions are numbered in file order.
 */
public class FrameSet {
	public Image image;
	private int[][] cells;
	private int[][] actions;
	private int[] durations;

	public void load(String resource, Image sheet) throws IOException {
		image = sheet;
		InputStream in = getClass().getResourceAsStream(resource);
		// A missing resource fails with its name as the message.
		if (in == null) {
			throw new IOException(resource);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		in.close();
		String[] lines = TextPager.splitByDelimiter(out.toString().trim(), "\n");
		int frameCount = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("frame")) {
				frameCount++;
			}
		}
		cells = new int[frameCount][];
		// Every line not starting with "frame" takes an action slot.
		actions = new int[lines.length - frameCount][];
		durations = new int[actions.length];
		int frame = 0;
		int action = 0;
		for (int i = 0; i < lines.length; i++) {
			String[] words = TextPager.splitByDelimiter(lines[i].trim(), " ");
			int[] values = new int[words.length - 1];
			for (int j = 0; j < values.length; j++) {
				values[j] = Integer.parseInt(words[j + 1]);
			}
			if (words[0].equals("frame")) {
				cells[frame++] = values;
			} else {
				// "action 4 0 1 2" gives duration 4 and frames {0, 1, 2}; an action line needs at
				// least its duration.
				durations[action] = values[0];
				actions[action] = new int[values.length - 1];
				System.arraycopy(values, 1, actions[action++], 0, values.length - 1);
			}
		}
	}

	/**
	 * Only the first image is used.
	 */
	public void setImages(Image[] images) {
		image = images[0];
	}

	public int getFrameIndex(int action, int step) {
		return actions[action][step];
	}

	/**
	 * Counts one game frame on a Sprite's frameState (0 frame, 1 action, 2 step, 3 counter). It
	 * returns true on the frame the action's last step ends; with loop the action starts over,
	 * else it stays on its last step.
	 */
	public boolean advance(int[] state, boolean loop) {
		// With duration 4 and 3 steps the action ends on the 12th call.
		if (++state[3] < durations[state[1]]) {
			return false;
		}
		state[3] = 0;
		int steps = actions[state[1]].length;
		boolean ended = ++state[2] >= steps;
		if (ended) {
			// Looping returns to step 0; otherwise the last step repeats, and every later step end
			// returns true again.
			state[2] = loop ? 0 : steps - 1;
		}
		state[0] = getFrameIndex(state[1], state[2]);
		return ended;
	}

	/**
	 * Draws the cell centred on (x, y); flip mirrors it left to right, mirror top to bottom.
	 */
	public void drawFrame(Graphics g, Image sheet, int x, int y, int frame, boolean flip, boolean mirror) {
		int[] cell = cells[frame];
		// the lcdui game Sprite transforms: 0 none, 2 mirror, 1 mirror rotated 180, 3 rotated 180
		int transform = (flip ? 2 : 0) ^ (mirror ? 1 : 0);
		g.drawRegion(sheet, cell[0], cell[1], cell[2], cell[3], transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Returns the array itself, so changing it changes the timing.
	 */
	public int[] getDurations() {
		return durations;
	}
}
