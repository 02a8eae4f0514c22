/*
 * Applet entry point that hands a new HashVolumeTest to FartApplet.
 */
package fart.test.applets;

import fart.FartApplet;
import fart.test.HashVolumeTest;

@SuppressWarnings("serial")
public class HashVolumeApplet extends FartApplet
{
	public HashVolumeApplet()
	{
		super(new HashVolumeTest(), null);
	}
}
