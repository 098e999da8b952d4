/*
 * Base canvas for the game: a state number picks which screen gets keys and paint calls, moving
 * from splash (1) to loading (2), title (3) and play (4). In state 5, paint calls go to update().
 * The loader thread builds the title, music, help and about screens and the music player before
 * state 3 is entered, so those fields are only read from then on.
 */
package unnamed;

import game.DXMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public abstract class GameCore extends GameScreen {

	public static int screenWidth;
	public static int screenHeight;
	private static final int STATE_SPLASH = 0x1;
	public static final int STATE_LOADING = 0x2;
	public static final int STATE_TITLE = 0x3;
	public static final int STATE_PLAYING = 0x4;
	public DXMIDlet midlet;
	private LogoScreen loader;
	private SplashScreen splashScreen;
	public TitleScreen titleScreen;
	public HelpScreen helpScreen;
	public InfoDialog aboutScreen;
	public MusicScreen musicScreen;
	public Player player;
	public boolean musicOn = true;
	public int state = 0;

	/**
	 * Fixes the screen at 240 by 320 and enters the splash state before anything else runs.
	 */
	public GameCore(DXMIDlet midlet) {
		super(midlet);
		this.midlet = midlet;
		screenWidth = 240;
		screenHeight = 320;
		this.setState(STATE_SPLASH);
		this.addToLayer(null, 0);
		this.scheduleRepeat(null, 0, 50);
	}

	public void keyPressed(int keyCode) {
		// Key code -10 is dropped before the base class sees it.
		if (keyCode == -10) return;
		super.keyPressed(keyCode);
		switch (this.state) {
			case 1:
			case 2:
				// Splash and loading take no keys: the loader may not have built the screens yet.
				break;
			case 3:
				// Both screens get every key, and each must ignore keys while hidden, as
				// TitleScreen does through its visible flag.
				this.titleScreen.handleKey(keyCode);
				this.musicScreen.handleKey(keyCode);
				break;
			case 4:
				this.onKeyAction(keyCode);
				break;
			case 5:
				break;
		}
	}

	/**
	 * Type 0 repaints, types 1 to 4 are ignored, and any other type is passed to onTimer as its
	 * id.
	 */
	public final void onEvent(int type, int param) {
		switch (type) {
			case 1:
				break;
			case 2:
				break;
			case 0:
				this.repaint();
				break;
			case 3:
				break;
			case 4:
				break;
			default:
				this.onTimer(type);
				break;
		}
	}

	public final void paintLayer(Graphics g, int layer) {
		g.setClip(0, 0, screenWidth, screenHeight);
		switch (this.state) {
			case 1:
				this.splashScreen.paintLayer(g, layer);
				break;
			case 2:
				this.loader.paintLayer(g, layer);
				break;
			case 3:
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				this.titleScreen.paintLayer(g, layer);
				this.helpScreen.paintLayer(g, layer);
				this.aboutScreen.paintLayer(g, layer);
				this.musicScreen.paintLayer(g, layer);
				break;
			case 4:
				this.paintScene(g, layer);
				break;
			// State 5 paints nothing here; each paint call advances the game through update()
			// instead.
			case 5:
				this.update();
				break;
		}
	}

	protected void showNotify() {
		super.showNotify();
		if (this.player == null) return;
		// Music resumes only past the loading state, by which point the loader has run.
		if (this.state > 0x2) {
			this.setMusic(this.musicOn);
		}
	}

	protected void hideNotify() {
		super.hideNotify();
		if (this.player == null) return;
		try {
			this.player.stop();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the tune from the beginning rather than resuming, and dereferences player, so it
	 * needs the loader to have created one.
	 */
	public final void setMusic(boolean enabled) {
		this.musicOn = enabled;
		if (enabled) {
			try {
				this.player.setMediaTime(0L);
				this.player.start();
			} catch (MediaException e) {
			}
		} else {
			try {
				this.player.stop();
			} catch (MediaException e) {
			}
		}
	}

	public final void setState(int newState) {
		switch (newState) {
			case 1:
				this.splashScreen = new SplashScreen(this);
				this.state = 1;
				this.splashScreen.show();
				break;
			case 2:
				this.state = 2;
				try {
					this.loader = new LogoScreen(this);
					Thread th = new Thread(this.loader);
					th.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				this.state = 3;
				// titleScreen must already have been built by the loader; values outside 1 to 5
				// leave the state unchanged.
				this.titleScreen.load();
				break;
			case 4:
				this.state = 4;
				break;
			case 5:
				this.state = 5;
				break;
		}
	}

	public abstract void init();

	public abstract void onTimer(int id);

	public abstract void onKeyAction(int keyCode);

	public abstract void paintScene(Graphics g, int layer);

	public abstract void update();

	public abstract void reset();

	public abstract void startGame();

	public abstract boolean hasSave();
}
