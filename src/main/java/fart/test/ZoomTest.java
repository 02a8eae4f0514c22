/*
 * Draws one large quadtree-encoded tile map and, above it, a set of smaller tile maps through a
 * single orthographic camera, with each group fed by its own TileLoader. init must run before
 * display, because it creates every map and loader; in applet mode it first replaces the base
 * address and level count with applet parameters. Each display call updates the camera, then
 * updates and renders the big map, then the small maps, refreshing each loader's cache after its
 * maps have rendered, and finally draws a text overlay. closing disposes the maps before the
 * loaders they draw from.
 */
package fart.test;

import fart.Canvas;
import fart.Engine;
import fart.EngineAdapter;
import fart.FartViewer;
import fart.gfx.Font;
import fart.gfx.camera.OrthoCamera;
import fart.zoom.TileEncoder;
import fart.zoom.TileLoader;
import fart.zoom.ZoomMap;
import fart.zoom.encoders.MicrosoftQuadtreeEncoder;
import fart.zoom.encoders.OpenStreetMapEncoder;

import javax.media.opengl.GL;

public class ZoomTest extends EngineAdapter
{
	// the camera
	OrthoCamera cam = new OrthoCamera(0, 0, 1);

	// the map(s)
	ZoomMap map = null;
	ZoomMap map_ms = null;
	/**
	 * The array has length 1, so init builds exactly one small map; the field map is left pointing
	 * at the last one built.
	 */
	ZoomMap maps[] = new ZoomMap[1];
	
	// the font
	Font font = null;

	// base addr
	String base_addr = "";
	/**
	 * Zoom level count for the small maps; the constructor sets it, and init overwrites it in
	 * applet mode.
	 */
	int levels = 0;
	
	// encoder
	TileEncoder encoder = null;

	// loader
	TileLoader loader_ms = null;
	TileLoader loader_os = null;
	
	// ctor
	public ZoomTest(String base, int levels, TileEncoder enc)
	{
		// The constructor only stores its arguments; no GL or loader work happens until init.
		base_addr = base;
		this.levels = levels;
		encoder = enc;
	}
	
	// ini
	@Override
	public void init(Engine engine, Canvas drawable)
	{
		// check for applet mode
		if(engine.isApplet())
		{
			// Both parameters must be present in applet mode, since Integer.parseInt throws
			// NumberFormatException on a null or non-numeric value.
			base_addr = engine.getApplet().getParameter("map_url");
			levels = Integer.parseInt(engine.getApplet().getParameter("map_levels"));
		}		
		
		// misc
		drawable.getGL().glDisable(GL.GL_DEPTH_TEST);
		// With depth testing and depth writes off, later draws cover earlier ones, so call order
		// alone decides layering.
		drawable.getGL().glDepthMask(false);
		drawable.getGL().glClearColor(0.2f, 0.2f, 0.2f, 1);
		// A swap interval of 1 ties buffer swaps to the display refresh.
		drawable.getGL().setSwapInterval(1);
		
		// font
		font = new Font("Arial", 12, Font.FontStyle.Plain);
		
		// loader
		loader_os = new TileLoader(base_addr, encoder, 8);
				
		// maps
		for(int i=0;i<maps.length;i++)
		{
			// Every small map shares loader_os and the constructor's encoder, so one loader serves
			// the whole array.
			map = new ZoomMap(loader_os, encoder, levels);
			map.setHeight(0.0001);
			map.setWidth(0.0001);
			map.setPosition(21602.84670, 24976.52727);
			maps[i] = map;				
		}
		
		// loader; the system property zoom.big_map_url replaces the big map's base address
		loader_ms = new TileLoader(System.getProperty("zoom.big_map_url", "http://h0.ortho.tiles.virtualearth.net/tiles/"), new MicrosoftQuadtreeEncoder(), 8);

		// add map
		map_ms = new ZoomMap(loader_ms, new MicrosoftQuadtreeEncoder(), 14);
		// The big map uses 14 levels and no position is set, unlike the small maps.
		map_ms.setWidth(40000);
		map_ms.setHeight(40000);

		// cam
		cam.setScale(100);
	}

