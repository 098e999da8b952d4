/*
 * Shows two images, centered on a white screen, one after the other, each for 30 painted frames.
 * It then unloads both from ImageCache and tells the owner to switch to STATE_LOADING. Timing
 * counts paint calls rather than clock time, and show restarts the sequence from the first image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Actor {
	private static int STAGE_FIRST = 0;
	private static int STAGE_SECOND = 1;
	private int stage;
	private GameCore owner;
	private Image logoImage;
	private Image bannerImage;
	private int logoFrames;
	private int bannerFrames;

	public SplashScreen(GameCore owner) {
		this.logoFrames = 0;
		this.bannerFrames = 0;
		this.owner = owner;
		this.logoImage = ImageCache.loadImage("tBAA/monternet.png");
		this.bannerImage = ImageCache.loadImage("tBAA/baibaoxiang.png");
	}

	public final void show() {
		this.visible = true;
		this.stage = SplashScreen.STAGE_FIRST;
		this.logoFrames = 0;
		this.bannerFrames = 0;
	}

	public final void paintLayer(Graphics g, int layerNum) {
		if (!this.visible) {
			return;
		}

		if (this.stage == SplashScreen.STAGE_FIRST) {
			// Frames are counted per paint call, so how long an image stays on screen depends on
			// how often the screen repaints.
			if (this.logoFrames < 30) {
				g.setColor(16777215);
				g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				g.drawImage(this.logoImage,
						GameCore.screenWidth / 2,
						GameCore.screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				++this.logoFrames;
				return;
			}

			// The paint that changes stage draws nothing.
			this.stage = SplashScreen.STAGE_SECOND;
			return;
		}

		if (this.stage == SplashScreen.STAGE_SECOND) {
			if (this.bannerFrames < 30) {
				g.setColor(16777215);
				g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
				g.drawImage(this.bannerImage,
						GameCore.screenWidth / 2,
						GameCore.screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				++this.bannerFrames;
				return;
			}

			// Both images are released and their references dropped before the state change, so
			// neither is held once loading starts.
			ImageCache.unloadImage("tBAA/monternet.png");
			ImageCache.unloadImage("tBAA/baibaoxiang.png");
			this.logoImage = null;
			this.bannerImage = null;
			this.owner.setState(GameCore.STATE_LOADING);
			return;
		}
	}

	public final void onEvent(int slot, int time) {
	}
}
