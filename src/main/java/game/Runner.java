/*
 * Simulates one racer per update and picks its sprite frame. updateState runs only in the game's
 * race or exercise phase. It scrolls the background from player 0's speed, places rivals by their
 * elapsed gap to player 0, advances elapsed and records finishing. At every 4000 units of elapsed
 * it runs a checkpoint that trades stamina, heartRate, balance and water against speed, and may
 * start a fall. nextFrame turns state into selectedIndex, and checkBump lets player 0 collide with
 * running rivals. Most shared state is in static fields of CityRunGame: players, playerFinished,
 * placings, finishedCount, tableX, cityMap and the stat bounds.
 */
package game;

import java.util.Random;

import unnamed.MenuItem;
import unnamed.TileSet;

/**
 * One racer. state (1 to 5) picks behaviour and the frame set used in nextFrame. State 4 lasts
 * fallTimer updates, and state 5 is entered when stamina drops below 20. Player 0 drives the
 * scrolling, and the other runners are placed relative to it.
 */
public final class Runner extends MenuItem {
   public String label = "ABC";
   public int age = 0;
   public int bodyHeight = 0;
   public int weight = 0;
   public int muscle = 0;
   public int fatigue = 0;
   public int energy = 0;
   public int water = 0;
   public int stamina = 0;
   public int heartRate = 0;
   public int balance = 0;
   /**
    * Top of the random speed picks; player 0's speedCap returns to it once stamina is 60 or more.
    */
   public int speedLimit;
   /**
    * Speed taken on leaving state 4 or 5, and the floor of a tired rival's random pick.
    */
   public int idleSpeed;
   /**
    * Pace that measuredRate is compared with at each checkpoint: faster costs stamina, slower can
    * restore it.
    */
   public int cruiseSpeed;
   /**
    * One generator shared by every runner for start speeds, speed picks and fall rolls.
    */
   private static Random rand = new Random();
   public int standFrame = 0;
   public int runFrame = 0;
   public int state;
   public int speed400 = 0;
   public int speed100 = 0;
   public int simTime = 0;
   /**
    * Player 0's current ceiling: 65 while stamina is 20 to 59, otherwise speedLimit.
    */
   public int speedCap;
   /**
    * Units added to elapsed on each update; 0 while fallen or finished.
    */
   public int targetSpeed;
   public int staminaCap;
   public int startHeartRate;
   /**
    * Elapsed units per elapsedTime unit over the last 4000-unit stretch, set at each checkpoint.
    */
   public int measuredRate = 0;
   /**
    * Updates left in state 4; set to 100 on a fall and counted down on every update.
    */
   public int fallTimer = 0;
   /**
    * CityRunGame.elapsedTime at the previous checkpoint, which starts the interval that
    * measuredRate divides by.
    */
   public int lastCheckpointTime = 0;
   /**
    * Distance covered; compared with ProgressBar.maxProgress in a race and with
    * CityRunGame.simGoal in exercise mode.
    */
   public int elapsed = 0;
   public int bumpFrame = 0;
   public int fallFrame = 0;
   public int tiredFrame = 0;
   /**
    * Frame tables indexed by the per-state counters; the values are tile indices written to
    * selectedIndex.
    */
   private static int[] standFrames = new int[]{6};
   private static int[] runFrames = new int[]{0, 1, 2, 3, 4, 5};
   private static int[] bumpFrames = new int[]{7, 1, 2, 8, 4, 5};
   private static int[] fallFrames = new int[]{12, 13, 14, 15, 16, 17};
   private static int[] tiredFrames = new int[]{9, 10, 11};
   /**
    * Index into CityRunGame.players and the per-player arrays; index 0 gets the scrolling, the
    * water loss and the stamina-based speed cap.
    */
   private int playerIndex;

