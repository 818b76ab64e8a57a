/*
 * Shows a finished trip's driver, car and cost and lets the passenger rate it from one to five
 * stars with optional text, then sends the rating. onCreate binds the views and receives its
 * session, repository and Picasso through the comment component. It fills the screen first from
 * the launching intent's extras, then again from the server's trip data once fetchCommentInfo
 * answers. The send button checks connectivity and a nonzero rating before calling submitComment.
 * Only a successful submission sets result code 3 and finishes the screen.
 */
package ir.telteno.passenger.Comment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.api.ApiCallback;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.LoadingDialog;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.DialogManager;
import ir.telteno.passenger.utils.NotificationHelper;
import ir.telteno.passenger.utils.RialTextView;

public class CommentActivity extends AppCompatActivity{
    @BindView(R.id.comment_layout_driver_name)
    BoldTextView comment_layout_driver_name;
    @BindView(R.id.comment_layout_ratingbar_btn)
    AppCompatRatingBar comment_layout_ratingbar_btn;
    @BindView(R.id.comment_layout_driver_img)
    ImageView comment_layout_driver_img;
    @BindView(R.id.comment_layout_driver_car_name)
    BoldTextView comment_layout_driver_car_name;
    @BindView(R.id.comment_layout_ratingbar_txt)
    BoldTextView comment_layout_ratingbar_txt;
    @BindView(R.id.comment_layout_send_comment_btn)
    FrameLayout comment_layout_send_comment_btn;
    @BindView(R.id.comment_layout_input)
    CustomeEditText comment_layout_input;
    @BindView(R.id.comment_layout_cost_txt)
    RialTextView comment_layout_cost_txt;

    /**
     * Written by CommentActivityFieldInjector during the inject call in onCreate, which sets them
     * directly, so they must stay non-private.
     */
    AppPreferences session;
    CommentRepository repository;
    Picasso picasso;
    LoadingDialog dialog;

    /**
     * submitComment builds and shows its dialog, and both repository callbacks hide it again.
     */
    DialogManager progressDialog=new DialogManager();

