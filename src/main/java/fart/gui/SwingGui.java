/*
 * Places Swing components in the 3D scene as widgets grouped by the camera they are seen through,
 * and serves as the panel's chooser. choose casts each camera's pick ray against every visible
 * top-level widget and its children and keeps the hit nearest the camera; locate finds where a ray
 * meets a given widget's plane. Popups get a widget when they become visible and lose it when they
 * hide, attached as children of their invoker's widget. The widgets map is the lock for adding,
 * removing, picking and rendering, and removed widgets are disposed on the next render call.
 */
package fart.gui;

import fart.gfx.camera.Camera;
import fart.math.float32.Ray;
import fart.math.float32.Vector;
import fart.scene.SceneObject;
import fart.utils.Pool;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class SwingGui implements OffscreenComponentManager
{	
	/**
	 * One ray hit: the widget, the point in scene space and the point in component pixels, reused
	 * through HitResultPool.
	 */
	class HitResult
	{
		final Vector hit_point = new Vector();
		final Point widget_point = new Point();
		SwingWidget widget = null;
		
		public void set(SwingWidget widget, Vector hit_point, Point widget_point)
		{
			this.widget = widget;
			this.hit_point.set(hit_point);
			this.widget_point.x = widget_point.x;
			this.widget_point.y = widget_point.y;
		}
		
		public Vector getHitPoint()
		{
			return hit_point;
		}
		
		public Point getWidgetPoint()
		{
			return widget_point;
		}
		
		public SwingWidget getWidget()
		{
			return widget;
		}
		
		public String toString()
		{
			return "hit " + widget.getClass().getSimpleName() + ", " + 
					widget.getComponent().getComponent().getClass().getSimpleName() +
					", " + hit_point + " " + widget_point;
		}
	}
	
	class HitResultPool extends Pool<HitResult>
	{
		@Override protected void clear(HitResult obj) 
		{
			obj.widget = null;
			obj.hit_point.set(0, 0, 0);
			obj.widget_point.x = 0;
			obj.widget_point.y = 0;
		}

		@Override protected HitResult instantiate()
		{
			return new HitResult();
		}
	}
	
	private OffscreenPanel panel;
			
	private HashMap<Camera, HashSet<SwingWidget>> widgets = new HashMap<Camera, HashSet<SwingWidget>>();
	/**
	 * Widgets taken out but not yet disposed; render disposes them.
	 */
	private ArrayList<SwingWidget> removed_widgets = new ArrayList<SwingWidget>();
	/**
	 * Maps each popup to its current widget; a null value means the listener is installed but the
	 * popup has not been shown yet.
	 */
	private HashMap<JPopupMenu, SwingWidget> popups = new HashMap<JPopupMenu, SwingWidget>();
	private HitResultPool hits_pool = new HitResultPool();
	/**
	 * Scratch list filled by recursiveIntersect and emptied in choose; it is shared, so it depends
	 * on the widgets lock.
	 */
	private List<HitResult> hits = new ArrayList<HitResult>();
	
	public SwingGui(OffscreenPanel panel)
	{
		this.panel = panel;
		panel.setOffscreenComponentChooser(this);
	}
	
	public void setProcessInput(boolean value)
	{
		panel.setProcessInput(value);
	}
	
	public boolean isProcessingInput()
	{
		return panel.isProcessingInput();
	}
		
	public SwingWidget getWidget(Component component)
	{
		synchronized (widgets)
		{	
			// Only top-level widgets in the camera sets are searched, not popup children, so a
			// popup's invoker resolves only when it lies inside a top-level widget's component.
			OffscreenComponent os_comp = panel.getOffscreenComponent(component);
			for(HashSet<SwingWidget> set: widgets.values())
			{
				for(SwingWidget w: set)
				{
					if(w.getComponent() == os_comp)
						return w;
				}
			}
		}
		return null;
	}
	
	public SwingWidget addWidget(Component component, Camera cam)
	{
		synchronized (widgets)
		{
			OffscreenComponent comp = null;
			SwingWidget widget = null;
			// Popups are not stored under a camera and ignore cam; choose and locate reach them
			// only as children of the invoker's widget, so a popup without such a parent is never
			// picked.
			if(component instanceof JPopupMenu)
			{
				comp = panel.addOffscreenPopup((JPopupMenu) component);
				Component invoker = ((JPopupMenu)component).getInvoker();
				widget = new SwingPopupWidget(comp, panel);
				
				SwingWidget parent = getWidget(invoker);
				if(parent != null)
					parent.addChild(widget);
			}
			else
			{
				comp = panel.addOffscreenComponent(component);
				widget = new SwingWidget(comp);
				
				if(!widgets.containsKey(cam))
					widgets.put(cam, new HashSet<SwingWidget>());
				widgets.get(cam).add(widget);
			}
			return widget;
		}
	}
	
	public void removeWidget(SwingWidget widget)
	{
		synchronized (widgets)
		{			
			if(widget instanceof SwingPopupWidget)
			{		
				// A popup whose invoker is no widget has no parent.
				if(widget.getParent() != null)
					widget.getParent().removeChild(widget);
			}
			else
			{
				for(HashSet<SwingWidget> set: widgets.values())
				{
					set.remove(widget);
				}
			}
			// Disposal waits for render, but the hosted component leaves the panel now.
			removed_widgets.add(widget);
			panel.removeOffscreenComponent(widget.getComponent());
		}
	}
	
	public OffscreenComponent choose(int mouse_x, int mouse_y, java.awt.Point comp_coords)
	{
		synchronized (widgets)
		{
			// Cameras are tried in map order, and the first camera with any hit wins even if
			// another camera has a nearer one.
			for(Camera cam: widgets.keySet())
			{
				Ray ray = cam.getPickRay(mouse_x, mouse_y);
	
				SwingWidget hit_widget = null;
				Point hit_point = new Point();
				float min_dist = Float.MAX_VALUE;
				
				for(SwingWidget w: widgets.get(cam))
				{
					if(!w.getComponent().getComponent().isVisible())
						continue;
					
					recursiveIntersect(w, ray, hits);
				}
				
				for(HitResult hit: hits)
				{
					float dist = cam.getPosition().dst(hit.hit_point);
					// With <=, a later hit at equal distance wins; hits at 5.0 and then 5.0 pick
					// the second.
					if(dist <= min_dist)
					{
						hit_point.setLocation(hit.getWidgetPoint());
						hit_widget = hit.getWidget();
						min_dist = dist;
					}
					// Every collected hit goes back to the pool, chosen or not, after its point
					// was copied.
					hits_pool.freeObject(hit);
				}
				hits.clear();
				if(hit_widget != null)
				{
					comp_coords.x = hit_point.x;
					comp_coords.y = hit_point.y;
					return hit_widget.getComponent();
				}
			}
		}
		return null;
	}
	
	public void locate(OffscreenComponent comp, int mouse_x, int mouse_y, Point coords)
	{
		synchronized (widgets)
		{
			// All cameras and widget trees are searched; if comp matches more than once, the last
			// match sets coords, and coords is left unchanged when there is no match.
			for(Camera cam: widgets.keySet())
			{
				Ray ray = cam.getPickRay(mouse_x, mouse_y);
				for(SwingWidget w: widgets.get(cam))
					recursiveLocate(w, comp, ray, coords);
			}
		}
	}
	
	protected void recursiveLocate(SwingWidget w, OffscreenComponent comp, Ray ray, Point coords)
	{
		if(w.getComponent() == comp)
			coords.setLocation(w.intersectPlane(ray));
		// Popups are found among the children of their invoker's widget.
		for(SceneObject child: w.getChildren())
			recursiveLocate((SwingWidget)child, comp, ray, coords);
	}
	
	protected void recursiveIntersect(SwingWidget w, Ray ray, List<HitResult> hits)
	{
		// A pooled result is taken for every widget and returned at once on a miss; intersect
		// fills hit_point and returns the component point, or null.
		HitResult result = hits_pool.newObject();
		Point p = w.intersect(ray, result.hit_point);
		if (p != null)
		{
			result.set(w, result.hit_point, p);
			hits.add(result);
		}
		else
			hits_pool.freeObject(result);
		
		// Children are tested whether or not the parent was hit and whatever their visibility;
		// only top-level widgets are skipped in choose when invisible.
		for(SceneObject child: w.getChildren())
		{
			if(child instanceof SwingWidget)
				recursiveIntersect((SwingWidget)child, ray, hits);
		}
	}
	
	public void render(Camera cam)
	{
		synchronized (widgets)
		{
			// Pending disposals run first, even when cam has no widgets.
			for(SwingWidget w: removed_widgets)
				w.dispose();
			removed_widgets.clear();
			
			if(!widgets.containsKey(cam))
				return;
			
			for(SwingWidget w: widgets.get(cam))
			{
				if(w.getComponent().getComponent().isVisible())
				{
					w.render();
				}
			}
		}
	}
	
	public void handlePopup(JPopupMenu popup)
	{
		// Each popup gets its listener only once; the null entry marks it as seen.
		if(popups.containsKey(popup))
			return;
		
		popups.put(popup, null);
		
		popup.addPopupMenuListener(new PopupMenuListener()
		{
			@Override public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// A popup that is about to show gets a fresh widget through addWidget, with no
				// camera.
				popups.put((JPopupMenu)e.getSource(), addWidget((JPopupMenu)e.getSource(), null));
			}

			public void popupMenuCanceled(PopupMenuEvent e) {}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				// Removes the widget from the last showing; it is disposed on the next render.
				removeWidget(popups.get(e.getSource()));
			}
		});
	}
	
	public Set<SwingWidget> getWidgets(Camera cam)
	{
		return widgets.get(cam);
	}
}
