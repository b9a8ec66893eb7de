/*
 * Maps SLP constants to their literal strings: two service-type URLs, for a service processor and
 * a bulk power controller, plus three attribute names; getProperty returns each constant's string.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

/**
 * This class used to maintain all the SLP Attributes.
 *
 */
public enum SLPProperty {
	
	FSP_SERVICE_TYPE ("service:management-hardware.IBM:cec-service-processor"),
	BPC_SERVICE_TYPE ("service:management-hardware.IBM:bulk-power-controller"),
	MACHINETYPE_MODEL ("machinetype-model"),
	SERIAL_NUMBER ("serial-number"),
	TYPE ("type");
	
	
	private String prop = null;

	private SLPProperty(String propName) {
		this.prop = propName;
	}
	
	/**
	 * Returns the exact string given to the constructor, which differs from the constant's name().
	 */
	public String getProperty() {
		return this.prop;
	}
}
