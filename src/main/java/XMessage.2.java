import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class XMessage extends GameCanvas implements CommandListener, PlayerListener {
    public static int chapterStep;
    public static Image[] backgroundImages = new Image[10];
    public static byte pendingAction = -1;
    public static byte actionMode = 0;
    public static ItemList itemBag;
    public static boolean running = true;
    public static Image[] uiImages = new Image[16];
    public static boolean clearScreen;
    public static int loadStep;
    public static Vector bagItems2 = new Vector();
    public static Vector bonusCards = new Vector();
    public static Image[] buttonIcons = new Image[7];
    public static Image[] ballImages = new Image[5];
    public static ItemList deckA = new ItemList(8);
    public static ItemList bagItems = new ItemList(6);
    public static Image currentBackground;
    public static Image backgroundImage;
    public static Image coinIcon;
    public static Image borderImage;
    public static Image arrowImage;
    public static Image buttonImage;
    public static Image arrowImage2;
    public static Image buttonImage2;
    public static Image arrowImage3;
    public static Image shadowImage;
    public static Image backgroundImage2;
    public static Image loadingImage;
    public static byte loadFlag;
    public static byte menuChoice;
    public static byte menuPage;
    public static byte menuCursor;
    public static byte menuMode;
    public static boolean hasSave;
    // key sequence that prints the cheat notice when entered on the title menu
    public static final int[] cheatKeys = {1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768};
    public static int counter;
    public static int cheatIndex;
    String inputText;
    public static int consumed;
    public static short bonusCount;
    public static short bonusLimit;
    public static short strengthBonus;
    public static short agilityBonus;
    public static short dropCount;
    public static short bonusA;
    public static short bonusB;
    public static short hpBonus;
    public static short energyBonus;
    public static short armorBonus;
    public static short fontSize;
    public static short bonusPercent;
    public static short lastPointer;
    public static short attackBonus;
    public static short cursorDelay;
    public static int money = 100000;
    public static short atkBonus;
    public static short agility;
    public static short agility2;
    public static short strength = 10;
    public static short agility3 = 10;
    public static short attackPower = 10;
    public static short attack2;
    public static short defense;
    public static short attack;
    public static short clipHeight;
    public static short equipAttack;
    public static short critChance;
    public static short level = 1;
    public static short currentHp;
    public static short maxHp;
    public static int screenWidth = 176;
    public static int boxHeight = 208;
    public int selectedIndex = -1;

    public final void updateState() {
        if (menuPage == 0) {
            if (GameCanvas.isKeyPressed(4)) {
                // The cursor wraps across six entries 0 to 5, which line 275 maps to texts 67 to
                // 72.
                if (--menuCursor < 0) {
                    menuCursor = 5;
                }
            } else if (GameCanvas.isKeyPressed(8)) {
                if (++menuCursor > 5) {
                    menuCursor = 0;
                }
            }

            if (GameCanvas.isConfirmPressed()) {
                if (menuCursor == 0) {
                    // When blocked, a new game is refused and only message 27 is shown.
                    if (Util.isBlocked()) {
                        setMessage((byte) 27, 1);
                        return;
                    }
                    hasSave = false;
                    setNextScene((byte) 7);
                } else if (menuCursor == 1) {
                    boolean loaded = loadGame();
                    if (loaded) {
                        hasSave = true;
                        setNextScene((byte) 7);
                    } else {
                        // Page 5 waits until loadFlag clears, then returns to the title page.
                        setMessage((byte) 23, 1);
                        menuPage = 5;
                    }
                } else if (menuCursor == 2) {
                    menuPage = 2;
                } else if (menuCursor == 3) {
                setMessage("[C:FFFF00]\u6e38\u620f\u4ecb\u7ecd[/C]:|\u8fd9\u662f\u4e00\u4e2a\u7f8e\u4e3d\u6c5f\u5357\u5c0f\u9547\u53d1\u751f\u7684\u4e00\u6bb5\u79bb\u5947\u7684\u6545\u4e8b\u3002|\u54e5\u54e5\u53eb\u7d2b\u67ab,\u59b9\u59b9\u53eb\u7d2b\u7075,\u5929\u771f\u7684\u59b9\u59b9\u5e76\u4e0d\u77e5\u9053\u81ea\u5df1\u5c06\u8981\u7ecf\u5386\u7684\u6d69\u52ab,\u52c7\u6562\u7684\u54e5\u54e5\u60f3\u8981\u67e5\u51fa\u4e8b\u60c5\u7684\u771f\u76f8,\u4f46\u8fd9\u53c8\u4eff\u4f5b\u7275\u626f\u5230\u4e24\u4ee3\u4eba\u7684\u6069\u6028,\u6545\u4e8b\u7684\u7ed3\u5c40\u662f\u600e\u6837\u7684\u5462?|[C:FFFF00]\u6e38\u620f\u89c4\u5219[/C]:|\u7b4b\u9aa8:\u6bcf\u70b9\u589e\u52a02\u653b\u51fb\u548c20\u70b9\u751f\u547d\u4e0a\u9650|\u8eab\u6cd5:\u6bcf\u70b9\u589e\u52a01\u70b9\u653b\u51fb1\u70b9\u547d\u4e2d\u548c1\u70b9\u56de\u907f|\u5185\u529b:\u6bcf\u70b9\u589e\u52a010\u70b9\u6c14\u6570\u4e0a\u9650,\u63d0\u9ad8\u6280\u80fd\u653b\u51fb\u529b|\u73a9\u5bb6\u6bcf\u53471\u7ea7,\u9664\u8840\u91cf\u548c\u6c14\u6570\u56fa\u5b9a\u589e\u52a0\u5916,\u53e6\u589e\u52a05\u70b9\u5c5e\u6027\u70b9\u548c1\u70b9\u6280\u80fd\u70b9,\u7531\u73a9\u5bb6\u81ea\u7531\u5206\u914d|\u6e38\u620f\u91cc\u6240\u6709\u7684\u602a\u90fd\u6709\u51e0\u7387\u6389\u843d\u6b66\u5668,\u5c0f\u51e0\u7387\u6389\u843d\u7eff\u8272\u6b66\u5668,\u6781\u5c0f\u51e0\u7387\u6389\u843d\u7d2b\u8272\u6b66\u5668,\u767d\u8272\u6b66\u5668\u968f\u673a0~1\u5b54,\u7eff\u8272\u6b66\u56681-2\u5b54,\u7d2b\u8272\u6b66\u56682~3\u5b54,\u53ef\u4ee5\u9576\u5d4c\u5404\u79cd\u5b9d\u77f3,\u5927\u5e45\u589e\u52a0\u6b66\u5668\u5c5e\u6027\u3002\u7eff\u8272\u548c\u7d2b\u8272\u6b66\u5668\u7684\u5c5e\u6027\u968f\u673a\u6027\u5f88\u5927\uff0c\u5173\u4e8e\u6b66\u5668\u66f4\u591a\u7684\u79d8\u5bc6,\u7b49\u5f85\u60a8\u7684\u53d1\u6398|[C:FFFF00]\u64cd\u4f5c\u65b9\u6cd5[/C]:|\u65b9\u5411\u952e\u63a7\u5236\u4eba\u7269\u79fb\u52a8\u3002\u5728\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u8fdb\u884c\u653b\u51fb\uff0c\u6570\u5b57\u952e1\u6570\u5b57\u952e3\u6570\u5b57\u952e7\u6570\u5b57\u952e9\u662f\u6280\u80fd\u5feb\u6377\u952e\uff0c*\u952e#\u952e\u53ef\u4ee5\u7528\u6765\u8bbe\u7f6e\u6210\u9053\u5177\u5feb\u6377\u952e\u3002\u975e\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u4e0e\u4eba\u7269\u5bf9\u8bdd\u3002",
                Settings.screenWidth - 20);
                    menuPage = 1;
                } else if (menuCursor == 4) {
                    setMessage("客服电话：010-00000000|客服邮箱：service@mail.example|" +
                        "内容提供:星海互动|" + "开发商:BLUE-STUDIO", Settings.screenWidth - 8);
                    menuPage = 3;
                } else if (menuCursor == 5) {
                    GameCanvas.exitGame();
                }
            }

            // Each key matching the next entry advances the sequence; any other key restarts it,
            // and that press does not count as the first entry. A full match prints and wraps to
            // 0.
            if (GameCanvas.isKeyPressed(cheatKeys[cheatIndex])) {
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
            scrollMessage();
            if (GameCanvas.isBackPressed()) {
                menuPage = 0;
            }
            return;
        }

        if (menuPage == 3) {
            scrollMessage();
            if (GameCanvas.isBackPressed()) {
                menuPage = 0;
            }
            return;
        }

        if (menuPage == 2) {
            adjustVolume();
            if (GameCanvas.isBackPressed()) {
                menuPage = 0;
            }
            return;
        }

        if (menuPage == 4) {
            if (menuMode != 0) {
                if (menuMode == 1) {
                    // Waits until inputText arrives; blank or whitespace-only input keeps the
                    // current player name.
                    if (inputText != null) {
                        if (inputText.trim().length() > 0) {
                            GameCanvas.playerName = inputText;
                        }

                        showPrompt(GameCanvas.playerName, GameData.texts[66]);
                        menuMode = 0;
                    }
                }
            } else {
                updateMenu();
                // updateMenu's choice is acted on only once loadFlag is 0. Choice 0 starts a new
                // game, 1 asks for a name, and anything else returns to the title.
                if (loadFlag != 0) {
                    return;
                }

                if (menuChoice == 0) {
                    hasSave = false;
                    setNextScene((byte) 7);
                    return;
                }

                if (menuChoice == 1) {
                    showTextInput(GameData.texts[65], GameCanvas.playerName, 3, 0);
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

    public final void paintScreen(Graphics g) {
        Graphics g2;
        int param1;
        int param2;
        boolean b;
        int x;
        int drawY;
        // Pages 0 and 5 share the title drawing; pages 1 to 4 draw full-screen; any other page
        // draws nothing, not even soft keys.
        if (menuPage != 0 && menuPage != 5) {
            if (menuPage == 1) {
                drawBorderFrame(g, 0, 0, Settings.screenWidth, Settings.screenHeight);
                g.setColor(0xFFFFFF);
                drawMessage(g, 10, 10, Settings.screenWidth - 10, Settings.screenHeight - 20);
                g2 = g;
                param1 = -1;
                param2 = 1;
                b = false;
            } else {
                if (menuPage == 2) {
                    drawBorderFrame(g, 0, 0, Settings.screenWidth, Settings.screenHeight);
                    g.setColor(0xFFFFFF);
                    drawVolumeBar(g, 90, 4, (Settings.screenWidth >> 1) - 22, 11);
                    drawIconStrip(g, Settings.screenWidth >> 1, Settings.screenHeight >> 1);
                    g2 = g;
                    param1 = -1;
                    param2 = 1;
                    b = false;
                } else {
                    if (menuPage == 3) {
                        drawBorderFrame(g, 0, 0, Settings.screenWidth, Settings.screenHeight);
                        g.setColor(0xFFFFFF);
                        drawMessage(g, 10, 10, Settings.screenWidth - 10, Settings.screenHeight - 20);
                        g2 = g;
                        param1 = -1;
                        param2 = 1;
                        b = false;
                    } else {
                        if (menuPage != 4) {
                            return;
                        }

                        g.setColor(0);
                        g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
                        paintDialog(g);
                        g2 = g;
                        param1 = -1;
                        param2 = 1;
                        b = GameData.softKeyFlag;
                    }
                }
            }

            drawSoftKeys(g2, param1, param2, b);

        } else {
            g.setColor(235, 215, 195);
            g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
            if (backgroundImages[0] != null) {
                // Anchor 20 is TOP|LEFT, and 17 on line 275 is TOP|HCENTER.
                g.drawImage(backgroundImages[0], 0, 0, 20);
            }

            drawSnow(g);
            g.setColor(0xFFFFFF);
            x = Settings.screenWidth >> 1;
            drawY = Settings.screenHeight - Util.fontHeight - 5;
            g.setClip(0, 0, Settings.screenWidth, Settings.screenHeight);
            Util.drawText(g, GameData.texts[67 + menuCursor], x, drawY, 17, 0, 0xFFFFFF, 1);
            // frameCount & 3 moves each arrow 0 to 3 pixels outward so the pair pulses around the
            // label.
            Util.drawArrow(g, x - 45 - (GameCanvas.frameCount & 3), drawY + (Util.fontHeight >> 1) - 1, 6, 0, 0xFFFFFF);
            Util.drawArrow(g, x + 45 + (GameCanvas.frameCount & 3), drawY + (Util.fontHeight >> 1) - 1, 2, 0, 0xFFFFFF);
            g2 = g;
            param1 = 0;
            param2 = -1;
            b = GameData.softKeyFlag;
            drawSoftKeys(g2, param1, param2, b);
            drawOverlay(g);
        }
    }

    public static void setDefaultAssets() {
        loadStep = 8;
    }

    public final void setDefaultStage() {
        // loadStep is incremented before the switch and each case adds 9, so successive calls walk
        // 10, 20, 30, 40, 50 with one call per stage. Starting from setDefaultAssets' 8, the call
        // that yields 9 does nothing.
        loadStep++;
        switch (loadStep) {
            case 10:
                // The save-or-new decision must run first, since the actors loaded at step 20 and
                // the skill bars at step 30 depend on the state it sets.
                if (hasSave) {
                    resumeGame();
                } else {
                    initNewGame();
                }
                loadStep += 9;
                break;

            case 20:
                for (int i = 0; i < GameData.actorIds.length; i++) {
                    if (Actor.actors[GameData.actorIds[i]] != null) {
                        Actor.actors[GameData.actorIds[i]].load();
                    }
                }

                loadStep += 9;
                break;

            case 30:
                initSkillBar1();
                initSkillBar2();
                initDefaultItems();
                // Any exception stops the rest of this block, leaving the later images null; loads
                // after the catch still run.
                try {
                    //手
                    uiImages[1] = ImageLoader.load(new StringBuffer().append("hand").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    //数字
                    uiImages[2] = ImageLoader.load(new StringBuffer().append("num").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    //英文字母
                    uiImages[3] = ImageLoader.load(new StringBuffer().append("english").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    //menu image
                    uiImages[4] = ImageLoader.load(new StringBuffer().append("ingamemenu_0").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    uiImages[5] = ImageLoader.load(new StringBuffer().append("skillmenu").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    uiImages[6] = ImageLoader.load(new StringBuffer().append("skillnum").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    uiImages[7] = ImageLoader.load(new StringBuffer().append("statusbar").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    uiImages[8] = ImageLoader.load(new StringBuffer().append("press").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    uiImages[9] = ImageLoader.load(new StringBuffer().append("status_num").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);

                    uiImages[10] = ImageLoader.load(new StringBuffer().append("hitnum").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    uiImages[11] = ImageLoader.load(new StringBuffer().append("hitnumeffect").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                    //equip
                    uiImages[12] = ImageLoader.load(new StringBuffer().append("equip").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);

                    buttonIcons[3] = ImageLoader.load("sword.png", Settings.imageSource, 0, 0);
                    buttonIcons[5] = ImageLoader.load("item.png", Settings.imageSource, 0, 0);

                    //ground shadow
                    uiImages[15] = ImageLoader.load(new StringBuffer().append("dropshadow").append(Settings.imageSuffix).toString(), Settings.imageSource, 0, 0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                // +++++++++++++++++++++++++++ LOAD IMAGE +++++++++++++++++++++++++++
                borderImage = ImageLoader.load("hole.png", Settings.imageSource, 0, 0);
                arrowImage = ImageLoader.load("hole1.png", Settings.imageSource, 0, 0);

                arrowImage2 = ImageLoader.load("map.png", Settings.imageSource, 0, 0);
                arrowImage3 = ImageLoader.load("skill9.png", Settings.imageSource, 0, 0);
                buttonImage = ImageLoader.load("skill.png", Settings.imageSource, 0, 0);

                for (int i = 0; i < 5; i++) {
                    ballImages[i] = ImageLoader.load(new StringBuffer().append("ball").append(i).append(".png").toString(), Settings.imageSource, 0, 0);
                }

                coinIcon = ImageLoader.load("gold.png", Settings.imageSource, 0, 0);
                buttonImage2 = ImageLoader.load("head_small.png", Settings.imageSource, 0, 0);
                shadowImage = ImageLoader.load("statuslife.png", Settings.imageSource, 0, 0);
                backgroundImage2 = ImageLoader.load("shortcut.png", Settings.imageSource, 0, 0);
                loadStep += 9;
                break;

            case 40:
                loadStep += 9;
                break;

            case 50:
                setNextScene((byte) 8);
                break;

            default:
                break;
        }
    }

    public static void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Settings.screenWidth, Settings.screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString(GameData.texts[79], Settings.screenWidth >> 1, (Settings.screenHeight >> 1) - (Util.lineSpacing + Util.fontHeight), Graphics.TOP | Graphics.HCENTER);
        // Bar width follows loadStep: 10 gives 22 pixels, 50 gives 114.
        int length = (loadStep * 2280 / 1000);
        // Subtraction binds tighter than the shift, so this is ((screenWidth - 150) >> 1) - 3; at
        // width 176 the frame sits at x 10 and the bar starts at 44.
        int loadBarX = (Settings.screenWidth - 150 >> 1) + 7 - 10;
        // Loaded once on first paint and kept in the static field for later frames.
        if (loadingImage == null) {
            loadingImage = ImageLoader.load("loading.png", Settings.imageSource, 0, 0);
        }

        g.setColor(0xFFFFFF);
        g.fillRect(loadBarX + 34, (Settings.screenHeight >> 1) + 12, length, 4);
        g.drawImage(loadingImage, loadBarX, Settings.screenHeight >> 1, 20);
        drawSoftKeys(g, -1, -1, GameData.softKeyFlag);
    }

    public static void initStageTable() {
        // One row per stage index, 13 in all; every row has an even number of entries.
        byte[][] cafData = {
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

        GameCanvas.stageTable = cafData;
    }

    public static void initSkillBar1() {
        // Fills all eight slots with ids 30 through 37.
        deckA.reset(8);
        for (int i = 30; i < 38; i++) {
            deckA.add(i);
        }
    }

    public static void initSkillBar2() {
        // Adds the six ids 24 through 29.
        bagItems.reset(7);
        for (int i = 24; i < 30; i++) {
            bagItems.add(i);
        }
    }

    /**
     * Level 1 gives 90; each level adds 50.
     */
    public static int getMaxHp() {
        return 40 + 50 * level;
    }

    /**
     * Level 1 gives 40; each level adds 20.
     */
    public static int getMaxEnergy() {
        return 20 + 20 * level;
    }

    /**
     * Level 1 needs 200, level 2 needs 300, and level 3 needs 500.
     */
    public static int getExpForNextLevel() {
        return 200 + 50 * level * (level - 1);
    }

    /**
     * Rebuilds all derived stats from bonusCards element 0 only, so the vector must be non-empty
     * and Actor.player set. With base 10/10/10 at level 1 and no bonuses: atkBonus 10, agility 10,
     * agility2 10, attack2 11, defense 10, attack and clipHeight 30, player maxHp 250, static
     * maxHp 120.
     */
    public static void recalcStats() {
        Weapon card = (Weapon) bonusCards.elementAt(0);
        attackBonus = card.attackMin;
        cursorDelay = card.attackMax;
        strengthBonus = card.strength;
        agilityBonus = card.agility;
        dropCount = card.energy;
        bonusB = card.hit;
        bonusA = card.dodge;
        hpBonus = card.hpBonus;
        energyBonus = card.mpBonus;
        equipAttack = (short) card.equipAttack;
        critChance = (short) card.critChance;
        armorBonus = (short) card.skillBonus;
        fontSize = 0;
        bonusPercent = 0;
        lastPointer = 0;
        // Gems are summed in slot order and the loop stops at the first -1 or at slotCount, so
        // gems after an empty slot never count. Column 0 is not read, and column 12 raises both
        // attack bounds.
        for (int i = 0; i < card.slotCount && card.gems[i] != -1; i++) {
            hpBonus += GameData.gemStats[card.gems[i]][1];
            energyBonus += GameData.gemStats[card.gems[i]][2];
            strengthBonus += GameData.gemStats[card.gems[i]][3];
            agilityBonus += GameData.gemStats[card.gems[i]][4];
            dropCount += GameData.gemStats[card.gems[i]][5];
            bonusB += GameData.gemStats[card.gems[i]][6];
            bonusA += GameData.gemStats[card.gems[i]][7];
            armorBonus += GameData.gemStats[card.gems[i]][8];
            fontSize += GameData.gemStats[card.gems[i]][9];
            bonusPercent += GameData.gemStats[card.gems[i]][10];
            lastPointer += GameData.gemStats[card.gems[i]][11];
            attackBonus += GameData.gemStats[card.gems[i]][12];
            cursorDelay += GameData.gemStats[card.gems[i]][12];
        }
        for (int i = 0; i < 8; i++) {
            if (GameData.skillLevels[i] != 0) {
                // Only learned skills (level above 0) get the bonus; the byte cast wraps if level
                // plus armorBonus passes 127.
                GameData.skillPower[i] = (byte) (GameData.skillLevels[i] + armorBonus);
            } else {
                GameData.skillPower[i] = 0;
            }
        }

        atkBonus = (short) (strength + strengthBonus);
        agility = (short) (agility3 + agilityBonus);
        // This reads agility2 before line 484 overwrites it, so the bonus comes from the value
        // left by the previous recalculation; swapping the two lines changes every stat derived
        // from agility2.
        dropCount += (short) (agility2 * GameData.skillPower[7] / 100 * 2);
        agility2 = (short) (attackPower + dropCount);
        attack2 = (short) (agility + level + bonusB);
        defense = (short) (agility + bonusA);
        attack = (short) (atkBonus * 2 + agility + attackBonus);
        clipHeight = (short) (atkBonus * 2 + agility + cursorDelay);
        Actor.player.maxHp = (short) (atkBonus * 20 + level * 50 + hpBonus);
        // The static maxHp/currentHp pair holds the second resource seeded from getMaxEnergy,
        // while Actor.player.maxHp holds life; the results are cast to short and wrap on overflow.
        maxHp = (short) (agility2 * 10 + level * 20 + energyBonus + GameData.skillPower[7] * 100);
        // Current values are only clamped down; raising a maximum does not refill, which callers
        // do themselves.
        if (Actor.player.hp > Actor.player.maxHp) {
            Actor.player.hp = Actor.player.maxHp;
        }

        if (currentHp > maxHp) {
            currentHp = maxHp;
        }
    }

    public static void initNewGame() {
        level = 1;
        atkBonus = 10;
        agility = 10;
        agility2 = 10;
        money = 100;
        // These values are replaced when recalcStats runs below; life is 90 here but 250 after it
        // with base stats.
        Actor.player.maxHp = (short) (getMaxHp());
        Actor.player.hp = Actor.player.maxHp;
        maxHp = (short) (getMaxEnergy());
        currentHp = maxHp;
        consumed = 0;
        bonusCount = 0;
        bonusLimit = 0;
        itemBag.clear();
        itemBag.add(39);
        itemBag.add(30);
        itemBag.add(30);
        itemBag.add(30);
        itemBag.add(34);
        itemBag.add(34);
        for (int i = 0; i < GameData.skillLevels.length; i++) {
            GameData.skillLevels[i] = 0;
        }

        GameData.skillLevels[0] = 1;
        GameData.skillLevels[1] = 1;
        GameData.skillLevels[4] = 1;
        Weapon card = new Weapon();
        card.init((byte) 0, (byte) 0);
        card.slotCount = 1;
        Weapon card2 = new Weapon();
        card2.init((byte) 0, (byte) 1);
        card2.slotCount = 2;
        bonusCards.addElement(card);
        bonusCards.addElement(card2);
        recalcStats();
        // Refilled again because recalcStats raised the maxima without refilling.
        Actor.player.hp = Actor.player.maxHp;
        currentHp = maxHp;
        currentBackground = null;
        // chapterStep indexes bonusCards, which holds two cards after a new game, so it must be 0
        // or 1. The image is always cached under "s5", whatever its file name.
        currentBackground = ImageLoader.load(new StringBuffer().append("s").append(((Weapon) bonusCards.elementAt(chapterStep)).imageId + 1).append(".png").toString(), Settings.imageSource, 0, 0);
        ImageCache.put("s5", currentBackground);
        bonusLimit = 0;
        level = 1;
        bonusCount = 0;
        Actor.tileX = 10;
        Actor.tileY = 28;
        Actor.mapId = 25;
        Actor.areaId = 1;
        Actor.loadMap(Actor.mapId, Actor.areaId);
        Actor.initMap();
        Actor.placePlayer(0, true);
        Util.setMode(Util.gameMode);
    }

    public final void resumeGame() {
        // The order matters: the player is reset and old resources released before entering the
        // saved map, and chapter assets load after the map.
        Actor.resetActor(Actor.player, -1, -1, true);
        releaseResources();
        Actor.enterMap(Actor.mapId, Actor.areaId, Actor.tileX, Actor.tileY, Actor.entryDirection, Actor.entryState, true, (byte) -1);
        loadChapterAssets();
        Util.setMode(Util.gameMode);
        currentBackground = null;
        currentBackground = ImageLoader.load(new StringBuffer().append("s").append(((Weapon) bonusCards.elementAt(chapterStep)).imageId + 1).append(".png").toString(), Settings.imageSource, 0, 0);
        ImageCache.put("s5", currentBackground);
    }

    /**
     * Every branch draws a base roll between attack and clipHeight + 1. Skill actions add
     * skillPower times stat terms; for example, action 33 with skillPower[0] 1 and agility2 10
     * adds 10. Action 39 halves the roll.
     */
    public static int calcAttackDamage() {
        int result = 0;
        if (Actor.player.action == 33) {
            result = Util.random(attack, clipHeight + 1) + GameData.skillPower[0] * agility2;
        } else if (Actor.player.action == 36) {
            result = Util.random(attack, clipHeight + 1) + GameData.skillPower[1] * (agility2 + atkBonus / 2) * 2;
        } else if (Actor.player.action == 39) {
            result = Util.random(attack, clipHeight + 1) / 2;
        } else if (Actor.player.action == 45) {
            result = Util.random(attack, clipHeight + 1) + GameData.skillPower[2] * (agility2 + agility / 2) * 2;
            System.out.println(123);
        } else {
            result = Util.random(attack, clipHeight + 1);
            if (Actor.player.action == 42) {
                // Each level of skill 3 adds a flat 1000 on top of the stat term.
                result += GameData.skillPower[3] * 1000 + GameData.skillPower[3] * (agility2 * 4 + atkBonus + agility);
            }
        }

        return result;
    }

    /**
     * Reads field 1 of a 9-entry monster record. The spread is value / 8, but at least 2. For
     * example, value 40 gives spread 5, so the result is 40 plus or minus a draw from random(0,
     * 5). Values of 0 or less skip this and return random(0, 2).
     */
    public static int calcRandomValue(int nameIndex) {
        int value = GameData.monsterData[(nameIndex * 9) + 1];
        int result = 0;
        boolean positive = (Util.random(0, 2) == 0);
        int range = value >> 3;
        if (range <= 1) {
            // For values 8 to 15 the shift gives 1, and values below 8 give 0, so these are raised
            // to 2.
            range = 2;
        }

        int variance = Util.random(0, range);
        if (value <= 0) {
            result = Util.random(0, 2);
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
     * At most one level per call; consumed resets to 0, so surplus is lost. For example, at level
     * 1 (200 needed), gaining 250 reaches level 2 with 0 stored.
     */
    public static void addExp(int expGained) {
        consumed += expGained;
        int expNeeded = getExpForNextLevel();
        if (consumed >= expNeeded) {
            level++;
            consumed = 0;
            //升级效果
            Actor.spawnEffect(-1, -1, -4, 0, 0, -32752, 0, Actor.player.x, Actor.player.y);
            // bonusCount grows only up to level 70, while bonusLimit grows by 5 on every level.
            if (level <= 70) {
                bonusCount++;
            }

            bonusLimit += 5;
            recalcStats();
            Actor.player.hp = Actor.player.maxHp;
            currentHp = maxHp;
            clearScreen = true;
        }
    }

    public static void equipSkill(int param) {
        int i = itemBag.get(param);
        // A slot value of 127 is skipped, and the item leaves the bag only when applyEffect
        // returns true.
        if (i != 127) {
            boolean result = applyEffect(i);
            if (result) {
                itemBag.remove(param);
            }
        }
    }

}
