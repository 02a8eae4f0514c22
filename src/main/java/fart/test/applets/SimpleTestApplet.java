/*
 * Applet entry point that runs a SimpleTest through FartApplet.
 */
package fart.test.applets;

import fart.FartApplet;
import fart.test.SimpleTest;

@SuppressWarnings("serial")
public class SimpleTestApplet extends FartApplet
{
	public SimpleTestApplet()
	{
		super(new SimpleTest(), null);
	}
}
