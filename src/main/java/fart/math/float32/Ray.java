package fart.math.float32;

/**
 * A ray from a start point along a direction; the point at t is start + t * direction.
 */
public final class Ray
{
	private final Vector start = new Vector();
	private final Vector direction = new Vector();
	private final Vector end = new Vector();

	public Ray( Vector start, Vector direction )
	{
		set( start, direction );
	}

	public Ray set( Vector start, Vector direction )
	{
		this.start.set( start );
		this.direction.set( direction );
		return this;
	}

	public Vector getStartPoint() { return start; }
	public Vector getDirection() { return direction; }

	/**
	 * start + t * direction, in a vector owned by this ray that the next call overwrites.
	 */
	public Vector getEndPoint( float t )
	{
		return end.set( direction ).mul( t ).add( start );
	}

	public Ray cpy()
	{
		return new Ray( start, direction );
	}

	/**
	 * Transforms the start point and start + direction by m; the direction is not normalized.
	 */
	public Ray mul( Matrix m )
	{
		end.set( start ).add( direction ).mul( m );
		start.mul( m );
		direction.set( end ).sub( start );
		return this;
	}
}
