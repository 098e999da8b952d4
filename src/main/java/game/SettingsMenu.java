/*
 * Shows a settings overlay with four screens chosen by menuState: a five-item list, a two-row
 * music choice, a two-row save choice and a saving screen. loadResources loads the list images,
 * makes the menu visible and schedules repeating event 0, whose onEvent flips blinkOn for the
 * sub-screen highlight. handleKeyPress reads the game's keyState bitmask and acts only on the
 * current screen, while paintLayer draws that screen and creates sub-screen images on first use.
 * Saving runs game.saveGame on a new thread through run(), which puts the list back when it
 * returns. release hides the menu, cancels the event and drops every image.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.GameCore;
import unnamed.MusicScreen;
import unnamed.TileSet;
import unnamed.TitleScreen;

public final class SettingsMenu extends Actor implements Runnable {
   /**
    * Flipped by each repeat of event 0; picks which sprite the chosen music or save row is drawn
    * with.
    */
   private boolean blinkOn;
   /**
    * Screen centre, where the background frame is centred.
    */
   private int centerX;
   private int centerY;
   private Image settingsImage;
   private Image secMenuImage1;
   private Image secMenuImage2;
   private TileSet secMenuSprite1;
   private TileSet secMenuSprite2;
   private Image musicImage1;
   private Image musicImage2;
   private TileSet musicSprite1;
   private TileSet musicSprite2;
   private Image recordImage1;
   private Image recordImage2;
   private TileSet recordSprite1;
   private TileSet recordSprite2;
   /**
    * Selected list row, 0 to menuCount-1, wrapping in both directions.
    */
   private int menuIndex = 0;
   private int menuCount = 5;
   /**
    * Highlighted row on the music screen, 0 or 1.
    */
   private int musicChoice = 0;
   /**
    * Highlighted row on the save screen, 0 or 1; it carries over between visits unless row 1 was
    * chosen.
    */
   private int recordChoice = 0;
   private CityRunGame game;
   private int menuState; // 0: 主菜单, 1: 音乐设置, 2: 存档, 3: 存储中
   /**
    * Set on each paint for the current screen: rows start 24 pixels down on the list and 58 on the
    * two-row screens.
    */
   private int contentOffsetX;
   private int contentOffsetY;
   /**
    * Vertical spacing of 20 pixels between rows on every screen.
    */
   private int rowHeight;
   /**
    * Counts repaints of the saving screen to cycle its dots.
    */
   private int dotFrame;

   /**
    * Constructor
    */
   public SettingsMenu(CityRunGame game) {
      this.game = game;
      // Stays hidden until loadResources runs.
      this.visible = false;
      this.centerX = GameCore.screenWidth / 2;
      this.centerY = GameCore.screenHeight / 2;
      // Places content inside a 110 by 143 area centred on screen, moved 8 left and 6 up: on a 240
      // by 320 screen x is 57 and y is 82.
      this.x = (GameCore.screenWidth - 110) / 2 - 8;
      this.y = (GameCore.screenHeight - 143) / 2 - 6;
      this.rowHeight = 20;
   }

   /**
    * Handle events from the core; event 0 toggles the highlight blink
    */
   public final void onEvent(int event, int param) {
      switch(event) {
      case 0:
          this.blinkOn = !this.blinkOn;
          break;
      }
   }

   /**
    * Loads the menu images and shows the menu
    */
   public final void loadResources() {
      try {
         // A failed load leaves that image null, and the TileSet below is still built from it.
         this.settingsImage = Image.createImage("/res/tBAA/set.png");
         this.secMenuImage1 = Image.createImage("/res/tBAA/secmenu1.png");
         this.secMenuImage2 = Image.createImage("/res/tBAA/secmenu2.png");
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      // Tile i is drawn for list row i; sprite 2 supplies the tile redrawn over the selected row.
      this.secMenuSprite1 = new TileSet(this.secMenuImage1, 1, 5);
      this.secMenuSprite2 = new TileSet(this.secMenuImage2, 1, 5);
      this.menuIndex = 0;
      // Copied from MusicScreen here, but replaced from game.musicOn each time the music screen
      // opens.
      this.musicChoice = MusicScreen.musicChoice;
      this.visible = true;
      this.menuState = 0;
      // Repeating event 0 with period 500 drives the blink until release cancels it.
      this.game.scheduleRepeat(this, 0, 500);
   }

   /**
    * The image fields go null so the next showing reloads them; the sub-screen images reload on
    * their next paint because of their null checks.
    */
   private void release() {
      this.visible = false;
      this.game.cancel(this, 0);
      this.settingsImage = null;
      this.secMenuImage1 = null;
      this.secMenuImage2 = null;
      this.musicImage1 = null;
      this.musicImage2 = null;
      this.recordImage1 = null;
      this.recordImage2 = null;
      this.secMenuSprite1 = null;
      this.secMenuSprite2 = null;
      this.musicSprite1 = null;
      this.musicSprite2 = null;
      this.recordSprite1 = null;
      this.recordSprite2 = null;
   }

   /**
    * Menu rendering
    */
   public final void paintLayer(Graphics g, int layer) {
      // Nothing is drawn while the menu is hidden.
      if (this.visible) {
         // Settings background frame
         if (this.settingsImage != null) {
            // The frame is centred on the screen.
            g.drawImage(this.settingsImage, this.centerX, this.centerY, Graphics.HCENTER | Graphics.VCENTER);
         }

         if (this.menuState == 0) {
            this.contentOffsetX = 28;
            this.contentOffsetY = 24;

            // Every row is drawn plain, then the selected row is drawn again with sprite 2 over
            // it. Row i sits at y+24+i*20, so row 3 is 84 pixels below y.
            for(int i = 0; i < this.menuCount; ++i) {
               this.secMenuSprite1.drawTile(g, i, this.x + this.contentOffsetX, this.y + this.contentOffsetY + i * this.rowHeight);
            }

            this.secMenuSprite2.drawTile(g, this.menuIndex, this.x + this.contentOffsetX, this.y + this.contentOffsetY + this.menuIndex * this.rowHeight);
            // Tiles 1 and 2 of the game's coteMenuSprite go in the bottom-left and bottom-right
            // corners on every screen except the saving one.
            this.game.coteMenuSprite.drawTile(g, 1, 2, GameCore.screenHeight - 10);
            this.game.coteMenuSprite.drawTile(g, 2, GameCore.screenWidth - 12, GameCore.screenHeight - 10);
         } else if (this.menuState == 1) {
            this.contentOffsetX = 28;
            this.contentOffsetY = 58;
            // Music images are created on the first paint of this screen and kept until release.
            if (this.musicImage1 == null) {
               try {
                  this.musicImage1 = Image.createImage("/res/tBAA/music1.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.musicSprite1 = new TileSet(this.musicImage1, 1, 2);
            }

            if (this.musicImage2 == null) {
               try {
                  this.musicImage2 = Image.createImage("/res/tBAA/music2.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.musicSprite2 = new TileSet(this.musicImage2, 1, 2);
            }

            // Only the chosen row blinks, alternating sprites with blinkOn; the other row always
            // uses the plain sprite.
            if (this.musicChoice == 0) {
               if (this.blinkOn) {
                  this.musicSprite1.drawTile(g, 0, this.x + this.contentOffsetX, this.y + this.contentOffsetY);
               } else {
                  this.musicSprite2.drawTile(g, 0, this.x + this.contentOffsetX, this.y + this.contentOffsetY);
               }

               this.musicSprite1.drawTile(g, 1, this.x + this.contentOffsetX, this.y + this.contentOffsetY + this.rowHeight);
            } else if (this.musicChoice == 1) {
               this.musicSprite1.drawTile(g, 0, this.x + this.contentOffsetX, this.y + this.contentOffsetY);
               if (this.blinkOn) {
                  this.musicSprite1.drawTile(g, 1, this.x + this.contentOffsetX, this.y + this.contentOffsetY + this.rowHeight);
               } else {
                  this.musicSprite2.drawTile(g, 1, this.x + this.contentOffsetX, this.y + this.contentOffsetY + this.rowHeight);
               }
            }

            this.game.coteMenuSprite.drawTile(g, 1, 2, GameCore.screenHeight - 10);
            this.game.coteMenuSprite.drawTile(g, 2, GameCore.screenWidth - 12, GameCore.screenHeight - 10);
         } else if (this.menuState == 2) {
            this.contentOffsetX = 28;
            this.contentOffsetY = 58;
            // The save screen loads its images the same lazy way.
            if (this.recordImage1 == null) {
               try {
                  this.recordImage1 = Image.createImage("/res/tBAA/record1.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.recordSprite1 = new TileSet(this.recordImage1, 1, 2);
            }

            if (this.recordImage2 == null) {
               try {
                  this.recordImage2 = Image.createImage("/res/tBAA/record2.png");
               } catch (IOException ex) {
                  ex.printStackTrace();
               }

               this.recordSprite2 = new TileSet(this.recordImage2, 1, 2);
            }

            // The chosen save row blinks the same way as the music rows.
            if (this.recordChoice == 0) {
               if (this.blinkOn) {
                  this.recordSprite1.drawTile(g, 0, this.x + this.contentOffsetX, this.y + this.contentOffsetY);
               } else {
                  this.recordSprite2.drawTile(g, 0, this.x + this.contentOffsetX, this.y + this.contentOffsetY);
               }

               this.recordSprite1.drawTile(g, 1, this.x + this.contentOffsetX, this.y + this.contentOffsetY + this.rowHeight);
            } else if (this.recordChoice == 1) {
               this.recordSprite1.drawTile(g, 0, this.x + this.contentOffsetX, this.y + this.contentOffsetY);
               if (this.blinkOn) {
                  this.recordSprite1.drawTile(g, 1, this.x + this.contentOffsetX, this.y + this.contentOffsetY + this.rowHeight);
               } else {
                  this.recordSprite2.drawTile(g, 1, this.x + this.contentOffsetX, this.y + this.contentOffsetY + this.rowHeight);
               }
            }

            this.game.coteMenuSprite.drawTile(g, 1, 2, GameCore.screenHeight - 10);
            this.game.coteMenuSprite.drawTile(g, 2, GameCore.screenWidth - 12, GameCore.screenHeight - 10);
         } else if (this.menuState == 3) {
            // The saving screen blacks out the whole display and draws white text near the bottom
            // right, adding one dot per repaint up to three, then starting over.
            g.setColor(0);
            g.fillRect(0, 0, GameCore.screenWidth, GameCore.screenHeight);
            g.setColor(16777215);
            switch(this.dotFrame++ % 3) {
            case 0:
               g.drawString("保存中.", GameCore.screenWidth - 70, GameCore.screenHeight - 20, 0);
               break;
            case 1:
               g.drawString("保存中..", GameCore.screenWidth - 70, GameCore.screenHeight - 20, 0);
               break;
            case 2:
               g.drawString("保存中...", GameCore.screenWidth - 70, GameCore.screenHeight - 20, 0);
               break;
            }

            // 999 and 3 are both multiples of 3, so the wrap keeps the dot cycle unbroken and the
            // counter stays small.
            if (this.dotFrame == 999) {
               this.dotFrame = 3;
            }
         }
      }

   }

   /**
    * Key handling
    */
   public final void handleKeyPress(int key) {
      // Keys are ignored while the menu is hidden and on the saving screen, which has no branch
      // below.
      if (this.visible) {
         // Because of the if-else chain, only the first matching bit acts in each call: 0x2000 and
         // the 0x100 or 0x800000 bits select, 0x4000 goes back, and the other pairs move up or
         // down.
         int keys = this.game.keyState;
         if (this.menuState == 0) { // Main menu
            if ((keys & 0x2000) != 0) {
               this.selectMainItem();
            } else if ((keys & 0x4000) != 0) {
               // Backing out of the list hides the menu and sets the game's playMode to 1, the
               // same as item 0.
               this.release();
               this.game.playMode = 1;
            } else if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
               // Moving up from row 0 wraps to row 4, and moving down from row 4 wraps to 0.
               this.menuIndex = this.menuIndex > 0 ? this.menuIndex - 1 : this.menuCount - 1;
            } else if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
               this.menuIndex = (this.menuIndex + 1) % this.menuCount;
            } else if ((keys & 0x100) != 0 || (keys & 0x800000) != 0) {
               this.selectMainItem();
            }
         } else if (this.menuState == 1) { // Music settings
            if ((keys & 0x2000) != 0) {
               this.applyMusicOption();
            } else if ((keys & 0x4000) != 0) {
               this.menuState = 0;
            } else if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
               // With two rows, up and down both toggle between 0 and 1.
               this.musicChoice = this.musicChoice > 0 ? this.musicChoice - 1 : 1;
            } else if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
               this.musicChoice = (this.musicChoice + 1) % 2;
            } else if ((keys & 0x100) != 0 || (keys & 0x800000) != 0) {
               this.applyMusicOption();
            }
         } else if (this.menuState == 2) { // Record
            if ((keys & 0x2000) != 0) {
               this.applyRecordOption();
            } else if ((keys & 0x4000) != 0) {
               this.menuState = 0;
            } else if ((keys & 2) != 0 || (keys & 0x100000) != 0) {
               this.recordChoice = this.recordChoice > 0 ? this.recordChoice - 1 : 1;
            } else if ((keys & 0x40) != 0 || (keys & 0x4000000) != 0) {
               this.recordChoice = (this.recordChoice + 1) % 2;
            } else if ((keys & 0x100) != 0 || (keys & 0x800000) != 0) {
               this.applyRecordOption();
            }
         }

      }
   }

   /**
    * Item 0 resumes, 1 cancels timers 10 and 11 and resets the game, 2 opens record, 3 opens music,
    * and 4 goes to the title screen.
    */
   private void selectMainItem() {
      if (this.menuIndex == 0) {
         this.release();
         this.game.playMode = 1;
      } else if (this.menuIndex == 1) {
         this.game.cancel(null, 10);
         this.game.cancel(null, 11);
         this.game.reset();
      } else if (this.menuIndex == 2) {
         this.menuState = 2;
      } else if (this.menuIndex == 3) {
         // Preselects the row from game.musicOn each time the screen opens, overwriting the last
         // choice made here.
         this.musicChoice = this.game.musicOn ? 1 : 0;
         this.menuState = 1;
      } else if (this.menuIndex == 4) {
         // Leaving for the title hides this menu first, unloads the game's menu images, resets the
         // title selection and loads the title screen.
         this.release();
         this.game.unloadMenuImages();
         TitleScreen.selected = 0;
         this.game.state = GameCore.STATE_TITLE;
         this.game.titleScreen.load();
      }

   }

   private void applyMusicOption() {
      // Both rows return to the list. Row 0 stores 1 in MusicScreen and turns music on; row 1
      // stores 0 and turns it off.
      this.menuState = 0;
      if (this.musicChoice == 0) {
         MusicScreen.musicChoice = 1;
         MusicScreen.musicOn = 1;
         this.game.setMusic(true);
      } else if (this.musicChoice == 1) {
         MusicScreen.musicChoice = 0;
         MusicScreen.musicOn = 0;
         this.game.setMusic(false);
      }

   }

   private void applyRecordOption() {
      this.menuState = 0;
      if (this.recordChoice == 0) {
         // The saving screen is up before the thread starts, and run() returns to the list, so it
         // shows whatever the thread's timing. dotFrame restarts so the dots begin at one.
         this.dotFrame = 0;
         this.menuState = 3;
         try {
            new Thread(this).start();
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      } else if (this.recordChoice == 1) {
         // Row 1 saves nothing and resets the highlight to row 0 for the next visit.
         this.recordChoice = 0;
      }

   }

   /**
    * Worker thread: saves the game, then returns to the main menu
    */
   public final void run() {
      // Runs on the thread started in applyRecordOption; once saveGame returns, the list shows
      // again on the next paint.
      this.game.saveGame();
      this.menuState = 0;
   }
}
