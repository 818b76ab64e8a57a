/*
 * Injection entry point that fills an AboutUsFragment's injected fields.
 */
package ir.telteno.passenger.about;

public interface AboutUsFragmentComponent {
    void inject(AboutUsFragment aboutUsFragment);
}
