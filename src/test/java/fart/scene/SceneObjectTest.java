/*
 * Checks that a child's scene bounds come from its parent's scene position and rotation after the
 * parent's update. The child has a local offset and unequal dimensions, so both the move and the
 * turn show.
 */
package fart.scene;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fart.math.float32.Bounds;

import org.junit.jupiter.api.Test;

class SceneObjectTest
{
	@Test
	void childFollowsItsMovedAndRotatedParent()
	{
		SceneObject parent = new SceneObject(), child = new SceneObject();
		child.setLocalDimensions( 1, 1, 3 );
		child.setLocalPosition( 2, 0, 0 );
		parent.addChild( child );
		parent.update();

		parent.setScenePosition( 10, 0, 0 );
		parent.setLocalRotationY( 90 );
		parent.update();

		// a quarter turn about y takes the child's offset +x to -z and turns its long side onto x
		Bounds b = child.getSceneBounds();
		assertEquals( 10, b.getCenter().getX(), 1e-5f );
		assertEquals( 0, b.getCenter().getY(), 1e-5f );
		assertEquals( -2, b.getCenter().getZ(), 1e-5f );
		// The child's length of 3 now lies along x, so x runs 10 ± 1.5, while its depth of 1 sets
		// z to -2 ± 0.5.
		assertEquals( 8.5f, b.getMin().getX(), 1e-5f );
		assertEquals( -0.5f, b.getMin().getY(), 1e-5f );
		assertEquals( -2.5f, b.getMin().getZ(), 1e-5f );
		assertEquals( 11.5f, b.getMax().getX(), 1e-5f );
		assertEquals( 0.5f, b.getMax().getY(), 1e-5f );
		assertEquals( -1.5f, b.getMax().getZ(), 1e-5f );
	}
}
