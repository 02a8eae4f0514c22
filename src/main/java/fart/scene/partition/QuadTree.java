package fart.scene.partition;

import fart.math.float32.Bounds;
import fart.math.float32.Frustum;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The root bounds is always positioned at the origin (0,0,0) and will extend
 * "size" number of meters in the (+) direction. You must set the maximum number
 * of levels the quad tree can have and it's final resolution.
 */
public class QuadTree implements Partition {

	/** Offset of the root node */
	protected Vector offset = new Vector();

	/** Width and depth of the root node */
	protected float size = 0;

	/** Maximum levels that the quadtree can have */
	protected int max_levels = 0;

	/** Size of each bottom-most quad */
	protected float quad_size = 0;

	/** Inverse size of each bottom-most quad */
	protected float inv_quad_size = 0;

	/** Pool of quads */
	protected QuadPool free_quads = new QuadPool();

	/** Objects and the quads they are currently in */
	protected HashMap<SceneObject, List<Quad>> objects = new HashMap<SceneObject, List<Quad>>();

	/** Root of the tree */
	protected Quad root = new Quad();

	/** All quads except the root quad */
	protected List<Quad> quads = new ArrayList<Quad>();

	/** Whether or not the quads can shrink to the bounds of their objects */
	protected boolean adaptive_height = false;

	/**
	 * Creates an QuadTree
	 * 
	 * @param offset
	 * @param size
	 *            the width/depth of the root node
	 * @param max_levels
	 *            this is the maximum depth the quadtree can have and must be >
	 *            0
	 * @param adaptive_height
	 *            indicates whether the quads bounds shrink in size to fit their
	 *            objects
	 */
	public QuadTree(Vector offset, float size, int max_levels, boolean adaptive_height) {

		assert size > 0;
		assert max_levels > 0;

		this.offset = offset;

		this.size = size;
		this.max_levels = max_levels;
		quad_size = size;

		// Bottom quads are size / 2^(max_levels - 1) wide. For example, size 1024 with 4 levels
		// gives 128, and inv_quad_size is 1/128.
		for (int i = 0; i < (max_levels - 1); i++)
			quad_size /= 2;

		inv_quad_size = 1 / quad_size;

		// The root spans x and z from 0 to size. Its y stays 0 unless adaptive height widens it.
		root.getBounds().getMin().set(0, 0, 0);
		root.getBounds().getMax().set(size, 0, size);

		this.adaptive_height = adaptive_height;
	}

	/**
	 * Adds a new object as an occupant of the quad tree. When a object is
	 * inserted it will be distributed into the quadtree structure down to the
	 * bottom-most level.
	 * 
	 * @param obj
	 */
	public void addSceneObject(SceneObject obj) {
		// A repeated add is ignored, so each object has exactly one quad list.
		if (objects.containsKey(obj))
			return;

		// The list stays in the map. Update refills it in place, and removal walks it.
		List<Quad> quads = new ArrayList<Quad>();
		objects.put(obj, quads);
		getQuads(obj, quads);
	}

	/**
	 * Creates the list of quads the specified object should occupy. If the list
	 * of quads is empty then the object does not fall into any quad.
	 * 
	 * @param obj
	 */
	protected void getQuads(SceneObject obj, List<Quad> quads) {
		quads.clear();

		final Bounds bounds = obj.getSceneBounds();
		final Vector c = bounds.getCenter();
		final Vector d = bounds.getDimensions();

		// Bottom-level cell range covered by the object's x/z extent, with both ends inclusive.
		// The int cast truncates toward zero. For example, with quad_size 128, x from 130 to 260
		// gives cells 1 to 2.
		int s_x = (int) ((c.getX() - (d.getX() / 2)) * inv_quad_size);
		int s_y = (int) ((c.getZ() - (d.getZ() / 2)) * inv_quad_size);
		int e_x = (int) ((c.getX() + (d.getX() / 2)) * inv_quad_size);
		int e_y = (int) ((c.getZ() + (d.getZ() / 2)) * inv_quad_size);

		// These reduce to e_x and e_y.
		int w = s_x + (e_x - s_x);
		int h = s_y + (e_y - s_y);

		for (int y = s_y; y < (h + 1); y++) {
			for (int x = s_x; x < (w + 1); x++) {
				// One bottom quad per covered cell inside the tree. The object is added to each, and
				// the quads are recorded for later removal.
				Quad q = distributeQuad(obj, x, y);
				if (q != null)
					quads.add(q);
			}
		}
	}

