package game;

import java.util.Random;

import unnamed.MenuItem;
import unnamed.TileSet;

/**
 * One racer. state (1 to 5) picks behaviour and the frame set used in selectValue. State 4 lasts
 * rushTimer updates, and state 5 is entered when tempo drops below 20. Player 0 drives the
 * scrolling, and the other runners are placed relative to it.
 */
public final class Runner extends MenuItem {
   public String label = "ABC";
   public int baseAttack = 0;
   public int baseDefense = 0;
   public int baseSpeed = 0;
   public int baseRange = 0;
   public int stamina = 0;
   public int cooldownValue = 0;
   public int morale = 0;
   public int tempo = 0;
   public int position = 0;
   public int confidence = 0;
   public int speedLimit;
   public int idleSpeed;
   public int minSpeed;
   private static Random rand = new Random();
   public int indexE = 0;
   public int indexA = 0;
   public int state;
   public int speed400 = 0;
   public int speed100 = 0;
   public int hitCount = 0;
   public int speedCap;
   public int targetSpeed;
   public int tempoCap;
   public int homePosition;
   public int measuredRate = 0;
   public int rushTimer = 0;
   public int lastSample = 0;
   public int elapsed = 0;
   public int indexB = 0;
   public int indexC = 0;
   public int indexD = 0;
   private static int[] values1 = new int[]{6};
   private static int[] values2 = new int[]{0, 1, 2, 3, 4, 5};
   private static int[] values3 = new int[]{7, 1, 2, 8, 4, 5};
   private static int[] values4 = new int[]{12, 13, 14, 15, 16, 17};
   private static int[] values5 = new int[]{9, 10, 11};
   private int playerIndex;

   /**
    * 构造函数
    */
   public Runner(TileSet sprite, int n, String label, int attack, int defense, int speed, int range, int cost, int cooldown, int morale, int tempo, int position, int confidence, int maxTarget, int idleSpeed, int minSpeed) {
      super(sprite);
      this.playerIndex = n;
      this.label = label;
      this.baseAttack = attack;
      this.baseDefense = defense;
      this.baseSpeed = speed;
      this.baseRange = range;
      this.stamina = cost;
      this.cooldownValue = cooldown;
      this.morale = morale;
      this.tempo = tempo;
      this.position = position;
      this.confidence = confidence;
      this.speedLimit = maxTarget;
      this.idleSpeed = idleSpeed;
      this.minSpeed = minSpeed;
      this.indexA = this.indexB = this.indexC = this.indexE = this.indexD = 0;
      this.state = 1;
      this.speed400 = 0;
      this.speed100 = 0;
      this.hitCount = 0;
      this.speedCap = this.speedLimit;
      // Math.abs of the remainder gives 0 to range-1, so targetSpeed lies in [minSpeed, maxTarget
      // - 1]; minSpeed 40 and maxTarget 60 give 40 to 59. maxTarget must exceed minSpeed, or the
      // modulo divides by zero.
      this.targetSpeed = this.minSpeed + Math.abs(rand.nextInt() % (this.speedLimit - this.minSpeed));
      this.tempoCap = this.tempo;
      this.homePosition = this.position;
      this.measuredRate = 0;
      this.rushTimer = 0;
      this.lastSample = 0;
      this.elapsed = 0;
   }

   public final void advance() {
      // Adds progress without any of updateState's finish checks or clamps.
      this.elapsed += this.targetSpeed;
   }

