// Host stand-in for a device: a service processor (FSP or BPA) listening on its own address at
// port 30000. It answers an SLP attribute request and keeps a LOGIN session while the password fits.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A running service processor. Requests, one line each: "SLP service-type" is answered with
 * tag=value lines when the type is its own; "LOGIN user password" with OK (the session stays
 * open) or DENIED.
 */
public class ServiceProcessor {

	private final String type;
	private final String typeModel;
	private final String serial;
	private final String password;
	private final ServerSocket server = new ServerSocket();
	private final List<Socket> sessions = new CopyOnWriteArrayList<Socket>();

	/**
	 * Starts the service processor of the type (FSP or BPA) at the address.
	 */
	public ServiceProcessor(String ipAddress, String type, String typeModel, String serial, String password) throws IOException {
		this.type = type;
		this.typeModel = typeModel;
		this.serial = serial;
		this.password = password;
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(ipAddress, CoreRuntime.PORT));
		daemon(this::accept, "device-" + ipAddress);
	}

	/**
	 * Stops listening and ends every session.
	 */
	public void stop() throws IOException {
		server.close();
		for (Socket session : sessions) {
			session.close();
		}
	}

	private String slpType() {
		return "FSP".equals(type) ? "cec-service-processor" : "bulk-power-controller";
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket session = server.accept();
				sessions.add(session);
				daemon(() -> serve(session), "device-session");
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket session) {
		try (Socket closing = session) {
			BufferedReader in = new BufferedReader(new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8));
			PrintWriter out = new PrintWriter(session.getOutputStream(), true, StandardCharsets.UTF_8);
			String request = in.readLine();
			String[] words = request == null ? new String[0] : request.split(" ", 3);
			if (words.length == 2 && "SLP".equals(words[0])
					&& ("service:management-hardware.IBM:" + slpType()).equals(words[1])) {
				out.println("machinetype-model=" + typeModel);
				out.println("serial-number=" + serial);
				out.println("type=" + slpType());
			} else if (words.length == 3 && "LOGIN".equals(words[0])) {
				if (!password.equals(words[2])) {
					out.println("DENIED");
					return;
				}
				out.println("OK");
				while (in.readLine() != null) {
					// the session lasts until either side closes it
				}
			}
		} catch (IOException e) {
			// the session ended
		} finally {
			sessions.remove(session);
		}
	}

	private static void daemon(Runnable task, String name) {
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		thread.start();
	}
}
