/*
 * Applet entry point that runs an OcTreeTest through FartApplet.
 */
package fart.test.applets;

import fart.FartApplet;
import fart.test.OcTreeTest;

@SuppressWarnings("serial")
public class OctreeApplet extends FartApplet
{
	public OctreeApplet()
	{
		super(new OcTreeTest(), null);
	}
}
