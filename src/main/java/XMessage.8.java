import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

/**
 * Menu and player state are kept in static fields shared across screens. updateMenu dispatches on
 * menuFlag once per call.
 */
public class XMessage extends GameBase implements CommandListener, PlayerListener{

    public static byte lastMode = -1;
    public static byte currentMode = 0;
    public static boolean soundOn = true;
    public static Vector bagItems2 = new Vector<>();
    public static Vector extraItems = new Vector<>();
    public static Image menuImage;
    public static Image frameImage;
    public static Image iconImage;
    public static Image cursorImage;
    public static Image arrowImage;
    /**
     * Message text is laid out at screenWidth-20, which is 156 at this width.
     */
    public static int screenWidth = 176;
    public static short bonusCount = 0;
    public static int money = 100000;
    public static short currentHp = 0;
    public static short maxHp = 0;
    public static short currentMp = 0;
    public static short maxMp = 0;
    public static short attack = 0;
    public static short defense = 0;
    public static short agility = 0;
    public static short moveSpeed = 10;
    public static short level = 0;
    public static short experience = 0;
    public static short nextExperience = 0;
    public static ItemBag itemBag;
    public static ItemBag deckA = new ItemBag(8);
    public static int[] equippedIds;
    public static byte dialogKind;
    public static boolean chatOpen;
    public static boolean bgmLoaded;
    public static boolean fightFlag;
    public static boolean bonusA;
    public static int currentIndex;
    public static int cursorColumn;
    public static int chapterStep;
    public static int eventStep;
    public static int activeSlot;
    public static int battleFlag;
    public static boolean hideDetails;
    public static boolean emptySlot;
    public static byte menuFlag;
    public static boolean exitRequested;
    public static int frameCounter;
    public static boolean exitFlag;
    public static int pendingSub;
    public static int menuRow;
    public static int counter;
    public static byte mapVariant;
    public static boolean hasBonusA;
    public static boolean hasBonusB;
    public static Image currentBackground;

    /**
     * This resets the item-grid cursor. Clearing bgmLoaded stops key handling in the item-list
     * states until they set it again.
     */
    public static void resetItemSelection(){
        emptySlot=true;
        currentIndex=0;
        cursorColumn=0;
        bgmLoaded=false;
    }
    /**
     * This resets the sword-list cursor. Clearing chatOpen makes the sword-list states return
     * before reading keys.
     */
    public static void resetSwordSelection(){
        chapterStep=0;
        eventStep=0;
        chatOpen=false;
        hideDetails=true;
    }

