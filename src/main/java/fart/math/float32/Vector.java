package fart.math.float32;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A three component vector. Every mutator changes this vector and returns it, so calls can be
 * chained.
 */
public final class Vector implements Serializable
{
	private static final long serialVersionUID = 2349873298732982734L;

	private float x, y, z;

	public Vector()
	{
	}

	public Vector( float x, float y, float z )
	{
		set( x, y, z );
	}

	public Vector( Vector v )
	{
		set( v );
	}

	public float getX() { return x; }
	public float getY() { return y; }
	public float getZ() { return z; }
	public void setX( float x ) { this.x = x; }
	public void setY( float y ) { this.y = y; }
	public void setZ( float z ) { this.z = z; }

	public Vector set( float x, float y, float z )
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

	public Vector cpy()
	{
		return new Vector( this );
	}

	public Vector add( float x, float y, float z )
	{
		return set( this.x + x, this.y + y, this.z + z );
	}

	public Vector add( Vector v )
	{
		return add( v.x, v.y, v.z );
	}

	public Vector sub( Vector v )
	{
		return set( x - v.x, y - v.y, z - v.z );
	}

	public Vector mul( float s )
	{
		return set( x * s, y * s, z * s );
	}

	/**
	 * Transforms this vector as a point (w = 1) and divides by the resulting w, so an affine matrix
	 * moves the point and a projection maps it into normalized device space.
	 */
	public Vector mul( Matrix m )
	{
		float[] v = m.val;
		float w = x * v[3] + y * v[7] + z * v[11] + v[15];
		return set( ( x * v[0] + y * v[4] + z * v[8] + v[12] ) / w, ( x * v[1] + y * v[5] + z * v[9] + v[13] ) / w,
				( x * v[2] + y * v[6] + z * v[10] + v[14] ) / w );
	}

	public Vector crs( Vector v )
	{
		return set( y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x );
	}

	public float len()
	{
		return (float)Math.sqrt( x * x + y * y + z * z );
	}

	/**
	 * Scales to unit length; a zero vector stays zero.
	 */
	public Vector nor()
	{
		float l = len();
		return l == 0 ? this : mul( 1 / l );
	}

	public float dst( Vector v )
	{
		float dx = v.x - x, dy = v.y - y, dz = v.z - z;
		return (float)Math.sqrt( dx * dx + dy * dy + dz * dz );
	}

	public boolean isZero()
	{
		return x == 0 && y == 0 && z == 0;
	}

	/**
	 * A new direct buffer holding x, y, z and the given w, as glLightfv reads a position.
	 */
	public FloatBuffer toFloatBuffer4( float w )
	{
		FloatBuffer b = ByteBuffer.allocateDirect( 16 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
		b.put( x ).put( y ).put( z ).put( w ).flip();
		return b;
	}

	@Override
	public String toString()
	{
		return "[" + x + ", " + y + ", " + z + "]";
	}
}
