/*
 * Delivers event objects to handler methods by reflection. register files each public,
 * single-argument onEvent method annotated with @Subscribe under its parameter type. notify
 * invokes every handler filed under the event's exact runtime class, and unregister undoes one
 * register call. Counters on each entry and per subscriber let an object be registered repeatedly
 * and stay subscribed until it is unregistered as often.
 */
package com.app.chonglangbao.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventBus {
    static EventBus defaultEvenBus = null;

    /**
     * Creates the shared bus on the first call and returns that same instance afterwards; buses
     * built with the constructor keep separate maps.
     */
    public static EventBus getDefaultEventBus() {
        if (defaultEvenBus == null) {
            defaultEvenBus = new EventBus();
        }

        return defaultEvenBus;
    }

    public static final String ON_EVENT_METHOD_NAME = "onEvent";

    /**
     * Keyed by parameter class, which notify matches exactly; a list is removed together with its
     * last entry, so no empty list stays.
     */
    private Map<Class<?>, List<SubscriberItem>> subscribersByTypes;
    /**
     * Keyed by the subscriber's equals and hashCode, and counts outstanding handler registrations;
     * for example, two handlers registered twice gives a count of 4.
     */
    private Map<Object, SubscriberStatistics> subscribers;

    private Object mLock;

    // static, abstract, bridge and synthetic methods are never treated as handlers
    private static final int MODIFIERS_IGNORE = Modifier.STATIC | Modifier.ABSTRACT | EventBus.BRIDGE | EventBus.SYNTHETIC;
    /**
     * Holds the JVM synthetic flag value, which Modifier does not expose publicly; writing
     * EventBus.SYNTHETIC lets the earlier MODIFIERS_IGNORE initializer use this constant.
     */
    private static final int SYNTHETIC = 0x1000;
    private static final int BRIDGE = 0x40;

    public EventBus() {
        subscribersByTypes = new HashMap<Class<?>, List<SubscriberItem>>();

        subscribers = new HashMap<Object, SubscriberStatistics>();

        mLock = new Object();
    }
    /**
     * A null subscriber is ignored. getDeclaredMethods sees only the runtime class itself, so
     * onEvent handlers inherited from a superclass are not registered.
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }

        Class<?> clazz = subscriber.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for(Method m : methods){
            String methodName = m.getName();

            if (methodName.equals(ON_EVENT_METHOD_NAME)) {
                int modifiers = m.getModifiers();
                if (((modifiers & Modifier.PUBLIC) == 0) || ((modifiers & MODIFIERS_IGNORE) != 0)) {
                    continue;
                }

                Class<?>[] parameters = m.getParameterTypes();
                if (parameters == null || parameters.length != 1) {
                    continue;
                }

                Subscribe annotation = m.getAnnotation(Subscribe.class);
                if (annotation == null) {
                    continue;
                }
                Class<?> eventType = m.getParameterTypes()[0];

                synchronized(mLock) {
                    List<SubscriberItem> subitems = subscribersByTypes.get(eventType);
                    if (subitems == null) {
                        subitems = new ArrayList<SubscriberItem>();
                        subscribersByTypes.put(eventType, subitems);
                    }

                    SubscriberItem item = null;
                    for (SubscriberItem _item : subitems) {
                        // The subscriber is matched by identity, so registering the same object
                        // twice reuses its entry with count 2, and notify still calls it once per
                        // event.
                        if (_item.subscriber == subscriber && _item.method.equals(m)) {
                            item = _item;
                            break;
                        }
                    }

                    if (item == null) {
                        item = new SubscriberItem();
                        item.method = m;
                        item.subscriber = subscriber;

                        subitems.add(item);
                    }
                    item.count++;

                    SubscriberStatistics statistics = subscribers.get(subscriber);
                    if (statistics == null) {
                        statistics = new SubscriberStatistics();
                        subscribers.put(subscriber, statistics);
                    }
                    statistics.count++;
                }
            }
        }
    }

    /**
     * Each matching entry and the subscriber total drop by one, so after two registers a single
     * unregister leaves the handler active.
     */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }

        // This lookup uses equals; an object that was never registered returns here without its
        // methods being scanned.
        if (subscribers.get(subscriber) == null) { //not contained in subscribers.
            return;
        }

        Class<?> clazz = subscriber.getClass();
        Method[] methods = clazz.getDeclaredMethods();
        for(Method m : methods){
            String methodName = m.getName();

            if (methodName.equals(ON_EVENT_METHOD_NAME)) {
                int modifiers = m.getModifiers();
                if (((modifiers & Modifier.PUBLIC) == 0) || ((modifiers & MODIFIERS_IGNORE) != 0)) {
                    continue;
                }

                Class<?>[] parameters = m.getParameterTypes();
                if (parameters == null || parameters.length != 1) {
                    continue;
                }

                Subscribe annotation = m.getAnnotation(Subscribe.class);
                if (annotation == null) {
                    continue;
                }
                Class<?> eventType = m.getParameterTypes()[0];

                synchronized(mLock) {
                    List<SubscriberItem> subitems = subscribersByTypes.get(eventType);

                    SubscriberStatistics statistics = subscribers.get(subscriber);

                    Iterator<SubscriberItem> iterator = subitems.iterator();
                    while (iterator.hasNext()) {
                        SubscriberItem _item = iterator.next();
                        if (_item.subscriber == subscriber && _item.method.equals(m)) {
                            _item.count--;
                            statistics.count--;

                            if (_item.count == 0) {
                                iterator.remove();

                                if (subitems.size() == 0) {
                                    subscribersByTypes.remove(eventType);
                                }
                            }

                            if (statistics.count == 0) {
                                subscribers.remove(subscriber);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A handler declared for a supertype or interface of the event is not called. Handlers run on
     * the calling thread, in the order their entries were first added, while the lock holds off
     * other threads' register, unregister and notify.
     */
    public void notify(Object event) {
        if (event != null) {
            Class<?> clazz = event.getClass();

            synchronized(mLock) {
                List<SubscriberItem> subitems = subscribersByTypes.get(clazz);
                if (subitems != null) {
                    for (SubscriberItem item : subitems) {
                        try {
                            // Handler exceptions arrive wrapped in InvocationTargetException and
                            // are discarded, so the later handlers still run.
                            item.method.invoke(item.subscriber, event);
                        } catch (IllegalAccessException e) {
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds one handler to one subscriber; count is the number of register calls for that pair not
     * yet undone.
     */
    static class SubscriberItem {
        Method  method;
        Object subscriber;
        int     count;
    }

    static class SubscriberStatistics {
        int    count;
    }

}
