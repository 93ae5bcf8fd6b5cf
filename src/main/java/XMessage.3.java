import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Holds the menu and role state in static fields. update() dispatches on bState: 20 runs normal
 * play, 0 to 6 select a menu tab, and 13 waits for any key.
 */
public class XMessage extends GameBase implements CommandListener, PlayerListener
{
	public static byte logoIdx = -1;
	public static byte subState = 0;
	public static boolean active = true;
	public static Image[] images = new Image[16];
	public static Vector shopItems = new Vector();
	public static Vector cardVec = new Vector();
	public static Image[] imgBtns = new Image[7];
	public static Image[] imgPKs = new Image[5];
	public static Image imgBack;
	public static Image imgCoin;
	public static Image imgChr;
	public static Image imgBDTop;
	public static Image imgSelBtn;
	public static Image imgSelBtn2;
	public static Image imgBack2;
	public static Image imgPanel;
	public static int screen_width = 176;
	public static int screen_x;
	public static int screen_y;
	public static int equipID = 0;
	public static byte useNum = -1;
	public static boolean iconSwitch = false;
	public int cardID = -1;
	public String message = "";
	public static byte pCur = 0;
	public static short skillPoints = 0;
	public static short attrPoints = 0;
	public static int roleCoinV = 100000;
	public static short roleQi = 0;
	public static short roleMaxQi = 0;
	public static short roleMp = 0;
	public static short roleSp = 0;
	public static short str = 10;
	public static short agi = 10;
	public static short mag = 10;
	public static short shipNum = 0;
	public static short roleLevel = 1;
	public static short keySkillID = 0;
	public static ItemBag shipBag;
	public static int[] shipX;
	public static int[] shipY;
	public static int[] quickSlots;
	/**
	 * Values other than 20, 0 to 6 and 13 make update() do nothing.
	 */
	public static byte bState;
	public static boolean equip;
	public static boolean open;
	public static boolean shop;
	public static boolean use;
	public static boolean systemOpen;
	public static int KZ_shipInfo;
	public static int attrSpent;
	public static short strBase;
	public static short agiBase;
	public static short magBase;
	public static int itemCur;
	public static int itemTop;
	public static int equipCur;
	public static int equipTop;
	public static int skillCur;
	public static int systemCur;
	public static boolean equipClosed;
	public static boolean itemClosed;
	public static byte hintState;
	public static byte panel;
	public static boolean attrDone;
	/**
	 * While true, update() only advances the dialog chosen by panel, and every other state is
	 * frozen.
	 */
	public static boolean exit;
	public static int counter;
	public static short inputMode;
	public static boolean canLeave;

	// Applies the effect of an item from the item table: either heals the role or restores qi.
	public static boolean isUse(int index)
	{
		// A nonzero column 1 is itself the HP amount. Column 2 matters only when column 1 is zero.
		int kind = GameData.itemTable[index][1];
		int effNum = GameData.itemTable[index][2];

		if (kind != 0)
			GameState.currentScene.addHp(kind);
		else
		{
			// A row with both columns zero has no effect and reports false.
			if (effNum == 0)
				return false;

			roleQi += effNum;
			// Qi is capped, e.g. 90 + 30 with a maximum of 100 leaves 100.
			if (roleQi > roleMaxQi)
				roleQi = roleMaxQi;
		}

		return true;
	}

	public static void resetShipXY()
	{
		// shipX and shipY must be allocated with equal length. -1 marks an unset position.
		for (int i = 0; i < shipX.length; i++)
		{
			shipX[i] = -1;
			shipY[i] = -1;
		}
	}

	public static void resetQuickSlots()
	{
		// -1 marks an unassigned quick slot.
		for (int i = 0; i < quickSlots.length; i++)
			quickSlots[i] = -1;
	}

	public static void useShipUp(int i)
	{
		int index = shipBag.indexOf(quickSlots[i]);
		// Nothing happens when the slot's item is not in shipBag.
		if (index != -1)
			useItem(index);
	}

	public static void setType(byte type)
	{
		XMessage.bState = type;
	}

	public static void KZ_InitState()
	{
		// 20 is the state in which update() runs normal play.
		bState = 20;
	}

