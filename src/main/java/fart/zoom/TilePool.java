/*
 * Recycles Tile objects for ZoomMap; freed tiles pass through Tile.dispose, setting level to -1.
 */
package fart.zoom;

import fart.utils.Pool;

public class TilePool extends Pool<Tile> {

    @Override
    protected void clear(Tile obj) {
        obj.dispose();
        
    }

    @Override
    protected Tile instantiate() {
        return new Tile();
    }

}
