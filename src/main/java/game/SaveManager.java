/*
 * Keeps game progress as one record in the RMS store "savefile". serialize writes equipment, bag,
 * quests, player stats, favor values, map progress and gold in a fixed order, and save stores that
 * as record 1. load first calls reset, then reads the same fields back in the same order into
 * shared static game state. The byte layout exists only as this matching order of writes and
 * reads, so serialize and load must always change together.
 */
package game;

import game.quest.QuestManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveManager {
	Character character;

	public SaveManager(Character character) {
		this.character = character;
	}

	public SaveManager() {
	}

	/**
	 * Returns quests, favor, map progress and the first-run flag to their start values; load calls
	 * it first, so any field it fails to read keeps these values.
	 */
	public static void reset() {
		GameCanvas.mapView.resetStats();
		QuestManager.activeCount = QuestManager.questCount;
		QuestManager.acceptedCount = 0;
		QuestManager.completedCount = 0;

		int i;
		// Every defined quest goes back on the active list with zero progress.
		for (i = 0; i < QuestManager.questCount; ++i) {
			QuestManager.activeQuests[i] = QuestManager.quests[i];
			QuestManager.activeQuests[i].progress = 0;
		}

		for (i = 0; i < 4; ++i) {
			WifeScene.favorLevel[i] = 0;
			WifeScene.favorPoints[i] = 0;
		}

		System.out.println("clear!");
		MapMenu.bonusUnlocked = false;
		MapMenu.maxUnlocked = 1;
		MapMenu.selectedIndex = 0;
		Player2.isFirstRun = true;

		for (i = 0; i < 9; ++i) {
			MapMenu.ratings[i] = 0;
		}

		SplashScreen.reset();
	}

	/**
	 * Opening without create throws RecordStoreException when the store does not exist, and that
	 * is reported as false.
	 */
	public static boolean hasSave() {
		try {
			RecordStore recordStore;
			if ((recordStore = javax.microedition.rms.RecordStore.openRecordStore("savefile",
					false)) != null) {
				recordStore.closeRecordStore();
				return true;
			}
		} catch (RecordStoreException re) {
			return false;
		}

		return false;
	}

	public static void load() {
		System.out.println("loading...");
		reset();
		try {
			RecordStore recordStore = javax.microedition.rms.RecordStore
					.openRecordStore("savefile", true);
			// Record id 1 is the one save adds to an empty store. If the store was only just
			// created here, it has no record 1, getRecord throws, and the state stays as reset
			// left it.
			byte[] record = recordStore.getRecord(1);
			recordStore.closeRecordStore();
			DataInputStream dataInputStream = new DataInputStream(
					new ByteArrayInputStream(record));
			Player2 player = GameCanvas.mapView;

			try {
				int i;
				// Five slots, each an id and a level stored as shorts; an id that createItem
				// returns null for leaves that slot as it was.
				for (i = 0; i < 5; ++i) {
					short weaponId = dataInputStream.readShort();
					short weaponLevel = dataInputStream.readShort();
					Equipment weapon;
					if ((weapon = (Equipment) ItemDatabase
							.createItem(weaponId)) != null) {
						player.equipped[i] = weapon;
						player.equipped[i].enhanceLevel = (byte) weaponLevel;
					}
				}

				ItemBag bag = GameCanvas.mapView.inventory;
				// Each bag entry is an id short plus one byte, read back in slot order.
				int bagSize = dataInputStream.readShort();

				for (i = 0; i < bagSize; ++i) {
					short itemId = dataInputStream.readShort();
					byte value = dataInputStream.readByte();
					byte count = 1;
					Item item;
					if ((item = ItemDatabase.createItem(itemId)) != null) {
						bag.items[i] = item;
						// equipment stores its level in this byte, other items their count
						if (item instanceof Equipment) {
							((Equipment) item).enhanceLevel = value;
						} else {
							count = value;
						}

						System.out.println("put to bag:" + item.getName()
								+ " count=" + count);
						bag.addCount(item, count);
						bag.dump();
					}
				}

				// i is reused as the count of completed ids; each id is accepted and then
				// completed.
				i = dataInputStream.readShort();

				for (int n = 0; n < i; ++n) {
					short completedId;
					QuestManager.acceptQuestById(completedId = dataInputStream
							.readShort());
					QuestManager.completeQuestById(completedId, false);
				}

				int quests = dataInputStream.readShort();

				for (int n = 0; n < quests; ++n) {
					short questId = dataInputStream.readShort();
					// Progress is stored as a single byte and narrowed back to byte here.
					short questKills = dataInputStream.readByte();
					QuestManager.acceptQuestById(questId);
					QuestManager.findAcceptedQuest(questId).progress = (byte) questKills;
				}

				Player2.clearedDifficulty = dataInputStream.readByte();
				player.level = dataInputStream.readByte();
				player.maxHp = dataInputStream.readShort();
				player.maxEnergy = dataInputStream.readShort();
				player.expToNext = dataInputStream.readShort();
				// hp and energy are not in the record, so hp restarts full and energy restarts
				// empty.
				player.hp = player.maxHp;
				player.energy = 0;
				player.exp = dataInputStream.readShort();
				player.attackPoints = dataInputStream.readShort();
				player.defensePoints = dataInputStream.readShort();
				player.vitalityPoints = dataInputStream.readShort();
				player.skillPoints = dataInputStream.readShort();
				player.currentWeapon = dataInputStream.readByte();
				// Runs after every point field is read, so derived stats use the loaded values.
				player.recalcStats();

				for (i = 0; i < 4; ++i) {
					WifeScene.favorLevel[i] = dataInputStream.readShort();
					WifeScene.favorPoints[i] = dataInputStream.readShort();
				}

				MapMenu.bonusUnlocked = dataInputStream.readBoolean();
				MapMenu.maxUnlocked = dataInputStream.readByte();
				MapMenu.selectedIndex = dataInputStream.readByte();
				Player2.isFirstRun = dataInputStream.readBoolean();
				Player2.gold = dataInputStream.readInt();

				for (i = 0; i < 9; ++i) {
					MapMenu.ratings[i] = dataInputStream.readByte();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (RecordStoreException re) {
			re.printStackTrace();
		}

	}

	public static void save() {
		System.out.println("saving...");
		try {
			RecordStore recordStore = javax.microedition.rms.RecordStore
					.openRecordStore("savefile", true);
			byte[] recordBlock = serialize();
			// In a new store addRecord returns id 1, which load reads and later saves overwrite.
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(recordBlock, 0, recordBlock.length);
				recordStore.closeRecordStore();
				return;
			}

			recordStore.setRecord(1, recordBlock, 0, recordBlock.length);
			recordStore.closeRecordStore();
		} catch (RecordStoreException re) {
			re.printStackTrace();
			return;
		}

	}

	/**
	 * Writes the layout load reads: 5 × (short id, short level); a short bag size and, per entry,
	 * a short id with a level or count byte; a short count of completed ids; a short count of
	 * accepted quests, each a short id and a progress byte; stat bytes and shorts; 4 × two favor
	 * shorts; map fields; int gold; and 9 rating bytes. A failure is printed, and the bytes
	 * written so far are returned.
	 */
	private static byte[] serialize() {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
		Player2 player = GameCanvas.mapView;

		try {
			int i;
			for (i = 0; i < 5; ++i) {
				dataOutputStream.writeShort(player.equipped[i].id);
				// The level is written as a short, and load narrows it back to a byte.
				dataOutputStream.writeShort(player.equipped[i].enhanceLevel);
			}

			ItemBag bag = GameCanvas.mapView.inventory;
			short size = bag.size;
			dataOutputStream.writeShort(size);

			Item item;
			for (i = 0; i < size; ++i) {
				item = bag.items[i];
				dataOutputStream.writeShort(item.id);
				if (item instanceof Equipment) {
					dataOutputStream.writeByte(((Equipment) item).enhanceLevel);
				} else {
					// Other items write their stack count from counts, which shares slot indices
					// with items.
					dataOutputStream.writeByte(bag.counts[i]);
				}
			}

			dataOutputStream.writeShort(QuestManager.completedCount);

			for (i = 0; i < QuestManager.completedCount; ++i) {
				dataOutputStream
						.writeShort(QuestManager.completedQuests[i].id);
			}

			dataOutputStream.writeShort(QuestManager.acceptedCount);

			for (i = 0; i < QuestManager.acceptedCount; ++i) {
				dataOutputStream.writeShort(QuestManager.acceptedQuests[i].id);
				dataOutputStream
						.writeByte(QuestManager.acceptedQuests[i].progress);
			}

			dataOutputStream.writeByte(Player2.clearedDifficulty);
			dataOutputStream.writeByte(player.level);
			dataOutputStream.writeShort(player.maxHp);
			dataOutputStream.writeShort(player.maxEnergy);
			dataOutputStream.writeShort(player.expToNext);
			dataOutputStream.writeShort(player.exp);
			dataOutputStream.writeShort(player.attackPoints);
			dataOutputStream.writeShort(player.defensePoints);
			dataOutputStream.writeShort(player.vitalityPoints);
			dataOutputStream.writeShort(player.skillPoints);
			dataOutputStream.writeByte(player.currentWeapon);

			for (i = 0; i < 4; ++i) {
				dataOutputStream.writeShort(WifeScene.favorLevel[i]);
				dataOutputStream.writeShort(WifeScene.favorPoints[i]);
			}

			dataOutputStream.writeBoolean(MapMenu.bonusUnlocked);
			dataOutputStream.writeByte(MapMenu.maxUnlocked);
			dataOutputStream.writeByte(MapMenu.selectedIndex);
			dataOutputStream.writeBoolean(Player2.isFirstRun);
			dataOutputStream.writeInt(Player2.gold);

			for (i = 0; i < 9; ++i) {
				dataOutputStream.writeByte(MapMenu.ratings[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outputStream.toByteArray();
	}

}
