/*
 * Wraps three profile requests on the injected ApiService: fetching the profile, updating it, and
 * uploading a new avatar. Each method builds its request parameters and subscribes with the
 * network work on the io scheduler and the results on the main thread. getUserInfo and
 * updateUserInfo report back only through the caller's ApiCallback. uploadPhoto instead drives the
 * DialogManager and shows the application's messages. On success it also saves the returned avatar
 * path in AppPreferences and loads that image into the given ImageView with Picasso.
 */
package ir.telteno.passenger.setting.EditInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ir.telteno.passenger.Drawer.DrawerActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.api.ApiService;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.response.TripResponses;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BitmapEncoder;
import ir.telteno.passenger.utils.CompositeDisposable;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.Disposable;
import ir.telteno.passenger.utils.DisposableObserver;
import ir.telteno.passenger.utils.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter for the edit-profile screen. Each request is added to the shared requestManager under a
 * fixed key.
 */
public class EditInfoPresenter {

    /**
     * Only updateUserInfo reads this, to resolve the err_server string resource.
     */
    EditInfoFragment fragment;
    public ApiService apiService;
    AppPreferences userSession;
    LoadingDialog progressDialog;
    /**
     * Taken from the application instance when the presenter is constructed, so the disposables
     * registered below sit in a container that outlives this presenter.
     */
    CompositeDisposable requestManager = teltenoApplication.getInstance().getCompositeDisposable();
    /**
     * createDialog must run before show or hide; uploadPhoto does that first, and every outcome
     * path of the upload hides the dialog again.
     */
    DialogManager loadingDialog = new DialogManager();

    EditInfoPresenter(EditInfoFragment fragment, ApiService apiService, AppPreferences userSession) {
        this.fragment = fragment;
        this.apiService = apiService;
        this.userSession = userSession;
    }


    /**
     * Fetches the profile using the stored customer id and token. A response with a null result
     * is reported through onFailure.
     */
    public void getUserInfo( final ApiCallback callback) {
        // The request body holds the session's customer id and token; getUserInfo sends nothing
        // else.
        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("customer_id", userSession.getId());
        jsonParams.put("token", userSession.getToken());

        // The network call runs on the io scheduler, and onNext and onError arrive on the main
        // thread, so the callback may touch views directly.
        Disposable disposable = apiService.getUserInfo(jsonParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {

                    @Override
                    public void onNext(TripResponses.ResultDataHolder teltenoResultDataHolder) {
                        // A null result takes the same fixed message as onError below, so a caller
                        // cannot tell an empty reply from a connection failure.
                        if (teltenoResultDataHolder.getResult() != null) {
                            callback.onSuccess(teltenoResultDataHolder.getResult());
                        } else {
                            callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید" );
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        requestManager.add("get_user_info", disposable);

    }
    /**
     * The params map is sent unchanged, so the caller must include any id and token the server
     * needs; success is signalled by onSuccess with no arguments.
     */
    public void updateUserInfo(Map<String, String> params, final ApiCallback callback) {

        Disposable disposable = apiService.changeUserInfo(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<TripResponses.ResultHolder>() {

                    @Override
                    public void onNext(TripResponses.ResultHolder resultHolder) {
                        // A false result is reported with the err_server string, which keeps it
                        // apart from connection failures handled in onError().
                        if (resultHolder.getResult()) {
                            callback.onSuccess();
                        } else {
                            // Resolving the string goes through the fragment's resources, so the
                            // fragment must still be attached when the reply arrives.
                            callback.onFailure(fragment.getResources().getString(R.string.err_server));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure("خطا در برقراری اتصال.لطفا مجددا تلاش فرمایید" );
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        requestManager.add("change_user_info", disposable);

    }
    /**
     * Shows a loading dialog and sends the bitmap as a Base64 "image" field with the session id
     * and token. On success it stores the returned avatar path and displays the image from the
     * server.
     */
    public void uploadPhoto(final Picasso picasso, final ImageView imageView, Bitmap bitmap, final DrawerActivity activity) {

        progressDialog = loadingDialog.createDialog(activity, 1,true);

        Map<String, String> jsonParams = new HashMap();
        jsonParams.put("customer_id", userSession.getId());
        jsonParams.put("token", userSession.getToken());
        // The Base64 encoding runs on the calling thread before the request is subscribed, so a
        // large bitmap delays this call itself.
        jsonParams.put("image", BitmapEncoder.toBase64(bitmap));

        // The dialog is shown before the request starts; the success image callback and each
        // failure branch below hide it.
        loadingDialog.show();

        Disposable disposable = apiService.uploadPhoto(jsonParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<TripResponses.ResultDataHolder>() {
                    @Override
                    public void onNext(TripResponses.ResultDataHolder teltenoResultDataHolder) {
                        // Success is read from a boolean "result" member inside the returned
                        // object, unlike getUserInfo, which only checks the object for null.
                        if (teltenoResultDataHolder.getResult().get("result").getAsBoolean()) {
                            JsonObject data = teltenoResultDataHolder.getResult();
                            // The path is saved before the image loads, so it stays stored even if
                            // the Picasso load below fails.
                            userSession.setUserPic(data.get("avatar").getAsString());
                            // The URL is serverUrl, then "/", then the avatar path. RGB_565
                            // decodes at 2 bytes per pixel instead of 4 for ARGB_8888, which
                            // halves the bitmap's memory.
                            picasso.load(teltenoApplication.serverUrl + "/" + data.get("avatar").getAsString())
                                    .fit().centerCrop().config(Bitmap.Config.RGB_565).into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // On this path the dialog stays up until the image is actually
                                    // displayed, not just until the server replies.
                                    teltenoApplication.getInstance().showMessage("عکس  شما ارسال شد",activity);
                                    loadingDialog.hide();
                                    picasso.cancelRequest(imageView);
                                }

                                @Override
                                public void onError(Exception e) {
                                    loadingDialog.hide();
                                    teltenoApplication.getInstance().showMessage("مشکل در ارسال مجدد تلاش کنید",activity);
                                    picasso.cancelRequest(imageView);
                                }
                            });
                        } else {
                            // The server answered but refused the upload: the dialog closes and
                            // nothing is loaded into the view.
                            loadingDialog.hide();
                            teltenoApplication.getInstance().showMessage("مشکل در ارسال مجدد تلاش کنید",activity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parsing errors end with the same message as a refused
                        // upload.
                        loadingDialog.hide();
                        teltenoApplication.getInstance().showMessage("مشکل در ارسال مجدد تلاش کنید",activity);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

        requestManager.add("upload_photo_request", disposable);

    }


}
