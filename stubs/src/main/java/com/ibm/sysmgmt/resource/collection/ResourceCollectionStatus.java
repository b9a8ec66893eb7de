// Stand-in for the host's query status.
package com.ibm.sysmgmt.resource.collection;

/**
 * The outcome of a query: an overall status and how far it got.
 */
public class ResourceCollectionStatus {

	private int overallStatus;
	private int overallPercentComplete;

	/**
	 * Sets the overall status.
	 */
	public void setOverallStatus(int overallStatus) {
		this.overallStatus = overallStatus;
	}

	/**
	 * Returns the overall status.
	 */
	public int getOverallStatus() {
		return overallStatus;
	}

	/**
	 * Sets how far the query got, in percent.
	 */
	public void setOverallPercentComplete(int overallPercentComplete) {
		this.overallPercentComplete = overallPercentComplete;
	}

	@Override
	public String toString() {
		return "status " + overallStatus + " (" + overallPercentComplete + "%)";
	}
}
