// Host stand-in: a live manageable-element view over a Server or PowerUnit resource of the store.
package host;

import com.ibm.sysmgmt.resource.caching.BaseResourceCachingService;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.services.manageableelement.IManageableElement;

import java.util.Locale;

/**
 * Reads and writes the properties of its resource in the store.
 */
public class Element implements IManageableElement {

	/**
	 * The store the element lives in.
	 */
	protected final BaseResourceCachingService store = BaseResourceCachingService.getInstance();

	/**
	 * The element's resource.
	 */
	protected final ResourceReference reference;

	/**
	 * Creates the view of a resource.
	 */
	public Element(ResourceReference reference) {
		this.reference = reference;
	}

	@Override
	public Property getProperty(String name, Locale locale) {
		try {
			return store.getResource(reference).getProperty(name);
		} catch (ResourceCachingException e) {
			return null;
		}
	}

	@Override
	public void setProperty(Property property) throws ResourceCollectionException {
		try {
			ResourceInstance resource = store.getResource(reference);
			resource.setProperty(property);
			store.changeResource(resource);
		} catch (ResourceCachingException e) {
			throw new ResourceCollectionException(e.getMessage());
		}
	}

	@Override
	public String getResourceType() {
		return reference.getResourceType();
	}
}