   /**
    * 构造函数
    */
   public Runner(TileSet sprite, int playerIndex, String label, int age, int bodyHeight, int weight, int muscle, int fatigue, int energy, int water, int stamina, int heartRate, int balance, int speedLimit, int idleSpeed, int cruiseSpeed) {
      super(sprite);
      this.playerIndex = playerIndex;
      this.label = label;
      this.age = age;
      this.bodyHeight = bodyHeight;
      this.weight = weight;
      this.muscle = muscle;
      this.fatigue = fatigue;
      this.energy = energy;
      this.water = water;
      this.stamina = stamina;
      this.heartRate = heartRate;
      this.balance = balance;
      this.speedLimit = speedLimit;
      this.idleSpeed = idleSpeed;
      this.cruiseSpeed = cruiseSpeed;
      // All animation counters start at 0, and state 1 shows the standing frame.
      this.runFrame = this.bumpFrame = this.fallFrame = this.standFrame = this.tiredFrame = 0;
      this.state = 1;
      this.speed400 = 0;
      this.speed100 = 0;
      this.simTime = 0;
      this.speedCap = this.speedLimit;
      // Math.abs of the remainder gives 0 to range-1, so targetSpeed lies in [cruiseSpeed,
      // speedLimit - 1]; cruiseSpeed 40 and speedLimit 60 give 40 to 59. speedLimit must exceed
      // cruiseSpeed, or the modulo divides by zero.
      this.targetSpeed = this.cruiseSpeed + Math.abs(rand.nextInt() % (this.speedLimit - this.cruiseSpeed));
      // The starting stamina, which slow running can restore up to but never past.
      this.staminaCap = this.stamina;
      // Restored on finishing, and the floor that the slow-running heartRate decrease stops at.
      this.startHeartRate = this.heartRate;
      this.measuredRate = 0;
      this.fallTimer = 0;
      this.lastCheckpointTime = 0;
      this.elapsed = 0;
   }

   /**
    * Moves elapsed on by targetSpeed without updateState's finish checks, stat changes or clamps.
    */
   public final void advance() {
      this.elapsed += this.targetSpeed;
   }

