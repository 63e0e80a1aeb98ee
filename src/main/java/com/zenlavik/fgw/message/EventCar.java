/*
 * Synchronous in-process bus: post hands the message to every registered observer on the caller's
 * thread, in registration order, before it returns.
 */
package com.zenlavik.fgw.message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息总线: 把消息发给所有注册的观察者
 */
public class EventCar implements Observable {

    private static final EventCar defaultInstance = new EventCar();

    /**
     * Copy-on-write, so an observer may register or unregister during a post without breaking the
     * loop; that post still reaches the list as it stood when the post began.
     */
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public static EventCar getDefault() {
        return defaultInstance;
    }

    public void register(Observer observer) {
        addObserver(observer);
    }

    public void unregister(Observer observer) {
        removeObserver(observer);
    }

    public void post(Object msg) {
        notifyObservers(msg);
    }

    @Override
    public void addObserver(Observer observer) {
        observers.addIfAbsent(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObservers(Object msg) {
        for (Observer observer : observers) {
            observer.update(msg);
        }
    }
}
