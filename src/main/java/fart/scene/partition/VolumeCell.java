package fart.scene.partition;

/**
 * A cell of a HashVolume, keyed by its x, y and z grid coordinates. Cells are pooled, so they are
 * mutable; a cell must not change while it is a key of a map.
 */
public class VolumeCell
{
	private int x = 0;
	private int y = 0;
	private int z = 0;

	public int getX() { return x; }
	public int getY() { return y; }
	public int getZ() { return z; }
	public void setX( int x ) { this.x = x; }
	public void setY( int y ) { this.y = y; }
	public void setZ( int z ) { this.z = z; }

	@Override
	public boolean equals( Object obj )
	{
		return obj instanceof VolumeCell && ( (VolumeCell)obj ).x == x && ( (VolumeCell)obj ).y == y && ( (VolumeCell)obj ).z == z;
	}

	@Override
	public int hashCode()
	{
		return ( 31 * x + y ) * 31 + z;
	}
}
