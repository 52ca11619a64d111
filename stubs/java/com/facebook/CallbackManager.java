package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's callback manager: the activity forwards its results here, and
 * each goes to the handler that the stand-in LoginManager registered for its request code.
 */
public class CallbackManager {

    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> handlers = new HashMap<>();

    /** Used by the stand-in LoginManager. */
    public void register(int requestCode, ResultHandler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = handlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
