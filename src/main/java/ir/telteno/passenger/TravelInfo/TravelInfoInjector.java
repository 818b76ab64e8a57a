/*
 * Contract for filling a TravelInfoFragment's injected fields; TravelInfoComponent implements it.
 */
package ir.telteno.passenger.TravelInfo;

public interface TravelInfoInjector {
    void inject (TravelInfoFragment tripinfoFragment);
}
