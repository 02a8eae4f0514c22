package fart.gfx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** An RGBA colour with float components, usually between 0 and 1. */
public class Color
{
	public float r, g, b, a;
	private FloatBuffer buffer = null;

	public Color()
	{
	}

	public Color(float r, float g, float b, float a)
	{
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public Color set(Color c)
	{
		r = c.r;
		g = c.g;
		b = c.b;
		a = c.a;
		return this;
	}

	/** r, g, b and a in a direct buffer owned by this colour, rewritten on every call, as glLightfv reads it. */
	public FloatBuffer toFloatBuffer()
	{
		if(buffer == null)
			buffer = ByteBuffer.allocateDirect(16).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.clear();
		buffer.put(r).put(g).put(b).put(a).flip();
		return buffer;
	}
}
