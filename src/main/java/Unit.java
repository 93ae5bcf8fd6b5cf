import java.util.Vector;

public final class Unit
{
  byte typeId;

  byte color;

  short scale;

  String name;

  short power;

  short defense;

  short speed;

  short range;

  short armor;

  short crit;

  short evade;

  short luck;

  short magic;

  byte burst;

  byte burstRate;

  byte regen;

  int maxHp;

  byte minDmg;

  byte maxDmg;

  byte tier;

  byte[] slots = new byte[3];

  public Unit()
  {
    this.typeId = -1;
  }

  /**
   * Resets every rolled stat, then rolls values from the GameData tables by typeId and color. A
   * color outside 0..2 keeps power, defense and name from the previous call.
   */
  public final void configure(byte typeId, byte color) {
    this.scale = 0;
    this.speed = 0;
    this.range = 0;
    this.armor = 0;
    this.crit = 0;
    this.evade = 0;
    this.luck = 0;
    this.magic = 0;
    this.burst = 0;
    this.burstRate = 0;
    this.regen = 0;
    this.maxHp = 0;
    this.minDmg = 0;
    this.maxDmg = 0;
    this.tier = 0;
    // All three slots start as -1.
    for (int i = 0; i < 3; i++) this.slots[i] = -1;

    this.typeId = typeId;
    this.color = color;

    System.out.println("id= " + typeId + "  color= " + color);
    if (color == 0)
    {
      this.scale = ((short)UiHelper.randomInRange(100, 151));
      // scale is a percentage: a base attack of 40 at scale 125 gives power 50.
      this.power = ((short)(GameData.weaponAttack[typeId] * this.scale / 100));
      this.defense = ((short)(GameData.weaponWeight[typeId] * this.scale / 100));
      this.maxHp = GameData.weaponPrice[typeId];
      this.name = GameData.weaponNames[(typeId * 3)];
      this.tier = ((byte)UiHelper.randomInRange(0, 2));
    }
    else if (color == 1)
    {
      this.scale = ((short)UiHelper.randomInRange(150, 251));
      this.power = ((short)(GameData.weaponAttack[typeId] * this.scale / 100));
      this.defense = ((short)(GameData.weaponWeight[typeId] * this.scale / 100));
      this.name = GameData.weaponNames[(typeId * 3 + 1)];
      // itemSlotType and itemStackLimit hold two entries per type, one for color 1 and one for
      // color 2.
      this.minDmg = GameData.itemSlotType[(typeId * 2)];
      this.maxDmg = GameData.itemStackLimit[(typeId * 2)];
      this.maxHp = (GameData.weaponPrice[typeId] * 2);
      this.tier = ((byte)UiHelper.randomInRange(1, 3));
    }
    else if (color == 2)
    {
      this.scale = ((short)UiHelper.randomInRange(200, 401));
      this.power = ((short)(GameData.weaponAttack[typeId] * this.scale / 100));
      this.defense = ((short)(GameData.weaponWeight[typeId] * this.scale / 100));
      this.name = GameData.weaponNames[(typeId * 3 + 2)];
      this.minDmg = GameData.itemSlotType[(typeId * 2 + 1)];
      this.maxDmg = GameData.itemStackLimit[(typeId * 2 + 1)];
      this.maxHp = (GameData.weaponPrice[typeId] * 4);
      this.tier = ((byte)UiHelper.randomInRange(2, 4));
    }

    if (color != 0) {
      int i = this.minDmg == this.maxDmg ? this.minDmg : UiHelper.randomInRange(this.minDmg, this.maxDmg + 1);
      Vector vector = new Vector();

      // Bonus tables are indexed typeId*2 + color-1; typeId 3 with color 2 reads index 7. Only
      // non-zero entries are candidates.
      if (GameData.weaponHit[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(0));
      if (GameData.weaponMagic[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(1));
      if (GameData.weaponSpeed[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(2));
      if (GameData.weaponArmor[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(3));
      if (GameData.weaponLevel[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(4));
      if (GameData.weaponSellPrice[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(5));
      if (GameData.weaponGoldBonus[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(6));
      if (GameData.itemLevelMin[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(7));
      if (GameData.itemTier[(typeId * 2 + color - 1)] != 0) vector.addElement(new Integer(8));
      int k = vector.size();
      k = 0;
      // 随机抽取 i 个不重复的附加属性
      for (int j = 0; j < i; j++) {
        int n = UiHelper.randomInRange(0, vector.size());
        Integer integer = (Integer)vector.elementAt(n);
        vector.removeElementAt(n);
        int m = integer.intValue();
        if (m == 0) this.speed = GameData.weaponHit[(typeId * 2 + color - 1)];
        else if (m == 1) this.range = GameData.weaponMagic[(typeId * 2 + color - 1)];
        else if (m == 2) this.armor = GameData.weaponSpeed[(typeId * 2 + color - 1)];
        else if (m == 3) this.crit = GameData.weaponArmor[(typeId * 2 + color - 1)];
        else if (m == 4) this.evade = GameData.weaponLevel[(typeId * 2 + color - 1)];
        else if (m == 5) this.luck = GameData.weaponSellPrice[(typeId * 2 + color - 1)];
        else if (m == 6) this.magic = GameData.weaponGoldBonus[(typeId * 2 + color - 1)];
        else if (m == 7) {
          // Bonus 7 sets two fields from the paired min/max tables.
          this.burst = GameData.itemLevelMin[(typeId * 2 + color - 1)];
          this.burstRate = GameData.itemLevelMax[(typeId * 2 + color - 1)];
        } else if (m == 8) this.regen = GameData.itemTier[(typeId * 2 + color - 1)];
      }
    }
  }
}
