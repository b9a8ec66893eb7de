// Stand-in for the host's FrameProperty keys.
package com.ibm.dpsm.api.keys;

/**
 * Keys of a frame event.
 */
public enum FrameProperty {
	FRAME_NAME
}
