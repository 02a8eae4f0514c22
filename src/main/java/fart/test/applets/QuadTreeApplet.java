/*
 * Applet entry point that runs a QuadTreeTest through FartApplet.
 */
package fart.test.applets;

import fart.FartApplet;
import fart.test.QuadTreeTest;

@SuppressWarnings("serial")
public class QuadTreeApplet extends FartApplet
{
	public QuadTreeApplet()
	{
		super(new QuadTreeTest(), null);
	}
}
