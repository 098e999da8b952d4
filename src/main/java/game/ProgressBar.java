package game;

import javax.microedition.lcdui.Graphics;

import unnamed.TileMap;
import unnamed.TileSet;

/**
 * maxProgress is the finish value that Runner clamps elapsed to on screen 14. It is static and
 * writable, so changing it moves the finish for every race.
 */
public final class ProgressBar extends TileMap{
	
	/**
	 * 比赛终点的进度值
	 */
	public static int maxProgress = 200000;

	/**
	 * 列数和行数固定为 2 x 1，传入的 cols 和 rows 不使用
	 * @param ts
	 * @param cols
	 * @param rows
	 */
	public ProgressBar(TileSet ts, int cols, int rows) {
		super(ts, 2, 1);
	}

	/**
	 * 绘图函数
	 * @param g
	 * @param layer
	 */
	public final void paintLayer(Graphics g, int layer) {
		super.paintLayer(g, layer);
	}
}
