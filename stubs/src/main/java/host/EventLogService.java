// Host stand-in: the event log, which keeps and prints each queued entry.
package host;

import com.ibm.usmi.services.events.IEvent;
import com.ibm.usmi.services.events.IEventRouterService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the queued entries in order.
 */
public class EventLogService implements IEventRouterService {

	private final List<IEvent> events = new CopyOnWriteArrayList<IEvent>();

	@Override
	public void queueEvent(IEvent event) {
		events.add(event);
		System.out.println("event " + describe(event));
	}

	/**
	 * Returns the queued entries, one line each.
	 */
	public List<String> getEvents() {
		return events.stream().map(EventLogService::describe).toList();
	}

	private static String describe(IEvent event) {
		return event.getComponentType() + " " + event.getObjectId() + ": " + event.getText() + " ["
				+ event.getConditionType() + ": " + event.getConditionValue() + "]";
	}
}
