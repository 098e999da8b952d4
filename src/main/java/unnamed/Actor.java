/*
 * Base for objects that GameScreen times and paints. Each row of slots is one timer, count tracks
 * the live rows, and GameScreen updates both and calls onEvent and paintLayer. setAnchor turns the
 * anchor bits into draw offsets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor {
	/**
	 * Rows of [flag word, start time in ms, interval in ms]; a zero flag word marks an unused row.
	 */
	protected int[][] slots = null;
	/**
	 * Number of rows with a nonzero flag word; only GameScreen changes it.
	 */
	protected int count;
	public boolean visible;
	public int x;
	public int y;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int anchor;

	public Actor() {
		this(4);
	}

	public Actor(int initialSlots) {
		this.count = 0;
		this.visible = true;
		this.anchor = 20;
		this.slots = new int[initialSlots][3];
	}

	public void onEvent(int slot, int time) {
	}

	public void paintLayer(Graphics g, int layerNum) {
	}

	public void setAnchor(int newAnchor) {
		this.anchor = newAnchor;
		this.offsetX = 0;
		this.offsetY = 0;
		if ((this.anchor & 1) != 0) {
			// Example: width 20 with HCENTER (1) gives offsetX -10, and RIGHT (8) gives -20;
			// HCENTER wins when both bits are set.
			this.offsetX = -(this.width >> 1);
		} else if ((this.anchor & 8) != 0) {
			this.offsetX = -this.width;
		}
		if ((this.anchor & 2) != 0) {
			this.offsetY = -(this.height >> 1);
		} else if ((this.anchor & 32) != 0) {
			this.offsetY = -this.height;
		}
	}

	/**
	 * Doubles the row count and keeps the old rows; the new rows are all zero, so they start
	 * unused.
	 */
	final void growSlots() {
		final int[][] src = this.slots;
		this.slots = new int[src.length << 1][3];
		System.arraycopy(src, 0, this.slots, 0, src.length);
	}
}
