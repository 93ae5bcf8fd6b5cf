/**
 * Holds the game's fixed content and a few process-wide settings as public static fields. The
 * class declares only fields and static initializers. It has text tables for characters, the
 * interface, quests, skills and paid offers, file-name lists for sprite animations and music, and
 * numeric tables for monsters, items, skills and weapons. Other code reaches these tables by
 * position, so several groups are parallel and must keep equal lengths and the same order:
 * characterNames with portraitIds, itemNames with itemDescriptions, offerDescriptions with
 * rewardMessages, and the thirty-entry weapon tables. The non-final fields are single shared
 * values that every reader of the class sees. Static fields are initialized in textual order, and
 * that order matters where skillDescriptions reads dodgeCapPercent.
 */
public final class GameData extends Screen {
    /**
     * Public, static and mutable, so there is one flag for the whole process. It starts false and
     * any class can switch it at runtime.
     */
    public static boolean debugMode = false;

    /**
     * Item-bag slots (ItemBag stacks): 3 at start, 20 after SMS offer 10. Saved in the options record.
     */
    public static byte itemBagCapacity = 3;

    /**
     * Swords the sword bag holds: 5 at start, 20 after SMS offer 9. Saved in the options record.
     */
    public static byte swordBagCapacity = 5;
    /**
     * Starts false. As a plain static boolean it is one value shared by every reader of
     * GameData.paused, not a per-screen setting.
     */
    public static boolean paused = false;
    /**
     * skillDescriptions concatenates this value into one of its strings while the class
     * initializes, so that text shows 70 and keeps showing 70 even if this field changes later.
     * The field must stay declared above skillDescriptions, because reading it by simple name from
     * an earlier initializer is an illegal forward reference in Java. As a byte it can only hold
     * -128 to 127.
     */
    public static byte dodgeCapPercent = 70;

    /**
     * Portrait number for each entry of characterNames ("head" + n + ".png"); -1 means none.
     */
    public static final byte[] portraitIds = {0, 2, 2, -1, -1, -1, -1, 7, 8, 9, -1, -1, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, 30, 31};

    /**
     * There are 32 entries, the same count as portraitIds, and position i of one goes with
     * position i of the other. Entries 0 and 30 hold the same string, and so do entries 7 and 31,
     * yet portraitIds maps them to different portraits: 0 against 30, and 7 against 31. A search
     * by string finds only the earlier index, so code that needs the later portrait must keep the
     * index. Worked example: index 9 gives portraitIds[9] = 9, so "head9.png"; index 3 gives -1,
     * so no portrait.
     */
    public static final String[] characterNames = {"\u7d2b\u67ab", "\u5218\u6c0f", "\u6bcd\u4eb2", "\u63a5\u751f\u5a46", "\u6751\u5987\u7532",
            "\u6751\u5987\u4e59", "\u521a\u51fa\u4e16\u7684\u5b9d\u5b9d", "\u7d2b\u7075", "\u9053\u957f",
            "\u82cf\u96ea\u65cb", "\u7d2b\u4e91\u5929", "\u674e\u5927\u592b", "\u8239\u5bb6", "\u5f20\u5458\u5916",
            "\u6167\u4e91", "\u6e23\u8001\u5934", "\u5bb6\u5974", "\u94b1\u638c\u67dc", "\u5c60\u592b",
            "\u795e\u7b97\u5b50", "\u4e5e\u4e10", "\u836f\u8d29", "\u5434\u5a76", "\u5c0f\u7537\u5b69",
            "\u9676\u8001\u677f", "\u9493\u9c7c\u8001\u7fc1", "\u5b59\u5458\u5916", "\u5468\u5458\u5916",
            "\u6d41\u6d6a\u5927\u4fa0", "\u5143\u7a39\u5927\u5e08", "\u7d2b\u67ab", "\u7d2b\u7075"};

    /**
     * Sprite (animationFiles) indexes loaded at load step 20; {0} is the hero. It is static and shared,
     * so a write through it is seen by every user of the field.
     */
    public static byte[] preloadSpriteIds = new byte[1];

    /**
     * There are 46 file names at indexes 0 to 45, and the index is the identifier that
     * preloadSpriteIds and similar byte fields store, with 0 as the hero. A new name must go at
     * the end, because inserting or removing one shifts every later index. Indexes 9 and 10 both
     * name "npc06.ani", so removing either one as a duplicate would renumber everything after it.
     * Any index kept in a byte must stay at or below 127.
     */
    public static final String[] animationFiles = {"hero.ani", "exp.ani", "horse.ani", "bridgeshadow.ani", "npc01.ani", "npc02.ani", "npc03.ani", "npc04.ani", "npc05.ani", "npc06.ani", "npc06.ani", "npcM1.ani", "npc07.ani", "npc08.ani", "gg_little.ani", "mm_little.ani", "daozhang.ani", "mother.ani", "fisher.ani", "cockhorse.ani", "beggar.ani", "boatman.ani", "baas.ani", "guest.ani", "guest2.ani", "andiron.ani", "andiron_2.ani", "boss.ani", "mm_big.ani", "splash0.ani", "enemy01.ani", "blade_001.ani", "blacksmith.ani", "geji.ani", "KeRen3.ani", "enemy02.ani", "enemy03.ani", "YUWAI.ani", "bonze.ani", "fire1.ani", "bird.ani", "enemy04.ani", "enemy05.ani", "enemy06.ani", "enemy07.ani", "arrowhead.ani"};

