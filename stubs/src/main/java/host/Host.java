// Host stand-in: the program that does the host's part. It starts an embedded OSGi framework with
// the host's services, starts the plug-in as its activator, creates the access point from the
// plug-in's plugin.xml through an extension registry, and runs typed commands, one a line.
package host;

import com.ibm.dpsm.api.CoreRuntimeService;
import com.ibm.dpsm.api.ops.CECManagement;
import com.ibm.dpsm.api.ops.FrameManagement;
import com.ibm.dpsm.api.ops.ManagerManagement;
import com.ibm.dpsm.api.runtime.DiscoveryManagement;
import com.ibm.dpsm.event.core.PEventRouter;
import com.ibm.dpsm.event.core.PEventRoutingManager;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPoint;
import com.ibm.dpsm.sysmgt.accesspoint.netc.NETCAccessPointPlugin;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.ConnectionCleanerThread;
import com.ibm.dpsm.sysmgt.accesspoint.netc.connection.util.ConnectionCleanUp;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.utils.PropertyHintList;
import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.console.navigator.model.ext.UsmiService;
import com.ibm.usmi.kernel.localsystem.USMSLocalSystemService;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.services.accesspoint.IServiceAccessPoint;
import com.ibm.usmi.services.events.IEventRouterService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.slp.service.IUserAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host: its services, the plug-in and the access point, driven by commands.
 */
public final class Host {

	/**
	 * The id of the host's access-point extension point.
	 */
	public static final String ACCESS_POINT_EXTENSION_POINT = "com.ibm.usmi.services.accesspoint";

	private static final String EXTENSION_POINT_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<plugin><extension-point id=\"accesspoint\" name=\"Service access points\"/></plugin>";

	/**
	 * The core runtime.
	 */
	public final CoreRuntime coreRuntime = new CoreRuntime();

	/**
	 * The resource store.
	 */
	public final BaseResourceCachingService store = BaseResourceCachingService.getInstance();

	/**
	 * The manageable elements and the host's discovery.
	 */
	public final ManageableElements elements = (ManageableElements) UsmiService.ManageableElement;

	/**
	 * The credential store.
	 */
	public final CredentialStore credentials = new CredentialStore();

	/**
	 * The event log.
	 */
	public final EventLogService eventLog = new EventLogService();

	/**
	 * The local system.
	 */
	public final USMSLocalSystemService localSystem = new USMSLocalSystemService();

	/**
	 * The access point created from plugin.xml.
	 */
	public IServiceAccessPoint accessPoint;

	private final CoreRuntimeService coreRuntimeService = new CoreRuntimeService() {
	};
	private final Map<String, ServiceProcessor> devices = new ConcurrentHashMap<String, ServiceProcessor>();
	private Framework framework;
	private BundleContext context;
	private ServiceRegistration<?> coreRuntimeRegistration;
	private NETCAccessPointPlugin plugin;

	private Host() {
	}

	/**
	 * Starts the host with its services, the plug-in and the access point. The plug-in's log goes
	 * to the file named by the system property netc.log, and nowhere without it.
	 */
	public static Host start() throws Exception {
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		if (System.getProperty("netc.log") != null) {
			FileHandler file = new FileHandler(System.getProperty("netc.log"), true);
			file.setFormatter(new SimpleFormatter());
			root.addHandler(file);
		}
		new File(ConnectionCleanerThread.REMOVED_FILE).getParentFile().mkdirs();

		Host host = new Host();
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("netc-host").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		host.framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		host.framework.start();
		host.context = host.framework.getBundleContext();
		host.registerServices();

		host.plugin = new NETCAccessPointPlugin();
		host.plugin.start(host.context);

		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
		registry.addContribution(new ByteArrayInputStream(EXTENSION_POINT_DECLARATION.getBytes(StandardCharsets.UTF_8)),
				ContributorFactorySimple.createContributor("com.ibm.usmi.services"), false, "host", null, token);
		registry.addContribution(NETCAccessPoint.class.getResourceAsStream("/plugin.xml"),
				ContributorFactorySimple.createContributor(NETCAccessPointPlugin.PLUGIN_ID), false, "plugin.xml", null, token);
		host.accessPoint = (IServiceAccessPoint) registry.getConfigurationElementsFor(ACCESS_POINT_EXTENSION_POINT)[0]
				.createExecutableExtension("class");
		return host;
	}

	private void registerServices() {
		context.registerService(IUsmiClientService.class.getName(), credentials.clientService, null);
		context.registerService(DiscoveryManagement.class.getName(), coreRuntime, null);
		context.registerService(CECManagement.class.getName(), new CECManagement() {
		}, null);
		context.registerService(FrameManagement.class.getName(), new FrameManagement() {
		}, null);
		context.registerService(ResourceCachingService.class.getName(), store, null);
		context.registerService(IManageableElementService.class.getName(), elements, null);
		context.registerService(IEventRouterService.class.getName(), eventLog, null);
		context.registerService(ICTS.class.getName(), credentials.cts, null);
		context.registerService(PEventRouter.class.getName(), PEventRoutingManager.onlyInstance().getEventRouter(), null);
		coreRuntimeRegistration = context.registerService(CoreRuntimeService.class.getName(), coreRuntimeService, null);
		context.registerService(IUserAgent.class.getName(), new SlpUserAgent(), null);
		context.registerService(ManagerManagement.class.getName(), new ManagerManagement() {
		}, null);
		context.registerService(ILocalSystemService.class.getName(), localSystem, null);
	}

