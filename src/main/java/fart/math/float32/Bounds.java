package fart.math.float32;

import java.io.Serializable;

/**
 * An axis aligned box between min and max. Center and dimensions are derived from min and max, so
 * they stay right after callers write min or max directly.
 */
public final class Bounds implements Serializable
{
	private static final long serialVersionUID = 4918233208736245231L;

	private final Vector min = new Vector();
	private final Vector max = new Vector();
	private final Vector center = new Vector();
	private final Vector dimensions = new Vector();
	private final Vector tmp = new Vector();

	public Vector getMin() { return min; }
	public Vector getMax() { return max; }

	public Vector getCenter()
	{
		return center.set( min ).add( max ).mul( 0.5f );
	}

	public Vector getDimensions()
	{
		return dimensions.set( max ).sub( min );
	}

	/**
	 * For callers that wrote min or max directly. Center and dimensions are computed by their
	 * getters, so nothing is left to recompute.
	 */
	public Bounds update()
	{
		return this;
	}

	/**
	 * Empties the box: min is +infinity and max -infinity, so the first point extended into it
	 * becomes both.
	 */
	public Bounds inf()
	{
		min.set( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY );
		max.set( Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY );
		return this;
	}

	public Bounds set( Vector min, Vector max )
	{
		this.min.set( min );
		this.max.set( max );
		return this;
	}

	/**
	 * Grows the box to hold the point.
	 */
	public Bounds ext( float x, float y, float z )
	{
		min.set( Math.min( min.getX(), x ), Math.min( min.getY(), y ), Math.min( min.getZ(), z ) );
		max.set( Math.max( max.getX(), x ), Math.max( max.getY(), y ), Math.max( max.getZ(), z ) );
		return this;
	}

	/**
	 * Becomes the axis aligned box around the eight corners transformed by m.
	 */
	public Bounds mul( Matrix m )
	{
		float x0 = min.getX(), y0 = min.getY(), z0 = min.getZ(), x1 = max.getX(), y1 = max.getY(), z1 = max.getZ();
		inf();
		for( int i = 0; i < 8; i++ )
		{
			tmp.set( ( i & 1 ) == 0 ? x0 : x1, ( i & 2 ) == 0 ? y0 : y1, ( i & 4 ) == 0 ? z0 : z1 ).mul( m );
			ext( tmp.getX(), tmp.getY(), tmp.getZ() );
		}
		return this;
	}
}
