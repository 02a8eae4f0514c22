/*
 * Plots a cubic spline into a 512 by 512 image while an InterpolationTimer runs for 2 seconds at
 * 10 frames per second. Each timer callback prints alpha and elapsed time and draws a dot at the
 * spline point for t. The main thread polls every 200 ms until the timer stops, then writes
 * interpolation.png.
 */
package fart.test;

import fart.timing.CubicSplineInterpolator;
import fart.timing.InterpolationListener;
import fart.timing.InterpolationTimer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class InterpolationTimerTest { 

	public static void main(String[] argv) throws Exception {
		final BufferedImage image = new BufferedImage(512, 512, BufferedImage.TYPE_4BYTE_ABGR);
		final Graphics2D g = image.createGraphics();
		g.setBackground(Color.white);
		g.clearRect(0, 0, 512, 512);
		g.setColor(Color.red);
		g.setColor(Color.blue);
		
		final CubicSplineInterpolator intp = new CubicSplineInterpolator(0, 0, 0, 1, 1, 1, 1, 0);
		
		InterpolationTimer timer = new InterpolationTimer(intp, new InterpolationListener() {
			@Override
			public void interpolate(double alpha, double elapsed_time, double t) {
				System.out.println("alpha: " + alpha + " | elapsed: " + elapsed_time + " secs");
				Point2D p = intp.interpolatePoint(t);
				// Spline coordinates in the unit range are scaled by 512 to image pixels.
				g.drawOval((int)(p.getX() * 512), (int)(p.getY() * 512), 2, 2);
			}						
		}, 2.0, //secs
		10); // fps
		timer.start(0);
		while(timer.isRunning()) {
			Thread.sleep(200);
		}
		
		// The graphics context is disposed only after isRunning turns false, once the callback has
		// stopped drawing.
		g.dispose();
		ImageIO.write(image, "png", new File("interpolation.png"));
	}
	
}
