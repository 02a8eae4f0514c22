/*
 * Recycles per-cell object sets for HashGrid and HashVolume; clear empties a set, and new sets
 * start at capacity one.
 */
package fart.scene.partition;

import fart.scene.SceneObject;
import fart.utils.Pool;

import java.util.HashSet;

public class ObjectSetPool extends Pool<HashSet<SceneObject>>
{
	@Override
	protected void clear( HashSet<SceneObject> obj )
	{
		obj.clear();
	}

	@Override
	protected HashSet<SceneObject> instantiate()
	{
		return new HashSet<SceneObject>( 1 );
	}
}