	public static void freeImages()
	{
		// Order: sprites first, then shared resources, then the image tables.
		for (int i = 0; i < GameState.sprites.length; i++)
			if (GameState.sprites[i] != null)
				GameState.sprites[i].release();

		GameState.releaseResources();

		releaseImages();

		// images[0], images[13], images[14], imgPanel and every imgBtns entry except 3 and 5 are
		// kept.
		images[1] = null;
		images[2] = null;
		images[3] = null;
		images[4] = null;
		images[5] = null;
		images[6] = null;
		images[7] = null;
		images[8] = null;
		images[9] = null;
		images[10] = null;
		images[11] = null;
		images[12] = null;
		imgBtns[3] = null;
		imgBtns[5] = null;
		images[15] = null;
		imgChr = null;
		imgBDTop = null;
		imgSelBtn2 = null;
		imgBack2 = null;
		imgSelBtn = null;
		imgBack = null;
		for (int i = 0; i < 5; i++)
			imgPKs[i] = null;
		imgCoin = null;
	}

	public static void fillRandomWeapons()
	{
		// Earlier shop items are discarded. Two slots stay free below weaponBagSize, so addItem
		// can still succeed twice.
		shopItems.removeAllElements();
		for (int i = 0; i < GameData.weaponBagSize - 2; i++)
		{
			SwordItem item = new SwordItem();
			item.generate((byte)MathUtil.random(0, 15), (byte)MathUtil.random(0, 3));
			shopItems.addElement(item);
		}
	}

	public static void initPresetWeapons()
	{
		cardVec.removeAllElements();

		SwordItem item = new SwordItem();
		item.type = 4; item.quality = 2;
		// Icons are stored three per type, one per quality. For example, type 4 with quality 2
		// reads weaponIcons[14].
		item.price = GameData.weaponPriceTable[item.type] * 4;
		item.iconId = GameData.weaponIcons[item.type * 3 + item.quality];
		item.power = 398;
		// Attack bounds are percentages of power, e.g. with a rate of 50, power 398 gives 199.
		item.minAttack = (short)((item.power * GameData.minAttackRate[item.type]) / 100);
		item.maxAttack = (short)((item.power * GameData.maxAttackRate[item.type]) / 100);
		item.attackBonus = 20;
		item.strBonus = 100;
		item.hpBonus = 800;
		item.mpBonus = 1000;
		item.agiBonus = 30;
		item.magBonus = 20;
		item.speedBonus = 3;
		item.holes = 3;
		// Every hole starts empty (-1).
		for (int i = 0; i < 3; i++)
			item.gems[i] = -1;

		cardVec.addElement(item);

		item = new SwordItem();
		item.type = 7; item.quality = 2;
		item.price = GameData.weaponPriceTable[item.type] * 4;
		item.iconId = GameData.weaponIcons[item.type * 3 + item.quality];
		// 11 * 30 + 4 = 334. The icon index is 7 * 3 + 2 = 23.
		item.power = 11 * 30 + 4;
		item.minAttack = (short)((item.power * GameData.minAttackRate[item.type]) / 100);
		item.maxAttack = (short)((item.power * GameData.maxAttackRate[item.type]) / 100);
		item.attackBonus = 40;
		item.hitBonus = 50;
		item.critBonus = 60;
		item.magBonus = 25;
		item.agiBonus = 50;
		item.holes = 3;
		for (int i = 0; i < 3; i++)
			item.gems[i] = -1;

		cardVec.addElement(item);

		item = new SwordItem();
		item.type = 9; item.quality = 2;
		item.price = GameData.weaponPriceTable[item.type] * 4;
		item.iconId = GameData.weaponIcons[item.type * 3 + item.quality];
		// 9 * 30 + 8 = 278. The icon index is 9 * 3 + 2 = 29.
		item.power = 9 * 30 + 8;
		item.minAttack = (short)((item.power * GameData.minAttackRate[item.type]) / 100);
		item.maxAttack = (short)((item.power * GameData.maxAttackRate[item.type]) / 100);
		item.dodgeBonus = 70;
		item.critBonus = 50;
		item.hpBonus = 1400;
		item.magBonus = 30;
		item.agiBonus = 25;
		item.holes = 3;
		for (int i = 0; i < 3; i++)
			item.gems[i] = -1;

		cardVec.addElement(item);
	}

