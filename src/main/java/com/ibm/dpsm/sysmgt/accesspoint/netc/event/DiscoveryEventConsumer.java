/*
 * Listens for controller-connection events and server/frame delete events for one managed system,
 * identified by cecMTMS, and writes the results into a LockObject shared with a thread waiting on
 * it. The subscribe methods register this consumer with the event router, and match filters what
 * reaches handleEvent. handleEvent takes the lock's monitor, then routes by entity type.
 * Connection events set the lock's connection state, wake a waiter, refresh the backend data model
 * and may start IP failover. Server/frame deletes mark the lock disconnected and report the line
 * down. Equality and hashing depend only on cecMTMS.
 */
package com.ibm.dpsm.sysmgt.accesspoint.netc.event;

import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEvent;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.ConnectionID;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.consumer.DeleteEventProcessor;
import com.ibm.dpsm.event.consumer.PConsumerBaseImpl;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.event.core.exception.PEventException;
import com.ibm.dpsm.logging.services.IDPSMService;
import com.ibm.dpsm.logging.services.Loggable;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ConnectionManager;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.CoreRuntimeConnectionState;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.IPFailoverExecutorTask;
import com.ibm.dpsm.sysmgt.accesspoint.netc.rcs.DiscoveryRCService;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.LockObject;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCConstatnts;
import com.ibm.dpsm.sysmgt.accesspoint.netc.util.NETCUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DiscoveryEventConsumer extends PConsumerBaseImpl {
	private static final String PACKAGENAME = DiscoveryEventConsumer.class
			.getPackage().getName();
	private static final String CONSUMER_NAME = "NETC CONSUMER";
	private static final Loggable logger = IDPSMService.LogService
			.getLogger(PACKAGENAME);

	/**
	 * Monitor and state holder shared with other threads; every write to it here happens inside
	 * handleEvent's synchronized block, which notify() requires.
	 */
	private LockObject lockObj;
	/**
	 * The managed system this consumer serves; it sets the subscription filter, the consumer's
	 * name and its equality.
	 */
	private final String cecMTMS;

	public DiscoveryEventConsumer(LockObject lockObj, String cecMTMS) {
		this.lockObj = lockObj;
		this.cecMTMS = cecMTMS;
	}

	public String getName() {
		return CONSUMER_NAME + "-->" + cecMTMS;
	}

	/**
	 * Concrete class has to implement this method and do filtering and handling
	 * of event
	 */
	protected void handleEvent(PEvent event) {
		logger.log(Loggable.Level.INFO,
				"Printing lock  from DiscoveryEventConsumer handleEvent "
						+ lockObj);
		// Both handlers call lockObj.notify(), which throws IllegalMonitorStateException unless
		// the caller holds this monitor, so they must only be reached from inside this block.
		synchronized (lockObj) {
			if (event instanceof HMCNotificationPEventImpl) {
				HMCNotificationPEventImpl hmcEvent = (HMCNotificationPEventImpl) event;
				PEntityType entityType = hmcEvent.getEntityType();
				switch (entityType) {
				case TYPE_CONTROLLER_CONNECTION:
					handleConnectionEvents(hmcEvent);
					break;

				case TYPE_PHYSICAL_SERVER:
				case TYPE_PHYSICAL_FRAME:
					handleSystemEvents(hmcEvent);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles add, modify and delete the same way, reading the new property map. The lock is
	 * updated only when the event's IP resolves to the same address as the lock's. The data model
	 * and HA steps run for any connection event whose MTMS and IP are present.
	 */
	private void handleConnectionEvents(HMCNotificationPEventImpl hmcEvent) {
		Map newEventProperties = null;
		PEventType evTypes = hmcEvent.getEventType();
		switch (evTypes) {
		case EVENT_DELETE_OBJECT:
		case EVENT_MODIFY_OBJECT:
		case EVENT_ADD_OBJECT:
			newEventProperties = hmcEvent.getNewPropertyMap();
			hmcEvent.getChangedPropertiesMap();
			// An event with no usable MTMS is dropped before any state, model or failover work.
			String mtms = NETCUtils
					.getCorrectedValue((String) newEventProperties
							.get("MTMS"));

			// If MTMS is null, then return from there
			if (mtms == null || mtms.isEmpty()) {
				logger.log(Loggable.Level.INFO,
						"MTMS is null, so, this event will be ignored");
				return;
			}
			String ipAddress = NETCUtils
					.verifyNull((String) newEventProperties
							.get(ConnectionProperty.IPADDRESS.name()));
			NETCUtils.verifyNull(lockObj.ipAddress);
			if ("".equals(ipAddress)) {
				logger.log(Loggable.Level.INFO,
						"The IP addess is empty, so this event will be ignored");
				return;
			}
			logger.log(Loggable.Level.INFO,
					"MTMS from event's collection is " + mtms
							+ " And MTMS from lock object is " + lockObj.mtms
							+ "IP address from lock object"
							+ lockObj.ipAddress);

			String connStrValue = NETCUtils
					.getCorrectedValue((String) newEventProperties
							.get(ConnectionProperty.STATE.name()));
			// A non-numeric STATE makes parseInt throw out of this method before the lock or data
			// model is touched.
			Integer connIntValue = Integer.parseInt(connStrValue);
			String connErrorCode = NETCUtils
					.verifyNull((String) newEventProperties
							.get(ConnectionProperty.CONNECTION_ERROR_CODE
									.name()));

			String connType = (String) newEventProperties
					.get(ConnectionProperty.TYPE.name());
			logger.log(Loggable.Level.INFO,
					"Connection State of the IP " + ipAddress + " is "
							+ connIntValue);

			// valueOf may yield null; that case skips the lock update below and stops before the
			// HA step.
			CoreRuntimeConnectionState connState = CoreRuntimeConnectionState
					.valueOf(connIntValue.intValue());
			try {
				// Resolving both strings lets different textual forms of one address compare
				// equal; a resolution failure is logged and processing continues with the
				// data-model update.
				InetAddress inetAddressfromEvent = InetAddress
						.getByName(ipAddress);
				InetAddress inetAddressfromLock = InetAddress
						.getByName(lockObj.ipAddress);
				logger.log(Loggable.Level.INFO,
						"inetAddressfromEvent handleConnectionEvents :"
								+ inetAddressfromEvent);
				logger.log(Loggable.Level.INFO,
						"inetAddressfromLock handleConnectionEvents:"
								+ inetAddressfromLock);

				if (inetAddressfromEvent != null
						&& inetAddressfromLock != null
						&& inetAddressfromEvent.equals(inetAddressfromLock)) {
					logger.log(Loggable.Level.FINEST,
							"Inside equal handleConnectionEvents");
					// A drValue of -1 leaves the lock untouched. Without the max-connections error
					// code the state is copied as is. With that code, only 4 is kept and anything
					// else becomes 0; e.g. drValue 3 plus that error gives 0.
					if (connState != null && connState.getDrValue() != -1) {
						if (!(connErrorCode.contains(NETCConstatnts.CONNECTION_ERROR_CODE_MAX_CONN_REACHED))) {
							lockObj.connectionState = connState.getDrValue();
						} else if (connState.getDrValue() == 4) {
							lockObj.connectionState = 4;
						} else {
							lockObj.connectionState = 0;
						}
						logger.log(
								Loggable.Level.INFO,
								"re-setting DO_NOT_DELETE_MEP in handleConnectionEvents() while receiving ADD/MODIFY/DELETE events");
						// Clears any pending delete-processing entry for this MTMS before the
						// waiter is woken.
						DeleteEventProcessor.getInstance()
								.removeDeleteEventProcessingStateEntry(mtms);
						lockObj.lastUpdatedBy = this.getName();
						logger.log(
								Loggable.Level.SEVERE,
								"Notifying from DiscoveryEventConsumer with lock object : "
										+ lockObj.getMtms() + " "
										+ lockObj.ipAddress
										+ " "
										+ lockObj.lastUpdatedBy);
						logger.log(
								Loggable.Level.INFO,
								"Printing lock before notifying from consumer"
										+ lockObj);
						// Wakes one thread waiting on lockObj; lastUpdatedBy, set just above,
						// tells it which consumer made the change.
						lockObj.notify();
					}
				}
			} catch (UnknownHostException e) {

				logger.log(Loggable.Level.SEVERE,
						"Exception: IP address conversion to InetAddress Failed:: handleConnectionEvents() ");
				e.printStackTrace();
			} catch (Exception e) {
				logger.log(Loggable.Level.SEVERE,
						"Exception: Got general exception ");
				e.printStackTrace();
			}

			// Updating NETC backend data model & MEP will be refreshed
			ConnectionManager connMgr = new ConnectionManager();
			Set<String> connectedIps = connMgr.getConnectedIps(mtms);
			if (connectedIps.isEmpty() || connectedIps.contains(ipAddress)) {
				updateDataModel(newEventProperties);
			}

			// High Availablity implementation
			if (connState == null) {
				logger.log(
						Loggable.Level.WARNING,
						"ConnectionState from the core run time is null. Unable to perform HA for MTMS "
								+ mtms);
				return;
			}
			// Failover runs only for HA-qualified states, and only when the connection manager
			// reports that failover is required for this MTMS; the task receives the event's IP.
			if (connState.isHAqualified()) {
				if (logger.isLoggable(Loggable.Level.INFO)) {
					logger.log(Loggable.Level.INFO, "perfoming HA");
				}
				if (connMgr.isIPFailoverRequired(mtms)) {
					try {
						logger.log(Loggable.Level.INFO,
								"Calling IP Failover Thread Pool");
						new IPFailoverExecutorTask(mtms, ipAddress).execute();
					} catch (InvalidParameterException e) {
						logger.log(Loggable.Level.SEVERE,
								"IPFailoverExecutorTask failed");
						logger.throwing(e);
					}
				} else {
					logger.log(
							Loggable.Level.FINEST,
							mtms
									+ " is already connected, not performing IP failover");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Checks the old connection properties of the event.
	 * 
	 * @param hmcEvent
	 * @return true when the old connection state is 0.
	 */
	private boolean isHARequired(HMCNotificationPEventImpl hmcEvent) {
		boolean isHARequired = false;
		Map oldEventProperties = null;
		try {
			oldEventProperties = hmcEvent.getOldPropertyMap();
			if (oldEventProperties != null) {
				NETCUtils.getCorrectedValue((String) oldEventProperties
						.get("MTMS"));
				NETCUtils.verifyNull((String) oldEventProperties
						.get(ConnectionProperty.IPADDRESS.name()));
				String connStrValue = NETCUtils
						.getCorrectedValue((String) oldEventProperties
								.get(ConnectionProperty.STATE.name()));
				Integer connIntValue = Integer.parseInt(connStrValue);
				if (connIntValue.intValue() == 0) {
					isHARequired = true;
				}
			}
		} catch (Exception exp) {
			logger.log(Loggable.Level.SEVERE, "While performing HA, caught ", exp);
		}
		return isHARequired;
	}

	/**
	 * Method to handle the frame/server delete event.
	 * 
	 * @param hmcEvent
	 */
	private void handleSystemEvents(HMCNotificationPEventImpl hmcEvent) {
		PEventType evType = hmcEvent.getEventType();
		switch (evType) {
		case EVENT_DELETE_OBJECT:
			handleSystemDeleteEvents(hmcEvent);
			break;

		default:
			break;
		}
	}

	private void handleSystemDeleteEvents(HMCNotificationPEventImpl hmcEvent) {
		String mtms = null;
		String resourceType = null;
		Map map = hmcEvent.getNewPropertyMap();
		PEntityType entityType = hmcEvent.getEntityType();
		// Servers read CEC_NAME and are reported as "Server". Any other entity type, which match
		// and handleEvent limit to frames, reads FRAME_NAME and is reported as "PowerUnit".
		switch (entityType) {
		case TYPE_PHYSICAL_SERVER:
			resourceType = "Server";
			mtms = (String) map.get(CECProperty.CEC_NAME.name());
			break;

		default:
			resourceType = "PowerUnit";
			mtms = (String) map.get(FrameProperty.FRAME_NAME.name());
			break;
		}
		// System deletes are subscribed for all systems, so this comparison with the lock's MTMS
		// keeps only deletes for this consumer's system. Invalid names are rejected first.
		if (isValidMTMS(mtms) && mtms.equals(lockObj.getMtms())) {
			// State 0 is the value the waiter is notified with when the system goes away, followed
			// by a line-down update for the resource.
			lockObj.connectionState = 0;
			lockObj.lastUpdatedBy = this.getName();
			lockObj.notify();
			DiscoveryRCService service = new DiscoveryRCService();
			service.updateRSAP(mtms, resourceType, NETCConstatnts.LINE_DOWN);
		}
	}

	private boolean isValidMTMS(String mtms) {
		// Null names and names starting with "0-0*" are rejected; any other string, including an
		// empty one, passes.
		return (mtms == null || mtms.startsWith("0-0*")) ? false : true;
	}

	/**
	 * Accepts add/modify/delete events of controller connections and delete
	 * events of physical servers and frames.
	 */
	protected boolean match(PEvent event) {
		boolean validEvent = false;
		if (event instanceof HMCNotificationPEventImpl) {
			HMCNotificationPEventImpl hmcEvent = (HMCNotificationPEventImpl) event;
			if (hmcEvent.getEntityType().equals(
					PEntityType.TYPE_CONTROLLER_CONNECTION)) {
				if (hmcEvent.getEventType().equals(
						PEventType.EVENT_ADD_OBJECT)
						|| hmcEvent.getEventType().equals(
								PEventType.EVENT_MODIFY_OBJECT)
						|| hmcEvent.getEventType().equals(
								PEventType.EVENT_DELETE_OBJECT)) {
					validEvent = true;
				}
			} else if (hmcEvent.getEntityType().equals(
					PEntityType.TYPE_PHYSICAL_SERVER)
					|| hmcEvent.getEntityType().equals(
							PEntityType.TYPE_PHYSICAL_FRAME)) {
				if (hmcEvent.getEventType().equals(
						PEventType.EVENT_DELETE_OBJECT)) {
					validEvent = true;
				}
			}
		}
		return validEvent;
	}

	/**
	 * The bracketed MTMS in the ConnectionID limits add and modify connection events to this
	 * system. Delete events are registered separately in subscribeSystemDeleteEvents, so both
	 * methods are needed for the full set match accepts.
	 */
	public void subscribeConnectionEvents() {
		try {
			PEventRouter pEventRouter = PEventRoutingManager.onlyInstance()
					.getEventRouter();
			ConnectionID connectionID = new ConnectionID("[" + cecMTMS + "]",
					"[" + cecMTMS + "]");
			pEventRouter.subscribe(PEventType.EVENT_ADD_OBJECT,
					PEntityType.TYPE_CONTROLLER_CONNECTION, connectionID, this);
			pEventRouter.subscribe(PEventType.EVENT_MODIFY_OBJECT,
					PEntityType.TYPE_CONTROLLER_CONNECTION, connectionID, this);
			if (logger.isLoggable(Loggable.Level.INFO))
				logger.log(Loggable.Level.INFO,
						"Connection Events are subscribed successfully");
		} catch (PEventException e) {
			logger.log(Loggable.Level.SEVERE,
					"Connection Events are not subscribed successfully");
			logger.throwing(e);
		}
	}

	public void subscribeSystemDeleteEvents() {
		try {
			PEventRouter pEventRouter = PEventRoutingManager.onlyInstance()
					.getEventRouter();
			ConnectionID connectionID = new ConnectionID("[" + cecMTMS + "]",
					"[" + cecMTMS + "]");
			// Connection deletes are filtered by this system's ConnectionID. Server and frame
			// deletes pass null instead, and are narrowed later in handleSystemDeleteEvents.
			pEventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT,
					PEntityType.TYPE_CONTROLLER_CONNECTION, connectionID, this);
			pEventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT,
					PEntityType.TYPE_PHYSICAL_SERVER, null, this);
			pEventRouter.subscribe(PEventType.EVENT_DELETE_OBJECT,
					PEntityType.TYPE_PHYSICAL_FRAME, null, this);
			if (logger.isLoggable(Loggable.Level.INFO))
				logger.log(Loggable.Level.INFO,
						"System Delete Events are subscribed successfully");
		} catch (PEventException e) {
			logger.log(Loggable.Level.SEVERE,
					"System Delete Events are not subscribed successfully");
			logger.throwing(e);
		}
	}

	/**
	 * Unregisters the consumer passed in, not necessarily this one, using the router from the
	 * plugin rather than the routing manager used for subscribing; errors are only logged.
	 */
	public void unsubscribe(DiscoveryEventConsumer consumer) {
		try {
			PEventRouter pEventRouter = NETCAccessPointPlugin
					.getPEventRouterService();
			pEventRouter.unregisterListener(consumer);

		} catch (PEventException e) {
			logger.throwing(e);
		}
	}

	/**
	 * Pushes the event's properties to the backend, then refreshes the MEP for the unbracketed
	 * MTMS. The map must be a HashMap, or the cast fails and is only logged.
	 */
	@SuppressWarnings("unchecked")
	public void updateDataModel(Map map) {
		try {
			DiscoveryRCService discoRCService = new DiscoveryRCService();
			discoRCService.update((HashMap) map);
			String mtms = (String) map.get("MTMS");
			// Strips the first and last characters, e.g. "[ABC*123]" becomes "ABC*123". A null or
			// one-character MTMS throws here after the update has already been made; the exception
			// is only logged.
			mtms = mtms.substring(1, mtms.length() - 1);
			discoRCService.refreshMEP(mtms);
		} catch (Exception exp) {
			logger.throwing(exp);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With the usual 31-based formula the result is 31 + cecMTMS.hashCode(), or 31 when it is
		// null, consistent with equals.
		result = prime * result + ((cecMTMS == null) ? 0 : cecMTMS.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DiscoveryEventConsumer other = (DiscoveryEventConsumer) obj;
		if (cecMTMS == null) {
			if (other.cecMTMS != null)
				return false;
		} else if (!cecMTMS.equals(other.cecMTMS))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Appends cecMTMS to getName(), which already ends with it, e.g. "NETC CONSUMER-->X-->X".
		return this.getName() + "-->" + cecMTMS;
	}
}