    // Handles key input for the currently open menu state.
    public final void updateMenu(){
        // frameCounter increases once per call, whatever state is open.
        frameCounter=frameCounter+1;
        if(menuFlag==2){
            if(isCancelPressed()){
                closeMenu();
            }else if(isKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(isKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>counter){
                    menuRow=counter;
                }
            }else{
                int n=0,n2=0;

                // Every sub-case in state 2 acts on this id, the item under the bag cursor.
                n2=itemBag.get(currentIndex);
                // Item ids fall into bands with their own actions. 0..17 can be combined, 18..29
                // have a row 0 action, 30..37 restore HP, and anything higher can only be
                // discarded.
                if(n2<=17){
                    if(isConfirmPressed()){
                        if(menuRow==0){
                            // five of a kind are combined into the next item
                            if(itemBag.count(currentIndex)>=5){
                                // Adding the result before removing the five means that if the add
                                // fails, the five stay in the bag. The result id is n2+6, so five
                                // of id 4 give one of id 10.
                                if(itemBag.add(n2+6)){
                                    while(n<5){
                                        itemBag.remove(n2);
                                        n=n+1;
                                    }
                                    setMessage((byte)1,n2+6);
                                    closeMenu();
                                }else{
                                    setMessage((byte)3,1);
                                    closeMenu();
                                }
                            }else{
                                setMessage((byte)7,n2+6);
                            }
                        }else if(menuRow==1){
                            closeMenu();
                            menuFlag=3;
                            resetCursor();
                            // The quantity selector in state 3 starts at the whole stack and wraps
                            // between 1 and counter.
                            counter=itemBag.count(currentIndex);
                            menuRow=counter;
                        }
                    }
                }else if(n2>=18&&n2<=29){ 
                    if(isConfirmPressed()){
                        if(menuRow==0){ 
                            setMessage((byte)8,n2+6);
                            closeMenu();
                        }else if(menuRow==1){ 
                            closeMenu();
                            menuFlag=3;
                            resetCursor();
                            counter=itemBag.count(currentIndex);
                            menuRow=counter;
                        }
                    }
                }else if(n2>=30&&n2<=37){
				    if(isConfirmPressed()){
					    if(menuRow==1){    

                            closeMenu();
							menuFlag=3;
							resetCursor();
                            counter=itemBag.count(currentIndex);
                            menuRow=counter;
						}else if(menuRow==0){   
                            closeMenu();
							// Column 1 of the item row picks the effect and column 2 is the HP
							// amount.
							GameState.currentScene.playEffect(GameData.itemTable[n2][1]);

                            // The compound assignment narrows to short. The result is then capped
                            // at maxHp.
                            currentHp += GameData.itemTable[n2][2];
                            if(currentHp>maxHp){
                                currentHp=maxHp;
                            }
							itemBag.remove(n2);
							showEquipDescription(screenWidth-20);

						}else{
                            closeMenu();
							menuFlag=21;
						    resetCursor();
                            counter=1;
                            menuRow=0;
						}
					}
				}else{
                    if(isConfirmPressed()){
                        closeMenu();
                        menuFlag=3;
                        resetCursor();
                        counter=itemBag.count(currentIndex);
                        menuRow=counter;
                    }
                }
            }
        }else if(menuFlag==3){ 
            int n2=itemBag.get(currentIndex);
            if(isCancelPressed()){
                closeMenu();
            }else if(isKeyPressed(4)){
                menuRow=menuRow-1;
                if(menuRow<1){
                    menuRow=counter;
                }
            }else if(isKeyPressed(8)){
                menuRow=menuRow+1;
                if(menuRow>counter){
                    menuRow=1;
                }
            }else if(isConfirmPressed()){
                // dialogKind chooses what state 3 discards: menuRow copies of the current item, or
                // the sword at chapterStep.
                if(dialogKind==1){
                    for(int n=0;n<menuRow;n=n+1){
                        itemBag.remove(n2);
                    }
					showEquipDescription(screenWidth-20);
                }else if(dialogKind==2){
                    bagItems2.removeElementAt(chapterStep);
					showBagInfo(screenWidth-20);
                }
                setMessage((byte)9,0);
                closeMenu();
            }
        }else if(menuFlag==4){ 
            if(isCancelPressed()){
                closeMenu();
            }else if(isKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(isKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>counter){
                    menuRow=counter;
                }
            }else if(isConfirmPressed()){
                if(menuRow==1){
                    // The sword at index 0 cannot be chosen for discard (row 1) or for moving to
                    // the front (row 0). Each case only shows a message.
                    if(chapterStep==0){
						setMessage((byte)12,0);
                    }else{
						closeMenu();
						menuFlag=3;
						resetCursor();
						counter=1;
						menuRow=counter;
                    }
                }else if(menuRow==0){
					if(chapterStep==0){
						setMessage((byte)14,0);
						closeMenu();
					}else{
					    // move the chosen sword to the first slot
					    SwordItem temp =(SwordItem)bagItems2.elementAt(0);
					    SwordItem temp1=(SwordItem)bagItems2.elementAt(chapterStep);
					    bagItems2.setElementAt(temp1,0);
					    bagItems2.setElementAt(temp,chapterStep);
						// After the swap the chosen sword sits at index 0. Resetting chapterStep
						// to 0 makes the image load below use that sword. An id of 4 loads
						// "s5.png", which is always cached under the key "s5".
						chapterStep=0;
						eventStep=0;
						showBagInfo(screenWidth-20);
						closeMenu();
						setMessage((byte)13,0);
						currentBackground= null;
						currentBackground=ImageLoader.loadImage("s"+(((SwordItem)bagItems2.elementAt(chapterStep)).id+1)+".png",GameConfig.imageLoadFlag,0,0);
						ResourceCache.put("s5",currentBackground);
					    // Stats are recomputed because the sword at index 0 changed.
					    recalcStats();
					}
                }
            }
        }else if(menuFlag==7){ 
            if(isCancelPressed()){
                closeMenu();
            }else if(isKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(isKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>counter){
                    menuRow=counter;
                }
            }else if(isConfirmPressed()){
                if(menuRow==2){
                    menuFlag=8;
                    bgmLoaded=true;
                    currentIndex=0;
					showEquipDescription(screenWidth-20);
					setMessage((byte)28,1);
                }else if(menuRow==0){
                    setMessage("\u6253\u9020\u7cfb\u7edf\u4ecb\u7ecd:|\u672c\u6e38\u620f\u5171\u670945\u79cd\u5251,\u6570\u5341\u4e07\u79cd\u968f\u673a\u5c5e\u6027,\u6240\u6709\u6b66\u5668\u90fd\u6ca1\u6709\u7b49\u7ea7\u9650\u5236,1\u7ea7\u4eba\u7269\u4e5f\u53ef\u4ee5\u88c5\u5907\u6700\u5f3a\u6b66\u5668,\u5305\u62ec\u4e2d\u56fd\u53e4\u4ee3\u540d\u5251\u795e\u9f9f,\u8d64\u9704,\u767d\u8679\u7b49\u3002|\u6253\u9020\u8d39\u752830000\u91d1,\u968f\u673a\u6253\u9020\u4e00\u4ef6\u7d2b\u8272\u6b66\u5668\u3002|\u662f\u5426\u8981\u78b0\u78b0\u8fd0\u6c14?",screenWidth-20);
                    menuFlag=11;
                }else if(menuRow==1){
                    menuFlag=12;
                    chapterStep=0;
                    chatOpen=true;
					showBagInfo(screenWidth-20);
                }
            }
        }else if(menuFlag==8){ 
            if(isCancelPressed()){
                resetItemSelection();

				clearMessage();
                menuFlag=7;
                menuRow=2;
            }else if(bgmLoaded){
			    scrollMessage();
                if(isKeyPressed(8)){ 
                    if(currentIndex<GameData.mapNames-1){
                        currentIndex=currentIndex+1;
						showEquipDescription(screenWidth-20);
                        // cursorColumn is the on-screen column, clamped to 0..6, while
                        // currentIndex runs over the whole bag.
                        if(cursorColumn>=6){
                            cursorColumn=6;
                        }else{
                            cursorColumn=cursorColumn+1;
                        }
                    }
                }else if(isKeyPressed(4)){ 
                    if(currentIndex>0){
                        currentIndex=currentIndex-1;
						showEquipDescription(screenWidth-20);
                        if(cursorColumn<=0){
                            cursorColumn=0;
                        }else{
                            cursorColumn=cursorColumn-1;
                        }
                    }
                }else if(isConfirmPressed()){

                    // A value of 127 marks an empty bag position, and confirm on it does nothing.
                    if(itemBag.get(currentIndex)!=127){
					    // Only ids up to 29 can be socketed. The id is kept in pendingSub for
					    // states 9 and 10.
					    if(itemBag.get(currentIndex)<=29){   
						    pendingSub=itemBag.get(currentIndex);
							clearMessage();

							menuFlag=9;
							chatOpen=true;
							chapterStep=0;    
							showBagInfo(screenWidth-20);
							setMessage((byte)29,1);
						}else{
							setMessage((byte)10,itemBag.get(currentIndex));
						}
                    }
                }
            }
        }else if(menuFlag==9){ 
            // Cancel does not return here. resetSwordSelection clears chatOpen, and the chatOpen
            // check below then ends the call.
            if(isCancelPressed()){
                menuFlag=8;
				resetSwordSelection();
                clearMessage();
                    showEquipDescription(screenWidth-20);
            }
			if(chatOpen){
				scrollMessage();
			}else{
				return;
			}
            if(isKeyPressed(8)){
                // chapterStep may move past the last sword, up to bagCapacity-1. Confirm below
                // checks bagItems2.size(), so empty positions do nothing.
                if(chapterStep<GameData.bagCapacity-1){
                    chapterStep=chapterStep+1;
					showBagInfo(screenWidth-20);
                    // eventStep is the visible row, clamped to 0..4, while chapterStep is the
                    // absolute index. With chapterStep 7 and eventStep 4, the list shows from
                    // index 3.
                    if(eventStep>=4){
						eventStep=4;
					}else{
						eventStep=eventStep+1;
					}
                }
            }else if(isKeyPressed(4)){
                if(chapterStep>0){
                    chapterStep=chapterStep-1;
					showBagInfo(screenWidth-20);
                    if(eventStep<=0){
						eventStep=0;
					}else{
						eventStep=eventStep-1;
					}
                }
            }else if(isConfirmPressed()){
			    boolean flg=false;
                if(chapterStep<bagItems2.size()){
                    SwordItem temp=(SwordItem)bagItems2.elementAt(chapterStep);
					for(int i=0;i<temp.slotCount;i++){
                        // A slot value of -1 marks a free socket. State 10 is entered only when
                        // the sword has at least one.
                        if(temp.slots[i]==-1){
						    flg=true;
							menuFlag=10;
							break;
						}
					}
                }
				if(!flg){    
                    setMessage((byte)11,0);
				}
            }
        }else if(menuFlag==10){     
            if(isCancelPressed()){
                menuFlag=9;
            }else if(isConfirmPressed()){
                // The balance is checked against the socket price before anything changes, so a
                // failed purchase leaves the sword and bag untouched.
                if(money<GameData.itemTable[pendingSub][0]){
                    setMessage((byte)21,0);
                }else{
				    SwordItem temp=(SwordItem)bagItems2.elementAt(chapterStep);
					for(int i=0;i<temp.slotCount;i++){
                        if(temp.slots[i]==-1){
                            temp.slots[i]=(byte)pendingSub;
							itemBag.remove(pendingSub);
						    resetItemSelection();
							resetSwordSelection();

							clearMessage();
							recalcStats();
							menuFlag=7;
							menuRow=2;
							setMessage((byte)9,0);
							// pendingSub is not cleared by resetItemSelection or
							// resetSwordSelection, so this still charges the price of the item
							// just socketed. The charge comes last, after the slot is filled and
							// the item removed.
							money=money-GameData.itemTable[pendingSub][0];
							return;
						}
					}
                }
            }
        }else if(menuFlag==11){
			scrollMessage();
            if(isCancelPressed()){
                menuFlag=7;
            }else if(isConfirmPressed()){
			    // Forging has a fixed cost of 30000. The money is taken only after the new sword
			    // is added, so a full bag (message 16) costs nothing.
			    if(money<30000){
					    setMessage((byte)21,1);
						open(11);
						menuFlag=7;
					return;
				}
                if(bagItems2.size()<GameData.bagCapacity){

					SwordItem temp=new SwordItem();
					// The new sword's id is drawn from the range 3..14.
					temp.init((byte)MathUtil.randomRange(3,14),(byte)2);
					bagItems2.addElement(temp);

					money=money-30000;
					leaveToMap();
					setMessage((byte)15,temp.id);
					menuFlag=7;
					return;
                }
				setMessage((byte)16,0);
                menuFlag=7;
            }
        }else if(menuFlag==12){ 
            if(isCancelPressed()){
                // As in state 9, cancel falls through and relies on chatOpen being false to return
                // before any key handling.
                menuFlag=7;
				menuRow=1;
				resetSwordSelection();
                clearMessage();
            }

			if(chatOpen){
				scrollMessage();
			}else{
				return;
			}
            if(isKeyPressed(8)){
                if(chapterStep<GameData.bagCapacity-1){
                    chapterStep=chapterStep+1;
					showBagInfo(screenWidth-20);
                    if(eventStep>=4){
						eventStep=4;
					}else{
						eventStep=eventStep+1;
					}
                }
            }else if(isKeyPressed(4)){
                if(chapterStep>0){
                    chapterStep=chapterStep-1;
					showBagInfo(screenWidth-20);
                     if(eventStep<=0){
						eventStep=0;
					}else{
						eventStep=eventStep-1;
					}
                }
            }else if(isConfirmPressed()){
                if(chapterStep<bagItems2.size()){
				    // The sword at index 0 cannot be sold.
				    if(chapterStep==0){
					    setMessage((byte)17,0);
					}else{
                        menuFlag=13;
					}
                }
            }
        }else if(menuFlag==13){
            if(isCancelPressed()){
                menuFlag=12;
            }else if(isConfirmPressed()){
                // The price is read before removeElementAt. Afterwards this index would hold the
                // next sword.
                money=money+((SwordItem)bagItems2.elementAt(chapterStep)).price;

                bagItems2.removeElementAt(chapterStep);
                showBagInfo(screenWidth-20);
                menuFlag=12;
				setMessage((byte)9,0);
            }
        }else if(menuFlag==14){ 
            if(isCancelPressed()){
                closeMenu();
            }else if(isKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(isKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>counter){
                    menuRow=counter;
                }
            }else if(isConfirmPressed()){
                if(menuRow==0){ 
                    menuFlag=15;
					showShopDescription(screenWidth-20);
                }else if(menuRow==1){
                    menuFlag=16;
					showEquipDescription(screenWidth-20);
                }

                // bgmLoaded and currentIndex are set for both rows, so the entered list starts at
                // its first entry with input enabled.
                bgmLoaded=true;
                currentIndex=0;
            }
        }else if(menuFlag==15){ 
            if(isCancelPressed()){
                menuFlag=14;
                menuRow=0;
                counter=1;
                resetItemSelection();

				clearMessage();
            }else if(bgmLoaded){
			    scrollMessage();
                if(isKeyPressed(8)){
                    // The shop lists exactly 8 entries, matching the 8-entry deckA.
                    if(currentIndex<7){
                        currentIndex=currentIndex+1;
						showShopDescription(screenWidth-20);
                        if(cursorColumn>=6){
                            cursorColumn=6;
                        }else{
                            cursorColumn=cursorColumn+1;
                        }
                    }
                }else if(isKeyPressed(4)){
                    if(currentIndex>0){
                        currentIndex=currentIndex-1;
						showShopDescription(screenWidth-20);
                        if(cursorColumn<=0){
                             cursorColumn=0;
                        }else{
                            cursorColumn=cursorColumn-1;
                        }
                    }
                }else if(isConfirmPressed()){ 
                    int temp=0;
                    if(deckA.get(currentIndex)!=127){
					    // If the item already has a stack, the quantity is capped so the stack
					    // stays at 99 or below. Holding 40 allows buying up to 59.
					    if((temp=itemBag.findSlot(deckA.get(currentIndex)))!=-1){ 
                            menuFlag=17;
                            menuRow=1;
                            counter=99-itemBag.count(temp);
                        }else{
                            // A new stack needs a free bag position. GameData.mapNames is used as
                            // the bag's position limit here and in the cursor ranges.
                            if(itemBag.size()<GameData.mapNames){
                                menuFlag=17;
                                menuRow=1;
                                counter=99;
                            }else{
                                setMessage((byte)3,1);
							}
                        }
                    }
                }
            }

        }else if(menuFlag==16){ 
            if(isCancelPressed()){
                menuFlag=14;
                menuRow=1;
                counter=1;
                resetItemSelection();
				clearMessage();
            }else if(bgmLoaded){
			    scrollMessage();
                if(isKeyPressed(8)){
                    if(currentIndex<GameData.mapNames-1){
                        currentIndex=currentIndex+1;
                        showEquipDescription(screenWidth-20);
                        if(cursorColumn>=6){
                            cursorColumn=6;
                        }else{
                            cursorColumn=cursorColumn+1;
                        }
                    }
                }else if(isKeyPressed(4)){
                    if(currentIndex>0){
                        currentIndex=currentIndex-1;
                        showEquipDescription(screenWidth-20);
                        if(cursorColumn<=0){
                            cursorColumn=0;
                        }else{
                            cursorColumn=cursorColumn-1;
                        }
                    }
                }else if(isConfirmPressed()){

                    if(itemBag.get(currentIndex)!=127){
                        // Ids of 38 and above cannot be sold. The quantity starts at the whole
                        // stack.
                        if(itemBag.get(currentIndex)<38){
                            menuFlag=18;
                            menuRow=itemBag.count(currentIndex);
                            counter=itemBag.count(currentIndex);
                        }else{

                           setMessage((byte)18,itemBag.get(currentIndex));
                        }
                    }
                }
            }

        }else if(menuFlag==17 || menuFlag==18){
            if(isCancelPressed()){
                if(menuFlag==17){
                    menuFlag=15;
                }else{
                    menuFlag=16;
                }
            }else if(isKeyPressed(4)){
                menuRow=menuRow-1;
                if(menuRow<1){
                    menuRow=counter;
                }
            }else if(isKeyPressed(8)){
                menuRow=menuRow+1;
                if(menuRow>counter){
                    menuRow=1;
                }
            }else if(isConfirmPressed()){
                if(menuFlag==17){
                    // buying costs twice the item's table price
                    if(money<GameData.itemTable[deckA.get(currentIndex)][0]*2*menuRow){
                        setMessage((byte)21,1);
                    }else{
					    for(int n=0;n<menuRow;n++){
						    itemBag.add(deckA.get(currentIndex));
						}
                        // The charge is price*2*quantity, matching the check above. A price of 50
                        // and quantity 3 cost 300.
                        money=money-GameData.itemTable[deckA.get(currentIndex)][0]*2*menuRow;
						showShopDescription(screenWidth-20);

                        menuFlag=15;

						setMessage((byte)9,0);
                    }
                }else{

                    for(int n=0;n<menuRow;n++){
                        // Selling pays the table price once per item, which is half of what buying
                        // costs. The stack id is re-read on every pass.
                        money=money+GameData.itemTable[itemBag.get(currentIndex)][0];
                        itemBag.remove(itemBag.get(currentIndex));
                    }

                    showEquipDescription(screenWidth-20);

                    menuFlag=16;
					setMessage((byte)9,0);
                }
            }
        }else if(menuFlag==19){
            if(isCancelPressed()){
                closeMenu();
            }else if(isConfirmPressed()){
                exitRequested=true;
                closeMenu();
                recalcStats();
            }
        }else if(menuFlag==20){    

            if(isCancelPressed()){
                closeMenu();
            }else if(isConfirmPressed()){
                // Slots 2 and 3 take a point only when hasBonusA or hasBonusB is set. Otherwise a
                // dialog opens and activeSlot is reset to 0.
                if(activeSlot==2){
					if(hasBonusA){
                        GameData.slotCounts[activeSlot]++;
						bonusCount--;
						closeMenu();
						recalcStats();
						showSkillDescription(screenWidth-20);
					}else{
						open(16);
						closeMenu();
                        dialogKind=(byte)20;
                        activeSlot=0;
                        fightFlag=false;
					}
                }else if(activeSlot==3){
					if(hasBonusB){
                        GameData.slotCounts[activeSlot]++;
						bonusCount--;
						closeMenu();
						recalcStats();
						showSkillDescription(screenWidth-20);
					}else{
						open(17);
						closeMenu();
                        dialogKind=(byte)20;
                        activeSlot=0;
                        fightFlag=false;
					}
                }else{
                    // Each confirm moves one point from bonusCount into the slot, then recomputes
                    // stats.
                    GameData.slotCounts[activeSlot]++;
					bonusCount--;
					closeMenu();
					recalcStats();
					showSkillDescription(screenWidth-20);
					return;
			    }
            }
        }else if(menuFlag==21){
            int n2=itemBag.get(currentIndex);
            if(isCancelPressed()){
                closeMenu();
            }else if(isKeyPressed(1)){
                menuRow=menuRow-1;
                if(menuRow<0){
                    menuRow=0;
                }
            }else if(isKeyPressed(2)){
                menuRow=menuRow+1;
                if(menuRow>counter){
                    menuRow=counter;
                }
            }else if(isConfirmPressed()){
                if(menuRow==0){
                    equippedIds[0]=n2;
                }else{
                    equippedIds[1]=n2;
                }

                setMessage((byte)9,0);
                closeMenu();
            }
        }else if(menuFlag==22){
		    scrollMessage();
            if(isCancelPressed()){
			    clearMessage();
                closeMenu();
            }
		}else if(menuFlag==23){
		    adjustVolume();
            if(isCancelPressed()){
                closeMenu();
            }
		}else if(menuFlag==24){ 
			// Cancel from this menu leaves through state 6 and sets bonusA.
			if(isCancelPressed()){
               closeMenu();
               setState((byte)6);
			   bonusA=true;
			   battleFlag=0;
               return;
            }else{
				if(isKeyPressed(1)){
					menuRow=menuRow-1;
					if(menuRow<0){
						menuRow=counter;
					}
				}else if(isKeyPressed(2)){
					menuRow=menuRow+1;
					if(menuRow>counter){
						menuRow=0;
					}
				}else if(isConfirmPressed()){
					if(menuRow==0){         

						menuFlag=26;
						chatOpen=true;
						chapterStep=0;
						showEquipInfo(screenWidth-20);
					}else if(menuRow==1){   

                        menuFlag=25;
                        bgmLoaded=true;
                        currentIndex=0;
					    showBagDescription(screenWidth-20);
					}else if(menuRow==2){  

						// A bagCapacity of 20 is treated as the maximum and blocks row 2.
						// GameData.mapNames at 20 blocks row 3 the same way.
						if(GameData.bagCapacity==20){
						    setMessage((byte)26,1);
						    return;
						}
						open(9);
			        }else if(menuRow==3){  

						if(GameData.mapNames==20){
						    setMessage((byte)26,1);
						    return;
						}
					    open(10);
			        }else if(menuRow==4){  

						open(11);
			        }else if(menuRow==5){  

						open(12);
				    }else if(menuRow==6){  

						// Row 6 is refused in two specific mode and sub-mode pairs. mapVariant 2
						// changes scene directly instead of opening a dialog.
						if(GameState.gameMode==24&&GameState.gameSubMode==1){
							setMessage((byte)25,1);
							return;
					    }
						if(GameState.gameMode==25&&GameState.gameSubMode==2){

                            setMessage((byte)25,1);
							return;
						}
						if(mapVariant==2){

                             exitFlag=false;
                             menuRow=0;
							 GameState.changeScene((byte)10,(byte)3,(byte)13,(byte)23,(byte)0,(byte)0,true,(byte)-1);
						}else{
						    open(13);
						}
			        }
				}
			}
		}else if(menuFlag==25){    
            if(isCancelPressed()){

                menuFlag=24;
                resetItemSelection();
				clearMessage();
            }else if(bgmLoaded){
			    scrollMessage();
                if(isKeyPressed(8)){
                    if(currentIndex<5){
                        currentIndex=currentIndex+1;

						showBagDescription(screenWidth-20);
                        if(cursorColumn>5){
                            cursorColumn=5;
                        }else{
                            cursorColumn=cursorColumn+1;
                        }
                    }
                }else if(isKeyPressed(4)){
                    if(currentIndex>0){
                        currentIndex=currentIndex-1;
						showBagDescription(screenWidth-20);
                        if(cursorColumn<=0){
                             cursorColumn=0;
                        }else{
                            cursorColumn=cursorColumn-1;
                        }
                    }
                }else if(isConfirmPressed()){
                    // Entries here map to item id currentIndex+24 and dialog currentIndex+3, for
                    // example index 0 gives id 24 and dialog 3.
                    if(itemBag.isAvailable(currentIndex+24)){

                        menuFlag=24;
						open(currentIndex+3);
						resetItemSelection();
                    }else{
                        setMessage((byte)3,1);
                    }
                }
            }
		}else if(menuFlag==26){ 
            if(isCancelPressed()){

				menuFlag=24;
				resetSwordSelection();
                clearMessage();
            }
			if(chatOpen){
				if(isKeyPressed(8)){
					// This list has three entries, 0..2, and the visible row is clamped to 0..2.
					if(chapterStep<2){
						chapterStep=chapterStep+1;
						showEquipInfo(screenWidth-20);
						if(eventStep>=2){
							eventStep=2;
						}else{
							eventStep=eventStep+1;
						}
					}
				}else if(isKeyPressed(4)){
					if(chapterStep>0){
						chapterStep=chapterStep-1;
						showEquipInfo(screenWidth-20);
						if(eventStep<=0){
							eventStep=0;
						}else{
							eventStep=eventStep-1;
						}
					}
				}else if(isConfirmPressed()){
			        // open(chapterStep) runs only while the sword bag has room. Otherwise message
			        // 4 is shown.
			        if(bagItems2.size()<GameData.bagCapacity){
						open(chapterStep);
						resetSwordSelection();
						menuFlag=24;
					}else{
						setMessage((byte)4,1);
					}
				}
				scrollMessage();
			}
		}
        return;
    }

}
