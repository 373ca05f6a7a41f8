/*
 * Runs one scene of a stage. loadFromStream reads the scene header: map id, packed actor records,
 * four neighbor links, their edge ranges and gate quest ids. loadMap builds the tile map, actor
 * lists and monster and missile arrays from that header, and unload releases them and marks the
 * scene visited. Each frame, update handles quest checks, input, combat, pickups, exits and
 * triggers according to state, and moves objects through moveWithCollision. It then draws the map,
 * exit arrows, actors in y order, the target panel, combo, HUD and any dialog, quest or continue
 * box. The add and remove helpers keep monsters and missiles in step with the actors list.
 */
package game;

import game.quest.Quest;
import game.quest.QuestManager;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class MapZone {
    /**
     * Compared with each accepted quest's targetId in update, so type-2 quests for this stage and
     * this index complete while this scene runs.
     */
    public int      sceneIndex;
    public Graphics graphics;
    public Camera   camera;
    public TileMap  tileMap;

    /**
     * Owning stage; supplies the scenes array for neighbor lookup, stageId, the script, the
     * trigger list and scene transitions.
     */
    private game.Stage     world;
    /**
     * Every object that ticks in this scene: the player first, then loaded actors, and later
     * drops, missiles and monsters added through the helpers below.
     */
    private ObjectList    actors;
    /**
     * Rebuilt by sortVisible each frame from actors the camera can see, ordered by y for drawing.
     */
    private ObjectList    visibleActors;
    /**
     * Item drops that are also in actors; a pickup removes them from both lists.
     */
    private ObjectList    drops;
    /**
     * Fixed capacity of 100 set in loadMap; only the first missileCount slots are live.
     */
    private Missile3[]   missiles;
    private Player2     player;
    /**
     * Drives update: 0 runs full play, 1 pages dialog, 2 walks formation slots, 3 waits on the
     * battleScene actor, 4 shows a quest notice, 6 asks whether to use a continue, 7 waits for a
     * key to leave; any other value only freezes movement.
     */
    public int            state;
    public TextPager           dialog;
    public EntityList formation;
    public BattleHolder       battleScene;
    public CellInfo        questNotice;

    /**
     * Capacity 20 from loadMap; the first monsterCount slots are live, and each is also in actors.
     */
    public Actor[] monsters;
    public byte    monsterCount = 0;
    private byte    missileCount     = 0;
    private int     layerCount;
    /**
     * Indexed by exit direction 0 to 3; a slot is null where the stream gave a negative scene id.
     */
    public MapZone[]          neighbors;
    /**
     * For directions 0 and 2 rangeStart and rangeEnd bound a half-open span of tile columns, and
     * rangeY counts rows in from the top or bottom edge; for 1 and 3 the roles swap to rows and
     * columns from the left or right edge.
     */
    public short[]                 rangeStart;
    public short[]                 rangeEnd;
    public short[]                 rangeY;
    /**
     * Quest id that must be completed before the exit in that direction opens; -1 leaves it open.
     */
    private short[]           gateIds;

    /**
     * Lagging HP value that the target bar drains down toward the real hp a segment per frame.
     */
    private int barValue = 0;
    /**
     * Background color of each HP tier, chosen by tier modulo the array length, so tiers cycle
     * every five.
     */
    private static int[] barBgColors = new int[] {
        14090240, 16416256, 9093140, 31944, 8681213
    };
    /**
     * Colors for the draining part of the bar, indexed the same way as barBgColors.
     */
    private static int[] barFgColors = new int[] {
        7935263, 9461787, 6852637, 19575, 4800932
    };
    /**
     * Indexed by world.stageId in loadMap, so stage ids must stay within its nine entries.
     */
    private static byte[] backgroundIds = new byte[] {
        1, 1, 2, 3, 4, 4, 1, 3, 2
    };
    /**
     * Set by unload and passed to ActorLoader.loadActors, so a reload can build actors differently
     * after the first visit.
     */
    private boolean visited;
    /**
     * Index returned by the player's attack; when it differs from lastTargetIndex the bar's
     * barValue is re-seeded from the new target.
     */
    private int targetIndex     = -1;
    private int    lastTargetIndex = -1;
    /**
     * Raw actor records, 11 bytes each, layerCount - 1 records.
     */
    private byte[] actorData;
    /**
     * While true only lockedActor ticks and moves in update, and missiles do not move at all.
     */
    private boolean actorLocked;
    private Character lockedActor;
    public Drawable overlay;
    /**
     * The camera follows this object every frame while it is non-null.
     */
    public Character focusTarget = GameCanvas.mapView;
    public boolean            showPlayer = true;
    /**
     * Shake state: shakeCount counts down one per frame, and shakeX and shakeY scale the pan
     * offsets.
     */
    private boolean shaking = false;
    private int shakeCount;
    private int shakeX;
    private int shakeY;
    /**
     * Upper bound on retries per move in moveWithCollision; after that the object keeps the last
     * tried position.
     */
    private static byte maxBumps = 5;
    /**
     * When set, the target bar shows a white damage flash for two frames; flashFrame counts those
     * frames.
     */
    public  static boolean flashing = false;
    private static int flashFrame;
    /**
     * Tick at which the dead-target cross began blinking; 0 means no blink is running.
     */
    private static int blinkStart;
    /**
     * HP that one full bar stands for at each stage id; the target bar splits larger HP pools into
     * tiers of this size.
     */
    private static int[] barHpByStage = new int[] {
        1, 1000, 2000, 3000, 4000, 5000, 6000, 7000, 8000
    };
    private byte mapId = -1;

    /**
     * Only stores references; loadFromStream and then loadMap must run before update, unload or
     * reset, because player and the lists are set only there.
     */
    MapZone(Graphics graphics, Camera camera, Stage world) {
        this.graphics = graphics;
        this.camera   = camera;
        this.world    = world;
    }

    /**
     * Reads, in order: a byte map id, a byte record count, the actor bytes, four short neighbor
     * ids, then four groups of four shorts. For example, a count byte of 3 gives layerCount 4 and
     * 33 bytes of actor data.
     */
    final void loadFromStream(DataInputStream stream) throws IOException {
        this.mapId = stream.readByte();
        // layerCount is one more than the record count, so the actors list created in loadMap has
        // room for the player plus every record.
        this.layerCount = stream.readByte() + 1;
        this.actorData = new byte[(this.layerCount - 1) * 11];
        stream.readFully(this.actorData);

        this.neighbors = new MapZone[4];
        for (int dir = 0; dir < 4; dir++) {
            short neighborId = stream.readShort();
            System.out.println("neighbor=" + neighborId);
            
            if (neighborId >= 0) {
                // Stores whatever world.scenes holds at that index when this runs, so the
                // referenced scene must already be in that array.
                this.neighbors[dir] = this.world.scenes[neighborId];
            } else {
                this.neighbors[dir] = null;
            }
        }

        this.rangeStart = new short[4];
        this.rangeEnd   = new short[4];
        this.rangeY     = new short[4];
        this.gateIds    = new short[4];

        // The four values for each direction are interleaved in the stream, not stored as four
        // separate arrays.
        for (int i = 0; i < 4; i++) {
            this.rangeStart[i] = stream.readShort();
            this.rangeEnd[i]   = stream.readShort();
            this.rangeY[i]     = stream.readShort();
            this.gateIds[i]    = stream.readShort();
        }
    }

    /**
     * Releases this scene's map, lists and arrays, clears per-scene state on the shared player,
     * and marks the scene visited for the next loadMap.
     */
    final void unload() {
        this.tileMap = null;
        this.visibleActors = null;
        this.actors = null;

        // Clears the live slots before dropping the array, then zeroes the count so no loop reads
        // stale entries.
        for (int i = 0; i < this.monsterCount; i++) {
            this.monsters[i] = null;
        }
        this.monsters = null;
        this.monsterCount = 0;

        for (int i = 0; i < this.missileCount; i++) {
            this.missiles[i] = null;
        }
        this.missiles = null;
        this.missileCount = 0;

        ImageCache.clearSpriteCache();
        // The player object is shared across scenes through GameCanvas.mapView, so its actions and
        // lastTarget are reset here rather than discarded.
        this.player.initActions();
        this.player.lastTarget = null;
        this.dialog = null;
        this.battleScene = null;
        this.formation = null;
        this.visited = true;
    }

    /**
     * Builds the runtime scene: tile map, actor lists, camera bounds, fixed monster and missile
     * arrays, then actors decoded from actorData. Timings of each phase go to the debug console.
     */
    final void loadMap() {
        StringBuffer message = new StringBuffer();
        long startTime = System.currentTimeMillis();
        this.tileMap = new TileMap(this.graphics, this.camera);
        // The background id comes from the stage, not from this scene.
        this.tileMap.loadMap(this.mapId, backgroundIds[this.world.stageId]);
        long endTime = System.currentTimeMillis();
        message.append("load map time: ").append(endTime - startTime).append("\n");

        startTime = System.currentTimeMillis();
        this.actors = new ObjectList(this.layerCount, 5);
        this.visibleActors = new ObjectList();
        // Uses the global player instance, which unload later resets.
        this.player = GameCanvas.mapView;
        this.actors.add(this.player);
        // Every fresh load starts in play state 0.
        this.state = 0;
        this.drops = new ObjectList(10, 5);
        // Camera bounds are in pixels: tile columns times cellSize and rows times cellPad. For
        // example, 30 columns at a cellSize of 16 give 480.
        this.camera.mapWidth = this.tileMap.mapWidth * Fonts.cellSize;
        this.camera.mapHeight = this.tileMap.mapHeight * Fonts.cellPad;
        this.monsters = new Actor[20];
        this.missiles = new Missile3[100];
        GameCanvas.comboHolder.reset();
        
        endTime = System.currentTimeMillis();
        message.append("load other time: ").append(endTime - startTime).append("\n");

        startTime = System.currentTimeMillis();
        GameObject[] actorDataList = 
            ActorLoader.loadActors(this.actorData, this.layerCount - 1, this.visited);
        endTime = System.currentTimeMillis();
        message.append("load actor time: ").append(endTime - startTime).append("\n");
        MID.debugConsole.append(message.toString());
        // Every decoded object ticks through actors, but only Actor instances are also tracked in
        // monsters.
        this.actors.addAll(actorDataList);

        // Copies each Actor into monsters in load order; more than 20 Actor records would overrun
        // the array.
        for (int i = 0; i < actorDataList.length; i++) {
            if (actorDataList[i] instanceof Actor) {
                Actor monster = (Actor) actorDataList[i];
                this.monsters[this.monsterCount] = monster;
                this.monsterCount++;
            }
        }
        this.showPlayer = true;
    }

    /**
     * Creates a falling item effect at x, y and registers it in the current battle scene, in both
     * actors and drops, so it ticks, moves and can be picked up.
     */
    static void spawnDrop(Item item, short x, short y) {
        Missile2 effect = new Missile2(GameCanvas.graphics, GameCanvas.viewport, x, y, item);
        effect.groundOffset = 0;
        effect.velocity = 20;
        // A random signed step sets the drift. For example, -3 becomes direction 2 with step 3,
        // while 0 keeps direction 1 with no drift.
        effect.moveStep = (byte) GameUtils.randomInt(-5, 5);
        
        if (effect.moveStep < 0) {
            effect.moveDirection = 2;
            effect.moveStep = (byte) (-effect.moveStep);
        } else {
            effect.moveDirection = 1;
        }

        GameCanvas.battle.currentScene.actors.add(effect);
        GameCanvas.battle.currentScene.drops.add(effect);
    }

    /**
     * Zeroes the move step of the player and every live monster, so moveWithCollision leaves their
     * positions unchanged.
     */
    private void stopMovement() {
        this.player.moveStep = 0;
        for (int i = 0; i < this.monsterCount; i++) {
            this.monsters[i].moveStep = 0;
        }
    }

    /**
     * Returns false outside the pixel bounds of the map, else converts to tile coordinates by
     * integer division and asks the tile map whether that tile blocks. For example, with a
     * cellSize of 16, x 40 falls in tile column 2.
     */
    public final boolean isPassable(int worldX, int worldY) {
        if (worldX < 0 || worldX > this.tileMap.mapWidth * Fonts.cellSize
                || worldY < 0 || worldY > this.tileMap.mapHeight * Fonts.cellPad) {
            return false;
        }

        int tileX = worldX / Fonts.cellSize;
        int tileY = worldY / Fonts.cellPad;
        
        if (this.tileMap.isBlocked(tileX, tileY)) {
            return false;
        }
        return true;
    }

    /**
     * Missiles and animated objects always count as in bounds, and so does everything when state
     * is not 0. Otherwise the map rectangle is widened by the object's own moveStep: a step of 4
     * allows x from -4 to mapWidth * cellSize + 4.
     */
    public final boolean isInBounds(GameObject object) {
        if (object instanceof Missile3 || object instanceof AnimatedObject) {
            return true;
        }

        if (this.state != 0) {
            return true;
        }
        
        if (object.x <= this.tileMap.mapWidth * Fonts.cellSize + object.moveStep
                && object.y <= this.tileMap.mapHeight * Fonts.cellPad + object.moveStep
                && object.x >= 0 - object.moveStep
                && object.y >= 0 - object.moveStep) {
            return true;
        }
        return false;
    }

    /**
     * Applies one step of movement and pushes the object out of blocked tiles, only in play state
     * 0. Direction 2 moves toward smaller x, 1 toward larger x, 4 toward smaller y and 8 toward
     * larger y; any other code leaves the position as it is.
     */
    private void moveWithCollision(GameObject object) {
        if (this.state != 0) {
            return;
        }

        // Half the body width is used as the probe distance from the centre on the leading side.
        byte probeOffset = object.bodyWidth;
        int collisionX = 0;
        int collisionY = 0;
        byte pan = object.moveStep;
        byte dirFlag;
        
        if ((dirFlag = object.moveDirection) == 2) {
            collisionX = -pan;
        } else if (dirFlag == 1) {
            collisionX = pan;
        } else if (dirFlag == 4) {
            collisionY = -pan;
        } else if (dirFlag == 8) {
            collisionY = pan;
        }

        int baseX = object.x + collisionX;
        int baseY = object.y + collisionY;
        int attempts;

        // Missiles move freely with no tile check.
        if (object instanceof Missile3) {
            object.x = (short) baseX;
            object.y = (short) baseY;
        } else {
            attempts = 0;
            // step back tile by tile until the probed point is passable
            if (collisionX > 0) {
                // Moving right, the probe sits half a body ahead. Each blocked probe pulls baseX
                // back so the probe lands on the last pixel of the previous tile. With cellSize
                // 16, half width 4 and baseX 30, the probe 34 is in tile 2, and baseX becomes 30 -
                // 2 - 1 = 27, probe 31.
                int probeX = baseX + probeOffset / 2;
                int probeY = baseY;
                for (; !isPassable(probeX, probeY)
                        && attempts < maxBumps; 
                        attempts++) {
                    baseX = (short) (baseX - (baseX + probeOffset / 2) % Fonts.cellSize - 1);
                    probeX = baseX + probeOffset / 2;
                }
            } else if (collisionX < 0) {
                // Moving left, each blocked probe pushes baseX forward so the probe lands one
                // pixel into the next tile. With cellSize 16, half width 4 and baseX 22, probe 18
                // gives 22 + 16 - 2 + 1 = 37, probe 33.
                int probeX = baseX - probeOffset / 2;
                int probeY = baseY;
                for (; !isPassable(probeX, probeY)
                        && attempts < maxBumps;
                        probeX = baseX - probeOffset / 2,
                        attempts++) {
                    if (probeX >= 0) {
                        baseX = (short) (baseX + Fonts.cellSize - (baseX - probeOffset / 2) % Fonts.cellSize + 1);
                    } else {
                        baseX = (short) (baseX - (baseX - probeOffset / 2) % Fonts.cellSize + 1);
                    }
                }
            } else {
                int probeX;
                int probeY;
                // Moving down, the centre and both half-width points must all be passable. Each
                // failure puts baseY three pixels above the current row's top: with cellPad 16, 50
                // becomes 45.
                if (collisionY > 0) {
                    probeX = baseX;
                    for (probeY = baseY; (!isPassable(probeX, probeY)
                            || !isPassable(probeX - probeOffset / 2, probeY)
                            || !isPassable(probeX + probeOffset / 2, probeY))
                            && attempts < maxBumps;
                            probeY = baseY = (short) (baseY - baseY % Fonts.cellPad - 3),
                            attempts++) {
                    }
                    object.x = (short) baseX;
                    object.y = (short) baseY;
                    // Returns directly because the position has already been written.
                    return;
                } else if (collisionY < 0) {
                    probeX = baseX;
                    for (probeY = baseY; (!isPassable(probeX, probeY)
                            || !isPassable(probeX - probeOffset / 2, probeY)
                            || !isPassable(probeX + probeOffset / 2, probeY))
                            && attempts < maxBumps;
                            probeY = baseY = (short) (baseY + Fonts.cellPad - baseY % Fonts.cellPad + 3),
                            attempts++) {
                    }
                }
            }
            object.x = (short) baseX;
            object.y = (short) baseY;
        }
    }

    /**
     * One frame: quest checks, then logic chosen by state, then drawing of the scene and any
     * overlay for the current state. State 7 returns right after its key check, skipping the rest
     * of the method.
     */
    final void update(int tick) {
        int currentStage = this.world.stageId;
        int questId = this.sceneIndex;
        Quest acceptedQuest;

        // Each frame, any accepted quest of type 2 whose stage and target match this scene is
        // completed; null slots in the accepted list are skipped.
        for (int i = 0; i < QuestManager.acceptedCount; i++) {
            acceptedQuest = QuestManager.acceptedQuests[i];
            if (acceptedQuest == null) {
                continue;
            }
            if (acceptedQuest.type == 2 && acceptedQuest.stageId == currentStage
                    && acceptedQuest.targetId == questId) {
                QuestManager.completeQuest(acceptedQuest, true);
            }
        }

        ResultScreen.addTime();

        // On a confirm key the notice resolves in this order: accept the next quest, change to the
        // pending scene, go to scene 18 for a restart, or otherwise let the script continue.
        if (this.state == 4) {
            if (GameCanvas.isPressed(262656)
                    || GameCanvas.isPressed(4098)) {
                if (this.questNotice.noticeKind == 1 && this.questNotice.nextQuest != null) {
                    QuestManager.acceptQuest(this.questNotice.nextQuest);
                } else if (this.questNotice.pendingSceneChange) {
                    this.world.changeScene((byte) this.questNotice.pendingScene,
                            (byte) this.questNotice.pendingDirection);
                } else if (this.questNotice.pendingRestart) {
                    GameCanvas.setScene((byte) 18);
                } else {
                    this.world.script.execute(false);
                }
            }
        } else if (this.state == 6) {
            // Confirming revives the player, returns to play and spends one continue; the other
            // key moves to state 7.
            if (GameCanvas.isPressed(786944)) {
                this.player.revive();
                this.state = 0;
                Player2.continuesLeft--;
            } else if (GameCanvas.isPressed(131072)) {
                this.state = 7;
            }
        } else if (this.state == 7) {
            if (GameCanvas.isPressed(786944)) {
                GameCanvas.setScene((byte) 15);
            }
            return;
        } else {
            // Play state: clear action delays, resolve attacks both ways, then pickups, exits and
            // area triggers, in that order.
            if (this.state == 0) {
                processState();
                this.player.clearDelay();

                for (int i = 0; i < this.monsterCount; i++) {
                    this.monsters[i].clearDelay();
                }

                if (this.player.isAttacking()) {
                    // The returned index feeds the target bar's re-seed check for the drain
                    // animation.
                    this.targetIndex = this.player.attackTargets(this.monsters, this.monsterCount);
                    this.player.cutMissiles(this.missiles, this.missileCount);
                }

                for (int i = 0; i < this.monsterCount; i++) {
                    if (this.monsters[i].isAttacking()) {
                        this.monsters[i].checkHit(this.player);
                    }
                }

                for (int i = 0; i < this.missileCount; i++) {
                    this.missiles[i].checkHit(this.player);
                }

                Missile2 item;
                // At most one drop is picked up per frame. It leaves both lists, is announced in
                // the log colored by item level, and its new inventory count is reported to the
                // quest manager.
                if ((item = this.player.pickUpDrop(this.drops)) != null) {
                    this.player.inventory.dump();
                    this.drops.remove(item);
                    this.actors.remove(item);
                    GameCanvas.messageLog.addMessage(
                            "\\s1#" + MainMenuScreen.getColorHex(item.spec.level) + "#"
                            + "06183D" + item.spec.name);
                    QuestManager.handleItemCountChange(item.spec.id,
                            this.player.inventory.countOf(item.spec));
                }

                // Exit zones are checked only while walking == 1 and in direction order 0 to 3;
                // only the first zone containing the player is considered. The transition
                // direction passed on is the opposite side: 0 to 2, 1 to 3, 2 to 0, 3 to 1.
                if (this.player.walking == 1) {
                    int tileX = this.player.x / Fonts.cellSize;
                    int tileY = this.player.y / Fonts.cellPad;
                    
                    // Top exit zone: rows above rangeY[0], within the column span rangeStart[0] to
                    // rangeEnd[0].
                    if (this.neighbors[0] != null
                            && tileY < this.rangeY[0]
                            && tileX >= this.rangeStart[0]
                            && tileX < this.rangeEnd[0]) {
                        if (GameCanvas.isHeld(65)
                                && canAdvance(0)
                                && (this.gateIds[0] == -1 || QuestManager.isCompleted(this.gateIds[0]))) {
                            this.world.beginTransition(this.neighbors[0], this, (byte) 2);
                        }
                    } else if (this.neighbors[1] != null
                            && tileX < this.rangeY[1]
                            && tileY >= this.rangeStart[1]
                            && tileY < this.rangeEnd[1]) {
                        if (GameCanvas.isHeld(260)
                                && canAdvance(1)
                                && (this.gateIds[1] == -1 || QuestManager.isCompleted(this.gateIds[1]))) {
                            this.world.beginTransition(this.neighbors[1], this, (byte) 3);
                        }
                    } else if (this.neighbors[2] != null
                            && tileY >= this.tileMap.mapHeight - this.rangeY[2]
                            && tileX >= this.rangeStart[2]
                            && tileX < this.rangeEnd[2]) {
                        if (GameCanvas.isHeld(4098)
                                && canAdvance(2)
                                && (this.gateIds[2] == -1 || QuestManager.isCompleted(this.gateIds[2]))) {
                            this.world.beginTransition(this.neighbors[2], this, (byte) 0);
                        }
                    } else if (this.neighbors[3] != null
                            && tileX >= this.tileMap.mapWidth - this.rangeY[3]
                            && tileY >= this.rangeStart[3]
                            && tileY < this.rangeEnd[3]) {
                        if (GameCanvas.isHeld(1032)
                                && canAdvance(3)
                                && (this.gateIds[3] == -1 || QuestManager.isCompleted(this.gateIds[3]))) {
                            this.world.beginTransition(this.neighbors[3], this, (byte) 1);
                        }
                    }
                }

                // Runs after exit checks, so a trigger fires for the final tile position of this
                // frame.
                checkTriggers();
            } else if (this.state == 1) {
                processState();
                stopMovement();
                this.player.setAction((short) 0, -1);

                for (int i = 0; i < this.monsterCount; i++) {
                    this.monsters[i].setAction((short) 0, -1);
                }
            } else if (this.state != 2 && this.state != 3) {
                stopMovement();
            } else {
                processState();
            }

            // Dead monsters without keepCorpse are removed. The i-- makes the loop revisit the
            // slot the next monster shifted into. The monster is held locally, so its death script
            // is still triggered after removal.
            for (int i = 0; i < this.monsterCount; i++) {
                if (this.monsters[i].state == -1) {
                    Actor monster;
                    if (!(monster = this.monsters[i]).keepCorpse) {
                        removeMonster(this.monsters[i--]);
                    }
                    if (monster.deathScript > 0) {
                        GameCanvas.battle.script.trigger(monster.deathScript);
                    }
                }
            }

            // When actorLocked is set, only lockedActor ticks; in every other state all actors
            // inside isInBounds update and tick.
            for (int i = 0; i < this.actors.size(); i++) {
                if (!this.actorLocked || this.lockedActor == this.actors.get(i)) {
                    if (isInBounds((GameObject) this.actors.get(i))) {
                        ((GameObject) this.actors.get(i)).updateView();
                        ((GameObject) this.actors.get(i)).tick();
                    }
                }
            }

            if (this.focusTarget != null) {
                this.camera.follow(this.focusTarget);
            }

            // Offsets cycle with shakeCount modulo 3. With count 5, shakeX 2 and shakeY 3 the pan
            // is (4, 0); at count 4 it is (2, 6). Shaking stops once the count reaches 0.
            if (this.shaking) {
                this.camera.pan(
                    this.shakeCount % 3 * this.shakeX,
                    (this.shakeCount + 1) % 3 * this.shakeY);
                if (--this.shakeCount <= 0) {
                    this.shaking = false;
                }
            }

            // Movement happens after ticking and camera follow, so the camera trails position
            // changes by one frame.
            if (!this.actorLocked || this.lockedActor == this.player) {
                moveWithCollision(this.player);
            }

            for (int i = 0; i < this.monsterCount; i++) {
                if ((!this.actorLocked || this.lockedActor == this.monsters[i])
                        && isInBounds(this.monsters[i])) {
                    moveWithCollision(this.monsters[i]);
                }
            }

            // Each drop is reset before its collision move every frame.
            for (int i = 0; i < this.drops.size(); i++) {
                ((GameObject) this.drops.get(i)).reset();
                moveWithCollision((GameObject) this.drops.get(i));
            }

            // Missiles move only when nothing is locked; expired ones are removed through
            // removeMissile, which shifts the array down.
            if (!this.actorLocked) {
                for (int i = 0; i < this.missileCount; i++) {
                    moveWithCollision(this.missiles[i]);
                    if (this.missiles[i].isExpired()) {
                        removeMissile(this.missiles[i]);
                    }
                }
            }

            ImageCursor combo = GameCanvas.comboHolder;
            // The combo timer counts down toward 0; the combo is drawn while it is positive.
            if (combo.timer > 0) {
                combo.timer--;
            }

            GameCanvas.messageLog.tick();
            // Sorting comes after all moves, so the draw order uses this frame's y values.
            sortVisible();
        }

        // Clears a fixed 240 by 320 area to black before the tile map draws.
        UiPainter.fillScreen(this.graphics, 0, 0, 240, 320, 0);
        this.tileMap.refresh();

        // Exit arrows are drawn only in play: an animated sprite bobbing by sceneTick % 3 where
        // canAdvance passes, and a static one where a neighbor exists but is closed. Each sits at
        // the midpoint of its span, converted to screen coordinates by subtracting the camera
        // position.
        if (this.state == 0) {
            MainMenuScreen.loadMainMenuImages();
            this.graphics.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);
            int spriteX;
            int spriteY;

            spriteX = (this.rangeStart[0] + this.rangeEnd[0]) * Fonts.cellSize / 2
                    - this.camera.cameraX;
            spriteY = this.rangeY[0] * Fonts.cellPad - this.camera.cameraY;
            if (canAdvance(0)) {
                UiDraw.drawSprite(53, spriteX, spriteY - GameCanvas.sceneTick % 3, 3);
            } else if (this.neighbors[0] != null) {
                UiDraw.drawSprite(54, spriteX, spriteY, 3);
            }

            spriteX = (this.rangeStart[1] + this.rangeEnd[1]) * Fonts.cellSize / 2
                    - this.camera.cameraY;
            spriteY = this.rangeY[1] * Fonts.cellPad - this.camera.cameraX;
            if (canAdvance(1)) {
                UiDraw.drawSprite(57, spriteY - GameCanvas.sceneTick % 3, spriteX, 3);
            } else if (this.neighbors[1] != null) {
                UiDraw.drawSprite(58, spriteY, spriteX, 3);
            }

            spriteX = (this.rangeStart[2] + this.rangeEnd[2]) * Fonts.cellSize / 2
                    - this.camera.cameraX;
            spriteY = (this.tileMap.mapHeight - this.rangeY[2]) * Fonts.cellPad
                    - this.camera.cameraY;
            if (canAdvance(2)) {
                UiDraw.drawSprite(55, spriteX, spriteY + GameCanvas.sceneTick % 3, 3);
            } else if (this.neighbors[2] != null) {
                UiDraw.drawSprite(56, spriteX, spriteY, 3);
            }

            spriteX = (this.rangeStart[3] + this.rangeEnd[3]) * Fonts.cellSize / 2
                    - this.camera.cameraY;
            spriteY = (this.tileMap.mapWidth - this.rangeY[3]) * Fonts.cellPad
                    - this.camera.cameraX;
            if (canAdvance(3)) {
                UiDraw.drawTile(57, spriteY + GameCanvas.sceneTick % 3, spriteX, 2, 3);
            } else if (this.neighbors[3] != null) {
                UiDraw.drawTile(58, spriteY, spriteX, 2, 3);
            }
        }

        this.graphics.setClip(0, 0, Fonts.displayWidth, Fonts.displayHeight);

        if (this.overlay != null) {
            this.overlay.drawBack(this.graphics);
        }

        this.graphics.setClip(0, 0, Fonts.tileBufferWidth, Fonts.tileBufferHeight);

        // Each visible object, already sorted by y, updates its screen drawing; the player is
        // skipped while showPlayer is false.
        for (int i = 0; i < this.visibleActors.size(); i++) {
            GameObject object;
            if ((object = (GameObject) this.visibleActors.get(i)) != this.player
                    || this.showPlayer) {
                object.updateScreenPos();
            }
        }

        {
            int startY;
            int rectHeight;

            // Target panel: a 27-pixel-wide portrait frame at the top left, the target name, and a
            // tiered HP bar with drain, flash and death-blink effects.
            if (this.player.lastTarget != null) {
                Actor target = this.player.lastTarget;
                startY = 2 + Fonts.smallFont.getHeight();
                rectHeight = startY + 10 - 2;

                this.graphics.setColor(7563086);
                this.graphics.drawRect(2, 2, 27, rectHeight);
                this.graphics.setColor(0);
                this.graphics.fillRect(3, 3, 26, rectHeight - 1);
                // Clipping to the frame keeps the portrait frame from spilling out; the clip is
                // widened again before the text.
                this.graphics.setClip(3, 3, 26, rectHeight - 1);

                Sprite sprite = target.spriteSheets[0];
                byte stateOffset = target.stateOffset;
                byte[] bounds;
                if ((bounds = sprite.getFrameBounds(stateOffset, 0)) != null) {
                    sprite.paintAnimFrame(stateOffset, 0, 15,
                            2 + bounds[3] + 2, 1);
                }

                this.graphics.setClip(0, 0, 240, 320);
                this.graphics.setFont(Fonts.smallFont);
                String nameText;
                // The level prefix is left off while isBossAlive is true.
                if (target.isBossAlive()) {
                    nameText = target.name;
                } else {
                    nameText = "Lv" + String.valueOf(target.level)
                            + " " + target.name;
                }
                UiPainter.drawText(nameText, 39, 2, 0xFFFFFF, 0, 20, 1, this.graphics);

                // If maxHp is below the HP per bar for this stage, a single shorter bar scaled to
                // maxHp is used. Otherwise the bar is 160 wide and each tier holds one stage
                // amount. With 2000 per bar, maxHp 500 gives width 40 and range 500; maxHp 4500
                // gives width 160 and range 2000.
                int totalExp = barHpByStage[GameCanvas.battle.stageId];
                int fillWidth;
                int rangeLow;
                int rangeSize;

                if (target.maxHp < totalExp) {
                    rangeSize = target.maxHp;
                    fillWidth = target.maxHp * 160 / totalExp;
                } else {
                    rangeSize = barHpByStage[this.world.stageId];
                    fillWidth = 160;
                }

                // One twentieth of a bar's HP is drained per frame; 2000 gives 100.
                int segment = totalExp / 20;
                // Re-seeds barValue to hp plus recent damage when the target index changes, capped
                // at maxHp.
                if (this.targetIndex != this.lastTargetIndex) {
                    if (target.damageTaken < target.maxHp) {
                        this.barValue = target.hp + target.damageTaken;
                    } else {
                        this.barValue = target.maxHp;
                    }
                    this.lastTargetIndex = this.targetIndex;
                }

                this.graphics.setColor(7563086);
                // tier counts the full ranges below the current hp, and rangeLow is the filled
                // width within the current tier. With range 2000 and hp 4500, tier is 2 and
                // rangeLow is 160 * 500 / 2000 = 40. The next lower tier's color fills the rest,
                // and a negative width is clamped to 0.
                int tier = (target.hp + 1) / rangeSize;
                if ((rangeLow = (fillWidth * (target.hp - rangeSize * tier) / rangeSize)) < 0) {
                    rangeLow = 0;
                }

                int bgColor = barBgColors[tier % barBgColors.length];
                int prevBg = 0;
                if (tier > 0) {
                    prevBg = barBgColors[(tier - 1) % barBgColors.length];
                }

                this.graphics.drawRect(31, startY, fillWidth, 10);
                this.graphics.setColor(prevBg);
                this.graphics.fillRect(32, startY + 1, fillWidth - 1, 9);
                this.graphics.setColor(bgColor);
                this.graphics.fillRect(32, startY + 1, rangeLow, 9);

                // drain the recently lost part of the bar step by step
                if (this.barValue > target.hp) {
                    if (this.barValue > totalExp * (tier + 1)) {
                        this.barValue = totalExp * (tier + 1);
                    }
                    int drainTo = fillWidth * (this.barValue - rangeSize * tier) / rangeSize;
                    this.graphics.setColor(barFgColors[tier % barFgColors.length]);
                    this.graphics.fillRect(rangeLow + 31 + 1, startY + 1,
                            drainTo - rangeLow, 9);
                    this.barValue -= segment;
                    if (this.barValue < target.hp) {
                        this.barValue = target.hp;
                    }
                }

                // The white flash covers the width of damageTaken for two frames, clamped so it
                // stays inside the bar, then clears the flag.
                if (flashing) {
                    if (flashFrame < 2) {
                        int flashWidth = fillWidth * target.damageTaken / rangeSize;
                        if (flashWidth + rangeLow > fillWidth) {
                            flashWidth = fillWidth - rangeLow;
                        }
                        this.graphics.setColor(0xFFFFFF);
                        this.graphics.fillRect(rangeLow + 31 + 1, startY + 1,
                                flashWidth, 9);
                        flashFrame++;
                    } else {
                        flashing = false;
                        flashFrame = 0;
                    }
                } else if (flashFrame != 0) {
                    flashFrame = 0;
                }

                // In target state 6 a red cross over the portrait blinks in two-tick steps from
                // blinkStart: elapsed ticks 0 and 1 draw it, 2 and 3 do not.
                if (target.state == 6) {
                    if (blinkStart == 0) {
                        blinkStart = tick;
                    }
                    if ((tick - blinkStart) / 2 % 2 == 0) {
                        this.graphics.setColor(0xFF0000);
                        this.graphics.drawLine(2, 2, 29, rectHeight + 2);
                        this.graphics.drawLine(3, 2, 29, rectHeight + 2 - 1);
                        this.graphics.drawLine(2, 3, 28, rectHeight + 2);
                        this.graphics.drawLine(29, 2, 2, rectHeight + 2);
                        this.graphics.drawLine(28, 2, 2, rectHeight + 2 - 1);
                        this.graphics.drawLine(29, 3, 3, rectHeight + 2);
                    }
                } else if (blinkStart != 0) {
                    blinkStart = 0;
                }

                // A target in state -1 is dropped after this frame's panel is drawn.
                if (target.state == -1) {
                    this.player.lastTarget = null;
                }
            }
        }

        if (this.overlay != null) {
            this.overlay.drawFront(this.graphics);
        }

        // Above 37 the combo uses style 0. Below that it uses style 1, and under 5 it shows only
        // on even timer values, so 4 draws and 3 does not.
        ImageCursor combo;
        if ((combo = GameCanvas.comboHolder).timer > 0) {
            if (combo.timer > 37) {
                UiPainter.drawStyledNumber(GameCanvas.graphics,
                        0, combo.hits, 180, 70, 40);
                this.graphics.drawImage(combo.image, 180, 70, 36);
            } else if (combo.timer >= 5 || combo.timer % 2 == 0) {
                UiPainter.drawStyledNumber(GameCanvas.graphics,
                        1, combo.hits, 180, 70, 40);
                this.graphics.drawImage(combo.image, 180, 70, 36);
            }
        }

        GameCanvas.messageLog.draw();
        MainMenuScreen.drawHud(this.graphics, tick);

        int panelHeight;

        // Dialog panel along the bottom edge, panelHeight tall, with an optional portrait, the
        // current page of text and a bobbing continue marker.
        if (this.state == 1) {
            int compositeState = tick;
            Graphics g = GameCanvas.graphics;

            g.setColor(0, 0, 0);
            UiPainter.initOverlays();

            panelHeight = Fonts.panelHeight;
            UiPainter.drawOverlay(g, 0, Fonts.displayHeight - panelHeight,
                    Fonts.displayWidth, panelHeight);

            int[] borderCorners = {
                4545669, 1058615, 12701398
            };
            UiPainter.drawRoundedFrame(g, 0, Fonts.displayHeight - panelHeight,
                    Fonts.displayWidth - 1, panelHeight - 1, borderCorners);

            {
                int portraitIdx;
                // Only portrait indices 0 to 7 are drawn; portraitSide 0 anchors the image at x
                // 10, and any other value uses x 230 with different drawing flags.
                if ((portraitIdx = this.dialog.portrait) >= 0 && portraitIdx < 8) {
                    if (this.dialog.portraitSide == 0) {
                        UiPainter.drawRegionSafe(g, MainMenuScreen.portraitImages[portraitIdx],
                                0, 0, MainMenuScreen.portraitImages[portraitIdx].getWidth(),
                                MainMenuScreen.portraitImages[portraitIdx].getHeight(),
                                0, 10, Fonts.displayHeight - panelHeight, 36);
                    } else {
                        UiPainter.drawRegionSafe(g, MainMenuScreen.portraitImages[portraitIdx],
                                0, 0, MainMenuScreen.portraitImages[portraitIdx].getWidth(),
                                MainMenuScreen.portraitImages[portraitIdx].getHeight(),
                                2, 230, Fonts.displayHeight - panelHeight, 40);
                    }
                }
            }

            // Shows the lines from scrollOffset up to scrollOffset plus linesPerPage, the page
            // that scrollDown advances in processState.
            GameUtils.drawWrappedText(g, Fonts.smallFont,
                this.dialog.text,
                10,
                Fonts.displayHeight - panelHeight + 10,
                Fonts.displayWidth - 20,
                this.dialog.scrollOffset,
                this.dialog.scrollOffset + this.dialog.linesPerPage);
            UiDraw.drawTile(0, 120, 320 - compositeState % 2, 3, 33);
            UiDraw.drawTile(59, Fonts.displayWidth - 2,
                Fonts.displayHeight - 2, 0, 40);
        }

        if (this.state == 4) {
            int dialogueState = tick;
            Graphics g = GameCanvas.graphics;

            // Notice kind 0 shows the full quest card. Rows are stacked from the font height: with
            // a height of 12, the description starts at 73 and is 65 tall, the reward header sits
            // at 145, the reward body at 175, and the frame is 206 tall.
            if (this.questNotice.noticeKind == 0) {
                Quest quest = this.questNotice.quest;
                int infoState = dialogueState;

                g.setFont(Fonts.smallFont);
                int descStartY = 53 + g.getFont().getHeight() + 8;

                int descHeight = 5 * g.getFont().getHeight() + 5;
                int rewardTitleY = descStartY + descHeight + 7;

                int rewardTitleHeight = 25;
                int rewardBodyY = rewardTitleY + rewardTitleHeight + 5;

                // The result of this call is unused; the height is read again in the next
                // statement.
                g.getFont().getHeight();
                int frameHeight = 43 + g.getFont().getHeight() + descHeight + 7 + 7
                        + rewardTitleHeight + 5 + 2 * g.getFont().getHeight() + 18;

                int frameY = 10;

                UiPainter.drawPanel(g, 11, frameY, 218, frameHeight,
                        new int[] { 7107966, 4938862, 403788, 11458011 },
                        3, 15, 3);

                g.setFont(Fonts.smallFont);
                int[] headerColors = new int[] {
                    5516828, 11897719, 5516828, 9067332
                };

                UiPainter.drawHeaderBar(g, 65, frameY + 11, 110, 48,
                        headerColors);
                UiPainter.drawText("Nhiem vu",
                        Fonts.displayWidth / 2,
                        25, 16774075, 2491649, 17, 1, g);

                UiPainter.drawText(quest.name,
                        120, 53, 16774075, 0, 17, 0, g);

                String descMarkup = "\\cfff3bb"
                        + "nhiem vu muc tieu:"
                        + quest.title + "\\n"
                        + "nhiem vu mo ta:"
                        + quest.description;
                GameUtils.drawWrappedText(g, Fonts.smallFont,
                        descMarkup, 20, descStartY, 200, 0, 5);

                UiPainter.drawHeaderBar(g, 65, rewardTitleY, 110, 48,
                        headerColors);
                UiPainter.drawText("Quest",
                        Fonts.displayWidth / 2,
                        rewardTitleY + 4, 16774075, 2491649, 17, 0, g);

                StringBuffer rewardMarkup = new StringBuffer();
                rewardMarkup.append("\\c").append("fff3bb");
                rewardMarkup.append("Tien:").append(quest.rewardMoney);
                rewardMarkup.append("Kinh nghiem:").append(quest.rewardExp);
                rewardMarkup.append("\\n");
                rewardMarkup.append("dao cu:");
                // Only a positive reward item id adds an item line, colored by the item's level
                // and followed by its count; otherwise the no-item text is shown.
                if (quest.rewardItemId > 0) {
                    rewardMarkup.append("\\s1#")
                            .append(MainMenuScreen.getColorHex(
                                    ItemDatabase.getLevel(quest.rewardItemId)))
                            .append("#000000");
                    rewardMarkup.append(ItemDatabase.getName(quest.rewardItemId));
                    rewardMarkup.append("\\c").append("fff3bb");
                    rewardMarkup.append("x").append(quest.rewardItemCount);
                } else {
                    rewardMarkup.append("Khong");
                }

                GameUtils.drawWrappedText(g, Fonts.smallFont,
                        rewardMarkup.toString(),
                        20, rewardBodyY, 210, 0, 2);
                UiDraw.drawTile(0, 120, frameY + frameHeight - 4
                        - infoState % 2, 3, 33);
            } else {
                Quest quest = this.questNotice.quest;
                int infoState = dialogueState;
                g.setFont(Fonts.smallFont);

                int rewardLines = 4;
                int boxHeight = 146 + rewardLines * g.getFont().getHeight()
                        + 8 + 20 - 37;
                int boxY = 37;
                UiPainter.drawPanel(g, 11, boxY, 218, boxHeight,
                        new int[] { 7107966, 4938862, 403788, 11458011 },
                        3, 2, 11);

                UiPainter.fillRoundedGradient(g, 20, 64, 200, 50,
                        new int[] {
                            2491649, 2491649, 15915407, 10253102
                        }, 4, 4);

                UiDraw.drawSprite(5, 120, 89, 3);

                UiPainter.drawHeaderBar(g, 21, 117, 198, 48,
                        new int[] { 5516828, 11897719, 5516828, 9067332 });
                UiPainter.drawText(quest.name,
                        120, 121, 16774075, 2491649, 17, 1, g);

                UiPainter.drawText("Quest",
                        Fonts.displayWidth / 2, 146,
                        16774075, 2491649, 17, 0, g);

                int rewardTextY = 146 + (g.getFont().getHeight() + 4);
                StringBuffer rewardMarkup = new StringBuffer();
                rewardMarkup.append("\\c").append("fff3bb");

                rewardMarkup.append("Tien:").append(quest.rewardMoney)
                        .append("\\n");
                rewardMarkup.append("Kinh nghiem:")
                        .append(quest.rewardExp).append("\\n");

                // When the quest has a girlfriend id of 0 or more, a favor line showing rewardExp
                // replaces the item line.
                if (quest.girlfriendId >= 0) {
                    System.out.println("show favor value");
                    rewardMarkup.append("Giai thuong ban gai favorability:");
                    rewardMarkup.append(quest.rewardExp);
                } else {
                    rewardMarkup.append("Vu khi:");
                    if (quest.rewardItemId > 0) {
                        rewardMarkup.append("\\s1#")
                                .append(MainMenuScreen.getColorHex(
                                        ItemDatabase.getLevel(quest.rewardItemId)))
                                .append("#000000");
                        rewardMarkup.append(ItemDatabase.getName(quest.rewardItemId));
                        rewardMarkup.append("\\c").append("fff3bb");
                        rewardMarkup.append("x").append(quest.rewardItemCount);
                    } else {
                        rewardMarkup.append("Khong");
                    }
                }

                String rewardText = rewardMarkup.toString();
                GameUtils.drawWrappedText(g, Fonts.smallFont,
                        rewardText, 24, rewardTextY, 192, 0, 3);
                UiDraw.drawTile(0, 120,
                        boxY + boxHeight - 4 - infoState % 2, 3, 33);
            }
        }

        // The minimap is drawn only during play.
        if (this.state == 0) {
            GameCanvas.battle.minimap.paint(this.graphics);
        }

        // The continue prompt shows how many continues remain; its keys are handled in the state 6
        // branch above.
        if (this.state == 6) {
            Graphics g = GameCanvas.graphics;
            String message = "Ban co" + Player2.continuesLeft + "Lan co hoi cho";
            String[] lines = new String[] { message, "Su dung?" };
            GameUtils.drawMenuBox(g, lines, true, true);
        } else if (this.state == 7) {
            Graphics g = GameCanvas.graphics;
            String[] lines = new String[] { "" };
            GameUtils.drawMenuBox(g, lines, true, false);
            UiDraw.drawSprite(51, Fonts.displayWidth / 2,
                    Fonts.displayHeight / 2 - 20, 17);
        }
    }

    /**
     * Clears per-encounter state. Monsters with 0 hp, no keepCorpse and state 5 or 6 are removed,
     * with i-- revisiting the shifted slot; the rest are grounded and set to idle. Shaking, the
     * overlay and walking are also reset.
     */
    public final void reset() {
        this.player.lastTarget = null;
        this.player.activeMove = null;

        for (int i = 0; i < this.monsterCount; i++) {
            if (this.monsters[i].hp == 0 && !this.monsters[i].keepCorpse
                    && (this.monsters[i].state == 5 || this.monsters[i].state == 6)) {
                removeMonster(this.monsters[i--]);
            } else {
                this.monsters[i].groundOffset = 0;
                this.monsters[i].setAction((short) 0, -1);
            }
        }

        stopShake();
        this.overlay = null;
        this.player.walking = 0;
    }

    /**
     * An exit opens only if a neighbor exists, no live monster reports isBossAlive, and the gate
     * quest, if any, is completed.
     */
    private boolean canAdvance(int dir) {
        if (this.neighbors[dir] == null) {
            return false;
        }
        for (int i = 0; i < this.monsterCount; i++) {
            if (this.monsters[i].isBossAlive()) {
                return false;
            }
        }

        if (this.gateIds[dir] != -1
                && !QuestManager.isCompleted(this.gateIds[dir])) {
            return false;
        }
        return true;
    }

    /**
     * Đang hiện thông báo nhiệm vụ: việc chuyển cảnh / kết thúc màn phải đợi
     */
    public final boolean hasQuestNotice() {
        return this.state == 4 && this.questNotice != null;
    }

    /**
     * Despite the name, this limits which object ticks and moves in update; camera following still
     * uses focusTarget.
     */
    public final void lockCamera(Character actor) {
        this.actorLocked = true;
        this.lockedActor = actor;
    }

    public final void unlockCamera() {
        this.actorLocked = false;
    }

    /**
     * Scans the stage-wide trigger list and fires every trigger whose scene is this one and whose
     * half-open tile rectangle holds the player. It fires again on each frame the player stays
     * inside.
     */
    private void checkTriggers() {
        ObjectList triggers = this.world.triggers;

        for (int i = 0; i < triggers.size(); i++) {
            FrameData trigger = (FrameData) triggers.get(i);
            int tileX = this.player.x / Fonts.cellSize;
            int tileY = this.player.y / Fonts.cellPad;

            if (this != this.world.scenes[trigger.sceneIndex]
                    || tileY < trigger.minY || tileY >= trigger.maxY
                    || tileX < trigger.minX || tileX >= trigger.maxX) {
                continue;
            }

            System.out.println("[Trigger] ID=" + trigger.triggerId);
            this.world.script.trigger(trigger.triggerId);
        }
    }

    public final void resetPositions() {
        this.player.setAction((short) 0, -1);
        for (int i = 0; i < this.monsterCount; i++) {
            this.monsters[i].setAction((short) 0, -1);
        }
    }

    /**
     * Per-state input and progress for states 1 to 3; state 0 and every other state do nothing
     * here.
     */
    private void processState() {
        switch (this.state) {
        case 1:
            // In dialog, confirm either advances the page or, on the last page, hands control back
            // to the script; the cancel key runs the script with true.
            if (GameCanvas.isPressed(262656)
                    || GameCanvas.isPressed(4098)) {
                if (this.dialog.isAtEnd()) {
                    this.world.script.run(false);
                } else {
                    this.dialog.scrollDown();
                }
            } else if (GameCanvas.isPressed(131072)) {
                this.world.script.run(true);
            }
            break;

        // Formation state: each slot walks one step toward its target and faces its direction of
        // travel, and an optional camera pan steps the same way. Once every slot and the pan have
        // arrived, all characters go idle and the script continues.
        case 2:
            EntityList formation = this.formation;
            boolean allInPosition = true;

            for (int i = 0; i < formation.count; i++) {
                if (!formation.slots[i].isAtTarget()) {
                    allInPosition = false;
                    break;
                }
            }

            if (allInPosition && (formation.cameraPan == null
                    || formation.cameraPan.camera.targetX == formation.cameraPan.targetX
                        && formation.cameraPan.camera.targetY == formation.cameraPan.targetY)) {
                resetPositions();
                this.world.script.run(false);
            } else {
                for (int i = 0; i < formation.count; i++) {
                    Anchor anchor;
                    if ((anchor = formation.slots[i]).isAtTarget()) {
                        anchor.target.setAction((short) 0, -1);
                    } else {
                        anchor.target.setAction((short) 1, -1);
                        if (anchor.target.x < anchor.targetX) {
                            anchor.target.setDirection((byte) 1);
                        } else if (anchor.target.x > anchor.targetX) {
                            anchor.target.setDirection((byte) 2);
                        }
                    }

                    // Steps are clamped at the target: with step 3, x 10 and target 14, x becomes
                    // 13 and then 14, never overshooting.
                    if (anchor.target.x < anchor.targetX) {
                        anchor.target.x =
                            (short) Math.min(
                                anchor.target.x + anchor.step,
                                anchor.targetX);
                    } else {
                        anchor.target.x =
                            (short) Math.max(
                                anchor.target.x - anchor.step,
                                anchor.targetX);
                    }

                    if (anchor.target.y < anchor.targetY) {
                        anchor.target.y =
                            (short) Math.min(
                                anchor.target.y + anchor.step,
                                anchor.targetY);
                    } else {
                        anchor.target.y =
                            (short) Math.max(
                                anchor.target.y - anchor.step,
                                anchor.targetY);
                    }
                }

                if (formation.cameraPan != null) {
                    SkillEntry pan = formation.cameraPan;

                    short newX;

                    // The pan steps from the camera's current target toward the pan target with
                    // the same clamping, then re-centres the camera.
                    if (pan.camera.targetX < pan.targetX) {
                        newX = (short) Math.min(
                            pan.camera.targetX + pan.step, pan.targetX);
                    } else {
                        newX = (short) Math.max(
                            pan.camera.targetX - pan.step, pan.targetX);
                    }

                    short newY;
                    if (pan.camera.targetY < pan.targetY) {
                        newY = (short) Math.min(
                            pan.camera.targetY + pan.step, pan.targetY);
                    } else {
                        newY = (short) Math.max(
                            pan.camera.targetY - pan.step, pan.targetY);
                    }

                    pan.camera.centerOn(newX, newY);
                }
            }
            break;

        // Waits until the battle scene's actor has no action pending before resuming the script.
        case 3:
            if (this.battleScene.actor.isActionFree()) {
                this.world.script.run(false);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Moves every remaining drop into the inventory at once, reporting each new count to quests;
     * returns true if any report returned true. Both lists are cleared of the drops.
     */
    public final boolean collectDrops() {
        boolean changed = false;

        for (int i = 0; i < this.drops.size(); i++) {
            Missile2 effect;
            effect = (Missile2) this.drops.get(i);
            this.actors.remove(this.drops.get(i));
            this.player.inventory.add(effect.spec);
            changed |= QuestManager.handleItemCountChange(effect.spec.id,
                    this.player.inventory.countOf(effect.spec));
        }

        this.drops.clear();
        return changed;
    }

    /**
     * Keeps visible actors sorted by ascending y for drawing.
     */
    private void sortVisible() {
        this.visibleActors.clear();

        for (int i = 0; i < this.actors.size(); i++) {
            GameObject object = (GameObject) this.actors.get(i);
            if (this.camera.isVisible(object)) {
                if (this.visibleActors.size() == 0) {
                    this.visibleActors.add(object);
                } else {
                    // binary insertion keeps the draw list ordered by y
                    int lo = 0;
                    int hi = this.visibleActors.size() - 1;
                    while (lo <= hi) {
                        int mid = (lo + hi) / 2;
                        if (((GameObject) this.visibleActors.get(mid)).getY()
                                > object.getY()) {
                            hi = mid - 1;
                        } else {
                            lo = mid + 1;
                        }
                    }
                    this.visibleActors.insert(lo, object);
                }
            }
        }
    }

    /**
     * No capacity check: more than 100 live missiles would overrun the array.
     */
    public final void addMissile(Missile3 missile) {
        this.actors.add(missile);
        this.missiles[this.missileCount++] = missile;
    }

    /**
     * The count is lowered first, then every entry from the matching one onward is shifted down
     * one slot, closing the gap. A missile in the last live slot simply falls outside the new
     * count.
     */
    public final void removeMissile(Missile3 missile) {
        this.actors.remove(missile);
        boolean shift = false;
        this.missileCount--;

        for (int j = 0; j < this.missileCount; j++) {
            if (this.missiles[j] == missile) {
                shift = true;
            }
            if (shift) {
                this.missiles[j] = this.missiles[j + 1];
            }
        }
    }

    /**
     * Script id 0 means the player; otherwise returns the first live monster with that scriptId,
     * or null when none matches.
     */
    public final Character findActor(short type) {
        if (type == 0) {
            return GameCanvas.mapView;
        }

        for (int i = 0; i < this.monsterCount; i++) {
            if (this.monsters[i].scriptId == type) {
                return this.monsters[i];
            }
        }
        return null;
    }

    /**
     * Adds to both lists; more than 20 live monsters would overrun the array.
     */
    public final void addMonster(Actor monster) {
        this.actors.add(monster);
        this.monsters[this.monsterCount++] = monster;
    }

    /**
     * Removes from actors, then closes the gap in monsters with arraycopy and nulls the freed last
     * slot. Only the first match is removed; if none matches, only the actors list changes.
     */
    public final void removeMonster(Actor monster) {
        System.out.println("remove monster: " + monster.monsterId);
        this.actors.remove(monster);

        for (int i = 0; i < this.monsterCount; i++) {
            if (this.monsters[i] == monster) {
                int toMove;
                if ((toMove = this.monsterCount - i - 1) > 0) {
                    System.arraycopy(this.monsters, i + 1,
                            this.monsters, i, toMove);
                }
                this.monsters[--this.monsterCount] = null;
                return;
            }
        }
    }

    /**
     * Removes every live monster from both structures while leaving other actors in place.
     */
    public final void clearMonsters() {
        for (int i = 0; i < this.monsterCount; i++) {
            this.actors.remove(this.monsters[i]);
            this.monsters[i] = null;
        }
        this.monsterCount = 0;
    }

    /**
     * Uses a count so large that shaking runs until stopShake or reset ends it.
     */
    public final void shake(int strengthX, int strengthY) {
        startShake(strengthX, strengthY, 10000000);
    }

    /**
     * count is the number of frames the shake lasts, as update decrements it once per frame.
     */
    public final void startShake(int strengthX, int strengthY, int count) {
        this.shakeX = strengthX;
        this.shakeY = strengthY;
        this.shaking = true;
        this.shakeCount = count;
    }

    /**
     * Zeroes the strengths as well as the flag, so a later check of shakeCount also sees no shake.
     */
    public final void stopShake() {
        this.shakeX = 0;
        this.shakeY = 0;
        this.shaking = false;
        this.shakeCount = 0;
    }
}
