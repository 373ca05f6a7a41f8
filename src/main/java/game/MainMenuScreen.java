/*
 * Runs the in-game menu UI: the logo splash sequence, sound prompt, loading and tutorial screens,
 * a tabbed character menu (stats, equipment, inventory, quests, shop handoff) and the play-time
 * HUD. All state lives in static fields shared across calls. paint first draws the tab chosen by
 * menuState and then reads key presses for that tab, so an input change shows on the next frame.
 * handleInput and goBack move between tabs and reset the new tab's selection; tab 4 hands control
 * to ShopScreen. The detail text areas scroll through scrollOffset, scrollOffsetTarget and
 * scrollLimit. These are recomputed when a dirty flag is raised and advanced once per drawn frame
 * by updateScrollTick.
 */
package game;

import game.quest.Quest;
import game.quest.QuestManager;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen {

    /**
     * Read once at class initialisation, so a later change of Fonts.smallFont is not reflected
     * here.
     */
    private static int fontHeight = Fonts.smallFont.getHeight();
    private static int itemHeight = fontHeight + 6;
    /**
     * Raised whenever the equipment selection changes. drawEquipMenu then recomputes the scroll
     * range for the new description and clears the flag.
     */
    private static boolean equipScrollDirty = false;
    /**
     * Raised by item navigation and by resetItemMenu; drawItemMenu consumes it the same way.
     */
    private static boolean itemScrollDirty = false;
    /**
     * Raised by quest navigation and by resetQuestMenu; drawQuestMenu consumes it the same way.
     */
    private static boolean questScrollDirty = false;
    /**
     * Negative restart point that scrollOffset jumps to after reaching scrollLimit, so the text
     * re-enters from below. Zero together with scrollLimit means "no scrolling".
     */
    private static int scrollOffsetTarget;
    /**
     * Subtracted from the y of detail text, so a growing value moves the text upward.
     */
    private static int scrollOffset;
    /**
     * Offset at which the scroll wraps to scrollOffsetTarget; derived from the line count of the
     * current description.
     */
    private static int scrollLimit;
    /**
     * 0 means idle. setEquipSlots sets 1, drawHud moves 1 to 2 on the next frame, and on the frame
     * after that rotates the three slot values and returns to 0.
     */
    private static int iconShiftState = 0;
    /**
     * Each of the three slot fields holds 1 plus the equipped-slot index, or 0 when that slot is
     * empty. drawHud uses the value modulo 4 as a sprite column.
     */
    static int equipSlot0 = 1;
    private static int equipSlot2 = 2;
    private static int equipSlot1 = 3;
    private static Image logoImage;
    /**
     * Frames left in the splash sequence. It starts at 90 and swaps images at 60 and 30.
     */
    private static int logoTimer;
    /**
     * drawTutorialPage shows one entry, chosen at random by pickRandomTutorial.
     */
    private static String[] tutorialTexts = new String[] {"Trong giao dien thiet bi\\cf5a3f4chon\\cffffffthiet bi tu dong\\cffc95fthiet bi cho cac ban tu dong tat ca cac\\cffffff\u53ef\u4ee5\u81ea\u52a8\u88c5\u5907\u9002\u5408\u4f60\u7684\u5404\u79cd\\cf5a3f4\u6b66\u5668\u88c5\u5907\\cffffff\u3002",
            "\\cff0000giai phong mat bang danh gia\\cffffffdc dua tren trinh do cua ban\\cffc95fgiet chet\\cffffff\u3001\\cffc95fso luong toi da cua bot\\cffffffva\\cffc95fthoi gian giai phong mat bang\\cffffffthuc hien danh gia dc",
            "\\cfdff30tang cuong trang thiet bi\\cffffffko dung nan chi, ban co the ko hinh thanh mot load cac\\c30e4fftinh\\cffffffnhu la mot mon qua cho ban gai cua minh yo~",
            "Va\\cffe5adnhiem vu chinh\\cffffffkhac voi hau het cac\\cffe5adban gai nhiem vu\\cffffffdc thuc hien co the dc lap di lap lai",
            "Ban phai hoan thanh tat ca cac diem lo de chap nhan muc do \\nhiem vu ban gaicffe5ad\\cffffff",
            "Khi hoan thanh xong tat ca tro choi , ban se thu voi cap do kho hon",
            "So voi binh thuong , kho khan mac du ke thu cap cao hon , nhung ban se co dc tat ca cac loai dong co da dc tang len",
            "Khi bam phim so 0 tro choi van con tien hanh",
            "Khi canh dc nha lanh dao doi phuong ton tai , ban phai danh bai anh ta de lai hien truong",
            "Khi qua man , dich se moi nhung boss se mat", "Mot so canh phai hoan thanh nhiem vu de co the mo",
            "Khi ban kiem soat nhan vat o hien truong da ko nhan tha muc se bien mat , hay thu de chon len muc can thiet va sau do roi khoi hien truong",
            "Khi tro choi cho phep ban chuyen doi cac canh hoat hinh , tat ca cac roi muc se dc tu dong chon",
            "Bam phim so 0 chi nhiem vu chinh trong ban do", "Mot so canh vao chi co mot cach"};
    /**
     * Cached once; pickRandomTutorial draws an index from 0 to tutorialCount - 1.
     */
    private static int tutorialCount = tutorialTexts.length;
    private static int tutorialIndex;
    /**
     * Current tab: 0 stats, 1 equipment, 2 items, 3 quests, 4 shop. handleInput and goBack keep it
     * within 0..4.
     */
    private static int menuState;
    private static Image progressBarImage;
    /**
     * Set only after every image in loadMainMenuImages has been created, so a failed load is
     * retried on the next call.
     */
    private static boolean mainMenuImagesLoaded;
    private static Image mainMenuBackground;
    private static Image digitsImage;
    private static Image hpBarImage;
    private static Image energyBarImage;
    private static Image expBarImage;
    /**
     * Frames left to show the low-energy alert sprite in drawHud. Set to 5 on the triggering key
     * press.
     */
    private static int alertTimer;
    /**
     * Eight portraits, loaded from Portrait0.png through Portrait7.png.
     */
    static Image[] portraitImages;
    /**
     * Tab labels; the position of each label matches the menuState value passed as the active tab
     * to drawTabs.
     */
    static final String[] menuTitles = new String[] {"N.vat", "VuKhi", "Tai san", "Nhiem vu", "Shop"};
    /**
     * Indexed by item or equipment level, so levels must be 0..4. These are the same five colours
     * as colorHexes in numeric form, for example 2031360 = 0x1EFF00.
     */
    static final int[] levelColors = new int[] {16777215, 2031360, 99070, 11219710, 16744448};
    /**
     * Hex-text twins of levelColors, returned by getColorHex for callers that build colour
     * strings.
     */
    private static String[] colorHexes = new String[] {"FFFFFF", "1EFF00", "0182FE", "AB32FE", "FF8000"};
    private static int[] panelColors = new int[] {8944501, 7622205, 2491649, 16573856};
    private static int[] equipListColors = new int[] {11699000, 9528866, 16777215, 5516809, 6701082, 9662014};
    private static int[] equipDetailColors = new int[] {11699000, 9528866, 14138764};
    private static int[] titleBoxColors = new int[] {2491649, 12879979, 5912101, 9067332, 28096, 16638090, 2491649};
    private static int[] shopColors = new int[] {8158067, 10317824, 16777215, 12093456, 16774164, 16607487, 4725760};
    private static int[] rowColors = new int[] {13336852, 4920320, 16777215, 8210436};
    private static int[] selectedRowColors = new int[] {4920320, 13336852, 8210436, 16777215};
    /**
     * Package-visible palettes are shared with other screens that call UiPainter.drawTabs and
     * drawScrollBar.
     */
    static final int[] tabTextColors = new int[] {7232843, 7232843, 2491649, 15320133, 15320133, 472964, 7160623, 2779082, 15721879, 15320133, 16573856, 16774075, 399421};
    static final int[] scrollBarColors = new int[] {5516828, 15915407, 10313784, 9067332};
    private static int[] summaryColors = new int[] {8944501, 7622205, 2491649};
    private static int[] hpBarColors = new int[] {2824457, 16777215, 11206656, 2491649};
    private static int[] expBarColors = new int[] {2824457, 16777215, 768, 2491649};
    /**
     * Set by resetMenu and cleared by releaseUiImages when the menu is left.
     */
    private static boolean uiImagesLoaded = false;
    /**
     * Which stat row on tab 0 receives spent points: 0 attack, 1 defense, 2 vitality. It wraps
     * modulo 3.
     */
    private static byte subMenuSelection = 0;
    /**
     * Equipment tab row: 0 is the auto-equip entry, and 1..5 map to equipped[selectedMenuIndex -
     * 1]. It wraps modulo 6.
     */
    private static int selectedMenuIndex = 0;
    /**
     * When true, the tab lists owned equipment of the selected slot's type instead of the five
     * equipped slots.
     */
    private static boolean equipListOpen = false;
    private static boolean equipDetailOpen = false;
    /**
     * Index into the open list. equipScrollTop keeps it inside a 4-row visible window.
     */
    private static int selectedEquipIndex = 0;
    private static int equipScrollTop = 0;
    /**
     * Two animators built from mapView.spriteSheets[0] and [1] by initEquipMenu. drawEquipMenu
     * reads them every frame, so initEquipMenu must have run before tab 1 is drawn.
     */
    private static Animator[] equipPanels;
    /**
     * The quest list shows at most 4 rows and the item list at most 7. The scroll-top fields keep
     * the selected index inside that window.
     */
    private static int questScrollTop = 0;
    private static int questSelected = 0;
    private static boolean questDetailOpen = false;
    private static int itemSelected = 0;
    private static int itemScrollTop = 0;
    private static boolean itemDetailOpen = false;
    /**
     * Frame count for drawLoadingAnimation; reset to 0 when it hands off to the result scene.
     */
    private static int loadingTicks = 0;

    /**
     * No bounds check: i outside 0..4 throws ArrayIndexOutOfBoundsException.
     */
    public static int getColor(int i) {
        return levelColors[i];
    }

    public static String getColorHex(int i) {
        return colorHexes[i];
    }

    /**
     * On an IOException the stack trace is printed, logoImage stays null and logoTimer is left
     * unchanged.
     */
    public static void loadLogo() {
        try {
            logoImage = Image.createImage("/Logo_cmcc.png");
            logoTimer = 90;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the reference and requesting garbage collection frees the splash image once the
     * sequence is done.
     */
    public static void releaseLogo() {
        logoImage = null;
        System.gc();
    }

    /**
     * Shows three logos for about 30 frames each and returns false on the frame that ends the
     * sequence. Starting from 90, the call that takes logoTimer from 1 to 0 returns false. A null
     * logoImage triggers loadLogo, which resets the countdown to 90.
     */
    public static boolean drawLogoSplash(Graphics g) {
        if (logoImage == null) {
            loadLogo();
        }
        // Clearing the field before createImage lets the previous logo be reclaimed before the
        // next one is allocated.
        if (logoTimer == 60) {
            logoImage = null;
            try {
                logoImage = Image.createImage("/Logo_kong.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (logoTimer == 30) {
            logoImage = null;
            try {
                logoImage = Image.createImage("/Logo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // White full-display background, so the centered logo sits on a clear field whatever its
        // size.
        g.setColor(16777215);
        g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
        g.fillRect(0, 0, Fonts.displayWidth, Fonts.displayHeight);
        g.drawImage(logoImage, Fonts.displayWidth / 2, Fonts.displayHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        return --logoTimer > 0;
    }

    /**
     * Uses fixed 240x320 coordinates rather than Fonts.displayWidth/displayHeight. Labels for the
     * two answers sit in the bottom-left and bottom-right corners.
     */
    public static void drawSoundPrompt(Graphics g) {
        UiPainter.fillScreen(g, 0, 0, 240, 320, 0);
        UiPainter.drawText("Bat am thanh khong?", 120, 160, 16777215, 0, Graphics.TOP | Graphics.HCENTER, 0, g);
        g.setColor(16711680);
        g.drawString("Co", 4, 316, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("Khong", 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * i is a percentage and is passed unchanged to drawLoadingBar, which needs loadProgressBar to
     * have run first.
     */
    public static void drawLoadingScreen(Graphics g, int i) {
        drawLoadingBar(g, i);
    }

    public static void pickRandomTutorial() {
        tutorialIndex = GameUtils.randomInt(0, tutorialCount - 1);
    }

    /**
     * Bottom-aligns the wrapped tip so its last line ends at y=280: with 3 lines of a 12-pixel
     * font, drawing starts at 280 - 36 = 244. i is a percentage drawn as a red strip of width
     * i*240/100, so 50 gives 120 pixels.
     */
    public static void drawTutorialPage(Graphics g, int i) {
        UiPainter.fillScreen(g, 0, 0, 240, 320, 591923);
        g.setColor(7622205);
        g.drawLine(0, 290, 240, 290);
        g.drawLine(0, 286, 240, 286);
        int i2 = 280 - (GameUtils.countLines(Fonts.smallFont, tutorialTexts[tutorialIndex], 200) * Fonts.smallFont.getHeight());
        GameUtils.drawWrappedText(g, Fonts.smallFont, tutorialTexts[tutorialIndex], 20, i2, 200);
        g.setColor(16711680);
        g.fillRect(0, 287, (i * 240) / 100, 3);
    }

    /**
     * Returns to the stats tab with the attack row selected and re-initialises UiPainter's
     * overlays.
     */
    public static void resetMenu() {
        menuState = 0;
        UiPainter.initOverlays();
        if (!uiImagesLoaded) {
            try {
                uiImagesLoaded = true;
            } catch (Exception e) {
                System.out.println("error when loading UI imgs");
                e.printStackTrace();
            }
        }
        subMenuSelection = 0;
    }

    /**
     * Draws the current tab and then processes keys for it. i is a frame counter used for blinking
     * effects. Tab 4 has no branch here because entering it switches the scene.
     */
    public final void paint(Graphics g, int i) {
        UiPainter.fillScreen(g, 0, 0, 240, 320, 591923);
        switch (menuState) {
            case 0:
                int i2 = i;
                int i4 = 0;
                Graphics g2 = g;
                g2.setFont(Fonts.smallFont);
                g2.setColor(4856837);
                g2.fillRect(0, 0, 240, 320);
                // Tab strip with index 0 active; the frame counter is passed through for its
                // animation.
                UiPainter.drawTabs(g2, 25, 9, 0, 18, UiDraw.tileIds, tabTextColors, menuTitles, i2);
                g2.setClip(0, 0, 240, 320);
                UiPainter.fillRoundedGradient(g2, 4, 28, 231, 202, summaryColors, 4, 4);
                g2.setColor(16573856);
                g2.fillRoundRect(7, 31, 225, 82, 4, 4);
                g2.setClip(8, 32, 223, 80);
                int i5 = UiDraw.getWidth(3);
                int i6 = UiDraw.getHeight(3);
                // Tiles frame 3 across the 223x80 summary area; the clip set just above trims the
                // last partial tiles.
                for (int i7 = 32; i7 < 112; i7 += i6) {
                    for (int i8 = 8; i8 < 231; i8 += i5) {
                        UiDraw.drawFrame(3, i8, i7, 0, 20, 8, 32, 223, 80);
                    }
                }
                g2.setClip(0, 0, 240, 320);
                UiDraw.drawSprite(2, 232, 31, 24);
                int[] colors = {5516828, 11897719, 5516828, 9067332};
                UiPainter.drawHeaderBar(g2, 14, 34, 108, 48, colors);
                UiPainter.drawText("Lin", 68, 38, 16777215, 2375278, Graphics.TOP | Graphics.LEFT, 0, g2);
                int height = UiDraw.getHeight(48) - 4;
                int[] colorsTwo = {5516828, 7160623};
                UiPainter.fillRoundedGradient(g2, 125, 36, 76, height, colorsTwo, 4, 4);
                // Level badge text, centered at x=163 inside the 76-pixel gradient box that starts
                // at x=125.
                UiPainter.drawText(new StringBuffer().append("Cap").append(GameCanvas.mapView.level).toString(), 163, 38, 16774075, 2375278, Graphics.TOP | Graphics.HCENTER, 0, g2);
                // Top of the HP/EXP row block: one header-bar height below y=34, plus 1 pixel.
                int i9 = 34 + UiDraw.getHeight(48) + 1;
                UiPainter.fillRoundedGradient(g2, 14, i9, 52, 47, new int[] {5516828, 9067332, 4002304, 5516828}, 4, 4);
                g2.drawImage(mainMenuBackground, 11, i9 + 47, 36);
                int rowHeight = UiDraw.getHeight(48);
                UiPainter.drawHeaderBar(g2, 68, i9, 54, 48, colors);
                UiPainter.drawText("Mau", 95, i9 + 4, 16774075, 2375278, Graphics.TOP | Graphics.HCENTER, 0, g2);
                int height2 = i9 + rowHeight;
                UiPainter.drawHeaderBar(g2, 68, height2, 54, 48, colors);
                UiPainter.drawText("Kinh nghiem", 95, height2 + 4, 16774075, 2375278, Graphics.TOP | Graphics.HCENTER, 0, g2);
                int i10 = (i9 + rowHeight) - 10;
                // HP bar fill in pixels out of 98. For example, hp 30 of maxHp 120 gives 24, so
                // the dark fill covers the remaining 74 pixels from x=152. maxHp must be nonzero.
                int i11 = (GameCanvas.mapView.hp * 98) / GameCanvas.mapView.maxHp;
                UiPainter.fillRoundedGradient(g2, 125, i10, 103, 10, hpBarColors, 4, 4);
                UiPainter.drawProgressBar(g2, 16737853, 11206656, 128, i10 + 3, 98, 5);
                g2.setColor(2491649);
                if (i11 < 98) {
                    g2.fillRect(128 + i11, i10 + 3, 98 - i11, 5);
                }
                int height3 = (height2 + rowHeight) - 10;
                // Same scaling for experience; expToNext must be nonzero.
                int i12 = (GameCanvas.mapView.exp * 98) / GameCanvas.mapView.expToNext;
                UiPainter.fillRoundedGradient(g2, 125, height3, 103, 10, expBarColors, 4, 4);
                UiPainter.drawProgressBar(g2, 48393, 768, 128, height3 + 3, 98, 5);
                g2.setColor(2491649);
                g2.fillRect(i12 + 128, height3 + 3, 98 - i12, 5);
                UiPainter.drawText(new StringBuffer().append(GameCanvas.mapView.hp).append("/").append(GameCanvas.mapView.maxHp).toString(), 228, height + 36, 16774075, 2375278, Graphics.TOP | Graphics.RIGHT, 1, g2);
                // Percentage label: exp*100/expToNext, truncated toward zero.
                UiPainter.drawText(new StringBuffer().append((GameCanvas.mapView.exp * 100) / GameCanvas.mapView.expToNext).append("%").toString(), 228, height3, 16774075, 2375278, Graphics.BOTTOM | Graphics.RIGHT, 1, g2);
                g2.setColor(16573856);
                g2.fillRoundRect(7, 114, 225, 112, 4, 4);
                g2.setClip(8, 115, 223, 110);
                int i13 = UiDraw.getWidth(3);
                int i14 = UiDraw.getHeight(3);
                // The loop starts at y=8, but the clip limits drawing to the band from y=115 to
                // y=225.
                for (int i15 = 8; i15 < 225; i15 += i14) {
                    for (int i16 = 8; i16 < 231; i16 += i13) {
                        UiDraw.drawFrame(3, i16, i15, 0, 20, 8, 115, 223, 110);
                    }
                }
                g2.setClip(0, 0, 240, 320);
                UiDraw.drawTile(2, 232, 114, 0, 24);
                UiDraw.drawSprite(15, 232, 226, 40);
                // Stat-row button sprite: 8 while points are available, 14 when none remain.
                int i17 = 8;
                if (GameCanvas.mapView.skillPoints == 0) {
                    i17 = 14;
                }
                int height4 = UiDraw.getHeight(48);
                UiPainter.drawHeaderBar(g2, 14, 119, 131, 48, colors);
                UiPainter.drawText(new StringBuffer().append("Tan cong").append(GameCanvas.mapView.attackPoints).toString(), 79, 124, 16774075, 2375278, Graphics.TOP | Graphics.HCENTER, 0, g2);
                UiDraw.drawSprite(i17, 154, 119, 20);
                int i18 = 119 + height4 + 3;
                int height5 = UiDraw.getHeight(48);
                UiPainter.drawHeaderBar(g2, 14, i18, 131, 48, colors);
                UiPainter.drawText(new StringBuffer().append("Phong thu").append(GameCanvas.mapView.defensePoints).toString(), 79, i18 + 5, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 0, g2);
                UiDraw.drawSprite(i17, 154, i18, 20);
                int i19 = i18 + height5 + 3;
                int height6 = UiDraw.getHeight(48);
                UiPainter.drawHeaderBar(g2, 14, i19, 131, 48, colors);
                UiPainter.drawText(new StringBuffer().append("Mau").append(GameCanvas.mapView.vitalityPoints).toString(), 79, i19 + 5, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 0, g2);
                UiDraw.drawSprite(i17, 154, i19, 20);
                String stringBuffer = new StringBuffer().append("So diem giao dich").append(GameCanvas.mapView.skillPoints).toString();
                int stringWidth = g2.getFont().stringWidth(stringBuffer) + 20;
                // Centers the points label box: half of the text width plus 20 pixels is taken
                // from the screen center x=120.
                int i20 = 120 - (stringWidth >> 1);
                int i21 = i19 + height6 + 4;
                // With points available the label is hidden on every fifth frame, which makes it
                // blink; with zero points it is always shown.
                if (GameCanvas.mapView.skillPoints == 0 || i2 % 5 != 0) {
                    UiPainter.fillRoundedGradient(g2, i20, i21, stringWidth, 22, colorsTwo, 4, 4);
                    GameUtils.drawWrappedText(g2, g2.getFont(), stringBuffer, i20 + 8, i21 + 3, stringWidth - 10);
                }
                g2.setClip(0, 0, 240, 320);
                UiPainter.drawPanel(g2, 4, 234, 231, 82, panelColors, 3, 2, 7);
                int height7 = UiDraw.getHeight(48);
                UiPainter.drawHeaderBar(g2, 23, 251, 93, 48, colors);
                UiPainter.drawText(new StringBuffer().append("Thuong tat").append(GameCanvas.mapView.attackPower).toString(), 69, 255, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 0, g2);
                UiPainter.drawHeaderBar(g2, 125, 251, 93, 48, colors);
                UiPainter.drawText(new StringBuffer().append("Armor").append(GameCanvas.mapView.defense).toString(), 171, 255, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 0, g2);
                int i22 = 251 + height7 + 3;
                UiPainter.drawHeaderBar(g2, 23, i22, 93, 48, colors);
                UiPainter.drawText(new StringBuffer().append("Crit").append(GameCanvas.mapView.critRate).toString(), 69, i22 + 4, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 0, g2);
                UiPainter.drawHeaderBar(g2, 125, i22, 93, 48, colors);
                UiPainter.drawText(new StringBuffer().append("Ne").append(GameCanvas.mapView.missRate).toString(), 171, i22 + 4, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 0, g2);
                // The cursor sits just right of the stat-row button. Its y is the selected row's
                // top plus half the button height, with rows stacked at header-bar height plus a
                // 3-pixel gap.
                int i23 = 154 + UiDraw.getWidth(i17) + 1;
                switch (subMenuSelection) {
                    case 0:
                        i4 = 119 + (UiDraw.getHeight(i17) >> 1);
                        break;
                    case 1:
                        i4 = 119 + height4 + 3 + (UiDraw.getHeight(i17) >> 1);
                        break;
                    case 2:
                        i4 = 119 + height4 + 3 + height5 + 3 + (UiDraw.getHeight(i17) >> 1);
                        break;
                    default:
                        i4 = 119 + (UiDraw.getHeight(i17) >> 1);
                        break;
                }
                UiDraw.drawSprite(39, i23, i4, 20);
                // First argument is true only while points remain to spend.
                GameUtils.drawButtons(GameCanvas.mapView.skillPoints > 0, true, g2, 3, 3);
                break;
            case 1:
                drawEquipMenu(g, i);
                break;
            case 2:
                drawItemMenu(g, i);
                break;
            case 3:
                drawQuestMenu(g, i);
                break;
        }
        switch (menuState) {
            case 0:
                // Key mask 786944 spends a point on the selected stat. recalcStats then runs after
                // any press of this mask, whether or not a point was available.
                if (GameCanvas.isPressed(786944)) {
                    switch (subMenuSelection) {
                        case 0:
                            GameCanvas.mapView.spendPointOnAttack();
                            break;
                        case 1:
                            GameCanvas.mapView.spendPointOnDefense();
                            break;
                        case 2:
                            GameCanvas.mapView.spendPointOnVitality();
                            break;
                    }
                    GameCanvas.mapView.recalcStats();
                }
                // Down and up wrap around the three rows; adding 3 keeps the modulo non-negative,
                // so 0 - 1 + 3 gives 2.
                if (GameCanvas.isPressed(4098)) {
                    subMenuSelection = (byte) ((subMenuSelection + 1) % 3);
                } else if (GameCanvas.isPressed(65)) {
                    subMenuSelection = (byte) ((subMenuSelection - 1 + 3) % 3);
                }
                handleInput();
                return;
            case 1:
                // Tab switching, including the exit on key mask 131072, is allowed only with no
                // list or popup open. Inside the list the same key therefore closes the list
                // instead of leaving the menu.
                if (!equipDetailOpen && !equipListOpen) {
                    handleInput();
                }
                Equipment equipment = null;
                // Defaults to 1 so the wrap arithmetic below never divides by zero when nothing is
                // listed.
                int length = 1;
                // Resolves the highlighted equipment. In slot view it is the equipped item (none
                // for the auto-equip row). In list view it is the list entry, or null when the
                // list is empty.
                if (!equipListOpen) {
                    if (selectedMenuIndex > 0) {
                        equipment = GameCanvas.mapView.equipped[selectedMenuIndex - 1];
                    }
                } else {
                    Equipment[] equipmentsOfType = GameCanvas.mapView.equipmentsOfType((byte) (selectedMenuIndex - 1));
                    if (equipmentsOfType.length > 0) {
                        length = equipmentsOfType.length;
                        equipment = equipmentsOfType[selectedEquipIndex];
                    }
                }
                if (!equipDetailOpen) {
                    // Key mask 32768 opens the detail popup only when something is highlighted.
                    if (GameCanvas.isPressed(32768) && equipment != null) {
                        equipDetailOpen = true;
                    }
                    if (GameCanvas.isPressed(131072) && equipListOpen) {
                        System.out.println("cancel list");
                        equipListOpen = !equipListOpen;
                        equipScrollDirty = true;
                    }
                    // Example: in slot view, up from row 0 gives (0 + 6 - 1) % 6 = 5, the last
                    // slot.
                    if (GameCanvas.isPressed(4098)) {
                        equipScrollDirty = true;
                        if (!equipListOpen) {
                            selectedMenuIndex = (selectedMenuIndex + 1) % 6;
                        } else if (length != 0) {
                            selectedEquipIndex = (selectedEquipIndex + 1) % length;
                        }
                    } else if (GameCanvas.isPressed(65)) {
                        equipScrollDirty = true;
                        if (!equipListOpen) {
                            selectedMenuIndex = (selectedMenuIndex + 6 - 1) % 6;
                        } else if (length != 0) {
                            selectedEquipIndex = (selectedEquipIndex + length - 1) % length;
                        }
                    }
                    // Confirm key. On row 0 it auto-equips. In the list it equips the highlighted
                    // entry and closes the list. Otherwise it toggles the list for the current
                    // slot and resets list selection and scroll, so confirm on an empty list
                    // closes it.
                    if (GameCanvas.isPressed(786944)) {
                        if (selectedMenuIndex == 0) {
                            GameCanvas.mapView.autoEquip();
                            return;
                        } else if (equipListOpen && equipment != null) {
                            GameCanvas.mapView.equip(equipment);
                            equipListOpen = false;
                            return;
                        } else {
                            equipScrollDirty = true;
                            equipListOpen = !equipListOpen;
                            selectedEquipIndex = 0;
                            equipScrollTop = 0;
                            return;
                        }
                    } else {
                        return;
                    }
                } else if (equipment == null) {
                    return;
                } else {
                    // While the popup is open, only the same key that opened it is handled; it
                    // closes the popup.
                    if (GameCanvas.isPressed(32768)) {
                        equipDetailOpen = false;
                        return;
                    }
                    return;
                }
            case 2:
                // Items are read from inventory.items by itemSelected, which the navigation below
                // keeps inside 0..size-1.
                int size = GameCanvas.mapView.inventory.size;
                Item item = null;
                if (size != 0) {
                    item = GameCanvas.mapView.inventory.items[itemSelected];
                }
                // The list can only be navigated with the popup closed and a non-empty inventory.
                // Key mask 32768 opens the popup, and the else branch lets the same key close it.
                if (!itemDetailOpen && size != 0) {
                    if (GameCanvas.isPressed(4098)) {
                        itemScrollDirty = true;
                        itemSelected = (itemSelected + 1) % size;
                    } else if (GameCanvas.isPressed(65)) {
                        itemScrollDirty = true;
                        itemSelected = (itemSelected + size - 1) % size;
                    } else if (GameCanvas.isPressed(32768) && item != null) {
                        itemDetailOpen = true;
                    }
                } else if (item != null && GameCanvas.isPressed(32768)) {
                    itemDetailOpen = false;
                }
                // Tab switching is blocked while the item popup is shown.
                if (!itemDetailOpen) {
                    handleInput();
                    return;
                }
                return;
            case 3:
                // Quest handling mirrors the item tab, using QuestManager.acceptedQuests up to
                // acceptedCount.
                int size2 = QuestManager.acceptedCount;
                Quest quest = null;
                if (size2 > 0) {
                    quest = QuestManager.acceptedQuests[questSelected];
                }
                if (!questDetailOpen && quest != null) {
                    if (GameCanvas.isPressed(4098)) {
                        questScrollDirty = true;
                        questSelected = (questSelected + 1) % size2;
                    } else if (GameCanvas.isPressed(65)) {
                        questScrollDirty = true;
                        questSelected = (questSelected + size2 - 1) % size2;
                    } else if (GameCanvas.isPressed(32768) && quest != null) {
                        questDetailOpen = true;
                    }
                } else if (quest != null && GameCanvas.isPressed(32768)) {
                    questDetailOpen = false;
                }
                // Tab switching is blocked while the quest popup is shown.
                if (!questDetailOpen) {
                    handleInput();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Loads only once; a failed load leaves the field null and is retried on the next call.
     */
    public static void loadProgressBar() {
        if (progressBarImage == null) {
            try {
                progressBarImage = Image.createImage("/ProgressBar.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseProgressBar() {
        if (progressBarImage != null) {
            progressBarImage = null;
        }
    }

    /**
     * Requires a loaded progressBarImage. The image holds two bars side by side, and height is the
     * unfilled part. For example, image height 100 and i=30 give height 70: rows 70..99 of the
     * left half are drawn at y=150 and rows 0..69 of the right half at y=80, so the left bar grows
     * from the bottom as i rises.
     */
    public static void drawLoadingBar(Graphics g, int i) {
        g.setColor(0);
        g.fillRect(0, 0, Fonts.displayWidth, Fonts.displayHeight);
        int height = (progressBarImage.getHeight() * (100 - i)) / 100;
        UiPainter.drawRegionSafe(g, progressBarImage, 0, height, progressBarImage.getWidth() >> 1, progressBarImage.getHeight() - height, 0, 120, height + 80, Graphics.TOP | Graphics.HCENTER);
        UiPainter.drawRegionSafe(g, progressBarImage, progressBarImage.getWidth() >> 1, 0, progressBarImage.getWidth() >> 1, height, 0, 120, 80, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Any IOException skips the rest of the loads and leaves mainMenuImagesLoaded false. Images
     * already created stay assigned.
     */
    static void loadMainMenuImages() {
        try {
            if (!mainMenuImagesLoaded) {
                mainMenuBackground = Image.createImage("/MainMenu_02.png");
                portraitImages = new Image[8];
                digitsImage = Image.createImage("/font_6.png");
                for (int i = 0; i < 8; i++) {
                    portraitImages[i] = Image.createImage(new StringBuffer().append("/Portrait").append(i).append(".png").toString());
                }
                // Each bar texture is a 72x32 RGB image with alpha, built from a UiPainter
                // gradient of the given base colour. drawHud uses them for the HP, energy and
                // experience bars.
                hpBarImage = Image.createRGBImage(UiPainter.createGradient(6950656, 72, true), 72, 32, true);
                energyBarImage = Image.createRGBImage(UiPainter.createGradient(16239, 72, true), 72, 32, true);
                expBarImage = Image.createRGBImage(UiPainter.createGradient(2845184, 72, true), 72, 32, true);
                mainMenuImagesLoaded = true;
            }
        } catch (IOException e) {
            System.out.println("got exception when init main menu images");
            e.printStackTrace();
        }
    }

    /**
     * Draws the play-time HUD anchored to the display bottom. The three bars are 72 pixels at full
     * value and stacked 16 pixels apart (4 high plus a 12-pixel gap). i is a frame counter for
     * blinking. The method also reads the key that raises the low-energy alert and advances the
     * slot-icon rotation.
     */
    public static void drawHud(Graphics g, int i) {
        g.setClip(0, 0, 240, 320);
        int i2 = Fonts.displayHeight;
        UiDraw.drawSprite(44, 0, i2, 36);
        g.drawImage(mainMenuBackground, 0, i2 - 17, 36);
        int i3 = i2 - 40;
        // HP bar width: hp*72/maxHp. For example, 50 of 200 gives 18, which is below 30, so the
        // bar flashes with an overlay on odd frames.
        int i4 = (GameCanvas.mapView.hp * 72) / GameCanvas.mapView.maxHp;
        UiPainter.drawTexturedBar(g, 99, i3, i4, 4, new int[] {6950656, 16720384}, hpBarImage);
        if (i4 < 30 && i % 2 == 1) {
            UiPainter.drawOverlayAt(g, 1, 99, i3, i4, 4);
        }
        int i5 = i3 + 4 + 12;
        int i6 = (GameCanvas.mapView.energy * 72) / GameCanvas.mapView.maxEnergy;
        UiPainter.drawTexturedBar(g, 99, i5, i6, 4, new int[] {16239, 3714047}, energyBarImage);
        // The energy bar flashes on odd frames only when energy is exactly full.
        if (GameCanvas.mapView.energy == GameCanvas.mapView.maxEnergy && i % 2 == 1) {
            UiPainter.drawOverlayAt(g, 1, 99, i5, i6, 4);
        }
        // Experience bar width: exp*72/expToNext, drawn the same way without flashing.
        UiPainter.drawTexturedBar(g, 99, i5 + 4 + 12, (GameCanvas.mapView.exp * 72) / GameCanvas.mapView.expToNext, 4, new int[] {2845184, 7012096}, expBarImage);
        UiPainter.drawNumber(g, digitsImage, GameCanvas.mapView.level, 41, 307, Graphics.TOP | Graphics.HCENTER);
        int i7 = iconShiftState;
        int i8 = equipSlot0;
        int i9 = equipSlot2;
        int i10 = equipSlot1;
        int i11 = i2 - 62;
        // Sprite ids for the slot icons. iArr6 picks row 0 or 1 of iArr3, and iArr7 picks the
        // column from a slot value modulo 4, where 0 is an empty slot.
        int[] iArr = {37, 21, 30, 23};
        int[] iArr2 = {17, 13, 42, 41};
        int[][] iArr3 = new int[4][2];
        iArr3[0] = iArr;
        iArr3[1] = iArr2;
        int[] iArr4 = new int[3];
        int[] iArr5 = new int[3];
        int[] iArr6 = {1, 1, 1};
        int[] iArr7 = {0, 1, 2};
        // The three icons get different offsets for each rotation state. State 2 also reorders
        // which slot value each icon shows, so the frame before the rotation already displays the
        // next order.
        switch (i7) {
            case 0:
                iArr4[0] = 31;
                iArr7[0] = i10 % 4;
                iArr4[1] = 0;
                iArr7[1] = i9 % 4;
                iArr4[2] = 14;
                iArr5[2] = 5;
                iArr7[2] = i8 % 4;
                iArr6[2] = 0;
                break;
            case 1:
                iArr4[0] = 29;
                iArr5[0] = 1;
                iArr7[0] = i10 % 4;
                iArr4[1] = 5;
                iArr7[1] = i9 % 4;
                iArr4[2] = 9;
                iArr5[2] = 3;
                iArr7[2] = i8 % 4;
                iArr6[2] = 0;
                break;
            case 2:
                iArr4[0] = 20;
                iArr7[0] = i9 % 4;
                iArr4[1] = 3;
                iArr5[1] = 1;
                iArr7[1] = i8 % 4;
                iArr4[2] = 24;
                iArr5[2] = 3;
                iArr7[2] = i10 % 4;
                break;
            // An unexpected state is logged and drawn with the state-0 layout.
            default:
                System.out.println("error icon status");
                iArr4[0] = 31;
                iArr7[0] = i10 % 4;
                iArr4[1] = 0;
                iArr7[1] = i9 % 4;
                iArr4[2] = 14;
                iArr5[2] = 5;
                iArr7[2] = i8 % 4;
                iArr6[2] = 0;
                break;
        }
        for (int i12 = 0; i12 < 3; i12++) {
            UiDraw.drawSprite(iArr3[iArr6[i12]][iArr7[i12]], 179 + iArr4[i12], i11 + iArr5[i12], 20);
        }
        UiDraw.drawSprite(31, 177, 278, 20);
        if (!GameCanvas.mapView.locked) {
            // Key mask 128 starts a 5-frame alert only when no ultimate is active and energy is
            // below energyThresholds[2].
            if (GameCanvas.isPressed(128) && GameCanvas.mapView.activeUltimate == null && GameCanvas.mapView.energy < GameCanvas.mapView.energyThresholds[2]) {
                alertTimer = 5;
            }
            if (alertTimer > 0) {
                alertTimer--;
                // The alert sprite is drawn only while energy is still below the threshold, though
                // the timer keeps counting down.
                if (GameCanvas.mapView.energy < GameCanvas.mapView.energyThresholds[2]) {
                    UiDraw.drawSprite(7, 183 + 14, 272 - 6, 20);
                }
            }
            // The ready sprite is drawn once energy reaches energyThresholds[1] and shifts by 0 or
            // 1 pixel with frame parity. While mapView.locked is set it is always drawn.
            if (GameCanvas.mapView.energy >= GameCanvas.mapView.energyThresholds[1]) {
                int i13 = i % 2;
                UiDraw.drawSprite(52, i13 + 183, 288 + 6 + i13, 20);
            }
        } else {
            int i14 = i % 2;
            UiDraw.drawSprite(52, i14 + 183, 288 + 6 + i14, 20);
        }
        // State 2 returns to 0 and rotates: slot1 takes slot2, slot2 takes slot0, and slot0 takes
        // the old slot1. State 1 only advances to 2.
        if (iconShiftState == 2) {
            iconShiftState = (iconShiftState + 1) % 3;
            int i15 = equipSlot1;
            equipSlot1 = equipSlot2;
            equipSlot2 = equipSlot0;
            equipSlot0 = i15;
        } else if (iconShiftState == 1) {
            iconShiftState = (iconShiftState + 1) % 3;
        }
    }

    /**
     * i is the newly selected slot 0..2. slot0 shows it, slot1 the next slot and slot2 the one
     * after, each modulo 3; for i=2 those are slots 0 and 1. Each value is the slot index plus 1,
     * or 0 when empty. Setting state 1 starts the two-frame HUD rotation.
     */
    public static void setEquipSlots(int i) {
        int i2 = (i + 1) % 3;
        int i3 = (i + 2) % 3;
        if (GameCanvas.mapView.equipped[i] != null) {
            equipSlot0 = i + 1;
        } else {
            equipSlot0 = 0;
        }
        if (GameCanvas.mapView.equipped[i2] != null) {
            equipSlot1 = i2 + 1;
        } else {
            equipSlot1 = 0;
        }
        if (GameCanvas.mapView.equipped[i3] != null) {
            equipSlot2 = i3 + 1;
        } else {
            equipSlot2 = 0;
        }
        iconShiftState = 1;
    }

    /**
     * Called on entering tab 1. It clears list, popup and selection state and rebuilds both
     * preview animators at animation 0.
     */
    private static void initEquipMenu() {
        equipListOpen = false;
        equipDetailOpen = false;
        selectedMenuIndex = 0;
        selectedEquipIndex = 0;
        equipScrollTop = 0;
        equipPanels = new Animator[2];
        for (int i = 0; i < 2; i++) {
            equipPanels[i] = new Animator(GameCanvas.mapView.spriteSheets[i]);
            equipPanels[i].setAnimation(0);
        }
    }

    /**
     * Only clears the flag; no image references are held here.
     */
    public static void releaseUiImages() {
        if (uiImagesLoaded) {
            uiImagesLoaded = false;
        }
    }

    /**
     * Raising the dirty flag makes the next drawQuestMenu compute the scroll range for the first
     * quest.
     */
    private static void resetQuestMenu() {
        questDetailOpen = false;
        questScrollTop = 0;
        questSelected = 0;
        questScrollDirty = true;
    }

    /**
     * Advances the detail-text scroll by one pixel per call and jumps to the negative restart
     * point on reaching scrollLimit. When the target is not below the limit, including the
     * both-zero case, nothing moves.
     */
    private static void updateScrollTick() {
        if (scrollOffsetTarget >= scrollLimit) {
            return;
        }
        if (scrollOffset == scrollLimit) {
            scrollOffset = scrollOffsetTarget;
        } else {
            scrollOffset += 1;
        }
    }

    /**
     * Renders the equipment tab: a slot view of five equipped items or a 4-row list of owned items
     * of one type, a scrolling description panel, the preview animators and an optional popup. It
     * needs initEquipMenu to have run.
     */
    private void drawEquipMenu(Graphics g, int i) {
        int length;
        g.setFont(Fonts.smallFont);
        String s = "Tu dong mac";
        Equipment equipment = null;
        int i2 = 0;
        int i3 = 0;
        g.setClip(0, 0, 240, 320);
        g.setColor(4856837);
        g.fillRect(0, 0, 240, 320);
        UiPainter.drawPanel(g, 4, 28, 231, 163, panelColors, 3, 2, 3);
        UiDraw.drawTile(15, 7, 188, 2, 36);
        UiPainter.drawTitleBox(g, 65, 34, 102, 22, titleBoxColors, s);
        int i4 = 62;
        // Default cursor position next to the auto-equip title when row 0 is selected.
        if (selectedMenuIndex == 0) {
            i2 = 155;
            i3 = 45;
        }
        UiPainter.fillRoundedGradient(g, 11, 58, 50, 71, equipListColors, 4, 4);
        UiPainter.fillRoundedGradient(g, 65, 58, 162, 126, equipDetailColors, 4, 4);
        // Icon cells are the size of sprite 19 plus 4 pixels; the name boxes start 3 pixels right
        // of the cells.
        int width = UiDraw.getWidth(19) + 4;
        int height = UiDraw.getHeight(19) + 4;
        int i5 = width + 70 + 3;
        int[] iArr = {19, 22, 28, 27, 29};
        // The slot view reads getName and level from all five equipped entries, so each must be
        // non-null here.
        if (!equipListOpen) {
            g.setColor(6305829);
            int i6 = (width + 70) + 1;
            int i7 = 227 - i6;
            g.fillRect(i6, 60, i7 - 3, (height * 5) + 10);
            for (int i8 = 0; i8 < 5; i8++) {
                UiPainter.drawIconFrame(g, 70, i4, width, height, rowColors, iArr[i8]);
                byte b = 0;
                // The selected slot gets a highlight fill, bold text (b=1) and the cursor near the
                // box's right edge.
                if (selectedMenuIndex == i8 + 1) {
                    int i9 = i5 + 127;
                    equipment = GameCanvas.mapView.equipped[i8];
                    i2 = i9 - 12;
                    i3 = i4 + (height / 2);
                    g.setColor(16763231);
                    g.fillRect(i5, i4, 127, height);
                    b = 1;
                }
                g.setColor(8158067);
                g.drawRect(i5, i4, 127, height);
                UiPainter.drawText(GameCanvas.mapView.equipped[i8].getName(), i5 + 63, i4 + 3, levelColors[GameCanvas.mapView.equipped[i8].level], 2491649, Graphics.TOP | Graphics.HCENTER, b, g);
                i4 += height + 2;
            }
        } else {
            // Keeps the selection inside a 4-row window. For example, selection 6 with top 2 gives
            // 6 - 2 = 4 > 3, so top becomes 3.
            if (selectedEquipIndex - equipScrollTop > 3) {
                equipScrollTop = (selectedEquipIndex - 4) + 1;
            } else if (equipScrollTop > selectedEquipIndex) {
                equipScrollTop = selectedEquipIndex;
            }
            // List of the type for the selected slot. Row 0 never gets here because confirm on row
            // 0 auto-equips instead of opening a list.
            Equipment[] equipmentsOfType = GameCanvas.mapView.equipmentsOfType((byte) (selectedMenuIndex - 1));
            int length2 = equipmentsOfType.length;
            if (4 <= length2) {
                length = 4;
            } else {
                length = length2;
            }
            g.setColor(6305829);
            g.fillRoundRect(width + 70 + 1, 61, 131, 120, 4, 4);
            for (int i11 = 0; i11 < 5; i11++) {
                int[] iArr2 = rowColors;
                if (selectedMenuIndex == i11 + 1) {
                    g.setColor(6305829);
                    g.fillRoundRect(68, i4 - 1, width + 5, height + 2, 4, 4);
                    iArr2 = selectedRowColors;
                }
                UiPainter.drawIconFrame(g, 70, i4, width, height, iArr2, iArr[i11]);
                i4 += height + 2;
            }
            UiPainter.fillRoundedGradient(g, i5, 62, 127, height, new int[] {16756500, 3018498}, 4, 4);
            // The header of the list view shows the item currently equipped in that slot.
            g.setColor(levelColors[GameCanvas.mapView.equipped[selectedMenuIndex - 1].level]);
            g.drawString(GameCanvas.mapView.equipped[selectedMenuIndex - 1].getName(), i5 + 63, 65, Graphics.TOP | Graphics.HCENTER);
            int i12 = height + 62;
            int i13 = i5 + 1;
            int i14 = i13 + 117 + 1;
            // Each visible row takes 24 pixels: 23 of content and a 1-pixel divider.
            int i15 = (length * 23) + length;
            g.setColor(8158067);
            g.drawLine(i13 - 1, i12 - 2, i13 - 1, i12 + i15 - 2);
            g.drawLine(i13, i12 + i15 - 2, i13, i12 + i15 - 2);
            int rowY = i12;
            for (int i16 = equipScrollTop; i16 < equipScrollTop + length; i16++) {
                int i17 = i13 + 58;
                int i18 = rowY + 5;
                byte b2 = 0;
                if (i16 == selectedEquipIndex) {
                    int i19 = i13 + 117;
                    i3 = rowY + 11;
                    i2 = i19 - 8;
                    g.setColor(16763231);
                    g.fillRect(i13, rowY, 117, 23);
                    b2 = 1;
                }
                UiPainter.drawText(equipmentsOfType[i16].getName(), i17, i18, levelColors[equipmentsOfType[i16].level], 2491649, Graphics.TOP | Graphics.HCENTER, b2, g);
                int i20 = rowY + 23;
                g.setColor(8158067);
                g.drawLine(i13, i20, i13 + 117 + -1, i20);
                rowY = i20 + 1;
            }
            if (equipmentsOfType.length != 0) {
                UiPainter.drawScrollBar(g, i14, i12, 10, i15, 10, equipScrollTop, length, equipmentsOfType.length, scrollBarColors);
            }
            if (equipmentsOfType.length != 0) {
                equipment = equipmentsOfType[selectedEquipIndex];
            }
        }
        if (equipScrollDirty) {
            System.out.println("current Equip Changed");
        }
        // Scroll range for the new description: restart at -90 and wrap at (font height + 1) *
        // lines + 20. With a 12-pixel font and 8 lines that gives 124, which scrolls. With 5 lines
        // it gives 85, which is below 90, so both are zeroed and the text stays still.
        if (equipScrollDirty && equipment != null) {
            Equipment equipment2 = equipment;
            scrollOffsetTarget = -90;
            scrollLimit = ((Fonts.smallFont.getHeight() + 1) * GameUtils.countLines(Fonts.smallFont, equipment2.describe(), 200)) + 20;
            scrollOffset = 0;
            if (scrollLimit + scrollOffsetTarget < 0) {
                scrollLimit = 0;
                scrollOffsetTarget = 0;
            }
            equipScrollDirty = false;
        }
        // The cursor is drawn only when a position was set; both coordinates stay 0 when nothing
        // is selected.
        if (i2 + i3 != 0) {
            UiDraw.drawSprite(39, i2, i3, 20);
        }
        UiPainter.drawPanel(g, 4, 193, 231, 124, new int[] {8944501, 7622205, 2491649, 16573856, 6305829}, -1, 2, 3);
        // Passes 0 instead of the frame counter while a list or popup is open.
        int i21 = (equipDetailOpen || equipListOpen) ? 0 : i;
        UiPainter.drawTabs(g, 25, 9, 1, 18, UiDraw.tileIds, tabTextColors, menuTitles, i21);
        if (equipment != null) {
            String name = equipment.getName();
            // Clips to the 90-pixel description window so the scrolled text never draws outside
            // it.
            g.setClip(0, 198, Fonts.displayWidth, 90);
            UiPainter.drawText(name, 119, 202 - scrollOffset, levelColors[equipment.level], 2491649, Graphics.TOP | Graphics.HCENTER, 1, g);
            String describe = equipment.describe();
            g.setColor(16774075);
            GameUtils.drawWrappedText(g, g.getFont(), describe, 21, 229 - scrollOffset, 215);
            g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
            updateScrollTick();
        } else if (selectedMenuIndex == 0) {
            GameUtils.drawWrappedText(g, Fonts.smallFont, "\\cfff3bbtu dong trang bi cac thiet bi tot nhat cho ban", 21, 203, 215);
        }
        // Loops each preview animator back to animation 0 when it finishes, then steps it and
        // places it at (35,120) through a pending position that applyPending commits.
        for (int i22 = 0; i22 < equipPanels.length; i22++) {
            if (equipPanels[i22].isAnimDone()) {
                equipPanels[i22].setAnimation(0);
            }
            equipPanels[i22].advance();
            equipPanels[i22].setPending((short) 35, (short) 120, (byte) 0);
            equipPanels[i22].applyPending();
        }
        // The view-details hint appears only when an equipment is highlighted. With the popup
        // open, drawDetailPopup is drawn last, over everything else.
        if (!equipDetailOpen) {
            String str = "Bam # de xem chi tiet";
            int height2 = (317 - g.getFont().getHeight()) - 8;
            if (equipment != null) {
                UiPainter.drawText(str, 119, height2, 16774075, 4074891, Graphics.TOP | Graphics.HCENTER, 0, g);
            }
            GameUtils.drawButtons(true, true, g, 3, 3);
        } else if (equipment != null) {
            drawDetailPopup(g, equipment.getName(), equipment.describe(), levelColors[equipment.level]);
        }
    }

    /**
     * Modal detail box drawn over the current tab: title in colour i, a back hint at the bottom,
     * and the description wrapped to 199 pixels starting one font height plus 7 below the title.
     */
    static void drawDetailPopup(Graphics g, String str, String str2, int i) {
        UiPainter.drawOverlayWithColor(g, 14, 45, 211, 246, 0);
        UiPainter.drawRoundedFrame(g, 14, 45, 211, 246, new int[] {7622205, 2427140, 16638090});
        UiPainter.drawText(str, 119, 52, i, 2491649, Graphics.TOP | Graphics.HCENTER, 1, g);
        UiPainter.drawText("Bam # de tro ve", 119, 284, 16638090, 2491649, Graphics.BOTTOM | Graphics.HCENTER, 0, g);
        GameUtils.drawWrappedText(g, g.getFont(), new StringBuffer().append(str2).append("\\n").toString(), 20, 52 + g.getFont().getHeight() + 7, 199);
    }

    /**
     * Raising the dirty flag makes the next drawItemMenu compute the scroll range for the first
     * item.
     */
    private static void resetItemMenu() {
        itemDetailOpen = false;
        itemSelected = 0;
        itemScrollTop = 0;
        itemScrollDirty = true;
    }

    /**
     * Renders the quest tab: up to 4 accepted quests with a scroll bar, a scrolling description of
     * the selected quest and an optional popup.
     */
    private void drawQuestMenu(Graphics g, int i) {
        int i2;
        g.setFont(Fonts.smallFont);
        int i3 = QuestManager.acceptedCount;
        int i4 = 0;
        int i5 = 0;
        Quest quest = null;
        g.setClip(0, 0, 240, 320);
        g.setColor(4856837);
        g.fillRect(0, 0, 240, 320);
        UiPainter.drawPanel(g, 4, 28, 231, 144, panelColors, 3, 2, 15);
        int i6 = questDetailOpen ? 0 : i;
        UiPainter.drawTabs(g, 25, 9, 3, 18, UiDraw.tileIds, tabTextColors, menuTitles, i6);
        UiPainter.drawPanel(g, 4, 175, 231, 141, new int[] {8944501, 7622205, 2491649, 16573856, 6305829}, -1, 2, 4);
        UiPainter.drawHeaderBar(g, 66, 35, 108, 48, new int[] {5516828, 11897719, 5516828, 9067332});
        UiPainter.drawText("Danh sach", 120, 39, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 1, g);
        if (i3 != 0) {
            // Visible rows are min(acceptedCount, 4); the clamp below keeps questSelected inside
            // the window.
            if (4 > i3) {
                i2 = i3;
            } else {
                i2 = 4;
            }
            if (questSelected - questScrollTop > i2 - 1) {
                questScrollTop = (questSelected - i2) + 1;
            } else if (questScrollTop > questSelected) {
                questScrollTop = questSelected;
            }
            int[] iArr = {2491649, 15915407, 7160623};
            int height = 35 + UiDraw.getHeight(48) + 2;
            UiPainter.fillRoundedGradient(g, 21, height, 196, 102, iArr, 4, 4);
            int i7 = height + 4;
            for (int i10 = questScrollTop; i10 < questScrollTop + i2; i10++) {
                byte b = 0;
                if (questSelected == i10) {
                    i4 = 189;
                    i5 = i7 + 11;
                    quest = QuestManager.acceptedQuests[i10];
                    g.setColor(16763231);
                    g.fillRect(29, i7, 172, 22);
                    b = 1;
                }
                // Runs once the loop reaches the selected row. Restart is at -115 and the wrap at
                // (h + 5) + h*lines - 100. With h=12 and 17 lines that gives 121, which scrolls;
                // fewer than 17 lines zeroes both and the text stays still.
                if (questScrollDirty && quest != null) {
                    Quest quest2 = quest;
                    scrollOffsetTarget = -115;
                    scrollLimit = ((Fonts.smallFont.getHeight() + 5) + (Fonts.smallFont.getHeight() * GameUtils.countLines(Fonts.smallFont, quest2.getDescriptionText(), 200))) - 100;
                    scrollOffset = 0;
                    if (scrollLimit + scrollOffsetTarget < 0) {
                        scrollLimit = 0;
                        scrollOffsetTarget = 0;
                    }
                    questScrollDirty = false;
                }
                UiPainter.drawText(QuestManager.acceptedQuests[i10].name, 34, i7 + 3, 16774075, 2491649, Graphics.TOP | Graphics.LEFT, b, g);
                i7 += 24;
            }
            UiPainter.drawScrollBar(g, 217 - UiDraw.getWidth(10) + 1, height, UiDraw.getWidth(10) - 1, 102, 10, questScrollTop, i2, i3, scrollBarColors);
        } else {
            UiPainter.drawText("Ban ko co nhiem vu", 120, 35 + UiDraw.getHeight(48) + 10, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 1, g);
        }
        if (quest != null) {
            int height2 = (309 - g.getFont().getHeight()) - 2;
            // Clip height follows the font so the description never overlaps the hint drawn at
            // y=309.
            g.setClip(0, 181, Fonts.displayWidth, (height2 - 175) - 6);
            String str = quest.name;
            UiPainter.drawText(str, 14, 185 - scrollOffset, 16774075, 2491649, Graphics.TOP | Graphics.LEFT, 0, g);
            String description = quest.getDescriptionText();
            int i8 = 185 + g.getFont().getHeight() + 5;
            GameUtils.drawWrappedText(g, g.getFont(), description, 14, i8 - scrollOffset, 211);
            updateScrollTick();
            g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
            // Anchor 33 is BOTTOM|HCENTER, so the hint's baseline box ends at y=309.
            g.drawString("Bam # de xem chi tiet", 120, 309, 33);
        }
        if (i4 + i5 != 0) {
            UiDraw.drawSprite(39, i4, i5, 20);
        }
        if (!questDetailOpen) {
            GameUtils.drawButtons(false, true, g, 3, 3);
        } else if (quest != null) {
            drawDetailPopup(g, quest.name, quest.getDescriptionText(), 16638090);
        }
    }

    /**
     * Renders the item tab: up to 7 inventory rows with name, count and a scroll bar, a scrolling
     * description of the selected item and an optional popup.
     */
    private void drawItemMenu(Graphics g, int i) {
        int i2;
        g.setFont(Fonts.smallFont);
        g.setColor(4856837);
        g.fillRect(0, 0, 240, 320);
        short s = GameCanvas.mapView.inventory.size;
        int i3 = 0;
        int i4 = 0;
        Item item = null;
        g.setClip(0, 0, 240, 320);
        UiPainter.drawPanel(g, 4, 28, 231, 212, panelColors, 3, 2, 15);
        int i5 = itemDetailOpen ? 0 : i;
        UiPainter.drawTabs(g, 25, 9, 2, 18, UiDraw.tileIds, tabTextColors, menuTitles, i5);
        UiPainter.drawPanel(g, 4, 242, 231, 73, new int[] {8944501, 7622205, 2491649, 16573856, 6305829}, -1, 2, 8);
        UiPainter.drawHeaderBar(g, 66, 35, 108, 48, new int[] {5516828, 11897719, 5516828, 9067332});
        UiPainter.drawText("Danh sach mat hang", 120, 39, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 1, g);
        if (s != 0) {
            if (7 <= s) {
                i2 = 7;
            } else {
                i2 = s;
            }
            if (itemSelected - itemScrollTop > i2 - 1) {
                itemScrollTop = (itemSelected - i2) + 1;
            } else if (itemScrollTop > itemSelected) {
                itemScrollTop = itemSelected;
            }
            int[] iArr = {2491649, 15915407, 7160623};
            int i6 = 35 + UiDraw.getHeight(48) + 2;
            // Background height for the visible rows: 24 pixels each plus 6. For example, 3 items
            // give 78.
            int i7 = (i2 * 24) + 6;
            UiPainter.fillRoundedGradient(g, 21, i6, 196, i7, iArr, 4, 4);
            int i8 = i6 + 4;
            for (int i9 = itemScrollTop; i9 < itemScrollTop + i2; i9++) {
                Item item2 = GameCanvas.mapView.inventory.items[i9];
                byte b = 0;
                if (itemSelected == i9) {
                    i3 = 189;
                    i4 = i8 + 11;
                    item = item2;
                    g.setColor(16763231);
                    g.fillRect(29, i8, 172, 22);
                    b = 1;
                }
                // Scroll range for items: restart at -40 and wrap at (h + 1) * lines. With h=12
                // and 4 lines that gives 52, which scrolls; 3 lines give 39, so both are zeroed.
                if (itemScrollDirty && item != null) {
                    Item item3 = item;
                    scrollOffsetTarget = -40;
                    scrollLimit = (Fonts.smallFont.getHeight() + 1) * GameUtils.countLines(Fonts.smallFont, item3.describe(), 200);
                    scrollOffset = 0;
                    if (scrollLimit + scrollOffsetTarget < 0) {
                        scrollLimit = 0;
                        scrollOffsetTarget = 0;
                    }
                    itemScrollDirty = false;
                }
                String name = item2.getName();
                // The count is drawn right-aligned at x=186 on the same row as the name.
                byte countOf = GameCanvas.mapView.inventory.countOf(item2);
                g.setColor(levelColors[item2.level]);
                UiPainter.drawText(name, 32, i8 + 3, levelColors[item2.level], 2491649, Graphics.TOP | Graphics.LEFT, b, g);
                g.setColor(16774075);
                UiPainter.drawText(new StringBuffer().append(countOf).append("").toString(), 186, i8 + 3, 16774075, 2491649, Graphics.TOP | Graphics.RIGHT, b, g);
                i8 += 24;
            }
            UiPainter.drawScrollBar(g, 217 - UiDraw.getWidth(10) + 1, i6, UiDraw.getWidth(10) - 1, i7, 10, itemScrollTop, i2, s, scrollBarColors);
        } else {
            UiPainter.drawText("Ban ko co", 120, 35 + UiDraw.getHeight(48) + 10, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 1, g);
        }
        if (item != null) {
            g.setClip(4, 242, 231, 73);
            String str = item.name;
            // The 40-pixel window starting at y=249 bounds the scrolled name and description.
            g.setClip(0, 249, 231, 40);
            GameUtils.drawWrappedText(g, Fonts.smallFont, str, 18, 249 - scrollOffset, 203);
            String describe = item.describe();
            GameUtils.drawWrappedText(g, Fonts.smallFont, describe, 18, (249 + (g.getFont().getHeight() + 2)) - scrollOffset, 203);
            g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
            UiPainter.drawText("Bam # de xem chi tiet", 120, 292, 16774075, 2491649, Graphics.TOP | Graphics.HCENTER, 0, g);
            g.setClip(0, 0, 240, 320);
            updateScrollTick();
        }
        if (i3 + i4 != 0) {
            UiDraw.drawSprite(39, i3, i4, 20);
        }
        if (!itemDetailOpen) {
            GameUtils.drawButtons(false, true, g, 3, 3);
        } else if (item != null) {
            String name2 = item.getName();
            String describe2 = item.describe();
            byte b2 = item.level;
            drawDetailPopup(g, name2, describe2, levelColors[b2]);
        }
    }

    /**
     * Transition wipe: 15 vertical bars 16 pixels apart each grow 2 pixels per frame, in the
     * current colour. At tick 8 they are 16 wide and cover all 240 pixels, and "loading" is drawn.
     * On tick 9 the result screen is created and rated, the scene becomes 19, and the counter
     * resets.
     */
    final void drawLoadingAnimation(Graphics g, int i) {
        Graphics graphics = g;
        loadingTicks++;
        int i3 = loadingTicks * 2;
        for (int i4 = 0; i4 < 15; i4++) {
            graphics.fillRect(0 + (i4 * 16), 0, i3, 320);
        }
        if (loadingTicks == 8) {
            graphics.drawString("loading", 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        if (loadingTicks > 8) {
            GameCanvas.resultScreen = new ResultScreen();
            GameCanvas.resultScreen.rate();
            GameCanvas.scene = 19;
            loadingTicks = 0;
        }
    }

    /**
     * Moves one tab left, never below 0, and re-initialises the tab it lands on; on tab 0 that
     * only resets the stat row.
     */
    static void goBack() {
        menuState--;
        if (menuState < 0) {
            menuState = 0;
        }
        switch (menuState) {
            case 0:
                subMenuSelection = 0;
                return;
            case 1:
                initEquipMenu();
                return;
            case 2:
                resetItemMenu();
                return;
            case 3:
                resetQuestMenu();
                return;
            case 4:
                ShopScreen.setScreen(13);
                GameCanvas.setScene((byte) 16);
                return;
            default:
                return;
        }
    }

    /**
     * At most one action per frame, checked in this order: key mask 131072 leaves the menu for
     * scene 5, 260 goes back a tab, and 1032 moves forward, capped at 4. Reaching tab 4 switches
     * to the shop scene 16 with ShopScreen set to screen 13.
     */
    private void handleInput() {
        if (GameCanvas.isPressed(131072)) {
            GameCanvas.setScene((byte) 5);
            releaseUiImages();
        } else if (GameCanvas.isPressed(260)) {
            goBack();
        } else if (GameCanvas.isPressed(1032)) {
            menuState++;
            if (menuState > 4) {
                menuState = 4;
            }
            switch (menuState) {
                case 0:
                    subMenuSelection = 0;
                    return;
                case 1:
                    initEquipMenu();
                    return;
                case 2:
                    resetItemMenu();
                    return;
                case 3:
                    resetQuestMenu();
                    return;
                case 4:
                    ShopScreen.setScreen(13);
                    GameCanvas.setScene((byte) 16);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Black full-screen prompt centered at the screen middle; anchor 1|16 is HCENTER|TOP.
     */
    static void drawPausedScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        g.drawString("Bam 5 de tro ve", 240 >> 1, 320 >> 1, 1 | 16);
    }
}
