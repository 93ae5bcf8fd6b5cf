import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Holds the character, equipment and shop menu state as statics and draws the framed panels, bars
 * and icon strips those menus use. Most drawing helpers leave the clip at full screen when they
 * return, so callers can draw freely afterwards.
 */
public class XMessage extends GameBase implements CommandListener, PlayerListener {
	public static byte pendingAction = (byte)-1;
	public static byte actionMode = (byte)0;
	public static boolean running = true;
	public static Image[] buttonIcons = new Image[7];
	public static int originX;
	public static int originY;
	public static int consumed = 0;
	public static short remainingPoints = (short)0;
	public static short currentHp = (short)0;
	public static short maxHp = (short)0;
	public static short attack = (short)0;
	public static short clipHeight = (short)0;
	public static short strength = (short)10;
	public static short agility3 = (short)10;
	public static short attackPower = (short)10;
	public static short defense = (short)0;
	public static short attack2 = (short)0;
	public static short level = (short)1;
	public static short strengthBonus = (short)0;
	public static short agilityBonus = (short)0;
	public static short dropCount = (short)0;
	public static ItemBag itemBag;
	public static ItemBag deckA = new ItemBag(8);
	public static ItemBag bagItems = new ItemBag(6);
	public static byte dialogKind;
	public static boolean battleOpen;
	public static int battleStep;
	public static int currentIndex;
	public static int activeSlot;
	public static boolean emptySlot;

	/**
	 * Draws a 9 px tiled border around a tiled background. Edge tiles are 11 px and the loops run
	 * one past the count, so the last tile may overhang. The clip set before each loop trims it.
	 * For example, width 60 gives (60 - 18) / 11 = 3, so four tiles cover 44 px inside a 42 px
	 * clip.
	 */
	public final void drawBorderFrame(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		graphics.setColor(6302254);
		fillBackground(graphics, x + 9, y + 9, width - 18, height - 18);
		int columns = (width - 18) / 11;
		graphics.setClip(x + 9, y, width - 18, 9);

		for(int i = 0; i <= columns; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 10, 1, 11, 9, (byte)0, x + 9 + i * 11, y, 20);
		}

		graphics.setClip(x + 9, y + height - 9, width - 18, 9);

