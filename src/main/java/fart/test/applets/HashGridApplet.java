/*
 * Applet entry point that runs a HashGridTest through FartApplet.
 */
package fart.test.applets;

import fart.FartApplet;
import fart.test.HashGridTest;

@SuppressWarnings("serial")
public class HashGridApplet extends FartApplet
{
	public HashGridApplet()
	{
		super(new HashGridTest(), null);
	}
}
