/*
 * Title menu: load() reads the background, menu strip and corner images, handleKey moves the
 * shared selection and runs the chosen entry, and paintLayer draws the menu with a highlight image
 * picked by whether a save exists. Continuing a save starts a thread on this object that calls
 * startGame while paintLayer shows animated loading text, then switches to the playing state.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends Actor implements Runnable {

	private GameCore game;
	Image titleImage;
	private Image menuImage;
	private Image saveHighlight;
	private Image noSaveHighlight;
	private Image cornerImage;
	private TileSet menuSprite;
	private TileSet saveHighlightSprite;
	private TileSet noSaveHighlightSprite;
	TileSet cornerSprite;
	private int itemCount = 6;
	/**
	 * Static, so the highlighted entry stays the same across reloads of the title.
	 */
	public static int selected = 0;
	private int itemSpacing;
	private boolean loading;
	private int loadingTick;
	private boolean hasSave;

	public TitleScreen(GameCore game) {
		this.game = game;
		this.visible = false;
		this.x = 83;
		this.y = 186;
		this.itemSpacing = 17;
	}

	public final void load() {
		// Read once per load; it picks which highlight image paintLayer loads.
		this.hasSave = this.game.hasSave();
		if (this.titleImage == null) {
			try {
				this.titleImage = Image.createImage("/res/tBAA/title.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (this.menuImage == null) {
			try {
				this.menuImage = Image.createImage("/res/tBAA/titlemenu1.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The strip is rebuilt on each load even when the image is kept, since unload drops both.
		this.menuSprite = new TileSet(this.menuImage, 1, 6);
		if (this.cornerImage == null) {
			try {
				this.cornerImage = Image.createImage("/res/tBAA/cotemenu.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.cornerSprite = new TileSet(this.cornerImage, 3, 1);
		this.visible = true;
	}

	public final void unload() {
		this.titleImage = null;
		this.menuImage = null;
		this.saveHighlight = null;
		this.noSaveHighlight = null;
		this.cornerImage = null;
		this.menuSprite = null;
		this.saveHighlightSprite = null;
		this.noSaveHighlightSprite = null;
		this.cornerSprite = null;
		System.gc();
	}

	public final void handleKey(int keyCode) {
		if (!this.visible) return;
		int state = this.game.keyState;
		// previous item
		if (((state & 2) != 0) || ((state & 0x100000) != 0)) {
			// Wraps around: moving back from 0 selects 5, and moving forward from 5 gives (5+1) %
			// 6 = 0.
			selected = (selected > 0) ? (selected - 1) : (this.itemCount - 1);
			return;
		}
		// next item
		if (((state & 0x40) != 0) || ((state & 0x4000000) != 0)) {
			selected = (selected + 1) % this.itemCount;
			return;
		}
		// confirm the selected item
		if (((state & 0x100) == 0) && ((state & 0x800000) == 0) && keyCode != -6) return;
		switch (selected) {
			case 0:
				this.game.titleScreen.visible = false;
				this.game.titleScreen.unload();
				this.game.reset();
				this.game.setState(GameCore.STATE_PLAYING);
				break;
			case 1:
				// Does nothing when no save exists.
				this.game.titleScreen.startLoading();
				break;
			case 2:
				this.game.titleScreen.visible = false;
				this.game.musicScreen.show();
				break;
			case 3:
				this.game.titleScreen.visible = false;
				this.game.helpScreen.show();
				break;
			case 4:
				this.game.titleScreen.visible = false;
				this.game.aboutScreen.show();
				break;
			case 5:
				this.game.midlet.destroyApp(true);
				this.game.midlet.notifyDestroyed();
				break;
		}
	}

	public final void paintLayer(Graphics g, int layer) {
		if (!this.visible) return;
		if (this.loading) {
			g.setColor(0);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(0xffffff);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			// The text gains one dot per frame, cycling through three forms.
			switch (this.loadingTick++ % 3) {
				case 0:
					g.drawString("读取中.", 95, 180, 0);
					break;
				case 1:
					g.drawString("读取中..", 95, 180, 0);
					break;
				case 2:
					g.drawString("读取中...", 95, 180, 0);
					break;
			}
			// Resetting 999 to 3 keeps the cycle in step, since both leave a remainder of 0 and
			// the next frame shows one dot.
			if (this.loadingTick == 999) this.loadingTick = 3;
		} else {
			if (this.titleImage != null) {
				g.drawImage(this.titleImage, 0, 0, 0);
			}
			if (this.menuSprite != null) {
				for (int i = 0; i < this.itemCount; i++) {
					this.menuSprite.drawTile(g, i, this.x, this.y + (i * this.itemSpacing));
				}
			}
			if (this.hasSave) {
				// Loaded on the first paint that needs it and kept until unload.
				if (this.saveHighlight == null) {
					try {
						this.saveHighlight = Image.createImage("/res/tBAA/titlemenu2.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.saveHighlightSprite = new TileSet(this.saveHighlight, 1, 6);
				}
				if (this.saveHighlightSprite != null) {
					// Each row sits itemSpacing pixels below the last: selected 2 is drawn at y =
					// 186 + 2 * 17 = 220.
					this.saveHighlightSprite.drawTile(g, selected, this.x, this.y + (selected * this.itemSpacing));
				}
			} else {
				if (this.noSaveHighlight == null) {
					try {
						this.noSaveHighlight = Image.createImage("/res/tBAA/titlemenu22.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					this.noSaveHighlightSprite = new TileSet(this.noSaveHighlight, 1, 6);
				}
				if (this.noSaveHighlightSprite != null) {
					this.noSaveHighlightSprite.drawTile(g, selected, this.x, this.y + (selected * this.itemSpacing));
				}
			}
			if (this.cornerSprite != null) {
				// Drawn 11 pixels above the bottom edge, at y = 309 on the 320-pixel screen.
				this.cornerSprite.drawTile(g, 1, 2, GameCore.screenHeight - 11);
			}
		}
	}

	public final void run() {
		// Runs on the loading thread; the title images are freed before startGame runs.
		this.unload();
		this.game.startGame();
		// Hidden first, so no paint in between draws the title again and reloads its highlight.
		this.visible = false;
		this.loading = false;
		this.game.setState(GameCore.STATE_PLAYING);
	}

	public final void startLoading() {
		if (this.game.hasSave()) {
			this.loading = true;
			try {
				Thread th = new Thread(this);
				th.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.loadingTick = 0;
		} else {
			this.loading = false;
		}
	}
}
