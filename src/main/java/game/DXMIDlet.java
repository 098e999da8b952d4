/*
 * Creates the game canvas once, on the first start, and shows it on every start. Pausing drops the
 * display reference, and destroy does nothing.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCore;

public class DXMIDlet extends MIDlet {
   private Display display = null;
   private GameCore canvas = null;

   // 启动应用程序MIDlet逻辑
   protected void startApp() {
      if (canvas == null) {
         canvas = new CityRunGame(this);
      }
      display = Display.getDisplay(this);
      display.setCurrent(canvas);
   }

   // 销毁应用程序MIDlet逻辑
   public void destroyApp(boolean unconditional) {
   }

   // 暂停应用程序MIDlet逻辑
   protected void pauseApp() {
      display = null;
   }
}
