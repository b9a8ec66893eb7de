/*
 * Holds the settings and state of one netc endpoint connection, plus a static table that maps an
 * MTMS-and-slot key to a connected IP across all instances. setAccessInfo is the only step that
 * fills the derived fields. It parses a comma-separated access string into allIps, the endpoint
 * type, the server port, the resource type, and the SLP type and URL. Those fields therefore stay
 * null or empty when only the constructors or plain setters are used. Two integer state codes are
 * kept side by side: crState starts at 3 and dcmState at 5.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.connection;

import com.ibm.dpsm.api.data.SystemManagementType;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCConstatnts;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class Connection {
	private String accessInfo = null;
	private String mtms = null;
	private List<String> allIps = new ArrayList<String>();
	private String activeIP = null;
	private String crActiveIP = null;
	private int crState = 3;
	private int dcmState = 5;
	private String resourceType = null;
	private String user = null;
	private String password = null;
	private int serverPort;
	private boolean isSynchRequired = true;
	private boolean isCRConnectionRemoved = false;
	private String slpType = null;
	private String endPoinType = null;
	private String slpServiceUrl = null;
	private static final String CEC_SERVICE_PROCESSOR = "cec-service-processor";
	private static final String BULK_POWER_CONTROLLER = "bulk-power-controller";
	public static final String CEC_SERVICE_PROCESSOR_SLP_URL = "service:management-hardware.IBM:"
			+ CEC_SERVICE_PROCESSOR;
	public static final String BULK_POWER_CONTROLLER_SLP_URL = "service:management-hardware.IBM:"
			+ BULK_POWER_CONTROLLER;

	/**
	 * Static, so every Connection reads and writes the same table; Hashtable synchronizes each
	 * single call, and a null key or value makes put throw NullPointerException.
	 */
	private static Hashtable<String, String> connObjects = new Hashtable<String, String>();

	public String getCrActiveIP() {
		return crActiveIP;
	}

	public void setCrActiveIP(String crActiveIP) {
		this.crActiveIP = crActiveIP;
	}

	public boolean isCRConnectionRemoved() {
		return isCRConnectionRemoved;
	}

	public void setCRConnectionRemoved(boolean isCRConnectionRemoved) {
		this.isCRConnectionRemoved = isCRConnectionRemoved;
	}

	public boolean isSynchRequired() {
		return isSynchRequired;
	}

	public void setSynchRequired(boolean isSynchRequired) {
		this.isSynchRequired = isSynchRequired;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/** Returns the connected IP stored in the shared table for the given MTMS and slot. */
	public String getconnectedIPforMTMS(String mtmsAndSlot) {
		return connObjects.get(mtmsAndSlot);
	}

	public void setconnectedIPforMTMS(String mtmsAndSlot, String ipAddress) {
		connObjects.put(mtmsAndSlot, ipAddress);
	}

	public void removeConnectedIPforMTMS(String mtmsAndSlot) {
		connObjects.remove(mtmsAndSlot);
	}

	/**
	 * Compares the raw integers; with the defaults 3 and 5 this is false until one of them is set.
	 */
	public boolean isStateEqual() {
		return (crState == dcmState);
	}

	public Connection() {

	}

	/**
	 * Stores the string as is without parsing it, so allIps stays empty and the endpoint, resource
	 * and SLP fields stay null.
	 */
	public Connection(String accessInfo) {
		this.accessInfo = accessInfo;

	}

	public String getMtms() {
		return mtms;
	}

	public void setMtms(String mtms) {
		this.mtms = mtms;
	}

	public String getActiveIP() {
		return activeIP;
	}

	public void setActiveIP(String activeIP) {
		this.activeIP = activeIP;
	}

	public String getAccessInfo() {
		return accessInfo;
	}

	/**
	 * The string is stored before parsing, so an unsupported type throws after accessInfo, allIps,
	 * endPoinType and serverPort have already changed. Null skips all parsing, and each call
	 * appends to allIps rather than replacing it.
	 */
	public void setAccessInfo(String accessInfo) throws Exception {
		this.accessInfo = accessInfo;

		if (accessInfo != null) {
			StringTokenizer tokenizer = new StringTokenizer(accessInfo, ",");
			String ipAddress = null;
			String endPointType = null;
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				ipAddress = token.substring(token.lastIndexOf("//") + 2, token.lastIndexOf(":"));
				endPointType = token.substring(token.lastIndexOf("/") + 1, token.length());
				allIps.add(ipAddress);
			}
			// Only the last token's type survives the loop, so the final entry decides the type of
			// the whole list; an empty string yields no tokens, leaves the type null and reaches
			// the throw below.
			setEndPoinType(endPointType);
			// Set for every input before the type is checked, so the port changes even when the
			// type is then rejected.
			setServerPort(NETCConstatnts.DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT);
			if ("FSP".equals(endPointType)) {
				setResourceType("Server");
				setSlpType(CEC_SERVICE_PROCESSOR);
				setSlpServiceUrl(CEC_SERVICE_PROCESSOR_SLP_URL);
			} else if ("BPA".equals(endPointType)) {
				setResourceType("PowerUnit");
				setSlpType(BULK_POWER_CONTROLLER);
				setSlpServiceUrl(BULK_POWER_CONTROLLER_SLP_URL);
			} else {
				throw new Exception(" The resource type " + endPointType + " is not supported.");
			}

		}
	}

	public String getEndPoinType() {
		return endPoinType;
	}

	public void setEndPoinType(String endPoinType) {
		this.endPoinType = endPoinType;
	}

	/**
	 * Returns the resource type
	 * 
	 * @return
	 */
	public String getResourceType() {
		return resourceType;
	}

	/**
	 * Returns the equivalent Core Runtime Resource type
	 * 
	 * @return
	 */
	public SystemManagementType getCrResourceType() {
		// Any resource type other than "Server", including null before setAccessInfo has run, maps
		// to BPA.
		if ("Server".equals(getResourceType())) {
			return SystemManagementType.FSP;
		} else {
			return SystemManagementType.BPA;
		}

	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/**
	 * Returns the user name
	 * 
	 * @return
	 */
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the Core Runtime connection state
	 * 
	 * @return
	 */
	public int getCrState() {
		return crState;
	}

	public void setCrState(int crState) {
		this.crState = crState;
	}

	/**
	 * Returns the DCM connection state
	 * 
	 * @return
	 */
	public int getDcmState() {
		return dcmState;
	}

	public void setDcmState(int dcmState) {
		this.dcmState = dcmState;
	}

	public String getCREquivalentDCMState() {
		// Only crState 0, the code of CoreRuntimeConnectionState.LINE_UP, gives "Unlocked"; any
		// other code, including the default 3, gives "Locked".
		return crState == 0 ? "Unlocked" : "Locked";
	}

	public String getSlpType() {
		return slpType;
	}

	public void setSlpType(String slpType) {
		this.slpType = slpType;
	}

	public boolean isCredentialExist() {
		// Checks the password alone, so a user name with no password counts as no credential.
		return (password != null);
	}

	public String getSlpServiceUrl() {
		return slpServiceUrl;
	}

	public void setSlpServiceUrl(String slpServiceUrl) {
		this.slpServiceUrl = slpServiceUrl;
	}

	@Override
	public String toString() {
		// Lists the user but never the password, and calls getCrResourceType, so a null resource
		// type prints as BPA.
		return new StringBuilder("\n\n\n AccessInfo :: ").append(getAccessInfo()).append("\n Machine Type Model :: ")
				.append(getMtms()).append("\n all ips :: ").append(allIps).append("\n Active IP :: ")
				.append(getActiveIP()).append("\n DCM Resource Type :: ").append(getResourceType())
				.append("\n Core Runtime Resource Type :: ").append(getCrResourceType())
				.append("\n Core Runtime Connection State :: ").append(getCrState())
				.append("\n DCM Connection State :: ").append(getDcmState()).append("\n User :: ").append(getUser())
				.toString();
	}

	public List<String> getAllIps() {
		// Returns the live list, so changes made by a caller change this connection's IPs.
		return allIps;
	}

	public void setAllIps(List<String> allIps) {
		this.allIps = allIps;
	}

	/**
	 * Returns the shared table itself, so callers see and change the entries of every Connection.
	 */
	public static Hashtable<String, String> getConnObjects() {
		return connObjects;
	}

}
