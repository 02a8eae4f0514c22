package fart.math.float64;

/**
 * The double precision twin of fart.math.float32.Vector, for map coordinates that float cannot
 * hold. Mutators return this.
 */
public final class Vector
{
	private double x, y, z;

	public double getX() { return x; }
	public double getY() { return y; }
	public void setX( double x ) { this.x = x; }
	public void setY( double y ) { this.y = y; }

	public Vector set( double x, double y, double z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector set( Vector v )
	{
		return set( v.x, v.y, v.z );
	}

	public Vector sub( Vector v )
	{
		return set( x - v.x, y - v.y, z - v.z );
	}

	/**
	 * Transforms this vector as a point (w = 1) and divides by the resulting w.
	 */
	public Vector mul( Matrix m )
	{
		double[] v = m.val;
		double w = x * v[3] + y * v[7] + z * v[11] + v[15];
		return set( ( x * v[0] + y * v[4] + z * v[8] + v[12] ) / w, ( x * v[1] + y * v[5] + z * v[9] + v[13] ) / w,
				( x * v[2] + y * v[6] + z * v[10] + v[14] ) / w );
	}
}
