package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.junit.Test;

import unnamed.MusicScreen;
import unnamed.TitleScreen;

/** One test a job of ../shared/jobs.md, driving the MIDlet as a user does. */
public class JobsTest {
   static CityRunGame game;

   @Before
   public void onTitle() {
      game = start();
      home();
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

   @Test
   public void titleMenuWrapsAndHighlightsBySave() {
      select(0);
      press(UP);
      assertEquals(5, TitleScreen.selected);
      press(DOWN);
      assertEquals(0, TitleScreen.selected);
      press('8');
      press('8');
      press('2');
      assertEquals(1, TitleScreen.selected);
      RecordUtil.saveString("mls", "save", "");
      title(3); // the title checks for a save each time it comes back
      press(BACK);
      shown();
      assertTrue(drawn.contains(get(game.titleScreen, "noSaveHighlight")));
      RecordUtil.saveString("mls", "save", "1,");
      title(3);
      press(BACK);
      shown();
      assertTrue(drawn.contains(get(game.titleScreen, "saveHighlight")));
   }

   @Test
   public void exitEndsTheMidlet() {
      final CityRunGame ended = game;
      assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
      title(5);
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != ended.midlet, 5000); // the launcher's now
      Phone.game = null; // the next test starts the MIDlet again
      onEventThread(() -> ended.hideNotify()); // stops the ended canvas's loop, left running
   }

   @Test
   public void musicSettingsApplyAndCancel() {
      title(2);
      assertTrue(game.scoreScreen.visible);
      assertFalse(game.titleScreen.visible);
      int row = MusicScreen.musicChoice;
      press(DOWN);
      assertEquals(1 - row, MusicScreen.musicChoice);
      press(UP);
      assertEquals(row, MusicScreen.musicChoice);
      if (row == 0) {
         press(DOWN); // row 1 turns the music off
      }
      press(FIRE);
      assertFalse(game.musicOn);
      assertNotEquals(Player.STARTED, game.player.getState());
      assertTrue(game.titleScreen.visible);
      title(2);
      assertEquals(0, MusicScreen.musicChoice); // row 0 turns it on, here by the left soft key
      press(LEFT_SOFT);
      assertTrue(game.musicOn);
      assertEquals(Player.STARTED, game.player.getState());
      title(2);
      press(DOWN);
      press(BACK);
      assertTrue(game.musicOn);
      assertTrue(game.titleScreen.visible);
      assertFalse(game.scoreScreen.visible);
   }

   @Test
   public void helpScrollsAndGoesBack() {
      title(3);
      assertTrue(game.helpScreen.visible);
      press(DOWN, 400);
      int scrolled = game.helpScreen.scrollY;
      assertTrue(scrolled > 0);
      press(UP, 150);
      assertTrue(game.helpScreen.scrollY < scrolled);
      press(BACK);
      assertFalse(game.helpScreen.visible);
      assertTrue(game.titleScreen.visible);
   }

   @Test
   public void aboutShowsAndGoesBack() {
      title(4);
      assertTrue(game.optionsScreen.visible);
      assertTrue(shown().contains("V1.0"));
      press(DOWN, 300); // the text fits the screen, so it does not scroll
      assertEquals(0, game.optionsScreen.scrollY);
      press(BACK);
      assertFalse(game.optionsScreen.visible);
      assertTrue(game.titleScreen.visible);
   }

   @Test
   public void newGameBuildsTheRunner() {
      title(0);
      assertEquals(4, game.state);
      assertTrue((Boolean) get(game, "inSettings"));
      int[] values = (int[]) get(game, "settingValues");
      press(LEFT); // name 1 wraps to 3
      assertEquals(3, values[1]);
      press(RIGHT);
      press(RIGHT);
      assertEquals(2, values[1]);
      press(UP); // rows wrap too: from name/age up to weight
      press(LEFT);
      int weight = values[3];
      press(DOWN);
      press(DOWN);
      press(RIGHT);
      press(LEFT_SOFT);
      assertEquals(10, CityRunGame.screenId);
      assertEquals(1, day());
      Runner runner = CityRunGame.players[0];
      assertEquals("\u98ce\u901f", runner.label);
      assertEquals(new int[] {0, 18, 20, 22}[values[1]], runner.baseAttack);
      assertEquals(new int[] {0, 170, 180, 190}[values[2]], runner.baseDefense);
      assertEquals(new int[] {0, 70, 80, 90}[weight], runner.baseSpeed);
   }

