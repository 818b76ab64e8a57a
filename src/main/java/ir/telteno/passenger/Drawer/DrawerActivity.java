/*
 * Hosts one full-screen fragment, chosen by the "replaced_fragment" intent extra, with a back
 * arrow in the action bar. onCreate injects userData and a PaymentPresenter, then shows the chosen
 * fragment through showFragment, which replaces or overlays content_frame. Each onResume refreshes
 * the wallet balance and, when pendingTransactionId is non-empty, verifies that payment. The
 * presenter answers through onPaymentSuccess, onPaymentRejected or onPaymentError, and each of
 * these dismisses the loading dialog. Back presses and back-stack changes call onShow or onClose
 * on the visible BaseFragment.
 */
package ir.telteno.passenger.Drawer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.about.AboutUsFragment;
import ir.telteno.passenger.application.teltenoApplication;
import ir.telteno.passenger.events.EventHub;
import ir.telteno.passenger.favorites.list.FavoriteListFragment;
import ir.telteno.passenger.payment.SharePromotion.SharePromotionFragment;
import ir.telteno.passenger.setting.EditInfo.EditInfoFragment;
import ir.telteno.passenger.storage.AppPreferences;
import ir.telteno.passenger.support.SupportFragment;
import ir.telteno.passenger.transaction.TransactionListFragment;
import ir.telteno.passenger.transaction.TransactionAdapter;
import ir.telteno.passenger.travrellist.TravelListFragment;
import ir.telteno.passenger.utils.BaseFragment;
import ir.telteno.passenger.utils.LoadingDialog;
import io.socket.client.Socket;

public class DrawerActivity extends AppCompatActivity {

    TextView titleView;
    String replacedFragment;
    Socket socket;
    ImageView drawerIcon;
    AppPreferences userData;
    private LoadingDialog progressDialog;
    private Fragment currentFragment;


    PaymentPresenter paymentPresenter;

    /**
     * An empty string means no payment is waiting for verification. onResume checks it, and
     * onPaymentSuccess resets it to empty.
     */
    public String pendingTransactionId ="";

    /**
     * Tags whose back-stack entry, when on top, makes onBackPressed call onShow on that entry's
     * fragment. "aboutus_item" and "favorite_list" are not among them.
     */
    String[] drawerItemTags = {
            "support_item","travel_list_item","setting_item","free_travel_item","transaction_list","edit_info"
            ,"travel_info"
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer_activity_layout);

        // Injection must run before anything reads paymentPresenter or userData. DrawerModule
        // hands this activity to the presenter it builds.
        DrawerComponent component = DaggerDrawerComponent.builder()
                .drawerModule(new DrawerModule(this))
                .applicationComponent(teltenoApplication.getApp(DrawerActivity.this).appComponent)
                .build();
        component.inject(this);


        drawerIcon = (ImageView) findViewById(R.id.ab_drawer_icon);
        drawerIcon.setImageResource(R.drawable.ic_back);

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The extra picks a case in the switch below. A tag that matches no case shows no fragment
        // at all.
        replacedFragment = getIntent().getStringExtra("replaced_fragment");

        progressDialog = new LoadingDialog(this);


        socket = ((teltenoApplication)teltenoApplication.getAppContext()).getSocket();

        titleView = (TextView) findViewById(R.id.ab_title);

        switch (replacedFragment){
            case "support_item" :
            {
                showFragment(new SupportFragment(),"support_item",false,null);
                break;
            }
            case "aboutus_item" :
            {
                showFragment(new AboutUsFragment(),"aboutus_item",false,null);
                break;
            }
            case "travel_list_item" :
            {
                showFragment(new TravelListFragment(),"travel_list_item",false,null);
                break;
            }
            case "free_travel_item" :
            {
                showFragment(new SharePromotionFragment(),"free_travel_item",false,null);
                break;
            }

            case "transaction_list" :
            {
                // The transaction list is the one screen that can be put on the back stack from
                // the start, through the "addtobackstack" extra, which defaults to false.
                showFragment(new TransactionListFragment(),"transaction_list",getIntent().getBooleanExtra("addtobackstack",false),null);
                break;
            }
            case "edit_info" :
            {
                showFragment(new EditInfoFragment(),"edit_info",false,null);
                break;
            }
            case "favorite_list" :
            {
                Bundle args = new Bundle();
                // The "from_search" flag is copied from the intent extras into the fragment's
                // arguments.
                args.putBoolean("from_search",getIntent().getExtras().getBoolean("from_search"));
                showFragment(new FavoriteListFragment(),"favorite_list",false,args);
                break;
            }


        }

        // After every back-stack change, the fragment now in content_frame gets onClose. That
        // fragment must be a BaseFragment or the cast fails.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager fragmentManager = getSupportFragmentManager();

