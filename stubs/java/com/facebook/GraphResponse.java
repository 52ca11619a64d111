package com.facebook;

/**
 * Stand-in for the Facebook SDK's graph response: handed to the callback beside the answer
 * object; the app reads nothing from it.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
