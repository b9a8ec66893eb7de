// Host stand-in: the core runtime's table of connections to service processors, with its events.
package host;

import com.ibm.dpsm.api.data.ElementID;
import com.ibm.dpsm.api.data.ElementType;
import com.ibm.dpsm.api.data.InvalidIDException;
import com.ibm.dpsm.api.data.InvalidParameterException;
import com.ibm.dpsm.api.data.PropertySet;
import com.ibm.dpsm.api.data.SystemException;
import com.ibm.dpsm.api.data.SystemManagementType;
import com.ibm.dpsm.api.keys.CECProperty;
import com.ibm.dpsm.api.keys.ConnectionProperty;
import com.ibm.dpsm.api.keys.ConnectionStatus;
import com.ibm.dpsm.api.keys.FrameProperty;
import com.ibm.dpsm.api.keys.ManagedSystemCriteriaProperty;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.event.api.PEntityType;
import com.ibm.dpsm.event.api.PEventType;
import com.ibm.dpsm.event.api.impl.ConnectionID;
import com.ibm.dpsm.event.api.impl.HMCNotificationPEventImpl;
import com.ibm.dpsm.event.core.PEventRoutingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Connects to service processors at port 30000 with a LOGIN session and reports each outcome by a
 * connection event a moment later: state 0 connected, 32771 nothing listens, 32773 wrong password,
 * 32768 the line was lost.
 */
public class CoreRuntime implements DiscoveryManagement {

	/**
	 * The service processors' port.
	 */
	public static final int PORT = 30000;

	private static final long EVENT_DELAY_MILLIS = 200;

