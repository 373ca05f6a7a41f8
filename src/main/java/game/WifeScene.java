/*
 * Runs the companion ("wife") screen. loadStage reads a stage resource, builds the tile map and
 * the four companion actors, and decides which companions are unlocked. After that, updateAndDraw
 * is called once per frame. The state field chooses between companion selection, an action menu,
 * paged dialogue, a quest list, a gift list and a bonus panel. Each frame first applies input for
 * the current state and then draws the panels for whatever state results. Gifts are taken from the
 * map view's inventory and turned into favor points by giftValue. addFavor raises a static favor
 * level from 0 to 2, which selects the dialogue line, the bonus text and the quests offered.
 */
package game;

import game.quest.Quest;
import game.quest.QuestManager;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance owns the scene's map, actors and menu cursors. Favor data, portraits and list
 * scroll offsets are static, so they outlive any one instance.
 */
public final class WifeScene {

    // ─── Constants ─────────────────────────────────────────────────────────────

    private static final int DISPLAY_WIDTH         = 240;
    /**
     * The backdrop panel at x 9, width 222, y 38, height 188 fits these sizes exactly. It leaves 9
     * px side bars (9 + 222 = 231 = 240 - 9) and ends at y 226, where the bottom mask bar starts.
     */
    private static final int DISPLAY_HEIGHT        = 320;

    /**
     * This sizes the favor arrays, the actor array and the portrait array. The actor sort and
     * reorder loops in initScene read all four slots, so the stage must yield four Actor objects.
     */
    private static final int MAX_ACTIVE_WIVES      = 4;

    // Frame color palette (used to render the UI border):
    // darkest → lightest
    private static final int COLOR_FRAME_OUTER     = 4856837;  // dark slate
    /**
     * The palette runs from darkest to lightest. drawBackdrop steps through it one entry per
     * nested rectangle.
     */
    private static final int COLOR_FRAME_MID       = 8944501;  // muted steel
    private static final int COLOR_FRAME_INNER     = 7622205;  // border teal
    private static final int COLOR_BACKDROP_INNER  = 2491649;  // deep navy
    private static final int COLOR_BACKDROP_CENTER = 15915407; // warm cream (text bg)

    // Sprite IDs
    private static final int SPRITE_MENU_ICON      = 0;
    private static final int SPRITE_SELECT_ARROW   = 39;   // highlighted row indicator
    private static final int SPRITE_BANNER         = 15;
    private static final int SPRITE_STAT_BG        = 2;

    // Input key masks
    private static final int KEYS_NEXT             = 4098;
    private static final int KEYS_PREV             = 65;
    private static final int KEYS_FIRE             = 786944;
    private static final int KEYS_BACK             = 131072;

    // ── Item types (for gift inventory filtering) ─────────────────────────────
    // type 6 = gift item
    private static final byte ITEM_TYPE_GIFT      = 6;

    /**
     * These are passed to UiPainter.drawPanel for the title bar, the quest detail panel and the
     * bottom frame. Unlike drawBackdrop's list, it leaves out the outermost color.
     */
    private static final int[] frameColors      = { COLOR_FRAME_MID, COLOR_FRAME_INNER, COLOR_BACKDROP_INNER, COLOR_BACKDROP_CENTER };

    // ── Wife tables ───────────────────────────────────────────────────────────
    // Wife display names
    private final String[] wifeNames = {
        "Zhang Ruoyan", "Song tu Mo", "Yapi tre em", "Li Shishi"
    };

    // Favorability level names (shown in gift-given dialogue box).
    private static final String[] FAVOR_LEVEL_NAMES = {
        "Binh thuong", "Tin tuong", "Dong"
    };

    // Favor points needed for each level, per wife.
    // Points accumulate and the level rises on reaching the next threshold (max level 2).
    private static final int[][] FAVOR_THRESHOLDS = {
        { 0, 1000,  5000, 10000, 15000 },    // wife 0
        { 0, 4000, 19000, 34000, 49000 },    // wife 1
        { 0, 4000, 19000, 34000, 49000 },    // wife 2
        { 0, 4000, 19000, 34000, 49000 },    // wife 3
    };

    /**
     * A level L wife moves to L + 1 once her accumulated points reach column L + 1 of her
     * threshold row. For example, wife 0 reaches level 1 at 1000 points and level 2 at 5000. The
     * level indexes the three dialogue lines, the three bonus names and the three level names.
     */
    public static int[] favorLevel  = new int[MAX_ACTIVE_WIVES];  // 0..2
    /**
     * Points are never reset. The gift result screen shows progress as points minus the current
     * level's base.
     */
    public static int[] favorPoints = new int[MAX_ACTIVE_WIVES];  // accumulated gift points

    // Dialogue lines per wife, indexed by favor level
    private final String[][] dialogues = {
        // Wife 0
        {
            "Chong, con hay ra di ngoai de chien dau ah can than",
            "Chong, viec cat giam cuoi cung van con dau don",
            "\u2026\u2026"
        },
        // Wife 1
        {
            "Cac co gai dang nhin cham cham vao ban!",
            "Va sau do nghieng nguoi qua truong hop nay, cac co gai ma ban da tot hon lich su!",
            "\u2026\u2026"

        },
        // Wife 2
        {
            "Han thuc pham Trung Quoc thuc su kho khan de lam ah!",
            "Akei tre em o day la nhung nguoi rat tot",
            "\u2026\u2026"
        },
        // Wife 3
        {
            "Day la Ditty du duong dau tien, co be nen dc nhu no",
            "Huyen luyen vien?",
            "\u2026\u2026"
        }
    };

    // Greeting shown on the gift screen, per wife
    private final String[] introLines = {
        "Vang, cac si quan lai dua tien ra",
        "Ai quan tam ban muc nay co the hong a?",
        "Hap dan, day la cho tre em Akei no?",
        "Oh, cac huan luyen vien cua co gai giong nhu doi tuong la dieu huu ich"
    };

