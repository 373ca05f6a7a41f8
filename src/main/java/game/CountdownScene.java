/*
 * A timed buff that sets GameCanvas.mapView invincible when that view is its owner, draws a
 * looping effect above the owner, and counts timeLeft down once per update, finishing at zero or
 * below.
 */
package game;

public final class CountdownScene extends Buff
{

	private int			timeLeft;

	private Animator	effect;

	public CountdownScene( Character target, int duration )
	{
		super( target );
		timeLeft = duration;
		effect = new Animator( Buff.buffImages );
		effect.setAnimation( 0 );
	}

	@Override
	public final void activate()
	{
		if( super.owner == GameCanvas.mapView )
			GameCanvas.mapView.invincible = true;
	}

	@Override
	public final void deactivate()
	{
		GameCanvas.mapView.invincible = false;
	}

	@Override
	public final void draw()
	{
		// Restarting animation 0 whenever it ends keeps the effect looping for the whole duration.
		if( effect.isAnimDone() )
			effect.setAnimation( 0 );
		effect.setPending( super.owner.screenX, ( short ) ( super.owner.screenY - super.iconOffsetY ), ( byte ) 0 );
		effect.applyPending();
	}

	@Override
	public final boolean isFinished()
	{
		if( timeLeft <= 0 )
			return true;
		else
			return false;
	}

	@Override
	public final void update()
	{
		effect.advance();
		timeLeft--;
	}
}
