/*
 * Runs a day-by-day running trainer on one game screen. The player is built from three settings,
 * then trains, eats and sleeps to move the stats in players[0], and races four AI runners in seven
 * cities on fixed contest days of a 30-day cycle. onKeyAction reads the keyState bitmask and
 * changes screenId or a phase field, onTimer drives each timed activity, and paintScene draws
 * whatever those fields select, loading images on first use. Each finished activity adds one to
 * day and calls snapshotPlayer, whose saved* statics are what saveGame writes as a comma list and
 * startGame reads back in the same order. Race state, runners, placings, the clock and city
 * results are statics, so reset and startRace clear them before a new game or race.
 */
package game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameCore;
import unnamed.TileSet;
import unnamed.TitleScreen;

/**
 * Game screen for the running game. screenId picks the page: 10 is the six-item menu, 11 the
 * profile, 12 the exercise list with 121–126 for its six activities, 13 the city list, 14 the
 * race, 15 the meal list with 151–155 for its five meals, and 16 sleep. playMode picks the mode: 0
 * is the paused overlay set by hideNotify, 1 is normal play, and 2 hands keys and painting to
 * settingsMenu. Timed activities come back through onTimer with ids 10 to 31. Each id is the one
 * passed to scheduleRepeat or scheduleOnce when the activity starts.
 */
public final class CityRunGame extends GameCore {
   /**
    * Race lane limits per city, indexed by cityIndex 1..7 as {top, bottom} screen rows; row 0 is
    * never selected because cityIndex is set from 1 to 7 before a race. startRace puts the player
    * at bottom - 67, the vertical keys keep the player between top + 5 - 64 and bottom - 5 - 64,
    * and drawRace uses top as the first scanned row and bottom - top as the height of the start
    * and finish lines. Example for city 1: 221..281 gives a start y of 214 and a key range that
    * ends near 159.
    */
   private int[][] laneBounds = new int[][]{
      new int[2],
      {
         221,
         281
      },
      {
         232,
         288
      },
      {
         211,
         268
      },
      {
         221,
         277
      },
      {
         232,
         277
      },
      {
         221,
         270
      },
      {
         206,
         270
      }
   };
   /**
    * Per-city y at which drawRace paints the water table image, filled in the constructor for
    * cities 1..7; entry 0 stays 0.
    */
   private int[] laneYs;
   /**
    * Starting y of the runner in the simulated run; it is below the 130 limit that the confirm key
    * tests on screen 126, so drinking there depends only on tableX.
    */
   private static int simStartY = 78;
   public int playMode;
   private Image coteMenuImage;
   public TileSet coteMenuSprite;
   private Image iconImage;
   private TileSet iconSprite;
   private Image personBgImage;
   private Image profileImage;
   private Image profileFrameImage;
   private Image profileNameImage;
   private TileSet profileNameSprite;
   private Image pointerImage;
   /**
    * Flipped by timer 10 while screenId is 14; drawRace draws the pointer image 9 rows above the
    * runner when true and 13 rows above when false, which makes it bob.
    */
   private boolean pointerRaised;
   /**
    * Page shown on screen 11: 0 draws the attribute rows, 1 draws the seven city result lines.
    * Left and right keys swap between the two.
    */
   private int profileView;
   /**
    * First attrNames index shown on the attribute page, either 0 or 12. With 14 names, offset 0
    * draws rows 0..11 and offset 12 draws the last two rows.
    */
   private int scrollOffset;
   private int subIndex;
   private int dialogIndex;
   private String[] attrNames;
   private String[][] championTitles;
   private String[] cityNames;
   /**
    * Flipped by timer 10 on screens 11 and 13; drawProfile uses it to move the scroll icon by 4
    * pixels so it blinks up and down.
    */
   private boolean selectArrow;
   /**
    * Built fresh in saveGame and set back to null after the write, so each save starts from an
    * empty buffer.
    */
   private StringBuffer saveBuffer;
   /**
    * Record store name and key given to RecordUtil by hasSave, saveGame and startGame; all three
    * must use the same pair to see each other's data.
    */
   private String storeName;
   private String saveKey;
   /**
    * Set true just before the race loading thread starts; while it is true drawRace paints only
    * the animated loading text and nothing of the race.
    */
   public boolean loading;
   /**
    * Frame counter for the loading text: loadingTick % 3 picks one, two or three trailing dots,
    * and it wraps from 999 back to 3 so the int never grows without bound.
    */
   private int loadingTick;
   /**
    * True from reset until a key in the 0x2000, 0x100 or 0x800000 group is pressed on the settings
    * page. While true, onKeyAction and paintScene handle only the character settings and ignore
    * screenId.
    */
   private boolean inSettings;
   /**
    * Static end flag: 0 while playing, 1 once allCitiesWon is true. While it is 1, normal screen
    * input is skipped, paintScene draws the end text, and the confirm keys go back to the title.
    */
   private static int gameOver = 0;
   private Image backgroundImage;
   private Random random;
   /**
    * Set by startRace and cleared the first time the race result is counted, either in timer 18
    * when the player finishes or when the player quits. It keeps the day increment and win check
    * from running on every later race tick.
    */
   private boolean raceStarted;
   /**
    * Inclusive range of timer ids 10..31 that pause, resume and game end loop over; it must cover
    * every id that scheduleRepeat or scheduleOnce is given in this class.
    */
   private int firstTimerId;
   private int lastTimerId;
   private SettingsMenu settingsMenu;
   public static int screenId = 0;
   /**
    * Character names indexed by settingValues[1], which stays in 1..3, so entry 0 is never picked.
    * drawProfile compares players[0].label with entries 1..3 to choose head tile 0..2.
    */
   private static String[] playerNames = {"", "\u738b\u5b50", "\u98ce\u901f", "\u95ea\u7535"};
   /**
    * Labels passed to each Runner. createPlayer overwrites entry 0 with the chosen character name,
    * and startRace uses entries 1..4 for the AI runners.
    */
   private static String[] playerIds = {"1", "2", "3", "4", "5"};
   /**
    * These per-runner start stats, through balances, are read by index: entry 0 is overwritten by
    * createPlayer for the player, and entries 1..4 are passed unchanged to the AI runners each
    * time startRace builds them.
    */
   private static int[] ages = {20, 20, 20, 20, 20};
   private static int[] heights = {175, 175, 175, 175, 175};
   private static int[] weights = {60, 60, 60, 60, 60};
   private static int[] muscles = {50, 50, 50, 50, 50};
   private static int[] fatigues = new int[5];
   private static int[] energies = {100, 100, 100, 100, 100};
   private static int[] waters = {100, 100, 100, 100, 100};
   private static int[] stamina = {100, 100, 100, 100, 100};
   private static int[] heartRates = {80, 80, 80, 80, 80};
   private static int[] balances = {100, 100, 100, 100, 100};
   /**
    * Row selected on the settings page, 1..3: row 1 picks the character (name, age and head
    * picture), row 2 the height and row 3 the weight. It wraps from 4 to 1 and from 0 to 3.
    */
   private int settingIndex;
   /**
    * Chosen option per settings row, each kept in 1..3 by the wrap rules in onKeyAction; index 0
    * is unused so rows and values can count from 1.
    */
   private int[] settingValues;
   /**
    * Value a settings row wraps to when decremented below 1, giving a cycle such as 1 → 3 → 2 → 1.
    */
   private int[] settingMax;
   /**
    * Lookup of player stats by setting: row 1 holds ages, row 2 heights and row 3 weights, and the
    * column is the chosen value 1..3. The -1 entries sit at row and column 0, which no setting
    * value reaches. Example: height setting 2 and weight setting 3 give 180 and 90.
    */
   private int[][] playerStatTable;
   private Image dialogHeadImage;
   private Image settingsImage;
   private Image cursorImage;
   private TileSet dialogHeadSprite;
   private TileSet settingsSprite;
   private TileSet cursorSprite;
   private int settingsX;
   private int settingsY;
   private int dateX;
   private int dateY;
   /**
    * Menu cursor 1..6, wrapping at both ends; enterMenuChoice maps 1 to the profile, 2 to
    * exercise, 3 to the city list, 4 to the race, 5 to meals and 6 to sleep.
    */
   private int menuSelection;
   private Image menuImage;
   private TileSet mainMenuSprite;
   private int menuX;
   private int menuY;
   /**
    * Per-city result, indexed 1..7 like cityIndex: -1 not yet won, 1 won. Contest notices and
    * allCitiesWon test it against 1 only, so any other value counts as not won.
    */
   private static int[] cityWon;
   /**
    * Per-city race time in elapsedTime ticks, indexed 1..7; drawRace shows the current city's
    * value after the player finishes, and the championship page shows it beside each won title,
    * both as hh:mm:ss.
    */
   public static int[] cityTimes;
   /**
    * Pending stat changes of the current activity, through deltaWater. startExercise and startMeal
    * fill them and call applyDeltas at once; drawStats and the sleep screen then show the signed
    * values for the rest of the activity.
    */
   private int deltaStamina;
   private int deltaWeight;
   private int deltaMuscle;
   private int deltaFatigue;
   private int deltaBalance;
   private int deltaWater;
   /**
    * Exercise list cursor 1..runMenuCount; startExercise maps it to screens 121..126 in order.
    */
   private int runMenuSelection;
   private int runMenuCount;
   private Image exerciseImage1;
   private Image exerciseImage2;
   private Image exerciseImage5;
   private TileSet exerciseSprite;
   /**
    * Counts ticks of the running timed activity; most activities end when it reaches 30, the
    * dumbbell timer at 15, and each end path sets it back to 0 for the next activity.
    */
   private int animTick;
   /**
    * 400 m run phase: 0 idle, 1 waiting for the confirm key with key hints shown, 2 running, 3
    * finished with the result shown. hundredPhase and simPhase use the same four values.
    */
   private int runPhase;
   /**
    * Distance to run in elapsed units. The race and sim screens print elapsed as elapsed / 10 and
    * elapsed % 10, so a goal of 4000 reads 400.0 and hundredGoal of 1000 reads 100.0.
    */
   private int runGoal;
   private int hundredPhase;
   private int hundredGoal;
   public static int simPhase;
   public static int simGoal;
   /**
    * Sprite frame sequences for the treadmill, 400 m and 100 m runs, indexed by frameIndex 0..5;
    * the timers assign frame 6 separately when the runner stands still.
    */
   private int[] frameSeqA;
   private int[] frameSeqB;
   private int[] frameSeqC;
   private int frameIndex;
   /**
    * Game day starting at 1; every finished activity adds one. Contest checks use day % 30, so a
    * city races again 30 days later until it is won.
    */
   private int day;
   /**
    * These seven fields are contest days within the 30-day cycle for cities 1..7 in order. Both
    * the menu notice and enterMenuChoice test them in this order and take the first unwon match,
    * so the order sets priority if two days were ever equal.
    */
   private int contestDay1;
   private int contestDay2;
   private int contestDay3;
   private int contestDay4;
   private int contestDay5;
   private int contestDay6;
   private int contestDay7;
   /**
    * Set to 1 when today is the contest day of an unwon city. paintScene recomputes it each frame
    * for the notice, and enterMenuChoice recomputes it to decide whether the race screen opens.
    */
   private int contestToday;
   /**
    * Set when the race is chosen on a day with no contest; the menu shows the no-contest notice
    * until the menu cursor moves.
    */
   private boolean noContestToday;
   /**
    * Shared clock for the race and the simulated run, in ticks that screens print as hh:mm:ss
    * using / 3600, % 3600 / 60 and % 60. It is reset to 0 by reset, startRace and the start of the
    * simulated run.
    */
   public static int elapsedTime;
   private static int cityCount;
   /**
    * AI speed settings per city 1..7, growing with the city index, so later cities field faster
    * rivals; startRace copies the current city's three values into the race* fields and passes
    * them to every AI Runner.
    */
   private static int[] aiMaxSpeeds;
   private static int[] aiIdleSpeeds;
   private static int[] aiCruiseSpeeds;
   private static int raceMaxSpeed;
   private static int raceIdleSpeed;
   private static int raceCruiseSpeed;
   private Image cityImage;
   private Image tableImage;
   /**
    * Scrolling city map of the current race, built by startRace and set to null by
    * unloadRaceImages; drawRace paints it only until the player finishes.
    */
   public static ProgressBar cityMap;
   /**
    * Horizontal position of the water table. The confirm key drinks only while 65 <= tableX < 123,
    * so the table must be in that window on screen. reset and startRace put it at 200 and the
    * simulated run at 264.
    */
   public static int tableX;
   private static int tableY;
   public static int playerCount;
   public static Runner[] players;
   private Image[] playerImages;
   private TileSet[] playerSprites;
   /**
    * Race stage on screen 14: 0 before any race, 1 waiting for the start key with key hints, 2
    * running, 3 all runners finished and placing shown.
    */
   public static int raceState;
   /**
    * City of the current or last race, 1..7, chosen by enterMenuChoice from the day; it indexes
    * laneBounds, laneYs, the AI speed tables, cityWon, cityTimes and the city image name.
    */
   public static int cityIndex;
   private TileSet cityTileSprite;
   /**
    * One row of two map cells handed to cityMap.cells by startRace.
    */
   private byte[][] trackMap;
   private int playerStartX;
   private int playerStartY;
   /**
    * These four values are the race info box origin and size; drawRace prints stats at fixed
    * offsets from infoX and infoY and outlines the box 45 wider and 13 taller.
    */
   private int infoX;
   private int infoY;
   private int infoWidth;
   private int infoHeight;
   public static int finishedCount;
   /**
    * Finishing place per runner, cleared to 0 by startRace; placings[0] == 1 means the player won
    * and marks the city as won.
    */
   public static int[] placings;
   public static boolean[] playerFinished;
   /**
    * True from the moment the confirm key calls checkBump until timer 25 fires 2000 later, so only
    * one bump can start per window.
    */
   private static boolean bumpWindowOpen;
   private int foodMenuSelection;
   private int foodMenuCount;
   private int chineseX;
   private int chineseY;
   private int japaneseX;
   private int japaneseY;
   private int koreanX;
   private int koreanY;
   private int frenchX;
   private int frenchY;
   private int westernX;
   private int westernY;
   /**
    * Frame counts of the five eating sprites. Each must equal the column count that startMeal
    * gives the matching TileSet (4, 4, 2, 1 and 5), because eatFrame wraps at this count and is
    * the tile index drawn.
    */
   private int chineseFrames;
   private int japaneseFrames;
   private int koreanFrames;
   private int frenchFrames;
   private int westernFrames;
   private int eatFrame;
   private Image chineseImage;
   private Image japaneseImage;
   private Image koreanImage;
   private Image frenchImage;
   private Image westernImage;
   private Image eatTableImage;
   private TileSet chineseSprite;
   private TileSet japaneseSprite;
   private TileSet koreanSprite;
   private TileSet frenchSprite;
   private TileSet westernSprite;
   private Image sleepImage;
   private Image sleepBackImage;
   private TileSet sleepSprite;
   private int sleepFrame;
   /**
    * Limits used by applyDeltas, enterMenuChoice and the drink code to clamp player stats; some
    * are public so other classes can read the same ranges.
    */
   public static int maxStamina;
   public static int minStamina;
   private static int maxWeight;
   private static int minWeight;
   private static int maxMuscle;
   private static int minMuscle;
   private static int maxFatigue;
   private static int minFatigue;
   public static int maxBalance;
   public static int minBalance;
   public static int maxWater;
   public static int minWater;
   public static int maxSpeed;
   public static int defaultSpeed;
   /**
    * -1 until the first snapshotPlayer sets it to 1; startGame restores a save only when the value
    * read back is not -1.
    */
   private static int saveValid;
   /**
    * These saved* fields and arrays hold the player and city results as of the last snapshotPlayer
    * call, and saveGame writes them in field order. Together with saveValid they are the only data
    * that reaches storage.
    */
   private static int savedDay;
   private static String savedName;
   private static int savedAge;
   private static int savedHeight;
   private static int savedWeight;
   private static int savedMuscle;
   private static int savedFatigue;
   private static int savedEnergy;
   private static int savedWater;
   private static int savedStamina;
   private static int savedHeartRate;
   private static int savedBalance;
   private static int savedSpeed400;
   private static int savedSpeed100;
   private static int savedSimTime;
   private static int[] savedCityWon;
   private static int[] savedCityTimes;

