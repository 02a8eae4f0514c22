package fart.scene.partition;

import fart.math.float32.Bounds;
import fart.math.float32.Frustum;
import fart.math.float32.Intersector;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * The tests behind the partitions' queries: each keeps the objects whose scene bounds meet the
 * ray, the frustum or the sphere.
 */
final class BoundsQuery
{
	private BoundsQuery()
	{
	}

	static List<SceneObject> byRay( Collection<SceneObject> objects, Ray ray )
	{
		return select( objects, b -> Intersector.intersectRayBoundsFast( ray, b ) );
	}

	static List<SceneObject> byFrustum( Collection<SceneObject> objects, Frustum frustum )
	{
		return select( objects, frustum::boundsInFrustum );
	}

	/**
	 * Keeps the objects whose box is no farther than radius from center.
	 */
	static List<SceneObject> byProximity( Collection<SceneObject> objects, Vector center, float radius )
	{
		return select( objects, b -> {
			float x = gap( center.getX(), b.getMin().getX(), b.getMax().getX() );
			float y = gap( center.getY(), b.getMin().getY(), b.getMax().getY() );
			float z = gap( center.getZ(), b.getMin().getZ(), b.getMax().getZ() );
			return x * x + y * y + z * z <= radius * radius;
		} );
	}

	/** Distance from v to the range lo..hi, 0 inside it. */
	private static float gap( float v, float lo, float hi )
	{
		return Math.max( Math.max( lo - v, v - hi ), 0 );
	}

	private static List<SceneObject> select( Collection<SceneObject> objects, Predicate<Bounds> test )
	{
		List<SceneObject> found = new ArrayList<SceneObject>();
		for( SceneObject obj : objects )
			if( test.test( obj.getSceneBounds() ) )
				found.add( obj );
		return found;
	}
}
