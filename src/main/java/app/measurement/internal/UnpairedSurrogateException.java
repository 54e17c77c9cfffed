package app.measurement.internal;

import app.text.StringFormatter;

/**
 * Message reports the offending index out of the text's length.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        super(StringFormatter.concat(54, "Unpaired surrogate at index ", index, " of ", length));
    }
}
