package fart.scene.partition;

import fart.math.float32.Frustum;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import java.util.List;

/**
 * Spatial index over SceneObjects. Objects enter only through addSceneObject, so an implementation
 * must remember what it holds in order to ignore a repeated add and a removal of an object it
 * never held.
 */
public interface Partition {

	/**
	 * Adds a SceneObject to the partition. Only when this method is called will
	 * the object be added to the partition. Calling addSceneObject more than
	 * once with the same object will be ignored and will not result in the
	 * object being added more than once.
	 * 
	 * @param obj
	 */
	public void addSceneObject(SceneObject obj);

	/**
	 * Removes a SceneObject from the partition. If the object is not part of
	 * the partition then the method does nothing.
	 * 
	 * @param obj
	 */
	public void removeSceneObject(SceneObject obj);

	/**
	 * Returns all the objects who collide with the specified ray.
	 * 
	 * @param ray
	 * @return
	 */
	public List<SceneObject> queryByRay(Ray ray);

	/**
	 * Returns all the objects who collide with the specified frustum.
	 * 
	 * @param frustum
	 * @return
	 */
	public List<SceneObject> queryByFrustum(Frustum frustum);

	/**
	 * Returns all the objects who are contained within the specified radius to
	 * the specified position
	 * 
	 * @param position
	 * @param radius
	 * @return
	 */
	public List<SceneObject> queryByProximity(Vector position, float radius);

	/**
	 * Fine tunes the partition
	 */
	public void update();
}