	public Quad distributeQuad(SceneObject obj, int x, int y) {
		// Descends max_levels - 1 times. The max_levels - 1 bits of x and y pick the path,
		// highest bit first. For example, with 4 levels, x = 5 (binary 101) goes right, left,
		// right. Cells outside the tree are not placed.
		int level = max_levels - 1;
		if (x < 0 || y < 0 || x >= (1 << level) || y >= (1 << level))
			return null;
		Quad p = root, q = null;
		int q_x, q_y, child;
		float q_size = size;
		float min_y = obj.getSceneBounds().getMin().getY();
		float max_y = obj.getSceneBounds().getMax().getY();

		// update the min/max y if we are supporting adaptive height
		if (adaptive_height) {
			// The root is never in the quads list, so update does not reset its y range; the range
			// only grows.
			updateYBound(min_y, p.getBounds());
			updateYBound(max_y, p.getBounds());
		}

		while (level != 0) {
			q = null;
			q_x = (x >> (level - 1)) % 2; // get if we are left or right
			q_y = (y >> (level - 1)) % 2; // get if we are top or bottom

			// Halved before use, so it is the child's width when the new quad is placed.
			q_size /= 2;

			// link the quad if not done already
			child = q_x + (q_y << 1);
			q = p.getChildren()[child];

			if (q == null) {
				// make quad
				q = free_quads.newObject();
				// This adds to the tree-wide field, not the caller's list, so update and
				// setMaxLevels reach every quad created.
				quads.add(q);
				// With adaptive height the y range starts empty (+inf to -inf), so the first
				// updateYBound sets it to the object's own y.
				q.getBounds().getMin().set(
						p.getBounds().getMin().getX() + (q_x * q_size),
						adaptive_height ? Float.POSITIVE_INFINITY : 0,
						p.getBounds().getMin().getZ() + (q_y * q_size));
				q.getBounds().getMax().set(
						p.getBounds().getMin().getX() + (q_x * q_size) + q_size,
						adaptive_height ? Float.NEGATIVE_INFINITY : 0,
						p.getBounds().getMin().getZ() + (q_y * q_size)
								+ q_size);
				p.getChildren()[child] = q;
			}

			p = q;

			// update the min/max y if we are supporting adaptive height
			if (adaptive_height) {
				updateYBound(min_y, p.getBounds());
				updateYBound(max_y, p.getBounds());
			}

			level--;
		}

		// update the min/max y if we are supporting adaptive height
		if (adaptive_height) {
			updateYBound(min_y, p.getBounds());
			updateYBound(max_y, p.getBounds());
		}

		// add the object to the quad
		p.getObjects().add(obj);

		return p;
	}

	/**
	 * Widens the y range to include y. On an empty range, the first call sets both ends.
	 */
	protected void updateYBound(float y, Bounds bounds) {
		if (bounds.getMin().getY() > y)
			bounds.getMin().setY(y);

		if (bounds.getMax().getY() < y)
			bounds.getMax().setY(y);

	}

	/**
	 * Removes the specified object from the quadtree.
	 * 
	 * @param obj
	 */
	public void removeSceneObject(SceneObject obj) {
		if (!objects.containsKey(obj))
			return;

		// Quads left empty stay linked and are reused by later distribution.
		for (Quad q : objects.get(obj))
			q.getObjects().remove(obj);

		objects.remove(obj);
	}

	public List<SceneObject> queryByRay(Ray ray) {
		return BoundsQuery.byRay(objects.keySet(), ray);
	}

