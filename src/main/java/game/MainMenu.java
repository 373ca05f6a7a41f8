/*
 * Runs the title menu and the in-game pause menu as one static state machine. Each frame, paint
 * draws the screen for the current state and then calls update, which reads keys and moves between
 * states. openMainMenu or openPauseMenu must run first: each sets state and returnState, and
 * openMainMenu also loads the images and lays out the help and about text that later frames draw.
 * The volume, help, about and return-to-menu screens go back to returnState, so they serve both
 * menus. Gameplay starts or resumes through GameCanvas.setScene, and the exit confirmations end
 * the game by clearing GameCanvas.running.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is one menu for the whole application, and its state, selection
 * and laid-out pages last between calls to the open methods.
 */
public final class MainMenu {
    /**
     * Values for state; update and paint both switch on them, and a value that neither switch
     * handles draws nothing and ignores every key.
     */
    private static final int STATE_MAIN = 0;
    private static final int STATE_PAUSE = 1;
    private static final int STATE_VOLUME = 2;
    private static final int STATE_HELP = 3;
    private static final int STATE_EXIT_CONFIRM = 4;
    private static final int STATE_ABOUT = 6;
    private static final int STATE_NEW_GAME_CONFIRM = 7;
    private static final int STATE_NO_SAVE = 8;
    private static final int STATE_BACK_TO_MENU_CONFIRM = 9;
    private static final int STATE_PAUSE_EXIT_CONFIRM = 10;
    private static final int STATE_DIFFICULTY = 11;

    // Key masks passed to GameCanvas.isPressed
    private static final int KEY_UP = 65;
    private static final int KEY_DOWN = 4098;
    private static final int KEY_LEFT = 260;
    private static final int KEY_RIGHT = 1032;
    private static final int KEY_OK = 786944;
    private static final int KEY_BACK = 131072;

    /**
     * Current screen, set by the two open methods and then changed only by update.
     */
    public static int state;
    /**
     * Screen that the help, about and volume screens and the return-to-menu confirm go back to:
     * STATE_MAIN after openMainMenu, STATE_PAUSE after openPauseMenu.
     */
    private static int returnState;
    /**
     * Cursor into mainMenuItems or pauseMenuItems, depending on state; each open method sets it
     * for its own list, and update wraps it at both ends.
     */
    private static int selectedIndex;
    /**
     * Slide-in animation step from 0 to 4; update adds one per frame up to 4, and screen changes
     * reset it to 0 so the title button or selected row slides in again.
     */
    private static int transitionStep;
    private static TextPager[] helpPages;
    private static TextPager aboutPage;
    /**
     * Index into helpPages of the help section on screen; the help keys move it between sections.
     */
    private static int pageIndex;
    /**
     * Vertical pixel offset of the main menu label strip, not a text scroll position: set to plus
     * or minus 20 on a move and halved every frame until it reaches 0.
     */
    private static int scrollOffset;
    /**
     * Order must match the case numbers in the STATE_MAIN branch of update and the 20-pixel label
     * rows in menuSprites; entries 2, 3 and 4 also serve as titles on the volume, help and about
     * screens.
     */
    private static String[] mainMenuItems = new String[]{
            "Moi bat dau", "Tiep tuc tro choi", "Cai dat am thanh", "Tro giup", "Gioi thieu", "Thoat tro choi"};
    /**
     * Order must match the case numbers in the STATE_PAUSE branch of update.
     */
    private static String[] pauseMenuItems = new String[]{
            "Tiep tuc tro choi", "Cai dat am thanh", "Tro giup", "Quay lai menu chinh", "Thoat tro choi"};

    /**
     * Difficulty highlighted on the selection screen; update keeps it at 0 or 1, the two entries
     * of difficultyNames.
     */
    private static byte difficulty = 0;
    private static String[] difficultyNames = new String[]{"Binh thuong", "Kho khan"};
    /**
     * Indexed by difficulty and shown only when the highlighted difficulty is above
     * Player2.clearedDifficulty + 1.
     */
    private static String[] difficultyWarnings = new String[]{
            "Ko dc truy cap vao kho khan",
            "Kho khan trong thu tuc hai quan de nhap vao thoi gian kho khan"};

    private static String[] newGameConfirm = new String[]{"Bat dau tro choi moi se xoa luu tru?", "Tien do truoc"};
    private static String[] noSaveMessage = new String[]{"Ko co luu game"};
    private static String[] exitConfirm = new String[]{"Thoat tro choi?"};
    private static String[] backToMenuConfirm = new String[]{"Quay lai menu chinh?"};

    /**
     * The four images are loaded by openMainMenu and set to null by releaseImages when gameplay
     * starts; paint reads them without a null check.
     */
    private static Image splashImage;
    private static Image logoLeft;
    private static Image logoRight;
    private static Image menuSprites;
    /**
     * Built once on the first openMainMenu and kept for the rest of the run; the pagers made from
     * it are rebuilt on every call.
     */
    private static String[] helpTexts = null;
    /**
     * Sets up the title menu: loads the images if they were released, sets the state and default
     * selection, and lays out the help and about pagers.
     */
    public static void openMainMenu() {
        // splashImage serves as the flag for all four images, so after releaseImages the next call
        // loads them again.
        if (splashImage == null) {
            try {
                splashImage = Image.createImage("/splash.png");
                logoLeft = Image.createImage("/logo_a.png");
                logoRight = Image.createImage("/logo_b.png");
                menuSprites = Image.createImage("/SysMenu.png");
            } catch (IOException e) {
                // A failed load is only printed; state setup below still runs, so any image that
                // did not load stays null.
                e.printStackTrace();
            }
        }

        state = STATE_MAIN;
        returnState = STATE_MAIN;
        // With a save present the cursor starts on Continue (index 1), otherwise on New Game
        // (index 0).
        if (SaveManager.hasSave()) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }

