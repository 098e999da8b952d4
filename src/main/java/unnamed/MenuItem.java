/*
 * A sprite tile at a position whose collision box is the first row of frames, as x offset, y
 * offset, width and height, measured from the position plus the sprite's own offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuItem extends Actor {

	private boolean ready;
	public int selectedIndex;
	private TileSet sprite;
	private int[][] frames;

	protected MenuItem() {
	}

	public MenuItem(TileSet sprite) {
		this.sprite = sprite;
		this.width = this.sprite.tileWidth;
		this.height = this.sprite.tileHeight;
		this.frames = new int[][]{ { 0, 0, this.width, this.height } };
		this.ready = true;
	}

	public final boolean collidesWith(MenuItem other, boolean precise) {
		// A target built with the no-argument constructor is never ready, so it never collides.
		if (!other.ready) return false;
		return ImageCache.rectsOverlap(this.x + this.sprite.offsetX + frames[0][0], this.y + this.sprite.offsetY + frames[0][1], frames[0][2], frames[0][3], other.x + other.sprite.offsetX + other.frames[0][0], other.y + other.sprite.offsetY + other.frames[0][1], other.frames[0][2], other.frames[0][3]);
	}

	public final void resetBounds(int boundsX, int boundsY, int boundsWidth, int boundsHeight) {
		frames[0][0] = 0;
		frames[0][1] = 0;
		// The box becomes 57 by 66 at the sprite offset.
		frames[0][2] = 57;
		frames[0][3] = 66;
	}

	public final void setAnchor(int anchor) {
		this.sprite.setAnchor(anchor);
	}

	public final void paintLayer(Graphics g, int layer) {
		this.sprite.drawTile(g, this.selectedIndex, this.x, this.y);
	}
}
