package event;

import de.greenrobot.event.EventBus;

/**
 * Registers a subscriber with the default EventBus unless it is registered already, since
 * EventBus refuses a second registration of the same subscriber.
 */
public class EventBusRegistrar {

    public static void register(Object subscriber) {
        EventBus eventBus = EventBus.getDefault();
        if (!eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }
}
