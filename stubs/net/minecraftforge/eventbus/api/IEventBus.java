// Stand-in for Forge's IEventBus: handlers registered from a class (static methods) or an object
// (instance methods) by their @SubscribeEvent parameter type; post calls each one that fits.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class IEventBus {
	private final List<Object[]> listeners = new ArrayList<>();

	public void register(Object target) {
		boolean isClass = target instanceof Class<?>;
		Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
		for (Method m : clazz.getDeclaredMethods()) {
			if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass)
				continue;
			if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
				throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
			m.setAccessible(true);
			listeners.add(new Object[] { m, isClass ? null : target });
		}
	}

	/** Calls every handler whose event type fits; true when the event ends canceled. */
	public boolean post(Event event) {
		for (Object[] listener : new ArrayList<>(listeners)) {
			Method m = (Method) listener[0];
			if (!m.getParameterTypes()[0].isInstance(event))
				continue;
			try {
				m.invoke(listener[1], event);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Handler " + m + " failed", e.getCause() != null ? e.getCause() : e);
			}
		}
		return event.isCanceled();
	}
}
