/*
 * Lays out a grid of tile numbers drawn from a TileSet, positioned like any Actor. Each byte cell
 * is 0 for empty, n above 0 for tile n-1, or a negative value for a tile looked up through
 * extraIndices. paintLayer draws only the columns and rows that overlap the current clip. Images
 * holding a single cell are drawn whole, and tiles from multi-cell images are drawn through a clip
 * of one tile.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TileMap extends Actor {
	private int tileWidth;
	private int tileHeight;
	private int columns;
	private int rows;
	/**
	 * Indexed as cells[row][column].
	 */
	public byte[][] cells;
	private TileSet tileset;
	private int[] extraIndices;

	protected TileMap() {
		super();
		this.tileWidth = 0;
		this.tileHeight = 0;
		this.columns = 0;
		this.rows = 0;
		this.extraIndices = null;
	}

	public TileMap(TileSet tileset, int columns, int rows) {
		this.tileWidth = 0;
		this.tileHeight = 0;
		this.columns = 0;
		this.rows = 0;
		this.extraIndices = null;
		this.tileset = tileset;
		this.columns = columns;
		this.rows = rows;
		this.tileWidth = this.tileset.tileWidth;
		this.tileHeight = this.tileset.tileHeight;
		this.width = this.tileWidth * this.columns;
		this.height = this.tileHeight * this.rows;
		this.cells = new byte[this.rows][this.columns];
		// Four entries, so negative cells run from -1 to -4.
		this.extraIndices = new int[4];
	}

	public void paintLayer(Graphics g, int layerNum) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Clip edges become cell indices, and division truncates toward zero, so a clip starting
		// left of the map clamps to column 0. Example: 16-pixel tiles at x 0 with a clip from 40
		// that is 100 wide give columns 2 to 9, covering pixels 32 to 159.
		int firstColumn = (clipX - this.x) / this.tileWidth;
		if (firstColumn < 0) {
			firstColumn = 0;
		}

		int firstRow = (clipY - this.y) / this.tileHeight;
		if (firstRow < 0) {
			firstRow = 0;
		}

		// lastColumn and lastRow are inclusive, and the extra 1 covers a partial cell at the far
		// edge.
		int lastColumn = firstColumn + clipWidth / this.tileWidth + (clipWidth % this.tileWidth == 0 ? 0 : 1);
		int lastRow = firstRow + clipHeight / this.tileHeight + (clipHeight % this.tileHeight == 0 ? 0 : 1);
		if (lastColumn >= this.columns) {
			lastColumn = this.columns - 1;
		}

		if (lastRow >= this.rows) {
			lastRow = this.rows - 1;
		}

		int startX = this.x + firstColumn * this.tileWidth;
		int drawY = this.y + firstRow * this.tileHeight;
		int row = firstRow;
		while (row <= lastRow) {
			int drawX = startX;
			int column = firstColumn;
			while (column <= lastColumn) {
				byte cell = this.cells[row][column];
				if (cell != 0) {
					// Negative cells refer to tiles through extraIndices.
					int tile = cell > 0 ? cell - 1 : this.extraIndices[-cell - 1] - 1;
					int imageIndex = this.tileset.frameIndex[tile];
					if (this.tileset.singleCell[imageIndex]) {
						g.drawImage(this.tileset.images[imageIndex], drawX, drawY, 20);
					} else {
						g.clipRect(drawX, drawY, this.tileWidth, this.tileHeight);
						g.drawImage(this.tileset.images[imageIndex],
								drawX - this.tileset.srcX[tile],
								drawY - this.tileset.srcY[tile],
								20);
						// The clip is restored after each tile from a multi-cell image, so the
						// next tile starts from the caller's clip.
						g.setClip(clipX, clipY, clipWidth, clipHeight);
					}
				}

				++column;
				drawX += this.tileWidth;
			}

			++row;
			drawY += this.tileHeight;
		}
	}
}
