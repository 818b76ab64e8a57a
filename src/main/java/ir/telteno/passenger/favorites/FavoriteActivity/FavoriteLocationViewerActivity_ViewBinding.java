/*
 * Binds the seven view fields of FavoriteLocationViewerActivity to views found in a source View,
 * and clears them again. The constructor looks up each field by resource id with ButterKnife's
 * findRequiredViewAsType, which throws IllegalStateException if a view is missing or has another
 * type. unbind nulls all seven fields and may run only once per binding.
 */
package ir.telteno.passenger.favorites.FavoriteActivity;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;

public class FavoriteLocationViewerActivity_ViewBinding implements Unbinder {

    /**
     * Non-null only between construction and unbind; a null value marks the binding as cleared.
     */
    private FavoriteLocationViewerActivity target;


    /**
     * All seven lookups run at once, so source must already hold the full layout.
     */
    public FavoriteLocationViewerActivity_ViewBinding(FavoriteLocationViewerActivity target, View source) {
        this.target = target;
        target.favorite_layout = Utils.findRequiredViewAsType(source, R.id.favorite_layout, "field 'favorite_layout'", RelativeLayout.class);
        // The field name differs from the id: address_popup_txt comes from
        // R.id.favorite_address_popup_txt.
        target.address_popup_txt = Utils.findRequiredViewAsType(source, R.id.favorite_address_popup_txt, "field 'address_popup_txt'", BoldTextView.class);
        // actionbar_back_icon is bound to the view with id R.id.ab_drawer_icon.
        target.actionbar_back_icon = Utils.findRequiredViewAsType(source, R.id.ab_drawer_icon, "field 'actionbar_back_icon'", ImageView.class);
        target.favorite_search_btn = Utils.findRequiredViewAsType(source, R.id.favorite_search_btn, "field 'favorite_search_btn'", AppCompatImageView.class);
        target.source_destination_chooser_marker_img = Utils.findRequiredViewAsType(source, R.id.source_destination_chooser_marker_img, "field 'source_destination_chooser_marker_img'", ImageView.class);
        target.address_popup = Utils.findRequiredViewAsType(source, R.id.favorite_address_popup, "field 'address_popup'", RelativeLayout.class);
        target.favorite_address_popup_my_location_btn = Utils.findRequiredViewAsType(source, R.id.favorite_address_popup_my_location_btn, "field 'favorite_address_popup_my_location_btn'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        FavoriteLocationViewerActivity target = this.target;
        // A second unbind fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared before the fields, so a failure below still leaves this binding marked
        // as cleared.
        this.target = null;

        target.favorite_layout = null;
        target.address_popup_txt = null;
        target.actionbar_back_icon = null;
        target.favorite_search_btn = null;
        target.source_destination_chooser_marker_img = null;
        target.address_popup = null;
        target.favorite_address_popup_my_location_btn = null;
    }
}
