/*
 * Keeps every loaded quest and moves each one between three lists: activeQuests (available to
 * take), acceptedQuests (in progress) and completedQuests. loadQuests must run first; it sizes all
 * four arrays to the quest count and puts every quest in the active list. acceptQuestById moves a
 * quest from active to accepted. completeQuestById moves it from accepted to completed, or back to
 * active when it is repeatable, and then grants rewards. advanceProgress and handleItemCountChange
 * complete accepted quests whose target is met, and in scene 5 both transitions post a quest
 * notice on the battle's current scene.
 */
package game.quest;

import game.CellInfo;
import game.GameCanvas;
import game.Item;
import game.ItemDatabase;
import game.MapMenu;
import game.Player2;
import game.WifeScene;

import java.io.DataInputStream;
import java.io.InputStream;

public final class QuestManager
{
    /**
     * All quests in load order; nothing here reorders this array.
     */
    public static Quest[] quests;
    public static int questCount;
    /**
     * Each list array has questCount slots and a quest sits in at most one list, so the three
     * counts together never exceed questCount.
     */
    public static Quest[] activeQuests;
    public static int activeCount;
    public static Quest[] acceptedQuests;
    public static int acceptedCount;
    public static Quest[] completedQuests;
    public static int completedCount;

    public static void advanceProgress(final int targetId)
    {
        Quest quest;
        // Example: targetCount 3 with progress 2; the event raises progress to 3, the quest
        // completes and the log shows 3/3.
        for (int i = 0; i < acceptedCount; ++i)
        {
            if ((quest = acceptedQuests[i]).type == 0 && quest.targetId == targetId)
            {
                ++quest.progress;
                if (quest.targetCount == quest.progress)
                {
                    completeQuest(quest, true);
                    --i; // the next quest has moved into this slot
                }
                // Single-target quests log no progress text.
                if (quest.targetCount != 1)
                {
                    if (quest.targetCount == quest.progress)
                    {
                        GameCanvas.messageLog.addMessage("Tien do cong viec:" + quest.progress + "/" + quest.targetCount);
                    }
                    else
                    {
                        GameCanvas.messageLog.addMessage("Tien do cong viec:" + quest.progress + "/" + quest.targetCount);
                    }
                }
            }
        }
    }

    /**
     * Type 1 quests mirror the inventory count. Completion needs itemCount to equal targetCount
     * exactly; any other count is stored as progress. Returns whether any quest completed during
     * this call.
     */
    public static boolean handleItemCountChange(final int itemId, final int itemCount)
    {
        System.out.println("handleItemCountChange id=" + itemId + " count=" + itemCount);

        boolean completed = false;
        Quest quest;

        for (int i = 0; i < acceptedCount; ++i)
        {
            quest = acceptedQuests[i];
            System.out.println("quest id=" + i + " type=" + quest.type + " id=" + quest.targetId + " count=" + quest.targetCount);

            if (quest.type == 1 && quest.targetId == itemId)
            {
                if (quest.targetCount == itemCount)
                {
                    completeQuest(quest, true);
                    completed = true;
                    --i; // the next quest has moved into this slot
                }
                else
                {
                    // The count is cast to a byte to fit the progress field.
                    quest.progress = (byte)itemCount;
                    GameCanvas.messageLog.addMessage("Tien do cong viec:" + quest.progress + "/" + quest.targetCount);
                }
            }
        }

        return completed;
    }

