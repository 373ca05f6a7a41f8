package game;

public final class AttackCalculator
{

	public boolean		critical;

	public int minDamage;

	public int			attackSpeed;

	public int			maxDamage;

	private Character	owner;

	public static int damageDealt;

	public static int			hit;

	public static int			flags;

	public AttackCalculator( Character owner )
	{
		this( owner, false, 0, 3 );
	}

	private AttackCalculator( Character owner, boolean isCritical, int minDamage, int attackSpeed )
	{
		this.owner = owner;
		critical = false;
		this.minDamage = 0;
		this.attackSpeed = 3;
	}

	public final void resolveAttack( SaveManager mgr )
	{
		AttackCalculator.flags = 0;
		AttackCalculator.hit = 0;
		AttackCalculator.damageDealt = 0;

		int result = GameUtils.randomInt( 0, 100 );
		if( result <= mgr.state.missRate )
		{
			hit = 1;
		} else
		{
			hit = 0;
			// Damage formula: maxDamage * maxHp / (maxHp + maxSpeed * 10)
			damageDealt = maxDamage * mgr.state.maxHp / ( mgr.state.maxHp + mgr.state.maxSpeed * 10 );
			if( damageDealt <= 0 )
				damageDealt = 1;
			if( critical )
				flags |= 1;
		}
		if( (hit == 0) && ( result - mgr.state.missRate < owner.debuffLevel ) )
		{
			damageDealt = damageDealt * 3 / 2;
			flags |= 2;
		}
	}
}