    // STATE machine constants
    private static final int STATE_WIFE_SELECT  = 0;  // wife selector
    private static final int STATE_MAIN_MENU    = 1;  // main menu for selected wife
    private static final int STATE_DIALOGUE     = 2;  // show wife dialogue pages
    private static final int STATE_QUEST_LIST    = 3;  // quest list
    /**
     * The gaps between state values are not handled by either switch, so only these six values
     * lead anywhere.
     */
    private static final int STATE_GIFT_PICK    = 6;  // gift selection list
    /**
     * Entered when a dialogue is paged past its end. While this state lasts, every frame writes
     * the companion choice into Player2.
     */
    private static final int STATE_HAPPY        = 10; // shows the wife's current bonus

    // ── Quest acceptance wait ─────────────────────────────────────────────────
    private static final int QUEST_WAIT_FRAMES     = 100;  // frames waited before a chosen quest is accepted

    // Game reference
    private Graphics   graphics;
    /**
     * The camera is re-centred every frame in drawScene so that it drifts toward the selected
     * wife.
     */
    private Camera      view;                   // camera for scrolling the wife map

    // Map and objects
    private TileMap     background;
    private ObjectList  sprites;

    // UI state
    private int  state;
    /**
     * One more than the object record count in the stage header. mapData holds rowCount - 1
     * records of 11 bytes each.
     */
    private int  rowCount;

    // Wife map file id
    private byte stageIndex = -1;

    // Wife actors loaded from the stage
    private Actor[]  wives;
    /**
     * Incremented once per Actor found in the loaded objects, and used as the write index into
     * wives.
     */
    private byte        wifeCount        = 0;

    // ── Unlocked wives ────────────────────────────────────────────────────────
    private boolean[]  unlocked       = { true, false, false, false };
    /**
     * This is the modulus for cycling selectedWife and the upper bound of the visible wife list.
     */
    private byte        unlockedCount  = 0;

    // Currently selected wife index (cursor)
    private byte selectedWife    = 0;

    // Bonus description per wife and favor level
    private final String[][] bonusNames = {
        { "+5% Attack", "+10% Attack", "+15% Attack" },
        { "+2% Phong thu",  "+5% Phong thu", "+8% Phong thu"  },
        { "+10% Kinh nghiem",     "+20% Kinh nghiem",    "+40% Kinh nghiem"    },
        { "+5% Off po",        "+10% Po",        "+15% Po"        }
    };

    private byte actionCount    = 3;
    /**
     * Index into actionNames. Fire runs action 0 (dialogue), 1 (quests) or 2 (gifts).
     */
    private byte actionCursor   = 0;

    private String[] actionNames = { "Doi thoai", "Nhiem vu", "Qua tang" };

    // Dialogue paging
    private TextPager textPager;

    // Quest list cursor and size
    private byte questCursor       = 0;
    /**
     * Recomputed from quests.length by drawQuestList on every frame and used as the modulus for
     * questCursor. It is only read in browse mode, which is not entered when the list is empty.
     */
    private byte questCount        = 0;

    // Quest sub-state (0=browse, 1=confirm, 2=accepting, 3=no quests)
    private byte subState         = 0;

    // Gift pick state
    // 0=listing gifts, 1=no gifts, 2=given (wife's reply), 3=level result
    private byte giftState        = 0;
    // Scroll window for gift list (so cursor can scroll when > 3 items visible)
    private byte giftScrollBegin  = 0;
    /**
     * Exclusive end of the visible gift window [giftScrollBegin, giftScrollEnd), which is at most
     * three rows wide.
     */
    private byte giftScrollEnd    = 0;     // exclusive
    /**
     * Reset to 0 by buildGiftList and wraps around gifts.length when moved.
     */
    private byte giftCursor;               // selected gift list index

    // Frames waited before a chosen quest is accepted
    private short waitFrames;
    /**
     * In the accepting sub-state, the quest is accepted once waitFrames exceeds this limit, or
     * earlier on fire.
     */
    private byte  waitLimit       = QUEST_WAIT_FRAMES;

    // Loaded object arrays for the quest list sub-screen
    private Quest[]      quests;     // quests available to accept

    private Item[]      gifts;          // gift items in player's inventory
    /**
     * A local copy of inventory counts. It is decremented when a gift is given so that the list
     * shows the new count without rebuilding. An entry at 0 stays listed, greyed, and fire on it
     * does nothing.
     */
    private int[]       giftCounts;     // count of each gift item

    // ── Raw map data (for loading actors from map objects layer) ─────────────
    private byte[] mapData;

    // ─── Wife portrait images (one per active wife) ───────────────────────────
    private static Image[] wifeImages;

    // Scroll offsets of the wife list and the quest list
    private static byte ctrlFlag         = 0;
    /**
     * Scroll offsets: ctrlFlag is the first visible wife row and offset the first visible quest
     * row. Being static, both keep their value between visits.
     */
    private static byte offset = 0;

    /**
     * loadStage must run before the first updateAndDraw, because it creates the map, the sprite
     * list and the wives array that every frame uses.
     */
    WifeScene(Graphics graphics, Camera camera) {
        this.graphics = graphics;
        this.view       = camera;
    }

    // ─── Loading ──────────────────────────────────────────────────────────────

