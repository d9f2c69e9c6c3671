import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frames of one image. A record in /res/a is the image index (the picture is
 * /res/i<index>.png, held in BattleScreen.images) and a frame count, then per frame six shorts:
 * the x and y offset of the frame's box from the point it is drawn at, its width and height, and
 * its position in the image.
 */
public final class Sprite {

	int imageIndex;

	private short[] frames;

	public void load(DataInputStream dis) throws IOException {
		imageIndex = dis.readShort();
		frames = new short[dis.readShort() * 6];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = dis.readShort();
		}
	}

	/**
	 * Writes the frame's x offset, y offset, width and height, as far as out reaches.
	 */
	public void getFrameRect(int[] out, int frame) {
		for (int i = 0; i < 4 && i < out.length; i++) {
			out[i] = frames[frame * 6 + i];
		}
	}

	/**
	 * Draws a frame at (x, y); flip mirrors it about x. Nothing is drawn while the image is not
	 * loaded.
	 */
	public void drawFrame(Graphics g, int frame, int x, int y, boolean flip) {
		Image image = BattleScreen.images[imageIndex];
		int f = frame * 6;
		if (image == null || frame < 0 || f >= frames.length) {
			return;
		}
		int w = frames[f + 2];
		int h = frames[f + 3];
		int left = flip ? x - frames[f] - w : x + frames[f];
		g.drawRegion(image, frames[f + 4], frames[f + 5], w, h, flip ? 2 : 0, left, y + frames[f + 1],
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws a frame inside the box rect (x, y, width, height), placed by anchor: HCENTER and
	 * VCENTER centre it, otherwise it sits at the box's top left.
	 */
	public void drawFrame(Graphics g, int frame, int[] rect, int anchor, Object unused) {
		int f = frame * 6;
		int x = rect[0] - frames[f];
		int y = rect[1] - frames[f + 1];
		if ((anchor & Graphics.HCENTER) != 0) {
			x += (rect[2] - frames[f + 2]) >> 1;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y += (rect[3] - frames[f + 3]) >> 1;
		}
		drawFrame(g, frame, x, y, false);
	}
}
