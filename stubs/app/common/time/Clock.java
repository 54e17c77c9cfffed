// Stand-in of the ads SDK internals that app/measurement/internal needs: the clock AppComponent's providers share.
package app.common.time;

public final class Clock {
}
