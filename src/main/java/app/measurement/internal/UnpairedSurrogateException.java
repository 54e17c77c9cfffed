package app.measurement.internal;

import app.text.StringFormatter;

/**
 * Message reports the offending index i out of length i2.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int i, int i2) {
        super(StringFormatter.concat(54, "Unpaired surrogate at index ", i, " of ", i2));
    }
}
