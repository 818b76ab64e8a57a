/*
 * Keeps a reference to the fragment it is given and declares nothing else.
 */
package ir.telteno.passenger.travrellist;

public class TravelListBinder {

    private final TravelListFragment fragment;

    public TravelListBinder(TravelListFragment fragment) {
        this.fragment = fragment;
    }

}
