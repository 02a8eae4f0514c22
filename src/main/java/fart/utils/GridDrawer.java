/*
 * Writes a square PNG with white grid lines drawn at a fixed spacing on a cleared background.
 */
package fart.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class GridDrawer
{
	public static void draw(String file, int size, int step_size, int line_width) throws Exception
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.black);
		g.clearRect(0, 0, size, size);
		g.setStroke(new BasicStroke(line_width));
		g.setColor(Color.white);
		// Lines fall at each multiple of step_size up to size inclusive; with 1024 and 102 that is
		// 0 through 1020, which gives 11 lines each way.
		for(int i=0;i<=size;i+=step_size)
		{
			// Each line runs from -1 to size + 1, so it spans the full image edge to edge.
			g.drawLine(i,  -1,  i,  size + 1);
			g.drawLine(-1,  i,  size + 1,  i);
		}
		g.dispose();
		ImageIO.write(image, "png", new File(file));
	}

	public static void main(String argv[]) throws Exception
	{
		// argv[0] is the output path; running with no arguments throws
		// ArrayIndexOutOfBoundsException.
		draw(argv[0], 1024, 102, 6);
	}	
}
