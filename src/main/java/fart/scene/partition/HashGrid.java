/*
 * Indexes scene objects by the square cells of a horizontal X-Z grid that their scene bounds
 * overlap. Each object maps to the list of cell keys it covers, and each occupied cell maps to the
 * set of objects in it; both the keys and the sets are taken from and handed back to pools.
 * addSceneObject and removeSceneObject keep the two maps in step, while update() rebuilds every
 * cell from current bounds and is needed after objects move or the cell size changes. Queries test
 * every registered object's bounds and do not consult the cells.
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

/**
 * Hash grid of SceneObjects.
 * 
 * Stored as a map with grid cell size specified at construction.
 */
public class HashGrid implements Partition
{
	protected GridCellPool free_cells = new GridCellPool();
	protected ObjectSetPool free_sets = new ObjectSetPool();
	protected HashMap<GridCell, HashSet<SceneObject>> grid = null;
	protected HashMap<SceneObject, List<GridCell>> objects = null;
	/**
	 * cell_size defaults to 5 but every constructor overwrites it; inv_cell_size lets coordinates
	 * be multiplied rather than divided, and becomes infinite for a zero cell size.
	 */
	protected float cell_size = 5.f;
	protected float inv_cell_size = 0.f;

	/**
	 * @param cell_size size of grid cells
	 */
	public HashGrid( float cell_size )
	{
		this.cell_size = cell_size;
		this.inv_cell_size = 1.f / cell_size;
		grid = new HashMap<GridCell, HashSet<SceneObject>>( 5000 );
		objects = new HashMap<SceneObject, List<GridCell>>( 5000 );
	}

	public HashGrid( float cell_size, int capacity )
	{
		this.cell_size = cell_size;
		this.inv_cell_size = 1.f / cell_size;
		grid = new HashMap<GridCell, HashSet<SceneObject>>( capacity );
		objects = new HashMap<SceneObject, List<GridCell>>( capacity );
	}

	protected List<GridCell> getBoundsCells( Bounds bounds )
	{
		ArrayList<GridCell> cells = new ArrayList<GridCell>( 4 );

		getBoundsCells( bounds, cells );

		return cells;
	}

	public ObjectSetPool getSetPool()
	{
		return free_sets;
	}

	public GridCellPool getCellPool()
	{
		return free_cells;
	}

	/**
	 * Refills cells with the keys covered by bounds, first returning any keys already in the list
	 * to the pool so a list can be reused across updates. Only X and Z are used; Y is ignored.
	 * Math.floor keeps negative coordinates correct: with cell size 2, a box from -1.5 to -0.5
	 * gives -0.75 and -0.25, both floor to -1, so one cell (-1,-1), where a plain int cast would
	 * give 0.
	 */
	protected void getBoundsCells( Bounds bounds, List<GridCell> cells )
	{
		for( GridCell cell : cells )
			free_cells.freeObject( cell );

		cells.clear();

		GridCell cell = null;

		Vector c = bounds.getCenter();
		Vector d = bounds.getDimensions();

		// determine grid space points
		int s_x = (int)Math.floor( ( c.getX() - d.getX() / 2 ) * inv_cell_size );
		int s_y = (int)Math.floor( ( c.getZ() - d.getZ() / 2 ) * inv_cell_size );
		int e_x = (int)Math.floor( ( c.getX() + d.getX() / 2 ) * inv_cell_size );
		int e_y = (int)Math.floor( ( c.getZ() + d.getZ() / 2 ) * inv_cell_size );

		// setup iteration range
		int w = ( s_x + ( e_x - s_x ) ), h = ( s_y + ( e_y - s_y ) );

		// explicity add bounds object for single cell spanning, otherwise assume multiple cells
		if( s_x == w && s_y == h )
		{
			cell = free_cells.newObject();
			cell.setX( s_x );
			cell.setZ( s_y );
			cells.add( cell );
		}
		else
		{
			for( int y = s_y; y < h + 1; y++ )
			{
				for( int x = s_x; x < w + 1; x++ )
				{
					cell = free_cells.newObject();
					cell.setX( x );
					cell.setZ( y );
					cells.add( cell );
				}
			}
		}
	}

	@Override
	public void addSceneObject( SceneObject obj )
	{
		if( objects.containsKey( obj ) )
			return;

		// A fresh list is passed here, so nothing goes back to the pool on this first call.
		List<GridCell> cell_keys = getBoundsCells( obj.getSceneBounds() );

		objects.put( obj, cell_keys );

		for( GridCell key : cell_keys )
		{
			if( !grid.containsKey( key ) )
				grid.put( key, free_sets.newObject() );

			grid.get( key ).add( obj );
		}
	}

	@Override
	public void removeSceneObject( SceneObject obj )
	{
		if( !objects.containsKey( obj ) )
			return;

		for( GridCell key : objects.get( obj ) )
		{
			HashSet<SceneObject> set = grid.get( key );
			set.remove( obj );
			// Empty sets are removed from the map and pooled so getGridCells reports occupied
			// cells.
			if( set.isEmpty() )
			{
				free_sets.freeObject( grid.remove( key ) );
			}
		}

		objects.remove( obj );
	}

	/**
	 * The frustum, proximity and ray queries hand the full object set to BoundsQuery.
	 */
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
		// Every set is pooled and the map cleared, then each object's own cell list is reused so
		// its old keys return to the pool inside getBoundsCells before the new ones are added.
		for( HashSet<SceneObject> set : grid.values() )
			free_sets.freeObject( set );

		grid.clear();

		for( SceneObject obj : objects.keySet() )
		{
			List<GridCell> cells = objects.get( obj );

			getBoundsCells( obj.getSceneBounds(), cells );

			for( GridCell key : cells )
			{
				if( !grid.containsKey( key ) )
					grid.put( key, free_sets.newObject() );

				grid.get( key ).add( obj );
			}
		}
	}

	/**
	 * @return size of grid cells
	 */
	public float getCellSize()
	{
		return cell_size;
	}

	/**
	 * Set cell size for grid. Internal structures will not update until a call to update() is made
	 * @param size cell size
	 */
	public void setCellSize( float size )
	{
		this.cell_size = size;
		this.inv_cell_size = 1.f / cell_size;
	}

	/**
	 * @return set of all occupied grid cells
	 */
	public Set<GridCell> getGridCells()
	{
		return grid.keySet();
	}

	/**
	 * Small demo: a unit object at scene position (-1, 0, -1) in a grid of cell size 2.
	 */
	public static void main( String[] argv )
	{
		HashGrid grid = new HashGrid( 2.f );

		SceneObject o = new SceneObject();
		o.setLocalDimensions( 1, 1, 1 );
		o.setScenePosition( -1.f, 0.f, -1.f );
		o.update();
		grid.addSceneObject( o );
	}
}