	// Adds a weapon of the given type with a random quality; returns the quality, or -1 if the bag is full.
	public static byte addItem(byte type)
	{
		// The full-bag check comes first, so nothing is generated when no slot is free.
		if (shopItems.size() >= GameData.weaponBagSize)
			return -1;

		SwordItem item;
		// In game mode 65, a type 6 weapon is always quality 2.
		if (type == 6 && GameState.gameMode == 65)
		{
			item = new SwordItem();
			item.generate(type, (byte)2);
			shopItems.addElement(item);
			return 2;
		}
		else
		{
			item = new SwordItem();
			int i = MathUtil.random(0, 100);

			// A roll of 0 to 3 gives quality 2, 4 to 53 gives quality 1, and anything higher gives
			// quality 0.
			if (i < 4)
			{
				item.generate(type, (byte)2);
				shopItems.addElement(item);
				return 2;
			}
			else if (i < 54)
			{
				item.generate(type, (byte)1);
				shopItems.addElement(item);
				return 1;
			}
			else
			{
				item.generate(type, (byte)0);
				shopItems.addElement(item);
				return 0;
			}
		}
	}

	public final void update()
	{
		if (exit)
		{
			updateDialog();

			return;
		}

		if (bState != 20)
		{
			switch(bState)
			{
				case 0:
					if (!shop)
					{
						if (keyPressed(4))
						{
							// Left wraps from tab 0 to 6. Right from tabs 0 to 5 reaches at most
							// 6, so these > 7 checks never fire; only tab 6 wraps to 0.
							bState--;
							if (bState < 0)
								bState = 6;
						}
						else
							if (keyPressed(8))
							{
								bState++;
								if (bState > 7)
									bState = 0;
							}
							else
								if (isBackPressed())
									setType((byte)20);
								else
									if (keyPressed(2))
									{
										shop = true;
										KZ_shipInfo = 0;
										// Snapshot taken on open. Cancel refunds against it, and
										// lowering cannot go below it.
										strBase = str;
										agiBase = agi;
										magBase = mag;
									}
					}
					else
					{
						// Cancel: give back the points spent since the panel was opened.
						if (isBackPressed())
						{
							shop = false;
							KZ_shipInfo = 0;
							// For example, str raised from 10 to 13 with the others unchanged
							// refunds 3 points.
							attrPoints += (str - strBase) + (agi - agiBase) + (mag - magBase);
							str = strBase;
							agi = agiBase;
							mag = magBase;
							return;
						}
						if (attrDone)
						{
							shop = false;
							KZ_shipInfo = 0;
							attrDone = false;
							return;
						}

						// KZ_shipInfo picks the row: 0 for str, 1 for agi, 2 for mag. It stays
						// within 0 to 2.
						if (keyPressed(2) && KZ_shipInfo < 2)
							++KZ_shipInfo;
						else
							if (keyPressed(1) && KZ_shipInfo > 0)
								--KZ_shipInfo;

						// Holding the key spends one point per frame until attrPoints reaches 0.
						if (attrPoints > 0 && keyHeld(8))
						{
							if (KZ_shipInfo == 0)
							{
								str++;
								attrSpent++;
								attrPoints--;
							}
							else
								if (KZ_shipInfo == 1)
								{
									agi++;
									attrSpent++;
									attrPoints--;
								}
								else
									if (KZ_shipInfo == 2)
									{
										mag++;
										attrSpent++;
										attrPoints--;
									}
						}

						if (keyPressed(4) || keyHeld(4))
						{
							// Only points spent since the panel opened can be taken back.
							if (KZ_shipInfo == 0 && strBase < str)
							{
								str--;
								attrPoints++;
							}
							else
								if (KZ_shipInfo == 1 && agiBase < agi)
								{
									agi--;
									attrPoints++;
								}
								else
									if (KZ_shipInfo == 2 && magBase < mag)
									{
										mag--;
										attrPoints++;
									}
						}

						if (isConfirmPressed())
						{
							// With nothing changed, confirm leaves the panel open. Otherwise
							// dialog 19 takes over, and the panel closes on a later frame once
							// attrDone is set.
							if ((str - strBase) + (agi - agiBase) + (mag - magBase) != 0)
							{
								exit = true;
								panel = 19;

								return;
							}
						}
					}
					break;
				case 1:
					if (!open)
					{
						if (keyPressed(4))
						{
							bState--;
							if (bState < 0)
								bState = 6;
						}
						else
							if (keyPressed(8))
							{
								bState++;
								if (bState > 7)
									bState = 0;
							}
							else
								if (isBackPressed())
									setType((byte)20);
								else
									if (keyPressed(2))
									{
										open = true;
										OpenShop(156);
										return;
									}
					}
					else
						if (keyPressed(1) || isBackPressed())
						{
							open = false;
							itemCur = 0;
							itemTop = 0;
							itemClosed = true;
							clearMessage();
						}
						else
						{
							scrollMessage();
							if (keyPressed(8))
							{
								// itemCur ranges from 0 to itemBagSize - 1.
								if (itemCur < GameData.itemBagSize - 1)
								{
									itemCur++;
									OpenShop(156);
									// itemTop follows the cursor but stops at 6 while itemCur
									// keeps rising.
									if (itemTop >= 6)
										itemTop = 6;
									else
										itemTop++;

									return;
								}
							}
							else
								if (keyPressed(4))
								{
									if (itemCur > 0)
									{
										itemCur--;
										OpenShop(156);
										if (itemTop <= 0)
											itemTop = 0;
										else
											itemTop--;
										return;
									}
								}
								else
									if (isConfirmPressed() && shipBag.itemAt(itemCur) != 127)
									{
										exit = true;
										panel = 2;
										closeMenu();
										return;
									}
						}
					break;
				case 2:
					if (!equip)
					{
						if (keyPressed(4))
						{
							bState--;
							if (bState < 0)
								bState = 6;
						}
						else
							if (keyPressed(8))
							{
								bState++;
								if (bState > 7)
									bState = 0;
							}
							else
								if (isBackPressed())
								{
									setType((byte)20);
								}
								else
									if (keyPressed(2))
									{
										equip = true;
										OpenEquipInfo(156);
									}
					}
					else
						if (inputMode == 0 ? (keyPressed(1) || isBackPressed()) : isBackPressed())
						{
							equip = false;
							equipCur = 0;
							equipTop = 0;
							equipClosed = true;
							clearMessage();
						}
					// Re-checked so that the frame that closes the list does not also move its
					// cursor.
					if (equip)
					{
						scrollMessage();
						if (keyPressed(8))
						{
							if (equipCur < GameData.weaponBagSize - 1)
							{
								equipCur++;
								OpenEquipInfo(156);
								// Same as the item list, with itemTop's role taken by equipTop
								// capped at 4.
								if (equipTop >= 4)
									equipTop = 4;
								else
									equipTop++;
							}
						}
						else
							if (keyPressed(4))
							{
								if (equipCur > 0)
								{
									equipCur--;
									OpenEquipInfo(156);
									if (equipTop <= 0)
										equipTop = 0;
									else
										equipTop--;
								}
							}
							else
								if (isConfirmPressed() && equipCur < shopItems.size())
								{
									exit = true;
									panel = 4;
									closeMenu();
								}
					}

					// Debug shortcut: random weapons, high level, full health and qi.
					if (GameData.debug && keyPressed(16))
					{
						fillRandomWeapons();
						OpenEquipInfo(156);
						roleLevel = 70;
						skillPoints = 69;
						attrPoints = 345;
						recalcStats();
						GameState.currentScene.hp = GameState.currentScene.maxHp;
						roleQi = roleMaxQi;
						return;
					}
					break;
				case 3:
					if (!use)
					{
						if (keyPressed(4))
						{
							bState--;
							if (bState < 0)
								bState = 6;
						}
						else
							if (keyPressed(8))
							{
								// equipID is refreshed whenever tab 4 is entered, from tab 3 here
								// and from tab 5 below.
								equipID = resolveClassIndex(156);
								bState++;
								if (bState > 7)
									bState = 0;
							}
							else if (isBackPressed())
								setType((byte)20);
							else
								if (keyPressed(2))
								{
									use = true;
									OpenSkill(156);
								}
					}
					else
						if (inputMode == 0 ? (keyPressed(1) || isBackPressed()) : isBackPressed())
						{
							use = false;
							skillCur = 0;
							clearMessage();
						}

					if (use)
					{
						scrollMessage();
						if (keyPressed(8))
						{
							// Skill rows run from 0 to 7.
							if (skillCur < 7)
							{
								skillCur++;
								OpenSkill(156);
								return;
							}
						}
						else
							if (keyPressed(4))
							{
								if (skillCur > 0)
								{
									skillCur--;
									OpenSkill(156);
									return;
								}
							}
							else
								if (isConfirmPressed())
								{
									exit = true;
									panel = 20;
									closeMenu();
									return;
								}
					}
					break;
				case 4:
					scrollMessage();
					if (keyPressed(4))
					{
						bState--;
						if (bState < 0)
							bState = 6;
					}
					else
						if (keyPressed(8))
						{
							bState++;
							if (bState > 7)
								bState = 0;
						}
						else
							if (isBackPressed())
								setType((byte)20);
					break;
				case 5:
					if (keyPressed(4))
					{
						equipID = resolveClassIndex(156);
						bState--;
						if (bState < 0)
							bState = 6;
					}
					else
						if (keyPressed(8))
						{
							bState++;
							if (bState > 7)
								bState = 0;
						}
						else
							if (isBackPressed())
								setType((byte)20);
					break;
				case 6:
					if (!systemOpen)
					{
						if (keyPressed(4))
						{
							bState--;
							if (bState < 0)
								bState = 6;
						}
						else
							if (keyPressed(8))
							{
								bState++;
								// Here >= 7 makes right on the last tab wrap to 0.
								if (bState >= 7)
									bState = 0;
							}
							else
								if (isBackPressed())
									setType((byte)20);
								else
									if (keyPressed(2))
									{
										systemOpen = true;
										return;
									}
					}
					else
					{
						if (GameData.debug)
						{
							// Left and right change only the scene index. The row cursor moves on
							// keys 2 and 1.
							if (keyPressed(4))
							{
								GameBase.sceneIndex--;
								System.out.println("m_nCurrentScene = " + GameBase.sceneIndex);
							}
							else
								if (keyPressed(8))
								{
									GameBase.sceneIndex++;
									System.out.println("m_nCurrentScene = " + GameBase.sceneIndex);
								}
						}

						if (keyPressed(2))
						{
							if (systemCur < 4) ++systemCur; else { return; }
						}
						else
							if (keyPressed(1))
							{
								// Key 1 on the first row closes the system list.
								if (systemCur > 0) --systemCur; else { systemCur = 0; systemOpen = false; return; }
							}
							else
								if (isConfirmPressed())
								{
									if (systemCur == 0)
									{
										// Row 0 opens the same dialog 24 with counter 6 as the
										// gameplay shortcut key 131072.
										setType((byte)20);
										systemOpen = false;
										systemCur = 0;
										exit = true;
										panel = 24;
										counter = 6;
									}
									if (systemCur == 1)
									{
										// Leaving happens only when canLeave is set. Otherwise
										// open(15) runs and the list stays open.
										if (canLeave)
										{
											leaveToMap();
											systemOpen = false;
											systemCur = 0;
											setType((byte)20);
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
										systemCur = 0;
										systemOpen = false;
										changeState((byte)2);
										return;
									}
									else if (systemCur == 3)
									{
										exit = true;
										panel = 22;
										setMessage("[C:FFFF00]\u6e38\u620f\u4ecb\u7ecd[/C]:|\u8fd9\u662f\u4e00\u4e2a\u7f8e\u4e3d\u6c5f\u5357\u5c0f\u9547\u53d1\u751f\u7684\u4e00\u6bb5\u79bb\u5947\u7684\u6545\u4e8b\u3002|\u54e5\u54e5\u53eb\u7d2b\u67ab,\u59b9\u59b9\u53eb\u7d2b\u7075,\u5929\u771f\u7684\u59b9\u59b9\u5e76\u4e0d\u77e5\u9053\u81ea\u5df1\u5c06\u8981\u7ecf\u5386\u7684\u6d69\u52ab,\u52c7\u6562\u7684\u54e5\u54e5\u60f3\u8981\u67e5\u51fa\u4e8b\u60c5\u7684\u771f\u76f8,\u4f46\u8fd9\u53c8\u4eff\u4f5b\u7275\u626f\u5230\u4e24\u4ee3\u4eba\u7684\u6069\u6028,\u6545\u4e8b\u7684\u7ed3\u5c40\u662f\u600e\u6837\u7684\u5462?|[C:FFFF00]\u6e38\u620f\u89c4\u5219[/C]:|\u7b4b\u9aa8:\u6bcf\u70b9\u589e\u52a02\u653b\u51fb\u548c20\u70b9\u751f\u547d\u4e0a\u9650|\u8eab\u6cd5:\u6bcf\u70b9\u589e\u52a01\u70b9\u653b\u51fb1\u70b9\u547d\u4e2d\u548c1\u70b9\u56de\u907f|\u5185\u529b:\u6bcf\u70b9\u589e\u52a010\u70b9\u6c14\u6570\u4e0a\u9650,\u63d0\u9ad8\u6280\u80fd\u653b\u51fb\u529b|\u73a9\u5bb6\u6bcf\u53471\u7ea7,\u9664\u8840\u91cf\u548c\u6c14\u6570\u56fa\u5b9a\u589e\u52a0\u5916,\u53e6\u589e\u52a05\u70b9\u5c5e\u6027\u70b9\u548c1\u70b9\u6280\u80fd\u70b9,\u7531\u73a9\u5bb6\u81ea\u7531\u5206\u914d|\u6e38\u620f\u91cc\u6240\u6709\u7684\u602a\u90fd\u6709\u51e0\u7387\u6389\u843d\u6b66\u5668,\u5c0f\u51e0\u7387\u6389\u843d\u7eff\u8272\u6b66\u5668,\u6781\u5c0f\u51e0\u7387\u6389\u843d\u7d2b\u8272\u6b66\u5668,\u767d\u8272\u6b66\u5668\u968f\u673a0~1\u5b54,\u7eff\u8272\u6b66\u56681-2\u5b54,\u7d2b\u8272\u6b66\u56682~3\u5b54,\u53ef\u4ee5\u9576\u5d4c\u5404\u79cd\u5b9d\u77f3,\u5927\u5e45\u589e\u52a0\u6b66\u5668\u5c5e\u6027\u3002\u7eff\u8272\u548c\u7d2b\u8272\u6b66\u5668\u7684\u5c5e\u6027\u968f\u673a\u6027\u5f88\u5927\uff0c\u5173\u4e8e\u6b66\u5668\u66f4\u591a\u7684\u79d8\u5bc6,\u7b49\u5f85\u60a8\u7684\u53d1\u6398|[C:FFFF00]\u64cd\u4f5c\u65b9\u6cd5[/C]:|\u65b9\u5411\u952e\u63a7\u5236\u4eba\u7269\u79fb\u52a8\u3002\u5728\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u8fdb\u884c\u653b\u51fb\uff0c\u6570\u5b57\u952e1\u6570\u5b57\u952e3\u6570\u5b57\u952e7\u6570\u5b57\u952e9\u662f\u6280\u80fd\u5feb\u6377\u952e\uff0c*\u952e#\u952e\u53ef\u4ee5\u7528\u6765\u8bbe\u7f6e\u6210\u9053\u5177\u5feb\u6377\u952e\u3002\u975e\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u4e0e\u4eba\u7269\u5bf9\u8bdd\u3002",
												156);
										return;
									}
									else if (systemCur == 2)
									{
										exit = true;
										panel = 23;
										return;
									}
								}
								else if (isBackPressed())
								{
									systemOpen = false;
									systemCur = 0;
								}
					}
					break;
				case 13:
					if (isAnyKeyPressed())
						setType((byte)20);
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
				// Exceptions from the frame update are printed and swallowed, so regeneration and
				// the menu keys are still checked this frame.
				GameState.preUpdate();
				handleInput();
				GameState.postUpdate();
				// hintState resets once MathUtil returns to resetState.
				if (MathUtil.getState() == MathUtil.resetState && hintState != 0)
					hintState = 0;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			if (GameState.isPlaying())
			{
				// Periodic regeneration of health and qi, boosted by passive skills.
				if (GameBase.frameCount % 50 == 0)
				{
					// Default gain is 1 HP and 1 qi. With a passive bonus of 3, the gain is 30 HP
					// and 15 qi.
					GameState.currentScene.addHp(GameData.passiveLevel[4] > 0 ? GameData.passiveBonus[4] * 10 : 1);

					roleQi += (GameData.passiveLevel[5] > 0 ? GameData.passiveBonus[5] * 5 : 1);

					// Only qi is clamped here.
					if (roleQi > roleMaxQi)
						roleQi = roleMaxQi;
				}

				// The menu opens only while HP is nonzero, action is not 48, and MathUtil is in
				// freeState.
				if (keyPressed(65536) && GameState.currentScene.hp != 0 && GameState.currentScene.action != 48 && MathUtil.getState() == MathUtil.freeState)
				{
					setType((byte)0);
					return;
				}

				// Same conditions as the menu key, and menuLocked must also be false.
				if (!GameData.menuLocked && keyPressed(131072) && GameState.currentScene.hp != 0 && GameState.currentScene.action != 48 && MathUtil.getState() == MathUtil.freeState)
				{
					exit = true;
					panel = 24;
					counter = 6;
					return;
				}
			}
			else
				if (GameBase.sceneIndex < 2 && !iconSwitch && keyPressed(16))
				{
					GameBase.sceneIndex = 1;
					GameState.loadScene((byte)11, (byte)2, (byte)5, (byte)5, (byte)0, (byte)0, true, (byte)0);
				}
		}
	}
}
