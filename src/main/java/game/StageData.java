package game;

/**
 * Field defaults hold until assigned, and the arrays start null.
 */
public final class StageData {
    public short stageTime = 290;
    public byte maxLives = 10;
    public byte bonus = 0;
    public byte difficulty = 3;
    public byte flags = 0;
    public Action[] skills;
    public Action player;
    public int[] rangeX;
    public int[] rangeY;
    public int[] hpThresholds;
    public byte[][] skillWeights;
    public short[] tileIds;
}