    public static final String[] uiLabels = {"\u83b7\u5f97", "", "\u9053\u5177", "\u6280\u80fd", "\u7cfb\u7edf", "\u8840\u91cf",
            "\u9b54\u91cf", "\u653b\u51fb", "\u9632\u5fa1", "\u654f\u6377", "\u672a\u5206\u914d\u6280\u80fd\u70b9:",
            "\u65e0\u6b66\u5668", "\u65e0\u9632\u5177", "\u65e0\u978b\u5b50", "\u65e0\u9970\u54c1",
            "\u786e\u5b9a\u4f7f\u7528\u5417?", "\u662f", "\u5426", "\u5373\u65f6\u5b58\u50a8",
            "\u58f0\u97f3\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u9000\u51fa\u6e38\u620f",
            "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417?", "\u5347\u7ea7", "\u5feb\u6377\u952e",
            "\u6570\u5b57\u952e1", "\u6570\u5b57\u952e3", "\u6570\u5b57\u952e7", "\u6570\u5b57\u952e9",
            "\u6570\u5b57\u952e*", "\u6570\u5b57\u952e#", "\u4f7f\u7528", "\u88c5\u5907", "\u5df2\u88c5\u5907",
            "\u4e22\u5f03", "\u786e\u5b9a\u4e22\u5f03\u5417?", "\u672a\u5206\u914d\u6280\u80fd\u70b9\u4e0d\u591f",
            "\u8be5\u6280\u80fd\u7ea7\u522b\u5df2\u6ee1",
            "\u8bf7\u6309\u6280\u80fd\u6811\u987a\u5e8f\u5347\u7ea7\uff0c\u6280\u80fd\u4e3a\u7ea2\u8272\u80cc\u666f\u65f6\u8868\u793a\u8fd8\u65e0\u6cd5\u5347\u7ea7\u548c\u4f7f\u7528\uff0c\u9700\u8981\u5148\u5347\u7ea7\u4ed6\u7684\u4e0a\u4e00\u5c42\u6280\u80fd",
            "\u786e\u5b9a\u5347\u7ea7\u5417?",
            "\u81f3\u5c11\u89811\u7ea7\u7684\u6280\u80fd\u624d\u80fd\u8bbe\u7f6e\u6210\u5feb\u6377\u952e\u5e76\u4f7f\u7528\uff0c\u8bf7\u5148\u5347\u7ea7\u6280\u80fd",
            "\u6e38\u620f\u4ecb\u7ecd:|\u5f88\u4e45\u4ee5\u524d\uff0c\u6076\u9b54\u6492\u65e6\u4f7f\u7528\u5deb\u672f\u8ba9\u6574\u4e2a\u4e16\u754c\u5145\u6ee1\u4e86\u90aa\u6076\u7684\u7075\u9b42\u4e0e\u9b54\u9b3c\uff0c\u5c31\u5728\u5927\u5bb6\u5feb\u8981\u7edd\u671b\u7684\u65f6\u523b\uff0c\u6709\u4e00\u4f4d\u52c7\u58eb\u5229\u7528\u81ea\u5df1\u7684\u8840\u7edf\u4e2d\u7ee7\u627f\u7684\u8d85\u80fd\u529b\u5c06\u6076\u9b54\u5c01\u5370\u4e86\u8d77\u6765\uff0c\u4e16\u754c\u6062\u590d\u4e86\u5e73\u9759\u4e0e\u5b89\u5b81\u3002\u4f46\u662f20\u5e74\u540e\uff0c\u90aa\u6076\u7684\u9b54\u7269\u53c8\u4e00\u6b21\u51fa\u73b0\u5728\u8fd9\u4e2a\u4e16\u754c\u4e0a\uff0c\u6574\u4e2a\u4e16\u754c\u662f\u5426\u4f1a\u518d\u6b21\u9677\u5165\u5371\u673a\u4e4b\u4e2d\u5462\u2026|\u6e38\u620f\u89c4\u5219:|\u6e38\u620f\u4e2d\u53ef\u8c03\u51fa\u6e38\u620f\u83dc\u5355\uff0c\u9009\u62e9\u72b6\u6001\u9009\u9879\u53ef\u4ee5\u7528\u6765\u63d0\u5347\u4f60\u7684\u5c5e\u6027(\u6bcf\u5347\u4e00\u7ea7\u80fd\u83b7\u5f97\u4e00\u70b9\u5c5e\u6027\u70b9\uff0c\u653b\u51fbATK\u53ef\u63d0\u9ad8\u653b\u51fb\u529b\uff0c\u9632\u5fa1DEF\u53ef\u63d0\u9ad8\u9632\u5fa1\u529b\uff0c\u654f\u6377AGL\u53ef\u63d0\u9ad8\u56de\u907f\u7387)\uff0c\u9009\u62e9\u6b66\u5668\u9009\u9879\u53ef\u4ee5\u628a\u6b66\u5668\u88c5\u5907\u5230\u8eab\u4e0a\uff0c\u9009\u62e9\u9053\u5177\u9009\u9879\u53ef\u4ee5\u4f7f\u7528\u5df2\u83b7\u5f97\u7684\u9053\u5177\u6216\u8005\u5c06\u9053\u5177\u8bbe\u7f6e\u5230\u5feb\u6377\u952e\u4e0a\uff0c\u9009\u62e9\u6280\u80fd\u9009\u9879\u53ef\u4ee5\u5347\u7ea7\u559c\u6b22\u7684\u6280\u80fd\u6216\u8005\u5c06\u6280\u80fd\u8bbe\u7f6e\u5230\u5feb\u6377\u952e\u4e0a(\u6bcf\u5347\u4e00\u7ea7\u80fd\u83b7\u5f97\u4e00\u70b9\u6280\u80fd\u70b9)\uff0c\u9009\u62e9\u7cfb\u7edf\u9009\u9879\u5219\u53ef\u4ee5\u4fdd\u5b58\u6e38\u620f\u6216\u8bbe\u7f6e\u6e38\u620f\u6216\u67e5\u770b\u5e2e\u52a9\u6216\u9000\u51fa\u6e38\u620f\u3002|\u64cd\u4f5c\u65b9\u6cd5:|\u65b9\u5411\u952e\u63a7\u5236\u4eba\u7269\u79fb\u52a8\u3002\u5728\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u8fdb\u884c\u653b\u51fb\uff0c\u6570\u5b57\u952e1\u6570\u5b57\u952e3\u6570\u5b57\u952e7\u6570\u5b57\u952e9\u53ef\u4ee5\u7528\u6765\u8bbe\u7f6e\u6210\u6280\u80fd\u5feb\u6377\u952e\uff0c*\u952e#\u952e\u53ef\u4ee5\u7528\u6765\u8bbe\u7f6e\u6210\u9053\u5177\u5feb\u6377\u952e\u3002\u975e\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u4e0e\u4eba\u7269NPC\u5bf9\u8bdd\u3002",
            "\u5b58\u50a8\u5b8c\u6210", "\u8d2d\u4e70\u9053\u5177", "\u5356\u51fa\u9053\u5177",
            "\u8d2d\u4e70\u6b66\u5668", "\u5356\u51fa\u6b66\u5668", "\u79bb\u5f00",
            "\u6b64\u9053\u5177\u5df2\u6ee1", "\u540d\u79f0", "\u6570\u91cf", "\u6548\u679c", "\u4ef7\u683c",
            "\u91d1\u94b1:", "\u91d1\u94b1\u4e0d\u591f", "\u8d2d\u4e70\u6570\u91cf:", "\u5356\u51fa\u6570\u91cf:",
            "\u4e22\u5f03\u6570\u91cf:", "\u603b\u4ef7:", "\u5f53\u524d\u65e0\u9053\u5177",
            "\u786e\u5b9a\u8d2d\u4e70\u5417?", "\u786e\u5b9a\u5356\u51fa\u5417?",
            "\u6ca1\u6709\u5269\u4f59\u88c5\u5907", "\u672a\u5206\u914d\u5c5e\u6027\u70b9:",
            "\u672a\u5206\u914d\u5c5e\u6027\u70b9\u4e0d\u591f",
            "\u8bf7\u8f93\u5165\u60a8\u60f3\u7528\u7684\u540d\u5b57(3\u4e2a\u5b57\u5185)",
            "\u662f\u5426\u4f7f\u7528\u6b64\u540d\u5b57\u5f00\u59cb\u6e38\u620f\uff1f", "\u65b0\u7684\u5f00\u59cb",
            "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9",
            "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f",
            "EXAMPLE PUBLISHER|\u660e\u65e5\u5728\u7ebf \u4eca\u65e5\u518d\u73b0|\u5317\u4eac\u5ba2\u670d\uff1a|000-00000000|service@publisher.example|\u5185\u5bb9\u63d0\u4f9b\uff1a|EXAMPLE CONTENT|EXAMPLE STUDIO",
            "\u83b7\u5f97", "\u91d1", "\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", "\u65e0\u5373\u65f6\u5b58\u6863",
            "\u662f\u5426\u5f00\u542f\u58f0\u97f3?", "\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
            "\u7ecf\u9a8c", "\u6280\u80fd\u6062\u590d\u4e2d", "\u6280\u80fd\u9b54\u91cfMP\u4e0d\u591f",
            "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", "BOSS\u6218,\u4e0d\u80fd\u5b58\u50a8",
            "\u606d\u559c\u901a\u5173\uff0c\u611f\u8c22\u60a8\u7684\u53c2\u4e0e\u3002|\u5f00\u53d1\u4eba\u5458\u540d\u5355\uff1a|www.studio.example",
            "\u5b58\u50a8\u4e2d...", "\u6e38\u620f\u7ed3\u675f", "\u9ed1\u5e02", "\u8d2d\u4e70\u6280\u80fd\u70b9",
            "3\u500d\u7ecf\u9a8c", "\u8d85\u503c\u5927\u793c\u5305", "\u8d2d\u4e70\u91d1\u5e01",
            "\u51a5\u738b\u5251", "\u51a5\u738b\u94e0\u7532", "\u51a5\u738b\u4e4b\u9774",
            "\u51a5\u738b\u6212\u6307", "\u56de\u6751\u5b50"};

    /**
     * Starts false. Like the other public static flags, it is one process-wide value that any
     * class may change at runtime.
     */
    public static boolean softKeysAsText = false;

