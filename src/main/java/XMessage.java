/*
 * Runs the game as one canvas: update advances a numbered state (splash, loading, title, in-game
 * loading, play, game over, ending) and render paints it, with exitState and enterState swapping
 * states between frames. Most data is static and shared, such as the stats that recalcStats
 * rebuilds from the attributes and the sword at swords element 0, the item bag, and the popup kind
 * in dialogType. During play, updateGameplay sends input to updateDialog, to the pause tabs chosen
 * by menuTab, or to updatePlayer, whose attacks reach attackUnit, addExp and dropReward. An open
 * offer in update2 replaces the normal update. saveGame and loadGame share one byte layout.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;

/**
 * Screen states used by the dispatch below: 0 splash, 1 loading, 2 menu, 7 in-game loading, 8 game,
 * 9 end, 10 ending text. The update, paint, enter and exit switches must list the same numbers.
 */
public class XMessage extends GameCanvas implements CommandListener, PlayerListener {
   /**
    * Read only by hurtPlayer. While it is true, a monster hit deals no damage, spawns no damage
    * number and does not end a freeze, because hurtPlayer returns before any of those steps.
    */
   public static boolean invulnerable = false;
   // state currently running
   public static byte currentState = -1;
   // state requested for the next tick
   public static byte requestedState = 0;
   /**
    * Frames spent in the current state. enterState sets it to 0 and update increments it before
    * dispatching, so a state's handler sees 1 on the frame it is entered and counts up from there.
    */
   public static int stateFrames = 0;
   // true while a state switch is in progress; painting is skipped then
   public static boolean switchingState = true;
   /**
    * Slot 0 holds the splash logo and slot 14 the soft-key icons loaded by initMenu. Slots 1 to 12
    * and 15 are loaded in step 30 of updateGameLoading and set back to null by freeImages when
    * play is left, so the in-game paint code may only run between those two points.
    */
   public static Image[] uiImages = new Image[16];
   /**
    * Only entry 0 is used, for the title background. initLoading and releaseMenu null the whole
    * array so the image can be collected once the title is left.
    */
   public static Image[] backgroundImages = new Image[10];
   /**
    * Loaded when state 9 is entered and dropped when it is left; drawGameOver shows text 87
    * instead while it is null, so a failed load still gives a usable screen.
    */
   public static Image gameOverImage = null;
   /**
    * One counter shared by three uses: the splash countdown in frames, then the stage counter of
    * both loading states, which paintLoading also turns into the width of the progress bar.
    */
   public static int loadStep = 0;
   /**
    * Set by the constructor before anything else runs; loadSound registers it as the
    * PlayerListener of every Player, so playerUpdate receives end-of-media events and can restart
    * looping music.
    */
   public static XMessage instance = null;
   /**
    * Owned swords as Unit objects. Element 0 is the equipped one: recalcStats reads only it, the
    * equip action in dialog 4 swaps the chosen sword into it, and the discard and sell paths
    * refuse index 0 so the vector never loses its equipped sword that way.
    */
   public static Vector swords = new Vector();
   /**
    * The three preset swords built by initPresetWeapons for the list in dialog 26. applyChoice
    * hands one of these objects to swords and then rebuilds the pool with fresh objects.
    */
   public static Vector swordPool = new Vector();
   /**
    * Entries 0, 1, 2, 4 and 6 are loaded in the first loading state and feed the frames, the icon
    * strip, the tab row, the header tiles and the background tiles. Entries 3 and 5 are the sword
    * and item icon sheets loaded for play and released by freeImages.
    */
   public static Image[] buttonIcons = new Image[7];
   /**
    * Item icon sheets for ids below 30, loaded in updateGameLoading; id / 6 picks the sheet and id
    * % 6 the 16-pixel frame within it.
    */
   public static Image[] ballImages = new Image[5];
   /**
    * Cached speaker portrait. drawPortrait reloads it only when lastHeadIndex differs from the
    * speaker or after freeImages has cleared it.
    */
   public static Image portraitImage;
   public static Image coinIcon;
   public static Image holeImage;
   public static Image hole1Image;
   public static Image skillIcons;
   /**
    * Map picture drawn on pause tab 5 under the marker and place name.
    */
   public static Image radarImage;
   /**
    * Marker drawn at the per-map offset chosen in drawLocationName.
    */
   public static Image mapMarkerImage;
   public static Image skill9Image;
   /**
    * Three 6-pixel rows for HP, qi and experience; drawHud clips each row to the filled width.
    */
   public static Image hudBarImage;
   public static Image shortcutImage;
   /**
    * Loaded on the first paintLoading call rather than in a loading stage, so it is available
    * before any stage has run.
    */
   public static Image loadingImage;
   /**
    * The play area is panelWidth x panelHeight, centred on the device screen by setupDisplay.
    */
   public static int panelWidth = 176;
   public static int panelHeight = 208;
   /**
    * Top-left corner of the panel on the 240x320 screen, set by setupDisplay to 32 and 56. Every
    * tab, panel and dialog coordinate in paintGame and paintDialog is an offset from these two
    * values, so changing the panel size moves all of them together.
    */
   public static int originX;
   public static int originY;
   /**
    * Row of GameData.questTexts shown on pause tab 4. showQuestText chooses it from the chapter
    * whenever tab 4 is reached with the left or right key, and paintGame reads element 0 of that
    * row as the title.
    */
   public static int questIndex = 0;
   /**
    * Speaker index whose portrait is currently in portraitImage; the initial -1 matches no
    * speaker, which forces the first load.
    */
   public static byte lastHeadIndex = -1;
   /**
    * True while a runScript caption counts down. It hides the skip hint in paintGame and blocks
    * the skip key in updateGameplay so the intro cannot be skipped mid-caption.
    */
   public static boolean captionShowing = false;
   /**
    * -1 when no caption runs. runScript sets it to 30 and counts it down, and paintGame draws the
    * caption while it is 0 or more.
    */
   public int captionTimer;
   public String caption;
   /**
    * 0 while the logos show and 1 for the sound on or off prompt, whose answer leads to state 1.
    */
   public static byte splashState = 0;
   /**
    * Title sub-page: 0 main list, 1 introduction text, 2 volume, 3 credits text, 4 name dialog, 5
    * waiting after a failed load. updateMenu and paintMenu must handle the same values.
    */
   public static byte menuPage = 0;
   public static byte menuCursor = 0;
   /**
    * 1 while the TextBox for the player name is shown; updateMenu then polls inputText each frame
    * until commandAction fills it.
    */
   public static byte menuMode = 0;
   /**
    * Tells updateGameLoading whether to restore the state that loadGame already filled in or to
    * start a new game with initNewGame.
    */
   public static boolean hasSave = false;
   /**
    * Ten key bits that must be pressed in order on the title page; updateMenu moves cheatIndex
    * through them one match at a time.
    */
   public static final int[] cheatKeys = {1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768};
   public static int cheatIndex = 0;
   /**
    * Experience within the current level only; addExp sets it back to 0 on a level-up, and
    * drawStats and drawHud compare it with getExpForNextLevel.
    */
   public static int experience = 0;
   public static short skillPoints = 0;
   public static short attributePoints = 0;
   /**
    * This starting value is replaced by 100 in both resetGame and initNewGame, so it only matters
    * before either of them runs.
    */
   public static int money = 100000;
   /**
    * Current and maximum qi, the resource spent by the four active skills and refilled by items,
    * the 50-frame regeneration, level-ups and offer 14. The pair lives here while HP lives on the
    * player actor.
    */
   public static short roleQi = 0;
   public static short roleMaxQi = 0;
   /**
    * Attack bounds rebuilt by recalcStats; calcAttackDamage rolls a base value between them.
    */
   public static short attackMin = 0;
   public static short attackMax = 0;
   public static short effectiveStrength = 0;
   public static short effectiveAgility = 0;
   public static short effectiveMag = 0;
   /**
    * Base attributes that the attribute panel on tab 0 raises with attributePoints. Every derived
    * stat in recalcStats adds the bonus fields to these, and saveGame stores only these base
    * values.
    */
   public static short strength = 10;
   public static short agi = 10;
   public static short mag = 10;
   public static short dodge = 0;
   public static short accuracy = 0;
   /**
    * In tenths: 15 multiplies a critical hit by 1.5 in attackUnit, and the detail text prints it
    * as 1.5.
    */
   public static short critMultiplier = 0;
   /**
    * Percent chance, compared against a roll of 1 to 100 in attackUnit.
    */
   public static short critChance = 0;
   public static short level = 1;
   /**
    * The bonus fields are rebuilt from scratch by each recalcStats call from the equipped sword
    * and its gems, so they never accumulate across calls and must not be changed anywhere else.
    */
   public static short strengthBonus = 0;
   public static short agilityBonus = 0;
   public static short magBonus = 0;
   public static short dodgeBonus = 0;
   public static short accuracyBonus = 0;
   public static short hpBonus = 0;
   public static short energyBonus = 0;
   public static short skillLevelBonus = 0;
   /**
    * Percent of dealt damage returned to the player as HP in attackUnit; it comes only from gems.
    */
   public static short lifeStealPercent = 0;
   /**
    * Percent added to the experience of each kill in attackUnit; it comes only from gems.
    */
   public static short expBonusPercent = 0;
   /**
    * Each point raises both item-drop thresholds in dropReward by 15 out of 1000.
    */
   public static short dropRateBonus = 0;
   public static short attackMinBonus = 0;
   public static short attackMaxBonus = 0;
   /**
    * Created by initSplash after loadOptions, so its capacity follows the saved
    * GameData.itemBagCapacity; applyChoice replaces it with a 20-slot bag for offer 10.
    */
   public static ItemBag itemBag;
   /**
    * Shop list with one each of items 30 to 37, refilled by fillShopStock on every game load.
    */
   public static ItemBag shopStock = new ItemBag(8);
   /**
    * Special list of items 24 to 29 shown in dialog 25, where entry i leads to offer i + 3 and
    * item i + 24.
    */
   public static ItemBag specialStock = new ItemBag(6);
   /**
    * One entry per active skill: -1 means ready, 0 is set when the skill fires, and drawHud counts
    * it up until it passes the skill's cooldown and returns it to -1.
    */
   public static int[] skillTimers;
   public static int[] cornerYs;
   /**
    * Item ids bound to the two quick keys, -1 when unbound. useQuickSlot and drawHud look the id
    * up in itemBag each time, so a bound item that runs out just does nothing.
    */
   public static int[] quickSlots;
   /**
    * 20 means normal play; 0 to 6 are the pause-menu tabs and 13 is the screen shown after the
    * canvas is hidden. updateGameplay, paintGame and hideNotify all test these values.
    */
   public static byte menuTab;
   /**
    * Focus flags: while one is set, the matching tab's keys move a cursor inside the tab instead
    * of switching tabs, and the paint code draws that tab's highlight.
    */
   public static boolean equipmentFocused;
   public static boolean bagFocused;
   public static boolean attributeMode;
   public static boolean skillFocused;
   public static boolean systemFocused;
   /**
    * Row being adjusted in the attribute panel: 0 strength, 1 agi, 2 mag.
    */
   public static int attributeRow;
   public static int attrSpent;
   /**
    * Attribute values saved when attribute mode opens. Cancel restores them and refunds the
    * difference, and a decrease can go no lower than them, so only points spent in this session
    * can be taken back.
    */
   public static short strBase;
   public static short agiBase;
   public static short magBase;
   /**
    * Absolute index of the selected bag or stock entry; bagColumn is its column among the seven
    * visible cells, so bagIndex - bagColumn is always the first visible entry.
    */
   public static int bagIndex;
   public static int bagColumn;
   /**
    * Same pairing for sword lists, with the column limited to 0 to 4 for the five visible frames.
    */
   public static int equipmentIndex;
   public static int equipmentColumn;
   /**
    * Selected skill 0 to 7; 0 to 3 are the top row of the skill tab and 4 to 7 the bottom row.
    */
   public static int skillIndex;
   /**
    * Selected row 0 to 4 of the system tab; paintGame places its highlight at systemCur * 30.
    */
   public static int systemCur;
   /**
    * Set when there is no valid detail text to show; the paint code draws detail text only while
    * its flag is false, which also keeps it from reading past the end of a list.
    */
   public static boolean equipDetailHidden;
   public static boolean itemDetailHidden;
   /**
    * Endpoints of the ten flickering lines on the map tab, relative to the map's corner; paintGame
    * rerandomises them while drawing.
    */
   public int[] lineStartX;
   public int[] lineEndX;
   public int[] lineStartY;
   public int[] lineEndY;
   /**
    * Requests one white frame: paintGame fills the screen and clears the flag again. addExp and
    * offer 14 set it.
    */
   public static boolean clearScreen;
   /**
    * Set from step 15 to step 21 of the action-42 sequence, during which paintGame alternates
    * white and red every frame.
    */
   public static boolean flashScreen;
   /**
    * Last direction applied while moving, so setDirection and setSpeed run only when the held
    * direction changes rather than every frame.
    */
   public byte lastDirection;
   /**
    * Frame counter of the action-42 sequence, restarted to 0 when the skill fires.
    */
   public byte ultimateStep;
   /**
    * -1 when no toast shows. showToast sets 0 and drawToast counts it up to 21, painting on each
    * of those 21 frames before it returns to -1.
    */
   public static int messageTimer;
   public static byte messageType;
   public static int messageParam;
   /**
    * 1 when the scene is a combat area, which makes drawHud draw the status bar. loadSceneImages
    * sets it, and updateGameplay clears it once the fade reaches FADE_BLACK.
    */
   public static byte combatArea;
   /**
    * Kind of popup handled by updateDialog and drawn by paintDialog while dialogOpen is true; both
    * methods must list the same kinds.
    */
   public static byte dialogType;
   /**
    * Set by confirming dialog 19; the attribute panel closes on the next frame that sees it.
    */
   public static boolean attrDone;
   public static byte loadFlag;
   /**
    * Incremented on every updateDialog call.
    */
   public static int frameCounter;
   public static boolean dialogOpen;
   public static byte menuChoice;
   /**
    * Item id picked in dialog 8 for socketing. Dialog 10 shows its price, charges it and writes it
    * into the sword's first free hole; it starts at -1.
    */
   public static int pendingGem;
   /**
    * Popup rectangle, recomputed at the start of every paintDialog call and then adjusted by the
    * branch for the current kind.
    */
   public int boxX;
   public int boxY;
   public int boxWidth;
   public int boxHeight;
   /**
    * Cursor row of the open popup and its upper limit. In the quantity popups 3, 17 and 18,
    * menuRow is the chosen count from 1 to menuRowMax rather than a row.
    */
   public static int menuRow;
   public static int menuRowMax;
   /**
    * Wrapped lines of the current message from setMessage. drawMessage reads its length, so it
    * must not be null whenever a message is drawn.
    */
   public static String[] lines;
   public static short scrollLine;
   /**
    * Written by drawMessage and read by scrollMessage on the next frame, so scrolling only works
    * once the text has been drawn at least once.
    */
   public static boolean moreBelow;
   public static boolean moreAbove;
   /**
    * Whether the current sound repeats; playerUpdate restarts playingId at the end of media while
    * it is true.
    */
   public static boolean loopMusic;
   /**
    * Volume control of the last player that playSound switched to; setVolume applies new levels to
    * it.
    */
   public static VolumeControl volumeControl;
   /**
    * 0 to 100 in steps of 10 from adjustVolume; 0 means muted, and playSound then only records
    * looping requests instead of playing.
    */
   public static int volume;
   public static String[] soundFiles;
   /**
    * Index of the sound last started, or -1. The end-of-media loop and resumeAll replay it.
    */
   public static int playingId;
   /**
    * Sound to resume when the volume goes back above 0, saved by setVolume when muting stops a
    * started player.
    */
   public static int lastPlayerId;
   public static Player[] players;
   /**
    * null while the name TextBox is open; commandAction sets it to the entered text or to an empty
    * string.
    */
   String inputText;
   TextBox textBox;
   /**
    * Offer state machine; stateIdle (-1) means no offer is open. The constants below must stay
    * distinct, since update, render, update2 and paintOffer compare against them.
    */
   public int smsState;
   public int smsTicks;
   public int stateIdle;
   public int statePrompt;
   public int stateSending;
   public int stateSent;
   public int stateResult;
   public int stateFailed;
   /**
    * Offer number used by open, applyChoice and the reward text; it indexes
    * GameData.offerDescriptions and GameData.rewardMessages and is -1 when no offer is pending.
    */
   public static int offerIndex;
   /**
    * Count of successful sends, stored in the options record.
    */
   public static byte smsCount;
   /**
    * Set by offer 15; after that, row 1 of the system tab saves directly instead of showing the
    * offer.
    */
   public static boolean autoSave;
   /**
    * 1 by default and 2 after offer 13; at 2, row 6 of dialog 24 moves straight to map 10 instead
    * of opening that offer.
    */
   public static byte mapVariant;
   /**
    * Set by offers 16 and 17; they allow points to be spent on skills 2 and 3 in dialog 20.
    */
   public static boolean hasBonusA;
   public static boolean hasBonusB;
   /**
    * The default of 60 is replaced when updateLoading calls initFlakes(6).
    */
   private static int flakeCount;
   /**
    * windDrift is added to every flake's horizontal step; windTimer counts frames until drawSnow
    * picks a new drift.
    */
   private static int windDrift;
   private static int windTimer;
   /**
    * Per-flake arrays of length flakeCount, all filled together by initFlakes; drawSnow requires
    * that to have run.
    */
   public static int[] flakeFrame;
   private static int[] flakeX;
   private static int[] flakeY;
   private static byte[] flakeFallSpeed;
   private static byte[] flakeDriftSpeed;
   private static Random random;
   /**
    * Animation read from flower.ani in updateLoading. drawSnow draws its frames as the flakes, and
    * initMenu and releaseMenu start and stop it.
    */
   public static ResourceCache flowerAnimator;
   /**
    * Image of the equipped sword, also stored in ResourceCache under key s5 each time it is
    * loaded.
    */
   public static Image swordImage;
   public static byte displayMode;
   public static int spawnTemplateId;

   static {
      new Vector();
      skillTimers = new int[4];
      cornerYs = new int[4];
      quickSlots = new int[2];
      // menuTab starts at 20, so play begins without a pause tab.
      menuTab = 20;
      equipmentFocused = false;
      bagFocused = false;
      attributeMode = false;
      skillFocused = false;
      systemFocused = false;
      attributeRow = 0;
      attrSpent = 0;
      strBase = 0;
      agiBase = 0;
      magBase = 0;
      bagIndex = 0;
      bagColumn = 0;
      equipmentIndex = 0;
      equipmentColumn = 0;
      skillIndex = 0;
      systemCur = 0;
      equipDetailHidden = true;
      itemDetailHidden = true;
      clearScreen = false;
      flashScreen = false;
      // No toast is showing at startup.
      messageTimer = -1;
      messageType = 0;
      messageParam = 0;
      combatArea = 0;
      dialogType = 0;
      attrDone = false;
      loadFlag = 0;
      frameCounter = 0;
      dialogOpen = false;
      menuChoice = -1;
      pendingGem = -1;
      menuRow = 0;
      menuRowMax = 0;
      lines = null;
      scrollLine = 0;
      moreBelow = false;
      moreAbove = false;
      loopMusic = false;
      volumeControl = null;
      // Half volume until loadOptions replaces it with the saved value.
      volume = 50;
      playingId = -1;
      lastPlayerId = -1;
      offerIndex = -1;
      smsCount = 0;
      autoSave = false;
      // mapVariant stays 1 until offer 13 or the options record sets 2.
      mapVariant = 1;
      hasBonusA = false;
      hasBonusB = false;
      // Replaced by initFlakes during loading.
      flakeCount = 60;
      windDrift = 0;
      windTimer = 0;
      flakeFrame = null;
      flakeX = null;
      flakeY = null;
      flakeFallSpeed = null;
      flakeDriftSpeed = null;
      random = new Random();
      flowerAnimator = new ResourceCache();
      swordImage = null;
      displayMode = 1;
   }

   /**
    * instance is assigned before setupDisplay, which passes this to GameState.attach. Saved state
    * is restored only when UiHelper.hasConnectionClass() is true.
    */
   public XMessage(GameMidlet midlet) {
      super(midlet);
      // -1 means no caption is running; runScript starts one by setting 30.
      this.captionTimer = -1;
      this.caption = "";
      this.lineStartX = new int[10];
      this.lineEndX = new int[10];
      this.lineStartY = new int[10];
      this.lineEndY = new int[10];
      this.lastDirection = -1;
      this.ultimateStep = 0;
      // smsState starts at the same -1 as stateIdle, so update runs the normal states from the
      // first frame instead of update2.
      this.smsState = -1;
      this.smsTicks = 0;
      this.stateIdle = -1;
      this.statePrompt = 0;
      this.stateSending = 1;
      this.stateSent = 2;
      this.stateResult = 3;
      this.stateFailed = 4;
      instance = this;
      // Full-screen mode is set before setupDisplay so the canvas covers the whole display.
      this.setFullScreenMode(true);
      this.setupDisplay();
      if (UiHelper.hasConnectionClass()) {
         loadOptions();
      }

      // ImageLoader is set up after the options are read and the screen is configured.
      ImageLoader.init();
   }

   /**
    * Screen.width and Screen.height must be set before the origins are computed. With 240x320 and
    * a 176x208 box, originX = (240-176)/2 = 32 and originY = (320-208)/2 = 56.
    */
   public final void setupDisplay() {
      // The screen size is fixed at 240x320 here rather than taken from the canvas, and every
      // layout below builds on these two values.
      Screen.width = 240;
      Screen.height = 320;
      originX = (Screen.width - panelWidth) / 2;
      originY = (Screen.height - panelHeight) / 2;
      // Key codes -6 and -7 are used as the left and right soft keys.
      Screen.leftSoftKey = -6;
      Screen.rightSoftKey = -7;
      // With softKeyNormal true, drawHints puts hint 0 at the left edge and hint 1 at the right.
      softKeyNormal = true;
      GameState.attach(this);
      Screen.configure(16);
      Screen.topOffset = 0;
      // topOffset is 0, so the view covers the whole 240x320 screen.
      Screen.setViewSize(Screen.width, Screen.height - Screen.topOffset);
      Screen.fullScreen = true;
      setTextSize(12);
      Screen.imageSuffix = ".png";
      // Every ImageLoader.load and loadBytes call in this class passes this flag as its second
      // argument.
      Screen.packedResources = true;
      GameState.autoScroll = false;
      GameState.clipToView = true;
      Screen.extraOption = false;
      byte[] layerTable = new byte[]{-1, -1, 1, 0, 0, 0, 0, 0, -1, -1, 1, 1, 0, 0, 0, 0, -1, -1, 1, 2, 0, 0, 0, 0, -1, -1, 1, 3, 0, 0, 0, 0, -1, -1, 1, 4, 0, 0, 0, 0, -1, -1, 1, 5, 0, 0, 0, 0, -1, -1, 1, 6, 0, 0, 0, 0, -1, -1, 1, 7, 0, 0, 0, 0};
      GameState.setLayerTable(layerTable);

      // Nokia's DirectGraphics is only present on Nokia handsets
      try {
         Class nokiaClass;
         // Class.forName throws ClassNotFoundException when the class is absent, so the flag is
         // set only when the class loads; the empty catch lets startup continue on other handsets.
         if ((nokiaClass = Class.forName("com.nokia.mid.ui.DirectGraphics")) != null) {
            Screen.useDirectGraphics = true;
         }
      } catch (Exception e) {
      }

   }

   /**
    * Audio is paused on every hide. The pause dialog is opened only in the game state, with dialog
    * kind 20, and when no SMS offer and no popup dialog is open.
    */
   public void hideNotify() {
      super.hideNotify();
      // Sound stops on every hide, even while an offer or popup is open.
      stopAllSounds();
      if (this.smsState != -1 || dialogOpen) {
         return;
      }

      if (currentState == 8) {
         // Only normal play switches to tab 13; an open pause tab stays as it is. Tab 13 returns
         // to play on the next key press.
         if (menuTab == 20) {
            setMenuTab((byte)13);
         }
      }

      // repaint followed by serviceRepaints draws the new screen at once, before the application
      // is paused.
      this.repaint();
      this.serviceRepaints();
   }

   public void showNotify() {
      super.showNotify();
      // Menu music is restarted only for the menu state while the music loops.
      if (currentState == 2 && loopMusic) {
         playSound(0, true);
      }

   }

   public final void resumeGame() {
      // Only looping music restarts here; one-shot sounds are not resumed.
      resumeAll();
   }

   public final void initGame() {
   }

   public final void shutdown() {
      // releaseAllSounds indexes players, so loadSounds must have run before this is called.
      releaseAllSounds();
   }

   public static void resumeAll() {
      // With playingId -1, playSound returns without playing unless volume is 0, where it only
      // records the index.
      if (loopMusic) {
         playSound(playingId, true);
      }
   }

   // Runs one frame: switches state when a new one was requested, then updates the current state.
   public final void update() {
      // paused comes from GameCanvas. While it is set nothing updates, so a pending requestState
      // waits until play resumes.
      if (!paused) {
         // While an SMS offer is open (smsState is not stateIdle), only the offer is updated; no
         // state switch or state update happens.
         if (this.smsState != this.stateIdle) {
            update2();
         } else {
            if (requestedState != currentState) {
               // Order matters here. switchingState blocks painting, and the old state is released while
               // currentState still names it. Memory is collected before the new state loads, and
               // keys are cleared so a press made in the old state is not read by the new one.
               switchingState = true;
               exitState();
               System.gc();
               currentState = requestedState;
               enterState();
               resetInput();
               switchingState = false;
            }

            // The counter is bumped after any switch, so the new state's handler runs in the same
            // frame it was entered.
            ++stateFrames;
            switch(currentState) {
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
               updateGameLoading();
               break;
            case 8:
               updateGameplay();
               break;
            // States 9 and 10 share one handler: any key returns to the title menu.
            case 9:
               handleGameOverInput();
               break;
            case 10:
               handleGameOverInput();
               break;
            default:
               break;
            }

         }
      }
   }

   /**
    * Nothing is painted while switchingState is true, so a half-built state is never drawn. An open SMS
    * offer is painted on top of the state.
    */
   public final void render(Graphics graphics) {
      if (!switchingState) {
         switch(currentState) {
         case 0:
            paintSplash(graphics);
            break;
         case 1:
            paintLoading(graphics);
            break;
         case 2:
            paintMenu(graphics);
            break;
         // State 7 reuses the loading screen, so its bar follows loadStep from updateGameLoading.
         case 7:
            paintLoading(graphics);
            break;
         case 8:
            paintGame(graphics);
            break;
         case 9:
            drawGameOver(graphics);
            break;
         case 10:
            drawTextLines(graphics);
            break;
         default:
            break;
         }

         // The offer screen is painted after the state, so it covers it completely.
         if (this.smsState != this.stateIdle) {
            paintOffer(graphics);
         }

      }
   }

   /**
    * Releases every sprite, then resets the player actor to state -1 and clears the message
    * timer.
    */
   public final void releaseSprites() {
      // Null entries in GameState.sprites are skipped.
      for(int index = 0; index < GameState.sprites.length; ++index) {
         if (GameState.sprites[index] != null) {
            GameState.sprites[index].release();
         }
      }

      System.gc();
      Monster actor;
      (actor = (Monster)GameState.player).state = -1;
      // Any toast in progress is cancelled.
      messageTimer = -1;
   }

