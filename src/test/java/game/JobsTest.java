package game;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class JobsTest {
   static CityRunGame game;

   @BeforeClass
   public static void startMidlet() {
      game = Phone.start();
   }

   @Test
   public void startReachesTheTitleWithMusic() {
      assertEquals(3, game.state);
      assertNotNull(game.titleScreen);
      assertNotNull(game.helpScreen);
      assertNotNull(game.optionsScreen);
      assertNotNull(game.scoreScreen);
      assertEquals(Player.STARTED, game.player.getState());
   }
}
