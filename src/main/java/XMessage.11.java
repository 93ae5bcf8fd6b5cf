import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class XMessage extends GameBase implements CommandListener,
		PlayerListener {
	public static byte pendingAction = -1;
	public static byte actionMode = 0;

	public static Vector swords = new Vector();
	public static Vector swordPool = new Vector();

	public static Image buttonsImg;
	public static Image buttonsMaskImg;
	public static Image currentItemImg;
	public static Image focusItemImg;
	public static Image arrowImg;
	public static Image masterImg;

	public static int mapSize = 176;
	public static int mapX;
	public static int mapY;

	public int focusIndex = -1;

	public static short skillPoints = 0;
	public static short attributePoints = 0;
	public static int money = 100000;
	public static short mp = 0;
	public static short maxMp = 0;
	public static short experience = 0;
	public static short movePoints = 0;
	public static short strength = 10;
	public static short agility = 10;
	public static short vitality = 10;
	public static short attackBonus = 0;
	public static short level = 1;
	public static short defendBonus = 0;
	public static short speedBonus = 0;
	public static short luckBonus = 0;
	public static ItemBag itemBag;
	public static boolean clearScreen;

	// 短信购买流程的状态
	public int smsState = -1;
	public int smsTicks = 0;
	public int stateIdle = -1;
	public int statePrompt = 0;
	public int stateSending = 1;
	public int stateSent = 2;
	public int stateResult = 3;
	public int stateFailed = 4;

	public static int offerIndex;

	public static byte smsCount;

	public static boolean autoSave;

	public static byte added_useskill4;

	public static boolean hasBonusA;
	public static boolean hasBonusB;

	// 雪花特效
	private static int flakeCount;
	private static int windDrift;
	private static int windTimer;
	public static int[] flakeFrame;
	private static int[] flakeX;
	private static int[] flakeY;
	private static byte[] flakeFallSpeed;
	private static byte[] flakeDriftSpeed;
	private static Random random;
	public static ResourceCache flakeSprite;

	public final void open(int index) {
		offerIndex = index;
		this.setMessage(GameData.offerTexts[offerIndex], Screen.w - 20);
		this.smsTicks = 0;
		this.smsState = this.statePrompt;
	}

	public final void update2() {

		this.smsTicks++;
		if (this.smsState == this.statePrompt) {
			if (GameBase.isConfirmPressed()) {

				this.smsState = this.stateSending;
				this.smsTicks = 0;
			} else if (GameBase.isBackPressed()) {
				this.smsState = this.stateIdle;
				this.smsTicks = 0;
				offerIndex = -1;
			}
			scrollMessage();
			return;
		}

		if (this.smsState == this.stateSending) {
			// Waiting past one tick in the sending state lets render draw the waiting text at
			// least once before sendSms runs.
			if (this.smsTicks > 1) {
				long time = System.currentTimeMillis();
				boolean sent = MathUtil.sendSms("SMS_COMMAND_CODE", "SMS_SERVICE_NUMBER");
				time = System.currentTimeMillis();
				if (sent) {
					this.smsState = this.stateSent;
					this.smsTicks = 0;
					// smsCount is a byte, so after 127 sends it wraps to -128.
					smsCount = (byte) (smsCount + 1);
				} else {
					this.smsState = this.stateFailed;
					this.smsTicks = 0;
					setMessage("发送失败，是否重新发送?", Screen.w - 10);
				}
			}
		} else if (this.smsState == this.stateSent) {
			MathUtil.random(0, 4);
			// applyChoice and the result text both read offerIndex, so it may be cleared only
			// after both.
			applyChoice();
			this.setMessage(GameData.resultTexts[offerIndex], Screen.w - 20);
			this.smsState = this.stateResult;
			this.smsTicks = 0;
			offerIndex = -1;
			scrollMessage();
			return;
		} else if (this.smsState == this.stateResult) {
			if (GameBase.isConfirmPressed() || GameBase.isBackPressed()) {
				this.smsState = this.stateIdle;
				this.smsTicks = 0;
				offerIndex = -1;
			}
			scrollMessage();
			return;
		} else if (this.smsState == this.stateFailed) {
			scrollMessage();
			if (GameBase.isConfirmPressed()) {
				// A retry goes back to the sending state with the tick count reset, so it waits
				// out the same tick before resending.
				this.smsState = this.stateSending;
				this.smsTicks = 0;
			} else if (GameBase.isBackPressed()) {
				this.smsState = this.stateIdle;
				this.smsTicks = 0;
				offerIndex = -1;
			}
		}
	}

	public final void render(Graphics graphics) {
		this.drawBorderFrame(graphics, 0, 0, Screen.w, Screen.h);
		if (this.smsState == this.statePrompt || this.smsState == this.stateResult || this.smsState == this.stateFailed) {
			graphics.setClip(0, 0, Screen.w, Screen.h);
			graphics.setColor(16777215);

			drawMessage(graphics, 10, 10, Screen.w - 20, Screen.h - 20);

			drawSoftKeys(graphics, 0, 1, false);
		} else if (this.smsState == this.stateSending || this.smsState == this.stateSent) {

			graphics.setClip(0, 0, Screen.w, Screen.h);
			graphics.setColor(16777215);

			graphics.drawString("发送中，请稍候...", Screen.w >> 1,
					(Screen.h - MathUtil.fontHeight) >> 1, 17);

			drawSoftKeys(graphics, -1, -1, false);
		}
	}

	public final void applyChoice() {
			// Offers 0 to 2 take the matching swordPool element, so the pool must hold at least
			// three entries.
			if (offerIndex >= 0 && offerIndex <= 2) {
				new SwordItem();
				SwordItem newSword = (SwordItem) swordPool.elementAt(offerIndex);
				swords.addElement(newSword);
				initDefaultItems();
			} else if (offerIndex >= 3 && offerIndex <= 8) {
				// Offers 3 to 8 become item ids 24 to 29; for example offer 3 adds item 24.
				itemBag.addItem(21 + offerIndex);
			} else if (offerIndex == 9) {
				GameData.storageCapacity = 20;
			} else if (offerIndex == 10) {
				// 扩充背包到20格，并搬入原有物品
				ItemBag bag = new ItemBag(20);
				// Each old slot is replayed once per counted item into the 20-slot bag, up to the
				// old bagCapacity.
				for (int i = 0; i < GameData.bagCapacity; ++i) {
					int itemid = itemBag.getItemId(i);
					int itemnum = itemBag.getCount(i);
					for (int j = 0; j < itemnum; ++j)
						bag.addItem(itemid);
				}
				itemBag = bag;
				GameData.bagCapacity = 20;
			} else if (offerIndex == 11) {
				money += 30000;
			} else if (offerIndex == 12) {
				strength = 10;
				agility = 10;
				vitality = 10;
				// Refunds 5 attribute points and 1 skill point per level gained; at level 5 that
				// is 20 and 4.
				attributePoints = (short) (5 * (level - 1));
				// All eight skill flags are cleared, then only skills 0, 1 and 4 are switched back
				// on.
				for (int i = 0; i < 8; ++i)
					GameData.skillFlags[i] = 0;
				GameData.skillFlags[0] = 1;
				GameData.skillFlags[1] = 1;
				GameData.skillFlags[4] = 1;
				skillPoints = (short) (level - 1);
				recalcStats();
			} else if (offerIndex == 13) {
				added_useskill4 = 2;
			} else if (offerIndex == 15) {
				autoSave = true;
			} else if (offerIndex == 16) {
				hasBonusA = true;
			} else if (offerIndex == 17) {
				hasBonusB = true;
			} else if (offerIndex == 14) {
				GameState.player.hp = GameState.player.maxHp;

				mp = maxMp;
				GameState.player.setAction(9, true);

				int centerX = 0;
				int centerY = 0;
				clearScreen = true;

				// 攻击范围内的所有目标
				for (int i = 1; i < 48; ++i) {
					if (GameState.units[i].enabled) {
						Actor actor = (Actor) GameState.units[i];
						if (actor.isTargetable()) {
							boolean isInRange = GameState.player.isInRange(GameState.units[i], 20);
							if (isInRange)
								attackUnit((Actor) GameState.units[i], 48);
						}
					}
				}
				MathUtil.playSound(MathUtil.skillSound);
				// Offer 14 returns here and never reaches leaveToMap, unlike every other offer.
				return;
			}
		this.leaveToMap();
	}

	public final void leaveToMap() {
		byte nextScene;
		// These two mode and sub-mode pairs go straight to scene 22 with no save.
		if ((GameState.gameMode == 24 && GameState.gameSubMode == 1)
				|| (GameState.gameMode == 25 && GameState.gameSubMode == 2)) {
			nextScene = 22;
		} else {
			switchScene((byte) 24, 1);
			// serviceRepaints blocks until the pending repaint is done, so scene 24 is on screen
			// before the save starts.
			this.repaint();
			this.serviceRepaints();
			saveOptions();
			saveGame();
			nextScene = 20;
		}
		switchScene(nextScene, 1);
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
			// Start positions use a fixed 240 by 320 range, not the Screen sizes.
			flakeX[i] = MathUtil.random(0, 239);
			flakeY[i] = MathUtil.random(0, 319);
			flakeFallSpeed[i] = (byte) MathUtil.random(3, 8);
			flakeDriftSpeed[i] = (byte) MathUtil.random(3, 10);
			// Frames run 0 to 9, the same cycle drawSnow wraps at 10.
			flakeFrame[i] = MathUtil.random(0, 9);
		}

	}

	public static void drawSnow(Graphics graphics) {
		int randomValue = 0;

		graphics.setClip(0, 0, Screen.areaWidth, Screen.areaHeight);
		// 风向计时结束后重新取随机风力
		if (windTimer > 1) {
			--windTimer;
		} else {
			// nextInt() % 100 lies in -99 to 99, so the timer runs 121 to 279 ticks and windDrift
			// -9 to 9; a remainder of -57 gives a drift of -5.
			windTimer = 200 + random.nextInt() % 100 * 80 / 100;
			windDrift = (random.nextInt() % 100 * 10) / 100;
		}

		for (int i = 0; i < flakeCount; ++i) {
			// A fresh int every nine flakes, since each flake uses one decimal digit and an int
			// has at most ten.
			if (i % 9 == 0)
				randomValue = random.nextInt();

			flakeY[i] += flakeFallSpeed[i];
			if (flakeY[i] > Screen.areaHeight)
				flakeY[i] = Screen.topMargin;

			flakeX[i] += (flakeDriftSpeed[i] + windDrift);
			if (flakeX[i] > Screen.areaWidth)
				flakeX[i] = 0;
			if (flakeX[i] < Screen.leftMargin)
				flakeX[i] += Screen.areaWidth;

			// 每片雪花取随机数的一位十进制数来微调漂移速度
			int digit = randomValue % 10;
			randomValue /= 10;

			if (digit > 8)
				flakeDriftSpeed[i]++;
			if (digit < 2)
				flakeDriftSpeed[i]--;
			if (flakeDriftSpeed[i] < 0)
				flakeDriftSpeed[i] = 0;
			// Speeds above 5 drop to 4, so flakes that start at 6 to 10 slow down on their first
			// frame.
			if (flakeDriftSpeed[i] > 5)
				flakeDriftSpeed[i] = 4;

			flakeSprite.drawFrame(graphics, flakeFrame[i], flakeX[i], flakeY[i], false, false);
			
			flakeFrame[i]++;
			if (flakeFrame[i] >= 10)
				flakeFrame[i] = 0;
			
		}
		
	}

	public static boolean noActorsActive() {
		// At most 47 units are counted, so the byte count cannot overflow.
		byte count = 0;
		for (int i = 1; i < 48; ++i) {
			Actor actor = (Actor) GameState.units[i];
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
		String title = ">>当前位置<<";
		switch (GameState.gameMode) {
		// posX and posY are offsets from mapX and mapY where the arrow is drawn.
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
			// Sub-modes 1 to 5 choose the dungeon floor name.
			switch (GameState.gameSubMode) {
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
			// Unknown modes leave the arrow at the map origin.
			cityName = "谜之地";
			break;
		}
		// 0xCE9A42 for the title; anchor 17 is TOP|HCENTER and 20 is TOP|LEFT.
		graphics.setColor(13539906);
		graphics.drawString(title, Screen.w >> 1, mapY + 24, 17);
		graphics.drawImage(arrowImg, mapX + posX, mapY + posY, 20);
		graphics.setColor(16777215);
		graphics.drawString(cityName, Screen.w >> 1, mapY + 43, 17);
	}
}