   /**
    * 更新逻辑
    */
   public final void updateState() {
      int n;
      // Only acts while the race (screen 14) or the exercise (screen 126) is in state 2.
      if (CityRunGame.screenId == 14 && CityRunGame.raceState == 2 || CityRunGame.screenId == 126 && CityRunGame.simPhase == 2) {
         if (this.playerIndex != 0) {
            // Other runners sit behind player 0 by one pixel per 10 elapsed units, so a 500-unit
            // lead puts a rival 50 px to the left.
            this.x = CityRunGame.players[0].x - (CityRunGame.players[0].elapsed - this.elapsed) / 10;
         } else {
            if (CityRunGame.screenId == 14 && CityRunGame.raceState != 3 && this.targetSpeed != 0) {
               // The scroll step is targetSpeed / 20 + 1, so a speed of 60 gives 4 px; the +1
               // keeps slow speeds moving.
               CityRunGame.tableX -= this.targetSpeed / 10 / 2 + 1;
               CityRunGame.cityMap.x -= this.targetSpeed / 10 / 2 + 1;
               // Wraps the map over a period of 240 + cityIndex and keeps the overshoot: with
               // cityIndex 0, x = -243 becomes -3.
               if (CityRunGame.cityMap.x <= -(240 + CityRunGame.cityIndex)) {
                  n = -(240 + CityRunGame.cityIndex) - CityRunGame.cityMap.x;
                  CityRunGame.cityMap.x = 0 - n;
               }

               // tableX loops from -300 back to 300.
               if (CityRunGame.tableX <= -300) {
                  CityRunGame.tableX = 300;
               }
            }

            if (CityRunGame.screenId == 126 && CityRunGame.simPhase != 3) {
               CityRunGame.tableX -= this.targetSpeed / 10;
               if (CityRunGame.tableX <= -300) {
                  CityRunGame.tableX = 300;
               }
            }
         }

         // Finished runners stop here, after player 0 has still scrolled the background.
         if (CityRunGame.playerFinished[this.playerIndex]) {
            return;
         }

         this.elapsed += this.targetSpeed;
         if (CityRunGame.screenId == 14 && this.elapsed >= ProgressBar.maxProgress) {
            this.elapsed = ProgressBar.maxProgress;
            if (this.playerIndex == 0 && !CityRunGame.playerFinished[0]) {
               CityRunGame.cityTimes[CityRunGame.cityIndex] = CityRunGame.elapsedTime;
               CityRunGame.playerFinished[0] = true;
            }

            // Each finisher takes the next playerCursor value as its placing.
            CityRunGame.playerFinished[this.playerIndex] = true;
            CityRunGame.playerCursor++;
            CityRunGame.placings[this.playerIndex] = CityRunGame.playerCursor;
            this.targetSpeed = 0;
            // Frame 6 is the same frame that state 1 shows.
            this.selectedIndex = 6;
            this.position = this.homePosition;
            return;
         }

         // Exercise mode ends at simGoal with no placing or time recorded.
         if (CityRunGame.screenId == 126 && this.elapsed >= CityRunGame.simGoal) {
            this.elapsed = CityRunGame.simGoal;
            CityRunGame.playerFinished[this.playerIndex] = true;
            this.targetSpeed = 0;
            this.selectedIndex = 6;
            this.position = this.homePosition;
            return;
         }

         // A checkpoint fires every 4000 elapsed units, skipping the start. The +100 below pushes
         // elapsed past the 100-unit window, so the same checkpoint cannot fire twice.
         if (this.elapsed % 4000 < 100 && this.elapsed > 100) {
            // The rate is 4000 divided by the elapsedTime since the last checkpoint, so 50 gives
            // 80.
            this.measuredRate = 4000 / (CityRunGame.elapsedTime - this.lastSample);
            this.lastSample = CityRunGame.elapsedTime;
            this.elapsed += 100;
            // Running faster than minSpeed costs tempo in steps by margin: 5 when more than 20
            // over, down to 1 when 5 or less over. It also adds 2 position and costs 2 confidence,
            // and player 0 loses morale as well.
            if (this.measuredRate > this.minSpeed) {
               this.position += 2;
               if (this.position > CityRunGame.maxSpeed) {
                  this.position = CityRunGame.maxSpeed;
               }

               if (this.playerIndex == 0) {
                  this.morale -= 2;
               }

               if (this.measuredRate > this.minSpeed + 20) {
                  this.tempo -= 5;
               } else if (this.measuredRate > this.minSpeed + 15) {
                  this.tempo -= 4;
               } else if (this.measuredRate > this.minSpeed + 10) {
                  this.tempo -= 3;
               } else if (this.measuredRate > this.minSpeed + 5) {
                  this.tempo -= 2;
               } else {
                  --this.tempo;
               }

               this.confidence -= 2;
            } else if (this.measuredRate == this.minSpeed) {
               this.position++;
               if (this.position > CityRunGame.maxSpeed) {
                  this.position = CityRunGame.maxSpeed;
               }

               if (this.playerIndex == 0) {
                  --this.morale;
               }

               --this.tempo;
            } else if (this.measuredRate < this.minSpeed) {
               // Running slower than minSpeed recovers tempo only when morale is at least 75, and
               // never above tempoCap, the starting tempo.
               if (this.position > this.homePosition) {
                  --this.position;
               }

               if (this.morale >= 75) {
                  if (this.measuredRate < this.minSpeed - 20) {
                     this.tempo += 4;
                  } else if (this.measuredRate < this.minSpeed - 10) {
                     this.tempo += 2;
                  } else {
                     ++this.tempo;
                  }

                  if (this.tempo > this.tempoCap) {
                     this.tempo = this.tempoCap;
                  }

                  ++this.confidence;
               } else {
                  --this.tempo;
               }
            }

            // State 4 is forced when tempo reaches minStamina or position passes 110. Otherwise it
            // is rolled on confidence: below 30 a 6 in 10 chance, below 50 a 4 in 10 chance, below
            // 70 a 2 in 10 chance.
            if (this.state != 4) {
               if (this.tempo <= CityRunGame.minStamina || this.position > 110) {
                  this.state = 4;
                  this.indexC = 0;
                  this.rushTimer = 100;
                  this.targetSpeed = 0;
               } else if (this.confidence < 30) {
                  // The roll yields 1 to 10, so "< 7" hits on 6 of 10.
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 7) {
                     this.state = 4;
                     this.indexC = 0;
                     this.rushTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.confidence < 50) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 5) {
                     this.state = 4;
                     this.indexC = 0;
                     this.rushTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.confidence < 70) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 3) {
                     this.state = 4;
                     this.indexC = 0;
                     this.rushTimer = 100;
                     this.targetSpeed = 0;
                  }
               }
            }