    public static final String[] dialogButtons = {"确定", "返回", "菜单", "秘籍", "是", "否",};

    /**
     * Two MIDI file names at indexes 0 and 1. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] musicFiles = {"0.mid", "1.mid"};

    /**
     * The 486 values fall into 54 runs of nine, and run k starts at index 9 * k. The ninth value
     * of every run is 3 or 4. Worked example: run 9 starts at index 81 with 2000, while run 31
     * starts at index 279 with 80000. First values reach 200000, past the short maximum of 32767,
     * so the array has to be int. Adding or removing a single value shifts every later run out of
     * step.
     */
    public static final int[] monsterStats =
            {200, 12, 0, 10, 50, 10, 30, 0, 3, 200, 15, 0, 10, 50, 10, 0, 0, 3, 250, 20, 0, 10, 80, 15, 34, 0, 3, 300, 30, 0, 15, 100, 20, 1, 0, 3, 400, 35, 0, 15, 140, 20, 2, 1, 3, 400, 40, 0, 15, 180, 20, 4, 1, 3, 450, 50, 0, 15, 200, 20, 31, 1, 3, 500, 60, 10, 20, 210, 20, 3, 2, 3, 600, 80, 10, 25, 230, 20, 35, 3, 3, 2000, 120, 30, 30, 500, 30, 10, 4, 4, 800, 100, 15, 25, 300, 20, 31, 3, 3, 1000, 110, 15, 30, 320, 20, 5, 3, 3, 1200, 140, 20, 30, 350, 20, 7, 3,
                    3, 4000, 220, 40, 50, 800, 40, 10, 5, 4, 1300, 120, 25, 35, 300, 20, 6, 5, 3, 1400, 130, 25, 40, 320, 22, 31, 5, 3, 1400, 140, 30, 40, 350, 25, 8, 4, 3, 1500, 145, 30, 45, 350, 27, 31, 6, 3, 1800, 150, 35, 45, 400, 30, 9, 4, 3, 2000, 155, 35, 50, 450, 32, 35, 5, 3, 2000, 160, 35, 50, 500, 35, 11, 6, 3, 2100, 165, 35, 55, 550, 37, 35, 6, 3, 2200, 170, 40, 55, 600, 40, 35, 5, 3, 2300, 175, 40, 60, 650, 43, 12, 6, 3, 2400, 180, 40, 60, 700, 45, 15, 7, 3, 2500, 185, 45, 65, 750, 46, 14, 7, 3, 2600, 190, 45, 65, 800, 47, 13, 7, 3, 3000, 195, 50, 70, 850, 50, 16, 7, 3, 3500, 200, 50, 70, 900, 53, 36, 8, 3, 4200, 205, 50, 75, 950, 55, 17, 8, 3, 5200, 210, 55, 80, 1000, 57, 32, 8, 3, 80000, 300, 140, 120, 3000, 100, 22, 11, 4, 100000, 380, 260, 130, 3000, 100, 37, 9, 4, 100000, 460, 240, 110, 3000, 100, 37, 10, 4, 5400, 220, 60, 85, 1000, 60, 32, 7, 3, 5600, 230, 60, 85, 1050, 62, 12, 8, 3, 6000, 240, 70, 90, 1100, 64, 36, 9, 3, 6500, 245, 75, 90, 1140, 67, 15, 9, 3, 7000, 240, 80, 95, 1170, 70, 32, 9, 3, 9000, 275, 85, 100, 1250, 72, 16, 10, 3, 13000, 330, 90, 105, 1300, 72, 33, 10, 3, 16000, 365, 95, 110, 1450, 74, 20, 10, 3, 20000, 390, 120, 115, 1500, 74, 21, 11, 3, 23000, 420, 140, 120, 1550, 76, 18, 11, 4, 25000, 440, 160, 125, 1600,
                    76, 36, 11, 4, 28000, 480, 180, 130, 1650, 78, 19, 12, 4, 32000, 520, 210, 140, 1700, 78, 33, 12, 4, 38000, 540, 250, 150, 1750, 80, 20, 12, 4, 41000, 590, 430, 160, 1800, 84, 33, 13, 4, 50000, 610, 470, 170, 1850, 86, 31, 13, 4, 70000, 900, 500, 180, 1900, 90, 37, 13, 4, 100000, 1850, 1000, 190, 2000, 100, 23, 14, 4, 50000, 1000, 1500, 200, 2000, 100, 37, 14, 4, 200000, 2550, 1500, 210, 2000, 100, 37, 14, 4};

    static {
        // Unused table left in the static initializer.
        short[] shortValues =
                {10, 0, 100, 50, 0, 500, 100, 0, 1000, 0, 10, 200, 0, 20, 400, 0, 30, 600, 0, 40, 800, 0, 50, 1000, 0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0, 10, 0, 0, 20, 0, 0, 30, 0, 0, 40, 0, 0, 50, 0, 0, 10000};
    }