   /**
    * Sets the per-instance tables and starting values. The static block at the end of the class
    * runs when the class is first used, before any constructor, so playerCount is already 5 when
    * the image and sprite arrays are sized here.
    */
   public CityRunGame(DXMIDlet midlet) {
      super(midlet);
      // Water table y for cities 1..7, copied into laneYs; entry 0 stays 0 to match the unused
      // city 0.
      int[] lanes = new int[8];
      lanes[1] = 161;
      lanes[2] = 172;
      lanes[3] = 151;
      lanes[4] = 161;
      lanes[5] = 172;
      lanes[6] = 156;
      lanes[7] = 146;
      this.laneYs = lanes;
      this.attrNames = new String[]{"\u59d3\u540d", "\u5e74\u9f84", "\u8eab\u9ad8", "\u4f53\u91cd", "\u808c\u8089\u7387", "\u75b2\u52b3\u5ea6", "\u4f53\u8d28", "\u996e\u6c34\u5ea6", "\u4f53\u80fd", "\u5fc3\u7387", "\u5e73\u8861\u5ea6", "400\u7c73", "100\u7c73", "\u6a21\u62df\u8dd1"};
      this.championTitles = new String[][]{{"\u4e4c\u9f9f\u5e02\u51a0\u519b", "\u672a\u8d62\u5f97\u4e4c\u9f9f\u5e02\u51a0\u519b"}, {"\u8717\u725b\u5e02\u51a0\u519b", "\u672a\u8d62\u5f97\u8717\u725b\u5e02\u51a0\u519b"}, {"\u8783\u87f9\u5e02\u51a0\u519b", "\u672a\u8d62\u5f97\u8783\u87f9\u5e02\u51a0\u519b"}, {"\u61d2\u7334\u5e02\u51a0\u519b", "\u672a\u8d62\u5f97\u61d2\u7334\u5e02\u51a0\u519b"}, {"\u6591\u9a6c\u5e02\u51a0\u519b", "\u672a\u8d62\u5f97\u6591\u9a6c\u5e02\u51a0\u519b"}, {"\u7f9a\u7f8a\u5e02\u51a0\u519b", "\u672a\u8d62\u5f97\u7f9a\u7f8a\u5e02\u51a0\u519b"}, {"\u9a6c\u62c9\u677e\u5e02\u51a0\u519b", "\u672a\u8d62\u5f97\u9a6c\u62c9\u677e\u5e02\u51a0\u519b"}};
      this.cityNames = new String[]{"\u4e4c\u9f9f\u5e02", "\u8717\u725b\u5e02", "\u8783\u87f9\u5e02", "\u61d2\u7334\u5e02", "\u6591\u9a6c\u5e02", "\u7f9a\u7f8a\u5e02", "\u9a6c\u62c9\u677e\u5e02"};
      this.selectArrow = false;
      this.storeName = "mls";
      this.saveKey = "save";
      this.loading = false;
      this.loadingTick = 0;
      this.inSettings = false;
      this.random = new Random();
      this.raceStarted = false;
      this.firstTimerId = 10;
      this.lastTimerId = 31;
      this.settingsMenu = null;
      this.settingIndex = 1;
      // Each settings row starts on option 1; index 0 is left 0 and never read.
      int[] values = new int[4];
      values[1] = 1;
      values[2] = 1;
      values[3] = 1;
      this.settingValues = values;
      // Every row has three options, so decrementing from 1 wraps to 3.
      values = new int[4];
      values[1] = 3;
      values[2] = 3;
      values[3] = 3;
      this.settingMax = values;
      this.playerStatTable = new int[][]{{-1, -1, -1, -1}, {-1, 18, 20, 22}, {-1, 170, 180, 190}, {-1, 70, 80, 90}};
      this.settingsX = 118;
      this.settingsY = 131;
      this.dateX = 60;
      this.dateY = 270;
      this.menuSelection = 1;
      this.menuX = 162;
      this.menuY = 24;
      this.deltaStamina = 0;
      this.deltaWeight = 0;
      this.deltaMuscle = 0;
      this.deltaFatigue = 0;
      this.deltaBalance = 0;
      this.runMenuSelection = 1;
      this.runMenuCount = 6;
      this.animTick = 0;
      this.runPhase = 0;
      this.runGoal = 4000;
      this.hundredPhase = 0;
      this.hundredGoal = 1000;
      // Frame sequences 0, 1, 2, 3, 4, 5 used by the three running timers.
      values = new int[6];
      values[1] = 1;
      values[2] = 2;
      values[3] = 3;
      values[4] = 4;
      values[5] = 5;
      this.frameSeqA = values;
      values = new int[6];
      values[1] = 1;
      values[2] = 2;
      values[3] = 3;
      values[4] = 4;
      values[5] = 5;
      this.frameSeqB = values;
      values = new int[6];
      values[1] = 1;
      values[2] = 2;
      values[3] = 3;
      values[4] = 4;
      values[5] = 5;
      this.frameSeqC = values;
      this.frameIndex = 0;
      this.day = 1;
      // Contest days 3, 6, 9, 15, 18, 25 and 28 of each 30-day cycle, for cities 1..7 in order.
      this.contestDay1 = 3;
      this.contestDay2 = 6;
      this.contestDay3 = 9;
      this.contestDay4 = 15;
      this.contestDay5 = 18;
      this.contestDay6 = 25;
      this.contestDay7 = 28;
      this.contestToday = 0;
      this.noContestToday = false;
      // Slots 1..4 are filled by startRace for the AI runners and slot 0 by createPlayer.
      this.playerImages = new Image[playerCount];
      this.playerSprites = new TileSet[playerCount];
      this.trackMap = new byte[][]{{1, 1}};
      this.playerStartX = 103;
      this.playerStartY = 118;
      this.infoX = 1;
      this.infoY = 3;
      this.infoWidth = 174;
      this.infoHeight = 62;
      this.foodMenuSelection = 1;
      this.foodMenuCount = 5;
      this.chineseX = 100;
      this.chineseY = 100;
      this.japaneseX = 100;
      this.japaneseY = 100;
      this.koreanX = 100;
      this.koreanY = 100;
      this.frenchX = 80;
      this.frenchY = 110;
      this.westernX = 100;
      this.westernY = 100;
      this.chineseFrames = 4;
      this.japaneseFrames = 4;
      this.koreanFrames = 2;
      this.frenchFrames = 1;
      this.westernFrames = 5;
      this.eatFrame = 0;
      this.sleepFrame = 0;
   }

   /**
    * Creates a new SettingsMenu bound to this game; reset calls it, so each new game starts with a
    * new settings object.
    */
   public final void init() {
      this.settingsMenu = new SettingsMenu(this);
   }

   /**
    * Handles every timed activity by id. Most branches advance an animation frame, count ticks,
    * and at the end cancel their own id, release images, add a day and snapshot the player. The
    * race ids also move runners and settle placings.
    */
   public final void onTimer(int id) {
      // Id 10 is the blink timer that enterMenuChoice starts for screens 11, 13 and 14; on other
      // screens it changes nothing.
      if (id == 10) {
         if (screenId == 11 || screenId == 13) {
            this.selectArrow = !this.selectArrow;
            return;
         }

         if (screenId == 14) {
            this.pointerRaised = !this.pointerRaised;
            return;
         }
      } else if (id == 11) {
         // Treadmill: frameIndex cycles 0..5 through frameSeqA. After 30 ticks the activity ends;
         // its stats were already applied by startExercise, so the end only counts the day and
         // saves.
         if (this.frameIndex >= 5) {
            this.frameIndex = 0;
         } else {
            ++this.frameIndex;
         }

         players[0].selectedIndex = this.frameSeqA[this.frameIndex];
         ++this.animTick;
         if (this.animTick == 30) {
            this.animTick = 0;
            this.cancel(null, 11);
            this.exerciseImage1 = null;
            ++this.day;
            this.snapshotPlayer();
            screenId = 10;
            return;
         }
      } else if (id == 12) {
         if (this.frameIndex >= 3) {
            this.frameIndex = 0;
         } else {
            ++this.frameIndex;
         }

         ++this.animTick;
         if (this.animTick == 30) {
            this.animTick = 0;
            this.cancel(null, 12);
            this.exerciseImage2 = null;
            this.exerciseSprite = null;
            ++this.day;
            this.snapshotPlayer();
            screenId = 10;
            return;
         }
      } else if (id == 13) {
         // 400 m run: ticks arrive from startExercise on, but only phase 2 moves the runner. Once
         // elapsed reaches runGoal it is clamped to exactly 4000 and phase 3 is set. The next tick
         // cancels id 13, shows the standing frame and counts the day, and screenId stays 123
         // until the back key.
         if (this.runPhase == 2) {
            if (this.frameIndex >= 5) {
               this.frameIndex = 0;
            } else {
               ++this.frameIndex;
            }

            players[0].selectedIndex = this.frameSeqB[this.frameIndex];
            players[0].advance();
            if (players[0].elapsed >= this.runGoal) {
               players[0].elapsed = this.runGoal;
               this.runPhase = 3;
               return;
            }
         } else if (this.runPhase == 3) {
            this.cancel(null, 13);
            players[0].selectedIndex = 6;
            ++this.day;
            this.snapshotPlayer();
            return;
         }
      } else if (id == 14) {
         // 100 m sprint, the same flow as the 400 m run but with hundredGoal 1000, frameSeqC and
         // id 14.
         if (this.hundredPhase == 2) {
            if (this.frameIndex >= 5) {
               this.frameIndex = 0;
            } else {
               ++this.frameIndex;
            }

            players[0].selectedIndex = this.frameSeqC[this.frameIndex];
            players[0].advance();
            if (players[0].elapsed >= this.hundredGoal) {
               players[0].elapsed = this.hundredGoal;
               this.hundredPhase = 3;
               return;
            }
         } else if (this.hundredPhase == 3) {
            this.cancel(null, 14);
            players[0].selectedIndex = 6;
            ++this.day;
            this.snapshotPlayer();
            return;
         }
      } else if (id == 15) {
         if (this.frameIndex >= 1) {
            this.frameIndex = 0;
         } else {
            ++this.frameIndex;
         }

         ++this.animTick;
         if (this.animTick == 15) {
            this.animTick = 0;
            this.cancel(null, 15);
            this.exerciseImage5 = null;
            this.exerciseSprite = null;
            ++this.day;
            this.snapshotPlayer();
            screenId = 10;
            return;
         }
      } else if (id == 16) {
         // elapsedTime advances one unit per tick and is shown as h:m:s. When the runner finishes,
         // the time is kept in simTime as the best simulated run shown on the profile.
         if (simPhase == 2) {
            ++elapsedTime;
            players[0].updateState();
            if (playerFinished[0]) {
               players[0].selectedIndex = 6;
               simPhase = 3;
               players[0].simTime = elapsedTime;
               this.cancel(null, 16);
               ++this.day;
               this.snapshotPlayer();
               return;
            }
         }
      } else if (id != 17) {
         // Race tick, repeated every 40 from the start key. Each step adds one to elapsedTime and
         // updates every runner in index order.
         if (id == 18) {
            // once the player is through, the remaining runners are simulated faster
            int steps;
            if (playerFinished[0]) {
               steps = 14;
            } else {
               steps = 1;
            }

            // Example: while the player runs, one tick is one step. After the player finishes, one
            // tick is 14 steps, so the clock and the AI runners move 14 times as fast until they
            // finish.
            for(int step = 1; step <= steps; ++step) {
               ++elapsedTime;

               for(int index = 0; index < playerCount; ++index) {
                  players[index].updateState();
               }
            }

            // The first tick after the player finishes records the result once: raceStarted is
            // cleared, a first place marks the city won, and the day is counted and saved. Later
            // ticks skip this block.
            if (playerFinished[0]) {
               if (this.raceStarted) {
                  this.raceStarted = false;
                  if (placings[0] == 1) {
                     cityWon[cityIndex] = 1;
                  }

                  ++this.day;
                  this.snapshotPlayer();
               }

               this.cancel(null, 17);
            }

            // allFinished is true only if every playerFinished entry is true; it stays false while
            // any runner is still on the course.
            int index = 0;
            boolean allFinished;
            while(true) {
               if (index >= playerCount) {
                  allFinished = true;
                  break;
               }

               if (!playerFinished[index]) {
                  allFinished = false;
                  break;
               }

               ++index;
            }

            // When the last runner finishes, the race moves to state 3 and every race timer is
            // cancelled: 17, 18, the bump window 25 and frame ids 26 to 25 + playerCount. The win
            // is checked again, and winning the last city sets gameOver.
            if (allFinished) {
               raceState = 3;
               this.cancel(null, 17);
               this.cancel(null, 18);

               for(int runner = 0; runner < playerCount; ++runner) {
                  this.cancel(null, runner + 26);
               }

               this.cancel(null, 25);
               if (placings[0] == 1) {
                  cityWon[cityIndex] = 1;
               }

               if (allCitiesWon()) {
                  gameOver = 1;
               }
            }

            return;
         }

         // Meals 19..23 share one pattern: eatFrame cycles through the meal's frame count, and
         // after 30 ticks the meal images are released, the day is counted and the menu returns.
         // The stats were applied by startMeal.
         if (id == 19) {
            ++this.eatFrame;
            if (this.eatFrame >= this.chineseFrames) {
               this.eatFrame = 0;
            }

            ++this.animTick;
            if (this.animTick == 30) {
               this.animTick = 0;
               this.cancel(null, 19);
               this.chineseImage = null;
               this.chineseSprite = null;
               this.eatTableImage = null;
               ++this.day;
               this.snapshotPlayer();
               screenId = 10;
               return;
            }
         } else if (id == 20) {
            ++this.eatFrame;
            if (this.eatFrame >= this.japaneseFrames) {
               this.eatFrame = 0;
            }

            ++this.animTick;
            if (this.animTick == 30) {
               this.animTick = 0;
               this.cancel(null, 20);
               this.japaneseImage = null;
               this.japaneseSprite = null;
               this.eatTableImage = null;
               ++this.day;
               this.snapshotPlayer();
               screenId = 10;
               return;
            }
         } else if (id == 21) {
            ++this.eatFrame;
            if (this.eatFrame >= this.koreanFrames) {
               this.eatFrame = 0;
            }

            ++this.animTick;
            if (this.animTick == 30) {
               this.animTick = 0;
               this.cancel(null, 21);
               this.koreanImage = null;
               this.koreanSprite = null;
               this.eatTableImage = null;
               ++this.day;
               this.snapshotPlayer();
               screenId = 10;
               return;
            }
         } else if (id == 22) {
            ++this.eatFrame;
            if (this.eatFrame >= this.frenchFrames) {
               this.eatFrame = 0;
            }

            ++this.animTick;
            if (this.animTick == 30) {
               this.animTick = 0;
               this.cancel(null, 22);
               this.frenchImage = null;
               this.frenchSprite = null;
               this.eatTableImage = null;
               ++this.day;
               this.snapshotPlayer();
               screenId = 10;
               return;
            }
         } else if (id == 23) {
            ++this.eatFrame;
            if (this.eatFrame >= this.westernFrames) {
               this.eatFrame = 0;
            }

            ++this.animTick;
            if (this.animTick == 30) {
               this.animTick = 0;
               this.cancel(null, 23);
               this.westernImage = null;
               this.westernSprite = null;
               this.eatTableImage = null;
               ++this.day;
               this.snapshotPlayer();
               screenId = 10;
               return;
            }
         } else if (id == 24) {
            // Sleep: sleepFrame alternates 0 and 1 for the two-tile sleep sprite, and the activity
            // ends after 30 ticks. The fatigue and balance change was already applied by
            // enterMenuChoice.
            ++this.sleepFrame;
            if (this.sleepFrame == 2) {
               this.sleepFrame = 0;
            }

            ++this.animTick;
            if (this.animTick == 30) {
               this.animTick = 0;
               this.cancel(null, 24);
               this.sleepImage = null;
               this.sleepBackImage = null;
               this.sleepSprite = null;
               ++this.day;
               this.snapshotPlayer();
               screenId = 10;
               return;
            }
         } else {
            // The bump window opened at the confirm key ends here. Runners left in state 3 return
            // to state 2, and bumpWindowOpen clears, so confirm can call checkBump again.
            if (id == 25) {
               bumpWindowOpen = false;

               for(int index = 0; index < playerCount; ++index) {
                  if (players[index].state == 3) {
                     players[index].state = 2;
                  }
               }

               return;
            }

            // Ids 26..30 are per-runner frame timers, runner index id - 26. Each fires once,
            // advances that runner's frame and re-arms itself with a delay chosen from
            // targetSpeed, so faster runners animate faster. Example: targetSpeed 75 re-arms with
            // 65 and 25 with 190. On screen 14 the chain stops once the runner's elapsed reaches
            // ProgressBar.maxProgress.
            if (id >= 26 && id <= 30) {
               if (screenId == 14 && players[id - 26].elapsed >= ProgressBar.maxProgress) {
                  return;
               }

               players[id - 26].nextFrame();
               if (players[id - 26].targetSpeed > 80) {
                  this.scheduleOnce(null, id, 40);
                  return;
               }

               if (players[id - 26].targetSpeed > 70) {
                  this.scheduleOnce(null, id, 65);
                  return;
               }

               if (players[id - 26].targetSpeed > 60) {
                  this.scheduleOnce(null, id, 90);
                  return;
               }

               if (players[id - 26].targetSpeed > 50) {
                  this.scheduleOnce(null, id, 115);
                  return;
               }

               if (players[id - 26].targetSpeed > 40) {
                  this.scheduleOnce(null, id, 140);
                  return;
               }

               if (players[id - 26].targetSpeed > 30) {
                  this.scheduleOnce(null, id, 165);
                  return;
               }

               this.scheduleOnce(null, id, 190);
               return;
            }

            // Same frame chain for the player in the simulated run. It stops re-arming once
            // elapsed reaches simGoal on screen 126, and the back key cancels it.
            if (id == 31) {
               if (screenId == 126 && players[0].elapsed >= simGoal) {
                  return;
               }

               players[0].nextFrame();
               if (players[0].targetSpeed > 80) {
                  this.scheduleOnce(null, 31, 40);
                  return;
               }

               if (players[0].targetSpeed > 70) {
                  this.scheduleOnce(null, 31, 65);
                  return;
               }

               if (players[0].targetSpeed > 60) {
                  this.scheduleOnce(null, 31, 90);
                  return;
               }

               if (players[0].targetSpeed > 50) {
                  this.scheduleOnce(null, 31, 115);
                  return;
               }

               if (players[0].targetSpeed > 40) {
                  this.scheduleOnce(null, 31, 140);
                  return;
               }

               if (players[0].targetSpeed > 30) {
                  this.scheduleOnce(null, 31, 165);
                  return;
               }

               this.scheduleOnce(null, 31, 190);
            }
         }
      }

   }

