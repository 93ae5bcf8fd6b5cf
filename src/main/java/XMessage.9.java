import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class XMessage extends GameBase implements CommandListener, PlayerListener {
   public static byte nextDialog = -1;
   public static byte subState = 0;
   public static boolean active = true;
   public static Vector ownedItems = new Vector();
   public static Vector listedItems = new Vector();
   public static Image[] panelImages = new Image[7];
   /**
    * Five sheets of six icons cover item ids 0 to 29.
    */
   public static Image[] itemIconImages = new Image[5];
   public static Image frameImage;
   public static Image coinIcon;
   public static Image cursorImage;
   public static Image titleImage;
   public static Image iconImage;
   public static Image shadowImage;
   public static int panelWidth = 176;
   public static int panelHeight = 208;
   public static int panelX;
   public static int panelY;
   public static int gold = 100000;
   public static short offsetX = 0;
   public static short offsetY = 0;
   public static ItemBag bag;
   public static ItemBag shopStock = new ItemBag(8);
   public static ItemBag specialStock = new ItemBag(6);
   public static boolean equipFocus;
   public static boolean bagFocus;
   public static int bagIndex;
   public static int bagCursor;
   public static int itemIndex;
   public static int itemCursor;
   public static boolean itemInfoHidden;
   public static boolean bagInfoHidden;
   public static byte dialogType;
   public static int costRow;
   public int boxX;
   public int boxY;
   public int boxWidth;
   public int boxHeight;
   /**
    * In the menu dialogs this is a row index. In the quantity dialogs (3, 17, 18) it is a count.
    */
   public static int selection;

   // Draws the dialog selected by dialogType, then the command bar.
   public final void paintDialog(Graphics g) {
      // These four are reset on every paint because several branches below grow or shrink
      // boxHeight in place; without the reset, the height would drift further each frame.
      boxX = panelX + 50;
      this.boxY = panelY + 80;
      boxWidth = 74;
      boxHeight = 61;
      // Type 2 sizes its menu by item id. Ids up to 29 get two rows (height 61), ids 30 to 37 get
      // three rows (81), and any other id gets one row (41).
      if (dialogType == 2) {
         int id = bag.getId(bagIndex);
         if (id <= 29) {
            drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
            drawText(g, 44, 4, boxX + 14 + 1, this.boxY + 12);
            drawText(g, 48, 2, boxX + 14 + 12, this.boxY + 12 + 20);
         } else if (id >= 30 && id <= 37) {
            boxHeight += 20;
            drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
            drawText(g, 42, 2, boxX + 14 + 12, this.boxY + 12);
            drawText(g, 48, 2, boxX + 14 + 12, this.boxY + 12 + 20);
            drawText(g, 50, 4, boxX + 14 + 2, this.boxY + 12 + 20 + 20);
         } else {
            boxHeight -= 20;
            drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
            drawText(g, 48, 2, boxX + 14 + 12, this.boxY + 12);
         }

         g.setColor(16768908);
         // The highlight row is boxY + 8 + selection * 20, starting 4 pixels above its text line.
         // Selection 1 gives boxY + 28, framing the text at boxY + 32.
         g.drawRect(boxX + 10, this.boxY + 8 + selection * 20, 54, 18);
      } else if (dialogType == 3) {
         boxHeight = 81;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 67, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         drawNumber(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(selection), 0, 0);
         drawText(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawText(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
         // Both arrows shift by frameCounter % 3, so they bob 0 to 2 pixels in opposite
         // directions.
         drawArrow(g, boxX + 20 + GameBase.frameCounter % 3 + 14, this.boxY + 43, 6, 13277762, 15185501);
         drawArrow(g, boxX + boxWidth - 5 - GameBase.frameCounter % 3, this.boxY + 43, 2, 13277762, 15185501);
      } else if (dialogType == 4) {
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 59, 2, boxX + 14 + 12, this.boxY + 12);
         drawText(g, 48, 2, boxX + 14 + 12, this.boxY + 12 + 20);
         g.setColor(16768908);
         g.drawRect(boxX + 10, this.boxY + 8 + selection * 20, 54, 18);
      } else if (dialogType == 7) {
         boxHeight += 20;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 80, 2, boxX + 14 + 1, this.boxY + 12);
         drawText(g, 4, 2, boxX + 14 + 1 + 22, this.boxY + 12);
         drawText(g, 63, 2, boxX + 14 + 11 + 1, this.boxY + 12 + 20);
         drawText(g, 65, 2, boxX + 14 + 1, this.boxY + 12 + 20 + 20);
         drawText(g, 44, 2, boxX + 14 + 22 + 1, this.boxY + 12 + 20 + 20);
         g.setColor(16768908);
         g.drawRect(boxX + 10, this.boxY + 8 + selection * 20, 54, 18);
      } else if (dialogType == 8) {
         drawFrame(g, panelX, panelY, panelWidth, panelHeight);
         drawText(g, 69, 8, panelX + 30, panelY + 9);
         drawText(g, 44, 2, panelX + 30 + 88, panelY + 9);
         g.setColor(13539906);
         // The cell count is capped at 7 to match the number of cell outlines drawn.
         byte shown = GameData.bagItemCount < 7 ? GameData.bagItemCount : (byte) 7;

         for(int i = 0; i < 7; ++i) {
            // The full-screen clip is restored so no earlier narrower clip cuts the outlines.
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.drawRect(panelX + 10 + i * 22, panelY + 26, 22, 22);
         }

         if (bagFocus) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.setColor(16768908);
            g.drawRect(panelX + 11 + bagCursor * 22, panelY + 26 + 1, 20, 20);
         }

         for(int i = 0; i < shown; ++i) {
            // bagIndex is the absolute selected entry and bagCursor its column among the 7 visible
            // cells, so bagIndex - bagCursor is the first visible entry. For example, index 9 at
            // column 2 shows entries 7 to 13.
            int id = bag.getId(bagIndex - bagCursor + i);
            int count = bag.getCount(bagIndex - bagCursor + i);
            // Id 127 marks an empty entry, so the cell is left blank.
            if (id != 127) {
               if (id < 30) {
                  // Ids below 30 come from five sheets of six 16-pixel icons each; id 14 is sheet
                  // 2 at x 32. Ids from 30 up come from panelImages[5]; id 33 is at x 48.
                  drawRegion(g, itemIconImages[id / 6], panelX + 10 + i * 22 + 3, panelY + 26 + 3, id % 6 * 16, 0, 16, 16);
               } else {
                  drawRegion(g, panelImages[5], panelX + 10 + i * 22 + 3, panelY + 26 + 3, (id - 30) * 16, 0, 16, 16);
               }

               // Single items show no count.
               if (count > 1) {
                  drawNumber(g, panelX + 10 + i * 22 + 3 + 20, panelY + 26 + 3 + 12, String.valueOf(count), -1, 0);
               }
            }
         }

         // The left arrow appears only when the window does not start at entry 0.
         if (bagIndex - bagCursor > 0) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            drawArrow(g, panelX + 3, panelY + 37, 6, 13277762, 15185501);
         }

         // The right arrow appears when entries remain past the 7 visible ones. With 10 items and
         // a window starting at 2, 10 - 1 - 2 = 7 > 6, so entry 9 is hidden and the arrow shows.
         if (GameData.bagItemCount - 1 - (bagIndex - bagCursor) > 6) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            drawArrow(g, panelX + 171, panelY + 37, 2, 13277762, 15185501);
         }

         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         g.setColor(13539906);
         g.drawRect(panelX + 10, panelY + 60, 156, 137);
         // The clip narrows to the 155 x 8 header strip. Twelve tiles at 14-pixel steps cover 168
         // pixels, and the clip trims the overhang. Anchor 20 is Graphics.TOP | Graphics.LEFT.
         g.setClip(panelX + 10 + 1, panelY + 60 + 1, 155, 8);

         for(int i = 0; i <= 11; ++i) {
            g.drawImage(panelImages[4], panelX + 10 + 1 + i * 14, panelY + 60 + 1, 20);
         }

         if (!bagInfoHidden) {
            g.setColor(16777215);
            drawTextBox(g, panelX + 10, panelY + 60, 156, 137);
         }

         if (bagFocus) {
            // While the bag has focus, the counter shows the selected position; otherwise it shows
            // used slots out of capacity.
            drawNumber(g, panelX + 166, panelY + 51, String.valueOf(bagIndex + 1) + "/" + String.valueOf(bag.getCapacity()), -1, 0);
         } else {
            drawNumber(g, panelX + 166, panelY + 51, String.valueOf(bag.getUsed()) + "/" + String.valueOf(bag.getCapacity()), -1, 0);
         }
      } else if (dialogType == 9 || dialogType == 12 || dialogType == 26) {
         drawFrame(g, panelX, panelY, panelWidth, panelHeight);
         if (dialogType == 9) {
            drawText(g, 69, 8, panelX + 30, panelY + 9);
            drawText(g, 4, 2, panelX + 30 + 88, panelY + 9);
         } else if (dialogType == 12) {
            drawText(g, 63, 2, panelX + 30 + 33, panelY + 9);
            drawText(g, 4, 2, panelX + 30 + 33 + 22, panelY + 9);
         } else if (dialogType == 26) {
            drawText(g, 103, 4, panelX + 66, panelY + 9);
         }

         for(int slot = 0; slot < 5; ++slot) {
            // This uses the same window scheme as the bag, with 5 slots of 30 pixels. itemIndex -
            // itemCursor is the first visible entry.
            int index = itemIndex - itemCursor + slot;
            // Only the very first entry of the whole list gets the "e" label, and type 26 never
            // gets it.
            if (slot == 0 && index == 0) {
               drawSlot(g, panelX + 13 + slot * 30, panelY + 26, 30, 30);
               if (dialogType != 26) {
                  g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                  drawLabel(g, panelX + 13 + 18 + 2, panelY + 26 + 3, "e");
               }
            } else {
               drawSlot(g, panelX + 13 + slot * 30, panelY + 26, 30, 30);
            }

            if (dialogType == 26) {
               // Slots past the end of the list keep their empty frame.
               if (index < listedItems.size()) {
                  drawRegion(g, panelImages[3], panelX + 13 + slot * 30 + 2, panelY + 26 + 2, ((SwordItem)listedItems.elementAt(index)).cardType * 24, 0, 24, 24);
                  byte slots = ((SwordItem)listedItems.elementAt(index)).gemSlots;
                  g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                  g.setColor(11513775);

                  // Sockets are 4 x 4 squares spaced 5 pixels apart under the icon; three sockets
                  // sit at offsets 0, 5 and 10.
                  for(int k = 0; k < slots; ++k) {
                     g.fillRect(panelX + 13 + slot * 30 + 2 + 5 * k, panelY + 26 + 2 + 20 + 1, 4, 4);
                  }
               }
            } else if (index < ownedItems.size()) {
               drawRegion(g, panelImages[3], panelX + 13 + slot * 30 + 2, panelY + 26 + 2, ((SwordItem)ownedItems.elementAt(index)).cardType * 24, 0, 24, 24);
               byte slots = ((SwordItem)ownedItems.elementAt(index)).gemSlots;
               SwordItem item = (SwordItem)ownedItems.elementAt(index);
               g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
               g.setColor(11513775);

               for(int k = 0; k < slots; ++k) {
                  g.fillRect(panelX + 13 + slot * 30 + 2 + 5 * k, panelY + 26 + 2 + 20 + 1, 4, 4);
               }

               // filled sockets are tinted by gem colour
               for(int k = 0; k < slots; ++k) {
                  // A value of -1 is an empty socket and keeps the base colour set above.
                  // Otherwise the value modulo 6 picks one of six colours. In Java a negative
                  // value other than -1 gives a negative remainder, matches no branch, and reuses
                  // the colour set last.
                  if (item.gemColors[k] != -1) {
                     if (item.gemColors[k] % 6 == 0) {
                        g.setColor(16331592);
                     } else if (item.gemColors[k] % 6 == 1) {
                        g.setColor(16365128);
                     } else if (item.gemColors[k] % 6 == 2) {
                        g.setColor(46820);
                     } else if (item.gemColors[k] % 6 == 3) {
                        g.setColor(16758500);
                     } else if (item.gemColors[k] % 6 == 4) {
                        g.setColor(11655709);
                     } else if (item.gemColors[k] % 6 == 5) {
                        g.setColor(16331775);
                     }

                     g.fillRect(panelX + 13 + slot * 30 + 2 + 5 * k, panelY + 26 + 2 + 20 + 1, 4, 4);
                  }
               }
            }
         }

         // Two nested rectangles, one pixel apart, draw a cursor two pixels thick.
         if (equipFocus) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.setColor(16768908);
            g.drawRect(panelX + 13 + itemCursor * 30, panelY + 26, 29, 29);
            g.drawRect(panelX + 13 - 1 + itemCursor * 30, panelY + 26 - 1, 31, 31);
         }

         // Type 26 draws no scroll arrows.
         if (dialogType != 26) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            if (itemIndex - itemCursor > 0) {
               drawArrow(g, panelX + 3, panelY + 37, 6, 13277762, 15185501);
            }

            // Scrolling here is judged by GameData.equipCount rather than by the size of
            // ownedItems. The arrow shows when more than 5 entries lie beyond the window start.
            if (GameData.equipCount - 1 - (itemIndex - itemCursor) > 4) {
               drawArrow(g, panelX + 171, panelY + 37, 2, 13277762, 15185501);
            }
         }

         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         g.setColor(13539906);
         g.drawRect(panelX + 10, panelY + 60, 156, 137);
         drawHeaderBar(g, panelX + 10, panelY + 60, 156);
         if (dialogType == 26) {
            if (!itemInfoHidden) {
               // itemIndex must be a valid index into listedItems here, or Vector.elementAt
               // throws. A rarity outside 0 to 2 leaves the current colour unchanged.
               if (((SwordItem)listedItems.elementAt(itemIndex)).rarity == 0) {
                  g.setColor(16777215);
               } else if (((SwordItem)listedItems.elementAt(itemIndex)).rarity == 1) {
                  g.setColor(2482985);
               } else if (((SwordItem)listedItems.elementAt(itemIndex)).rarity == 2) {
                  g.setColor(10159032);
               }

               drawTextBox(g, panelX + 10, panelY + 60, 156, 137);
            }
         } else if (!itemInfoHidden) {
            // Same requirement for ownedItems: itemIndex must be in range whenever the info box is
            // shown.
            if (((SwordItem)ownedItems.elementAt(itemIndex)).rarity == 0) {
               g.setColor(16777215);
            } else if (((SwordItem)ownedItems.elementAt(itemIndex)).rarity == 1) {
               g.setColor(2482985);
            } else if (((SwordItem)ownedItems.elementAt(itemIndex)).rarity == 2) {
               g.setColor(10159032);
            }

            drawTextBox(g, panelX + 10, panelY + 60, 156, 137);
         }
      } else if (dialogType == 10) {
         boxHeight = 81;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 78, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         // This shows the base price from the costTable row chosen by costRow.
         drawNumber(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(GameData.costTable[costRow][0]), 0, 0);
         drawText(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawText(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 11) {
         drawFrame(g, panelX, panelY, panelWidth, panelHeight);
         g.setColor(16777215);
         drawTextBox(g, panelX + 10, panelY + 10, 156, 177);
         drawText(g, 54, 1, panelX + 12, panelY + panelHeight - 22);
         drawText(g, 55, 1, panelX + panelWidth - 24, panelY + panelHeight - 22);
      } else if (dialogType == 13) {
         boxHeight = 81;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 78, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         // This shows the price of the equipment item currently selected.
         drawNumber(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(((SwordItem)ownedItems.elementAt(itemIndex)).price), 0, 0);
         drawText(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawText(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 14) {
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 61, 2, boxX + 14 + 11 + 1, this.boxY + 12);
         drawText(g, 63, 2, boxX + 14 + 11 + 1, this.boxY + 12 + 20);
         g.setColor(16768908);
         g.drawRect(boxX + 10, this.boxY + 8 + selection * 20, 54, 18);
      } else if (dialogType == 15 || dialogType == 16 || dialogType == 25) {
         drawFrame(g, panelX, panelY, panelWidth, panelHeight);
         if (dialogType == 15) {
            drawText(g, 61, 2, panelX + 30 + 33, panelY + 9);
            drawText(g, 2, 2, panelX + 30 + 33 + 22, panelY + 9);
         } else if (dialogType == 16) {
            drawText(g, 63, 2, panelX + 30 + 33, panelY + 9);
            drawText(g, 2, 2, panelX + 30 + 33 + 22, panelY + 9);
         } else if (dialogType == 25) {
            drawText(g, 103, 2, panelX + 30 + 11 + 11, panelY + 9);
            drawText(g, 44, 2, panelX + 30 + 33 + 11, panelY + 9);
            drawText(g, 101, 2, panelX + 30 + 33 + 22 + 11, panelY + 9);
         }

         g.setColor(13539906);
         // Types 15 and 25 always fill all 7 cells. Only type 16 caps the cell count at the bag's
         // item count.
         byte shown = 7;
         if (dialogType == 16) {
            shown = GameData.bagItemCount < 7 ? GameData.bagItemCount : (byte) 7;
         }

         for(int i = 0; i < 7; ++i) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.drawRect(panelX + 10 + i * 22, panelY + 26, 22, 22);
         }

         if (bagFocus) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.setColor(16768908);
            g.drawRect(panelX + 11 + bagCursor * 22, panelY + 26 + 1, 20, 20);
         }

         for(int i = 0; i < shown; ++i) {
            // For types 15 and 25, count stays 0, so shop cells never show a stack number. The id
            // starts at 0, but every type here assigns it before it is read.
            int id = 0;
            int count = 0;
            if (dialogType == 16) {
               id = bag.getId(bagIndex - bagCursor + i);
               count = bag.getCount(bagIndex - bagCursor + i);
            } else {
               ItemBag stock;
               if (dialogType == 15) {
                  stock = XMessage.shopStock;
                  id = stock.getId(bagIndex - bagCursor + i);
               } else if (dialogType == 25) {
                  stock = specialStock;
                  id = stock.getId(bagIndex - bagCursor + i);
               }
            }

            if (id != 127) {
               if (id < 30) {
                  drawRegion(g, itemIconImages[id / 6], panelX + 10 + i * 22 + 3, panelY + 26 + 3, id % 6 * 16, 0, 16, 16);
               } else {
                  drawRegion(g, panelImages[5], panelX + 10 + i * 22 + 3, panelY + 26 + 3, (id - 30) * 16, 0, 16, 16);
               }

               if (count > 1) {
                  drawNumber(g, panelX + 10 + i * 22 + 3 + 20, panelY + 26 + 3 + 12, String.valueOf(count), -1, 0);
               }
            }
         }

         // Gold is shown in every type here except 25.
         if (dialogType != 25) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            g.drawImage(coinIcon, panelX + 20, panelY + 51, 20);
            drawNumber(g, panelX + 33, panelY + 51, String.valueOf(gold), 1, 0);
         }

         if (bagIndex - bagCursor > 0) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            drawArrow(g, panelX + 3, panelY + 37, 6, 13277762, 15185501);
         }

         // Type 15 shows the right arrow only while its window starts at 0. Type 16 uses the bag
         // count, as in type 8. Type 25 never shows a right arrow.
         if (dialogType == 15 ? 1 - (bagIndex - bagCursor) > 0 : dialogType == 16 && GameData.bagItemCount - 1 - (bagIndex - bagCursor) > 6) {
            g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            drawArrow(g, panelX + 171, panelY + 37, 2, 13277762, 15185501);
         }

         g.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         g.setColor(13539906);
         g.drawRect(panelX + 10, panelY + 60, 156, 137);
         g.setClip(panelX + 10 + 1, panelY + 60 + 1, 155, 8);

         for(int i = 0; i <= 11; ++i) {
            g.drawImage(panelImages[4], panelX + 10 + 1 + i * 14, panelY + 60 + 1, 20);
         }

         if (!bagInfoHidden) {
            g.setColor(16777215);
            drawTextBox(g, panelX + 10, panelY + 60, 156, 137);
         }

         if (dialogType == 15) {
            drawNumber(g, panelX + 166, panelY + 51, String.valueOf(bagIndex + 1) + "/" + String.valueOf(XMessage.shopStock.getCapacity()), -1, 0);
         } else if (dialogType == 16) {
            drawNumber(g, panelX + 166, panelY + 51, String.valueOf(bagIndex + 1) + "/" + String.valueOf(bag.getCapacity()), -1, 0);
         } else {
            // The fixed "6" matches the size passed when specialStock is created.
            drawNumber(g, panelX + 166, panelY + 51, String.valueOf(bagIndex + 1) + "/" + "6", -1, 0);
         }
      } else if (dialogType == 17 || dialogType == 18) {
         boxHeight = 101;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 67, 2, boxX + 10, this.boxY + 12 + 11 + 11 + 5);
         // In types 3, 17 and 18, selection is the chosen quantity, not a row index.
         drawNumber(g, boxX + boxWidth - 13 - 8, this.boxY + 41, String.valueOf(selection), 0, 0);
         int unitPrice;
         if (dialogType == 17) {
            drawText(g, 61, 1, boxX + 10, this.boxY + 12 + 11 + 11 + 5 + 20);
            drawText(g, 78, 1, boxX + 10 + 11, this.boxY + 12 + 11 + 11 + 5 + 20);
            // Buying costs twice the cost-table base price, while selling in type 18 uses the base
            // price. The total is unit price times quantity: base 50, buying 3 gives 100 * 3 =
            // 300.
            unitPrice = GameData.costTable[XMessage.shopStock.getId(bagIndex)][0] * 2;
         } else {
            drawText(g, 63, 1, boxX + 10, this.boxY + 12 + 11 + 11 + 5 + 20);
            drawText(g, 78, 1, boxX + 10 + 11, this.boxY + 12 + 11 + 11 + 5 + 20);
            unitPrice = GameData.costTable[bag.getId(bagIndex)][0];
         }

         drawNumber(g, boxX + boxWidth - 13 - 8, this.boxY + 41 + 20, String.valueOf(unitPrice * selection), 0, 0);
         drawText(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawText(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
         drawArrow(g, boxX + 20 + GameBase.frameCounter % 3 + 14, this.boxY + 43, 6, 13277762, 15185501);
         drawArrow(g, boxX + boxWidth - 5 - GameBase.frameCounter % 3, this.boxY + 43, 2, 13277762, 15185501);
      } else if (dialogType == 19) {
         boxHeight = 61;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawText(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 20) {
         boxHeight = 61;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 56, 3, boxX + 14 + 8, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawText(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 21) {
         boxHeight = 101;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 50, 4, boxX + 14, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 84, 1, boxX + 14 + 17, this.boxY + 29 + 8 + 3);
         drawText(g, 85, 1, boxX + 14 + 17, this.boxY + 29 + 8 + 20 + 3);
         g.setColor(16768908);
         // Type 21's choices start 29 pixels lower than in the other menus to leave room for the
         // title line.
         g.drawRect(boxX + 10, this.boxY + 29 + 8 + selection * 20, 54, 18);
         drawText(g, 54, 1, boxX + 8, this.boxY + boxHeight - 18);
         drawText(g, 55, 1, boxX + boxWidth - 10 - 9, this.boxY + boxHeight - 18);
      } else if (dialogType == 22) {
         drawFrame(g, panelX, panelY, panelWidth, panelHeight);
         g.setColor(16777215);
         drawTextBox(g, panelX + 10, panelY + 10, 156, 177);
         drawText(g, 100, 1, panelX + panelWidth - 24 - 11, panelY + panelHeight - 22);
         drawText(g, 96, 1, panelX + panelWidth - 24, panelY + panelHeight - 22);
      } else if (dialogType == 23) {
         drawFrame(g, panelX, panelY, panelWidth, panelHeight);
         g.setColor(16777215);
         // For example, panelWidth 176 gives a centre of 88, and the title starts 22 pixels left
         // of it.
         drawText(g, 90, 4, panelX + (panelWidth >> 1) - 22, panelY + 11);
         drawCenterPanel(g, panelX + (panelWidth >> 1), panelY + (panelHeight >> 1));
         drawText(g, 100, 1, panelX + panelWidth - 24 - 12, panelY + panelHeight - 22);
         drawText(g, 96, 1, panelX + panelWidth - 24, panelY + panelHeight - 22);
      } else if (dialogType == 24) {
         // Type 24 moves the box up to the panel top and makes it 191 pixels tall for its seven
         // text rows.
         boxX = panelX + 50;
         this.boxY = panelY;
         boxWidth = 74;
         boxHeight = 191;
         drawFrame(g, boxX, this.boxY, boxWidth, boxHeight);
         drawText(g, 120, 4, boxX + 14 + 1, this.boxY + 12);
         g.setColor(13539906);
         g.drawLine(boxX + 2, this.boxY + 12 + 11 + 6, boxX + boxWidth - 3, this.boxY + 12 + 11 + 6);
         drawText(g, 103, 4, boxX + 14 + 1, this.boxY + 12 + 17 + 10);
         drawText(g, 103, 2, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20);
         drawText(g, 44, 2, boxX + 14 + 23, this.boxY + 12 + 17 + 10 + 20);
         drawText(g, 107, 2, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20);
         drawText(g, 105, 1, boxX + 14 + 23, this.boxY + 12 + 17 + 10 + 20 + 20);
         drawText(g, 110, 1, boxX + 14 + 23 + 11, this.boxY + 12 + 17 + 10 + 20 + 20);
         drawText(g, 107, 4, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20);
         drawText(g, 111, 1, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20);
         drawText(g, 61, 1, boxX + 14 + 1 + 11, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20);
         drawText(g, 112, 2, boxX + 14 + 1 + 22, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20);
         drawText(g, 116, 4, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20 + 20);
         drawText(g, 114, 2, boxX + 14 + 1, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20 + 20 + 20);
         drawText(g, 40, 2, boxX + 14 + 1 + 22, this.boxY + 12 + 17 + 10 + 20 + 20 + 20 + 20 + 20 + 20);
         g.setColor(16768908);
         // The highlight sits 4 pixels above each row's text, which starts at boxY + 39 and steps
         // by 20.
         g.drawRect(boxX + 10, this.boxY + 12 + 17 + 6 + selection * 20, 54, 18);
      }

      // The command bar is drawn last so it sits above every dialog, including types with no
      // branch here.
      drawCommands(g, 0, 1, false);
   }

}
