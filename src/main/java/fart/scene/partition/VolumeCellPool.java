/*
 * Creates and recycles VolumeCell instances through Pool. Its clear override does no reset work.
 */
package fart.scene.partition;

import fart.utils.Pool;

public class VolumeCellPool extends Pool<VolumeCell> {

	@Override
	protected void clear(VolumeCell obj) {

	}

	@Override
	protected VolumeCell instantiate() {
		return new VolumeCell();
	}
}
