/*
 * Drives the running MIDlet through key presses, one test per user job, and checks the game's
 * fields after each step. Every test begins in onTitle, which reuses or launches the MIDlet
 * through start() and clears it back to the bare title with home(). Phone's helpers (title, menu,
 * rest, exercise, options) chain presses on the emulator's event thread. shown() paints one frame
 * and returns the strings drawn, so page content is checked as text. All tests share one game and
 * CityRunGame's static fields, so the tests that shorten a course restore simGoal or maxProgress
 * in finally blocks, and exitEndsTheMidlet clears Phone.game.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.junit.Test;

import unnamed.MusicScreen;
import unnamed.TitleScreen;

/** One test a job of ../shared/jobs.md, driving the MIDlet as a user does. */
public class JobsTest {
   /**
    * The canvas for the current test, taken from start() each time because exitEndsTheMidlet
    * clears Phone.game and the next test gets a newly launched MIDlet.
    */
   static CityRunGame game;

   @Before
   public void onTitle() {
      // start() launches only when Phone.game is null, so most tests share one instance; home()
      // then cancels slots 10 to 31 and closes every subscreen, so each test sees the same title.
      game = start();
      home();
   }

   @Test
   public void startReachesTheTitleWithMusic() {
      // State 3 is the title, the state start() waits for and home() sets.
      assertEquals(3, game.state);
      assertNotNull(game.titleScreen);
      assertNotNull(game.helpScreen);
      assertNotNull(game.aboutScreen);
      assertNotNull(game.musicScreen);
      assertEquals(Player.STARTED, game.player.getState());
   }

   @Test
   public void titleMenuWrapsAndHighlightsBySave() {
      select(0);
      // The six-item menu wraps: UP from item 0 lands on 5, and DOWN from 5 comes back to 0.
      press(UP);
      assertEquals(5, TitleScreen.selected);
      press(DOWN);
      assertEquals(0, TitleScreen.selected);
      // Digit keys move the highlight too: from 0 each '8' steps down (0, 1, 2) and the '2' steps
      // back up, ending on item 1.
      press('8');
      press('8');
      press('2');
      assertEquals(1, TitleScreen.selected);
      RecordUtil.saveString("mls", "save", "");
      // Opening help and leaving it brings the title back, which makes it read the rewritten
      // record before the next paint.
      title(3); // the title checks for a save each time it comes back
      press(BACK);
      shown();
      // drawn holds the images the last shown() painted; the highlight image is read by reflection
      // and found by contains, which compares with equals.
      assertTrue(drawn.contains(get(game.titleScreen, "noSaveHighlight")));
      RecordUtil.saveString("mls", "save", "1,");
      title(3);
      press(BACK);
      shown();
      assertTrue(drawn.contains(get(game.titleScreen, "saveHighlight")));
   }

   @Test
   public void exitEndsTheMidlet() {
      // Keeps the old canvas in a final local, because Phone.game is cleared below and the lambdas
      // still need it.
      final CityRunGame ended = game;
      assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
      // Title item 5 exits; the wait ends once the emulator's current MIDlet is no longer this
      // one.
      title(5);
      waitFor(() -> MIDletBridge.getCurrentMIDlet() != ended.midlet, 5000); // the launcher's now
      Phone.game = null; // the next test starts the MIDlet again
      onEventThread(() -> ended.hideNotify()); // stops the ended canvas's loop, left running
   }

   @Test
   public void musicSettingsApplyAndCancel() {
      title(2);
      assertTrue(game.musicScreen.visible);
      assertFalse(game.titleScreen.visible);
      // The music screen has two rows, so DOWN from row r goes to 1 - r, for example 0 to 1, and
      // UP undoes it.
      int row = MusicScreen.musicChoice;
      press(DOWN);
      assertEquals(1 - row, MusicScreen.musicChoice);
      press(UP);
      assertEquals(row, MusicScreen.musicChoice);
      if (row == 0) {
         press(DOWN); // row 1 turns the music off
      }
      // FIRE applies the highlighted row: row 1 sets musicOn false and takes the player out of
      // STARTED.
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
      // BACK from row 1 cancels, so music stays on where FIRE above turned it off, and the title
      // comes back.
      press(DOWN);
      press(BACK);
      assertTrue(game.musicOn);
      assertTrue(game.titleScreen.visible);
      assertFalse(game.musicScreen.visible);
   }

