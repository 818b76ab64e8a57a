/*
 * Injection entry point that DrawerActivity calls to receive userData and its presenter.
 */
package ir.telteno.passenger.Drawer;

public interface DrawerComponent {

    void inject(DrawerActivity activity);

}
