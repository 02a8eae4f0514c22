/*
 * Holds one octree node: its bounds, eight child slots and a small set of scene objects. The
 * getters return the fields themselves, so callers change the node directly.
 */
package fart.scene.partition;

import fart.math.float32.Bounds;
import fart.scene.SceneObject;

import java.util.HashSet;

public class Oct {

	private Bounds bounds = new Bounds();
	/**
	 * Each slot stays null until a child is linked.
	 */
	private Oct[] children = new Oct[8];
	private HashSet<SceneObject> objects = new HashSet<SceneObject>(2);

	public Oct() {
		bounds.inf();
	}

	public Oct[] getChildren() {
		return children;
	}

	public Bounds getBounds() {
		return bounds;
	}

	public HashSet<SceneObject> getObjects() {
		return objects;
	}
}
