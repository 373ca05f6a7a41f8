/*
 * Holds one quest's data, as filled in by QuestManager.loadQuests, and builds the text shown for
 * it. getObjectiveText and getDescriptionText both start with a colour code and the title. Each
 * then shows either a favor reward line, when girlfriendId is zero or above, or an item reward
 * line built by the two reward helpers. Those helpers yield an empty string when rewardItemId is
 * zero or below.
 */
package game.quest;

import game.ItemDatabase;
import game.MainMenuScreen;

public final class Quest
{
    public short id;
    public short stageId;
    public short sceneId;
    /**
     * A negative value means the quest is not tied to a girlfriend; the text builders then show an
     * item reward instead of favor.
     */
    public short girlfriendId;
    public boolean stageMission;
    public boolean repeatable;
    public byte requiredStage;
    public byte requiredFavor;
    /**
     * QuestManager advances type 0 quests on matching target events and syncs type 1 quests to an
     * item count; type 2 shows no progress line in the objective text.
     */
    public byte type;
    public short targetId;
    public byte targetCount;
    /**
     * Counts up toward targetCount and is reset to 0 each time QuestManager accepts the quest.
     */
    public byte progress;
    public short rewardItemId;
    public short rewardItemCount;
    public short rewardExp;
    public short rewardMoney;
    public short nextQuestId;
    public String name;
    public String title;
    public String description;

    public final String getTitle()
    {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(this.title);
        return stringBuffer.toString();
    }

    private String getRewardText()
    {
        final StringBuffer stringBuffer = new StringBuffer();
        // A rewardItemId of zero or below means no item reward, so the result is an empty string.
        if (this.rewardItemId > 0)
        {
            stringBuffer.append(ItemDatabase.getName(this.rewardItemId)).append(" \u00d7 ");
            stringBuffer.append(this.rewardItemCount);
            return stringBuffer.toString();
        }
        return "";
    }

    private String getRewardTextColored(final String color)
    {
        final StringBuffer stringBuffer = new StringBuffer();
        if (this.rewardItemId > 0)
        {
            // The item name takes the colour for its item level, then the colour switches back to
            // the caller's colour so the count and any later text keep it.
            stringBuffer.append("\\c").append(MainMenuScreen.getColorHex(ItemDatabase.getLevel(this.rewardItemId)));
            stringBuffer.append(ItemDatabase.getName(this.rewardItemId));
            stringBuffer.append("\\c").append(color).append(" \u00d7 ");
            stringBuffer.append(this.rewardItemCount);
            return stringBuffer.toString();
        }
        return "";
    }

    public final String getObjectiveText()
    {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\\c").append("fff3bb");
        stringBuffer.append("Nhiem vu muc tieu:");
        stringBuffer.append(this.getTitle());
        // Example: progress 2 and targetCount 5 add the line text followed by "2/5".
        if (this.type != 2)
        {
            stringBuffer.append("Task Progress:");
            stringBuffer.append(this.progress).append("/").append(this.targetCount);
        }
        if (this.girlfriendId >= 0)
        {
            stringBuffer.append("Awards ban gai favorability:");
            // The favor reward reuses rewardExp, the same amount QuestManager adds as favor on
            // completion.
            stringBuffer.append(this.rewardExp);
        }
        else
        {
            stringBuffer.append("Awards dao cu:");
            // An empty reward text means there is no item reward, so "Ko" is shown instead.
            if (this.getRewardText() != "")
            {
                stringBuffer.append(this.getRewardTextColored("fff3bb"));
            }
            else
            {
                stringBuffer.append("Ko");
            }
        }
        return stringBuffer.toString();
    }

    public final String getDescriptionText()
    {
        final StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\\c").append("fff3bb");
        stringBuffer.append("Nhiem vu muc tieu:");
        stringBuffer.append(this.getTitle());
        stringBuffer.append("Nhiem vu mo ta:");
        final Quest quest = this;
        stringBuffer.append(quest.description);
        // Money and experience are always listed, whether or not the quest has an item or favor
        // reward.
        stringBuffer.append("Giao thuong: tien").append(this.rewardMoney).append("Kinh nghiem").append(this.rewardExp);
        if (this.girlfriendId >= 0)
        {
            stringBuffer.append("Awards ban gai favorability:");
            stringBuffer.append(this.rewardExp);
        }
        else
        {
            stringBuffer.append("Dao cu:");
            if (this.getRewardText() != "")
            {
                stringBuffer.append(this.getRewardTextColored("fff3bb"));
            }
            else
            {
                stringBuffer.append("Ko");
            }
        }
        return stringBuffer.toString();
    }
}
