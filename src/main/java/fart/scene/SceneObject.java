package fart.scene;

import fart.math.float32.Bounds;
import fart.math.float32.Matrix;
import fart.math.float32.Vector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A generic object inside a scene. This object is aware of other SceneObjects, allowing hierarchies to be formed
 * Keeps track of local (relative to parent, i.e transform parent) and translated (absolute to scene origin) information
 */
public class SceneObject implements Serializable
{
	private static final long serialVersionUID = -678649492686982885L;

	// local information
	private final Vector local_pos = new Vector();
	private final Vector local_scale = new Vector(1, 1, 1);
	private final Vector local_rotation = new Vector();
	private final Vector local_dimensions = new Vector(1, 1, 1);
	private final Bounds local_bounds = new Bounds();
	private final Matrix local_transform = new Matrix();

	// translated information
	private final Vector scene_pos = new Vector();
	private final Bounds scene_bounds = new Bounds();
	private final Matrix scene_transform = new Matrix();

	//Temporary
	private final static Matrix tmp_matrix = new Matrix();
	private final static Vector tmp_vec = new Vector();
	private final static Vector tmp_vec2 = new Vector();

	// hierarchy
	private SceneObject parent = null;
	private ArrayList<SceneObject> children = new ArrayList<SceneObject>();

	private boolean dirty = true;

	/**
	 * Create a default SceneObject with a unit bounding box
	 */
	public SceneObject()
	{
		parent = null;
		update();
	}

	protected void setParent( SceneObject parent )
	{
		if( this.parent == parent ) { return; }

		if( this.parent != null )
		{
			this.parent.removeChild( this );
		}

		this.parent = parent;
		dirty = true;
	}

	public SceneObject getParent()
	{
		return parent;
	}

	/**
	 * Add a child to the object
	 * @param child object to add
	 */
	public void addChild( SceneObject child )
	{
		if( !children.contains( child ) )
		{
			child.setParent( this );
			children.add( child );
			dirty = true;
		}
	}

	/**
	 * Remove a child from the object
	 * @param child object to remove
	 */
	public void removeChild( SceneObject child )
	{
		children.remove( child );
		dirty = true;
	}

	/**
	 * @return list of children associated with this object
	 */
	public List<SceneObject> getChildren()
	{
		return children;
	}

	/**
	 * @param width bounding box width before scale transform is applied
	 * @param height bounding box height before scale transform is applied
	 * @param depth bounding box depth before scale transform is applied
	 */
	public void setLocalDimensions( float width, float height, float depth )
	{
		local_dimensions.setX( width );
		local_dimensions.setY( height );
		local_dimensions.setZ( depth );
		dirty = true;
	}

	/**
	 * @return local bounding box dimensions. Does not include scaling
	 */
	public Vector getLocalDimensions()
	{
		return local_dimensions;
	}

	/**
	 * @param width bounding box width before scale transform is applied
	 */
	public void setLocalWidth( float width )
	{
		local_dimensions.setX( width );
		dirty = true;
	}

	/**
	 * @param height bounding box height before scale transform is applied
	 */
	public void setLocalHeight( float height )
	{
		local_dimensions.setY( height );
		dirty = true;
	}

	/**
	 * @param depth bounding box depth before scale transform is applied
	 */
	public void setLocalDepth( float depth )
	{
		local_dimensions.setZ( depth );
		dirty = true;
	}

	/**
	 * @return bounding box width before scale transform. Does not include scaling
	 */
	public float getLocalWidth()
	{
		return local_dimensions.getX();
	}

	/**
	 * @return bounding box height before scale transform. Does not include scaling
	 */
	public float getLocalHeight()
	{
		return local_dimensions.getY();
	}

	/**
	 * @return bounding box depth before scale transform. Does not include scaling
	 */
	public float getLocalDepth()
	{
		return local_dimensions.getZ();
	}

