/*
 * Checks single rules behind the user flows by setting fields directly and calling the game's
 * methods. The rules covered are checkpoint and finish updates, bumps, screen timer slots, the
 * record store and CSV reader, tile sheets, stat limits, contest days and the loading screen.
 * setUp starts or reuses the MIDlet and saves the runner array, screenId and raceState, and
 * restore puts them back after each test, because race() overwrites those statics. race() builds
 * five identical runners mid-race in lanes 20 px apart. checkpoint() places one runner so that a
 * single updateState crosses 4000 at tick 50, a rate of 80.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Actor;
import unnamed.GameScreen;
import unnamed.LogoScreen;
import unnamed.SaveStore;
import unnamed.TileSet;
import unnamed.TitleScreen;

/** The rules that the jobs rest on. */
public class RulesTest {
   /**
    * A 342 by 198 image split 6 by 3 gives 57 by 66 px tiles, enough to build runners and a map.
    */
   TileSet sprite;
   Runner[] players;
   int screenId, raceState;

   @Before
   public void setUp() {
      start();
      home();
      sprite = new TileSet(Image.createImage(342, 198), 6, 3);
      // clone copies the array, so race() replacing slots of CityRunGame.players leaves the saved
      // references intact for restore.
      players = CityRunGame.players.clone();
      screenId = CityRunGame.screenId;
      raceState = CityRunGame.raceState;
   }

   @After
   public void restore() {
      System.arraycopy(players, 0, CityRunGame.players, 0, players.length);
      CityRunGame.screenId = screenId;
      CityRunGame.raceState = raceState;
   }

   /** Five runners in a race under way, all at full stats and 20 px apart. */
   Runner[] race() {
      // Screen 14 with raceState 2 is a race under way; the map, finish count, flags and placings
      // are reset so earlier tests leave nothing behind.
      CityRunGame.screenId = 14;
      CityRunGame.raceState = 2;
      CityRunGame.cityMap = new ProgressBar(sprite, 2, 1);
      CityRunGame.finishedCount = 0;
      for (int i = 0; i < 5; i++) {
         CityRunGame.players[i] = new Runner(sprite, i, "R", 20, 175, 60, 50, 0, 100, 100, 100, 80, 100, 90, 20, 50);
         CityRunGame.players[i].state = 2;
         // Only y differs between the runners, 20 px a lane, further apart than the 5 px that
         // bumpsEngageOnlyCloseRunningRivals shows is needed to bump.
         CityRunGame.players[i].y = 100 + 20 * i;
         CityRunGame.playerFinished[i] = false;
         CityRunGame.placings[i] = 0;
      }
      return CityRunGame.players;
   }

   /** Runs one update that crosses the 4000 checkpoint after 50 ticks at the given cruiseSpeed. */
   static Runner checkpoint(Runner runner, int cruiseSpeed) {
      // elapsed 3990 plus the 60 of targetSpeed crosses 4000 in one update, which the test expects
      // to end at 4150; the rate 4000 / 50 = 80 is then compared to cruiseSpeed.
      runner.cruiseSpeed = cruiseSpeed;
      runner.targetSpeed = 60;
      runner.elapsed = 4000 - 60 + 50;
      runner.lastCheckpointTime = 0;
      CityRunGame.elapsedTime = 50; // a rate of 4000 / 50 = 80
      runner.updateState();
      assertEquals(80, runner.measuredRate);
      assertEquals(50, runner.lastCheckpointTime);
      assertEquals(4150, runner.elapsed);
      return runner;
   }

