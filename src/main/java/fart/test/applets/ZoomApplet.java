/*
 * Applet entry for ZoomTest; in applet mode, init replaces the address and level count given here
 * with applet parameters.
 */
package fart.test.applets;

import fart.FartApplet;
import fart.test.ZoomTest;
import fart.zoom.encoders.OpenStreetMapEncoder;

@SuppressWarnings("serial")
public class ZoomApplet extends FartApplet
{
	public ZoomApplet()
	{
		super(new ZoomTest("http://c.tile.openstreetmap.org/", 15, new OpenStreetMapEncoder()), null);
	}
}