        transitionStep = 0;
        // Twelve sections, one per help pager below; the count 12 is repeated in the pager array
        // size and loop bound.
        if (helpTexts == null) {
            // Each section starts with a markup string for the text renderer: a backslash-s header
            // tag with colours or a backslash-c colour tag, written with a doubled backslash in
            // Java.
            helpTexts = new String[12];
            StringBuffer gameInfoText;
            (gameInfoText = new StringBuffer()).append("\\s1#fff3bb#000000").append("Thong tin ve game:").append("\\cfff3bb");
            gameInfoText.append("Bac Tong, Hoang De ngu ngoc mot ke phan boi trong kha nang con tau nghien trai, thoi ky kho khan");
            helpTexts[0] = gameInfoText.toString();
            StringBuffer heroText;
            (heroText = new StringBuffer()).append("\\cfff3bb");
            heroText.append("Nhung Tu Phap co canh tay day");
            helpTexts[1] = heroText.toString();
            StringBuffer storyText;
            (storyText = new StringBuffer()).append("\\cfff3bb");
            storyText.append("Tuy nhien, cac luc luong cua cai ac tu lau da san sang de thuc hien, se la ngoi sao ban muon cho tat ca 801 phu san sang de di cua cuoc khung bo");
            storyText.append("Trong truong hop nay se la co hoi khi thanh pho Tokyo Bian Liang, tam tram nghin Jinjun Lin huan luyen vien cuoc song yen tinh la ve de dat ra song...");
            helpTexts[2] = storyText.toString();
            StringBuffer attackText;
            (attackText = new StringBuffer()).append("\\s1#fff3bb#000000").append("He thong game:").append("\\cfff3bb");
            attackText.append("Mo ta tan cong:");
            attackText.append("Nhan 5 lien tuc se ra cuoc tan cong lien tiep");
            helpTexts[3] = attackText.toString();
            StringBuffer comboText;
            (comboText = new StringBuffer()).append("\\cfff3bb");
            comboText.append("Mo ta:");
            comboText.append("Dap trung doi phuong se tiep tuc tang so luong");
            helpTexts[4] = comboText.toString();
            StringBuffer propsText;
            (propsText = new StringBuffer()).append("\\cfff3bb");
            propsText.append("Props:");
            propsText.append("Vu khi co the giet ke thu va mua o cua hang");
            helpTexts[5] = propsText.toString();
            StringBuffer upgradeText;
            (upgradeText = new StringBuffer()).append("\\cfff3bb");
            upgradeText.append("Them cap nhat nho:");
            upgradeText.append("Nang cap de co dc mot so ky nang");
            helpTexts[6] = upgradeText.toString();
            StringBuffer equipmentText;
            (equipmentText = new StringBuffer()).append("\\cfff3bb");
            equipmentText.append("Thiet bi tang cuong:");
            equipmentText.append("Thiet bi co the dc tang cuong trong cuoc tan cong cua hang, gia tri tai san");
            helpTexts[7] = equipmentText.toString();
            StringBuffer questText;
            (questText = new StringBuffer()).append("\\cfff3bb");
            questText.append("Nhiem vu:");
            questText.append("Sau khi hoan thanh nhiem vu nay co the nhan dc tien, kinh nghiem, dao cu");
            helpTexts[8] = questText.toString();
            StringBuffer companionText;
            (companionText = new StringBuffer()).append("\\cfff3bb");
            companionText.append("Mo ta ban gai:");
            companionText.append("Ban gai cua ong la tro ly cua ban tot nhat trong tro choi");
            helpTexts[9] = companionText.toString();
            StringBuffer menuControlsText;
            (menuControlsText = new StringBuffer()).append("\\s1#fff3bb#000000").append("Co ban hoat dong:").append("\\cfff3bb");
            menuControlsText.append("Menu giao dien:");
            // "\\n" in Java source is a backslash followed by n, not a newline character, so line
            // breaks are markup read by the pager and wrapped-text drawing.
            menuControlsText.append("\\nDi chuyen len phim mui ten len");
            menuControlsText.append("\\nDi chuyen xuong phim mui ten xuong");
            menuControlsText.append("\\nDi chuyen qua trai phim mui ten trai");
            menuControlsText.append("\\nDi chuyen qua phai phim mui ten phai");
            menuControlsText.append("\\nOk: phim mem trai, phim 5 hoac phim giua");
            menuControlsText.append("\\nTro ve: quyen phim mem");
            helpTexts[10] = menuControlsText.toString();
            StringBuffer gameControlsText;
            (gameControlsText = new StringBuffer()).append("\\cfff3bb");
            gameControlsText.append("Giao dien menu");
            gameControlsText.append("\\nPhim 4 de di chuyen qua trai");
            gameControlsText.append("\\nPhim 6 de di chuyen qua phai");
            gameControlsText.append("\\nPhim 2 de di chuyen len");
            gameControlsText.append("\\nPhim 8 di chuyen xuong");
            gameControlsText.append("\\nPhim 5 de tan cong");
            gameControlsText.append("\\nPhim 3 de ra don sat thu");
            gameControlsText.append("\\nPhim 1 de tan cong dac biet");
            gameControlsText.append("\\nPhim 7 la thu thuat tan cong");
            gameControlsText.append("\\nPhim 9 de doi vu khi");
            gameControlsText.append("\\nPhim 0 de xem ban do");
            gameControlsText.append("\\nPhim mem trai la menu game");
            gameControlsText.append("\\nPhim mem phai de xem thong tin nhan vat");
            helpTexts[11] = gameControlsText.toString();
        }

