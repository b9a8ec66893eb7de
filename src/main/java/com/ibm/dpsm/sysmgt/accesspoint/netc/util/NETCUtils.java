/*
 * Static helpers for the access point code. They parse comma-separated access strings into IP and
 * endpoint-type maps, split and join MTMS strings, and build an MTMS from resource or
 * manageable-element properties. They also queue status events on the event router, find the local
 * interface that reaches an IPv6 link-local address, and expand "::" IPv6 addresses. constructMTMS
 * writes type-model*serial and parseMTMS reads it back under the same three NETCConstatnts keys.
 * llaGetIf checks the address and passes its bytes to getIf, which probes each interface with a
 * TCP connect; apart from the static logger there is no shared state.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.util;

import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ConnectionManager;
import com.ibm.dpsm.sysmgt.accesspoint.netc.rcs.DiscoveryRCService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.usmi.kernel.events.DefaultEvent;
import com.ibm.usmi.kernel.events.DefaultEventDetail;
import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides various utilty methods
 * 
 * 
 */
public class NETCUtils {

    private static final String PACKAGENAME = NETCUtils.class.getPackage().getName();
    private static final String CLASSNAME = NETCUtils.class.getName();
    /**
     * Shared by every static method; the FINER and FINEST checks below skip building log strings
     * when those levels are off.
     */
    private static final Loggable logger = IDPSMService.LogService.getLogger(PACKAGENAME);

    /**
     * Method is there to parse the accessInfo and return a vector which contains hashmap objects
     *  
     * @param accessInfo
     * @return
     */
    public static Vector<HashMap<String, String>> parseAccessInfo(String accessInfo) {
        Vector<HashMap<String, String>> vector = new Vector<HashMap<String, String>>();
        HashMap<String, String> hm = new HashMap<String, String>();

        String ipAddress = null;
        String endPointType = null;
        String token = null;

        StringTokenizer tokenizer = new StringTokenizer(accessInfo, ",");
        
        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();
            ipAddress = token.substring(token.lastIndexOf("//") + 2, token.lastIndexOf(":"));
            hm = new HashMap<String, String>();
            hm.put(NETCConstatnts.IP_ADDRESS, ipAddress);
            endPointType = token.substring(token.lastIndexOf("/") + 1, token.length());
            hm.put(NETCConstatnts.END_POINT_TYPE, endPointType);
            // Entries whose IP ConnectionManager.isDefaultIP accepts are dropped with a warning
            // instead of being returned.
            if (!ConnectionManager.isDefaultIP(ipAddress)) {
                vector.add(hm);
            } else {
                logger.log(Loggable.Level.WARNING, "IP address " + ipAddress
                                + " is a default IP(169.254.x.x), so ignored. Kindly reconfigure it.");               
            }
        }