	@Override
	public void display(Engine engine, Canvas drawable)
	{
		// The big map must render before the small maps, because with no depth test whatever is
		// drawn last appears on top.
		GL gl = drawable.getGL();
		gl.glClear(GL.GL_COLOR_BUFFER_BIT);

		// reset projection matrix
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();

		// reset model view
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();

		// enable blending for alpha values
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(gl.GL_SRC_ALPHA, gl.GL_ONE_MINUS_SRC_ALPHA);

		// update cam
		cam.update(drawable, false);

		// render map
		map_ms.update(cam);
		map_ms.render(gl, cam);
		// The cache update runs after this frame's update and render of the big map.
		loader_ms.updateCache(map_ms);
		
		// render maps
		for(int i=0;i<maps.length;i++)
		{
			maps[i].update(cam);
			maps[i].render(gl, cam);
		}	
		// The whole array is passed because all small maps share this loader.
		loader_os.updateCache(maps);

		// render stats
		drawStats(engine, drawable);
		
		try
		{ 
			// Sleeps 1 ms per frame; an interruption is ignored and the frame ends normally.
			Thread.sleep(1);
		} catch (InterruptedException e)
		{
		}		
	}

	/**
	 * Resets projection to a pixel-sized ortho with origin at bottom left, so the text at (10,
	 * height - 5) starts near the top-left corner.
	 */
	protected void drawStats(Engine engine, Canvas drawable)
	{
		// get gl
		GL gl = drawable.getGL();

		// set matrices
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrtho(0, drawable.getWidth(), 0, drawable.getHeight(), -100, 100);
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glLoadIdentity();

		// change color
		gl.glColor3f (1.0f, 0.0f, 0.0f);

		// count for stats
		int tiles = 0;
		// Counts the big map plus each small map whose isVisible is true; "total maps" reports
		// maps.length + 1, which is 2 here.
		int visible_maps = map_ms.isVisible() ? 1 : 0;
		
		// count tiles
		for(ZoomMap map : maps)
		{
			tiles += map.getTiles().size();
			visible_maps += map.isVisible() ? 1 : 0;
		}
		
		// world coords
		double w_x = cam.getMouseToWorldX(drawable.getMousePosition().x);
		double w_y = cam.getMouseToWorldY(drawable.getMousePosition().y);

		// draw stats
		font.renderTextNewLine(
				10, drawable.getHeight() - 5,
				"fps: " + engine.getAverageFps() + "\n" +
				"cam: " + cam.getPosition() + " | " + cam.getScale() + "\n" +
				"world pos: " + w_x + ":" + w_y + "\n" +
				"map pos: " + map_ms.getWorldToPixelMapX(w_x) + ":" + map_ms.getWorldToPixelMapY(w_y) + "\n" +
				"normal map pos: " + map_ms.getWorldToNormalMapX(w_x) + ":" + map_ms.getWorldToNormalMapY(w_y) + "\n" +
				"long/lat pos: " + map_ms.getLongitudeMercator(w_x) + ":" + map_ms.getLatitudeMercator(w_y) + "\n" +
				"total maps: " + (maps.length + 1) + "\n" +
				"visible maps: " + visible_maps + "\n\n" +
				"visible tiles big map" + map_ms.getTiles().size() + "\n" +
				"textures big map: " + loader_ms.loadedTextures() + "\n" +
				"images big map: " + loader_ms.loadedImages() + "\n\n" +
				"visble tiles small maps:" + tiles + "\n" +
				"textures small maps: " + loader_os.loadedTextures() + "\n" +
				"images small maps: " + loader_os.loadedImages() + "\n"
		);			
		
		// reset color
		gl.glColor3f (1.0f, 1.0f, 1.0f);		
	}	
	
	@Override
	public void closing()
	{
		// Maps are disposed before the loaders they draw from.
		for(ZoomMap map : maps)
			map.dispose();
		map_ms.dispose();
		loader_ms.dispose();
		loader_os.dispose();
	}	
	
	// main
	public static void main(String argv[])
	{
		// the system property zoom.map_url replaces the small maps' base address
		FartViewer viewer = new FartViewer(false, new ZoomTest(System.getProperty("zoom.map_url", "http://c.tile.openstreetmap.org/"), 15, new OpenStreetMapEncoder()) , null);
		// init must precede start.
		viewer.init();
		viewer.start();
	}	
}
