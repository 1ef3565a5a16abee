/*
 * Stand-in for the old support library's Fragment, which can't be had from the registry: Glide 3
 * names it in its signatures. The app uses androidx and never hands Glide one of these.
 */
package android.support.v4.app;

/**
 * Empty, unlike the support library's Fragment, which carries the fragment lifecycle.
 */
public class Fragment {
}