   @Test
   public void mainMenuWrapsAndTellsTheDay() {
      newGame();
      press(UP);
      assertEquals(6, get(game, "menuSelection"));
      press(DOWN);
      assertEquals(1, get(game, "menuSelection"));
      assertTrue(shown().contains("\u4eca \u5929 \u662f \u7b2c 1 \u5929"));
      menu(4); // day 1 has no contest
      assertEquals(10, CityRunGame.screenId);
      assertTrue(shown().contains("\u4eca\u5929\u6ca1\u6709\u6bd4"));
      press(DOWN);
      assertFalse(shown().contains("\u4eca\u5929\u6ca1\u6709\u6bd4"));
      CityRunGame.players[0].stamina = 55; // fatigue over 50: the runner wants to sleep
      assertTrue(shown().contains("\u4eca\u5929\u6709\u70b9\u75b2"));
      CityRunGame.players[0].stamina = 0;
      rest();
      rest();
      assertTrue(shown().contains("\u5929\u6709\u4e4c\u9f9f\u5e02")); // day 3: the first city's race
   }

   @Test
   public void sleepRestsTheRunner() {
      newGame();
      Runner runner = CityRunGame.players[0];
      runner.stamina = 25;
      runner.confidence = 95;
      rest();
      assertEquals(15, runner.stamina);
      assertEquals(100, runner.confidence);
      assertEquals(2, day());
   }

   @Test
   public void profileShowsBothPages() {
      newGame();
      int[] won = (int[]) get(CityRunGame.class, "cityWon");
      won[1] = 1;
      CityRunGame.cityTimes[1] = 3725;
      menu(1);
      assertEquals(11, CityRunGame.screenId);
      String page = shown();
      assertTrue(page.contains(CityRunGame.players[0].label));
      assertFalse(page.contains("\u6a21\u62df\u8dd1"));
      press(DOWN); // the last two rows
      assertTrue(shown().contains("\u6a21\u62df\u8dd1"));
      press(UP);
      assertTrue(shown().contains("\u59d3\u540d"));
      press(RIGHT);
      page = shown();
      assertTrue(drawn.contains(get(game, "dialogHeadImage"))); // the portrait
      assertTrue(page.contains("\u4e4c\u9f9f\u5e02\u51a0\u519b01:02:05"));
      assertTrue(page.contains("\u672a\u8d62\u5f97\u8717\u725b\u5e02\u51a0\u519b"));
      press(LEFT);
      assertEquals(0, get(game, "profileView"));
      press(BACK);
      assertEquals(10, CityRunGame.screenId);
   }

   @Test
   public void scheduleCountsTheDays() {
      newGame();
      int[] won = (int[]) get(CityRunGame.class, "cityWon");
      won[2] = 1;
      menu(3);
      assertEquals(13, CityRunGame.screenId);
      String page = shown();
      assertTrue(page.contains("2\u5929\u540e")); // the first city races on day 3
      assertTrue(page.contains("27\u5929\u540e")); // the seventh on day 28
      assertFalse(page.contains("5\u5929\u540e")); // the second is won
      press(BACK);
      assertEquals(10, CityRunGame.screenId);
   }

   @Test
   public void mealsFeedTheRunner() {
      newGame();
      Runner runner = CityRunGame.players[0];
      int[] stamina = {3, 2, 3, 5, 6};
      for (int meal = 1; meal <= 5; meal++) {
         final int day = day();
         int tempo = runner.tempo;
         menu(5);
         for (int i = 1; i < meal; i++) {
            press(DOWN);
         }
         press(FIRE);
         assertEquals(150 + meal, CityRunGame.screenId);
         assertEquals(tempo + stamina[meal - 1], runner.tempo);
         assertEquals(100, runner.morale);
         waitFor(() -> day() == day + 1 && CityRunGame.screenId == 10, 5000);
      }
   }
}
