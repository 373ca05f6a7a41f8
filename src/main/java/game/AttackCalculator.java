/*
 * Resolves one attack by the owner on a defender into static results that each call first clears:
 * a miss flag, the damage dealt, and hitFlags, where bit 1 marks knockdown and bit 2 the 1.5x
 * boost.
 */
package game;

public final class AttackCalculator
{

	public boolean		knockdown;

	public int launchSpeed;

	public int			pushSpeed;

	public int			maxDamage;

	private Character	owner;

	public static int damageDealt;

	public static int			missed;

	public static int			hitFlags;

	public AttackCalculator( Character owner )
	{
		this( owner, false, 0, 3 );
	}

	private AttackCalculator( Character owner, boolean isKnockdown, int launchSpeed, int pushSpeed )
	{
		this.owner = owner;
		knockdown = false;
		this.launchSpeed = 0;
		this.pushSpeed = 3;
	}

	public final void resolveAttack( SaveManager defender )
	{
		AttackCalculator.hitFlags = 0;
		AttackCalculator.missed = 0;
		AttackCalculator.damageDealt = 0;

		int result = GameUtils.randomInt( 0, 100 );
		if( result <= defender.character.missRate )
		{
			missed = 1;
		} else
		{
			missed = 0;
			// Damage formula: maxDamage * maxHp / (maxHp + defense * 10)
			damageDealt = maxDamage * defender.character.maxHp / ( defender.character.maxHp + defender.character.defense * 10 );
			if( damageDealt <= 0 )
				damageDealt = 1;
			if( knockdown )
				hitFlags |= 1;
		}
		// The boost reuses the same roll: with missRate 10 and critRate 5, rolls 11 to 14 get it,
		// so 80 damage becomes 120 by integer math.
		if( (missed == 0) && ( result - defender.character.missRate < owner.critRate ) )
		{
			damageDealt = damageDealt * 3 / 2;
			hitFlags |= 2;
		}
	}
}