            if (this.state != 4) {
               // Player 0's speed follows tempo: below 20 it drops to state 5 at speed 10, and
               // below 60 it is capped at 65.
               if (this.state == 2 || this.state == 3) {
                  if (this.playerIndex == 0) {
                     if (this.tempo < 20) {
                        this.state = 5;
                        this.targetSpeed = 10;
                     } else if (this.tempo < 60) {
                        this.speedCap = 65;
                        if (this.targetSpeed > this.speedCap) {
                           this.targetSpeed = 65;
                        }
                     } else {
                        this.speedCap = this.speedLimit;
                     }
                  } else if (this.playerIndex != 0) {
                     if (this.tempo > 75 && this.position < 100 && this.confidence > 60) {
                        // Rivals pick a speed by tempo, position and confidence. The first branch
                        // needs speedLimit above minSpeed and the third needs minSpeed above
                        // idleSpeed, or the modulo divides by zero.
                        this.targetSpeed = this.minSpeed + Math.abs(rand.nextInt() % (this.speedLimit - this.minSpeed));
                     } else if (this.tempo <= 75 && this.tempo > 30 && this.position < 100 && this.confidence > 60) {
                        this.targetSpeed = this.minSpeed;
                     } else if (this.tempo >= 20) {
                        this.targetSpeed = this.minSpeed - Math.abs(rand.nextInt() % (this.minSpeed - this.idleSpeed));
                     } else if (this.tempo < 20) {
                        this.state = 5;
                        this.targetSpeed = 10;
                     }
                  }
               } else if (this.state == 5 && this.tempo >= 20) {
                  this.state = 2;
                  this.targetSpeed = this.idleSpeed;
               }
            }
         }

         if (this.rushTimer > 0) {
            --this.rushTimer;
         }

         // This runs every update, not only at checkpoints. When rushTimer runs out, state 4
         // returns to state 2 with confidence 75, tempo down 10 but not below 20, and position 90.
         if (this.state == 4 && this.rushTimer <= 0) {
            this.state = 2;
            this.targetSpeed = this.idleSpeed;
            this.confidence = 75;
            this.tempo -= 10;
            if (this.tempo < 20) {
               this.tempo = 20;
            }

            this.position = 90;
         }

         // All stats are clamped to the CityRunGame bounds on every update.
         if (this.tempo < CityRunGame.minStamina) {
            this.tempo = CityRunGame.minStamina;
         } else if (this.tempo > CityRunGame.maxStamina) {
            this.tempo = CityRunGame.maxStamina;
         }

         if (this.morale > CityRunGame.maxWater) {
            this.morale = CityRunGame.maxWater;
         } else if (this.morale < CityRunGame.minWater) {
            this.morale = CityRunGame.minWater;
         }

         if (this.confidence > CityRunGame.maxBalance) {
            this.confidence = CityRunGame.maxBalance;
         } else if (this.confidence < CityRunGame.minBalance) {
            this.confidence = CityRunGame.minBalance;
         }

         if (this.position > CityRunGame.maxSpeed) {
            this.position = CityRunGame.maxSpeed;
         } else if (this.position < CityRunGame.defaultSpeed) {
            this.position = CityRunGame.defaultSpeed;
         }

      }
   }

   /**
    * 选择输出的值
    */
   public final void selectValue() {
      // Advances one frame per call. States 2, 3 and 5 loop, while state 4 stops on its last
      // frame.
      switch(this.state) {
      case 1:
         this.selectedIndex = values1[0];
         break;
      case 2:
         ++this.indexA;
         if (this.indexA == values2.length) {
            this.indexA = 0;
         }

         this.selectedIndex = values2[this.indexA];
         break;
      case 3:
         ++this.indexB;
         if (this.indexB == values3.length) {
            this.indexB = 0;
         }

         this.selectedIndex = values3[this.indexB];
         break;
      case 4:
         // indexC is zeroed on entering state 4 and incremented before use, so the first frame
         // shown is values4[1].
         ++this.indexC;
         if (this.indexC == values4.length) {
            this.indexC = values4.length - 1;
         }

         this.selectedIndex = values4[this.indexC];
         break;
      case 5:
         ++this.indexD;
         if (this.indexD == values5.length) {
            this.indexD = 0;
         }

         this.selectedIndex = values5[this.indexD];
      }

   }

   /**
    * 遭遇
    */
   public final void checkEngagement() {
      // Only player 0 in state 2 engages rivals that are also in state 2, overlapping and within 5
      // px vertically.
      if (this.playerIndex == 0 && this.state == 2) {
         // The loop keeps going after a hit, so a second overlapping rival re-rolls player 0's
         // state too.
         for(int idx = 1; idx < CityRunGame.playerCount; ++idx) {
            if (this.collidesWith(CityRunGame.players[idx], false) && Math.abs(this.y - CityRunGame.players[idx].y) <= 5 && CityRunGame.players[idx].state == 2) {
               this.state = 3;
               // Engagement odds run higher than at checkpoints: 7, 5, 3 and 1 in 10 below
               // confidence 30, 50, 70 and 90.
               if (this.confidence < 30) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 8) {
                     this.state = 4;
                     this.indexC = 0;
                     this.rushTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.confidence < 50) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 6) {
                     this.state = 4;
                     this.indexC = 0;
                     this.rushTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.confidence < 70) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 4) {
                     this.state = 4;
                     this.indexC = 0;
                     this.rushTimer = 100;
                     this.targetSpeed = 0;
                  }
               } else if (this.confidence < 90 && Math.abs(rand.nextInt()) % 10 + 1 < 2) {
                  this.state = 4;
                  this.indexC = 0;
                  this.rushTimer = 100;
                  this.targetSpeed = 0;
               }

               // The rival rolls separately and goes to state 3 even if player 0 went to state 4.
               CityRunGame.players[idx].state = 3;
               if (CityRunGame.players[idx].confidence < 30) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 8) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].indexC = 0;
                     CityRunGame.players[idx].rushTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               } else if (CityRunGame.players[idx].confidence < 50) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 6) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].indexC = 0;
                     CityRunGame.players[idx].rushTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               } else if (CityRunGame.players[idx].confidence < 70) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 4) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].indexC = 0;
                     CityRunGame.players[idx].rushTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               } else if (CityRunGame.players[idx].confidence < 90) {
                  if (Math.abs(rand.nextInt()) % 10 + 1 < 2) {
                     CityRunGame.players[idx].state = 4;
                     CityRunGame.players[idx].indexC = 0;
                     CityRunGame.players[idx].rushTimer = 100;
                     CityRunGame.players[idx].targetSpeed = 0;
                  }
               }
            }
         }

      }
   }
}
