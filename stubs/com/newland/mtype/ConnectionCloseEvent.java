/* Stand-in for the Newland ME11 SDK's ConnectionCloseEvent: tells whether the reader's connection closed normally or failed. */
package com.newland.mtype;

public class ConnectionCloseEvent {
    private final boolean success;

    public ConnectionCloseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailed() {
        return !success;
    }
}
