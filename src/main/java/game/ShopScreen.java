/*
 * Runs a shop with three modes chosen on a top menu: buying from a fixed catalogue, selling from
 * the player's inventory, and enhancing equipment. Static fields hold all of its state and act as
 * a small state machine. paint is called once per frame; it draws the current state and then reads
 * keys to move between states: 0 top menu, 1 item list, 2 quantity entry, 3 confirmation, 4
 * result, 5 enhancement wait and 6 detail popup. loadItems fills the shared items array for the
 * chosen mode before the list opens, and every later state reads items[listIndex] from it. Gold in
 * Player2 and the map view's ItemBag change only after the confirmation step is accepted.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen
{
    /**
     * Current step of the flow. paint switches on it twice, first to draw and then to handle keys,
     * so a state change made while handling keys is first drawn on the next call.
     */
    private static int state;
    /**
     * Selected mode, as the three loadItems branches show: 0 builds the priced catalogue, 1 lists
     * the inventory for selling, 2 lists equipment to enhance. It also indexes tabNames,
     * countLabels, priceLabels and both message tables.
     */
    private static int tab;
    /**
     * Number of usable entries in items. For the sell mode it comes from the inventory's size, so
     * the array can be longer than this and only the first itemCount slots are listed.
     */
    private static int itemCount;
    private static Item[] items;
    /**
     * Highlighted row in items, wrapped in both directions by the list keys in state 1 and reset
     * to 0 by loadItems.
     */
    private static int listIndex;
    /**
     * First row of the list window, which shows at most seven rows. loadItems does not reset it;
     * drawItemList pulls it back into range on the next draw instead.
     */
    private static int listStart;
    /**
     * Amount chosen in state 2, kept between 1 and maxQuantity by the wrap-around arithmetic
     * there.
     */
    private static int quantity;
    /**
     * Upper bound for quantity: 99 when buying, or the held count capped at 99 when selling.
     */
    private static int maxQuantity;
    /**
     * Set by setScreen. The value 13 selects a top-menu variant that draws tabs above the menu and
     * sends the back keys to different scenes.
     */
    private static int screen;
    /**
     * Counts paint calls and wraps to 0 after 30000. It drives the tab drawing and the number of
     * dots in drawWaiting.
     */
    private static int frameTick;
    /**
     * Outcome of the last buy, sell or enhancement: 0 for success, otherwise a failure code. State
     * 4 uses it as the second index into resultMessages and promptMessages.
     */
    private static int actionResult = -1;
    /**
     * Copy of the sold entry, taken before the inventory is changed, so the sell result screen
     * still has a name and level to draw.
     */
    private static Item pendingItem = null;
    /**
     * getPower of the equipment just before the enhancement roll. The result screen shows the
     * difference; for example, 120 before and 135 after shows 15.
     */
    private static int powerBeforeEnhance = 0;
    /**
     * Frames spent in state 5 before the roll resolves without a key press.
     */
    private static int waitTicks;
    /**
     * Set when moving up the list in the buy or sell mode. The next drawItemList then prints the
     * corrected list position once and clears it.
     */
    private static boolean debugDump = false;
    
    /**
     * Buy catalogue. itemIds and itemPrices are parallel, so entry i of one pairs with entry i of
     * the other, and both must keep the same length (14 each) because loadItems walks itemIds and
     * indexes itemPrices with the same index.
     */
    private static int[] itemIds = new int[] {1026, 1027, 1033, 2026, 2028, 2034, 3026, 3029, 3035, 4026, 4030, 4036, 5026, 5032};
    private static int[] itemPrices = new int[] {10000, 200000, 250000, 10000, 300000, 350000, 10000,400000, 450000, 10000, 500000, 550000, 10000, 100000};
    
    private static int[] selectedColors = new int[] {5516828, 16763231};
    private static int[] normalColors = new int[] {5516828, 9067332};
    private static int[] frameColors = new int[] {8944501, 2491649, 2491649, 15915407};
    private static int[] boxColors = new int[] {2491649, 15915407, 7160623};
    /**
     * One label per mode, indexed by tab. Its three entries match the three rows drawn on the top
     * menu.
     */
    private static String[] tabNames = new String[] {"Mua", "Ban", "Tang cuong thiet bi"};
    /**
     * Only two entries, indexed by tab. The states that read them outside the enhance branches (2
     * and 3) are reached only with tab 0 or 1.
     */
    private static String[] countLabels = new String[] {"So luong", "So luong ban ra"};
    private static String[] priceLabels = new String[] {"Tien can thiet", "Nhan tien"};
    private static int[] borderColors = new int[] {2491649, 15915407, 6305829};
    /**
     * Refers to MainMenuScreen's array object rather than a copy, as detailColors does with
     * boxColors below, so writing through either name changes both.
     */
    private static int[] listStyle = MainMenuScreen.scrollBarColors;
    private static int[] inputColors = new int[] {5516828, 9067332};
    private static int[] detailColors = boxColors;
    /**
     * When true, the enhance list draws confirmMessage in a box instead of the buttons and ignores
     * every key except the confirm key, which clears it.
     */
    private static boolean confirmPending = false;
    private static String confirmMessage = "";
    /**
     * Indexed as [tab][actionResult] for the title line of the result screen.
     */
    private static String[][] resultMessages = new String[][] {
        {"Mua thanh cong", "Ko mua", "Ko mua"},
        {"Ban thanh cong", "Ban that bai"},
        {"Chuc mung ban da thanh cong", "Tinh luyen that bai"}
    };
    /**
     * Second line of the result screen, with the same indexing. After a successful buy or sell the
     * quantity is appended; in the enhance mode the equipment's level follows.
     */
    private static String[][] promptMessages = new String[][] {
        {"So luong:", "Thieu tien", "Vuot qua so luong"},
        {"So luong ban ra:", "Ko muon mat hang nay", "Ko du so muc"},
        {"Cap hien tai", "Giam cap"}
    };
    /**
     * Percent chance of success for each current enhancement level, so levels 0 to 8 can still be
     * raised. State 1 refuses equipment whose level reaches the array length, which also keeps the
     * lookups in states 3 and 5 in range.
     */
    private static int[] successRates = new int[] {100, 100, 100, 85, 75, 60, 50, 10, 5};
    /**
     * Stone count handed out by the last failed enhancement. It is assigned inside the addCount
     * call in state 5, so it keeps its old value when no stone item could be created.
     */
    private static int sparCount;

    /**
     * Enters the shop at the top menu with the first mode selected. items and listIndex keep their
     * old values until loadItems runs.
     */
    public static void setScreen(int v)
    {
        screen = v;
        frameTick = 0;
        tab = 0;
        state = 0;
    }

    /**
     * Handles one frame: it draws the current state, advances frameTick, and then processes keys
     * for that same state. The early returns in the key section skip nothing, because it is the
     * last step.
     */
    public static void paint(Graphics g)
    {
        g.setFont(Fonts.smallFont);
        g.setColor(4856837);
        // Clears the whole 240x320 area so nothing from the previous state stays on screen.
        g.fillRect(0, 0, 240, 320);
        switch(state)
        {
            case 0: 
                // Screen 13 gets the tabbed variant of the top menu; every other screen uses
                // drawShopMenu.
                if(screen == 13)
                {
                    int arrowX = 0, arrowY = 0;
                    UiPainter.drawTabs(g, 25, 9, 4, 18, UiDraw.tileIds, 
                            MainMenuScreen.tabTextColors, 
                            MainMenuScreen.menuTitles, frameTick);
                    UiPainter.drawPanel(g, 4, 28, 231, 266, frameColors, 3, 15, 15);
                    UiPainter.fillRoundedGradient(g, 42, 78, 152, 126, boxColors, 4, 4);
                    int rowY = 87;
                    int row = 0;
                    
                    // Draws three rows 35 pixels apart starting at y 87 (87, 122, 157). The row
                    // equal to tab gets the selected colours and records where the arrow sprite
                    // goes.
                    while(row < 3)
                    {
                        int[] rowColors;
                        int highlight = 0;
                        if(row == tab) {
                            highlight = 1;
                            arrowX = 169;
                            arrowY = rowY + 11;
                            rowColors = selectedColors;
                        } else {
                            rowColors = normalColors;
                        }
                        UiPainter.fillRoundedGradient(g, 54, rowY, 128, 22, rowColors, 4, 4);
                        UiPainter.drawText(tabNames[row], 118, rowY + 3, 16774075, 2491649, 17, highlight, g);
                        rowY += 35;
                        ++row;
                    }

                    // arrowX and arrowY become nonzero only when a row matched tab, so the product
                    // test skips the arrow when none did.
                    if(arrowX * arrowY != 0)
                    {
                        UiDraw.drawSprite(39, arrowX, arrowY, 20);
                    }

                    UiPainter.fillRoundedGradient(g, 42, 214, 152, Fonts.smallFont.getHeight() + 10, boxColors, 4, 4);
                    UiPainter.drawText("Hien tien:"+Player2.gold, 118, 219, 16638090, 2491649, 17, 1, g);
                    GameUtils.drawButtons(true, true, g, 4, 7);
                    break;
                }

                drawShopMenu(g);
                break;
            case 1:
                if(tab == 2) {
                    drawItemList(g);
                    break;
                }
                drawItemList(g);
                break;

            case 2:
            {
                UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
                UiPainter.drawText(tabNames[tab], 120, 11, 16774075, 2491649, 17, 1, g);
                UiPainter.drawPanel(g, 9, 39, 222, 187, frameColors, 3, 2, 0);
                UiPainter.fillRoundedGradient(g, 15, 45, 210, 175, borderColors, 4, 4);
                // The entry under listIndex is the one the quantity and price apply to. The bottom
                // stats panel is drawn for it even when it is null.
                Item item = items[listIndex];
                if (item != null) {
                    int y = 55;
                    int barHeight = UiDraw.getHeight(48);
                    int[] headerColors = new int[]{5516828, 11897719, 5516828, 9067332};
                    UiPainter.drawHeaderBar(g, 25, 0x37, 190, 48, headerColors);
                    int nameColor = MainMenuScreen.levelColors[item.level];
                    UiPainter.drawText(item.name, 120, 60, nameColor, 2491649, 17, 0, g);
                    y += barHeight + 9;
                    barHeight = UiDraw.getHeight(48);
                    UiPainter.drawHeaderBar(g, 25, y, 105, 48, headerColors);
                    UiPainter.drawText(countLabels[tab], 77, y + 4, 16774075, 2375278, 17, 0, g);
                    y += barHeight + 3;
                    UiPainter.fillRoundedGradient(g, 87, y, 103, 22, inputColors, 4, 4);
                    // quantity is always between 1 and maxQuantity here, because state 1 sets it
                    // to 1 before entering state 2.
                    UiPainter.drawText(quantity + "A", 182, y + 4, 16774075, 2375278, 24, 0, g);
                    UiDraw.drawSprite(0, 157, y - 3, 36);
                    y += 25;
                    UiDraw.drawTile(0, 157, y, 3, 20);
                    int priceBarHeight = UiDraw.getHeight(48);
                    UiPainter.drawHeaderBar(g, 25, y, 105, 48, headerColors);
                    UiPainter.drawText(priceLabels[tab], 77, y + 4, 16774075, 2375278, 17, 0, g);
                    y += priceBarHeight + 3;
                    UiPainter.fillRoundedGradient(g, 87, y, 103, 22, inputColors, 4, 4);
                    // The total is unit value times quantity. For buying, the value is the
                    // catalogue price set in loadItems; for example, 200000 × 3 shows 600000.
                    UiPainter.drawText(items[listIndex].value * quantity + "Nhat quan", 182, y + 4, 16774075, 2375278, 24, 0, g);
                    y += 27;
                    UiPainter.fillRoundedGradient(g, 47, y, 146, 22, inputColors, 4, 4);
                    UiPainter.drawText("Bam 5 de xac nhan", 120, y + 4, 16774075, 2375278, 17, 0, g);
                }

                drawItemStats(g, item);
                GameUtils.drawButtons(true, true, g, 4, 7);
                break;
            }
            case 3: 
            {
                // Enhancement confirmation. It shows the current level, the target level one
                // higher, the cost and the chance taken from successRates.
                if(tab == 2) 
                {
                    UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
                    UiPainter.drawText(tabNames[tab], 120, 11, 16774075, 2491649, 17, 1, g);
                    UiPainter.drawPanel(g, 9, 39, 222, 255, frameColors, 3, 15, 0);
                    UiPainter.fillRoundedGradient(g, 15, 45, 210, 243, borderColors, 4, 4);
                    Item item = items[listIndex];
                    if(item != null) {
                        int[] headerColors = new int[]{5516828, 11897719, 5516828, 9067332};
                        UiPainter.drawHeaderBar(g, 23, 55, 194, 48, headerColors);
                        UiPainter.drawText("Tang cuong"+item.name, 120, 60, MainMenuScreen.levelColors[item.level], 2491649, 17, 1, g);
                        int barHeight = UiDraw.getHeight(48);
                        UiPainter.drawHeaderBar(g, 23, 103, 131, 48, headerColors);
                        UiPainter.drawText("Cap hien tai", 88, 108, 16774075, 2491649, 17, 0, g);
                        UiPainter.fillRoundedGradient(g, 161, 104, 56, barHeight - 2, inputColors, 4, 4);
                        // The cast to Equipment relies on the enhance list coming from
                        // getUpgradableItems; the same cast appears wherever tab is 2.
                        UiPainter.drawText(((Equipment)item).enhanceLevel+"", 189, 108, 16774075, 2491649, 17, 0, g);
                        int y = 103 + (barHeight + 7);
                        UiPainter.drawHeaderBar(g, 23, y, 131, 48, headerColors);
                        UiPainter.drawText("Muc tieu cap", 88, y + 5, 16774075, 2375278, 17, 0, g);
                        UiPainter.fillRoundedGradient(g, 161, y + 1, 56, barHeight - 2, inputColors, 4, 4);
                        UiPainter.drawText(((Equipment)item).enhanceLevel + 1+"", 189, y + 5, 16774075, 2375278, 17, 0, g);
                        y = y + barHeight + 15;
                        UiPainter.fillRoundedGradient(g, 23, y, 194, 64, inputColors, 4, 4);
                        int textY = y + 15;
                        // The cost shown matches what state 5 deducts: rating times 100, so rating
                        // 25 costs 2500.
                        UiPainter.drawText("Tang cuong gia:"+item.rating*100+"Nhat quan", 50, textY, 16774075, 2491649, 20, 0, g);
                        // The index is in range because state 1 enters state 3 only when
                        // enhanceLevel is below successRates.length.
                        UiPainter.drawText("Ty le thanh cong:"+successRates[((Equipment)item).enhanceLevel]+"%", 50, textY + (g.getFont().getHeight() + 4), 16774075, 2491649, 20, 0, g);
                        y = y + 64 + 15;
                        UiPainter.fillRoundedGradient(g, 47, y, 146, 22, inputColors, 4, 4);
                        UiPainter.drawText("Bam 5 de xac nhan", 120, y + 4, 16774075, 2491649, 17, 0, g);
                    }

                    GameUtils.drawButtons(true, true, g, 4, 7);
                    break;
                }

                UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
                UiPainter.drawText(tabNames[tab], 120, 11, 16774075, 2491649, 17, 1, g);
                UiPainter.drawPanel(g, 9, 39, 222, 187, frameColors, 3, 2, 0);
                UiPainter.fillRoundedGradient(g, 15, 45, 210, 175, borderColors, 4, 4);
                Item item = items[listIndex];
                if(item != null) {
                    UiPainter.fillRoundedGradient(g, 20, 61, 200, 59, detailColors, 4, 4);
                    StringBuffer text = new StringBuffer();
                    // Text for drawWrappedText carries inline codes. "\c" followed by a six-digit
                    // hex colour switches the colour, which lets the item name below use its level
                    // colour.
                    text.append("\\c").append("fff3bb").append("Ban co chac chan");
                    text.append(tabNames[tab]);
                    text.append("\\c").append(MainMenuScreen.getColorHex(item.level));
                    text.append(item.name).append("\\c").append("fff3bb").append(" ？");
                    GameUtils.drawWrappedText(g, g.getFont(), text.toString(), 38, 73, 170, 0, 2);
                    UiPainter.fillRoundedGradient(g, 20, 123, 200, 59, detailColors, 4, 4);
                    text = new StringBuffer();
                    text.append("\\c").append("fff3bb").append(tabNames[tab]).append("So luong:");
                    text.append(quantity).append("A\\p2");
                    // The amount is quantity times unit value, the same figure the confirm key
                    // charges or pays in state 3.
                    text.append(priceLabels[tab]).append(quantity * item.value).append("Nhat quan");
                    GameUtils.drawWrappedText(g, g.getFont(), text.toString(), 38, 135, 170, 0, 2);
                    UiPainter.fillRoundedGradient(g, 47, 187, 146, 22, inputColors, 4, 4);
                    UiPainter.drawText("Bam 5 de xac nhan", 120, 191, 16774075, 2375278, 17, 0, g);
                }

                drawItemStats(g, item);
                GameUtils.drawButtons(true, true, g, 4, 7);
                break;
            }
            case 4: 
            {
                if(tab == 2) 
                {
                    UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
                    UiPainter.drawText(tabNames[tab], 120, 11, 16774075, 2491649, 17, 1, g);
                    UiPainter.drawPanel(g, 9, 39, 222, 255, frameColors, 3, 2, 0);
                    UiPainter.fillRoundedGradient(g, 15, 45, 210, 243, borderColors, 4, 4);
                    Item item = items[listIndex];
                    if(item != null ) {
                        // The box height grows with the font: with a 12-pixel font it is 62 + 36 +
                        // 4 + 10 = 112.
                        int boxHeight = 62 + Fonts.smallFont.getHeight() * 3 + 4 + 10;
                        UiPainter.fillRoundedGradient(g, 20, 72, 200, boxHeight, detailColors, 4, 4);
                        g.setColor(16763231);
                        g.fillRect(22, 84, 196, 32);
                        // actionResult was set by state 5 just before entering this state, so it
                        // is 0 or 1 here.
                        int result = actionResult;
                        String title = resultMessages[tab][result];
                        StringBuffer levelBuffer = new StringBuffer();
                        levelBuffer.append(promptMessages[tab][result]);
                        levelBuffer.append("：");
                        levelBuffer.append(((Equipment)item).enhanceLevel);
                        String levelText = levelBuffer.toString();
                        String detailText;
                        if(result == 0) {
                            // Types below 3 report the power gain as attack; the rest report it as
                            // defence. In both cases the gain is getPower minus
                            // powerBeforeEnhance.
                            if(item.type < 3) {
                                StringBuffer attackBuffer = new StringBuffer();
                                attackBuffer.append("Tang cuong tan cong:");
                                attackBuffer.append(((Equipment)item).getPower() - powerBeforeEnhance);
                                detailText = attackBuffer.toString();
                            } else {
                                StringBuffer defenseBuffer = new StringBuffer();
                                defenseBuffer.append("Tang cuong phong thu:");
                                defenseBuffer.append(((Equipment)item).getPower() - powerBeforeEnhance);
                                detailText = defenseBuffer.toString();
                            }
                        } else {
                            // A failure shows how many stones were added to the inventory, taken
                            // from sparCount.
                            detailText = new StringBuffer().append("Truy cap vao Spar tinh che:").append(sparCount).toString();
                        }

                        UiPainter.drawText(title, 120, 93, 16774075, 2491649, 17, 1, g);
                        int nameColor = MainMenuScreen.levelColors[item.level];
                        UiPainter.drawText(item.getName(), 64, 125, nameColor, 2491649, 20, 0, g);
                        int textY = 125 + g.getFont().getHeight() + 9;
                        UiPainter.drawText(levelText, 64, textY, 16774075, 2491649, 20, 0, g);
                        UiPainter.drawText(detailText, 64, textY + g.getFont().getHeight() + 4, 16774075, 2491649, 20, 0, g);
                        // Centres the button in the space left under the box. With a box height of
                        // 112 it is 184 + (216 - 112 - 22) / 2 = 225.
                        int buttonY = (72 + boxHeight) + (216 - boxHeight - 22) / 2;
                        UiPainter.fillRoundedGradient(g, 47, buttonY, 146, 22, inputColors, 4, 4);
                        UiPainter.drawText("Bam 5 de xac nhan", 120, buttonY + 4, 16774075, 2375278, 17, 1, g);
                    }

                    GameUtils.drawButtons(true, true, g, 4, 7);
                    break;
                }

                UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
                UiPainter.drawText(tabNames[tab], 120, 11, 16774075, 2491649, 17, 1, g);
                UiPainter.drawPanel(g, 9, 39, 222, 187, frameColors, 3, 2, 0);
                UiPainter.fillRoundedGradient(g, 15, 45, 210, 175, borderColors, 4, 4);
                // The sell mode shows the copy made before selling, because the inventory slot at
                // listIndex may hold something else by now.
                Item item = tab == 1 ? pendingItem : items[listIndex];
                if(item != null) {
                    // With a 12-pixel font the box is 53 + 24 + 4 + 10 = 91 high, and the button
                    // lands at 91 + 65 + (155 - 91 - 22) / 2 = 177.
                    int boxHeight = 53 + (Fonts.smallFont.getHeight() << 1) + 4 + 10;
                    UiPainter.fillRoundedGradient(g, 20, 65, 200, boxHeight, detailColors, 4, 4);
                    g.setColor(16763231);
                    g.fillRect(22, 77, 196, 32);
                    int result = actionResult;
                    String title = resultMessages[tab][result];
                    String prompt = promptMessages[tab][result];
                    // Only a success line gets the quantity appended, for example a count of 3
                    // followed by "A".
                    if(result == 0) {
                        StringBuffer promptBuffer = new StringBuffer();
                        promptBuffer.append(prompt).append(quantity);
                        promptBuffer.append("A");
                        prompt = promptBuffer.toString();
                    }

                    UiPainter.drawText(title, 120, 86, 16774075, 2491649, 17, 1, g);
                    int nameColor = MainMenuScreen.levelColors[item.level];
                    UiPainter.drawText(item.name, 64, 118, nameColor, 2491649, 20, 0, g);
                    int textY = 118 + g.getFont().getHeight() + 4;
                    UiPainter.drawText(prompt, 64, textY, 16774075, 2491649, 20, 0, g);
                    int buttonY = boxHeight + 65 + (155 - boxHeight - 22) / 2;
                    UiPainter.fillRoundedGradient(g, 47, buttonY, 146, 22, inputColors, 4, 4);
                    UiPainter.drawText("Bam 5 de xac nhan", 120, buttonY + 4, 16774075, 2375278, 17, 0, g);
                }

                drawItemStats(g, item);
                GameUtils.drawButtons(true, true, g, 4, 7);
                break;
            }
            case 5: 
                drawWaiting(g, frameTick);
                break;
            case 6: 
                drawItemList(g);
                MainMenuScreen.drawDetailPopup(g, items[listIndex].getName(), items[listIndex].describe(), MainMenuScreen.getColor(items[listIndex].level));
                break;
            default:
                break;
        }

        // Wraps at 30000 so the counter never overflows; tick % 6 in drawWaiting restarts its dot
        // cycle after the reset.
        if(frameTick < 30000)
        {
            ++frameTick;
        }
        else
        {
            frameTick = 0;
        }

        switch(state)
        {
            case 0 :
            {
               if(screen == 13)
               {
                  // Only the first matching key in this chain acts on a frame.
                  if(GameCanvas.isPressed(4098))
                  {
                     // Steps forward through the three modes; adding 2 on the other key steps
                     // back, so tab 0 goes to 2.
                     tab = (tab + 1) % 3;
                  }
                  else if(GameCanvas.isPressed(65))
                  {
                     tab = (tab + 2) % 3;
                  }
                  else if(GameCanvas.isPressed(786944))
                  {
                     // The list reads items, so loadItems must run for the new tab before the
                     // state changes to 1.
                     loadItems();
                     state = 1;
                  }
                  else if(GameCanvas.isPressed(131072))
                  {
                     MainMenuScreen.releaseUiImages();
                     GameCanvas.setScene((byte)5);
                     return;
                  }
                  else if(GameCanvas.isPressed(260))
                  {
                     MainMenuScreen.goBack();
                     GameCanvas.setScene((byte)13);
                  }

                  return;
               }
               if(GameCanvas.isPressed(4098))
               {
                  tab = (tab + 1) % 3;
               }
               else if(GameCanvas.isPressed(65))
               {
                  tab = (tab + 2) % 3;
               }
               else if(GameCanvas.isPressed(786944))
               {
                  loadItems();
                  state = 1;
               }
               else if(GameCanvas.isPressed(131072))
               {
                  GameCanvas.setScene((byte)15);
               }
               
               break;
            }

            case 1 ://select item;
            {
               if(tab == 2)
               {
                  if(itemCount != 0)
                  {
                     // While the message box is up, the list cannot move, and only the confirm key
                     // closes it.
                     if(confirmPending)
                     {
                        if(GameCanvas.isPressed(786944))
                        {
                           confirmPending = false;
                        }
                        break;
                     }
                     if(GameCanvas.isPressed(4098))
                     {
                        // Wraps past the end: with 7 items, index 6 moves to 0.
                        listIndex = (listIndex + 1) % itemCount;
                     }
                     else if(GameCanvas.isPressed(65))
                     {
                        // Adding itemCount before the modulo keeps the result non-negative: with 7
                        // items, index 0 moves to 6.
                        listIndex = (listIndex + itemCount - 1) % itemCount;
                     }
                     else if(GameCanvas.isPressed(786944))
                     {
                        Item item = items[listIndex];
                        // Equipment at or above the last listed level is left in the list, and the
                        // confirm key does nothing for it.
                        if(((Equipment)item).enhanceLevel >= successRates.length)
                        {
                           // da o cap cao nhat: khong tang cuong duoc nua
                        }
                        else if(item.rating * 100 > Player2.gold)
                        {
                           confirmPending = true;
                           confirmMessage = "Ban ko co du tien";
                        }
                        else
                        {
                           state = 3;
                        }
                     }
                     else if(GameCanvas.isPressed(131072))
                     {
                        state = 0;
                     }
                     else if(GameCanvas.isPressed(32768))
                     {
                        state = 6;
                     }
                  }
                  else if(GameCanvas.isPressed(131072))
                  {
                     state = 0;
                  }
               }
               else if(itemCount != 0)
               {
                  if(GameCanvas.isPressed(4098))
                  {
                     listIndex = (listIndex + 1) % itemCount;
                  }
                  else if(GameCanvas.isPressed(65))
                  {
                     System.out.println("before:");
                     System.out.println("m_listIndex:" + listIndex);
                     System.out.println("m_itemCount:" + itemCount);
                     listIndex = (listIndex + itemCount - 1) % itemCount;
                     debugDump = true;
                  }
                  else if(GameCanvas.isPressed(786944))
                  {
                     if(tab == 0)
                     {
                        // Buying starts at 1 and may go up to 99 regardless of gold. Gold is
                        // checked only on confirmation in state 3.
                        maxQuantity = 99;
                        quantity = 1;
                     }
                     else
                     {
                        Item item = items[listIndex];
                        quantity = 1;
                        ItemBag inventory = GameCanvas.mapView.inventory;
                        // Selling cannot exceed the number held in the inventory, capped at 99.
                        maxQuantity = Math.min(inventory.countOf(item), 99);
                     }

                     state = 2;
                  }
                  else if(GameCanvas.isPressed(131072))
                  {
                     state = 0;
                  }
                  else if(GameCanvas.isPressed(32768))
                  {
                     state = 6;
                  }
               }
               else if(GameCanvas.isPressed(131072))
               {
                  state = 0;
               }

               break;
            }

            case 2 ://quantity;
               // isHeld as well as isPressed makes a held key step the amount on every frame. This
               // key raises the amount, and the other one lowers it.
               if(!GameCanvas.isPressed(65) && !GameCanvas.isHeld(65))
               {
                  if(!GameCanvas.isPressed(4098) && !GameCanvas.isHeld(4098))
                  {
                     if(GameCanvas.isPressed(786944))
                     {
                        state = 3;
                     }
                     else if(GameCanvas.isPressed(131072))
                     {
                        state = 1;
                     }

                     return;
                  }

                  // Steps down with wrap-around while staying in 1..maxQuantity. With maxQuantity
                  // 5, 1 becomes (1 + 3) % 5 + 1 = 5 and 5 becomes 4.
                  quantity = (quantity + maxQuantity - 2) % maxQuantity + 1;
               }
               else
               {
                  // Steps up with wrap-around. With maxQuantity 5, 4 becomes 5 and 5 becomes 5 % 5
                  // + 1 = 1.
                  quantity = quantity % maxQuantity + 1;
               }

               break;
            case 3 :
            {
               // In the enhance mode the confirm key only starts the wait in state 5, where the
               // roll happens. waitTicks is reset so the wait always lasts the full time.
               if(tab == 2)
               {
                  if(GameCanvas.isPressed(786944))
                  {
                     state = 5;
                     waitTicks = 0;
                  }
                  else if(GameCanvas.isPressed(131072))
                  {
                     state = 1;
                  }

                  return;
               }

               if(GameCanvas.isPressed(786944))
               {
                  if(items[listIndex] != null)
                  {
                     if(tab == 0)
                     {
                        Item item = items[listIndex];
                        int count = quantity;
                        ItemBag inventory = GameCanvas.mapView.inventory;
                        // Buying fails with code 1 when the total exceeds gold. Gold is deducted
                        // only after addCount accepts a new item, and a refused add gives code 2
                        // with no charge.
                        if(item.value * count > Player2.gold)
                        {
                           actionResult = 1;
                        }
                        else if(inventory.addCount(ItemDatabase.createItem(item.id), count))
                        {
                           Player2.gold -= item.value * count;
                           actionResult = 0;
                        }
                        else
                        {
                           actionResult = 2;
                        }
                     }
                     else
                     {
                        // The copy is taken before any inventory change, so the result screen can
                        // still draw the item.
                        pendingItem = new Item(items[listIndex]);
                        Item item = items[listIndex];
                        int count = quantity;
                        ItemBag inventory = GameCanvas.mapView.inventory;
                        // Entries with no positive value are refused with code 1 and nothing
                        // changes.
                        if(item.value <= 0)
                        {
                           actionResult = 1;
                        }
                        else if(inventory.countOf(item) >= count)
                        {
                           byte[] counts = inventory.counts;
                           int slot = inventory.indexOf(item);
                           counts[slot] -= count - 1;
                           inventory.remove(item);
                           // The payout is unit value times the amount sold; for example, 3 at 400
                           // adds 1200 gold.
                           Player2.addGold(item.value * count);
                           actionResult = 0;
                        }
                        else
                        {
                           actionResult = 2;
                        }
                     }
                  }

                  state = 4;
               }
               else if(GameCanvas.isPressed(131072))
               {
                  state = 2;
               }
               break;
            }
            case 4 :
               // Either key returns to the top menu rather than the list, so reopening a list runs
               // loadItems again and picks up the changed inventory or levels.
               if(GameCanvas.isPressed(786944) || GameCanvas.isPressed(131072))
               {
                  state = 0;
               }

               break;
            case 5 :
            {
               // The roll waits until a key is pressed or waitTicks passes 10. Starting from 0,
               // eleven calls return here and the twelfth resolves.
               if(!GameCanvas.isPressed(786944) && !GameCanvas.isPressed(131072) && waitTicks <= 10)
               {
                  ++waitTicks;
                  return;
               }
               // Captured before the level changes so the result screen can show the power gained.
               powerBeforeEnhance = ((Equipment)items[listIndex]).getPower();
               Equipment equipment = (Equipment)items[listIndex];
               int roll = GameUtils.randomInt(0, 100);
               Item paidItem = items[listIndex];
               // The cost is charged whether the roll succeeds or fails, and gold is floored at 0.
               Player2.gold -= paidItem.rating * 100;
               if(Player2.gold < 0)
               {
                  Player2.gold = 0;
               }
               int result;
               // Compares the roll with the percentage for the current level; at level 3 the
               // threshold is 85.
               if(roll <= successRates[equipment.enhanceLevel])
               {
                  // recalcStats runs after each level change, on success and on failure, so the
                  // map view's stats follow the new level.
                  ++equipment.enhanceLevel;
                  GameCanvas.mapView.recalcStats();
                  result = 0;
               }
               else
               {
                  Item failStone;
                  // The stone item depends on the equipment's rating: below 20, below 40, or 40
                  // and above.
                  if(equipment.rating < 20)
                  {
                     failStone = ItemDatabase.createItem((short)8018);
                  }
                  else if(equipment.rating < 40)
                  {
                     failStone = ItemDatabase.createItem((short)8019);
                  }
                  else
                  {
                     failStone = ItemDatabase.createItem((short)8020);
                  }
                  if(failStone != null)
                  {
                     // The count comes from the level before the drop below: level 4 gives tier 1,
                     // level 7 gives tier 2, and level 0 to 2 gives 0.
                     GameCanvas.mapView.inventory.addCount(failStone, sparCount = getEnchantTier(equipment.enhanceLevel));
                  }
                  else
                  {
                     System.out.println("can not find enchant fail stone");
                  }
                  // A failure costs two levels, floored at 0: level 4 becomes 2, and level 1
                  // becomes 0.
                  if(equipment.enhanceLevel > 2)
                  {
                     equipment.enhanceLevel -= 2;
                  }
                  else
                  {
                     equipment.enhanceLevel = 0;
                  }
                  GameCanvas.mapView.recalcStats();
                  result = 1;
               }
               actionResult = result;
               state = 4;
               waitTicks = 0;
               break;
            }
            case 6 :
               // Any of the three keys closes the detail popup and returns to the list without
               // reloading it.
               if(GameCanvas.isPressed(786944) || GameCanvas.isPressed(32768) || GameCanvas.isPressed(131072))
               {
                  state = 1;
               }

               break;
            default:
               break;
        }
    }

    /**
     * Fills items and itemCount for the current tab, moves the highlight to the first entry and
     * clears any pending enhance message.
     */
    private static void loadItems()
    {
        confirmPending = false;
        confirmMessage = "";
        if(tab == 2)
        {
            // Every entry returned is listed, so itemCount is the array's full length.
            items = GameCanvas.mapView.getUpgradableItems();
            itemCount = items.length;
            listIndex = 0;
        }
        else if(tab == 1)
        {
            // The list shares the ItemBag's own array object, and only its first size entries
            // count as items.
            items = GameCanvas.mapView.inventory.items;
            itemCount = GameCanvas.mapView.inventory.size;
            listIndex = 0;
        }
        else if(tab == 0)
        {
            Item[] shopItems = new Item[itemIds.length];
            int index = 0;
            while(true)
            {
                if(index >= itemIds.length)
                {
                    items = shopItems;
                    itemCount = itemIds.length;
                    listIndex = 0;
                    return;
                }
                shopItems[index] = ItemDatabase.createItem((short) itemIds[index]);
                // Catalogue prices replace the item's value, so the list, quantity and
                // confirmation screens all show the shop price.
                shopItems[index].value = itemPrices[index];
                ++index;
            }
        }
    }

    /**
     * Draws the enhancement wait screen. The label gets tick % 6 dots, so it cycles through 0 to 5
     * dots as frameTick advances.
     */
    private static void drawWaiting(Graphics g, int tick)
    {
        UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
        UiPainter.drawText(tabNames[tab], 120, 11, 16777215, 2491649, 17, 1, g);
        UiPainter.drawPanel(g, 9, 39, 222, 255, frameColors, 3, 2, 0);
        StringBuffer text = new StringBuffer("Tang cuong thiet bi");
        int dots = 0;
        while(true)
        {
            if(dots >= tick % 6)
            {
                UiPainter.drawText(text.toString(), 50, 140, 16638090, 2491649, 20, 1, g);
                GameUtils.drawButtons(true, true, g, 4, 7);
                return;
            }
            text.append(".");
            ++dots;
        }
    }

    /**
     * Draws the bottom panel with the item's value and rating. For null it draws the empty panel
     * only, which the empty list and null entries rely on.
     */
    private static void drawItemStats(Graphics g, Item item)
    {
        int[] panelColors = new int[] {8944501, 2491649, 2491649, 15915407, 6305829};
        UiPainter.drawPanel(g, 9, 229, 222, 88, panelColors, -1, 2, 3);
        if(item != null)
        {
            item.describe();
            StringBuffer text = new StringBuffer();
            text.append("\\c").append("fff3bb");
            text.append("Gia tri:");
            text.append(item.value);
            text.append("\\p2");
            text.append("Danh gia:");
            text.append(item.rating);
            GameUtils.drawWrappedText(g, g.getFont(), text.toString(), 34, 247, 172, 0, 3);
        }

    }

    /**
     * Draws the list for the current mode inside a window of at most seven rows. It first slides
     * listStart so listIndex stays visible, then draws each row, the scroll bar, the arrow and the
     * stats of the highlighted entry.
     */
    private static void drawItemList(Graphics g)
    {
        UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
        UiPainter.drawText(tabNames[tab], 120, 11, 16638090, 2491649, 17, 1, g);
        UiPainter.drawPanel(g, 9, 39, 222, 187, frameColors, 3, 15, 0);
        UiPainter.fillRoundedGradient(g, 15, 45, 210, 175, borderColors, 4, 4);
        int visibleRows = Math.min(itemCount, 7);
        Item selected = null;
        if(itemCount != 0)
        {
            int arrowX = 0;
            int arrowY = 0;
            int rowY = 50;
            // Scrolls down when the highlight falls below the window: with 7 visible rows,
            // listStart 2 and listIndex 9, listStart becomes 3 and rows 3 to 9 show. Scrolls up
            // when the highlight is above the window; after a wrap to index 0, listStart becomes
            // 0.
            if(listIndex - listStart > visibleRows - 1)
            {
                listStart = listIndex - visibleRows + 1;
            }
            else if(listStart > listIndex)
            {
                listStart = listIndex;
            }

            if(debugDump)
            {
                System.out.println("after:");
                System.out.println("m_listIndex:" + listIndex);
                System.out.println("m_itemCount:" + itemCount);
                System.out.println("m_listStart:" + listStart);
                debugDump = false;
            }

            int index = listStart;
            // Rows are 24 pixels apart from y 50, so seven rows reach y 194 inside the 175-high
            // list box.
            while(index < listStart + visibleRows)
            {
                int highlight;
                if(index == listIndex) {
                    selected = items[index];
                    arrowX = 201;
                    arrowY = rowY + 11;
                    g.setColor(16763231);
                    g.fillRect(18, rowY, 195, 22);
                    highlight = 1;
                } else {
                    highlight = 0;
                }

                int nameColor = MainMenuScreen.levelColors[items[index].level];
                UiPainter.drawText(items[index].getName(), 20, rowY + 3, nameColor, 2491649, 20, highlight, g);
                String rightText;
                // The right column shows the enhancement level in the enhance mode and the unit
                // value otherwise.
                if(tab == 2)
                {
                    StringBuffer levelBuffer = new StringBuffer();
                    levelBuffer.append("Cap");
                    levelBuffer.append(((Equipment)items[index]).enhanceLevel);
                    rightText = levelBuffer.toString();
                }
                else
                {
                    StringBuffer priceBuffer = new StringBuffer();
                    priceBuffer.append(items[index].value).append("");
                    rightText = priceBuffer.toString();
                }

                UiPainter.drawText(rightText, 208, rowY + 3, 16774075, 2491649, 24, highlight, g);
                rowY += 24;
                ++index;
            }

            // The scroll bar is sized from listStart, the visible row count and the total, so it
            // stays in step with the window chosen above.
            UiPainter.drawScrollBar(g, 214, 45, UiDraw.getWidth(10), 175, 10, listStart, visibleRows, itemCount, listStyle);
            if(arrowX * arrowY != 0)
            {
                UiDraw.drawSprite(39, arrowX, arrowY, 20);
            }

            drawItemStats(g, selected);
            // The pending message box takes the place of the button bar while confirmPending is
            // set.
            if(confirmPending)
            {
                String[] messages = {confirmMessage};
                GameUtils.drawMenuBox(g, messages, true, false);
            }
            else
            {
                GameUtils.drawButtons(true, true, g, 4, 7);
            }

            String hint = "Bam # de xem chi tiet";
            if(listIndex >= 0)
            {
                UiPainter.drawText(hint, 120, 308, 16774075, 4074891, 33, 0, g);
            }
        }
        else
        {
            // With no entries the list shows a notice and an empty stats panel. State 1 then only
            // reacts to the back key.
            UiPainter.drawText("Ko co gi de giao dich", 120, 55, 16774075, 2491649, 17, 1, g);
            drawItemStats(g, null);
            GameUtils.drawButtons(false, true, g, 4, 7);
        }

    }

    /**
     * Draws the plain top menu: a title bar, the three mode rows with the arrow on the selected
     * one, and the player's gold. The row layout is the same as the screen-13 variant in paint.
     */
    private static void drawShopMenu(Graphics g)
    {
        UiPainter.drawPanel(g, 9, 3, 222, 33, frameColors, 3, 2, 9);
        UiPainter.drawText("Shop", 120, 11, 16638090, 2491649, 17, 1, g);
        UiPainter.drawPanel(g, 9, 39, 222, 255, frameColors, 3, 15, 15);
        UiPainter.fillRoundedGradient(g, 42, 78, 152, 126, boxColors, 4, 4);
        int arrowY = 0;
        int arrowX = 0;
        int rowY = 87;
        int row = 0;
        while(row < 3)
        {
            int[] rowColors;
            int highlight = 0;
            if(row == tab) {
                highlight = 1;
                arrowX = 169;
                arrowY = rowY + 11;
                rowColors = selectedColors;
            } else {
                rowColors = normalColors;
            }

            UiPainter.fillRoundedGradient(g, 54, rowY, 128, 22, rowColors, 4, 4);
            UiPainter.drawText(tabNames[row], 118, rowY + 3, 16774075, 2491649, 17, highlight, g);
            rowY += 35;
            ++row;
        }

        if(arrowX * arrowY != 0)
        {
            UiDraw.drawSprite(39, arrowX, arrowY, 20);
        }

        UiPainter.fillRoundedGradient(g, 42, 214, 152, Fonts.smallFont.getHeight() + 10, boxColors, 4, 4);
        UiPainter.drawText("Hien tien:"+Player2.gold, 118, 219, 16638090, 2491649, 17, 1, g);
        GameUtils.drawButtons(true, true, g, 4, 7);
    }

    /**
     * Maps an enhancement level to the number of stones given on failure: 0 for levels below 3, 1
     * for 3 to 5, and 2 from 6 up.
     */
    private static int getEnchantTier(int level)
    {
        if(level < 3)
        {
            return 0;
        }
        if(level < 6)
        {
            return 1;
        }

        return 2;
    }
}
