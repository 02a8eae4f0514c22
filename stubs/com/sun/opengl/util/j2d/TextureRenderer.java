/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.util.j2d.TextureRenderer: Java 2D drawing into an
 * OpenGL texture, handed on to JOGL 2.6's TextureRenderer. Its GL calls need a current context.
 */
package com.sun.opengl.util.j2d;

import com.sun.opengl.util.texture.Texture;

import java.awt.Graphics2D;

public class TextureRenderer
{
	private final com.jogamp.opengl.util.awt.TextureRenderer renderer;

	public TextureRenderer( int width, int height, boolean alpha, boolean mipmap )
	{
		renderer = new com.jogamp.opengl.util.awt.TextureRenderer( width, height, alpha, mipmap );
	}

	public int getWidth()
	{
		return renderer.getWidth();
	}

	public int getHeight()
	{
		return renderer.getHeight();
	}

	public Graphics2D createGraphics()
	{
		return renderer.createGraphics();
	}

	public void markDirty( int x, int y, int width, int height )
	{
		renderer.markDirty( x, y, width, height );
	}

	/**
	 * The texture, with the regions marked dirty uploaded first.
	 */
	public Texture getTexture()
	{
		return new Texture( renderer.getTexture() );
	}

	public void dispose()
	{
		renderer.dispose();
	}
}
