// Host stand-in: the SLP user agent, which asks the service processor at an address for its
// attributes over its port.
package host;

import com.ibm.usmi.services.slp.data.Attribute;
import com.ibm.usmi.services.slp.service.IUserAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers from the running service processor at the address; nothing when none runs there or it
 * offers another service type.
 */
public class SlpUserAgent implements IUserAgent {

	@Override
	public Attribute[] locateAttributes(InetAddress address, String serviceType, String[] scopes) {
		List<Attribute> attributes = new ArrayList<Attribute>();
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(address, CoreRuntime.PORT), 2000);
			socket.setSoTimeout(5000);
			new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println("SLP " + serviceType);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				int equals = line.indexOf('=');
				if (equals > 0) {
					attributes.add(new Attribute(line.substring(0, equals), line.substring(equals + 1)));
				}
			}
		} catch (IOException e) {
			// no service agent answers at the address
		}
		return attributes.toArray(new Attribute[0]);
	}
}