    /**
     * Loads the stage, sets up the scene and the wife portrait images.
     */
    final void loadStage() {

        // Layout: a leading short, the header read by readStageHeader, a byte count of six-short
        // object entries, which are all skipped.
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/Stage0.stage"));
        try {
            // This leading short is read and discarded.
            in.readShort();

            // Read map header
            readStageHeader(in);

            // Skip object entries (six shorts each)
            byte objCount = in.readByte();
            // These object entries are only consumed to keep the stream position consistent. Their
            // values are not kept.
            for (int i = 0; i < objCount; i++) {
                in.readShort();   in.readShort();
                in.readShort();   in.readShort();
                in.readShort();   in.readShort();
            }
        } catch (Exception e) {
            // Read errors are only printed. The stream is still closed in finally.
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Scene setup runs whether or not the stream was read fully. It uses stageIndex, rowCount
        // and mapData as left by the header read.
        initScene();
        // Load wife portraits so the scene can draw the selected wife's art
        if (wifeImages == null) {
            // Portraits are copied once from MainMenuScreen into the static array, in wife index
            // order. Later loads reuse them.
            wifeImages = new Image[MAX_ACTIVE_WIVES];
            wifeImages[0]  = MainMenuScreen.portraitImages[1];  // zhangruoyan
            wifeImages[1]  = MainMenuScreen.portraitImages[2];  // songtumo
            wifeImages[2]  = MainMenuScreen.portraitImages[4];  // yapi
            wifeImages[3]  = MainMenuScreen.portraitImages[3];  // li shishi
        }

    }

    /**
     * Reads the map id and the object record count, then copies the raw 11-byte object records
     * into mapData for ActorLoader. Four trailing shorts are skipped.
     */
    private void readStageHeader(DataInputStream in) throws IOException {
        stageIndex = in.readByte();
        // rowCount is stored one higher than the byte. A stored 4 means 4 records and a mapData of
        // 44 bytes.
        rowCount     = in.readByte() + 1;

        // Object records, 11 bytes each
        mapData = new byte[(rowCount - 1) * 11];
        // readFully throws IOException if the resource ends early, which loadStage catches and
        // prints.
        in.readFully(mapData);

        // Skip four shorts
        for (int i = 0; i < 4; i++) {
            in.readShort();
        }
    }

    // ─── Initialise Scene Maps Objects ─────────────────────────────────────────────────────────

    private void initScene() {
        // 1. Build tile map
        background = new TileMap(graphics, view);

        // Loads the tile map chosen by the header's map id.
        background.loadMap(stageIndex, 1);

        // 2. Create object lists
        sprites = new ObjectList(rowCount, 5);
        new ObjectList();      // unused
        // Every load starts at wife selection.
        state      = STATE_WIFE_SELECT;
        new ObjectList(10, 5);

        // 3. Set camera map size
        view.mapWidth  = background.mapWidth  * Fonts.cellSize;
        // The camera's map bounds in pixels are the tile counts scaled by Fonts.cellSize and
        // Fonts.cellPad.
        view.mapHeight = background.mapHeight * Fonts.cellPad;

        // 4. Load wife actors from the map objects layer
        wives = new Actor[MAX_ACTIVE_WIVES];
        // All loaded objects go into the sprite list so that drawScene ticks them. Only Actor
        // instances become wives.
        GameObject[] loadedActors = ActorLoader.loadActors(mapData, rowCount - 1, false);
        sprites.addAll(loadedActors);
        for (int i = 0; i < loadedActors.length; i++) {
            if (loadedActors[i] instanceof Actor) {
                wives[wifeCount++] = (Actor) loadedActors[i];
            }
        }

        // Sort by kindId, then reorder for display
        final Actor[] sorted = new Actor[wives.length];
        // The sort works on a copy and then writes back into wives in display order.
        System.arraycopy(wives, 0, sorted, 0, wives.length);
        // An exchange sort in ascending kindId. Each slot i is swapped with any later slot holding
        // a smaller kindId, so slot i ends with the smallest remaining value.
        for(int i =0; i<MAX_ACTIVE_WIVES;i++){
            for(int j=i;j<MAX_ACTIVE_WIVES;j++){
                if(sorted[i].kindId > sorted[j].kindId){
                    Actor temp  = sorted[i];
                    sorted[i]   = sorted[j];
                    sorted[j]   = temp;
                }

            }

        }
        for(int i=0;i<MAX_ACTIVE_WIVES;i++){
            // Maps display slot i to sorted index (3 - i/2 - (2*(i%2) - 1)) % 4. Traced: i = 0
            // gives 4 % 4 = 0, i = 1 gives 2, i = 2 gives 3, i = 3 gives 1. So wives becomes
            // sorted[0], sorted[2], sorted[3], sorted[1]. This order must match wifeNames,
            // dialogues and wifeImages.
            wives[i]    = sorted[(MAX_ACTIVE_WIVES-1 - (i/2) -   ((i%2<<1)-1))  %MAX_ACTIVE_WIVES];

        }


        // 5. Setup main menu
        actionCount      = (byte) actionNames.length;
        // The action count comes from actionNames, so adding a name extends the menu cycle.
        actionCursor     = 0;

        // Only slot 0 is unlocked by the field initializer. unlockedCount counts the conditions
        // met below.
        unlockedCount    = 0;
        // maxUnlocked above 1 unlocks slot 0, above 4 unlocks slot 1 and above 6 unlocks slot 2.
        // bonusUnlocked alone unlocks slot 3.
        if (MapMenu.maxUnlocked > 1) { this.unlocked[0] = true; unlockedCount++; }
        if (MapMenu.bonusUnlocked)     { this.unlocked[3] = true; unlockedCount++; System.out.println("lishishi pop"); }
        if (MapMenu.maxUnlocked > 4) { this.unlocked[1] = true; unlockedCount++; }
        if (MapMenu.maxUnlocked > 6) { this.unlocked[2] = true; unlockedCount++; }

        // 6. Switch scene mode
        GameCanvas.setScene((byte) 6);
    }

    // ─── Update Scene ─────────────────────────────────────────────
    final void  updateAndDraw(int dt)  {
        // ── Update ──────────────────────────────────────────────────────────
        graphics.setFont(Fonts.smallFont);
        // Input for the current state is handled first, then the frame is drawn from the resulting
        // state, so a transition shows on the same frame.
        switch (state) {

            case STATE_WIFE_SELECT: {
                
                if (GameCanvas.isPressed(KEYS_NEXT)) {
                    // Wraps forward. With 3 unlocked, 2 becomes (2 + 1) % 3 = 0.
                    selectedWife = (byte)((selectedWife + 1) % unlockedCount);

                }else if(GameCanvas.isPressed(KEYS_PREV)) {

                    // Adding unlockedCount before subtracting keeps the value non-negative. With 3
                    // unlocked, 0 becomes (0 + 3 - 1) % 3 = 2.
                    selectedWife = (byte)((selectedWife + unlockedCount - 1) % unlockedCount);

                }else if (GameCanvas.isPressed(KEYS_FIRE)) {
                    // Enter main menu
                    state        = STATE_MAIN_MENU;
                    
                    actionCursor = 0;

                }else if (GameCanvas.isPressed(KEYS_BACK)){
                     // Back leaves this screen through the canvas scene switch.
                     GameCanvas.setScene((byte) 15);
                }
                break;
            }
            case STATE_MAIN_MENU: {
                
                if (GameCanvas.isPressed(KEYS_NEXT)) {
                    // The same wrap-around as the wife cursor, over the three actions.
                    actionCursor = (byte)((actionCursor + 1) % actionCount);

                }else if(GameCanvas.isPressed(KEYS_PREV)) {

                    actionCursor = (byte)((actionCursor + actionCount - 1) % actionCount);

                }else if (GameCanvas.isPressed(KEYS_FIRE)) {
                    // Run the chosen action
                    switch (actionCursor)
                        {
                        // The dialogue line is picked by the wife's current favor level, which
                        // ranges 0 to 2, matching the three lines per wife.
                        case 0: {
                            // Show intro dialogue for this wife at current level
                            state = STATE_DIALOGUE;

                            // Build dialogue string with name coloring
                            String intro = dialogues[selectedWife][favorLevel[selectedWife]];
                            StringBuffer sb = new StringBuffer();
                            // Composed as a color tag and the name, a second tag with a full-width
                            // colon, then the dialogue line.
                            sb.append("\\cE541FD").append(wifeNames[selectedWife]);
                            sb.append("\\c").append("fff3bb").append("\uff1a");
                            sb.append(intro);
                            textPager = new TextPager(sb.toString(), (byte) -1, (byte) 0);
                            // The layout width of 204 matches the width used by drawWrappedText at
                            // x 18, so pages break where the text is drawn.
                            textPager.layout(graphics.getFont(), 204, 56);
                            break;
                        }
                        case 1:
                            // Quest list
                            subState   = 0;
                            waitFrames = 0;
                            questCursor = 0;

                            // Offered quests depend on both the selected wife and her favor level.
                            // The cursor and wait counter are reset first.
                            quests = QuestManager.getAvailableQuests(selectedWife, (byte) favorLevel[selectedWife]);
                            System.out.println("selectedwife="+selectedWife);
                            // An empty list goes straight to the notice sub-state, so browse mode
                            // never takes a modulus of zero.
                            if (quests.length == 0) {
                                subState = 3;   // nothing to do
                            }
                            state = STATE_QUEST_LIST;
                            break;
                        case 2:
                            // Give gift — build gift list from inventory
                            state     = STATE_GIFT_PICK;
                            giftState = 0;
                            // buildGiftList may switch giftState to 1 when no gift items exist,
                            // overriding the 0 set just before.
                            buildGiftList();
                            break;

                        }

                }else if (GameCanvas.isPressed(KEYS_BACK)) {
                    // Back to wife select
                    state     = STATE_WIFE_SELECT;
                }
                break;
            }

        case STATE_DIALOGUE: {
                // Fire or next turns the page. Once the pager is at its end, the same key opens
                // the bonus panel instead.
                if (GameCanvas.isPressed(KEYS_FIRE) ||
                        GameCanvas.isPressed(KEYS_NEXT)) {
                    System.out.println("key pressed");
                    if (!textPager.isAtEnd()) {
                        System.out.println("paging down");
                        textPager.scrollDown();
                    } else {
                        // End of dialogue — show the wife's bonus
                        state = STATE_HAPPY;
                    }
                } else if (GameCanvas.isPressed(KEYS_BACK)) {
                    // Back from dialogue returns to the action menu without showing the bonus.
                    state = STATE_MAIN_MENU;
                }
                break;
            }

            case STATE_QUEST_LIST: {
                switch (subState) {
                    case 0:
                        if (GameCanvas.isPressed(KEYS_NEXT)) {
                            // questCount was set by drawQuestList on an earlier frame's render,
                            // since rendering runs after input on every frame.
                            questCursor = (byte)((questCursor + 1) % questCount);

                        }else if(GameCanvas.isPressed(KEYS_PREV)) {

                            questCursor = (byte)((questCursor + questCount - 1) % questCount);

                        }else if (GameCanvas.isPressed(KEYS_FIRE)) {
                            // Fire in browse mode opens the quest detail panel for confirmation,
                            // and back returns to browse.
                            subState = 1;

                        }else if (GameCanvas.isPressed(KEYS_BACK)) {
                            state = STATE_MAIN_MENU;
                        }
                        break;
                    case 1:
                        if (GameCanvas.isPressed(KEYS_FIRE)) {
                            subState = 2;
                        } else if (GameCanvas.isPressed(KEYS_BACK)) {
                            subState = 0;
                        }
                        break;
                    case 2:
                        // Accept after the wait or on fire
                        if (!GameCanvas.isPressed(KEYS_FIRE) && waitFrames <= waitLimit) {
                            // Counts frames while waitFrames is 0 to 100, which is 101 frames,
                            // then accepts on the next frame. Fire skips the wait at once.
                            waitFrames++;
                            break;
                        }
                        // Accepts the quest under the cursor and returns to the action menu.
                        QuestManager.acceptQuest(quests[questCursor]);
                        subState = 0;
                        state    = STATE_MAIN_MENU;
                        break;
                    case 3:
                        if (GameCanvas.isPressed(KEYS_FIRE)) {
                            state = STATE_MAIN_MENU;
                        }
                        break;
                }
                break;
            }

            case STATE_GIFT_PICK: {
                if (giftState == 0) {
                    // Back is checked before movement and fire, so it wins if several keys are
                    // down.
                    if (GameCanvas.isPressed(KEYS_BACK)) {
                        state = STATE_MAIN_MENU;
                    } else if (giftScrollBegin < 0) {
                        break;
                    }
                     else if (GameCanvas.isPressed(KEYS_NEXT)) {

                        // Move gift cursor forward/backward
                        // adjust scroll window so cursor is always visible
                        if (gifts.length > 0)
                            giftCursor = (byte)((giftCursor + 1) % gifts.length);
                    } else if (GameCanvas.isPressed(KEYS_PREV)) {
                        if (gifts.length > 0)
                            giftCursor = (byte)((giftCursor + gifts.length - 1) % gifts.length);
                    } else if (GameCanvas.isPressed(KEYS_FIRE)) {
                        // Give the selected gift
                        if (giftCounts[giftCursor] > 0) {
                            // Giving a gift moves to the reply page. It removes one unit from both
                            // the local count and the inventory, then adds the gift's favor points
                            // to the selected wife.
                            giftState = 2;
                            // Remove from inventory (one unit)
                            giftCounts[giftCursor]--;
                            GameCanvas.mapView.inventory.remove(gifts[giftCursor]);
                            // The points are computed from the item held in the list, which stays
                            // in gifts even after the removal.
                            int pts = giftValue(gifts[giftCursor]);
                            addFavor(selectedWife, pts);

                        }
                    }

                    // Update scroll window after cursor moves

                    System.out.println("m_selectedGift="+giftCursor+" m_giftScrollBegin="+giftScrollBegin+" m_giftScrollEnd="+giftScrollEnd);
                    // Keeps the cursor inside a three-row window. With 5 gifts and window [0,3),
                    // moving to 3 sets end 4 and begin max(0, 1) = 1. Wrapping from 4 back to 0
                    // sets begin 0 and end min(3, 5) = 3.
                    if (giftCursor < giftScrollBegin) {
                        giftScrollBegin = giftCursor;
                        giftScrollEnd       = (byte)Math.min(giftScrollBegin + 3, gifts.length);
                    } else if (giftCursor >= giftScrollEnd) {
                        giftScrollEnd = (byte) (giftCursor + 1);
                        giftScrollBegin = (byte)Math.max(0, giftScrollEnd - 3);
                    }

                } else if (giftState == 1) {
                    // No gifts notice
                    if (GameCanvas.isPressed(KEYS_FIRE)) {
                        state = STATE_MAIN_MENU;
                    }
                } else if (giftState == 2) {
                    // Show wife reception text, then the level result
                    if (GameCanvas.isPressed(KEYS_FIRE) ||
                        GameCanvas.isPressed(KEYS_NEXT)) {
                        // The reply page is shown once, and the next key moves to the level
                        // result.
                        giftState = 3;    // proceed to level result screen
                    }
                } else if (giftState == 3) {
                    // Show level result; fire returns to the gift list
                    if (GameCanvas.isPressed(KEYS_FIRE)) {
                        // Fire from the result returns to the gift list with the cursor and window
                        // unchanged.
                        giftState = 0;

                    }
                }
                break;
            }

            // The companion choice is written every frame this panel is shown. Fire returns to the
            // action menu.
            case STATE_HAPPY:{
                // Record the selected wife and her level
                Player2.companionType  = selectedWife;
                // Stored one higher than the favor level, so the values range from 1 to 3.
                Player2.companionLevel = (byte)(favorLevel[selectedWife] + 1);
                if (GameCanvas.isPressed(KEYS_FIRE)){
                    state = STATE_MAIN_MENU;
                }
                break;
            }

        }

        // ── Render ──────────────────────────────────────────────────────────

        // 1. Clear / background map (shared render code)
        drawScene();

        // 2. Thin UI borders
        graphics.setColor(COLOR_FRAME_OUTER);
        // Four bars mask the map outside the central panel: the top 38 px, everything from y 226
        // down, and 9 px on each side.
        graphics.fillRect(0, 0,   DISPLAY_WIDTH, 38);
        graphics.fillRect(0, 226,DISPLAY_WIDTH, 470);
        graphics.fillRect(0, 0,   9,   DISPLAY_HEIGHT);
        graphics.fillRect(DISPLAY_WIDTH - 9, 0, 9, DISPLAY_HEIGHT);

        // 3. State-specific panels
        switch (state) {

            // Each state draws its own panels over the masked map.
            case STATE_WIFE_SELECT:
                drawWifeList();
                break;

            case STATE_MAIN_MENU: {
                drawActionList();
                break;
            }
            case STATE_DIALOGUE: {
                drawTitle("Chon ban gai");
                drawBackdrop();
                drawFrame();
                // Only the current page is drawn, from scrollOffset through scrollOffset plus
                // linesPerPage, at the same width the pager was laid out with.
                GameUtils.drawWrappedText(graphics, Fonts.smallFont, textPager.text, 18, 245, 204,
                    textPager.scrollOffset, textPager.scrollOffset + textPager.linesPerPage);
                drawFooter(false, true);
                break;
            }

            case STATE_QUEST_LIST: {
                drawQuestList();
                break;
            }

            case STATE_GIFT_PICK: {
                drawGiftList();
                break;
            }

            case STATE_HAPPY: {
                // The bonus box is drawn over the action list and shows the bonus for the wife's
                // current level.
                drawActionList();

                // Show the bonus of the wife's current level
                String[] temp = {"Viec nang cao nguoi ban gai tro thanh:", bonusNames[selectedWife][favorLevel[selectedWife]]} ;

                GameUtils.drawMenuBox(graphics, temp, true, false);
                break;
            }

        }
    }

    // ─── Render Scene ────────────────────────────────────────────────────────

    /**
     * Draw Scene Maps Objects
     */
    private void  drawScene()  {

        // Every sprite is updated and ticked each frame, including locked wives.
        for (int i = 0; i < sprites.size(); i++) {
            ((GameObject) sprites.get(i)).updateView();
            ((GameObject) sprites.get(i)).tick();
        }

        // Starts from the camera's current target and steps it toward the selected wife.
        int tx = view.targetX, ty = view.targetY;

        // Move camera toward the selected wife


        short tox = wives[selectedWife].x;
        short toy = wives[selectedWife].y;
        // Each axis moves at most 10 px per frame without overshooting. From 100 toward 125 the
        // target goes 110, 120, 125.
        if( tx < tox)tx = Math.min(tx+10,tox);
        if( tx > tox)tx = Math.max(tx-10,tox);
        if( ty < toy)ty = Math.min(ty+10,toy);
        if( ty > toy)ty = Math.max(ty-10,toy);
        view.centerOn(tx,ty);

        // Scroll and draw the tile map
        UiPainter.fillScreen(graphics, 0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT, 0);
        // The screen is cleared to color 0 before the map is redrawn, then the clip is reset to
        // the full display for the UI.
        background.refresh();
        graphics.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);

        for (int i = 0; i < wives.length; i++) {


            // Only unlocked wives get screen positions updated.
            if(unlocked[i]){
                wives[i].updateScreenPos();

            }

        }

    }