	/**
	 * Stops the devices, the plug-in and the framework.
	 */
	public void stop() throws Exception {
		for (ServiceProcessor device : devices.values()) {
			device.stop();
		}
		plugin.stop(context);
		framework.stop();
		framework.waitForStop(10000);
	}

	/**
	 * Runs one command and returns what it prints.
	 */
	public String execute(String command) throws Exception {
		String[] words = command.trim().split("\\s+");
		switch (words[0]) {
		case "device":
			devices.put(words[1], new ServiceProcessor(words[1], words[2], words[3], words[4], words[5]));
			return "device " + words[1] + " started";
		case "device-stop":
			ServiceProcessor device = devices.remove(words[1]);
			if (device == null) {
				return "no device at " + words[1];
			}
			device.stop();
			return "device " + words[1] + " stopped";
		case "discover":
			return elements.discover(words[1], words[2], Long.parseLong(words[3]), words[4], words[5].split(","));
		case "request":
			PropertyHintList hints = new PropertyHintList();
			for (int i = 4; i < words.length; i++) {
				if (words[i].startsWith("mtms=")) {
					hints.setAttributeValue("Display MTMS", words[i].substring(5));
				} else if (words[i].startsWith("oid=")) {
					hints.setAttributeValue("OID", Long.valueOf(words[i].substring(4)));
				}
			}
			return String.valueOf(accessPoint.requestAccess(words[1], dash(words[2]), dash(words[3]), hints));
		case "revoke":
			return String.valueOf(accessPoint.revokeAccess(words[1]));
		case "query":
			return String.valueOf(accessPoint.query(words[1], Integer.parseInt(words[2]), new PropertyHintList()).getOverallStatus());
		case "protocol":
			return accessPoint.getProtocol() + " access " + accessPoint.getWeighting(10) + " query " + accessPoint.getWeighting(20)
					+ " management " + accessPoint.getWeighting(30) + " port " + accessPoint.getDefaultPort();
		case "delete":
			return elements.delete(words[1]) ? "deleted " + words[1] : "no system " + words[1];
		case "cleanup":
			new ConnectionCleanUp().cleanUp();
			return "cleaned up";
		case "cr-down":
			coreRuntime.loseAll();
			coreRuntimeRegistration.unregister();
			return "core runtime down";
		case "cr-up":
			coreRuntimeRegistration = context.registerService(CoreRuntimeService.class.getName(), coreRuntimeService, null);
			return "core runtime up";
		case "shutdown":
			return "shutdown listeners run: " + localSystem.shutdown();
		case "show":
			return show();
		default:
			return "unknown command " + words[0];
		}
	}

	private static String dash(String word) {
		return "-".equals(word) ? "" : word;
	}

	private String show() throws Exception {
		StringJoiner out = new StringJoiner("\n");
		coreRuntime.getLines().forEach(line -> out.add("connection " + line));
		for (ResourceInstance rsap : resources("RemoteServiceAccessPoint")) {
			out.add("rsap " + rsap.getProperty("AccessInfo").getValue() + " " + rsap.getProperty("AccessState").getValue());
		}
		for (ResourceInstance endpoint : resources("IPProtocolEndpoint")) {
			out.add("endpoint " + endpoint.getProperty("IPv4Address").getValue() + " IsManagement="
					+ endpoint.getProperty("IsManagement").getValue());
		}
		for (String type : new String[] { "Server", "PowerUnit" }) {
			for (ResourceInstance system : resources(type)) {
				out.add("system " + type + " " + system.getProperty("MachineType").getValue() + "-"
						+ system.getProperty("Model").getValue() + "*" + system.getProperty("SerialNumber").getValue()
						+ " AccessState=" + (system.getProperty("AccessState") == null ? "-" : system.getProperty("AccessState").getValue()));
			}
		}
		eventLog.getEvents().forEach(event -> out.add("event " + event));
		return out.toString();
	}

	private ResourceInstance[] resources(String type) throws Exception {
		return store.getResources(new ResourceListCriteria(type, null, null));
	}

	/**
	 * Starts the host and runs the commands read from standard input until quit or its end.
	 */
	public static void main(String[] args) throws Exception {
		Host host = start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !"quit".equals(line.trim()); line = in.readLine()) {
			if (!line.isBlank()) {
				try {
					System.out.println(host.execute(line));
				} catch (Exception e) {
					System.out.println("error: " + e);
				}
			}
		}
		host.stop();
		System.exit(0);
	}
}
