/*
 * Holds one map tile's grid placement, world rectangle and fade-in state, and draws it as a
 * textured quad. set fills the fields and the corner vectors v1 (origin) and v2 (opposite corner).
 * draw asks TileLoader to bind the texture for code and gives up for this frame if it is not
 * ready. Otherwise it transforms the corners by the given matrix into r1 and r2 and emits a quad
 * whose alpha ramps up. Equality uses level and origin only, which ZoomMap relies on to find tiles
 * it already holds.
 */
package fart.zoom;

import fart.math.float64.Matrix;
import fart.math.float64.Vector;

import javax.media.opengl.GL;

public class Tile {
    
    double    x          = 0;
    double    y          = 0;
    double    width      = 0;
    double    height     = 0;
    Vector    v1         = new Vector();
    Vector    v2         = new Vector();
    Vector    r1         = new Vector();
    Vector    r2         = new Vector();
    int       level      = 0;
    String    code       = "t";
    double    start_time = 0;
    
    static double BLEND_TIME = 0.5;
    
    public Tile set(String code, double x, double y, int level, double width, double height) {
        this .x = x;
        this .y = y;
        this .level = level;
        this .width = width;
        this .height = height;
        this .code = code;
        // Zero means not yet drawn; draw stamps the time on the first frame the texture binds, so
        // a recycled tile fades in again.
        this .start_time = 0;
        
        v1.setX(x);
        v1.setY(y);
        
        v2.setX(x + width);
        v2.setY(y + height);
        
        return this ;
    }
    
    public String getCode() {
        return code;
    }
    
    public void draw(GL gl, TileLoader loader, Matrix mat) {
        if (!loader.enableTexture(code))
            return;
            
        if (start_time == 0)
            start_time = System.nanoTime() / 1000000000.0;
            
        double blend = 1.0;
        double live_time = (System.nanoTime() / 1000000000.0) - start_time;
        // Example: 0.2 s after the first bind, blend = 0.2 / 0.5 = 0.4; from 0.5 s on it stays 1.
        if (live_time < BLEND_TIME)
            blend = live_time / BLEND_TIME;
            
        r1.set(v1);
        r2.set(v2);
        
        r1.mul(mat);
        r2.mul(mat);
        
        gl.glColor4d(1.0, 1.0, 1.0, blend);
        gl.glBegin(GL.GL_QUADS);
        
        // Texture t=1 goes to the y edge and t=0, the first row uploaded, to the y+height edge.
        gl.glTexCoord2f(0, 1);
        gl.glVertex2d(r1.getX(), r1.getY());
        gl.glTexCoord2d(1, 1);
        gl.glVertex2d(r2.getX(), r1.getY());
        gl.glTexCoord2f(1, 0);
        gl.glVertex2d(r2.getX(), r2.getY());
        gl.glTexCoord2f(0, 0);
        gl.glVertex2d(r1.getX(), r2.getY());
        
        gl.glEnd();
    }
    
    public boolean equals(Object obj) {
        Tile t = (Tile) obj;
        return t.level == level && t.x == x && t.y == y;
    }
    
    /**
     * calculateLevel returns -1 only for an invisible map, so no tile placed by ZoomMap.update
     * carries this level.
     */
    public void dispose() {
        x = 0;
        y = 0;
        this .level = -1;
    }
    
}