   /**
    * Game modes 10, 12 and 66 drop these cache entries before the background is loaded. swords
    * must hold an element at equipmentIndex; otherwise elementAt throws.
    */
   public final void loadSceneImages() {
      GameState.player.sprite.reset();
      if (GameState.currentMap == 10 || GameState.currentMap == 12 || GameState.currentMap == 66) {
         // Putting null under these keys replaces the cached images so they can be collected
         // before the scene's own images load.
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

      swordImage = null;
      // The file number is typeId + 1, so type 0 loads s1.png and type 4 loads s5.png.
      swordImage = ImageLoader.load("s" + (((Unit)swords.elementAt(equipmentIndex)).typeId + 1) + ".png", Screen.packedResources, 0, 0);
      ResourceCache.put("s5", swordImage);
      Actor playerActor;
      if (GameState.currentMap >= 20 && GameState.currentMap != 66) {
         playerActor = GameState.player;
      } else {
         playerActor = GameState.player;
      }

      int action;
      // Modes 20 and above, except 66, use action 9 and combatArea 1. Mode 19 with sub-mode 2 is
      // forced to the same values below.
      if (GameState.currentMap >= 20 && GameState.currentMap != 66) {
         action = 9;
      } else {
         action = 0;
      }

      playerActor.setAction(action, false);
      if (GameState.currentMap >= 20 && GameState.currentMap != 66) {
         combatArea = 1;
      } else {
         combatArea = 0;
      }

      if (GameState.currentMap == 19 && GameState.currentArea == 2) {
         GameState.player.setAction(9, false);
         combatArea = 1;
      }

   }

   public final void drawPanel(Graphics graphics, int x, int y, int width, int height) {
      drawSmallFrame(graphics, x, y, width, height);
   }

   public final void drawShadowText(Graphics graphics, String text, int x, int y, int anchor) {
      graphics.setColor(16777215);
      GameCanvas.drawColoredText(graphics, text, x, y, anchor, true);
   }

   public final void drawPressPrompt(Graphics graphics) {
      // frameCount % 3 picks one of three 15-pixel-wide frames side by side in the sheet. For
      // example, index 4 draws from x = 15.
      drawClipped(graphics, uiImages[8], Screen.width - 15, Screen.height - 16, GameCanvas.frameCount % 3 * 15, 0, 15, 16);
   }

   // Draws the speaker's portrait on the left (side 0) or right and the name above the text box.
   public final void drawPortrait(Graphics graphics, byte side, int y, byte speaker) {
      graphics.setClip(0, 0, Screen.width, Screen.height);
      // A portraitIds entry of -1 means the speaker has no portrait; only the name is drawn then.
      if (GameData.portraitIds[speaker] != -1) {
         if (speaker != lastHeadIndex || portraitImage == null) {
            portraitImage = ImageLoader.load("head" + GameData.portraitIds[speaker] + ".png", Screen.packedResources, 0, 0);
            lastHeadIndex = speaker;
         }

         if (side == 0) {
            // y is the bottom edge of the portrait.
            graphics.drawImage(portraitImage, 0, y, Graphics.BOTTOM | Graphics.LEFT);
         } else {
            graphics.drawImage(portraitImage, Screen.width, y, Graphics.BOTTOM | Graphics.RIGHT);
         }
      }

      int lineHeight = UiHelper.fontHeight;
      // The name sits one font height above y and 6 pixels lower: with a 16-pixel font and y 200
      // it is drawn at 190.
      int textY = y - lineHeight + 6;
      Graphics target;
      String name;
      int textX;
      if (side == 0) {
         target = graphics;
         name = GameData.characterNames[speaker];
         textX = 5;
      } else {
         // On the right side the name ends 5 pixels from the edge, found by subtracting its width
         // in the default font.
         textX = Screen.width - 5 - UiHelper.defaultFont.stringWidth(GameData.characterNames[speaker]);
         target = graphics;
         name = GameData.characterNames[speaker];
      }

      UiHelper.drawOutlinedText(target, name, textX, textY, Graphics.TOP | Graphics.LEFT, 5263440, 16777215, 1);
   }

   public final void drawLoading(Graphics graphics) {
      graphics.setClip(0, 0, Screen.width, Screen.height);
      graphics.setColor(16777215);
      // The loading text and tip are drawn only while the UiHelper fade is FADE_BLACK.
      if (UiHelper.getFadeType() == UiHelper.FADE_BLACK) {
         graphics.drawString("载入中...", Screen.width >> 1, (Screen.height >> 1) - (UiHelper.lineGap + UiHelper.fontHeight), Graphics.TOP | Graphics.HCENTER);
         graphics.setColor(16776960);
         graphics.drawString("小提示:右软键", Screen.width >> 1, Screen.height - UiHelper.fontHeight * 2 - 4, Graphics.TOP | Graphics.HCENTER);
         graphics.drawString("可进入剑仙秘籍", Screen.width >> 1, Screen.height - UiHelper.fontHeight - 2, Graphics.TOP | Graphics.HCENTER);
      }

   }

   // Shows a chapter caption for 30 frames; returns true once it has finished.
   public final boolean runScript(byte script) {
      // captionTimer is shared by all captions and starts at -1. The first call sets it to 30 and
      // shows the caption. Each later call decrements it, and the call that takes it from 0 to -1
      // returns true. That is the 32nd call counting the first.
      boolean finished = false;
      switch(script) {
      case 0:
         // Every caption case follows the same countdown and only the text differs. The text is
         // set on every call, so drawCaption shows the current script's text from the first frame
         // on.
         this.caption = "6年后 紫枫6岁";
         if (this.captionTimer >= 0) {
            --this.captionTimer;
            if (this.captionTimer == -1) {
               captionShowing = false;
               finished = true;
            }

            return finished;
         }

         if (this.captionTimer == -1) {
            this.captionTimer = 30;
            captionShowing = true;
         }

         return finished;
      case 1:
         this.caption = "与此同时,鱼塘村";
         if (this.captionTimer >= 0) {
            --this.captionTimer;
            if (this.captionTimer == -1) {
               captionShowing = false;
               finished = true;
            }

            return finished;
         }

         if (this.captionTimer == -1) {
            this.captionTimer = 30;
            captionShowing = true;
         }

         return finished;
      case 2:
         this.caption = "6\u5e74\u540e \u7d2b\u70756\u5c81";
         if (this.captionTimer >= 0) {
            --this.captionTimer;
            if (this.captionTimer == -1) {
               captionShowing = false;
               finished = true;
            }

            return finished;
         }

         if (this.captionTimer == -1) {
            this.captionTimer = 30;
            captionShowing = true;
         }

         return finished;
      case 3:
         this.caption = "3\u5e74\u540e \u7d2b\u70759\u5c81";
         if (this.captionTimer >= 0) {
            --this.captionTimer;
            if (this.captionTimer == -1) {
               captionShowing = false;
               finished = true;
            }

            return finished;
         }

         if (this.captionTimer == -1) {
            this.captionTimer = 30;
            captionShowing = true;
         }

         return finished;
      case 4:
         this.caption = "7\u5e74\u540e \u7d2b\u707516\u5c81";
         if (this.captionTimer >= 0) {
            --this.captionTimer;
            if (this.captionTimer == -1) {
               captionShowing = false;
               finished = true;
            }

            return finished;
         }

         if (this.captionTimer == -1) {
            this.captionTimer = 30;
            captionShowing = true;
         }

         return finished;
      case 5:
         this.caption = "2年后";
         if (this.captionTimer >= 0) {
            --this.captionTimer;
            if (this.captionTimer == -1) {
               captionShowing = false;
               finished = true;
            }

            return finished;
         }

         if (this.captionTimer == -1) {
            this.captionTimer = 30;
            captionShowing = true;
         }

         return finished;
      case 6:
         // Script 6 only requests the ending-text state and always returns false.
         requestState((byte)10);
         return finished;
      default:
         // Unknown script numbers only print and return false, so a caller waiting for true keeps
         // waiting.
         System.out.println("call my script does not define");
         return finished;
      }
   }

   public final void drawCaption(Graphics graphics) {
      graphics.setClip(0, 0, Screen.width, Screen.height);
      graphics.setColor(16777215);
      // The shift binds looser than the subtraction, so y is (height - fontHeight) / 2; with 320
      // and a 16-pixel font it is 152.
      graphics.drawString(this.caption, Screen.width >> 1, Screen.height - UiHelper.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
   }

   // Draws the width x height region at (srcX, srcY) of the image at (x, y).
   public static void drawClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
      graphics.setClip(x, y, width, height);
      // Drawing the whole image shifted by the source position leaves only the wanted region
      // inside the clip. The clip stays set afterwards, so later full-screen drawing must reset
      // it.
      graphics.drawImage(image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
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
         // leftKey 2 draws the in-play icon from row 17 of uiImages[14]; rightKey 3 then returns
         // before the normal icons, which is how paintGame shows only that one icon.
         if (leftKey == 2) {
            drawClipped(graphics, uiImages[14], 0, Screen.height - 11, 0, 17, 10, 11);
         }

         if (rightKey == 3) {
            return;
         }

         // softKeyNormal false swaps sides: the icon for leftKey 0 goes to the right edge and the
         // one for rightKey 1 to the left.
         if (softKeyNormal) {
            if (leftKey == 0) {
               drawClipped(graphics, uiImages[14], 0, Screen.height - 10, 0, 0, 10, 8);
            }

            if (rightKey == 1) {
               drawClipped(graphics, uiImages[14], Screen.width - 9, Screen.height - 10, 0, 8, 9, 9);
            }
         } else {
            if (leftKey == 0) {
               drawClipped(graphics, uiImages[14], Screen.width - 10, Screen.height - 10, 0, 0, 10, 8);
            }

            if (rightKey == 1) {
               drawClipped(graphics, uiImages[14], 0, Screen.height - 10, 0, 8, 9, 9);
            }
         }

      } else {
         // The text form draws GameData.dialogButtons labels; -1 on either side draws nothing
         // there.
         graphics.setColor(16777215);
         if (softKeyNormal) {
            if (leftKey != -1) {
               graphics.drawString(GameData.dialogButtons[leftKey], 2, Screen.height - UiHelper.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
            }

            if (rightKey == -1) {
               return;
            }

            target = graphics;
            label = GameData.dialogButtons[rightKey];
            right = Screen.width;
            font = graphics.getFont();
            labels = GameData.dialogButtons;
            labelIndex = rightKey;
         } else {
            if (rightKey != -1) {
               graphics.drawString(GameData.dialogButtons[rightKey], 2, Screen.height - UiHelper.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
            }

            if (leftKey == -1) {
               return;
            }

            target = graphics;
            label = GameData.dialogButtons[leftKey];
            right = Screen.width;
            font = graphics.getFont();
            labels = GameData.dialogButtons;
            labelIndex = leftKey;
         }

         // The second label is right-aligned 2 pixels from the screen edge using its width in the
         // current font.
         target.drawString(label, right - font.stringWidth(labels[labelIndex]) - 2, Screen.height - UiHelper.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * This only records the request. update performs the switch on its next run, after the current
    * update has finished.
    */
   public static final void requestState(byte state) {
      requestedState = state;
   }

   public final void enterState() {
      // Frames are counted from zero again for the state being entered.
      stateFrames = 0;
      switch(currentState) {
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
         initGameLoading();
         break;
      case 8:
         // Play needs no loading here because state 7 already loaded everything; only menuTab is
         // reset.
         enterGame();
         break;
      case 9:
         loadGameOver();
         break;
      case 10:
         showEndingText();
         break;
      default:
         break;
      }

   }

   public final void exitState() {
      switch(currentState) {
      case 0:
         releaseSplash();
         break;
      case 1:
         // The two loading states keep nothing to release here, so they return directly.
         return;
      case 2:
         releaseMenu();
         break;
      case 7:
         return;
      case 8:
         // Leaving play frees the sprites and the in-game images that state 7 loaded.
         freeImages();
         break;
      case 9:
         unloadGameOver();
         break;
      default:
         break;
      }

   }

   // Picks the first splash logo that exists; the timer decides how long the logos stay.
   public static void initSplash() {
      // Logos are tried in order: cmcc, sp, cp. The first one found sets how many frames the
      // splash lasts (5, 3 or 1 times frameRate). If none is found, the splash goes straight to the
      // sound prompt.
      splashState = 0;
      playerName = "紫枫";
      // The options record is read before the prompt, so a saved volume of 0 is known when the
      // player chooses sound on or off.
      loadOptions();
      // Two seconds of frames, unless a logo is found below and replaces the value.
      loadStep = frameRate * 2;
      int found = 1;

      try {
         uiImages[0] = Image.createImage("/cmcc.png");
         loadStep = frameRate * 5;
      } catch (Exception e) {
         found = 0;
      }

      if (found == 0) {
         try {
            uiImages[0] = Image.createImage("/sp.png");
            loadStep = frameRate * 3;
         } catch (Exception e) {
            try {
               uiImages[0] = Image.createImage("/cp.png");
               loadStep = frameRate * 1;
            } catch (Exception e1) {
               splashState = 1;
            }
         }
      }

      initAreaTable();
      // The bag is created after loadOptions so it uses the saved capacity.
      itemBag = new ItemBag(GameData.itemBagCapacity);
   }

   public static void releaseSplash() {
      uiImages[0] = null;
   }

   public static void updateSplash() {
      // loadStep counts down once per frame. Starting from frameRate*5, the logo switches to sp.png when
      // it reaches frameRate*3 and to cp.png at frameRate*1. A start of frameRate*3 or frameRate*1 is decremented before
      // the comparison, so that switch is skipped.
      if (splashState == 0) {
         if (loadStep <= 0) {
            splashState = 1;
            return;
         }

         --loadStep;
         if (loadStep == frameRate * 3) {
            try {
               uiImages[0] = null;
               uiImages[0] = Image.createImage("/sp.png");
            } catch (Exception e) {
            }

            return;
         }

         if (loadStep == frameRate * 1) {
            try {
               uiImages[0] = null;
               uiImages[0] = Image.createImage("/cp.png");
            } catch (Exception e) {
               splashState = 1;
            }

            return;
         }

      } else {
         if (splashState == 1) {
            byte next;
            // The left soft key turns sound on, restoring 50 if it was muted; the right soft key
            // mutes. Either one continues to state 1.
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

            requestState(next);
         }

      }
   }

   public static void paintSplash(Graphics graphics) {
      graphics.setClip(0, 0, Screen.width, Screen.height);
      if (splashState == 0) {
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, Screen.width, Screen.height);
         if (uiImages[0] != null) {
            // (width - imageWidth) >> 1 and the same for height centre the logo, since subtraction
            // binds tighter than the shift.
            graphics.drawImage(uiImages[0], Screen.width - uiImages[0].getWidth() >> 1, Screen.height - uiImages[0].getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
         }

      } else if (splashState == 1) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, Screen.width, Screen.height);
         graphics.setColor(16777215);
         graphics.drawString(GameData.uiLabels[78], Screen.width >> 1, Screen.height - UiHelper.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
         // Text hints 4 and 5 label the two soft-key choices.
         drawHints(graphics, 4, 5, true);
      }
   }

   public static void initLoading() {
      // Starting at 8 gives 9 on the first update, which matches no case, and 10 for the first
      // stage on the second.
      loadStep = 8;
      int index = 0;

      for(int count = backgroundImages.length; index < count; ++index) {
         backgroundImages[index] = null;
      }

   }

   // Loads the game in steps; loadStep also drives the progress bar.
   public static void updateLoading() {
      // Pre-incrementing and then adding 9 in each stage gives one stage per call: 10 becomes 19,
      // the next call gives 20, and so on up to 50.
      switch(++loadStep) {
      case 10:
         loadStep += 9;
         return;
      case 20:
         // GameState.loadActors receives 48 new Monster objects together with the animation file
         // list.
         Actor[] actors = new Actor[48];

         for(int index = 0; index < 48; ++index) {
            actors[index] = new Monster();
         }

         GameState.loadActors(GameData.animationFiles, actors);
         // The player is set up only after the actors exist; skill timers and quick slots are
         // cleared before the player is reset.
         initPlayer();
         resetSkillTimers();
         resetQuickSlots();
         GameState.resetActor(GameState.player, -1, -1, true);
         loadStep += 9;
         return;
      case 30:
         loadStep += 9;
         return;
      case 40:
         // Sounds load here so the title music can play as soon as state 2 starts.
         loadSounds(GameData.musicFiles);

         try {
            byte[] data = ImageLoader.loadBytes("flower.ani", Screen.packedResources);
            flowerAnimator.load(new DataInputStream(new ByteArrayInputStream(data)));
            flowerAnimator.init();
         } catch (Exception e) {
            e.printStackTrace();
         }

         // Six flakes are used on the title and on the snowy maps.
         initFlakes(6);
         loadStep += 9;
         return;
      case 50:
         buttonIcons[0] = ImageLoader.load("lace.png", Screen.packedResources, 0, 0);
         buttonIcons[1] = ImageLoader.load("hanzi.png", Screen.packedResources, 0, 0);
         buttonIcons[4] = ImageLoader.load("menu_light.png", Screen.packedResources, 0, 0);
         buttonIcons[2] = ImageLoader.load("menu_logo.png", Screen.packedResources, 0, 0);
         buttonIcons[6] = ImageLoader.load("menu_bg1.png", Screen.packedResources, 0, 0);
         // The switch to the title happens at the start of the next update, before this handler
         // could run again.
         requestState((byte)2);
         return;
      default:
         return;
      }
   }

   public static void paintLoading(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, Screen.width, Screen.height);
      graphics.setColor(16777215);
      graphics.drawString(GameData.uiLabels[79], Screen.width >> 1, (Screen.height >> 1) - (UiHelper.lineGap + UiHelper.fontHeight), Graphics.TOP | Graphics.HCENTER);
      // The bar is loadStep times 2.28 in integer math: at 50 it is 50 * 2280 / 1000 = 114 pixels.
      int barWidth = loadStep * 2280 / 1000;
      // (240 - 150) >> 1 is 45, so the image's left edge is 45 + 7 - 10 = 42.
      int left = (Screen.width - 150 >> 1) + 7 - 10;
      if (loadingImage == null) {
         loadingImage = ImageLoader.load("loading.png", Screen.packedResources, 0, 0);
      }

      graphics.setColor(16777215);
      // The bar starts 34 pixels right of the image's left edge and 12 below the centre line.
      graphics.fillRect(left + 34, (Screen.height >> 1) + 12, barWidth, 4);
      graphics.drawImage(loadingImage, left, Screen.height >> 1, Graphics.TOP | Graphics.LEFT);
      drawHints(graphics, -1, -1, GameData.softKeysAsText);
   }

   public static void initMenu() {
      menuPage = 0;
      menuCursor = 0;
      menuMode = 0;
      hasSave = false;

      try {
         backgroundImages[0] = ImageLoader.load("menu_bg" + Screen.imageSuffix, Screen.packedResources, 0, 0);
         uiImages[14] = ImageLoader.load("softkey" + Screen.imageSuffix, Screen.packedResources, 0, 0);
      } catch (Exception e) {
         e.printStackTrace();
      }

      // The flake animation runs only while the title is shown; releaseMenu stops it.
      flowerAnimator.start();
      // Sound 0 loops as title music; showNotify restarts it when the application returns to the
      // title.
      playSound(0, true);
   }

   public static void releaseMenu() {
      // The title music stops before the menu images are dropped.
      stopSound(0);
      int index = 0;

      for(int count = backgroundImages.length; index < count; ++index) {
         backgroundImages[index] = null;
      }

      flowerAnimator.stop();
      System.gc();
   }

    public final void updateMenu() {
        if (menuPage == 0) {
            if (GameCanvas.wasKeyPressed(4)) {
                // The cursor wraps across six entries 0 to 5, which paintMenu maps to texts 67 to
                // 72.
                if (--menuCursor < 0) {
                    menuCursor = 5;
                }
            } else if (GameCanvas.wasKeyPressed(8)) {
                if (++menuCursor > 5) {
                    menuCursor = 0;
                }
            }

            if (GameCanvas.isSelectPressed()) {
                if (menuCursor == 0) {
                    // On an emulator, starting a new game is refused with toast 27.
                    if (UiHelper.isEmulator()) {
                        showToast((byte) 27, 1);
                        return;
                    }
                    hasSave = false;
                    requestState((byte) 7);
                } else if (menuCursor == 1) {
                    // loadGame fills the static state directly; hasSave then makes
                    // updateGameLoading restore it instead of starting a new game.
                    boolean loaded = loadGame();
                    if (loaded) {
                        hasSave = true;
                        requestState((byte) 7);
                    } else {
                        showToast((byte) 23, 1);
                        // After a failed load, page 5 waits for loadFlag to be 0 and then goes
                        // back to page 0.
                        menuPage = 5;
                    }
                } else if (menuCursor == 2) {
                    menuPage = 2;
                } else if (menuCursor == 3) {
                // The text is wrapped to Screen.width - 20 and then shown and scrolled on page 1.
                setMessage("[C:FFFF00]\u6e38\u620f\u4ecb\u7ecd[/C]:|\u8fd9\u662f\u4e00\u4e2a\u7f8e\u4e3d\u6c5f\u5357\u5c0f\u9547\u53d1\u751f\u7684\u4e00\u6bb5\u79bb\u5947\u7684\u6545\u4e8b\u3002|\u54e5\u54e5\u53eb\u7d2b\u67ab,\u59b9\u59b9\u53eb\u7d2b\u7075,\u5929\u771f\u7684\u59b9\u59b9\u5e76\u4e0d\u77e5\u9053\u81ea\u5df1\u5c06\u8981\u7ecf\u5386\u7684\u6d69\u52ab,\u52c7\u6562\u7684\u54e5\u54e5\u60f3\u8981\u67e5\u51fa\u4e8b\u60c5\u7684\u771f\u76f8,\u4f46\u8fd9\u53c8\u4eff\u4f5b\u7275\u626f\u5230\u4e24\u4ee3\u4eba\u7684\u6069\u6028,\u6545\u4e8b\u7684\u7ed3\u5c40\u662f\u600e\u6837\u7684\u5462?|[C:FFFF00]\u6e38\u620f\u89c4\u5219[/C]:|\u7b4b\u9aa8:\u6bcf\u70b9\u589e\u52a02\u653b\u51fb\u548c20\u70b9\u751f\u547d\u4e0a\u9650|\u8eab\u6cd5:\u6bcf\u70b9\u589e\u52a01\u70b9\u653b\u51fb1\u70b9\u547d\u4e2d\u548c1\u70b9\u56de\u907f|\u5185\u529b:\u6bcf\u70b9\u589e\u52a010\u70b9\u6c14\u6570\u4e0a\u9650,\u63d0\u9ad8\u6280\u80fd\u653b\u51fb\u529b|\u73a9\u5bb6\u6bcf\u53471\u7ea7,\u9664\u8840\u91cf\u548c\u6c14\u6570\u56fa\u5b9a\u589e\u52a0\u5916,\u53e6\u589e\u52a05\u70b9\u5c5e\u6027\u70b9\u548c1\u70b9\u6280\u80fd\u70b9,\u7531\u73a9\u5bb6\u81ea\u7531\u5206\u914d|\u6e38\u620f\u91cc\u6240\u6709\u7684\u602a\u90fd\u6709\u51e0\u7387\u6389\u843d\u6b66\u5668,\u5c0f\u51e0\u7387\u6389\u843d\u7eff\u8272\u6b66\u5668,\u6781\u5c0f\u51e0\u7387\u6389\u843d\u7d2b\u8272\u6b66\u5668,\u767d\u8272\u6b66\u5668\u968f\u673a0~1\u5b54,\u7eff\u8272\u6b66\u56681-2\u5b54,\u7d2b\u8272\u6b66\u56682~3\u5b54,\u53ef\u4ee5\u9576\u5d4c\u5404\u79cd\u5b9d\u77f3,\u5927\u5e45\u589e\u52a0\u6b66\u5668\u5c5e\u6027\u3002\u7eff\u8272\u548c\u7d2b\u8272\u6b66\u5668\u7684\u5c5e\u6027\u968f\u673a\u6027\u5f88\u5927\uff0c\u5173\u4e8e\u6b66\u5668\u66f4\u591a\u7684\u79d8\u5bc6,\u7b49\u5f85\u60a8\u7684\u53d1\u6398|[C:FFFF00]\u64cd\u4f5c\u65b9\u6cd5[/C]:|\u65b9\u5411\u952e\u63a7\u5236\u4eba\u7269\u79fb\u52a8\u3002\u5728\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u8fdb\u884c\u653b\u51fb\uff0c\u6570\u5b57\u952e1\u6570\u5b57\u952e3\u6570\u5b57\u952e7\u6570\u5b57\u952e9\u662f\u6280\u80fd\u5feb\u6377\u952e\uff0c*\u952e#\u952e\u53ef\u4ee5\u7528\u6765\u8bbe\u7f6e\u6210\u9053\u5177\u5feb\u6377\u952e\u3002\u975e\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u4e0e\u4eba\u7269\u5bf9\u8bdd\u3002",
                Screen.width - 20);
                    menuPage = 1;
                } else if (menuCursor == 4) {
                    // The credits are wrapped to Screen.width - 8 and shown on page 3.
                    setMessage("客服电话：010-00000000|客服邮箱：service@mail.example|" +
                        "内容提供:星海互动|" + "开发商:BLUE-STUDIO", Screen.width - 8);
                    menuPage = 3;
                } else if (menuCursor == 5) {
                    // Row 5 ends the game loop.
                    GameCanvas.stopLoop();
                }
            }

            // A matching key moves cheatIndex on and any other key restarts the sequence;
            // completing it only prints and starts again.
            if (GameCanvas.wasKeyPressed(cheatKeys[cheatIndex])) {
                cheatIndex++;
                if (cheatIndex == cheatKeys.length) {
                    System.out.println("cheat");
                    cheatIndex = 0;
                }
            } else {
                if (GameCanvas.isAnyKeyPressed()) {
                    cheatIndex = 0;
                }
            }
            return;
        }

        if (menuPage == 1) {
            // Pages 1 and 3 both scroll their text with the up and down keys and leave on cancel.
            scrollMessage();
            if (GameCanvas.isCancelPressed()) {
                menuPage = 0;
            }
            return;
        }

        if (menuPage == 3) {
            scrollMessage();
            if (GameCanvas.isCancelPressed()) {
                menuPage = 0;
            }
            return;
        }

        if (menuPage == 2) {
            // Page 2 changes the volume with left and right.
            adjustVolume();
            if (GameCanvas.isCancelPressed()) {
                menuPage = 0;
            }
            return;
        }

        if (menuPage == 4) {
            if (menuMode != 0) {
                if (menuMode == 1) {
                    // inputText stays null until commandAction sets it, so this waits across
                    // frames. A blank entry keeps the old name.
                    if (inputText != null) {
                        if (inputText.trim().length() > 0) {
                            GameCanvas.playerName = inputText;
                        }

                        // The chosen name and text 66 are shown in a two-part dialog, after which
                        // menuMode returns to 0.
                        showMessages(GameCanvas.playerName, GameData.uiLabels[66]);
                        menuMode = 0;
                    }
                }
            } else {
                updateDialog();
                // updateDialog's choice is acted on only once loadFlag is 0. Choice 0 starts a new
                // game, 1 asks for a name, and anything else returns to the title.
                if (loadFlag != 0) {
                    return;
                }

                if (menuChoice == 0) {
                    hasSave = false;
                    requestState((byte) 7);
                    return;
                }

                if (menuChoice == 1) {
                    showTextInput(GameData.uiLabels[65], GameCanvas.playerName, 3, 0);
                    menuMode = 1;
                    return;
                }

                menuPage = 0;
            }
        } else {
            if (menuPage != 5) {
                return;
            }

            if (loadFlag != 0) {
                return;
            }

            menuPage = 0;
        }
    }

    public final void paintMenu(Graphics g) {
        Graphics hintGraphics;
        int leftHint;
        int rightHint;
        boolean hintsAsText;
        int x;
        int drawY;
        // Pages 1 to 4 draw a full-screen page with a back hint; pages 0 and 5 both draw the
        // title.
        if (menuPage != 0 && menuPage != 5) {
            if (menuPage == 1) {
                drawBorderFrame(g, 0, 0, Screen.width, Screen.height);
                g.setColor(0xFFFFFF);
                drawMessage(g, 10, 10, Screen.width - 10, Screen.height - 20);
                hintGraphics = g;
                leftHint = -1;
                rightHint = 1;
                hintsAsText = false;
            } else {
                if (menuPage == 2) {
                    drawBorderFrame(g, 0, 0, Screen.width, Screen.height);
                    g.setColor(0xFFFFFF);
                    // Icon strip cells 90 to 93 title the volume page.
                    drawIconStrip(g, 90, 4, (Screen.width >> 1) - 22, 11);
                    drawVolumeBar(g, Screen.width >> 1, Screen.height >> 1);
                    hintGraphics = g;
                    leftHint = -1;
                    rightHint = 1;
                    hintsAsText = false;
                } else {
                    if (menuPage == 3) {
                        drawBorderFrame(g, 0, 0, Screen.width, Screen.height);
                        g.setColor(0xFFFFFF);
                        drawMessage(g, 10, 10, Screen.width - 10, Screen.height - 20);
                        hintGraphics = g;
                        leftHint = -1;
                        rightHint = 1;
                        hintsAsText = false;
                    } else {
                        if (menuPage != 4) {
                            return;
                        }

                        g.setColor(0);
                        g.fillRect(0, 0, Screen.width, Screen.height);
                        paintDialog(g);
                        hintGraphics = g;
                        leftHint = -1;
                        rightHint = 1;
                        hintsAsText = GameData.softKeysAsText;
                    }
                }
            }

            drawHints(hintGraphics, leftHint, rightHint, hintsAsText);

        } else {
            // The solid fill shows if the background image is missing.
            g.setColor(235, 215, 195);
            g.fillRect(0, 0, Screen.width, Screen.height);
            if (backgroundImages[0] != null) {
                g.drawImage(backgroundImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            drawSnow(g);
            g.setColor(0xFFFFFF);
            x = Screen.width >> 1;
            drawY = Screen.height - UiHelper.fontHeight - 5;
            g.setClip(0, 0, Screen.width, Screen.height);
            // Text 67 + menuCursor names the selected entry.
            UiHelper.drawOutlinedText(g, GameData.uiLabels[67 + menuCursor], x, drawY, Graphics.TOP | Graphics.HCENTER, 0, 0xFFFFFF, 1);
            // The arrows bob by frameCount & 3, 0 to 3 pixels, in opposite directions 45 pixels
            // either side of the centre.
            UiHelper.drawArrow(g, x - 45 - (GameCanvas.frameCount & 3), drawY + (UiHelper.fontHeight >> 1) - 1, 6, 0, 0xFFFFFF);
            UiHelper.drawArrow(g, x + 45 + (GameCanvas.frameCount & 3), drawY + (UiHelper.fontHeight >> 1) - 1, 2, 0, 0xFFFFFF);
            hintGraphics = g;
            leftHint = 0;
            rightHint = -1;
            hintsAsText = GameData.softKeysAsText;
            drawHints(hintGraphics, leftHint, rightHint, hintsAsText);
            // The toast is drawn last so messages such as 23 and 27 appear over the title.
            drawToast(g);
        }
    }

    public static void initGameLoading() {
        // Starts at 8 like initLoading, so the first stage runs on the second update.
        loadStep = 8;
    }

    public final void updateGameLoading() {
        // loadStep is incremented before the switch and each case adds 9, so successive calls walk
        // 10, 20, 30, 40, 50 with one call per stage. Starting from initGameLoading's 8, the call
        // that yields 9 does nothing.
        loadStep++;
        switch (loadStep) {
            case 10:
                // hasSave picks the path set by the title menu: restore the loaded save or start a
                // new game.
                if (hasSave) {
                    loadSavedGame();
                } else {
                    initNewGame();
                }
                loadStep += 9;
                break;

            case 20:
                // Only the sprite slots listed in preloadSpriteIds are loaded, and empty slots are
                // skipped.
                for (int i = 0; i < GameData.preloadSpriteIds.length; i++) {
                    if (GameState.sprites[GameData.preloadSpriteIds[i]] != null) {
                        GameState.sprites[GameData.preloadSpriteIds[i]].load();
                    }
                }

                loadStep += 9;
                break;

            case 30:
                // The shop stocks and the preset swords are rebuilt on every game load.
                fillShopStock();
                fillSpecialStock();
                initPresetWeapons();
                try {
                    //手
                    uiImages[1] = ImageLoader.load("hand" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    //数字
                    uiImages[2] = ImageLoader.load("num" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    //英文字母
                    uiImages[3] = ImageLoader.load("english" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    //menu image
                    uiImages[4] = ImageLoader.load("ingamemenu_0" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    uiImages[5] = ImageLoader.load("skillmenu" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    uiImages[6] = ImageLoader.load("skillnum" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    uiImages[7] = ImageLoader.load("statusbar" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    uiImages[8] = ImageLoader.load("press" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    uiImages[9] = ImageLoader.load("status_num" + Screen.imageSuffix, Screen.packedResources, 0, 0);

                    uiImages[10] = ImageLoader.load("hitnum" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    uiImages[11] = ImageLoader.load("hitnumeffect" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                    //equip
                    uiImages[12] = ImageLoader.load("equip" + Screen.imageSuffix, Screen.packedResources, 0, 0);

                    buttonIcons[3] = ImageLoader.load("sword.png", Screen.packedResources, 0, 0);
                    buttonIcons[5] = ImageLoader.load("item.png", Screen.packedResources, 0, 0);

                    //ground shadow
                    uiImages[15] = ImageLoader.load("dropshadow" + Screen.imageSuffix, Screen.packedResources, 0, 0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // +++++++++++++++++++++++++++ LOAD IMAGE +++++++++++++++++++++++++++
                holeImage = ImageLoader.load("hole.png", Screen.packedResources, 0, 0);
                hole1Image = ImageLoader.load("hole1.png", Screen.packedResources, 0, 0);

                radarImage = ImageLoader.load("map.png", Screen.packedResources, 0, 0);
                skill9Image = ImageLoader.load("skill9.png", Screen.packedResources, 0, 0);
                skillIcons = ImageLoader.load("skill.png", Screen.packedResources, 0, 0);

                // Five item sheets, ball0.png to ball4.png, cover item ids 0 to 29.
                for (int i = 0; i < 5; i++) {
                    ballImages[i] = ImageLoader.load("ball" + i + ".png", Screen.packedResources, 0, 0);
                }

                coinIcon = ImageLoader.load("gold.png", Screen.packedResources, 0, 0);
                mapMarkerImage = ImageLoader.load("head_small.png", Screen.packedResources, 0, 0);
                hudBarImage = ImageLoader.load("statuslife.png", Screen.packedResources, 0, 0);
                shortcutImage = ImageLoader.load("shortcut.png", Screen.packedResources, 0, 0);
                loadStep += 9;
                break;

            case 40:
                loadStep += 9;
                break;

            case 50:
                // The switch to play happens at the start of the next update.
                requestState((byte) 8);
                break;

            default:
                break;
        }
    }

    public static void initAreaTable() {
        // One row per chapter, 13 in all; every row has an even number of entries.
        GameCanvas.areaTable = new byte[][] {
                {10, 1},
                {10, 2},
                {10, 3, 12, 3, 40, 1},
                {10, 4, 11, 6, 46, 2, 12, 3},
                {10, 4, 11, 6, 46, 2, 12, 1, 65, 3},
                {10, 4, 11, 6, 46, 2, 12, 2, 65, 3},
                {10, 4, 11, 7, 46, 2, 12, 4, 65, 3},
                {10, 5, 11, 3, 46, 2, 12, 4, 65, 3},
                {10, 6, 11, 3, 46, 2, 12, 4, 65, 3},
                {10, 6, 11, 3, 46, 2, 12, 4, 14, 1, 65, 3},
                {10, 6, 11, 4, 46, 2, 12, 4, 14, 2, 65, 3},
                {10, 7, 11, 0, 46, 2, 12, 4, 66, 2, 24, 2, 25, 2, 65, 3},
                {10, 7, 11, 0, 46, 2, 12, 4, 66, 2, 24, 2, 25, 3, 65, 3},
        };
    }

    public static void fillShopStock() {
        // The stock is reset before refilling, then gets one each of items 30 to 37.
        shopStock.reset(8);
        for (int i = 30; i < 38; i++) {
            shopStock.add(i);
        }
    }

    public static void fillSpecialStock() {
        // One each of items 24 to 29; dialog 25 maps entry i to item i + 24.
        specialStock.reset(7);
        for (int i = 24; i < 30; i++) {
            specialStock.add(i);
        }
    }

    public static int getMaxHp() {
        // Level 1 gives 90; recalcStats later replaces maxHp with its own formula.
        return 40 + 50 * level;
    }

    public static int getMaxEnergy() {
        // Level 1 gives 40; recalcStats later replaces roleMaxQi with its own formula.
        return 20 + 20 * level;
    }

    public static int getExpForNextLevel() {
        // 200 at level 1, 300 at level 2 and 500 at level 3, since the added term is 50 * level *
        // (level - 1).
        return 200 + 50 * level * (level - 1);
    }

    /**
     * Rebuilds all derived stats from swords element 0 only, so the vector must be non-empty
     * and GameState.player set. With base 10/10/10 at level 1 and no bonuses: effectiveStrength 10,
     * effectiveAgility 10, effectiveMag 10, accuracy 11, dodge 10, attackMin and attackMax 30,
     * player maxHp 250, static roleMaxQi 120.
     */
    public static void recalcStats() {
        // Every bonus is set from the sword before anything is added to it, so repeated calls
        // never stack bonuses.
        Unit sword = (Unit) swords.elementAt(0);
        attackMinBonus = sword.minDamage;
        attackMaxBonus = sword.maxDamage;
        strengthBonus = sword.bonusStrength;
        agilityBonus = sword.bonusAgility;
        magBonus = sword.bonusInnerPower;
        accuracyBonus = sword.bonusHit;
        dodgeBonus = sword.bonusDodge;
        hpBonus = sword.bonusHp;
        energyBonus = sword.bonusQi;
        critMultiplier = (short) sword.critMultiplier;
        critChance = (short) sword.critPercent;
        skillLevelBonus = (short) sword.bonusSkillLevel;
        // These three come only from gems, so they start at zero.
        lifeStealPercent = 0;
        expBonusPercent = 0;
        dropRateBonus = 0;
        // Gems are summed in slot order and the loop stops at the first -1 or at socketCount, so
        // gems after an empty slot never count. Column 0 is not read, and column 12 raises both
        // attack bounds.
        for (int i = 0; i < sword.socketCount && sword.slots[i] != -1; i++) {
            hpBonus += GameData.itemStats[sword.slots[i]][1];
            energyBonus += GameData.itemStats[sword.slots[i]][2];
            strengthBonus += GameData.itemStats[sword.slots[i]][3];
            agilityBonus += GameData.itemStats[sword.slots[i]][4];
            magBonus += GameData.itemStats[sword.slots[i]][5];
            accuracyBonus += GameData.itemStats[sword.slots[i]][6];
            dodgeBonus += GameData.itemStats[sword.slots[i]][7];
            skillLevelBonus += GameData.itemStats[sword.slots[i]][8];
            lifeStealPercent += GameData.itemStats[sword.slots[i]][9];
            expBonusPercent += GameData.itemStats[sword.slots[i]][10];
            dropRateBonus += GameData.itemStats[sword.slots[i]][11];
            attackMinBonus += GameData.itemStats[sword.slots[i]][12];
            attackMaxBonus += GameData.itemStats[sword.slots[i]][12];
        }
        for (int i = 0; i < 8; i++) {
            if (GameData.skillLevels[i] != 0) {
                // Only learned skills (level above 0) get the bonus; the byte cast wraps if level
                // plus skillLevelBonus passes 127.
                GameData.effectiveSkillLevels[i] = (byte) (GameData.skillLevels[i] + skillLevelBonus);
            } else {
                GameData.effectiveSkillLevels[i] = 0;
            }
        }

        // Effective stats are base plus bonus; agility feeds accuracy, dodge and both attack
        // bounds.
        effectiveStrength = (short) (strength + strengthBonus);
        effectiveAgility = (short) (agi + agilityBonus);
        // This reads effectiveMag before the next line overwrites it, so the bonus comes from the value
        // left by the previous recalculation; swapping the two lines changes every stat derived
        // from effectiveMag.
        magBonus += (short) (effectiveMag * GameData.effectiveSkillLevels[7] / 100 * 2);
        effectiveMag = (short) (mag + magBonus);
        // accuracy is agility plus level plus bonus: 10 + 1 + 0 = 11 at the start of a game.
        accuracy = (short) (effectiveAgility + level + accuracyBonus);
        dodge = (short) (effectiveAgility + dodgeBonus);
        // Both bounds share 2 * strength + agility and differ only by the sword and gem bonus: 2 *
        // 10 + 10 + 5 = 35 with a minDamage of 5.
        attackMin = (short) (effectiveStrength * 2 + effectiveAgility + attackMinBonus);
        attackMax = (short) (effectiveStrength * 2 + effectiveAgility + attackMaxBonus);
        GameState.player.maxHp = (short) (effectiveStrength * 20 + level * 50 + hpBonus);
        // The static roleMaxQi/roleQi pair holds the second resource seeded from getMaxEnergy,
        // while GameState.player.maxHp holds life; the results are cast to short and wrap on overflow.
        roleMaxQi = (short) (effectiveMag * 10 + level * 20 + energyBonus + GameData.effectiveSkillLevels[7] * 100);
        // HP and qi are clamped to the new maxima, so switching to a weaker sword can lower the
        // current values.
        if (GameState.player.hp > GameState.player.maxHp) {
            GameState.player.hp = GameState.player.maxHp;
        }

        if (roleQi > roleMaxQi) {
            roleQi = roleMaxQi;
        }
    }

    public static void initNewGame() {
        // A game played before (swords, progress, quick slots, base stats) is cleared first.
        resetGame();
        level = 1;
        // These are set before recalcStats because its skill-7 term reads the previous
        // effectiveMag.
        effectiveStrength = 10;
        effectiveAgility = 10;
        effectiveMag = 10;
        money = 100;
        // maxHp here is replaced by recalcStats below; it only covers the calls in between.
        GameState.player.maxHp = (short) (getMaxHp());
        GameState.player.hp = GameState.player.maxHp;
        roleMaxQi = (short) (getMaxEnergy());
        roleQi = roleMaxQi;
        experience = 0;
        skillPoints = 0;
        attributePoints = 0;
        itemBag.clear();
        // Starting bag: one item 39, three item 30 and two item 34.
        itemBag.add(39);
        itemBag.add(30);
        itemBag.add(30);
        itemBag.add(30);
        itemBag.add(34);
        itemBag.add(34);
        for (int i = 0; i < GameData.skillLevels.length; i++) {
            GameData.skillLevels[i] = 0;
        }

        // Skills 0, 1 and 4 start at level 1; all others start at 0.
        GameData.skillLevels[0] = 1;
        GameData.skillLevels[1] = 1;
        GameData.skillLevels[4] = 1;
        Unit firstSword = new Unit();
        // Both starting swords are type 0, configured with second arguments 0 and 1.
        firstSword.configure((byte) 0, (byte) 0);
        // socketCount is set after configure, so it replaces whatever configure chose.
        firstSword.socketCount = 1;
        Unit secondSword = new Unit();
        secondSword.configure((byte) 0, (byte) 1);
        secondSword.socketCount = 2;
        swords.addElement(firstSword);
        swords.addElement(secondSword);
        // recalcStats runs only after swords holds both swords, since it reads element 0.
        recalcStats();
        // HP and qi are refilled after recalcStats has set the real maxima.
        GameState.player.hp = GameState.player.maxHp;
        roleQi = roleMaxQi;
        swordImage = null;
        // equipmentIndex indexes swords, which holds two swords after a new game, so it must be 0
        // or 1. The image is always cached under "s5", whatever its file name.
        swordImage = ImageLoader.load("s" + (((Unit) swords.elementAt(equipmentIndex)).typeId + 1) + ".png", Screen.packedResources, 0, 0);
        ResourceCache.put("s5", swordImage);
        attributePoints = 0;
        level = 1;
        skillPoints = 0;
        // New games start at tile 10, 28 of map 25, area 1; loadMap, initMap and placePlayer must
        // run in that order.
        GameState.tileX = 10;
        GameState.tileY = 28;
        GameState.currentMap = 25;
        GameState.currentArea = 1;
        GameState.loadMap(GameState.currentMap, GameState.currentArea);
        GameState.initMap();
        GameState.placePlayer(0, true);
        UiHelper.setFadeType(UiHelper.FADE_WIPE_RIGHT);
    }

    public final void loadSavedGame() {
        // loadGame already filled the map, area, tile and facing. The player and sprites are
        // cleared before changeMap rebuilds the scene from those values.
        GameState.resetActor(GameState.player, -1, -1, true);
        releaseSprites();
        GameState.changeMap(GameState.currentMap, GameState.currentArea, GameState.tileX, GameState.tileY, GameState.direction, GameState.entryAction, true, (byte) -1);
        loadSceneImages();
        UiHelper.setFadeType(UiHelper.FADE_WIPE_RIGHT);
        swordImage = null;
        swordImage = ImageLoader.load("s" + (((Unit) swords.elementAt(equipmentIndex)).typeId + 1) + ".png", Screen.packedResources, 0, 0);
        ResourceCache.put("s5", swordImage);
    }

    /**
     * Every branch draws a base roll between attackMin and attackMax + 1. Skill actions add
     * skillPower times stat terms; for example, action 33 with skillPower[0] 1 and effectiveMag 10
     * adds 10. Action 39 halves the roll.
     */
    public static int calcAttackDamage() {
        int result = 0;
        if (GameState.player.state == 33) {
            result = UiHelper.randomInRange(attackMin, attackMax + 1) + GameData.effectiveSkillLevels[0] * effectiveMag;
        } else if (GameState.player.state == 36) {
            // Action 36 example: skill level 1 with mag 10 and strength 10 adds 1 * (10 + 5) * 2 =
            // 30.
            result = UiHelper.randomInRange(attackMin, attackMax + 1) + GameData.effectiveSkillLevels[1] * (effectiveMag + effectiveStrength / 2) * 2;
        } else if (GameState.player.state == 39) {
            result = UiHelper.randomInRange(attackMin, attackMax + 1) / 2;
        } else if (GameState.player.state == 45) {
            result = UiHelper.randomInRange(attackMin, attackMax + 1) + GameData.effectiveSkillLevels[2] * (effectiveMag + effectiveAgility / 2) * 2;
            System.out.println(123);
        } else {
            result = UiHelper.randomInRange(attackMin, attackMax + 1);
            if (GameState.player.state == 42) {
                // Action 42 example: skill level 1 with mag, strength and agility 10 adds 1000 + 1
                // * (40 + 10 + 10) = 1060.
                result += GameData.effectiveSkillLevels[3] * 1000 + GameData.effectiveSkillLevels[3] * (effectiveMag * 4 + effectiveStrength + effectiveAgility);
            }
        }

        return result;
    }

    public static int calcMonsterDamage(int monsterId) {
        // Monster rows are 9 wide, so monster 3 reads index 28 here.
        int value = GameData.monsterStats[(monsterId * 9) + 1];
        int result = 0;
        // randomInRange(0, 2) yields 0 or 1, so the variance is added or subtracted with equal
        // odds.
        boolean positive = (UiHelper.randomInRange(0, 2) == 0);
        // The variance range is an eighth of the base, at least 2: a base of 40 gives range 5, so
        // results from 36 to 44.
        int range = value >> 3;
        if (range <= 1) {
            range = 2;
        }

        int variance = UiHelper.randomInRange(0, range);
        // A base of 0 or less gives 0 or 1 damage.
        if (value <= 0) {
            result = UiHelper.randomInRange(0, 2);
        } else {
            if (positive) {
                result = value + variance;
            } else {
                result = value - variance;
            }
        }

        return result;
    }

    /**
     * At most one level per call; experience resets to 0, so surplus is lost. For example, at level
     * 1 (200 needed), gaining 250 reaches level 2 with 0 stored.
     */
    public static void addExp(int expGained) {
        experience += expGained;
        int expNeeded = getExpForNextLevel();
        if (experience >= expNeeded) {
            level++;
            experience = 0;
            //升级效果
            GameState.spawn(-1, -1, -4, 0, 0, -32752, 0, GameState.player.posX, GameState.player.posY);
            // skillPoints grows only up to level 70, while attributePoints grows by 5 on every level.
            if (level <= 70) {
                skillPoints++;
            }

            // The five points are spent in the attribute panel on tab 0.
            attributePoints += 5;
            // Stats are rebuilt for the new level first, then HP and qi are filled to the new
            // maxima.
            recalcStats();
            GameState.player.hp = GameState.player.maxHp;
            roleQi = roleMaxQi;
            // A single white frame marks the level-up.
            clearScreen = true;
        }
    }

    public static void useBagItem(int bagSlot) {
        int itemId = itemBag.getItemId(bagSlot);
        // A slot value of 127 is skipped, and the item leaves the bag only when applyItem
        // returns true.
        if (itemId != 127) {
            boolean result = applyItem(itemId);
            if (result) {
                itemBag.removeAt(bagSlot);
            }
        }
    }

	// Applies the effect of an item from the item table: heals the role and restores qi.
	public static boolean applyItem(int itemId)
	{
		// Column 1 is the HP amount and column 2 the qi amount; the roleQi sum narrows to short.
		int hpAmount = GameData.itemStats[itemId][1];
		int qiAmount = GameData.itemStats[itemId][2];

		// An item with HP heals and also adds its qi column, while an item with only qi skips the
		// heal. An item with neither returns false and stays in the bag.
		if (hpAmount != 0)
			GameState.player.addHp(hpAmount);
		else if (qiAmount == 0)
			return false;

		roleQi += qiAmount;
		if (roleQi > roleMaxQi)
			roleQi = roleMaxQi;

		return true;
	}

	public static void resetSkillTimers()
	{
		// skillTimers and cornerYs must be allocated with equal length. -1 marks an unset position.
		for (int i = 0; i < skillTimers.length; i++)
		{
			skillTimers[i] = -1;
			cornerYs[i] = -1;
		}
	}

	public static void resetQuickSlots()
	{
		// -1 marks an unbound quick slot; drawHud then draws no icon for it.
		for (int i = 0; i < quickSlots.length; i++)
			quickSlots[i] = -1;
	}

	public static void useQuickSlot(int slot)
	{
		int bagSlot = itemBag.indexOf(quickSlots[slot]);
		// Nothing happens when the slot's item is not in itemBag.
		if (bagSlot != -1)
			useBagItem(bagSlot);
	}

	public static void setMenuTab(byte tab)
	{
		// Also called from hideNotify, which switches normal play to tab 13.
		XMessage.menuTab = tab;
	}

	public static void enterGame()
	{
		// 20 is the state in which updateGameplay() runs normal play.
		menuTab = 20;
	}

	public static void freeImages()
	{
		// Sprites are released first, then the GameState resources, then the images held here.
		for (int i = 0; i < GameState.sprites.length; i++)
			if (GameState.sprites[i] != null)
				GameState.sprites[i].release();

		GameState.releaseResources();

		// Drops the sword image and its s5 cache entry.
		releaseImages();

		// uiImages[0], uiImages[13], uiImages[14] and every buttonIcons entry except 3 and 5 are
		// kept.
		uiImages[1] = null;
		uiImages[2] = null;
		uiImages[3] = null;
		uiImages[4] = null;
		uiImages[5] = null;
		uiImages[6] = null;
		uiImages[7] = null;
		uiImages[8] = null;
		uiImages[9] = null;
		uiImages[10] = null;
		uiImages[11] = null;
		uiImages[12] = null;
		buttonIcons[3] = null;
		buttonIcons[5] = null;
		uiImages[15] = null;
		holeImage = null;
		hole1Image = null;
		radarImage = null;
		skill9Image = null;
		skillIcons = null;
		portraitImage = null;
		for (int i = 0; i < 5; i++)
			ballImages[i] = null;
		coinIcon = null;
	}

	public static void releaseImages()
	{
		swordImage = null;
		ResourceCache.put("s5", (Image)null);
	}

	public static void fillRandomWeapons()
	{
		// Earlier swords are discarded. Two slots stay free below swordBagCapacity, so addSword
		// can still succeed twice.
		swords.removeAllElements();
		for (int i = 0; i < GameData.swordBagCapacity - 2; i++)
		{
			Unit item = new Unit();
			// Random type 0 to 14 and second argument 0 to 2.
			item.configure((byte)UiHelper.randomInRange(0, 15), (byte)UiHelper.randomInRange(0, 3));
			swords.addElement(item);
		}
	}

	public static void initPresetWeapons()
	{
		swordPool.removeAllElements();

		Unit item = new Unit();
		// Presets set fields directly instead of calling configure, so their bonuses are fixed;
		// their price is four times the type's base.
		item.typeId = 4; item.color = 2;
		// Names are stored three per type, one per color. For example, type 4 with color 2
		// reads weaponNames[14].
		item.price = GameData.weaponPrice[item.typeId] * 4;
		item.name = GameData.weaponNames[item.typeId * 3 + item.color];
		item.scale = 398;
		// Damage bounds are percentages of scale, e.g. with a base of 50, scale 398 gives 199.
		item.minDamage = (short)((item.scale * GameData.weaponMinDamage[item.typeId]) / 100);
		item.maxDamage = (short)((item.scale * GameData.weaponMaxDamage[item.typeId]) / 100);
		item.bonusHit = 20;
		item.bonusInnerPower = 100;
		item.bonusHp = 800;
		item.bonusQi = 1000;
		item.critPercent = 30;
		item.critMultiplier = 20;
		item.bonusSkillLevel = 3;
		item.socketCount = 3;
		// socketCount is 3 and all three slots start empty.
		for (int i = 0; i < 3; i++)
			item.slots[i] = -1;

		swordPool.addElement(item);

		item = new Unit();
		item.typeId = 7; item.color = 2;
		item.price = GameData.weaponPrice[item.typeId] * 4;
		item.name = GameData.weaponNames[item.typeId * 3 + item.color];
		// 11 * 30 + 4 = 334. The name index is 7 * 3 + 2 = 23.
		item.scale = 11 * 30 + 4;
		item.minDamage = (short)((item.scale * GameData.weaponMinDamage[item.typeId]) / 100);
		item.maxDamage = (short)((item.scale * GameData.weaponMaxDamage[item.typeId]) / 100);
		item.bonusHit = 40;
		item.bonusDodge = 50;
		item.bonusAgility = 60;
		item.critMultiplier = 25;
		item.critPercent = 50;
		item.socketCount = 3;
		for (int i = 0; i < 3; i++)
			item.slots[i] = -1;

		swordPool.addElement(item);

		item = new Unit();
		item.typeId = 9; item.color = 2;
		item.price = GameData.weaponPrice[item.typeId] * 4;
		item.name = GameData.weaponNames[item.typeId * 3 + item.color];
		// 9 * 30 + 8 = 278. The name index is 9 * 3 + 2 = 29.
		item.scale = 9 * 30 + 8;
		item.minDamage = (short)((item.scale * GameData.weaponMinDamage[item.typeId]) / 100);
		item.maxDamage = (short)((item.scale * GameData.weaponMaxDamage[item.typeId]) / 100);
		item.bonusStrength = 70;
		item.bonusAgility = 50;
		item.bonusHp = 1400;
		item.critMultiplier = 30;
		item.critPercent = 25;
		item.socketCount = 3;
		for (int i = 0; i < 3; i++)
			item.slots[i] = -1;

		swordPool.addElement(item);
	}

	// Adds a weapon of the given type with a random quality; returns the quality, or -1 if the bag is full.
	public static byte addSword(byte swordType)
	{
		if (swords.size() >= GameData.swordBagCapacity)
			return -1;

		Unit item;
		// Type 6 found on map 65 is always quality 2.
		if (swordType == 6 && GameState.currentMap == 65)
		{
			item = new Unit();
			item.configure(swordType, (byte)2);
			swords.addElement(item);
			return 2;
		}
		else
		{
			item = new Unit();
			// Roll 0 to 99: below 4 (4%) gives quality 2, 4 to 53 (50%) quality 1, and the
			// remaining 46% quality 0.
			int roll = UiHelper.randomInRange(0, 100);

			if (roll < 4)
			{
				item.configure(swordType, (byte)2);
				swords.addElement(item);
				return 2;
			}
			else if (roll < 54)
			{
				item.configure(swordType, (byte)1);
				swords.addElement(item);
				return 1;
			}
			else
			{
				item.configure(swordType, (byte)0);
				swords.addElement(item);
				return 0;
			}
		}
	}

	public final void updateGameplay()
	{
		// An open popup takes all input and the world does not update that frame.
		if (dialogOpen)
		{
			updateDialog();

			return;
		}

		if (menuTab != 20)
		{
			switch(menuTab)
			{
				case 0:
					// Outside attribute mode the tab switches with left and right, wrapping at
					// both ends, and key 2 enters attribute mode.
					if (!attributeMode)
					{
						if (wasKeyPressed(4))
						{
							menuTab--;
							if (menuTab < 0)
								menuTab = 6;
						}
						else
							if (wasKeyPressed(8))
							{
								menuTab++;
								if (menuTab > 7)
									menuTab = 0;
							}
							else
								if (isCancelPressed())
									setMenuTab((byte)20);
								else
									if (wasKeyPressed(2))
									{
										// Values are saved on entry so cancel can undo and
										// decreases stop at them.
										attributeMode = true;
										attributeRow = 0;
										strBase = strength;
										agiBase = agi;
										magBase = mag;
									}
					}
					else
					{
						// Cancel: give back the points spent since the panel was opened.
						if (isCancelPressed())
						{
							attributeMode = false;
							attributeRow = 0;
							// For example, strength raised from 10 to 13 with the others unchanged
							// refunds 3 points.
							attributePoints += (strength - strBase) + (agi - agiBase) + (mag - magBase);
							strength = strBase;
							agi = agiBase;
							mag = magBase;
							return;
						}
						// Dialog 19 was confirmed: keep the new values and leave attribute mode.
						if (attrDone)
						{
							attributeMode = false;
							attributeRow = 0;
							attrDone = false;
							return;
						}

						// attributeRow picks the row: 0 for strength, 1 for agi, 2 for mag. It stays
						// within 0 to 2.
						if (wasKeyPressed(2) && attributeRow < 2)
							++attributeRow;
						else
							if (wasKeyPressed(1) && attributeRow > 0)
								--attributeRow;

						// Holding the key spends one point per frame until attributePoints reaches 0.
						if (attributePoints > 0 && isKeyHeld(8))
						{
							if (attributeRow == 0)
							{
								strength++;
								attrSpent++;
								attributePoints--;
							}
							else
								if (attributeRow == 1)
								{
									agi++;
									attrSpent++;
									attributePoints--;
								}
								else
									if (attributeRow == 2)
									{
										mag++;
										attrSpent++;
										attributePoints--;
									}
						}

						// Left takes one point back per frame while held, never below the saved
						// value.
						if (wasKeyPressed(4) || isKeyHeld(4))
						{
							if (attributeRow == 0 && strBase < strength)
							{
								strength--;
								attributePoints++;
							}
							else
								if (attributeRow == 1 && agiBase < agi)
								{
									agi--;
									attributePoints++;
								}
								else
									if (attributeRow == 2 && magBase < mag)
									{
										mag--;
										attributePoints++;
									}
						}

						if (isSelectPressed())
						{
							// Confirming with points moved opens dialog 19; with none moved it
							// does nothing.
							if ((strength - strBase) + (agi - agiBase) + (mag - magBase) != 0)
							{
								dialogOpen = true;
								// Dialog 19 asks for confirmation; confirming there sets attrDone
								// and rebuilds the stats.
								dialogType = 19;

								return;
							}
						}
					}
					break;
				case 1:
					if (!bagFocused)
					{
						if (wasKeyPressed(4))
						{
							menuTab--;
							if (menuTab < 0)
								menuTab = 6;
						}
						else
							if (wasKeyPressed(8))
							{
								menuTab++;
								if (menuTab > 7)
									menuTab = 0;
							}
							else
								if (isCancelPressed())
									setMenuTab((byte)20);
								else
									if (wasKeyPressed(2))
									{
										bagFocused = true;
										// Focusing the bag shows the first slot's description at
										// once.
										showItemDescription(156);
										return;
									}
					}
					else
						if (wasKeyPressed(1) || isCancelPressed())
						{
							// Leaving the bag resets its cursor and hides the detail text.
							bagFocused = false;
							bagIndex = 0;
							bagColumn = 0;
							itemDetailHidden = true;
							clearMessage();
						}
						else
						{
							scrollMessage();
							if (wasKeyPressed(8))
							{
								// bagIndex ranges from 0 to itemBagCapacity - 1.
								if (bagIndex < GameData.itemBagCapacity - 1)
								{
									bagIndex++;
									showItemDescription(156);
									// bagColumn follows the cursor but stops at 6 while bagIndex
									// keeps rising.
									if (bagColumn >= 6)
										bagColumn = 6;
									else
										bagColumn++;

									return;
								}
							}
							else
								if (wasKeyPressed(4))
								{
									if (bagIndex > 0)
									{
										bagIndex--;
										showItemDescription(156);
										if (bagColumn <= 0)
											bagColumn = 0;
										else
											bagColumn--;
										return;
									}
								}
								else
									if (isSelectPressed() && itemBag.getItemId(bagIndex) != 127)
									{
										dialogOpen = true;
										dialogType = 2;
										openDialog();
										return;
									}
						}
					break;
				case 2:
					if (!equipmentFocused)
					{
						if (wasKeyPressed(4))
						{
							menuTab--;
							if (menuTab < 0)
								menuTab = 6;
						}
						else
							if (wasKeyPressed(8))
							{
								menuTab++;
								if (menuTab > 7)
									menuTab = 0;
							}
							else
								if (isCancelPressed())
								{
									setMenuTab((byte)20);
								}
								else
									if (wasKeyPressed(2))
									{
										equipmentFocused = true;
										showEquipmentDetail(156);
									}
					}
					else
						if (scrollLine == 0 ? (wasKeyPressed(1) || isCancelPressed()) : isCancelPressed())
						{
							equipmentFocused = false;
							equipmentIndex = 0;
							equipmentColumn = 0;
							equipDetailHidden = true;
							clearMessage();
						}
					if (equipmentFocused)
					{
						scrollMessage();
						if (wasKeyPressed(8))
						{
							if (equipmentIndex < GameData.swordBagCapacity - 1)
							{
								equipmentIndex++;
								showEquipmentDetail(156);
								// Same as the item list, with bagColumn's role taken by equipmentColumn
								// capped at 4.
								if (equipmentColumn >= 4)
									equipmentColumn = 4;
								else
									equipmentColumn++;
							}
						}
						else
							if (wasKeyPressed(4))
							{
								if (equipmentIndex > 0)
								{
									equipmentIndex--;
									showEquipmentDetail(156);
									if (equipmentColumn <= 0)
										equipmentColumn = 0;
									else
										equipmentColumn--;
								}
							}
							else
								if (isSelectPressed() && equipmentIndex < swords.size())
								{
									dialogOpen = true;
									dialogType = 4;
									openDialog();
								}
					}

					// Debug shortcut: random weapons, high level, full health and qi.
					if (GameData.debugMode && wasKeyPressed(16))
					{
						fillRandomWeapons();
						showEquipmentDetail(156);
						level = 70;
						skillPoints = 69;
						attributePoints = 345;
						recalcStats();
						GameState.player.hp = GameState.player.maxHp;
						roleQi = roleMaxQi;
						return;
					}
					break;
				case 3:
					if (!skillFocused)
					{
						if (wasKeyPressed(4))
						{
							menuTab--;
							if (menuTab < 0)
								menuTab = 6;
						}
						else
							if (wasKeyPressed(8))
							{
								// questIndex is refreshed whenever tab 4 is entered, from tab 3 here
								// and from tab 5 below.
								questIndex = showQuestText(156);
								menuTab++;
								if (menuTab > 7)
									menuTab = 0;
							}
							else if (isCancelPressed())
								setMenuTab((byte)20);
							else
								if (wasKeyPressed(2))
								{
									// Entering the skill grid shows skill 0's description.
									skillFocused = true;
									showSkillDescription(156);
								}
					}
					else
						if (scrollLine == 0 ? (wasKeyPressed(1) || isCancelPressed()) : isCancelPressed())
						{
							skillFocused = false;
							skillIndex = 0;
							clearMessage();
						}

					if (skillFocused)
					{
						scrollMessage();
						if (wasKeyPressed(8))
						{
							// Right moves across both rows, 0 to 7.
							if (skillIndex < 7)
							{
								skillIndex++;
								showSkillDescription(156);
								return;
							}
						}
						else
							if (wasKeyPressed(4))
							{
								if (skillIndex > 0)
								{
									skillIndex--;
									showSkillDescription(156);
									return;
								}
							}
							else
								if (isSelectPressed())
								{
									dialogOpen = true;
									// openDialog clears dialogOpen again at once when no point can
									// be spent, so the popup then never appears.
									dialogType = 20;
									openDialog();
									return;
								}
					}
					break;
				case 4:
					// The quest text scrolls with up and down.
					scrollMessage();
					if (wasKeyPressed(4))
					{
						menuTab--;
						if (menuTab < 0)
							menuTab = 6;
					}
					else
						if (wasKeyPressed(8))
						{
							menuTab++;
							if (menuTab > 7)
								menuTab = 0;
						}
						else
							if (isCancelPressed())
								setMenuTab((byte)20);
					break;
				case 5:
					if (wasKeyPressed(4))
					{
						questIndex = showQuestText(156);
						menuTab--;
						if (menuTab < 0)
							menuTab = 6;
					}
					else
						if (wasKeyPressed(8))
						{
							menuTab++;
							if (menuTab > 7)
								menuTab = 0;
						}
						else
							if (isCancelPressed())
								setMenuTab((byte)20);
					break;
				case 6:
					if (!systemFocused)
					{
						if (wasKeyPressed(4))
						{
							menuTab--;
							if (menuTab < 0)
								menuTab = 6;
						}
						else
							if (wasKeyPressed(8))
							{
								menuTab++;
								if (menuTab >= 7)
									menuTab = 0;
							}
							else
								if (isCancelPressed())
									setMenuTab((byte)20);
								else
									if (wasKeyPressed(2))
									{
										// Entering the system list leaves systemCur at its last
										// value, which cancel and every row action reset to 0.
										systemFocused = true;
										return;
									}
					}
					else
					{
						// Debug builds change the chapter with left and right while the system
						// list is focused.
						if (GameData.debugMode)
						{
							if (wasKeyPressed(4))
							{
								GameCanvas.chapter--;
								System.out.println("m_nCurrentScene = " + GameCanvas.chapter);
							}
							else
								if (wasKeyPressed(8))
								{
									GameCanvas.chapter++;
									System.out.println("m_nCurrentScene = " + GameCanvas.chapter);
								}
						}

						if (wasKeyPressed(2))
						{
							// Key 2 moves down to row 4; key 1 at row 0 leaves the list.
							if (systemCur < 4) ++systemCur; else { return; }
						}
						else
							if (wasKeyPressed(1))
							{
								if (systemCur > 0) --systemCur; else { systemCur = 0; systemFocused = false; return; }
							}
							else
								if (isSelectPressed())
								{
									if (systemCur == 0)
									{
										// Row 0 opens the same dialog 24 with menuRowMax 6 as the
										// gameplay shortcut key 131072.
										setMenuTab((byte)20);
										systemFocused = false;
										systemCur = 0;
										dialogOpen = true;
										dialogType = 24;
										menuRowMax = 6;
									}
									if (systemCur == 1)
									{
										// Leaving happens only when autoSave is set. Otherwise
										// open(15) runs and the list stays open.
										if (autoSave)
										{
											// saveProgress refuses to save on two maps, but the
											// tab still closes back to play.
											saveProgress();
											systemFocused = false;
											systemCur = 0;
											setMenuTab((byte)20);
											return;
										}
										else
										{
											open(15);
											return;
										}
									}
									else if (systemCur == 4)
									{
										// Row 4 returns to the title; the state switch frees the
										// in-game images.
										systemCur = 0;
										systemFocused = false;
										requestState((byte)2);
										return;
									}
									else if (systemCur == 3)
									{
										// Row 3 shows the introduction text in dialog 22.
										dialogOpen = true;
										dialogType = 22;
										setMessage("[C:FFFF00]\u6e38\u620f\u4ecb\u7ecd[/C]:|\u8fd9\u662f\u4e00\u4e2a\u7f8e\u4e3d\u6c5f\u5357\u5c0f\u9547\u53d1\u751f\u7684\u4e00\u6bb5\u79bb\u5947\u7684\u6545\u4e8b\u3002|\u54e5\u54e5\u53eb\u7d2b\u67ab,\u59b9\u59b9\u53eb\u7d2b\u7075,\u5929\u771f\u7684\u59b9\u59b9\u5e76\u4e0d\u77e5\u9053\u81ea\u5df1\u5c06\u8981\u7ecf\u5386\u7684\u6d69\u52ab,\u52c7\u6562\u7684\u54e5\u54e5\u60f3\u8981\u67e5\u51fa\u4e8b\u60c5\u7684\u771f\u76f8,\u4f46\u8fd9\u53c8\u4eff\u4f5b\u7275\u626f\u5230\u4e24\u4ee3\u4eba\u7684\u6069\u6028,\u6545\u4e8b\u7684\u7ed3\u5c40\u662f\u600e\u6837\u7684\u5462?|[C:FFFF00]\u6e38\u620f\u89c4\u5219[/C]:|\u7b4b\u9aa8:\u6bcf\u70b9\u589e\u52a02\u653b\u51fb\u548c20\u70b9\u751f\u547d\u4e0a\u9650|\u8eab\u6cd5:\u6bcf\u70b9\u589e\u52a01\u70b9\u653b\u51fb1\u70b9\u547d\u4e2d\u548c1\u70b9\u56de\u907f|\u5185\u529b:\u6bcf\u70b9\u589e\u52a010\u70b9\u6c14\u6570\u4e0a\u9650,\u63d0\u9ad8\u6280\u80fd\u653b\u51fb\u529b|\u73a9\u5bb6\u6bcf\u53471\u7ea7,\u9664\u8840\u91cf\u548c\u6c14\u6570\u56fa\u5b9a\u589e\u52a0\u5916,\u53e6\u589e\u52a05\u70b9\u5c5e\u6027\u70b9\u548c1\u70b9\u6280\u80fd\u70b9,\u7531\u73a9\u5bb6\u81ea\u7531\u5206\u914d|\u6e38\u620f\u91cc\u6240\u6709\u7684\u602a\u90fd\u6709\u51e0\u7387\u6389\u843d\u6b66\u5668,\u5c0f\u51e0\u7387\u6389\u843d\u7eff\u8272\u6b66\u5668,\u6781\u5c0f\u51e0\u7387\u6389\u843d\u7d2b\u8272\u6b66\u5668,\u767d\u8272\u6b66\u5668\u968f\u673a0~1\u5b54,\u7eff\u8272\u6b66\u56681-2\u5b54,\u7d2b\u8272\u6b66\u56682~3\u5b54,\u53ef\u4ee5\u9576\u5d4c\u5404\u79cd\u5b9d\u77f3,\u5927\u5e45\u589e\u52a0\u6b66\u5668\u5c5e\u6027\u3002\u7eff\u8272\u548c\u7d2b\u8272\u6b66\u5668\u7684\u5c5e\u6027\u968f\u673a\u6027\u5f88\u5927\uff0c\u5173\u4e8e\u6b66\u5668\u66f4\u591a\u7684\u79d8\u5bc6,\u7b49\u5f85\u60a8\u7684\u53d1\u6398|[C:FFFF00]\u64cd\u4f5c\u65b9\u6cd5[/C]:|\u65b9\u5411\u952e\u63a7\u5236\u4eba\u7269\u79fb\u52a8\u3002\u5728\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u8fdb\u884c\u653b\u51fb\uff0c\u6570\u5b57\u952e1\u6570\u5b57\u952e3\u6570\u5b57\u952e7\u6570\u5b57\u952e9\u662f\u6280\u80fd\u5feb\u6377\u952e\uff0c*\u952e#\u952e\u53ef\u4ee5\u7528\u6765\u8bbe\u7f6e\u6210\u9053\u5177\u5feb\u6377\u952e\u3002\u975e\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u4e0e\u4eba\u7269\u5bf9\u8bdd\u3002",
												156);
										return;
									}
									else if (systemCur == 2)
									{
										// Row 2 opens the volume dialog 23.
										dialogOpen = true;
										dialogType = 23;
										return;
									}
								}
								else if (isCancelPressed())
								{
									systemFocused = false;
									systemCur = 0;
								}
					}
					break;
				case 13:
					// Any key leaves the screen shown after hiding.
					if (isAnyKeyPressed())
						setMenuTab((byte)20);
					break;
				default:
					break;
			}

			return;
		}
		else
		{
			try
			{
				// World update order: GameState pre-update, player input, then GameState
				// post-update.
				GameState.preUpdate();
				updatePlayer();
				GameState.postUpdate();
				// combatArea resets once UiHelper returns to FADE_BLACK.
				if (UiHelper.getFadeType() == UiHelper.FADE_BLACK && combatArea != 0)
					combatArea = 0;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (GameState.isPlaying())
			{
				// Periodic regeneration of health and qi, boosted by passive skills.
				if (GameCanvas.frameCount % 50 == 0)
				{
					// Every 50 frames: skill 4 at effective level 2 heals 20, otherwise 1 HP;
					// skill 5 at effective level 3 adds 15 qi, otherwise 1.
					GameState.player.addHp(GameData.skillLevels[4] > 0 ? GameData.effectiveSkillLevels[4] * 10 : 1);

					roleQi += (GameData.skillLevels[5] > 0 ? GameData.effectiveSkillLevels[5] * 5 : 1);

					if (roleQi > roleMaxQi)
						roleQi = roleMaxQi;
				}

				// The menu opens only while HP is nonzero, state is not 48, and UiHelper is in
				// FADE_IDLE.
				if (wasKeyPressed(65536) && GameState.player.hp != 0 && GameState.player.state != 48 && UiHelper.getFadeType() == UiHelper.FADE_IDLE)
				{
					// Key 65536 opens the status tab 0.
					setMenuTab((byte)0);
					return;
				}

				// Same conditions as the menu key, and GameData.paused must also be false.
				if (!GameData.paused && wasKeyPressed(131072) && GameState.player.hp != 0 && GameState.player.state != 48 && UiHelper.getFadeType() == UiHelper.FADE_IDLE)
				{
					dialogOpen = true;
					dialogType = 24;
					menuRowMax = 6;
					return;
				}
			}
			else
				if (GameCanvas.chapter < 2 && !captionShowing && wasKeyPressed(16))
				{
					// Before chapter 2 and with no caption, key 16 skips the intro: chapter
					// becomes 1 and map 11 area 2 loads at tile 5, 5.
					GameCanvas.chapter = 1;
					GameState.changeMap((byte)11, (byte)2, (byte)5, (byte)5, (byte)0, (byte)0, true, (byte)0);
				}
		}
	}

	public final void drawBorderFrame(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(6302254);
		// The inside is filled with the tiled background before the edges are drawn over its
		// border.
		fillBackground(graphics, x + 9, y + 9, width - 18, height - 18);
		// One tile more than fits: a width of 176 gives (176 - 18) / 11 = 14, so 15 tiles cover
		// 165 of the 158 pixels and the clip trims the rest.
		int columns = (width - 18) / 11;
		graphics.setClip(x + 9, y, width - 18, 9);

		for(int i = 0; i <= columns; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 10, 1, 11, 9, (byte)0, x + 9 + i * 11, y, 20);
		}

		graphics.setClip(x + 9, y + height - 9, width - 18, 9);

		for(int i = 0; i <= columns; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 10, 1, 11, 9, (byte)1, x + 9 + i * 11, y + height - 9, 20);
		}

		int rows = (height - 18) / 11;
		graphics.setClip(x, y + 9, 9, height - 18);

		for(int i = 0; i <= rows; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 1, 10, 9, 11, (byte)0, x, y + 9 + i * 11, 20);
		}

		graphics.setClip(x + width - 9, y + 9, 9, height - 18);

		for(int i = 0; i <= rows; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 1, 10, 9, 11, (byte)2, x + width - 9, y + 9 + i * 11, 20);
		}

		graphics.setClip(0, 0, Screen.width, Screen.height);
		// Corners are drawn last over the edge tiles, with a different variant for each corner.
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)0, x - 1, y - 1, 20);
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)1, x - 1, y + height - 9, 20);
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)2, x + width - 9, y - 1, 20);
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)3, x + width - 9, y + height - 9, 20);
	}

	public static void drawSmallFrame(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(6302254);
		// Unlike drawBorderFrame, the inside is a solid fill.
		graphics.fillRect(x, y, width, height);
		// A 21-pixel frame gives (21 - 18) / 11 = 0, so one tile is drawn and clipped to 5 pixels.
		int columns = (width - 18) / 11;
		graphics.setClip(x + 8, y, width - 16, 8);

		for(int i = 0; i <= columns; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 10, 2, 11, 8, (byte)0, x + 8 + i * 11, y, 20);
		}

		graphics.setClip(x + 8, y + height - 8, width - 16, 8);

		for(int i = 0; i <= columns; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 10, 2, 11, 8, (byte)1, x + 8 + i * 11, y + height - 8, 20);
		}

		int rows = (height - 18) / 11;
		graphics.setClip(x, y + 8, 8, height - 16);

		for(int i = 0; i <= rows; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 2, 10, 8, 11, (byte)0, x, y + 8 + i * 11, 20);
		}

		graphics.setClip(x + width - 8, y + 8, 8, height - 16);

		for(int i = 0; i <= rows; ++i) {
			GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 2, 10, 8, 11, (byte)2, x + width - 8, y + 8 + i * 11, 20);
		}

		graphics.setClip(0, 0, Screen.width, Screen.height);
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)0, x, y, 20);
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)1, x, y + height - 8, 20);
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)2, x + width - 8, y, 20);
		GameCanvas.drawRotatedRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)3, x + width - 8, y + height - 8, 20);
	}

	public static void fillBackground(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		// One extra row and column cover the last partial tiles: 158 wide gives 158 / 24 + 1 = 7
		// columns. The clip stays set afterwards.
		int columns = width / 24 + 1;
		int rows = height / 25 + 1;

		for(int row = 0; row < rows; ++row) {
			for(int column = 0; column < columns; ++column) {
				graphics.drawImage(buttonIcons[6], x + column * 24, y + row * 25, Graphics.TOP | Graphics.LEFT);
			}
		}

	}

	// Draws "count" 11px cells of the icon strip, starting at cell "offset"
	public static void drawIconStrip(Graphics graphics, int offset, int count, int x, int y) {
		graphics.setClip(x, y, 11 * count, 11);
		// The strip image is shifted left by offset * 11, so offset 90 moves it 990 pixels.
		graphics.drawImage(buttonIcons[1], x - offset * 11, y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, Screen.width, Screen.height);
	}

	/**
	 * Draws the row of seven tab icons. In each case the tab at index menuTab gets its label
	 * from the icon strip at cell menuTab * 2, and the tabs before it are framed at fixed x
	 * positions. Any value outside 0..6 draws nothing.
	 */
	public final void drawMenuTabs(Graphics graphics) {
		switch(menuTab) {
			case 0:
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawIconStrip(graphics, 0, 2, originX + 23, originY + 6);
				drawSmallFrame(graphics, originX + 28 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 52, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 72, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 92, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 1:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawIconStrip(graphics, 2, 2, originX + 44, originY + 6);
				drawSmallFrame(graphics, originX + 48 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 72, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 92, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 2:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawIconStrip(graphics, 4, 2, originX + 64, originY + 6);
				drawSmallFrame(graphics, originX + 68 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 92, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 3:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				drawIconStrip(graphics, 6, 2, originX + 83, originY + 6);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 4:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 31 + 21 + 21 + 21, originY + 5, 20);
				drawIconStrip(graphics, 8, 2, originX + 104, originY + 6);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 5:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 31 + 21 + 21 + 21, originY + 5, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 31 + 21 + 21 + 21 + 17, originY + 5, 20);
				drawIconStrip(graphics, 10, 2, originX + 104 + 20, originY + 6);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 6:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 31 + 21 + 21 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108, originY + 1, 21, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 31 + 21 + 21 + 21 + 17, originY + 5, 20);
				GameCanvas.drawRotatedRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 31 + 21 + 21 + 21 + 21 + 21, originY + 5, 20);
				drawIconStrip(graphics, 12, 2, originX + 104 + 21 + 21, originY + 6);
		}

	}

	public final void drawStats(Graphics graphics, int x, int y) {
		drawIconStrip(graphics, 16, 2, x, y);
		// The HP text is centred above its bar.
		drawSmallString(graphics, originX + 130, originY + 27, GameState.player.hp + "/" + GameState.player.maxHp, 0, 0);
		// HP 125 of 250 gives 500 per mille and a 28-pixel fill; maxHp must not be 0.
		drawBar(graphics, originX + 100, originY + 40 - 2, 57, 3, GameState.player.hp * 1000 / GameState.player.maxHp * 57 / 1000, 11550800);
		drawIconStrip(graphics, 18, 2, x, y + 17);
		drawSmallString(graphics, originX + 130, originY + 27 + 17, roleQi + "/" + roleMaxQi, 0, 0);
		// This uses the same scaling as the bar above, so the static roleMaxQi must also be nonzero
		// before this draws.
		drawBar(graphics, originX + 100, originY + 40 - 2 + 17, 57, 3, roleQi * 1000 / roleMaxQi * 57 / 1000, 2375159);
		drawIconStrip(graphics, 20, 2, x, y + 34);
		// The text shows the experience still needed, and the bar shows experience / expNeeded. A
		// zero result from getExpForNextLevel would make the division below fail.
		int expNeeded = getExpForNextLevel();
		drawSmallString(graphics, originX + 130, originY + 27 + 34, String.valueOf(expNeeded - experience), 0, 0);
		drawBar(graphics, originX + 100, originY + 40 + 32, 57, 3, experience * 1000 / expNeeded * 57 / 1000, 16297992);
	}

	/**
	 * The left and right arrows sit 22 px either side of x. When animate is true, both shift by
	 * frameCount % 3 (0 to 2 px) in opposite directions, so they pulse together.
	 */
	public static void drawArrows(Graphics graphics, int x, int y, boolean animate) {
		Graphics target;
		int rightX;
		if(animate) {
			UiHelper.drawArrow(graphics, x - 22 + GameCanvas.frameCount % 3, y + 2, 6, 13277762, 15185501);
			target = graphics;
			rightX = x + 22 - GameCanvas.frameCount % 3;
		} else {
			UiHelper.drawArrow(graphics, x - 22, y + 2, 6, 13277762, 15185501);
			target = graphics;
			rightX = x + 22;
		}

		UiHelper.drawArrow(target, rightX, y + 2, 2, 13277762, 15185501);
	}

	public final void drawAttributePanel(Graphics graphics, int x, int y, int width, int height) {
		// A framed box with two strip headers: one at the top and one above the attribute rows.
		graphics.setColor(13539906);
		graphics.drawRect(originX + x, originY + y, width, height);
		drawTopStrip(graphics, originX + x, originY + y, width);
		graphics.drawLine(originX + x, originY + y + 6 + 17 + 17 - 1, originX + x + width, originY + y + 6 + 17 + 17 - 1);
		drawTopStrip(graphics, originX + x, originY + y + 6 + 17 + 17 - 1, width);
		drawIconStrip(graphics, 22, 2, originX + x + 6, originY + y + 6);
		// The attack range is drawn as min, dash and max in the small digit font.
		drawSmallString(graphics, originX + x + 53, originY + y + 8, String.valueOf(attackMin), 0, 0);
		drawSmallString(graphics, originX + x + 53 + 25 + 10, originY + y + 8, "-", 0, 0);
		drawSmallString(graphics, originX + x + 53 + 25 + 50, originY + y + 8, String.valueOf(attackMax), 0, 0);
		drawIconStrip(graphics, 32, 2, originX + x + 6, originY + y + 6 + 17);
		drawSmallString(graphics, originX + x + 53, originY + y + 8 + 17, String.valueOf(accuracy), 0, 0);
		drawIconStrip(graphics, 24, 2, originX + x + 78, originY + y + 6 + 17);
		drawSmallString(graphics, originX + x + 78 + 22 + 6 + 12, originY + y + 8 + 17, String.valueOf(dodge), 1, 0);
		drawIconStrip(graphics, 26, 2, originX + x + 6, originY + y + 46);
		// Arrows appear on the three adjustable rows only while attributeMode is set. attributeRow 0..2
		// picks which of them animates.
		if(attributeMode) {
			drawArrows(graphics, originX + x + 53 + 10, originY + y + 49, attributeRow == 0);
			drawArrows(graphics, originX + x + 53 + 10, originY + y + 49 + 16, attributeRow == 1);
			drawArrows(graphics, originX + x + 53 + 10, originY + y + 49 + 32, attributeRow == 2);
		}

		// Base attributes use row 0 of the digit font, and a positive bonus follows as "+ n" in
		// row 2.
		drawSmallString(graphics, originX + x + 53 + 10, originY + y + 49, String.valueOf(strength), 0, 0);
		if(strengthBonus > 0) {
			drawSmallString(graphics, originX + x + 53 + 35 + 15, originY + y + 49, "+ " + strengthBonus, 1, 2);
		}

		drawIconStrip(graphics, 28, 2, originX + x + 6, originY + y + 46 + 16);
		drawSmallString(graphics, originX + x + 53 + 10, originY + y + 49 + 16, String.valueOf(agi), 0, 0);
		if(agilityBonus > 0) {
			drawSmallString(graphics, originX + x + 53 + 35 + 15, originY + y + 49 + 16, "+ " + agilityBonus, 1, 2);
		}

		drawIconStrip(graphics, 30, 2, originX + x + 6, originY + y + 46 + 16 + 16);
		drawSmallString(graphics, originX + x + 53 + 10, originY + y + 49 + 16 + 16, String.valueOf(mag), 0, 0);
		if(magBonus > 0) {
			drawSmallString(graphics, originX + x + 53 + 35 + 15, originY + y + 49 + 16 + 16, "+ " + magBonus, 1, 2);
		}

		drawIconStrip(graphics, 34, 4, originX + x + 6, originY + y + 6 + 17 + 24 + 17 + 17 + 17 - 4);
		// Unspent attributePoints are shown under the three rows.
		drawSmallString(graphics, originX + x + 53 + 22 + 10, originY + y + 49 + 16 + 16 + 16, String.valueOf(attributePoints), 0, 0);
	}

	public static void drawBar(Graphics graphics, int x, int y, int width, int height, int fillWidth, int color) {
		graphics.setClip(0, 0, Screen.width, Screen.height);
		graphics.setColor(3153968);
		// The dim track is drawn one pixel down and right as a shadow, then the coloured fill, a
		// highlight line across the track and a white line over the filled part. A fillWidth of 0
		// leaves only the track.
		graphics.fillRoundRect(x + 1, y + 1, width, height, 2, 2);
		graphics.setColor(color);
		graphics.fillRoundRect(x, y, fillWidth, height, 2, 2);
		graphics.setColor(13284281);
		graphics.drawLine(x + 2, y + 1, x + width - 3, y + 1);
		graphics.setColor(16777215);
		graphics.drawLine(x + 2, y + 1, x + fillWidth, y + 1);
	}

	public static void drawTopStrip(Graphics graphics, int x, int y, int width) {
		// 156 wide gives (156 - 2) / 14 = 11, so 12 tiles are drawn and the clip trims the last.
		int tiles = (width - 2) / 14;
		graphics.setClip(x + 1, y + 1, width - 1, 8);

		for(int i = 0; i <= tiles; ++i) {
			graphics.drawImage(buttonIcons[4], x + 1 + i * 14, y + 1, Graphics.TOP | Graphics.LEFT);
		}

		graphics.setClip(0, 0, Screen.width, Screen.height);
	}

	public static void showItemDescription(int width) {
		// 127 marks an empty slot
		if(itemBag.getItemId(bagIndex) == 127) {
			itemDetailHidden = true;
		} else {
			itemDetailHidden = false;
			setMessage(GameData.itemNames[itemBag.getItemId(bagIndex)] + ":|" + GameData.itemDescriptions[itemBag.getItemId(bagIndex)], width);
		}
	}

	public static void showShopDescription(int width) {
		if(shopStock.getItemId(bagIndex) == 127) {
			itemDetailHidden = true;
		} else {
			itemDetailHidden = false;
			// The price shown is twice column 0 of itemStats row bagIndex + 30. That row is
			// picked by slot index, not by item id. For example, slot 2 reads row 32.
			setMessage(GameData.itemNames[shopStock.getItemId(bagIndex)] + ":|" + GameData.itemDescriptions[shopStock.getItemId(bagIndex)] + "|售价: " + GameData.itemStats[bagIndex + 30][0] * 2, width);
		}
	}

	public static void showSpecialDescription(int width) {
		if(specialStock.getItemId(bagIndex) == 127) {
			itemDetailHidden = true;
		} else {
			itemDetailHidden = false;
			setMessage(GameData.itemNames[specialStock.getItemId(bagIndex)] + ":|" + GameData.itemDescriptions[specialStock.getItemId(bagIndex)], width);
		}
	}

	public static int showQuestText(int width) {
		int index;
		// Chapters 2 to 6 give rows 0 to 4 and 9 to 12 give rows 5 to 8; chapters 7, 8 and any
		// other value fall back to row 0.
		switch(GameCanvas.chapter) {
			case 2:
				index = 0;
				break;
			case 3:
				index = 1;
				break;
			case 4:
				index = 2;
				break;
			case 5:
				index = 3;
				break;
			case 6:
				index = 4;
				break;
			case 7:
			case 8:
			default:
				index = 0;
				break;
			case 9:
				index = 5;
				break;
			case 10:
				index = 6;
				break;
			case 11:
				index = 7;
				break;
			case 12:
				index = 8;
		}

		int result = index;
		setMessage(GameData.questTexts[result][1], width);
		return result;
	}

	public static void showSkillDescription(int width) {
		// Each skill has two description entries: skillIndex * 2 is the heading and skillIndex * 2
		// + 1 the body.
		String text = GameData.skillDescriptions[skillIndex * 2] + "|";
		// Only slots 0 to 3 show a cost. Their cost is read at the index held in effectiveSkillLevels
		// for that slot.
		if(skillIndex <= 3) {
			text = text + "消耗气数:" + GameData.skillQiCosts[skillIndex][GameData.effectiveSkillLevels[skillIndex]] + "|";
		}

		String withRequirement;
		// The red requirement line shows only while the player is below the level needed for the
		// next step; the check stops at skill level 8.
		if(GameData.skillLevels[skillIndex] <= 8 && level < GameData.skillLevelRequirements[skillIndex][GameData.skillLevels[skillIndex]]) {
			withRequirement = text + "[C:FF0000]下一级需要角色等级" + GameData.skillLevelRequirements[skillIndex][GameData.skillLevels[skillIndex]] + "[/C]" + "|";
		} else {
			withRequirement = text;
		}

		setMessage(withRequirement + GameData.skillDescriptions[skillIndex * 2 + 1], width);
	}

    // Builds the description of the selected store equipment
    public static void showStoreEquipmentDetail(int width) {
        // An index past the end sets equipDetailHidden and leaves the detail text unchanged. The paint
        // code relies on equipDetailHidden before it reads swordPool or swords at
        // equipmentIndex.
        if (equipmentIndex >= swordPool.size()) {
            equipDetailHidden = true;
            return;
        }
        equipDetailHidden = false;
        Unit item;
        String name = (item = (Unit) swordPool.elementAt(equipmentIndex)).name;
        StringBuffer buffer;
        String suffix;
        if (item.socketCount != 0) {
            // socketCountLabels is indexed by socketCount - 1, so one hole reads entry 0 and socketCount
            // may not exceed socketCountLabels.length. Without holes, the header is the bare name.
            buffer = new StringBuffer().append(name).append(" (").append(GameData.socketCountLabels[item.socketCount - 1]);
            suffix = "\u5b54)";
        } else {
            buffer = new StringBuffer();
            suffix = name;
        }
        String header = buffer.append(suffix).append("|").toString();
        // The damage line uses the stored bounds, then the scale percentage follows on its own
        // line.
        String withDamage = header + item.minDamage + " - " + item.maxDamage + " \u4f24\u5bb3|";
        String text = withDamage + "(" + item.scale + "%\u589e\u5f3a\u4f24\u5bb3)|";
        if (item.bonusHit != 0) {
            text = text + "+ " + item.bonusHit + " \u547d\u4e2d|";
        }
        if (item.bonusDodge != 0) {
            text = text + "+ " + item.bonusDodge + " \u56de\u907f|";
        }
        if (item.bonusStrength != 0) {
            text = text + "+ " + item.bonusStrength + " \u7b4b\u9aa8|";
        }
        if (item.bonusAgility != 0) {
            text = text + "+ " + item.bonusAgility + " \u8eab\u6cd5|";
        }
        if (item.bonusInnerPower != 0) {
            text = text + "+ " + item.bonusInnerPower + " \u5185\u529b|";
        }
        if (item.bonusHp != 0) {
            text = text + "+ " + item.bonusHp + " \u8840\u91cf|";
        }
        if (item.bonusQi != 0) {
            text = text + "+ " + item.bonusQi + " \u6c14\u672f|";
        }
        if (item.critPercent != 0) {
            // critMultiplier is in tenths: 25 prints as 2.5.
            text = text + item.critPercent + "% \u51e0\u7387 " + item.critMultiplier / 10 + "." + item.critMultiplier % 10 + " \u500d\u65a9|";
        }
        if (item.bonusSkillLevel != 0) {
            text = text + "+ " + item.bonusSkillLevel + " \u6240\u6709\u6280\u80fd\u7b49\u7ea7|";
        }
        // -1 marks an empty gem hole
        for (int hole = 0; hole < item.socketCount; hole++) {
            if (item.slots[hole] != -1) {
                // Each gem entry starts with an extra "|", and its name and effect are split by
                // ":|". The gem value indexes both itemNames and itemDescriptions, so it must be valid in
                // both.
                text = text + "|" + GameData.itemNames[item.slots[hole]] + ":|" + GameData.itemDescriptions[item.slots[hole]];
            }
        }
        setMessage(text, width);
    }

    // Builds the description of the selected owned equipment
    public static void showEquipmentDetail(int width) {
        if (equipmentIndex >= swords.size()) {
            equipDetailHidden = true;
            return;
        }
        equipDetailHidden = false;
        Unit item;
        String name = (item = (Unit) swords.elementAt(equipmentIndex)).name;
        StringBuffer buffer;
        String suffix;
        if (item.socketCount != 0) {
            // The same header rule applies: label index socketCount - 1, and only the name when
            // there are no holes.
            buffer = new StringBuffer().append(name).append(" (").append(GameData.socketCountLabels[item.socketCount - 1]);
            suffix = "\u5b54)";
        } else {
            buffer = new StringBuffer();
            suffix = name;
        }
        String header = buffer.append(suffix).append("|").toString();
        String withDamage = header + item.minDamage + " - " + item.maxDamage + " \u4f24\u5bb3|";
        String text = withDamage + "(" + item.scale + "%\u589e\u5f3a\u4f24\u5bb3)|";
        if (item.bonusHit != 0) {
            text = text + "+ " + item.bonusHit + " \u547d\u4e2d|";
        }
        if (item.bonusDodge != 0) {
            text = text + "+ " + item.bonusDodge + " \u56de\u907f|";
        }
        if (item.bonusStrength != 0) {
            text = text + "+ " + item.bonusStrength + " \u7b4b\u9aa8|";
        }
        if (item.bonusAgility != 0) {
            text = text + "+ " + item.bonusAgility + " \u8eab\u6cd5|";
        }
        if (item.bonusInnerPower != 0) {
            text = text + "+ " + item.bonusInnerPower + " \u5185\u529b|";
        }
        if (item.bonusHp != 0) {
            text = text + "+ " + item.bonusHp + " \u8840\u91cf|";
        }
        if (item.bonusQi != 0) {
            text = text + "+ " + item.bonusQi + " \u6c14\u672f|";
        }
        if (item.critPercent != 0) {
            text = text + item.critPercent + "% \u51e0\u7387 " + item.critMultiplier / 10 + "." + item.critMultiplier % 10 + " \u500d\u65a9|";
        }
        if (item.bonusSkillLevel != 0) {
            text = text + "+ " + item.bonusSkillLevel + " \u6240\u6709\u6280\u80fd\u7b49\u7ea7|";
        }
        // -1 marks an empty gem hole
        for (int hole = 0; hole < item.socketCount; hole++) {
            if (item.slots[hole] != -1) {
                // The gem value must also be a valid index into itemNames and itemDescriptions here. Only
                // the first socketCount entries of slots are read.
                text = text + "|" + GameData.itemNames[item.slots[hole]] + ":|" + GameData.itemDescriptions[item.slots[hole]];
            }
        }
        setMessage(text, width);
    }

    /**
     * GameState.paint runs first, so the panel for menuTab draws over the game scene. Kind 20
     * draws no panel and uses the full-screen branch instead.
     */
    public final void paintGame(Graphics graphics) {
        GameState.paint(graphics);
        Graphics keyGraphics;
        int leftKey;
        int rightKey;
        if (menuTab != 20) {
            drawBorderFrame(graphics, originX, originY, panelWidth, panelHeight);
            drawMenuTabs(graphics);
            switch (menuTab) {
                case 0:
                    // The player sprite is drawn in action frame 7 on the status tab.
                    GameState.player.sprite.paint(graphics, 7, originX + 28, originY + 60, false, false);
                    drawIconStrip(graphics, 38, 1, originX + 46, originY + 30);
                    drawIconStrip(graphics, 39, 1, originX + 46, originY + 50);
                    drawIconStrip(graphics, 14, 2, originX + 15, originY + 68);
                    drawSmallString(graphics, originX + 42, originY + 71, String.valueOf(level), 1, 0);
                    drawStats(graphics, originX + 68, originY + 29);
                    drawAttributePanel(graphics, 10, 88, 156, 110);
                    break;
                case 1:
                    {
                        graphics.setColor(13539906);
                        for (int column = 0; column < 7; column++) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            graphics.drawRect(originX + 10 + column * 22, originY + 26, 22, 22);
                        }
                        if (bagFocused) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            graphics.setColor(16768908);
                            graphics.drawRect(originX + 11 + bagColumn * 22, originY + 26 + 1, 20, 20);
                            graphics.drawRect(originX + 11 + bagColumn * 22 - 1, originY + 26 + 1 - 1, 22, 22);
                        }
                        // At most seven cells are filled, fewer when the bag capacity is smaller.
                        byte visibleSlots = GameData.itemBagCapacity < 7 ? GameData.itemBagCapacity : (byte) 7;
                        for (int column = 0; column < visibleSlots; column++) {
                            // The window starts at bagIndex - bagColumn, so it follows the cursor.
                            int itemId = itemBag.getItemId(bagIndex - bagColumn + column);
                            int itemCount = itemBag.getItemCount(bagIndex - bagColumn + column);
                            // 127 marks an empty bag slot
                            if (itemId != 127) {
                                Graphics iconGraphics;
                                Image image;
                                int iconX;
                                int iconY;
                                int frame;
                                // Ids below 30 come from the five ballImages sheets of six 16
                                // pixel frames each. Id 13 uses ballImages[2], frame 1, source x
                                // 16. Ids from 30 up use frames of buttonIcons[5], so id 33 is frame
                                // 3.
                                if (itemId < 30) {
                                    iconGraphics = graphics;
                                    image = ballImages[itemId / 6];
                                    iconX = originX + 10 + column * 22 + 3;
                                    iconY = originY + 26 + 3;
                                    frame = itemId % 6;
                                } else {
                                    iconGraphics = graphics;
                                    image = buttonIcons[5];
                                    iconX = originX + 10 + column * 22 + 3;
                                    iconY = originY + 26 + 3;
                                    frame = itemId - 30;
                                }
                                drawClipped(iconGraphics, image, iconX, iconY, frame * 16, 0, 16, 16);
                                if (itemCount > 1) {
                                    drawSmallString(graphics, originX + 10 + column * 22 + 3 + 20, originY + 26 + 3 + 12, String.valueOf(itemCount), -1, 0);
                                }
                            }
                        }
                        if (bagIndex - bagColumn > 0) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            UiHelper.drawArrow(graphics, originX + 3, originY + 37, 6, 13277762, 15185501);
                        }
                        // The right arrow shows while more than seven entries lie from the window
                        // start: capacity 15 with start 0 gives 14 > 6.
                        if (GameData.itemBagCapacity - 1 - (bagIndex - bagColumn) > 6) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            UiHelper.drawArrow(graphics, originX + 171, originY + 37, 2, 13277762, 15185501);
                        }
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.setColor(13539906);
                        // The detail box below the grid shows the selected item's text.
                        graphics.drawRect(originX + 10, originY + 60, 156, 137);
                        graphics.setClip(originX + 10 + 1, originY + 60 + 1, 155, 8);
                        for (int tile = 0; tile <= 11; tile++) {
                            graphics.drawImage(buttonIcons[4], originX + 10 + 1 + tile * 14, originY + 60 + 1, Graphics.TOP | Graphics.LEFT);
                        }
                        if (!itemDetailHidden) {
                            graphics.setColor(16777215);
                            drawMessage(graphics, originX + 10, originY + 60, 156, 137);
                        }
                        Graphics countGraphics;
                        int countX;
                        int countY;
                        StringBuffer buffer;
                        int current;
                        // When focused the counter shows the cursor position, otherwise the number
                        // of used slots; both over the bag capacity.
                        if (bagFocused) {
                            countGraphics = graphics;
                            countX = originX + 166;
                            countY = originY + 51;
                            buffer = new StringBuffer();
                            current = bagIndex + 1;
                        } else {
                            countGraphics = graphics;
                            countX = originX + 166;
                            countY = originY + 51;
                            buffer = new StringBuffer();
                            current = itemBag.size();
                        }
                        drawSmallString(countGraphics, countX, countY,
                                buffer.append(String.valueOf(current)).append("/").append(String.valueOf(itemBag.getCapacity())).toString(),
                                -1, 0);
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.drawImage(coinIcon, originX + 20, originY + 51, Graphics.TOP | Graphics.LEFT);
                        drawSmallString(graphics, originX + 33, originY + 51, String.valueOf(money), 1, 0);
                        break;
                    }
                case 2:
                    for (int column = 0; column < 5; column++) {
                        int index = equipmentIndex - equipmentColumn + column;
                        // The first frame carries an 'e' mark when it shows element 0, the
                        // equipped sword.
                        if (column == 0 && index == 0) {
                            drawSmallFrame(graphics, originX + 13 + column * 30, originY + 26, 30, 30);
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            drawUpperText(graphics, originX + 13 + 18 + 2, originY + 26 + 3, "e");
                        } else {
                            drawSmallFrame(graphics, originX + 13 + column * 30, originY + 26, 30, 30);
                        }
                        if (index < swords.size()) {
                            drawClipped(graphics, buttonIcons[3], originX + 13 + column * 30 + 2, originY + 26 + 2, ((Unit) swords.elementAt(index)).typeId * 24, 0, 24,
                                    24);
                            byte holeCount = ((Unit) swords.elementAt(index)).socketCount;
                            Unit item = (Unit) swords.elementAt(index);
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            graphics.setColor(11513775);
                            // All holes are drawn grey first; filled ones are then redrawn in
                            // their gem colour, chosen by id % 6.
                            for (int hole = 0; hole < holeCount; hole++) {
                                graphics.fillRect(originX + 13 + column * 30 + 2 + 5 * hole, originY + 26 + 2 + 20 + 1, 4, 4);
                            }
                            // filled holes take the colour of their gem kind
                            for (int hole = 0; hole < holeCount; hole++) {
                                if (item.slots[hole] != -1) {
                                    Graphics gemGraphics;
                                    int color;
                                    if (item.slots[hole] % 6 == 0) {
                                        gemGraphics = graphics;
                                        color = 16331592;
                                        gemGraphics.setColor(color);
                                    } else if (item.slots[hole] % 6 == 1) {
                                        gemGraphics = graphics;
                                        color = 16365128;
                                        gemGraphics.setColor(color);
                                    } else if (item.slots[hole] % 6 == 2) {
                                        gemGraphics = graphics;
                                        color = 46820;
                                        gemGraphics.setColor(color);
                                    } else if (item.slots[hole] % 6 == 3) {
                                        gemGraphics = graphics;
                                        color = 16758500;
                                        gemGraphics.setColor(color);
                                    } else if (item.slots[hole] % 6 == 4) {
                                        gemGraphics = graphics;
                                        color = 11655709;
                                        gemGraphics.setColor(color);
                                    } else if (item.slots[hole] % 6 == 5) {
                                        gemGraphics = graphics;
                                        color = 16331775;
                                        gemGraphics.setColor(color);
                                    }
                                    graphics.fillRect(originX + 13 + column * 30 + 2 + 5 * hole, originY + 26 + 2 + 20 + 1, 4, 4);
                                }
                            }
                        }
                    }
                    if (equipmentFocused) {
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.setColor(16768908);
                        graphics.drawRect(originX + 13 + equipmentColumn * 30, originY + 26, 29, 29);
                        graphics.drawRect(originX + 13 - 1 + equipmentColumn * 30, originY + 26 - 1, 31, 31);
                    }
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    if (equipmentIndex - equipmentColumn > 0) {
                        UiHelper.drawArrow(graphics, originX + 3, originY + 37, 6, 13277762, 15185501);
                    }
                    // The same test applies to the five-wide equipment window. With swordBagCapacity
                    // 8, start 2 gives 5 > 4, so the arrow is drawn.
                    if (GameData.swordBagCapacity - 1 - (equipmentIndex - equipmentColumn) > 4) {
                        UiHelper.drawArrow(graphics, originX + 171, originY + 37, 2, 13277762, 15185501);
                    }
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    graphics.setColor(13539906);
                    graphics.drawRect(originX + 10, originY + 60, 156, 137);
                    drawTopStrip(graphics, originX + 10, originY + 60, 156);
                    // equipDetailHidden guards the elementAt call below. It is only correct if
                    // showEquipmentDetail ran after equipmentIndex last changed; otherwise an
                    // index past the list end throws here. A quality other than 0, 1 or 2 leaves
                    // the frame colour set above.
                    if (!equipDetailHidden) {
                        // text colour by equipment quality
                        Graphics textGraphics;
                        int color;
                        if (((Unit) swords.elementAt(equipmentIndex)).color == 0) {
                            textGraphics = graphics;
                            color = 16777215;
                            textGraphics.setColor(color);
                        } else if (((Unit) swords.elementAt(equipmentIndex)).color == 1) {
                            textGraphics = graphics;
                            color = 2482985;
                            textGraphics.setColor(color);
                        } else if (((Unit) swords.elementAt(equipmentIndex)).color == 2) {
                            textGraphics = graphics;
                            color = 10159032;
                            textGraphics.setColor(color);
                        }
                        drawMessage(graphics, originX + 10, originY + 60, 156, 137);
                    }
                    break;
                case 3:
                    {
                        int numberStyle = 0;
                        int style;
                        // Any skill-level bonus switches the level numbers to digit row 2.
                        if (skillLevelBonus > 0) {
                            style = 2;
                            numberStyle = style;
                        } else if (skillLevelBonus > 3) {
                            style = 1;
                            numberStyle = style;
                        }
                        for (int column = 0; column < 4; column++) {
                            drawClipped(graphics, skillIcons, originX + 12 + 39 * column, originY + 28, 22 * column, 0, 22, 22);
                            drawSmallString(graphics, originX + 11 + 22 + 7 + 39 * column, originY + 28 + 15, String.valueOf(GameData.effectiveSkillLevels[column]), 0, numberStyle);
                            // The plus sign marks a skill that can take a point now, the same test
                            // openDialog uses for dialog 20.
                            if (skillPoints > 0 && GameData.skillLevels[column] <= 8 && GameData.skillLevelRequirements[column][GameData.skillLevels[column]] <= level) {
                                drawSmallString(graphics, originX + 11 + 22 + 7 + 39 * column, originY + 28 + 2, "+", 0, 0);
                            }
                            drawClipped(graphics, skillIcons, originX + 12 + 39 * column, originY + 28 + 27, 88 + 22 * column, 0, 22, 22);
                            drawSmallString(graphics, originX + 11 + 22 + 7 + 39 * column, originY + 28 + 27 + 15, String.valueOf(GameData.effectiveSkillLevels[column + 4]), 0, numberStyle);
                            // This is the same rule for the bottom row, whose skills are numbers 4
                            // to 7 in effectiveSkillLevels, skillLevels and skillLevelRequirements.
                            if (skillPoints > 0 && GameData.skillLevels[column + 4] <= 8 && GameData.skillLevelRequirements[column + 4][GameData.skillLevels[column + 4]] <= level) {
                                drawSmallString(graphics, originX + 11 + 22 + 7 + 39 * column, originY + 28 + 27 + 2, "+", 0, 0);
                            }
                        }
                        Graphics arrowGraphics;
                        int arrowX;
                        int arrowY;
                        int direction;
                        // The arrow at a row end shows only at index 3 or 4 and points toward the
                        // other row.
                        if (XMessage.skillIndex == 3) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            arrowGraphics = graphics;
                            arrowX = originX + 171 + GameCanvas.frameCount % 3;
                            arrowY = originY + 37;
                            direction = 2;
                            UiHelper.drawArrow(arrowGraphics, arrowX, arrowY, direction, 13277762, 15185501);
                        } else if (XMessage.skillIndex == 4) {
                            graphics.setClip(0, 0, Screen.width, Screen.height);
                            arrowGraphics = graphics;
                            arrowX = originX + 3 - GameCanvas.frameCount % 3;
                            arrowY = originY + 37 + 25;
                            direction = 6;
                            UiHelper.drawArrow(arrowGraphics, arrowX, arrowY, direction, 13277762, 15185501);
                        }
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.setColor(13539906);
                        for (int column = 0; column < 4; column++) {
                            graphics.drawRect(originX + 9 + column * 39, originY + 25, 39, 27);
                            graphics.drawRect(originX + 9 + column * 39, originY + 26 + 26, 39, 27);
                        }
                        if (skillFocused) {
                            int selected = XMessage.skillIndex;
                            int rowOffset = 0;
                            // Indices 4 to 7 highlight the bottom row, 27 pixels lower.
                            if (selected > 3) {
                                selected -= 4;
                                rowOffset += 27;
                            }
                            graphics.setColor(16768908);
                            graphics.drawRect(originX + 10 + selected * 39, originY + 25 + 1 + rowOffset, 37, 25);
                            graphics.drawRect(originX + 10 + selected * 39 + 1, originY + 25 + 1 + rowOffset + 1, 35, 23);
                        }
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.setColor(13539906);
                        drawIconStrip(graphics, 34, 4, originX + 90, originY + 26 + 26 + 26 + 6);
                        drawSmallString(graphics, originX + 90 + 60, originY + 26 + 26 + 26 + 10, String.valueOf(skillPoints), 0, 0);
                        graphics.setClip(0, 0, Screen.width, Screen.height);
                        graphics.drawRect(originX + 10, originY + 60 + 24 + 15, 156, 98);
                        drawTopStrip(graphics, originX + 10, originY + 60 + 24 + 15, 156);
                        if (skillFocused) {
                            graphics.setColor(16777215);
                            drawMessage(graphics, originX + 10, originY + 60 + 24 + 17, 156, 96);
                        }
                        break;
                    }
                case 4:
                    graphics.setColor(13539906);
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    // The quest title is centred on screen; only element 0 of the questTexts row is
                    // used here.
                    graphics.drawString(GameData.questTexts[questIndex][0], Screen.width >> 1, originY + 26, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawRect(originX + 10, originY + 24 + 22, 156, 151);
                    drawTopStrip(graphics, originX + 10, originY + 24 + 22, 156);
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    graphics.setColor(16777215);
                    drawMessage(graphics, originX + 10, originY + 24 + 24, 156, 148);
                    break;
                case 5:
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    graphics.setColor(13539906);
                    graphics.drawRect(originX + 10, originY + 60 + 4, 156, 133);
                    graphics.setColor(4284283);
                    graphics.fillRect(originX + 10 + 1, originY + 60 + 4 + 1, 154, 131);
                    graphics.setColor(16777215);
                    graphics.setStrokeStyle(1);
                    // dotted lines that jump to new random positions now and then
                    for (int line = 0; line < 10; line++) {
                        graphics.drawLine(originX + 11 + lineStartX[line], originY + 60 + 1 + 4 + lineStartY[line], originX + 11 + lineEndX[line],
                                originY + 60 + 1 + 4 + lineEndY[line]);
                        // randomInRange(0, 20) > 18 is true only for 19, so each line jumps with
                        // odds of about 1 in 20 per frame.
                        if (UiHelper.randomInRange(0, 20) > 18) {
                            lineStartX[line] = UiHelper.randomInRange(10, 150);
                            lineEndX[line] = UiHelper.randomInRange(148, 150);
                            lineStartY[line] = UiHelper.randomInRange(10, 116);
                            lineEndY[line] = UiHelper.randomInRange(10, 116);
                        }
                    }
                    graphics.setStrokeStyle(0);
                    graphics.drawImage(XMessage.radarImage, originX + 11, originY + 60 + 1 + 4, Graphics.TOP | Graphics.LEFT);
                    drawLocationName(graphics);
                    break;
                case 6:
                    // Five labelled rows 30 pixels apart; the focus box follows systemCur.
                    drawIconStrip(graphics, 120, 4, originX + 66, originY + 50);
                    drawIconStrip(graphics, 86, 4, originX + 66, originY + 50 + 30);
                    drawIconStrip(graphics, 90, 4, originX + 66, originY + 50 + 30 + 30);
                    drawIconStrip(graphics, 88, 2, originX + 66, originY + 50 + 30 + 30 + 30);
                    drawIconStrip(graphics, 94, 2, originX + 66 + 22, originY + 50 + 30 + 30 + 30);
                    drawIconStrip(graphics, 96, 4, originX + 66, originY + 50 + 120);
                    if (systemFocused) {
                        graphics.setColor(16768908);
                        graphics.drawRect(originX + 66 - 5, originY + 45 + systemCur * 30, 54, 21);
                    }
                    break;
                case 13:
                    graphics.setClip(0, 0, Screen.width, Screen.height);
                    graphics.setColor(13539906);
                    // Subtraction binds tighter than the shift, so this is (height -
                    // fontHeight) / 2, which centres the line vertically; for a 208 pixel screen
                    // and a 16 pixel font it gives 96.
                    graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", Screen.width >> 1, Screen.height - UiHelper.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                    break;
                default:
                    break;
            }
            keyGraphics = graphics;
            leftKey = 0;
            rightKey = 1;
            drawHints(keyGraphics, leftKey, rightKey, false);
        } else {
            // The white frame lasts one paint, then clearScreen is cleared.
            if (clearScreen) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                clearScreen = false;
            } else if (flashScreen) {
                // alternate white and red every frame
                Graphics flashGraphics;
                int color;
                // The flash continues until the action-42 sequence clears flashScreen.
                if (GameCanvas.frameCount % 2 == 0) {
                    flashGraphics = graphics;
                    color = 16777215;
                } else {
                    flashGraphics = graphics;
                    color = 16711680;
                }
                flashGraphics.setColor(color);
                graphics.setClip(0, 0, Screen.width, Screen.height);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
            }
            if (captionTimer >= 0) {
                drawCaption(graphics);
            }
            // These soft keys appear only in game 0, in the final phase, with no exit dialog open,
            // and while no SMS offer is open (smsState == stateIdle).
            if (GameState.eventState == 0 && UiHelper.getFadeType() == UiHelper.FADE_IDLE && !dialogOpen && smsState == stateIdle) {
                keyGraphics = graphics;
                leftKey = 2;
                rightKey = 3;
                drawHints(keyGraphics, leftKey, rightKey, false);
            }
        }
        // The skip hint shows before chapter 2 while no caption runs, matching the key check in
        // updateGameplay.
        if (GameCanvas.chapter < 2 && !captionShowing) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.setColor(16776960);
            graphics.drawString("\u6309'0'\u8df3\u8fc7", Screen.width, 3, Graphics.TOP | Graphics.RIGHT);
        }
        // Popups are drawn over both play and the pause tabs.
        if (dialogOpen) {
            paintDialog(graphics);
        }
        // The HUD is hidden while a tab or popup is open.
        if (menuTab == 20 && !dialogOpen) {
            drawHud(graphics);
        }
        // Snow shows only on map 46 area 1 and map 10 area 5.
        if (GameState.currentMap == 46 && GameState.currentArea == 1 || GameState.currentMap == 10 && GameState.currentArea == 5) {
            drawSnow(graphics);
        }
        drawToast(graphics);
    }

  public static void initPlayer()
  {
    GameState.player.alive = true;
    GameState.player.type = 0;
    // type must be set first, because it selects the stance entry read here.
    GameState.player.sprite = GameState.sprites[GameState.player.type];

    GameState.player.visible = true;
    GameState.player.setSpeed(0);
    GameState.player.setAction(0, true);
    GameState.player.flags = 14;
  }

  // Facing for the held direction key, or -1 when none is held.
  public static byte getHeldDirection()
  {
    if (GameCanvas.isKeyHeld(1))
    {
      return Actor.DIR_UP;
    }
    if (GameCanvas.isKeyHeld(2))
    {
      return Actor.DIR_DOWN;
    }
    if (GameCanvas.isKeyHeld(4))
    {
      return Actor.DIR_LEFT;
    }
    if (GameCanvas.isKeyHeld(8))
    {
      return Actor.DIR_RIGHT;
    }
    return -1;
  }

  public final void updatePlayer()
  {
    // Nothing moves while GameState is not in its playing phase.
    if (!GameState.isPlaying())
    {
      return;
    }
    byte heldDir = getHeldDirection();
    // States 0 and 3 are the idle states, handled in the final else.
    if ((GameState.player.state != 0) && (GameState.player.state != 3))
    {
      // State 6 is walking: releasing the keys returns to action 3, and a new direction turns the
      // player.
      if (GameState.player.state == 6)
      {
        if (heldDir == -1)
        {
          GameState.player.setSpeed(0);
          GameState.player.setAction(3, false);
          return;
        }
        if (this.lastDirection != heldDir)
        {
          GameState.player.setDirection(heldDir);
          GameState.player.setSpeed(Actor.WALK_SPEED);
          this.lastDirection = heldDir;
        }
        return;
      }
      // State 9 is the combat stance. With no direction held, the attack, skill and quick keys are
      // read, one per frame, in this order.
      if (GameState.player.state == 9)
      {
        if (heldDir == -1)
        {
          // The attack key starts the first combo action, 15.
          if (GameCanvas.wasKeyPressed(1048576))
          {
            GameState.player.setAction(15, false);
          }
          else if (GameCanvas.wasKeyPressed(32))
          {
            // A skill starts only when it has a level above 0 and its skillTimers entry is
            // -1. The cost is taken after the check, so these branches never push roleQi below 0.
            if ((GameData.effectiveSkillLevels[0] > 0) && (skillTimers[0] == -1))
            {
              short qiCost = GameData.skillQiCosts[0][GameData.effectiveSkillLevels[0]];
              if (roleQi < qiCost)
              {
                // Not enough qi shows toast 19 and leaves the skill ready.
                showToast((byte)19, 0);
                return;
              }
              GameState.player.setAction(33, false);

              skillTimers[0] = 0;

              roleQi = (short)(roleQi - qiCost);
            }
          }
          else if (GameCanvas.wasKeyPressed(128))
          {
            if ((GameData.effectiveSkillLevels[1] > 0) && (skillTimers[1] == -1))
            {
              short qiCost = GameData.skillQiCosts[1][GameData.effectiveSkillLevels[1]];
              if (roleQi < qiCost)
              {
                showToast((byte)19, 0);
                return;
              }
              GameState.player.setAction(36, false);

              skillTimers[1] = 0;

              roleQi = (short)(roleQi - qiCost);
            }
          }
          else if (GameCanvas.wasKeyPressed(2048))
          {
            if ((GameData.effectiveSkillLevels[2] > 0) && (skillTimers[2] == -1))
            {
              short qiCost = GameData.skillQiCosts[2][GameData.effectiveSkillLevels[2]];
              if (roleQi < qiCost)
              {
                showToast((byte)19, 0);
                return;
              }
              GameState.player.setAction(39, false);

              skillTimers[2] = 0;

              roleQi = (short)(roleQi - qiCost);
            }
          }
          else if (GameCanvas.wasKeyPressed(8192))
          {
            if ((GameData.effectiveSkillLevels[3] > 0) && (skillTimers[3] == -1))
            {
              short qiCost = GameData.skillQiCosts[3][GameData.effectiveSkillLevels[3]];
              if (roleQi < qiCost)
              {
                showToast((byte)19, 0);
                return;
              }
              GameState.player.setAction(42, false);

              // Restarts the step counter that the state-42 branch below advances by one per call.
              this.ultimateStep = 0;

              skillTimers[3] = 0;

              roleQi = (short)(roleQi - qiCost);
            }
          }
          else if (GameCanvas.wasKeyPressed(16384))
          {
            // Keys 16384 and 32768 use quick slots 0 and 1.
            useQuickSlot(0);
          }
          else if (GameCanvas.wasKeyPressed(32768))
          {
            useQuickSlot(1);
          }
          else if ((GameData.debugMode) &&
            (GameCanvas.wasKeyPressed(16)))
          {
            GameState.player.setAction(0, false);
          }

          return;
        }

        // A held direction in combat starts action 12, moving at FIGHT_SPEED.
        GameState.player.setDirection(heldDir);
        GameState.player.setAction(12, false);

        GameState.player.setSpeed(Actor.FIGHT_SPEED);
      }
      else
      {
        if (GameState.player.state == 33)
        {
          if (GameState.player.animationDone)
          {
            GameState.player.setAction(9, false);
          }
          else if (GameState.player.stateStep == 3)
          {
            if (GameState.player.stateTimer == 0)
            {
              // The shake happens once, at the first tick of step 3.
              GameState.shakeScreen(8, true);
            }

          }
          else if (GameState.player.stateStep == 4)
          {
            // hitUnitsInReach runs on every update during steps 4 to 7.
            hitUnitsInReach(GameState.player.state);
          }
          else if (GameState.player.stateStep == 5)
          {
            hitUnitsInReach(GameState.player.state);
          }
          else if (GameState.player.stateStep == 6)
          {
            hitUnitsInReach(GameState.player.state);
          }
          else
          {
            if (GameState.player.stateStep != 7)
              return;
            hitUnitsInReach(GameState.player.state);
          }

        }
        else if (GameState.player.state == 36)
        {
          if (GameState.player.animationDone)
          {
            GameState.player.setAction(9, false);
          }
          else if (GameState.player.stateStep == 1)
          {
            // Step 1 of action 36 moves the player at speed 2560.
            GameState.player.setSpeed(2560);
          }
          else if (GameState.player.stateStep == 9)
          {
            // At step 9 the hit lands, the screen shakes, the player stops and an effect spawns 30
            // pixels ahead, or 20 when facing down.
            if (GameState.player.stateTimer == 0)
            {
              hitUnitsInReach(GameState.player.state);

              GameState.shakeScreen(8, true);

              GameState.player.setSpeed(0);

              if (GameState.player.getDirection() == Actor.DIR_UP)
                GameState.spawn(-1, -1, -11, -1, GameState.player.getDirection(), 0, 0, GameState.player.posX, GameState.player.posY - 30);
              else if (GameState.player.getDirection() == Actor.DIR_RIGHT)
                GameState.spawn(-1, -1, -10, -1, GameState.player.getDirection(), 0, 0, GameState.player.posX + 30, GameState.player.posY);
              else if (GameState.player.getDirection() == Actor.DIR_DOWN)
                GameState.spawn(-1, -1, -11, -1, GameState.player.getDirection(), 0, 0, GameState.player.posX, GameState.player.posY + 20);
              else if (GameState.player.getDirection() == Actor.DIR_LEFT)
                GameState.spawn(-1, -1, -10, -1, GameState.player.getDirection(), 0, 0, GameState.player.posX - 30, GameState.player.posY);
            }
          }

        }
        else if (GameState.player.state == 39)
        {
          // Action 39 is charged: at tick 0 of step 3 it hits enemies within touch distance 2.
          if ((GameState.player.stateStep == 3) &&
            (GameState.player.stateTimer == 0))
          {
            GameState.shakeScreen(8, true);

            for (int index = 1; index < 48; index++)
              if (GameState.units[index].alive)
              {
                Monster npc = (Monster)GameState.units[index];
                if (npc.isEnemy())
                  if (GameState.player.isTouching(GameState.units[index], 2))
                    attackUnit((Monster)GameState.units[index], 39);
              }
            // Holding the key keeps the action going at a sixth of the skill's cost per cycle: a
            // cost of 60 takes 10 each time. Releasing the key, or running out of qi, starts the
            // finishing action 45.
            int holdCost = GameData.skillQiCosts[2][GameData.effectiveSkillLevels[2]] / 6;
            if ((GameCanvas.isKeyHeld(2048)) && (roleQi >= holdCost))

              roleQi = (short)(roleQi - holdCost);
            else
            {
              GameState.player.setAction(45, false);
              GameState.spawn(-1, -1, 39, 0, 0, -32752, 0, GameState.player.posX, GameState.player.posY);
            }
            return;
          }
        }
        else if (GameState.player.state == 45)
        {
          if (GameState.player.animationDone)
          {
            GameState.player.setAction(9, false);
          }
          else if ((GameState.player.stateStep == 0) && 
            (GameState.player.stateTimer == 3))
          {
            // Action 45 hits enemies within touch distance 4 once, at tick 3 of step 0.
            GameState.shakeScreen(8, true);

            for (int index = 1; index < 48; index++)
              if (GameState.units[index].alive)
              {
                Monster npc = (Monster)GameState.units[index];

                if (npc.isEnemy())
                  if (GameState.player.isTouching(GameState.units[index], 4))
                    attackUnit((Monster)GameState.units[index], 45);
              }
          }

        }
        else
        {
          if (GameState.player.state == 42)
          {
            // Timeline of action 42: freeze at step 1, effect at 2, shakes growing from 4 to 24 at
            // steps 4, 7, 10 and 13, flashing from 15, and at 21 the freeze ends and enemies
            // within distance 7 are hit.
            this.ultimateStep = ((byte)(this.ultimateStep + 1));
            if (this.ultimateStep == 1)
            {
              GameState.setFreeze(true);
            }
            else if (this.ultimateStep == 2)
            {
              GameState.spawn(-1, -1, -12, -1, GameState.player.getDirection(), 0, 0, GameState.player.posX - 50, GameState.player.posY - 85);
            }
            else if (this.ultimateStep == 4)
            {
              GameState.shakeScreen(4, true);
            }
            else if (this.ultimateStep == 7)
            {
              GameState.shakeScreen(8, true);
            }
            else if (this.ultimateStep == 10)
            {
              GameState.shakeScreen(12, true);
            }
            else if (this.ultimateStep == 13)
            {
              GameState.shakeScreen(24, true);
            }
            else if (this.ultimateStep == 15)
            {
              flashScreen = true;
            }
            else if (this.ultimateStep == 21)
            {
              flashScreen = false;
              GameState.player.setSpeed(0);
              GameState.setFreeze(false);

              for (int index = 1; index < 48; index++)
              {
                if (GameState.units[index].alive)
                {
                  Monster npc = (Monster)GameState.units[index];
                  if (npc.isEnemy()) {
                    if (GameState.player.isTouching(GameState.units[index], 7))
                    {
                      attackUnit((Monster)GameState.units[index], 42);
                    }
                  }
                }
              }
              GameState.player.setAction(9, false);
              GameState.setFreeze(false);
            }
          }
          else if (GameState.player.state == 12)
          {
            // State 12 is moving in combat: releasing the keys returns to stance 9.
            if (heldDir == -1)
            {
              GameState.player.setSpeed(0);

              GameState.player.setAction(9, false);
              return;
            }
            if (this.lastDirection != heldDir)
            {
              GameState.player.setDirection(heldDir);
              GameState.player.setSpeed(Actor.FIGHT_SPEED);
              this.lastDirection = heldDir;
            }
          }
          else if (GameState.player.state == 15)
          {
            // Combo: if the attack key is still held when action 15 ends, action 18 follows, then
            // 21; otherwise the stance returns.
            if (GameState.player.animationDone)
            {
              if (GameCanvas.isKeyHeld(1048576))
                GameState.player.setAction(18, false);
              else
                GameState.player.setAction(9, false);
            }
            else if (GameState.player.stateStep == 1)
              hitUnitsInReach(GameState.player.state);
          }
          else if (GameState.player.state == 18)
          {
            if (GameState.player.animationDone)
            {
              if (GameCanvas.isKeyHeld(1048576))
                GameState.player.setAction(21, false);
              else
                GameState.player.setAction(9, false);
            }
            else if (GameState.player.stateStep == 1)
            {
              if (GameState.player.stateTimer == 0)
              {
                // Action 18 lunges at speed 1280, hitting at ticks 0 and 2 of step 1, then stops.
                GameState.player.setSpeed(1280);
                hitUnitsInReach(GameState.player.state);
                return;
              }

              if (GameState.player.stateTimer == 1)
                return;
              if (GameState.player.stateTimer == 2)
              {
                hitUnitsInReach(GameState.player.state);
                GameState.player.setSpeed(0);
              }
            }
            else
            {
              if (GameState.player.stateStep == 2)
              {
                GameState.player.setSpeed(0);
                return;
              }
              if (GameState.player.stateStep == 3)
                return;
            }
          }
          else if (GameState.player.state == 21)
          {
            if (GameState.player.animationDone)
            {
              GameState.player.setAction(9, false);
              return;
            }
            if ((GameState.player.stateStep == 3) && 
              (GameState.player.stateTimer == 0))
              hitUnitsInReach(GameState.player.state);
          }
          else if (GameState.player.state == 30)
          {
            if (GameState.player.animationDone)
            {
              GameState.player.setSpeed(0);
              GameState.player.setAction(9, false);
              return;
            }
            if (GameState.player.stateStep != 0) {
              return;
            }
            System.out.println("GameState.player.stateTimer = " + GameState.player.stateTimer);
            // Hit-reaction push-back follows stateTimer: 1 gives 768, 2 gives 512 and 3 gives 256.
            // Any other state resets the action.
            if (GameState.player.stateTimer == 1)
            {
              GameState.player.pushBack(768);
            }
            else if (GameState.player.stateTimer == 2)
            {
              GameState.player.pushBack(512);
            }
            else if (GameState.player.stateTimer == 3)
            {
              GameState.player.pushBack(256);
            }
            else
            {
              GameState.player.setSpeed(0);
            }

          }
          else if (GameState.player.state == 48)
          {
            // Death: after the animation the player is reset and a wipe starts; once the fade is
            // FADE_BLACK, the game-over state is requested.
            if (GameState.player.animationDone)
            {
              GameState.player.setSpeed(0);

              GameState.player.reset();
              if (UiHelper.getFadeType() == UiHelper.FADE_IDLE)
                UiHelper.setFadeType(UiHelper.FADE_WIPE_LEFT);
              if (UiHelper.getFadeType() == UiHelper.FADE_BLACK)
                requestState((byte)9);
            }
            else
            {
              if (GameState.player.stateStep != 0) {
                return;
              }
              System.out.println("GameState.player.stateTimer = " + GameState.player.stateTimer);
              if (GameState.player.stateTimer == 1)
              {
                GameState.player.pushBack(768);
              }
              else if (GameState.player.stateTimer == 2)
              {
                GameState.player.pushBack(512);
              }
              else if (GameState.player.stateTimer == 3)
              {
                GameState.player.pushBack(256);
              }
              else
              {
                // At tick 9 offer 14 is opened, whose reward refills HP and qi.
                if ((GameState.player.stateTimer != 4) && (GameState.player.stateTimer == 9))
                {
                  open(14);
                }

                GameState.player.setSpeed(0);
              }
            }
          }
        } 
      }
    }
    else
    {
      // States 0 and 3 ignore the attack key. A direction key starts movement on screen 6.
      if (heldDir == -1)
      {
        if (GameCanvas.wasKeyPressed(1048576))
        {
          return;
        }
        if ((GameData.debugMode) && (GameCanvas.wasKeyPressed(16)))
        {
          GameState.player.setAction(12, false);
        }
        return;
      }
      // A held direction starts walking: action 6 at WALK_SPEED.
      GameState.player.setDirection(heldDir);
      GameState.player.setAction(6, false);
      GameState.player.setSpeed(Actor.WALK_SPEED);
    }
  }

  // Hits every unit inside the current skill's reach, turning monsters to face away from the player.
  public static void hitUnitsInReach(int attackState)
  {
    // Slot 0 is never scanned. The cast to Monster happens before any type check.
    for (int index = 1; index < 48; index++) {
      if (GameState.units[index].alive) {
        Monster npc = (Monster)GameState.units[index];
        if (npc.isEnemy())
        {
          // State 33 uses a reach of 120 instead of 40.
          if (GameState.player.state == 33) {
            if (!GameState.player.isInArea(GameState.units[index], 120, 15, 120, 15))
              continue;
            // (direction + 4) & 7 turns the victim to the opposite value in the 0 to 7 range: 2
            // becomes 6.
            GameState.units[index].setDirection(GameState.player.getDirection() + 4 & 0x7);
          } else {
            if (!GameState.player.isInArea(GameState.units[index], 40, 15, 40, 20))
              continue;
            GameState.units[index].setDirection(GameState.player.getDirection() + 4 & 0x7);
          }
        }
        else {
          // Of the non-monsters, only type 27 in aiPhase 0 can be hit, and it is not turned.
          if (npc.type != 27)
            continue;
          if ((npc.aiPhase != 0) || (!GameState.player.isInArea(GameState.units[index], 40, 15, 40, 20)))
            continue;
        }
        attackUnit((Monster)GameState.units[index], attackState);
      }
    }
  }

  public static void attackUnit(Monster victim, int attackState)
  {
    // Offset 3 of the victim's 9-entry row is its parry value.
    int parryChance = GameData.monsterStats[(victim.templateId * 9 + 3)];
    int parryRoll = UiHelper.randomInRange(1, 101);
    // A roll below the monster's parry value, reduced by accuracy, is parried. For example, 30 -
    // 10 = 20 parries on rolls under 20. attackState 48 can never be parried.
    parryChance -= accuracy;
    if ((attackState != 48) && (parryRoll < parryChance))
    {
      GameState.spawn(-1, -1, -8, 0, 0, -32752, 0, victim.posX, victim.posY);
      return;
    }

    boolean isCritical = false;

    // A hit effect with a random variant from 1 to 3 spawns on the victim before the damage is
    // known.
    GameState.spawn(-1, -1, 29, (byte)UiHelper.randomInRange(1, 4), 0, -32752, 0, victim.posX, victim.posY);

    victim.flags &= ~0x80;

    // The victim stops moving on every unparried hit.
    victim.setSpeed(0);

    int damage = 0;
    byte monsterId = 0;

    if ((victim.isTargetable()) || (victim.type == 27))
    {
      monsterId = victim.templateId;

      // Crit roll 1 to 100: a critChance of 25 crits on 25 of 100 rolls.
      isCritical = UiHelper.randomInRange(1, 101) <= critChance;

      damage = calcAttackDamage();

      if (isCritical)
      {
        // critMultiplier is in tenths, multiplied before dividing. For example, 50 *
        // 15 / 10 = 75.
        damage = damage * critMultiplier / 10;
      }

      if (isCritical)
        GameState.shakeScreen(8, false);
    }
    if (attackState == 48)
    {
      // attackState 48 replaces any computed damage, including a crit, with 100000.
      damage = 100000;
    }

    // Non-27 victims enter a reaction phase: states 15 and 39 use phase 5, 18 phase 6, and all
    // others phase 7.
    if (victim.type != 27)
    {
      if (attackState == 0xF)
      {
        victim.setAiPhase(5);
        victim.handleCommand(6);
      }
      else if (attackState == 18)
      {
        victim.setAiPhase(6);
        victim.handleCommand(7);
      }
      else if (attackState == 39)
      {
        victim.setAiPhase(5);
        victim.handleCommand(6);
      }
      else
      {
        victim.setAiPhase(7);
        victim.handleCommand(8);
      }

    }

    victim.addHp(-damage);

    // Sound 1 plays on every landed hit.
    playSound(1, false);

    if (lifeStealPercent > 0) {
      // Heals the player by lifeStealPercent percent of the damage dealt. For example, 200 * 10 / 100 =
      // 20 HP.
      GameState.player.addHp(damage * lifeStealPercent / 100);
    }

    // Restarts the victim's health bar display.
    victim.healthBarTimer = 0;

    // The damage number is a spawned unit carrying the damage, marked critical for crits.
    Monster damageNumber = (Monster)GameState.spawn(-1, -1, -2, 
      damage, 0, -32752, 0, victim.posX, victim.posY);
    if (damageNumber != null)
      damageNumber.critical = isCritical;
    if (victim.hp == 0) {
      // Killing type 27 sends the scene back to the recorded last map, area and position instead
      // of dropping loot.
      if (victim.type == 27) {
        GameState.changeMap((byte)25, (byte)3, 
          GameState.tileX, GameState.tileY, 
          GameState.direction, GameState.entryAction, 
          true, (byte)0);
      } else {
        // Loot only comes from kills by attackState 15 or 18.
        if ((attackState == 15) || (attackState == 18)) {
          dropReward(victim);
        } else {
          if (attackState == 39)
          {
            victim.setAiPhase(7);
            victim.handleCommand(8);
          }
        }
      }

      // monsterId stays 0 unless the damage branch above ran, so the exp row comes from monster 0 in
      // that case.
      int expGain = GameData.monsterStats[(monsterId * 9 + 4)];
      // Bonus exp is expBonusPercent percent of the base, truncated. For example, 40 + 40 * 25 / 100 = 50.
      expGain += expGain * expBonusPercent / 100;
      addExp(expGain);
    }
  }

  public static void dropReward(Monster victim)
  {
    byte monsterId = victim.templateId;
    // Roll 0 to 999; with dropRateBonus 0, under 30 tries the offset-7 drop and 30 to 79 the
    // offset-6 drop.
    int chance = UiHelper.randomInRange(0, 1000);

    // The item thresholds rise by 15 per dropRateBonus point. With dropRateBonus 2, rolls under 60 try the
    // offset-7 drop and rolls under 110 try the offset-6 drop.
    if (chance < 30 + dropRateBonus * 15)
    {
      int dropId = GameData.monsterStats[(monsterId * 9 + 7)];

      if (dropId != -1)
        GameState.spawn(-1, -1, -7, 
          dropId, 0, 0, 
          0, victim.posX, victim.posY);
    }
    else if (chance < 80 + dropRateBonus * 15)
    {
      int dropId = GameData.monsterStats[(monsterId * 9 + 6)];

      if (dropId != -1) {
        GameState.spawn(-1, -1, -6, 
          dropId, 0, 0, 
          0, victim.posX, victim.posY);
      }
    }
    
    // Money is rolled separately: under 600 (60%) gives half to all of offset 5, so a value of 40
    // gives 20 to 39.
    if (chance < 600)
    {
      int moneyLimit = GameData.monsterStats[(monsterId * 9 + 5)];
      int moneyGain = UiHelper.randomInRange(moneyLimit >> 1, moneyLimit);
      showToast((byte)0, moneyGain);

      money += moneyGain;
    }

    // The victim's flags are changed before removeUnit takes it out.
    victim.flags |= 0x40;
    victim.flags &= ~2;

    GameState.removeUnit(victim);
  }

  // A monster's attack on the player: either evaded, or the player is knocked back and hurt.
  public static void resolveMonsterAttack(Monster attacker)
  {
    // Player states 48 and 42 cannot be hit at all.
    if ((GameState.player.state == 48) || (GameState.player.state == 42))
    {
      return;
    }

    int monsterHit = GameData.monsterStats[(attacker.templateId * 9 + 2)];
    int dodgeRoll = UiHelper.randomInRange(1, 101);
    int dodgeChance = GameData.dodgeCapPercent + GameData.effectiveSkillLevels[6];

    // The evade chance is the smaller of dodgeCapPercent + effectiveSkillLevels[6] and dodge minus
    // the monster's table value at offset 2. For example, 10 + 5 = 15 against 40 - 30 = 10 gives 10,
    // so the attack is dodged when the roll is 10 or less. If dodge is not above that value, the cap
    // is zero or negative.
    dodgeChance = dodge - monsterHit > dodgeChance ? dodgeChance : dodge - monsterHit;

    if (dodgeRoll <= dodgeChance)
    {
      GameState.spawn(-1, -1, -8, 0, 0, -32752, 0, GameState.player.posX, GameState.player.posY);
    }
    else
    {
      // The player turns opposite to the attacker's facing before the hurt action.
      GameState.player.setDirection(attacker.getDirection() + 4 & 0x7);

      GameState.player.setAction(30, false);

      GameState.spawn(-1, -1, 29, 0, 0, -32752, 0, GameState.player.posX, GameState.player.posY);

      hurtPlayer(attacker.templateId);
    }
  }

  public static void hurtPlayer(int monsterId)
  {
    // While invulnerable is true, hits deal no damage and leave any freeze in place.
    if (invulnerable) {
      return;
    }
    int damage = calcMonsterDamage(monsterId);
    GameState.player.addHp(-damage);

    ((Monster)GameState.player).healthBarTimer = 0;

    GameState.spawn(-1, -1, -3, damage, 0, -32752, 0, GameState.player.posX, GameState.player.posY);

    // Zero or negative HP switches the player to screen 48, which updatePlayer handles as death.
    if (GameState.player.hp <= 0) {
      GameState.player.setAction(48, true);
    }
    // A hit ends any freeze, such as the one from action 42.
    if (GameState.isFrozen()) {
      GameState.setFreeze(false);
    }
  }

  public static void showToast(byte type, int detail)
  {
    // A new toast replaces any toast in progress and restarts its timer.
    messageType = type;
    messageParam = detail;
    messageTimer = 0;
  }

  public static void drawToast(Graphics g)
  {
    // -1 means no message is showing. showToast resets the counter to 0 to start one.
    if (messageTimer == -1) {
      return;
    }

    messageTimer += 1;
    if (messageTimer > 20)
      messageTimer = -1;
    String toastText;
    if (messageType == 0)
    {
      // Type 0 puts the amount between uiLabels 74 and 75. Types 1, 2, 10 and 18 index a name
      // table with messageParam, which must be a valid index.
      toastText = GameData.uiLabels[74] + 
        messageParam + GameData.uiLabels[75];
    } else {
      if (messageType == 1)
      {
        toastText = GameData.uiLabels[74] + 
          GameData.itemNames[messageParam];
      }
      else if (messageType == 2)
      {
        toastText = GameData.uiLabels[74] + 
          GameData.weaponNames[messageParam];
      }
      else if (messageType == 3)
      {
        toastText = "\u5305\u88f9\u5df2\u6ee1";
      }
      else if (messageType == 4)
      {
        toastText = "\u5251\u888b\u5df2\u6ee1";
      }
      else if (messageType == 5)
      {
        toastText = GameData.uiLabels[81];
      }
      else if (messageType == 6)
      {
        toastText = GameData.uiLabels[82];
      }
      else if (messageType == 7)
      {
        toastText = "\u81f3\u5c11\u97005\u9897";
      }
      else if (messageType == 8)
      {
        toastText = "\u5df2\u81f3\u9876\u7ea7";
      }
      else if (messageType == 9)
      {
        toastText = "\u64cd\u4f5c\u6210\u529f";
      }
      else if (messageType == 10)
      {
        toastText = GameData.itemNames[messageParam] + "\u4e0d\u662f\u5b9d\u77f3";
      }
      else if (messageType == 11)
      {
        toastText = "\u65e0\u53ef\u7528\u63d2\u69fd";
      }
      else if (messageType == 12)
      {
        toastText = "\u65e0\u6cd5\u4e22\u5f03";
      }
      else if (messageType == 13)
      {
        toastText = "\u88c5\u5907\u6210\u529f";
      }
      else if (messageType == 14)
      {
        toastText = "\u8be5\u6b66\u5668\u5df2\u88c5\u5907";
      }
      else if (messageType == 15)
      {
        toastText = "\u6253\u9020\u6210\u529f!";
      }
      else if (messageType == 16)
      {
        toastText = "\u5251\u888b\u5df2\u6ee1";
      }
      else if (messageType == 17)
      {
        toastText = "\u8bf7\u5148\u5378\u4e0b\u6b66\u5668";
      }
      else if (messageType == 18)
      {
        toastText = GameData.itemNames[messageParam] + "\u65e0\u6cd5\u8d29\u5356";
      }
      else if (messageType == 19)
      {
        toastText = "\u6c14\u6570\u4e0d\u8db3";
      }
      else if (messageType == 20)
      {
        toastText = "\u4fdd\u5b58\u6210\u529f";
      }
      else if (messageType == 21)
      {
        toastText = "\u91d1\u94b1\u4e0d\u591f";
      }
      else if (messageType == 22)
      {
        toastText = "\u6b64\u5904\u65e0\u6cd5\u4fdd\u5b58";
      }
      else if (messageType == 23)
      {
        toastText = "\u65e0\u5b58\u6863\u6587\u4ef6";
      }
      else if (messageType == 24)
      {
        toastText = "\u5b58\u50a8\u4e2d...";
      }
      else if (messageType == 25)
      {
        toastText = "\u6b64\u5904\u65e0\u6cd5\u56de\u57ce";
      }
      else if (messageType == 26)
      {
        toastText = "\u6b64\u529f\u80fd\u5df2\u7ecf\u5f00\u901a";
      }
      else if (messageType == 27)
      {
        toastText = "\u8bf7\u7528\u624b\u673a\u8fd0\u884c";
      }
      else if (messageType == 28)
      {
        toastText = "\u9009\u62e9\u9576\u5d4c\u7684\u5b9d\u77f3";
      }
      else if (messageType == 29)
        toastText = "\u9009\u62e9\u9576\u5d4c\u7684\u6b66\u5668";
      else
        toastText = GameData.uiLabels[74];
    }
    // The toast is 6 pixels wider than its text and sits 54 pixels above the bottom.
    int toastWidth = UiHelper.defaultFont.stringWidth(toastText) + 6;
    int toastHeight = UiHelper.fontHeight + UiHelper.lineGap;
    int toastX = Screen.width - toastWidth >> 1;
    int toastY = Screen.height - 54;
    UiHelper.drawPanel(g, toastX, toastY, toastWidth, toastHeight);
    g.setClip(0, 0, Screen.width, Screen.height);
    UiHelper.drawOutlinedText(g, toastText, Screen.width >> 1, toastY + (UiHelper.lineGap >> 1), Graphics.TOP | Graphics.HCENTER, 12097640, 5781512, 0);
  }

    public final void drawHud(final Graphics graphics) {
        // Nothing is drawn while GameState.eventState is not 0.
        if (GameState.eventState != 0) {
            return;
        }
        if (XMessage.combatArea != 0) {
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawImage(XMessage.uiImages[7], 0, 0, Graphics.TOP | Graphics.LEFT);
            // Bars are scaled to 57 px through a per-mille step. For example, gauge 30 of 60 gives
            // 30000/60 = 500, 500*57/1000 = 28 px. player maxHp, roleMaxQi and getExpForNextLevel() must
            // be nonzero here, or the division throws ArithmeticException.
            drawClipped(graphics, XMessage.hudBarImage, 34, 14, 0, 0, GameState.player.hp * 1000 / GameState.player.maxHp * 57 / 1000, 6);
            drawClipped(graphics, XMessage.hudBarImage, 34, 24, 0, 6, XMessage.roleQi * 1000 / XMessage.roleMaxQi * 57 / 1000, 6);
            final int nextLevelExp = getExpForNextLevel();
            drawClipped(graphics, XMessage.hudBarImage, 34, 34, 0, 12, XMessage.experience * 1000 / nextLevelExp * 57 / 1000, 6);
            drawUpperText(graphics, 32, 4, "lv");
            drawSmallString(graphics, 53, 5, String.valueOf(XMessage.level), 1, 0);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            graphics.drawImage(XMessage.shortcutImage, Screen.width, Screen.height, Graphics.BOTTOM | Graphics.RIGHT);
            // Skill slots with their cooldown overlays and key labels
            for (int i = 0; i < 4; ++i) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                // Slots run from the right edge in 23-pixel steps: slot 0 at x 217, slot 3 at x
                // 148.
                final int skillX = Screen.width - 23 * (i + 1);
                final int skillY = Screen.height - 22;
                graphics.setColor(13539906);
                // Slots 3 and 2, skills 0 and 1, always show their icons; slots 1 and 0 only once
                // skills 2 and 3 are learned.
                if (i == 3) {
                    drawClipped(graphics, XMessage.skillIcons, skillX + 1, skillY - 1, 0, 0, 22, 22);
                }
                else if (i == 2) {
                    drawClipped(graphics, XMessage.skillIcons, skillX + 1, skillY - 1, 22, 0, 22, 22);
                }
                else if (i == 1) {
                    if (GameData.skillLevels[2] > 0) {
                        drawClipped(graphics, XMessage.skillIcons, skillX + 1, skillY - 1, 44, 0, 22, 22);
                    }
                }
                else if (i == 0 && GameData.skillLevels[3] > 0) {
                    drawClipped(graphics, XMessage.skillIcons, skillX + 1, skillY - 1, 66, 0, 22, 22);
                }
                // Slot i shows skill 3 - i, so the rightmost slot (i = 0) is skill 3. In
                // skillTimers, -1 means ready and any other value counts elapsed ticks.
                if (GameData.skillLevels[3 - i] > 0) {
                    if (XMessage.skillTimers[3 - i] != -1) {
                        // The cooldown advances once per HUD draw, and only while menuTab is 20
                        // and dialogOpen is clear. Once the count passes the skill's cooldown, the
                        // slot returns to -1.
                        if (XMessage.menuTab == 20 && !XMessage.dialogOpen) {
                            ++XMessage.skillTimers[3 - i];
                        }
                        if (XMessage.skillTimers[3 - i] > GameData.skillCooldowns[3 - i]) {
                            XMessage.skillTimers[3 - i] = -1;
                        }
                        else {
                            // The overlay covers the remaining fraction from the top: timer 30 of
                            // cooldown 120 sweeps 270 degrees.
                            final int sweepAngle = 360 - 360 * XMessage.skillTimers[3 - i] / GameData.skillCooldowns[3 - i];
                            graphics.setColor(0);
                            graphics.setClip(skillX + 1, skillY + 1, 22, 22);
                            graphics.fillArc(skillX - 4, skillY - 4, 32, 32, 90, sweepAngle);
                        }
                    }
                }
                // Slot 3, showing skill 0, is labelled 1; slot 0, showing skill 3, is labelled 9.
                if (i == 3) {
                    drawSmallString(graphics, skillX + 15, skillY + 15, "1", 1, 0);
                }
                else if (i == 2) {
                    drawSmallString(graphics, skillX + 15, skillY + 15, "3", 1, 0);
                }
                else if (i == 1) {
                    drawSmallString(graphics, skillX + 15, skillY + 15, "7", 1, 0);
                }
                else {
                    if (i != 0) {
                        continue;
                    }
                    drawSmallString(graphics, skillX + 15, skillY + 15, "9", 1, 0);
                }
            }
            // Equipped item slots with their remaining counts
            for (int j = 0; j < 2; ++j) {
                graphics.setClip(0, 0, Screen.width, Screen.height);
                // Quick slots sit left of the skill slots: j 0 at x 130 shows quickSlots[1], j 1
                // at x 113 shows quickSlots[0].
                final int quickX = Screen.width - 92 - 17 * (j + 1) - 1;
                final int quickY = Screen.height - 17;
                graphics.setColor(13539906);
                if (XMessage.quickSlots[1 - j] != -1) {
                    drawClipped(graphics, XMessage.buttonIcons[5], quickX, quickY, (XMessage.quickSlots[1 - j] - 30) * 16, 0, 16, 16);
                }
                drawIconStrip(graphics, 85 - j, 1, quickX + 7, quickY + 6);
                final int bagSlot = XMessage.itemBag.indexOf(XMessage.quickSlots[1 - j]);
                if (bagSlot != -1) {
                    // The count is read from itemBag each frame, so it drops as the item is used.
                    drawSmallString(graphics, quickX + 1, quickY + 1, String.valueOf(XMessage.itemBag.getItemCount(bagSlot)), 1, 0);
                }
            }
        }
    }
    
    // Draws a bar track and a thumb sized by visible/total, positioned by offset
    public static void drawScrollBar(final Graphics graphics, final int x, final int y, final int width, int height, final int visibleLines, int totalLines, final int firstLine) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(8997198);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(14001480);
        // Two pixels are kept for the border; the guard below avoids dividing by zero for empty
        // text.
        height -= 2;
        if (totalLines <= 0) {
            totalLines = 1;
        }
        int thumbHeight;
        // The thumb is visible / total of the inner height, and never taller than the track.
        if ((thumbHeight = visibleLines * height / totalLines) > height) {
            thumbHeight = height;
        }
        int thumbStep = 0;
        int thumbRemainder = 0;
        if (visibleLines < totalLines) {
            // The per-offset step is in 10-bit fixed point. The truncated remainder thumbRemainder is added
            // only at the final offset, so the thumb then touches the bottom. For example, inner
            // 50, visible 5, total 20 gives a 12 px thumb and a step of 2594. At offset 15 that is
            // 37 + 1 = 38, and 38 + 12 = 50.
            thumbStep = (height - thumbHeight << 10) / (totalLines - visibleLines);
            thumbRemainder = height - thumbHeight - ((thumbStep * (totalLines - visibleLines)) >> 10);
        }
        if (firstLine + visibleLines < totalLines) {
            thumbRemainder = 0;
        }
        graphics.fillRect(x + 1, y + 1 + ((thumbStep * firstLine) >> 10) + thumbRemainder, width - 2, thumbHeight);
    }
    
    public static void drawText(final Graphics graphics, final String line, final int x, final int y) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        GameCanvas.drawColoredText(graphics, line, x, y, 0, true);
    }
    
    public static void drawDigits(final Graphics graphics, final int midX, final int baseY, int number, final int variant) {
        // Cells are 13 pixels tall with their bottom edge at baseY and are placed 14 apart.
        final int cellTop = baseY - 13;
        final int length = String.valueOf(number).length();
        // The last digit is placed so the number centres on midX: 3 digits at 100 start at (200 -
        // 14 + 28) >> 1 = 107, then 93 and 79.
        int cellX = (midX << 1) - 14 + 14 * (length - 1) >> 1;
        // Digits are drawn right to left from the digit sprite strip
        for (int i = length - 1; i >= 0; --i) {
            final int digitIndex = number % 10;
            // Negative numbers give negative remainders, whose digits are skipped.
            if (digitIndex >= 0) {
                graphics.setClip(cellX, cellTop, 13, 13);
                // Column digitIndex selects the digit and row variant selects the strip row, each cell 13
                // px.
                graphics.drawImage(XMessage.uiImages[10], cellX - digitIndex * 13, cellTop - variant * 13, Graphics.TOP | Graphics.LEFT);
            }
            cellX -= 14;
            number /= 10;
        }
    }
    
    public static void drawSmallString(final Graphics graphics, final int x, final int y, final String chars, final int align, final int variant) {
        final int length = chars.length();
        int startX;
        // Alignment: -1 right-aligns the string ending at x, 0 centres it on x, and anything else
        // left-aligns it at x. For example, centring "123" on 100 puts the glyphs at 104, 96 and
        // 88.
        if (align == -1) {
            startX = x - 8;
        }
        else if (align == 0) {
            startX = (x << 1) - 8 + 8 * (length - 1) >> 1;
        }
        else {
            startX = x + 8 * (length - 1);
        }
        int glyphIndex;
        for (int i = length - 1; i >= 0; --i, startX -= 8) {
            final char ch = chars.charAt(i);
            if (ch == '/') {
                glyphIndex = 10;
            }
            else if (ch == '*') {
                glyphIndex = 11;
            }
            else if (ch == '+') {
                glyphIndex = 12;
            }
            else if (ch == '-') {
                glyphIndex = 13;
            }
            else if (ch == ' ') {
                glyphIndex = -1;
            }
            else {
                // Other characters are indexed from '0'; anything below '0' gives a negative index
                // and is skipped like the space.
                glyphIndex = ch - 48;
            }
            if (glyphIndex >= 0) {
                graphics.setClip(startX, y, 7, 7);
                // The glyph strip holds digits 0-9, then '/', '*', '+', '-' in columns 10-13. Row
                // variant picks the strip row, 7 px each.
                graphics.drawImage(XMessage.uiImages[2], startX - glyphIndex * 7, y - variant * 7, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    public static void drawUpperText(final Graphics graphics, final int x, final int y, final String chars) {
        final int length = chars.length();
        final String upperCase = chars.toUpperCase();
        int cellX = x;
        for (int i = 0; i < length; i++) {
            // Letters are 8-pixel cells counted from 'A', so "lv" draws cells 11 and 21.
            final int letterIndex = upperCase.charAt(i) - 65;
            graphics.setClip(cellX, y, 8, 8);
            graphics.drawImage(XMessage.uiImages[3], cellX - letterIndex * 8, y, Graphics.TOP | Graphics.LEFT);
            cellX += 8;
        }
    }
    
    public static void loadGameOver() {
        try {
            XMessage.gameOverImage = ImageLoader.load("gameover" + Screen.imageSuffix, Screen.packedResources, 0, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void unloadGameOver() {
        XMessage.gameOverImage = null;
    }
    
    public static void handleGameOverInput() {
        if (GameCanvas.isAnyKeyPressed()) {
            requestState((byte)2);
        }
    }
    
    public static void drawGameOver(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        if (XMessage.gameOverImage != null) {
            // The image is centred; the shift applies after the subtraction.
            graphics.drawImage(XMessage.gameOverImage, Screen.width - XMessage.gameOverImage.getWidth() >> 1, Screen.height - XMessage.gameOverImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            XMessage.gameOverImage.getHeight();
        }
        else {
            final String fallbackText = GameData.uiLabels[87];
            UiHelper.drawOutlinedText(graphics, fallbackText, Screen.width >> 1, Screen.height - UiHelper.fontHeight >> 1, Graphics.TOP | Graphics.HCENTER, 16711680, 16777215, 0);
        }
        // Only the back hint is shown; any key leaves this state.
        drawHints(graphics, -1, 1, false);
    }
    
    public static void showEndingText() {
        final String endingText = GameData.uiLabels[85];
        // drawTextLines reads UiHelper.lastLines, which this wrap call is relied on to fill.
        UiHelper.wrapText(endingText, null, Screen.width - 10);
    }
    
    public static void drawTextLines(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        graphics.setColor(16777215);
        // The block is centred vertically: 5 lines on 18-pixel rows on a 320-pixel screen start at
        // (320 - 90) >> 1 = 115.
        int lineY = Screen.height - UiHelper.lastLines.length * (UiHelper.fontHeight + UiHelper.lineGap) >> 1;
        for (int i = 0; i < UiHelper.lastLines.length; ++i) {
            int rowY = lineY;
            graphics.drawString(UiHelper.lastLines[i], Screen.width >> 1, rowY, Graphics.TOP | Graphics.HCENTER);
            lineY += UiHelper.fontHeight + UiHelper.lineGap;
        }
        drawHints(graphics, -1, 1, false);
    }
    
    public static void showMessages(final String firstText, final String secondText) {
        XMessage.dialogType = 0;
        // The second text switches the dialog to dialogType 1. Both texts wrap to 190 px less the
        // margin.
        if (secondText != null) {
            XMessage.dialogType = 1;
        }
        if (firstText != null) {
            UiHelper.wrapText(firstText, null, 190 - UiHelper.wideCharWidth);
        }
        if (secondText != null) {
            UiHelper.wrapText(secondText, null, 190 - UiHelper.wideCharWidth);
        }
        openDialog();
    }
    
    public static void openSmithy() {
        // Dialog 7 is the smithy with three rows, hence menuRowMax 2.
        XMessage.dialogType = 7;
        openDialog();
    }
    
    public static void openShop() {
        // Dialog 14 is the shop, with buy and sell rows.
        XMessage.dialogType = 14;
        openDialog();
    }
    
    public static void openDialog() {
        // dialogOpen is set on every call. Only the dialogType 20 branch can clear it again.
        XMessage.dialogOpen = true;
        if (XMessage.dialogType == 2) {
            final int selectedId = XMessage.itemBag.getItemId(XMessage.bagIndex);
            // Item ids up to 29 give menuRowMax 1, ids 30-37 give menuRowMax 2, and any other id gives
            // 0.
            if (selectedId <= 29) {
                XMessage.menuRowMax = 1;
            }
            else if (selectedId >= 30 && selectedId <= 37) {
                XMessage.menuRowMax = 2;
            }
            else {
                XMessage.menuRowMax = 0;
            }
        }
        else if (XMessage.dialogType == 4) {
            XMessage.menuRowMax = 1;
        }
        else if (XMessage.dialogType == 7) {
            XMessage.menuRowMax = 2;
        }
        else if (XMessage.dialogType == 14) {
            XMessage.menuRowMax = 1;
        }
        else if (XMessage.dialogType == 20) {
            // menuRowMax becomes 0 only when a bonus point is left, the skill is at level 8 or below,
            // and the player's level reaches the unlock level for its next step. Otherwise menuRowMax
            // keeps its value and dialogOpen is cleared.
            if (XMessage.skillPoints > 0 && GameData.skillLevels[XMessage.skillIndex] <= 8 && GameData.skillLevelRequirements[XMessage.skillIndex][GameData.skillLevels[XMessage.skillIndex]] <= XMessage.level) {
                XMessage.menuRowMax = 0;
            }
            else {
                XMessage.dialogOpen = false;
            }
        }
    }
    
    public static void closeDialog() {
        // The cursor is cleared too, so the next popup starts at row 0.
        XMessage.menuRowMax = 0;
        XMessage.menuRow = 0;
        XMessage.dialogOpen = false;
    }

    /**
     * This resets the item-grid cursor. Clearing bagFocused stops key handling in the item-list
     * states until they set it again.
     */
    public static void resetItemSelection(){
        itemDetailHidden=true;
        bagIndex=0;
        bagColumn=0;
        bagFocused=false;
    }
    /**
     * This resets the sword-list cursor. Clearing equipmentFocused makes the sword-list states return
     * before reading keys.
     */
    public static void resetSwordSelection(){
        equipmentIndex=0;
        equipmentColumn=0;
        equipmentFocused=false;
        equipDetailHidden=true;
    }

    // Handles key input for the currently open menu state.
    public final void updateDialog(){
        // Counts every frame spent in a popup.
        frameCounter=frameCounter+1;
        if(dialogType==2){
            if(isCancelPressed()){
                closeDialog();
            }else if(wasKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(wasKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>menuRowMax){
                    menuRow=menuRowMax;
                }
            }else{
                int n=0,selectedItem=0;

                selectedItem=itemBag.getItemId(bagIndex);
                // Ids 0 to 17: row 0 combines five into the next item, row 1 discards.
                if(selectedItem<=17){
                    if(isSelectPressed()){
                        if(menuRow==0){
                            // five of a kind are combined into the next item
                            if(itemBag.getItemCount(bagIndex)>=5){
                                // Adding the result before removing the five means that if the add
                                // fails, the five stay in the bag. The result id is selectedItem+6, so five
                                // of id 4 give one of id 10.
                                if(itemBag.add(selectedItem+6)){
                                    // Exactly five units are removed, one call at a time.
                                    while(n<5){
                                        itemBag.remove(selectedItem);
                                        n=n+1;
                                    }
                                    showToast((byte)1,selectedItem+6);
                                    closeDialog();
                                }else{
                                    showToast((byte)3,1);
                                    closeDialog();
                                }
                            }else{
                                // With fewer than five, toast 7 shows and the popup stays open.
                                showToast((byte)7,selectedItem+6);
                            }
                        }else if(menuRow==1){
                            closeDialog();
                            // openDialog has no branch for kind 3, so the menuRowMax and menuRow
                            // set after it stay in force.
                            dialogType=3;
                            openDialog();
                            // The quantity selector in state 3 starts at the whole stack and wraps
                            // between 1 and menuRowMax.
                            menuRowMax=itemBag.getItemCount(bagIndex);
                            menuRow=menuRowMax;
                        }
                    }
                }else if(selectedItem>=18&&selectedItem<=29){ 
                    if(isSelectPressed()){
                        if(menuRow==0){ 
                            // Ids 18 to 29 cannot be combined further; row 0 only shows toast 8.
                            showToast((byte)8,selectedItem+6);
                            closeDialog();
                        }else if(menuRow==1){ 
                            closeDialog();
                            dialogType=3;
                            openDialog();
                            menuRowMax=itemBag.getItemCount(bagIndex);
                            menuRow=menuRowMax;
                        }
                    }
                }else if(selectedItem>=30&&selectedItem<=37){
				    if(isSelectPressed()){
					    // Ids 30 to 37: row 0 uses one, row 1 discards, and row 2 binds the item
					    // to a quick key through dialog 21.
					    if(menuRow==1){    

                            closeDialog();
							dialogType=3;
							openDialog();
                            menuRowMax=itemBag.getItemCount(bagIndex);
                            menuRow=menuRowMax;
						}else if(menuRow==0){   
                            closeDialog();
							applyItem(selectedItem);
							// One unit leaves the bag whatever applyItem returned.
							itemBag.remove(selectedItem);
							showItemDescription(panelWidth-20);

						}else{
                            closeDialog();
							dialogType=21;
						    openDialog();
                            menuRowMax=1;
                            menuRow=0;
						}
					}
				}else{
                    // Other ids have one row and go straight to discarding.
                    if(isSelectPressed()){
                        closeDialog();
                        dialogType=3;
                        openDialog();
                        menuRowMax=itemBag.getItemCount(bagIndex);
                        menuRow=menuRowMax;
                    }
                }
            }
        }else if(dialogType==3){ 
            // Dialog 3 chooses how many to discard.
            int selectedItem=itemBag.getItemId(bagIndex);
            if(isCancelPressed()){
                closeDialog();
            }else if(wasKeyPressed(4)){
                // Left and right wrap between 1 and menuRowMax.
                menuRow=menuRow-1;
                if(menuRow<1){
                    menuRow=menuRowMax;
                }
            }else if(wasKeyPressed(8)){
                menuRow=menuRow+1;
                if(menuRow>menuRowMax){
                    menuRow=1;
                }
            }else if(isSelectPressed()){
                // menuTab chooses what state 3 discards: menuRow copies of the current item, or
                // the sword at equipmentIndex.
                if(menuTab==1){
                    for(int n=0;n<menuRow;n=n+1){
                        itemBag.remove(selectedItem);
                    }
					showItemDescription(panelWidth-20);
                }else if(menuTab==2){
                    swords.removeElementAt(equipmentIndex);
					showEquipmentDetail(panelWidth-20);
                }
                showToast((byte)9,0);
                closeDialog();
            }
        }else if(dialogType==4){ 
            // Dialog 4 is the sword popup: row 0 equips, row 1 discards.
            if(isCancelPressed()){
                closeDialog();
            }else if(wasKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(wasKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>menuRowMax){
                    menuRow=menuRowMax;
                }
            }else if(isSelectPressed()){
                if(menuRow==1){
                    // The equipped sword cannot be discarded; toast 12 shows instead.
                    if(equipmentIndex==0){
						showToast((byte)12,0);
                    }else{
						closeDialog();
						dialogType=3;
						openDialog();
						// A sword discard always removes exactly one sword.
						menuRowMax=1;
						menuRow=menuRowMax;
                    }
                }else if(menuRow==0){
					if(equipmentIndex==0){
						showToast((byte)14,0);
						closeDialog();
					}else{
					    // move the chosen sword to the first slot
					    Unit temp =(Unit)swords.elementAt(0);
					    Unit temp1=(Unit)swords.elementAt(equipmentIndex);
					    swords.setElementAt(temp1,0);
					    swords.setElementAt(temp,equipmentIndex);
						// After the swap the chosen sword sits at index 0. Resetting equipmentIndex
						// to 0 makes the image load below use that sword. An id of 4 loads
						// "s5.png", which is always cached under the key "s5".
						equipmentIndex=0;
						equipmentColumn=0;
						showEquipmentDetail(panelWidth-20);
						closeDialog();
						showToast((byte)13,0);
						swordImage= null;
						swordImage=ImageLoader.load("s"+(((Unit)swords.elementAt(equipmentIndex)).typeId+1)+".png",Screen.packedResources,0,0);
						ResourceCache.put("s5",swordImage);
					    recalcStats();
					}
                }
            }
        }else if(dialogType==7){ 
            // Dialog 7 rows: 0 forge a sword, 1 sell swords, 2 socket gems.
            if(isCancelPressed()){
                closeDialog();
            }else if(wasKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(wasKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>menuRowMax){
                    menuRow=menuRowMax;
                }
            }else if(isSelectPressed()){
                if(menuRow==2){
                    // Row 2 opens the bag in dialog 8 to pick a gem.
                    dialogType=8;
                    bagFocused=true;
                    bagIndex=0;
					showItemDescription(panelWidth-20);
					showToast((byte)28,1);
                }else if(menuRow==0){
                    setMessage("\u6253\u9020\u7cfb\u7edf\u4ecb\u7ecd:|\u672c\u6e38\u620f\u5171\u670945\u79cd\u5251,\u6570\u5341\u4e07\u79cd\u968f\u673a\u5c5e\u6027,\u6240\u6709\u6b66\u5668\u90fd\u6ca1\u6709\u7b49\u7ea7\u9650\u5236,1\u7ea7\u4eba\u7269\u4e5f\u53ef\u4ee5\u88c5\u5907\u6700\u5f3a\u6b66\u5668,\u5305\u62ec\u4e2d\u56fd\u53e4\u4ee3\u540d\u5251\u795e\u9f9f,\u8d64\u9704,\u767d\u8679\u7b49\u3002|\u6253\u9020\u8d39\u752830000\u91d1,\u968f\u673a\u6253\u9020\u4e00\u4ef6\u7d2b\u8272\u6b66\u5668\u3002|\u662f\u5426\u8981\u78b0\u78b0\u8fd0\u6c14?",panelWidth-20);
                    dialogType=11;
                }else if(menuRow==1){
                    // Row 1 opens the sword list in dialog 12 for selling.
                    dialogType=12;
                    equipmentIndex=0;
                    equipmentFocused=true;
					showEquipmentDetail(panelWidth-20);
                }
            }
        }else if(dialogType==8){ 
            // Cancel goes back to the smithy with row 2 selected.
            if(isCancelPressed()){
                resetItemSelection();

				clearMessage();
                dialogType=7;
                menuRow=2;
            }else if(bagFocused){
			    scrollMessage();
                if(wasKeyPressed(8)){ 
                    if(bagIndex<GameData.itemBagCapacity-1){
                        bagIndex=bagIndex+1;
						showItemDescription(panelWidth-20);
                        // bagColumn is the on-screen column, clamped to 0..6, while
                        // bagIndex runs over the whole bag.
                        if(bagColumn>=6){
                            bagColumn=6;
                        }else{
                            bagColumn=bagColumn+1;
                        }
                    }
                }else if(wasKeyPressed(4)){ 
                    if(bagIndex>0){
                        bagIndex=bagIndex-1;
						showItemDescription(panelWidth-20);
                        if(bagColumn<=0){
                            bagColumn=0;
                        }else{
                            bagColumn=bagColumn-1;
                        }
                    }
                }else if(isSelectPressed()){

                    if(itemBag.getItemId(bagIndex)!=127){
					    // Only ids up to 29 can be socketed. The id is kept in pendingGem for
					    // states 9 and 10.
					    if(itemBag.getItemId(bagIndex)<=29){   
						    pendingGem=itemBag.getItemId(bagIndex);
							clearMessage();

							dialogType=9;
							equipmentFocused=true;
							equipmentIndex=0;    
							showEquipmentDetail(panelWidth-20);
							showToast((byte)29,1);
						}else{
							showToast((byte)10,itemBag.getItemId(bagIndex));
						}
                    }
                }
            }
        }else if(dialogType==9){ 
            // Cancel does not return here. resetSwordSelection clears equipmentFocused, and the equipmentFocused
            // check below then ends the call.
            if(isCancelPressed()){
                dialogType=8;
				resetSwordSelection();
                clearMessage();
                    showItemDescription(panelWidth-20);
            }
			if(equipmentFocused){
				scrollMessage();
			}else{
				return;
			}
            if(wasKeyPressed(8)){
                // equipmentIndex may move past the last sword, up to swordBagCapacity-1. Confirm below
                // checks swords.size(), so empty positions do nothing.
                if(equipmentIndex<GameData.swordBagCapacity-1){
                    equipmentIndex=equipmentIndex+1;
					showEquipmentDetail(panelWidth-20);
                    // equipmentColumn is the visible row, clamped to 0..4, while equipmentIndex is the
                    // absolute index. With equipmentIndex 7 and equipmentColumn 4, the list shows from
                    // index 3.
                    if(equipmentColumn>=4){
						equipmentColumn=4;
					}else{
						equipmentColumn=equipmentColumn+1;
					}
                }
            }else if(wasKeyPressed(4)){
                if(equipmentIndex>0){
                    equipmentIndex=equipmentIndex-1;
					showEquipmentDetail(panelWidth-20);
                    if(equipmentColumn<=0){
						equipmentColumn=0;
					}else{
						equipmentColumn=equipmentColumn-1;
					}
                }
            }else if(isSelectPressed()){
			    boolean hasFreeHole=false;
                // The sword must have a free hole before the price confirmation in dialog 10
                // opens.
                if(equipmentIndex<swords.size()){
                    Unit temp=(Unit)swords.elementAt(equipmentIndex);
					for(int i=0;i<temp.socketCount;i++){
                        if(temp.slots[i]==-1){
						    hasFreeHole=true;
							dialogType=10;
							break;
						}
					}
                }
				if(!hasFreeHole){    
                    showToast((byte)11,0);
				}
            }
        }else if(dialogType==10){     
            if(isCancelPressed()){
                dialogType=9;
            }else if(isSelectPressed()){
                // The price is column 0 of the gem's itemStats row, and money must cover it.
                if(money<GameData.itemStats[pendingGem][0]){
                    showToast((byte)21,0);
                }else{
				    Unit temp=(Unit)swords.elementAt(equipmentIndex);
					// The first free hole takes the gem; the loop returns right after filling it,
					// so only one hole is used.
					for(int i=0;i<temp.socketCount;i++){
                        if(temp.slots[i]==-1){
                            temp.slots[i]=(byte)pendingGem;
							// Only one unit of the gem leaves the bag.
							itemBag.remove(pendingGem);
						    resetItemSelection();
							resetSwordSelection();

							clearMessage();
							recalcStats();
							dialogType=7;
							menuRow=2;
							showToast((byte)9,0);
							// pendingGem is not cleared by resetItemSelection or
							// resetSwordSelection, so this still charges the price of the item
							// just socketed. The charge comes last, after the slot is filled and
							// the item removed.
							money=money-GameData.itemStats[pendingGem][0];
							return;
						}
					}
                }
            }
        }else if(dialogType==11){
			scrollMessage();
            if(isCancelPressed()){
                dialogType=7;
            }else if(isSelectPressed()){
			    // Forging costs 30000; without that money, toast 21 shows and offer 11 opens.
			    if(money<30000){
					    showToast((byte)21,1);
						open(11);
						dialogType=7;
					return;
				}
                if(swords.size()<GameData.swordBagCapacity){

					Unit temp=new Unit();
					// The new sword's id is drawn from the range 3..13.
					temp.configure((byte)UiHelper.randomInRange(3,14),(byte)2);
					swords.addElement(temp);

					money=money-30000;
					// A forged sword is saved at once.
					saveProgress();
					showToast((byte)15,temp.typeId);
					dialogType=7;
					return;
                }
				// A full sword bag refuses the forge with toast 16.
				showToast((byte)16,0);
                dialogType=7;
            }
        }else if(dialogType==12){ 
            if(isCancelPressed()){
                // As in state 9, cancel falls through and relies on equipmentFocused being false to return
                // before any key handling.
                dialogType=7;
				menuRow=1;
				resetSwordSelection();
                clearMessage();
            }

			if(equipmentFocused){
				scrollMessage();
			}else{
				return;
			}
            if(wasKeyPressed(8)){
                if(equipmentIndex<GameData.swordBagCapacity-1){
                    equipmentIndex=equipmentIndex+1;
					showEquipmentDetail(panelWidth-20);
                    if(equipmentColumn>=4){
						equipmentColumn=4;
					}else{
						equipmentColumn=equipmentColumn+1;
					}
                }
            }else if(wasKeyPressed(4)){
                if(equipmentIndex>0){
                    equipmentIndex=equipmentIndex-1;
					showEquipmentDetail(panelWidth-20);
                     if(equipmentColumn<=0){
						equipmentColumn=0;
					}else{
						equipmentColumn=equipmentColumn-1;
					}
                }
            }else if(isSelectPressed()){
                if(equipmentIndex<swords.size()){
				    // The equipped sword cannot be sold; toast 17 shows instead.
				    if(equipmentIndex==0){
					    showToast((byte)17,0);
					}else{
                        dialogType=13;
					}
                }
            }
        }else if(dialogType==13){
            if(isCancelPressed()){
                dialogType=12;
            }else if(isSelectPressed()){
                // Selling adds the sword's full stored price, then removes it and refreshes the
                // detail for whichever sword now sits at that index.
                money=money+((Unit)swords.elementAt(equipmentIndex)).price;

                swords.removeElementAt(equipmentIndex);
                showEquipmentDetail(panelWidth-20);
                dialogType=12;
				showToast((byte)9,0);
            }
        }else if(dialogType==14){ 
            if(isCancelPressed()){
                closeDialog();
            }else if(wasKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(wasKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>menuRowMax){
                    menuRow=menuRowMax;
                }
            }else if(isSelectPressed()){
                // Row 0 opens the shop list, row 1 the player's bag for selling.
                if(menuRow==0){ 
                    dialogType=15;
					showShopDescription(panelWidth-20);
                }else if(menuRow==1){
                    dialogType=16;
					showItemDescription(panelWidth-20);
                }

                // bagFocused and bagIndex are set for both rows, so the entered list starts at
                // its first entry with input enabled.
                bagFocused=true;
                bagIndex=0;
            }
        }else if(dialogType==15){ 
            if(isCancelPressed()){
                dialogType=14;
                menuRow=0;
                menuRowMax=1;
                resetItemSelection();

				clearMessage();
            }else if(bagFocused){
			    scrollMessage();
                if(wasKeyPressed(8)){
                    // The shop lists exactly 8 entries, matching the 8-entry shopStock.
                    if(bagIndex<7){
                        bagIndex=bagIndex+1;
						showShopDescription(panelWidth-20);
                        if(bagColumn>=6){
                            bagColumn=6;
                        }else{
                            bagColumn=bagColumn+1;
                        }
                    }
                }else if(wasKeyPressed(4)){
                    if(bagIndex>0){
                        bagIndex=bagIndex-1;
						showShopDescription(panelWidth-20);
                        if(bagColumn<=0){
                             bagColumn=0;
                        }else{
                            bagColumn=bagColumn-1;
                        }
                    }
                }else if(isSelectPressed()){ 
                    int temp=0;
                    if(shopStock.getItemId(bagIndex)!=127){
					    // If the item already has a stack, the quantity is capped so the stack
					    // stays at 99 or below. Holding 40 allows buying up to 59; a full stack
					    // is refused like a full bag.
					    if(!itemBag.canAdd(shopStock.getItemId(bagIndex))){
					        showToast((byte)3,1);
					    }else if((temp=itemBag.indexOf(shopStock.getItemId(bagIndex)))!=-1){ 
                            dialogType=17;
                            menuRow=1;
                            menuRowMax=99-itemBag.getItemCount(temp);
                        }else{
                            // A new stack needs a free bag position. GameData.itemBagCapacity is used as
                            // the bag's position limit here and in the cursor ranges.
                            if(itemBag.size()<GameData.itemBagCapacity){
                                dialogType=17;
                                menuRow=1;
                                // A new stack can take up to 99 units.
                                menuRowMax=99;
                            }else{
                                showToast((byte)3,1);
							}
                        }
                    }
                }
            }

        }else if(dialogType==16){ 
            if(isCancelPressed()){
                dialogType=14;
                menuRow=1;
                menuRowMax=1;
                resetItemSelection();
				clearMessage();
            }else if(bagFocused){
			    scrollMessage();
                if(wasKeyPressed(8)){
                    // Selling walks the whole bag.
                    if(bagIndex<GameData.itemBagCapacity-1){
                        bagIndex=bagIndex+1;
                        showItemDescription(panelWidth-20);
                        if(bagColumn>=6){
                            bagColumn=6;
                        }else{
                            bagColumn=bagColumn+1;
                        }
                    }
                }else if(wasKeyPressed(4)){
                    if(bagIndex>0){
                        bagIndex=bagIndex-1;
                        showItemDescription(panelWidth-20);
                        if(bagColumn<=0){
                            bagColumn=0;
                        }else{
                            bagColumn=bagColumn-1;
                        }
                    }
                }else if(isSelectPressed()){

                    if(itemBag.getItemId(bagIndex)!=127){
                        // Ids 38 and above cannot be sold; toast 18 shows instead.
                        if(itemBag.getItemId(bagIndex)<38){
                            dialogType=18;
                            // The sale quantity starts at the whole stack.
                            menuRow=itemBag.getItemCount(bagIndex);
                            menuRowMax=itemBag.getItemCount(bagIndex);
                        }else{

                           showToast((byte)18,itemBag.getItemId(bagIndex));
                        }
                    }
                }
            }

        }else if(dialogType==17 || dialogType==18){
            if(isCancelPressed()){
                if(dialogType==17){
                    dialogType=15;
                }else{
                    dialogType=16;
                }
            }else if(wasKeyPressed(4)){
                menuRow=menuRow-1;
                if(menuRow<1){
                    menuRow=menuRowMax;
                }
            }else if(wasKeyPressed(8)){
                menuRow=menuRow+1;
                if(menuRow>menuRowMax){
                    menuRow=1;
                }
            }else if(isSelectPressed()){
                if(dialogType==17){
                    // buying costs twice the item's table price
                    if(money<GameData.itemStats[shopStock.getItemId(bagIndex)][0]*2*menuRow){
                        showToast((byte)21,1);
                    }else{
					    for(int n=0;n<menuRow;n++){
						    // Units are added one call at a time.
						    itemBag.add(shopStock.getItemId(bagIndex));
						}
                        money=money-GameData.itemStats[shopStock.getItemId(bagIndex)][0]*2*menuRow;
						showShopDescription(panelWidth-20);

                        dialogType=15;

						showToast((byte)9,0);
                    }
                }else{

                    for(int n=0;n<menuRow;n++){
                        // Selling pays the table price per unit, half the buying price. Each pass
                        // removes one unit of the item at bagIndex.
                        money=money+GameData.itemStats[itemBag.getItemId(bagIndex)][0];
                        itemBag.remove(itemBag.getItemId(bagIndex));
                    }

                    showItemDescription(panelWidth-20);

                    dialogType=16;
					showToast((byte)9,0);
                }
            }
        }else if(dialogType==19){
            if(isCancelPressed()){
                closeDialog();
            }else if(isSelectPressed()){
                // attrDone closes attribute mode in updateGameplay on its next frame, and the new
                // values are kept.
                attrDone=true;
                closeDialog();
                recalcStats();
            }
        }else if(dialogType==20){    

            if(isCancelPressed()){
                closeDialog();
            }else if(isSelectPressed()){
                // Slots 2 and 3 take a point only when hasBonusA or hasBonusB is set. Otherwise a
                // dialog opens and skillIndex is reset to 0.
                if(skillIndex==2){
					if(hasBonusA){
                        GameData.skillLevels[skillIndex]++;
						skillPoints--;
						closeDialog();
						recalcStats();
						showSkillDescription(panelWidth-20);
					}else{
						// Without the unlock, offer 16 opens and the menu closes back to play.
						open(16);
						closeDialog();
                        menuTab=(byte)20;
                        skillIndex=0;
                        skillFocused=false;
					}
                }else if(skillIndex==3){
					if(hasBonusB){
                        GameData.skillLevels[skillIndex]++;
						skillPoints--;
						closeDialog();
						recalcStats();
						showSkillDescription(panelWidth-20);
					}else{
						open(17);
						closeDialog();
                        menuTab=(byte)20;
                        skillIndex=0;
                        skillFocused=false;
					}
                }else{
                    // Each confirm moves one point from skillPoints into the slot, then recomputes
                    // stats.
                    GameData.skillLevels[skillIndex]++;
					skillPoints--;
					closeDialog();
					recalcStats();
					showSkillDescription(panelWidth-20);
					return;
			    }
            }
        }else if(dialogType==21){
            int selectedItem=itemBag.getItemId(bagIndex);
            if(isCancelPressed()){
                closeDialog();
            }else if(wasKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(wasKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>menuRowMax){
                    menuRow=menuRowMax;
                }
            }else if(isSelectPressed()){
                if(menuRow==0){
                    // Row 0 fills quick slot 0, used by key 16384; row 1 fills slot 1, used by key
                    // 32768.
                    quickSlots[0]=selectedItem;
                }else{
                    quickSlots[1]=selectedItem;
                }

                showToast((byte)9,0);
                closeDialog();
            }
        }else if(dialogType==22){
		    scrollMessage();
            // Dialog 22 only scrolls its text until cancel.
            if(isCancelPressed()){
			    clearMessage();
                closeDialog();
            }
		}else if(dialogType==23){
		    // Dialog 23 changes the volume until cancel.
		    adjustVolume();
            if(isCancelPressed()){
                closeDialog();
            }
		}else if(dialogType==24){ 
			// Cancel from this menu leaves through state 6 and sets systemFocused.
			if(isCancelPressed()){
               closeDialog();
               setMenuTab((byte)6);
			   systemFocused=true;
			   systemCur=0;
               return;
            }else{
				if(wasKeyPressed(1)){
					menuRow=menuRow-1;
					if(menuRow<0){
						menuRow=menuRowMax;
					}
				}else if(wasKeyPressed(2)){
					menuRow=menuRow+1;
					if(menuRow>menuRowMax){
						menuRow=0;
					}
				}else if(isSelectPressed()){
					// Rows: 0 store swords, 1 special items, 2 bigger sword bag, 3 bigger item
					// bag, 4 money, 5 stat reset, 6 return to town.
					if(menuRow==0){         

						dialogType=26;
						equipmentFocused=true;
						equipmentIndex=0;
						showStoreEquipmentDetail(panelWidth-20);
					}else if(menuRow==1){   

                        dialogType=25;
                        bagFocused=true;
                        bagIndex=0;
					    showSpecialDescription(panelWidth-20);
					}else if(menuRow==2){  

						// A swordBagCapacity of 20 is treated as the maximum and blocks row 2.
						// GameData.itemBagCapacity at 20 blocks row 3 the same way.
						if(GameData.swordBagCapacity==20){
						    // Toast 26 means the upgrade is already in effect.
						    showToast((byte)26,1);
						    return;
						}
						// Row 2 opens offer 9, which raises the sword bag limit.
						open(9);
			        }else if(menuRow==3){  

						if(GameData.itemBagCapacity==20){
						    showToast((byte)26,1);
						    return;
						}
					    // Row 3 opens offer 10, which moves the bag into 20 slots.
					    open(10);
			        }else if(menuRow==4){  

						open(11);
			        }else if(menuRow==5){  

						open(12);
				    }else if(menuRow==6){  

						// Return to town is refused on map 24 area 1 and map 25 area 2, the same
						// places where saving is refused.
						if(GameState.currentMap==24&&GameState.currentArea==1){
							showToast((byte)25,1);
							return;
					    }
						if(GameState.currentMap==25&&GameState.currentArea==2){

                            showToast((byte)25,1);
							return;
						}
						// With mapVariant 2 the player goes straight to map 10 area 3 at tile 13,
						// 23; otherwise offer 13 opens.
						if(mapVariant==2){

                             dialogOpen=false;
                             menuRow=0;
							 GameState.changeMap((byte)10,(byte)3,(byte)13,(byte)23,(byte)0,(byte)0,true,(byte)-1);
						}else{
						    open(13);
						}
			        }
				}
			}
		}else if(dialogType==25){    
            if(isCancelPressed()){

                dialogType=24;
                resetItemSelection();
				clearMessage();
            }else if(bagFocused){
			    scrollMessage();
                if(wasKeyPressed(8)){
                    // Six special entries, indices 0 to 5.
                    if(bagIndex<5){
                        bagIndex=bagIndex+1;

						showSpecialDescription(panelWidth-20);
                        if(bagColumn>5){
                            bagColumn=5;
                        }else{
                            bagColumn=bagColumn+1;
                        }
                    }
                }else if(wasKeyPressed(4)){
                    if(bagIndex>0){
                        bagIndex=bagIndex-1;
						showSpecialDescription(panelWidth-20);
                        if(bagColumn<=0){
                             bagColumn=0;
                        }else{
                            bagColumn=bagColumn-1;
                        }
                    }
                }else if(isSelectPressed()){
                    // Entries here map to item id bagIndex+24 and dialog bagIndex+3, for
                    // example index 0 gives id 24 and dialog 3.
                    if(itemBag.canAdd(bagIndex+24)){

                        dialogType=24;
						// The offer starts and the list returns to dialog 24.
						open(bagIndex+3);
						resetItemSelection();
                    }else{
                        showToast((byte)3,1);
                    }
                }
            }
		}else if(dialogType==26){ 
            if(isCancelPressed()){

				dialogType=24;
				resetSwordSelection();
                clearMessage();
            }
			if(equipmentFocused){
				if(wasKeyPressed(8)){
					// Three preset swords, indices 0 to 2, all visible at once.
					if(equipmentIndex<2){
						equipmentIndex=equipmentIndex+1;
						showStoreEquipmentDetail(panelWidth-20);
						if(equipmentColumn>=2){
							equipmentColumn=2;
						}else{
							equipmentColumn=equipmentColumn+1;
						}
					}
				}else if(wasKeyPressed(4)){
					if(equipmentIndex>0){
						equipmentIndex=equipmentIndex-1;
						showStoreEquipmentDetail(panelWidth-20);
						if(equipmentColumn<=0){
							equipmentColumn=0;
						}else{
							equipmentColumn=equipmentColumn-1;
						}
					}
				}else if(isSelectPressed()){
			        // open(equipmentIndex) runs only while the sword bag has room. Otherwise message
			        // 4 is shown.
			        if(swords.size()<GameData.swordBagCapacity){
						// Offers 0 to 2 are the preset swords in applyChoice.
						open(equipmentIndex);
						resetSwordSelection();
						dialogType=24;
					}else{
						showToast((byte)4,1);
					}
				}
				scrollMessage();
			}
		}
        return;
    }

   // Draws the dialog selected by dialogType, then the command bar.
   public final void paintDialog(Graphics g) {
      // Default popup: 74 by 61 at originX + 50, originY + 80; the branches below change the
      // height.
      boxX = originX + 50;
      this.boxY = originY + 80;
      boxWidth = 74;
      boxHeight = 61;
      if (dialogType == 2) {
         // The height follows the item id, matching the row count that openDialog set.
         int id = itemBag.getItemId(bagIndex);
         if (id <= 29) {
            drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
            drawIconStrip(g, 44, 4, boxX + 14 + 1, this.boxY + 12);
            drawIconStrip(g, 48, 2, boxX + 14 + 12, this.boxY + 12 + 20);
         } else if (id >= 30 && id <= 37) {
            // Three rows need 20 more pixels.
            boxHeight += 20;
            drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
            drawIconStrip(g, 42, 2, boxX + 14 + 12, this.boxY + 12);
            drawIconStrip(g, 48, 2, boxX + 14 + 12, this.boxY + 12 + 20);
            drawIconStrip(g, 50, 4, boxX + 14 + 2, this.boxY + 12 + 20 + 20);
         } else {
            // A single row needs 20 fewer.
            boxHeight -= 20;
            drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
            drawIconStrip(g, 48, 2, boxX + 14 + 12, this.boxY + 12);
         }

         g.setColor(16768908);
         // The highlight row is boxY + 8 + menuRow * 20, starting 4 pixels above its text line.
         // Selection 1 gives boxY + 28, framing the text at boxY + 32.
         g.drawRect(boxX + 10, this.boxY + 8 + menuRow * 20, 54, 18);
      } else if (dialogType == 3) {
         // Quantity popup: title strip, divider, label and menuRow as the count.
         boxHeight = 81;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 67, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         drawSmallString(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(menuRow), 0, 0);
         drawIconStrip(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawIconStrip(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
         // Both arrows shift by frameCount % 3, so they bob 0 to 2 pixels in opposite
         // directions.
         UiHelper.drawArrow(g, boxX + 20 + GameCanvas.frameCount % 3 + 14, this.boxY + 43, 6, 13277762, 15185501);
         UiHelper.drawArrow(g, boxX + boxWidth - 5 - GameCanvas.frameCount % 3, this.boxY + 43, 2, 13277762, 15185501);
      } else if (dialogType == 4) {
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 59, 2, boxX + 14 + 12, this.boxY + 12);
         drawIconStrip(g, 48, 2, boxX + 14 + 12, this.boxY + 12 + 20);
         g.setColor(16768908);
         g.drawRect(boxX + 10, this.boxY + 8 + menuRow * 20, 54, 18);
      } else if (dialogType == 7) {
         boxHeight += 20;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 80, 2, boxX + 14 + 1, this.boxY + 12);
         drawIconStrip(g, 4, 2, boxX + 14 + 1 + 22, this.boxY + 12);
         drawIconStrip(g, 63, 2, boxX + 14 + 11 + 1, this.boxY + 12 + 20);
         drawIconStrip(g, 65, 2, boxX + 14 + 1, this.boxY + 12 + 20 + 20);
         drawIconStrip(g, 44, 2, boxX + 14 + 22 + 1, this.boxY + 12 + 20 + 20);
         g.setColor(16768908);
         g.drawRect(boxX + 10, this.boxY + 8 + menuRow * 20, 54, 18);
      } else if (dialogType == 8) {
         // Dialog 8 fills the panel like the bag tab, with a gem title.
         drawBorderFrame(g, originX, originY, panelWidth, panelHeight);
         drawIconStrip(g, 69, 8, originX + 30, originY + 9);
         drawIconStrip(g, 44, 2, originX + 30 + 88, originY + 9);
         g.setColor(13539906);
         byte shown = GameData.itemBagCapacity < 7 ? GameData.itemBagCapacity : (byte) 7;

         for(int i = 0; i < 7; ++i) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawRect(originX + 10 + i * 22, originY + 26, 22, 22);
         }

         if (bagFocused) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(16768908);
            g.drawRect(originX + 11 + bagColumn * 22, originY + 26 + 1, 20, 20);
         }

         // Seven cells are outlined but only the first shown ones are filled.
         for(int i = 0; i < shown; ++i) {
            // bagIndex is the absolute selected entry and bagColumn its column among the 7 visible
            // cells, so bagIndex - bagColumn is the first visible entry. For example, index 9 at
            // column 2 shows entries 7 to 13.
            int id = itemBag.getItemId(bagIndex - bagColumn + i);
            int count = itemBag.getItemCount(bagIndex - bagColumn + i);
            if (id != 127) {
               if (id < 30) {
                  // Ids below 30 come from five sheets of six 16-pixel icons each; id 14 is sheet
                  // 2 at x 32. Ids from 30 up come from buttonIcons[5]; id 33 is at x 48.
                  drawClipped(g, ballImages[id / 6], originX + 10 + i * 22 + 3, originY + 26 + 3, id % 6 * 16, 0, 16, 16);
               } else {
                  drawClipped(g, buttonIcons[5], originX + 10 + i * 22 + 3, originY + 26 + 3, (id - 30) * 16, 0, 16, 16);
               }

               if (count > 1) {
                  drawSmallString(g, originX + 10 + i * 22 + 3 + 20, originY + 26 + 3 + 12, String.valueOf(count), -1, 0);
               }
            }
         }

         if (bagIndex - bagColumn > 0) {
            g.setClip(0, 0, Screen.width, Screen.height);
            UiHelper.drawArrow(g, originX + 3, originY + 37, 6, 13277762, 15185501);
         }

         if (GameData.itemBagCapacity - 1 - (bagIndex - bagColumn) > 6) {
            g.setClip(0, 0, Screen.width, Screen.height);
            UiHelper.drawArrow(g, originX + 171, originY + 37, 2, 13277762, 15185501);
         }

         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(13539906);
         g.drawRect(originX + 10, originY + 60, 156, 137);
         // The clip narrows to the 155 x 8 header strip. Twelve tiles at 14-pixel steps cover 168
         // pixels, and the clip trims the overhang.
         g.setClip(originX + 10 + 1, originY + 60 + 1, 155, 8);

         for(int i = 0; i <= 11; ++i) {
            g.drawImage(buttonIcons[4], originX + 10 + 1 + i * 14, originY + 60 + 1, Graphics.TOP | Graphics.LEFT);
         }

         if (!itemDetailHidden) {
            g.setColor(16777215);
            drawMessage(g, originX + 10, originY + 60, 156, 137);
         }

         if (bagFocused) {
            drawSmallString(g, originX + 166, originY + 51, String.valueOf(bagIndex + 1) + "/" + String.valueOf(itemBag.getCapacity()), -1, 0);
         } else {
            drawSmallString(g, originX + 166, originY + 51, String.valueOf(itemBag.size()) + "/" + String.valueOf(itemBag.getCapacity()), -1, 0);
         }
      } else if (dialogType == 9 || dialogType == 12 || dialogType == 26) {
         drawBorderFrame(g, originX, originY, panelWidth, panelHeight);
         if (dialogType == 9) {
            drawIconStrip(g, 69, 8, originX + 30, originY + 9);
            drawIconStrip(g, 4, 2, originX + 30 + 88, originY + 9);
         } else if (dialogType == 12) {
            drawIconStrip(g, 63, 2, originX + 30 + 33, originY + 9);
            drawIconStrip(g, 4, 2, originX + 30 + 33 + 22, originY + 9);
         } else if (dialogType == 26) {
            drawIconStrip(g, 103, 4, originX + 66, originY + 9);
         }

         for(int slot = 0; slot < 5; ++slot) {
            // This uses the same window scheme as the bag, with 5 slots of 30 pixels. equipmentIndex -
            // equipmentColumn is the first visible entry.
            int index = equipmentIndex - equipmentColumn + slot;
            if (slot == 0 && index == 0) {
               drawSmallFrame(g, originX + 13 + slot * 30, originY + 26, 30, 30);
               // The 'e' mark is left out for the store list, where nothing is equipped.
               if (dialogType != 26) {
                  g.setClip(0, 0, Screen.width, Screen.height);
                  drawUpperText(g, originX + 13 + 18 + 2, originY + 26 + 3, "e");
               }
            } else {
               drawSmallFrame(g, originX + 13 + slot * 30, originY + 26, 30, 30);
            }

            if (dialogType == 26) {
               if (index < swordPool.size()) {
                  drawClipped(g, buttonIcons[3], originX + 13 + slot * 30 + 2, originY + 26 + 2, ((Unit)swordPool.elementAt(index)).typeId * 24, 0, 24, 24);
                  byte holeCount = ((Unit)swordPool.elementAt(index)).socketCount;
                  g.setClip(0, 0, Screen.width, Screen.height);
                  g.setColor(11513775);

                  for(int k = 0; k < holeCount; ++k) {
                     g.fillRect(originX + 13 + slot * 30 + 2 + 5 * k, originY + 26 + 2 + 20 + 1, 4, 4);
                  }
               }
            } else if (index < swords.size()) {
               drawClipped(g, buttonIcons[3], originX + 13 + slot * 30 + 2, originY + 26 + 2, ((Unit)swords.elementAt(index)).typeId * 24, 0, 24, 24);
               byte holeCount = ((Unit)swords.elementAt(index)).socketCount;
               Unit item = (Unit)swords.elementAt(index);
               g.setClip(0, 0, Screen.width, Screen.height);
               g.setColor(11513775);

               for(int k = 0; k < holeCount; ++k) {
                  g.fillRect(originX + 13 + slot * 30 + 2 + 5 * k, originY + 26 + 2 + 20 + 1, 4, 4);
               }

               // filled sockets are tinted by gem colour
               for(int k = 0; k < holeCount; ++k) {
                  if (item.slots[k] != -1) {
                     if (item.slots[k] % 6 == 0) {
                        g.setColor(16331592);
                     } else if (item.slots[k] % 6 == 1) {
                        g.setColor(16365128);
                     } else if (item.slots[k] % 6 == 2) {
                        g.setColor(46820);
                     } else if (item.slots[k] % 6 == 3) {
                        g.setColor(16758500);
                     } else if (item.slots[k] % 6 == 4) {
                        g.setColor(11655709);
                     } else if (item.slots[k] % 6 == 5) {
                        g.setColor(16331775);
                     }

                     g.fillRect(originX + 13 + slot * 30 + 2 + 5 * k, originY + 26 + 2 + 20 + 1, 4, 4);
                  }
               }
            }
         }

         if (equipmentFocused) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(16768908);
            g.drawRect(originX + 13 + equipmentColumn * 30, originY + 26, 29, 29);
            g.drawRect(originX + 13 - 1 + equipmentColumn * 30, originY + 26 - 1, 31, 31);
         }

         if (dialogType != 26) {
            g.setClip(0, 0, Screen.width, Screen.height);
            if (equipmentIndex - equipmentColumn > 0) {
               UiHelper.drawArrow(g, originX + 3, originY + 37, 6, 13277762, 15185501);
            }

            // Scrolling here is judged by GameData.swordBagCapacity rather than by the size of
            // swords. The arrow shows when more than 5 entries lie beyond the window start.
            if (GameData.swordBagCapacity - 1 - (equipmentIndex - equipmentColumn) > 4) {
               UiHelper.drawArrow(g, originX + 171, originY + 37, 2, 13277762, 15185501);
            }
         }

         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(13539906);
         g.drawRect(originX + 10, originY + 60, 156, 137);
         drawTopStrip(g, originX + 10, originY + 60, 156);
         if (dialogType == 26) {
            if (!equipDetailHidden) {
               // equipmentIndex must be a valid index into swordPool here, or Vector.elementAt
               // throws. A rarity outside 0 to 2 leaves the current colour unchanged.
               if (((Unit)swordPool.elementAt(equipmentIndex)).color == 0) {
                  g.setColor(16777215);
               } else if (((Unit)swordPool.elementAt(equipmentIndex)).color == 1) {
                  g.setColor(2482985);
               } else if (((Unit)swordPool.elementAt(equipmentIndex)).color == 2) {
                  g.setColor(10159032);
               }

               drawMessage(g, originX + 10, originY + 60, 156, 137);
            }
         } else if (!equipDetailHidden) {
            // Same requirement for swords: equipmentIndex must be in range whenever the info box is
            // shown.
            if (((Unit)swords.elementAt(equipmentIndex)).color == 0) {
               g.setColor(16777215);
            } else if (((Unit)swords.elementAt(equipmentIndex)).color == 1) {
               g.setColor(2482985);
            } else if (((Unit)swords.elementAt(equipmentIndex)).color == 2) {
               g.setColor(10159032);
            }

            drawMessage(g, originX + 10, originY + 60, 156, 137);
         }
      } else if (dialogType == 10) {
         // Gem price confirmation.
         boxHeight = 81;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 78, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         // This shows the base price from the itemStats row chosen by pendingGem.
         drawSmallString(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(GameData.itemStats[pendingGem][0]), 0, 0);
         drawIconStrip(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawIconStrip(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 11) {
         // Forge text with the two bottom labels.
         drawBorderFrame(g, originX, originY, panelWidth, panelHeight);
         g.setColor(16777215);
         drawMessage(g, originX + 10, originY + 10, 156, 177);
         drawIconStrip(g, 54, 1, originX + 12, originY + panelHeight - 22);
         drawIconStrip(g, 55, 1, originX + panelWidth - 24, originY + panelHeight - 22);
      } else if (dialogType == 13) {
         boxHeight = 81;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 78, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         // Sale confirmation showing the sword's price.
         drawSmallString(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(((Unit)swords.elementAt(equipmentIndex)).price), 0, 0);
         drawIconStrip(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawIconStrip(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 14) {
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 61, 2, boxX + 14 + 11 + 1, this.boxY + 12);
         drawIconStrip(g, 63, 2, boxX + 14 + 11 + 1, this.boxY + 12 + 20);
         g.setColor(16768908);
         g.drawRect(boxX + 10, this.boxY + 8 + menuRow * 20, 54, 18);
      } else if (dialogType == 15 || dialogType == 16 || dialogType == 25) {
         drawBorderFrame(g, originX, originY, panelWidth, panelHeight);
         if (dialogType == 15) {
            drawIconStrip(g, 61, 2, originX + 30 + 33, originY + 9);
            drawIconStrip(g, 2, 2, originX + 30 + 33 + 22, originY + 9);
         } else if (dialogType == 16) {
            drawIconStrip(g, 63, 2, originX + 30 + 33, originY + 9);
            drawIconStrip(g, 2, 2, originX + 30 + 33 + 22, originY + 9);
         } else if (dialogType == 25) {
            drawIconStrip(g, 103, 2, originX + 30 + 11 + 11, originY + 9);
            drawIconStrip(g, 44, 2, originX + 30 + 33 + 11, originY + 9);
            drawIconStrip(g, 101, 2, originX + 30 + 33 + 22 + 11, originY + 9);
         }

         g.setColor(13539906);
         // Stock lists always fill seven cells; only the bag uses its capacity.
         byte shown = 7;
         if (dialogType == 16) {
            shown = GameData.itemBagCapacity < 7 ? GameData.itemBagCapacity : (byte) 7;
         }

         for(int i = 0; i < 7; ++i) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawRect(originX + 10 + i * 22, originY + 26, 22, 22);
         }

         if (bagFocused) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.setColor(16768908);
            g.drawRect(originX + 11 + bagColumn * 22, originY + 26 + 1, 20, 20);
         }

         // count stays 0 for stock lists, so no stack numbers appear there.
         for(int i = 0; i < shown; ++i) {
            int id = 0;
            int count = 0;
            if (dialogType == 16) {
               id = itemBag.getItemId(bagIndex - bagColumn + i);
               count = itemBag.getItemCount(bagIndex - bagColumn + i);
            } else {
               ItemBag stock;
               if (dialogType == 15) {
                  stock = XMessage.shopStock;
                  id = stock.getItemId(bagIndex - bagColumn + i);
               } else if (dialogType == 25) {
                  stock = specialStock;
                  id = stock.getItemId(bagIndex - bagColumn + i);
               }
            }

            if (id != 127) {
               if (id < 30) {
                  drawClipped(g, ballImages[id / 6], originX + 10 + i * 22 + 3, originY + 26 + 3, id % 6 * 16, 0, 16, 16);
               } else {
                  drawClipped(g, buttonIcons[5], originX + 10 + i * 22 + 3, originY + 26 + 3, (id - 30) * 16, 0, 16, 16);
               }

               if (count > 1) {
                  drawSmallString(g, originX + 10 + i * 22 + 3 + 20, originY + 26 + 3 + 12, String.valueOf(count), -1, 0);
               }
            }
         }

         // The shop and sell lists show money; the special list does not.
         if (dialogType != 25) {
            g.setClip(0, 0, Screen.width, Screen.height);
            g.drawImage(coinIcon, originX + 20, originY + 51, Graphics.TOP | Graphics.LEFT);
            drawSmallString(g, originX + 33, originY + 51, String.valueOf(money), 1, 0);
         }

         if (bagIndex - bagColumn > 0) {
            g.setClip(0, 0, Screen.width, Screen.height);
            UiHelper.drawArrow(g, originX + 3, originY + 37, 6, 13277762, 15185501);
         }

         // For the shop, 1 - start > 0 holds only while the window starts at 0, since its 8
         // entries fit in a window of 7 after one step.
         if (dialogType == 15 ? 1 - (bagIndex - bagColumn) > 0 : dialogType == 16 && GameData.itemBagCapacity - 1 - (bagIndex - bagColumn) > 6) {
            g.setClip(0, 0, Screen.width, Screen.height);
            UiHelper.drawArrow(g, originX + 171, originY + 37, 2, 13277762, 15185501);
         }

         g.setClip(0, 0, Screen.width, Screen.height);
         g.setColor(13539906);
         g.drawRect(originX + 10, originY + 60, 156, 137);
         g.setClip(originX + 10 + 1, originY + 60 + 1, 155, 8);

         for(int i = 0; i <= 11; ++i) {
            g.drawImage(buttonIcons[4], originX + 10 + 1 + i * 14, originY + 60 + 1, Graphics.TOP | Graphics.LEFT);
         }

         if (!itemDetailHidden) {
            g.setColor(16777215);
            drawMessage(g, originX + 10, originY + 60, 156, 137);
         }

         if (dialogType == 15) {
            drawSmallString(g, originX + 166, originY + 51, String.valueOf(bagIndex + 1) + "/" + String.valueOf(XMessage.shopStock.getCapacity()), -1, 0);
         } else if (dialogType == 16) {
            drawSmallString(g, originX + 166, originY + 51, String.valueOf(bagIndex + 1) + "/" + String.valueOf(itemBag.getCapacity()), -1, 0);
         } else {
            // The special list always has 6 entries.
            drawSmallString(g, originX + 166, originY + 51, String.valueOf(bagIndex + 1) + "/" + "6", -1, 0);
         }
      } else if (dialogType == 17 || dialogType == 18) {
         boxHeight = 101;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 67, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         // In types 3, 17 and 18, menuRow is the chosen quantity, not a row index.
         drawSmallString(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(menuRow), 0, 0);
         int unitPrice;
         if (dialogType == 17) {
            drawIconStrip(g, 61, 1, boxX + 10, this.boxY + 12 + 11 + 11 + 5 + 20);
            drawIconStrip(g, 78, 1, boxX + 10 + 11, this.boxY + 12 + 11 + 11 + 5 + 20);
            // The buying price is twice the table price; selling uses it as is.
            unitPrice = GameData.itemStats[XMessage.shopStock.getItemId(bagIndex)][0] * 2;
         } else {
            drawIconStrip(g, 63, 1, boxX + 10, this.boxY + 12 + 11 + 11 + 5 + 20);
            drawIconStrip(g, 78, 1, boxX + 10 + 11, this.boxY + 12 + 11 + 11 + 5 + 20);
            unitPrice = GameData.itemStats[itemBag.getItemId(bagIndex)][0];
         }

         // The total is unit price times quantity: 3 at 80 gives 240.
         drawSmallString(g, boxX + boxWidth - 13 - 8, this.boxY + 41 + 20, String.valueOf(unitPrice * menuRow), 0, 0);
         drawIconStrip(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawIconStrip(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
         UiHelper.drawArrow(g, boxX + 20 + GameCanvas.frameCount % 3 + 14, this.boxY + 43, 6, 13277762, 15185501);
         UiHelper.drawArrow(g, boxX + boxWidth - 5 - GameCanvas.frameCount % 3, this.boxY + 43, 2, 13277762, 15185501);
      } else if (dialogType == 19) {
         boxHeight = 61;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawIconStrip(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 20) {
         boxHeight = 61;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawIconStrip(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 21) {
         boxHeight = 101;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 50, 4, boxX + 14, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 84, 1, boxX + 14 + 17, this.boxY + 29 + 8 + 3);
         drawIconStrip(g, 85, 1, boxX + 14 + 17, this.boxY + 29 + 8 + 20 + 3);
         g.setColor(16768908);
         g.drawRect(boxX + 10, this.boxY + 29 + 8 + menuRow * 20, 54, 18);
         drawIconStrip(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawIconStrip(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 22) {
         drawBorderFrame(g, originX, originY, panelWidth, panelHeight);
         g.setColor(16777215);
         drawMessage(g, originX + 10, originY + 10, 156, 177);
         drawIconStrip(g, 100, 1, originX + panelWidth - 24 - 11, originY + panelHeight - 22);
         drawIconStrip(g, 96, 1, originX + panelWidth - 24, originY + panelHeight - 22);
      } else if (dialogType == 23) {
         drawBorderFrame(g, originX, originY, panelWidth, panelHeight);
         g.setColor(16777215);
         drawIconStrip(g, 90, 4, originX + (panelWidth >> 1) - 22, originY + 11);
         drawVolumeBar(g, originX + (panelWidth >> 1), originY + (panelHeight >> 1));
         drawIconStrip(g, 100, 1, originX + panelWidth - 24 - 12, originY + panelHeight - 22);
         drawIconStrip(g, 96, 1, originX + panelWidth - 24, originY + panelHeight - 22);
      } else if (dialogType == 24) {
         boxX = originX + 50;
         this.boxY = originY;
         boxWidth = 74;
         boxHeight = 191;
         drawBorderFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawIconStrip(g, 120, 4, boxX + 14 + 1, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawIconStrip(g, 103, 4, boxX + 14 + 1, this.boxY + 12 + 17 + 10);
         drawIconStrip(g, 103, 2, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20);
         drawIconStrip(g, 44, 2, boxX + 14 + 23, this.boxY + 12 + 17 + 10 + 20);
         drawIconStrip(g, 107, 2, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20);
         drawIconStrip(g, 105, 1, boxX + 14 + 23, this.boxY + 12 + 17 + 10 + 20 + 20);
         drawIconStrip(g, 110, 1, boxX + 14 + 23 + 11, this.boxY + 12 + 17 + 10 + 20 + 20);
         drawIconStrip(g, 107, 4, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20);
         drawIconStrip(g, 111, 1, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20);
         drawIconStrip(g, 61, 1, boxX + 14 + 1 + 11, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20);
         drawIconStrip(g, 112, 2, boxX + 14 + 1 + 22, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20);
         drawIconStrip(g, 116, 4, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20 + 20);
         drawIconStrip(g, 114, 2, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20 + 20 + 20);
         drawIconStrip(g, 40, 2, boxX + 14 + 1 + 22, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20 + 20 + 20);
         g.setColor(16768908);
         // The highlight sits at boxY + 35 + menuRow * 20, 4 pixels above each row's label.
         g.drawRect(boxX + 10, this.boxY + 12 + 17 + 6 + menuRow * 20, 54, 18);
      }

      // Every popup shows hints 0 and 1.
      drawHints(g, 0, 1, false);
   }

    public static void setMessage(String msg, int width) {
        // The wrap width leaves 6 pixels and one wide character for margins and the scroll bar.
        lines = UiHelper.wrapText(msg, null, width - 6 - UiHelper.wideCharWidth);
        scrollLine = 0;
        moreBelow = false;
        moreAbove = false;
    }

    public static void clearMessage() {
        // drawMessage dereferences lines, so no message may be drawn after this until setMessage
        // runs again.
        lines = null;
    }    

    public static void scrollMessage() {
        // Scrolling uses the flags from the previous drawMessage, so it cannot happen before the
        // text is first drawn.
        if (wasKeyPressed(2)) {
            if(!moreBelow)
                return;
            scrollLine++;
        } else if (wasKeyPressed(1)) {
            if(!moreAbove) 
                return;
            scrollLine--;
            if(scrollLine < 0)
                scrollLine = 0;
        }
    }

    public static void drawMessage(Graphics g, int x, int y, int w, int h) {
        //draw text
        g.setClip(0, 0, Screen.width, Screen.height);
        // With 18-pixel rows, a height of 137 fits 7 lines with 137 % 18 = 11 left over, so the
        // text starts 5 pixels down.
        short maxLine = (short)(h / (UiHelper.fontHeight + UiHelper.lineGap));
        short offset = (short)((h % (UiHelper.fontHeight + UiHelper.lineGap) ) >> 1);
        int startX = x + (UiHelper.wideCharWidth >> 1);
        int posY = y + offset;
        moreBelow = false;
        // Drawing stops at the first line past the box, which sets moreBelow.
        for (int i = scrollLine; i < lines.length; i++) {
            if ((i - scrollLine) >= maxLine) {
            	moreBelow = true;
                break;
            }
            drawText(g, lines[i], startX, posY);
            posY += UiHelper.fontHeight + UiHelper.lineGap;
        }
        
        moreAbove = !(scrollLine <= 0);
        //draw scroll bar
        if (moreBelow || moreAbove) {
        	// The scroll bar is 4 pixels wide, 6 from the right edge, and only appears when the
        	// text does not fit.
        	drawScrollBar(g, x + w - 6, y + offset, 4, h - (offset << 1), maxLine, lines.length, scrollLine);
        }
    }

    public void playerUpdate(Player player, String playerEvent, Object playerEventData) {
        try {
            // At the end of media a looping sound restarts itself; exceptions from the player are
            // ignored.
            if (playerEvent.equals(PlayerListener.END_OF_MEDIA)) {
                if (loopMusic) {
                    playSound(playingId, loopMusic);
                }
            }
        } catch (Exception err) {
        }
    }    

    public static void loadSounds(String [] sounds) {
        soundFiles = sounds;
        // One Player slot per file, loaded in order.
        players = new Player[soundFiles.length];
        for (int i = 0; i < players.length; i++) {
            loadSound(i, soundFiles[i]);
        }
    }

    public static void releaseSound(int index) {
        stopSound(index);
        // The player is closed and forgotten; playSound would load it again on its next use.
        if (players[index] != null) {
            try {
            players[index].close();
            } catch (Exception e) {
            }
        }
        players[index] = null;
        if (index == playingId) playingId = -1;
        if (index == lastPlayerId) lastPlayerId = -1;
    }
    public static void releaseAllSounds() {
        stopAllSounds();
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                players[i].close();
                } catch (Exception e) {
                }
            }
            players[i] = null;
        }
        playingId = -1;
        lastPlayerId = -1;
        System.gc();
    }
    
    public static void loadSound(int index, String resourceName) {
        try {
            // The type comes from the text after the first dot: "mid" uses audio/midi, anything
            // else audio/x-wav.
            String soundType = resourceName.substring(resourceName.indexOf(".") + 1);
            System.out.println("sound type = " + soundType);
            players[index] =  Manager.createPlayer(new ByteArrayInputStream(ImageLoader.loadBytes(resourceName, Screen.packedResources)), soundType.equals("mid")?"audio/midi":"audio/x-wav");
            // A prefetched player is deallocated to free its resources until it plays.
            if (players[index].getState() == Player.PREFETCHED) {
                players[index].deallocate();
            }            
            // On failure the slot stays null, and playSound tries to load it again later.
            players[index].addPlayerListener(instance);
        } catch (Exception e) {
        }
    }    

    public static void playSound(int index, boolean loop) {
        // While muted, only looping requests are recorded so setVolume can resume them; one-shot
        // sounds are dropped.
        if(volume == 0) {
            if(loop) {
                playingId = index;
                lastPlayerId = playingId;
            }
            return;
        }
        if(index < 0) return;
        loopMusic = loop;
        try {
            if(players[index] == null) {
                loadSound(index, soundFiles[index]);
            }
            // get the state and start the player
			switch (players[index].getState()) {
				// Falling through, an unrealized player is realized and then prefetched, and a
				// realized one prefetched, before start. A started player is left alone, and any
				// other state returns without playing.
				case Player.UNREALIZED:
				    players[index].realize();
				case Player.REALIZED:
				    players[index].prefetch();
				case Player.PREFETCHED:
				    break;
				case Player.STARTED:
				    return;
				default:
				    return;
            }
            // The volume control is fetched only when switching to a different player.
            if (playingId != index &&  volume > 0) {
                volumeControl = null;
                volumeControl = (VolumeControl) ((Controllable) players[index]).getControl("VolumeControl");
                volumeControl.setLevel(volume);                
            }

            players[index].start();
            playingId = index;
        } catch (Exception err) {
        }
    }
    
    public static void setVolume(int value) {
        // The value is clamped to 0 to 100.
        if (value < 0) value = 0;
        if (value > 100) value = 100;
        volume = value;
        if(volumeControl != null) {
            volumeControl.setLevel(volume);
        }
        if (volume == 0) {
            // When muting, a started sound is remembered to be resumed later, then every player
            // stops.
            if (lastPlayerId == -1 && playingId != -1) {
                lastPlayerId = players[playingId].getState() == Player.STARTED ? playingId : -1;
            }
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) 
                try {
                    players[i].stop();
                } catch (Exception e) {
                }
            }
        } else {
            // resume the sound that was paused by muting
            if (lastPlayerId != -1) {
                System.out.println("sndPauseIdx"+ lastPlayerId);
                playSound(lastPlayerId, true);
                lastPlayerId = -1;
            }
        }
    }
    

    public static void stopSound(int index) {
        // While muted, every player was already stopped by setVolume.
        if(volume == 0) return;
        if(players[index] != null) {
            try {
                players[index].stop();
            } catch (Exception e) {
            }
        }
    }
    public static void stopAllSounds() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                stopSound(i);
            }
        }
    }
    
    public static void adjustVolume() {
        // Left and right change the volume by 10.
        if(wasKeyPressed(4)) {
            volume -= 10;
            if(volume < 0) 
                volume = 0;
            setVolume(volume);
        } else if(wasKeyPressed(8)) {
            volume += 10;
            if(volume > 100) 
                volume = 100;
            setVolume(volume);
        }
    }
    
    public static void drawVolumeBar(Graphics g, int cx, int y) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x00F000);
        int x = cx - 36;
        int barY = y;
        int h = 3;
        int volCount = 0;
        // Ten bars 7 pixels apart, each 2 pixels taller and 2 higher; bar i is filled while 10 * i
        // < volume, so 50 fills five.
        for (int i = 0; i < 10; i++) {
            if(volCount < volume) {
                g.setColor(0x00F000);
                g.fillRect(x, barY, 5, h);
            }
            g.setColor(0x00F000);
            g.drawRect(x, barY, 5, h);
            x += 7;
            h += 2;
            barY -= 2;
            volCount+=10;
        }
        //draw arrows on both sides
        UiHelper.drawArrow(g, cx - 35 - 20, y - 5, 6, 0x583808, 0xB09050);
        UiHelper.drawArrow(g, cx + 35 + 20, y - 5, 2, 0x583808, 0xB09050); 
        
    }
    
    public static void saveOptions() {
            byte [] buffer = null;            
            ByteArrayOutputStream baos = null;
            DataOutputStream daos = null;
            try {
                baos = new ByteArrayOutputStream();
                daos = new DataOutputStream(baos);                
                // Eight bytes in a fixed order that loadOptions reads back; a new field must be
                // added to both at the same position.
                daos.writeByte((byte) volume);           // 1
                daos.writeByte(mapVariant);             // 2
                daos.writeByte(autoSave == true ? 1 : 0);        // 3
                daos.writeByte(GameData.itemBagCapacity);               // 4
                daos.writeByte(GameData.swordBagCapacity);          // 5
                daos.writeByte(hasBonusA == true ? 1 : 0);   // 6   
                daos.writeByte(hasBonusB == true ? 1 : 0);   // 7
                
                daos.writeByte(smsCount);        // 8
                buffer = baos.toByteArray();
                daos.close();
                baos.close();
            } catch (Exception ex) {
                  ex.printStackTrace();
            } finally {
                try {
                    daos.close();
                    baos.close();
                } catch (Exception ex) {                      
                      ex.printStackTrace();
                }
            }                        
            saveRecord(buffer, "FOSOption");
    }
    
    public static void loadOptions() {
        byte [] buffer = null;        
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        // Without a record every option keeps its default.
        if ((buffer = loadRecord("FOSOption")) != null) {            
            try {
                bais = new ByteArrayInputStream(buffer);
                dais = new DataInputStream(bais);
                volume = (int) dais.readByte();    // 1      
                mapVariant = dais.readByte();    // 2
                autoSave = dais.readByte() == 1 ? true : false; // 3
                // Bag capacities are restored here, before initSplash builds itemBag.
                GameData.itemBagCapacity = dais.readByte(); // 4
                GameData.swordBagCapacity = dais.readByte();     // 5
                hasBonusA = dais.readByte() == 1 ? true : false; // 6
                hasBonusB = dais.readByte() == 1 ? true : false; // 7
                smsCount = dais.readByte();   //8                      
                dais.close();
                bais.close();                
            } catch (Exception ex) { 
                ex.printStackTrace();
            } finally {
                try {
                    dais.close();
                    bais.close();
                } catch (Exception ex) {                      
                    ex.printStackTrace();
                }
            }
        }           
    }   
    
    public static void saveGame() {
        byte [] buffer = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream daos = null;
        try {            
            baos = new ByteArrayOutputStream();
        daos = new DataOutputStream(baos);            
        
        // Save layout: stats, then 20 sword records, skills, chapter, position, quick slots and
        // the bag. loadGame reads the same order, so both must change together.
        daos.writeShort(level);
        daos.writeShort(strength);
        daos.writeShort(agi);
        daos.writeShort(mag);
        daos.writeInt(money);
        daos.writeShort(GameState.player.hp);
        daos.writeShort(roleQi);
        daos.writeInt(experience);
        daos.writeShort(skillPoints);
               
        daos.writeShort(attributePoints);
                // The count is followed by 20 fixed records of 9 bytes and 8 shorts, 25 bytes
                // each, so the record has the same size whatever the count.
                daos.writeShort(swords.size());
                for (int i = 0; i < 20; i++) {
                    if (i < swords.size()) {
                        Unit sword = (Unit) swords.elementAt(i);
                        daos.writeByte(sword.typeId);
                        daos.writeByte(sword.color);
                        daos.writeByte(sword.critPercent); 
                        daos.writeByte(sword.critMultiplier); 
                        daos.writeByte(sword.bonusSkillLevel); 
                        daos.writeByte(sword.socketCount);
                        daos.writeByte(sword.slots[0]);
                        daos.writeByte(sword.slots[1]);
                        daos.writeByte(sword.slots[2]);
                        daos.writeShort(sword.scale);
                        daos.writeShort(sword.bonusHit); 
                        daos.writeShort(sword.bonusDodge); 
                        daos.writeShort(sword.bonusStrength); 
                        daos.writeShort(sword.bonusAgility); 
                        daos.writeShort(sword.bonusInnerPower); 
                        daos.writeShort(sword.bonusHp); 
                        daos.writeShort(sword.bonusQi);                        
                    } else {
                        // pad the empty slot
                        for (int j = 0; j < 9; j++) {
                            // Empty slots are padded with -1 to keep the layout aligned.
                            daos.writeByte(-1);
                        }
                        for (int j = 0; j < 8; j++) {
                            daos.writeShort(-1);                        
                        }
                    }
                }
                
                for (int i = 0; i < GameData.skillLevels.length; i++) {
                    daos.writeByte(GameData.skillLevels[i]);
                }
                daos.writeInt(GameCanvas.chapter);
                daos.writeByte(GameState.currentMap);
                daos.writeByte(GameState.currentArea);
                daos.writeByte(GameState.entryAction);
                // Position is split into tile and remainder: with a tile size of 16, x 100 is tile
                // 6 with offset 4.
                daos.writeByte(GameState.player.posX / Screen.tileSize);
                daos.writeByte(GameState.player.posY / Screen.tileSize);
                daos.writeByte(GameState.player.getDirection());
                //equipped items
                for (int i = 0; i < quickSlots.length; i++) {
                    // Quick slot ids are written as single bytes; -1 is kept as -1.
                    daos.writeByte(quickSlots[i]);
                }
                daos.writeByte(GameState.player.posX % Screen.tileSize);
                daos.writeByte(GameState.player.posY % Screen.tileSize);  
                byte [] itemBagData = null;
                // When itemBagCapacity is 20 the bag is written as is. Otherwise only its first
                // itemBagCapacity entries are copied into a new 20-slot bag, so the record always holds
                // a 20-slot bag.
                if(GameData.itemBagCapacity == 20) {
                    itemBagData = itemBag.toBytes();
                    daos.writeInt(itemBagData.length);
                    daos.write(itemBagData);
                } else {
                    //converts itembags
                    ItemBag newBag = new ItemBag(20);
                    for(int i = 0; i < GameData.itemBagCapacity; i++) {
                        int id = itemBag.getItemId(i);
                        int count = itemBag.getItemCount(i);
                        for(int j = 0; j < count; j++) {
                            // Each unit is added one at a time, so the stacks are rebuilt in the
                            // 20-slot bag.
                            newBag.add(id);
                        }
                    }
                    itemBagData = newBag.toBytes();
                    daos.writeInt(itemBagData.length);
                    daos.write(itemBagData);                
                }
                buffer = baos.toByteArray();
            } catch (Exception ex) {
            ex.printStackTrace();
            // A failure while writing also resets the in-memory game through resetGame.
            resetGame();
                
            } finally {
                try {
                    daos.close();
                    baos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }                
        saveRecord(buffer, "FairyOfSword"); 
        System.out.println("RMS save OK");
    }
        
    public static void resetGame() {
        // itemBag must already exist, since it is cleared below.
        level = 1;

        strength = 10;
        agi = 10;
        mag = 10;
        money = 100;
        experience = 0;
        skillPoints = 0;
        attributePoints = 0;
        
        itemBag.clear();
        
        swords.removeAllElements();
        
        resetProgress();

        for (int i = 0; i < GameData.skillLevels.length; i++) {
            GameData.skillLevels[i] = 0; 
        }
        GameCanvas.chapter = 0;
        
         for (int i = 0; i < quickSlots.length; i++) {
            quickSlots[i] = -1;
        }

    }

    public static void resetProgress() {
        // Every field in the chain is set to 0.
        GameState.currentMap = GameState.currentArea = GameState.entryAction = GameState.tileX = GameState.tileY = GameState.direction = GameState.offsetX = GameState.offsetY = 0;
    }
    
    public static boolean loadGame() {
        byte [] buffer = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        if ((buffer = loadRecord("FairyOfSword")) != null) {            
            try {                
               bais = new ByteArrayInputStream(buffer);
               dais = new DataInputStream(bais);
               // Fields are read in the order saveGame wrote them.
               level = dais.readShort();
               strength = dais.readShort();
               agi = dais.readShort();
               mag = dais.readShort();
               money = dais.readInt();
                        
               GameState.player.hp = dais.readShort();
               roleQi = dais.readShort();
               experience = dais.readInt();
               skillPoints = dais.readShort();
               
               attributePoints = dais.readShort();
               swords.removeAllElements();
                Unit sword;
               // Only the first swordCount slots become items. The rest are still read so the fields
               // after the 20 slots stay aligned.
               short swordCount = dais.readShort();
               for (int i = 0; i < 20; i++) {
                   if (i < swordCount) {
                        sword = new Unit();
                        sword.typeId = dais.readByte();
                        sword.color = dais.readByte();
                        sword.critPercent = dais.readByte();
                        sword.critMultiplier = dais.readByte();
                        sword.bonusSkillLevel = dais.readByte();
                        sword.socketCount = dais.readByte();
                        sword.slots[0] = dais.readByte();
                        sword.slots[1] = dais.readByte();
                        sword.slots[2] = dais.readByte();
                        sword.scale = dais.readShort();
                        sword.bonusHit = dais.readShort();
                        sword.bonusDodge = dais.readShort();
                        sword.bonusStrength = dais.readShort();
                        sword.bonusAgility = dais.readShort();
                        sword.bonusInnerPower = dais.readShort();
                        sword.bonusHp = dais.readShort();
                        sword.bonusQi = dais.readShort();
                        // minDamage, maxDamage, name and price are not stored; they are rebuilt from
                        // the type tables. Color picks the name at typeId*3 + color, with color
                        // above 1 treated as 2, and multiplies price by 1, 2 or 4. Stats scale by
                        // scale as a percentage: base damage 40 at scale 150 gives 60.
                        if(sword.color == 0) {
                            sword.name = GameData.weaponNames[sword.typeId * 3];
                            sword.minDamage = (short)( GameData.weaponMinDamage[sword.typeId] * sword.scale / 100);
                            sword.maxDamage = (short)( GameData.weaponMaxDamage[sword.typeId] * sword.scale / 100);
                            sword.price = GameData.weaponPrice[sword.typeId];
                        } else if(sword.color == 1) {
                            sword.name = GameData.weaponNames[sword.typeId * 3 + 1];
                            sword.minDamage = (short)( GameData.weaponMinDamage[sword.typeId] * sword.scale / 100);
                            sword.maxDamage = (short)( GameData.weaponMaxDamage[sword.typeId] * sword.scale / 100);
                            sword.price = GameData.weaponPrice[sword.typeId] * 2;

                        } else {
                            sword.name = GameData.weaponNames[sword.typeId * 3 + 2];
                            sword.minDamage = (short)( GameData.weaponMinDamage[sword.typeId] * sword.scale / 100);
                            sword.maxDamage = (short)( GameData.weaponMaxDamage[sword.typeId] * sword.scale / 100);
                            sword.price = GameData.weaponPrice[sword.typeId] * 4;
                        }
                        swords.addElement(sword);
                   } else {
                       // skip
                        for (int j = 0; j < 9; j++) {
                            byte tmp = dais.readByte();
                        }
                        for (int j = 0; j < 8; j++) {
                            short tmp = dais.readShort();                        
                        }
                   }                       
               }

               for (int i = 0; i < GameData.skillLevels.length; i++) {
                    GameData.skillLevels[i] = dais.readByte();
               }

               GameCanvas.chapter = dais.readInt();
               // Map, area, tile and facing go to GameState; loadSavedGame passes them to
               // changeMap to place the player.
               GameState.currentMap = dais.readByte();
               GameState.currentArea = dais.readByte();
               GameState.entryAction = dais.readByte();
               GameState.tileX = dais.readByte();
               GameState.tileY = dais.readByte();
               GameState.direction = dais.readByte();
               for (int i = 0; i < quickSlots.length; i++) {
                    quickSlots[i] = (int) dais.readByte();
               }
               GameState.offsetX = dais.readByte();
               GameState.offsetY = dais.readByte();
                byte [] bagData = null;
                // The bag is length-prefixed; its bytes are handed to ItemBag.fromBytes.
                int bagSize = dais.readInt();
                bagData = new byte[bagSize];     
                dais.read(bagData);                  
                if(GameData.itemBagCapacity == 20) {
                    itemBag.fromBytes(bagData);
                } else {
                    //convert item bag
                    ItemBag newBag = new ItemBag(20);
                    newBag.fromBytes(bagData);
                    // Mirrors saveGame: the saved 20-slot bag is unpacked, and its first itemBagCapacity
                    // entries are added one unit at a time to the emptied live bag.
                    itemBag.clear();
                    for (int i = 0; i < GameData.itemBagCapacity; i++) {
                        int id = newBag.getItemId(i);
                        int count = newBag.getItemCount(i);
                        for(int j = 0; j < count; j++) {
                            itemBag.add(id);
                        }
                    }
                }
               // Derived stats are rebuilt only after the swords and skills are back.
               recalcStats();               
            } catch (Exception ex) { 
                ex.printStackTrace();
                // A failed read resets the game and reports false, so the title shows toast 23.
                resetGame();
                return false;
            } finally {
                try {
                    dais.close();
                    bais.close();
                } catch (Exception ex) {                      
                      ex.printStackTrace();
                }
            }                        
        } else return false;
        return true;
    }

    //Input Popup Variables ==================================================
    public void showTextInput(String title,String defaultValue,int maxSize,int constraints){
    	// inputText null tells updateMenu the box is still open.
    	inputText = null;
    	textBox = new TextBox(title,defaultValue,maxSize,constraints);
    	// OK and BACK commands use the labels of dialogButtons 0 and 1, which commandAction
    	// compares against.
    	textBox.addCommand(new Command(GameData.dialogButtons[0],Command.OK,1));
        textBox.addCommand(new Command(GameData.dialogButtons[1], Command.BACK,1));
        textBox.setCommandListener(this);
        // The display switches away from the canvas until commandAction switches it back.
        Display.getDisplay(midlet).setCurrent(textBox);
    }
    
    public void commandAction(Command c, Displayable displayable) {
    	// Commands are handled only while the canvas is not the current screen.
    	if(Display.getDisplay(midlet).getCurrent() != this){
	        if(c.getLabel().compareTo(GameData.dialogButtons[0]) == 0)
	        {
	            if(textBox.getString() != null && textBox.getString().length() != 0){
	                // Numeric and phone input is checked by parsing; text longer than 6 characters
	                // is parsed in two pieces, and any parse failure gives an empty result.
	                if ((textBox.getConstraints() & TextField.CONSTRAINT_MASK) == TextField.NUMERIC ||
	                        (textBox.getConstraints() & TextField.CONSTRAINT_MASK) == TextField.PHONENUMBER) {
	                    try {
	                        String str = textBox.getString();
	                        if (str.length() > 6) {
	                            Integer num = Integer.valueOf(str.substring(5));
	                            Integer num2 = Integer.valueOf(str.substring(0, 5));
	                        } else {
	                            Integer num = Integer.valueOf(str);
	                        }
	                        inputText = textBox.getString();
	                    } catch (Exception e) {
	                        inputText = "";
	                    }                
	                } else {
	                    inputText = textBox.getString();
	                }
	            } else {
	                // Empty input gives an empty string, which keeps the old name.
	                inputText = "";
	            }
	            Display.getDisplay(midlet).setCurrent(this);
	        }
	        
	        if(c.getLabel().compareTo(GameData.dialogButtons[1]) == 0)
	        {
	        	// BACK also gives an empty string, so waiting code always gets a value.
	        	inputText = "";
	        	Display.getDisplay(midlet).setCurrent(this);
	        }
    	}        
    }

	public final void open(int index) {
		// Sets the offer's text and the prompt state; from then on update runs update2 and render
		// draws paintOffer on top.
		offerIndex = index;
		this.setMessage(GameData.offerDescriptions[offerIndex], Screen.width - 20);
		this.smsTicks = 0;
		this.smsState = this.statePrompt;
	}

	public final void update2() {

		this.smsTicks++;
		// Prompt: confirm starts sending, cancel closes the offer.
		if (this.smsState == this.statePrompt) {
			if (GameCanvas.isSelectPressed()) {

				this.smsState = this.stateSending;
				this.smsTicks = 0;
			} else if (GameCanvas.isCancelPressed()) {
				this.smsState = this.stateIdle;
				this.smsTicks = 0;
				offerIndex = -1;
			}
			scrollMessage();
			return;
		}

		if (this.smsState == this.stateSending) {
			// Waiting past one tick in the sending state lets paintOffer draw the waiting text at
			// least once before sendSms runs.
			if (this.smsTicks > 1) {
				long time = System.currentTimeMillis();
				// Its true result leads to stateSent, false to the retry screen.
				boolean sent = UiHelper.sendSms("SMS_COMMAND_CODE", "SMS_SERVICE_NUMBER");
				time = System.currentTimeMillis();
				if (sent) {
					this.smsState = this.stateSent;
					this.smsTicks = 0;
					// Successful sends are counted and kept with the options.
					smsCount = (byte) (smsCount + 1);
				} else {
					this.smsState = this.stateFailed;
					this.smsTicks = 0;
					// On failure the prompt text becomes a retry question.
					setMessage("发送失败，是否重新发送?", Screen.width - 10);
				}
			}
		} else if (this.smsState == this.stateSent) {
			UiHelper.randomInRange(0, 4);
			// The reward is applied first; the reward text is read with the same offerIndex before
			// it is cleared.
			applyChoice();
			this.setMessage(GameData.rewardMessages[offerIndex], Screen.width - 20);
			this.smsState = this.stateResult;
			this.smsTicks = 0;
			offerIndex = -1;
			scrollMessage();
			return;
		} else if (this.smsState == this.stateResult) {
			// Any confirm or cancel closes the result screen.
			if (GameCanvas.isSelectPressed() || GameCanvas.isCancelPressed()) {
				this.smsState = this.stateIdle;
				this.smsTicks = 0;
				offerIndex = -1;
			}
			scrollMessage();
			return;
		} else if (this.smsState == this.stateFailed) {
			scrollMessage();
			// Confirm retries the send; cancel closes the offer.
			if (GameCanvas.isSelectPressed()) {
				this.smsState = this.stateSending;
				this.smsTicks = 0;
			} else if (GameCanvas.isCancelPressed()) {
				this.smsState = this.stateIdle;
				this.smsTicks = 0;
				offerIndex = -1;
			}
		}
	}

	public final void paintOffer(Graphics graphics) {
		this.drawBorderFrame(graphics, 0, 0, Screen.width, Screen.height);
		// The prompt, result and failure screens show text with both hints; sending shows only a
		// waiting line.
		if (this.smsState == this.statePrompt || this.smsState == this.stateResult || this.smsState == this.stateFailed) {
			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.setColor(16777215);

			drawMessage(graphics, 10, 10, Screen.width - 20, Screen.height - 20);

			drawHints(graphics, 0, 1, false);
		} else if (this.smsState == this.stateSending || this.smsState == this.stateSent) {

			graphics.setClip(0, 0, Screen.width, Screen.height);
			graphics.setColor(16777215);

			graphics.drawString("发送中，请稍候...", Screen.width >> 1,
					(Screen.height - UiHelper.fontHeight) >> 1, Graphics.TOP | Graphics.HCENTER);

			drawHints(graphics, -1, -1, false);
		}
	}

	public final void applyChoice() {
			if (offerIndex >= 0 && offerIndex <= 2) {
				new Unit();
				// The pool's own Unit is handed over, then initPresetWeapons builds new presets,
				// so the pool and swords never share that object.
				Unit newSword = (Unit) swordPool.elementAt(offerIndex);
				swords.addElement(newSword);
				initPresetWeapons();
			} else if (offerIndex >= 3 && offerIndex <= 8) {
				// Offers 3 to 8 give items 24 to 29, matching dialog 25's entry i to offer i + 3.
				itemBag.add(21 + offerIndex);
			} else if (offerIndex == 9) {
				// Offer 9 raises the sword bag limit to 20.
				GameData.swordBagCapacity = 20;
			} else if (offerIndex == 10) {
				// 扩充背包到20格，并搬入原有物品
				ItemBag bag = new ItemBag(20);
				// Each old slot is replayed once per counted item into the 20-slot bag, up to the
				// old itemBagCapacity.
				for (int i = 0; i < GameData.itemBagCapacity; ++i) {
					int itemId = itemBag.getItemId(i);
					int itemCount = itemBag.getItemCount(i);
					for (int j = 0; j < itemCount; ++j)
						bag.add(itemId);
				}
				itemBag = bag;
				// The capacity changes only after the items are copied, since the loop reads the
				// old capacity.
				GameData.itemBagCapacity = 20;
			} else if (offerIndex == 11) {
				// Offer 11 adds 30000 money.
				money += 30000;
			} else if (offerIndex == 12) {
				strength = 10;
				agi = 10;
				mag = 10;
				// Offer 12 refunds everything: level 10 gives 45 attribute points and 9 skill
				// points.
				attributePoints = (short) (5 * (level - 1));
				for (int i = 0; i < 8; ++i)
					GameData.skillLevels[i] = 0;
				GameData.skillLevels[0] = 1;
				GameData.skillLevels[1] = 1;
				GameData.skillLevels[4] = 1;
				skillPoints = (short) (level - 1);
				recalcStats();
			} else if (offerIndex == 13) {
				// Offer 13 unlocks the direct return to town.
				mapVariant = 2;
			} else if (offerIndex == 15) {
				autoSave = true;
			} else if (offerIndex == 16) {
				hasBonusA = true;
			} else if (offerIndex == 17) {
				hasBonusB = true;
			} else if (offerIndex == 14) {
				// Offer 14 refills HP and qi, returns to stance 9 and hits every targetable unit
				// within distance 20 with attack state 48.
				GameState.player.hp = GameState.player.maxHp;

				roleQi = roleMaxQi;
				GameState.player.setAction(9, true);

				int centerX = 0;
				int centerY = 0;
				clearScreen = true;

				// 攻击范围内的所有目标
				for (int i = 1; i < 48; ++i) {
					if (GameState.units[i].alive) {
						Monster actor = (Monster) GameState.units[i];
						if (actor.isTargetable()) {
							boolean isInRange = GameState.player.isTouching(GameState.units[i], 20);
							if (isInRange)
								attackUnit((Monster) GameState.units[i], 48);
						}
					}
				}
				UiHelper.playSound(UiHelper.skillSound);
				// Offer 14 returns here and never reaches saveProgress, unlike every other offer.
				return;
			}
		// Every other offer saves the game right away.
		this.saveProgress();
	}

	public final void saveProgress() {
		byte toastType;
		// These two mode and sub-mode pairs show toast 22 (cannot save here) with no save.
		if ((GameState.currentMap == 24 && GameState.currentArea == 1)
				|| (GameState.currentMap == 25 && GameState.currentArea == 2)) {
			toastType = 22;
		} else {
			showToast((byte) 24, 1);
			// serviceRepaints blocks until the pending repaint is done, so toast 24 (saving...) is on screen
			// before the save starts.
			this.repaint();
			this.serviceRepaints();
			saveOptions();
			saveGame();
			toastType = 20;
		}
		showToast(toastType, 1);
	}

	public static void initFlakes(int count) {
		flakeCount = count;
		windDrift = 0;
		windTimer = 0;
		flakeFrame = new int[flakeCount];
		flakeX = new int[flakeCount];
		flakeY = new int[flakeCount];
		flakeFallSpeed = new byte[flakeCount];
		flakeDriftSpeed = new byte[flakeCount];
		for (int i = 0; i < flakeCount; ++i) {
			// Positions are spread over the 240x320 screen; fall speed 3 to 7, drift 3 to 9 and
			// frame 0 to 8.
			flakeX[i] = UiHelper.randomInRange(0, 239);
			flakeY[i] = UiHelper.randomInRange(0, 319);
			flakeFallSpeed[i] = (byte) UiHelper.randomInRange(3, 8);
			flakeDriftSpeed[i] = (byte) UiHelper.randomInRange(3, 10);
			flakeFrame[i] = UiHelper.randomInRange(0, 9);
		}

	}

	public static void drawSnow(Graphics graphics) {
		int randomValue = 0;

		graphics.setClip(0, 0, Screen.areaWidth, Screen.areaHeight);
		// 风向计时结束后重新取随机风力
		if (windTimer > 1) {
			--windTimer;
		} else {
			// nextInt() % 100 ranges from -99 to 99, so the timer is 200 plus -79 to 79, that is
			// 121 to 279 frames, and the drift is -9 to 9.
			windTimer = 200 + random.nextInt() % 100 * 80 / 100;
			windDrift = (random.nextInt() % 100 * 10) / 100;
		}

		for (int i = 0; i < flakeCount; ++i) {
			// One random int serves nine flakes, one decimal digit each.
			if (i % 9 == 0)
				randomValue = random.nextInt();

			flakeY[i] += flakeFallSpeed[i];
			// A flake below the area restarts at topOffset.
			if (flakeY[i] > Screen.areaHeight)
				flakeY[i] = Screen.topOffset;

			flakeX[i] += (flakeDriftSpeed[i] + windDrift);
			if (flakeX[i] > Screen.areaWidth)
				flakeX[i] = 0;
			// Flakes wrap horizontally in both directions.
			if (flakeX[i] < Screen.leftMargin)
				flakeX[i] += Screen.areaWidth;

			// 每片雪花取随机数的一位十进制数来微调漂移速度
			int digit = randomValue % 10;
			randomValue /= 10;

			// A digit of 9 speeds the drift up, and digits below 2, including negative ones from a
			// negative int, slow it down. The result stays within 0 to 5, with 6 snapping to 4.
			if (digit > 8)
				flakeDriftSpeed[i]++;
			if (digit < 2)
				flakeDriftSpeed[i]--;
			if (flakeDriftSpeed[i] < 0)
				flakeDriftSpeed[i] = 0;
			if (flakeDriftSpeed[i] > 5)
				flakeDriftSpeed[i] = 4;

			flowerAnimator.drawFrame(graphics, flakeFrame[i], flakeX[i], flakeY[i], false, false);
			
			// Each flake steps through frames 0 to 9 of the animation.
			flakeFrame[i]++;
			if (flakeFrame[i] >= 10)
				flakeFrame[i] = 0;
			
		}
		
	}

	public static boolean noActorsActive() {
		byte count = 0;
		// Units 1 to 47 are counted, and every one is cast to Monster.
		for (int i = 1; i < 48; ++i) {
			Monster actor = (Monster) GameState.units[i];
			if (actor.isActive())
				++count;
		}
		if (count == 0)
			return true;
		return false;
	}

	public static void drawLocationName(Graphics graphics) {
		int posX = 0, posY = 0;
		String cityName = null;
		// The title is drawn centred at originY + 24 and the place name at originY + 43.
		String title = ">>当前位置<<";
		switch (GameState.currentMap) {
		// posX and posY are offsets from originX and originY where the arrow is drawn.
		case 10:
			posX = 58;
			posY = 184;
			cityName = "鱼塘镇";
			break;
		case 11:
			posX = 74;
			posY = 182;
			cityName = "家";
			break;
		case 12:
			posX = 21;
			posY = 182;
			cityName = "明月楼";
			break;
		case 14:
			posX = 44;
			posY = 176;
			cityName = "药店";
			break;
		case 15:
			posX = 30;
			posY = 174;
			cityName = "刀剑铺";
			break;
		case 20:
			posX = 12;
			posY = 132;
			cityName = "天魔教通道";
			break;
		case 21:
			posX = 14;
			posY = 117;
			cityName = "天魔教长廊";
			break;
		case 22:
			posX = 18;
			posY = 101;
			switch (GameState.currentArea) {
			case 1:
				cityName = "天魔教地宫第一层";
				break;
			case 2:
				cityName = "天魔教地宫第二层";
				break;
			case 3:
				cityName = "天魔教地宫第三层";
				break;
			case 4:
				cityName = "天魔教地宫第四层";
				break;
			case 5:
				cityName = "天魔教地宫第五层";
				break;
			default:
				break;
			}
			break;
		case 23:
			posX = 17;
			posY = 149;
			cityName = "天魔教大门";
			break;
		case 24:
			posX = 12;
			posY = 170;
			cityName = "天魔教小路";
			break;
		case 25:
			posX = 19;
			posY = 86;
			cityName = "天魔教宫殿";
			break;
		case 40:
			posX = 96;
			posY = 109;
			cityName = "祈雨岛《一》";
			break;
		case 41:
			posX = 83;
			posY = 109;
			cityName = "祈雨岛《二》";
			break;
		case 42:
			posX = 71;
			posY = 103;
			cityName = "祈雨岛《三》";
			break;
		case 43:
			posX = 73;
			posY = 89;
			cityName = "祈雨岛《四》";
			break;
		case 44:
			posX = 89;
			posY = 90;
			cityName = "祈雨岛《五》";
			break;
		case 45:
			posX = 91;
			posY = 72;
			cityName = "祈雨岛《六》";
			break;
		case 46:
			posX = 111;
			posY = 66;
			cityName = "祈雨岛《七》";
			break;
		case 47:
			posX = 157;
			posY = 69;
			cityName = "祈雨岛《八》";
			break;
		case 60:
			posX = 97;
			posY = 171;
			cityName = "山洞入口";
			break;
		case 61:
			posX = 113;
			posY = 166;
			cityName = "洞穴《一》";
			break;
		case 62:
			posX = 126;
			posY = 171;
			cityName = "洞穴《二》";
			break;
		case 63:
			posX = 135;
			posY = 182;
			cityName = "洞穴《三》";
			break;
		case 64:
			posX = 148;
			posY = 182;
			cityName = "洞穴《四》";
			break;
		case 65:
			posX = 109;
			posY = 182;
			cityName = "洞穴《五》";
			break;
		case 66:
			posX = 149;
			posY = 166;
			cityName = "洞穴《家》";
			break;
		case 67:
			posX = 129;
			posY = 155;
			cityName = "洞穴《六》";
			break;
		case 68:
			posX = 143;
			posY = 155;
			cityName = "洞穴《七》";
			break;
		default:
			// Unlisted maps show a generic name and put the marker at the panel corner, since posX
			// and posY stay 0.
			cityName = "谜之地";
			break;
		}
		// 0xCE9A42 for the title.
		graphics.setColor(13539906);
		graphics.drawString(title, Screen.width >> 1, originY + 24, Graphics.TOP | Graphics.HCENTER);
		graphics.drawImage(mapMarkerImage, originX + posX, originY + posY, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(16777215);
		graphics.drawString(cityName, Screen.width >> 1, originY + 43, Graphics.TOP | Graphics.HCENTER);
	}
}
