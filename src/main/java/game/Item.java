package game;

public class Item {
    short id;
    String name;
    byte type;
    byte level;
    byte rating;
    short price;
    int value;
    static final String[] typeNames = new String[]{"Gun", "Con dao", "Kich", "Armor", "Trang suc", "Nhiem vu", "Qua tang", "Dac biet"};
    boolean enabled;

    Item(short id, String name, byte type, byte rating, short value, byte level, short price) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.rating = rating;
        this.value = value;
        this.level = level;
        this.price = price;
        this.enabled = true;
    }

    public Item(Item item) {
        this.id = item.id;
        this.level = item.level;
        this.rating = item.rating;
        this.price = item.price;
        this.name = item.name;
        this.value = item.value;
        this.enabled = item.enabled;
        this.type = item.type;
    }

    public String getName() {
        return this.name;
    }

    public String describe() {
        String info = "Loai:" + typeNames[this.type] + "\\n" + "Danh gia:" + this.rating;
        if (this.type == 6) {
            info = info + "\\ntang" + WifeScene.giftValue(this) + "Diem thien chi";
        }
        return info;
    }
}
