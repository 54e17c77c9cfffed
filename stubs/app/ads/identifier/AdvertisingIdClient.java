// Stand-in of the ads SDK internals that app/measurement/internal needs: the advertising id client AppComponent provides.
package app.ads.identifier;

public final class AdvertisingIdClient {
}