		for(int i = 0; i <= columns; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 10, 1, 11, 9, (byte)1, x + 9 + i * 11, y + height - 9, 20);
		}

		int rows = (height - 18) / 11;
		graphics.setClip(x, y + 9, 9, height - 18);

		for(int i = 0; i <= rows; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 1, 10, 9, 11, (byte)0, x, y + 9 + i * 11, 20);
		}

		graphics.setClip(x + width - 9, y + 9, 9, height - 18);

		for(int i = 0; i <= rows; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 1, 10, 9, 11, (byte)2, x + width - 9, y + 9 + i * 11, 20);
		}

		// Corners are drawn after the clip is reset because they sit one pixel outside the frame
		// at x - 1 and y - 1, where the edge clips would cut them off.
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		GameBase.drawRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)0, x - 1, y - 1, 20);
		GameBase.drawRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)1, x - 1, y + height - 9, 20);
		GameBase.drawRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)2, x + width - 9, y - 1, 20);
		GameBase.drawRegion(graphics, buttonIcons[0], 0, 0, 10, 10, (byte)3, x + width - 9, y + height - 9, 20);
	}

	/**
	 * This is the 8 px variant. It fills with a flat colour instead of the tiled background. The
	 * tile counts still subtract 18 rather than 16. Because the loops run to the count inclusive,
	 * a width of 21 still gets one 11 px tile inside its 5 px clip.
	 */
	public static void drawSmallFrame(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		graphics.setColor(6302254);
		graphics.fillRect(x, y, width, height);
		int columns = (width - 18) / 11;
		graphics.setClip(x + 8, y, width - 16, 8);

		for(int i = 0; i <= columns; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 10, 2, 11, 8, (byte)0, x + 8 + i * 11, y, 20);
		}

		graphics.setClip(x + 8, y + height - 8, width - 16, 8);

		for(int i = 0; i <= columns; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 10, 2, 11, 8, (byte)1, x + 8 + i * 11, y + height - 8, 20);
		}

		int rows = (height - 18) / 11;
		graphics.setClip(x, y + 8, 8, height - 16);

		for(int i = 0; i <= rows; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 2, 10, 8, 11, (byte)0, x, y + 8 + i * 11, 20);
		}

		graphics.setClip(x + width - 8, y + 8, 8, height - 16);

		for(int i = 0; i <= rows; ++i) {
			GameBase.drawRegion(graphics, buttonIcons[0], 2, 10, 8, 11, (byte)2, x + width - 8, y + 8 + i * 11, 20);
		}

		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		GameBase.drawRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)0, x, y, 20);
		GameBase.drawRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)1, x, y + height - 8, 20);
		GameBase.drawRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)2, x + width - 8, y, 20);
		GameBase.drawRegion(graphics, buttonIcons[0], 11, 11, 8, 8, (byte)3, x + width - 8, y + height - 8, 20);
	}

	/**
	 * Tiles cover the area with 24 x 25 images, adding one extra row and column so a remainder is
	 * still filled. The clip stays set to this area on return, so callers must reset it
	 * themselves.
	 */
	public static void fillBackground(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(x, y, width, height);
		int columns = width / 24 + 1;
		int rows = height / 25 + 1;

		for(int row = 0; row < rows; ++row) {
			for(int column = 0; column < columns; ++column) {
				graphics.drawImage(buttonIcons[6], x + column * 24, y + row * 25, 20);
			}
		}

	}

	// Draws "count" 11px cells of the icon strip, starting at cell "offset"
	public static void drawIconStrip(Graphics graphics, int offset, int count, int x, int y) {
		// The strip image is shifted left by offset * 11 px, so cell "offset" lands at x. The clip
		// then limits the output to "count" cells. For example, offset 16 shifts the image 176 px
		// left.
		graphics.setClip(x, y, 11 * count, 11);
		graphics.drawImage(buttonIcons[1], x - offset * 11, y, 20);
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	/**
	 * Draws the row of seven tab icons. In each case the tab at index dialogKind gets its label
	 * from the icon strip at cell dialogKind * 2, and the tabs before it are framed at fixed x
	 * positions. Any value outside 0..6 draws nothing.
	 */
	public final void drawStageIcons(Graphics graphics) {
		switch(dialogKind) {
			case 0:
				GameBase.drawRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawIconStrip(graphics, 0, 2, originX + 23, originY + 6);
				drawSmallFrame(graphics, originX + 28 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 52, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 72, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 92, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 1:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawIconStrip(graphics, 2, 2, originX + 44, originY + 6);
				drawSmallFrame(graphics, originX + 48 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 72, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 92, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 2:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawIconStrip(graphics, 4, 2, originX + 64, originY + 6);
				drawSmallFrame(graphics, originX + 68 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 92, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 3:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				drawIconStrip(graphics, 6, 2, originX + 83, originY + 6);
				drawSmallFrame(graphics, originX + 88 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 112, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 4:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 31 + 21 + 21 + 21, originY + 5, 20);
				drawIconStrip(graphics, 8, 2, originX + 104, originY + 6);
				drawSmallFrame(graphics, originX + 108 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 132, originY + 5, 20);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 5:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 31 + 21 + 21 + 21, originY + 5, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 31 + 21 + 21 + 21 + 17, originY + 5, 20);
				drawIconStrip(graphics, 10, 2, originX + 104 + 20, originY + 6);
				drawSmallFrame(graphics, originX + 128 + 19, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 154, originY + 5, 20);
				break;
			case 6:
				drawSmallFrame(graphics, originX + 8, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 0, 0, 9, 12, (byte)0, originX + 13, originY + 5, 20);
				drawSmallFrame(graphics, originX + 28, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 9, 0, 12, 11, (byte)0, originX + 30 + 1, originY + 5, 20);
				drawSmallFrame(graphics, originX + 48, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 21, 0, 9, 12, (byte)0, originX + 31 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 68, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 30, 0, 11, 12, (byte)0, originX + 31 + 21 + 20, originY + 5, 20);
				drawSmallFrame(graphics, originX + 88, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 41, 0, 9, 12, (byte)0, originX + 31 + 21 + 21 + 21, originY + 5, 20);
				drawSmallFrame(graphics, originX + 108, originY + 1, 21, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 50, 0, 11, 12, (byte)0, originX + 31 + 21 + 21 + 21 + 17, originY + 5, 20);
				GameBase.drawRegion(graphics, buttonIcons[2], 61, 0, 7, 12, (byte)0, originX + 31 + 21 + 21 + 21 + 21 + 21, originY + 5, 20);
				drawIconStrip(graphics, 12, 2, originX + 104 + 21 + 21, originY + 6);
		}

	}

	public final void drawStats(Graphics graphics, int x, int y) {
		drawIconStrip(graphics, 16, 2, x, y);
		drawCenteredText(graphics, originX + 130, originY + 27, GameState.currentScene.hp + "/" + GameState.currentScene.maxHp, 0, 0);
		// Bar fill is hp / maxHp scaled to 57 px. Multiplying by 1000 first keeps the fraction in
		// integer maths. For example, 30/120 gives 250, then 250 * 57 / 1000 = 14 px. maxHp must
		// be nonzero here.
		drawBar(graphics, originX + 100, originY + 40 - 2, 57, 3, GameState.currentScene.hp * 1000 / GameState.currentScene.maxHp * 57 / 1000, 11550800);
		drawIconStrip(graphics, 18, 2, x, y + 17);
		drawCenteredText(graphics, originX + 130, originY + 27 + 17, new StringBuffer().append(currentHp).append("/").append(maxHp).toString(), 0, 0);
		// This uses the same scaling as the bar above, so the static maxHp must also be nonzero
		// before this draws.
		drawBar(graphics, originX + 100, originY + 40 - 2 + 17, 57, 3, currentHp * 1000 / maxHp * 57 / 1000, 2375159);
		drawIconStrip(graphics, 20, 2, x, y + 34);
		// The text shows the experience still needed, and the bar shows consumed / expNeeded. A
		// zero result from getExpForNextLevel would make the division below fail.
		int expNeeded = getExpForNextLevel();
		drawCenteredText(graphics, originX + 130, originY + 27 + 34, String.valueOf(expNeeded - consumed), 0, 0);
		drawBar(graphics, originX + 100, originY + 40 + 32, 57, 3, consumed * 1000 / expNeeded * 57 / 1000, 16297992);
	}

	/**
	 * The left and right arrows sit 22 px either side of x. When animate is true, both shift by
	 * spinnerIndex % 3 (0 to 2 px) in opposite directions, so they pulse together.
	 */
	public static void drawArrows(Graphics graphics, int x, int y, boolean animate) {
		Graphics target;
		int rightX;
		if(animate) {
			drawArrow(graphics, x - 22 + GameBase.spinnerIndex % 3, y + 2, 6, 13277762, 15185501);
			target = graphics;
			rightX = x + 22 - GameBase.spinnerIndex % 3;
		} else {
			drawArrow(graphics, x - 22, y + 2, 6, 13277762, 15185501);
			target = graphics;
			rightX = x + 22;
		}

		drawArrow(target, rightX, y + 2, 2, 13277762, 15185501);
	}

	/**
	 * Lays out the stat panel in rows about 17 px apart. The divider and second strip sit at y +
	 * 39. Bonus values are drawn only when positive, so a zero bonus leaves that column blank.
	 */
	public final void drawItemDetail(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(13539906);
		graphics.drawRect(originX + x, originY + y, width, height);
		drawTopStrip(graphics, originX + x, originY + y, width);
		graphics.drawLine(originX + x, originY + y + 6 + 17 + 17 - 1, originX + x + width, originY + y + 6 + 17 + 17 - 1);
		drawTopStrip(graphics, originX + x, originY + y + 6 + 17 + 17 - 1, width);
		drawIconStrip(graphics, 22, 2, originX + x + 6, originY + y + 6);
		drawCenteredText(graphics, originX + x + 53, originY + y + 8, String.valueOf(attack), 0, 0);
		drawCenteredText(graphics, originX + x + 53 + 25 + 10, originY + y + 8, "-", 0, 0);
		drawCenteredText(graphics, originX + x + 53 + 25 + 50, originY + y + 8, String.valueOf(clipHeight), 0, 0);
		drawIconStrip(graphics, 32, 2, originX + x + 6, originY + y + 6 + 17);
		drawCenteredText(graphics, originX + x + 53, originY + y + 8 + 17, String.valueOf(attack2), 0, 0);
		drawIconStrip(graphics, 24, 2, originX + x + 78, originY + y + 6 + 17);
		drawCenteredText(graphics, originX + x + 78 + 22 + 6 + 12, originY + y + 8 + 17, String.valueOf(defense), 1, 0);
		drawIconStrip(graphics, 26, 2, originX + x + 6, originY + y + 46);
		// Arrows appear on the three adjustable rows only while battleOpen is set. battleStep 0..2
		// picks which of them animates.
		if(battleOpen) {
			drawArrows(graphics, originX + x + 53 + 10, originY + y + 49, battleStep == 0);
			drawArrows(graphics, originX + x + 53 + 10, originY + y + 49 + 16, battleStep == 1);
			drawArrows(graphics, originX + x + 53 + 10, originY + y + 49 + 32, battleStep == 2);
		}

		drawCenteredText(graphics, originX + x + 53 + 10, originY + y + 49, String.valueOf(strength), 0, 0);
		if(strengthBonus > 0) {
			drawCenteredText(graphics, originX + x + 53 + 35 + 15, originY + y + 49, new StringBuffer().append("+ ").append(String.valueOf(strengthBonus)).toString(), 1, 2);
		}

		drawIconStrip(graphics, 28, 2, originX + x + 6, originY + y + 46 + 16);
		drawCenteredText(graphics, originX + x + 53 + 10, originY + y + 49 + 16, String.valueOf(agility3), 0, 0);
		if(agilityBonus > 0) {
			drawCenteredText(graphics, originX + x + 53 + 35 + 15, originY + y + 49 + 16, new StringBuffer().append("+ ").append(String.valueOf(agilityBonus)).toString(), 1, 2);
		}

		drawIconStrip(graphics, 30, 2, originX + x + 6, originY + y + 46 + 16 + 16);
		drawCenteredText(graphics, originX + x + 53 + 10, originY + y + 49 + 16 + 16, String.valueOf(attackPower), 0, 0);
		if(dropCount > 0) {
			drawCenteredText(graphics, originX + x + 53 + 35 + 15, originY + y + 49 + 16 + 16, new StringBuffer().append("+ ").append(String.valueOf(dropCount)).toString(), 1, 2);
		}

		drawIconStrip(graphics, 34, 4, originX + x + 6, originY + y + 6 + 17 + 24 + 17 + 17 + 17 - 4);
		drawCenteredText(graphics, originX + x + 53 + 22 + 10, originY + y + 49 + 16 + 16 + 16, String.valueOf(remainingPoints), 0, 0);
	}

	/**
	 * Draws a shadow one pixel down and right, then the coloured fill, then a highlight line
	 * across the top. fillWidth is expected to stay between 0 and width.
	 */
	public static void drawBar(Graphics graphics, int x, int y, int width, int height, int fillWidth, int color) {
		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
		graphics.setColor(3153968);
		graphics.fillRoundRect(x + 1, y + 1, width, height, 2, 2);
		graphics.setColor(color);
		graphics.fillRoundRect(x, y, fillWidth, height, 2, 2);
		graphics.setColor(13284281);
		graphics.drawLine(x + 2, y + 1, x + width - 3, y + 1);
		graphics.setColor(16777215);
		graphics.drawLine(x + 2, y + 1, x + fillWidth, y + 1);
	}

	public static void drawTopStrip(Graphics graphics, int x, int y, int width) {
		// Tiles are 14 px. The inclusive loop plus the clip, which is width - 1 wide and 8 high,
		// trims the final partial tile.
		int tiles = (width - 2) / 14;
		graphics.setClip(x + 1, y + 1, width - 1, 8);

		for(int i = 0; i <= tiles; ++i) {
			graphics.drawImage(buttonIcons[4], x + 1 + i * 14, y + 1, 20);
		}

		graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
	}

	public static void showEquipDescription(int style) {
		// 127 marks an empty slot
		if(itemBag.get(currentIndex) == 127) {
			// When the slot is empty, only the flag is set and the previous message is left
			// showing.
			emptySlot = true;
		} else {
			emptySlot = false;
			setMessage(GameData.itemNames[itemBag.get(currentIndex)] + ":|" + GameData.itemDescriptions[itemBag.get(currentIndex)], style);
		}
	}

	public static void showShopDescription(int style) {
		if(deckA.get(currentIndex) == 127) {
			emptySlot = true;
		} else {
			emptySlot = false;
			// The price shown is twice column 0 of itemStats row currentIndex + 30. That row is
			// picked by slot index, not by item id. For example, slot 2 reads row 32.
			setMessage(GameData.itemNames[deckA.get(currentIndex)] + ":|" + GameData.itemDescriptions[deckA.get(currentIndex)] + "|售价: " + GameData.itemStats[currentIndex + 30][0] * 2, style);
		}
	}

	public static void showBagDescription(int style) {
		if(bagItems.get(currentIndex) == 127) {
			emptySlot = true;
		} else {
			emptySlot = false;
			setMessage(GameData.itemNames[bagItems.get(currentIndex)] + ":|" + GameData.itemDescriptions[bagItems.get(currentIndex)], style);
		}
	}

	/**
	 * Maps the game state to a stage row and shows that row's text. States 2 to 6 give rows 0 to
	 * 4, and states 9 to 12 give rows 5 to 8. Every other state, including 7 and 8, falls back to
	 * row 0.
	 */
	public static int resolveClassIndex(int style) {
		int index;
		switch(GameBase.currentState) {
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
		setMessage(GameData.stageInfo[result][1], style);
		return result;
	}

	public static void showSkillDescription(int style) {
		// Skill texts are stored in pairs per slot: entry slot * 2 is the heading and slot * 2 + 1
		// is the body. The parts are joined with '|' as in the other descriptions.
		String text = GameData.skillTexts[activeSlot * 2] + "|";
		// Only slots 0 to 3 show a cost. Their cost is read at the index held in skillCostIndex
		// for that slot.
		if(activeSlot <= 3) {
			text = text + "消耗气数:" + GameData.skillCosts[activeSlot][GameData.skillCostIndex[activeSlot]] + "|";
		}

		String withRequirement;
		// The level-up requirement is looked up only while the skill level is at most 8. It is
		// shown only if the character's level is below it. Beyond level 8 the line is omitted and
		// the requirements table is not read.
		if(GameData.skillLevels[activeSlot] <= 8 && level < GameData.skillLevelRequirements[activeSlot][GameData.skillLevels[activeSlot]]) {
			withRequirement = text + "[C:FF0000]下一级需要角色等级" + GameData.skillLevelRequirements[activeSlot][GameData.skillLevels[activeSlot]] + "[/C]" + "|";
		} else {
			withRequirement = text;
		}

		setMessage(withRequirement + GameData.skillTexts[activeSlot * 2 + 1], style);
	}
}