    /**
     * The index equals the whole number of stars: entry 0 is shown for no rating, and entries 1 to
     * 5 for one to five stars.
     */
    String ratingLabels[]={"انتخاب کنید","کاملا ناراضی هستم","رضایت ندارم","جای بهبود دارد","مناسب بود","بسیار عالی بود"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        // Must run before any view field is touched below; it fills the @BindView fields from the
        // content view set just above.
        ButterKnife.bind(this);

        // Must come before the Picasso load and repository calls below, which read the injected
        // fields. The module hands this activity to the component, and the application's component
        // supplies the shared services.
        DaggerCommentComponent
                .builder()
                .commentModule(new CommentModule(this))
                .appComponent(teltenoApplication.getApp(CommentActivity.this).appComponent)
                .build()
                .inject(this);
        teltenoApplication.inForeground=true;

        // Fills the screen at once from the intent extras, before the server answers. A successful
        // fetchCommentInfo later replaces these values. A null or non-numeric total_cost extra
        // makes Integer.valueOf throw inside showTripDetails.
        showTripDetails(getIntent().getStringExtra("driver_name"),getIntent().getStringExtra("driver_car_model"),1,"",
                getIntent().getStringExtra("total_cost"),true, 5,getIntent().getIntExtra("discount_amount",0),"",
                getIntent().getBooleanExtra("is_two_way",false),getIntent().getIntExtra("stop_time_value",0),getIntent().getStringExtra("stop_time"));


        // The avatar URL is the server base URL, a slash, then the relative path from the intent.
        // fit and centerCrop scale the image to the view. RGB_565 uses two bytes per pixel instead
        // of four. The grey circle shows while the image loads.
        picasso.load (teltenoApplication.serverUrl+"/"+getIntent().getStringExtra("driver_avatar"))
                .fit ().centerCrop ().config (Bitmap.Config.RGB_565).placeholder (R.drawable.grey_circle)
                .into (comment_layout_driver_img);


        comment_layout_send_comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Connectivity is checked first, so an offline user sees the connection message
                // even if no stars are chosen.
                if (teltenoApplication.getInstance().getNetworkChecker().isNetworkAvailable()) {
                    // The float rating is truncated, so any value below one star counts as no
                    // rating and blocks sending.
                    if((int) comment_layout_ratingbar_btn.getRating()==0)
                        teltenoApplication.getInstance().showMessage("لطفا به سفر امتیاز بدهید",CommentActivity.this);
                    else
                        submitComment();

                } else {
                    teltenoApplication.getInstance().showMessage("اتصال به اینترنت برقرار نیست",CommentActivity.this);
                }
            }
        });

        // Reset before the listener is attached, so the reset does not run the listener and the
        // label keeps its layout text until the user changes the rating.
        comment_layout_ratingbar_btn.setRating(0f);
        comment_layout_ratingbar_btn.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Truncation maps, for example, 3.5 stars to label 3. A value outside 0 to 5
                // matches no case and leaves the label as it was.
                switch ((int) rating) {
                    case 0:
                        comment_layout_ratingbar_txt.setText(ratingLabels[0]);
                        break;
                    case 1:
                        comment_layout_ratingbar_txt.setText(ratingLabels[1]);
                        break;
                    case 2:
                        comment_layout_ratingbar_txt.setText(ratingLabels[2]);
                        break;
                    case 3:
                        comment_layout_ratingbar_txt.setText(ratingLabels[3]);
                        break;
                    case 4:
                        comment_layout_ratingbar_txt.setText(ratingLabels[4]);
                        break;
                    case 5:
                        comment_layout_ratingbar_txt.setText(ratingLabels[5]);
                        break;
                }
            }
        });

        dialog=new LoadingDialog(CommentActivity.this, 0).setCanBeCanceled(false);

        // draw the status bar background in the primary color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only takes effect when the window draws system bar backgrounds;
            // both exist from Lollipop on, hence the version check.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary_1));
        }

        //get all trip's details
        repository.fetchCommentInfo(new ApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                try
                {
                    // The repository passes travel data first and taxi data second. A missing key
                    // or wrong type throws inside this block and is caught, leaving the
                    // intent-based values on screen.
                    JsonObject tripData= (JsonObject) args[0];
                    JsonObject taxiData= (JsonObject) args[1];

                    String driverName=taxiData.get("driver_name").getAsString();
                    String carModel=taxiData.get("model").getAsString()+" "+taxiData.get("car_color").getAsString();
                    int carCodeBase=taxiData.get("car_code_base").getAsInt();
                    String carCode=taxiData.get("car_code").getAsString();
                    // The cost is read as an int and turned back into a string because
                    // showTripDetails parses it again.
                    String totalCost=tripData.get("cost").getAsInt()+"";
                    boolean isTwoWay=tripData.get("is_two_way").getAsBoolean();
                    int stopTimeValue=tripData.get("stop_time_value").getAsInt();
                    String stopTime=tripData.get("stop_time").getAsString();
                    boolean isPaid=tripData.get("is_paid").getAsBoolean();
                    int driverRating=taxiData.get("rate").getAsInt();
                    int discount_amount=tripData.get("discount_amount").getAsInt();
                    String payment_type=tripData.get("payment_type").getAsString();

                    showTripDetails(driverName,carModel,carCodeBase,carCode,totalCost,isPaid, driverRating,discount_amount,payment_type,
                            isTwoWay,stopTimeValue,stopTime);

                }catch (Exception e){}
            }

            // A failed fetch changes nothing on screen, so the details from the intent stay.
            @Override
            public void onFailure(String error) {

            }
        });


    }

    /**
     * Sets the driver name and car text, then the payable cost. totalCost must parse as a decimal
     * int.
     */
    public void showTripDetails(String driverName, String carModel, int carCodeBase, String carCode, String totalCost, boolean
            isPaid, int driverRating, int discount, String paymentType, boolean isTwoWay, int stopTimeValue, String stopTime) {
        comment_layout_driver_name.setText(driverName);
        comment_layout_driver_car_name.setText(carModel);

        // The payable cost is total minus discount, clamped at zero, formatted by the cost view
        // with a currency word appended. Example: total "50000" with discount 5000 shows 45000;
        // with discount 60000 the difference -10000 shows as 0.
        comment_layout_cost_txt.setText(comment_layout_cost_txt.formatNumber(String.valueOf(nonNegative(Integer.valueOf(totalCost)-discount))) + " تومان");

    }

    /**
     * Shows the progress dialog, then sends the typed text and the truncated star rating; a zero
     * rating would be sent as 1. The dialog is hidden on both outcomes.
     */
    private void submitComment() {
        progressDialog.createDialog(CommentActivity.this,false);
        progressDialog.show();
        repository.sendComment(comment_layout_input.getText().toString(), (int) comment_layout_ratingbar_btn.getRating()==0?
                        1:(int) comment_layout_ratingbar_btn.getRating(), new ApiCallback() {
            @Override
            public void onSuccess(Object... args) {
                progressDialog.hide();
                Intent intent = new Intent();
                // The launching activity receives result code 3 with an empty intent in its result
                // callback.
                setResult(3, intent);
                new NotificationHelper(CommentActivity.this).cancelNotification();
                finish();
            }

            @Override
            public void onFailure(String error) {
                progressDialog.hide();
                // Shows the repository's message, which differs for a rejected request and a
                // connection error. The screen stays open for another try.
                teltenoApplication.getInstance().showMessage(error,CommentActivity.this);
            }
        });
    }

    /**
     * Clamps to zero: -10000 and 0 both return 0, while 45000 returns itself.
     */
    public int nonNegative(int discountedPrice) {
        if(discountedPrice<=0)
            return 0;
        return discountedPrice;
    }

    /**
     * Does nothing and skips super, so the back button cannot close this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