   @Test
   public void checkpointRateMovesTheStats() {
      // A rate of 80 against cruiseSpeed 50 is 30 over, expected to cost 5 stamina, 2 heart rate,
      // 2 balance and 2 water.
      Runner fast = checkpoint(race()[0], 50); // over cruiseSpeed by more than 20
      assertEquals(95, fast.stamina);
      assertEquals(82, fast.heartRate);
      assertEquals(98, fast.balance);
      assertEquals(98, fast.water);
      assertEquals(2, fast.state);

      // A rate equal to cruiseSpeed costs less: 1 stamina, 1 heart rate and 1 water.
      Runner even = checkpoint(race()[0], 80);
      assertEquals(99, even.stamina);
      assertEquals(81, even.heartRate);
      assertEquals(99, even.water);

      Runner slow = race()[0]; // under cruiseSpeed by more than 20, in good spirits
      slow.stamina = 90;
      slow.heartRate = 85;
      checkpoint(slow, 110);
      assertEquals(94, slow.stamina);
      assertEquals(84, slow.heartRate);
      slow.stamina = 99;
      checkpoint(slow, 110);
      assertEquals(100, slow.stamina); // never over the starting stamina

      Runner thirsty = race()[0];
      thirsty.water = 60;
      checkpoint(thirsty, 110);
      assertEquals(99, thirsty.stamina); // too thirsty to recover

      Runner tired = race()[0];
      tired.stamina = 50;
      checkpoint(tired, 50);
      assertEquals(65, tired.speedCap); // under 60 the player is held to 65

      Runner spent = race()[0];
      spent.stamina = 12;
      checkpoint(spent, 50);
      assertEquals(4, spent.state); // at minStamina the runner falls
      assertEquals(0, spent.targetSpeed);

      // 3940 plus 60 lands exactly on 4000 at tick 50 and the runner falls; the update at tick 51
      // must not fire the checkpoint again, so elapsed stays 4100 and lastCheckpointTime stays 50.
      Runner fallen = race()[0]; // falls right on the checkpoint and stands there
      fallen.stamina = 12;
      fallen.targetSpeed = 60;
      fallen.elapsed = 4000 - 60;
      CityRunGame.elapsedTime = 50;
      fallen.updateState();
      CityRunGame.elapsedTime = 51;
      fallen.updateState();
      assertEquals(4100, fallen.elapsed); // the checkpoint fired once
      assertEquals(50, fallen.lastCheckpointTime);
   }

   @Test
   public void finishingRunnersTakeTheirPlacings() {
      Runner[] runners = race();
      // Runner 2, 10 short, updates first and takes place 1; runner 0 then crosses at tick 777,
      // takes place 2, is held at the finish with targetSpeed 0, and its time is written for the
      // current city.
      int finish = ProgressBar.maxProgress;
      runners[0].elapsed = finish - 30;
      runners[0].targetSpeed = 50;
      runners[2].elapsed = finish - 10;
      runners[2].targetSpeed = 50;
      runners[2].updateState();
      CityRunGame.elapsedTime = 777;
      runners[0].updateState();
      assertEquals(2, CityRunGame.placings[0]);
      assertEquals(1, CityRunGame.placings[2]);
      assertEquals(finish, runners[0].elapsed);
      assertEquals(777, CityRunGame.cityTimes[CityRunGame.cityIndex]);
      assertEquals(0, runners[0].targetSpeed);
      runners[0].updateState(); // a finished runner stays
      assertEquals(finish, runners[0].elapsed);
      assertEquals(2, CityRunGame.finishedCount);
   }

   @Test
   public void bumpsEngageOnlyCloseRunningRivals() {
      Runner[] runners = race();
      // Lanes 5 px apart overlap and put both runners in state 3; at 6 px, or with a fallen rival
      // in state 4, nothing happens.
      runners[1].y = runners[0].y + 5; // overlapping, in the same lane
      runners[0].checkBump();
      assertEquals(3, runners[0].state);
      assertEquals(3, runners[1].state);
      assertEquals(2, runners[2].state); // 20 px away

      runners = race();
      runners[1].y = runners[0].y + 6;
      runners[0].checkBump();
      assertEquals(2, runners[0].state);

      runners = race();
      runners[1].y = runners[0].y;
      runners[1].state = 4; // a fallen rival is not bumped
      runners[0].checkBump();
      assertEquals(2, runners[0].state);
   }

