// Stand-in of the ads SDK internals that app/measurement/internal needs: string joining with a size hint.
package app.text;

public final class StringFormatter {
    private StringFormatter() {
    }

    public static String concat(int sizeHint, String a, int b, String c, int d) {
        return new StringBuilder(sizeHint).append(a).append(b).append(c).append(d).toString();
    }
}
