/*
 * Runs one applet outside a browser. It loads the class named by the first argument and answers
 * the applet's stub calls: the second argument serves as both code base and document base, and the
 * remaining name=value arguments serve as parameters. It shows the applet in a 512 by 512 frame
 * and follows the applet life cycle: init before the frame becomes visible, start after, and stop
 * then destroy when the window closes.
 */
package fart.test.applets;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

/**
 * Does a browser's part for one applet: AppletHost class code_base [name=value ...]
 */
public class AppletHost
{
	public static void main(String[] args) throws Exception
	{
		final Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		final URL code_base = new URL(args[1]);
		final HashMap<String, String> params = new HashMap<String, String>();
		// Each argument is split at its first '='; one without '=' makes indexOf return -1, and
		// substring then throws.
		for(int i = 2; i < args.length; i++)
			params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));

		applet.setStub(new AppletStub()
		{
			@Override public boolean isActive() { return true; }
			@Override public URL getDocumentBase() { return code_base; }
			@Override public URL getCodeBase() { return code_base; }
			@Override public String getParameter(String name) { return params.get(name); }
			@Override public AppletContext getAppletContext() { return null; }
			@Override public void appletResize(int width, int height) { }
		});

		final Frame frame = new Frame(args[0]);
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		applet.setPreferredSize(new Dimension(512, 512));
		frame.add(applet);
		frame.pack();
		applet.init();
		frame.setVisible(true);
		applet.start();
	}
}