	public List<SceneObject> queryByFrustum(Frustum frustum) {
		return BoundsQuery.byFrustum(objects.keySet(), frustum);
	}

	public List<SceneObject> queryByProximity(Vector position, float radius) {
		return BoundsQuery.byProximity(objects.keySet(), position, radius);
	}

	/**
	 * Updates the tree
	 */
	public void update() {

		// empty all the quads before the objects are distributed again; with one level the
		// objects are in the root
		root.getObjects().clear();
		for (Quad q : quads) {
			// Quads are only emptied, never unlinked, so the structure built so far survives each
			// update.
			q.getObjects().clear();

			// update the min/max y bounds to infinity/negative_infinity when
			// using adaptive mesh height
			if (adaptive_height) {
				q.getBounds().getMin().setY(Float.POSITIVE_INFINITY);
				q.getBounds().getMax().setY(Float.NEGATIVE_INFINITY);
			}
		}

		// re-distribute the objects
		for (Map.Entry<SceneObject, List<Quad>> e : objects.entrySet())
			getQuads(e.getKey(), e.getValue());

		// finally, update the bounding volumes of all the quads
		if (adaptive_height)
			for (Quad q : quads) {
				// Runs only after every object has widened the y ranges of its quads.
				q.getBounds().update();
			}
	}

	public List<Quad> getQuads() {
		return quads;
	}

	/**
	 * Sets the max levels of the quadtree. This parameter greatly affects how
	 * fast the tree is and should be suited for the trees you put into them.
	 * Having more levels means the tree has better shaped quads (width of quads
	 * is relative to the increase size of the object) but a low level can
	 * greatly improve the treeing speed.
	 * 
	 * @param max_levels
	 */
	public void setMaxLevels(int max_levels) {
		// Every quad goes back to the pool and the root is unlinked. Registered objects stay, and
		// the next update distributes them into the new grid.
		for (Quad o : quads)
			free_quads.freeObject(o);

		quad_size = size;
		this.max_levels = max_levels;

		for (int i = 0; i < (max_levels - 1); i++)
			quad_size /= 2;

		inv_quad_size = 1 / quad_size;

		root.getBounds().getMin().set(0, 0, 0);
		root.getBounds().getMax().set(size, 0, size);
		root.getBounds().update();

		for (int i = 0; i < 4; i++)
			root.getChildren()[i] = null;

		quads.clear();
	}

	public int getMaxLevels() {
		return max_levels;
	}

	public void setAdaptiveHeight(boolean value) {
		adaptive_height = value;

		// Turning adaptive height on changes no bounds now; the next update resets the quads' y to
		// an empty range.
		if (!adaptive_height) {
			// set the root to a consistent 0 height
			root.getBounds().getMin().set(0, 0, 0);
			root.getBounds().getMax().set(size, 0, size);
			root.getBounds().update();

			// set all the quads to a consistent 0 height
			for (Quad q : quads) {
				q.getBounds().getMin().setY(0);
				q.getBounds().getMax().setY(0);
				q.getBounds().update();
			}
		}
	}

	public boolean usesAdaptiveHeight() {
		return adaptive_height;
	}

	public static void main(String argv[]) {
		final float size = 1024;

		// Benchmark that counts full updates in one second. The 10000 unit objects sit 1 to size-1
		// in x and z, so every cell index stays within the grid (0 to 7 here).
		QuadTree qt = new QuadTree(new Vector(), size, 4, false);

		for (int i = 0; i < 10000; i++) {
			final SceneObject o = new SceneObject();
			o.setLocalDimensions(1, 1, 1);
			o.setScenePosition(1 + ((float) Math.random() * (size - 2)), 0,
					1 + ((float) Math.random() * (size - 2)));
			o.update();
			qt.addSceneObject(o);
		}

		long start = System.nanoTime();
		int updates = 0;

		while (((System.nanoTime() - start) / 1000000000d) < 1) {
			qt.update();
			updates++;
		}

		System.out.println("updates: " + updates);
	}
}
