import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Screen states used by the dispatch below: 0 splash, 1 loading, 2 menu, 7 help, 8 game, 9 end, 10
 * save. The tick, paint, enter and exit switches must list the same numbers.
 */
public class XMessage extends GameBase implements CommandListener, PlayerListener {
   public static boolean loaded = false;
   // state currently running
   public static byte pendingAction = -1;
   // state requested for the next tick
   public static byte actionMode = 0;
   /**
    * Reset to 0 by enterState, so it counts the frames spent in the current state.
    */
   public static int frameCounter2 = 0;
   // true while a state switch is in progress; painting is skipped then
   public static boolean running = true;
   public static Image[] uiImages = new Image[16];
   public static Image[] backgroundImages = new Image[10];
   public static Image splashImage = null;
   public static int loadStep = 0;
   public static XMessage instance = null;
   public static Vector bagItems2 = new Vector();
   public static Vector entryList = new Vector();
   public static Image[] buttonIcons = new Image[7];
   public static Image[] iconImages = new Image[5];
   public static Image backgroundImage;
   public static Image cachedImage1;
   public static Image cachedImage2;
   public static Image cachedImage3;
   public static Image cachedImage4;
   public static Image cachedImage5;
   public static Image cachedImage6;
   public static Image cachedImage7;
   public static Image cachedImage8;
   public static Image cachedImage9;
   public static Image loadingImage;
   /**
    * The play area is screenWidth x boxHeight, centred on the device screen by setupDisplay.
    */
   public static int screenWidth = 176;
   public static int boxHeight = 208;
   public static int originX;
   public static int originY;
   public static int auxCounter = 0;
   public static byte lastHeadIndex = -1;
   public static boolean isPopupOpen = false;
   public int selectedIndex;
   public String caption;
   public static byte splashState = 0;
   public static byte menuPage = 0;
   public static byte menuCursor = 0;
   public static byte menuMode = 0;
   public static boolean hasSave = false;
   public static final int[] keyMasks = {1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768};
   public static int keyHeld = 0;
   public static int keyTriggered = 0;
   public static short stat1 = 0;
   public static short stat2 = 0;
   public static int maxValue = 100000;
   public static short stat3 = 0;
   public static short stat4 = 0;
   public static short stat5 = 0;
   public static short stat6 = 0;
   public static short stat7 = 0;
   public static short stat8 = 0;
   public static short stat9 = 0;
   public static short stat10 = 10;
   public static short stat11 = 10;
   public static short stat12 = 10;
   public static short stat13 = 0;
   public static short stat14 = 0;
   public static short stat15 = 0;
   public static short stat16 = 0;
   public static short stat17 = 1;
   public static short stat18 = 0;
   public static short stat19 = 0;
   public static short stat20 = 0;
   public static short stat21 = 0;
   public static short stat22 = 0;
   public static short stat23 = 0;
   public static short stat24 = 0;
   public static short stat25 = 0;
   public static short stat26 = 0;
   public static short stat27 = 0;
   public static short stat28 = 0;
   public static short stat29 = 0;
   public static short stat30 = 0;
   public static ItemBag itemBag;
   public static ItemBag secondBag = new ItemBag(8);
   public static ItemBag thirdBag = new ItemBag(6);
   public static int[] cornerXs;
   public static int[] cornerYs;
   public static int[] pointXY;
   public static byte dialogKind;
   public static boolean flag1;
   public static boolean flag2;
   public static boolean flag3;
   public static boolean flag4;
   public static boolean flag5;
   public static int value1;
   public static int value2;
   public static short stat31;
   public static short stat32;
   public static short stat33;
   public static int value3;
   public static int value4;
   public static int chapterStep;
   public static int value5;
   public static int value6;
   public static int value7;
   public static boolean flag6;
   public static boolean flag7;
   public int[] lineStartX;
   public int[] lineEndX;
   public int[] lineStartY;
   public int[] heights;
   public static boolean flag8;
   public static boolean flag9;
   public byte lastBg;
   public byte lastFg;
   public static int messageTimer;
   public static byte code1;
   public static int value8;
   public static byte bgType;
   public static byte code2;
   public static boolean flag10;
   public static byte code3;
   public static int value9;
   public static boolean exitFlag;
   public static byte code4;
   public static int value10;
   public int panelX;
   public int panelY;
   public int dragX;
   public int dragY;
   public static int menuRow;
   public static int counter;
   public static String[] lines2;
   public static short cursorMode;
   public static boolean moreBelow;
   public static boolean moreAbove;
   public static boolean helpOpen;
   public static VolumeControl volumeControl;
   public static int volume;
   public static String[] soundFiles;
   public static int playingId;
   public static int lastPlayerId;
   public static Player[] players;
   String inputText;
   TextBox textBox;
   public int lastFrameKey;
   public int sceneIntro;
   public int currentFrameKey;
   public int sceneMenu;
   public int sceneGame;
   public int sceneBattle;
   public int sceneEnd;
   public int sceneSave;
   public static int choice;
   public static byte musicVolume;
   public static boolean autoSave;
   public static byte mapVariant;
   public static boolean hasBonusA;
   public static boolean hasBonusB;
   private static int flakeCount;
   private static int frameIndex;
   private static int frameTotal;
   public static int[] flakeFrame;
   private static int[] flakeX;
   private static int[] flakeY;
   private static byte[] flakeSpeedY;
   private static byte[] flakeSpeedX;
   private static Random random;
   public static ResourceCache flowerAnimator;
   public static Image currentBackground;
   public static byte displayMode;

