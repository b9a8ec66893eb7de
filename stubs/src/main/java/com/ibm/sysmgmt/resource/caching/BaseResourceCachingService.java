// Stand-in for the host's resource store: resources, named relationships and the query language
// the plug-in writes (=, LIKE with %, is-null, AND, OR, parentheses, '' inside quotes).
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The one resource store, also registered as the ResourceCachingService. Instances handed out are
 * copies; a change is kept through changeResource.
 */
public class BaseResourceCachingService implements ResourceCachingService {

	private static final BaseResourceCachingService instance = new BaseResourceCachingService();

	private final Map<String, ResourceInstance> resources = new LinkedHashMap<String, ResourceInstance>();
	private final List<String[]> relationships = new ArrayList<String[]>();
	private int lastId = 0;

	/**
	 * Returns the one store.
	 */
	public static BaseResourceCachingService getInstance() {
		return instance;
	}

	/**
	 * Stores a new resource with the given properties and returns its reference.
	 */
	public synchronized ResourceReference createResource(String resourceType, Property... properties) {
		ResourceReference reference = new ResourceReference(resourceType, String.valueOf(++lastId));
		ResourceInstance resource = new ResourceInstance(reference);
		for (Property property : properties) {
			try {
				resource.setProperty(property);
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
		resources.put(reference.getResourceId(), resource);
		return reference;
	}

	/**
	 * Relates the source to the target by the named relationship.
	 */
	public synchronized void relate(ResourceReference source, String relationship, ResourceReference target) {
		relationships.add(new String[] { source.getResourceId(), relationship, target.getResourceId() });
	}

	/**
	 * Removes a resource and its relationships.
	 */
	public synchronized void deleteResource(ResourceReference reference) {
		resources.remove(reference.getResourceId());
		relationships.removeIf(rel -> rel[0].equals(reference.getResourceId()) || rel[2].equals(reference.getResourceId()));
	}

	@Override
	public synchronized ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceInstance resource : resources.values()) {
			for (ResourceFilter filter : criteria.getResourceFilters()) {
				if (matches(filter, resource)) {
					found.add(resource.copy());
					break;
				}
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	@Override
	public ResourceReference[] getResourceReferences(ResourceListCriteria criteria) throws ResourceCachingException {
		return Arrays.stream(getResources(criteria)).map(ResourceInstance::getResourceReference)
				.toArray(ResourceReference[]::new);
	}

	@Override
	public synchronized ResourceInstance getResource(ResourceReference reference) throws ResourceCachingException {
		ResourceInstance resource = resources.get(reference.getResourceId());
		if (resource == null) {
			throw new ResourceCachingException("No resource " + reference);
		}
		return resource.copy();
	}

	@Override
	public ResourceReference[] getRelatedReferences(ResourceReference reference, String relationship, String targetType)
			throws ResourceCachingException {
		return Arrays.stream(getRelatedResources(reference, relationship, targetType))
				.map(ResourceInstance::getResourceReference).toArray(ResourceReference[]::new);
	}

	@Override
	public synchronized ResourceInstance[] getRelatedResources(ResourceReference reference, String relationship,
			String targetType) throws ResourceCachingException {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceInstance related : related(reference.getResourceId(), relationship)) {
			if (targetType == null || targetType.equals(related.getResourceType())) {
				found.add(related.copy());
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	@Override
	public synchronized void changeResource(ResourceInstance resource) throws ResourceCachingException {
		if (!resources.containsKey(resource.getResourceId())) {
			throw new ResourceCachingException("No resource " + resource.getResourceReference());
		}
		resources.put(resource.getResourceId(), resource.copy());
	}

	@Override
	public synchronized void changeResources(ResourceInstance[] changed) throws ResourceCachingException {
		for (ResourceInstance resource : changed) {
			changeResource(resource);
		}
	}

	/**
	 * The resources related to the id by the relationship, followed from either end.
	 */
	private List<ResourceInstance> related(String id, String relationship) {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (String[] rel : relationships) {
			if (rel[1].equals(relationship) && (rel[0].equals(id) || rel[2].equals(id))) {
				ResourceInstance other = resources.get(rel[0].equals(id) ? rel[2] : rel[0]);
				if (other != null && !found.contains(other)) {
					found.add(other);
				}
			}
		}
		return found;
	}

	private boolean matches(ResourceFilter filter, ResourceInstance resource) {
		if (filter.getResourceType() != null && !filter.getResourceType().equals(resource.getResourceType())) {
			return false;
		}
		if (filter.getQueryString() != null && !new QueryParser(filter.getQueryString()).parse().test(resource)) {
			return false;
		}
		for (RelationshipFilterClause clause : filter.getRelationshipFilterClauses()) {
			boolean any = clause.getRelationshipFilters().isEmpty();
			for (RelationshipFilter relFilter : clause.getRelationshipFilters()) {
				for (ResourceInstance other : related(resource.getResourceId(), relFilter.getRelationshipName())) {
					any |= relFilter.getTargetResourceFilter() == null || matches(relFilter.getTargetResourceFilter(), other);
				}
			}
			if (!any) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses a query into a test of a resource: or-expression of and-expressions of terms
	 * {@code Name = 'v'}, {@code Name LIKE 'v%'}, {@code Name is-null} and parentheses.
	 */
	static final class QueryParser {

		private final List<String> tokens = new ArrayList<String>();
		private int next = 0;

		QueryParser(String query) {
			int i = 0;
			while (i < query.length()) {
				char c = query.charAt(i);
				if (Character.isWhitespace(c)) {
					i++;
				} else if (c == '(' || c == ')' || c == '=') {
					tokens.add(String.valueOf(c));
					i++;
				} else if (c == '\'') {
					StringBuilder literal = new StringBuilder("'");
					i++;
					while (i < query.length()) {
						if (query.charAt(i) == '\'') {
							if (i + 1 < query.length() && query.charAt(i + 1) == '\'') {
								literal.append('\'');
								i += 2;
								continue;
							}
							i++;
							break;
						}
						literal.append(query.charAt(i++));
					}
					tokens.add(literal.toString());
				} else {
					int start = i;
					while (i < query.length() && "()='".indexOf(query.charAt(i)) < 0 && !Character.isWhitespace(query.charAt(i))) {
						i++;
					}
					tokens.add(query.substring(start, i));
				}
			}
		}

		Predicate<ResourceInstance> parse() {
			Predicate<ResourceInstance> result = orExpression();
			if (next != tokens.size()) {
				throw new IllegalArgumentException("Unexpected " + tokens.get(next));
			}
			return result;
		}

		private Predicate<ResourceInstance> orExpression() {
			Predicate<ResourceInstance> result = andExpression();
			while (next < tokens.size() && "OR".equalsIgnoreCase(tokens.get(next))) {
				next++;
				result = result.or(andExpression());
			}
			return result;
		}

		private Predicate<ResourceInstance> andExpression() {
			Predicate<ResourceInstance> result = term();
			while (next < tokens.size() && "AND".equalsIgnoreCase(tokens.get(next))) {
				next++;
				result = result.and(term());
			}
			return result;
		}

		private Predicate<ResourceInstance> term() {
			String name = take();
			if ("(".equals(name)) {
				Predicate<ResourceInstance> inner = orExpression();
				if (!")".equals(take())) {
					throw new IllegalArgumentException("Missing )");
				}
				return inner;
			}
			String operator = take();
			if ("is-null".equalsIgnoreCase(operator)) {
				return resource -> values(resource, name).isEmpty();
			}
			String literal = take();
			if (!literal.startsWith("'")) {
				throw new IllegalArgumentException("Expected a quoted value, not " + literal);
			}
			String value = literal.substring(1);
			if ("=".equals(operator)) {
				return resource -> values(resource, name).contains(value);
			}
			if ("LIKE".equalsIgnoreCase(operator)) {
				StringBuilder regex = new StringBuilder();
				for (char c : value.toCharArray()) {
					regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
				}
				Pattern pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
				return resource -> values(resource, name).stream().anyMatch(v -> pattern.matcher(v).matches());
			}
			throw new IllegalArgumentException("Unknown operator " + operator);
		}

		private String take() {
			if (next >= tokens.size()) {
				throw new IllegalArgumentException("Query ends too early");
			}
			return tokens.get(next++);
		}

		/**
		 * The property's value as text; each element of an array value.
		 */
		private static List<String> values(ResourceInstance resource, String name) {
			List<String> values = new ArrayList<String>();
			Property property = resource.getProperty(name);
			Object value = property == null ? null : property.getValueObject();
			if (value instanceof Object[]) {
				for (Object element : (Object[]) value) {
					values.add(String.valueOf(element));
				}
			} else if (value != null) {
				values.add(String.valueOf(value));
			}
			return values;
		}
	}
}
