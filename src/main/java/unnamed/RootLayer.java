/*
 * An Actor with eight initial slots that passes slot events and layer painting to its GameScreen,
 * so timers set for a null actor reach the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class RootLayer extends Actor {
	private GameScreen screen;

	public RootLayer(GameScreen screen) {
		super(8);
		this.screen = screen;
	}

	public final void paintLayer(Graphics g, int layerNum) {
		this.screen.paintLayer(g, layerNum);
	}

	public final void onEvent(int slot, int time) {
		this.screen.onEvent(slot, time);
	}
}
