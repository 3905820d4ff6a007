package com.cysanix.smarttouch.sem;

/**
 * Observes the NOP system state.
 *
 */
public interface NOPObserver {

	/**
	 * call when the observer receives the NOP state.
	 * @param state one of the EVENT_STATE values in SEMConstants
	 */
	void update(int state);
}
