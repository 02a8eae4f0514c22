/*
 * Pairs a Swing component with its layer number and tracks one rectangle that needs repainting.
 * setDirty grows that rectangle under the object's lock until clearDirty drops the flag, and
 * getDirtyRectangle returns the live rectangle without locking.
 */
package fart.gui;

import java.awt.Component;
import java.awt.Rectangle;

public class OffscreenComponent
{
	protected Component component = null;
	protected Integer layer = 0;
	protected Boolean is_dirty = new Boolean(true);
	protected Rectangle dirty_rect = new Rectangle();
	
	public OffscreenComponent(Component comp, Integer layer)
	{
		this.component = comp;
		this.layer = layer;
	}
	
	public Component getComponent()
	{
		return component;
	}
	
	/** marks a component as dirty
	 */
	protected void setDirty(int x, int y, int width, int height)
	{
		synchronized (this)
		{
			// While clean, the new area replaces the rectangle; while dirty, it is merged, e.g.
			// (0,0,10,10) then (20,0,5,5) gives (0,0,25,10). Since the flag starts true, the first
			// call merges with the empty rectangle at the origin.
			if(!is_dirty)
			{
				dirty_rect.x = x;
				dirty_rect.y = y;
				dirty_rect.width = width;
				dirty_rect.height = height;
			}
			else
				dirty_rect.union(new Rectangle(x, y, width, height));
			is_dirty = true;
		}
	}
	
	/** 
	 * 
	 * @return true if the component is dirty
	 */
	protected boolean isDirty()
	{
		synchronized (this)
		{
			return is_dirty;
		}
	}
	
	/** clears the dirty flag
	 * 
	 */
	protected void clearDirty()
	{
		synchronized (this)
		{
			is_dirty = false;
		}
	}
	
	protected Rectangle getDirtyRectangle()
	{
		return dirty_rect;
	}
}
