/*
 * Holds one item's rolled stats and fills them from per-type GameData tables in configure, which
 * resets and rerolls in place so one Unit can be reused. The colour tier (0, 1 or 2) selects the
 * name variant, the random scale band applied to base damage, the price multiple and the socket
 * roll. Tiers 1 and 2 also draw a random number of distinct extra bonuses from the stats whose
 * table entries are nonzero for that type and tier.
 */
import java.util.Vector;

public final class Unit
{
  byte typeId;

  byte color;

  /**
   * Percentage applied to the base damage values; it stays 0 when color is outside 0..2.
   */
  short scale;

  String name;

  short minDamage;

  short maxDamage;

  short bonusHit;

  short bonusDodge;

  short bonusStrength;

  short bonusAgility;

  short bonusInnerPower;

  short bonusHp;

  short bonusQi;

  byte critPercent;

  byte critMultiplier;

  byte bonusSkillLevel;

  /**
   * Base price times 1, 2 or 4 for color 0, 1 or 2: a base of 30 gives 30, 60 or 120.
   */
  int price;

  /**
   * Bounds on how many extra bonuses a color 1 or 2 roll draws; both stay 0 for color 0.
   */
  byte minBonusCount;

  byte maxBonusCount;

  byte socketCount;

  /**
   * configure sets all three entries to -1.
   */
  byte[] slots = new byte[3];

  /**
   * Leaves typeId at -1 until configure is called; the other fields keep Java defaults and slots
   * holds three zeros.
   */
  public Unit()
  {
    this.typeId = -1;
  }

