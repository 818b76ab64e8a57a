/*
 * Single injection entry point, implemented by LoginComponent for LoginFragment.
 */
package ir.telteno.passenger.register.LoginFragment;

public interface LoginFragmentInjector {
  void inject(LoginFragment fragment);
}