    // ── Gift system ───────────────────────────────────────────────────────────

    /**
     * Adds favor points to a wife and raises her level at each threshold reached.
     */
    public static void addFavor(int wife, int points) {
        // At level 2 nothing is added, so points stop growing.
        if (favorLevel[wife] >= 2) return;   // already max level
        favorPoints[wife] += points;
        // Check level-up against next threshold
        while (favorLevel[wife] < 2 &&
               favorPoints[wife] >= FAVOR_THRESHOLDS[wife][favorLevel[wife] + 1]) {
            // The loop can raise several levels in one call. For wife 1 at level 0 with 3900
            // points, adding 500 gives 4400, which is at least 4000, so she reaches level 1. The
            // next threshold of 19000 is not met.
            favorLevel[wife]++;
        }
    }



    /**
     * Rebuilds the gift list, counts and scroll window from the inventory every time the gift
     * action is chosen. It also prepares the reply text shown after a gift.
     */
    private void buildGiftList() {
        waitFrames = 0;

        // Scan inventory for type-6 gift items
        ItemBag inv = GameCanvas.mapView.inventory;
        ObjectList found = new ObjectList();
        // Only items whose type is the gift type are kept, in inventory order.
        for (int i = 0; i < inv.size; i++) {
            if (inv.items[i].type == ITEM_TYPE_GIFT) found.add(inv.items[i]);
        }
        Item[] foundGifts    = new Item[found.size()];
        for (int i = 0; i < found.size(); i++) {
            foundGifts[i] = (Item)found.get(i);
        }
        gifts         = foundGifts;

        // With no gifts, the notice state is set and the counts, window and text are left as
        // before.
        if (gifts.length == 0) {
            giftState = 1;
            return;
        }
        // Build counts array
        giftCounts = new int[gifts.length];
        for (int i = 0; i < gifts.length; i++) {
            // Counts come from the inventory's countOf for each listed item.
            giftCounts[i] = GameCanvas.mapView.inventory.countOf(gifts[i]);
        }

        giftScrollBegin   = 0;
        // The window starts at the top, three rows or fewer if there are fewer gifts.
        giftScrollEnd     = (byte)Math.min(3, gifts.length);
        giftCursor        = 0;

        String intro = introLines[selectedWife];
        StringBuffer sb = new StringBuffer();
        sb.append("\\cE541FD").append(wifeNames[selectedWife]);
        sb.append("\\cFFFFFF\uff1a");
        sb.append(intro);
        // The reply page after giving a gift draws this pager, built from the wife's greeting
        // line.
        textPager = new TextPager(sb.toString(), (byte) -1, (byte) 0);
        textPager.layout(graphics.getFont(), 204, 56);
    }


