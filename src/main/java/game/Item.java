/*
 * Holds one item's id, name, type, rating, level, bonus flags and value, and turns its type and
 * rating into a short description text.
 */
package game;

public class Item {
    short id;
    String name;
    byte type;
    byte level;
    byte rating;
    short bonusFlags;
    int value;
    /**
     * describe indexes this by type, so type must stay within 0 to 7 or it throws
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] typeNames = new String[]{"Gun", "Con dao", "Kich", "Armor", "Trang suc", "Nhiem vu", "Qua tang", "Dac biet"};
    boolean stackable;

    /**
     * value arrives as a short and widens to int; every item built here starts stackable.
     */
    Item(short id, String name, byte type, byte rating, short value, byte level, short bonusFlags) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rating = rating;
        this.value = value;
        this.level = level;
        this.bonusFlags = bonusFlags;
        this.stackable = true;
    }

    /**
     * Copies every field one by one, so the name string is shared with the source item.
     */
    public Item(Item item) {
        this.id = item.id;
        this.level = item.level;
        this.rating = item.rating;
        this.bonusFlags = item.bonusFlags;
        this.name = item.name;
        this.value = item.value;
        this.stackable = item.stackable;
        this.type = item.type;
    }

    public String getName() {
        return this.name;
    }

    public String describe() {
        String info = "Loai:" + typeNames[this.type] + "\\n" + "Danh gia:" + this.rating;
        // Type 6 items also show the number WifeScene.giftValue returns for this item.
        if (this.type == 6) {
            info = info + "\\ntang" + WifeScene.giftValue(this) + "Diem thien chi";
        }
        return info;
    }
}
