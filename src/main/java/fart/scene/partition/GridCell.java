package fart.scene.partition;

/**
 * A cell of a HashGrid, keyed by its x and z grid coordinates. Cells are pooled, so they are
 * mutable; a cell must not change while it is a key of a map.
 */
public class GridCell
{
	private int x = 0;
	private int z = 0;

	public int getX() { return x; }
	public int getZ() { return z; }
	public void setX( int x ) { this.x = x; }
	public void setZ( int z ) { this.z = z; }

	@Override
	public boolean equals( Object obj )
	{
		return obj instanceof GridCell && ( (GridCell)obj ).x == x && ( (GridCell)obj ).z == z;
	}

	@Override
	public int hashCode()
	{
		return 31 * x + z;
	}
}
