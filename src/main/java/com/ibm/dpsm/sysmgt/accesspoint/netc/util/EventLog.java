/*
 * Enumerates the message keys used for event log entries, grouped by prefix into entry types,
 * values and texts; each constant carries the key string that key() returns.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

public enum EventLog {

	/**
	 * Message keys of the event log entries.
	 */

	TYPE_REQUEST_ACCESS("type.request.access"), TYPE_REVOKE_ACCESS("type.revoke.access"), TYPE_CONNECTION_STATUS(
			"type.connection.status"), TYPE_IP_FAILOVER("type.ip.failover"),

	VALUE_TIME_OUT("value.time.out"), VALUE_CONNECTION_STATUS("value.connection.status"), VALUE_IP_FAILOVER(
			"value.ip.failover"), VALUE_INVALID_SERVICE_PROCESSOR("value.invalid.service.processor"), VALUE_IP_BELONGS_INVALID_SERVER(
			"value.ip.belongs.invalid.server"),

	TEXT_REQUEST_ACCESS("text.request.acccess"), TEXT_REQUEST_ACCESS_NOT_ABLE_TO_PROCEED(
			"text.request.access.not.able.to.proceed"),

	TEXT_REVOKE_ACCESS("text.revoke.acccess"),

	TEXT_IP_FAILOVER_ALTERNATE_IP_NOTAVAILABLE("text.ip.failover.alternate.ip.not.available"), TEXT_IP_FAILOVER_SUCCESSFUL(
			"text.ip.failover.successfull"), TEXT_IP_FAILOVER_MTMS_MISMATCH("text.ip.failover.mtms.mismatch"), TEXT_IP_FAILOVER_SLPTYPE_MISMATCH(
			"text.ip.failover.slptype.mismatch"), TEXT_IP_FAILOVER_NO_SLP_RESPONSE("text.ip.failover.no.slp.response"),

	TEXT_NOT_A_SERVICE_PROCESSOR("text.not.a.service.processor"), TEXT_MAY_BE_A_SERVICE_PROCESSOR_BUT_MTMS_IS_NOT_SET(
			"text.may.be.a.service.processor.but.mtms.is.not.set"), TEXT_NOT_A_EXPECTED_SERVICE_PROCESSOR(
			"text.not.a.expected.service.processor");

	/**
	 * Set once by the constructor and different from the constant's name, so callers needing the
	 * message key use key(), not name().
	 */
	private String key = null;

	EventLog(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
