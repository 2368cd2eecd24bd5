package com.melrelor.activities.bus;

/**
 * An event on the Otto bus: an id that says what happened (see WebViewActivity and the services)
 * and the payload that goes with it, or null.
 */
public class DataMessage {

    private int id;
    private Object data;

    public DataMessage(int id, Object data) {
        this.id = id;
        this.data = data;
    }

    public int getId() {
        return id;
    }

    public Object getData() {
        return data;
    }
}
