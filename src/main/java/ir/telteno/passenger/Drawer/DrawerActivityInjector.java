/*
 * Sets the two package-visible fields of DrawerActivity that DaggerDrawerComponent fills. Each
 * method simply assigns the value it is given.
 */
package ir.telteno.passenger.Drawer;

import ir.telteno.passenger.storage.AppPreferences;

/**
 * This class injects dependencies into the specified {@link DrawerActivity}.
 */
public final class DrawerActivityInjector {
  public static void injectUserData(DrawerActivity instance, AppPreferences userData) {
    instance.userData = userData;
  }

  public static void injectPaymentPresenter(DrawerActivity instance,
      PaymentPresenter paymentPresenter) {
    instance.paymentPresenter = paymentPresenter;
  }
}
