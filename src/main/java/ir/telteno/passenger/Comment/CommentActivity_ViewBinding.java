/*
 * Binds the comment screen's eight views to the activity's fields and clears them again. The
 * constructor looks up each id under the given root view and casts it to the field's type. A
 * missing view or wrong type fails at once with an error naming the field from its description
 * string. unbind nulls every field so the activity no longer holds its views.
 */
package ir.telteno.passenger.Comment;

import butterknife.internal.Utils;
import android.support.v7.widget.AppCompatRatingBar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;
import ir.telteno.passenger.utils.CustomeEditText;
import ir.telteno.passenger.utils.RialTextView;

public class CommentActivity_ViewBinding implements Unbinder {
    private CommentActivity target;

    /**
     * source is the root searched for each id, so every id must exist in the layout set with
     * setContentView before binding.
     */
    public CommentActivity_ViewBinding(CommentActivity target, View source) {
        this.target = target;

        target.comment_layout_driver_name = Utils.findRequiredViewAsType(source, R.id.comment_layout_driver_name, "field 'comment_layout_driver_name'", BoldTextView.class);
        target.comment_layout_ratingbar_btn = Utils.findRequiredViewAsType(source, R.id.comment_layout_ratingbar_btn, "field 'comment_layout_ratingbar_btn'", AppCompatRatingBar.class);
        target.comment_layout_driver_img = Utils.findRequiredViewAsType(source, R.id.comment_layout_driver_img, "field 'comment_layout_driver_img'", ImageView.class);
        target.comment_layout_driver_car_name = Utils.findRequiredViewAsType(source, R.id.comment_layout_driver_car_name, "field 'comment_layout_driver_car_name'", BoldTextView.class);
        target.comment_layout_ratingbar_txt = Utils.findRequiredViewAsType(source, R.id.comment_layout_ratingbar_txt, "field 'comment_layout_ratingbar_txt'", BoldTextView.class);
        target.comment_layout_send_comment_btn = Utils.findRequiredViewAsType(source, R.id.comment_layout_send_comment_btn, "field 'comment_layout_send_comment_btn'", FrameLayout.class);
        target.comment_layout_input = Utils.findRequiredViewAsType(source, R.id.comment_layout_input, "field 'comment_layout_input'", CustomeEditText.class);
        target.comment_layout_cost_txt = Utils.findRequiredViewAsType(source, R.id.comment_layout_cost_txt, "field 'comment_layout_cost_txt'", RialTextView.class);
    }

    @Override
    public void unbind() {
        CommentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is cleared before the fields, so a second unbind finds it null and throws
        // instead of clearing twice.
        this.target = null;

        target.comment_layout_driver_name = null;
        target.comment_layout_ratingbar_btn = null;
        target.comment_layout_driver_img = null;
        target.comment_layout_driver_car_name = null;
        target.comment_layout_ratingbar_txt = null;
        target.comment_layout_send_comment_btn = null;
        target.comment_layout_input = null;
        target.comment_layout_cost_txt = null;
    }
}
