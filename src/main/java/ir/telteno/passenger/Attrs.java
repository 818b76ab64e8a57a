package ir.telteno.passenger;

/**
 * The attribute arrays the custom views read, pointing at the generated ones.
 */
public final class Attrs {
    public static final class Styleable {
        /** [0] btvIcon (drawable reference), [1] btvIsBold (boolean). */
        public static final int[] BoldTextView = R.styleable.BoldTextView;
    }
}