   static {
      new Vector();
      cornerXs = new int[4];
      cornerYs = new int[4];
      pointXY = new int[2];
      dialogKind = 20;
      flag1 = false;
      flag2 = false;
      flag3 = false;
      flag4 = false;
      flag5 = false;
      value1 = 0;
      value2 = 0;
      stat31 = 0;
      stat32 = 0;
      stat33 = 0;
      value3 = 0;
      value4 = 0;
      chapterStep = 0;
      value5 = 0;
      value6 = 0;
      value7 = 0;
      flag6 = true;
      flag7 = true;
      flag8 = false;
      flag9 = false;
      messageTimer = -1;
      code1 = 0;
      value8 = 0;
      bgType = 0;
      code2 = 0;
      flag10 = false;
      code3 = 0;
      value9 = 0;
      exitFlag = false;
      code4 = -1;
      value10 = -1;
      menuRow = 0;
      counter = 0;
      lines2 = null;
      cursorMode = 0;
      moreBelow = false;
      moreAbove = false;
      helpOpen = false;
      volumeControl = null;
      volume = 50;
      playingId = -1;
      lastPlayerId = -1;
      choice = -1;
      musicVolume = 0;
      autoSave = false;
      mapVariant = 1;
      hasBonusA = false;
      hasBonusB = false;
      flakeCount = 60;
      frameIndex = 0;
      frameTotal = 0;
      flakeFrame = null;
      flakeX = null;
      flakeY = null;
      flakeSpeedY = null;
      flakeSpeedX = null;
      random = new Random();
      flowerAnimator = new ResourceCache();
      currentBackground = null;
      displayMode = 1;
   }

   /**
    * instance is assigned before setupDisplay, which passes this to GameState.attach. Saved state
    * is restored only when MathUtil reports ready.
    */
   public XMessage(GameMidlet midlet) {
      super(midlet);
      this.selectedIndex = -1;
      this.caption = "";
      this.lineStartX = new int[10];
      this.lineEndX = new int[10];
      this.lineStartY = new int[10];
      this.heights = new int[10];
      this.lastBg = -1;
      this.lastFg = 0;
      this.lastFrameKey = -1;
      this.sceneIntro = 0;
      this.currentFrameKey = -1;
      this.sceneMenu = 0;
      this.sceneGame = 1;
      this.sceneBattle = 2;
      this.sceneEnd = 3;
      this.sceneSave = 4;
      instance = this;
      this.setFullScreenMode(true);
      this.setupDisplay();
      if (MathUtil.isReady()) {
         restoreState();
      }

      ImageLoader.init();
   }

