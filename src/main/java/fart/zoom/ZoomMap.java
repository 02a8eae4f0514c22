/*
 * Picks a zoom level from the camera, keeps tiles covering the visible part of a width by height
 * rectangle placed at pos, and draws them. It also converts between world, normalized, pixel and
 * Web Mercator coordinates. update sets the level and frees tiles of unneeded levels or far
 * off-screen cells back to the pool. It then adds missing tiles for the visible grid cells and
 * sorts by level. render draws whatever the last update left in the list, coarse tiles first with
 * finer ones blending over them. A level of -1 marks the map invisible and empties the list.
 */
package fart.zoom;

import fart.gfx.camera.OrthoCamera;
import fart.math.float64.Bounds;
import fart.math.float64.Matrix;
import fart.math.float64.Vector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.media.opengl.GL;

public class ZoomMap {
    
    public static enum Quality {
        LOW, MEDIUM, HIGH
    };
    
    private TileLoader         loader     = null;
    private TileEncoder        encoder    = null;
    private ArrayList<Tile>    tiles      = new ArrayList<Tile>();
    private TilePool           free_tiles = new TilePool();
    
    private int                level      = 0;
    /**
     * The deepest level index used for tiles is max_levels - 1.
     */
    private int                max_levels = 0;
    private Vector             pos        = new Vector();
    private Bounds             tmp_bounds = new Bounds();
    
    /**
     * World size of the whole map; each level splits it into 2^level cells per side.
     */
    private double             width      = 256;
    private double             height     = 256;
    /**
     * Fraction of the deepest level's pixel size that the source image covers; stays 1 unless the
     * third constructor sets it.
     */
    private double             img_width  = 1;
    private double             img_height = 1;
    
    /**
     * LOW and MEDIUM are treated the same in update.
     */
    private Quality            qual       = Quality.MEDIUM;
    
    public ZoomMap(TileLoader loader, TileEncoder encoder, int max_levels) {
        this .loader = loader;
        this .encoder = encoder;
        this .max_levels = max_levels;
    }
    
    public ZoomMap(TileLoader loader, TileEncoder encoder, int max_levels, double width, double height) {
        this .loader = loader;
        this .encoder = encoder;
        this .max_levels = max_levels;
        this .width = width;
        this .height = height;
    }
    
    public ZoomMap(TileLoader loader, TileEncoder encoder, int max_levels, double width, double height, int img_width, int img_height) {
        this .loader = loader;
        this .encoder = encoder;
        this .max_levels = max_levels;
        this .width = width;
        this .height = height;
        
        // Example: max_levels 3 gives a deepest level of 256·2² = 1024 px, so an 800 px wide image
        // yields 0.78125.
        this .img_width = img_width / calculateLevelSize(max_levels - 1);
        this .img_height = img_height / calculateLevelSize(max_levels - 1);
        
    }
    
    public void setQuality(Quality qual) {
        this .qual = qual;
    }
    
    public Vector getPosition() {
        return pos;
    }
    
    public void setPosition(Vector pos) {
        this .pos.set(pos);
    }
    
    public void setPosition(double x, double y) {
        this .pos.setX(x);
        this .pos.setY(y);
    }
    
    public double getWidth() {
        return width;
    }
    
    public double getHeight() {
        return height;
    }
    
    public void setWidth(double width) {
        this .width = width;
    }
    
    public void setHeight(double height) {
        this .height = height;
    }
    
    public void dispose() {
        loader.dispose();
    }
    
    public double getNormalizedWidth() {
        return img_width;
    }
    
    public double getNormalizedHeight() {
        return img_height;
    }
    
