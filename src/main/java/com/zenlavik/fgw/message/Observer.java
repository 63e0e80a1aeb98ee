/*
 * Receiver side of the pattern: update gets whatever message object the subject broadcasts.
 */
package com.zenlavik.fgw.message;

public interface Observer {
    // msg 变量根据自己的实际需求传入
    void update(Object msg);
}