   /**
    * 更新逻辑
    */
   public final void updateState() {
      int n;
      // Nothing changes outside race state 2 on screen 14 or simPhase 2 on screen 126, so stats
      // and positions freeze in every other phase.
      if (CityRunGame.screenId == 14 && CityRunGame.raceState == 2 || CityRunGame.screenId == 126 && CityRunGame.simPhase == 2) {
         if (this.playerIndex != 0) {
            // Each 10 units of elapsed gap is one pixel: player 0 at 5000 and a rival at 4000 puts
            // the rival 100 pixels left of player 0.
            this.x = CityRunGame.players[0].x - (CityRunGame.players[0].elapsed - this.elapsed) / 10;
         } else {
            if (CityRunGame.screenId == 14 && CityRunGame.raceState != 3 && this.targetSpeed != 0) {
               // The step is targetSpeed/10/2+1, so speed 60 scrolls 4 pixels per update and any
               // nonzero speed scrolls at least 1.
               CityRunGame.tableX -= this.targetSpeed / 10 / 2 + 1;
               CityRunGame.cityMap.x -= this.targetSpeed / 10 / 2 + 1;
               if (CityRunGame.cityMap.x <= -(240 + CityRunGame.cityIndex)) {
                  // The overshoot is carried so scrolling stays even: with cityIndex 0 and x at
                  // -243, n is 3 and x becomes -3.
                  n = -(240 + CityRunGame.cityIndex) - CityRunGame.cityMap.x;
                  CityRunGame.cityMap.x = 0 - n;
               }

               // The table strip wraps by jumping straight to 300, dropping any overshoot past
               // -300.
               if (CityRunGame.tableX <= -300) {
                  CityRunGame.tableX = 300;
               }
            }

            if (CityRunGame.screenId == 126 && CityRunGame.simPhase != 3) {
               // Exercise mode scrolls only tableX, by a full targetSpeed/10 with no +1, so a
               // stopped player 0 does not scroll it.
               CityRunGame.tableX -= this.targetSpeed / 10;
               if (CityRunGame.tableX <= -300) {
                  CityRunGame.tableX = 300;
               }
            }
         }

         // Finished runners stop here, after the positioning above, so rivals still track player 0
         // on screen while their elapsed and stats stay fixed.
         if (CityRunGame.playerFinished[this.playerIndex]) {
            return;
         }

         this.elapsed += this.targetSpeed;
         // Crossing the finish clamps elapsed, so later updates never see more than maxProgress.
         if (CityRunGame.screenId == 14 && this.elapsed >= ProgressBar.maxProgress) {
            this.elapsed = ProgressBar.maxProgress;
            if (this.playerIndex == 0 && !CityRunGame.playerFinished[0]) {
               // Only player 0 records a time, the game's elapsedTime, in cityTimes for the
               // current city.
               CityRunGame.cityTimes[CityRunGame.cityIndex] = CityRunGame.elapsedTime;
               CityRunGame.playerFinished[0] = true;
            }

            // Each finisher takes the next finishedCount value as its placing.
            CityRunGame.playerFinished[this.playerIndex] = true;
            CityRunGame.finishedCount++;
            CityRunGame.placings[this.playerIndex] = CityRunGame.finishedCount;
            this.targetSpeed = 0;
            // Tile 6 is the standing frame that state 1 shows.
            this.selectedIndex = 6;
            this.heartRate = this.startHeartRate;
            return;
         }

         // Exercise mode ends at simGoal with no placing or time recorded.
         if (CityRunGame.screenId == 126 && this.elapsed >= CityRunGame.simGoal) {
            this.elapsed = CityRunGame.simGoal;
            CityRunGame.playerFinished[this.playerIndex] = true;
            this.targetSpeed = 0;
            this.selectedIndex = 6;
            this.heartRate = this.startHeartRate;
            return;
         }

         // A checkpoint fires when elapsed is within 100 past a multiple of 4000, such as 4030;
         // the elapsed > 100 test skips the start.
         if (this.elapsed % 4000 < 100 && this.elapsed > 100) {
            // Integer rate for the stretch just run: 4000 units over 80 time units gives 50.
            this.measuredRate = 4000 / (CityRunGame.elapsedTime - this.lastCheckpointTime);
            this.lastCheckpointTime = CityRunGame.elapsedTime;
            // Pushes elapsed past the 100-wide window so the next update does not take the same
            // checkpoint again; a speed below 100 cannot jump the window.
            this.elapsed += 100;
            // Running faster than cruiseSpeed costs stamina in steps by margin: 5 when more than 20
            // over, down to 1 when 5 or less over. It also adds 2 heartRate and costs 2 balance,
            // and player 0 loses water as well.
            if (this.measuredRate > this.cruiseSpeed) {
               this.heartRate += 2;
               // heartRate is capped by CityRunGame.maxSpeed, the same bound used at the end of
               // the update.
               if (this.heartRate > CityRunGame.maxSpeed) {
                  this.heartRate = CityRunGame.maxSpeed;
               }

               if (this.playerIndex == 0) {
                  this.water -= 2;
               }

               if (this.measuredRate > this.cruiseSpeed + 20) {
                  this.stamina -= 5;
               } else if (this.measuredRate > this.cruiseSpeed + 15) {
                  this.stamina -= 4;
               } else if (this.measuredRate > this.cruiseSpeed + 10) {
                  this.stamina -= 3;
               } else if (this.measuredRate > this.cruiseSpeed + 5) {
                  this.stamina -= 2;
               } else {
                  --this.stamina;
               }

               this.balance -= 2;
            } else if (this.measuredRate == this.cruiseSpeed) {
               this.heartRate++;
               if (this.heartRate > CityRunGame.maxSpeed) {
                  this.heartRate = CityRunGame.maxSpeed;
               }

               if (this.playerIndex == 0) {
                  --this.water;
               }

               --this.stamina;
            } else if (this.measuredRate < this.cruiseSpeed) {
               // Running slower than cruiseSpeed recovers stamina only when water is at least 75,
               // and never above staminaCap, the starting stamina.
               if (this.heartRate > this.startHeartRate) {
                  --this.heartRate;
               }

               if (this.water >= 75) {
                  if (this.measuredRate < this.cruiseSpeed - 20) {
                     this.stamina += 4;
                  } else if (this.measuredRate < this.cruiseSpeed - 10) {
                     this.stamina += 2;
                  } else {
                     ++this.stamina;
                  }

                  if (this.stamina > this.staminaCap) {
                     this.stamina = this.staminaCap;
                  }

                  ++this.balance;
               } else {
                  // With water under 75, a slow stretch still costs 1 stamina.
                  --this.stamina;
               }
            }

            // State 4 is forced when stamina reaches minStamina or heartRate passes 110. Otherwise
            // it is rolled on balance: below 30 a 6 in 10 chance, below 50 a 4 in 10 chance, below
            // 70 a 2 in 10 chance.
            if (this.state != 4) {
               // Balance of 70 or more never causes a checkpoint fall unless stamina or heartRate
               // forces one.
               if (this.stamina <= CityRunGame.minStamina || this.heartRate > 110) {
                  this.state = 4;
                  this.fallFrame = 0;
                  this.fallTimer = 100;
                  this.targetSpeed = 0;
               } else if (this.balance < 30) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 7) {
                     this.state = 4;
                     this.fallFrame = 0;
                     this.fallTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.balance < 50) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 5) {
                     this.state = 4;
                     this.fallFrame = 0;
                     this.fallTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.balance < 70) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 3) {
                     this.state = 4;
                     this.fallFrame = 0;
                     this.fallTimer = 100;
                     this.targetSpeed = 0;
                  }
               }
            }

            // Checked again because the block above may have just started a fall.
            if (this.state != 4) {
               // Player 0's speed follows stamina: below 20 it drops to state 5 at speed 10, and
               // below 60 it is capped at 65.
               if (this.state == 2 || this.state == 3) {
                  if (this.playerIndex == 0) {
                     if (this.stamina < 20) {
                        this.state = 5;
                        this.targetSpeed = 10;
                     } else if (this.stamina < 60) {
                        this.speedCap = 65;
                        // Example: targetSpeed 72 with stamina 50 is cut to 65; a speed already
                        // below 65 is kept.
                        if (this.targetSpeed > this.speedCap) {
                           this.targetSpeed = 65;
                        }
                     } else {
                        this.speedCap = this.speedLimit;
                     }
                  } else if (this.playerIndex != 0) {
                     if (this.stamina > 75 && this.heartRate < 100 && this.balance > 60) {
                        // Rivals pick a speed by stamina, heartRate and balance. The first branch
                        // needs speedLimit above cruiseSpeed and the third needs cruiseSpeed above
                        // idleSpeed, or the modulo divides by zero.
                        this.targetSpeed = this.cruiseSpeed + Math.abs(rand.nextInt() % (this.speedLimit - this.cruiseSpeed));
                     } else if (this.stamina <= 75 && this.stamina > 30 && this.heartRate < 100 && this.balance > 60) {
                        // Middle stamina with good heartRate and balance holds exactly
                        // cruiseSpeed.
                        this.targetSpeed = this.cruiseSpeed;
                     } else if (this.stamina >= 20) {
                        // Example: cruiseSpeed 40 and idleSpeed 30 give 31 to 40, because the
                        // remainder runs from 0 to 9.
                        this.targetSpeed = this.cruiseSpeed - Math.abs(rand.nextInt() % (this.cruiseSpeed - this.idleSpeed));
                     } else if (this.stamina < 20) {
                        this.state = 5;
                        this.targetSpeed = 10;
                     }
                  }
               } else if (this.state == 5 && this.stamina >= 20) {
                  this.state = 2;
                  this.targetSpeed = this.idleSpeed;
               }
            }
         }

         // A fall lasts 100 updates: fallTimer reaches 0 on the hundredth, and the check below
         // then ends state 4.
         if (this.fallTimer > 0) {
            --this.fallTimer;
         }

         // This runs every update, not only at checkpoints. When fallTimer runs out, state 4
         // returns to state 2 with balance 75, stamina down 10 but not below 20, and heartRate 90.
         if (this.state == 4 && this.fallTimer <= 0) {
            this.state = 2;
            this.targetSpeed = this.idleSpeed;
            this.balance = 75;
            this.stamina -= 10;
            if (this.stamina < 20) {
               this.stamina = 20;
            }

            this.heartRate = 90;
         }

         // Every stat is clamped to the game's bounds on every update; heartRate uses maxSpeed and
         // defaultSpeed as its limits.
         if (this.stamina < CityRunGame.minStamina) {
            this.stamina = CityRunGame.minStamina;
         } else if (this.stamina > CityRunGame.maxStamina) {
            this.stamina = CityRunGame.maxStamina;
         }

         if (this.water > CityRunGame.maxWater) {
            this.water = CityRunGame.maxWater;
         } else if (this.water < CityRunGame.minWater) {
            this.water = CityRunGame.minWater;
         }

         if (this.balance > CityRunGame.maxBalance) {
            this.balance = CityRunGame.maxBalance;
         } else if (this.balance < CityRunGame.minBalance) {
            this.balance = CityRunGame.minBalance;
         }

         if (this.heartRate > CityRunGame.maxSpeed) {
            this.heartRate = CityRunGame.maxSpeed;
         } else if (this.heartRate < CityRunGame.defaultSpeed) {
            this.heartRate = CityRunGame.defaultSpeed;
         }

      }
   }

   /**
    * 选择输出的值
    */
   public final void nextFrame() {
      // Each call moves one frame. States 2, 3 and 5 loop their tables, state 4 stops on its last
      // frame and state 1 always shows tile 6; any other state value leaves selectedIndex as it
      // was.
      switch(this.state) {
      case 1:
         this.selectedIndex = standFrames[0];
         break;
      case 2:
         ++this.runFrame;
         if (this.runFrame == runFrames.length) {
            this.runFrame = 0;
         }

         this.selectedIndex = runFrames[this.runFrame];
         break;
      case 3:
         ++this.bumpFrame;
         if (this.bumpFrame == bumpFrames.length) {
            this.bumpFrame = 0;
         }

         this.selectedIndex = bumpFrames[this.bumpFrame];
         break;
      case 4:
         // fallFrame is zeroed on entering state 4 and incremented before use, so the first frame
         // shown is fallFrames[1].
         ++this.fallFrame;
         if (this.fallFrame == fallFrames.length) {
            // Holding at index 5 keeps the runner on tile 17 for the rest of the fall.
            this.fallFrame = fallFrames.length - 1;
         }

         this.selectedIndex = fallFrames[this.fallFrame];
         break;
      case 5:
         ++this.tiredFrame;
         if (this.tiredFrame == tiredFrames.length) {
            this.tiredFrame = 0;
         }

         this.selectedIndex = tiredFrames[this.tiredFrame];
      }

   }

   /**
    * 遭遇
    */
   public final void checkBump() {
      // Only player 0 checks, and only while running, against each rival from 1 to playerCount-1
      // that is also running; the sprites must overlap and be within 5 pixels of each other
      // vertically.
      if (this.playerIndex == 0 && this.state == 2) {
         for(int idx = 1; idx < CityRunGame.playerCount; ++idx) {
            if (this.collidesWith(CityRunGame.players[idx], false) && Math.abs(this.y - CityRunGame.players[idx].y) <= 5 && CityRunGame.players[idx].state == 2) {
               // Both runners go to state 3 first, then each rolls for a fall on its own balance.
               // this.state is not checked again inside the loop, so player 0 rolls again for each
               // further rival it touches in the same call.
               this.state = 3;
               // Engagement odds run higher than at checkpoints: 7, 5, 3 and 1 in 10 below
               // balance 30, 50, 70 and 90.
               if (this.balance < 30) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 8) {
                     this.state = 4;
                     this.fallFrame = 0;
                     this.fallTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.balance < 50) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 6) {
                     this.state = 4;
                     this.fallFrame = 0;
                     this.fallTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.balance < 70) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 4) {
                     this.state = 4;
                     this.fallFrame = 0;
                     this.fallTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.balance < 90 && Math.abs(rand.nextInt()) % 10 + 1 < 2) {
                  this.state = 4;
                  this.fallFrame = 0;
                  this.fallTimer = 100;
                  this.targetSpeed = 0;
               }

               // The rival rolls the same odds table, using its own balance.
               CityRunGame.players[idx].state = 3;
               if (CityRunGame.players[idx].balance < 30) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 8) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].fallFrame = 0;
                     CityRunGame.players[idx].fallTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               } else if (CityRunGame.players[idx].balance < 50) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 6) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].fallFrame = 0;
                     CityRunGame.players[idx].fallTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               } else if (CityRunGame.players[idx].balance < 70) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 4) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].fallFrame = 0;
                     CityRunGame.players[idx].fallTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               } else if (CityRunGame.players[idx].balance < 90) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 2) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].fallFrame = 0;
                     CityRunGame.players[idx].fallTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               }
            }
         }

      }
   }
}
