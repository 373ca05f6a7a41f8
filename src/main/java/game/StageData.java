package game;

public final class StageData {
    public short stageTime = 290;
    public byte maxLives = 10;
    public byte bonus = 0;
    public byte difficulty = 3;
    public byte flags = 0;
    public Action[] enemies;
    public Action player;
    public int[] spawnX;
    public int[] spawnY;
    public int[] items;
    public byte[][] tileMap;
    public short[] tileIds;
}