    /**
     * There are 44 names, the same count as itemDescriptions, and position i of each describes the
     * same entry. itemStats has only 38 rows, so any lookup of itemStats by one of these positions
     * stays in range only for positions 0 to 37. Positions 38 to 43 have no row and would throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] itemNames = {"\u7834\u788e\u7684\u7ea2\u5b9d\u77f3", "\u7834\u788e\u7684\u9ec4\u5b9d\u77f3",
            "\u7834\u788e\u7684\u84dd\u5b9d\u77f3", "\u7834\u788e\u7684\u7fe1\u7fe0",
            "\u7834\u788e\u7684\u739b\u7459", "\u7834\u788e\u7684\u7d2b\u94bb",
            "\u666e\u901a\u7684\u7ea2\u5b9d\u77f3", "\u666e\u901a\u7684\u9ec4\u5b9d\u77f3",
            "\u666e\u901a\u7684\u84dd\u5b9d\u77f3", "\u666e\u901a\u7684\u7fe1\u7fe0",
            "\u666e\u901a\u7684\u739b\u7459", "\u666e\u901a\u7684\u7d2b\u94bb",
            "\u7cbe\u81f4\u7684\u7ea2\u5b9d\u77f3", "\u7cbe\u81f4\u7684\u9ec4\u5b9d\u77f3",
            "\u7cbe\u81f4\u7684\u84dd\u5b9d\u77f3", "\u7cbe\u81f4\u7684\u7fe1\u7fe0",
            "\u7cbe\u81f4\u7684\u739b\u7459", "\u7cbe\u81f4\u7684\u7d2b\u94bb",
            "\u5b8c\u7f8e\u7684\u7ea2\u5b9d\u77f3", "\u5b8c\u7f8e\u7684\u9ec4\u5b9d\u77f3",
            "\u5b8c\u7f8e\u7684\u84dd\u5b9d\u77f3", "\u5b8c\u7f8e\u7684\u7fe1\u7fe0",
            "\u5b8c\u7f8e\u7684\u739b\u7459", "\u5b8c\u7f8e\u7684\u7d2b\u94bb",
            "\u6781\u54c1\u7684\u7ea2\u5b9d\u77f3", "\u6781\u54c1\u7684\u9ec4\u5b9d\u77f3",
            "\u6781\u54c1\u7684\u84dd\u5b9d\u77f3", "\u6781\u54c1\u7684\u7fe1\u7fe0",
            "\u6781\u54c1\u7684\u739b\u7459", "\u6781\u54c1\u7684\u7d2b\u94bb", "\u70e7\u997c", "\u8089\u5305",
            "\u70e7\u9e21", "\u4ed9\u4e39", "\u5973\u513f\u7ea2", "\u96c4\u9ec4\u9152", "\u4ed9\u9152",
            "\u4eba\u53c2", "\u5b9d\u7269\u888b", "\u5251\u8c31", "\u4e09\u53f6\u8349", "\u91d1\u94a5\u5319",
            "\u91d1\u5e01", "\u795e\u79d8\u836f\u7c89"};

    /**
     * There are 44 entries, in step with itemNames by position. Entries use '|' between parts, and
     * one carries a [C:...] and [/C] tag pair that must stay balanced. The numbers in the text are
     * plain strings and are not computed from itemStats.
     */
    public static final String[] itemDescriptions = {"\u7b4b\u9aa8+10", "\u8eab\u6cd5+10", "\u5185\u529b+10",
            "\u5438\u88401%|\u6548\u679c\u53ef\u53e0\u52a0", "\u5168\u5c5e\u6027+5",
            "\u589e\u52a05%\u7ecf\u9a8c\u83b7\u53d6|\u6548\u679c\u53ef\u53e0\u52a0", "\u7b4b\u9aa8+20",
            "\u8eab\u6cd5+20", "\u5185\u529b+20", "\u5438\u88402%|\u6548\u679c\u53ef\u53e0\u52a0",
            "\u5168\u5c5e\u6027+10", "\u589e\u52a010%\u7ecf\u9a8c\u83b7\u53d6|\u6548\u679c\u53ef\u53e0\u52a0",
            "\u7b4b\u9aa8+30", "\u8eab\u6cd5+30", "\u5185\u529b+30",
            "\u5438\u88403%|\u6548\u679c\u53ef\u53e0\u52a0", "\u5168\u5c5e\u6027+20",
            "\u589e\u52a015%\u7ecf\u9a8c\u83b7\u53d6|\u6548\u679c\u53ef\u53e0\u52a0", "\u7b4b\u9aa8+40",
            "\u8eab\u6cd5+40", "\u5185\u529b+40", "\u5438\u88404%|\u6548\u679c\u53ef\u53e0\u52a0",
            "\u5168\u5c5e\u6027+30", "\u589e\u52a020%\u7ecf\u9a8c\u83b7\u53d6|\u6548\u679c\u53ef\u53e0\u52a0",
            "\u7b4b\u9aa8+80|\u653b\u51fb+120|\u751f\u547d+300",
            "\u8eab\u6cd5+80|\u653b\u51fb+80|\u547d\u4e2d+20|\u56de\u907f+20", "\u5185\u529b+100|\u6c14\u6570+300",
            "\u5438\u884010%|\u653b\u51fb+100|\u6548\u679c\u53ef\u53e0\u52a0",
            "\u6240\u6709\u6280\u80fd+2|\u5168\u5c5e\u6027+30",
            "\u589e\u52a0100%\u7ecf\u9a8c\u83b7\u53d6|\u6b66\u5668\u6389\u843d\u7387\u589e\u52a050%|\u6548\u679c\u53ef\u53e0\u52a0",
            "\u5473\u9053\u5c1a\u4f73\u7684\u70e7\u997c,\u53ef\u56de\u590d300\u751f\u547d",
            "\u9999\u55b7\u55b7\u7684\u8089\u5305\u5b50\uff0c\u53ef\u56de\u590d1000\u751f\u547d",
            "\u975e\u5e38\u597d\u5403\u7684\u70e7\u9e21,\u53ef\u56de\u590d3000\u751f\u547d",
            "\u9690\u5c45\u9053\u58eb\u70bc\u5236\u7684\u4ed9\u4e39,\u53ef\u56de\u590d5000\u751f\u547d",
            "\u5341\u5e74\u9648\u7684\u5973\u513f\u7ea2,\u53ef\u56de\u590d100\u6c14\u6570",
            "\u4e8c\u5341\u5e74\u9648\u7684\u96c4\u9ec4\u9152,\u53ef\u56de\u590d300\u6c14\u6570",
            "\u9690\u5c45\u9053\u58eb\u70bc\u5236\u7684\u4ed9\u9152,\u53ef\u56de\u590d1000\u6c14\u6570",
            "\u957f\u767d\u5c71\u5343\u5e74\u4eba\u53c2,\u53ef\u56de\u590d3000\u751f\u547d,3000\u6c14\u6570",
            "\u4e0d\u77e5\u88c5\u6709\u4f55\u7269\u7684\u888b\u5b50",
            "\u4e0a\u5199\u6709[C:FFFF00]\u5e7f\u544a\u4f4d\u62db\u79df[/C]\u51e0\u4e2a\u5927\u5b57",
            "\u7948\u96e8\u5c9b\u7279\u4ea7\u8349\u836f", "\u91d1\u94a5\u5319", "\u91d1\u5e01",
            "\u795e\u79d8\u836f\u7c89"};