   @Test
   public void helpScrollsAndGoesBack() {
      title(3);
      assertTrue(game.helpScreen.visible);
      // A 400 ms hold scrolls help over several frames; the shorter 150 ms UP hold only has to
      // lower scrollY, not bring it back to 0.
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
      assertTrue(game.aboutScreen.visible);
      // shown() returns every string painted in one frame, so this checks the version text is on
      // the page.
      assertTrue(shown().contains("V1.0"));
      press(DOWN, 300); // the text fits the screen, so it does not scroll
      assertEquals(0, game.aboutScreen.scrollY);
      press(BACK);
      assertFalse(game.aboutScreen.visible);
      assertTrue(game.titleScreen.visible);
   }

   @Test
   public void newGameBuildsTheRunner() {
      // Title item 0 starts a new game: state 4 with the runner-creation page open.
      title(0);
      assertEquals(4, game.state);
      assertTrue((Boolean) get(game, "inSettings"));
      // The live array the page edits, so later presses show up in it without reading it again.
      int[] values = (int[]) get(game, "settingValues");
      press(LEFT); // name 1 wraps to 3
      assertEquals(3, values[1]);
      // Choices run 1 to 3 and wrap, so two RIGHT presses take 3 to 1 and then to 2.
      press(RIGHT);
      press(RIGHT);
      assertEquals(2, values[1]);
      press(UP); // rows wrap too: from name/age up to weight
      press(LEFT);
      // The weight choice is read after the LEFT press, not assumed, and checked through the table
      // below.
      int weight = values[3];
      // From the weight row, two DOWN presses wrap through row 1 to the height row, where RIGHT
      // changes values[2].
      press(DOWN);
      press(DOWN);
      press(RIGHT);
      // The left soft key confirms the page and opens the main menu, screen 10, on day 1.
      press(LEFT_SOFT);
      assertEquals(10, CityRunGame.screenId);
      assertEquals(1, day());
      Runner runner = CityRunGame.players[0];
      assertEquals("\u98ce\u901f", runner.label);
      // Each choice indexes a table whose slot 0 is never chosen, so choice 2 gives age 20, height
      // 180 or weight 80.
      assertEquals(new int[] {0, 18, 20, 22}[values[1]], runner.age);
      assertEquals(new int[] {0, 170, 180, 190}[values[2]], runner.bodyHeight);
      assertEquals(new int[] {0, 70, 80, 90}[weight], runner.weight);
   }

   @Test
   public void mainMenuWrapsAndTellsTheDay() {
      newGame();
      // Main menu entries run 1 to 6 and wrap: UP from 1 gives 6 and DOWN from 6 gives 1.
      press(UP);
      assertEquals(6, get(game, "menuSelection"));
      press(DOWN);
      assertEquals(1, get(game, "menuSelection"));
      assertTrue(shown().contains("\u4eca \u5929 \u662f \u7b2c 1 \u5929"));
      menu(4); // day 1 has no contest
      assertEquals(10, CityRunGame.screenId);
      assertTrue(shown().contains("\u4eca\u5929\u6ca1\u6709\u6bd4"));
      // A key press clears the no-contest message, and the menu's own text shows again.
      press(DOWN);
      assertFalse(shown().contains("\u4eca\u5929\u6ca1\u6709\u6bd4"));
      CityRunGame.players[0].fatigue = 55; // fatigue over 50: the runner wants to sleep
      assertTrue(shown().contains("\u4eca\u5929\u6709\u70b9\u75b2"));
      CityRunGame.players[0].fatigue = 0;
      rest();
      rest();
      assertTrue(shown().contains("\u5929\u6709\u4e4c\u9f9f\u5e02")); // day 3: the first city's race
   }

   @Test
   public void sleepRestsTheRunner() {
      newGame();
      Runner runner = CityRunGame.players[0];
      // With fatigue 25 and balance 95, one night is expected to leave fatigue 15, balance 100 and
      // the day at 2.
      runner.fatigue = 25;
      runner.balance = 95;
      rest();
      assertEquals(15, runner.fatigue);
      assertEquals(100, runner.balance);
      assertEquals(2, day());
   }

