// Host stand-in: the manageable-element service over the Server and PowerUnit resources, and the
// host's discovery and deletion of managed systems.
package host;

import com.ibm.dpsm.sysmgmt.bpcfactory.BPCMEP;
import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementListener;
import com.ibm.usmi.services.manageableelement.IManageableElementService;
import com.ibm.usmi.services.manageableelement.ManageableElementEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Elements are live views of the Server and PowerUnit resources; PowerUnit elements are BPCMEPs.
 */
public class ManageableElements implements IManageableElementService {

	private final BaseResourceCachingService store = BaseResourceCachingService.getInstance();
	private final Map<IManageableElementListener, ResourceCollectionCriteria> listeners = new ConcurrentHashMap<IManageableElementListener, ResourceCollectionCriteria>();

	@Override
	public List<IManageableElement> getByID(List<Long> oids) {
		List<IManageableElement> found = new ArrayList<IManageableElement>();
		for (ResourceInstance system : systems()) {
			Property oid = system.getProperty("OID");
			if (oid != null && oids.stream().anyMatch(id -> String.valueOf(id).equals(oid.getValue()))) {
				found.add(element(system));
			}
		}
		return found;
	}

	@Override
	public List<IManageableElement> getByGUID(String resourceId) {
		List<IManageableElement> found = new ArrayList<IManageableElement>();
		for (ResourceInstance system : systems()) {
			if (system.getResourceId().equals(resourceId)) {
				found.add(element(system));
			}
		}
		return found;
	}

	@Override
	public List<IManageableElement> getByCriteria(ResourceCollectionCriteria criteria) throws MessageException {
		List<IManageableElement> found = new ArrayList<IManageableElement>();
		try {
			for (ResourceInstance system : select(criteria)) {
				found.add(element(system));
			}
		} catch (ResourceCachingException e) {
			throw new MessageException(e.getMessage());
		}
		return found;
	}

	@Override
	public void registerNotificationListener(IManageableElementListener listener, ResourceCollectionCriteria criteria) {
		listeners.put(listener, criteria);
	}

	/**
	 * Puts a managed system into the store as the host's discovery makes it: the Server or
	 * PowerUnit, its NETC access point, management controller and one endpoint per address.
	 * Returns the access info stored.
	 */
	public synchronized String discover(String resourceType, String mtms, long oid, String slot, String[] addresses) {
		String[] parts = mtms.split("[-*]");
		String endPointType = "PowerUnit".equals(resourceType) ? "BPA" : "FSP";
		StringJoiner accessInfo = new StringJoiner(",");
		for (String address : addresses) {
			accessInfo.add("netc://" + address + ":30000/" + endPointType);
		}
		ResourceReference system = store.createResource(resourceType, new Property("MachineType", parts[0], 1),
				new Property("Model", parts[1], 1), new Property("SerialNumber", parts[2], 1),
				new Property("OID", String.valueOf(oid), 1), new Property("PlatformManagerType", "DPSM", 1),
				new Property("Virtual", "false", 1), new Property("IPv4Address", addresses.clone(), 1));
		ResourceReference rsap = store.createResource("RemoteServiceAccessPoint", new Property("AccessType", "NETC", 1),
				new Property("AccessInfo", accessInfo.toString(), 1), new Property("AccessState", "Locked", 1));
		ResourceReference controller = store.createResource("ManagementController", new Property("MachineType", parts[0], 1),
				new Property("Model", parts[1], 1), new Property("SerialNumber", parts[2], 1),
				new Property("SlotNumber", slot, 1));
		store.relate(system, "accessedVia", rsap);
		store.relate(controller, "accessedVia", rsap);
		for (String address : addresses) {
			ResourceReference endpoint = store.createResource("IPProtocolEndpoint", new Property("IPv4Address", address, 1),
					new Property("IsManagement", Boolean.FALSE, 15));
			store.relate(controller, "hosts", endpoint);
		}
		return accessInfo.toString();
	}

	/**
	 * Deletes a managed system as the host does: the listeners whose criteria select it hear of
	 * it, then its resources are removed. Returns false for an unknown MTMS.
	 */
	public boolean delete(String mtms) throws ResourceCachingException {
		for (ResourceInstance system : systems()) {
			String systemMtms = system.getProperty("MachineType").getValue() + "-" + system.getProperty("Model").getValue()
					+ "*" + system.getProperty("SerialNumber").getValue();
			if (!systemMtms.equals(mtms)) {
				continue;
			}
			ManageableElementEvent event = new ManageableElementEvent(element(system));
			for (Map.Entry<IManageableElementListener, ResourceCollectionCriteria> entry : listeners.entrySet()) {
				if (select(entry.getValue()).stream().anyMatch(r -> r.getResourceId().equals(system.getResourceId()))) {
					entry.getKey().manageableElementDeleted(event);
				}
			}
			ResourceReference reference = system.getResourceReference();
			for (ResourceReference rsap : store.getRelatedReferences(reference, "accessedVia", "RemoteServiceAccessPoint")) {
				for (ResourceReference controller : store.getRelatedReferences(rsap, "accessedVia", "ManagementController")) {
					for (ResourceReference endpoint : store.getRelatedReferences(controller, "hosts", "IPProtocolEndpoint")) {
						store.deleteResource(endpoint);
					}
					store.deleteResource(controller);
				}
				store.deleteResource(rsap);
			}
			store.deleteResource(reference);
			return true;
		}
		return false;
	}

	private List<ResourceInstance> select(ResourceCollectionCriteria criteria) throws ResourceCachingException {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceListCriteria listCriteria : criteria.getResourceListCriteria()) {
			for (ResourceInstance resource : store.getResources(listCriteria)) {
				found.add(resource);
			}
		}
		return found;
	}

	private List<ResourceInstance> systems() {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (String type : new String[] { "Server", "PowerUnit" }) {
			try {
				found.addAll(List.of(store.getResources(new ResourceListCriteria(type, null, null))));
			} catch (ResourceCachingException e) {
				throw new IllegalStateException(e);
			}
		}
		return found;
	}

	private static IManageableElement element(ResourceInstance system) {
		if ("PowerUnit".equals(system.getResourceType())) {
			return new BPCMEP(system.getResourceReference());
		}
		return new Element(system.getResourceReference());
	}
}