   @Test
   public void timerSlotsRepeatFireOnceCancelAndPause() {
      final int[] fired = new int[8];
      // Counts the events each slot delivers to the screen; slot 7 counts those sent to the actor.
      class Clock extends GameScreen {
         Clock() {
            super(game.midlet);
         }

         public void onEvent(int slot, int time) {
            fired[slot]++;
         }

         void shown(boolean shown) {
            if (shown) {
               showNotify(); // the loop runs on the event thread from here on
            } else {
               hideNotify();
            }
         }
      }
      final Clock clock = new Clock();
      final Actor actor = new Actor() {
         public void onEvent(int slot, int time) {
            fired[7]++;
         }
      };
      onEventThread(() -> {
         clock.shown(true);
         // Slot 0 repeats every 100 ms for the actor, slot 1 fires once, slot 2 is cancelled
         // before it can fire, and slot 3 repeats every 400 ms.
         clock.scheduleRepeat(actor, 0, 100);
         clock.scheduleOnce(null, 1, 100);
         clock.scheduleRepeat(null, 2, 100);
         clock.cancel(null, 2);
         clock.scheduleRepeat(null, 3, 400);
      });
      try {
         Phone.sleep(250);
         assertTrue(fired[7] >= 2);
         assertEquals(1, fired[1]);
         onEventThread(() -> clock.setSlotPaused(null, 3, true)); // about 250 of its 400 ms gone
         Phone.sleep(400);
         assertEquals(1, fired[1]);
         assertEquals(0, fired[2]);
         assertEquals(0, fired[3]);
         onEventThread(() -> clock.setSlotPaused(null, 3, false));
         Phone.sleep(60);
         assertEquals(0, fired[3]); // about 150 ms still to wait
         Phone.sleep(200);
         assertEquals(1, fired[3]);
      } finally {
         onEventThread(() -> clock.shown(false));
      }
   }

   @Test
   public void recordsAreAddedUpdatedInPlaceAndFound() {
      // A new store name for each run, so records from earlier runs are not counted.
      String store = "rules" + System.nanoTime();
      RecordUtil.saveString(store, "a", "one");
      RecordUtil.saveString(store, "b", "two");
      RecordUtil.saveString(store, "a", "three");
      assertEquals("three", RecordUtil.loadString(store, "a"));
      assertEquals("two", RecordUtil.loadString(store, "b"));
      // Saving under an existing key updates its record, so three saves leave two records, and a
      // missing key loads null.
      assertEquals(2, new SaveStore(store, 10).getCount());
      assertNull(RecordUtil.loadString(store, "c"));

      // getCsvField returns the nth comma-separated field, an empty string for an empty field, and
      // null past the last one.
      assertEquals("a", RecordUtil.getCsvField("a,bc,,d,", 0));
      assertEquals("bc", RecordUtil.getCsvField("a,bc,,d,", 1));
      assertEquals("", RecordUtil.getCsvField("a,bc,,d,", 2));
      assertEquals("d", RecordUtil.getCsvField("a,bc,,d,", 3));
      assertEquals("c", RecordUtil.getCsvField("a,b,c", 2));
      assertNull(RecordUtil.getCsvField("a,b,c", 3));
   }

   @Test
   public void tileSheetsSplitEvenly() {
      // 100 by 60 split 4 by 3 gives 25 by 20 px tiles; tile 6 is column 6 % 4 = 2 and row 6 / 4 =
      // 1, at x 50 and y 20.
      TileSet tiles = new TileSet(Image.createImage(100, 60), 4, 3);
      assertEquals(25, tiles.tileWidth);
      assertEquals(20, tiles.tileHeight);
      assertEquals(50, tiles.srcX[6]);
      assertEquals(20, tiles.srcY[6]);
      try {
         // 100 does not divide by 3, so the constructor rejects the split.
         new TileSet(Image.createImage(100, 60), 3, 3);
         fail("100 px do not split in three");
      } catch (IllegalArgumentException expected) {
      }
   }