   @Test
   public void profileShowsBothPages() {
      newGame();
      // cityWon is a private static array, so get with the class reads it; setting a slot to 1
      // marks that city won without racing it.
      int[] won = (int[]) get(CityRunGame.class, "cityWon");
      won[1] = 1;
      // 3725 seconds is 1 h 2 min 5 s, which the second page is expected to draw as 01:02:05.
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
      // RIGHT turns to the second page with the portrait and the city results; LEFT goes back to
      // page 0.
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
      // The second city is marked won, so its countdown should be missing from the schedule.
      won[2] = 1;
      menu(3);
      assertEquals(13, CityRunGame.screenId);
      String page = shown();
      // Each countdown is the race day minus today: day 3 minus day 1 gives 2, and day 28 minus 1
      // gives 27.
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
      // Stamina gained by each of the five meals, in menu order; meal n is n - 1 DOWN presses away
      // and shows screen 150 + n.
      int[] staminaGains = {3, 2, 3, 5, 6};
      for (int meal = 1; meal <= 5; meal++) {
         final int day = day();
         int stamina = runner.stamina;
         menu(5);
         for (int i = 1; i < meal; i++) {
            press(DOWN);
         }
         press(FIRE);
         assertEquals(150 + meal, CityRunGame.screenId);
         assertEquals(stamina + staminaGains[meal - 1], runner.stamina);
         assertEquals(100, runner.water);
         // The day is captured before the meal so the wait sees it advance by one and the menu
         // return.
         waitFor(() -> day() == day + 1 && CityRunGame.screenId == 10, 5000);
      }
   }

