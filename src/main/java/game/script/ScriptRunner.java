/*
 * Runs cutscene scripts: byte-coded command streams, loaded per trigger id from a resource file
 * and played against the controller's current scene. trigger starts a script at most once per
 * trigger id. execute reads commands until one hands control to the scene (dialog, movement,
 * action, scene change or accepted quest) or the script ends. The read position lives in
 * scriptStream, so a later run call resumes right after the command that paused. When the stream
 * is exhausted, the scene state is set to 0.
 */
package game.script;

import game.Actor;
import game.Anchor;
import game.BattleHolder;
import game.Character;
import game.EntityList;
import game.GameCanvas;
import game.GameObject;
import game.Fonts;
import game.SkillEntry;
import game.Stage;
import game.TextPager;
import game.quest.QuestManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class ScriptRunner
{
    /**
     * Size of the triggered array, set in the static block; trigger ids index that array directly,
     * so they must be below this value.
     */
    private static int MAX_TRIGGERS;
    public Stage controller;
    private DataInputStream scriptStream;
    private short triggerCount;
    private short[] triggerIds;
    /**
     * Script bytes per trigger, parallel to triggerIds.
     */
    private byte[][] triggerScripts;
    /**
     * Indexed by trigger id, not by table slot; marks scripts that have already run.
     */
    private boolean[] triggered;

    /**
     * The file holds a trigger count, then a table of id, start offset and end offset for each
     * trigger, then every script's bytes back to back in table order. The second loop reads the
     * scripts in that same order, so the offsets only serve to size each buffer.
     */
    public final void load(final String path)
    {
        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
        try
        {
            this.triggerCount = dataInputStream.readShort();
            this.triggerScripts = new byte[this.triggerCount][];
            this.triggerIds = new short[this.triggerCount];
            for (int i = 0; i < this.triggerCount; ++i)
            {
                this.triggerIds[i] = dataInputStream.readShort();
                // script length is end offset minus start offset
                final short start = dataInputStream.readShort();
                final short end = dataInputStream.readShort();
                this.triggerScripts[i] = new byte[end - start];
                System.out.println(new StringBuffer().append("[Trigger] Load ").append(this.triggerIds[i]).toString());
            }
            for (int i = 0; i < this.triggerCount; ++i)
            {
                dataInputStream.readFully(this.triggerScripts[i]);
            }
            // Allocated even when the table is empty, so trigger can index it once a load has
            // completed.
            this.triggered = new boolean[MAX_TRIGGERS];
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                dataInputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the trigger id as run before playing it, so a later call with the same id returns at
     * once.
     */
    public final void trigger(final int triggerId)
    {
        if (this.triggered[triggerId])
        {
            return;
        }
        for (int i = 0; i < this.triggerCount; ++i)
        {
            if (this.triggerIds[i] == triggerId)
            {
                this.triggered[triggerId] = true;
                this.scriptStream = new DataInputStream(new ByteArrayInputStream(this.triggerScripts[i]));
                break;
            }
        }
        this.execute(false);
    }

    public final void run(final boolean skipCutscene)
    {
        this.execute(skipCutscene);
    }

    /**
     * Each pass reads one opcode byte followed by its int or UTF operands. Commands that need the
     * scene to animate store their data on the current scene, set its state and return; the rest
     * apply at once and reading continues. With skipCutscene, dialog (0) and actor action (5)
     * commands are read but not shown.
     */
    public final void execute(final boolean skipCutscene)
    {
        try
        {
            while (true)
            {
                if (this.scriptStream.available() == 0)
                {
                    this.controller.currentScene.state = 0;
                    break;
                }
                final byte cmd = this.scriptStream.readByte();
                System.out.println(new StringBuffer().append("script code: ").append(cmd).toString());
                switch (cmd)
                {
                    case 0:
                    {
                        // Operands: portrait int, side int, then a UTF string; the two ints are
                        // cast to bytes for TextPager.
                        int portrait = this.scriptStream.readInt();
                        int side = this.scriptStream.readInt();
                        String text = "a";
                        try
                        {
                            text = this.scriptStream.readUTF();
                        }
                        catch (UnsupportedEncodingException ex) {
                            ex.printStackTrace();
                        }
                        if (!skipCutscene)
                        {
                            this.controller.currentScene.reset();
                            final TextPager dialog = new TextPager(text, (byte)portrait, (byte)side);
                            // The text is laid out in an area 20 pixels narrower than the display
                            // and 20 shorter than the panel.
                            dialog.layout(Fonts.smallFont, Fonts.displayWidth - 20, Fonts.panelHeight - 20);
                            this.controller.currentScene.state = 1;
                            this.controller.currentScene.dialog = dialog;
                            // Pauses with the scene in state 1 and the dialog stored; the rest of
                            // the stream waits for the next run call.
                            return;
                        }
                        break;
                    }
                    case 1:
                    {
                        // Starts a movement block: sub-ops are read until sub-op 2, which hands
                        // the collected anchors and camera pan to the scene in state 2.
                        // skipCutscene does not skip this block.
                        final EntityList list = new EntityList();
                        while (true)
                        {
                            final byte op = this.scriptStream.readByte();
                            switch (op)
                            {
                                case 2:
                                {
                                    this.controller.currentScene.reset();
                                    this.controller.currentScene.state = 2;
                                    this.controller.currentScene.formation = list;
                                    this.controller.currentScene.resetPositions();
                                    return;
                                }
                                case 3:
                                {
                                    // Operands: actor id, target x, target y and step. When no
                                    // actor has the id, the four ints are still consumed so the
                                    // stream stays aligned, and no anchor is added.
                                    final int type = this.scriptStream.readInt();
                                    final int targetX = this.scriptStream.readInt();
                                    final int targetY = this.scriptStream.readInt();
                                    final int step = this.scriptStream.readInt();
                                    final Anchor anchor = new Anchor();
                                    final Character character = this.controller.currentScene.findActor((short)type);
                                    if (character != null)
                                    {
                                        anchor.target = character;
                                        anchor.targetX = (short)targetX;
                                        anchor.targetY = (short)targetY;
                                        anchor.step = (short)step;
                                        list.slots[list.count++] = anchor;
                                        continue;
                                    }
                                    continue;
                                }
                                case 4:
                                {
                                    final int x = this.scriptStream.readInt();
                                    final int y = this.scriptStream.readInt();
                                    final int step = this.scriptStream.readInt();
                                    // Sets a camera pan toward the target point, replacing any
                                    // earlier pan in the same block, and clears the battle scene's
                                    // focus target.
                                    final SkillEntry pan = new SkillEntry();
                                    pan.camera = GameCanvas.viewport;
                                    pan.targetX = (short)x;
                                    pan.targetY = (short)y;
                                    pan.step = (short)step;
                                    list.cameraPan = pan;
                                    GameCanvas.battle.currentScene.focusTarget = null;
                                    continue;
                                }
                            }
                        }
                    }
                    // No operands; both opcodes do nothing.
                    case 10:
                    case 11:
                    {
                        continue;
                    }
                    case 5:
                    {
                        // Operands: actor id and action id. Unless skipping, when the actor is
                        // found the scene enters state 3 with a BattleHolder playing that action
                        // once the script pauses.
                        final int unit = this.scriptStream.readInt();
                        final int action2 = this.scriptStream.readInt();
                        if (!skipCutscene)
                        {
                            final BattleHolder battle = new BattleHolder();
                            final Character character2 = this.controller.currentScene.findActor((short)unit);
                            if (character2 != null)
                            {
                                this.controller.currentScene.reset();
                                battle.actor = character2;
                                battle.actor.setAction((short)action2, 1);
                                this.controller.currentScene.state = 3;
                                this.controller.currentScene.battleScene = battle;
                                return;
                            }
                            return;
                        }
                        break;
                    }
                    case 6:
                    {
                        final int unit2 = this.scriptStream.readInt();
                        final Character character3 = this.controller.currentScene.findActor((short)unit2);
                        if (character3 != null)
                        {
                            // A found actor becomes the scene's focus target; an unknown id
                            // changes nothing.
                            this.controller.currentScene.focusTarget = character3;
                            continue;
                        }
                        continue;
                    }
                    case 7:
                    {
                        final int x = this.scriptStream.readInt();
                        final int y = this.scriptStream.readInt();
                        // Centering on a fixed point drops any actor focus, so the camera stays at
                        // that point.
                        GameCanvas.viewport.centerOn(x, y);
                        this.controller.currentScene.focusTarget = null;
                        continue;
                    }
                    // Opcodes 21, 20 and 30 take one, two and four ints, which are read and
                    // discarded to keep later commands aligned.
                    case 21:
                    {
                        this.scriptStream.readInt();
                        continue;
                    }
                    case 20:
                    {
                        this.scriptStream.readInt();
                        this.scriptStream.readInt();
                        continue;
                    }
                    case 30:
                    {
                        this.scriptStream.readInt();
                        this.scriptStream.readInt();
                        this.scriptStream.readInt();
                        this.scriptStream.readInt();
                        continue;
                    }
                    case 33:
                    {
                        final int targetId;
                        // Ids of 0 or below leave the camera as it is.
                        if ((targetId = this.scriptStream.readInt()) > 0)
                        {
                            final Character character4 = this.controller.currentScene.findActor((short)targetId);
                            if (character4 != null)
                            {
                                this.controller.currentScene.lockCamera((Actor)character4);
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                    case 31:
                    {
                        final int targetId = this.scriptStream.readInt();
                        final int x2 = this.scriptStream.readInt();
                        final int y2 = this.scriptStream.readInt();
                        // Operands: actor id, x, y; a found actor is placed at that position at
                        // once, with no movement.
                        final GameObject object = this.controller.currentScene.findActor((short)targetId);
                        if (object != null)
                        {
                            object.x = (short)x2;
                            object.y = (short)y2;
                            continue;
                        }
                        continue;
                    }
                    case 32:
                    {
                        final int targetId = this.scriptStream.readInt();
                        final int direction = this.scriptStream.readInt();
                        final Character character5 = this.controller.currentScene.findActor((short)targetId);
                        if (character5 != null)
                        {
                            // The int operand is cast to a byte for the facing field.
                            character5.faceDirection = (byte)direction;
                            continue;
                        }
                        continue;
                    }
                    case 34:
                    {
                        this.controller.currentScene.unlockCamera();
                        continue;
                    }
                    case 35:
                    {
                        final int id1 = this.scriptStream.readInt();
                        final int id2 = this.scriptStream.readInt();
                        final Character character6 = this.controller.currentScene.findActor((short)id1);
                        final GameObject object2 = this.controller.currentScene.findActor((short)id2);
                        // Turns the first actor toward the second: direction 1 when it stands to
                        // the left, otherwise 2, ties included. Example: x 100 against x 150 gives
                        // 1.
                        if (character6 != null && object2 != null)
                        {
                            if (character6.x < object2.x)
                            {
                                character6.faceDirection = 1;
                                continue;
                            }
                            character6.faceDirection = 2;
                            continue;
                        }
                        else
                        {
                            continue;
                        }
                    }
                    case 36:
                    {
                        // Opcode 36 hides the player in the current scene, and 37 shows it again.
                        this.controller.currentScene.showPlayer = false;
                        continue;
                    }
                    case 37:
                    {
                        this.controller.currentScene.showPlayer = true;
                        continue;
                    }
                    case 40:
                    {
                        // while a quest notice is shown the scene change is deferred
                        if (this.controller.currentScene.hasQuestNotice())
                        {
                            // Both operands are read in either branch, so the stream stays past
                            // this command; the notice keeps the target scene and direction for
                            // later.
                            final int sceneIndex = this.scriptStream.readInt();
                            final int direction = this.scriptStream.readInt();
                            this.controller.currentScene.questNotice.pendingSceneChange = true;
                            this.controller.currentScene.questNotice.pendingScene = sceneIndex;
                            this.controller.currentScene.questNotice.pendingDirection = direction;
                            return;
                        }
                        final int sceneIndex = this.scriptStream.readInt();
                        final int direction = this.scriptStream.readInt();
                        // Changing scene ends this run of the script.
                        this.controller.changeScene((byte)sceneIndex, (byte)direction);
                        return;
                    }
                    case 41:
                    {
                        // As with opcode 40, a shown quest notice defers the restart and pauses
                        // the script; otherwise the scene restarts and the script keeps running.
                        if (this.controller.currentScene.hasQuestNotice())
                        {
                            this.controller.currentScene.questNotice.pendingRestart = true;
                            return;
                        }
                        this.controller.restartScene();
                        continue;
                    }
                    case 50:
                    {
                        // A successful accept pauses the script, since acceptQuestById may have
                        // put up a quest notice in scene 5; an id that is not available is ignored
                        // and reading continues.
                        final int questId = this.scriptStream.readInt();
                        if (QuestManager.acceptQuestById((short)questId))
                        {
                            return;
                        }
                        continue;
                    }
                    // Unknown opcodes take no operands; the scene state is reset to 0 and reading
                    // goes on.
                    default:
                    {
                        this.controller.currentScene.state = 0;
                        continue;
                    }
                }
            }
        }
        catch (IOException e)
        {
            // Reading past the end of a script mid-command throws an EOFException, which is
            // printed and ends this run.
            e.printStackTrace();
        }
    }

    /**
     * Limits trigger ids to 0 through 127.
     */
    static
    {
        ScriptRunner.MAX_TRIGGERS = 128;
    }
}