        // New pager objects on every call, so all scroll positions start from scratch each time
        // the title menu opens.
        helpPages = new TextPager[12];

        for (int i = 0; i < 12; i++) {
            helpPages[i] = new TextPager(helpTexts[i], (byte) -1, (byte) -1);
            // Laid out with the small font and width 186, the same font and width paintHelp passes
            // to drawWrappedText, so line breaks here match what is drawn.
            helpPages[i].layout(Fonts.smallFont, 186, 207);
        }

        // The about text is rebuilt and laid out on every call in the same way as the help pages,
        // into one pager.
        StringBuffer aboutText;
        (aboutText = new StringBuffer()).append("\\cfff3bb");
        aboutText.append("Lotusplay.example");
        aboutText.append("Lotusplay");
        aboutText.append("Vh by lotusplay");
        aboutText.append("Lotusplay.example");
        aboutText.append("Dich vu khach hang: lotusplay.example");
        aboutText.append("Lotusplay");
        aboutPage = new TextPager(aboutText.toString(), (byte) -1, (byte) -1);
        aboutPage.layout(Fonts.smallFont, 186, 207);
    }

    /**
     * Enters the pause list from gameplay; it loads nothing, so the pause screens draw only with
     * painter calls and do not use the title images.
     */
    public static void openPauseMenu() {
        // Setting returnState to pause makes the volume, help and return-to-menu screens come back
        // to this list.
        state = STATE_PAUSE;
        returnState = STATE_PAUSE;
        selectedIndex = 0;
        transitionStep = 0;
    }

    /**
     * Starts help at the first section; only section 0 is rewound here, because later sections are
     * rewound when the right key enters them.
     */
    private static void resetHelpPages() {
        pageIndex = 0;
        (helpPages[pageIndex]).scrollOffset = 0;
    }

    /**
     * Drops the title images once the menu leaves for gameplay; openMainMenu reloads them because
     * splashImage is null again.
     */
    private static void releaseImages() {
        splashImage = null;
        logoLeft = null;
        logoRight = null;
        menuSprites = null;
    }

	/**
     * Handles the main menu state machine input.
     */
    private static void update() {
        // Runs before the state switch, so a reset to 0 made below is seen as step 0 by the next
        // paint, which runs before the next update.
        if (transitionStep < 4) {
            transitionStep++;
        }

        switch (state) {
            case STATE_ABOUT:
                // Left and right are tested separately, so both can act in one frame; back is read
                // only when right is not pressed.
                if (GameCanvas.isPressed(KEY_LEFT)) {
                    if (aboutPage.scrollOffset > 0) {
                        aboutPage.scrollUp();
                    }
                }

                if (GameCanvas.isPressed(KEY_RIGHT)) {
                    if (!aboutPage.isAtEnd()) {
                        aboutPage.scrollDown();
                    }
                } else if (GameCanvas.isPressed(KEY_BACK)) {
                    state = returnState;
                    transitionStep = 0;
                }
                break;

            case STATE_BACK_TO_MENU_CONFIRM:
                if (GameCanvas.isPressed(KEY_OK)) {
                    // Progress is saved before leaving the running game for scene 3.
                    SaveManager.save();
                    GameCanvas.setScene((byte) 3);
                }

                if (GameCanvas.isPressed(KEY_BACK)) {
                    state = returnState;
                    transitionStep = 0;
                }
                break;

            case STATE_HELP:
                if (GameCanvas.isPressed(KEY_LEFT)) {
                    // Left first scrolls back within the current section; at its top it steps to
                    // the previous section, which keeps its scroll offset, so coming back lands
                    // where that section was left.
                    if (helpPages[pageIndex].scrollOffset > 0) {
                        helpPages[pageIndex].scrollUp();
                    } else if (pageIndex > 0) {
                        pageIndex--;
                    }
                }

                // Right scrolls to the section end, then moves to the next section from its top;
                // at the end of the last section it does nothing.
                if (GameCanvas.isPressed(KEY_RIGHT)) {
                    if (!helpPages[pageIndex].isAtEnd()) {
                        helpPages[pageIndex].scrollDown();
                    } else if (pageIndex < helpPages.length - 1) {
                        pageIndex++;
                        helpPages[pageIndex].scrollOffset = 0;
                    }
                } else if (GameCanvas.isPressed(KEY_BACK)) {
                    state = returnState;
                    transitionStep = 0;
                }
                break;

            case STATE_VOLUME:
                if (GameCanvas.isPressed(KEY_BACK)) {
                    state = returnState;
                    // From the pause list the menu track was started only for this screen, so
                    // leaving pauses the music again.
                    if (returnState == STATE_PAUSE) {
                        MusicManager.pause();
                    }
                } else if (GameCanvas.isPressed(KEY_LEFT)) {
                    // Steps of 10: at 20 left gives 10, and at 10 or below the volume becomes 0
                    // and the player is released and marked disabled rather than set to level 0.
                    if (MusicManager.volume > 10) {
                        MusicManager.volume -= 10;
                        MusicManager.volumeControl.setLevel(MusicManager.volume);
                    } else {
                        MusicManager.volume = 0;
                        MusicManager.release();
                        MusicManager.disabled = true;
                    }
                    MusicManager.play();
                } else if (GameCanvas.isPressed(KEY_RIGHT)) {
                    // Right clears the paused and disabled flags first so playback can restart
                    // after the volume reached 0; the level is capped at 100, so 95 becomes 100.
                    MusicManager.paused = false;
                    MusicManager.disabled = false;
                    if (MusicManager.volume < 90) {
                        MusicManager.volume += 10;
                    } else {
                        MusicManager.volume = 100;
                    }
                    MusicManager.play();
                }
                break;

            case STATE_MAIN:
                // Cheat handling is polled on every frame spent on the title list.
                CheatMode.toggleCheat();

                int itemCount = mainMenuItems.length;
                // Halving gives the slide sequence 20, 10, 5, 2, 1, 0, which paint uses to move
                // the label strip into place.
                scrollOffset /= 2;
                if (GameCanvas.isPressed(KEY_DOWN)) {
                    // Wraps at both ends with six items: down from 5 gives (5 + 1) % 6 = 0, up
                    // from 0 gives (0 + 6 - 1) % 6 = 5.
                    selectedIndex = (selectedIndex + 1) % itemCount;
                    transitionStep = 0;
                    scrollOffset = 20;
                } else if (GameCanvas.isPressed(KEY_UP)) {
                    selectedIndex = (selectedIndex + itemCount - 1) % itemCount;
                    transitionStep = 0;
                    scrollOffset = -20;
                } else if (GameCanvas.isPressed(KEY_OK)) {
                    switch (selectedIndex) {
                        case 0: // Moi bat dau (New Game)
                            // An existing save needs confirmation before it is replaced; without
                            // one, the new game starts at once.
                            if (SaveManager.hasSave()) {
                                state = STATE_NEW_GAME_CONFIRM;
                            } else {
                                SaveManager.reset();
                                if (GameCanvas.mapInfo == null) {
                                    GameCanvas.mapInfo = new MapMenu();
                                }
                                GameCanvas.mapInfo.resetState();
                                GameCanvas.setScene((byte) 15);
                                releaseImages();
                            }
                            break;
                        case 1: // Tiep tuc tro choi (Continue)
                            if (SaveManager.hasSave()) {
                                SaveManager.load();
                                // A clearedDifficulty of -1 resets the highlight to 0, so a value
                                // left from an earlier visit does not point at a locked level.
                                if (Player2.clearedDifficulty == -1) {
                                    difficulty = 0;
                                }
                                state = STATE_DIFFICULTY;
                            } else {
                                state = STATE_NO_SAVE;
                            }
                            break;
                        case 2: // Cai dat am thanh (Sound settings)
                            state = STATE_VOLUME;
                            // From the title list the current music is resumed for the volume
                            // preview, unlike the pause path, which starts the menu track.
                            MusicManager.resume();
                            break;
                        case 3: // Tro giup (Help)
                            state = STATE_HELP;
                            resetHelpPages();
                            break;
                        case 4: // Gioi thieu (About)
                            state = STATE_ABOUT;
                            aboutPage.scrollOffset = 0;
                            break;
                        case 5: // Thoat tro choi (Exit)
                            state = STATE_EXIT_CONFIRM;
                            break;
                    }
                    transitionStep = 0;
                }
                break;

            case STATE_PAUSE:
                int pauseCount = pauseMenuItems.length;
                // Same wrap rule as the title list, but without the label slide, since the pause
                // list draws every row.
                if (GameCanvas.isPressed(KEY_DOWN)) {
                    selectedIndex = (selectedIndex + 1) % pauseCount;
                    transitionStep = 0;
                } else if (GameCanvas.isPressed(KEY_UP)) {
                    selectedIndex = (selectedIndex + pauseCount - 1) % pauseCount;
                    transitionStep = 0;
                } else if (GameCanvas.isPressed(KEY_OK)) {
                    switch (selectedIndex) {
                        case 0: // Tiep tuc (Continue)
                            // OK on the first row leaves the menu for scene 5 without touching
                            // returnState or the save.
                            GameCanvas.setScene((byte) 5);
                            break;
                        case 1: // Am thanh (Sound)
                            state = STATE_VOLUME;
                            // The menu track is started so volume changes can be heard; leaving
                            // the volume screen pauses it again.
                            MusicManager.playTrack("/Menu.mid");
                            break;
                        case 2: // Tro giup (Help)
                            resetHelpPages();
                            state = STATE_HELP;
                            break;
                        case 3: // Quay lai menu chinh (Back to menu)
                            state = STATE_BACK_TO_MENU_CONFIRM;
                            break;
                        case 4: // Thoat (Exit)
                            state = STATE_PAUSE_EXIT_CONFIRM;
                            break;
                    }
                    transitionStep = 0;
                }
                break;

            case STATE_PAUSE_EXIT_CONFIRM:
                if (GameCanvas.isPressed(KEY_OK)) {
                    // The game is saved before the loop flag is cleared, so quitting from pause
                    // keeps progress.
                    SaveManager.save();
                    GameCanvas.running = false;
                }

                if (GameCanvas.isPressed(KEY_BACK)) {
                    state = STATE_PAUSE;
                    transitionStep = 0;
                }
                break;

            case STATE_NO_SAVE:
                if (GameCanvas.isPressed(KEY_OK)) {
                    state = STATE_MAIN;
                    transitionStep = 0;
                }

                if (GameCanvas.isPressed(KEY_BACK)) {
                    state = STATE_MAIN;
                    transitionStep = 0;
                }
                break;

            case STATE_NEW_GAME_CONFIRM:
                if (GameCanvas.isPressed(KEY_OK)) {
                    // Unlike the path with no save, this one also sets Player2.difficulty to 0, so
                    // the new game starts at the first difficulty.
                    SaveManager.reset();
                    Player2.difficulty = 0;
                    if (GameCanvas.mapInfo == null) {
                        GameCanvas.mapInfo = new MapMenu();
                    }
                    GameCanvas.mapInfo.resetState();
                    GameCanvas.setScene((byte) 15);
                    releaseImages();
                } else if (GameCanvas.isPressed(KEY_BACK)) {
                    state = STATE_MAIN;
                    transitionStep = 0;
                }
                break;

            case STATE_EXIT_CONFIRM:
                if (GameCanvas.isPressed(KEY_OK)) {
                    // Quitting from the title list has no running game, so nothing is saved.
                    GameCanvas.running = false;
                }

                if (GameCanvas.isPressed(KEY_BACK)) {
                    state = STATE_MAIN;
                    transitionStep = 0;
                }
                break;

            case 5:
                break;

            case STATE_DIFFICULTY:
                if (GameCanvas.isPressed(KEY_UP)) {
                    if (difficulty > 0) {
                        difficulty--;
                    }
                } else if (GameCanvas.isPressed(KEY_DOWN)) {
                    // Down only moves from 0 to 1 and up only from 1 to 0, keeping difficulty
                    // within the two names.
                    if (difficulty <= 0) {
                        difficulty++;
                    }
                } else if (GameCanvas.isPressed(KEY_OK)) {
                    // A level is open if it is at most one above the cleared one:
                    // clearedDifficulty -1 allows only 0, and 0 allows 0 and 1; a locked choice
                    // ignores OK.
                    if (difficulty <= Player2.clearedDifficulty + 1) {
                        Player2.difficulty = difficulty;
                        if (GameCanvas.mapInfo == null) {
                            GameCanvas.mapInfo = new MapMenu();
                        }
                        System.out.println("m_hardmode: " + Player2.difficulty);
                        GameCanvas.setScene((byte) 15);
                        releaseImages();
                    }
                } else if (GameCanvas.isPressed(KEY_BACK)) {
                    // Back goes to the title list without rewinding transitionStep.
                    state = STATE_MAIN;
                }
                break;
        }
    }

	/**
     * Renders the menu and calls update.
     */
    public static void paint(Graphics g, int tick) {
        // Each state draws its own screen; the confirm and no-save states draw the title images
        // behind their message box, and the pause exit confirm draws the pause list behind its
        // box.
        switch (state) {
            case STATE_MAIN: {
                drawLogos(g);
                // The clip keeps a single 20-pixel row visible at y 280, so the sliding strips
                // below show only where they cross that window.
                g.setClip(86, 280, menuSprites.getWidth(), 20);
                // Label rows in menuSprites are 20 pixels high, so item n is cut from y 20 * n and
                // drawn shifted by scrollOffset.
                UiPainter.drawRegionSafe(g, menuSprites, 0, 20 * selectedIndex, menuSprites.getWidth(), 20, 0, 86,
                        280 + scrollOffset, 20);
                // After a move down the new label sits below the window and the previous item
                // follows 20 pixels above it; with offset 10 they are drawn at 290 and 270, each
                // half inside the 280 to 300 window.
                if (scrollOffset > 0) {
                    UiPainter.drawRegionSafe(g, menuSprites, 0, 20 * ((selectedIndex + mainMenuItems.length - 1) % mainMenuItems.length),
                            menuSprites.getWidth(), 20, 0, 86, 280 + scrollOffset - 20, 20);
                } else if (scrollOffset < 0) {
                    UiPainter.drawRegionSafe(g, menuSprites, 0, 20 * ((selectedIndex + 1) % mainMenuItems.length),
                            menuSprites.getWidth(), 20, 0, 86, 280 + scrollOffset + 20, 20);
                }

                g.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
                // sceneTick % 3 runs 0, 1, 2, so the two markers move 0 to 2 pixels apart above
                // and below the label strip.
                int bounce = GameCanvas.sceneTick % 3;
                // The 9 by 6 region at y 120 lies just past the six 20-pixel label rows (6 * 20 =
                // 120); the lower copy uses transform 3.
                UiPainter.drawRegionSafe(g, menuSprites, 0, 120, 9, 6, 0, 119, 272 - bounce, 20);
                UiPainter.drawRegionSafe(g, menuSprites, 0, 120, 9, 6, 3, 119, bounce + 303, 20);
                GameUtils.drawButtons(true, false, g, 4);
                break;
            }
            case STATE_PAUSE:
                paintPauseMenu(g);
                break;
            case STATE_VOLUME: {
                g.setColor(5707795);
                g.fillRect(0, 0, 240, 320);
                UiPainter.drawPanel(g, 9, 9, 222, 303, new int[]{8944501, 7622205, 4197898, 16573856}, 3, 15, 6);
                g.setClip(0, 0, 240, 320);
                // The title button slides in from x = 13 - (4 - transitionStep) * 20: -67 at step
                // 0, -27 at step 2 and 13 from step 4.
                drawButton(g, 8944501, 11235421, 5646134, 10569275, 7023422, 13 - (4 - transitionStep) * 20, 21, 172, UiDraw.getHeight(60), 12, mainMenuItems[2]);
                int[] borderColors = {4197898, 16573856};
                UiPainter.drawOverlayWithColor(g, 37, 115, 166, 104, 16777215);
                UiPainter.drawRoundedFrame(g, 37, 115, 166, 104, borderColors);
                // Volume is shown in tenths, so 70 displays as 7.
                String volumeLabel = new StringBuffer().append("Am luong:").append(MusicManager.volume / 10).toString();
                UiPainter.drawText(volumeLabel, 120, 140, 16777215, 4725760, 17, 1, g);
                // The bar sits 19 pixels below the label line, using the current font height.
                int barY = 140 + g.getFont().getHeight() + 19;
                UiPainter.fillRoundedGradient(g, 74, barY, 92, 17, new int[]{4197898, 16573856, 7622205, 0}, 4, 4);
                // Clip the bar fill to the current volume level
                g.setClip(77, barY + 3, 86 * MusicManager.volume / 100, 11);
                // The 86-wide fill is cut by the clip above: volume 50 shows 86 * 50 / 100 = 43
                // pixels.
                g.setColor(3524103);
                g.fillRoundRect(77, barY + 3, 86, 11, 4, 4);
                g.setClip(0, 0, 240, 320);
                int arrowOffset;
                // tick % 4 gives 0, 1, 2, 3, and folding 3 to 1 makes the arrows swing 0, 1, 2, 1
                // pixels outward.
                if ((arrowOffset = tick % 4) > 2) {
                    arrowOffset = 4 - arrowOffset;
                }

                // Each arrow appears only while volume can still move that way, so "<" hides at 0
                // and ">" at 100.
                if (MusicManager.volume > 0) {
                    UiPainter.drawText("<", 74 - arrowOffset - 3, barY + 1, 16777215, 4725760, 24, 1, g);
                }

                if (MusicManager.volume < 100) {
                    UiPainter.drawText(">", arrowOffset + 166 + 3, barY + 1, 16777215, 4725760, 20, 1, g);
                }

                GameUtils.drawButtons(false, true, g, 4);
                break;
            }
            case STATE_HELP:
                paintHelp(g, tick);
                break;
            case STATE_EXIT_CONFIRM:
                drawLogos(g);
                GameUtils.drawButtons(true, true, g, 4);
                GameUtils.drawMenuBox(g, exitConfirm, false, false);
                break;
            case STATE_ABOUT: {
                g.setColor(5707795);
                g.fillRect(0, 0, 240, 320);
                UiPainter.drawPanel(g, 9, 9, 222, 303, new int[]{8944501, 7622205, 4197898, 16573856}, 3, 2, 6);
                g.setClip(11, 11, 218, 299);
                drawButton(g, 8944501, 11235421, 5646134, 10569275, 7023422, 13 - (4 - transitionStep) * 20, 21, 172, UiDraw.getHeight(60), 12, mainMenuItems[4]);
                GameUtils.drawWrappedText(g, Fonts.smallFont, aboutPage.text, 27, 59, 186, aboutPage.scrollOffset, aboutPage.scrollOffset + aboutPage.linesPerPage);
                // Ceiling division for the page count: 25 lines at 10 per page gives (25 + 9) / 10
                // = 3.
                int pageCount = (aboutPage.totalLines + aboutPage.linesPerPage - 1) / aboutPage.linesPerPage;
                // Pages are counted from 1, so scroll offset 10 with 10 lines per page shows page
                // 2.
                int currentPage = aboutPage.scrollOffset / aboutPage.linesPerPage + 1;
                String pageLabel = new StringBuffer().append(currentPage).append("/").append(pageCount).toString();
                int labelWidth = g.getFont().stringWidth(pageLabel);
                UiPainter.drawText(pageLabel, 120, 299, 16777215, 4725760, 33, 1, g);
                int arrowOffset;
                if ((arrowOffset = tick % 4) > 2) {
                    arrowOffset = 4 - arrowOffset;
                }

                if (currentPage > 1) {
                    // The arrows are placed half the label width plus 5 pixels from the centre x
                    // 120, plus the swing, so they clear label text of any length.
                    UiPainter.drawText("<", 120 - labelWidth / 2 - 5 - arrowOffset, 299, 16777215, 4725760, 40,
                            1, g);
                }

                if (currentPage < pageCount) {
                    UiPainter.drawText(">", 120 + labelWidth / 2 + 5 + arrowOffset, 299, 16777215, 4725760, 36,
                            1, g);
                }

                GameUtils.drawButtons(false, true, g, 4);
                break;
            }
            case STATE_NEW_GAME_CONFIRM:
                drawLogos(g);
                GameUtils.drawButtons(true, true, g, 4);
                GameUtils.drawMenuBox(g, newGameConfirm, false, false);
                break;
            case STATE_NO_SAVE:
                drawLogos(g);
                GameUtils.drawButtons(true, false, g, 4);
                GameUtils.drawMenuBox(g, noSaveMessage, false, false);
                break;
            case STATE_BACK_TO_MENU_CONFIRM:
                g.setColor(5707795);
                g.fillRect(0, 0, 240, 320);
                UiPainter.drawPanel(g, 9, 9, 222, 303, new int[]{8944501, 7622205, 4197898, 16573856}, 3, 15, 6);
                GameUtils.drawButtons(true, true, g, 4);
                GameUtils.drawMenuBox(g, backToMenuConfirm, false, false);
                break;
            case STATE_PAUSE_EXIT_CONFIRM:
                paintPauseMenu(g);
                GameUtils.drawMenuBox(g, exitConfirm, true, true);
                break;
            case STATE_DIFFICULTY:
                paintDifficultyMenu(g);
                break;
        }

        // Input is read after drawing, so a state change from this frame appears on the next
        // paint.
        update();
    }

    /**
     * Draws the difficulty list; the highlight comes from difficulty, and lock colours and the
     * warning come from Player2.clearedDifficulty.
     */
    private static void paintDifficultyMenu(Graphics g) {
        boolean showConfirm = true;
        g.setColor(5707795);
        g.fillRect(0, 0, 240, 320);
        int[] frameColors = new int[]{8944501, 7622205, 4197898, 16573856};
        UiPainter.drawPanel(g, 9, 3, 222, 32, frameColors, 3, 2, 9);
        UiPainter.drawText("Xin chon cap do trong game", 120, 10, 16774075, 2491649, 17, 1, g);
        UiPainter.drawPanel(g, 9, 38, 222, 257, frameColors, 3, 15, 15);
        int[] boxColors = new int[]{2491649, 15915407, 7160623};
        UiPainter.fillRoundedGradient(g, 44, 119, 152, 80, boxColors, 4, 4);
        int rowY = 132;
        int cursorX = 0;
        int cursorY = 0;

        // Rows start at y 132 and step 35, so the two rows sit at 132 and 167.
        for (int i = 0; i < 2; i++) {
            int[] rowColors;
            if (i == difficulty) {
                rowColors = new int[]{5516828, 15040308};
                // The cursor goes to x 169, 11 pixels below the top of the highlighted row; its
                // 22-pixel height puts that at the row's middle.
                cursorY = rowY + 11;
                cursorX = 169;
            } else {
                rowColors = new int[]{5516828, 9067332};
            }

            UiPainter.fillRoundedGradient(g, 56, rowY, 128, 22, rowColors, 4, 4);
            int textColor;
            // Levels more than one above the cleared level are drawn in the locked text colour,
            // the same rule update uses to refuse OK.
            if (i > Player2.clearedDifficulty + 1) {
                textColor = 14145495;
            } else {
                textColor = 16638090;
            }

            UiPainter.drawText(difficultyNames[i], 120, rowY + 3, textColor, 2491649, 17, 1, g);
            rowY += 35;
        }

        UiDraw.drawSprite(39, cursorX, cursorY, 20);
        // The warning box grows with the wrapped text: three lines in a 12-pixel font give 3 * 13
        // + 14 = 53 pixels; the confirm soft key is hidden while a locked level is highlighted.
        if (difficulty > Player2.clearedDifficulty + 1) {
            int lineCount;
            UiPainter.fillRoundedGradient(g, 44, 208, 152,
                    (lineCount = GameUtils.countLines(Fonts.smallFont, difficultyWarnings[difficulty], 138)) * (g.getFont().getHeight() + 1) + 14,
                    boxColors, 4, 4);
            GameUtils.drawWrappedText(g, Fonts.smallFont, new StringBuffer().append("\\cfff3bb").append(difficultyWarnings[difficulty]).toString(), 52, 216, 138, 0, lineCount);
            showConfirm = false;
        }

        // showConfirm stays true unless the locked warning was drawn.
        GameUtils.drawButtons(showConfirm, true, g, 4);
    }

    /**
     * Draws the current help section and a page counter that runs across all twelve sections as if
     * they were one document.
     */
    private static void paintHelp(Graphics g, int tick) {
        g.setColor(5707795);
        g.fillRect(0, 0, 240, 320);
        UiPainter.drawPanel(g, 9, 9, 222, 303, new int[]{8944501, 7622205, 4197898, 16573856}, 3, 2, 6);
        g.setClip(11, 11, 218, 299);
        drawButton(g, 8944501, 11235421, 5646134, 10569275, 7023422, 13 - (4 - transitionStep) * 20, 21, 172, UiDraw.getHeight(60), 12, mainMenuItems[3]);
        GameUtils.drawWrappedText(g, Fonts.smallFont, helpPages[pageIndex].text, 27, 59, 186, helpPages[pageIndex].scrollOffset, helpPages[pageIndex].scrollOffset + helpPages[pageIndex].linesPerPage);
        int totalPages = 0;
        int pagesBefore = 0;

        // Sums the ceiling page counts of every section and, separately, those before pageIndex;
        // this runs on every frame.
        for (int i = 0; i < helpPages.length; i++) {
            totalPages += (helpPages[i].totalLines + helpPages[i].linesPerPage - 1) / helpPages[i].linesPerPage;
            if (i < pageIndex) {
                pagesBefore += (helpPages[i].totalLines + helpPages[i].linesPerPage - 1) / helpPages[i].linesPerPage;
            }
        }

        // With sections of 2, 1 and 3 pages, pageIndex 2 and the second screen of that section,
        // the counter shows 2 + 1 + 2 = 5.
        int currentPage = pagesBefore + (helpPages[pageIndex].scrollOffset / helpPages[pageIndex].linesPerPage + 1);
        String pageLabel = new StringBuffer().append(currentPage).append("/").append(totalPages).toString();
        int labelWidth = g.getFont().stringWidth(pageLabel);
        UiPainter.drawText(pageLabel, 120, 299, 16777215, 4725760, 33, 1, g);
        int arrowOffset;
        if ((arrowOffset = tick % 4) > 2) {
            arrowOffset = 4 - arrowOffset;
        }

        if (currentPage > 1) {
            UiPainter.drawText("<", 120 - labelWidth / 2 - 5 - arrowOffset, 299, 16777215, 4725760, 40, 1, g);
        }

        if (currentPage < totalPages) {
            UiPainter.drawText(">", 120 + labelWidth / 2 + 5 + arrowOffset, 299, 16777215, 4725760, 36, 1, g);
        }

        GameUtils.drawButtons(false, true, g, 4);
    }

    /**
     * Draws the pause rows as buttons with the selected one wider and animated, and places the
     * cursor at its right end.
     */
    private static void paintPauseMenu(Graphics g) {
        g.setFont(Fonts.smallFont);
        int cursorX = 0;
        int cursorY = 0;
        g.setColor(5707795);
        g.fillRect(0, 0, 240, 320);
        UiPainter.drawPanel(g, 9, 9, 222, 303, new int[]{8944501, 7622205, 4197898, 16573856}, 3, 15, 11);
        g.setClip(11, 11, 218, 299);
        // Rows start at y 70 and step by the button height plus 19.
        int itemY = 70;

        int itemCount = pauseMenuItems.length;
        for (int i = 0; i < itemCount; i++) {
            int x;
            int width;
            int outerColor;
            int highlightColor;
            int shadowColor;
            int fillTop;
            int fillBottom;
            
            if (i == selectedIndex) {
                // The selected row slides from x -15 at step 0 through 3 at step 2, then stays at
                // 4 from step 4.
                if (transitionStep < 4) {
                    x = -15 + transitionStep * 9;
                } else {
                    x = 4;
                }

                width = 200;
                outerColor = 2427140;
                highlightColor = 16316664;
                shadowColor = 9382687;
                fillTop = 16753440;
                fillBottom = 11549212;

                // The cursor sits 19 pixels inside the 200-wide selected button, vertically
                // centred on it.
                cursorX = x + 200 - 19;
                cursorY = itemY + UiDraw.getHeight(60) / 2;
            } else {
                x = 13;
                width = 172;
                outerColor = 8944501;
                highlightColor = 11235421;
                shadowColor = 5646134;
                fillTop = 10569275;
                fillBottom = 7023422;
            }

            int height = UiDraw.getHeight(60);
            drawButton(g, outerColor, highlightColor, shadowColor, fillTop, fillBottom, x, itemY, width, height, 12, pauseMenuItems[i]);
            itemY += height + 19;
        }

        g.setClip(0, 0, 240, 320);
        // Both coordinates stay 0 unless some row matched selectedIndex, so the cursor is skipped
        // when no row is selected.
        if (cursorX * cursorY != 0) {
            UiDraw.drawSprite(39, cursorX, cursorY, 20);
        }

        GameUtils.drawButtons(true, false, g, 4);
    }

    /**
     * Draws the splash and both logo images at fixed spots; anchor 20 is Graphics.TOP |
     * Graphics.LEFT, so each value is a top-left corner.
     */
    private static void drawLogos(Graphics g) {
        g.drawImage(splashImage, 0, 0, 20);
        g.drawImage(logoLeft, 8, 9, 20);
        g.drawImage(logoRight, 29, 247, 20);
    }

    /**
     * Draws one flat button: horizontal edge lines and a gradient body, two UiDraw frames, and a
     * centred white label.
     */
    private static void drawButton(Graphics g, int outerColor, int highlightColor, int shadowColor, int fillTop, int fillBottom, int x, int y, int width, int height, int edgeWidth, String label) {
        g.setColor(outerColor);
        // The lines and the gradient stop 12 pixels short of width, leaving room for frame 61
        // drawn at x + width - 1.
        g.drawLine(x, y, x + width - 12, y);
        g.drawLine(x, y + height - 1, x + width - 12, y + height - 1);
        g.setColor(highlightColor);
        g.drawLine(x, y + 1, x + width - 12, y + 1);
        g.setColor(shadowColor);
        g.drawLine(x, y + height - 2, x + width - 12, y + height - 2);
        // The body starts 2 pixels down and is 4 pixels shorter, so the two lines at each edge
        // stay visible.
        UiPainter.drawGradientRect(g, fillTop, fillBottom, x, y + 2, width - 12, height - 4);
        // Frames 60 and 61 are passed the clip 11, 11, 218, 299, the panel interior the help,
        // about and pause screens also clip to.
        UiDraw.drawFrame(60, x, y, 0, 20, 11, 11, 218, 299);
        UiDraw.drawFrame(61, x + width - 1, y, 0, 24, 11, 11, 218, 299);
        // The label is centred on the button's full width, not on the shorter body, 4 pixels below
        // its top edge.
        UiPainter.drawText(label, x + width / 2, y + 4, 16777215, 4725760, 17, 1, g);
    }
}
