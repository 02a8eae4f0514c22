package fart.gfx;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/** A GL 2D texture name. Image row 0 lies at t = 0. */
public class Texture
{
	private final int gl_id;
	private int unit = 0;

	/** Wraps an existing texture name. */
	public Texture(int gl_id)
	{
		this.gl_id = gl_id;
	}

	/**
	 * Reads an image and uploads it with mipmaps and linear filtering. Needs a current context. A
	 * failed read prints the trace and returns null.
	 */
	public static Texture loadTexture(InputStream in)
	{
		try
		{
			return upload(ImageIO.read(in));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	/** Uploads the image as 8-bit RGBA rows, row 0 first, into a new texture name with mipmaps. */
	static Texture upload(BufferedImage img)
	{
		GL gl = GLContext.getCurrent().getGL();
		int w = img.getWidth(), h = img.getHeight();
		int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
		ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4);
		for(int p : argb)
			pixels.put((byte)(p >> 16)).put((byte)(p >> 8)).put((byte)p).put((byte)(p >>> 24));
		pixels.flip();

		int[] id = new int[1];
		gl.glGenTextures(1, id, 0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, id[0]);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_GENERATE_MIPMAP, GL.GL_TRUE);
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, w, h, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, pixels);
		return new Texture(id[0]);
	}

	/** Enables 2D texturing on GL_TEXTURE0 + unit and binds this texture there. That unit stays active. */
	public void bind(int unit)
	{
		GL gl = GLContext.getCurrent().getGL();
		this.unit = unit;
		gl.glActiveTexture(GL.GL_TEXTURE0 + unit);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, gl_id);
	}

	/** Binds like bind(unit) and sets the filters and wrap modes of this texture. */
	public void bind(int unit, int min_filter, int mag_filter, int wrap_s, int wrap_t)
	{
		bind(unit);
		GL gl = GLContext.getCurrent().getGL();
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, min_filter);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, mag_filter);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, wrap_s);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, wrap_t);
	}

	/** Disables texturing on the unit last bound to and makes unit 0 active again. */
	public void unbind()
	{
		GL gl = GLContext.getCurrent().getGL();
		gl.glActiveTexture(GL.GL_TEXTURE0 + unit);
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glActiveTexture(GL.GL_TEXTURE0);
	}

	/**
	 * Deletes the texture name. Without a current context nothing is deleted: the name goes with
	 * its context.
	 */
	public void dispose()
	{
		GLContext current = GLContext.getCurrent();
		if(current != null)
			current.getGL().glDeleteTextures(1, new int[] { gl_id }, 0);
	}
}
