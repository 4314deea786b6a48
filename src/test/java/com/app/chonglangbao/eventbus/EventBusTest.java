/*
 * Checks the dispatch rules of the shared default EventBus. Only @Subscribe methods receive
 * events, and only when the event's class matches their parameter type. An object registered twice
 * is called once per event. It keeps receiving until it has been unregistered as many times as it
 * was registered.
 */
package com.app.chonglangbao.eventbus;

import static org.junit.Assert.assertEquals;

import com.app.chonglangbao.model.UserInfoUpdateEvent;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {

    public static class Subscriber {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void onEvent(UserInfoUpdateEvent event) {
            got.add(event);
        }

        public void onEvent(String notAnnotated) {
            got.add(notAnnotated);
        }
    }

    @Test
    public void handlersGetTheirExactEventTypeUntilUnregisteredAsOftenAsRegistered() {
        EventBus bus = EventBus.getDefaultEventBus();
        Subscriber s = new Subscriber();
        bus.register(s);
        bus.register(s);
        UserInfoUpdateEvent nickname = new UserInfoUpdateEvent(UserInfoUpdateEvent.USER_NICKNAME);
        bus.notify(nickname);
        bus.notify("text");
        // Neither of these reaches a handler: the String overload lacks @Subscribe, and a plain
        // Object matches no parameter.
        bus.notify(new Object());
        assertEquals(1, s.got.size()); // once, though registered twice
        assertEquals(nickname, s.got.get(0));
        bus.unregister(s);
        bus.notify(nickname);
        assertEquals(2, s.got.size());
        bus.unregister(s);
        bus.notify(nickname);
        assertEquals(2, s.got.size());
    }
}
