/*
 * Subject side of a simple observer pattern that broadcasts any Object message to registered
 * observers.
 */
package com.zenlavik.fgw.message;

public interface Observable {
    // 添加观察者
    void addObserver(Observer observer);
    // 移除观察者
    void removeObserver(Observer observer);
    // 告诉观察者
    void notifyObservers(Object msg);
}