   @Test
   public void statsStayInTheirRanges() {
      newGame();
      Runner runner = CityRunGame.players[0];
      // Each stat sits next to its bound, so fast food pushes it over: 118 + 6, 99 + 3, 11 - 2, 0
      // - 1, 99 + 2 and 95 + 20 are held at 120, 100, 10, 0, 100 and 100.
      runner.stamina = 118;
      runner.weight = 99;
      runner.muscle = 11;
      runner.fatigue = 0;
      runner.balance = 99;
      runner.water = 95;
      menu(5);
      for (int i = 0; i < 4; i++) {
         press(DOWN);
      }
      press(FIRE); // fast food: stamina +6, weight +3, muscle -2, fatigue -1, balance +2, water +20
      assertArrayEquals(new int[] {120, 100, 10, 0, 100, 100}, stats(runner));
      waitFor(() -> CityRunGame.screenId == 10, 5000);
      // Now the bike pushes past the other bounds: 12 - 4, 41 - 2, 59 + 2, 58 + 4, 11 - 2 and 11 -
      // 2 are held at 10, 40, 60, 60, 10 and 10.
      runner.stamina = 12;
      runner.weight = 41;
      runner.muscle = 59;
      runner.fatigue = 58;
      runner.balance = 11;
      runner.water = 11;
      exercise(2); // bike: stamina -4, weight -2, muscle +2, fatigue +4, balance -2, water -2
      assertArrayEquals(new int[] {10, 40, 60, 60, 10, 10}, stats(runner));
   }

   static int[] stats(Runner runner) {
      return new int[] {runner.stamina, runner.weight, runner.muscle, runner.fatigue, runner.balance, runner.water};
   }

   @Test
   public void contestDaysFollowTheMonthAndSkipWonCities() {
      newGame();
      set(game, "day", 30); // day % 30 is 0: no city
      // Contest days repeat every 30 days: day % 30 gives 3 for the first city and 6 for the
      // second, and 0 matches none.
      menu(4);
      assertEquals(10, CityRunGame.screenId);
      assertTrue((Boolean) get(game, "noContestToday"));
      int[] won = (int[]) get(CityRunGame.class, "cityWon");
      won[1] = 1;
      set(game, "day", 33); // the first city's day, but it is won
      // Day 33 is the first city's day, but it has been won, so the menu stays open.
      menu(4);
      assertEquals(10, CityRunGame.screenId);
      set(game, "day", 36); // the second city's day in the second month
      menu(4);
      waitFor(() -> CityRunGame.raceState == 1, 5000);
      assertEquals(2, CityRunGame.cityIndex);
   }

   @Test
   public void loadingStaysUntilRunHasBuiltTheScreens() {
      final int[] state = new int[1];
      final Throwable[] thrown = new Throwable[1];
      onEventThread(() -> {
         // A LogoScreen whose run() has not built the screens; painting it for 60 frames must
         // leave state 2, and a key pressed while titleScreen is null must not throw.
         LogoScreen loading = new LogoScreen(game); // its run() has not run
         Graphics g = Image.createImage(240, 320).getGraphics();
         game.state = 2;
         for (int frame = 0; frame < 60; frame++) {
            loading.paintLayer(g, 0);
         }
         state[0] = game.state;
         TitleScreen title = game.titleScreen;
         game.titleScreen = null; // a key before run() has built the screens
         try {
            game.keyPressed(FIRE);
         } catch (RuntimeException e) {
            thrown[0] = e;
         }
         game.keyReleased(FIRE);
         // The title and state 3 are put back so the tests that follow start on the title.
         game.titleScreen = title;
         game.state = 3;
      });
      assertEquals(2, state[0]);
      assertNull(thrown[0]);
   }
}