    // ── Draw helpers ──────────────────────────────────────────────────────────

    private void drawWifeList() {
        drawTitle("Chon ban gai");
        drawBackdrop();
        drawFrame();
        // Buttons
        int[] clrs;
        int x = 57;
        int y = 238;

        int qx=0,qy=0;

        // At most three rows are drawn, at 25 px steps from y 238.
        int visibleCount = Math.min(unlockedCount, 3);

        byte selectedIdx = selectedWife;
        // Scrolls just enough to keep the cursor visible. With 3 visible, ctrlFlag 0 and cursor 3:
        // 3 - 0 > 2, so ctrlFlag becomes 1 and rows 1 to 3 show.
        if( selectedIdx - ctrlFlag >visibleCount -1){
            ctrlFlag = (byte)(selectedIdx -visibleCount +1);
        }else if(ctrlFlag > selectedIdx){
            ctrlFlag = selectedIdx;
        }

        for (int i = ctrlFlag; i < ctrlFlag + visibleCount; i++) {
            // Locked slots are skipped without advancing y, so they take no row.
            if(!unlocked[i]){

                System.out.println("wife cursor is: "+i);
                System.out.println("wife count is: "+unlockedCount);
                continue;
            }
            if (i == selectedIdx) {
                clrs = new int[] { UI_BORDER_BASE, UI_BORDER_HI };
                qx = 172;
                qy= y+11;
            }
            else clrs = new int[] { UI_BORDER_BASE, UI_BORDER_LO };
            drawButton(x, y, 126, 22, clrs, 16774075, wifeNames[i]);
            y += 25;
        }
        // The arrow appears only if the selected row was among the drawn rows. Otherwise qx stays
        // 0 and the product is 0.
        if(qx*qy!=0){
            UiDraw.drawSprite(SPRITE_SELECT_ARROW, qx,qy,20);
        }

        // The footer icon is only drawn when more rows exist than fit.
        if(unlockedCount > 3){

            drawFooter(true, true);

        }
        GameUtils.drawButtons(true, true, graphics,4);

    }