   /**
    * Reads the keyState bitmask rather than key, except in playMode 2 where key is passed on to
    * settingsMenu. The order matters: normal input runs only in playMode 1 and before game over,
    * the game-over check runs next, and the resume check runs last. A key that resumes from
    * playMode 0 is therefore not also taken as game input.
    */
   public final void onKeyAction(int key) {
      int keys;
      if (this.playMode == 1 && gameOver == 0) {
         if (this.inSettings) {
            keys = this.keyState;
            // On the settings page, a key in the 0x2000, 0x100 or 0x800000 group leaves the page.
            // Bits 2 or 0x100000 move to the previous row, 0x40 or 0x4000000 to the next row, 4 or
            // 0x400000 lower the value and 0x20 or 0x1000000 raise it.
            if ((keys & 0x2000) == 0 && (keys & 0x100) == 0 && (keys & 0x800000) == 0) {
               if ((keys & 2) == 0 && (keys & 0x100000) == 0) {
                  if ((keys & 0x40) == 0 && (keys & 0x4000000) == 0) {
                     if ((keys & 4) == 0 && (keys & 0x400000) == 0) {
                        if ((keys & 0x20) != 0 || (keys & 0x1000000) != 0) {
                           // Raising wraps 3 → 1 and lowering wraps 1 → settingMax (3), so every
                           // value stays in 1..3, the valid columns of playerStatTable.
                           ++this.settingValues[this.settingIndex];
                           if (this.settingValues[this.settingIndex] == 4) {
                              this.settingValues[this.settingIndex] = 1;
                           }
                        }
                     } else {
                        --this.settingValues[this.settingIndex];
                        if (this.settingValues[this.settingIndex] == 0) {
                           this.settingValues[this.settingIndex] = this.settingMax[this.settingIndex];
                        }
                     }
                  } else {
                     ++this.settingIndex;
                     if (this.settingIndex == 4) {
                        this.settingIndex = 1;
                     }
                  }
               } else {
                  --this.settingIndex;
                  if (this.settingIndex == 0) {
                     this.settingIndex = 3;
                  }
               }

               return;
            }

            // Leaving the settings page drops the settings images and asks for garbage collection,
            // then builds the player from the chosen values. The snapshot right after means a save
            // made now already holds the new character.
            screenId = 10;
            this.menuSelection = 1;
            this.inSettings = false;
            this.personBgImage = null;
            this.cursorImage = null;
            this.cursorSprite = null;
            this.settingsImage = null;
            this.settingsSprite = null;
            this.dialogHeadImage = null;
            this.dialogHeadSprite = null;
            System.gc();
            this.createPlayer();
            this.snapshotPlayer();
            return;
         }

         // Main menu: 0x2000 opens settingsMenu in playMode 2, 0x4000 does nothing, 0x100 or
         // 0x800000 enters the selection, and the vertical bits move the cursor with wrap 1..6.
         // Any cursor move clears the no-contest notice.
         if (screenId == 10) {
            keys = this.keyState;
            if ((keys & 0x2000) != 0) {
               this.playMode = 2;
               this.settingsMenu.loadResources();
            } else if ((keys & 0x4000) == 0) {
               if ((keys & 0x100) == 0 && (keys & 0x800000) == 0) {
                  if ((keys & 2) == 0 && (keys & 0x100000) == 0) {
                     if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                        ++this.menuSelection;
                        if (this.menuSelection == 7) {
                           this.menuSelection = 1;
                        }

                        if (this.noContestToday) {
                           this.noContestToday = false;
                        }
                     }
                  } else {
                     --this.menuSelection;
                     if (this.menuSelection == 0) {
                        this.menuSelection = 6;
                     }

                     if (this.noContestToday) {
                        this.noContestToday = false;
                     }
                  }
               } else {
                  this.enterMenuChoice();
               }
            }
         } else if (screenId == 11) {
            // Profile page 0: the vertical bits toggle scrollOffset between 0 and 12, the
            // horizontal bits switch to page 1, and 0x4000 returns to the menu. 0x2000 is ignored
            // here.
            keys = this.keyState;
            if (this.profileView == 0) {
               if ((keys & 0x2000) == 0) {
                  if ((keys & 0x4000) != 0) {
                     screenId = 10;
                  } else if ((keys & 2) == 0 && (keys & 0x100000) == 0) {
                     if ((keys & 0x40) == 0 && (keys & 0x4000000) == 0) {
                        if ((keys & 4) == 0 && (keys & 0x400000) == 0) {
                           if ((keys & 0x20) != 0 || (keys & 0x1000000) != 0) {
                              this.profileView = 1;
                           }
                        } else {
                           this.profileView = 1;
                        }
                     } else if (this.scrollOffset == 0) {
                        this.scrollOffset = 12;
                     } else if (this.scrollOffset == 12) {
                        this.scrollOffset = 0;
                     }
                  } else if (this.scrollOffset == 0) {
                     this.scrollOffset = 12;
                  } else if (this.scrollOffset == 12) {
                     this.scrollOffset = 0;
                  }
               }
            } else if (this.profileView == 1 && (keys & 0x2000) == 0) {
               if ((keys & 0x4000) != 0) {
                  screenId = 10;
               } else if ((keys & 2) == 0 && (keys & 0x100000) == 0 && (keys & 0x40) == 0 && (keys & 0x4000000) == 0) {
                  if ((keys & 4) == 0 && (keys & 0x400000) == 0) {
                     if ((keys & 0x20) != 0 || (keys & 0x1000000) != 0) {
                        this.profileView = 0;
                     }
                  } else {
                     this.profileView = 0;
                  }
               }
            }
         } else if (screenId == 12) {
            keys = this.keyState;
            // Exercise list: any of 0x2000, 0x100 or 0x800000 starts the selected exercise, 0x4000
            // returns to the menu, and the vertical bits move the cursor with wrap
            // 1..runMenuCount.
            if ((keys & 0x2000) == 0 && (keys & 0x100) == 0 && (keys & 0x800000) == 0) {
               if ((keys & 0x4000) != 0) {
                  screenId = 10;
               } else if ((keys & 2) == 0 && (keys & 0x100000) == 0) {
                  if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                     ++this.runMenuSelection;
                     if (this.runMenuSelection > this.runMenuCount) {
                        this.runMenuSelection = 1;
                     }
                  }
               } else {
                  --this.runMenuSelection;
                  if (this.runMenuSelection == 0) {
                     this.runMenuSelection = 6;
                  }
               }
            } else {
               this.startExercise();
            }
         } else if (screenId != 121 && screenId != 122) {
            if (screenId == 123) {
               keys = this.keyState;
               if ((keys & 0x2000) == 0) {
                  if ((keys & 0x4000) != 0) {
                     switch(this.runPhase) {
                     case 3:
                        screenId = 10;
                        break;
                     default:
                        break;
                     }
                  } else if ((keys & 0x100) == 0 && (keys & 0x800000) == 0) {
                     if ((keys & 4) == 0 && (keys & 0x400000) == 0) {
                        // Here the speed is raised only while below 10 and lowered only while
                        // above 2, one unit per key, unlike the race and the simulated run, which
                        // move in steps of 5.
                        if (((keys & 0x20) != 0 || (keys & 0x1000000) != 0) && players[0].targetSpeed < 10) {
                           ++players[0].targetSpeed;
                        }
                     } else if (players[0].targetSpeed > 2) {
                        --players[0].targetSpeed;
                     }
                  } else {
                     switch(this.runPhase) {
                     case 1:
                        // The confirm key starts the run only from phase 1. scheduleRepeat(13) has
                        // been ticking since startExercise, but nothing moves until phase 2.
                        this.runPhase = 2;
                        break;
                     default:
                        break;
                     }
                  }
               }
            } else if (screenId == 124) {
               keys = this.keyState;
               if ((keys & 0x2000) == 0) {
                  if ((keys & 0x4000) != 0) {
                     switch(this.hundredPhase) {
                     case 3:
                        screenId = 10;
                        break;
                     default:
                        break;
                     }
                  } else if ((keys & 0x100) == 0 && (keys & 0x800000) == 0) {
                     if ((keys & 4) == 0 && (keys & 0x400000) == 0) {
                        if (((keys & 0x20) != 0 || (keys & 0x1000000) != 0) && players[0].targetSpeed < 10) {
                           ++players[0].targetSpeed;
                        }
                     } else if (players[0].targetSpeed > 2) {
                        --players[0].targetSpeed;
                     }
                  } else {
                     switch(this.hundredPhase) {
                     case 1:
                        this.hundredPhase = 2;
                        break;
                     default:
                        break;
                     }
                  }
               }
            } else if (screenId != 125) {
               // Simulated run: the back key works only in phase 3; it releases the table image
               // and cancels the frame chain 31.
               if (screenId == 126) {
                  keys = this.keyState;
                  if ((keys & 0x2000) == 0) {
                     if ((keys & 0x4000) != 0) {
                        switch(simPhase) {
                        case 3:
                           screenId = 10;
                           this.tableImage = null;
                           this.cancel(null, 31);
                           break;
                        default:
                           break;
                        }
                     } else if ((keys & 0x100) == 0 && (keys & 0x800000) == 0) {
                        if ((keys & 4) == 0 && (keys & 0x400000) == 0) {
                           // Speed moves in steps of 5 between idleSpeed and speedLimit, and only
                           // in phase 2 while the runner is not in state 4 or 5. Example:
                           // idleSpeed 20 and targetSpeed 25 allows one step down to 20 and no
                           // further.
                           if (((keys & 0x20) != 0 || (keys & 0x1000000) != 0) && players[0].targetSpeed <= players[0].speedLimit - 5 && players[0].state != 4 && players[0].state != 5 && simPhase == 2) {
                              players[0].targetSpeed += 5;
                           }
                        } else if (players[0].targetSpeed >= players[0].idleSpeed + 5 && players[0].state != 4 && players[0].state != 5 && simPhase == 2) {
                           players[0].targetSpeed -= 5;
                        }
                     } else {
                        // The first confirm starts the run: phase 2, runner state 2, and the frame
                        // chain 31 from delay 40. The drink check below runs on every confirm,
                        // including this one.
                        switch(simPhase) {
                        case 1:
                           simPhase = 2;
                           players[0].state = 2;
                           this.scheduleOnce(null, 31, 40);
                           break;
                        default:
                           break;
                        }

                        // drinking at the water table
                        if (tableX >= 65 && tableX < 123 && players[0].y < 130) {
                           // Water rises by 10 and is capped at maxWater, so 95 becomes 100.
                           players[0].water += 10;
                           if (players[0].water > maxWater) {
                              players[0].water = maxWater;
                           }
                        }
                     }
                  }
               } else if (screenId == 13) {
                  // The city list has no cursor; only 0x4000 without 0x2000 leaves it.
                  keys = this.keyState;
                  if ((keys & 0x2000) == 0 && (keys & 0x4000) != 0) {
                     screenId = 10;
                  }
               } else if (screenId == 14) {
                  if (raceState == 2) {
                     keys = this.keyState;
                     if ((keys & 0x2000) == 0) {
                        if ((keys & 0x4000) != 0) {
                           // Quitting a running race by 0x4000: timers stop, race images are
                           // released and the heart rate is restored.
                           if (this.raceStarted) {
                              this.raceStarted = false;
                           }

                           // Quitting restores the heart rate saved as startHeartRate when the race
                           // started.
                           players[0].heartRate = players[0].startHeartRate;
                           this.cancel(null, 17);
                           this.cancel(null, 18);

                           for(int runner = 0; runner < playerCount; ++runner) {
                              this.cancel(null, runner + 26);
                           }

                           this.cancel(null, 25);
                           this.unloadRaceImages();
                           // The day is counted here only if the player had not finished; if the
                           // player had, timer 18 already counted it and took the snapshot.
                           if (!playerFinished[0]) {
                              ++this.day;
                              this.snapshotPlayer();
                           }

                           // When every city is won, screenId stays 14 but paintScene shows the
                           // end text because gameOver is set.
                           if (allCitiesWon()) {
                              gameOver = 1;
                           } else {
                              screenId = 10;
                           }
                        } else if ((keys & 0x100) == 0 && (keys & 0x800000) == 0) {
                           if ((keys & 4) == 0 && (keys & 0x400000) == 0) {
                              if ((keys & 0x20) == 0 && (keys & 0x1000000) == 0) {
                                 if ((keys & 2) == 0 && (keys & 0x100000) == 0) {
                                    // Lane moves of 5 pixels between laneBounds[cityIndex][0] + 5
                                    // - 64 and [1] - 5 - 64, blocked in state 4 and after
                                    // finishing. Example for city 1: y may grow only while below
                                    // 212 and shrink only while above 162, so from the start at
                                    // 214 the player can only move toward smaller y.
                                    if (((keys & 0x40) != 0 || (keys & 0x4000000) != 0) && players[0].y < this.laneBounds[cityIndex][1] - 5 - 64 && players[0].state != 4 && !playerFinished[0]) {
                                       players[0].y += 5;
                                    }
                                 } else if (players[0].y > this.laneBounds[cityIndex][0] + 5 - 64 && players[0].state != 4 && !playerFinished[0]) {
                                    players[0].y -= 5;
                                 }
                              } else if (players[0].targetSpeed <= players[0].speedLimit - 5 && players[0].state != 4 && players[0].state != 5 && !playerFinished[0]) {
                                 players[0].targetSpeed += 5;
                              }
                           } else if (players[0].targetSpeed >= players[0].idleSpeed + 5 && players[0].state != 4 && players[0].state != 5 && !playerFinished[0]) {
                              players[0].targetSpeed -= 5;
                           }
                        } else if (tableX >= 65 && tableX < 123) {
                           players[0].water += 10;
                           if (players[0].water > maxWater) {
                              players[0].water = maxWater;
                           }
                        } else if (!bumpWindowOpen) {
                           bumpWindowOpen = true;
                           players[0].checkBump();
                           this.scheduleOnce(null, 25, 2000);
                        }
                     }
                  } else if (raceState == 1) {
                     // Start of the race: every runner goes to state 2, the race tick 18 starts
                     // with interval 40, and each runner's frame chain 26 + index starts from
                     // delay 40.
                     keys = this.keyState;
                     if ((keys & 0x100) != 0 || (keys & 0x800000) != 0) {
                        raceState = 2;

                        for(int runner = 0; runner < playerCount; ++runner) {
                           players[runner].state = 2;
                        }

                        this.scheduleRepeat(null, 18, 40);

                        for(int runner = 0; runner < playerCount; ++runner) {
                           this.scheduleOnce(null, runner + 26, 40);
                        }
                     }
                  } else if (raceState == 3) {
                     // After the result, 0x4000 releases the race images and returns to the menu;
                     // the day and win were already counted when the runners finished.
                     keys = this.keyState;
                     if ((keys & 0x2000) == 0 && (keys & 0x4000) != 0) {
                        this.unloadRaceImages();
                        screenId = 10;
                     }
                  }
               } else if (screenId == 15) {
                  keys = this.keyState;
                  // Meal list, laid out like the exercise list: any of 0x2000, 0x100 or 0x800000
                  // starts the meal, 0x4000 returns, and the vertical bits wrap the cursor 1..5.
                  if ((keys & 0x2000) == 0 && (keys & 0x100) == 0 && (keys & 0x800000) == 0) {
                     if ((keys & 0x4000) != 0) {
                        screenId = 10;
                     } else if ((keys & 2) == 0 && (keys & 0x100000) == 0) {
                        if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
                           ++this.foodMenuSelection;
                           if (this.foodMenuSelection > this.foodMenuCount) {
                              this.foodMenuSelection = 1;
                           }
                        }
                     } else {
                        --this.foodMenuSelection;
                        if (this.foodMenuSelection == 0) {
                           this.foodMenuSelection = 5;
                        }
                     }
                  } else {
                     this.startMeal();
                  }
               }
            }
         }
      } else if (this.playMode == 2) {
         this.settingsMenu.handleKeyPress(key);
      }

      keys = this.keyState;
      // At the end screen a confirm key cancels every timer id, releases all images and
      // players[0], resets the title selection and switches to the title state.
      if (gameOver != 0 && this.playMode == 1 && ((keys & 0x100) != 0 || (keys & 0x800000) != 0)) {
         for(int id = this.firstTimerId; id <= this.lastTimerId; ++id) {
            this.cancel(null, id);
         }

         this.unloadMenuImages();
         TitleScreen.selected = 0;
         this.setState(STATE_TITLE);
      }

      keys = this.keyState;
      // Resumes from the pause overlay. This pairs with hideNotify, which pauses the same ids
      // and sets playMode to 0.
      if (this.playMode == 0 && ((keys & 0x2000) != 0 || (keys & 0x100) != 0 || (keys & 0x800000) != 0)) {
         this.playMode = 1;

         for(int id = this.firstTimerId; id <= this.lastTimerId; ++id) {
            this.setSlotPaused(null, id, false);
         }
      }
   }

   /**
    * Paints in layers: the current screen only in playMode 1 or 2 before game over, then the end
    * text, then the settingsMenu layer in playMode 2, and last the pause box in playMode 0. Most
    * images are loaded on the first paint that needs them and kept until a release path sets them
    * back to null.
    */
   public final void paintScene(Graphics g, int tick) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      if (gameOver == 0 && (this.playMode == 1 || this.playMode == 2)) {
         if (this.inSettings) {
            if (this.personBgImage == null) {
               try {
                  this.personBgImage = Image.createImage("/res/images/personbg.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }
            }

            if (this.personBgImage != null) {
               g.drawImage(this.personBgImage, 0, 0, 0);
            }

            if (this.settingsImage == null) {
               try {
                  this.settingsImage = Image.createImage("/res/images/set.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.settingsSprite = new TileSet(this.settingsImage, 3, 3);
            }

            // The settings sheet has three tiles per row; tile = value - 1 + row * 3 picks the
            // option image. Example: row index 1 with value 3 draws tile 5.
            for(int row = 0; row < 3; ++row) {
               if (this.settingsSprite != null) {
                  this.settingsSprite.drawTile(g, this.settingValues[row + 1] - 1 + row * 3, this.settingsX, this.settingsY - 5 + row * 35);
               }
            }

            if (this.cursorImage == null) {
               try {
                  this.cursorImage = Image.createImage("/res/images/cur.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.cursorSprite = new TileSet(this.cursorImage, 2, 1);
            }

            if (this.cursorSprite != null) {
               // The two cursor tiles sit left and right of the current row, 35 pixels per row,
               // the same spacing as the rows drawn above.
               this.cursorSprite.drawTile(g, 1, this.settingsX - 20, this.settingsY + 35 * (this.settingIndex - 1));
               this.cursorSprite.drawTile(g, 0, this.settingsX + 86, this.settingsY + 35 * (this.settingIndex - 1));
            }

            if (this.dialogHeadImage == null) {
               try {
                  this.dialogHeadImage = Image.createImage("/res/images/dialog_head.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.dialogHeadSprite = new TileSet(this.dialogHeadImage, 3, 1);
            }

            if (this.dialogHeadSprite != null) {
               // The head picture follows the character setting: value 1..3 draws tile 0..2,
               // centred and shifted 38 pixels right.
               this.dialogHeadSprite.drawTile(g, this.settingValues[1] - 1, (screenWidth - this.dialogHeadSprite.tileWidth) / 2 + 38, this.settingsY - 74);
            }

            g.setColor(15165700);
            g.drawString("\u5e74\u9f84\uff1a", this.settingsX - 70, this.settingsY - 3, 0);
            g.drawString("\u8eab\u9ad8\uff1a", this.settingsX - 70, this.settingsY + 35 - 3, 0);
            g.drawString("\u4f53\u91cd\uff1a", this.settingsX - 70, this.settingsY + 72 - 3, 0);
            if (this.coteMenuImage == null) {
               try {
                  this.coteMenuImage = Image.createImage("/res/tBAA/cotemenu.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.coteMenuSprite = new TileSet(this.coteMenuImage, 3, 1);
            }

            if (this.coteMenuSprite != null && this.playMode == 1) {
               this.coteMenuSprite.drawTile(g, 1, 4, screenHeight - 13);
            }

            if (this.playMode == 0) {
               g.setColor(16759601);
               g.fillRect(0, 168, 240, 40);
               g.setColor(16777215);
               g.fillRect(2, 170, 236, 36);
               g.setColor(16759601);
               g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
               g.drawString("\u7ee7\u7eed\u6e38\u620f", 79, 177, 0);
               g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            }

            return;
         }

         if (screenId == 10) {
            if (this.backgroundImage == null) {
               try {
                  this.backgroundImage = Image.createImage("/res/images/background.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }
            }

            if (this.backgroundImage != null) {
               g.drawImage(this.backgroundImage, 0, 0, 0);
            }

            if (this.menuImage == null) {
               try {
                  this.menuImage = Image.createImage("/res/images/menu.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.mainMenuSprite = new TileSet(this.menuImage, 1, 6);
            }

            if (this.menuImage != null) {
               // Six menu tiles 36 pixels apart; the cursor uses the same spacing. Example:
               // selection 3 puts the cursor at menuY + 6 + 72 = 102.
               for(int item = 0; item < 6; ++item) {
                  this.mainMenuSprite.drawTile(g, item, this.menuX, this.menuY + item * 36);
               }
            }

            if (this.cursorImage == null) {
               try {
                  this.cursorImage = Image.createImage("/res/images/cur.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.cursorSprite = new TileSet(this.cursorImage, 2, 1);
            }

            if (this.cursorSprite != null) {
               this.cursorSprite.drawTile(g, 1, this.menuX - 17, this.menuY + 6 + (this.menuSelection - 1) * 36);
               this.cursorSprite.drawTile(g, 0, this.menuX + 59, this.menuY + 6 + (this.menuSelection - 1) * 36);
            }

            g.setColor(15165700);
            g.drawString("\u4eca \u5929 \u662f \u7b2c " + this.day + " \u5929", this.dateX - 3, this.dateY + 1, 0);
            g.setColor(0);
            g.drawRect(0, 0, screenWidth, screenHeight);
            g.drawRect(1, 1, 238, 248);
            if (this.coteMenuImage == null) {
               try {
                  this.coteMenuImage = Image.createImage("/res/tBAA/cotemenu.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.coteMenuSprite = new TileSet(this.coteMenuImage, 3, 1);
            }

            if (this.coteMenuSprite != null && this.playMode == 1) {
               this.coteMenuSprite.drawTile(g, 0, 4, screenHeight - 13);
            }

            // contestToday is rebuilt on every frame. Cities are checked in order 1..7, already
            // won cities are skipped, and only the first match prints its notice in red.
            this.contestToday = 0;
            if (this.day % 30 == this.contestDay1 && cityWon[1] != 1) {
               this.contestToday = 1;
               g.setColor(16711680);
               g.drawString("\u8bf7\u6ce8\u610f\uff0c\u4eca", 27, 130, 0);
               g.drawString("\u5929\u6709\u4e4c\u9f9f\u5e02", 27, 150, 0);
               g.drawString("\u6bd4\u8d5b!", 27, 170, 0);
            } else if (this.day % 30 == this.contestDay2 && cityWon[2] != 1) {
               this.contestToday = 1;
               g.setColor(16711680);
               g.drawString("\u8bf7\u6ce8\u610f\uff0c\u4eca", 27, 130, 0);
               g.drawString("\u5929\u6709\u8717\u725b\u5e02", 27, 150, 0);
               g.drawString("\u6bd4\u8d5b!", 27, 170, 0);
            } else if (this.day % 30 == this.contestDay3 && cityWon[3] != 1) {
               this.contestToday = 1;
               g.setColor(16711680);
               g.drawString("\u8bf7\u6ce8\u610f\uff0c\u4eca", 27, 130, 0);
               g.drawString("\u5929\u6709\u8783\u87f9\u5e02", 27, 150, 0);
               g.drawString("\u6bd4\u8d5b!", 27, 170, 0);
            } else if (this.day % 30 == this.contestDay4 && cityWon[4] != 1) {
               this.contestToday = 1;
               g.setColor(16711680);
               g.drawString("\u8bf7\u6ce8\u610f\uff0c\u4eca", 27, 130, 0);
               g.drawString("\u5929\u6709\u61d2\u7334\u5e02", 27, 150, 0);
               g.drawString("\u6bd4\u8d5b!", 27, 170, 0);
            } else if (this.day % 30 == this.contestDay5 && cityWon[5] != 1) {
               this.contestToday = 1;
               g.setColor(16711680);
               g.drawString("\u8bf7\u6ce8\u610f\uff0c\u4eca", 27, 130, 0);
               g.drawString("\u5929\u6709\u6591\u9a6c\u5e02", 27, 150, 0);
               g.drawString("\u6bd4\u8d5b!", 27, 170, 0);
            } else if (this.day % 30 == this.contestDay6 && cityWon[6] != 1) {
               this.contestToday = 1;
               g.setColor(16711680);
               g.drawString("\u8bf7\u6ce8\u610f\uff0c\u4eca", 27, 130, 0);
               g.drawString("\u5929\u6709\u7f9a\u7f8a\u5e02", 27, 150, 0);
               g.drawString("\u6bd4\u8d5b!", 27, 170, 0);
            } else if (this.day % 30 == this.contestDay7 && cityWon[7] != 1) {
               this.contestToday = 1;
               g.setColor(16711680);
               g.drawString("\u8bf7\u6ce8\u610f\uff0c\u4eca", 27, 130, 0);
               g.drawString("\u5929\u6709\u9a6c\u62c9\u677e", 27, 150, 0);
               g.drawString("\u5e02\u6bd4\u8d5b!", 27, 170, 0);
            }

            g.setColor(15165700);
            // Only one notice shows. The no-contest message comes first, then a contest notice,
            // then fatigue above 50 or 30, then stamina below 50 or 60, then the default.
            if (this.noContestToday) {
               g.drawString("\u4eca\u5929\u6ca1\u6709\u6bd4", 27, 130, 0);
               g.drawString("\u8d5b!", 27, 150, 0);
            } else if (this.contestToday == 1) {
               // The contest notice is already drawn above, so this branch only keeps the fatigue
               // and stamina notices from drawing over it, and clears the flag for the next frame.
               this.contestToday = 0;
            } else if (players[0].fatigue > 50) {
               g.drawString("\u4eca\u5929\u6709\u70b9\u75b2", 27, 130, 0);
               g.drawString("\u52b3\uff0c\u80fd\u7761\u89c9", 27, 150, 0);
               g.drawString("\u5c31\u597d\u4e86\uff01", 27, 170, 0);
            } else if (players[0].fatigue > 30) {
               g.drawString("\u4eca\u5929\u5934\u597d\u6655", 27, 130, 0);
               g.drawString("\uff0c\u771f\u60f3\u7761\u4e00", 27, 150, 0);
               g.drawString("\u89c9\uff01", 27, 170, 0);
            } else if (players[0].stamina < 50) {
               g.drawString("\u4eca\u5929\u597d\u997f\u554a", 27, 130, 0);
               g.drawString("\uff0c\u771f\u60f3\u5927\u5403", 27, 150, 0);
               g.drawString("\u4e00\u987f\uff01", 27, 170, 0);
            } else if (players[0].stamina < 60) {
               g.drawString("\u6700\u8fd1\u90fd\u7626\u4e86", 27, 130, 0);
               g.drawString("\uff0c\u60f3\u5927\u5403\u4e00", 27, 150, 0);
               g.drawString("\u987f\uff01", 27, 170, 0);
            } else {
               g.drawString("\u4eca\u5929\u5e72\u70b9\u4ec0", 27, 130, 0);
               g.drawString("\u4e48\u597d\u5462\uff01", 27, 150, 0);
            }
         } else if (screenId == 11) {
            this.drawProfile(g);
         } else if (screenId != 12 && screenId != 121 && screenId != 122 && screenId != 123 && screenId != 124 && screenId != 125 && screenId != 126) {
            if (screenId == 13) {
               this.drawCityList(g);
            } else if (screenId == 14) {
               this.drawRace(g, tick);
            } else if (screenId != 15 && screenId != 151 && screenId != 152 && screenId != 153 && screenId != 154 && screenId != 155) {
               if (screenId == 16) {
                  g.setColor(14417846);
                  g.fillRect(0, 0, screenWidth, screenHeight);
                  if (this.profileImage == null) {
                     try {
                        this.profileImage = Image.createImage("/res/images/profile1.png");
                     } catch (IOException ex) {
                        ex.printStackTrace();
                     }
                  }

                  if (this.profileImage != null) {
                     g.drawImage(this.profileImage, (screenWidth - this.profileImage.getWidth()) / 2, 9, 0);
                  }

                  if (this.profileNameImage == null) {
                     try {
                        this.profileNameImage = Image.createImage("/res/images/profile_name.png");
                     } catch (IOException ex) {
                        ex.printStackTrace();
                     }

                     this.profileNameSprite = new TileSet(this.profileNameImage, 1, 10);
                  }

                  if (this.profileNameSprite != null) {
                     this.profileNameSprite.drawTile(g, 9, (screenWidth - this.profileImage.getWidth()) / 2 + 19, 16);
                  }

                  // Both sleep images are loaded by enterMenuChoice before screen 16 is set, so
                  // they are ready on the first sleep frame.
                  if (this.sleepBackImage != null) {
                     g.drawImage(this.sleepBackImage, 0, (screenHeight - 120) / 2 - 5, 0);
                  }

                  if (this.sleepSprite != null) {
                     this.sleepSprite.drawTile(g, this.sleepFrame, 46, (screenHeight - 120) / 2 + 12);
                  }

                  // drawFrame uses profileImage for its size, so profile1.png must have loaded by
                  // this point.
                  drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
                  g.setColor(15165700);
                  g.drawString("\u75b2\u52b3\u5ea6\uff1a", 70, 270, 0);
                  // The sleep deltas are -10 and +10, shown as "-10" and "+10": positive values
                  // get a "+" added, and zero or negative values print as they are.
                  if (this.deltaFatigue > 0) {
                     g.drawString("+" + this.deltaFatigue, 142, 270, 0);
                  } else if (this.deltaFatigue <= 0) {
                     g.drawString("" + this.deltaFatigue, 142, 270, 0);
                  }

                  g.drawString("\u5e73\u8861\u5ea6\uff1a", 70, 290, 0);
                  if (this.deltaBalance > 0) {
                     g.drawString("+" + this.deltaBalance, 142, 290, 0);
                  } else if (this.deltaBalance <= 0) {
                     g.drawString("" + this.deltaBalance, 142, 290, 0);
                  }
               }
            } else {
               g.setColor(14417846);
               g.fillRect(0, 0, screenWidth, screenHeight);
               if (this.profileImage == null) {
                  try {
                     this.profileImage = Image.createImage("/res/images/profile1.png");
                  } catch (IOException ex) {
                     ex.printStackTrace();
                  }
               }

               if (this.profileImage != null) {
                  g.drawImage(this.profileImage, (screenWidth - this.profileImage.getWidth()) / 2, 9, 0);
               }

               if (this.profileNameImage == null) {
                  try {
                     this.profileNameImage = Image.createImage("/res/images/profile_name.png");
                  } catch (IOException ex) {
                     ex.printStackTrace();
                  }

                  this.profileNameSprite = new TileSet(this.profileNameImage, 1, 10);
               }

               if (this.profileNameSprite != null) {
                  this.profileNameSprite.drawTile(g, 8, (screenWidth - this.profileImage.getWidth()) / 2 + 19, 16);
               }

               drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
               if (screenId == 15) {
                  g.setColor(16772657);
                  // Highlight bar for the meal cursor, 30 pixels per row from y 52. Example:
                  // selection 4 fills from y 142, behind the text at 144.
                  g.fillRect(3, 52 + (this.foodMenuSelection - 1) * 30, screenWidth - 6, 21);
                  g.setColor(15165700);
                  g.drawString("\u4e2d\u56fd\u6599\u7406", 80, 54, 0);
                  g.drawString("\u65e5\u672c\u6599\u7406", 80, 84, 0);
                  g.drawString("\u97e9\u56fd\u6599\u7406", 80, 114, 0);
                  g.drawString("\u6cd5\u56fd\u5927\u9910", 80, 144, 0);
                  g.drawString("\u897f\u5f0f\u5feb\u9910", 80, 174, 0);
                  if (this.coteMenuSprite != null && this.playMode == 1) {
                     this.coteMenuSprite.drawTile(g, 1, 4, screenHeight - 13);
                     this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
                  }
               } else if (screenId == 151) {
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("\u4e2d\u56fd\u6599\u7406", 80, 44, 0);
                  // The meal screens draw images that startMeal loads before it sets screenId, so
                  // these fields are set when the screen first paints.
                  g.drawImage(this.eatTableImage, 60, 135, 0);
                  this.chineseSprite.drawTile(g, this.eatFrame, this.chineseX, this.chineseY - 13);
                  this.drawStats(g);
                  drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
               } else if (screenId == 152) {
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("\u65e5\u672c\u6599\u7406", 80, 44, 0);
                  g.drawImage(this.eatTableImage, 60, 135, 0);
                  this.japaneseSprite.drawTile(g, this.eatFrame, this.japaneseX + 20, this.japaneseY + 10);
                  this.drawStats(g);
                  drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
               } else if (screenId == 153) {
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("\u97e9\u56fd\u6599\u7406", 80, 44, 0);
                  g.drawImage(this.eatTableImage, 60, 135, 0);
                  this.koreanSprite.drawTile(g, this.eatFrame, this.koreanX + 10, this.koreanY - 2);
                  this.drawStats(g);
                  drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
               } else if (screenId == 154) {
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("\u6cd5\u56fd\u5927\u9910", 80, 44, 0);
                  g.drawImage(this.eatTableImage, 60, 135, 0);
                  this.frenchSprite.drawTile(g, this.eatFrame, this.frenchX + 25, this.frenchY - 20);
                  this.drawStats(g);
                  drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
               } else if (screenId == 155) {
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("\u897f\u5f0f\u5feb\u9910", 80, 44, 0);
                  g.drawImage(this.eatTableImage, 60, 135, 0);
                  this.westernSprite.drawTile(g, this.eatFrame, this.westernX + 10, this.westernY - 8);
                  this.drawStats(g);
                  drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
               }
            }
         } else {
            g.setColor(14417846);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (this.profileImage == null) {
               try {
                  this.profileImage = Image.createImage("/res/images/profile1.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }
            }

            if (this.profileImage != null) {
               g.drawImage(this.profileImage, (screenWidth - this.profileImage.getWidth()) / 2, 9, 0);
            }

            if (this.profileNameImage == null) {
               try {
                  this.profileNameImage = Image.createImage("/res/images/profile_name.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.profileNameSprite = new TileSet(this.profileNameImage, 1, 10);
            }

            if (this.profileNameSprite != null) {
               this.profileNameSprite.drawTile(g, 7, (screenWidth - this.profileImage.getWidth()) / 2 + 18, 16);
            }

            if (screenId == 12) {
               g.setColor(16759601);
               // Highlight bar for the exercise cursor, 30 pixels per row from y 52, matching the
               // six labels at 54, 84 and so on.
               g.fillRect(3, 52 + (this.runMenuSelection - 1) * 30, screenWidth - 6, 20);
               g.setColor(15165700);
               g.drawString("\u8dd1\u3000\u6b65\u3000\u673a", 75, 54, 0);
               g.drawString("\u52a8\u611f\u81ea\u884c\u8f66", 75, 84, 0);
               g.drawString("400\u7c73\u73af\u8def\u8dd1", 75, 114, 0);
               g.drawString("100\u7c73\u51b2\u523a\u8dd1", 75, 144, 0);
               g.drawString("\u54d1\u3000\u3000\u3000\u94c3", 75, 174, 0);
               g.drawString("\u6a21\u3000\u62df\u3000\u8dd1", 75, 204, 0);
               if (this.coteMenuSprite != null && this.playMode == 1) {
                  this.coteMenuSprite.drawTile(g, 1, 4, screenHeight - 13);
                  this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
               }
            } else if (screenId == 121) {
               g.setColor(16759601);
               g.fillRect(3, 42, screenWidth - 6, 20);
               g.setColor(15165700);
               g.drawString("\u8dd1\u3000\u6b65\u3000\u673a", 77, 44, 0);
               g.fillRect(3, 80, screenWidth - 6, 110);
               g.setColor(16777215);
               g.fillRect(3, 90, screenWidth - 6, 3);
               g.fillRect(3, 120, screenWidth - 6, 3);
               g.fillRect(3, 150, screenWidth - 6, 3);
               g.fillRect(3, 180, screenWidth - 6, 3);
               // The treadmill picture is drawn first and the runner over it; startExercise placed
               // the runner at 110, 100 for this screen.
               g.drawImage(this.exerciseImage1, 120, 132, 0);
               players[0].paintLayer(g, 0);
               this.drawStats(g);
            } else if (screenId == 122) {
               g.setColor(16759601);
               g.fillRect(3, 42, screenWidth - 6, 20);
               g.setColor(15165700);
               g.drawString("\u52a8\u611f\u81ea\u884c\u8f66", 75, 44, 0);
               g.setColor(255, 134, 4);
               g.fillRect(3, 80, screenWidth - 6, 110);
               g.setColor(16777215);
               g.fillRect(3, 90, screenWidth - 6, 3);
               g.fillRect(3, 120, screenWidth - 6, 3);
               g.fillRect(3, 150, screenWidth - 6, 3);
               g.fillRect(3, 180, screenWidth - 6, 3);
               this.exerciseSprite.drawTile(g, this.frameIndex, 130, 105);
               this.drawStats(g);
            } else if (screenId == 123) {
               g.setColor(16759601);
               g.fillRect(3, 42, screenWidth - 6, 20);
               g.setColor(15165700);
               g.drawString("400\u7c73\u73af\u8def\u8dd1", 73, 44, 0);
               g.setColor(255, 134, 4);
               g.fillRect(3, 80, screenWidth - 6, 110);
               g.setColor(16777215);
               g.fillRect(3, 90, screenWidth - 6, 3);
               g.fillRect(3, 120, screenWidth - 6, 3);
               g.fillRect(3, 150, screenWidth - 6, 3);
               g.fillRect(3, 180, screenWidth - 6, 3);
               players[0].paintLayer(g, 0);
               // After the run the header is repainted with the result, speed400 printed in
               // tenths. Example: 53 shows as 5.3.
               if (this.runPhase == 3) {
                  this.drawStats(g);
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("400\u7c73\u73af\u8def\u8dd1\uff1a" + players[0].speed400 / 10 + "." + players[0].speed400 % 10 + "\u7c73/\u79d2", 7, 44, 0);
                  if (this.coteMenuSprite != null && this.playMode == 1) {
                     this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
                  }
               } else if (this.runPhase == 1) {
                  // Before the start the key hints cover the track; during the run only the
                  // progress marker moves, from elapsed against runGoal.
                  drawProgressBar(g, 70, 65, 100, 5, this.runGoal, players[0].elapsed);
                  drawKeyHints(g);
               } else if (this.runPhase == 2) {
                  drawProgressBar(g, 70, 65, 100, 5, this.runGoal, players[0].elapsed);
               }
            } else if (screenId == 124) {
               g.setColor(16759601);
               g.fillRect(3, 42, screenWidth - 6, 20);
               g.setColor(15165700);
               g.drawString("100\u7c73\u51b2\u523a\u8dd1", 75, 44, 0);
               g.setColor(255, 134, 4);
               g.fillRect(3, 80, screenWidth - 6, 110);
               g.setColor(16777215);
               g.fillRect(3, 90, screenWidth - 6, 3);
               g.fillRect(3, 120, screenWidth - 6, 3);
               g.fillRect(3, 150, screenWidth - 6, 3);
               g.fillRect(3, 180, screenWidth - 6, 3);
               players[0].paintLayer(g, 0);
               // Same result line for the sprint, from speed100; muscle 15 gives 83, shown as 8.3.
               if (this.hundredPhase == 3) {
                  this.drawStats(g);
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("100\u7c73\u51b2\u523a\u8dd1\uff1a" + players[0].speed100 / 10 + "." + players[0].speed100 % 10 + "\u7c73/\u79d2", 7, 44, 0);
                  if (this.coteMenuSprite != null && this.playMode == 1) {
                     this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
                  }
               } else if (this.hundredPhase == 1) {
                  drawProgressBar(g, 70, 65, 100, 5, this.hundredGoal, players[0].elapsed);
                  drawKeyHints(g);
               } else if (this.hundredPhase == 2) {
                  drawProgressBar(g, 70, 65, 100, 5, this.hundredGoal, players[0].elapsed);
               }
            } else if (screenId == 125) {
               g.setColor(16759601);
               g.fillRect(3, 42, screenWidth - 6, 20);
               g.setColor(15165700);
               g.drawString("\u54d1\u3000\u3000\u3000\u94c3", 79, 44, 0);
               g.setColor(255, 134, 4);
               g.fillRect(3, 80, screenWidth - 6, 110);
               g.setColor(16777215);
               g.fillRect(3, 90, screenWidth - 6, 3);
               g.fillRect(3, 120, screenWidth - 6, 3);
               g.fillRect(3, 150, screenWidth - 6, 3);
               g.fillRect(3, 180, screenWidth - 6, 3);
               this.exerciseSprite.drawTile(g, this.frameIndex, 120, 65);
               this.drawStats(g);
            } else if (screenId == 126) {
               g.setColor(16759601);
               g.fillRect(3, 42, screenWidth - 6, 20);
               g.setColor(15165700);
               g.drawString("\u6a21\u3000\u62df\u3000\u8dd1", 78, 44, 0);
               g.setColor(255, 134, 4);
               g.fillRect(3, 80, screenWidth - 6, 110);
               g.setColor(16777215);
               g.fillRect(3, 90, screenWidth - 6, 3);
               g.fillRect(3, 120, screenWidth - 6, 3);
               g.fillRect(3, 150, screenWidth - 6, 3);
               g.fillRect(3, 180, screenWidth - 6, 3);
               drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
               g.setColor(15165700);
               g.drawString("\u996e\u6c34\u5ea6:" + players[0].water, 125, 231, 0);
               g.drawString("\u4f53\u80fd:" + players[0].stamina, 8, 200, 0);
               g.drawString("\u901f\u5ea6:" + players[0].targetSpeed / 10 + "." + players[0].targetSpeed % 10 + "\u7c73/\u79d2", 8, 231, 0);
               g.drawString("\u5fc3\u7387:" + players[0].heartRate, 125, 200, 0);
               g.drawString("\u5e73\u8861\u5ea6:" + players[0].balance, 125, 262, 0);
               g.drawString("\u8ddd\u79bb:" + players[0].elapsed / 10 + "." + players[0].elapsed % 10 + "\u7c73", 8, 291, 0);
               // Clock as hh:mm:ss from elapsedTime. Example: 3725 gives 01:02:05 (3725 / 3600 =
               // 1, 125 / 60 = 2, 125 % 60 = 5).
               g.drawString("\u65f6\u95f4:" + elapsedTime / 3600 / 10 + elapsedTime / 3600 % 10 + ":" + elapsedTime % 3600 / 60 / 10 + elapsedTime % 3600 / 60 % 10 + ":" + elapsedTime % 3600 % 60 / 10 + elapsedTime % 3600 % 60 % 10, 8, 263, 0);
               // In phase 3 the header shows the final time in the same hour, minute and second
               // digits as the running clock.
               if (simPhase == 3) {
                  g.setColor(16759601);
                  g.fillRect(3, 42, screenWidth - 6, 20);
                  g.setColor(15165700);
                  g.drawString("\u6a21\u62df\u8dd1\uff1a" + elapsedTime / 3600 / 10 + elapsedTime / 3600 % 10 + "\u65f6" + elapsedTime % 3600 / 60 / 10 + elapsedTime % 3600 / 60 % 10 + "\u5206" + elapsedTime % 3600 % 60 / 10 + elapsedTime % 3600 % 60 % 10 + "\u79d2", 10, 44, 0);
                  if (this.coteMenuSprite != null && this.playMode == 1) {
                     this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
                  }
               } else if (simPhase == 1) {
                  drawProgressBar(g, 70, 65, 100, 5, simGoal, players[0].elapsed);
               } else if (simPhase == 2) {
                  drawProgressBar(g, 70, 65, 100, 5, simGoal, players[0].elapsed);
               }

               // The table is drawn 50 pixels above tableY, and the runner after it so the runner
               // stays on top.
               g.drawImage(this.tableImage, tableX, tableY - 50, 0);
               players[0].paintLayer(g, 0);
            }

            // The frame is drawn last so it stays on top of every exercise screen's content.
            drawFrame(g, this.profileImage.getHeight() + 6, (screenWidth - this.profileImage.getWidth()) / 2, 6);
         }
      }

      // The end text prints day - 1 because day starts at 1, so a player who finished on day 40 is
      // shown 39 days.
      if (gameOver != 0 && this.playMode != 2) {
         g.setColor(15165700);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.drawString("\u60a8\u7528\u4e86" + (this.day - 1) + "\u5929\u7684\u65f6\u95f4", 17, 75, 0);
         g.drawString("\u8d62\u5f97\u4e86\u4e03\u4e2a\u57ce\u5e02\uff1a", 17, 95, 0);
         g.drawString("\u4e4c\u9f9f\u5e02\u3001\u8717\u725b\u5e02\u3001", 47, 115, 0);
         g.drawString("\u8783\u87f9\u5e02\u3001\u61d2\u7334\u5e02\u3001", 47, 135, 0);
         g.drawString("\u6591\u9a6c\u5e02\u3001\u7f9a\u7f8a\u5e02\u3001", 47, 155, 0);
         g.drawString("\u9a6c\u62c9\u677e\u5e02\u7684\u51a0\u519b\u3002", 47, 175, 0);
         g.drawString("\u60a8\u662f\u5f53\u4e4b\u65e0\u6127\u7684\u957f\u8dd1\u5065\u5c06!", 17, 195, 0);
         g.drawString("\u6309\u786e\u5b9a\u6216\u952e5\u8fd4\u56de\u4e3b\u83dc\u5355", 17, 215, 0);
      }

      if (this.playMode == 2) {
         this.settingsMenu.paintLayer(g, tick);
      }

      if (this.playMode == 0) {
         g.setColor(16759601);
         g.fillRect(0, 168, 240, 40);
         g.setColor(16777215);
         g.fillRect(2, 170, 236, 36);
         g.setColor(16759601);
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
         g.drawString("\u7ee7\u7eed\u6e38\u620f", 79, 177, 0);
         g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      }

   }

   /**
    * Leaves the game for the title screen and loads the title's resources.
    */
   public final void update() {
      this.setState(STATE_TITLE);
      this.titleScreen.load();
   }

   /**
    * Starts a new game. init() replaces settingsMenu, the player goes through settings first
    * (inSettings), and every city goes back to -1 with time 0.
    */
   public final void reset() {
      this.init();
      gameOver = 0;

      try {
         // The side-menu and scroll-icon sheets are loaded here; the profile page draws its scroll
         // icon only if iconSprite exists, and the profile is one of the first screens reached.
         this.coteMenuImage = Image.createImage("/res/tBAA/cotemenu.png");
         this.iconImage = Image.createImage("/res/images/tubiao2.png");
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      this.coteMenuSprite = new TileSet(this.coteMenuImage, 3, 1);
      this.iconSprite = new TileSet(this.iconImage, 1, 2);
      this.playMode = 1;
      this.inSettings = true;
      this.settingIndex = 1;
      this.menuSelection = 1;
      // Only the character row goes back to option 1; the height and weight rows keep the values
      // from the previous game.
      this.settingValues[1] = 1;

      // The static city results survive between games, so a new game must clear all seven here.
      for(int city = 1; city <= 7; ++city) {
         cityWon[city] = -1;
         cityTimes[city] = 0;
      }

      this.deltaStamina = 0;
      this.deltaWeight = 0;
      this.deltaMuscle = 0;
      this.deltaFatigue = 0;
      this.deltaBalance = 0;
      this.deltaWater = 0;
      this.runMenuSelection = 1;
      this.animTick = 0;
      this.runPhase = 0;
      this.hundredPhase = 0;
      simPhase = 0;
      this.frameIndex = 0;
      this.day = 1;
      this.contestToday = 0;
      elapsedTime = 0;
      tableX = 200;
      tableY = 104;
      raceState = 0;
      cityIndex = 0;
      finishedCount = 0;

      // This loop starts at runner 1, so placings[0] and playerFinished[0] keep their old values
      // until startRace clears every runner or the simulated run clears playerFinished[0].
      for(int runner = 1; runner < playerCount; ++runner) {
         placings[runner] = 0;
         playerFinished[runner] = false;
      }

      bumpWindowOpen = false;
      this.raceStarted = false;
      this.foodMenuSelection = 1;
      this.eatFrame = 0;
      this.sleepFrame = 0;
   }

   /**
    * Acts on the main menu cursor. Cases 1, 3 and 4 start the blink timer 10 with interval 300.
    * Case 6 applies the sleep effect at once and starts timer 24. The race choice is checked
    * afterwards against the contest calendar.
    */
   private void enterMenuChoice() {
      switch(this.menuSelection) {
      case 1:
         screenId = 11;
         this.profileView = 0;
         this.scrollOffset = 0;
         this.subIndex = 0;
         this.scheduleRepeat(null, 10, 300);
         break;
      case 2:
         screenId = 12;
         this.runMenuSelection = 1;
         break;
      case 3:
         screenId = 13;
         this.dialogIndex = 0;
         this.scheduleRepeat(null, 10, 300);
         break;
      case 4:
         screenId = 14;
         this.scheduleRepeat(null, 10, 300);
         break;
      case 5:
         screenId = 15;
         this.foodMenuSelection = 1;
         break;
      case 6:
         screenId = 16;
         if (this.sleepImage == null) {
            try {
               this.sleepImage = Image.createImage("/res/images/sleep.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }

            this.sleepSprite = new TileSet(this.sleepImage, 2, 1);
         }

         if (this.sleepBackImage == null) {
            try {
               this.sleepBackImage = Image.createImage("/res/images/sleep_back.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }

         // Sleep lowers fatigue by 10 and raises balance by 10, clamped to 0..maxFatigue and
         // minBalance..maxBalance. Example: fatigue 5 becomes 0 and balance 95 becomes 100.
         this.deltaFatigue = -10;
         this.deltaBalance = 10;
         players[0].fatigue += this.deltaFatigue;
         players[0].balance += this.deltaBalance;
         if (players[0].fatigue > maxFatigue) {
            players[0].fatigue = maxFatigue;
         } else if (players[0].fatigue < 0) {
            players[0].fatigue = 0;
         }

         if (players[0].balance > maxBalance) {
            players[0].balance = maxBalance;
         } else if (players[0].balance < minBalance) {
            players[0].balance = minBalance;
         }

         this.animTick = 0;
         this.scheduleRepeat(null, 24, 50);
         break;
      default:
         break;
      }

      // The race opens only on a contest day of an unwon city. Example: on day 33, 33 % 30 = 3
      // matches contestDay1, so city 1 races unless it is already won.
      if (screenId == 14) {
         this.contestToday = 0;
         if (this.day % 30 == this.contestDay1 && cityWon[1] != 1) {
            cityIndex = 1;
            this.contestToday = 1;
         } else if (this.day % 30 == this.contestDay2 && cityWon[2] != 1) {
            cityIndex = 2;
            this.contestToday = 1;
         } else if (this.day % 30 == this.contestDay3 && cityWon[3] != 1) {
            cityIndex = 3;
            this.contestToday = 1;
         } else if (this.day % 30 == this.contestDay4 && cityWon[4] != 1) {
            cityIndex = 4;
            this.contestToday = 1;
         } else if (this.day % 30 == this.contestDay5 && cityWon[5] != 1) {
            cityIndex = 5;
            this.contestToday = 1;
         } else if (this.day % 30 == this.contestDay6 && cityWon[6] != 1) {
            cityIndex = 6;
            this.contestToday = 1;
         } else if (this.day % 30 == this.contestDay7 && cityWon[7] != 1) {
            cityIndex = 7;
            this.contestToday = 1;
         }

         // On a contest day the menu images are released and the race loads on a new thread.
         // loading makes drawRace show only the loading text meanwhile, and the return keeps
         // screenId at 14.
         if (this.contestToday == 1) {
            this.backgroundImage = null;
            this.cursorImage = null;
            this.cursorSprite = null;
            this.menuImage = null;
            this.mainMenuSprite = null;
            this.loading = true;
            try {
               new Thread(new LoadingTask(this)).start();
               return;
            } catch (Exception ex) {
               ex.printStackTrace();
               return;
            }
         }

         // On any other day the race screen is cancelled at once and the menu shows the no-contest
         // notice.
         screenId = 10;
         this.noContestToday = true;
      }

   }

   /**
    * Runs in two steps. The first switch picks the screen and applies the stat deltas at once; the
    * second loads the screen's images, places the runner and starts its timer. The simulated run
    * (case 6) applies no deltas and shows none.
    */
   private void startExercise() {
      this.animTick = 0;
      this.frameIndex = 0;
      switch(this.runMenuSelection) {
      case 1:
         screenId = 121;
         this.deltaStamina = -2;
         this.deltaWeight = -1;
         this.deltaMuscle = 1;
         this.deltaFatigue = 2;
         this.deltaBalance = 0;
         this.deltaWater = -1;
         this.applyDeltas();
         break;
      case 2:
         screenId = 122;
         this.deltaStamina = -4;
         this.deltaWeight = -2;
         this.deltaMuscle = 2;
         this.deltaFatigue = 4;
         this.deltaBalance = -2;
         this.deltaWater = -2;
         this.applyDeltas();
         break;
      case 3:
         screenId = 123;
         this.deltaStamina = -1;
         this.deltaWeight = -1;
         // The 400 m muscle change keeps weight × muscle steady as weight drops: new muscle =
         // weight × muscle / (weight + deltaWeight), with integer division. Example: weight 60 and
         // muscle 15 give 900 / 59 = 15, a change of 0.
         this.deltaMuscle = players[0].weight * players[0].muscle / (players[0].weight + this.deltaWeight) - players[0].muscle;
         this.deltaFatigue = 1;
         this.deltaBalance = 0;
         this.deltaWater = -2;
         this.applyDeltas();
         break;
      case 4:
         screenId = 124;
         this.deltaStamina = -1;
         this.deltaWeight = 0;
         this.deltaMuscle = 0;
         this.deltaFatigue = 1;
         this.deltaBalance = 0;
         this.deltaWater = -1;
         this.applyDeltas();
         break;
      case 5:
         screenId = 125;
         this.deltaStamina = -3;
         this.deltaWeight = -3;
         // Dumbbells use the same rule with a weight loss of 3. Example: weight 60 and muscle 30
         // give 1800 / 57 = 31, so muscle rises by 1.
         this.deltaMuscle = players[0].weight * players[0].muscle / (players[0].weight + this.deltaWeight) - players[0].muscle;
         this.deltaFatigue = 3;
         this.deltaBalance = 0;
         this.deltaWater = -1;
         this.applyDeltas();
         break;
      case 6:
         screenId = 126;
         break;
      default:
         break;
      }

      switch(screenId) {
      case 121:
         try {
            this.exerciseImage1 = Image.createImage("/res/images/exercise_1.png");
         } catch (IOException ex) {
         }

         players[0].x = 110;
         players[0].y = 100;
         this.scheduleRepeat(null, 11, 50);
         return;
      case 122:
         try {
            this.exerciseImage2 = Image.createImage("/res/images/exercise_2.png");
         } catch (IOException ex) {
         }

         this.exerciseSprite = new TileSet(this.exerciseImage2, 4, 1);
         this.scheduleRepeat(null, 12, 100);
         return;
      case 123:
         this.runPhase = 1;
         players[0].elapsed = 0;
         players[0].selectedIndex = 6;
         players[0].x = 105;
         players[0].y = 80;
         // Base pace grows with muscle: 50 + 30 × (muscle - 10) / 50, so muscle 10 gives 50, 15
         // gives 53 and 60 gives 80. The run starts at that pace.
         players[0].speed400 = 50 + 30 * (players[0].muscle - 10) / 50;
         players[0].targetSpeed = players[0].speed400;
         this.scheduleRepeat(null, 13, 50);
         return;
      case 124:
         this.hundredPhase = 1;
         players[0].elapsed = 0;
         players[0].selectedIndex = 6;
         players[0].x = 102;
         players[0].y = 100;
         // The sprint uses 80 + 30 × (muscle - 10) / 50, so muscle 15 gives 83.
         players[0].speed100 = 80 + 30 * (players[0].muscle - 10) / 50;
         players[0].targetSpeed = players[0].speed100;
         this.scheduleRepeat(null, 14, 50);
         return;
      case 125:
         try {
            this.exerciseImage5 = Image.createImage("/res/images/exercise_5.png");
         } catch (IOException ex) {
         }

         this.exerciseSprite = new TileSet(this.exerciseImage5, 2, 1);
         this.scheduleRepeat(null, 15, 300);
         return;
      case 126:
         try {
            this.tableImage = Image.createImage("/res/images/table.png");
         } catch (IOException ex) {
         }

         // The table starts at 264, outside the 65..122 window, so confirm does not drink at the
         // start of the run.
         tableX = 264;
         players[0].runFrame = 0;
         players[0].bumpFrame = 0;
         players[0].fallFrame = 0;
         players[0].tiredFrame = 0;
         players[0].standFrame = 0;
         players[0].state = 1;
         // The runner is prepared the same way startRace prepares it, with the same muscle
         // formulas, so simulated and real races start from equal speeds.
         players[0].speedCap = 80 + 30 * (players[0].muscle - 10) / 50;
         players[0].speedLimit = players[0].speedCap;
         players[0].idleSpeed = 20;
         players[0].cruiseSpeed = 50 + 30 * (players[0].muscle - 10) / 50;
         players[0].targetSpeed = players[0].cruiseSpeed;
         // staminaCap is stamina minus fatigue, the same value the profile grades for constitution.
         players[0].staminaCap = players[0].stamina - players[0].fatigue;
         players[0].startHeartRate = players[0].heartRate;
         players[0].measuredRate = 0;
         players[0].fallTimer = 0;
         players[0].lastCheckpointTime = 0;
         players[0].elapsed = 0;
         playerFinished[0] = false;
         players[0].x = this.playerStartX;
         players[0].y = simStartY;
         players[0].selectedIndex = 6;
         // The bounds 57 × 66 match the 66-row offset that drawRace uses to place runners by their
         // y.
         players[0].resetBounds(0, 0, 57, 66);
         simPhase = 1;
         elapsedTime = 0;
         this.scheduleRepeat(null, 16, 50);
         break;
      default:
         break;
      }

   }

   /**
    * Starts the chosen meal: loads its picture and the shared table, builds a sprite with as many
    * columns as the meal's frame count, applies the meal's deltas and starts its timer 19..23 with
    * interval 50.
    */
   private void startMeal() {
      this.animTick = 0;
      this.eatFrame = 0;
      switch(this.foodMenuSelection) {
      case 1:
         try {
            this.chineseImage = Image.createImage("/res/images/eat_1.png");
            this.eatTableImage = Image.createImage("/res/images/eat_table.png");
         } catch (IOException ex) {
         }

         this.chineseSprite = new TileSet(this.chineseImage, 4, 1);
         screenId = 151;
         this.deltaStamina = 3;
         this.deltaWeight = 2;
         this.deltaMuscle = -1;
         this.deltaFatigue = -2;
         this.deltaBalance = 2;
         this.deltaWater = 20;
         this.applyDeltas();
         this.scheduleRepeat(null, 19, 50);
         return;
      case 2:
         try {
            this.japaneseImage = Image.createImage("/res/images/eat_2.png");
            this.eatTableImage = Image.createImage("/res/images/eat_table.png");
         } catch (IOException ex) {
         }

         this.japaneseSprite = new TileSet(this.japaneseImage, 4, 1);
         screenId = 152;
         this.deltaStamina = 2;
         this.deltaWeight = 1;
         // Weight gain lowers muscle by the same weight × muscle rule as exercise. Example: weight
         // 60 and muscle 15 give 900 / 61 = 14, a change of -1.
         this.deltaMuscle = players[0].weight * players[0].muscle / (players[0].weight + this.deltaWeight) - players[0].muscle;
         this.deltaFatigue = -2;
         this.deltaBalance = 2;
         this.deltaWater = 20;
         this.applyDeltas();
         this.scheduleRepeat(null, 20, 50);
         return;
      case 3:
         try {
            this.koreanImage = Image.createImage("/res/images/eat_3.png");
            this.eatTableImage = Image.createImage("/res/images/eat_table.png");
         } catch (IOException ex) {
         }

         this.koreanSprite = new TileSet(this.koreanImage, 2, 1);
         screenId = 153;
         this.deltaStamina = 3;
         this.deltaWeight = 2;
         this.deltaMuscle = -1;
         this.deltaFatigue = -2;
         this.deltaBalance = 2;
         this.deltaWater = 20;
         this.applyDeltas();
         this.scheduleRepeat(null, 21, 50);
         return;
      case 4:
         try {
            this.frenchImage = Image.createImage("/res/images/eat_4.png");
            this.eatTableImage = Image.createImage("/res/images/eat_table.png");
         } catch (IOException ex) {
         }

         this.frenchSprite = new TileSet(this.frenchImage, 1, 1);
         screenId = 154;
         this.deltaStamina = 5;
         this.deltaWeight = 2;
         this.deltaMuscle = -2;
         this.deltaFatigue = -1;
         this.deltaBalance = 2;
         this.deltaWater = 20;
         this.applyDeltas();
         this.scheduleRepeat(null, 22, 50);
         return;
      case 5:
         try {
            this.westernImage = Image.createImage("/res/images/eat_5.png");
            this.eatTableImage = Image.createImage("/res/images/eat_table.png");
         } catch (IOException ex) {
         }

         this.westernSprite = new TileSet(this.westernImage, 5, 1);
         screenId = 155;
         this.deltaStamina = 6;
         this.deltaWeight = 3;
         this.deltaMuscle = -2;
         this.deltaFatigue = -1;
         this.deltaBalance = 2;
         this.deltaWater = 20;
         this.applyDeltas();
         this.scheduleRepeat(null, 23, 50);
         break;
      default:
         break;
      }

   }

   /**
    * Draws the profile screen. Page 0 lists attributes by matching each attrNames entry as a
    * string, so the order of attrNames decides the layout. Page 1 draws the character head and one
    * line per city with either the title and time or the not-won text.
    */
   private void drawProfile(Graphics g) {
      g.setColor(14417846);
      g.fillRect(0, 0, screenWidth, screenHeight);
      if (this.profileView == 0) {
         if (this.profileImage == null) {
            try {
               this.profileImage = Image.createImage("/res/images/profile1.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }

         if (this.profileImage != null) {
            g.drawImage(this.profileImage, 27, 10, 0);
            g.drawImage(this.profileImage, 147, 10, 0);
         }

         if (this.profileFrameImage == null) {
            try {
               this.profileFrameImage = Image.createImage("/res/images/profile2.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }

         if (this.profileFrameImage != null) {
            g.drawImage(this.profileFrameImage, 0, 39, 0);
         }

         if (this.profileNameImage == null) {
            try {
               this.profileNameImage = Image.createImage("/res/images/profile_name.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }

            this.profileNameSprite = new TileSet(this.profileNameImage, 1, 10);
         }

         if (this.profileNameSprite != null) {
            this.profileNameSprite.drawTile(g, 0, 45, 17);
            this.profileNameSprite.drawTile(g, 1, 159, 17);
            this.profileNameSprite.drawTile(g, 2, 30, 47);
            this.profileNameSprite.drawTile(g, 3, 158, 47);
         }

         drawFrame(g, 36, 27, 7);
         int rows = 0;
         // Offset 0 draws 12 rows and offset 12 draws the last 2; 12 + 2 = 14 is exactly the
         // length of attrNames.
         if (this.scrollOffset == 0) {
            rows = 12;
         } else if (this.scrollOffset == 12) {
            rows = 2;
         }

         for(int row = 0; row < rows; ++row) {
            g.setColor(15165700);
            g.drawString(this.attrNames[row + this.scrollOffset], 30, 71 + row * 20, 0);
            if ("\u59d3\u540d".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString(players[0].label, 158, 71 + row * 20, 0);
            }

            if ("\u5e74\u9f84".equals(this.attrNames[row + this.scrollOffset])) {
               // The shown age adds one year per 365 game days to the stored age.
               g.drawString(players[0].age + this.day / 365 + "\u5c81", 158, 71 + row * 20, 0);
            }

            if ("\u8eab\u9ad8".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString(players[0].bodyHeight + "\u5398\u7c73", 158, 71 + row * 20, 0);
            }

            if ("\u4f53\u91cd".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString(players[0].weight + "\u5343\u514b", 158, 71 + row * 20, 0);
            }

            if ("\u808c\u8089\u7387".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString(players[0].muscle + "%", 158, 71 + row * 20, 0);
            }

            if ("\u75b2\u52b3\u5ea6".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString("" + players[0].fatigue, 158, 71 + row * 20, 0);
            }

            if ("\u4f53\u8d28".equals(this.attrNames[row + this.scrollOffset])) {
               // Grade from stamina minus fatigue: above 100 up to 120, 80 to 100, or below 80.
               // Example: stamina 98 and fatigue 0 give the middle grade. A value above 120 draws
               // no grade.
               if (players[0].stamina - players[0].fatigue > 100 && players[0].stamina - players[0].fatigue <= 120) {
                  g.drawString("\u4f18\u5f02", 158, 71 + row * 20, 0);
               } else if (players[0].stamina - players[0].fatigue >= 80 && players[0].stamina - players[0].fatigue <= 100) {
                  g.drawString("\u6b63\u5e38", 158, 71 + row * 20, 0);
               } else if (players[0].stamina - players[0].fatigue < 80) {
                  g.drawString("\u8f83\u5dee", 158, 71 + row * 20, 0);
               }
            }

            if ("\u996e\u6c34\u5ea6".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString("" + players[0].water, 158, 71 + row * 20, 0);
            }

            if ("\u4f53\u80fd".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString("" + players[0].stamina, 158, 71 + row * 20, 0);
            }

            if ("\u5fc3\u7387".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString("" + players[0].heartRate, 158, 71 + row * 20, 0);
            }

            if ("\u5e73\u8861\u5ea6".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString("" + players[0].balance, 158, 71 + row * 20, 0);
            }

            if ("400\u7c73".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString(players[0].speed400 / 10 + "." + players[0].speed400 % 10 + "m/s", 158, 71 + row * 20, 0);
            }

            if ("100\u7c73".equals(this.attrNames[row + this.scrollOffset])) {
               g.drawString(players[0].speed100 / 10 + "." + players[0].speed100 % 10 + "m/s", 158, 71 + row * 20, 0);
            }

            if ("\u6a21\u62df\u8dd1".equals(this.attrNames[row + this.scrollOffset])) {
               // Best simulated time in the same hh:mm:ss digits as the running clock; 0 before
               // any simulated run.
               g.drawString(String.valueOf(players[0].simTime / 3600 / 10) + players[0].simTime / 3600 % 10 + ":" + players[0].simTime % 3600 / 60 / 10 + players[0].simTime % 3600 / 60 % 10 + ":" + players[0].simTime % 3600 % 60 / 10 + players[0].simTime % 3600 % 60 % 10, 158, 71 + row * 20, 0);
            }
         }

         // The scroll icon sits at the top when the second part is shown and at the bottom when
         // the first part is, and selectArrow moves it 4 pixels.
         if (this.scrollOffset == 12 && this.iconSprite != null) {
            if (this.selectArrow) {
               this.iconSprite.drawTile(g, 1, 115, 72);
            } else {
               this.iconSprite.drawTile(g, 1, 115, 76);
            }
         }

         if (this.scrollOffset == 0 && this.iconSprite != null) {
            if (this.selectArrow) {
               this.iconSprite.drawTile(g, 0, 115, 300);
            } else {
               this.iconSprite.drawTile(g, 0, 115, 304);
            }
         }

         if (this.coteMenuSprite != null && this.playMode == 1) {
            this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
         }
      } else if (this.profileView == 1) {
         if (this.profileImage == null) {
            try {
               this.profileImage = Image.createImage("/res/images/profile1.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }
         }

         if (this.profileImage != null) {
            g.drawImage(this.profileImage, 27, 10, 0);
            g.drawImage(this.profileImage, 147, 10, 0);
         }

         if (this.profileNameImage == null) {
            try {
               this.profileNameImage = Image.createImage("/res/images/profile_name.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }

            this.profileNameSprite = new TileSet(this.profileNameImage, 1, 10);
         }

         if (this.profileNameSprite != null) {
            this.profileNameSprite.drawTile(g, 0, 45, 17);
            this.profileNameSprite.drawTile(g, 1, 159, 17);
         }

         drawFrame(g, 36, 147, 7);
         if (this.dialogHeadImage == null) {
            try {
               this.dialogHeadImage = Image.createImage("/res/images/dialog_head.png");
            } catch (IOException ex) {
               ex.printStackTrace();
            }

            this.dialogHeadSprite = new TileSet(this.dialogHeadImage, 3, 1);
         }

         // The head tile follows the character label; a label that matches none of the three names
         // draws no head.
         if (players[0].label.equals("\u738b\u5b50")) {
            this.dialogHeadSprite.drawTile(g, 0, (screenWidth - this.dialogHeadSprite.tileWidth) / 2, 39);
         } else if (players[0].label.equals("\u98ce\u901f")) {
            this.dialogHeadSprite.drawTile(g, 1, (screenWidth - this.dialogHeadSprite.tileWidth) / 2, 39);
         } else if (players[0].label.equals("\u95ea\u7535")) {
            this.dialogHeadSprite.drawTile(g, 2, (screenWidth - this.dialogHeadSprite.tileWidth) / 2, 39);
         }

         for(int city = 0; city < 7; ++city) {
            g.setColor(15165700);
            // cityWon and cityTimes are indexed 1..7, so the loop index 0..6 is shifted by one,
            // while championTitles is indexed from 0.
            int slot = city + 1;
            if (cityWon[slot] == 1) {
               g.drawString(String.valueOf(this.championTitles[city][0]) + cityTimes[slot] / 3600 / 10 + cityTimes[slot] / 3600 % 10 + ":" + cityTimes[slot] % 3600 / 60 / 10 + cityTimes[slot] % 3600 / 60 % 10 + ":" + cityTimes[slot] % 3600 % 60 / 10 + cityTimes[slot] % 3600 % 60 % 10, 47, 115 + city * 23, 0);
            } else {
               g.drawString(this.championTitles[city][1], 47, 115 + city * 23, 0);
            }
         }

         if (this.coteMenuSprite != null && this.playMode == 1) {
            this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
         }
      }

   }

   /**
    * Draws the bar and a 2-pixel marker at progress × 100 / goal. Example: progress 2000 of 4000
    * puts the marker at x 120. goal must not be 0.
    */
   private static void drawProgressBar(Graphics g, int x, int y, int width, int height, int goal, int progress) {
      g.setColor(0);
      g.fillRect(70, 65, 100, 5);
      g.setColor(65280);
      g.fillRect(70 + progress * 100 / goal, 65, 2, 5);
   }

   /**
    * Lists the seven cities, with a countdown to the next contest for each unwon city, based on
    * day % 30 and the contestDay fields.
    */
   private void drawCityList(Graphics g) {
      g.setColor(14417846);
      g.fillRect(0, 0, screenWidth, screenHeight);
      if (this.profileImage == null) {
         try {
            this.profileImage = Image.createImage("/res/images/profile1.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }

      if (this.profileImage != null) {
         g.drawImage(this.profileImage, (screenWidth - this.profileImage.getWidth()) / 2, 9, 0);
      }

      if (this.profileFrameImage == null) {
         try {
            this.profileFrameImage = Image.createImage("/res/images/profile2.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }
      }

      if (this.profileFrameImage != null) {
         g.drawImage(this.profileFrameImage, 0, 39, 0);
      }

      if (this.profileNameImage == null) {
         try {
            this.profileNameImage = Image.createImage("/res/images/profile_name.png");
         } catch (IOException ex) {
            ex.printStackTrace();
         }

         this.profileNameSprite = new TileSet(this.profileNameImage, 1, 10);
      }

      if (this.profileNameSprite != null) {
         this.profileNameSprite.drawTile(g, 4, (screenWidth - this.profileImage.getWidth()) / 2 + 12, 16);
         this.profileNameSprite.drawTile(g, 5, 23, 47);
         this.profileNameSprite.drawTile(g, 6, 149, 47);
      }

      drawFrame(g, this.profileImage.getHeight() + 10, (screenWidth - this.profileImage.getWidth()) / 2, 6);

      for(int city = 0; city < 7; ++city) {
         g.setColor(16759601);
         g.drawString(this.cityNames[city], 32, 80 + city * 23, 0);
         if (cityWon[city + 1] != 1) {
            int contestDay = 0;
            switch(city) {
            case 0:
               contestDay = this.contestDay1;
               break;
            case 1:
               contestDay = this.contestDay2;
               break;
            case 2:
               contestDay = this.contestDay3;
               break;
            case 3:
               contestDay = this.contestDay4;
               break;
            case 4:
               contestDay = this.contestDay5;
               break;
            case 5:
               contestDay = this.contestDay6;
               break;
            case 6:
               contestDay = this.contestDay7;
               break;
            default:
               break;
            }

            // Example: day 10 with contest day 15 shows 5 days. Day 10 with contest day 3 is
            // already past this cycle, so it shows 3 + 30 × (10 / 30 + 1) - 10 = 23 days.
            if (this.day % 30 < contestDay) {
               g.drawString(contestDay - this.day % 30 + "\u5929\u540e", 150, 80 + city * 23, 0);
            } else if (this.day % 30 == contestDay) {
               g.drawString("\u4eca\u5929", 150, 80 + city * 23, 0);
            } else if (this.day % 30 > contestDay) {
               g.drawString(contestDay + 30 * (this.day / 30 + 1) - this.day + "\u5929\u540e", 150, 80 + city * 23, 0);
            }
         }
      }

      if (this.coteMenuSprite != null && this.playMode == 1) {
         this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
      }

   }

   /**
    * Paints the race. During loading it draws only the dot animation. Afterwards it draws the
    * city, the map and table until the player finishes, the stat box, the runners by row, the
    * progress strip, and the stage text for raceState 1 or 3.
    */
   private void drawRace(Graphics g, int tick) {
      if (this.loading) {
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         switch(this.loadingTick++ % 3) {
         case 0:
            g.drawString("\u6bd4\u8d5b\u52a0\u8f7d\u4e2d.", 80, 200, 0);
            break;
         case 1:
            g.drawString("\u6bd4\u8d5b\u52a0\u8f7d\u4e2d..", 80, 200, 0);
            break;
         case 2:
            g.drawString("\u6bd4\u8d5b\u52a0\u8f7d\u4e2d...", 80, 200, 0);
            break;
         default:
            break;
         }

         if (this.loadingTick == 999) {
            this.loadingTick = 3;
         }

      } else {
         g.drawImage(this.cityImage, 0, 0, 0);
         // Once the player has finished, the map and water table are no longer drawn.
         if (!playerFinished[0]) {
            cityMap.paintLayer(g, tick);
            g.drawImage(this.tableImage, tableX, this.laneYs[cityIndex], 0);
         }

         switch(cityIndex) {
         case 1:
            g.setColor(6718895);
            break;
         case 2:
            g.setColor(13332741);
            break;
         case 3:
            g.setColor(689666);
            break;
         case 4:
            g.setColor(16077352);
            break;
         case 5:
            g.setColor(16077352);
            break;
         case 6:
            g.setColor(16077352);
            break;
         case 7:
            g.setColor(5812707);
            break;
         default:
            g.setColor(16777215);
         }

         g.drawRect(this.infoX, this.infoY - 1, this.infoWidth + 45, this.infoHeight + 13);
         switch(cityIndex) {
         case 1:
            g.setColor(6718895);
            break;
         case 2:
            g.setColor(13332741);
            break;
         case 3:
            g.setColor(689666);
            break;
         case 4:
            g.setColor(16077352);
            break;
         case 5:
            g.setColor(16077352);
            break;
         case 6:
            g.setColor(16077352);
            break;
         case 7:
            g.setColor(5812707);
            break;
         default:
            g.setColor(3764146);
         }

         g.drawString("\u996e\u6c34\u5ea6:" + players[0].water, this.infoX + 3, this.infoY + 1, 0);
         g.drawString("\u4f53\u80fd:" + players[0].stamina, this.infoX + 3, this.infoY + 19, 0);
         g.drawString("\u901f\u5ea6:" + players[0].targetSpeed / 10 + "." + players[0].targetSpeed % 10 + "\u7c73/\u79d2", this.infoX + 3, this.infoY + 37, 0);
         g.drawString("\u5fc3\u7387:" + players[0].heartRate, this.infoX + 113, this.infoY + 1, 0);
         g.drawString("\u5e73\u8861\u5ea6:" + players[0].balance, this.infoX + 113, this.infoY + 19, 0);
         g.drawString("\u8ddd\u79bb:" + players[0].elapsed / 10 + "." + players[0].elapsed % 10 + "\u7c73", this.infoX + 3, this.infoY + 55, 0);
         // While running, the box shows the live clock; after the player finishes it shows
         // cityTimes for this city.
         if (!playerFinished[0]) {
            g.drawString("\u65f6\u95f4:" + elapsedTime / 3600 / 10 + elapsedTime / 3600 % 10 + ":" + elapsedTime % 3600 / 60 / 10 + elapsedTime % 3600 / 60 % 10 + ":" + elapsedTime % 3600 % 60 / 10 + elapsedTime % 3600 % 60 % 10, this.infoX + 113, this.infoY + 37, 0);
         } else {
            int time = cityTimes[cityIndex];
            g.drawString("\u65f6\u95f4:" + time / 3600 / 10 + time / 3600 % 10 + ":" + time % 3600 / 60 / 10 + time % 3600 / 60 % 10 + ":" + time % 3600 % 60 / 10 + time % 3600 % 60 % 10, this.infoX + 113, this.infoY + 37, 0);
         }

         // runners are painted from top to bottom so nearer lanes overlap farther ones
         for(int row = this.laneBounds[cityIndex][0]; row <= screenHeight - 1; ++row) {
            for(int runner = 0; runner < playerCount; ++runner) {
               // Each runner is painted when the scan reaches row y + 66, so a runner must have y
               // >= laneBounds top - 66 to be drawn. The player gets the bobbing pointer except in
               // states 1 and 4.
               if (players[runner].y == row - 66) {
                  players[runner].paintLayer(g, tick);
                  if (runner == 0 && players[runner].state != 4 && players[runner].state != 1) {
                     if (this.pointerRaised) {
                        g.drawImage(this.pointerImage, players[runner].x + 31, players[runner].y - 9, 0);
                     } else {
                        g.drawImage(this.pointerImage, players[runner].x + 31, players[runner].y - 13, 0);
                     }
                  }
               }
            }
         }

         g.setColor(255);
         g.fillRect(14, screenHeight - 8, screenWidth - 34, 5);

         for(int runner = 1; runner < playerCount; ++runner) {
            g.setColor(16711680);
            // The progress strip is 202 pixels wide. Example: an elapsed of half of maxProgress
            // puts the marker at 15 + 101 = 116. AI markers are red and the player's, drawn last,
            // is white.
            g.fillRect(15 + 202 * players[runner].elapsed / ProgressBar.maxProgress, screenHeight - 7, 2, 3);
         }

         g.setColor(16777215);
         g.fillRect(15 + 202 * players[0].elapsed / ProgressBar.maxProgress, screenHeight - 7, 2, 3);
         if (raceState == 1) {
            g.setColor(16777215);
            g.fillRect(1, 90, 115, 149);
            g.setColor(15165700);
            g.drawRect(1, 89, 115, 149);
            g.drawString(" =\u6309\u952e\u63d0\u793a=", 5, 92, 0);
            g.drawString("\u4e0a\u6216\u952e2:\u4e0a\u79fb", 5, 110, 0);
            g.drawString("\u4e0b\u6216\u952e8:\u4e0b\u79fb", 5, 128, 0);
            g.drawString("\u5de6\u6216\u952e4:\u51cf\u901f", 5, 146, 0);
            g.drawString("\u53f3\u6216\u952e6:\u52a0\u901f", 5, 164, 0);
            g.drawString("\u786e\u5b9a\u6216\u952e5:", 5, 182, 0);
            g.drawString("\u5f00\u59cb\u6216\u559d\u6c34", 5, 200, 0);
            g.drawString("\u6216\u51b2\u649e", 5, 218, 0);
            g.setColor(16777215);
            // Before the start a white line spans the lane height at x 139.
            g.fillRect(139, this.laneBounds[cityIndex][0], 3, this.laneBounds[cityIndex][1] - this.laneBounds[cityIndex][0]);
         } else if (raceState == 3) {
            g.setColor(16777215);
            g.fillRect(3, 88, 109, 50);
            g.setColor(15165700);
            g.drawRect(3, 87, 109, 50);
            g.drawString(" =\u6bd4\u8d5b\u7ed3\u679c=", 9, 92, 0);
            g.drawString("\u4f60\u83b7\u5f97\u7b2c" + placings[0] + "\u540d", 6, 112, 0);
         }

         if ((raceState == 2 || raceState == 3) && this.coteMenuSprite != null && this.playMode == 1) {
            this.coteMenuSprite.drawTile(g, 2, screenWidth - 16, screenHeight - 13);
         }

         // Within the last 90 units of the course the finish line slides in from the right at 114
         // + the remaining distance. Example: 90 left puts it at 204, and finishing puts it at
         // 114.
         if (screenId == 14 && players[0].elapsed >= ProgressBar.maxProgress - 90) {
            g.setColor(16711680);
            g.fillRect(114 + (ProgressBar.maxProgress - players[0].elapsed), this.laneBounds[cityIndex][0], 2, this.laneBounds[cityIndex][1] - this.laneBounds[cityIndex][0]);
            g.setColor(16777215);
            g.fillRect(114 + (ProgressBar.maxProgress - players[0].elapsed) + 2, this.laneBounds[cityIndex][0], 2, this.laneBounds[cityIndex][1] - this.laneBounds[cityIndex][0]);
         }

      }
   }

   /**
    * Prints each pending delta with an explicit sign: values >= 0 get "+" and negative ones "-"
    * with the absolute value. Example: -2 prints "-2" and 0 prints "+0".
    */
   private void drawStats(Graphics g) {
      g.setColor(16777215);
      g.fillRect(5, 67, 95, 114);
      g.setColor(15165700);
      g.drawRect(4, 66, 96, 116);
      g.drawString("\u4f53\u80fd\uff1a", 7, 70, 0);
      if (this.deltaStamina >= 0) {
         g.drawString("+" + Math.abs(this.deltaStamina), 70, 70, 0);
      } else if (this.deltaStamina < 0) {
         g.drawString("-" + Math.abs(this.deltaStamina), 70, 70, 0);
      }

      g.drawString("\u4f53\u91cd\uff1a", 7, 88, 0);
      if (this.deltaWeight >= 0) {
         g.drawString("+" + Math.abs(this.deltaWeight), 70, 88, 0);
      } else if (this.deltaWeight < 0) {
         g.drawString("-" + Math.abs(this.deltaWeight), 70, 88, 0);
      }

      g.drawString("\u808c\u8089\u7387\uff1a", 7, 106, 0);
      if (this.deltaMuscle >= 0) {
         g.drawString("+" + Math.abs(this.deltaMuscle), 70, 106, 0);
      } else if (this.deltaMuscle < 0) {
         g.drawString("-" + Math.abs(this.deltaMuscle), 70, 106, 0);
      }

      g.drawString("\u75b2\u52b3\u5ea6\uff1a", 7, 124, 0);
      if (this.deltaFatigue >= 0) {
         g.drawString("+" + Math.abs(this.deltaFatigue), 70, 124, 0);
      } else if (this.deltaFatigue < 0) {
         g.drawString("-" + Math.abs(this.deltaFatigue), 70, 124, 0);
      }

      g.drawString("\u5e73\u8861\u5ea6\uff1a", 7, 142, 0);
      if (this.deltaBalance >= 0) {
         g.drawString("+" + Math.abs(this.deltaBalance), 70, 142, 0);
      } else if (this.deltaBalance < 0) {
         g.drawString("-" + Math.abs(this.deltaBalance), 70, 142, 0);
      }

      g.drawString("\u996e\u6c34\u5ea6\uff1a", 7, 160, 0);
      if (this.deltaWater >= 0) {
         g.drawString("+" + Math.abs(this.deltaWater), 70, 160, 0);
      } else if (this.deltaWater < 0) {
         g.drawString("-" + Math.abs(this.deltaWater), 70, 160, 0);
      }

   }

   /**
    * Key-hint box shown in phase 1 of the 400 m and 100 m runs, before the confirm key starts
    * them.
    */
   private static void drawKeyHints(Graphics g) {
      g.setColor(16777215);
      g.fillRect(5, 75, 99, 70);
      g.setColor(15165700);
      g.drawRect(4, 74, 101, 70);
      g.drawString("=\u6309\u952e\u63d0\u793a=", 8, 80, 0);
      g.drawString("\u786e\u5b9a\u62165\u952e\uff1a", 8, 100, 0);
      g.drawString(" \u5f00\u59cb\u8dd1", 15, 120, 0);
   }

   /**
    * True only when cities 1..cityCount all hold 1; with cityCount 7 it checks the same range the
    * result arrays use.
    */
   private static boolean allCitiesWon() {
      for(int city = 1; city <= cityCount; ++city) {
         if (cityWon[city] != 1) {
            return false;
         }
      }

      return true;
   }

   /**
    * Builds players[0] from the three settings and reloads the menu images. heartRates[0] is 75
    * plus a value from 0 to 9. Stamina is 100 - |weight - (height - 105)| / 2, so height 180 and
    * weight 80 give 98. The last three arguments follow muscle the same way startRace sets
    * speedCap, idleSpeed and cruiseSpeed. Example: muscle 15 gives 83, 2 and 53.
    */
   private void createPlayer() {
      try {
         this.backgroundImage = Image.createImage("/res/images/background.png");
         this.settingsImage = null;
         this.settingsImage = Image.createImage("/res/images/set.png");
         this.cursorImage = null;
         this.cursorImage = Image.createImage("/res/images/cur.png");
         this.menuImage = Image.createImage("/res/images/menu.png");
         this.playerImages[0] = Image.createImage("/res/images/player_img0.png");
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      this.settingsSprite = new TileSet(this.settingsImage, 3, 3);
      this.cursorSprite = new TileSet(this.cursorImage, 2, 1);
      this.mainMenuSprite = new TileSet(this.menuImage, 1, 6);
      this.playerSprites[0] = new TileSet(this.playerImages[0], 6, 3);
      // The character setting picks both the name and the age column, so changing the character
      // also changes the age.
      playerIds[0] = playerNames[this.settingValues[1]];
      ages[0] = this.playerStatTable[1][this.settingValues[1]];
      heights[0] = this.playerStatTable[2][this.settingValues[2]];
      weights[0] = this.playerStatTable[3][this.settingValues[3]];
      muscles[0] = Math.abs(this.random.nextInt()) % 10 + 10;
      fatigues[0] = 0;
      waters[0] = 100;
      energies[0] = 100;
      stamina[0] = 100 - Math.abs(weights[0] - (heights[0] - 105)) / 2;
      heartRates[0] = 75 + Math.abs(this.random.nextInt() % 10);
      balances[0] = 100;
      // The last three arguments become the runner's top, idle and cruise speeds; the AI runners
      // get per-city values in the same positions.
      players[0] = new Runner(this.playerSprites[0], 0, playerIds[0], ages[0], heights[0], weights[0], muscles[0], fatigues[0], energies[0], waters[0], stamina[0], heartRates[0], balances[0], 80 + 30 * (muscles[0] - 10) / 50, 2, 50 + 30 * (muscles[0] - 10) / 50);
      // The best times start at 0, so the profile shows 0.0 and 00:00:00 until the matching
      // activity is done; startGame overwrites them after this call.
      players[0].speed400 = 0;
      players[0].speed100 = 0;
      players[0].simTime = 0;
   }

   /**
    * Releases every image and sprite, including players[0], before going to the title. A new game
    * must rebuild the player through reset with createPlayer, or through startGame, before the
    * menu paints again.
    */
   public final void unloadMenuImages() {
      this.personBgImage = null;
      this.coteMenuImage = null;
      this.coteMenuSprite = null;
      this.profileImage = null;
      this.profileFrameImage = null;
      this.profileNameImage = null;
      this.profileNameSprite = null;
      this.iconImage = null;
      this.iconSprite = null;
      this.settingsImage = null;
      this.cursorImage = null;
      this.dialogHeadImage = null;
      this.settingsSprite = null;
      this.cursorSprite = null;
      this.dialogHeadSprite = null;
      this.backgroundImage = null;
      this.menuImage = null;
      this.playerImages[0] = null;
      this.playerSprites[0] = null;
      players[0] = null;
      this.exerciseImage1 = null;
      this.exerciseImage2 = null;
      this.exerciseImage5 = null;
      this.exerciseSprite = null;
      this.unloadRaceImages();
      this.chineseImage = null;
      this.chineseSprite = null;
      this.japaneseImage = null;
      this.japaneseSprite = null;
      this.koreanImage = null;
      this.koreanSprite = null;
      this.frenchImage = null;
      this.frenchSprite = null;
      this.westernImage = null;
      this.westernSprite = null;
      this.eatTableImage = null;
      this.sleepImage = null;
      this.sleepBackImage = null;
      this.sleepSprite = null;
   }

   /**
    * Prepares the race for cityIndex: loads its images, resets the player's run fields and places
    * the player, builds the four AI runners with the city's speeds, clears placings and finish
    * flags, and sets raceState 1 with a zero clock.
    */
   public final void startRace() {
      this.raceStarted = true;

      try {
         this.cityImage = Image.createImage("/res/images/city_img_" + cityIndex + ".png");
         this.tableImage = Image.createImage("/res/images/table.png");
         this.pointerImage = Image.createImage("/res/images/point1.png");
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      this.cityTileSprite = new TileSet(this.cityImage, 1, 1);
      cityMap = new ProgressBar(this.cityTileSprite, 2, 1);
      cityMap.cells = this.trackMap;
      cityMap.x = 0;
      cityMap.y = 0;
      tableX = 200;
      players[0].runFrame = 0;
      players[0].bumpFrame = 0;
      players[0].fallFrame = 0;
      players[0].tiredFrame = 0;
      players[0].standFrame = 0;
      players[0].state = 1;
      players[0].speedCap = 80 + 30 * (players[0].muscle - 10) / 50;
      players[0].speedLimit = players[0].speedCap;
      players[0].idleSpeed = 20;
      players[0].cruiseSpeed = 50 + 30 * (players[0].muscle - 10) / 50;
      players[0].targetSpeed = players[0].cruiseSpeed;
      players[0].staminaCap = players[0].stamina - players[0].fatigue;
      players[0].startHeartRate = players[0].heartRate;
      players[0].measuredRate = 0;
      players[0].fallTimer = 0;
      players[0].lastCheckpointTime = 0;
      players[0].elapsed = 0;
      // The player starts one row above the lane bottom minus the runner height. Example for city
      // 1: 281 - 66 - 1 = 214.
      this.playerStartY = this.laneBounds[cityIndex][1] - 66 - 1;
      players[0].x = this.playerStartX;
      players[0].y = this.playerStartY;
      players[0].selectedIndex = 6;
      players[0].resetBounds(0, 0, 57, 66);
      raceMaxSpeed = aiMaxSpeeds[cityIndex];
      raceIdleSpeed = aiIdleSpeeds[cityIndex];
      raceCruiseSpeed = aiCruiseSpeeds[cityIndex];

      for(int runner = 1; runner < playerCount; ++runner) {
         try {
            this.playerImages[runner] = Image.createImage("/res/images/player_img" + runner + ".png");
         } catch (IOException ex) {
         }

         this.playerSprites[runner] = new TileSet(this.playerImages[runner], 6, 3);
         players[runner] = new Runner(this.playerSprites[runner], runner, playerIds[runner], ages[runner], heights[runner], weights[runner], muscles[runner], fatigues[runner], energies[runner], waters[runner], stamina[runner], heartRates[runner], balances[runner], raceMaxSpeed, raceIdleSpeed, raceCruiseSpeed);
         players[runner].x = this.playerStartX;
         // AI runners stack upward by lane height / playerCount. Example for city 1: 60 / 5 = 12,
         // so runner 1 starts at 202 and runner 4 at 166.
         players[runner].y = this.playerStartY - runner * (this.laneBounds[cityIndex][1] - this.laneBounds[cityIndex][0]) / playerCount;
         players[runner].resetBounds(0, 0, 57, 66);
         players[runner].selectedIndex = 6;
      }

      finishedCount = 0;

      for(int runner = 0; runner < playerCount; ++runner) {
         placings[runner] = 0;
         playerFinished[runner] = false;
      }

      raceState = 1;
      elapsedTime = 0;
      bumpWindowOpen = false;
   }

   /**
    * Releases the race images and the AI runners 1..4; players[0] stays so the menu and profile
    * keep working.
    */
   private void unloadRaceImages() {
      this.pointerImage = null;
      this.cityImage = null;
      this.tableImage = null;
      this.cityTileSprite = null;
      cityMap = null;

      for(int runner = 1; runner < playerCount; ++runner) {
         this.playerImages[runner] = null;
         this.playerSprites[runner] = null;
         players[runner] = null;
      }

   }

   /**
    * Adds the pending deltas to the player and clamps each value to its static range: stamina
    * 10..120, weight 40..100, muscle 10..60, fatigue 0..60, balance 10..100 and water 10..100.
    * drawStats shows the unclamped delta, so the screen can show more change than was applied near
    * a limit.
    */
   private void applyDeltas() {
      players[0].stamina += this.deltaStamina;
      if (players[0].stamina > maxStamina) {
         players[0].stamina = maxStamina;
      } else if (players[0].stamina < minStamina) {
         players[0].stamina = minStamina;
      }

      players[0].weight += this.deltaWeight;
      if (players[0].weight > maxWeight) {
         players[0].weight = maxWeight;
      } else if (players[0].weight < minWeight) {
         players[0].weight = minWeight;
      }

      players[0].muscle += this.deltaMuscle;
      if (players[0].muscle > maxMuscle) {
         players[0].muscle = maxMuscle;
      } else if (players[0].muscle < minMuscle) {
         players[0].muscle = minMuscle;
      }

      players[0].fatigue += this.deltaFatigue;
      if (players[0].fatigue > maxFatigue) {
         players[0].fatigue = maxFatigue;
      } else if (players[0].fatigue < 0) {
         players[0].fatigue = 0;
      }

      players[0].balance += this.deltaBalance;
      if (players[0].balance > maxBalance) {
         players[0].balance = maxBalance;
      } else if (players[0].balance < minBalance) {
         players[0].balance = minBalance;
      }

      players[0].water += this.deltaWater;
      if (players[0].water > maxWater) {
         players[0].water = maxWater;
      } else if (players[0].water < minWater) {
         players[0].water = minWater;
      }

   }

   /**
    * Copies the live player into the static saved* fields, which are what saveGame writes. A save
    * therefore holds the state of the last snapshot, not the state at the moment saveGame runs.
    */
   private void snapshotPlayer() {
      saveValid = 1;
      savedDay = this.day;
      savedName = players[0].label;
      savedAge = players[0].age;
      savedHeight = players[0].bodyHeight;
      savedWeight = players[0].weight;
      savedMuscle = players[0].muscle;
      savedFatigue = players[0].fatigue;
      savedEnergy = players[0].energy;
      savedWater = players[0].water;
      savedStamina = players[0].stamina;
      savedHeartRate = players[0].heartRate;
      savedBalance = players[0].balance;
      savedSpeed400 = players[0].speed400;
      savedSpeed100 = players[0].speed100;
      savedSimTime = players[0].simTime;

      // Copies results for cities 1..cityCount only; entry 0 of the saved arrays is never written
      // or read.
      for(int city = 1; city <= cityCount; ++city) {
         savedCityWon[city] = cityWon[city];
         savedCityTimes[city] = cityTimes[city];
      }

   }

   /**
    * True when the record store holds a non-null, non-empty string under storeName and saveKey.
    */
   public final boolean hasSave() {
      String data = RecordUtil.loadString(this.storeName, this.saveKey);
      return data != null && !data.equals("");
   }

   /**
    * Writes 16 player fields and then a won and time pair for each of the seven cities, each value
    * followed by a comma, 30 values in all. startGame reads fields 0..29 in the same order, so any
    * change here must change both methods.
    */
   public final void saveGame() {
      if (this.saveBuffer == null) {
         this.saveBuffer = new StringBuffer();
      }

      this.saveBuffer = this.saveBuffer.append(saveValid).append(",");
      this.saveBuffer = this.saveBuffer.append(savedDay).append(",");
      this.saveBuffer = this.saveBuffer.append(savedName).append(",");
      this.saveBuffer = this.saveBuffer.append(savedAge).append(",");
      this.saveBuffer = this.saveBuffer.append(savedHeight).append(",");
      this.saveBuffer = this.saveBuffer.append(savedWeight).append(",");
      this.saveBuffer = this.saveBuffer.append(savedMuscle).append(",");
      this.saveBuffer = this.saveBuffer.append(savedFatigue).append(",");
      this.saveBuffer = this.saveBuffer.append(savedEnergy).append(",");
      this.saveBuffer = this.saveBuffer.append(savedWater).append(",");
      this.saveBuffer = this.saveBuffer.append(savedStamina).append(",");
      this.saveBuffer = this.saveBuffer.append(savedHeartRate).append(",");
      this.saveBuffer = this.saveBuffer.append(savedBalance).append(",");
      this.saveBuffer = this.saveBuffer.append(savedSpeed400).append(",");
      this.saveBuffer = this.saveBuffer.append(savedSpeed100).append(",");
      this.saveBuffer = this.saveBuffer.append(savedSimTime).append(",");

      for(int city = 1; city <= cityCount; ++city) {
         this.saveBuffer = this.saveBuffer.append(savedCityWon[city]).append(",");
         this.saveBuffer = this.saveBuffer.append(savedCityTimes[city]).append(",");
      }

      RecordUtil.saveString(this.storeName, this.saveKey, this.saveBuffer.toString());
      this.saveBuffer = null;
   }

   public final void startGame() {
      String data = RecordUtil.loadString(this.storeName, this.saveKey);
      // Fields 0..15 are read in the order saveGame wrote them, then the city pairs from field 16
      // on.
      saveValid = Integer.parseInt(RecordUtil.getCsvField(data, 0));
      savedDay = Integer.parseInt(RecordUtil.getCsvField(data, 1));
      savedName = RecordUtil.getCsvField(data, 2);
      savedAge = Integer.parseInt(RecordUtil.getCsvField(data, 3));
      savedHeight = Integer.parseInt(RecordUtil.getCsvField(data, 4));
      savedWeight = Integer.parseInt(RecordUtil.getCsvField(data, 5));
      savedMuscle = Integer.parseInt(RecordUtil.getCsvField(data, 6));
      savedFatigue = Integer.parseInt(RecordUtil.getCsvField(data, 7));
      savedEnergy = Integer.parseInt(RecordUtil.getCsvField(data, 8));
      savedWater = Integer.parseInt(RecordUtil.getCsvField(data, 9));
      savedStamina = Integer.parseInt(RecordUtil.getCsvField(data, 10));
      savedHeartRate = Integer.parseInt(RecordUtil.getCsvField(data, 11));
      savedBalance = Integer.parseInt(RecordUtil.getCsvField(data, 12));
      savedSpeed400 = Integer.parseInt(RecordUtil.getCsvField(data, 13));
      savedSpeed100 = Integer.parseInt(RecordUtil.getCsvField(data, 14));
      savedSimTime = Integer.parseInt(RecordUtil.getCsvField(data, 15));
      int field = 15;

      for(int city = 1; city <= cityCount; ++city) {
         savedCityWon[city] = Integer.parseInt(RecordUtil.getCsvField(data, field + 1));
         savedCityTimes[city] = Integer.parseInt(RecordUtil.getCsvField(data, field + 2));
         field += 2;
      }

      // A save from before any snapshot holds -1 and is ignored. Otherwise reset clears the city
      // results, createPlayer builds a runner with new random values, and the saved fields then
      // overwrite it.
      if (saveValid != -1) {
         this.reset();
         screenId = 10;
         this.menuSelection = 1;
         this.inSettings = false;
         this.createPlayer();
         this.day = savedDay;
         players[0].label = savedName;
         players[0].age = savedAge;
         players[0].bodyHeight = savedHeight;
         players[0].weight = savedWeight;
         players[0].muscle = savedMuscle;
         players[0].fatigue = savedFatigue;
         players[0].energy = savedEnergy;
         players[0].water = savedWater;
         players[0].stamina = savedStamina;
         players[0].heartRate = savedHeartRate;
         players[0].balance = savedBalance;
         players[0].speed400 = savedSpeed400;
         players[0].speed100 = savedSpeed100;
         players[0].simTime = savedSimTime;

         for(int city = 1; city <= cityCount; ++city) {
            cityWon[city] = savedCityWon[city];
            cityTimes[city] = savedCityTimes[city];
         }

         if (allCitiesWon()) {
            gameOver = 1;
         }
      }

   }

   /**
    * Draws the page border with a raised tab. Side strips run from top to the bottom, the top edge
    * leaves a 69-pixel gap at tabX, and the tab rises from top to tabTop. Example: drawFrame(g,
    * 36, 27, 7) puts posts at x 24 and 96 from y 7 to 36.
    */
   private static void drawFrame(Graphics g, int top, int tabX, int tabTop) {
      g.setColor(16772657);
      g.fillRect(0, top, 3, screenHeight - top);
      g.fillRect(screenWidth - 3, top, 3, screenHeight - top);
      g.fillRect(3, top, tabX - 3, 3);
      g.fillRect(tabX + 69, top, screenWidth - tabX - 69 - 3, 3);
      g.fillRect(tabX - 3, tabTop, 3, top - tabTop);
      g.fillRect(tabX + 69, tabTop, 3, top - tabTop);
      g.fillRect(tabX, tabTop, 69, 3);
      g.fillRect(3, screenHeight - 3, screenWidth - 6, 3);
   }

   /**
    * Switches to the pause overlay. onKeyAction resumes from playMode 0 and resumes the same ids,
    * each keeping its remaining wait.
    */
   protected final void hideNotify() {
      super.hideNotify();
      if (this.playMode == 1) {
         for(int id = this.firstTimerId; id <= this.lastTimerId; ++id) {
            this.setSlotPaused(null, id, true);
         }

         this.playMode = 0;
      }

   }

   /**
    * Only passes the event on; resuming is left to a key press from the pause overlay.
    */
   protected final void showNotify() {
      super.showNotify();
   }

   static {
      int[] won = new int[8];
      won[1] = -1;
      won[2] = -1;
      won[3] = -1;
      won[4] = -1;
      won[5] = -1;
      won[6] = -1;
      won[7] = -1;
      cityWon = won;
      cityTimes = new int[8];
      simPhase = 0;
      simGoal = ProgressBar.maxProgress / 4;
      elapsedTime = 0;
      cityCount = 7;
      aiMaxSpeeds = new int[]{-1, 65, 68, 71, 75, 79, 82, 83};
      aiIdleSpeeds = new int[]{-1, 19, 23, 26, 29, 32, 35, 38};
      aiCruiseSpeeds = new int[]{-1, 45, 50, 55, 60, 65, 70, 75};
      tableX = 200;
      tableY = 104;
      playerCount = 5;
      players = new Runner[5];
      raceState = 0;
      cityIndex = 0;
      finishedCount = 0;
      placings = new int[playerCount];
      playerFinished = new boolean[playerCount];
      bumpWindowOpen = false;
      maxStamina = 120;
      minStamina = 10;
      maxWeight = 100;
      minWeight = 40;
      maxMuscle = 60;
      minMuscle = 10;
      maxFatigue = 60;
      minFatigue = 0;
      maxBalance = 100;
      minBalance = 10;
      maxWater = 100;
      minWater = 10;
      maxSpeed = 140;
      defaultSpeed = 50;
      saveValid = -1;
      savedDay = 0;
      savedName = "AAA";
      savedAge = 0;
      savedHeight = 0;
      savedWeight = 0;
      savedMuscle = 0;
      savedFatigue = 0;
      savedEnergy = 0;
      savedWater = 0;
      savedStamina = 0;
      savedHeartRate = 0;
      savedBalance = 0;
      savedSpeed400 = 0;
      savedSpeed100 = 0;
      savedSimTime = 0;
      int[] savedWon = new int[8];
      savedWon[1] = -1;
      savedWon[2] = -1;
      savedWon[3] = -1;
      savedWon[4] = -1;
      savedWon[5] = -1;
      savedWon[6] = -1;
      savedWon[7] = -1;
      savedCityWon = savedWon;
      savedCityTimes = new int[8];
   }
}
