/*
 * Runs the wallet and payment web calls for DrawerActivity. Each method builds a form map with the
 * stored customer id and token and calls ApiService on an io thread. It handles the reply on the
 * main thread and keeps the subscription in one CompositeDisposable under a request name. Wallet
 * reads and payment verification report to the activity. The first payment request reports to the
 * PaymentAmountDialog passed in.
 */
package ir.telteno.passenger.Drawer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.payment.PaymentAmountDialog;
import ir.telteno.passenger.response.PaymentResponse;
import ir.telteno.passenger.response.WalletResponse;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DisposableObserver;

import java.util.HashMap;
import java.util.Map;

public class PaymentPresenter {

    DrawerActivity activity;
    public ApiService api;
    AppPreferences user;

    /**
     * Holds the running requests under names such as "wallet_request" and
     * "customer_paymentverification".
     */
    CompositeDisposable subscriptions = new CompositeDisposable();

    PaymentPresenter(DrawerActivity activity,ApiService api,AppPreferences user){
        this.activity = activity;
        this.api = api;
        this.user = user;
    }


    public void fetchWalletBalance(){
        Map<String, String> data = new HashMap<>();

        data.put("customer_id",user.getId());
        data.put("token",user.getToken());

        // subscribeOn moves the call to an io thread, and observeOn delivers callbacks on the main
        // thread, so the handlers can touch the activity's UI.
        subscriptions.add("wallet_request",api.getWallet(data).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<WalletResponse>() {
            @Override
            public void onNext(WalletResponse value) {
                handleWalletResponse(value);
            }

            // A failed request leaves the stored balance as it was.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            private void handleWalletResponse(WalletResponse walletResponse){

                // A reply with result false is ignored. Otherwise "money" in walletData is read
                // with getAsInt, so a reply carrying money 5000 stores 5000.
                if (walletResponse.result){
                    activity.setWalletBalance(walletResponse.walletData.get("money").getAsInt());
                }
            }


        }));
    }

    public void requestFirstPayment(final PaymentAmountDialog dialog, int money){
        Map<String,String> requestData = new HashMap<>();
        requestData.put("customer_id",user.getId());
        requestData.put("token",user.getToken());
        // The amount is sent as decimal text, and the description is the same text. For example,
        // money 20000 sends "20000" for both.
        requestData.put("amount",""+money);
        requestData.put("description",""+money);

        subscriptions.add("first_payment_request",api.firstPaymentRequest(requestData).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new DisposableObserver<PaymentResponse>() {
            @Override
            public void onNext(PaymentResponse value) {
                handleFirstPaymentResponse(value);
            }

            // A network or parse failure shows as a connection error on the dialog. A reply with
            // result false shows the separate gateway error below.
            @Override
            public void onError(Throwable e) {
                dialog.showConnectionError();
            }

            @Override
            public void onComplete() {

            }

            private void handleFirstPaymentResponse(PaymentResponse response){
                if (response.result){
                    // On success, the dialog gets the payment result and the transaction id from
                    // the reply.
                    dialog.openPaymentLink(response.paymentResult,response.transactionId);
                }else {
                    dialog.showBankGatewayError();
                }
            }
        }));
    }


    public void verifyPayment(String id){
        Map<String,String> data = new HashMap<>();

        data.put("customer_id",user.getId());
        data.put("token",user.getToken());
        // The id passed in, which onResume takes from pendingTransactionId.
        data.put("transaction_id",id);



        subscriptions.add("customer_paymentverification",api.verifyPayment(data).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<WalletResponse>() {
                    @Override
                    public void onNext(WalletResponse value) {
                        handleVerificationResponse(value);
                    }

                    // Success, rejection and network error each call a different activity method,
                    // and each of those dismisses the loading dialog shown in onResume.
                    @Override
                    public void onError(Throwable e) {
                        activity.onPaymentError();
                    }

                    @Override
                    public void onComplete() {

                    }

                    private void handleVerificationResponse(WalletResponse walletResponse){
                        if (walletResponse.result){
                            // Only success carries a balance. It goes to onPaymentSuccess, which
                            // stores it and clears the pending id.
                            activity.onPaymentSuccess(walletResponse.walletData.get("money").getAsInt());
                        }
                        else{
                            activity.onPaymentRejected();
                        }
                    }
                }));
    }
}
