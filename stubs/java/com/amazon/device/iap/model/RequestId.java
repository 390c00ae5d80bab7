// Stand-in for the Amazon in-app purchasing request id: unique within this process.
package com.amazon.device.iap.model;

import java.util.concurrent.atomic.AtomicLong;

public final class RequestId {
    private static final AtomicLong next = new AtomicLong(1);

    private final String id;

    public RequestId() {
        id = "request-" + next.getAndIncrement();
    }

    @Override
    public String toString() {
        return id;
    }
}
