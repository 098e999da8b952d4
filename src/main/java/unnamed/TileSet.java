/*
 * Cuts images into equal tiles and draws a single tile by index. addTiles appends an image, checks
 * its cells against the tile size fixed by the first image, and numbers the new tiles after the
 * existing ones in row-major order. For each tile it stores the source offset and the image index.
 * drawTile uses those tables together with the anchor offsets from setAnchor, which addTiles
 * reapplies because the tile size may have just been set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSet {
	public Image[] images;
	/**
	 * True when an image is exactly one cell, so drawTile and TileMap can draw it without
	 * clipping.
	 */
	public boolean[] singleCell;
	private int count;
	public int tileWidth;
	public int tileHeight;
	/**
	 * srcX, srcY and frameIndex are parallel arrays indexed by tile number that grow together;
	 * used counts their filled entries.
	 */
	public int[] srcX;
	public int[] srcY;
	public int[] frameIndex;
	private int used;
	private int anchor;
	public int offsetX;
	public int offsetY;

	public TileSet() {
		this.images = new Image[2];
		this.singleCell = new boolean[2];
		this.used = 0;
		this.anchor = 20;
		this.offsetX = 0;
		this.offsetY = 0;
	}

	public TileSet(Image image, int columns, int rows) {
		this();
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// The cell size is the image size divided by the column and row counts; a 64x32 image
		// split 4 by 2 gives 16x16 cells and 8 tiles.
		this.addTiles(image, 0, 0, imageWidth, imageHeight, imageWidth / columns, imageHeight / rows);
	}

	private void addTiles(Image image, int regionX, int regionY, int regionWidth, int regionHeight, int cellWidth, int cellHeight) {
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		// Rejects empty or oversized regions, cells that don't divide the region exactly, and a
		// cell size that differs from the one already set.
		if (regionWidth <= 0 || regionHeight <= 0
				|| regionWidth > imageWidth || regionHeight > imageHeight
				|| cellWidth <= 0 || cellHeight <= 0
				|| regionWidth % cellWidth != 0 || regionHeight % cellHeight != 0
				|| this.tileWidth > 0 && cellWidth != this.tileWidth
				|| this.tileHeight > 0 && cellHeight != this.tileHeight) {
			throw new IllegalArgumentException();
		}

		// images and singleCell double together when full.
		if (this.count >= this.images.length) {
			final Image[] newImages = new Image[this.images.length << 1];
			final boolean[] newSingleCell = new boolean[newImages.length];
			System.arraycopy(this.images, 0, newImages, 0, this.images.length);
			System.arraycopy(this.singleCell, 0, newSingleCell, 0, this.singleCell.length);
			this.images = newImages;
			this.singleCell = newSingleCell;
		}

		this.images[this.count] = image;
		this.singleCell[(this.count++)] = (regionWidth == cellWidth && regionHeight == cellHeight);
		this.tileWidth = cellWidth;
		this.tileHeight = cellHeight;
		int tileColumns = regionWidth / cellWidth;
		int tileRows = regionHeight / cellHeight;
		int needed = this.used + tileColumns * tileRows;
		// Capacity starts at the current length (or exactly the need on first use) and doubles
		// until it fits; a resize copies only the used entries.
		int capacity = this.srcX == null ? needed : this.srcX.length;
		while (capacity < needed) {
			capacity <<= 1;
		}

		if (this.srcX == null || capacity > this.srcX.length) {
			int[] newSrcX = new int[capacity];
			if (this.srcX != null) {
				System.arraycopy(this.srcX, 0, newSrcX, 0, this.used);
			}
			this.srcX = newSrcX;

			int[] newSrcY = new int[capacity];
			if (this.srcY != null) {
				System.arraycopy(this.srcY, 0, newSrcY, 0, this.used);
			}
			this.srcY = newSrcY;

			int[] newFrameIndex = new int[capacity];
			if (this.frameIndex != null) {
				System.arraycopy(this.frameIndex, 0, newFrameIndex, 0, this.used);
			}
			this.frameIndex = newFrameIndex;
		}

		int row = 0;
		while (row < tileRows) {
			int column = 0;
			while (column < tileColumns) {
				this.srcX[this.used] = (column * cellWidth);
				this.srcY[this.used] = (row * cellHeight);
				// Each new tile refers to the image just stored. In the 4 by 2 example, tile 5 has
				// srcX 16 and srcY 16.
				this.frameIndex[this.used] = (this.count - 1);
				++column;
				++this.used;
			}

			++row;
		}

		this.setAnchor(this.anchor);
	}

	/**
	 * Same anchor rules as Actor but based on the tile size. With 16x16 tiles, HCENTER|VCENTER (3)
	 * gives offsets -8 and -8, and the default 20 gives 0 and 0.
	 */
	public final void setAnchor(int newAnchor) {
		this.anchor = newAnchor;
		this.offsetX = 0;
		this.offsetY = 0;
		if ((this.anchor & 1) != 0) {
			this.offsetX = -(this.tileWidth >> 1);
		} else if ((this.anchor & 8) != 0) {
			this.offsetX = -this.tileWidth;
		}

		if ((this.anchor & 2) != 0) {
			this.offsetY = -(this.tileHeight >> 1);
		} else if ((this.anchor & 32) != 0) {
			this.offsetY = -this.tileHeight;
		}
	}

	public final void drawTile(Graphics g, int tileIndex, int x, int y) {
		int imageIndex = this.frameIndex[tileIndex];
		// Single-cell images are drawn directly with the anchor. Tiles from multi-cell images are
		// clipped to the anchored tile rectangle and the image is shifted left and up by the
		// tile's source offset; the caller's clip is restored afterwards.
		if (this.singleCell[imageIndex]) {
			g.drawImage(this.images[imageIndex], x, y, this.anchor);
			return;
		}

		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x + this.offsetX, y + this.offsetY, this.tileWidth, this.tileHeight);
		g.drawImage(this.images[imageIndex],
				x + this.offsetX - this.srcX[tileIndex],
				y + this.offsetY - this.srcY[tileIndex],
				20);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