    /**
     * There are 38 rows of 13 ints each, and the trailing comma adds no row. Rows 0 to 29 form
     * five blocks of six, and each block shares column 0: 50, 100, 250, 500 and 3000. In the first
     * four blocks, row 6 * t + j keeps its non-zero value in the same column for every t. Worked
     * example: row 13 = 6 * 2 + 1 has 30 in column 4, just as row 1 has 10 there. Columns 1 and 2
     * are non-zero only in rows 24, 26 and 30 to 37. Column 12 is non-zero only in rows 24, 25 and
     * 27.
     */
    public static final int[][] itemStats = {{50, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {50, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0}, {50, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0}, {50, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0}, {50, 0, 0, 5, 5, 5, 0, 0, 0, 0, 0, 0, 0}, {50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 0}, {100, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {100, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0}, {100, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 0}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0}, {100, 0, 0, 10, 10, 10, 0, 0, 0, 0, 0, 0, 0}, {100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0}, {250, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {250, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0, 0}, {250, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 0}, {250, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0}, {250, 0, 0, 20, 20, 20, 0, 0, 0, 0, 0, 0, 0}, {250, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0}, {500, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {500, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0, 0}, {500, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 0}, {500, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0}, {500, 0, 0, 30, 30, 30, 0, 0, 0, 0, 0, 0, 0}, {500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0}, {3000, 300, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 120}, {3000, 0, 0, 0, 80, 0, 20, 20, 0, 0, 0, 0, 80}, {3000, 0, 300, 0, 0, 100, 0, 0, 0, 0, 0, 0, 0}, {3000, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 100}, {3000, 0, 0, 30, 30, 30, 0, 0, 2, 0, 0, 0, 0}, {3000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 1, 0}, {40, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {150, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {500, 3000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {750, 5000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {50, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {150, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {500, 0, 1000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1000, 3000, 3000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},};


    static {
        // Unused table left in the static initializer.
        int[] intValues = {0, 3, 0, 0, 0, 0, 100, 0, 5, 0, 0, 0, 0, 300, 0, 10, 0, 0, 0, 0, 500, 0, 15, 0, -1, 0, 0, 700, 0, 20, 0, 0, 0, 0, 1000, 0, 25, 0, 1, 0, 0, 2000, 0, 30, 0, 0, 0, 0, 3000, 0, 35, 2, 0, 0, 0, 4000, 0, 40, 0, 3, 0, 0, 8000, 0, 50, -2, -1, 0, 0, 15000, 0, 60, -1, 0, 0, 0, 19000, 0, 70, 2, 3, 0, 0, 25000, 0, 90, 3, 5, 0, 0, 32000, 0, 130, 5, 2, 0, 0, 99999, 1, 0, 2, 0, 0, 1, 100, 1, 0, 4, 0, 0, 1, 300, 1, 0, 6, 0, 0, 1, 500, 1, 0, 8, 1, 0, 1, 700, 1, 2, 10, -1, 0, 1, 1000, 1, 0, 13, 2, 0, 1, 3000, 1, 1, 16, 2, 0, 1, 7000, 1, 0, 20, 3, 0, 1, 10000, 1, -1, 23, -2, 0, 1, 13000, 1, 1, 26, 0, 0, 1, 23000, 1, 2, 30, 0, 0, 1, 32000, 1, 3, 40, 1, 0, 1, 99999, 2, 0, 0, 1, 0, 2, 100, 2, 0, 0, 2, 0, 2, 500, 2, 0, 0, 4, 0, 2, 1000, 2, 1, 0, 6, 0, 2, 3000, 2, 0, 1, 8, 0, 2, 6000, 2, 1, 0, 11, 0, 2, 12000, 2, 0, -1, 16, 0, 2, 17000, 2, 0, 1, 21, 0, 2, 23000, 2, 0, 1, 25, 0, 2, 30000, 2, 10, 10, 40, 0, 2, 99999, 3, 1, 0, 0, 0, 3, 100, 3, 0, 0, 0, 2, 3, 1000, 4, 1, 1, 0, 0, 3, 2000, 4, 2, 1, 1, 0, 3, 4000, 5, 3, 2, 1, 0, 3, 8000, 5, 5, 2, 2, 0, 3, 15000, 5, 6, 4, 3, 0, 3, 22000, 5, 10, 7, 4, 0, 3, 30000, 5, 30, 20, 10, 0, 3, 99999};
    }

    /**
     * Labels for a sword's socket count (1 to 3), printed before "孔".
     */
    public static final String[] socketCountLabels = {"1", "2", "3"};

    /**
     * There are nine rows of two strings each, a short title at index 0 followed by a longer text
     * at index 1. Rows 5 and 6 share the same title but have different texts, so a title alone
     * does not identify a row. The texts hold no computed numbers, so changing other tables does
     * not update them.
     */
    public static final String[][] questTexts = {{"\u5bfb\u627e\u59b9\u59b9",
            "\u7d2b\u7075\u4e00\u5927\u65e9\u5c31\u51fa\u95e8\u4e86,\u5230\u73b0\u5728\u8fd8\u6ca1\u56de\u6765,\u5979\u4f1a\u53bb\u54ea\u513f\u4e86\u5462?"},
            {"\u4fee\u884c\u4e4b\u8def",
                    "\u6700\u8fd1\u9547\u4e1c\u7684\u4e94\u5d16\u5c71\u571f\u532a\u7316\u7357,\u4ed6\u4eec\u4ee5\u4e94\u5d16\u5c71\u6d1e\u4e3a\u636e\u70b9,\u5a01\u80c1\u9c7c\u5858\u9547,\u6211\u8981\u53bb\u6559\u8bad\u6559\u8bad\u4ed6\u4eec,\u542c\u8bf4\u4ed6\u4eec\u7684\u5934\u76ee\u6709\u628a\u4e0d\u9519\u7684\u5b9d\u5251"},
            {"\u53bb\u660e\u6708\u697c",
                    "\u53bb\u9c7c\u5858\u9547\u96c6\u5e02\u5357\u9762\u7684\u660e\u6708\u697c\u559d\u70b9\u9152\u5427"},
            {"\u4e3a\u6c11\u9664\u5bb3",
                    "\u5f20\u5458\u5916\u5c45\u7136\u5728\u5149\u5929\u5316\u65e5\u4e4b\u4e0b\u5f3a\u62a2\u6c11\u5973,\u6211\u8981\u4e3a\u6c11\u9664\u5bb3"},
            {"\u4fee\u884c\u7ed3\u675f",
                    "\u6253\u8d25\u4e86\u6d41\u6c13,\u770b\u6765\u6211\u7684\u4fee\u884c\u548c\u5251\u6cd5\u6709\u4e86\u4e00\u5b9a\u7684\u6210\u679c,\u597d\u4e45\u6ca1\u56de\u5bb6\u4e86,\u56de\u5bb6\u770b\u770b\u5427"},
            {"\u59b9\u59b9\u6655\u5012\u4e86",
                    "\u7d2b\u7075\u7a81\u7136\u6655\u5012\u4e86,\u6211\u5f97\u8d76\u7d27\u627e\u5927\u592b\u6765\u7ed9\u5979\u770b\u770b,\u53bb\u96c6\u5e02\u7684\u836f\u5e97\u627e\u674e\u5927\u592b\u5427"},
            {"\u59b9\u59b9\u6655\u5012\u4e86",
                    "\u674e\u5927\u592b\u8ba9\u6211\u5148\u56de\u5bb6,\u4ed6\u968f\u540e\u5c31\u5230,\u6211\u5148\u56de\u5bb6\u7b49\u4ed6\u5427"},
            {"\u52c7\u95ef\u5929\u9b54\u6559",
                    "\u6839\u636e\u9053\u957f\u7684\u5206\u6790,\u7d2b\u7075\u53ef\u80fd\u88ab\u9b54\u5973\u82cf\u96ea\u65cb\u9b42\u9b44\u9644\u4f53\u4e86,\u6211\u8981\u53bb\u9547\u897f\u7684\u5929\u9b54\u6559\u4e00\u63a2\u7a76\u7adf!"},
            {"\u672b\u65e5\u7684\u8f6e\u56de",
                    "\u59b9\u59b9\u679c\u7136\u5728\u8fd9\u91cc,\u6211\u8981\u6253\u8d25\u82cf\u96ea\u65cb,\u89e3\u6551\u59b9\u59b9"}};

    static {
        // Unused table left in the static initializer.
        byte[] byteValues = {1, 20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 10, 2, 1, 20, 10, 0, 10, 0, 0, 10, 0};
    }

    /**
     * skillLevels holds the learned (saved) level of each of the eight skills; effectiveSkillLevels is
     * that level plus the weapon's all-skills bonus, rebuilt by XMessage.recalcStats (0 when not learned).
     */
    public static byte[] skillLevels = new byte[8];
    /**
     * This is a separate array from skillLevels, so a write to one leaves the other unchanged.
     * Both have length 8, so the same position i is valid in each.
     */
    public static byte[] effectiveSkillLevels = new byte[8];

    /**
     * There are 16 strings, forming eight title-and-text pairs that match the eight slots of
     * skillLevels in count. Skill i uses index 2 * i for its title and 2 * i + 1 for its text; for
     * example, skill 2 uses indexes 4 and 5. The texts use '|' between parts. One text is built
     * once at class initialization by concatenating dodgeCapPercent, so it will not follow later
     * changes to that field.
     */
    public static final String[] skillDescriptions = {"\u5251\u6c14\u51b3(\u5feb\u6377\u952e:1)",
            "\u7528\u5251\u6c14\u5f62\u6210\u5f3a\u5927\u7684\u653b\u51fb\u529b\uff0c\u653b\u51fb\u4e00\u6761\u7ebf\u4e0a\u7684\u654c\u4eba\uff0c\u653b\u51fb\u529b\u53d7\u6280\u80fd\u7b49\u7ea7\u548c\u5185\u529b\u5f71\u54cd\u3002|\u8ba1\u7b97\u516c\u5f0f:|\u5a01\u529b=\u4eba\u7269\u653b\u51fb+(\u6280\u80fd\u7b49\u7ea7*\u5185\u529b)",
            "\u731b\u864e\u65a9(\u5feb\u6377\u952e:3)",
            "\u50cf\u731b\u864e\u822c\u98de\u8eab\u8dc3\u8d77\uff0c\u4ece\u7a7a\u4e2d\u653b\u51fb\u654c\u4eba\uff0c\u653b\u51fb\u529b\u53d7\u6280\u80fd\u7b49\u7ea7\u548c\u5185\u529b\u5f71\u54cd\uff0c\u7b4b\u9aa8\u7565\u5fae\u589e\u52a0\u5a01\u529b\u3002|\u8ba1\u7b97\u516c\u5f0f:|\u5a01\u529b=\u4eba\u7269\u653b\u51fb+(\u6280\u80fd\u7b49\u7ea7*(\u5185\u529b+\u7b4b\u9aa8/2)*2",
            "\u65cb\u98ce\u65a9(\u5feb\u6377\u952e:7)",
            "\u5c06\u5251\u5feb\u901f\u98de\u821e\u5728\u8eab\u4f53\u56db\u5468,\u65cb\u98ce\u6bcf\u8f6e\u653b\u51fb\u529b\u56fa\u5b9a\u4e3a\u89d2\u8272\u653b\u51fb\u7684\u4e00\u534a,\u5185\u529b\u548c\u8eab\u6cd5\u5f71\u54cd\u7ec8\u7ed3\u6280\u5a01\u529b\u3002|\u6ce8\u610f:\u6b64\u6280\u80fd\u53ef\u6301\u7eed\u6027\u65bd\u6cd5,\u4f7f\u7528\u65b9\u6cd5\u4e3a\u957f\u6309\u6570\u5b57\u952e7(\u89e6\u6478\u5c4f\u70b9\u6280\u80fd\u56fe\u6807),\u671f\u95f4\u4f1a\u4e0d\u65ad\u6d88\u8017\u6c14\u6570,\u76f4\u5230\u6c14\u6570\u8017\u5c3d\u6216\u73a9\u5bb6\u677e\u5f00\u6309\u952e,\u7136\u540e\u4f1a\u91ca\u653e\u7ec8\u7ed3\u6280.|\u8ba1\u7b97\u516c\u5f0f:|\u65cb\u98ce\u6bcf\u8f6e\u5a01\u529b=\u4eba\u7269\u653b\u51fb/2|\u7ec8\u7ed3\u6280\u5a01\u529b=\u4eba\u7269\u653b\u51fb+(\u6280\u80fd\u7b49\u7ea7*(\u5185\u529b+\u8eab\u6cd5/2))*2",
            "\u4e07\u5251\u5f52\u4e00(\u5feb\u6377\u952e:9)",
            "\u5c06\u5251\u6cd5\u6700\u9ad8\u6df1\u7684\u4eba\u5251\u5408\u4e00\u53d1\u6325\u81f3\u6781\u81f4\uff0c\u653b\u51fb\u529b\u53d7\u6280\u80fd\u7b49\u7ea7\u548c\u5185\u529b\u5f71\u54cd\uff0c\u7b4b\u9aa8\u548c\u8eab\u6cd5\u7565\u5fae\u589e\u52a0\u5a01\u529b\u3002|\u8ba1\u7b97\u516c\u5f0f:|\u5a01\u529b=(\u6280\u80fd\u7b49\u7ea7*1000)+\u4eba\u7269\u653b\u51fb+(\u6280\u80fd\u7b49\u7ea7*(\u5185\u529b*4+\u7b4b\u9aa8+\u8eab\u6cd5))",
            "\u56de\u6625\u672f",
            "\u88ab\u52a8\u6280\u80fd,\u6bcf\u96945\u79d2\u56de\u590d\u4e00\u6b21\u751f\u547d|\u8ba1\u7b97\u516c\u5f0f:\u6280\u80fd\u7b49\u7ea7 * 10",
            "\u805a\u6c14\u672f",
            "\u88ab\u52a8\u6280\u80fd,\u6bcf\u96945\u79d2\u56de\u590d\u4e00\u6b21\u6c14\u6570|\u8ba1\u7b97\u516c\u5f0f:\u6280\u80fd\u7b49\u7ea7 * 5",
            "\u51cc\u6ce2\u5fae\u6b65",
            "\u88ab\u52a8\u6280\u80fd,\u4fee\u70bc\u8eab\u6cd5\u7684\u6700\u9ad8\u5883\u754c,0\u7ea7\u65f6,\u56de\u907f\u7387\u4e0a\u9650\u4e3a" + dodgeCapPercent + "%,\u6bcf\u7ea7\u589e\u52a01%",
            "\u667a\u6167\u4e4b\u79cd",
            "\u88ab\u52a8\u6280\u80fd,\u9886\u609f\u5185\u529f\u771f\u8c1b,\u6bcf\u7ea7\u589e\u52a0100\u6c14\u6570\u4e0a\u9650,2%\u5185\u529b\u503c"};

    /**
     * There are eight rows, one for each skillLevels slot by count, and each row holds nine
     * non-decreasing byte values. Rows 0 and 1 are identical. Row 3 climbs from 30 to 70 in steps
     * of 5, and 70 is the largest value, well inside the byte range. The field is not final, so
     * both the reference and the contents can change at runtime, and a change is seen by every
     * reader.
     */
    public static byte[][] skillLevelRequirements = {{1, 2, 3, 5, 7, 9, 11, 15, 20}, {1, 2, 3, 5, 7, 9, 11, 15, 20}, {12, 14, 16, 18, 22, 27, 33, 39, 45}, {30, 35, 40, 45, 50, 55, 60, 65, 70}, {2, 2, 5, 9, 14, 19, 24, 29, 39}, {2, 2, 6, 10, 15, 20, 25, 30, 40}, {5, 7, 10, 15, 20, 30, 40, 55, 65}, {10, 16, 20, 27, 35, 42, 47, 54, 60},

    };
    /**
     * Cooldown in HUD ticks of each of the four active skills, one for each row of skillQiCosts. The
     * field is not final, so both the contents and the reference can change at runtime.
     */
    public static short[] skillCooldowns = {30, 20, 120, 360};

    public static short[][] skillQiCosts = {{15, 18, 23, 27, 31, 35, 40, 45, 50, 60, 70, 80, 80, 80, 90, 90, 100, 100}, {17,

            /*2*/
            25,

            /*3*/
            30,

            /*4*/
            33,

            /*5*/
            35,

            /*6*/
            40,

            /*7*/
            45,

            /*8*/
            50,

            /*9*/
            55,

            /*10*/
            60,

            /*11*/
            60,

            /*12*/
            70,

            /*13*/
            70,

            /*14*/
            80,

            /*15*/
            90,

            /*16*/
            90,

            /*17*/
            90,

            /*18*/
            90}, {50, 55, 60, 65, 70, 75, 80, 85, 90, 100, 110, 120, 130, 130, 130, 140, 140, 150}, {100, 120, 140, 160, 180, 200, 220, 240, 260, 300, 320, 340, 360, 380, 400, 420, 440, 460},

    };

    /**
     * There are 18 offer texts, and position k goes with rewardMessages at the same k. The
     * capacity field comments refer to offers 9 and 10 by position, so the order must not change.
     * Several entries wrap part of their text in [C:...] and [/C], and each opening tag needs its
     * closing tag. The trailing comma adds no element.
     */
    public static final String[] offerDescriptions =
            {"\u4f20\u8bf4\u4e2d\u53e4\u4ee3\u5deb\u533b\u6240\u7528\u4e4b\u5315\u9996\uff0c\u9b54\u6cd5\u7cfb\u6781\u54c1\u6b66\u5668\uff0c\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u6c38\u4e45\u62e5\u6709\u5b83\uff01",
                    "\u53e4\u4ee3\u540d\u5251\u5929\u52ab\u5203\uff0c\u8d85\u9ad8\u7684\u7206\u53d1\u529b\uff0c\u5353\u8d8a\u7684\u5c5e\u6027\uff0c\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u6c38\u4e45\u62e5\u6709\u5b83\uff01",
                    "\u53c8\u540d\u4e03\u661f\u9f99\u6e0a\uff0c\u6b27\u51b6\u5b50\u548c\u5e72\u5c06\u4e24\u5927\u5251\u5e08\u8054\u624b\u6240\u94f8\u4e4b\u540d\u5251\uff0c\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u6c38\u4e45\u62e5\u6709\u5b83\uff01",
                    "[C:9B03B8]\u6781\u54c1\u7684\u7ea2\u5b9d\u77f3[/C],\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01",
                    "[C:9B03B8]\u6781\u54c1\u7684\u9ec4\u5b9d\u77f3[/C],\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01",
                    "[C:9B03B8]\u6781\u54c1\u7684\u84dd\u5b9d\u77f3[/C],\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01",
                    "[C:9B03B8]\u6781\u54c1\u7684\u7fe1\u7fe0[/C],\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01",
                    "[C:9B03B8]\u6781\u54c1\u7684\u739b\u7459[/C],\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01",
                    "[C:9B03B8]\u6781\u54c1\u7684\u7d2b\u94bb[/C],\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u523b\u62e5\u6709\u5728\u6e38\u620f\u4e2d\u65e0\u6cd5\u83b7\u5f97\u7684\u6781\u54c1\u5b9d\u77f3\uff01",
                    "\u60f3\u7acb\u523b\u83b7\u5f97\u8d85\u5927\u7684\u7684\u5251\u4ed9\u5305\u88f9\u4e48\uff1f\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u53ef\u4ee5\u5bb9\u7eb320\u628a\u5b9d\u5251\u3002(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)",
                    "\u60f3\u7acb\u523b\u83b7\u5f97\u8d85\u5927\u7684\u7684\u9053\u5177\u5305\u88f9\u4e48\uff1f\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u53ef\u4ee5\u5bb9\u7eb320\u4e2a\u683c\u5b50\u7684\u9053\u5177\u5305\u3002(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)",
                    "\u953b\u9020\u7edd\u4e16\u597d\u5251\uff0c\u9700\u8981\u8db3\u591f\u7684\u94f6\u4e24\uff01\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u523b\u83b7\u5f9730000\u9ec4\u91d1",
                    "\u60f3\u5c1d\u8bd5\u5176\u4ed6\u5c5e\u6027\u5206\u914d\u65b9\u5f0f\u5e26\u6765\u7684\u5de8\u5927\u53d8\u5316\u4e48\uff1f\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u5c5e\u6027\u70b9\u548c\u6280\u80fd\u70b9\u5168\u90fd\u91cd\u7f6e\u54e6\uff01",
                    "\u60f3\u7acb\u5373\u56de\u9547\u5b50\u953b\u9020\u795e\u5668\uff0c\u8d2d\u4e70\u8865\u7ed9?\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)",
                    "\u4e00\u4ee3\u5927\u4fa0\u5c82\u80fd\u5982\u6b64\u5012\u4e0b?\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u7acb\u5373\u539f\u5730\u590d\u6d3b\u4e14\u4e0d\u6263\u4efb\u4f55\u7ecf\u9a8c\uff0c\u540c\u65f6\u5728\u590d\u6d3b\u540e\u6ee1\u8840\u6ee1\u84dd\uff0c\u5e76\u80fd\u5c06\u5468\u56f4\u654c\u4eba\u5168\u90e8\u79d2\u6740",
                    "\u60f3\u5728\u5173\u952e\u65f6\u523b\u4fdd\u5b58\u6e38\u620f\u8fdb\u5ea6\u5417?\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002(\u672c\u529f\u80fd\u53ea\u9700\u5f00\u901a\u4e00\u6b21,\u6c38\u4e45\u751f\u6548,\u5305\u62ec\u91cd\u65b0\u5f00\u59cb\u6e38\u620f)",
                    "\u654c\u4eba\u592a\u591a\u4e0d\u662f\u95ee\u9898\uff01\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u6c38\u4e45\u5f00\u542f\u6b64\u8d85\u5f3a\u7fa4\u4f24\u6280\u80fd\u3002\u957f\u63097\u952e\uff0c\u5a01\u529b\u65e0\u7a77\uff01",
                    "\u60f3\u4e86\u89e3\u5251\u6c14\u7684\u7ec8\u6781\u5965\u4e49\u4e48\uff1f\u4ec5\u9700\u8d44\u8d392\u5143\uff0c\u53d1\u90011\u6761\u77ed\u4fe1\uff0c2\u5143/\u6761\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u6c38\u4e45\u5f00\u542f\u6b66\u6797\u7b2c\u4e00\u7edd\u5b66\uff0c\u9707\u64bc\u5bf0\u5b87\uff01",};

    /**
     * There are 18 entries, matching offerDescriptions in count. The [C:...] and [/C] tags come in
     * pairs here as well. The trailing comma adds no element.
     */
    public static final String[] rewardMessages = {"\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u5deb\u533b\u5c0f\u5200[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u5929\u52ab\u5203[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u9f99\u6e0a[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u6781\u54c1\u7684\u7ea2\u5b9d\u77f3[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6,\u5b9d\u77f3\u53ef\u5728\u9c7c\u5858\u9547\u96c6\u5e02\u7684\u5200\u5251\u94fa,\u627e\u94c1\u5320\u9576\u5d4c\u81f3\u6b66\u5668\u4e0a\u7684\u63d2\u69fd",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u6781\u54c1\u7684\u9ec4\u5b9d\u77f3[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6,\u5b9d\u77f3\u53ef\u5728\u9c7c\u5858\u9547\u96c6\u5e02\u7684\u5200\u5251\u94fa,\u627e\u94c1\u5320\u9576\u5d4c\u81f3\u6b66\u5668\u4e0a\u7684\u63d2\u69fd",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u6781\u54c1\u7684\u84dd\u5b9d\u77f3[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6,\u5b9d\u77f3\u53ef\u5728\u9c7c\u5858\u9547\u96c6\u5e02\u7684\u5200\u5251\u94fa,\u627e\u94c1\u5320\u9576\u5d4c\u81f3\u6b66\u5668\u4e0a\u7684\u63d2\u69fd",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u6781\u54c1\u7684\u7fe1\u7fe0[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6,\u5b9d\u77f3\u53ef\u5728\u9c7c\u5858\u9547\u96c6\u5e02\u7684\u5200\u5251\u94fa,\u627e\u94c1\u5320\u9576\u5d4c\u81f3\u6b66\u5668\u4e0a\u7684\u63d2\u69fd",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u6781\u54c1\u7684\u739b\u7459[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6,\u5b9d\u77f3\u53ef\u5728\u9c7c\u5858\u9547\u96c6\u5e02\u7684\u5200\u5251\u94fa,\u627e\u94c1\u5320\u9576\u5d4c\u81f3\u6b66\u5668\u4e0a\u7684\u63d2\u69fd",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97[C:9B03B8]\u6781\u54c1\u7684\u7d2b\u94bb[/C]\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6,\u5b9d\u77f3\u53ef\u5728\u9c7c\u5858\u9547\u96c6\u5e02\u7684\u5200\u5251\u94fa,\u627e\u94c1\u5320\u9576\u5d4c\u81f3\u6b66\u5668\u4e0a\u7684\u63d2\u69fd",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8d85\u5927\u7684\u7684\u5251\u4ed9\u5305\u88f9\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f97\u8d85\u5927\u7684\u7684\u9053\u5177\u5305\u88f9\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u83b7\u5f9730000\u91d1\u5e01\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5c5e\u6027\u70b9\u548c\u6280\u80fd\u70b9\u5df2\u7ecf\u91cd\u7f6e\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6\uff0c\u4f60\u53ef\u4ee5\u5728\u76f8\u5e94\u83dc\u5355\u91cc\u91cd\u65b0\u5206\u914d\u70b9\u6570",
            "\u606d\u559c\u60a8\uff0c\u5df2\u5f00\u901a\u77ac\u95f4\u56de\u57ce\u529f\u80fd\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u6210\u529f\u590d\u6d3b",
            "\u606d\u559c\u60a8\uff0c\u5df2\u5f00\u901a\u5373\u65f6\u5b58\u76d8\u529f\u80fd\uff0c\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u5f00\u901a\u65cb\u98ce\u65a9\u6280\u80fd,\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",
            "\u606d\u559c\u60a8\uff0c\u5df2\u5f00\u901a\u4e07\u5251\u5f52\u4e00\u6280\u80fd,\u540c\u65f6\u5b58\u50a8\u4e86\u8fdb\u5ea6",};

    /**
     * weaponMinDamage, weaponMaxDamage and weaponPrice have 15 entries each, unlike the 30-entry arrays
     * further down. The largest value, 2000, fits in a short. Declaring the array final fixes only
     * the reference; its elements can still be reassigned.
     */
    public static final short[] weaponMinDamage = {12, 22, 40, 67, 40, 57, 98, 118, 146, 165, 258, 197, 234, 301, 327};

    /**
     * This array has 15 entries, like weaponMinDamage. At every index its value is at least the
     * minimum at the same index. Worked example: index 10 spans 258 to 262, while index 14 spans
     * 327 to 649.
     */
    public static final short[] weaponMaxDamage = {18, 32, 55, 80, 47, 100, 112, 128, 173, 208, 262, 305, 384, 357, 649};

    /**
     * This array has 15 entries, like the damage arrays. Prices do not rise with the index: index
     * 9 is 300, right after 320 at index 8. Code must therefore look a price up by index and
     * cannot rely on the array being sorted.
     */
    public static final short[] weaponPrice = {80, 100, 150, 180, 200, 250, 270, 300, 320, 300, 370, 400, 500, 500, 2000};

    /**
     * There are 45 names, and the trailing comma adds no element. That count differs from both the
     * 15-entry damage and price arrays and the 30-entry arrays below, so a single index does not
     * line up across all of these tables.
     */
    public static final String[] weaponNames = {"\u6843\u6728\u5251", "\u94dc\u5251", "\u9ec4\u5f62\u5251", "\u94c1\u5251", "\u94a2\u5251",
            "\u767d\u94f6\u5251", "\u957f\u5251", "\u9614\u5251", "\u4e39\u9752\u5251", "\u5f2f\u5200",
            "\u5706\u6708\u5200", "\u5929\u9b54\u5200", "\u5315\u9996", "\u53e4\u4ee3\u5315\u9996",
            "\u5deb\u533b\u5c0f\u5200", "\u5c0f\u780d\u5200", "\u780d\u5200", "\u65ad\u9b42\u5200", "\u5927\u5251",
            "\u5de8\u5251", "\u9f99\u6cc9\u5251", "\u8896\u5203", "\u6d41\u5149\u5203", "\u5929\u52ab\u5203",
            "\u53cc\u9f99\u5251", "\u4e30\u57ce\u5251", "\u98de\u666f", "\u771f\u9f99\u5251", "\u592a\u963f\u5251",
            "\u9f99\u6e0a", "\u7405\u740a\u5251", "\u80dc\u90aa\u5251", "\u795e\u9f9f", "\u7389\u5251",
            "\u68e0\u6eaa\u5251", "\u7389\u67c4\u9f99", "\u6d74\u706b\u5251", "\u706b\u7cbe\u5251", "\u8d64\u9704",
            "\u9752\u971c\u5251", "\u65ad\u6c34\u5251", "\u767d\u8679", "\u706d\u9b42\u5251", "\u753b\u5f71",
            "\u7d2b\u7075\u5251",};
    /**
     * This array and every array below it down to weaponMaxBonusCount hold 30 entries each, indexed
     * typeId * 2 + color - 1. A position names the same slot across all of them only while their
     * lengths stay equal, so add or remove a position in all of them together.
     */
    public static final short[] weaponHit = {3, 0, 5, 10, 10, 20, 20, 0, 20, 20, 25, 30, 30, 40, 30, 40, 35, 60, 40, 50, 20, 40, 60, 80, 70, 90, 80, 100, 100, 140};

    /**
     * Worked example of the index rule: typeId 11 with color 2 reads 11 * 2 + 2 - 1 = 23, which
     * holds 90. With color 1 or 2 and typeId 0 to 14, the rule covers indexes 0 to 29 exactly. The
     * value is 0 at indexes 2, 4, 12, 13 and 16 to 21.
     */
    public static final short[] weaponDodge = {2, 10, 0, 15, 0, 20, 20, 30, 20, 40, 30, 45, 0, 0, 40, 50, 0, 0, 0, 0, 0, 0, 70, 90, 40, 70, 50, 75, 80, 120};

    /**
     * The largest value is 130, at index 29. The value is 0 at indexes 8, 9, 10, 22 and 23. Worked
     * example: typeId 0 with color 1 reads index 0, which holds 2.
     */
    public static final short[] weaponStrength = {2, 12, 6, 20, 20, 30, 25, 35, 0, 0, 0, 50, 40, 60, 30, 40, 40, 50, 50, 70, 60, 100, 0, 0, 50, 90, 40, 60, 100, 130};

    /**
     * Worked example: typeId 7 with color 1 reads 7 * 2 + 1 - 1 = 14, which holds 50. The largest
     * value is 150, at index 29.
     */
    public static final short[] weaponAgility = {2, 10, 0, 20, 0, 0, 30, 40, 0, 20, 40, 40, 0, 0, 50, 60, 25, 0, 30, 50, 0, 0, 45, 60, 50, 70, 80, 100, 120, 150};

    /**
     * The value is non-zero only at indexes 1, 3, 7, 8, 9, 11, 27, 28 and 29, and the largest is
     * 100, at index 9.
     */
    public static final short[] weaponInnerPower = {0, 10, 0, 20, 0, 0, 0, 20, 50, 100, 0, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 50, 80};

    /**
     * The largest value is 6000, at index 29, which is within the short maximum of 32767. In every
     * pair, the odd index (color 2) is at least the even index before it (color 1); for example,
     * indexes 28 and 29 hold 3000 and 6000.
     */
    public static final short[] weaponHp = {50, 200, 100, 400, 300, 500, 0, 500, 300, 800, 0, 600, 0, 800, 0, 0, 500, 900, 800, 1400, 1400, 2000, 1000, 1800, 1700, 2000, 2100, 2500, 3000, 6000};

    /**
     * Worked example: typeId 4 with color 2 reads 4 * 2 + 2 - 1 = 9, which holds 1200. The largest
     * value is 3000, at index 29.
     */
    public static final short[] weaponQi = {0, 100, 50, 100, 0, 200, 0, 0, 500, 1200, 0, 0, 0, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 500, 0, 0, 0, 1500, 1000, 3000};

    /**
     * This is a byte array, so every value must stay within -128 to 127. Position 8 is 0 both here
     * and in weaponCritMultiplier.
     */
    public static final byte[] weaponCritPercent = {10, 20, 15, 20, 15, 20, 15, 20, 0, 30, 15, 25, 15, 25, 40, 50, 15, 20, 15, 25, 15, 15, 20, 25, 15, 25, 15, 30, 15, 30};

    /**
     * Values run from 0 to 50, so they fit the byte range of -128 to 127. Any value raised past
     * 127 would not compile without a cast and would wrap if cast.
     */
    public static final byte[] weaponCritMultiplier = {15, 15, 17, 17, 20, 20, 20, 20, 0, 20, 25, 25, 25, 25, 20, 25, 35, 40, 30, 30, 40, 50, 35, 40, 30, 35, 30, 30, 40, 50};

    /**
     * Values run from 0 to 3. They are non-zero only at indexes 8, 9, 13, 17 and 19 to 29. Worked
     * example: typeId 14 with color 2 reads 14 * 2 + 2 - 1 = 29, which holds 3.
     */
    public static final byte[] weaponSkillLevel = {0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 0, 0, 0, 1, 0, 0, 0, 1, 0, 1, 1, 2, 1, 2, 1, 2, 1, 2, 2, 3};

    /**
     * At every index this value is no greater than weaponMaxBonusCount at the same index. Worked
     * example: index 29 pairs 4 here with 9 there.
     */
    public static final byte[] weaponMinBonusCount = {2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 3, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 4, 3, 4};

    /**
     * At index 14 both this array and weaponMinBonusCount hold 3, so that slot has a single fixed
     * count. The widest gap is at index 29, from 4 to 9.
     */
    public static final byte[] weaponMaxBonusCount = {2, 5, 2, 5, 2, 5, 2, 5, 2, 6, 2, 5, 2, 5, 3, 5, 2, 5, 2, 5, 2, 5, 3, 6, 3, 6, 3, 6, 4, 9};
}
