/*
 * Declares the single entry point that fills a SharePromotionFragment's dependencies.
 */
package ir.telteno.passenger.payment.SharePromotion;

public interface SharePromotionInjector {

    void inject(SharePromotionFragment fragment);



}
