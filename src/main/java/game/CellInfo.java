/*
 * Holds a quest, a notice kind, the next quest and pending restart or scene-change requests.
 */
package game;

import game.quest.Quest;

public final class CellInfo {
	public Quest quest;
	public byte noticeKind;
	public Quest nextQuest;
	public boolean pendingRestart = false;
	public boolean pendingSceneChange = false;
	public int pendingScene;
	public int pendingDirection;
}