    private void drawQuestList() {
        drawTitle("Chon cong tac");
        // Browse mode draws the portrait backdrop, the empty state adds a notice box, and confirm
        // or accepting draws the selected quest's name and description in a full panel.
        if(subState==0){
            drawBackdrop();
        }else if (subState == 3) {
            drawBackdrop();
            String[] line = { "Ko co cong viec co the truy cap ngay bay gio" };
            GameUtils.drawMenuBox(graphics, line, true, false);

        }else{
            // The panel covers the same area as the backdrop, 9, 38, 222 by 188.
            UiPainter.drawPanel(graphics, 9, 38, 222, 188, frameColors, 3, 2, 6);
            UiPainter.drawText(quests[questCursor].name,120,46, 16774075, COLOR_BACKDROP_INNER, 17, 1, graphics);
            String desc = quests[questCursor].getDescriptionText();
            GameUtils.drawWrappedText(graphics, graphics.getFont(), desc, 19, 70, 202);
            UiDraw.drawTile(SPRITE_BANNER,11,40,3,20);
            UiDraw.drawTile(SPRITE_BANNER,229,224,0,40);
            if(subState == 2){
                String[] temp = {"Nhiem vu"} ;

                GameUtils.drawMenuBox(graphics, temp, true, false);

            } // Action prompt (shown when confirmed)

        }
        drawFrame();
        int[] clrs;
        int x = 57;
        int y = 238;

        int qx=0,qy=0;
        // Refreshing the count here keeps the input modulus in step with the current list.
        questCount = (byte)quests.length;

        int visibleCount = Math.min(questCount, 3);


        byte selectedIdx = questCursor;
        // The same scrolling rule as the wife list, using the static quest offset.
        if( selectedIdx - offset >visibleCount -1){
            offset = (byte)(selectedIdx -visibleCount +1);
        }else if(offset > selectedIdx){
            offset = selectedIdx;
        }

        for (int i = offset; i < offset + visibleCount; i++) {
            if (i == selectedIdx) {
                clrs = new int[] { UI_BORDER_BASE, UI_BORDER_HI };
                qx = 172;
                qy= y+11;
            }
            else clrs = new int[] { UI_BORDER_BASE, UI_BORDER_LO };
            drawButton(x, y, 126, 22, clrs, 16774075, quests[i].name);
            y += 25;
        }
        if(qx*qy!=0){
            UiDraw.drawSprite(SPRITE_SELECT_ARROW, qx,qy,20);
        }

        if(questCount > 3){

            drawFooter(true, true);

        }
        GameUtils.drawButtons(true, true, graphics,4);

    }

