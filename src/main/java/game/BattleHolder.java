/*
 * Holds one public, mutable reference to a Character in actor.
 */
package game;

public final class BattleHolder {
    public Character actor;
}