        return vector;
    }

    /**
     * This method is to parse a mtms return HashMap mtims keys
     * @param mtmsIn
     * @return HashMap
     */
    public static HashMap parseMTMS(String mtmsIn) {

        String mtms = null;

        HashMap<String, String> mtmsMap = new HashMap<String, String>();

        if (mtmsIn != null) {
            mtms = mtmsIn;

            // '*' becomes '-' so that the type-model*serial form from constructMTMS splits into
            // three tokens: "1111-AAA*2222222" gives MachineType 1111, Model AAA, SerialNumber
            // 2222222.
            mtms = mtms.replaceAll("\\*", "-");

            StringTokenizer st = new StringTokenizer(mtms, "-");

            // Tokens are taken in threes, so with six tokens the second triple overwrites the
            // first; a count that is not a multiple of three makes nextToken throw
            // NoSuchElementException.
            while (st.hasMoreTokens()) {
                mtmsMap.put(NETCConstatnts.MACHINE_TYPE, st.nextToken());
                mtmsMap.put(NETCConstatnts.MODEL, st.nextToken());
                mtmsMap.put(NETCConstatnts.SERIAL_NUMBER, st.nextToken());
            }

            return mtmsMap;
        }

        // A null input returns an empty map rather than null.
        return mtmsMap;
    }

    /**
     * This method is to construct the mtms from the 3 MTMS elements.
     * @param machineType
     * @param model
     * @param serial
     * @return String mtms
     */
    public static String constructMTMS(String machineType, String model, String serial) {

        StringBuffer sb = new StringBuffer();

        // If any part is null the result is the empty string, not a partial MTMS; otherwise
        // ("1111", "AAA", "2222222") becomes "1111-AAA*2222222", the form parseMTMS reads back.
        if ((machineType != null) && (model != null) && (serial != null)) {
            sb.append(machineType);
            sb.append("-");
            sb.append(model);
            sb.append("*");
            sb.append(serial);
        }

        logger.log(Loggable.Level.FINE, "The MTMS is constructed as " + sb.toString());

        return sb.toString();
    }

    /**
     * This method is to construct the mtms from the ResourceInstance.
     * @param resInstance
     * @return String mtms
     */
    public static String constructMTMSFromRI(ResourceInstance resInstance) throws Exception {

        if (resInstance == null) {
            throw new Exception("The supplied ResourceInstance is null");
        }

        // Reads the three properties by the NETCConstatnts keys and reuses constructMTMS, so a
        // null property value also yields an empty string.
        Property machineType = resInstance.getProperty(NETCConstatnts.MACHINE_TYPE);

        Property model = resInstance.getProperty(NETCConstatnts.MODEL);

        Property serialNo = resInstance.getProperty(NETCConstatnts.SERIAL_NUMBER);

        return constructMTMS(machineType.getValue(), model.getValue(), serialNo.getValue());

    }

   
    /**
     * This method is to construct the mtms from the ManageableElement
     * @param me
     * @return String mtms
     */
    public static String constructMTMSFromManageableElement(IManageableElement me) throws Exception {

        if (me == null) {
            throw new Exception("The supplied ManageableElement is null");
        }

        // Each of the three property lookups uses the JVM default locale.
        Property mtProperty = me.getProperty(NETCConstatnts.MACHINE_TYPE, Locale.getDefault());
        Property modelProperty = me.getProperty(NETCConstatnts.MODEL, Locale.getDefault());
        Property serialProperty = me.getProperty(NETCConstatnts.SERIAL_NUMBER, Locale.getDefault());

        return constructMTMS(mtProperty.getValue(), modelProperty.getValue(), serialProperty.getValue());
    }

    /**
     * Returns the trimmed string, or an empty string if it is null.
     * @param source
     * @return
     */
    public static String verifyNull(String source) {
        if (source == null) {
            return "";
        }
        return source.trim();
    }

    /**
     * This method is to log a event for the managed system
     * @param MTMS
     * @param resourceType
     * @param category
     * @param message
     * @param conditionType
     * @param conditionValue
     */
    public static void logEvent(String MTMS, String resourceType, int category, String message, String conditionType,
                    String conditionValue) {

        // Every exception, including a non-numeric OID, is caught and logged as a warning, so
        // callers never see a failure from this method.
        try {
            logger.log(Loggable.Level.FINEST, "Inside the logIEventInStatusMgr method ");

            String objectid = null;

            IEvent iEvent = null;

            DiscoveryRCService discoRcsService = new DiscoveryRCService();
            // A new DiscoveryRCService is created on each call to find the resource by MTMS and
            // resource type; a null result means no event is built.
            ResourceInstance ri = discoRcsService.getResource(MTMS, resourceType);

            // The condition type and value go into the event twice: as the single detail in the
            // list and as the last two constructor arguments.
            DefaultEventDetail detail = new DefaultEventDetail(conditionType, conditionValue);
            List list = new ArrayList();
            list.add(detail);

            // The resource's OID property value is parsed into the Long object id of the event; a
            // null OID value means no event and a severe log entry instead.
            if (ri != null && (objectid = ri.getProperty("OID").getValue()) != null) {
                String[] componentCategories =
                                { "ManagedElement", "ManagedSystemElement", "LogicalElement", "System",
                                                "ComputerSystem" };

                iEvent =
                                new DefaultEvent(componentCategories, resourceType, null, (short) 4, 0,
                                                0, new Long(0L), new Long(objectid), message, null, list,
                                                conditionType, conditionValue);

                // Hands the built event to the plugin's event router through queueEvent.
                NETCAccessPointPlugin.getEventRouterService().queueEvent(iEvent);

            } else {
                logger.log(Loggable.Level.SEVERE,
                                "Not able to log a event for the managed system " + MTMS);
            }

        } catch (Exception exp) {
            logger.log(
                            Loggable.Level.WARNING,
                            "Not able to publish event for the managed system " + MTMS,
                            exp);
        }

    }

    /**
     * Strips the first and last character of the value; returns null for a null or blank value.
     */
    public static String getCorrectedValue(String value) {

        String correctedValue = null;

        // The blank check trims, but the cut uses the untrimmed value: "'abc'" becomes abc, while
        // a one-character value such as "x" makes substring(1, 0) throw.
        if (!"".equals(NETCUtils.verifyNull(value))) {

            correctedValue = value.substring(1, value.length() - 1);
        }

        return correctedValue;
    }
    
    /**
     * Returns the network interface that can be used to connect the Link Local Address(LLA).
     * 
     * @param add
     *            Link Local Address
     * @param port
     * @return The network interface that can be used to connect the Link Local Address(LLA),
     *         otherwise null if none of the interfaces can reach the LLA.
     */
    public static NetworkInterface llaGetIf(InetAddress add, int port) {
        if (logger.isLoggable(Loggable.Level.FINER)) {
            logger.entering("add:" + add + ";port:" + port);
        }
        // A null address returns null after an INFO message, which is logged only when WARNING is
        // enabled.
        if (add == null) {
            if (logger.isLoggable(Loggable.Level.WARNING)) {
                logger.log(Loggable.Level.INFO, "Parameter \"add\" is null");
            }
            return null;
        }
        // Only IPv6 link-local addresses (fe80::/10) are searched; any other address, including
        // every IPv4 one, returns null.
        if ((!add.isLinkLocalAddress()) || (!(add instanceof Inet6Address))) {
            logger.log(Loggable.Level.INFO, "The address is not a LinkLocalAddress or is not an instance of Inet6Address.");
            return null;
        }
        
        final Inet6Address ipv6add = (Inet6Address)add;
        // An address that already has a scope ID is only logged and the search still runs, because
        // getIf rebuilds the address from raw bytes without that scope.
        if (ipv6add.getScopeId() != 0) {
            if (logger.isLoggable(Loggable.Level.WARNING)) {
                logger.log(Loggable.Level.WARNING, " already has scope ID. The orginal method invoking this method should be improved to avoid calling this method");
            }
        }

        byte[] ipBytes = add.getAddress();

        NetworkInterface llaif = getIf(ipBytes, port);

        if (logger.isLoggable(Loggable.Level.FINER)) {
            logger.exiting("Get the network interface that can be used to connect LLA:" + llaif);
        }
        return llaif;
    }
    
    /**
     * get network interface that can be used to directly connect remote host
     * 
     * @param ipadd
     *            IPv6 ip address bytes
     * @param port
     *            target host port
     * @return NetworkInterface, or null if none can be found
     */
    private static NetworkInterface getIf(byte[] ipadd, int port) {

        if (logger.isLoggable(Loggable.Level.FINER)) {
            logger.entering("ipadd:" + convertToString(ipadd) + ";port:" + port);
        }

        Enumeration<NetworkInterface> ifs = null;
        try {
            // If the interface list cannot be read, the method returns null at once.
            ifs = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException ex) {
            logger.log(Loggable.Level.WARNING, "NetworkInterface.getNetworkInterfaces() failed ", ex);
            return null;
        }

        // Interfaces are tried in enumeration order and the first one that accepts a TCP
        // connection is returned; loopback and down interfaces are skipped.
        while (ifs.hasMoreElements()) {
            NetworkInterface nif = ifs.nextElement();
            try {
                if (nif.isLoopback()) {
                    logger.log(Loggable.Level.INFO, "on local system is a loopback interface, and is ignored.");
                    continue;
                }
                if (!nif.isUp()) {
                    logger.log(Loggable.Level.INFO, "on local system is a down interface, and is ignored.");
                    continue;
                }
                boolean isSupprtIPv6 = false;
                Enumeration<InetAddress> e = nif.getInetAddresses();
                // An interface is probed only if at least one of its addresses is IPv6.
                while (null != e && e.hasMoreElements()) {
                    InetAddress addr = e.nextElement();
                    if (null != addr && addr instanceof Inet6Address) {
                        isSupprtIPv6 = true;
                        break;
                    }
                }
                if (isSupprtIPv6) {
                    // Binding the raw bytes to this interface gives the link-local address the
                    // scope it needs before it can be connected to.
                    Inet6Address ipv6 = Inet6Address.getByAddress(null, ipadd, nif);
                    // The probe socket is closed whether the connect succeeds or fails.
                    try (Socket sock = new Socket()) {
                        sock.connect(new InetSocketAddress(ipv6, port), NETCConstatnts.OSGI_SERVICE_WAIT_TIME);
                    }
                    if (logger.isLoggable(Loggable.Level.FINEST)) {
                        logger.exiting("Get reachable interface " + nif.getName());
                    }
                    return nif;
                }
                else {
                    if (logger.isLoggable(Loggable.Level.FINEST)) {
                        logger.log(Loggable.Level.FINEST, " does not supports IPv6");
                    }
                }
            }
            catch (UnknownHostException ex) {
                // try another
                if (logger.isLoggable(Loggable.Level.INFO)) {
                    logger.log(Loggable.Level.INFO, nif.getName(), ex);
                }
            }
            catch (SocketException ex) {
                // try another
                if (logger.isLoggable(Loggable.Level.INFO)) {
                    logger.log(Loggable.Level.INFO, nif.getName(), ex);
                }
            }
            catch (IOException ex) {
                // try another
                if (logger.isLoggable(Loggable.Level.INFO)) {
                    logger.log(Loggable.Level.INFO, CLASSNAME, ex);
                }
            }
        }
        if (logger.isLoggable(Loggable.Level.WARNING)) {
            logger.log(Loggable.Level.WARNING, CLASSNAME, "getIf", "No scope interface found for IPv6 link local address: "
                    + convertToString(ipadd) + " with port:" + port);
        }
        if (logger.isLoggable(Loggable.Level.FINER)) {
            logger.exiting(CLASSNAME, "getIf");
        }
        // Reached when no interface connected, including when there are no interfaces at all.
        return null;
    }

    /**
     * Convert byte array to String.
     * 
     * @param ipaddr
     *            In byte array
     * @return String of byte array
     */
    private static String convertToString(byte[] ipaddr) {
        // Bytes print as signed decimals joined by commas, so the bytes fe 80 become "-2,-128";
        // null or empty input gives an empty string.
        StringBuffer sb = new StringBuffer();

        if (ipaddr != null && ipaddr.length > 0) {
            for (int i = 0; i < ipaddr.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(ipaddr[i]);
            }
        }
        return sb.toString();
    }
    
    /**
     * Expands an address containing "::" into eight colon-separated groups, filling the gap with
     * single zeros; any other input, including null or empty, returns an empty string.
     */
    public static String widenToLongFormat(String comprIp) {
    	StringBuffer longerIpaddr = new StringBuffer();
    	if (comprIp != null && !comprIp.equals("") && comprIp.contains(NETCConstatnts.doubleCol)) {
        	List<String> list = convertIpaddToList(comprIp);
        	System.out.println(list);
        	// The list holds the groups present plus one "::" marker, so 9 minus its size is the
        	// number of missing groups: "fe80::1" gives [fe80, ::, 1], size 3, six zeros, and
        	// "fe80:0:0:0:0:0:0:1".
        	int size = 9-list.size();
        	for (int i = 0;i<list.size();i++) {
        		String str = list.get(i);
        		if (NETCConstatnts.doubleCol.equals(str)) {
        			while (size != 0) {
    					longerIpaddr.append("0");
    					// No separator follows the last group, when "::" ends the address.
    					if (size != 1 || i != list.size()-1) {
    						longerIpaddr.append(":");
    					}
        				size=size-1;
        			}
        		}
        		else {
        			// Existing groups are copied unchanged, so any leading zeros inside a group
        			// are kept.
        			longerIpaddr.append(str);
        			if (i != list.size()-1) {
        				longerIpaddr.append(":");
        			}
        		}
        	}
        	
        }
    	return longerIpaddr.toString();
    }

    private static List<String> convertIpaddToList(String ipadd) {
		System.out.println("Ip address to be test ::" + ipadd);
		List<String> totalList = new ArrayList<String>();
		// Splits at the first "::"; StringTokenizer yields nothing for an empty half, so "::1"
		// gives [::, 1] and "fe80::" gives [fe80, ::].
		String firstHalf = ipadd.substring(0,ipadd.indexOf(NETCConstatnts.doubleCol));
		String secondHalf = ipadd.substring(ipadd.indexOf(NETCConstatnts.doubleCol)+2);
		StringTokenizer st = new StringTokenizer(firstHalf, ":");
		String val = null;
		while (st.hasMoreElements()) {
			val = st.nextToken();
			totalList.add(val);
		}
		totalList.add(NETCConstatnts.doubleCol);
		st = new StringTokenizer(secondHalf, ":");
		while (st.hasMoreElements()) {
			val = st.nextToken();
			totalList.add(val);
		}
		return totalList;
	}
}
