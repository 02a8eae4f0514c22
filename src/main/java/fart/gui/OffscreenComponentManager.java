package fart.gui;

import java.awt.Point;

import javax.swing.JPopupMenu;

public interface OffscreenComponentManager
{
	/**
	 * Returns the component under the mouse, or null. On a hit, writes the position in that
	 * component's coordinates into coords.
	 */
	OffscreenComponent choose(int mouse_x, int mouse_y, Point coords);
	
	/**
	 * Writes where the mouse points on comp's plane, in comp's coordinates, into coords, also
	 * when the mouse is beside comp.
	 */
	void locate(OffscreenComponent comp, int mouse_x, int mouse_y, Point coords);
	
	void handlePopup(JPopupMenu popup);
}
