import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Static fields carry the state of the panel screens from frame to frame. The four ten-entry int
 * arrays hold the endpoints of the radar lines drawn for kind 5.
 */
public class XMessage extends GameBase implements CommandListener, PlayerListener {
    public static byte selectedChoice = -1;
    public static byte choiceStep = 0;
    public static boolean active = true;
    public static Vector equipments = new Vector<>();
    public static Vector storeEquipments = new Vector<>();
    public static Image[] uiImages = new Image[7];
    public static Image[] itemImages = new Image[5];
    public static Image backgroundImage;
    public static Image moneyIcon;
    public static Image frameImage;
    public static Image titleImage;
    public static Image skillIcons;
    public static Image radarImage;
    public static Image cursorImage;
    public static Image logoImage;
    /**
     * These are the panel size in pixels. panelX and panelY give its top-left corner and serve as
     * the origin for every panel offset below.
     */
    public static int panelWidth = 176;
    public static int panelHeight = 208;
    public static int panelX;
    public static int panelY;
    public static int helpIndex = 0;
    public static boolean dialogOpen = false;
    public int selectedIndex = -1;
    public static short bonusCount = 0;
    public static int money = 100000;
    public static short attack = 0;
    public static short defense = 0;
    public static short level = 1;
    public static short armorBonus = 0;
    public static Inventory inventory;
    public static byte dialogKind;
    public static boolean equipmentFocused;
    public static boolean bagFocused;
    public static boolean skillFocused;
    public static boolean menuFocused;
    public static int bagIndex;
    public static int bagColumn;
    public static int equipmentIndex;
    public static int equipmentColumn;
    public static int skillIndex;
    public static int menuRow;
    public static boolean emptySlot;
    public static boolean hideDetails;
    public int[] lineStartX = new int[10];
    public int[] lineEndX = new int[10];
    public int[] lineStartY = new int[10];
    public int[] heights = new int[10];
    public static boolean clearScreen;
    public static boolean flashScreen;
    public static boolean exitFlag;
    public int displayedStep = -1;
    public int expectedStep = -1;

