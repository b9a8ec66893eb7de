/*
 * Names the numeric netc line-state codes and pairs each code with a DCM code and an HA flag. A
 * raw code is turned into a constant with valueOf(int), whose getters then give the DCM code and
 * the HA flag. Unknown codes give null instead of an exception.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

/**
 * Connection states of netc lines, together with the equivalent DCM state (-1 where there is none) and whether the
 * state qualifies for HA.
 */
public enum CoreRuntimeConnectionState {

	LINE_UP(0, 0, false),
	WAITING_FOR_CMD_SERVER_CONNECT(1, -1, false),
	VERSION_PENDING(4, -1, false),
	AUTHENTICATION_PENDING(8, -1, false),
	/**
	 * Maps to DCM code 0, the same as LINE_UP, although its own code is 11.
	 */
	PW_CHANGE_PENDING(11, 0, false),
	IMPLEMENTATION_LIMIT_PENDING(4096, -1, false),
	/**
	 * Every LINE_DOWN variant maps to DCM code 5, and each of them except INCOMPATIBLE_VERSION
	 * qualifies for HA.
	 */
	LINE_DOWN(32768, 5, true),
	LINE_DOWN_BAD_NAME(32769, 5, true),
	LINE_CONNECTING(32770, -1, false),
	LINE_DOWN_CONNECTION_REFUSED(32771, 5, true),
	LINE_DOWN_IO_FAIL(32772, 5, true),
	AUTHENTICATION_FAILED(32773, 4, false),
	LINE_DOWN_POLL_TIMEOUT(32774, 5, true),
	LINE_DOWN_INCOMPATIBLE_VERSION(32775, 5, false);

	private final int crState;
	/**
	 * Returned by getDrValue; the values used are -1, 0, 4 and 5.
	 */
	private final int drState;
	private final boolean isHAqualified;

	private CoreRuntimeConnectionState(int crState, int drState, boolean isHAqualified) {
		this.crState = crState;
		this.drState = drState;
		this.isHAqualified = isHAqualified;
	}

	public int getCrValue() {
		return crState;
	}

	public int getDrValue() {
		return drState;
	}

	/**
	 * Check if this state qualifies for HA
	 * 
	 * @return
	 */
	public boolean isHAqualified() {
		return isHAqualified;
	}

	/**
	 * Get the enumeration for the netc state, or null if the state is unknown
	 * 
	 * @param crState
	 * @return
	 */
	public static CoreRuntimeConnectionState valueOf(int crState) {
		// Checks each constant's code in declaration order. For example, 32771 returns
		// LINE_DOWN_CONNECTION_REFUSED, with getDrValue 5 and isHAqualified true, while 3 matches
		// nothing and returns null, which callers must handle. This overloads, and does not
		// replace, the String valueOf that every enum has.
		if (LINE_UP.crState == crState) {
			return LINE_UP;
		}
		if (WAITING_FOR_CMD_SERVER_CONNECT.crState == crState) {
			return WAITING_FOR_CMD_SERVER_CONNECT;
		}
		if (VERSION_PENDING.crState == crState) {
			return VERSION_PENDING;
		}
		if (AUTHENTICATION_PENDING.crState == crState) {
			return AUTHENTICATION_PENDING;
		}
		if (PW_CHANGE_PENDING.crState == crState) {
			return PW_CHANGE_PENDING;
		}
		if (IMPLEMENTATION_LIMIT_PENDING.crState == crState) {
			return IMPLEMENTATION_LIMIT_PENDING;
		}
		if (LINE_DOWN.crState == crState) {
			return LINE_DOWN;
		}
		if (LINE_DOWN_BAD_NAME.crState == crState) {
			return LINE_DOWN_BAD_NAME;
		}
		if (LINE_CONNECTING.crState == crState) {
			return LINE_CONNECTING;
		}
		if (LINE_DOWN_CONNECTION_REFUSED.crState == crState) {
			return LINE_DOWN_CONNECTION_REFUSED;
		}
		if (LINE_DOWN_IO_FAIL.crState == crState) {
			return LINE_DOWN_IO_FAIL;
		}
		if (AUTHENTICATION_FAILED.crState == crState) {
			return AUTHENTICATION_FAILED;
		}
		if (LINE_DOWN_POLL_TIMEOUT.crState == crState) {
			return LINE_DOWN_POLL_TIMEOUT;
		}
		if (LINE_DOWN_INCOMPATIBLE_VERSION.crState == crState) {
			return LINE_DOWN_INCOMPATIBLE_VERSION;
		}
		return null;
	}

}
