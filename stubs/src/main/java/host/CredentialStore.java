// Host stand-in: the credential store behind the client service and the credential-mapping service.
package host;

import com.ibm.usmi.client.services.IUsmiClientService;
import com.ibm.usmi.server.security.cts.services.ICTS;
import com.ibm.usmi.server.security.cts.services.ICredential;
import com.ibm.usmi.server.security.cts.services.IIdentity;
import com.ibm.usmi.server.security.cts.services.IMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One store of credentials keyed by target (the access info): each maps the operation context to
 * a user and credential on the target.
 */
public class CredentialStore {

	private final Map<String, List<Mapping>> mappings = new ConcurrentHashMap<String, List<Mapping>>();

	/**
	 * Adds and removes credentials.
	 */
	public final IUsmiClientService clientService = new IUsmiClientService() {

		@Override
		public void addCredential(String target, String operationContext, String userId, ICredential credential) {
			List<Mapping> stored = mappings.computeIfAbsent(target, key -> new CopyOnWriteArrayList<Mapping>());
			stored.removeIf(mapping -> mapping.source.user.equals(operationContext) && mapping.target.user.equals(userId));
			stored.add(new Mapping(new Identity(operationContext, null), new Identity(userId, credential)));
		}

		@Override
		public void removeAllCredentials(String target, String operationContext) {
			List<Mapping> stored = mappings.get(target);
			if (stored != null) {
				stored.removeIf(mapping -> mapping.source.user.equals(operationContext));
			}
		}
	};

	/**
	 * Reads the mappings of a target.
	 */
	public final ICTS cts = target -> new ArrayList<IMapping>(mappings.getOrDefault(target, List.of()));

	private static final class Identity implements IIdentity {
		final String user;
		final ICredential credential;

		Identity(String user, ICredential credential) {
			this.user = user;
			this.credential = credential;
		}

		@Override
		public String getUserPrincipal() {
			return user;
		}

		@Override
		public ICredential getCredential() {
			return credential;
		}
	}

	private static final class Mapping implements IMapping {
		final Identity source;
		final Identity target;

		Mapping(Identity source, Identity target) {
			this.source = source;
			this.target = target;
		}

		@Override
		public IIdentity getSourceUserIdentity() {
			return source;
		}

		@Override
		public IIdentity getTargetUserIdentity() {
			return target;
		}
	}
}
