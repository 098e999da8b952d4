package game;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's Headless host, as a phone would, and sends it keys on
 * the emulator's event thread.
 */
final class Phone {
   static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, BACK = -7;
   static CityRunGame game;
   static DisplayAccess access;
   static Display display;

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
}
