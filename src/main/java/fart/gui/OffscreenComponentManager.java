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
	
	void handlePopup(JPopupMenu popup);
}
