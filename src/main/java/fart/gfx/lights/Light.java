/*
 * Base for lights: holds a color, copied in by the constructor and by setColor, while each
 * subclass supplies enable.
 */
package fart.gfx.lights;

import fart.gfx.Color;

public abstract class Light
{
	protected final Color color = new Color();
	
	public Light(Color color)
	{
		this.color.set(color);
	}
	
	public Color getColor()
	{
		return color;
	}
	
	public void setColor(Color col)
	{
		color.set(col);
	}
	
	public abstract void enable(int light_id);
}
