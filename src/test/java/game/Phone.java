package game;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.TitleScreen;

/**
 * Starts the MIDlet once in MicroEmulator's Headless host, as a phone would, and sends it keys on
 * the emulator's event thread.
 */
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, BACK = -7;
   static CityRunGame game;
   static DisplayAccess access;
   static Display display;
   /** The images that the last shown() drew. */
   static java.util.List<Image> drawn = new java.util.ArrayList<Image>();

   /** Starts the MIDlet, or starts it again once it has exited. */
   static synchronized CityRunGame start() {
      if (game == null) {
         Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.DXMIDlet"});
         access = MIDletBridge.getMIDletAccess().getDisplayAccess();
         display = access.getDisplay();
         waitFor(() -> access.getCurrent() instanceof CityRunGame, 10000);
         game = (CityRunGame) access.getCurrent();
         waitFor(() -> game.state == 3, 20000);
      }
      return game;
   }

   /** Back on the title with nothing open over it, the way the game-over page leaves. */
   static void home() {
      if (game.state == 3 && game.titleScreen.visible && !game.helpScreen.visible
            && !game.aboutScreen.visible && !game.musicScreen.visible) {
         return;
      }
      onEventThread(() -> {
         for (int id = 10; id <= 31; id++) {
            game.cancel(null, id);
         }
         game.helpScreen.visible = game.aboutScreen.visible = game.musicScreen.visible = false;
         game.unloadMenuImages();
         TitleScreen.selected = 0;
         game.setState(3);
      });
   }

   /** Moves the title's highlight to item. */
   static void select(int item) {
      for (int i = 0; i < 6 && TitleScreen.selected != item; i++) {
         press(DOWN);
      }
   }

   /** Moves the title's highlight to item and confirms it. */
   static void title(int item) {
      select(item);
      press(FIRE);
   }

   /** A new game from the title: the runner-creation page, confirmed with its first values. */
   static void newGame() {
      home();
      title(0);
      press(FIRE);
      waitFor(() -> CityRunGame.screenId == 10, 2000);
   }

   /** Moves the main menu's selection to entry and confirms it. */
   static void menu(int entry) {
      for (int i = 0; i < 6 && (Integer) get(game, "menuSelection") != entry; i++) {
         press(DOWN);
      }
      press(FIRE);
   }

   /** Sleeps a night: the sixth entry, and back on the menu a day later. */
   static void rest() {
      final int day = day();
      menu(6);
      waitFor(() -> day() == day + 1 && CityRunGame.screenId == 10, 5000);
   }

   /** Starts the exercise at row of the exercise list. */
   static void exercise(int row) {
      menu(2);
      for (int i = 1; i < row; i++) {
         press(DOWN);
      }
      press(FIRE);
   }

   /** Runs r on the event thread and waits for it. */
   static void onEventThread(Runnable r) {
      final boolean[] done = {false};
      display.callSerially(() -> {
         try {
            r.run();
         } finally {
            synchronized (done) {
               done[0] = true;
               done.notifyAll();
            }
         }
      });
      synchronized (done) {
         long end = System.currentTimeMillis() + 5000;
         while (!done[0] && System.currentTimeMillis() < end) {
            try {
               done.wait(100);
            } catch (InterruptedException e) {
               throw new RuntimeException(e);
            }
         }
      }
   }

   /** Presses and holds the key for held milliseconds (several painted frames), then releases it. */
   static void press(int key, long held) {
      onEventThread(() -> access.keyPressed(key));
      sleep(held);
      onEventThread(() -> access.keyReleased(key));
      sleep(60);
   }

   static void press(int key) {
      press(key, 120);
   }

   /** Paints one frame of the canvas, as the phone does, and returns the text that it drew. */
   static String shown() {
      final StringBuffer text = new StringBuffer();
      drawn.clear();
      onEventThread(() -> game.paint(new Recorder(Image.createImage(240, 320).getGraphics(), text)));
      return text.toString();
   }

   /** Reads a field that nothing public shows. */
   static Object get(Object target, String name) {
      try {
         return field(target, name).get(target instanceof Class ? null : target);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      }
   }

   /** Sets a field that no key sets at once. */
   static void set(Object target, String name, Object value) {
      try {
         field(target, name).set(target instanceof Class ? null : target, value);
      } catch (IllegalAccessException e) {
         throw new RuntimeException(e);
      }
   }

   static Field field(Object target, String name) {
      for (Class c = target instanceof Class ? (Class) target : target.getClass(); c != null; c = c.getSuperclass()) {
         for (Field f : c.getDeclaredFields()) {
            if (f.getName().equals(name)) {
               f.setAccessible(true);
               return f;
            }
         }
      }
      throw new IllegalArgumentException(name);
   }

   static int day() {
      return (Integer) get(game, "day");
   }

   static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   static void waitFor(BooleanSupplier condition, long ms) {
      long end = System.currentTimeMillis() + ms;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out");
         }
         sleep(20);
      }
   }

   /** Draws into an off-screen image and keeps each string drawn, one a line. */
   static final class Recorder extends Graphics {
      final Graphics g;
      final StringBuffer text;

      Recorder(Graphics g, StringBuffer text) {
         this.g = g;
         this.text = text;
      }

      public void drawString(String s, int x, int y, int anchor) {
         text.append(s).append('\n');
         g.drawString(s, x, y, anchor);
      }

      public void drawChars(char[] c, int offset, int length, int x, int y, int anchor) {
         text.append(c, offset, length).append('\n');
         g.drawChars(c, offset, length, x, y, anchor);
      }

      public void drawImage(Image image, int x, int y, int anchor) {
         drawn.add(image);
         g.drawImage(image, x, y, anchor);
      }

      public void setColor(int rgb) {
         g.setColor(rgb);
      }

      public void setColor(int r, int gr, int b) {
         g.setColor(r, gr, b);
      }

      public void fillRect(int x, int y, int w, int h) {
         g.fillRect(x, y, w, h);
      }

      public void drawRect(int x, int y, int w, int h) {
         g.drawRect(x, y, w, h);
      }

      public void setClip(int x, int y, int w, int h) {
         g.setClip(x, y, w, h);
      }

      public void clipRect(int x, int y, int w, int h) {
         g.clipRect(x, y, w, h);
      }

      public int getClipX() {
         return g.getClipX();
      }

      public int getClipY() {
         return g.getClipY();
      }

      public int getClipWidth() {
         return g.getClipWidth();
      }

      public int getClipHeight() {
         return g.getClipHeight();
      }

      public void setFont(Font font) {
         g.setFont(font);
      }

      public Font getFont() {
         return g.getFont();
      }
   }
}
