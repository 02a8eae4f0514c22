/*
 * Places scene objects into the leaves of a cubic octree of edge size anchored at offset, with
 * max_levels levels so each leaf is size / 2^(max_levels - 1) wide. getOcts turns an object's
 * scene bounds into integer leaf indices, and distributeOct walks down from the root, creating
 * missing nodes from the pool and recording them in the octs list, then adds the object to the
 * leaf. The objects map holds each object's leaf list; update() empties all nodes and
 * redistributes every object, and is required after objects move or after setMaxLevels. Queries
 * scan all registered objects via BoundsQuery.
 */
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

public class OcTree implements Partition
{
	protected Vector offset = new Vector();
	protected float size = 0.f;
	protected int max_levels = 0;
	protected float oct_size = 0.f;
	protected float inv_oct_size = 0.f;

	protected OctPool free_octs = new OctPool();
	protected HashMap<SceneObject, List<Oct>> objects = new HashMap<SceneObject, List<Oct>>();

	protected Oct root = new Oct();
	/**
	 * Every node allocated below root, in creation order; the root itself is not in this list.
	 */
	protected List<Oct> octs = new ArrayList<Oct>();

	public OcTree( Vector offset, float size, int max_levels )
	{
		// These checks only run when assertions are enabled.
		assert (size > 0.f);
		assert (max_levels > 0);

		this.offset = offset;
		this.size = size;
		this.max_levels = max_levels;

		// oct_size is the leaf edge: size 4 with 3 levels halves twice to 1.
		oct_size = size;
		for( int i = 0; i < max_levels - 1; i++ )
			oct_size /= 2.f;
		inv_oct_size = 1.f / oct_size;

		root.getBounds().getMin().set( offset );
		root.getBounds().getMax().set( offset ).add( size, size, size );
	}

	@Override
	public void addSceneObject( SceneObject obj )
	{
		if( objects.containsKey( obj ) )
			return;

		// The list is registered before it is filled so update() can later refill it in place.
		List<Oct> octs = new ArrayList<Oct>();

		objects.put( obj, octs );

		getOcts( obj, octs );
	}

	/**
	 * The parameter octs shadows the field of the same name here. Indices are taken relative to
	 * offset and floored, then each covered leaf index goes to distributeOct; nulls for indices
	 * outside the tree are dropped. Example: size 4, 3 levels, bounds from 3 to 4 give s = 3 and e
	 * = 4 on each axis; index 4 is outside the 4 leaves per axis, so only leaf (3,3,3) is kept.
	 */
	protected void getOcts( SceneObject obj, List<Oct> octs )
	{
		octs.clear();

		Oct o = null;

		Bounds bounds = obj.getSceneBounds();
		Vector c = bounds.getCenter();
		Vector d = bounds.getDimensions();

		// determine grid space points
		int s_x = (int)Math.floor( ( ( c.getX() - d.getX() / 2 ) - offset.getX() ) * inv_oct_size );
		int s_y = (int)Math.floor( ( ( c.getY() - d.getY() / 2 ) - offset.getY() ) * inv_oct_size );
		int s_z = (int)Math.floor( ( ( c.getZ() - d.getZ() / 2 ) - offset.getZ() ) * inv_oct_size );
		int e_x = (int)Math.floor( ( ( c.getX() + d.getX() / 2 ) - offset.getX() ) * inv_oct_size );
		int e_y = (int)Math.floor( ( ( c.getY() + d.getY() / 2 ) - offset.getY() ) * inv_oct_size );
		int e_z = (int)Math.floor( ( ( c.getZ() + d.getZ() / 2 ) - offset.getZ() ) * inv_oct_size );

		// setup iteration range
		int w = ( s_x + ( e_x - s_x ) ), h = ( s_y + ( e_y - s_y ) ), de = ( s_z + ( e_z - s_z ) );

		// explicity add bounds object for single cell spanning, otherwise assume multiple cells
		if( s_x == w && s_y == h && s_z == de )
		{
			o = distributeOct( obj, s_x, s_y, s_z );
			if( o != null )
				octs.add( o );
		}
		else
		{
			for( int z = s_z; z < de + 1; z++ )
			{
				for( int y = s_y; y < h + 1; y++ )
				{
					for( int x = s_x; x < w + 1; x++ )
					{
						o = distributeOct( obj, x, y, z );
						if( o != null )
							octs.add( o );
					}
				}
			}
		}
	}

