/*
 * Recycles Oct nodes through Pool. Its clear empties a node's object set and nulls all eight child
 * slots.
 */
package fart.scene.partition;

import fart.utils.Pool;

public class OctPool extends Pool<Oct> {

	@Override
	protected void clear(Oct obj) {
		obj.getObjects().clear();
		for (int i = 0; i < 8; i++) {
			obj.getChildren()[i] = null;
		}
	}

	@Override
	protected Oct instantiate() {
		return new Oct();
	}

}
