/*
 * Draws multi-line, scrollable text inside a clipped box. Layout is lazy. The first paint splits
 * the text at newlines and wraps each paragraph with wrapLines into lineData rows of start,
 * length, pixel width and alignment offset, then sets contentHeight. Later paints draw only the
 * lines that fall inside the box at the current scrollY.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Actor {
	/**
	 * Upper limit on characters per wrapped line; it is shared by all labels and reset to 32 on
	 * each layout.
	 */
	private static int MAX_CHUNK = 32;
	private String text;
	private Font font;
	private int color;
	private int lineHeight;
	/**
	 * One row per wrapped line: start offset, character count, pixel width and x offset. The
	 * values are shorts, so they hold at most 32767.
	 */
	private short[][] lineData;
	private int lineCount;
	public int contentHeight;
	public int scrollY;
	private int align;
	/**
	 * Stays set until the first paint lays out the text.
	 */
	private boolean dirty;

	public TextLabel(String text, Font font, int width, int height) {
		this.color = 0;
		this.lineData = new short[5][4];
		this.lineCount = 0;
		this.contentHeight = 0;
		this.scrollY = 0;
		this.align = 0;
		this.dirty = true;

		this.text = text;
		this.font = font == null ? Font.getDefaultFont() : font;
		this.width = width;
		this.dirty = true;
		this.setAnchor(this.anchor);
		this.resetLayout(height);
	}

	private void resetLayout(int height) {
		// A height of 0 or less takes contentHeight, so a label built with height 0 grows to fit
		// its text once the first paint has laid it out. The scroll position returns to the top,
		// and the offsets follow the new height.
		this.height = height > 0 ? height : this.contentHeight;
		this.scrollY = 0;
		this.setAnchor(this.anchor);
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final void scroll(int amount) {
		this.scrollY += amount;
		// Only the upper limit, contentHeight, is enforced here.
		if (this.scrollY > this.contentHeight) {
			this.scrollY = this.contentHeight;
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// Splits chars[start, end) into lines that fit the label width, preferring breaks at spaces. An
	// empty range still gives one empty line, so blank lines between paragraphs stay.
	private void wrapLines(char[] chars, int start, int end) {
		int maxWidth = this.width;

		do {
			int low = start;
			int lineWidth;
			int cut;
			int trim;
			// The first guess is at most half the width in characters and at most MAX_CHUNK, which
			// also caps the length of any line.
			int high = end > start + (maxWidth >> 1) ? start + (maxWidth >> 1) : end;
			cut = high = high - start > MAX_CHUNK ? start + MAX_CHUNK : high;
			do {
				// Bisection on the cut: a prefix narrower than the width raises low, a wider one
				// lowers high, and an exact fit or an empty range ends the search. Example: with
				// width 100, a 32-character guess at 120 px gives cut 16; if that prefix is 60 px,
				// low becomes 16 and cut becomes 24.
				if (low < cut && cut <= high) {
					lineWidth = this.font.charsWidth(chars, start, cut - start);
					if (lineWidth < maxWidth) {
						low = cut;
						cut = cut + high >> 1;
						continue;
					}

					if (lineWidth > maxWidth) {
						high = cut;
						cut = low + high >> 1;
						continue;
					}
				}

				trim = 0;
				// A space exactly at the cut is consumed and left off the line. Otherwise a space
				// in the last third of the line becomes the break; for a 30-character line, the
				// nine characters before the cut are checked. With no space found, the line breaks
				// mid-word.
				if (cut < end) {
					if (chars[cut] == ' ') {
						++cut;
						trim = -1;
					} else {
						int limit = cut - (cut - start) / 3;
						int pos = cut;

						do {
							if (--pos > limit) {
								if (chars[pos] == ' ') {
									cut = pos + 1;
									trim = -1;
									break;
								}
							}
						} while (pos > limit);
					}
				}

				// The line table doubles when full and keeps the rows already filled.
				if (this.lineCount == this.lineData.length) {
					final short[][] old = this.lineData;
					this.lineData = new short[this.lineCount << 1][4];
					System.arraycopy(old, 0, this.lineData, 0, this.lineCount);
				}

				this.lineData[this.lineCount][0] = ((short) start);
				this.lineData[this.lineCount][1] = ((short) (cut - start + trim));
				this.lineData[this.lineCount][2] = ((short) this.font.charsWidth(chars, start, this.lineData[this.lineCount][1]));
				++this.lineCount;
				start = cut;
				break;
			} while (true);
		} while (start < end);
	}

	public void paintLayer(Graphics g, int layerNum) {
		char[] chars;
		int first;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		Font oldFont = g.getFont();
		if (this.dirty) {
			this.lineHeight = this.font.getHeight();
			MAX_CHUNK = 32;
			this.lineCount = 0;
			first = 0;
			int newline = this.text.indexOf('\n');
			chars = this.text.toCharArray();
			int length = chars.length;
			while (newline != -1) {
				this.wrapLines(chars, first, newline);
				first = newline + 1;
				newline = this.text.indexOf('\n', first);
			}

			// Text after the last newline gets its own lines; a trailing newline adds no empty
			// last line.
			if (first < length) {
				this.wrapLines(chars, first, length);
			}

			this.contentHeight = this.lineCount * this.lineHeight;
			int alignment = this.align;
			int line = this.lineCount;
			while (--line >= 0) {
				short[] lineInfo = this.lineData[line];
				short offset = 0;
				// Align 1 centers each line in the width and align 2 right-aligns it; any other
				// value leaves the offset at 0.
				if (alignment == 1) {
					offset = ((short) ((this.width - this.lineData[line][2]) / 2));
				} else if (alignment == 2) {
					offset = ((short) (this.width - this.lineData[line][2]));
				}

				lineInfo[3] = offset;
			}

			this.resetLayout(this.height);
			this.dirty = false;
		}

		g.clipRect(this.x + this.offsetX, this.y + this.offsetY, this.width, this.height);
		first = this.scrollY / this.lineHeight;
		int last = (this.scrollY + this.height + this.lineHeight - 1) / this.lineHeight;
		if (last > this.lineCount) {
			last = this.lineCount;
		}

		g.setColor(this.color);
		g.setFont(this.font);
		int lineY = this.offsetY + this.y - this.scrollY + first * this.lineHeight;
		chars = this.text.toCharArray();
		int line = first;

		while (line < last) {
			short[] lineInfo = this.lineData[line];
			g.drawChars(chars, lineInfo[0], lineInfo[1], this.x + this.offsetX + lineInfo[3], lineY, 20);
			++line;
			lineY += this.lineHeight;
		}

		// The caller's font and clip are restored after drawing.
		g.setFont(oldFont);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