    /**
     * Draws all three actions with no scrolling. The cursor row gets the highlight gradient and
     * the arrow.
     */
    private void drawActionList() {
        drawTitle("Chon hanh dong");
        drawBackdrop();
        drawFrame();
        // Buttons
        int[] clrs;
        int x = 57;
        int y = 238;

        int qx=0,qy=0;
        int visibleCount = Math.min(actionNames.length, 3);

        byte selectedIdx = actionCursor;
        // The loop bound is capped at three, which matches the three action names.
        for (int i = 0; i < visibleCount; i++) {
            if (i == selectedIdx) {
                clrs = new int[] { UI_BORDER_BASE, UI_BORDER_HI };
                qx = 172;
                qy= y+11;
            }
            else clrs = new int[] { UI_BORDER_BASE, UI_BORDER_LO };
            drawButton(x, y, 126, 22, clrs, 16774075, actionNames[i]);
            y += 25;
        }
        if(qx*qy!=0){
            UiDraw.drawSprite(SPRITE_SELECT_ARROW, qx,qy,20);
        }
        GameUtils.drawButtons(true, true, graphics,4);
    }

    private void drawTitle(String text) {
        // The title bar is a panel at the top with the text centred at x 120.
        UiPainter.drawPanel(graphics, 9, 3, 222, 32, frameColors, 3, 2, 9);
        UiPainter.drawText(text,120,11, 16774075, COLOR_BACKDROP_INNER, 17, 1, graphics);

    }

    private void drawFrame() {

        // The bottom frame spans from y 229 to 317, behind the row buttons.
        UiPainter.drawPanel(graphics, 9, 229, 222, 88, frameColors, 3, 2, 0);

    }

    /**
     * The up icon is optional. The bottom tile is always drawn.
     */
    private static void drawFooter(boolean showUpIcon, boolean showDownIcon) {

        if (showUpIcon) {

            UiDraw.drawSprite(SPRITE_MENU_ICON,120,226, 17);
        }
        UiDraw.drawTile(SPRITE_MENU_ICON,120,320, 3,21+12);

    }

    /**
     * Draws four nested rectangles, each inset 1 px and 2 px smaller. It then draws corner tiles
     * and the selected wife's portrait.
     */
    private void drawBackdrop() {
        // Frame border
        int[] r_color   = {COLOR_FRAME_OUTER, COLOR_FRAME_MID, COLOR_FRAME_INNER, COLOR_BACKDROP_INNER, COLOR_BACKDROP_CENTER};
        int x_offset    = 9;
        int y_offset    = 38;
        int rWidth        = 222;
        int rHeight       = 188;
        // Pass i uses palette entry i for the edges and entry i - 1 for the four corner pixels.
        // The rectangle shrinks from 222 by 188 to 216 by 182 over the four passes.
        for(int i =1;i<5;i++) {
            this.graphics.setColor(r_color[i]);
            this.graphics.drawRect(x_offset, y_offset, rWidth, rHeight);
            this.graphics.setColor(r_color[i-1]);
            // A line from a point to itself marks a single corner pixel.
            this.graphics.drawLine(x_offset,y_offset,x_offset,y_offset);
            this.graphics.drawLine(x_offset+rWidth,y_offset,x_offset+rWidth,y_offset);
            this.graphics.drawLine(x_offset,y_offset+rHeight,x_offset,y_offset+rHeight);
            this.graphics.drawLine(x_offset+rWidth,y_offset+rHeight,x_offset +rWidth,y_offset+rHeight);
            x_offset++;
            y_offset++;
            rWidth  -=2;
            rHeight -=2;
        }

        UiDraw.drawTile(SPRITE_BANNER,11,40,3,20);
        UiDraw.drawTile(SPRITE_BANNER,229,224,0,40);
        UiDraw.drawTile(SPRITE_STAT_BG,11,224,0,36);
        UiDraw.drawTile(SPRITE_STAT_BG,229,40,0,24);

        // Anchor 36 is BOTTOM|LEFT, so the portrait's bottom-left corner sits at 19, 224, just
        // above the bottom bar.
        this.graphics.drawImage(wifeImages[selectedWife], 19,224,36);
    }

