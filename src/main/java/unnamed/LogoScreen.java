package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * Loading screen: run() builds the other screens on its own thread and raises progress, while
 * paintLayer moves the bar toward it and, once the bar reaches 100, switches to the title state.
 */
public final class LogoScreen extends Actor implements Runnable {

	private GameCore game;
	private int progress;
	private int shownProgress;
	private Image logoImage;

	public LogoScreen(GameCore game) {
		this.game = game;
		this.logoImage = ImageCache.loadImage("tBAA/logo.png");
	}

	public final void run() {
		// 初始化所有内容
		progress = progress + 15;
		if (game.titleScreen == null) game.titleScreen = new TitleScreen(game);
		if (game.musicScreen == null) game.musicScreen = new MusicScreen(game);
		progress = progress + 15;
		game.helpScreen = new HelpScreen(game);
		progress = progress + 15;
		game.aboutScreen = new InfoDialog(game);
		progress = progress + 15;
		InputStream in = null;
		try {
			in = game.getClass().getResourceAsStream("/res/tBAA/bgwave.mid");
			game.player = Manager.createPlayer(in, "audio/midi");
			game.player.setLoopCount(-1);
			game.player.prefetch();
			game.player.realize();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, also when the player could not be made.
			try {
				if (in != null) in.close();
			} catch (Exception e) {
			}
		}
		progress = progress + 15;
		game.init();
		// Forced to 100 because five steps of 15 only reach 75.
		progress = 100;
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void paintLayer(Graphics g, int layer) {
		g.setColor(0);
		g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
		synchronized (this) {
			if (this.logoImage != null) {
				g.drawImage(this.logoImage, 0, 0, 20);
			}
		}
		// Leaves for the title state once the bar has reached 100, that is once run() has built
		// everything; until then the bar grows 2 pixels per frame toward progress and waits there.
		if (this.shownProgress >= 100) {
			synchronized (this) {
				ImageCache.unloadImage("tBAA/logo.png");
				this.logoImage = null;
			}
			game.setState(GameCore.STATE_TITLE);
			game.setMusic(game.musicOn);
		} else if (this.shownProgress < this.progress) {
			this.shownProgress += 2;
		}
		g.setColor(0xffce42);
		g.fillRect((GameCore.screenWidth - 104) / 2, GameCore.screenHeight - 30 - 1, 104, 6);
		g.setColor(0x31527b);
		// shownProgress is the pixel width, so 100 fills the 100-pixel track inside the 104x6
		// frame.
		g.fillRect((GameCore.screenWidth - 100) / 2, GameCore.screenHeight - 30, this.shownProgress, 4);
	}
}
