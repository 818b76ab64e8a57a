/*
 * Injection contract with one method that fills TravelListFragment's dependencies.
 */
package ir.telteno.passenger.travrellist;

public interface TravelListComponent {

    void inject(TravelListFragment travelListFragment);
}
