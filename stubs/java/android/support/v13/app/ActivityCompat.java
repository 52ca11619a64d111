package android.support.v13.app;

/**
 * Stand-in for support-v13's ActivityCompat (support-v13 is not served): the support-v4
 * ActivityCompat (28.0.0) does the work under this name.
 */
public class ActivityCompat extends android.support.v4.app.ActivityCompat {

    protected ActivityCompat() {
    }
}