	// distribute by x,y,z grid coordinates; coordinates outside the tree are not placed
	public Oct distributeOct( SceneObject obj, int x, int y, int z )
	{
		// Starting at level max_levels - 1, each step reads one bit of each index, from the top
		// bit down, to pick the child. With 3 levels, x = 3 yields bit 1 and then bit 0, both 1.
		int level = max_levels - 1;
		int cells = 1 << level;
		Oct p = root;
		Oct q = null;
		int q_x, q_y, q_z;
		float q_size = size;
		int child;

		if( x < 0 || y < 0 || z < 0 || x >= cells || y >= cells || z >= cells )
			return null;

		while( level != 0 )
		{
			q_x = ( ( x >> ( level - 1 ) ) & 1 );
			q_y = ( ( y >> ( level - 1 ) ) & 1 );
			q_z = ( ( z >> ( level - 1 ) ) & 1 );

			q_size /= 2;
			// The child slot packs the bits as x + 2z + 4y, giving slots 0 to 7.
			child = ( q_x ) + ( q_z << 1 ) + ( q_y << 2 );

			q = p.getChildren()[child];

			if( q == null )
			{
				// allocate new quadrant
				q = free_octs.newObject();
				// Here octs is the field, so every created node is tracked for update() and
				// setMaxLevels.
				octs.add( q );

				// A child's min corner is the parent's min plus q_size on each axis whose bit is
				// set; its max is that corner plus q_size.
				q.getBounds().getMin().set( p.getBounds().getMin().getX() + q_x * q_size,
						p.getBounds().getMin().getY() + q_y * q_size, p.getBounds().getMin().getZ() + q_z * q_size );
				q.getBounds().getMax().set( p.getBounds().getMin().getX() + q_x * q_size + q_size,
						p.getBounds().getMin().getY() + q_y * q_size + q_size,
						p.getBounds().getMin().getZ() + q_z * q_size + q_size );

				p.getChildren()[child] = q;
			}

			level--;
			// advance down
			p = q;
		}

		//distribute objects to only the lowest level quadrant
		p.getObjects().add( obj );

		return p;
	}

	@Override
	public void removeSceneObject( SceneObject obj )
	{
		if( !objects.containsKey( obj ) )
			return;

		// Only the object's leaf entries are removed; created nodes stay in the tree even when
		// empty.
		for( Oct q : objects.get( obj ) )
			q.getObjects().remove( obj );

		objects.remove( obj );
	}

	@Override
	public void update()
	{
		// reset all octs; with one level the objects are in the root
		root.getObjects().clear();
		// Node object lists are cleared but the nodes are kept, so redistribution reuses existing
		// branches.
		for( Oct q : octs )
		{
			q.getObjects().clear();
		}

		// reposition objects in octree
		for( Map.Entry<SceneObject, List<Oct>> e : objects.entrySet() )
		{
			getOcts( e.getKey(), e.getValue() );
		}
	}

	@Override
	public List<SceneObject> queryByFrustum( Frustum frustum )
	{
		return BoundsQuery.byFrustum( objects.keySet(), frustum );
	}

	@Override
	public List<SceneObject> queryByProximity( Vector center, float radius )
	{
		return BoundsQuery.byProximity( objects.keySet(), center, radius );
	}

	@Override
	public List<SceneObject> queryByRay( Ray ray )
	{
		return BoundsQuery.byRay( objects.keySet(), ray );
	}

	public List<Oct> getOcts()
	{
		return octs;
	}

	public float getSize()
	{
		return size;
	}

	public int getMaxLevels()
	{
		return max_levels;
	}

	public void setMaxLevels( int max_levels )
	{
		// Returns every created node to the pool and detaches them from root; objects still list
		// their old leaves until update() redistributes them.
		for( Oct o : octs )
		{
			free_octs.freeObject( o );
		}

		oct_size = size;
		this.max_levels = max_levels;

		for( int i = 0; i < max_levels - 1; i++ )
			oct_size /= 2.f;

		inv_oct_size = 1.f / oct_size;

		root.getBounds().getMin().set( offset );
		root.getBounds().getMax().set( offset ).add( size, size, size );

		for( int i = 0; i < 8; i++ )
			root.getChildren()[i] = null;

		octs.clear();
	}

	public static void main( String[] argv )
	{
		// Demo tree of edge 4 and 3 levels at the origin, with one unit object near the far
		// corner.
		OcTree qt = new OcTree( new Vector(), 4, 3 );

		SceneObject o = new SceneObject();
		o.setLocalDimensions( 1, 1, 1 );
		o.setScenePosition( 3.5f, 3.5f, 3.5f );
		o.update();
		qt.addSceneObject( o );
	}
}
