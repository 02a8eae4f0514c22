/*
 * Recycles Quad nodes through Pool. Its clear empties a node's object set and nulls its four child
 * slots.
 */
package fart.scene.partition;

import fart.utils.Pool;

public class QuadPool extends Pool<Quad> {

	@Override
	protected void clear(Quad obj) {
		obj.getObjects().clear();
		for (int i = 0; i < 4; i++) {
			obj.getChildren()[i] = null;
		}
	}

	@Override
	protected Quad instantiate() {
		return new Quad();
	}

}
