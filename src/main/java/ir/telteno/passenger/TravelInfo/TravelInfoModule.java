/*
 * Holds the fragment passed at construction and returns it from getFragment for
 * ProvideFragmentFactory.
 */
package ir.telteno.passenger.TravelInfo;

public class TravelInfoModule {

    private final TravelInfoFragment fragment;

    public TravelInfoModule(TravelInfoFragment fragment) {

        this.fragment = fragment;
    }

    public TravelInfoFragment getFragment() {

        return fragment;
    }
}
