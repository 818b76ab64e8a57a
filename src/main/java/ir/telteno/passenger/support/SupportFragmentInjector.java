/*
 * Contract for filling a SupportFragment's injected fields.
 */
package ir.telteno.passenger.support;

public interface SupportFragmentInjector {
   void inject(SupportFragment target);
}
