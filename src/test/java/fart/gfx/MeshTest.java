/*
 * Tests Mesh. One test checks that an OBJ quad becomes two triangles sharing its first corner,
 * with bounds that cover all four corners. Another checks that centerInteger shifts by whole
 * units, and a third that malformed or null input yields null.
 */
package fart.gfx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fart.math.float32.Bounds;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class MeshTest
{
	private static Mesh obj( String text )
	{
		return Mesh.loadFromObj( new ByteArrayInputStream( text.getBytes() ) );
	}

	@Test
	void objQuadBecomesTwoTriangles()
	{
		// The face uses the v/vt/vn, v//vn, v/vt and plain v forms, and only the position index
		// shapes the triangles. The quad 1 2 3 4 fans into triangles 1 2 3 and 1 3 4.
		Mesh m = obj( "# quad\no quad\nv 0 0 0\nv 2 0 0\nv 2 1 -1\nv 0 1 -1\nvt 0 0\nvn 0 0 1\nusemtl x\nf 1/1/1 2//1 3/1 4\n" );
		assertArrayEquals( new float[] { 0, 0, 0, 2, 0, 0, 2, 1, -1, 0, 0, 0, 2, 1, -1, 0, 1, -1 }, m.getTriangles() );
		Bounds b = m.getBounds();
		assertArrayEquals( new float[] { 0, 0, -1, 2, 1, 0 }, new float[] { b.getMin().getX(), b.getMin().getY(), b.getMin().getZ(), b.getMax().getX(), b.getMax().getY(), b.getMax().getZ() } );
	}

	@Test
	void centerIntegerMovesByWholeUnitsTowardZero()
	{
		Mesh m = new Mesh( 0, false, false );
		m.coord( 0, 0, 0 );
		m.coord( 5, 0, 0 );
		m.coord( 5, -3, 0 );
		m.centerInteger();
		// the centre (2.5, -1.5) moves by (-2, 1), as SwingWidget.intersect maps pixels back
		assertArrayEquals( new float[] { -2, 1, 0, 3, 1, 0, 3, -2, 0 }, m.getTriangles() );
		assertEquals( -2, m.getBounds().getMin().getX() );
	}

	@Test
	void malformedLineGivesNull()
	{
		// The first input has a vertex with only two coordinates, and the second refers to vertex
		// 4 when only three exist.
		assertNull( obj( "v 0 0 0\nv 1 0 0\nv 1 1\nf 1 2 3\n" ) );
		assertNull( obj( "v 0 0 0\nv 1 0 0\nv 1 1 0\nf 1 2 4\n" ) );
		assertNull( Mesh.loadFromObj( null ) );
	}
}
