/*
 * Holds shared string and integer constants for the access point code: property and map keys,
 * resource and relationship type names, connection error codes and connection state codes.
 * NETCUtils reads the MTMS, endpoint, IPv6 marker and timeout entries. Every field is public
 * static final and the class has no behaviour.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

/**
 * 
 * NETC Specific Constants are maintained here
 * 
 * 
 */
public class NETCConstatnts {

    //NL1 event properties file name
    public static final String RESOURCE_BUNDLE_NAME =  "com.ibm.dpsm.sysmgt.accesspoint.netc.nl1.event";
    
	/**
	 * 60000 ms; NETCUtils.getIf also passes it as the connect timeout for each interface probe, so
	 * one unreachable interface can hold that probe for a minute.
	 */
	public static final int OSGI_SERVICE_WAIT_TIME = (1000 * 60 * 1);// 1 minute
												// time out

	//Connection Error codes
	public static final String CONNECTION_ERROR_CODE_MAX_CONN_REACHED = "1027"; 
	/**
	 * These error codes are strings, unlike PW_CHANGE_PENDING, which is an int, so they are
	 * compared with equals on the string form.
	 */
	public static final String CONNECTION_ERROR_CODE_ALREADY_CONNECTED = "37";
	public static final String CONNECTION_ERROR_CODE_SSL_MISMATCH = "16";
	public static final int PW_CHANGE_PENDING = 11;
	
	public static final String DPSM = "DPSM";
	
	public static final String PLATFORM_MANAGER_TYPE ="PlatformManagerType";

	public static final int OSGI_SERVICE_NO_OF_RETRY = 20;
	
	//Sensor Specific Constants
	public static final String MTMS = "Display MTMS";
	public static final String SLOT = "SlotNumber";
	public static final String FSP = "FSP";
	public static final String BPC = "BPC";
	public static final String BPA = "BPA";
	public static final String Server = "Server";
	public static final String PowerUnit = "PowerUnit";
	public static final String DEFAULT_SP_IP = "169.254.2.147";
	
	//EndPoint properties
	
	public static final String IP_ADDRESS = "IP_ADDRESS";
	public static final String END_POINT_TYPE = "END_POINT_TYPE";
	public static final String EVENT_MTMS = "MTMS" ;
	public static final String EVENT_IP_ADDRESS = "IPAddress" ;
	public static final String EVENT_STATE = "STATE" ;
	/**
	 * LINE_DOWN is 0x8000 (32768) and AUTHINTICATION_FAILED is 0x8005 (32773), the same numbers
	 * that CONNSTATE_LOST_CONNECTION and CONNSTATE_AUTH_FAILED hold as strings.
	 */
	public static final int LINE_DOWN = 0x8000;
	public static final int LINE_UP = 0x0;
	public static final int AUTHINTICATION_FAILED = 0x8005;
	public static final int EVENT_TYPE_DELETE = 2;
	
	public static final String LINE_DOWN_STATE = "LINE_DOWN_STATE";
	public static final String LINE_UP_STATE = "LINE_UP_STATE";
	public static final String AUTHINTICATION_FAILED_STATE = "AUTHINTICATION_FAILED_STATE"; 
	public static final String OTHER_CONNECTION_STATE = "OTHER_CONNECTION_STATE"; 
	
	/**
	 * Used both as property names read from resources and manageable elements and as the map keys
	 * that parseMTMS fills.
	 */
	public static final String MACHINE_TYPE = "MachineType";
	public static final String MODEL = "Model";
	public static final String SERIAL_NUMBER = "SerialNumber";
	
	public static final String CR_CONN_STATUS_AUTH_FAILED="AUTHENTICATION_FAILED";
	
	public static final String RESOURCE_TYPE_MANAGEMENT_CONTROLLER = "ManagementController";
	public static final String RESOURCE_TYPE_IP_PROTOCOL_END_POINT = "IPProtocolEndpoint";
	public static final String RESOURCE_TYPE_RSAP = "RemoteServiceAccessPoint";
	
	public static final String PROP_ISMANAGEMENT ="IsManagement";
	public static final String PROP_ACCESS_TYPE ="AccessType";
	public static final String PROP_IPV6_ADDRESS ="IPv6Address";
	public static final String PROP_IPV4_ADDRESS ="IPv4Address";
	public static final String VALUE_ACCESS_TYPE ="NETC";
	public static final String RELATION_ACCESSED_VIA = "accessedVia";	
	public static final String RELATIONSHIP_HOSTS = "hosts";
	
	public static final String MANAGER_TYPE_SDMC = "SDMC";
	public static final String USERID_SDMC = "HMC";
	public static final String MANAGER_TYPE_FSM = "FSM";
	public static final String USERID_FSM = "USERID";
	
	/**
	 * Connection state codes as decimal strings; those from 32768 up are 0x8000 plus a small
	 * offset, for example 32773 is 0x8005.
	 */
	public static final String CONNSTATE_NOTSET = "";
	public static final String CONNSTATE_CONNECTED = "0";
	public static final String CONNSTATE_SENDING_SLP = "2";
	public static final String CONNSTATE_SENDING_INTERFACE = "4";
	public static final String CONNSTATE_SENDING_PWD = "8";
	public static final String CONNSTATE_PWD_CHANGE_PENDING = "11";
	public static final String CONNSTATE_SENDING_IMPL_LIMIT = "16";
				
	public static final String CONNSTATE_LOST_CONNECTION = "32768";
	public static final String CONNSTATE_CREATING_SOCKET = "32770";
	public static final String CONNSTATE_CONN_REFUSED = "32771";
	public static final String CONNSTATE_IO_FAILED = "32772";
	public static final String CONNSTATE_AUTH_FAILED = "32773";
	public static final String CONNSTATE_SURV_TIMEOUT = "32774";
	public static final String CONNSTATE_FSP_MISMATCH = "32775";
	public static final String CONNSTATE_RESET_USER = "32776";
	public static final String CONNSTATE_UNSUPPORTED_TOOLTYPE = "32777";
				
	public static final String CONNSTATE_RESET_CONNECTION = "65532";
	public static final String CONNSTATE_FSP_DELETED = "65534";
	public static final String CONNSTATE_FSP_REBOOT = "65535";
	
	public static final int DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT = 30000;
	public static final String ERR_CODE_SYSTEM_NOT_FOUND = "8018";
	
	public static final int DEFAULT_FSP_NETS_MESSAGE_SERVER_PORT_IN_SHORT_FORM = 3; 
	
	/**
	 * The marker that widenToLongFormat looks for and convertIpaddToList splits on when expanding
	 * compressed IPv6 addresses.
	 */
	public static final String doubleCol = "::";

	public static final String ERR_REASON_CODE_FOR_FIRST_TIME_PWD ="4809-0001-0000021A";
	
}
