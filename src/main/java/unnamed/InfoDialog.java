/*
 * Full-screen text box for fixed about text. It paints a two-tone background, the wrapped text
 * through TextLabel, and a corner tile taken from the owner's title screen. Input is read from the
 * owner's keyState on every paint, so scrolling moves 4 pixels per painted frame while a key is
 * held.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InfoDialog extends TextLabel {
	private GameCore owner;
	private static String aboutText = "名称：好运北京都市长跑\n版本号：V1.0\n发行商：\n示例游戏工作室\n客服电话：\n4000000000\n客服邮箱：\nsupport@publisher.example\n网址：\nhttp://www.publisher.example";

	public InfoDialog(GameCore owner) {
		// The text area is 12 pixels narrower and 20 pixels shorter than the screen and is
		// centered on it.
		super(InfoDialog.aboutText, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), GameCore.screenWidth - 12, GameCore.screenHeight - 20);

		super.setAnchor(Graphics.HCENTER | Graphics.VCENTER);
		super.setPosition(GameCore.screenWidth / 2, GameCore.screenHeight / 2);
		super.setColor(0xF5DC08);
		this.owner = owner;
		this.visible = false;
	}

	public final void show() {
		this.visible = true;
	}

	public final void paintLayer(Graphics g, int layerNum) {
		if (this.visible) {
			g.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			g.setColor(0xFBC74D);
			g.drawRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
			g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);

			g.setColor(0x61620A);
			g.drawRect(2, 2, GameCore.screenWidth - 5, GameCore.screenHeight - 5);
			g.fillRect(2, 2, GameCore.screenWidth - 5, GameCore.screenHeight - 5);

			super.paintLayer(g, layerNum);

			this.owner.titleScreen.cornerSprite.drawTile(g, 2,
					GameCore.screenWidth - 14, GameCore.screenHeight - 11);

			int keys = this.owner.keyState;

			// While the 0x2000 bit is set, no input is handled here. The 0x4000 bit hides the
			// dialog and reloads the title screen.
			if ((keys & 0x2000) == 0) {
				if ((keys & 0x4000) != 0) {
					this.visible = false;
					this.owner.titleScreen.load();
				} else {
					// UP or '2' scrolls back; scrolling stops once scrollY is at 0 or below.
					if ((this.owner.keyState & 2) != 0
							|| (this.owner.keyState & 0x100000) != 0) {
						if (this.scrollY <= 0) {
							return;
						}
						this.scroll(-4);
					} else {
						if (((this.owner.keyState & 0x40) == 0)
								&& ((this.owner.keyState & 0x4000000) == 0)) {
							return;
						}
						// DOWN or '8' scrolls forward while content remains below the view. With
						// 300 pixels of content and a 200-pixel view, it stops at scrollY 100.
						if (this.scrollY + GameCore.screenHeight - 20 < this.contentHeight) {
							this.scroll(4);
						}
					}
				}
			}
		}
	}
}
