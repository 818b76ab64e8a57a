/*
 * Keeps the DrawerActivity given at construction and returns it as the activity that the drawer
 * component injects.
 */
package ir.telteno.passenger.Drawer;

public class DrawerModule {

    private final DrawerActivity activity;

    public DrawerModule(DrawerActivity activity) {
        this.activity = activity;
    }

    public DrawerActivity provideActivity(){
        return activity;
    }

}
