/*
 * Maps tile grid coordinates and a level to a code, and recovers the level from a code.
 */
package fart.zoom;

public interface TileEncoder {

    public String encode(int x, int y, int level);

    public int getLevel(String code);

}