    public void update(OrthoCamera cam) {
        level = calculateLevel(cam);
        
        if (!isVisible()) {
            for (Tile t : tiles)
                free_tiles.freeObject(t);
            
            tiles.clear();
            
            return;
        }
        
        // floor(4^(L+1)/3) − floor(4^L/3) equals 4^L: L=0 gives 1−0, L=1 gives 5−1, L=2 gives 21−5
        // = 16, so quad_width is 2^L cells per side.
        int num_tiles = (int) Math.pow(4.0f, level + 1.0f) / 3 - (int) Math.pow(4.0f, level) / 3;
        int quad_width = (int) Math.sqrt(num_tiles);
        
        double tile_width = width / quad_width;
        double tile_height = height / quad_width;
        
        double inv_quad_width = 1.0f / tile_width;
        double inv_quad_height = 1.0f / tile_height;
        
        // Camera bounds are shifted into map-local space so cell indices start at 0 at pos.
        tmp_bounds.set(cam.getBounds());
        tmp_bounds.getMin().sub(pos);
        tmp_bounds.getMax().sub(pos);
        
        // s is the first cell touched (truncated, clamped to 0) and e one past the last (clamped
        // to quad_width). Example: width 256 at level 1 gives 128-unit tiles; local x from 100 to
        // 300 gives s_x 0 and e_x min(3, 2) = 2.
        int s_x = Math.max((int) (tmp_bounds.getMin().getX() *inv_quad_width), 0);
        int s_y = Math.max((int) (tmp_bounds.getMin().getY() *inv_quad_height), 0);
        int e_x = Math.min((int) ((tmp_bounds.getMax().getX() *inv_quad_width) + 1f), quad_width);
        int e_y = Math.min((int) ((tmp_bounds.getMax().getY() *inv_quad_height) + 1f), quad_width);
        
        Iterator<Tile> iter = tiles.iterator();
        
        while (iter.hasNext()) {
            Tile t = iter.next();
            
            // In LOW and MEDIUM, tiles of levels 0 and 1, the current level and the level below
            // survive; in HIGH, levels 0 and 1 and every level at or below the current one stay as
            // a backdrop.
            if (qual == Quality.LOW || qual == Quality.MEDIUM) {
                if (t.level > 1 && t.level != level && (t.level > level || t.level < level - 1)) {
                    free_tiles.freeObject(t);
                    iter.remove();
                }
            }
            else {
                if (t.level > 1 && t.level > level) {
                    free_tiles.freeObject(t);
                    iter.remove();
                }
                
            }
            
            // Current-level tiles survive while their cell is within the visible range widened by
            // two cells on each side.
            if (t.level == level)
                if (!isVisible(s_x - 2, s_y - 2, e_x + 2, e_y + 2, t, inv_quad_width, inv_quad_height)) {
                    free_tiles.freeObject(t);
                    iter.remove();
                }
            
        }
        
        // scratch tile used only for the contains() lookup
        Tile t = free_tiles.newObject();
        
        for (int y = s_y; y < e_y; y++) {
            for (int x = s_x; x < e_x; x++) {
                String code = encoder.encode(x, y, level);
                
                t.set(code, pos.getX() + x * tile_width, pos.getY() + y * tile_height, level, tile_width, tile_height);
                // contains compares level and origin, so cells already present take no pooled
                // tile; a new one is drawn from the pool only when missing.
                if (!tiles.contains(t))
                    tiles.add(free_tiles.newObject().set(code, pos.getX() + x * tile_width, pos.getY() + y * tile_height, level,
                            tile_width, tile_height));
                    
            }
        }
        
        free_tiles.freeObject(t);
        
        // Ascending level order makes render draw coarse tiles first and finer ones over them.
        Collections.sort(tiles, new Comparator<Tile>() {
            public int compare(Tile o1, Tile o2) {
                return o1.level - o2.level;
            }
        });
    }
    
    public void render(GL gl, OrthoCamera cam) {
        
        if (!isVisible())
            return;
            
        // Blending lets the fade-in alpha from Tile.draw mix a new tile over the coarser tile
        // beneath it.
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        
        for (Tile t : tiles)
            t.draw(gl, loader, new Matrix(cam.getCombinedMatrix()));
            
        gl.glDisable(GL.GL_BLEND);
        gl.glDisable(GL.GL_TEXTURE_2D);
    }
    
    public boolean isVisible() {
        return level != -1;
    }
    
