import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class XMessage extends GameBase implements CommandListener, PlayerListener {
    public static byte selectedMenu = -1;
    public static byte menuPage = 0;
    public static boolean firstRun = true;
    public static XMessage instance = null;
    public static Vector bagItems2 = new Vector();
    public static Vector itemList = new Vector();
    public static Image menuImage;
    public static Image frameImage;
    public static Image arrowImage;
    public static Image cursorImage;
    public static Image iconImage;
    public static Image backgroundImage;
    public static int frameCount;
    public static int messageWidth;

    public static String[] lines;
    public static short cursorMode = 0;
    public static boolean moreBelow = false;
    public static boolean moreAbove = false;

    public static void setMessage(String msg, int width) {
        // Wrap width leaves 6 pixels for the scroll bar drawn at x + w - 6 and one character width
        // of side padding: half of it on the left, set by startX.
        lines = MathUtil.wrapText(msg, null, width - 6 - MathUtil.charWidth);
        cursorMode = 0;
        moreBelow = false;
        moreAbove = false;
    }

    public static void clearMessage() {
        lines = null;
    }    

    public static void scrollMessage() {
        // Scrolling depends on moreBelow and moreAbove as set by the last drawMessage call, so a
        // key press before the first draw does nothing.
        if (isKeyPressed(2)) {
            if(!moreBelow)
                return;
            cursorMode++;
        } else if (isKeyPressed(1)) {
            if(!moreAbove) 
                return;
            cursorMode--;
            if(cursorMode < 0)
                cursorMode = 0;
        }
    }

    public static void drawMessage(Graphics g, int x, int y, int w, int h) {
        //draw text
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        // The lines that fit, plus half the leftover height as a top margin so the text is centred
        // vertically. With h 100, font 12 and spacing 2, 7 lines fit and the offset is 1.
        short maxLine = (short)(h / (MathUtil.fontHeight + MathUtil.lineSpacing));
        short offset = (short)((h % (MathUtil.fontHeight + MathUtil.lineSpacing) ) >> 1);
        int startX = x + (MathUtil.charWidth >> 1);
        int posY = y + offset;
        moreBelow = false;
        // Requires setMessage to have been called since the last clearMessage; lines is null
        // otherwise.
        for (int i = cursorMode; i < lines.length; i++) {
            if ((i - cursorMode) >= maxLine) {
            	moreBelow = true;
                break;
            }
            drawText(g, lines[i], startX, posY);
            posY += MathUtil.fontHeight + MathUtil.lineSpacing;
        }
        
        moreAbove = !(cursorMode <= 0);
        //draw scroll bar
        if (moreBelow || moreAbove) {
        	// The bar is only drawn when the text overflows in at least one direction.
        	drawScrollBar(g, x + w - 6, y + offset, 4, h - (offset << 1), maxLine, lines.length, cursorMode);
        }
    }
    /**
     * Direction 0 points up, 2 right, 4 down and 6 left, with the tip at (x, y) and a 6-pixel-deep
     * triangle behind it. Any other direction draws nothing.
     */
    public static final void drawArrow(Graphics g, int x, int y, int direction, int color, int saveColor) {
        g.setColor(color);
        switch (direction) {
            case 2: {
                for (int i = 0; i < 6; i++) {
                    g.drawLine(x - i, y - i, x - i, y + i);
                }
                
                // A 4-pixel inner triangle, shifted one pixel back, is filled with saveColor to
                // leave an outline. It is skipped when both colors match.
                if (color != saveColor) {
                    g.setColor(saveColor);
                    for (int i = 0; i < 4; i++) {
                        g.drawLine(x - 1 - i, y - i, x - 1 - i, y + i);
                    }
                }
                break;
            }
            case 6: {
                for (int i = 0; i < 6; i++) {
                    g.drawLine(x + i, y - i, x + i, y + i);
                }
                if (color != saveColor) {
                    g.setColor(saveColor);
                    for (int i = 0; i < 4; i++) {
                        g.drawLine(x + 1 + i, y - i, x + 1 + i, y + i);
                    }
                }
                break;
            }
            case 4: {
                for (int i = 0; i < 6; i++) {
                    g.drawLine(x - i, y - i, x + i, y - i);
                }
                if (color != saveColor) {
                    g.setColor(saveColor);
                    for (int i = 0; i < 4; i++) {
                        g.drawLine(x - i, y - 1 - i, x + i, y - 1 - i);
                    }
                }
                break;
            }
            case 0: {
                for (int i = 0; i < 6; i++) {
                    g.drawLine(x - i, y + i, x + i, y + i);
                }
                if (color != saveColor) {
                    g.setColor(saveColor);
                    for (int i = 0; i < 4; i++) {
                        g.drawLine(x - i, y + 1 + i, x + i, y + 1 + i);
                    }
                }
                break;
            }
        }
    }


    public static int consumed = 0;
    
    public static short bonusCount = 0;
    public static short lastBonus = 0;
    
    public static boolean hasBonusA;
    public static boolean hasBonusB;

    public static int money = 100000;
    public static short currentHp = 0;
    public static short attack = 0;
    public static short clipHeight = 0;
    
    public static short agility = 0;
    public static short agility2 = 0;
    public static short maxHp = 0;
    
    public static short strength = 10;
    public static short agility3 = 10;
    public static short attackPower = 10;
    public static short defense = 0;
    public static short attack2 = 0;
    public static short equipAttack = 0;
    public static short critChance = 0;
    public static short level = 1;
    
    public static ItemBag itemBag;    
    public static int [] equippedIds;

       
    /**
     * When the current sound ends and looping was requested, it is started again. Errors are
     * ignored so playback problems never reach the game loop.
     */
    public void playerUpdate(Player player, String playerEvent, Object playerEventData) {
        try {
            if (playerEvent.equals(PlayerListener.END_OF_MEDIA)) {
                if (loopMusic) {
                    playSound(playingId, loopMusic);
                }
            }
        } catch (Exception err) {
        }
    }    

    public static boolean loopMusic;
    public static VolumeControl volumeControl;
    public static int volume;
    public static String [] soundFiles;
    public static int playingId;
    public static int lastPlayerId;
    public static Player[] players;

    public static void loadSounds(String [] sounds) {
        soundFiles = sounds;
        players = new Player[soundFiles.length];
        for (int i = 0; i < players.length; i++) {
            loadSound(i, soundFiles[i]);
        }
    }

    public static void releaseSound(int index) {
        stopSound(index);
        if (players[index] != null) {
            try {
            players[index].close();
            } catch (Exception e) {
            }
        }
        players[index] = null;
        // Clearing these ids keeps later playback or unmuting from reusing a slot that is now
        // empty. playSound reloads it on demand.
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
            // The MIME type comes from the text after the first dot: "mid" means MIDI and anything
            // else is treated as WAV. For "bgm.mid" the type is "mid".
            String soundType = resourceName.substring(resourceName.indexOf(".") + 1);
            System.out.println("sound type = " + soundType);
            players[index] =  Manager.createPlayer(new ByteArrayInputStream(ImageLoader.loadBytes(resourceName, Screen.imageLoadFlag)), soundType.equals("mid")?"audio/midi":"audio/x-wav");
            if (players[index].getState() == Player.PREFETCHED) {
                players[index].deallocate();
            }            
            // instance must be set before sounds load, or end-of-media events will not reach
            // playerUpdate and loops will not repeat.
            players[index].addPlayerListener(instance);
        } catch (Exception e) {
        }
    }    

    /**
     * While muted nothing plays. A looping request is still recorded so setVolume can start it on
     * unmute, while a one-shot sound is dropped.
     */
    public static void playSound(int index, boolean loop) {
        if(volume == 0) {
            if(loop) {
                playingId = index;
                lastPlayerId = playingId;
            }
            return;
        }
        if(index < 0) return;
        // This is shared by all sounds, so a later non-looping call stops the current music from
        // repeating.
        loopMusic = loop;
        try {
            if(players[index] == null) {
                loadSound(index, soundFiles[index]);
            }
            // get the state and start the player
			switch (players[index].getState()) {
				// The cases fall through on purpose: an unrealized player is realized and then
				// prefetched before starting. A player that is already started is left running.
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
            // The volume is only applied when switching to a different sound. Later changes go
            // through setVolume, using the stored control.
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
        // Clamped to 0..100, which matches the step range of adjustVolume and the ten bars of
        // drawVolumeBar.
        if (value < 0) value = 0;
        if (value > 100) value = 100;
        volume = value;
        if(volumeControl != null) {
            volumeControl.setLevel(volume);
        }
        if (volume == 0) {
            if (lastPlayerId == -1 && playingId != -1) {
                // The playing sound is recorded before stopping, because after stop() it is no
                // longer STARTED and could not be told apart.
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
                // The remembered sound always resumes as a loop, whether or not it was looping
                // when muted.
                playSound(lastPlayerId, true);
                lastPlayerId = -1;
            }
        }
    }
    

    public static void stopSound(int index) {
        // While muted, all players were already stopped by setVolume, so nothing is done.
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
        // Key 4 lowers and key 8 raises the volume in steps of 10, which is one bar of
        // drawVolumeBar.
        if(isKeyPressed(4)) {
            volume -= 10;
            if(volume < 0) 
                volume = 0;
            setVolume(volume);
        } else if(isKeyPressed(8)) {
            volume += 10;
            if(volume > 100) 
                volume = 100;
            setVolume(volume);
        }
    }
    
    public static void drawVolumeBar(Graphics g, int cx, int y) {
        g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        g.setColor(0x00F000);
        int x = cx - 36;
        int barY = y;
        int h = 3;
        int volCount = 0;
        // Ten bars 7 pixels apart, each 2 pixels taller and 2 pixels higher than the last, so
        // their bottoms line up. Bar i is filled when volume > i*10: volume 35 fills four bars.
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
        drawArrow(g, cx - 35 - 20, y - 5, 6, 0x583808, 0xB09050);
        drawArrow(g, cx + 35 + 20, y - 5, 2, 0x583808, 0xB09050); 
        
    }
    
    public static byte musicVolume;
    public static boolean autoSave;
    public static byte mapVariant;
    
    public static void saveOptions() {
            byte [] buffer = null;            
            ByteArrayOutputStream baos = null;
            DataOutputStream daos = null;
            try {
                baos = new ByteArrayOutputStream();
                daos = new DataOutputStream(baos);                
                // The options record is eight single bytes, and loadOptions reads them in the same
                // order. Volume is kept in 0..100, so it fits a signed byte.
                daos.writeByte((byte) volume);           // 1
                daos.writeByte(mapVariant);             // 2
                daos.writeByte(autoSave == true ? 1 : 0);        // 3
                daos.writeByte(GameData.mapNames);               // 4
                daos.writeByte(GameData.difficulty);          // 5
                daos.writeByte(hasBonusA == true ? 1 : 0);   // 6   
                daos.writeByte(hasBonusB == true ? 1 : 0);   // 7
                
                daos.writeByte(musicVolume);        // 8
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
        if ((buffer = loadRecord("FOSOption")) != null) {            
            try {
                bais = new ByteArrayInputStream(buffer);
                dais = new DataInputStream(bais);
                // readByte is signed, so stored values above 127 would come back negative. Volume
                // never exceeds 100.
                volume = (int) dais.readByte();    // 1      
                mapVariant = dais.readByte();    // 2
                autoSave = dais.readByte() == 1 ? true : false; // 3
                GameData.mapNames = dais.readByte(); // 4
                GameData.difficulty = dais.readByte();     // 5
                hasBonusA = dais.readByte() == 1 ? true : false; // 6
                hasBonusB = dais.readByte() == 1 ? true : false; // 7
                musicVolume = dais.readByte();   //8                      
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
        
        // The save record is a flat sequence with no field tags, so loadGame must read exactly
        // these fields, in this order and at these widths; adding, removing or reordering a write
        // here needs the same change there.
        daos.writeShort(level);
        daos.writeShort(strength);
        daos.writeShort(agility3);
        daos.writeShort(attackPower);
        daos.writeInt(money);
        daos.writeShort(GameState.currentScene.progress);
        daos.writeShort(currentHp);
        daos.writeInt(consumed);
        daos.writeShort(bonusCount);
               
        daos.writeShort(lastBonus);
                // The item count comes first, then always 20 fixed slots of 9 bytes and 8 shorts
                // (25 bytes each), so the record length does not depend on how many items are
                // held. Items past the twentieth are not written.
                daos.writeShort(bagItems2.size());
                for (int i = 0; i < 20; i++) {
                    if (i < bagItems2.size()) {
                        SwordItem si = (SwordItem) bagItems2.elementAt(i);
                        daos.writeByte(si.typeId);
                        daos.writeByte(si.grade);
                        daos.writeByte(si.rank); 
                        daos.writeByte(si.element); 
                        daos.writeByte(si.refineLevel); 
                        daos.writeByte(si.slotCount);
                        daos.writeByte(si.gems[0]);
                        daos.writeByte(si.gems[1]);
                        daos.writeByte(si.gems[2]);
                        daos.writeShort(si.quality);
                        daos.writeShort(si.bonusAttack); 
                        daos.writeShort(si.bonusDefense); 
                        daos.writeShort(si.bonusHp); 
                        daos.writeShort(si.bonusAgility); 
                        daos.writeShort(si.bonusCritical); 
                        daos.writeShort(si.durability); 
                        daos.writeShort(si.maxDurability);                        
                    } else {
                        // pad the empty slot
                        for (int j = 0; j < 9; j++) {
                            // Empty slots are filled with -1 so every slot has the same width;
                            // loadGame reads and discards them.
                            daos.writeByte(-1);
                        }
                        for (int j = 0; j < 8; j++) {
                            daos.writeShort(-1);                        
                        }
                    }
                }
                
                for (int i = 0; i < GameData.flags.length; i++) {
                    daos.writeByte(GameData.flags[i]);
                }
                daos.writeInt(GameBase.gameCounter);
                daos.writeByte(GameState.gameMode);
                daos.writeByte(GameState.gameSubMode);
                daos.writeByte(GameState.mapIndex);
                // Position is split into a whole-tile index here and the remainder within the tile
                // further down. With a tile size of 16 and posX 53, that gives tile 3 and offset
                // 5. Each part is written as a single byte.
                daos.writeByte(GameState.currentScene.posX / Screen.tileSize);
                daos.writeByte(GameState.currentScene.posY / Screen.tileSize);
                daos.writeByte(GameState.currentScene.getDirection());
                //equipped items
                for (int i = 0; i < equippedIds.length; i++) {
                    // Each equipped id is stored as one byte. An empty slot (-1) comes back as -1
                    // because readByte is signed.
                    daos.writeByte(equippedIds[i]);
                }
                daos.writeByte(GameState.currentScene.posX % Screen.tileSize);
                daos.writeByte(GameState.currentScene.posY % Screen.tileSize);  
                byte [] itemBagData = null;
                // When mapNames is 20 the bag is written as is. Otherwise only its first mapNames
                // entries are copied into a new 20-slot bag, so the record always holds a 20-slot
                // bag.
                if(GameData.mapNames == 20) {
                    itemBagData = itemBag.toBytes();
                    daos.writeInt(itemBagData.length);
                    daos.write(itemBagData);
                } else {
                    //converts itembags
                    ItemBag newBag = new ItemBag(20);
                    for(int i = 0; i < GameData.mapNames; i++) {
                        int id = itemBag.getItemId(i);
                        int count = itemBag.getItemCount(i);
                        for(int j = 0; j < count; j++) {
                            newBag.addItem(id);
                        }
                    }
                    itemBagData = newBag.toBytes();
                    daos.writeInt(itemBagData.length);
                    daos.write(itemBagData);                
                }
                buffer = baos.toByteArray();
            } catch (Exception ex) {
            ex.printStackTrace();
            // On a write failure the in-memory game is reset, and the rest of the method still
            // runs.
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
        level = 1;

        strength = 10;
        agility3 = 10;
        attackPower = 10;
        money = 100;
        consumed = 0;
        bonusCount = 0;
        lastBonus = 0;
        
        itemBag.clear();
        
        bagItems2.removeAllElements();
        
        resetProgress();

        for (int i = 0; i < GameData.flags.length; i++) {
            GameData.flags[i] = 0; 
        }
        GameBase.gameCounter = 0;
        
         for (int i = 0; i < equippedIds.length; i++) {
            equippedIds[i] = -1;
        }

    }
    
    public static boolean loadGame() {
        byte [] buffer = null;
        ByteArrayInputStream bais = null;
        DataInputStream dais = null;
        // Returns false when there is no saved record, and also on any read error after resetting
        // the game.
        if ((buffer = loadRecord("FairyOfSword")) != null) {            
            try {                
               bais = new ByteArrayInputStream(buffer);
               dais = new DataInputStream(bais);
               level = (short) dais.readShort();
               strength = (short) dais.readShort();
               agility3 = (short) dais.readShort();
               attackPower = (short) dais.readShort();
               money = dais.readInt();
                        
               GameState.currentScene.progress = (short) dais.readShort();
               currentHp = (short) dais.readShort();
               consumed = dais.readInt();
               bonusCount = (short) dais.readShort();
               
               lastBonus = (short) dais.readShort();
               bagItems2.removeAllElements();
                SwordItem si;
               // Only the first length2 slots become items. The rest are still read so the fields
               // after the 20 slots stay aligned.
               short length2 = (short) dais.readShort();
               for (int i = 0; i < 20; i++) {
                   if (i < length2) {
                        si = new SwordItem();
                        si.typeId = (byte) dais.readByte();
                        si.grade = (byte) dais.readByte();
                        si.rank = (byte) dais.readByte();
                        si.element = (byte) dais.readByte();
                        si.refineLevel = (byte) dais.readByte();
                        si.slotCount = (byte) dais.readByte();
                        si.gems[0] = (byte) dais.readByte();
                        si.gems[1] = (byte) dais.readByte();
                        si.gems[2] = (byte) dais.readByte();
                        si.quality = dais.readShort();
                        si.bonusAttack = dais.readShort();
                        si.bonusDefense = dais.readShort();
                        si.bonusHp = dais.readShort();
                        si.bonusAgility = dais.readShort();
                        si.bonusCritical = dais.readShort();
                        si.durability = dais.readShort();
                        si.maxDurability = dais.readShort();
                        // Attack, defense, variant and price are not stored; they are rebuilt from
                        // the type tables. Grade picks the variant at typeId*3 + grade, with grade
                        // above 1 treated as 2, and multiplies price by 1, 2 or 4. Stats scale by
                        // quality as a percentage: base attack 40 at quality 150 gives 60.
                        if(si.grade == 0) {
                            si.variant = GameData.itemVariants[si.typeId * 3];
                            si.attack = (short)( GameData.itemAttack[si.typeId] * si.quality / 100);
                            si.defense = (short)( GameData.itemDefense[si.typeId] * si.quality / 100);
                            si.price = GameData.itemPrice[si.typeId];
                        } else if(si.grade == 1) {
                            si.variant = GameData.itemVariants[si.typeId * 3 + 1];
                            si.attack = (short)( GameData.itemAttack[si.typeId] * si.quality / 100);
                            si.defense = (short)( GameData.itemDefense[si.typeId] * si.quality / 100);
                            si.price = GameData.itemPrice[si.typeId] * 2;

                        } else {
                            si.variant = GameData.itemVariants[si.typeId * 3 + 2];
                            si.attack = (short)( GameData.itemAttack[si.typeId] * si.quality / 100);
                            si.defense = (short)( GameData.itemDefense[si.typeId] * si.quality / 100);
                            si.price = GameData.itemPrice[si.typeId] * 4;
                        }
                        bagItems2.addElement(si);
                   } else {
                       // skip
                        for (int j = 0; j < 9; j++) {
                            // These reads are discarded; they only move past a padded slot.
                            byte tmp = (byte) dais.readByte();
                        }
                        for (int j = 0; j < 8; j++) {
                            short tmp = (short) dais.readShort();                        
                        }
                   }                       
               }

               for (int i = 0; i < GameData.flags.length; i++) {
                    GameData.flags[i] = dais.readByte();
               }

               GameBase.gameCounter = dais.readInt();
               GameState.gameMode = (byte) dais.readByte();
               GameState.gameSubMode = (byte) dais.readByte();
               GameState.mapIndex = (byte) dais.readByte();
               // The tile index and in-tile offset written by saveGame are restored into separate
               // fields rather than back into the scene position.
               GameState.tileX = (byte) dais.readByte();
               GameState.tileY = (byte) dais.readByte();
               GameState.direction = (byte) dais.readByte();
               for (int i = 0; i < equippedIds.length; i++) {
                    equippedIds[i] = (int) dais.readByte();
               }
               GameState.offsetX = (byte) dais.readByte();
               GameState.offsetY = (byte) dais.readByte();
                byte [] ibagData = null;
                // The bag is stored with an int length prefix, so its byte size can change without
                // breaking the fields before it.
                int bSize = dais.readInt();
                ibagData = new byte[bSize];     
                dais.read(ibagData);                  
                if(GameData.mapNames == 20) {
                    itemBag.fromBytes(ibagData);
                } else {
                    //convert item bag
                    ItemBag newBag = new ItemBag(20);
                    newBag.fromBytes(ibagData);
                    // Mirrors saveGame: the saved 20-slot bag is unpacked, and its first mapNames
                    // entries are added one unit at a time to the live bag.
                    for (int i = 0; i < GameData.mapNames; i++) {
                        int id = newBag.getItemId(i);
                        int count = newBag.getItemCount(i);
                        for(int j = 0; j < count; j++) {
                            itemBag.addItem(id);
                        }
                    }
                }
               // Stats are recomputed only after every field, including equipment and bag, has
               // been read.
               recalcStats();               
            } catch (Exception ex) { 
                ex.printStackTrace();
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
    String inputText;
    TextBox textBox;
    public void showTextInput(String title,String defaultValue,int maxSize,int constraints){
    	inputText = null;
    	textBox = new TextBox(title,defaultValue,maxSize,constraints);
    	textBox.addCommand(new Command(GameData.softKeyTexts[0],Command.OK,1));
        textBox.addCommand(new Command(GameData.softKeyTexts[1], Command.BACK,1));
        textBox.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(textBox);
    }
    
    public void commandAction(Command c, Displayable arg1) {
    	// Acts only while the text box, not this screen, is shown. OK and Back are recognised by
    	// comparing labels with the soft-key texts.
    	if(Display.getDisplay(midlet).getCurrent() != this){
	        if(c.getLabel().compareTo(GameData.softKeyTexts[0]) == 0)
	        {
	            // inputText stays null until a command arrives. Empty input, a failed number check
	            // and Back all give "".
	            if(textBox.getString() != null && textBox.getString().length() != 0){
	                if ((textBox.getConstraints() & 2) != 0 || 
	                        (textBox.getConstraints() & 3) != 0) {
	                    try {
	                        String str = textBox.getString();
	                        // Longer entries are checked as two numbers, the first five characters
	                        // and the rest, so values too long for an int still pass. "1234567890"
	                        // is checked as 12345 and 67890.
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
	                inputText = "";
	            }
	            Display.getDisplay(midlet).setCurrent(this);
	        }
	        
	        if(c.getLabel().compareTo(GameData.softKeyTexts[1]) == 0)
	        {
	        	inputText = "";
	        	Display.getDisplay(midlet).setCurrent(this);
	        }
    	}        
    }
}
