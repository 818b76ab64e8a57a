/*
 * Holds the fragment given at construction and returns it as a dependency.
 */
package ir.telteno.passenger.support;

public class SupportFragmentModule {

    private final SupportFragment fragment;

    public SupportFragmentModule(final SupportFragment fragment) {
        this.fragment = fragment;
    }
    public SupportFragment provideFragment() {
        return fragment;
    }
}
