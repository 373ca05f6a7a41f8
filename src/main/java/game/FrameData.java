package game;

/**
 * Vùng kích hoạt script: khi người chơi đứng trong ô [minX,maxX) x [minY,maxY) của cảnh sceneIndex thì chạy trigger triggerId.
 */
public final class FrameData {
	public short sceneIndex;
	public short minY;
	public short maxY;
	public short minX;
	public short maxX;
	/**
	 * Trigger run when the player enters this area.
	 */
	public short triggerId;
}
