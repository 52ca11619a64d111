package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/**
 * Stand-in for the PersistentCookieJar library's cookie jar type (not served): an OkHttp 3
 * CookieJar; the app calls none of the clearing methods, so none are declared.
 */
public interface ClearableCookieJar extends CookieJar {
}
