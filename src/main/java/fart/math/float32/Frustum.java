package fart.math.float32;

/**
 * The six planes of a view volume, each stored as a, b, c, d with a point inside when
 * a * x + b * y + c * z + d >= 0.
 */
public final class Frustum
{
	private final float[][] planes = new float[6][4];

	/**
	 * Sets the planes from a combined projection * view matrix: left, right, bottom, top, near and
	 * far are the fourth row plus or minus the first three.
	 */
	public Frustum set( Matrix combined )
	{
		float[] m = combined.val;
		for( int i = 0; i < 6; i++ )
		{
			int row = i / 2;
			float sign = i % 2 == 0 ? 1 : -1;
			float[] p = planes[i];
			for( int c = 0; c < 4; c++ )
				p[c] = m[c * 4 + 3] + sign * m[c * 4 + row];
			float l = (float)Math.sqrt( p[0] * p[0] + p[1] * p[1] + p[2] * p[2] );
			for( int c = 0; c < 4; c++ )
				p[c] /= l;
		}
		return this;
	}

	/**
	 * True when the box lies inside or crosses the volume: false only when the corner of the box
	 * farthest along some plane's normal is still behind that plane.
	 */
	public boolean boundsInFrustum( Bounds bounds )
	{
		Vector min = bounds.getMin(), max = bounds.getMax();
		for( float[] p : planes )
		{
			float x = p[0] >= 0 ? max.getX() : min.getX();
			float y = p[1] >= 0 ? max.getY() : min.getY();
			float z = p[2] >= 0 ? max.getZ() : min.getZ();
			if( p[0] * x + p[1] * y + p[2] * z + p[3] < 0 )
				return false;
		}
		return true;
	}

}
