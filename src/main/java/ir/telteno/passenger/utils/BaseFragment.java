package ir.telteno.passenger.utils;

public class BaseFragment extends android.support.v4.app.Fragment {

    public void onShow(){
        // When you show page you can do something here
    }

    public void onClose(){
        // When you close the page you can do something here
    }

    public void setupToolbar(){
    }

    public void restoreToolbar(){
    }

}
