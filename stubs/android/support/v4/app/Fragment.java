/*
 * Stand-in for the support library's Fragment, which is served only as an AAR: it hands everything
 * on to the framework's android.app.Fragment, so a plain Activity hosts it.
 */
package android.support.v4.app;

/**
 * Unlike this stub, the support library's Fragment does not extend android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {
}
