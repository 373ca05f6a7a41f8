/*
 * Serves item definitions: load reads a count-prefixed table of 9-byte records and a matching list
 * of UTF names into memory, and createItem builds Item or Equipment objects by id. Ids of 20000
 * and up are generated rather than stored, with type, level and name parts taken from their
 * decimal digits. load has to run before createItem, getName or getLevel can find stored ids.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class ItemDatabase {
	private static DataInputStream itemFile;
	private static DataInputStream textFile;
	private static short itemCount;
	private static byte[] itemData;
	private static String[] itemNames;
	/**
	 * Name parts picked by the tens digit of a 20000-range id: prefixes below level 30, suffixes
	 * from 30 up.
	 */
	private static String[] prefixes = { "Ho hung", "Nang dong", "Nhanh", "Sharp", "Strong", "Nhanh",
	"Ky nang" };
	private static String[] suffixes = { "Can dam", "Mighty", "Sharp", "Gay tu vong", "Solid",
	"Cong ty", "Lam oai" };
	/**
	 * Base names indexed [type][level / 5]; five types with twelve names each cover levels 0 to
	 * 59.
	 */
	private static String[][] names = { { "Tho Tieqiang", "Ban thang", "Tiemao",
	"My Tieqiang", "Soi doi giao", "Gun moc liem", "Black Tieqiang",
	"Bone Spear", "Mao Yi", "Sharp di xe", "Jade pha giao",
	"Pha vo giao quan su" }, { "Giong cai mac", "Zhanma Dao", "Cat bang",
	"Tinh che sat dao", "Luoi cua dao", "Dao mo", "Mieu Knife",
	"Siver Knife", "Dao lanh nhat", "Darksteel Knife", "Chin vong kiem",
	"Yan Yuedao" }, { "Ca heo", "Tieji", "Kich", "Ba con dao",
	"Crescent kich", "Ji xuong nho", "Chia ba", "Ji Feng canh",
	"Thien chua", "Kich ma vang", "Evil tinh than Hercules",
	"Fang Tianji" }, { "Bong", "Da", "Mot bia cung", "Chain Mail",
	"Dong van", "Phat tien sat mem", "My quy mo", "Knight Armor",
	"GAOTANG Armor", "Barbarian Armor", "Marshor Armor",
	"Mang Full Metal Jacket" }, { "Khoa an toan", "Cau nguyen Beads",
	"Chuong", "Ring", "Yaopai", "Collar", "Jade", "Co tay",
	"Tui huong lieu", "Vong eo", "Roi da danh ngua",
	"Cham soc guong cua Heart" } };

	// Load item database files and pre-read item data into memory
	public static final void load()
	{
		// Open item data and text files
		try {
			itemFile = new DataInputStream(Runtime.getRuntime().getClass()
					.getResourceAsStream("/Itemfile"));
			textFile = new DataInputStream(Runtime.getRuntime().getClass()
					.getResourceAsStream("/Itemtext"));
			// check count
			itemCount = itemFile.readShort();
			// With mismatched counts the arrays stay unallocated, so the reads below fail and only
			// print a stack trace.
			if (textFile.readShort() != itemCount) {
				System.out
				.println("[Error]: itemfile and itemtext dont have the same count");
			} else {
				// Each record is 9 bytes: a short id, a category byte, a rating byte, a short
				// value, a rarity byte and a short bonus, in the order createItem reads them.
				itemData = new byte[itemCount * 9];
				itemNames = new String[itemCount];
			}
		} catch (Exception err) {
			err.printStackTrace();
		}

		// Pre-load all item entries and names
		try {
			itemFile.readFully(itemData);
			for (int i = 0; i < itemCount; i++) {
				itemNames[i] = textFile.readUTF();
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		// close and drop the streams
		try {
			itemFile.close();
			textFile.close();
		} catch (Exception err) {
			err.printStackTrace();
		}
		itemFile = null;
		textFile = null;
	}

	// Look up item index by id (linear search)
	private static int findIndex(short id) {
		for (int i = 0; i < itemCount; i++) {
			// The id is the record's first two bytes, big-endian.
			if (id == (short) (((itemData[i * 9] & 0xFF) << 8) + (itemData[i * 9 + 1] & 0xFF))) {
				return i;
			}
		}
		return -1;
	}
	// Randomly drop scrap or accessory
	static Item randomDrop(short mapIndex, byte playerLevel, byte dropRate) {
		int roll = GameUtils.randomInt(1, 100);
		if (roll <= 5) {
			short id = (short) (30000 + mapIndex * 10 + GameUtils.randomInt(0, 4));
			return createItem(id);
		} else {
			if (roll <= dropRate + 5) {
				int tmpIndex = GameUtils.randomInt(0, 6);
				short id = (short) (20000 + mapIndex * 100 + tmpIndex * 10 + GameUtils.randomInt(0, 4));
				return createItem(id);
			} else {
				return null;
			}
		}
	}

	// Create an item instance by its item id
	public static Item createItem(short id)
	{

		System.out.println("[Loading]item id: " + id);
		// For 30000 + n, type is n % 10 and level n / 10: id 30123 gives type 3, level 12, cost
		// 3600, name names[3][2], rarity 0 and bonus 0.
		if (id >= 30000) {
			byte type = (byte) ((id - 30000) % 10);
			byte level = (byte) ((id - 30000) / 10);
			short cost = (short) (level * 300);
			String name = names[type][level / 5];
			return new Equipment(id, name, type, level, cost, (byte) 0, (short) 0);
		}
		// For 20000 + n, the ones digit is the type, the tens digit the name part and n / 100 the
		// level: id 21234 gives type 4, part 3, level 12, so prefixes[3] followed by names[4][2],
		// with rarity 1 and bonus 1 << 3 = 8.
		if (id >= 20000) {
			byte type = (byte) ((id - 20000) % 10);
			byte tmp = (byte) (((id - 20000) / 10) % 10);
			byte level = (byte) (((id - 20000) / 10) / 10);
			short cost = (short) (level * 300);
			String name;
			if (level < 30) {
				name = prefixes[tmp];
			} else {
				name = suffixes[tmp];
			}
			name += names[type][level / 5];
			return new Equipment(id, name, type, level, cost, (byte) 1, (short) (1 << tmp));
		}
		// Any other id comes from the loaded table; an id not found gives null.
		int index = findIndex(id);
		if (index == -1) {
			return null;
		}
		try {
			// Reads only this item's 9-byte record; category 4 or below becomes Equipment.
			DataInputStream reader = new DataInputStream(
					new ByteArrayInputStream(itemData, index * 9, 9));
			short itemId = reader.readShort();
			if (itemId != id) {
				System.out.println("Create item error:" + itemId + " " + id);
				return null;
			} else {
				byte category = reader.readByte();
				byte rating = reader.readByte();
				short value = reader.readShort();
				byte rarity = reader.readByte();
				short bonus = reader.readShort();
				String itemName = itemNames[index];
				if (category <= 4) {
					return new Equipment(id, itemName, category, rating, value,
							rarity, bonus);
				} else {
					return new Item(id, itemName, category, rating, value,
							rarity, bonus);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

	}

	public static String getName(short id)
	{
		int index = findIndex(id);
		if (index != -1) {
			return itemNames[index];
		} else {
			// Unknown ids get a fixed placeholder name rather than null.
			return "Ko the tim thay muc!";
		}
	}
	public static byte getLevel(short id)
	{
		int index = findIndex(id);
		// Returns record byte 6, the one createItem passes as rarity, or 0 for an unknown id.
		return index != -1 ? itemData[index * 9 + 6] : 0;
	}

}
