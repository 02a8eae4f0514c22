package fart.scene.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fart.math.float32.Frustum;
import fart.math.float32.Matrix;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class PartitionQueryTest
{
	static Stream<Partition> partitions()
	{
		return Stream.of( new HashGrid( 8 ), new HashVolume( 8 ), new OcTree( new Vector(), 64, 3 ),
				new QuadTree( new Vector(), 64, 3, false ) );
	}

	static SceneObject place( Partition p, float x, float y, float z )
	{
		SceneObject o = new SceneObject();
		o.setLocalDimensions( 1, 1, 1 );
		o.setScenePosition( x, y, z );
		o.update();
		p.addSceneObject( o );
		return o;
	}

	static void assertFound( List<SceneObject> found, SceneObject... expected )
	{
		assertEquals( expected.length, found.size() );
		assertEquals( Set.of( expected ), new HashSet<SceneObject>( found ) );
	}

	@ParameterizedTest
	@MethodSource( "partitions" )
	void queriesReturnEachObjectMeetingTheShapeOnce( Partition p )
	{
		SceneObject a = place( p, 5, 5, 5 ), b = place( p, 20, 5, 5 ), far = place( p, 20, 20, 5 );
		Ray ray = new Ray( new Vector( 0, 5, 5 ), new Vector( 1, 0, 0 ) );

		assertFound( p.queryByRay( ray ), a, b );
		// the cube -10..10
		assertFound( p.queryByFrustum( new Frustum().set( new Matrix().setToScaling( new Vector( .1f, .1f, .1f ) ) ) ), a );
		// 2.5 from a's box but 3 from its centre
		assertFound( p.queryByProximity( new Vector( 5, 5, 8 ), 2.6f ), a );
		// the boxes' ranges overlap on every axis, but the corner (5.5, 5.5, 5.5) is 2.12 away
		assertFound( p.queryByProximity( new Vector( 7, 7, 5 ), 2 ) );

		far.setScenePosition( 30, 5, 5 );
		far.update();
		p.update();
		assertFound( p.queryByRay( ray ), a, b, far );
	}
}
