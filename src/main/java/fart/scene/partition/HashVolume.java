/*
 * Same scheme as the hash grid but in three dimensions: objects are indexed by every cubic cell of
 * edge cell_size that their scene bounds touch along X, Y and Z. Two maps are kept in step, object
 * to its cell keys and cell key to the set of objects in it, with keys and sets drawn from pools.
 * update() discards all sets and rebuilds from current bounds, so it is needed after objects move
 * or after setCellSize. The three queries scan all registered objects through BoundsQuery rather
 * than the cells.
 */
package fart.scene.partition;

import fart.math.float32.Bounds;
import fart.math.float32.Frustum;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HashVolume implements Partition
{
	protected VolumeCellPool free_cells = new VolumeCellPool();
	protected ObjectSetPool free_sets = new ObjectSetPool();
	protected HashMap<VolumeCell, HashSet<SceneObject>> volume = null;
	protected HashMap<SceneObject, List<VolumeCell>> objects = null;
	protected float cell_size = 5.f;
	protected float inv_cell_size = 0.f;

	public HashVolume( float cell_size )
	{
		this.cell_size = cell_size;
		// The inverse makes index computation a multiply; a zero cell_size makes it infinite.
		this.inv_cell_size = 1.f / cell_size;
		volume = new HashMap<VolumeCell, HashSet<SceneObject>>( 5000 );
		objects = new HashMap<SceneObject, List<VolumeCell>>( 5000 );
	}

	public HashVolume( float cell_size, int capacity )
	{
		this.cell_size = cell_size;
		this.inv_cell_size = 1.f / cell_size;
		volume = new HashMap<VolumeCell, HashSet<SceneObject>>( capacity );
		objects = new HashMap<SceneObject, List<VolumeCell>>( capacity );
	}

	protected List<VolumeCell> getBoundsCells( Bounds bounds )
	{
		ArrayList<VolumeCell> cells = new ArrayList<VolumeCell>( 4 );

		getBoundsCells( bounds, cells );

		return cells;
	}

	public ObjectSetPool getSetPool()
	{
		return free_sets;
	}

	public VolumeCellPool getCellPool()
	{
		return free_cells;
	}

	/**
	 * Cells already in the list go back to the pool before the list is cleared, letting update()
	 * reuse each object's list. Indices are floored per axis, so a box touching a cell boundary
	 * also claims the next cell: with cell size 5, a box from 0 to 10 gives start 0 and end 2 on
	 * each axis, so 3 x 3 x 3 = 27 keys.
	 */
	protected void getBoundsCells( Bounds bounds, List<VolumeCell> cells )
	{
		for( VolumeCell cell : cells )
			free_cells.freeObject( cell );

		cells.clear();

		VolumeCell cell = null;

		Vector c = bounds.getCenter();
		Vector d = bounds.getDimensions();

		// determine grid space points
		int s_x = (int)Math.floor( ( c.getX() - d.getX() / 2 ) * inv_cell_size );
		int s_y = (int)Math.floor( ( c.getY() - d.getY() / 2 ) * inv_cell_size );
		int s_z = (int)Math.floor( ( c.getZ() - d.getZ() / 2 ) * inv_cell_size );
		int e_x = (int)Math.floor( ( c.getX() + d.getX() / 2 ) * inv_cell_size );
		int e_y = (int)Math.floor( ( c.getY() + d.getY() / 2 ) * inv_cell_size );
		int e_z = (int)Math.floor( ( c.getZ() + d.getZ() / 2 ) * inv_cell_size );

		// setup iteration range
		int w = ( s_x + ( e_x - s_x ) ), h = ( s_y + ( e_y - s_y ) ), de = ( s_z + ( e_z - s_z ) );
		// explicity add bounds object for single cell spanning, otherwise assume multiple cells
		if( s_x == w && s_y == h && s_z == de )
		{
			cell = free_cells.newObject();
			cell.setX( s_x );
			cell.setY( s_y );
			cell.setZ( s_z );
			cells.add( cell );
		}
		else
		{
			// Cells are emitted with x varying fastest, then y, then z.
			for( int z = s_z; z < de + 1; z++ )
			{
				for( int y = s_y; y < h + 1; y++ )
				{
					for( int x = s_x; x < w + 1; x++ )
					{
						cell = free_cells.newObject();
						cell.setX( x );
						cell.setY( y );
						cell.setZ( z );
						cells.add( cell );
					}
				}
			}
		}
	}

	@Override
	public void addSceneObject( SceneObject obj )
	{
		if( objects.containsKey( obj ) )
			return;

		List<VolumeCell> cell_keys = getBoundsCells( obj.getSceneBounds() );

		objects.put( obj, cell_keys );

		for( VolumeCell key : cell_keys )
		{
			if( !volume.containsKey( key ) )
				volume.put( key, free_sets.newObject() );

			volume.get( key ).add( obj );
		}
	}

	@Override
	public void removeSceneObject( SceneObject obj )
	{
		if( !objects.containsKey( obj ) )
			return;

		for( VolumeCell key : objects.get( obj ) )
		{
			// Sets left empty are taken out of the map and handed back to the pool.
			HashSet<SceneObject> set = volume.get( key );
			set.remove( obj );
			if( set.isEmpty() )
			{
				free_sets.freeObject( volume.remove( key ) );
			}
		}

		objects.remove( obj );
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

	@Override
	public void update()
	{
		// All sets are pooled and the map cleared first, since every object's membership is
		// recomputed below.
		for( HashSet<SceneObject> set : volume.values() )
			free_sets.freeObject( set );

		volume.clear();

		for( SceneObject obj : objects.keySet() )
		{
			List<VolumeCell> cells = objects.get( obj );

			getBoundsCells( obj.getSceneBounds(), cells );

			for( VolumeCell key : cells )
			{
				if( !volume.containsKey( key ) )
					volume.put( key, free_sets.newObject() );

				volume.get( key ).add( obj );
			}
		}
	}

	public float getCellSize()
	{
		return cell_size;
	}

	public void setCellSize( float size )
	{
		this.cell_size = size;
		this.inv_cell_size = 1.f / cell_size;
	}

	/**
	 * Returns the live key view of occupied cells, not a copy.
	 */
	public Set<VolumeCell> getVolumeCells()
	{
		return volume.keySet();
	}
}
