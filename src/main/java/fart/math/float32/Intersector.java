package fart.math.float32;

/**
 * Ray intersection tests. Only points at t >= 0 along a ray count as hits.
 */
public final class Intersector
{
	private Intersector()
	{
	}

	/**
	 * Tests the ray against triangles given as 9 floats each (three x, y, z corners), as
	 * Mesh.getTriangles returns them. The nearest hit is written to hit.
	 * 
	 * @return whether any triangle was hit
	 */
	public static boolean intersectRayTriangles( Ray ray, float[] triangles, Vector hit )
	{
		Vector o = ray.getStartPoint(), d = ray.getDirection();
		float nearest = Float.POSITIVE_INFINITY;
		for( int i = 0; i + 8 < triangles.length; i += 9 )
		{
			// Moeller-Trumbore: edges e1, e2 from the first corner
			float e1x = triangles[i + 3] - triangles[i], e1y = triangles[i + 4] - triangles[i + 1], e1z = triangles[i + 5] - triangles[i + 2];
			float e2x = triangles[i + 6] - triangles[i], e2y = triangles[i + 7] - triangles[i + 1], e2z = triangles[i + 8] - triangles[i + 2];
			float px = d.getY() * e2z - d.getZ() * e2y, py = d.getZ() * e2x - d.getX() * e2z, pz = d.getX() * e2y - d.getY() * e2x;
			float det = e1x * px + e1y * py + e1z * pz;
			if( det == 0 )
				continue;
			float inv = 1 / det;
			float tx = o.getX() - triangles[i], ty = o.getY() - triangles[i + 1], tz = o.getZ() - triangles[i + 2];
			float u = ( tx * px + ty * py + tz * pz ) * inv;
			if( u < 0 || u > 1 )
				continue;
			float qx = ty * e1z - tz * e1y, qy = tz * e1x - tx * e1z, qz = tx * e1y - ty * e1x;
			float v = ( d.getX() * qx + d.getY() * qy + d.getZ() * qz ) * inv;
			if( v < 0 || u + v > 1 )
				continue;
			float t = ( e2x * qx + e2y * qy + e2z * qz ) * inv;
			if( t >= 0 && t < nearest )
				nearest = t;
		}
		if( nearest == Float.POSITIVE_INFINITY )
			return false;
		hit.set( ray.getEndPoint( nearest ) );
		return true;
	}

	/**
	 * Slab test of the ray against the box.
	 */
	public static boolean intersectRayBoundsFast( Ray ray, Bounds bounds )
	{
		float t_min = 0, t_max = Float.POSITIVE_INFINITY;
		float[] o = { ray.getStartPoint().getX(), ray.getStartPoint().getY(), ray.getStartPoint().getZ() };
		float[] d = { ray.getDirection().getX(), ray.getDirection().getY(), ray.getDirection().getZ() };
		float[] lo = { bounds.getMin().getX(), bounds.getMin().getY(), bounds.getMin().getZ() };
		float[] hi = { bounds.getMax().getX(), bounds.getMax().getY(), bounds.getMax().getZ() };
		for( int a = 0; a < 3; a++ )
		{
			if( d[a] == 0 )
			{
				if( o[a] < lo[a] || o[a] > hi[a] )
					return false;
				continue;
			}
			float t1 = ( lo[a] - o[a] ) / d[a], t2 = ( hi[a] - o[a] ) / d[a];
			t_min = Math.max( t_min, Math.min( t1, t2 ) );
			t_max = Math.min( t_max, Math.max( t1, t2 ) );
			if( t_min > t_max )
				return false;
		}
		return true;
	}
}
