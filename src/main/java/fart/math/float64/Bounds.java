package fart.math.float64;

/**
 * The double precision twin of fart.math.float32.Bounds: an axis aligned box from min to max.
 */
public final class Bounds
{
	private final Vector min = new Vector();
	private final Vector max = new Vector();

	public Vector getMin() { return min; }
	public Vector getMax() { return max; }

	public Bounds set( Bounds b )
	{
		min.set( b.min );
		max.set( b.max );
		return this;
	}
}
