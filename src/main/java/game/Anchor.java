package game;

public final class Anchor {
    public short targetX;
    public short targetY;
    public Character target;
    public short step;

    /**
     * True only on an exact match of both coordinates, with no tolerance.
     */
    public final boolean isAtTarget() {
        if (this.target.x == this.targetX && this.target.y == this.targetY) {
            return true;
        }
        return false;
    }
}
