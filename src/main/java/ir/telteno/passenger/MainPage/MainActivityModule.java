/*
 * Holds one MainActivity, fixed at construction, and returns it whenever it is asked.
 */
package ir.telteno.passenger.MainPage;

public class MainActivityModule {

    private final MainActivity activity;

    public MainActivityModule(MainActivity activity) {
        this.activity = activity;
    }

    public MainActivity getActivity() {
        return activity;
    }
}
