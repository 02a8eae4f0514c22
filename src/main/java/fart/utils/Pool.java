package fart.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses freed objects instead of creating new ones; subclasses supply instantiate and clear.
 */
public abstract class Pool<T>
{
	// list of objects
	protected List<T> objects = new ArrayList<T>();
	
	protected int size = 0;
	
	// number of created objects
	protected int created_objects = 0;

	// state
	protected boolean enabled = true;
	
	// create object
	public T newObject()
	{
		// create object instantly
		if(objects.size() == 0 || enabled == false)
		{
			// Only fresh instances are counted, never reused ones.
			created_objects++;
			return instantiate();
		}
		
		// return last object in list
		return objects.remove(objects.size() - 1);
	}
	
	// add object
	public void freeObject(T obj)
	{
		// When disabled, freed objects are neither cleared nor kept.
		if(enabled)
		{
			clear(obj);
			objects.add(obj);
		}
	}

	// get number of instantiated objects
	public int getInstantiatedObjects()
	{
		return created_objects;
	}	

	// get state
	public boolean isEnabled()
	{
		return enabled;
	}
	
	// set enabled
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		// Toggling drops all pooled objects and restarts the creation count.
		this.created_objects = 0;
		objects.clear();
	}
	
	// create instance
	protected abstract T instantiate();
	
	// clear object for next use
	protected abstract void clear(T obj);
}
