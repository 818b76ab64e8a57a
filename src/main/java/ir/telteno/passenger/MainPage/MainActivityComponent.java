/*
 * Declares the single call that fills a MainActivity's dependencies.
 */
package ir.telteno.passenger.MainPage;

public interface MainActivityComponent {

  void inject(MainActivity mainActivity);

}