    // Builds the description of the selected store equipment
    public static void showStoreEquipmentDetail(int detailMode) {
        // An index past the end sets emptySlot and leaves the detail text unchanged. The paint
        // code relies on emptySlot before it reads storeEquipments or equipments at
        // equipmentIndex.
        if (equipmentIndex >= storeEquipments.size()) {
            emptySlot = true;
            return;
        }
        emptySlot = false;
        Equipment item;
        String name = (item = (Equipment) storeEquipments.elementAt(equipmentIndex)).name;
        StringBuffer buffer;
        String suffix;
        if (item.holeCount != 0) {
            // holeNames is indexed by holeCount - 1, so one hole reads entry 0 and holeCount may
            // not exceed holeNames.length. Without holes, the header is the bare name.
            buffer = new StringBuffer().append(name).append(" (").append(GameData.holeNames[item.holeCount - 1]);
            suffix = "\u5b54)";
        } else {
            buffer = new StringBuffer();
            suffix = name;
        }
        // Every entry ends with "|", including the header.
        String header = buffer.append(suffix).append("|").toString();
        String withDamage = new StringBuffer().append(header).append(item.minDamage).append(" - ").append(item.maxDamage).append(" \u4f24\u5bb3|")
                .toString();
        String text = new StringBuffer().append(withDamage).append("(").append(item.damageBonus).append("%\u589e\u5f3a\u4f24\u5bb3)|")
                .toString();
        if (item.hit != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.hit).append(" \u547d\u4e2d|").toString();
        }
        if (item.dodge != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.dodge).append(" \u56de\u907f|").toString();
        }
        if (item.constitution != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.constitution).append(" \u7b4b\u9aa8|").toString();
        }
        if (item.agility != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.agility).append(" \u8eab\u6cd5|").toString();
        }
        if (item.innerPower != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.innerPower).append(" \u5185\u529b|").toString();
        }
        if (item.health != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.health).append(" \u8840\u91cf|").toString();
        }
        if (item.qiSkill != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.qiSkill).append(" \u6c14\u672f|").toString();
        }
        // critMultiplier is held in tenths and printed as whole.tenth; 25 shows as "2.5".
        if (item.critChance != 0) {
            text = new StringBuffer().append(text).append(item.critChance).append("% \u51e0\u7387 ").append(item.critMultiplier / 10).append(".")
                    .append(item.critMultiplier % 10).append(" \u500d\u65a9|").toString();
        }
        if (item.skillBonus != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.skillBonus)
                    .append(" \u6240\u6709\u6280\u80fd\u7b49\u7ea7|").toString();
        }
        // -1 marks an empty gem hole
        for (int hole = 0; hole < item.holeCount; hole++) {
            if (item.gems[hole] != -1) {
                // Each gem entry starts with an extra "|", and its name and effect are split by
                // ":|". The gem value indexes both gemNames and gemEffects, so it must be valid in
                // both.
                text = new StringBuffer().append(text).append("|").append(GameData.gemNames[item.gems[hole]]).append(":|").append(GameData.gemEffects[item.gems[hole]])
                        .toString();
            }
        }
        setDetailText(text, detailMode);
    }

    // Builds the description of the selected owned equipment
    public static void showEquipmentDetail(int detailMode) {
        // This mirrors showStoreEquipmentDetail but reads the owned list. Keep both in step when
        // the text layout changes.
        if (equipmentIndex >= equipments.size()) {
            emptySlot = true;
            return;
        }
        emptySlot = false;
        Equipment item;
        String name = (item = (Equipment) equipments.elementAt(equipmentIndex)).name;
        StringBuffer buffer;
        String suffix;
        if (item.holeCount != 0) {
            // The same header rule applies: hole name index holeCount - 1, and only the name when
            // there are no holes.
            buffer = new StringBuffer().append(name).append(" (").append(GameData.holeNames[item.holeCount - 1]);
            suffix = "\u5b54)";
        } else {
            buffer = new StringBuffer();
            suffix = name;
        }
        String header = buffer.append(suffix).append("|").toString();
        String withDamage = new StringBuffer().append(header).append(item.minDamage).append(" - ").append(item.maxDamage).append(" \u4f24\u5bb3|")
                .toString();
        String text = new StringBuffer().append(withDamage).append("(").append(item.damageBonus).append("%\u589e\u5f3a\u4f24\u5bb3)|")
                .toString();
        if (item.hit != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.hit).append(" \u547d\u4e2d|").toString();
        }
        if (item.dodge != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.dodge).append(" \u56de\u907f|").toString();
        }
        if (item.constitution != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.constitution).append(" \u7b4b\u9aa8|").toString();
        }
        if (item.agility != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.agility).append(" \u8eab\u6cd5|").toString();
        }
        if (item.innerPower != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.innerPower).append(" \u5185\u529b|").toString();
        }
        if (item.health != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.health).append(" \u8840\u91cf|").toString();
        }
        if (item.qiSkill != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.qiSkill).append(" \u6c14\u672f|").toString();
        }
        // This uses the same tenths format, so a critMultiplier of 30 prints as "3.0".
        if (item.critChance != 0) {
            text = new StringBuffer().append(text).append(item.critChance).append("% \u51e0\u7387 ").append(item.critMultiplier / 10).append(".")
                    .append(item.critMultiplier % 10).append(" \u500d\u65a9|").toString();
        }
        if (item.skillBonus != 0) {
            text = new StringBuffer().append(text).append("+ ").append(item.skillBonus)
                    .append(" \u6240\u6709\u6280\u80fd\u7b49\u7ea7|").toString();
        }
        // -1 marks an empty gem hole
        for (int hole = 0; hole < item.holeCount; hole++) {
            if (item.gems[hole] != -1) {
                // The gem value must also be a valid index into gemNames and gemEffects here. Only
                // the first holeCount entries of gems are read.
                text = new StringBuffer().append(text).append("|").append(GameData.gemNames[item.gems[hole]]).append(":|").append(GameData.gemEffects[item.gems[hole]])
                        .toString();
            }
        }
        setDetailText(text, detailMode);
    }

    /**
     * GameState.paint runs first, so the panel for dialogKind draws over the game scene. Kind 20
     * draws no panel and uses the full-screen branch instead.
     */
    public final void paintScreen2(Graphics graphics) {
        GameState.paint(graphics);
        Graphics keyGraphics;
        int leftKey;
        int rightKey;
        if (dialogKind != 20) {
            drawBorderFrame(graphics, panelX, panelY, panelWidth, panelHeight);
            drawPanelTitle(graphics);
            switch (dialogKind) {
                case 0:
                    GameState.player.sprite.paint(graphics, 7, panelX + 28, panelY + 60, false, false);
                    drawIconStrip(graphics, 38, 1, panelX + 46, panelY + 30);
                    drawIconStrip(graphics, 39, 1, panelX + 46, panelY + 50);
                    drawIconStrip(graphics, 14, 2, panelX + 15, panelY + 68);
                    drawValue(graphics, panelX + 42, panelY + 71, String.valueOf(level), 1, 0);
                    drawAttributes(graphics, panelX + 68, panelY + 29);
                    drawInfoBox(graphics, 10, 88, 156, 110);
                    break;
                case 1:
                    {
                        graphics.setColor(13539906);
                        for (int column = 0; column < 7; column++) {
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            graphics.drawRect(panelX + 10 + column * 22, panelY + 26, 22, 22);
                        }
                        if (bagFocused) {
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            graphics.setColor(16768908);
                            // The two nested rectangles form a two pixel highlight frame.
                            graphics.drawRect(panelX + 11 + bagColumn * 22, panelY + 26 + 1, 20, 20);
                            graphics.drawRect(panelX + 11 + bagColumn * 22 - 1, panelY + 26 + 1 - 1, 22, 22);
                        }
                        // At most seven bag slots are visible, or fewer when the bag holds fewer
                        // items.
                        byte visibleSlots = GameData.bagItemCount < 7 ? GameData.bagItemCount : (byte) 7;
                        for (int column = 0; column < visibleSlots; column++) {
                            // bagIndex - bagColumn is the first slot in the visible window. With
                            // bagIndex 9 and bagColumn 2, the window starts at slot 7 and the
                            // cursor sits on its third cell.
                            int itemId = inventory.getItemId(bagIndex - bagColumn + column);
                            int itemCount = inventory.getCount(bagIndex - bagColumn + column);
                            // 127 marks an empty bag slot
                            if (itemId != 127) {
                                Graphics iconGraphics;
                                Image image;
                                int iconX;
                                int iconY;
                                int frame;
                                // Ids below 30 come from the five itemImages sheets of six 16
                                // pixel frames each. Id 13 uses itemImages[2], frame 1, source x
                                // 16. Ids from 30 up use frames of uiImages[5], so id 33 is frame
                                // 3.
                                if (itemId < 30) {
                                    iconGraphics = graphics;
                                    image = itemImages[itemId / 6];
                                    iconX = panelX + 10 + column * 22 + 3;
                                    iconY = panelY + 26 + 3;
                                    frame = itemId % 6;
                                } else {
                                    iconGraphics = graphics;
                                    image = uiImages[5];
                                    iconX = panelX + 10 + column * 22 + 3;
                                    iconY = panelY + 26 + 3;
                                    frame = itemId - 30;
                                }
                                drawRegion(iconGraphics, image, iconX, iconY, frame * 16, 0, 16, 16);
                                // A count is drawn only for stacks of two or more.
                                if (itemCount > 1) {
                                    drawValue(graphics, panelX + 10 + column * 22 + 3 + 20, panelY + 26 + 3 + 12, String.valueOf(itemCount), -1, 0);
                                }
                            }
                        }
                        if (bagIndex - bagColumn > 0) {
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            drawArrow(graphics, panelX + 3, panelY + 37, 6, 13277762, 15185501);
                        }
                        // The right arrow shows while more than seven items lie from the window
                        // start on. With 10 items, start 2 gives 10-1-2 = 7, so it is shown; start
                        // 3 gives 6, so it is hidden.
                        if (GameData.bagItemCount - 1 - (bagIndex - bagColumn) > 6) {
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            drawArrow(graphics, panelX + 171, panelY + 37, 2, 13277762, 15185501);
                        }
                        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                        graphics.setColor(13539906);
                        graphics.drawRect(panelX + 10, panelY + 60, 156, 137);
                        // The clip holds the header tiles inside the 155x8 strip. Twelve 14 pixel
                        // tiles span 168 pixels, so the overshoot is cut off.
                        graphics.setClip(panelX + 10 + 1, panelY + 60 + 1, 155, 8);
                        for (int tile = 0; tile <= 11; tile++) {
                            graphics.drawImage(uiImages[4], panelX + 10 + 1 + tile * 14, panelY + 60 + 1, 20);
                        }
                        if (!hideDetails) {
                            graphics.setColor(16777215);
                            drawDetailText(graphics, panelX + 10, panelY + 60, 156, 137);
                        }
                        Graphics countGraphics;
                        int countX;
                        int countY;
                        StringBuffer buffer;
                        int current;
                        // While the bag has focus, the counter shows the 1-based cursor position;
                        // otherwise it shows the item count. Both are shown over the capacity.
                        if (bagFocused) {
                            countGraphics = graphics;
                            countX = panelX + 166;
                            countY = panelY + 51;
                            buffer = new StringBuffer();
                            current = bagIndex + 1;
                        } else {
                            countGraphics = graphics;
                            countX = panelX + 166;
                            countY = panelY + 51;
                            buffer = new StringBuffer();
                            current = inventory.size();
                        }
                        drawValue(countGraphics, countX, countY,
                                buffer.append(String.valueOf(current)).append("/").append(String.valueOf(inventory.getCapacity())).toString(),
                                -1, 0);
                        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                        graphics.drawImage(moneyIcon, panelX + 20, panelY + 51, 20);
                        drawValue(graphics, panelX + 33, panelY + 51, String.valueOf(money), 1, 0);
                        break;
                    }
                case 2:
                    for (int column = 0; column < 5; column++) {
                        int index = equipmentIndex - equipmentColumn + column;
                        // The "e" label is drawn only when the window is scrolled to the start, so
                        // it marks list index 0.
                        if (column == 0 && index == 0) {
                            drawSlot(graphics, panelX + 13 + column * 30, panelY + 26, 30, 30);
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            drawLabel(graphics, panelX + 13 + 18 + 2, panelY + 26 + 3, "e");
                        } else {
                            drawSlot(graphics, panelX + 13 + column * 30, panelY + 26, 30, 30);
                        }
                        // Columns past the list end keep only their empty slot frame.
                        if (index < equipments.size()) {
                            drawRegion(graphics, uiImages[3], panelX + 13 + column * 30 + 2, panelY + 26 + 2, ((Equipment) equipments.elementAt(index)).iconIndex * 24, 0, 24,
                                    24);
                            byte holeCount = ((Equipment) equipments.elementAt(index)).holeCount;
                            Equipment item = (Equipment) equipments.elementAt(index);
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            graphics.setColor(11513775);
                            for (int hole = 0; hole < holeCount; hole++) {
                                // Hole markers are 4x4 pixels at a 5 pixel pitch along the bottom
                                // of the 24 pixel icon.
                                graphics.fillRect(panelX + 13 + column * 30 + 2 + 5 * hole, panelY + 26 + 2 + 20 + 1, 4, 4);
                            }
                            // filled holes take the colour of their gem kind
                            for (int hole = 0; hole < holeCount; hole++) {
                                if (item.gems[hole] != -1) {
                                    Graphics gemGraphics;
                                    int color;
                                    if (item.gems[hole] % 6 == 0) {
                                        gemGraphics = graphics;
                                        color = 16331592;
                                        gemGraphics.setColor(color);
                                    } else if (item.gems[hole] % 6 == 1) {
                                        gemGraphics = graphics;
                                        color = 16365128;
                                        gemGraphics.setColor(color);
                                    } else if (item.gems[hole] % 6 == 2) {
                                        gemGraphics = graphics;
                                        color = 46820;
                                        gemGraphics.setColor(color);
                                    } else if (item.gems[hole] % 6 == 3) {
                                        gemGraphics = graphics;
                                        color = 16758500;
                                        gemGraphics.setColor(color);
                                    } else if (item.gems[hole] % 6 == 4) {
                                        gemGraphics = graphics;
                                        color = 11655709;
                                        gemGraphics.setColor(color);
                                    } else if (item.gems[hole] % 6 == 5) {
                                        gemGraphics = graphics;
                                        color = 16331775;
                                        gemGraphics.setColor(color);
                                    }
                                    graphics.fillRect(panelX + 13 + column * 30 + 2 + 5 * hole, panelY + 26 + 2 + 20 + 1, 4, 4);
                                }
                            }
                        }
                    }
                    if (equipmentFocused) {
                        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                        graphics.setColor(16768908);
                        graphics.drawRect(panelX + 13 + equipmentColumn * 30, panelY + 26, 29, 29);
                        graphics.drawRect(panelX + 13 - 1 + equipmentColumn * 30, panelY + 26 - 1, 31, 31);
                    }
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    if (equipmentIndex - equipmentColumn > 0) {
                        drawArrow(graphics, panelX + 3, panelY + 37, 6, 13277762, 15185501);
                    }
                    // The same test applies to the five-wide equipment window. With equipmentCount
                    // 8, start 2 gives 5 > 4, so the arrow is drawn.
                    if (GameData.equipmentCount - 1 - (equipmentIndex - equipmentColumn) > 4) {
                        drawArrow(graphics, panelX + 171, panelY + 37, 2, 13277762, 15185501);
                    }
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    graphics.setColor(13539906);
                    graphics.drawRect(panelX + 10, panelY + 60, 156, 137);
                    drawHeaderBar(graphics, panelX + 10, panelY + 60, 156);
                    // emptySlot guards the elementAt call below. It is only correct if
                    // showEquipmentDetail ran after equipmentIndex last changed; otherwise an
                    // index past the list end throws here. A quality other than 0, 1 or 2 leaves
                    // the frame colour set above.
                    if (!emptySlot) {
                        // text colour by equipment quality
                        Graphics textGraphics;
                        int color;
                        if (((Equipment) equipments.elementAt(equipmentIndex)).quality == 0) {
                            textGraphics = graphics;
                            color = 16777215;
                            textGraphics.setColor(color);
                        } else if (((Equipment) equipments.elementAt(equipmentIndex)).quality == 1) {
                            textGraphics = graphics;
                            color = 2482985;
                            textGraphics.setColor(color);
                        } else if (((Equipment) equipments.elementAt(equipmentIndex)).quality == 2) {
                            textGraphics = graphics;
                            color = 10159032;
                            textGraphics.setColor(color);
                        }
                        drawDetailText(graphics, panelX + 10, panelY + 60, 156, 137);
                    }
                    break;
                case 3:
                    {
                        int numberStyle = 0;
                        int style;
                        if (armorBonus > 0) {
                            style = 2;
                            numberStyle = style;
                        } else if (armorBonus > 3) {
                            style = 1;
                            numberStyle = style;
                        }
                        for (int column = 0; column < 4; column++) {
                            drawRegion(graphics, skillIcons, panelX + 12 + 39 * column, panelY + 28, 22 * column, 0, 22, 22);
                            drawValue(graphics, panelX + 11 + 22 + 7 + 39 * column, panelY + 28 + 15, String.valueOf(GameData.skillValues[column]), 0, numberStyle);
                            // The rank check must come before the table lookup, because &&
                            // short-circuits. A rank above 8 never indexes skillLevelRequirements,
                            // so each row needs only nine entries (ranks 0 to 8). The "+" appears
                            // only while bonus points remain and the level requirement for the
                            // next rank is met.
                            if (bonusCount > 0 && GameData.skillRanks[column] <= 8 && GameData.skillLevelRequirements[column][GameData.skillRanks[column]] <= level) {
                                drawValue(graphics, panelX + 11 + 22 + 7 + 39 * column, panelY + 28 + 2, "+", 0, 0);
                            }
                            drawRegion(graphics, skillIcons, panelX + 12 + 39 * column, panelY + 28 + 27, 88 + 22 * column, 0, 22, 22);
                            drawValue(graphics, panelX + 11 + 22 + 7 + 39 * column, panelY + 28 + 27 + 15, String.valueOf(GameData.skillValues[column + 4]), 0, numberStyle);
                            // This is the same rule for the bottom row, whose skills are numbers 4
                            // to 7 in skillValues, skillRanks and skillLevelRequirements.
                            if (bonusCount > 0 && GameData.skillRanks[column + 4] <= 8 && GameData.skillLevelRequirements[column + 4][GameData.skillRanks[column + 4]] <= level) {
                                drawValue(graphics, panelX + 11 + 22 + 7 + 39 * column, panelY + 28 + 27 + 2, "+", 0, 0);
                            }
                        }
                        Graphics arrowGraphics;
                        int arrowX;
                        int arrowY;
                        int direction;
                        // Arrows appear only at the end of the top row (3) and the start of the
                        // bottom row (4). frameCount % 3 makes them jiggle by 0 to 2 pixels.
                        if (XMessage.skillIndex == 3) {
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            arrowGraphics = graphics;
                            arrowX = panelX + 171 + GameBase.frameCount % 3;
                            arrowY = panelY + 37;
                            direction = 2;
                            drawArrow(arrowGraphics, arrowX, arrowY, direction, 13277762, 15185501);
                        } else if (XMessage.skillIndex == 4) {
                            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                            arrowGraphics = graphics;
                            arrowX = panelX + 3 - GameBase.frameCount % 3;
                            arrowY = panelY + 37 + 25;
                            direction = 6;
                            drawArrow(arrowGraphics, arrowX, arrowY, direction, 13277762, 15185501);
                        }
                        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                        graphics.setColor(13539906);
                        for (int column = 0; column < 4; column++) {
                            graphics.drawRect(panelX + 9 + column * 39, panelY + 25, 39, 27);
                            graphics.drawRect(panelX + 9 + column * 39, panelY + 26 + 26, 39, 27);
                        }
                        if (skillFocused) {
                            int selected = XMessage.skillIndex;
                            int rowOffset = 0;
                            // Skills 0 to 3 are the top row and 4 to 7 the bottom row; skill 5
                            // maps to column 1 with a 27 pixel row offset.
                            if (selected > 3) {
                                selected -= 4;
                                rowOffset += 27;
                            }
                            graphics.setColor(16768908);
                            graphics.drawRect(panelX + 10 + selected * 39, panelY + 25 + 1 + rowOffset, 37, 25);
                            graphics.drawRect(panelX + 10 + selected * 39 + 1, panelY + 25 + 1 + rowOffset + 1, 35, 23);
                        }
                        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                        graphics.setColor(13539906);
                        drawIconStrip(graphics, 34, 4, panelX + 90, panelY + 26 + 26 + 26 + 6);
                        drawValue(graphics, panelX + 90 + 60, panelY + 26 + 26 + 26 + 10, String.valueOf(bonusCount), 0, 0);
                        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                        graphics.drawRect(panelX + 10, panelY + 60 + 24 + 15, 156, 98);
                        drawHeaderBar(graphics, panelX + 10, panelY + 60 + 24 + 15, 156);
                        if (skillFocused) {
                            graphics.setColor(16777215);
                            drawDetailText(graphics, panelX + 10, panelY + 60 + 24 + 17, 156, 96);
                        }
                        break;
                    }
                case 4:
                    graphics.setColor(13539906);
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    // Anchor 17 is HCENTER|TOP, so the help title is centred on screen; only
                    // element 0 of the helpTexts row is used here.
                    graphics.drawString(GameData.helpTexts[helpIndex][0], Screen.screenWidth >> 1, panelY + 26, 17);
                    graphics.drawRect(panelX + 10, panelY + 24 + 22, 156, 151);
                    drawHeaderBar(graphics, panelX + 10, panelY + 24 + 22, 156);
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    graphics.setColor(16777215);
                    drawDetailText(graphics, panelX + 10, panelY + 24 + 24, 156, 148);
                    break;
                case 5:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    graphics.setColor(13539906);
                    graphics.drawRect(panelX + 10, panelY + 60 + 4, 156, 133);
                    graphics.setColor(4284283);
                    graphics.fillRect(panelX + 10 + 1, panelY + 60 + 4 + 1, 154, 131);
                    graphics.setColor(16777215);
                    // Stroke style 1 is the dotted style in MIDP. It is reset to solid below so
                    // that later drawing in this frame is not dotted.
                    graphics.setStrokeStyle(1);
                    // dotted lines that jump to new random positions now and then
                    for (int line = 0; line < 10; line++) {
                        graphics.drawLine(panelX + 11 + lineStartX[line], panelY + 60 + 1 + 4 + lineStartY[line], panelX + 11 + lineEndX[line],
                                panelY + 60 + 1 + 4 + heights[line]);
                        if (MathUtil.random(0, 20) > 18) {
                            lineStartX[line] = MathUtil.random(10, 150);
                            lineEndX[line] = MathUtil.random(148, 150);
                            lineStartY[line] = MathUtil.random(10, 116);
                            heights[line] = MathUtil.random(10, 116);
                        }
                    }
                    graphics.setStrokeStyle(0);
                    // The radar image is drawn after the lines, so it lies over them.
                    graphics.drawImage(XMessage.radarImage, panelX + 11, panelY + 60 + 1 + 4, 20);
                    drawScanOverlay(graphics);
                    break;
                case 6:
                    drawIconStrip(graphics, 120, 4, panelX + 66, panelY + 50);
                    drawIconStrip(graphics, 86, 4, panelX + 66, panelY + 50 + 30);
                    drawIconStrip(graphics, 90, 4, panelX + 66, panelY + 50 + 30 + 30);
                    drawIconStrip(graphics, 88, 2, panelX + 66, panelY + 50 + 30 + 30 + 30);
                    drawIconStrip(graphics, 94, 2, panelX + 66 + 22, panelY + 50 + 30 + 30 + 30);
                    drawIconStrip(graphics, 96, 4, panelX + 66, panelY + 50 + 120);
                    if (menuFocused) {
                        graphics.setColor(16768908);
                        // Menu rows are 30 pixels apart, matching the icon strips above.
                        graphics.drawRect(panelX + 66 - 5, panelY + 45 + menuRow * 30, 54, 21);
                    }
                    break;
                case 13:
                    graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                    graphics.setColor(13539906);
                    // Subtraction binds tighter than the shift, so this is (screenHeight -
                    // fontHeight) / 2, which centres the line vertically; for a 208 pixel screen
                    // and a 16 pixel font it gives 96.
                    graphics.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de", Screen.screenWidth >> 1, Screen.screenHeight - MathUtil.fontHeight >> 1, 17);
                    break;
                default:
                    break;
            }
            keyGraphics = graphics;
            leftKey = 0;
            rightKey = 1;
            drawSoftKeys(keyGraphics, leftKey, rightKey, false);
        } else {
            // clearScreen is a one-shot: it fills white for one frame and resets itself. It also
            // suppresses the flash for that frame.
            if (clearScreen) {
                graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                clearScreen = false;
            } else if (flashScreen) {
                // alternate white and red every frame
                Graphics flashGraphics;
                int color;
                // The flash alternates white and red on each frame for as long as flashScreen
                // stays set. Nothing here clears it.
                if (GameBase.frameCount % 2 == 0) {
                    flashGraphics = graphics;
                    color = 16777215;
                } else {
                    flashGraphics = graphics;
                    color = 16711680;
                }
                flashGraphics.setColor(color);
                graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            }
            if (selectedIndex >= 0) {
                drawCaption(graphics);
            }
            // These soft keys appear only in game 0, in the final phase, with no exit dialog open,
            // and once the displayed step has caught up with the expected one.
            if (GameState.thisGame == 0 && MathUtil.getPhase() == MathUtil.finalPhase && !exitFlag && displayedStep == expectedStep) {
                keyGraphics = graphics;
                leftKey = 2;
                rightKey = 3;
                drawSoftKeys(keyGraphics, leftKey, rightKey, false);
            }
        }
        if (GameBase.picDialogueId < 2 && !dialogOpen) {
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.setColor(16776960);
            // Anchor 24 is TOP|RIGHT, so the hint hugs the right screen edge at x = screenWidth.
            graphics.drawString("\u6309'0'\u8df3\u8fc7", Screen.screenWidth, 3, 24);
        }
        // The exit dialog is painted over everything before it. While it shows, the intro below is
        // skipped.
        if (exitFlag) {
            paintDialog(graphics);
        }
        if (dialogKind == 20 && !exitFlag) {
            drawIntro(graphics);
        }
        // && binds tighter than ||, so snow is drawn in mode 46 sub-mode 1 or in mode 10 sub-mode
        // 5, and in no other combination.
        if (GameState.gameMode == 46 && GameState.gameSubMode == 1 || GameState.gameMode == 10 && GameState.gameSubMode == 5) {
            drawSnow(graphics);
        }
        // The message is drawn last so that it sits above all panels and overlays.
        drawMessage(graphics);
    }
}
