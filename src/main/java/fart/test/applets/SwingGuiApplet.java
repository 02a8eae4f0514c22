/*
 * Applet entry point that runs a SwingGuiTest through FartApplet.
 */
package fart.test.applets;

import fart.FartApplet;
import fart.test.SwingGuiTest;

@SuppressWarnings("serial")
public class SwingGuiApplet extends FartApplet
{
	public SwingGuiApplet()
	{
		super(new SwingGuiTest(), null);
	}
}
