/*
 * Widget for a popup menu, rebuilt when the popup's size changes: a quad of two triangles sized to
 * the popup in pixels with y pointing down, centered by the mesh, and placed relative to its
 * parent, the invoker's widget, by the on-screen offset between their centers.
 */
package fart.gui;

import fart.gfx.Mesh;

import java.awt.Point;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class SwingPopupWidget extends SwingWidget
{
	protected OffscreenPanel panel = null;	
	protected Point offset = new Point();
	
	protected SwingPopupWidget(OffscreenComponent comp, OffscreenPanel panel)
	{
		super(comp);
		this.panel = panel;
	}
	
	@Override protected void constructMesh()
	{
		// Rebuilds when there is no mesh, when the width changed, or when the height changed while
		// visible; a height-only change on a hidden popup keeps the old mesh.
		if(mesh == null || 
				comp.getComponent().getWidth() != this.width || 
				(comp.getComponent().getHeight() != this.height && 
				comp.getComponent().isVisible()))
		{
			width = comp.getComponent().getWidth();
			height = comp.getComponent().getHeight();
			if(mesh != null)
				mesh.dispose();
			mesh = new Mesh(Mesh.Type.DISPLAY_LIST, 1, false, false);
			mesh.tex(0, 0, 0);
			mesh.coord(0, 0, 0);
			mesh.tex(0, 1, 0);
			mesh.coord(comp.getComponent().getWidth(), 0, 0);
			mesh.tex(0, 1, 1);
			mesh.coord(comp.getComponent().getWidth(), -comp.getComponent().getHeight(), 0);
			mesh.tex(0, 1, 1);
			mesh.coord(comp.getComponent().getWidth(), -comp.getComponent().getHeight(), 0);
			mesh.tex(0, 0, 1);
			mesh.coord(0, -comp.getComponent().getHeight(), 0);
			mesh.tex(0, 0, 0);
			mesh.coord(0, 0, 0);
			mesh.centerInteger();
			mesh.compile();
			
			Point p = comp.getComponent().getLocationOnScreen();
			Point p2 = ((JPopupMenu)comp.getComponent()).getInvoker().getLocationOnScreen();
			// offset runs on screen from the invoker widget's center to the popup's center. Popup
			// at (100,200), 80x40 gives center (140,220); invoker at (90,150), 100x20 gives center
			// (140,160); offset = (0,60).
			p.x += width / 2;
			p.y += height / 2;
			// Needs a parent widget, whose local size gives the invoker's center, and both popup
			// and invoker showing, or getLocationOnScreen throws.
			p2.x += (int)getParent().getLocalWidth() / 2;
			p2.y += (int)getParent().getLocalHeight() / 2;
			
			offset = new Point(p.x - p2.x, p.y - p2.y);
			SwingUtilities.convertPointFromScreen(p, ((JPopupMenu)comp.getComponent()).getInvoker());
			// Screen y grows down and scene y up, so the y offset is negated; z = 1 places the
			// popup one unit along z from its parent.
			setLocalPosition(offset.x, -offset.y, 1);
			setLocalDimensions(width, height, 0);
			update();
		}
	}
}
