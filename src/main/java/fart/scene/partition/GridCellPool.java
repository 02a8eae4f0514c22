/*
 * Supplies reusable GridCell keys to HashGrid; recycled cells keep stale coordinates until
 * reassigned.
 */
package fart.scene.partition;

import fart.utils.Pool;

public class GridCellPool extends Pool<GridCell>
{

	@Override
	protected void clear( GridCell obj )
	{
		return;
	}

	@Override
	protected GridCell instantiate()
	{
		return new GridCell();
	}

}
