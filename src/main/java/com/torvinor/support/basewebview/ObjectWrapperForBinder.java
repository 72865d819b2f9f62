package com.torvinor.support.basewebview;

import android.os.Binder;

/**
 * Carries an object inside an Intent's extras (Bundle.putBinder) to an activity of the same
 * process: the receiver reads it back with getData().
 */
public class ObjectWrapperForBinder extends Binder {

    private final Object data;

    public ObjectWrapperForBinder(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
