/*
 * Holds one quadtree node: its bounds, four child slots and a small set of scene objects. The
 * getters return the fields themselves, so callers change the node directly.
 */
package fart.scene.partition;

import fart.math.float32.Bounds;
import fart.scene.SceneObject;

import java.util.HashSet;

public class Quad {

	private Bounds bounds = new Bounds();
	/**
	 * QuadTree indexes a child as the x bit plus the z bit shifted left by one.
	 */
	private Quad[] children = new Quad[4];
	private HashSet<SceneObject> objects = new HashSet<SceneObject>(2);

	public Quad() {
		bounds.inf();
	}

	public Quad[] getChildren() {
		return children;
	}

	public Bounds getBounds() {
		return bounds;
	}

	public HashSet<SceneObject> getObjects() {
		return objects;
	}
}