    /**
     * Converts the tile origin back to cell units relative to pos and tests the half-open range
     * [s, e) on both axes; with 128-unit tiles, a tile at pos + 256 lies in cell 2.
     */
    protected boolean isVisible(int s_x, int s_y, int e_x, int e_y, Tile t, double inv_tile_width, double inv_tile_height) {
        double x = (t.x - pos.getX()) * inv_tile_width;
        double y = (t.y - pos.getY()) * inv_tile_height;
        return x >= s_x && x < e_x && y >= s_y && y < e_y;
    }
    
    /**
     * scale is the map's larger side divided by the camera scale. Below 1 the map is invisible
     * (-1), below 256 it uses level 0. Otherwise the result is the largest i below max_levels with
     * 256·2^i ≤ scale: scale 1000 passes 256 and 512, stops at 1024 and gives 1.
     */
    protected int calculateLevel(OrthoCamera cam) {
        int level = -1;
        double size = 256;
        double scale = Math.max(width, height) / cam.getScale();
        
        if (scale < 1.0)
            return -1;
            
        if (scale < 256)
            return 0;
            
        for (int i = 0; i < max_levels && size <= scale; i++, size *= 2)
            level = i;
            
        // Reached only when max_levels is 0 or less, since otherwise scale ≥ 256 lets the loop
        // take its first step.
        if (level == -1) {
            level = max_levels;
            size = Math.max(width, height) / Math.pow(2, max_levels);
        }
        
        return level;
    }
    
    /**
     * Pixel edge length of the whole map at a level: 256 at 0, 512 at 1, 1024 at 2.
     */
    public double calculateLevelSize(int level) {
        return Math.pow(2, level) * 256.0;
    }
    
    public TileLoader getTileLoader() {
        return loader;
    }
    
    public List<Tile> getTiles() {
        return tiles;
    }
    
    public int getLevel() {
        return level;
    }
    
    /**
     * Normalized position times the deepest level's pixel size; with max_levels 3 the right edge
     * maps to 1024.
     */
    public double getWorldToPixelMapX(double world_x) {
        return ((world_x - pos.getX ()) / width) * calculateLevelSize(max_levels - 1);
    }
    
    public double getWorldToPixelMapY(double world_y) {
        return ((world_y - pos.getY ()) / height) * calculateLevelSize(max_levels - 1);
    }
    
    public double getWorldToNormalMapX(double world_x) {
        return (world_x - pos.getX ()) / width;
    }
    
    public double getWorldToNormalMapY(double world_y) {
        return (world_y - pos.getY ()) / height;
    }
    
    public double getNormalToWorldX(double nor_x) {
        return nor_x * width + pos.getX();
        
    }
    
    public double getNormalToWorldY(double nor_y) {
        return nor_y * height + pos.getY();
        
    }
    
    /**
     * Linear in x: normalized 0 gives −180°, 0.5 gives 0°, 1 gives 180°.
     */
    public double getLongitudeMercator(double world_x) {
        return Math.toDegrees((getWorldToNormalMapX(world_x)-0.5) *2.0 * Math.PI);
    }
    
    public double getLatitudeMercator(double world_y) {
        // Inverse Web Mercator: normalized y 0.5 gives 0°, and larger y gives more northern
        // latitudes, matching getLatitudeToWorldY.
        return Math.toDegrees(Math.PI / 2.0 - 2.0 * Math.atan(Math.exp(-1.0 * (getWorldToNormalMapY(world_y)-0.5) *2.0 * Math.PI)));
    }
    
    public double getLongitudeToWorldX(double longitude) {
        return getNormalToWorldX((longitude + 180.0) / 360.0);
    }
    
    public double getLatitudeToWorldY(double latitude) {
        double lat = Math.toRadians(latitude);
        // ½·ln((1+sin φ)/(1−sin φ)) equals ln(tan(π/4 + φ/2)), the Mercator y, scaled to one map
        // height per 2π and centred so 0° maps to 0.5.
        double nor_y = 0.5 * Math.log((1.0 + Math.sin(lat)) / (1.0 - Math.sin(lat))) / (2.0 * Math.PI) + 0.5;
        return getNormalToWorldY(nor_y);
    }
    
}
