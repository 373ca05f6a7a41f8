/*
 * Loads static actor and monster tables from bundled resources, then turns packed spawn records
 * into game objects. loadMonsters must run first. It keeps the whole actor-definition file in
 * actorData and fills parallel monster arrays that createMonster searches. loadActors decodes each
 * spawn entry and looks up its six-byte definition, reusing the previous one when consecutive
 * entries share an actor id. It then builds either an AnimatedObject or a monster Actor. rollDrop
 * later walks a drop block in the four-byte entry format that loadMonsters stored.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ActorLoader {
	private static String actorFile = "/Actorfile";

	/**
	 * Whole actor-definition file: a 3-byte header followed by 6-byte records indexed by actor id.
	 */
	private static byte[] actorData;

	private static DataInputStream monsterStream;
	private static DataInputStream monsterTextStream;

	private static short monsterCount;
	private static short[] monsterIds;
	private static byte[] monsterLevels;
	private static boolean[] monsterFlags;

	/**
	 * Raw drop blocks per monster, four bytes per entry (id short, rate short), in the layout
	 * rollDrop reads.
	 */
	private static byte[][] monsterDropsA;
	private static byte[][] monsterDropsB;
	private static String[] monsterNames;

	static void loadMonsters() {
		try {

			DataInputStream dis = new DataInputStream(Runtime.getRuntime()
					.getClass().getResourceAsStream(actorFile));

			// Đọc cả file (available() có thể ít hơn)
			actorData = ResourceReader.readAll(dis);
			dis.close();

			monsterStream = new DataInputStream(Runtime.getRuntime()
					.getClass().getResourceAsStream("/Monsterfile"));
			monsterTextStream = new DataInputStream(Runtime.getRuntime()
					.getClass().getResourceAsStream("/Monstertext"));

			monsterCount = monsterStream.readShort();

			// A count mismatch is only reported; loading goes on using the Monsterfile count.
			if (monsterTextStream.readShort() != monsterCount)
				System.out
						.println("[Error]: monsterfile and monstertext dont have the same count");

			monsterNames = new String[monsterCount];
			monsterIds = new short[monsterCount];
			monsterLevels = new byte[monsterCount];
			monsterFlags = new boolean[monsterCount];
			monsterDropsA = new byte[monsterCount][];
			monsterDropsB = new byte[monsterCount][];

			for (int i = 0; i < monsterCount; i++) {
				monsterNames[i] = monsterTextStream.readUTF();
				monsterIds[i] = monsterStream.readShort();
				monsterLevels[i] = monsterStream.readByte();
				monsterFlags[i] = monsterStream.readBoolean();

				System.out.println("[Loading monster]" + monsterNames[i] + ":"
						+ monsterIds[i] + ":" + monsterLevels[i]);
				// Drop table length is a signed byte counting entries of 4 bytes each, so 3
				// entries read 12 bytes; a negative count throws and aborts loading.
				byte partsACount = monsterStream.readByte();
				monsterDropsA[i] = new byte[partsACount << 2];
				monsterStream.readFully(monsterDropsA[i]);

				byte partsBCount = monsterStream.readByte();
				monsterDropsB[i] = new byte[partsBCount << 2];
				monsterStream.readFully(monsterDropsB[i]);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on both success and failure; a close error from a missing stream is caught
			// inside closeStreams.
			closeStreams();
		}
	}

	private static void closeStreams() {
		try {
			monsterStream.close();
			monsterTextStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		monsterStream = null;
		monsterTextStream = null;
	}

	public static GameObject[] loadActors(byte[] buffer, int count,
			boolean revisit) {
		
		ObjectList list = new ObjectList(count, 5);
		DataInputStream dis = new DataInputStream(
				new ByteArrayInputStream(buffer));

		// definition of the last actor id read, reused when the next entry has the same id
		short lastActorId = -1;
		short lastSpriteId = 0;
		byte lastSpriteParam = 0;
		byte lastSpriteFlag = 0;
		short lastActorType = 0;

		// Each spawn entry is 11 bytes: tag, monster id, actor id, x and y as shorts, then one
		// extra byte. An IOException stops the loop and keeps the actors built so far.
		try {
			for (int i = 0; i < count; i++) {
				short tag = dis.readShort();
				short monsterId = dis.readShort();
				short actorId = dis.readShort();
				short x = dis.readShort();
				short y = dis.readShort();
				byte extra = dis.readByte();

				System.out.println("[Loading]actor id: " + actorId);

				short spriteId;
				byte spriteParam;
				byte spriteFlag;
				short actorType;
				if (lastActorId == actorId) {
					spriteId = lastSpriteId;
					spriteParam = lastSpriteParam;
					spriteFlag = lastSpriteFlag;
					actorType = lastActorType;
				} else {
					// Record offset is 3 + actorId * 6, so actor id 2 reads bytes 15..20: sprite
					// id, sprite param, sprite flag, then actor type.
					ByteArrayInputStream buff = new ByteArrayInputStream(
							actorData, 3 + actorId * 6, 6);
					DataInputStream def = new DataInputStream(buff);

					lastSpriteId = spriteId = def.readShort();
					lastSpriteParam = spriteParam = def.readByte();
					lastSpriteFlag = spriteFlag = def.readByte();
					lastActorType = actorType = def.readShort();
					lastActorId = actorId;
				}
				GameObject actor = null;
				if (actorType == 0) // Đối tượng
				{
					AnimatedObject spec = new AnimatedObject(GameCanvas.graphics,
							GameCanvas.viewport);
					spec.spawn(spriteId, spriteParam, x, y);
					actor = spec;
				} else if (!revisit && actorType == 1 || !revisit
						|| actorType != 1 && actorType != 300
						&& (actorType < 200 || actorType > 299)) {
					// Reached for any type when not revisiting; on a revisit, types 1, 300 and
					// 200..299 are skipped and add nothing to the list.
					actor = createMonster(spriteId, spriteParam, spriteFlag,
							x, y, tag, actorType, monsterId, extra);
				}
				if (actor != null)
					list.add(actor);
			}
		} catch (IOException io) {
			io.printStackTrace();
		}
		GameObject scene[] = new GameObject[list.size()];
		int i = 0;
		while (i < scene.length) {
			scene[i] = (GameObject) list.get(i);
			i++;
		}
		return scene;
	}

	private static Actor createMonster(short spriteId, byte spriteParam,
			byte spriteFlag, short x, short y, short tag, short actorType,
			short monsterId, byte extra) {

		System.out.println("[Loading]monster id:" + monsterId);

		Actor actor = new Actor(GameCanvas.graphics, GameCanvas.viewport);

		actor.setPosition(x, y, tag, monsterId, extra);

		actor.setupSpriteAndAi(spriteId, spriteParam, spriteFlag, actorType);

		// No break: every table entry with a matching id is applied, so with a duplicate id the
		// last one's stats win; with no match, initStats and setDrops are never called.
		for (int j = 0; j < monsterCount; j++) {
			if (monsterIds[j] == monsterId) {
				actor.initStats(monsterNames[j], monsterLevels[j], monsterFlags[j]);

				actor.setDrops(monsterDropsA[j], monsterDropsB[j]);
			}
		}
		return actor;
	}

	public static Item rollDrop(byte[] dataBlock, int count, boolean addDifficultyOffset) {
		Item obj = null;
		int target = GameUtils.randomInt(0, 100);

		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(dataBlock));
		try {

			short objectId = 0;
			int cumulativeDrop = 0;
			int index = 0;
			
			int tierOffset = 0;
			// Each drop id is shifted by difficulty * 2, so at difficulty 1 id 10 becomes 12.
			if (addDifficultyOffset == true) {
				tierOffset = Player2.difficulty << 1;
			}
			while (index < count)  {
				
				objectId = (short) (dis.readShort() + tierOffset);

				short dropRate = dis.readShort();// Tỉ lệ rơi đồ
				// Cumulative pick: with rates 30 and 50, target 40 fails 40 < 30 and then passes
				// 40 < 80, picking entry 1; a target of 80 or more runs past count and yields
				// null.
				if (target < dropRate + cumulativeDrop)
					break;
				cumulativeDrop += dropRate; // Flag sử dụng để so sánh với tỉ lệ cộng dồn
				index++;
			}
			if (index < count)
				obj = ItemDatabase.createItem(objectId);
			return obj;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return obj;
	}
}