                if (fragmentManager != null){
                    Fragment currentFragment = fragmentManager
                            .findFragmentById(R.id.content_frame);
                    ((BaseFragment)currentFragment).onClose();
                }
            }
        });

    }


    /**
     * Records f as currentFragment before committing. onBackPressed and onActivityResult therefore
     * act on the last fragment passed here, even when it was only laid over another. A non-null
     * bundle becomes the fragment's arguments.
     */
    public void showFragment(Fragment f, String fTag, boolean addTobackStack, Bundle bundle) {



        currentFragment = f;


        if (bundle != null) {
            f.setArguments(bundle);
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        ft.setCustomAnimations(R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left);


        // the travel info screen is laid over the current fragment instead of replacing it
        if (fTag.equalsIgnoreCase("travel_info"))
            ft.add(R.id.content_frame, f, fTag);
        else
            ft.replace(R.id.content_frame, f, fTag);



        // The entry is named after the fragment tag. getCurrentFragment and onBackPressed rely on
        // that name to find the fragment again.
        if (addTobackStack) {
            ft.addToBackStack(fTag);
        }

        // commit() is asynchronous, so the fragment appears only after the current main-thread
        // work finishes.
        ft.commit();


    }


    /**
     * With an empty back stack, the support screen gets onShow and the activity stays open; any
     * other screen gets the default handling. With entries, the top entry's name is compared with
     * every drawerItemTags value. On a match, its fragment gets onShow, and for "travel_info"
     * EventHub is also told to dismiss. That branch never calls super, so this method pops nothing
     * itself.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() == 0){
            if (replacedFragment.equalsIgnoreCase("support_item"))
            {
                ((BaseFragment)currentFragment).onShow();
            }else
                super.onBackPressed();

        }
        else if (getSupportFragmentManager().getBackStackEntryCount() > 0){

            for (int i = 0; i < drawerItemTags.length; i++) {
                String tag = getSupportFragmentManager()
                        .getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
                if (tag.equals(drawerItemTags[i])) {
                    Fragment fragment = getCurrentFragment();

                    if (fragment.getTag().equals("travel_info")){

                        EventHub.getInstance().notifyDismiss();
                    }
                    ((BaseFragment)fragment).onShow();
                }
            }
        }
        else
            super.onBackPressed();
    }

    /**
     * Runs the framework's default back handling and skips the tag logic in onBackPressed.
     */
    public void handleBackPressed() {

        super.onBackPressed();

    }


    @Override
    protected void onPause() {
        super.onPause();


    }


    @Override
    protected void onResume() {
        super.onResume();


        // The balance is fetched on every resume, so coming back to this screen refreshes it.
        paymentPresenter.fetchWalletBalance();

        // The loading dialog stays up until onPaymentSuccess, onPaymentRejected or onPaymentError
        // dismisses it.
        if (!pendingTransactionId.equals("")){
            progressDialog.show();
            paymentPresenter.verifyPayment(pendingTransactionId);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are forwarded by hand. The edit-info fragment gets them first if the manager
        // holds one, then currentFragment gets them when its tag is "favorite_list".
        EditInfoFragment fragment = (EditInfoFragment) getSupportFragmentManager().findFragmentByTag("edit_info");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (currentFragment.getTag()
                .equalsIgnoreCase("favorite_list"))
            currentFragment.onActivityResult(requestCode,resultCode,data);

    }

    // fragment belonging to the top entry of the back stack
    private Fragment getCurrentFragment() {
        // The lookup works because showFragment names each entry with the fragment's tag. Callers
        // must make sure the stack is non-empty, as onBackPressed does.
        FragmentManager fm = getSupportFragmentManager();
        String tag = fm
                .getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
        return fm.findFragmentByTag(tag);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 0 :
                if (grantResults.length > 0) {
                    boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                }
                break;
        }
    }


    /**
     * Writes to the title view found in onCreate, so it can only be used after onCreate has run.
     */
    public void setToolbarTitle(String title){
        titleView.setText(title);
    }
    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Stores the balance through the session manager, while onPaymentSuccess writes to userData
     * instead.
     */
    public void setWalletBalance(int balance){
        teltenoApplication.getInstance().getSessionManager().setWallet(balance);

    }





    /**
     * Clears pendingTransactionId so the next onResume does not verify the same transaction again.
     * It then calls onClose on the fragment in content_frame, which must be a BaseFragment.
     */
    public void onPaymentSuccess(int balance){
        teltenoApplication.getInstance().showMessage("خوشبختانه پرداخت موفق آمیز بود",this);
        userData.setWallet(balance);
        progressDialog.dismiss();
        pendingTransactionId = "";
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null){
            BaseFragment fragment = (BaseFragment) fragmentManager
                    .findFragmentById(R.id.content_frame);
            fragment.onClose();
        }
    }

    public void onPaymentRejected(){
        progressDialog.dismiss();
    }

    public void onPaymentError(){
        progressDialog.dismiss();
    }

    public PaymentPresenter getPaymentPresenter(){
        return paymentPresenter;
    }

    /**
     * The favorites list, which owns the loading indicator; null when it is not shown.
     */
    public FavoriteListFragment getFavoriteListFragment(){
        return (FavoriteListFragment) getSupportFragmentManager().findFragmentByTag("favorite_list");
    }

    /**
     * The transaction list's adapter; throws NullPointerException when that list is not shown.
     */
    public TransactionAdapter getAdapter(){
        return ((TransactionListFragment) getSupportFragmentManager().findFragmentByTag("transaction_list")).getAdapter();
    }

    /**
     * Always null: this host has no drawer, only the back arrow in ab_drawer_icon.
     */
    public ActionBarDrawerToggle getDrawerToggle(){
        return null;
    }

    /**
     * finish() only schedules the close, so the EventHub refresh notice goes out while this
     * activity still exists.
     */
    public void finishWithCleanup(){
        finish();
        EventHub.getInstance().notifyRefresh();
    }

}