    public static void loadQuests()
    {
        // Both resources are read from the classpath root. Questfile holds the binary quest
        // records and Questtext the three strings per quest, in the same order.
        final InputStream inputStream = Runtime.getRuntime().getClass().getResourceAsStream("/Questfile");
        final DataInputStream questStream = new DataInputStream(inputStream);
        final InputStream inputStream2 = Runtime.getRuntime().getClass().getResourceAsStream("/Questtext");
        final DataInputStream questTextStream = new DataInputStream(inputStream2);
        try
        {
            // Questfile's leading count is read and dropped; the count from Questtext sizes every
            // array.
            questStream.readShort();
            final short questCount = questTextStream.readShort();
            quests = new Quest[questCount];
            activeQuests = new Quest[questCount];
            acceptedQuests = new Quest[questCount];
            completedQuests = new Quest[questCount];
            // Every loaded quest starts out available.
            activeCount = questCount;
            QuestManager.questCount = questCount;
            Quest quest;
            for (int i = 0; i < questCount; ++i)
            {
                quest = new Quest();
                quest.id = questStream.readShort();
                // Single bytes are sign-extended into these short fields, so each holds -128 to
                // 127; a negative girlfriendId marks a quest with no girlfriend.
                quest.stageId = questStream.readByte();
                quest.sceneId = questStream.readByte();
                quest.girlfriendId = questStream.readByte();
                quest.stageMission = questStream.readBoolean();
                quest.repeatable = questStream.readBoolean();
                quest.requiredStage = questStream.readByte();
                quest.requiredFavor = questStream.readByte();
                // One flag byte in each record is read and discarded to keep the following fields
                // aligned.
                questStream.readBoolean();
                quest.type = questStream.readByte();
                quest.targetId = questStream.readShort();
                quest.targetCount = questStream.readByte();
                quest.rewardItemId = questStream.readShort();
                quest.rewardItemCount = questStream.readByte();
                quest.rewardExp = questStream.readShort();
                quest.rewardMoney = questStream.readShort();
                quest.nextQuestId = questStream.readShort();
                quest.name = questTextStream.readUTF();
                quest.title = questTextStream.readUTF();
                quest.description = questTextStream.readUTF();
                quests[i] = quest;
                activeQuests[i] = quest;
                System.out.println("Load quest: " + quest.id + " wife=" + quest.girlfriendId);
            }
        }
        catch (Exception exception)
        {
            // A read failure is printed and loading stops at the failing record.
            exception.printStackTrace();
        }
        finally
        {
            try
            {
                questStream.close();
                questTextStream.close();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Linear search over the available quests; returns null when the id is not there, and callers
     * store that result as the notice's next quest.
     */
    private static Quest findActiveQuest(final short id)
    {
        for (int i = 0; i < activeCount; ++i)
        {
            if (activeQuests[i].id == id)
            {
                return activeQuests[i];
            }
        }
        return null;
    }

    public static Quest findAcceptedQuest(final short id)
    {
        for (int i = 0; i < acceptedCount; ++i)
        {
            if (acceptedQuests[i].id == id)
            {
                return acceptedQuests[i];
            }
        }
        return null;
    }

    /**
     * Builds an exact-size array in two passes: the first counts matches and the second fills
     * them. A quest qualifies when it belongs to the given girlfriend, its requiredStage is below
     * MapMenu.maxUnlocked and its requiredFavor is at most level. With maxUnlocked 3, stages 0 to
     * 2 qualify.
     */
    public static Quest[] getAvailableQuests(final byte girlfriendId, final byte level)
    {
        int count = 0;
        int index = 0;

        for (index = 0; index < activeCount; ++index)
        {
            if (activeQuests[index].girlfriendId == girlfriendId && activeQuests[index].requiredStage < MapMenu.maxUnlocked && activeQuests[index].requiredFavor <= level)
            {
                ++count;
            }
        }

        final Quest[] quests = new Quest[count];
        index = 0;

        for (int i = 0; i < activeCount; ++i)
        {
            if (activeQuests[i].girlfriendId == girlfriendId && activeQuests[i].requiredStage < MapMenu.maxUnlocked && activeQuests[i].requiredFavor <= level)
            {
                quests[index++] = activeQuests[i];
            }
        }

        return quests;
    }

    /**
     * Removes the quest by shifting every later slot one place left, then appends it to the
     * accepted list. Example: active [A, B, C] accepting B copies C into slot 1, skips the last
     * slot and drops the count to 2, giving [A, C]. Returns false and changes nothing when the id
     * is not in the active list.
     */
    public static boolean acceptQuestById(final short id)
    {
        boolean shifted = false;
        Quest quest = null;

        for (int i = 0; i < activeCount; ++i)
        {
            if (activeQuests[i].id == id)
            {
                shifted = true;
                quest = activeQuests[i];
            }

            if (shifted && i < activeCount - 1)
            {
                activeQuests[i] = activeQuests[i + 1];
            }
        }

        if (shifted)
        {
            --activeCount;
            acceptedQuests[acceptedCount++] = quest;
            // Progress restarts on every accept, so a repeatable quest taken again counts from
            // zero.
            quest.progress = 0;

            // In scene 5 the current scene is put into state 4 and given a notice of kind 0 for
            // the accepted quest, along with its follow-up quest when that one is still available.
            if (GameCanvas.scene == 5)
            {
                GameCanvas.battle.currentScene.state = 4;

                final CellInfo cellInfo = new CellInfo();
                cellInfo.quest = quest;
                cellInfo.noticeKind = 0;
                cellInfo.nextQuest = findActiveQuest(quest.nextQuestId);
                GameCanvas.battle.currentScene.questNotice = cellInfo;
            }

            return true;
        }

        return false;
    }

    public static void acceptQuest(final Quest quest)
    {
        acceptQuestById(quest.id);
    }

    /**
     * Uses the same left-shift removal as acceptQuestById, applied to the accepted list; an id
     * that is not accepted changes nothing.
     */
    public static void completeQuestById(final short id, final boolean giveReward)
    {
        boolean removed = false;
        Quest quest = null;

        for (int i = 0; i < acceptedCount; ++i)
        {
            if (acceptedQuests[i].id == id)
            {
                removed = true;
                quest = acceptedQuests[i];
            }

            if (removed && i < acceptedCount - 1)
            {
                acceptedQuests[i] = acceptedQuests[i + 1];
            }
        }

        if (removed)
        {
            --acceptedCount;

            // Repeatable quests return to the available list instead of being recorded as
            // completed, so isCompleted never reports them.
            if (quest.repeatable)
            {
                activeQuests[activeCount++] = quest;
            }
            else
            {
                completedQuests[completedCount++] = quest;
            }

            // Kind 1 marks the notice as a completion, where acceptance uses kind 0.
            if (GameCanvas.scene == 5)
            {
                GameCanvas.battle.currentScene.state = 4;

                final CellInfo cellInfo = new CellInfo();
                cellInfo.quest = quest;
                cellInfo.noticeKind = 1;
                cellInfo.nextQuest = findActiveQuest(quest.nextQuestId);
                GameCanvas.battle.currentScene.questNotice = cellInfo;
            }

            if (giveReward)
            {
                GameCanvas.mapView.addExp(quest.rewardExp);
                Player2.addGold(quest.rewardMoney);

                Item rewardItem;
                // The item returned by createItem is added rewardItemCount times; a null result
                // adds nothing.
                if ((rewardItem = ItemDatabase.createItem(quest.rewardItemId)) != null)
                {
                    for (int i = 0; i < quest.rewardItemCount; ++i)
                    {
                        GameCanvas.mapView.inventory.add(rewardItem);
                    }
                }

                // Item-collection quests consume the collected items, with one removeById call per
                // unit of targetCount.
                if (quest.type == 1)
                {
                    for (int i = 0; i < quest.targetCount; ++i)
                    {
                        GameCanvas.mapView.inventory.removeById(quest.targetId);
                    }
                }

                // Girlfriend quests also add rewardExp as favor, on top of the experience already
                // granted.
                if (quest.girlfriendId >= 0)
                {
                    WifeScene.addFavor(quest.girlfriendId, quest.rewardExp);
                }
            }
        }
    }

    /**
     * Looks the quest up by its id and completes it with rewards always granted.
     */
    public static void completeQuest(final Quest quest, final boolean giveReward)
    {
        completeQuestById(quest.id, true);
    }

    /**
     * Linear search over the completed list only.
     */
    public static boolean isCompleted(final short id)
    {
        for (int i = 0; i < completedCount; ++i)
        {
            if (completedQuests[i].id == id)
            {
                return true;
            }
        }
        return false;
    }
}
