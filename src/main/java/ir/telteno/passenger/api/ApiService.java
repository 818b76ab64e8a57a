/*
 * Declares the passenger app's server calls as Retrofit endpoints, each returning an RxJava
 * Observable that sends the request when subscribed and emits the parsed response, so subscribing
 * twice sends the call twice. Every call is a POST. All of them except sendPushId and saveTravel
 * are form-encoded from a field map the caller builds. Those two post a Gson JsonObject as the
 * whole request body. The response class differs per call: many share the TripResponses holder
 * types and others have their own, so a caller must read the shape named on its method.
 */
package ir.telteno.passenger.api;

import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import ir.telteno.passenger.response.DiscountResponse;
import ir.telteno.passenger.response.MessageResponse;
import ir.telteno.passenger.response.PaymentResponse;
import ir.telteno.passenger.response.PhoneMessagesResponse;
import ir.telteno.passenger.response.TripResponses;
import ir.telteno.passenger.response.WalletResponse;
import ir.telteno.passenger.transaction.TransactionListResponse;
import ir.telteno.passenger.travrellist.TravelListResponse;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's HTTP calls, relative to teltenoApplication.serverUrl. Each path is the method's name.
 */
public interface ApiService {

    // accounts
    @FormUrlEncoded @POST("requestLogin")
    Observable<TripResponses.ResultDataHolder> requestLogin(@FieldMap Map<String, String> fields);

    /**
     * Retrofit rejects a field map that is null or holds a null value, so callers must fill every
     * map here only with non-null strings.
     */
    @FormUrlEncoded @POST("register")
    Observable<TripResponses.ResultDataHolder> register(@FieldMap Map<String, String> fields);

    /**
     * Resending and checking the verification code both answer with the same ResultDataHolder type
     * as requestLogin and register.
     */
    @FormUrlEncoded @POST("resendVerificationCode")
    Observable<TripResponses.ResultDataHolder> resendVerificationCode(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("checkVerificationCode")
    Observable<TripResponses.ResultDataHolder> checkVerificationCode(@FieldMap Map<String, String> fields);

    /**
     * Not form-encoded: the converter serializes the JsonObject as the entire body, so its keys
     * travel as JSON, not as form fields.
     */
    @POST("sendPushId")
    Observable<TripResponses.ResultHolder> sendPushId(@Body JsonObject body);

    /**
     * Unlike the other account calls, the answer is parsed as a MapKeyResponse.
     */
    @FormUrlEncoded @POST("checkUpdate")
    Observable<TripResponses.MapKeyResponse> checkUpdate(@FieldMap Map<String, String> fields);

    // profile
    @FormUrlEncoded @POST("getUserInfo")
    Observable<TripResponses.ResultDataHolder> getUserInfo(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("getUserProfile")
    Observable<TripResponses.ResultDataHolder> getUserProfile(@FieldMap Map<String, String> fields);

    /**
     * Answers with ResultHolder rather than ResultDataHolder, as do sendPushId, sendComment and
     * sendFeedback, so callers of these read that type.
     */
    @FormUrlEncoded @POST("changeUserInfo")
    Observable<TripResponses.ResultHolder> changeUserInfo(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("uploadPhoto")
    Observable<TripResponses.ResultDataHolder> uploadPhoto(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("getInviteCodeInfo")
    Observable<TripResponses.ResultDataHolder> getInviteCodeInfo(@FieldMap Map<String, String> fields);

    /**
     * The only profile call whose answer is a MessageResponse.
     */
    @FormUrlEncoded @POST("checkCustomerCode")
    Observable<MessageResponse> checkCustomerCode(@FieldMap Map<String, String> fields);

    // places
    @FormUrlEncoded @POST("getCenterMarkerAddress")
    Observable<TripResponses.ResultDataHolder> getCenterMarkerAddress(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("autoCompleteSearch")
    Observable<TripResponses.ResultDataHolder> autoCompleteSearch(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("getAroundTaxies")
    Observable<TripResponses.ResultDataHolder> getAroundTaxies(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("getFavorites")
    Observable<TripResponses.ResultDataHolder> getFavorites(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("addFavorite")
    Observable<TripResponses.ResultDataHolder> addFavorite(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("removeFavorite")
    Observable<TripResponses.ResultDataHolder> removeFavorite(@FieldMap Map<String, String> fields);

    // trips
    @FormUrlEncoded @POST("calculateCost")
    Observable<TripResponses.ResultDataHolder> calculateCost(@Field("stop_time_value") int stopTimeValue, @Field("is_two_way") boolean isTwoWay, @FieldMap Map<String, String> fields);

    /**
     * Parsed into its own DiscountResponse, not a TripResponses holder.
     */
    @FormUrlEncoded @POST("checkDiscountCode")
    Observable<DiscountResponse> checkDiscountCode(@FieldMap Map<String, String> fields);

    /**
     * Like sendPushId, this sends a JsonObject body, so the caller assembles the JSON itself
     * instead of a field map.
     */
    @POST("saveTravel")
    Observable<TripResponses.ResultDataHolder> saveTravel(@Body JsonObject body);

    @FormUrlEncoded @POST("updateTravelInfo")
    Observable<TripResponses.ResultDataHolder> updateTravelInfo(@FieldMap Map<String, String> fields);

    /**
     * The list calls, this one and getTransactionList, parse into list response classes from their
     * own packages.
     */
    @FormUrlEncoded @POST("getTravelList")
    Observable<TravelListResponse> getTravelList(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("getCommentInfo")
    Observable<TripResponses.ResultDataHolder> getCommentInfo(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("sendComment")
    Observable<TripResponses.ResultHolder> sendComment(@FieldMap Map<String, String> fields);

    // wallet
    @FormUrlEncoded @POST("getWallet")
    Observable<WalletResponse> getWallet(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("getTransactionList")
    Observable<TransactionListResponse> getTransactionList(@FieldMap Map<String, String> fields);

    /**
     * Payment takes two calls: this first request answers with a PaymentResponse, and
     * verifyPayment answers with a WalletResponse, the same type getWallet returns.
     */
    @FormUrlEncoded @POST("firstPaymentRequest")
    Observable<PaymentResponse> firstPaymentRequest(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("verifyPayment")
    Observable<WalletResponse> verifyPayment(@FieldMap Map<String, String> fields);

    // support and about
    @FormUrlEncoded @POST("getSupportList")
    Observable<PhoneMessagesResponse> getSupportList(@FieldMap Map<String, String> fields);

    @FormUrlEncoded @POST("sendFeedback")
    Observable<TripResponses.ResultHolder> sendFeedback(@FieldMap Map<String, String> fields);

    /**
     * The about text comes back as TripResponses.DataResponse.
     */
    @FormUrlEncoded @POST("getAboutUs")
    Observable<TripResponses.DataResponse> getAboutUs(@FieldMap Map<String, String> fields);
}
