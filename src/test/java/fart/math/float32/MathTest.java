package fart.math.float32;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MathTest
{
	@Test
	void rayPicksTheNearerOfTwoTrianglesAndMissesAThird()
	{
		// triangles facing the ray at z = -5 and z = -2, a third off to the side
		float[] near_far = { -1, -1, -5, 1, -1, -5, 0, 1, -5, -1, -1, -2, 1, -1, -2, 0, 1, -2 };
		float[] aside = { 5, 5, -2, 6, 5, -2, 5, 6, -2 };
		Ray ray = new Ray( new Vector( 0, 0, 0 ), new Vector( 0, 0, -1 ) );
		Vector hit = new Vector();

		assertTrue( Intersector.intersectRayTriangles( ray, near_far, hit ) );
		assertEquals( -2, hit.getZ(), 1e-6f );
		assertFalse( Intersector.intersectRayTriangles( ray, aside, hit ) );
		// behind the start point does not count
		assertFalse( Intersector.intersectRayTriangles( new Ray( new Vector( 0, 0, -10 ), new Vector( 0, 0, -1 ) ), near_far, hit ) );
	}

	@Test
	void boxInsideOutsideAndAcrossAFrustum()
	{
		// camera at the origin looking down -z, 90 degrees, planes at 1 and 100
		Frustum frustum = new Frustum().set( new Matrix().setToProjection( 1, 100, 90, 1 )
				.mul( new Matrix().setToLookAt( new Vector( 0, 0, -1 ), new Vector( 0, 1, 0 ) ) ) );
		Bounds b = new Bounds();

		assertTrue( frustum.boundsInFrustum( b.set( new Vector( -1, -1, -11 ), new Vector( 1, 1, -9 ) ) ) );
		assertFalse( frustum.boundsInFrustum( b.set( new Vector( 20, -1, -11 ), new Vector( 22, 1, -9 ) ) ) );
		assertFalse( frustum.boundsInFrustum( b.set( new Vector( -1, -1, 2 ), new Vector( 1, 1, 4 ) ) ) );
		// across the right plane (x = -z) and across the far plane
		assertTrue( frustum.boundsInFrustum( b.set( new Vector( 9, -1, -11 ), new Vector( 12, 1, -9 ) ) ) );
		assertTrue( frustum.boundsInFrustum( b.set( new Vector( -1, -1, -101 ), new Vector( 1, 1, -99 ) ) ) );
	}

	@Test
	void matrixTimesItsInverseIsIdentity()
	{
		Matrix m = new Matrix().setToTranslation( new Vector( 3, -2, 7 ) ).mul( new Matrix().setToRotation( new Vector( 1, 1, 0 ), 33 ) )
				.mul( new Matrix().setToScaling( new Vector( 2, 0.5f, 4 ) ) );

		assertArrayEquals( new Matrix().val, m.cpy().mul( m.cpy().inv() ).val, 1e-5f );
		// a point goes there and back
		Vector p = new Vector( 1, 2, 3 ).mul( m ).mul( m.cpy().inv() );
		assertEquals( 1, p.getX(), 1e-5f );
		assertEquals( 2, p.getY(), 1e-5f );
		assertEquals( 3, p.getZ(), 1e-5f );
	}
}