	/**
	 * @param pos local position relative to parent transform
	 */
	public void setLocalPosition( Vector pos )
	{
		local_pos.set( pos );
		dirty = true;
	}

	/**
	 * @param x local position relative to parent transform
	 * @param y local position relative to parent transform
	 * @param z local position relative to parent transform
	 */
	public void setLocalPosition( float x, float y, float z )
	{
		local_pos.set( x, y, z );
		dirty = true;
	}

	/**
	 * @return local position relative to parent transform
	 */
	public Vector getLocalPosition()
	{
		return local_pos;
	}

	/**
	 * @param rotation local rotation in euler angles, degrees
	 */
	public void setLocalRotation( Vector rotation )
	{
		local_rotation.set( rotation );
		dirty = true;
	}

	/**
	 * @param x rotation around local x axis in degrees
	 * @param y rotation around local y axis in degrees
	 * @param z rotation around local z axis in degrees
	 */
	public void setLocalRotation( float x, float y, float z )
	{
		local_rotation.set( x, y, z );
		dirty = true;
	}

	/**
	 * @return local rotation in euler angles, degrees
	 */
	public Vector getLocalRotation()
	{
		return local_rotation;
	}

	/**
	 * @param rotation_x rotation around local x axis in degrees
	 */
	public void setLocalRotationX( float rotation_x )
	{
		local_rotation.setX( rotation_x );
		dirty = true;
	}

	/**
	 * @return rotation around local x axis in degrees
	 */
	public float getLocalRotationX()
	{
		return local_rotation.getX();
	}

	/**
	 * @param rotation_y rotation around local y axis in degrees
	 */
	public void setLocalRotationY( float rotation_y )
	{
		local_rotation.setY( rotation_y );
		dirty = true;
	}

	/**
	 * @return rotation around local y axis in degrees
	 */
	public float getLocalRotationY()
	{
		return local_rotation.getY();
	}

	/**
	 * @param rotation_z rotation around local z axis in degrees
	 */
	public void setLocalRotationZ( float rotation_z )
	{
		local_rotation.setZ( rotation_z );
		dirty = true;
	}

	/**
	 * @return rotation around local z axis in degrees
	 */
	public float getLocalRotationZ()
	{
		return local_rotation.getZ();
	}

	/**
	 * @param scale local scale
	 */
	public void setLocalScale( Vector scale )
	{
		local_scale.set( scale );
		dirty = true;
	}

	/**
	 * @return local scale
	 */
	public Vector getLocalScale()
	{
		return local_scale;
	}

	/**
	 * @param scale_x scale along local x axis
	 */
	public void setLocalScaleX( float scale_x )
	{
		local_scale.setX( scale_x );
		dirty = true;
	}

	/**
	 * @return scale along local x axis
	 */
	public float getLocalScaleX()
	{
		return local_scale.getX();
	}

	/**
	 * @param scale_y scale along local y axis
	 */
	public void setLocalScaleY( float scale_y )
	{
		local_scale.setY( scale_y );
		dirty = true;
	}

	/**
	 * @return scale along local y axis
	 */
	public float getLocalScaleY()
	{
		return local_scale.getY();
	}

	/**
	 * @param scale_z scale along local z axis
	 */
	public void setLocalScaleZ( float scale_z )
	{
		local_scale.setZ( scale_z );
		dirty = true;
	}

	/**
	 * @return scale along local z axis
	 */
	public float getLocalScaleZ()
	{
		return local_scale.getZ();
	}

	/**
	 * Scale up or down the local scale analogous to scene dimensions. Sets local scale to desired dimension modifier
	 * @param width x axis dimension in scene to be scaled (including scene scaled dimension)
	 * @param height y axis dimension in scene to be scaled (including scene scaled dimension)
	 * @param depth z axis dimension in scene to be scaled (including scene scaled dimension)
	 */
	public void setLocalScaleFromSceneDimensions( float width, float height, float depth )
	{
		local_scale.setX( width / local_dimensions.getX() );
		local_scale.setY( height / local_dimensions.getY() );
		local_scale.setZ( depth / local_dimensions.getZ() );
		dirty = true;
	}

