/*
 * A Combatant whose every hook does nothing and whose isReady and canAct always return false.
 */
package game;

public final class NullState extends Combatant {

	NullState(Actor actor) {
		super(actor);
	}

	final void update() {
	}

	final boolean isReady() {
		return false;
	}

	final boolean canAct() {
		return false;
	}

	final void act() {
	}

	final void rollDice() {
	}

	final void chooseSkill() {
	}

	final void onUpdate() {
	}

	final void finishAction() {
	}
}
