/*
 * Stand-in for JOGL 1.1.1's com.sun.opengl.util.texture.Texture, as TextureRenderer.getTexture
 * returns it: JOGL 2.6's texture, used on the current context.
 */
package com.sun.opengl.util.texture;

import com.jogamp.opengl.GLContext;

public class Texture
{
	private final com.jogamp.opengl.util.texture.Texture texture;

	public Texture( com.jogamp.opengl.util.texture.Texture texture )
	{
		this.texture = texture;
	}

	public void enable()
	{
		texture.enable( GLContext.getCurrentGL() );
	}

	public void bind()
	{
		texture.bind( GLContext.getCurrentGL() );
	}

	public void disable()
	{
		texture.disable( GLContext.getCurrentGL() );
	}
}