	/**
	 * Set the absolute position of the object so that origin for all transforms (local matrix transforms, children) is this point
	 * For immediate translation, user should still call update()
	 * @param position
	 */
	public void setScenePosition( Vector position )
	{
		scene_pos.set( position );
		dirty = true;
	}

	/**
	 * Set the absolute position of the object so that origin for all transforms (local matrix transforms, children) is this point
	 * For immediate translation, user should still call update()
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setScenePosition( float x, float y, float z )
	{
		scene_pos.set( x, y, z );
		dirty = true;
	}

	/**
	 * @return absolute position of the object's transform
	 */
	public Vector getScenePosition()
	{
		return scene_pos;
	}

	/**
	 * @return absolute bounding box for scene (translated and scaled)
	 */
	public Bounds getSceneBounds()
	{
		return scene_bounds;
	}

	/**
	 * @return local bounding box for scene (scaled and rotated)
	 */
	public Bounds getLocalBounds()
	{
		return local_bounds;
	}

	/**
	 * @return local translation, rotation and scale matrix
	 */
	public Matrix getLocalTransformMatrix()
	{
		return local_transform;
	}

	/**
	 * @return matrix for scene (translated, scaled, and rotated). Requires that update() has been called
	 */
	public Matrix getSceneTransformMatrix()
	{
		return scene_transform;
	}

	/**
	 * Update all bounding boxes and transform matrices based on states. Must be called for all changes to take effect.
	 * Will also update all child objects.
	 */
	public void update()
	{
		// only perform update is dirty flag set to save processing (local or parent dirty)
		if( parent != null )
		{
			if( !( parent.dirty || dirty ) ) { return; }
		}
		else if( !( dirty ) )
		{ return; }

		// local bounds update
		local_bounds.inf();
		float w = local_dimensions.getX() / 2, h = local_dimensions.getY() / 2, d = local_dimensions.getZ() / 2;
		tmp_vec.set( -w, -h, -d );
		tmp_vec2.set( w, h, d );
		local_bounds.set( tmp_vec, tmp_vec2 );

		// scene bounds update
		scene_bounds.set( tmp_vec, tmp_vec2 );

		// local transformation matrix update
		local_transform.idt();

		// local translation
		if( !( local_pos.isZero() ) )
		{
			local_transform.mul( tmp_matrix.setToTranslation( local_pos ) );
		}

		// local rotations
		if( local_rotation.getZ() != 0 )
		{
			local_transform.mul( tmp_matrix.setToRotation( tmp_vec.set( 0, 0, 1 ), local_rotation.getZ() ) );
		}
		if( local_rotation.getX() != 0 )
		{
			local_transform.mul( tmp_matrix.setToRotation( tmp_vec.set( 1, 0, 0 ), local_rotation.getX() ) );
		}
		if( local_rotation.getY() != 0 )
		{
			local_transform.mul( tmp_matrix.setToRotation( tmp_vec.set( 0, 1, 0 ), local_rotation.getY() ) );
		}

		// local scale
		if( local_scale.getX() != 1 || local_scale.getY() != 1 || local_scale.getZ() != 1 )
		{
			local_transform.mul( tmp_matrix.setToScaling( local_scale ) );
		}

		// bounding box update transform with local transform
		local_bounds.mul( local_transform );

		// scene transformation matrix update
		scene_transform.idt();

		// apply parent scene transform
		if( parent != null )
		{
			scene_transform.mul( parent.scene_transform );
		}

		// scene translation
		scene_transform.trn( scene_pos );

		// apply local
		scene_transform.mul( local_transform );

		// update bounding box from matrix
		scene_bounds.mul( scene_transform );

		// update all children
		for( SceneObject child : children )
		{
			child.update();
		}

		// clear dirty flag
		dirty = false;
	}
}