	private final List<Line> lines = new CopyOnWriteArrayList<Line>();
	private final ScheduledExecutorService events = Executors.newSingleThreadScheduledExecutor(task -> {
		Thread thread = new Thread(task, "core-runtime-events");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * One connection of the table.
	 */
	public static final class Line {
		final String mtms;
		final String ipAddress;
		final SystemManagementType type;
		volatile String user;
		volatile String password;
		volatile String state = "32770";
		volatile Socket socket;

		Line(String mtms, String ipAddress, SystemManagementType type, String user, String password) {
			this.mtms = mtms;
			this.ipAddress = ipAddress;
			this.type = type;
			this.user = user;
			this.password = password;
		}

		@Override
		public String toString() {
			return mtms + " " + ipAddress + " " + type + " " + state;
		}
	}

	/**
	 * Returns the connections, one line each: MTMS, address, type and state.
	 */
	public List<String> getLines() {
		return lines.stream().map(Line::toString).collect(Collectors.toList());
	}

	@Override
	public void addManagedSystems(PropertySet<ManagedSystemCriteriaProperty>[] criteria) throws InvalidParameterException {
		for (PropertySet<ManagedSystemCriteriaProperty> system : criteria) {
			String ipAddress = (String) system.getValue(ManagedSystemCriteriaProperty.IPADDRESS);
			String mtms = (String) system.getValue(ManagedSystemCriteriaProperty.MTMS);
			if (ipAddress == null || mtms == null) {
				throw new InvalidParameterException("A managed system needs an address and an MTMS");
			}
			lines.stream().filter(line -> line.ipAddress.equals(ipAddress)).forEach(this::drop);
			Line line = new Line(mtms, ipAddress, (SystemManagementType) system.getValue(ManagedSystemCriteriaProperty.TYPE),
					(String) system.getValue(ManagedSystemCriteriaProperty.USER),
					(String) system.getValue(ManagedSystemCriteriaProperty.PASSWORD));
			lines.add(line);
			events.schedule(() -> connect(line, PEventType.EVENT_ADD_OBJECT), EVENT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public PropertySet<ConnectionStatus>[] getConnectionState(ElementID id) throws InvalidIDException {
		if (id == null) {
			throw new InvalidIDException("No element id");
		}
		List<Line> found = linesOf(id);
		@SuppressWarnings("unchecked")
		PropertySet<ConnectionStatus>[] states = new PropertySet[found.size()];
		for (int i = 0; i < states.length; i++) {
			states[i] = new PropertySet<ConnectionStatus>();
			states[i].add(ConnectionStatus.PROP_CONN_STATE, found.get(i).state);
			states[i].add(ConnectionStatus.PROP_ERR_REASON, "");
			states[i].add(ConnectionStatus.PROP_IP_ADDR, found.get(i).ipAddress);
		}
		return states;
	}

	@Override
	public PropertySet<ConnectionProperty>[] getConnectionProperties(ElementID id) {
		List<Line> found = id == null ? lines : linesOf(id);
		@SuppressWarnings("unchecked")
		PropertySet<ConnectionProperty>[] properties = new PropertySet[found.size()];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new PropertySet<ConnectionProperty>();
			for (Map.Entry<String, Object> property : properties(found.get(i)).entrySet()) {
				properties[i].add(ConnectionProperty.valueOf(property.getKey()), property.getValue());
			}
		}
		return properties;
	}

	@Override
	public void removeManagedSystem(ElementID id) throws SystemException {
		List<Line> found = linesOf(id);
		if (found.isEmpty()) {
			throw new SystemException("026B", "The system " + id + " is not known");
		}
		found.forEach(this::drop);
		Map<String, Object> properties = new HashMap<String, Object>();
		PEntityType entityType;
		if (found.get(0).type == SystemManagementType.FSP) {
			entityType = PEntityType.TYPE_PHYSICAL_SERVER;
			properties.put(CECProperty.CEC_NAME.name(), id.getName());
		} else {
			entityType = PEntityType.TYPE_PHYSICAL_FRAME;
			properties.put(FrameProperty.FRAME_NAME.name(), id.getName());
		}
		HMCNotificationPEventImpl event = new HMCNotificationPEventImpl(PEventType.EVENT_DELETE_OBJECT, entityType,
				connectionID(id.getName()), properties);
		events.schedule(() -> PEventRoutingManager.onlyInstance().getEventRouter().publish(event), EVENT_DELAY_MILLIS,
				TimeUnit.MILLISECONDS);
	}

	@Override
	public void removeManagedSystem(String ipAddress) throws SystemException {
		List<Line> found = lines.stream().filter(line -> line.ipAddress.equals(ipAddress)).collect(Collectors.toList());
		if (found.isEmpty()) {
			throw new SystemException("026B", "No connection to " + ipAddress);
		}
		found.forEach(this::drop);
	}

	@Override
	public void setClientCredentials(ElementID id, String user, String password) throws SystemException {
		List<Line> found = linesOf(id);
		if (found.isEmpty()) {
			throw new SystemException("026B", "The system " + id + " is not known");
		}
		for (Line line : found) {
			line.user = user;
			line.password = password;
			if (!"0".equals(line.state)) {
				events.schedule(() -> connect(line, PEventType.EVENT_MODIFY_OBJECT), EVENT_DELAY_MILLIS, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Drops every connection without events, as when the core runtime goes down.
	 */
	public void loseAll() {
		lines.forEach(this::drop);
	}

	private List<Line> linesOf(ElementID id) {
		return lines.stream()
				.filter(line -> line.mtms.equals(id.getName()) && (id.getType() == null || id.getType() == elementType(line)))
				.collect(Collectors.toList());
	}

	private static ElementType elementType(Line line) {
		return line.type == SystemManagementType.FSP ? ElementType.TYPE_PHYSICAL_SERVER : ElementType.TYPE_PHYSICAL_FRAME;
	}

	private void drop(Line line) {
		lines.remove(line);
		close(line.socket);
	}

	/**
	 * Opens a session with the service processor, records the outcome and publishes it.
	 */
	private void connect(Line line, PEventType eventType) {
		if (!lines.contains(line)) {
			return;
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(line.ipAddress, PORT), 2000);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println("LOGIN " + line.user + " " + line.password);
			if ("OK".equals(in.readLine())) {
				line.socket = socket;
				line.state = "0";
				Thread watcher = new Thread(() -> watch(line, socket, in), "core-runtime-line-" + line.ipAddress);
				watcher.setDaemon(true);
				watcher.start();
			} else {
				close(socket);
				line.state = "32773";
			}
		} catch (IOException e) {
			close(socket);
			line.state = "32771";
		}
		publish(eventType, line);
	}

	/**
	 * Waits for the session to end; a line still in the table is then lost.
	 */
	private void watch(Line line, Socket socket, BufferedReader in) {
		try {
			while (in.readLine() != null) {
				// the service processor sends nothing more on a session
			}
		} catch (IOException e) {
			// the session ended
		}
		if (lines.contains(line) && line.socket == socket) {
			line.socket = null;
			line.state = "32768";
			events.execute(() -> publish(PEventType.EVENT_MODIFY_OBJECT, line));
		}
	}

	private void publish(PEventType eventType, Line line) {
		PEventRoutingManager.onlyInstance().getEventRouter().publish(new HMCNotificationPEventImpl(eventType,
				PEntityType.TYPE_CONTROLLER_CONNECTION, connectionID(line.mtms), properties(line)));
	}

	private static Map<String, Object> properties(Line line) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(ConnectionProperty.MTMS.name(), "[" + line.mtms + "]");
		properties.put(ConnectionProperty.IPADDRESS.name(), line.ipAddress);
		properties.put(ConnectionProperty.STATE.name(), "[" + line.state + "]");
		properties.put(ConnectionProperty.CONNECTION_ERROR_CODE.name(), "");
		properties.put(ConnectionProperty.TYPE.name(), String.valueOf(line.type));
		return properties;
	}

	private static ConnectionID connectionID(String mtms) {
		return new ConnectionID("[" + mtms + "]", "[" + mtms + "]");
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
