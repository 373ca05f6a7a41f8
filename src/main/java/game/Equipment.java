/*
 * Non-stackable gear item whose power comes from its type and rating, is scaled by quality, and
 * rises with enhanceLevel. getPower adds the enhancement bonus to basePower. describe builds a
 * display string of type, rating, power and the bonus effects picked by bits of bonusFlags. Text
 * uses two-character backslash markers rather than Java newlines.
 */
package game;

public final class Equipment extends Item {
    private short basePower;
    /**
     * Rows are indexed by type and columns by level in getImageId.
     */
    static final byte[][] imageIds = {{4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}};
    private static String[] typeNames;
    private static String[][] effectNames;
    private static int[] enhanceRates;
    byte enhanceLevel;

    static {
        byte[] atkTable = {10, 12, 14, 4, 10, 6, 4};
        byte[] defTable = {10, 12, 14, 16};
        typeNames = new String[]{"Cay thuong", "Long dao", "Kich", "Armor", "Trang suc"};
        effectNames = new String[][]{{"Tang crit 2%", "Tang crit 5%"}, {"Tang cuoc song 2%", "Tang cuoc song 5%"}, {"Tang ne tranh 2%", "Tang Dodge 5%"}, {"Tang tan cong 2%", "Tang tan cong 5%"}, {"Tang phong thu 2%", "Tang phong thu 5%"}, {"Knock mien dich", "Knock mien dich"}, {"Tang noi 5%", "Tang noi 5%"}};
        // Percent bonus for each enhanceLevel from 0 to 9, used by getEnhanceBonus.
        enhanceRates = new int[]{0, 5, 10, 15, 20, 30, 40, 50, 70, 100};
    }

    /**
     * Placeholder item with all-zero fields and the name "temp".
     */
    Equipment() {
        super((short) 0, "temp", (byte) 0, (byte) 0, (short) 0, (byte) 0, (short) 0);
    }

    Equipment(short idx, String itemName, byte itemType, byte level, short rate, byte quality, short attributes) {
        super(idx, itemName, itemType, level, rate, quality, attributes);
        this.stackable = false;
        // For rating 6: types 0 to 2 give 6*5+10 = 40, type 3 gives 6*2+8 = 20, and type 4 gives
        // 6+2 = 8.
        switch (itemType) {
            case 0:
                this.basePower = (short) (this.rating * 5 + 10);
                break;
            case 1:
                this.basePower = (short) (this.rating * 5 + 10);
                break;
            case 2:
                this.basePower = (short) (this.rating * 5 + 10);
                break;
            case 3:
                this.basePower = (short) ((this.rating << 1) + 8);
                break;
            case 4:
                this.basePower = (short) (this.rating + 2);
        }

        // Quality 0 returns with the unscaled power. Higher qualities multiply with integer
        // division, so 40 at quality 3 becomes 40*14/10 = 56.
        switch (quality) {
            case 0:
                return;
            case 1:
                this.basePower = (short) (this.basePower * 11 / 10);
                break;
            case 2:
                this.basePower = (short) (this.basePower * 12 / 10);
                break;
            case 3:
                this.basePower = (short) (this.basePower * 14 / 10);
                break;
            case 4:
                this.basePower = (short) (this.basePower * 16 / 10);
        }

    }

    public final byte getImageId() {
        return imageIds[this.type][this.level];
    }

    final byte getType() {
        return this.type;
    }

    public final String getName() {
        StringBuffer sb;
        // The level is placed directly before the name with no space, so level 3 gives "+3"
        // followed by the name.
        return this.enhanceLevel == 0 ? this.name : (sb = new StringBuffer()).append("+").append(this.enhanceLevel).append(this.name).toString();
    }

    public final int getPower() {
        return this.basePower + this.getEnhanceBonus();
    }

    // Percentage bonus from the enhancement level, never less than the level itself
    private int getEnhanceBonus() {
        // For basePower 40 at level 2, 40*10/100 = 4, which beats 2. For basePower 8 at level 1,
        // 8*5/100 = 0, so the result is 1.
        return this.basePower * enhanceRates[this.enhanceLevel] / 100 > this.enhanceLevel ? this.basePower * enhanceRates[this.enhanceLevel] / 100 : this.enhanceLevel;
    }

    public final String describe() {
        String str = new StringBuffer().append("Loai:").append(typeNames[this.type]).append("\\p1").append("Danh gia:").append(this.rating).append("\\n").toString();
        // Types 0 to 2 are labelled as attack and all others as defence.
        if (this.type < 3) {
            str = new StringBuffer().append(str).append("Attack:").toString();
        } else {
            str = new StringBuffer().append(str).append("Phong thu:").toString();
        }

        str = new StringBuffer().append(str).append(this.basePower).toString();
        if (this.enhanceLevel > 0) {
            str = new StringBuffer().append(str).append("(+").append(this.getEnhanceBonus()).append(")").toString();
        }

        str = new StringBuffer().append(str).append("\\n").toString();

        for (int i = 0; i < 7; ++i) {
            // Bit i of bonusFlags adds effectNames[i]; for example, flags 5 list effects 0 and 2.
            // A rating of 30 or more picks the second wording.
            if ((this.bonusFlags & 1 << i) > 0) {
                str = new StringBuffer().append(str).append(effectNames[i][this.rating >= 30 ? 1 : 0]).append("\\p1").toString();
            }
        }

        return str;
    }
}
