import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
	Sprite source;
	private static int[] metrics = new int[4];
	char[] charTable;
	private int height;
	private static short[] runBuffer = new short[64];
	private static int runCount;
	private static int glyphIndex;
	private static int advance;
	
	public static BitmapFont load(DataInputStream stream, Sprite[] sprites) throws IOException {
		int count;
		if ((count = stream.readShort() & 0xFFFF) <= 0) {
			return null;
		} else {
			BitmapFont font;
			(font = new BitmapFont()).charTable = new char[count];
			for (int index = 0; index < count; index ++) {
				font.charTable[index] = (char)(stream.readShort());
			}
			
			// entry 0 selects the sprite that holds the glyphs
			if (sprites != null && font.charTable[0] < sprites.length && sprites[font.charTable[0]] != null) {
				font.attach(sprites[font.charTable[0]]);
			}
			return font;
		}
	}

	public final void attach(Sprite sprite) {
		source = sprite;
		source.getFrameRect(metrics, 0);
		height = metrics[3];
	}

	public final int measure(String text) {
		int total = 0;
		int index = 0;
		int length = text.length();

		runCount = 0;
		if (length > 32) {
			runBuffer = new short[length << 1];
		}

		for (; index < length; index++) {
			char target = text.charAt(index);
			int lo = 2;
			// sorted characters start at index 2, their glyph indices follow charTable[1] entries later
			if (charTable[2] == target) {
				glyphIndex = charTable[2 + charTable[1]];
			} else {
				int hi = 2 + charTable[1];
				int mid = hi + 2 >> 1;
				glyphIndex = 0;
				char probe;
				for (; mid != lo; mid = lo + hi >> 1) {
					if ((probe = charTable[mid]) > target) {
						hi = mid;
					} else {
						if (probe >= target) {
							glyphIndex = charTable[mid + charTable[1]];
							break;
						}
						lo = mid;
					}
				}
			}
			source.getFrameRect(metrics, glyphIndex);
			total += advance = metrics[2];

			runBuffer[runCount++] = (short)glyphIndex;
			runBuffer[runCount++] = (short)advance;
		}

		return total;
	}

	public final int getHeight() {
		return height;
	}

	public final void drawString(String text, Graphics graphics, int x, int y, int align) {
		int width = measure(text);
		int runPos = 0;
		if ((align & 1) != 0) {
			x -= width >> 1;
		} else if ((align & 8) != 0) {
			x -= width;
		}

		if ((align & 2) != 0) {
			y -= height >> 1;
		} else if ((align & 32) != 0) {
			y -= height;
		}

		int length = text.length();
		for (int k = 0; k < length; k++) {
			source.drawFrame(graphics, runBuffer[runPos++], x, y, false);
			x += runBuffer[runPos++];
		}
	}

	public static int wrapText(Font font, int maxWidth, char[] chars, int start, int end, char[] out, int outStart) {
		int lineWidth = 0;
		int pos = outStart;
		end += 6;
        out[pos++] = '\u0006';
		while (start < end) {
			char ch;
			if ((ch = chars[start]) == '\r' || ch == '\n') {
				out[pos] = (char)(start++ - out[pos - 1]);
                pos++;
				if (start < end) {
					char next;
					if ((next = chars[start]) == '\n' && next != chars[start - 1]) {
						start++;
					}
					out[pos] = (char)start;
                    pos++;
					lineWidth = 0;
				}
			} else {
				int charWidth = font.charWidth(ch);
				if ((lineWidth += charWidth) > maxWidth) {
					out[pos] = (char)(start - out[pos - 1]);
                    pos++;
					out[pos] = (char)start;
                    pos++;
					lineWidth = charWidth;
				}
				start ++;
			}
		}

		if ((pos - outStart & 1) != 0) {
			out[pos] = (char)(end - out[pos - 1]);
            pos ++;
		}

		return pos - outStart >> 1;
	}

	public static int wrapOnChar(Font font, int maxWidth, char splitChar, char[] text, int start, int end, char[] out, int outStart) {
		int lineWidth = 0;
		int segStart = outStart;
		end += 6;

		out[outStart++] = '\u0006';
		while (start < end) {
			char ch;
			int charWidth;
			if ((ch = text[start]) == splitChar)  {
				out[outStart] = (char)(start++ - out[outStart - 1]);
				outStart++;
				if (start < end) {
					out[outStart++] = (char)start;
					lineWidth = 0;
				}
			} else if ((lineWidth += (charWidth = font.charWidth(ch))) > maxWidth) {
				out[outStart] = (char)(start - out[outStart - 1]);
				outStart++;
				out[outStart++] = (char)start;
				lineWidth = charWidth;
				start++;
			} else {
				start ++;
			}
		}

		if ((outStart - segStart & 1) != 0) {
			out[outStart] = (char)(end - out[outStart - 1]);
			outStart ++;
		}

		return outStart - segStart >> 1;
	}
}
