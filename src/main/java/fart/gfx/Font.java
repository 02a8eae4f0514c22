package fart.gfx;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * Draws text in the current GL colour, one unit per pixel with y up as under glOrtho(0, w, 0, h).
 * The characters 32 to 255 are drawn white by AWT into an atlas whose alpha masks the colour;
 * other characters are skipped. The texture is made on the first render, in the current context.
 */
public class Font
{
	public enum FontStyle { Plain }

	private static final int FIRST = 32, LAST = 255, ATLAS_WIDTH = 256;

	private final FontMetrics metrics;
	private final int[] cell_x = new int[LAST + 1], cell_y = new int[LAST + 1];
	private final int atlas_height;
	private BufferedImage atlas;
	private Texture texture = null;

	/** An AWT font of that name and point size; AWT falls back to its default font for an unknown name. */
	public Font(String name, int size, FontStyle style)
	{
		java.awt.Font font = new java.awt.Font(name, java.awt.Font.PLAIN, size);
		metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		// cells of advance width by line height, row by row
		int x = 0, y = 0;
		for(int c = FIRST; c <= LAST; c++)
		{
			if(x + metrics.charWidth(c) > ATLAS_WIDTH)
			{
				x = 0;
				y += metrics.getHeight();
			}
			cell_x[c] = x;
			cell_y[c] = y;
			x += metrics.charWidth(c);
		}
		atlas_height = y + metrics.getHeight();
		atlas = new BufferedImage(ATLAS_WIDTH, atlas_height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = atlas.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(font);
		g.setColor(java.awt.Color.white);
		for(int c = FIRST; c <= LAST; c++)
			g.drawString(String.valueOf((char)c), cell_x[c], cell_y[c] + metrics.getAscent());
		g.dispose();
	}

	/** Draws one line with its baseline at y, starting at x. */
	public void renderText(float x, float y, String text)
	{
		GL gl = GLContext.getCurrent().getGL();
		if(texture == null)
		{
			texture = Texture.upload(atlas);
			atlas = null;
		}
		float w = ATLAS_WIDTH, h = atlas_height, top = y + metrics.getAscent(), bottom = top - metrics.getHeight();
		gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_COLOR_BUFFER_BIT | GL.GL_TEXTURE_BIT);
		texture.bind(0, GL.GL_NEAREST, GL.GL_NEAREST, GL.GL_CLAMP_TO_EDGE, GL.GL_CLAMP_TO_EDGE);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBegin(GL.GL_QUADS);
		for(char c : text.toCharArray())
		{
			if(c < FIRST || c > LAST)
				continue;
			float s0 = cell_x[c] / w, s1 = (cell_x[c] + metrics.charWidth(c)) / w;
			float t0 = cell_y[c] / h, t1 = (cell_y[c] + metrics.getHeight()) / h;
			gl.glTexCoord2f(s0, t1); gl.glVertex2f(x, bottom);
			gl.glTexCoord2f(s1, t1); gl.glVertex2f(x + metrics.charWidth(c), bottom);
			gl.glTexCoord2f(s1, t0); gl.glVertex2f(x + metrics.charWidth(c), top);
			gl.glTexCoord2f(s0, t0); gl.glVertex2f(x, top);
			x += metrics.charWidth(c);
		}
		gl.glEnd();
		gl.glPopAttrib();
	}

	/** Draws the lines of text split at '\n', the top of the first at y and each further one a line height lower. */
	public void renderTextNewLine(float x, float y, String text)
	{
		String[] lines = text.split("\n", -1);
		for(int i = 0; i < lines.length; i++)
			renderText(x, y - metrics.getAscent() - i * metrics.getHeight(), lines[i]);
	}
}
