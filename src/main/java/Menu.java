import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrolling box that either lists options (record offsets with a count) or shows wrapped text.
 * The list form names each row by the record's name at +4 and marks the selected row; the text
 * form breaks the text at the box width, at line breaks, or at splitChar when one is set.
 */
public final class Menu {

	int x, y, width, height;

	int rowHeight;

	int lineHeight;

	int lineSpacing;

	boolean centerText;

	int anchor;

	boolean circular = true;

	char splitChar;

	int selectedIndex = -1;

	int maxScroll;

	/** The scroll position in pixels. */
	int scrollY;

	/** The step a caller pages by. */
	int pageStep;

	int state;

	private Font font;

	private Sprite panel;

	private BitmapFont bitmapFont;

	private int padding;

	private int[] recordOffsets;

	private int[] counts;

	private int count;

	private char[] chars = new char[6];

	private char[] lines = new char[2];

	private int lineCount;

	public Menu(int capacity, int unused, Font font) {
		this.font = font;
		recordOffsets = new int[capacity];
		counts = new int[capacity];
		lineHeight = rowHeight = font.getHeight() + 4;
	}

	public Menu(int capacity, Sprite panel, BitmapFont bitmapFont, Font font) {
		this(capacity, 0, font);
		this.panel = panel;
		this.bitmapFont = bitmapFont;
	}

	/** Empties the box. */
	public void clear() {
		count = 0;
		lineCount = 0;
		scrollY = 0;
		maxScroll = 0;
		lineSpacing = 0;
		splitChar = 0;
	}

	public void setBounds(int x, int y, int width, int height, int padding) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.padding = padding;
		refresh();
	}

	/** Clears the text, the scroll position and the alignment. */
	public void reset() {
		anchor = 0;
		lineCount = 0;
		scrollY = 0;
		maxScroll = 0;
	}

	public void addOption(int recordOffset, int amount) {
		recordOffsets[count] = recordOffset;
		counts[count++] = amount;
	}

	public int itemAt(int row, int column) {
		return column == 0 ? recordOffsets[row] : counts[row];
	}

	/** The column of the selected row, or 0 when no row is selected. */
	public int getSelected(int column) {
		return selectedIndex < 0 || selectedIndex >= count ? 0 : itemAt(selectedIndex, column);
	}

	public void setText(String text) {
		int n = text.length();
		if (chars.length < n + 6) {
			chars = new char[n + 6];
		}
		text.getChars(0, n, chars, 6);
		if (lines.length < n * 2 + 4) {
			lines = new char[n * 2 + 4];
		}
		int w = width - padding * 2;
		lineCount = splitChar != 0 ? BitmapFont.wrapOnChar(font, w, splitChar, chars, 6, n, lines, 0)
				: BitmapFont.wrapText(font, w, chars, 6, n, lines, 0);
		scrollY = 0;
		refresh();
	}

	/** Recomputes how far the content scrolls. */
	public void refresh() {
		int content = count > 0 ? count * rowHeight : lineCount * pitch() + padding * 2;
		maxScroll = Math.max(0, content - height);
		scrollY = Math.min(scrollY, maxScroll);
	}

	private int pitch() {
		return lineSpacing > 0 ? lineSpacing : lineHeight;
	}

	public void scroll(int delta) {
		scrollTo(scrollY + delta);
	}

	public void scrollTo(int position) {
		scrollY = Math.max(0, Math.min(position, maxScroll));
	}

	public boolean isDone() {
		return scrollY >= maxScroll;
	}

	/** Selects a row, clamped to the list, and scrolls it into view. */
	public void select(int row, boolean unused) {
		selectedIndex = Math.min(row, count - 1);
		if (selectedIndex < 0) {
			selectedIndex = count > 0 ? 0 : -1;
		}
		if (selectedIndex >= 0) {
			scrollTo(Math.max(Math.min(scrollY, selectedIndex * rowHeight), (selectedIndex + 1) * rowHeight - height));
		}
	}

	public void move(int delta) {
		if (count == 0) {
			return;
		}
		int row = selectedIndex + delta;
		if (row < 0) {
			row = circular ? count - 1 : 0;
		} else if (row >= count) {
			row = circular ? 0 : count - 1;
		}
		select(row, false);
	}

	/** The row under the point, or -1. */
	public int hitTest(int px, int py) {
		if (px < x || px >= x + width || py < y || py >= y + height) {
			return -1;
		}
		int row = (py - y + scrollY) / rowHeight;
		return row < count ? row : -1;
	}

	public void paint(Graphics g, boolean unused) {
		g.setClip(x, y, width, height);
		g.setFont(font);
		if (count > 0) {
			int color = g.getColor();
			for (int i = 0; i < count; i++) {
				int rowY = y + i * rowHeight - scrollY;
				if (i == selectedIndex) {
					g.setColor(15120444);
					g.fillRect(x, rowY + 2, width - 12, rowHeight - 4);
					g.setColor(color);
					panel.drawFrame(g, 16, x + 2, rowY + rowHeight / 2 + 4, false);
				}
				String label = BattleScreen.getSkillName(recordOffsets[i]);
				int textY = rowY + ((rowHeight + bitmapFont.getHeight()) >> 1);
				bitmapFont.drawString(label, g, x + 14, textY, 0);
				if (counts[i] >= 0) {
					bitmapFont.drawString("x" + counts[i], g, x + width - 16, textY, 8);
				}
			}
			return;
		}
		boolean center = centerText || (anchor & Graphics.HCENTER) != 0;
		for (int i = 0; i < lineCount; i++) {
			int lineY = y + padding + i * pitch() - scrollY;
			if (lineY + pitch() < y || lineY > y + height) {
				continue;
			}
			int start = lines[i * 2];
			int length = lines[i * 2 + 1];
			while (length > 0 && (chars[start + length - 1] == '\n' || chars[start + length - 1] == '\r'
					|| chars[start + length - 1] == splitChar)) {
				length--;
			}
			if (center) {
				g.drawChars(chars, start, length, x + (width >> 1), lineY, Graphics.TOP | Graphics.HCENTER);
			} else {
				g.drawChars(chars, start, length, x + padding, lineY, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