  /**
   * Resets every rolled stat, then rolls values from the GameData tables by typeId and color. A
   * color outside 0..2 keeps minDamage, maxDamage and name from the previous call.
   */
  public final void configure(byte typeId, byte color) {
    this.scale = 0;
    this.bonusHit = 0;
    this.bonusDodge = 0;
    this.bonusStrength = 0;
    this.bonusAgility = 0;
    this.bonusInnerPower = 0;
    this.bonusHp = 0;
    this.bonusQi = 0;
    this.critPercent = 0;
    this.critMultiplier = 0;
    this.bonusSkillLevel = 0;
    this.price = 0;
    this.minBonusCount = 0;
    this.maxBonusCount = 0;
    this.socketCount = 0;
    for (int i = 0; i < 3; i++) this.slots[i] = -1;

    this.typeId = typeId;
    this.color = color;

    System.out.println("id= " + typeId + "  color= " + color);
    if (color == 0)
    {
      this.scale = ((short)UiHelper.randomInRange(100, 151));
      // scale is a percentage: a base attack of 40 at scale 125 gives minDamage 50.
      this.minDamage = ((short)(GameData.weaponMinDamage[typeId] * this.scale / 100));
      this.maxDamage = ((short)(GameData.weaponMaxDamage[typeId] * this.scale / 100));
      this.price = GameData.weaponPrice[typeId];
      // The name table holds three entries per type at index typeId * 3 + color, so type 4 with
      // color 2 reads index 14.
      this.name = GameData.weaponNames[(typeId * 3)];
      this.socketCount = ((byte)UiHelper.randomInRange(0, 2));
    }
    else if (color == 1)
    {
      this.scale = ((short)UiHelper.randomInRange(150, 251));
      this.minDamage = ((short)(GameData.weaponMinDamage[typeId] * this.scale / 100));
      this.maxDamage = ((short)(GameData.weaponMaxDamage[typeId] * this.scale / 100));
      this.name = GameData.weaponNames[(typeId * 3 + 1)];
      // weaponMinBonusCount and weaponMaxBonusCount hold two entries per type, one for color 1 and
      // one for color 2.
      this.minBonusCount = GameData.weaponMinBonusCount[(typeId * 2)];
      this.maxBonusCount = GameData.weaponMaxBonusCount[(typeId * 2)];
      this.price = (GameData.weaponPrice[typeId] * 2);
      this.socketCount = ((byte)UiHelper.randomInRange(1, 3));
    }
    else if (color == 2)
    {
      this.scale = ((short)UiHelper.randomInRange(200, 401));
      this.minDamage = ((short)(GameData.weaponMinDamage[typeId] * this.scale / 100));
      this.maxDamage = ((short)(GameData.weaponMaxDamage[typeId] * this.scale / 100));
      this.name = GameData.weaponNames[(typeId * 3 + 2)];
      this.minBonusCount = GameData.weaponMinBonusCount[(typeId * 2 + 1)];
      this.maxBonusCount = GameData.weaponMaxBonusCount[(typeId * 2 + 1)];
      this.price = (GameData.weaponPrice[typeId] * 4);
      this.socketCount = ((byte)UiHelper.randomInRange(2, 4));
    }

    if (color != 0) {
      // Equal bounds use the count directly with no random call. The count must not exceed the
      // number of nonzero stats in the pool, because each pick removes one entry.
      int i = this.minBonusCount == this.maxBonusCount ? this.minBonusCount : UiHelper.randomInRange(this.minBonusCount, this.maxBonusCount + 1);
      Vector bonusPool = new Vector();

      // The per-stat tables are indexed by typeId * 2 + color - 1, so color 1 reads even entries
      // and color 2 odd ones; type 4 with color 2 reads index 9. Only stats with a nonzero entry
      // join the pool, numbered 0 to 8.
      if (GameData.weaponHit[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(0));
      if (GameData.weaponDodge[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(1));
      if (GameData.weaponStrength[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(2));
      if (GameData.weaponAgility[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(3));
      if (GameData.weaponInnerPower[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(4));
      if (GameData.weaponHp[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(5));
      if (GameData.weaponQi[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(6));
      if (GameData.weaponCritPercent[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(7));
      if (GameData.weaponSkillLevel[(typeId * 2 + color - 1)] != 0) bonusPool.addElement(new Integer(8));
      int candidateCount = bonusPool.size();
      candidateCount = 0;
      // 随机抽取 i 个不重复的附加属性
      for (int j = 0; j < i; j++) {
        // The drawn entry is removed, so no bonus is applied twice; stats that are never picked
        // stay at the 0 set above.
        int pickIndex = UiHelper.randomInRange(0, bonusPool.size());
        Integer pickedEntry = (Integer)bonusPool.elementAt(pickIndex);
        bonusPool.removeElementAt(pickIndex);
        int bonusKind = pickedEntry.intValue();
        // The table value is copied as it is, without applying scale.
        if (bonusKind == 0) this.bonusHit = GameData.weaponHit[(typeId * 2 + color - 1)];
        else if (bonusKind == 1) this.bonusDodge = GameData.weaponDodge[(typeId * 2 + color - 1)];
        else if (bonusKind == 2) this.bonusStrength = GameData.weaponStrength[(typeId * 2 + color - 1)];
        else if (bonusKind == 3) this.bonusAgility = GameData.weaponAgility[(typeId * 2 + color - 1)];
        else if (bonusKind == 4) this.bonusInnerPower = GameData.weaponInnerPower[(typeId * 2 + color - 1)];
        else if (bonusKind == 5) this.bonusHp = GameData.weaponHp[(typeId * 2 + color - 1)];
        else if (bonusKind == 6) this.bonusQi = GameData.weaponQi[(typeId * 2 + color - 1)];
        else if (bonusKind == 7) {
          // Bonus 7 sets both the crit chance and the crit multiplier.
          this.critPercent = GameData.weaponCritPercent[(typeId * 2 + color - 1)];
          this.critMultiplier = GameData.weaponCritMultiplier[(typeId * 2 + color - 1)];
        } else if (bonusKind == 8) this.bonusSkillLevel = GameData.weaponSkillLevel[(typeId * 2 + color - 1)];
      }
    }
  }
}
