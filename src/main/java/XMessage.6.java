import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class XMessage extends GameBase implements CommandListener, PlayerListener
{
  public static boolean g_bLoaded = false;
  public static byte s_sMsgDel = -1;
  public static byte g_bPartFlag = 0;
  public static boolean g_bMIDPlaying = true;
  public static Image[] icon = new Image[7];
  public static Image[] ball = new Image[5];
  public static Image img_arrow;
  public static Image img_button;
  public static int s_sTopNum = 208;
  public static byte selecting = 0;
  public static byte page = 0;
  public static byte key_arrow = 0;
  public static int g_iUserMoney = 100000;
  public static short u_HP = 0;
  public static short u_Tec = 0;
  public static short u_AttMin = 0;
  public static short u_Strg = 0;
  public static short u_Crit = 0;
  public static short u_CritMuti = 0;
  public static short u_Exp = 0;
  public static short last_scene = 0;
  /**
   * Indexed without a null check in hit_scene, so it must be assigned before the type-9 skill keys
   * are handled. An entry of -1 marks that skill as ready.
   */
  public static int[] SkillTimesRecord;
  public static boolean shake_screen_flag;
  public static int msg_tick_add;
  public static byte msg_type;
  public static int msg_add_par;

  public byte dir_last = -1;
  public byte d_type_now = 0;

  public static void layableRequestView()
  {
    Scene.player_obj.active = true;
    Scene.player_obj.kind = 0;
    // kind must be set first, because it selects the stance entry read here.
    Scene.player_obj.scene_stan_S = Scene.scene_stan_all_S[Scene.player_obj.kind];

    Scene.player_obj.is_hit_player_obj = true;
    Scene.player_obj.setAction(0);
    Scene.player_obj.setScreen(0, true);
    Scene.player_obj.signal = 14;
  }

  // Facing for the held direction key, or -1 when none is held.
  public static byte get_hit_dir()
  {
    // Keys are checked in this order, so with several held the first match wins. The results are
    // facings on the same 0..7 scale used elsewhere.
    if (GameBase.isKeyHeld(1))
    {
      return 0;
    }
    if (GameBase.isKeyHeld(2))
    {
      return 4;
    }
    if (GameBase.isKeyHeld(4))
    {
      return 6;
    }
    if (GameBase.isKeyHeld(8))
    {
      return 2;
    }
    return -1;
  }

  public final void hit_scene()
  {
    if (!Scene.isPlaying())
    {
      return;
    }
    byte hit_dir = get_hit_dir();
    if ((Scene.player_obj.type != 0) && (Scene.player_obj.type != 3))
    {
      if (Scene.player_obj.type == 6)
      {
        if (hit_dir == -1)
        {
          Scene.player_obj.setAction(0);
          Scene.player_obj.setScreen(3, false);
          return;
        }
        // Direction and action are re-sent only when the held key changes, not on every frame the
        // key stays down.
        if (this.dir_last != hit_dir)
        {
          Scene.player_obj.setDirection(hit_dir);
          Scene.player_obj.setAction(GameObject.m_sStandAction);
          this.dir_last = hit_dir;
        }
        return;
      }
      if (Scene.player_obj.type == 9)
      {
        if (hit_dir == -1)
        {
          if (GameBase.isKeyPressed(1048576))
          {
            Scene.player_obj.setScreen(15, false);
          }
          else if (GameBase.isKeyPressed(32))
          {
            // A skill starts only when it has a level above 0 and its SkillTimesRecord entry is
            // -1. The cost is taken after the check, so these branches never push u_HP below 0.
            if ((GameData.levels[0] > 0) && (SkillTimesRecord[0] == -1))
            {
              short needLevel = GameData.skillCost[0][GameData.levels[0]];
              if (u_HP < needLevel)
              {
                set_msg((byte)19, 0);
                return;
              }
              Scene.player_obj.setScreen(33, false);

              // Clearing the entry to 0 blocks a second start until it is set back to -1.
              SkillTimesRecord[0] = 0;

              u_HP = (short)(u_HP - needLevel);
            }
          }
          else if (GameBase.isKeyPressed(128))
          {
            if ((GameData.levels[1] > 0) && (SkillTimesRecord[1] == -1))
            {
              short needLevel = GameData.skillCost[1][GameData.levels[1]];
              if (u_HP < needLevel)
              {
                set_msg((byte)19, 0);
                return;
              }
              Scene.player_obj.setScreen(36, false);

              SkillTimesRecord[1] = 0;

              u_HP = (short)(u_HP - needLevel);
            }
          }
          else if (GameBase.isKeyPressed(2048))
          {
            if ((GameData.levels[2] > 0) && (SkillTimesRecord[2] == -1))
            {
              short needLevel = GameData.skillCost[2][GameData.levels[2]];
              if (u_HP < needLevel)
              {
                set_msg((byte)19, 0);
                return;
              }
              Scene.player_obj.setScreen(39, false);

              SkillTimesRecord[2] = 0;

              u_HP = (short)(u_HP - needLevel);
            }
          }
          else if (GameBase.isKeyPressed(8192))
          {
            if ((GameData.levels[3] > 0) && (SkillTimesRecord[3] == -1))
            {
              short needLevel = GameData.skillCost[3][GameData.levels[3]];
              if (u_HP < needLevel)
              {
                set_msg((byte)19, 0);
                return;
              }
              Scene.player_obj.setScreen(42, false);

              // Restarts the step counter that the type-42 branch below advances by one per call.
              this.d_type_now = 0;

              SkillTimesRecord[3] = 0;

              u_HP = (short)(u_HP - needLevel);
            }
          }
          else if (GameBase.isKeyPressed(16384))
          {
            useSlot(0);
          }
          else if (GameBase.isKeyPressed(32768))
          {
            useSlot(1);
          }
          else if ((GameData.canToggleStance) &&
            (GameBase.isKeyPressed(16)))
          {
            Scene.player_obj.setScreen(0, false);
          }

          return;
        }

        // A direction key from stance 9 enters fight-move screen 12.
        Scene.player_obj.setDirection(hit_dir);
        Scene.player_obj.setScreen(12, false);

        Scene.player_obj.setAction(GameObject.m_sFightAction);
      }
      else
      {
        if (Scene.player_obj.type == 33)
        {
          if (Scene.player_obj.flag)
          {
            Scene.player_obj.setScreen(9, false);
          }
          else if (Scene.player_obj.moving_ask == 3)
          {
            if (Scene.player_obj.moving_state == 0)
            {
              Scene.shakeScreen(8, true);
            }

          }
          else if (Scene.player_obj.moving_ask == 4)
          {
            delAllEffectFarToward(Scene.player_obj.type);
          }
          else if (Scene.player_obj.moving_ask == 5)
          {
            delAllEffectFarToward(Scene.player_obj.type);
          }
          else if (Scene.player_obj.moving_ask == 6)
          {
            delAllEffectFarToward(Scene.player_obj.type);
          }
          else
          {
            if (Scene.player_obj.moving_ask != 7)
              return;
            delAllEffectFarToward(Scene.player_obj.type);
          }

        }
        else if (Scene.player_obj.type == 36)
        {
          if (Scene.player_obj.flag)
          {
            Scene.player_obj.setScreen(9, false);
          }
          else if (Scene.player_obj.moving_ask == 1)
          {
            Scene.player_obj.setAction(2560);
          }
          else if (Scene.player_obj.moving_ask == 9)
          {
            if (Scene.player_obj.moving_state == 0)
            {
              delAllEffectFarToward(Scene.player_obj.type);

              Scene.shakeScreen(8, true);

              Scene.player_obj.setAction(0);

              // The effect is offset toward the facing: 30 px for 0, 2 and 6, but only 20 px for
              // 4.
              if (Scene.player_obj.getDirection() == 0)
                Scene.spawnEffect(-1, -1, -11, -1, Scene.player_obj.getDirection(), 0, 0, Scene.player_obj.x, Scene.player_obj.y - 30);
              else if (Scene.player_obj.getDirection() == 2)
                Scene.spawnEffect(-1, -1, -10, -1, Scene.player_obj.getDirection(), 0, 0, Scene.player_obj.x + 30, Scene.player_obj.y);
              else if (Scene.player_obj.getDirection() == 4)
                Scene.spawnEffect(-1, -1, -11, -1, Scene.player_obj.getDirection(), 0, 0, Scene.player_obj.x, Scene.player_obj.y + 20);
              else if (Scene.player_obj.getDirection() == 6)
                Scene.spawnEffect(-1, -1, -10, -1, Scene.player_obj.getDirection(), 0, 0, Scene.player_obj.x - 30, Scene.player_obj.y);
            }
          }

        }
        else if (Scene.player_obj.type == 39)
        {
          if ((Scene.player_obj.moving_ask == 3) &&
            (Scene.player_obj.moving_state == 0))
          {
            Scene.shakeScreen(8, true);

            for (int index = 1; index < 48; index++)
              if (Scene.units[index].active)
              {
                UnitObject npc = (UnitObject)Scene.units[index];
                if (npc.isMonster())
                  if (Scene.player_obj.inRange(Scene.units[index], 2))
                    attackUnit((UnitObject)Scene.units[index], 39);
              }
            // Holding the skill costs a sixth of its start cost per cycle. For example, 60 / 6 =
            // 10. Releasing the key or running short ends the skill through screen 45.
            int hp = GameData.skillCost[2][GameData.levels[2]] / 6;
            if ((GameBase.isKeyHeld(2048)) && (u_HP >= hp))

              u_HP = (short)(u_HP - hp);
            else
            {
              Scene.player_obj.setScreen(45, false);
              Scene.spawnEffect(-1, -1, 39, 0, 0, -32752, 0, Scene.player_obj.x, Scene.player_obj.y);
            }
            return;
          }
        }
        else if (Scene.player_obj.type == 45)
        {
          if (Scene.player_obj.flag)
          {
            Scene.player_obj.setScreen(9, false);
          }
          else if ((Scene.player_obj.moving_ask == 0) && 
            (Scene.player_obj.moving_state == 3))
          {
            Scene.shakeScreen(8, true);

            for (int index = 1; index < 48; index++)
              if (Scene.units[index].active)
              {
                UnitObject npc = (UnitObject)Scene.units[index];

                if (npc.isMonster())
                  if (Scene.player_obj.inRange(Scene.units[index], 4))
                    attackUnit((UnitObject)Scene.units[index], 45);
              }
          }

        }
        else
        {
          if (Scene.player_obj.type == 42)
          {
            // A timed sequence: freeze at step 1, effect at 2, shakes of growing strength at 4, 7,
            // 10 and 13, then the hits at 21. The screen changes at 21, so the byte counter never
            // runs past it there.
            this.d_type_now = ((byte)(this.d_type_now + 1));
            if (this.d_type_now == 1)
            {
              Scene.setFreeze(true);
            }
            else if (this.d_type_now == 2)
            {
              Scene.spawnEffect(-1, -1, -12, -1, Scene.player_obj.getDirection(), 0, 0, Scene.player_obj.x - 50, Scene.player_obj.y - 85);
            }
            else if (this.d_type_now == 4)
            {
              Scene.shakeScreen(4, true);
            }
            else if (this.d_type_now == 7)
            {
              Scene.shakeScreen(8, true);
            }
            else if (this.d_type_now == 10)
            {
              Scene.shakeScreen(12, true);
            }
            else if (this.d_type_now == 13)
            {
              Scene.shakeScreen(24, true);
            }
            else if (this.d_type_now == 15)
            {
              shake_screen_flag = true;
            }
            else if (this.d_type_now == 21)
            {
              shake_screen_flag = false;
              Scene.player_obj.setAction(0);
              Scene.setFreeze(false);

              for (int index = 1; index < 48; index++)
              {
                if (Scene.units[index].active)
                {
                  UnitObject npc = (UnitObject)Scene.units[index];
                  if (npc.isMonster()) {
                    if (Scene.player_obj.inRange(Scene.units[index], 7))
                    {
                      attackUnit((UnitObject)Scene.units[index], 42);
                    }
                  }
                }
              }
              Scene.player_obj.setScreen(9, false);
              Scene.setFreeze(false);
            }
          }
          else if (Scene.player_obj.type == 12)
          {
            // Releasing all direction keys drops back to stance 9.
            if (hit_dir == -1)
            {
              Scene.player_obj.setAction(0);

              Scene.player_obj.setScreen(9, false);
              return;
            }
            // Same change-only rule as the move branch, but using the fight action.
            if (this.dir_last != hit_dir)
            {
              Scene.player_obj.setDirection(hit_dir);
              Scene.player_obj.setAction(GameObject.m_sFightAction);
              this.dir_last = hit_dir;
            }
          }
          else if (Scene.player_obj.type == 15)
          {
            if (Scene.player_obj.flag)
            {
              // If the attack key is still held when this swing's flag is set, it chains into the
              // next swing (15, 18, 21). Otherwise it returns to stance 9.
              if (GameBase.isKeyHeld(1048576))
                Scene.player_obj.setScreen(18, false);
              else
                Scene.player_obj.setScreen(9, false);
            }
            else if (Scene.player_obj.moving_ask == 1)
              delAllEffectFarToward(Scene.player_obj.type);
          }
          else if (Scene.player_obj.type == 18)
          {
            if (Scene.player_obj.flag)
            {
              if (GameBase.isKeyHeld(1048576))
                Scene.player_obj.setScreen(21, false);
              else
                Scene.player_obj.setScreen(9, false);
            }
            else if (Scene.player_obj.moving_ask == 1)
            {
              if (Scene.player_obj.moving_state == 0)
              {
                Scene.player_obj.setAction(1280);
                delAllEffectFarToward(Scene.player_obj.type);
                return;
              }

              if (Scene.player_obj.moving_state == 1)
                return;
              if (Scene.player_obj.moving_state == 2)
              {
                delAllEffectFarToward(Scene.player_obj.type);
                Scene.player_obj.setAction(0);
              }
            }
            else
            {
              if (Scene.player_obj.moving_ask == 2)
              {
                Scene.player_obj.setAction(0);
                return;
              }
              if (Scene.player_obj.moving_ask == 3)
                return;
            }
          }
          else if (Scene.player_obj.type == 21)
          {
            if (Scene.player_obj.flag)
            {
              Scene.player_obj.setScreen(9, false);
              return;
            }
            if ((Scene.player_obj.moving_ask == 3) && 
              (Scene.player_obj.moving_state == 0))
              delAllEffectFarToward(Scene.player_obj.type);
          }
          else if (Scene.player_obj.type == 30)
          {
            if (Scene.player_obj.flag)
            {
              Scene.player_obj.setAction(0);
              Scene.player_obj.setScreen(9, false);
              return;
            }
            if (Scene.player_obj.moving_ask != 0) {
              return;
            }
            System.out.println("L9Map.player_obj.m_durNow = " + Scene.player_obj.moving_state);
            // Hit-reaction pose follows moving_state: 1 gives 768, 2 gives 512 and 3 gives 256.
            // Any other state resets the action.
            if (Scene.player_obj.moving_state == 1)
            {
              Scene.player_obj.setPose(768);
            }
            else if (Scene.player_obj.moving_state == 2)
            {
              Scene.player_obj.setPose(512);
            }
            else if (Scene.player_obj.moving_state == 3)
            {
              Scene.player_obj.setPose(256);
            }
            else
            {
              Scene.player_obj.setAction(0);
            }

          }
          else if (Scene.player_obj.type == 48)
          {
            if (Scene.player_obj.flag)
            {
              Scene.player_obj.setAction(0);

              Scene.player_obj.revive();
              // These two checks run in sequence, so a phase already at RESULT changes scene in
              // the same call.
              if (MathUtil.getPhase() == MathUtil.PHASE_PLAYING)
                MathUtil.setPhase(MathUtil.PHASE_OVER);
              if (MathUtil.getPhase() == MathUtil.PHASE_RESULT)
                changeScene((byte)9);
            }
            else
            {
              if (Scene.player_obj.moving_ask != 0) {
                return;
              }
              System.out.println("L9Map.player_obj.m_durNow = " + Scene.player_obj.moving_state);
              if (Scene.player_obj.moving_state == 1)
              {
                Scene.player_obj.setPose(768);
              }
              else if (Scene.player_obj.moving_state == 2)
              {
                Scene.player_obj.setPose(512);
              }
              else if (Scene.player_obj.moving_state == 3)
              {
                Scene.player_obj.setPose(256);
              }
              else
              {
                if ((Scene.player_obj.moving_state != 4) && (Scene.player_obj.moving_state == 9))
                {
                  open(14);
                }

                Scene.player_obj.setAction(0);
              }
            }
          }
        } 
      }
    }
    else
    {
      // Types 0 and 3 ignore the attack key. A direction key starts movement on screen 6.
      if (hit_dir == -1)
      {
        if (GameBase.isKeyPressed(1048576))
        {
          return;
        }
        if ((GameData.canToggleStance) && (GameBase.isKeyPressed(16)))
        {
          Scene.player_obj.setScreen(12, false);
        }
        return;
      }
      Scene.player_obj.setDirection(hit_dir);
      Scene.player_obj.setScreen(6, false);
      Scene.player_obj.setAction(GameObject.m_sStandAction);
    }
  }

  // Hits every unit inside the current skill's reach, turning monsters to face away from the player.
  public static void delAllEffectFarToward(int type)
  {
    // Slot 0 is never scanned. The cast to UnitObject happens before any kind check.
    for (int index = 1; index < 48; index++) {
      if (Scene.units[index].active) {
        UnitObject npc = (UnitObject)Scene.units[index];
        if (npc.isMonster())
        {
          // Type 33 uses a reach of 120 instead of 40.
          if (Scene.player_obj.type == 33) {
            if (!Scene.player_obj.inArea(Scene.units[index], 120, 15, 120, 15))
              continue;
            // The monster is set to the reverse of the player's facing, masked to 0..7. For
            // example, a player facing 2 turns the monster to 6.
            Scene.units[index].setDirection((byte)(Scene.player_obj.getDirection() + 4 & 0x7));
          } else {
            if (!Scene.player_obj.inArea(Scene.units[index], 40, 15, 40, 20))
              continue;
            Scene.units[index].setDirection((byte)(Scene.player_obj.getDirection() + 4 & 0x7));
          }
        }
        else {
          // Of the non-monsters, only kind 27 in phase 0 can be hit, and it is not turned.
          if (npc.kind != 27)
            continue;
          if ((npc.phase != 0) || (!Scene.player_obj.inArea(Scene.units[index], 40, 15, 40, 20)))
            continue;
        }
        attackUnit((UnitObject)Scene.units[index], type);
      }
    }
  }

  public static void attackUnit(UnitObject NPC, int objectID)
  {
    // monsterData is a flat table with 9 entries per monster, so monsterId * 9 + k reads field k
    // of that monster's row.
    int max_parry = GameData.monsterData[(NPC.monsterId * 9 + 3)];
    int parry_dice = MathUtil.random(1, 101);
    // A roll below the monster's parry value, reduced by u_AttMin, is parried. For example, 30 -
    // 10 = 20 parries on rolls under 20. objectID 48 can never be parried.
    max_parry -= u_AttMin;
    if ((objectID != 48) && (parry_dice < max_parry))
    {
      Scene.spawnEffect(-1, -1, -8, 0, 0, -32752, 0, NPC.x, NPC.y);
      return;
    }

    boolean miaosha = false;

    Scene.spawnEffect(-1, -1, 29, (byte)MathUtil.random(1, 4), 0, -32752, 0, NPC.x, NPC.y);

    NPC.signal &= ~0x80;

    NPC.setAction(0);

    if (NPC.kind != 27)
    {
      if (objectID == 0xF)
      {
        NPC.setReaction((byte)5);
        NPC.playAnimation(6);
      }
      else if (objectID == 18)
      {
        NPC.setReaction((byte)6);
        NPC.playAnimation(7);
      }
      else if (objectID == 39)
      {
        NPC.setReaction((byte)5);
        NPC.playAnimation(6);
      }
      else
      {
        NPC.setReaction((byte)7);
        NPC.playAnimation(8);
      }

    }

    int currentLevel = 0;
    byte ang = 0;

    if ((NPC.isDamageable()) || (NPC.kind == 27))
    {
      ang = NPC.monsterId;

      miaosha = MathUtil.random(1, 101) <= u_Crit;

      currentLevel = calcAttackDamage();

      if (miaosha)
      {
        // The crit multiplier is u_Strg in tenths, multiplied before dividing. For example, 50 *
        // 15 / 10 = 75.
        currentLevel = currentLevel * u_Strg / 10;
      }

      if (miaosha)
        Scene.shakeScreen(8, false);
    }
    if (objectID == 48)
    {
      // objectID 48 replaces any computed damage, including a crit, with 100000.
      currentLevel = 100000;
    }

    NPC.addHp(-currentLevel);

    playSound(1, false);

    if (u_CritMuti > 0) {
      // Heals the player by u_CritMuti percent of the damage dealt. For example, 200 * 10 / 100 =
      // 20 HP.
      Scene.player_obj.addHp(currentLevel * u_CritMuti / 100);
    }

    NPC.frameCounter2 = 0;

    UnitObject shanghai = (UnitObject)Scene.spawnEffect(-1, -1, -2, 
      currentLevel, 0, -32752, 0, NPC.x, NPC.y);
    if (shanghai != null)
      shanghai.critical = miaosha;
    if (NPC.hp == 0) {
      // Killing kind 27 sends the scene back to the recorded last map, area and position instead
      // of dropping loot.
      if (NPC.kind == 27) {
        Scene.changeMap((byte)25, (byte)3, 
          Scene.lastMap, Scene.lastArea, 
          Scene.lastX, Scene.lastY, 
          true, (byte)0);
      } else {
        // Loot only comes from kills by objectID 15 or 18.
        if ((objectID == 15) || (objectID == 18)) {
          dropReward(NPC);
        } else {
          if (objectID == 39)
          {
            NPC.setReaction((byte)7);
            NPC.playAnimation(8);
          }
        }
      }

      // ang stays 0 unless the damage branch above ran, so the exp row comes from monster 0 in
      // that case.
      int add_exp = GameData.monsterData[(ang * 9 + 4)];
      // Bonus exp is u_Exp percent of the base, truncated. For example, 40 + 40 * 25 / 100 = 50.
      add_exp += add_exp * u_Exp / 100;
      addExp(add_exp);
    }
  }

  public static void dropReward(UnitObject NPC)
  {
    byte qq = NPC.monsterId;
    int chance = MathUtil.random(0, 1000);

    // The item thresholds rise by 15 per last_scene. With last_scene 2, rolls under 60 try the
    // offset-7 drop and rolls under 110 try the offset-6 drop.
    if (chance < 30 + last_scene * 15)
    {
      int obj = GameData.monsterData[(qq * 9 + 7)];

      // A table value of -1 means this monster has no such drop.
      if (obj != -1)
        Scene.spawnEffect(-1, -1, -7, 
          obj, 0, 0, 
          0, NPC.x, NPC.y);
    }
    else if (chance < 80 + last_scene * 15)
    {
      int obj = GameData.monsterData[(qq * 9 + 6)];

      if (obj != -1) {
        Scene.spawnEffect(-1, -1, -6, 
          obj, 0, 0, 
          0, NPC.x, NPC.y);
      }
    }
    
    // This check is independent of the item branches, so a low roll gives both an item and money.
    if (chance < 600)
    {
      int DieMoneyLimit = GameData.monsterData[(qq * 9 + 5)];
      // Money lies between half the table limit and the limit. For example, a limit of 50 gives 25
      // to 50.
      int add_money = MathUtil.random(DieMoneyLimit >> 1, DieMoneyLimit);
      set_msg((byte)0, add_money);

      g_iUserMoney += add_money;
    }

    // Signal bits are adjusted before removeUnit so they are already set when the unit leaves the
    // scene.
    NPC.signal |= 0x40;
    NPC.signal &= ~2;

    Scene.removeUnit(NPC);
  }

  // A monster's attack on the player: either evaded, or the player is knocked back and hurt.
  public static void tryEscape(UnitObject NPC)
  {
    // Player types 48 and 42 cannot be hit at all.
    if ((Scene.player_obj.type == 48) || (Scene.player_obj.type == 42))
    {
      return;
    }

    int mding = GameData.monsterData[(NPC.monsterId * 9 + 2)];
    int dds0 = MathUtil.random(1, 101);
    int dds1 = GameData.baseEvade + GameData.levels[6];

    // The evade chance is the smaller of baseEvade + levels[6] and u_Tec minus the monster's table
    // value at offset 2. For example, 10 + 5 = 15 against 40 - 30 = 10 gives 10, so the attack is
    // dodged when the roll is 10 or less. If u_Tec is not above that value, the cap is zero or
    // negative.
    dds1 = u_Tec - mding > dds1 ? dds1 : u_Tec - mding;

    if (dds0 <= dds1)
    {
      Scene.spawnEffect(-1, -1, -8, 0, 0, -32752, 0, Scene.player_obj.x, Scene.player_obj.y);
    }
    else
    {
      // Knockback faces the player the reverse of the attacker's direction. For example, 6 becomes
      // 2.
      Scene.player_obj.setDirection((byte)(NPC.getDirection() + 4 & 0x7));

      Scene.player_obj.setScreen(30, false);

      Scene.spawnEffect(-1, -1, 29, 0, 0, -32752, 0, Scene.player_obj.x, Scene.player_obj.y);

      chargeItemCost(NPC.monsterId);
    }
  }

  public static void chargeItemCost(int id)
  {
    // While g_bLoaded is true, hits deal no damage and leave any freeze in place.
    if (g_bLoaded) {
      return;
    }
    int add_money = calcRandomValue(id);
    Scene.player_obj.addHp(-add_money);

    ((UnitObject)Scene.player_obj).frameCounter2 = 0;

    Scene.spawnEffect(-1, -1, -3, add_money, 0, -32752, 0, Scene.player_obj.x, Scene.player_obj.y);

    // Zero or negative HP switches the player to screen 48, which hit_scene handles as death.
    if (Scene.player_obj.hp <= 0) {
      Scene.player_obj.setScreen(48, true);
    }
    // Any hit that lands here also ends a freeze that is running.
    if (Scene.isFrozen()) {
      Scene.setFreeze(false);
    }
  }

  public static void set_msg(byte type, int add_par)
  {
    msg_type = type;
    msg_add_par = add_par;
    msg_tick_add = 0;
  }

  public static void draw_msg(Graphics g)
  {
    // -1 means no message is showing. set_msg resets the counter to 0 to start one.
    if (msg_tick_add == -1) {
      return;
    }

    msg_tick_add += 1;
    // The frame that passes 20 still draws, so a message shows for 21 frames.
    if (msg_tick_add > 20)
      msg_tick_add = -1;
    String show;
    if (msg_type == 0)
    {
      // Type 0 puts the amount between menuTexts 74 and 75. Types 1, 2, 10 and 18 index a name
      // table with msg_add_par, which must be a valid index.
      show = GameData.menuTexts[74] + 
        msg_add_par + GameData.menuTexts[75];
    } else {
      if (msg_type == 1)
      {
        show = GameData.menuTexts[74] + 
          GameData.itemNames[msg_add_par];
      }
      else if (msg_type == 2)
      {
        show = GameData.menuTexts[74] + 
          GameData.equipNames[msg_add_par];
      }
      else if (msg_type == 3)
      {
        show = "\u5305\u88f9\u5df2\u6ee1";
      }
      else if (msg_type == 4)
      {
        show = "\u5251\u888b\u5df2\u6ee1";
      }
      else if (msg_type == 5)
      {
        show = GameData.menuTexts[81];
      }
      else if (msg_type == 6)
      {
        show = GameData.menuTexts[82];
      }
      else if (msg_type == 7)
      {
        show = "\u81f3\u5c11\u97005\u9897";
      }
      else if (msg_type == 8)
      {
        show = "\u5df2\u81f3\u9876\u7ea7";
      }
      else if (msg_type == 9)
      {
        show = "\u64cd\u4f5c\u6210\u529f";
      }
      else if (msg_type == 10)
      {
        show = GameData.itemNames[msg_add_par] + "\u4e0d\u662f\u5b9d\u77f3";
      }
      else if (msg_type == 11)
      {
        show = "\u65e0\u53ef\u7528\u63d2\u69fd";
      }
      else if (msg_type == 12)
      {
        show = "\u65e0\u6cd5\u4e22\u5f03";
      }
      else if (msg_type == 13)
      {
        show = "\u88c5\u5907\u6210\u529f";
      }
      else if (msg_type == 14)
      {
        show = "\u8be5\u6b66\u5668\u5df2\u88c5\u5907";
      }
      else if (msg_type == 15)
      {
        show = "\u6253\u9020\u6210\u529f!";
      }
      else if (msg_type == 16)
      {
        show = "\u5251\u888b\u5df2\u6ee1";
      }
      else if (msg_type == 17)
      {
        show = "\u8bf7\u5148\u5378\u4e0b\u6b66\u5668";
      }
      else if (msg_type == 18)
      {
        show = GameData.itemNames[msg_add_par] + "\u65e0\u6cd5\u8d29\u5356";
      }
      else if (msg_type == 19)
      {
        show = "\u6c14\u6570\u4e0d\u8db3";
      }
      else if (msg_type == 20)
      {
        show = "\u4fdd\u5b58\u6210\u529f";
      }
      else if (msg_type == 21)
      {
        show = "\u91d1\u94b1\u4e0d\u591f";
      }
      else if (msg_type == 22)
      {
        show = "\u6b64\u5904\u65e0\u6cd5\u4fdd\u5b58";
      }
      else if (msg_type == 23)
      {
        show = "\u65e0\u5b58\u6863\u6587\u4ef6";
      }
      else if (msg_type == 24)
      {
        show = "\u5b58\u50a8\u4e2d...";
      }
      else if (msg_type == 25)
      {
        show = "\u6b64\u5904\u65e0\u6cd5\u56de\u57ce";
      }
      else if (msg_type == 26)
      {
        show = "\u6b64\u529f\u80fd\u5df2\u7ecf\u5f00\u901a";
      }
      else if (msg_type == 27)
      {
        show = "\u8bf7\u7528\u624b\u673a\u8fd0\u884c";
      }
      else if (msg_type == 28)
      {
        show = "\u9009\u62e9\u9576\u5d4c\u7684\u5b9d\u77f3";
      }
      else if (msg_type == 29)
        show = "\u9009\u62e9\u9576\u5d4c\u7684\u6b66\u5668";
      else
        show = GameData.menuTexts[74];
    }
    // 6 px of padding around the text width.
    int message_w = MathUtil.font.stringWidth(show) + 6;
    int message_h = MathUtil.ascent + MathUtil.descent;
    // Subtraction binds before the shift, so the panel is centred. For example, (240 - 100) >> 1 =
    // 70.
    int message_x = ScreenConfig.m_iScreentWidth - message_w >> 1;
    int message_y = ScreenConfig.m_iScreentHeight - 54;
    MathUtil.drawPanel(g, message_x, message_y, message_w, message_h);
    // Resets to a full-screen clip so the text is not cut by a clip set earlier.
    g.setClip(0, 0, ScreenConfig.m_iScreentWidth, ScreenConfig.m_iScreentHeight);
    // Anchor 17 is HCENTER | TOP, so the text centres on the screen midline.
    MathUtil.drawBorderedString(g, show, ScreenConfig.m_iScreentWidth >> 1, message_y + (MathUtil.descent >> 1), 17, 12097640, 5781512, 0);
  }
}
