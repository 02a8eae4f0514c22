/*
 * Runs the same ray, frustum and proximity queries against four partition types and checks that
 * each query returns exactly the expected objects, none repeated. Objects are unit cubes given a
 * scene position and updated before being added. When one is moved, the test updates the object
 * and then the partition before querying again. A second test checks that octree and quadtree
 * cells list only objects whose boxes meet them in x and z.
 */
package fart.scene.partition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fart.math.float32.Bounds;

import fart.math.float32.Frustum;
import fart.math.float32.Matrix;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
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
		// A unit cube reaches 0.5 either side of its position, and the proximity distances below
		// rely on that.
		o.setLocalDimensions( 1, 1, 1 );
		o.setScenePosition( x, y, z );
		o.update();
		p.addSceneObject( o );
		return o;
	}

	/**
	 * Comparing the size first catches a duplicate, which the set comparison alone would hide.
	 */
	static void assertFound( List<SceneObject> found, SceneObject... expected )
	{
		assertEquals( expected.length, found.size() );
		assertEquals( Set.of( expected ), new HashSet<SceneObject>( found ) );
	}

	@ParameterizedTest
	@MethodSource( "partitions" )
	void queriesReturnEachObjectMeetingTheShapeOnce( Partition p )
	{
		// The ray along +x at y = 5, z = 5 passes a and b, while far at y = 20 lies off it until
		// it is moved.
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

	// a cell holds only objects whose boxes meet it in x and z
	static void assertMeet( Bounds cell, Set<SceneObject> held )
	{
		for( SceneObject o : held )
		{
			Bounds b = o.getSceneBounds();
			assertTrue( cell.getMin().getX() <= b.getMax().getX() && b.getMin().getX() <= cell.getMax().getX()
					&& cell.getMin().getZ() <= b.getMax().getZ() && b.getMin().getZ() <= cell.getMax().getZ() );
		}
	}

	@Test
	void treesFileObjectsOnlyInTheCellsTheyMeet()
	{
		// cells of 1 from 100 to 104 on each axis; the second box reaches past 104
		OcTree oc = new OcTree( new Vector( 100, 100, 100 ), 4, 3 );
		SceneObject in_oc = place( oc, 101.6f, 101.6f, 101.6f );
		place( oc, 103.6f, 101.6f, 101.6f );
		// At least one cell must hold the first object, so the per-cell check below cannot pass
		// just because the cells are empty.
		assertTrue( oc.getOcts().stream().anyMatch( o -> o.getObjects().contains( in_oc ) ) );
		for( Oct o : oc.getOcts() )
			assertMeet( o.getBounds(), o.getObjects() );

		// cells of 1 from 0 to 4 in x and z; the last boxes lie below 0 and past 4
		QuadTree qt = new QuadTree( new Vector(), 4, 3, false );
		SceneObject in_qt = place( qt, 1.6f, 0, 1.6f );
		place( qt, -2, 0, 1.6f );
		place( qt, 4.6f, 0, 1.6f );
		assertTrue( qt.getQuads().stream().anyMatch( q -> q.getObjects().contains( in_qt ) ) );
		for( Quad q : qt.getQuads() )
			assertMeet( q.getBounds(), q.getObjects() );
	}
}