    private void drawGiftList() {
        drawTitle("Chon Qua tang");
        drawBackdrop();
        drawFrame();
        // The empty notice is drawn over the action list, since fire in this state returns to the
        // menu.
        if (giftState == 1) {
            drawActionList();
            String[] lines = {"Ban ko co qua!"};
            GameUtils.drawMenuBox(graphics, lines, true, false);

        }else if(giftState==0 || giftState==3){

            {
                int[] clrs;
                int x = 40;
                int y = 238;

                System.out.println("m_giftScrollBegin=" + giftScrollBegin + " m_giftScrollEnd=" + giftScrollEnd);
                // Only rows inside the scroll window are drawn, with the cursor row highlighted.
                for (int i = giftScrollBegin; i < giftScrollEnd; i++) {
                    if (i == giftCursor) {
                        clrs = new int[]{UI_BORDER_BASE, UI_BORDER_HI};
                    } else clrs = new int[]{UI_BORDER_BASE, UI_BORDER_LO};
                    int color;
                    // Items in stock are colored by their level via MainMenuScreen.getColor. Items
                    // with a count of 0 are greyed.
                    if (giftCounts[i] > 0) {
                        color = MainMenuScreen.getColor(gifts[i].level) ;
                    } else {
                        color = 8947848 ;
                    }
                    drawButton(x, y, 160, 22, clrs, color, "");
                    graphics.setColor(color);
                    graphics.drawString(gifts[i].getName(),50,y+3,20);
                    // Anchor 24 is TOP|RIGHT, so counts are right-aligned at x 190 inside the 160
                    // px button starting at x 40.
                    graphics.drawString("" + giftCounts[i], 190, y+3, 24);
                    y += 25;
                }

                GameUtils.drawButtons(true, true, graphics, 4);
                if (gifts.length > 3) drawFooter(true, true);
            }

        } else if (giftState == 2) { // Wife's reply to the gift


            // The reply shows three lines starting at the pager's scroll offset.
            GameUtils.drawWrappedText(graphics, Fonts.smallFont, textPager.text, 18, 245, 204,
                    textPager.scrollOffset, textPager.scrollOffset + 3);
            UiDraw.drawTile(SPRITE_MENU_ICON,120,320,3,33);
            drawFooter(false, true);

        }
        // The result box is drawn over the gift list, which state 3 also draws.
        if(giftState==3){
            final String label;
            if(favorLevel[selectedWife]<2) {
                    // Shows the level name, then progress within the level. For wife 0 at level 1
                    // with 2300 points, that is the name then 1300/4000, from 2300 - 1000 and 5000
                    // - 1000. At level 2 only the name is shown.
                    label = (FAVOR_LEVEL_NAMES[favorLevel[selectedWife]]+
                    (favorPoints[selectedWife] - FAVOR_THRESHOLDS[selectedWife][favorLevel[selectedWife]] )+
                    "/"+(FAVOR_THRESHOLDS[selectedWife][favorLevel[selectedWife] + 1] - FAVOR_THRESHOLDS[selectedWife][favorLevel[selectedWife]]));
            }else{
                label = (FAVOR_LEVEL_NAMES[favorLevel[selectedWife]]);
            }
            String[] temp = {"Cap thanh cong",
                "Va"+wifeNames[selectedWife]+"Cac favorability tang", label} ;
            GameUtils.drawMenuBox(graphics, temp, true, false);
            drawFooter(false, true);
        }
    }


    /**
     * These are gradient pairs for list rows. The cursor row pairs the base with the light color,
     * and other rows use the darker one.
     */
    private static final int UI_BORDER_BASE = 5516828;   // dark slate
    private static final int UI_BORDER_HI   = 15040308;  // light cream (cursor row bg)
    private static final int UI_BORDER_LO   = 9067332;

    /**
     * Fills a rounded gradient from the two colors and draws the text with anchor 17 (TOP|HCENTER)
     * at the button's horizontal centre, 3 px below its top.
     */
    private void drawButton(int x, int y,int width, int height, int[]fclr, int tclr, String text) {
        UiPainter.fillRoundedGradient(graphics, x, y,width,22, fclr, 4,4);
        graphics.setColor(tclr);
        graphics.drawString(text,x+width/2,y+3,17);

    }

    // ── Gift favor points per gift item ───────────────────────────────────────

    static int giftValue(Item item) {
        // Base points are rating * 5 + 100, scaled by 1.1 to 1.4 for levels 1 to 4 with integer
        // division. Rating 20 at level 2 gives 200 * 12 / 10 = 240, and rating 3 at level 1 gives
        // 1265 / 10 = 126. Other levels keep the base value.
        int fPoint =  item.rating*5 + 100;
        if(item.level ==1){
            fPoint = fPoint * 11 / 10;
        }else if(item.level==2){
            fPoint = fPoint * 12 / 10;
        }else if(item.level ==3){
            fPoint = fPoint * 13 / 10;

        }else if(item.level ==4){
            fPoint = fPoint * 14 / 10;
        }
        return fPoint;
    }

}