   @Test
   public void exercisesTrainTheRunner() {
      newGame();
      final Runner runner = CityRunGame.players[0];
      int stamina = runner.stamina, weight = runner.weight, muscle = runner.muscle;
      exercise(1); // treadmill
      // The treadmill's result screen is 121; it costs 2 stamina and 1 weight, gives 1 muscle,
      // takes fatigue from 0 to 2, and draws the stamina change as -2.
      assertEquals(121, CityRunGame.screenId);
      assertEquals(stamina - 2, runner.stamina);
      assertEquals(weight - 1, runner.weight);
      assertEquals(muscle + 1, runner.muscle);
      assertEquals(2, runner.fatigue);
      assertTrue(shown().contains("-2"));
      waitFor(() -> day() == 2 && CityRunGame.screenId == 10, 5000);
      exercise(2); // bike
      waitFor(() -> day() == 3 && CityRunGame.screenId == 10, 6000);
      exercise(5); // dumbbells
      waitFor(() -> day() == 4 && CityRunGame.screenId == 10, 8000);

      // The track runs start on FIRE and each use up a day; speed400 counts tenths of a metre a
      // second, so 53 is drawn as 5.3.
      exercise(3); // 400 m
      press(FIRE);
      waitFor(() -> day() == 5, 10000);
      int speed = runner.speed400;
      assertTrue(shown().contains("400\u7c73\u73af\u8def\u8dd1\uff1a" + speed / 10 + "." + speed % 10));
      press(BACK);
      exercise(4); // 100 m
      press(FIRE);
      waitFor(() -> day() == 6, 10000);
      assertTrue(runner.speed100 > runner.speed400);
      press(BACK);

      int simGoal = CityRunGame.simGoal;
      CityRunGame.simGoal = 8000; // a shorter course than a quarter race
      try {
         exercise(6);
         press(FIRE);
         // In phase 2 the run is under way and each RIGHT raises targetSpeed by 5.
         waitFor(() -> CityRunGame.simPhase == 2, 1000);
         int target = runner.targetSpeed;
         press(RIGHT);
         assertEquals(target + 5, runner.targetSpeed);
         // Water is set to 50 so that the drink shows: once tableX is under 115 the table is in
         // reach, and FIRE there is expected to add at least 8.
         runner.water = 50;
         waitFor(() -> CityRunGame.tableX < 115, 5000);
         press(FIRE); // at the table: a drink
         assertTrue(runner.water >= 58);
         int balance = runner.balance;
         waitFor(() -> day() == 7, 10000);
         assertEquals(balance - 2, runner.balance); // the checkpoint, run faster than cruiseSpeed
         // The run stops with elapsed exactly at simGoal, and the game clock at that moment is
         // kept as simTime.
         assertEquals(8000, runner.elapsed);
         assertEquals(CityRunGame.elapsedTime, runner.simTime);
         press(BACK);
      } finally {
         CityRunGame.simGoal = simGoal;
      }
      assertEquals(10, CityRunGame.screenId);
      menu(1);
      press(DOWN);
      int time = runner.simTime;
      // simTime is drawn as hh:mm:ss, e.g. 3725 as 01:02:05; UP brings back the row with the 400 m
      // speed in m/s.
      assertTrue(shown().contains(String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60)));
      press(UP);
      assertTrue(shown().contains(speed / 10 + "." + speed % 10 + "m/s"));
   }

   @Test
   public void raceWinsTheCityAndQuits() {
      newGame();
      rest();
      rest(); // day 3: the first city's race
      int maxProgress = ProgressBar.maxProgress;
      ProgressBar.maxProgress = 6000; // a short course, finished in seconds
      try {
         menu(4);
         assertEquals(14, CityRunGame.screenId);
         // loading goes false once LoadingTask has built the race; it is set back for one frame
         // only, to see the loading text without holding the race.
         waitFor(() -> !game.loading, 5000);
         game.loading = true; // what shows while LoadingTask runs startRace
         assertTrue(shown().contains("\u6bd4\u8d5b\u52a0\u8f7d\u4e2d"));
         game.loading = false;
         assertEquals(1, CityRunGame.cityIndex);
         // raceState 1 waits for the start with the key hints drawn; in the first city every rival
         // gets speedLimit 65 and cruiseSpeed 45.
         assertEquals(1, CityRunGame.raceState);
         assertTrue(shown().contains("=\u6309\u952e\u63d0\u793a="));
         for (int rival = 1; rival <= 4; rival++) {
            assertEquals(65, CityRunGame.players[rival].speedLimit);
            assertEquals(45, CityRunGame.players[rival].cruiseSpeed);
         }
         final Runner runner = CityRunGame.players[0];
         press(FIRE);
         assertEquals(2, CityRunGame.raceState);
         press(FIRE, 20); // the table is still far: a bump, whose window then stays open
         assertTrue((Boolean) get(CityRunGame.class, "bumpWindowOpen"));
         // Short RIGHT taps raise targetSpeed until it is over speedLimit minus 5, fast enough for
         // the player to finish first on the short course.
         while (runner.targetSpeed <= runner.speedLimit - 5) {
            press(RIGHT, 20);
         }
         int y = runner.y;
         // UP and DOWN each move the runner 5 px across the road.
         press(UP, 20);
         assertEquals(y - 5, runner.y);
         press(DOWN, 20);
         assertEquals(y, runner.y);
         waitFor(() -> CityRunGame.raceState == 3, 15000);
         // placings[0] is the player's place; the win sets cityWon[1], records a time, and uses up
         // the race day, leaving day 4.
         assertEquals(1, CityRunGame.placings[0]);
         assertTrue(shown().contains("\u4f60\u83b7\u5f97\u7b2c1\u540d"));
         assertEquals(1, ((int[]) get(CityRunGame.class, "cityWon"))[1]);
         assertTrue(CityRunGame.cityTimes[1] > 0);
         assertEquals(4, day());
         press(BACK);
         assertEquals(10, CityRunGame.screenId);

         rest();
         rest(); // day 6: the second city's race, quit halfway
         menu(4);
         waitFor(() -> CityRunGame.raceState == 1, 5000);
         assertEquals(2, CityRunGame.cityIndex);
         press(FIRE);
         // The heart rate is raised mid-race; quitting with BACK is expected to restore the value
         // from before it, use up the day (6 to 7), and return to the menu.
         int heartRate = runner.heartRate;
         runner.heartRate = 130;
         press(BACK);
         assertEquals(heartRate, runner.heartRate);
         assertEquals(7, day());
         assertEquals(10, CityRunGame.screenId);
      } finally {
         ProgressBar.maxProgress = maxProgress;
      }
   }

   /** Opens the options menu from the main menu and confirms its row (0 resume to 4 title). */
   static Object options(int row) {
      // playMode 2 is the options menu, so the left soft key is pressed only when the menu is not
      // already open.
      if (game.playMode != 2) {
         press(LEFT_SOFT);
      }
      assertEquals(2, game.playMode);
      Object menu = get(game, "settingsMenu");
      // At most five presses, one per row, so a row that never comes up cannot loop forever;
      // menuIndex is read again by reflection on each pass.
      for (int i = 0; i < 5 && (Integer) get(menu, "menuIndex") != row; i++) {
         press(DOWN);
      }
      press(FIRE);
      return menu;
   }

   @Test
   public void optionsMenuResumesSavesRestartsAndLeaves() throws Exception {
      newGame();
      // Row 0 resumes, putting playMode back to 1.
      options(0);
      assertEquals(1, game.playMode);
      rest();
      final Object menu = options(2); // record: yes
      assertEquals(2, get(menu, "menuState"));
      RecordStore store = RecordStore.openRecordStore("mls", true); // the game's own, shared
      synchronized (store) { // holds the save thread's reads and writes back
         press(FIRE);
         assertEquals(3, get(menu, "menuState"));
         assertTrue(shown().contains("\u4fdd\u5b58\u4e2d"));
      }
      // After one night the record starts with 1,2, its second field being the day, which
      // continueLoadsTheSave also checks.
      waitFor(() -> (Integer) get(menu, "menuState") == 0, 5000);
      assertTrue(RecordUtil.loadString("mls", "save").startsWith("1,2,"));
      press(FIRE); // the record row again: no leaves the list as it was
      press(DOWN);
      press(FIRE);
      assertEquals(0, get(menu, "menuState"));
      press(DOWN); // music: the highlighted row toggles it, off and then on
      press(FIRE);
      // FIRE on the music row opens menuState 1; the FIREs that follow toggle music off and then
      // on again.
      assertEquals(1, get(menu, "menuState"));
      press(FIRE);
      assertFalse(game.musicOn);
      press(FIRE);
      press(FIRE);
      assertTrue(game.musicOn);
      // BACK closes the options menu and play resumes in playMode 1.
      press(BACK);
      assertEquals(1, game.playMode);
      options(1); // restart: a new game
      assertTrue((Boolean) get(game, "inSettings"));
      assertEquals(1, day());
      // FIRE confirms the creation page so the options menu can be opened again.
      press(FIRE);
      // Row 4 leaves for the title, state 3.
      options(4);
      assertEquals(3, game.state);
      assertTrue(game.titleScreen.visible);
   }

   @Test
   public void continueLoadsTheSave() {
      // With the record rewritten like this, Continue is expected to leave the title as it is.
      RecordUtil.saveString("mls", "save", "");
      title(1); // no save: nothing happens
      assertEquals(3, game.state);
      assertTrue(game.titleScreen.visible);
      newGame();
      int[] won = (int[]) get(CityRunGame.class, "cityWon");
      won[1] = 1;
      CityRunGame.cityTimes[1] = 1234;
      rest(); // the day's snapshot is what a save holds
      Runner saved = CityRunGame.players[0];
      options(2);
      press(FIRE);
      waitFor(() -> RecordUtil.loadString("mls", "save").startsWith("1,2,"), 5000);
      options(4);
      // The slot is set to -1 so that only the load can put 1 back; the later check reads the same
      // array, so loading writes into it.
      won[1] = -1;
      title(1);
      waitFor(() -> game.state == 4, 5000);
      assertEquals(10, CityRunGame.screenId);
      assertEquals(2, day());
      Runner runner = CityRunGame.players[0];
      // Loading builds a new Runner, whose fields must match the one saved.
      assertNotSame(saved, runner);
      assertEquals(saved.label, runner.label);
      assertEquals(saved.weight, runner.weight);
      assertEquals(saved.muscle, runner.muscle);
      assertEquals(saved.fatigue, runner.fatigue);
      assertEquals(saved.stamina, runner.stamina);
      assertEquals(saved.heartRate, runner.heartRate);
      assertEquals(1, won[1]);
      assertEquals(1234, CityRunGame.cityTimes[1]);
   }

   @Test
   public void pauseHoldsTheTimersUntilResumed() {
      newGame();
      menu(6); // sleep: a timed activity
      // hideNotify then showNotify, as when the phone pauses the MIDlet; the game comes back in
      // playMode 0 with its resume text and the night timer held.
      onEventThread(() -> game.hideNotify());
      onEventThread(() -> game.showNotify());
      assertEquals(0, game.playMode);
      assertTrue(shown().contains("\u7ee7\u7eed\u6e38\u620f"));
      Phone.sleep(2000); // longer than the whole night
      assertEquals(1, day());
      // FIRE resumes in playMode 1, and the held night then finishes within 3 s.
      press(FIRE);
      assertEquals(1, game.playMode);
      waitFor(() -> day() == 2, 3000);
   }

   @Test
   public void victoryShowsTheDaysAndReturns() {
      // A record with day 40 and all seven cities won, with times 1001 to 1007; loading it is
      // expected to show the victory page, which reports 39 days.
      StringBuffer record = new StringBuffer("1,40,\u738b\u5b50,18,170,70,15,0,100,100,98,80,100,60,90,500,");
      for (int city = 1; city <= 7; city++) {
         record.append("1,").append(1000 + city).append(',');
      }
      RecordUtil.saveString("mls", "save", record.toString());
      // home() brings the title back, so it reads this record before Continue.
      home();
      title(1);
      waitFor(() -> game.state == 4, 5000);
      assertTrue(shown().contains("\u60a8\u7528\u4e8639\u5929\u7684\u65f6\u95f4"));
      // FIRE on the victory page returns to the title.
      press(FIRE);
      assertEquals(3, game.state);
      assertTrue(game.titleScreen.visible);
   }
}