   /**
    * Device.width and Device.height must be set before the origins are computed. With 240x320 and
    * a 176x208 box, originX = (240-176)/2 = 32 and originY = (320-208)/2 = 56.
    */
   public final void setupDisplay() {
      Device.width = 240;
      Device.height = 320;
      originX = (Device.width - screenWidth) / 2;
      originY = (Device.height - boxHeight) / 2;
      Device.leftSoftKey = -6;
      Device.rightSoftKey = -7;
      standardSoftKeys = true;
      GameState.attach(this);
      Device.configure(16);
      Device.topOffset = 0;
      // The view height excludes topOffset, which is 0 here, so the view covers the full 240x320.
      Device.setViewSize(Device.width, Device.height - Device.topOffset);
      Device.fullScreen = true;
      setTextSize(12);
      Device.imageExtension = ".png";
      Device.packedResources = true;
      GameState.autoScroll = false;
      GameState.clipToView = true;
      Device.extraOption = false;
      byte[] layerTable = new byte[]{-1, -1, 1, 0, 0, 0, 0, 0, -1, -1, 1, 1, 0, 0, 0, 0, -1, -1, 1, 2, 0, 0, 0, 0, -1, -1, 1, 3, 0, 0, 0, 0, -1, -1, 1, 4, 0, 0, 0, 0, -1, -1, 1, 5, 0, 0, 0, 0, -1, -1, 1, 6, 0, 0, 0, 0, -1, -1, 1, 7, 0, 0, 0, 0};
      GameState.setLayerTable(layerTable);

      // Nokia's DirectGraphics is only present on Nokia handsets
      try {
         // Class.forName throws when the class is absent, and the catch turns that into "not
         // Nokia". The null test passes whenever forName returns.
         Class directGraphics;
         if ((directGraphics = Class.forName("com.nokia.mid.ui.DirectGraphics")) != null) {
            Device.nokiaGraphics = true;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Audio is paused on every hide. The pause dialog is opened only in the game state, with dialog
    * kind 20, and when no transition is pending and the game is not exiting.
    */
   public void hideNotify() {
      super.hideNotify();
      pauseAudio();
      if (this.lastFrameKey != -1 || exitFlag) {
         return;
      }

      if (pendingAction == 8) {
         if (dialogKind == 20) {
            openDialog((byte)13);
         }
      }

      // serviceRepaints forces the paint now, so the dialog is drawn before the app goes to the
      // background.
      this.repaint();
      this.serviceRepaints();
   }

   public void showNotify() {
      super.showNotify();
      // Menu music is restarted only for the menu state while help is open.
      if (pendingAction == 2 && helpOpen) {
         playMusic(0, true);
      }

   }

   public final void resume() {
      resumeAll();
   }

   // Runs one frame: switches state when a new one was requested, then updates the current state.
   public final void tick() {
      if (!paused) {
         // While a transition runs (the two frame keys differ), no state switch or state update
         // happens.
         if (this.lastFrameKey != this.currentFrameKey) {
            updateTransition();
         } else {
            if (actionMode != pendingAction) {
               // Order matters here. running blocks painting, and the old state is released while
               // pendingAction still names it. Memory is collected before the new state loads, and
               // keys are cleared so a press made in the old state is not read by the new one.
               running = true;
               exitState();
               System.gc();
               pendingAction = actionMode;
               enterState();
               clearKeys();
               running = false;
            }

            ++frameCounter2;
            switch(pendingAction) {
            case 0:
               updateSplash();
               break;
            case 1:
               updateLoading();
               break;
            case 2:
               updateMenu();
               break;
            case 7:
               updateHelp();
               break;
            case 8:
               updateGame();
               break;
            case 9:
               updateEnd();
               break;
            case 10:
               updateSave();
               break;
            default:
               break;
            }

         }
      }
   }

   /**
    * Nothing is painted while running is true, so a half-built state is never drawn. The
    * transition is painted on top of the state.
    */
   public final void drawState(Graphics graphics) {
      if (!running) {
         switch(pendingAction) {
         case 0:
            paintSplash(graphics);
            break;
         case 1:
            paintLoading(graphics);
            break;
         case 2:
            paintMenu(graphics);
            break;
         case 7:
            paintHelp(graphics);
            break;
         case 8:
            paintGame(graphics);
            break;
         case 9:
            paintEnd(graphics);
            break;
         case 10:
            paintSave(graphics);
            break;
         default:
            break;
         }

         if (this.lastFrameKey != this.currentFrameKey) {
            paintTransition(graphics);
         }

      }
   }

   /**
    * Releases every sprite, then resets the scene actor to stateIndex -1 and clears the message
    * timer.
    */
   public final void releaseSprites() {
      for(int index = 0; index < GameState.sprites.length; ++index) {
         if (GameState.sprites[index] != null) {
            GameState.sprites[index].release();
         }
      }

      System.gc();
      Actor actor;
      (actor = (Actor)GameState.currentScene).stateIndex = -1;
      messageTimer = -1;
   }

   /**
    * Game modes 10, 12 and 66 drop these cache entries before the background is loaded. bagItems2
    * must hold an element at chapterStep; otherwise elementAt throws.
    */
   public final void loadSceneImages() {
      GameState.currentScene.animation.reset();
      if (GameState.gameMode == 10 || GameState.gameMode == 12 || GameState.gameMode == 66) {
         ResourceCache.put("xkrun", (Image)null);
         ResourceCache.put("hurt", (Image)null);
         ResourceCache.put("a0", (Image)null);
         ResourceCache.put("a1", (Image)null);
         ResourceCache.put("a2", (Image)null);
         ResourceCache.put("RED2", (Image)null);
         ResourceCache.put("jump", (Image)null);
         ResourceCache.put("gui", (Image)null);
         ResourceCache.put("g1", (Image)null);
         ResourceCache.put("g2", (Image)null);
         ResourceCache.put("g3", (Image)null);
         ResourceCache.put("g4", (Image)null);
         ResourceCache.put("g5", (Image)null);
         ResourceCache.put("g6", (Image)null);
         ResourceCache.put("fire", (Image)null);
         ResourceCache.put("fire1", (Image)null);
         ResourceCache.put("s33", (Image)null);
         ResourceCache.put("dao", (Image)null);
      }

      currentBackground = null;
      // The file number is imageIndex + 1, so imageIndex 0 loads "s1.png". It is always cached
      // under key "s5".
      currentBackground = ImageLoader.load("s" + (((SwordItem)bagItems2.elementAt(chapterStep)).imageIndex + 1) + ".png", Device.packedResources, 0, 0);
      ResourceCache.put("s5", currentBackground);
      Actor2 scene;
      if (GameState.gameMode >= 20 && GameState.gameMode != 66) {
         scene = GameState.currentScene;
      } else {
         scene = GameState.currentScene;
      }

      int action;
      // Modes 20 and above, except 66, use action 9 and bgType 1. Mode 19 with sub-mode 2 is
      // forced to the same values below.
      if (GameState.gameMode >= 20 && GameState.gameMode != 66) {
         action = 9;
      } else {
         action = 0;
      }

      scene.setAction(action, false);
      if (GameState.gameMode >= 20 && GameState.gameMode != 66) {
         bgType = 1;
      } else {
         bgType = 0;
      }

      if (GameState.gameMode == 19 && GameState.gameSubMode == 2) {
         GameState.currentScene.setAction(9, false);
         bgType = 1;
      }

   }

   public final void drawBox(Graphics graphics, int x, int y, int width, int height) {
      drawSmallFrame(graphics, x, y, width, height);
   }

   public final void drawWhiteText(Graphics graphics, String text, int x, int y, int anchor) {
      graphics.setColor(16777215);
      GameBase.drawText(graphics, text, x, y, anchor, true);
   }

   public final void drawSpinner(Graphics graphics) {
      // spinnerIndex % 3 picks one of three 15-pixel-wide frames side by side in the sheet. For
      // example, index 4 draws from x = 15.
      drawClipped(graphics, uiImages[8], Device.width - 15, Device.height - 16, spinnerIndex % 3 * 15, 0, 15, 16);
   }

   // Draws the speaker's portrait on the left (side 0) or right and the name above the text box.
   public final void drawPortrait(Graphics graphics, byte side, int y, byte speaker) {
      graphics.setClip(0, 0, Device.width, Device.height);
      // The head image is cached by speaker and reloaded only when the speaker changes or the
      // image is null. A headId of -1 skips the portrait, but the name is still drawn.
      if (GameData.headIds[speaker] != -1) {
         if (speaker != lastHeadIndex || backgroundImage == null) {
            backgroundImage = ImageLoader.load("head" + GameData.headIds[speaker] + ".png", Device.packedResources, 0, 0);
            lastHeadIndex = speaker;
         }

         if (side == 0) {
            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so y is the bottom edge of the
            // portrait.
            graphics.drawImage(backgroundImage, 0, y, 36);
         } else {
            graphics.drawImage(backgroundImage, Device.width, y, 40);
         }
      }

      int lineHeight = MathUtil.lineHeight;
      int textY = y - lineHeight + 6;
      Graphics target;
      String name;
      int textX;
      if (side == 0) {
         target = graphics;
         name = GameData.headNames[speaker];
         textX = 5;
      } else {
         // The name is right-aligned with a 5-pixel margin on the right side.
         textX = Device.width - 5 - MathUtil.font.stringWidth(GameData.headNames[speaker]);
         target = graphics;
         name = GameData.headNames[speaker];
      }

      MathUtil.drawBorderedString(target, name, textX, textY, 20, 5263440, 16777215, 1);
   }

   public final void drawLoadingTip(Graphics graphics) {
      graphics.setClip(0, 0, Device.width, Device.height);
      graphics.setColor(16777215);
      // The loading text and tip are drawn only while MathUtil is in its tip mode.
      if (MathUtil.currentMode() == MathUtil.tipMode) {
         graphics.drawString("载入中...", Device.width >> 1, (Device.height >> 1) - (MathUtil.lineGap + MathUtil.lineHeight), 17);
         graphics.setColor(16776960);
         graphics.drawString("小提示:右软键", Device.width >> 1, Device.height - MathUtil.lineHeight * 2 - 4, 17);
         graphics.drawString("可进入剑仙秘籍", Device.width >> 1, Device.height - MathUtil.lineHeight - 2, 17);
      }

   }

   // Shows a chapter caption for 30 frames; returns true once it has finished.
   public final boolean runScript(byte script) {
      // selectedIndex is shared by all captions and starts at -1. The first call sets it to 30 and
      // shows the caption. Each later call decrements it, and the call that takes it from 0 to -1
      // returns true. That is the 32nd call counting the first.
      boolean finished = false;
      switch(script) {
      case 0:
         this.caption = "6年后 紫枫6岁";
         if (this.selectedIndex >= 0) {
            --this.selectedIndex;
            if (this.selectedIndex == -1) {
               isPopupOpen = false;
               finished = true;
            }

            return finished;
         }

         if (this.selectedIndex == -1) {
            this.selectedIndex = 30;
            isPopupOpen = true;
         }

         return finished;
      case 1:
         this.caption = "与此同时,鱼塘村";
         if (this.selectedIndex >= 0) {
            --this.selectedIndex;
            if (this.selectedIndex == -1) {
               isPopupOpen = false;
               finished = true;
            }

            return finished;
         }

         if (this.selectedIndex == -1) {
            this.selectedIndex = 30;
            isPopupOpen = true;
         }

         return finished;
      case 2:
         this.caption = "6\u5e74\u540e \u7d2b\u70756\u5c81";
         if (this.selectedIndex >= 0) {
            --this.selectedIndex;
            if (this.selectedIndex == -1) {
               isPopupOpen = false;
               finished = true;
            }

            return finished;
         }

         if (this.selectedIndex == -1) {
            this.selectedIndex = 30;
            isPopupOpen = true;
         }

         return finished;
      case 3:
         this.caption = "3\u5e74\u540e \u7d2b\u70759\u5c81";
         if (this.selectedIndex >= 0) {
            --this.selectedIndex;
            if (this.selectedIndex == -1) {
               isPopupOpen = false;
               finished = true;
            }

            return finished;
         }

         if (this.selectedIndex == -1) {
            this.selectedIndex = 30;
            isPopupOpen = true;
         }

         return finished;
      case 4:
         this.caption = "7\u5e74\u540e \u7d2b\u707516\u5c81";
         if (this.selectedIndex >= 0) {
            --this.selectedIndex;
            if (this.selectedIndex == -1) {
               isPopupOpen = false;
               finished = true;
            }

            return finished;
         }

         if (this.selectedIndex == -1) {
            this.selectedIndex = 30;
            isPopupOpen = true;
         }

         return finished;
      case 5:
         this.caption = "2年后";
         if (this.selectedIndex >= 0) {
            --this.selectedIndex;
            if (this.selectedIndex == -1) {
               isPopupOpen = false;
               finished = true;
            }

            return finished;
         }

         if (this.selectedIndex == -1) {
            this.selectedIndex = 30;
            isPopupOpen = true;
         }

         return finished;
      case 6:
         // Script 6 only requests the save state and always returns false.
         requestAction((byte)10);
         return finished;
      default:
         System.out.println("call my script does not define");
         return finished;
      }
   }

   public final void drawCaption(Graphics graphics) {
      graphics.setClip(0, 0, Device.width, Device.height);
      graphics.setColor(16777215);
      // Minus binds tighter than >>, so y = (height - lineHeight) / 2, which centres the line
      // vertically.
      graphics.drawString(this.caption, Device.width >> 1, Device.height - MathUtil.lineHeight >> 1, 17);
   }

   // Draws the width x height region at (srcX, srcY) of the image at (x, y).
   public static void drawClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
      // The clip is left set to this rectangle, so later drawing must reset it. The image is
      // shifted so that (srcX, srcY) lands at (x, y).
      graphics.setClip(x, y, width, height);
      graphics.drawImage(image, x - srcX, y - srcY, 20);
   }

   // Draws the soft key icons, or their labels when asText is set.
   public static void drawHints(Graphics graphics, int leftKey, int rightKey, boolean asText) {
      Graphics target;
      String label;
      int right;
      Font font;
      String[] labels;
      int labelIndex;
      if (!asText) {
         // When leftKey is 2, its icon is drawn. A rightKey of 3 then returns before any other
         // icon is drawn.
         if (leftKey == 2) {
            drawClipped(graphics, uiImages[14], 0, Device.height - 11, 0, 17, 10, 11);
         }

         if (rightKey == 3) {
            return;
         }

         if (standardSoftKeys) {
            if (leftKey == 0) {
               drawClipped(graphics, uiImages[14], 0, Device.height - 10, 0, 0, 10, 8);
            }

            if (rightKey == 1) {
               drawClipped(graphics, uiImages[14], Device.width - 9, Device.height - 10, 0, 8, 9, 9);
            }
         } else {
            // Without standard soft keys, the two icons swap sides.
            if (leftKey == 0) {
               drawClipped(graphics, uiImages[14], Device.width - 10, Device.height - 10, 0, 0, 10, 8);
            }

            if (rightKey == 1) {
               drawClipped(graphics, uiImages[14], 0, Device.height - 10, 0, 8, 9, 9);
            }
         }

      } else {
         graphics.setColor(16777215);
         if (standardSoftKeys) {
            // In text mode, -1 means no label on that key. The other label is right-aligned with a
            // 2-pixel margin.
            if (leftKey != -1) {
               graphics.drawString(GameData.softKeyTexts[leftKey], 2, Device.height - MathUtil.lineHeight - 2, 20);
            }

            if (rightKey == -1) {
               return;
            }

            target = graphics;
            label = GameData.softKeyTexts[rightKey];
            right = Device.width;
            font = graphics.getFont();
            labels = GameData.softKeyTexts;
            labelIndex = rightKey;
         } else {
            if (rightKey != -1) {
               graphics.drawString(GameData.softKeyTexts[rightKey], 2, Device.height - MathUtil.lineHeight - 2, 20);
            }

            if (leftKey == -1) {
               return;
            }

            target = graphics;
            label = GameData.softKeyTexts[leftKey];
            right = Device.width;
            font = graphics.getFont();
            labels = GameData.softKeyTexts;
            labelIndex = leftKey;
         }

         target.drawString(label, right - font.stringWidth(labels[labelIndex]) - 2, Device.height - MathUtil.lineHeight - 2, 20);
      }
   }

   /**
    * This only records the request. tick performs the switch on its next run, after the current
    * update has finished.
    */
   public static final void requestAction(byte state) {
      actionMode = state;
   }

   public final void enterState() {
      // The frame counter is reset before the state's init runs, so init may rely on it being 0.
      frameCounter2 = 0;
      switch(pendingAction) {
      case 0:
         initSplash();
         break;
      case 1:
         initLoading();
         break;
      case 2:
         initMenu();
         break;
      case 7:
         enterHelp();
         break;
      case 8:
         enterGame();
         break;
      case 9:
         enterEnd();
         break;
      case 10:
         enterSave();
         break;
      default:
         break;
      }

   }

   public final void exitState() {
      switch(pendingAction) {
      case 0:
         releaseSplash();
         break;
      case 1:
         // The loading and help states keep nothing to release here, so they return directly.
         return;
      case 2:
         releaseMenu();
         break;
      case 7:
         return;
      case 8:
         exitGame();
         break;
      case 9:
         exitEnd();
         break;
      default:
         break;
      }

   }

   // Picks the first splash logo that exists; the timer decides how long the logos stay.
   public static void initSplash() {
      // Logos are tried in order: cmcc, sp, cp. The first one found sets how many frames the
      // splash lasts (5, 3 or 1 times fps). If none is found, the splash goes straight to the
      // sound prompt.
      splashState = 0;
      playerName = "紫枫";
      loadSettings();
      // This default is replaced whenever a logo loads.
      loadStep = fps * 2;
      int found = 1;

      try {
         uiImages[0] = Image.createImage("/cmcc.png");
         loadStep = fps * 5;
      } catch (Exception e) {
         found = 0;
      }

      if (found == 0) {
         try {
            uiImages[0] = Image.createImage("/sp.png");
            loadStep = fps * 3;
         } catch (Exception e) {
            try {
               uiImages[0] = Image.createImage("/cp.png");
               loadStep = fps * 1;
            } catch (Exception e1) {
               splashState = 1;
            }
         }
      }

      prepareEffects();
      itemBag = new ItemBag(GameData.mapNames);
   }

   public static void releaseSplash() {
      uiImages[0] = null;
   }

   public static void updateSplash() {
      // loadStep counts down once per frame. Starting from fps*5, the logo switches to sp.png when
      // it reaches fps*3 and to cp.png at fps*1. A start of fps*3 or fps*1 is decremented before
      // the comparison, so that switch is skipped.
      if (splashState == 0) {
         if (loadStep <= 0) {
            splashState = 1;
            return;
         }

         --loadStep;
         if (loadStep == fps * 3) {
            try {
               uiImages[0] = null;
               uiImages[0] = Image.createImage("/sp.png");
            } catch (Exception e) {
            }

            return;
         }

         if (loadStep == fps * 1) {
            try {
               uiImages[0] = null;
               uiImages[0] = Image.createImage("/cp.png");
            } catch (Exception e) {
               // A missing cp.png ends the splash early.
               splashState = 1;
            }

            return;
         }

      } else {
         if (splashState == 1) {
            byte next;
            // The left soft key enables sound, restoring volume 50 if it was 0. The right soft key
            // mutes. Both then go to the loading state.
            if (leftSoftPressed()) {
               if (volume == 0) {
                  volume = 50;
               }

               next = 1;
            } else {
               if (!rightSoftPressed()) {
                  return;
               }

               volume = 0;
               next = 1;
            }

            requestAction(next);
         }

      }
   }

   public static void paintSplash(Graphics graphics) {
      graphics.setClip(0, 0, Device.width, Device.height);
      if (splashState == 0) {
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, Device.width, Device.height);
         if (uiImages[0] != null) {
            // Minus binds tighter than >>, so the logo is centred: x = (width - imageWidth) / 2.
            graphics.drawImage(uiImages[0], Device.width - uiImages[0].getWidth() >> 1, Device.height - uiImages[0].getHeight() >> 1, 20);
         }

      } else if (splashState == 1) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, Device.width, Device.height);
         graphics.setColor(16777215);
         graphics.drawString(GameData.menuTexts[78], Device.width >> 1, Device.height - MathUtil.lineHeight >> 1, 17);
         drawHints(graphics, 4, 5, true);
      }
   }

   public static void initLoading() {
      // Starts at 8 so that the first increment in updateLoading gives 9, one below the first
      // step.
      loadStep = 8;
      int index = 0;

      for(int count = backgroundImages.length; index < count; ++index) {
         // The menu backgrounds are cleared so initMenu loads them again.
         backgroundImages[index] = null;
      }

   }

   // Loads the game in steps; loadStep also drives the progress bar.
   public static void updateLoading() {
      // One step runs per frame. Each step adds 9 after the increment, so the next frame lands on
      // the next multiple of 10. The sequence is 9, 10, 20, 30, 40, 50, and step 50 requests the
      // menu. The case values must stay 10 apart for the jumps to hit them.
      switch(++loadStep) {
      case 10:
         loadStep += 9;
         return;
      case 20:
         Actor[] actors = new Actor[48];

         for(int index = 0; index < 48; ++index) {
            actors[index] = new Actor();
         }

         GameState.loadActors(GameData.chapterTexts, actors);
         setupActors();
         prepareMap();
         prepareUi();
         GameState.placeScene(GameState.currentScene, -1, -1, true);
         loadStep += 9;
         return;
      case 30:
         loadStep += 9;
         return;
      case 40:
         loadAnimation(GameData.flowerAnim);

         try {
            byte[] data = ImageLoader.loadBytes("flower.ani", Device.packedResources);
            flowerAnimator.load(new DataInputStream(new ByteArrayInputStream(data)));
            flowerAnimator.init();
         } catch (Exception e) {
            e.printStackTrace();
         }

         loadMusic(6);
         loadStep += 9;
         return;
      case 50:
         buttonIcons[0] = ImageLoader.load("lace.png", Device.packedResources, 0, 0);
         buttonIcons[1] = ImageLoader.load("hanzi.png", Device.packedResources, 0, 0);
         buttonIcons[4] = ImageLoader.load("menu_light.png", Device.packedResources, 0, 0);
         buttonIcons[2] = ImageLoader.load("menu_logo.png", Device.packedResources, 0, 0);
         buttonIcons[6] = ImageLoader.load("menu_bg1.png", Device.packedResources, 0, 0);
         requestAction((byte)2);
         return;
      default:
         return;
      }
   }

   public static void paintLoading(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, Device.width, Device.height);
      graphics.setColor(16777215);
      graphics.drawString(GameData.menuTexts[79], Device.width >> 1, (Device.height >> 1) - (MathUtil.lineGap + MathUtil.lineHeight), 17);
      // The bar grows 2.28 pixels per step. For example, step 19 gives 43 px and step 50 gives 114
      // px.
      int barWidth = loadStep * 2280 / 1000;
      // Minus binds tighter than >>. With width 240 this gives (90 >> 1) + 7 - 10 = 42, so the bar
      // starts at x = 76.
      int left = (Device.width - 150 >> 1) + 7 - 10;
      if (loadingImage == null) {
         loadingImage = ImageLoader.load("loading.png", Device.packedResources, 0, 0);
      }

      graphics.setColor(16777215);
      graphics.fillRect(left + 34, (Device.height >> 1) + 12, barWidth, 4);
      graphics.drawImage(loadingImage, left, Device.height >> 1, 20);
      drawHints(graphics, -1, -1, GameData.hintTexts);
   }

   public static void initMenu() {
      menuPage = 0;
      menuCursor = 0;
      menuMode = 0;
      hasSave = false;

      try {
         backgroundImages[0] = ImageLoader.load("menu_bg" + Device.imageExtension, Device.packedResources, 0, 0);
         uiImages[14] = ImageLoader.load("softkey" + Device.imageExtension, Device.packedResources, 0, 0);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The flower animation and menu music started here are stopped again in releaseMenu.
      flowerAnimator.start();
      playMusic(0, true);
   }

   public static void releaseMenu() {
      stopTrack(0);
      int index = 0;

      for(int count = backgroundImages.length; index < count; ++index) {
         backgroundImages[index] = null;
      }

      flowerAnimator.stop();
      System.gc();
   }

}
