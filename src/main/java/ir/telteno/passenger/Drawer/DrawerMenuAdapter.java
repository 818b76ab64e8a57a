/*
 * Feeds a menu list with six rows, or seven when promotionEnabled is set, and builds a new
 * MenuItemView with a label and vector icon for each position. With the promotion on, an extra row
 * with ic_present takes position 0 and every other row moves down one. Rows carry no data objects,
 * and their ids are their positions.
 */
package ir.telteno.passenger.Drawer;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.view.MenuItemView;

public class DrawerMenuAdapter extends BaseAdapter {

    private Context context;
    private boolean promotionEnabled;

    public DrawerMenuAdapter(Context context,boolean promotionEnabled) {
        this.context = context;
        this.promotionEnabled = promotionEnabled;
    }


    /**
     * The list reads the count and labels again only when it is refreshed, for example with
     * notifyDataSetChanged, after this changes.
     */
    public void setPromotionEnabled(boolean promotionEnabled){
        this.promotionEnabled = promotionEnabled;
    }

    @Override
    public int getCount() {

        // With the promotion on, the rows are positions 0 to 6; without it, they are 0 to 5.
        return promotionEnabled ? 7 : 6;


    }

    @Override
    public Object getItem(int position) {
        // Always null, so callers identify a row by its position or id, not by its item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused; a fresh MenuItemView is made on every call.
        MenuItemView itemView = new MenuItemView(context);
        if (!promotionEnabled)
        {
            // Without the promotion, positions 0 to 5 use the icons ic_star_gray, ic_local_taxi,
            // ic_transactions, ic_share_gray, ic_support and ic_about. With it, the same order
            // starts at position 1, so the support row, for example, moves from 4 to 5.
            if (position == 0){
                itemView.setItem("آدرس های منتخب", VectorDrawableCompat.create(context.getResources(),R.drawable.ic_star_gray,null));}

        else if (position == 1){
            itemView.setItem("سفرها",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_local_taxi,null));
        }else if (position == 2){
            itemView.setItem("تراکنش ها",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_transactions,null));
        }else if (position == 3){
            itemView.setItem("اعتبار هدیه",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_share_gray,null));
        }else if (position == 4){
            itemView.setItem("پشتیبانی",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_support,null));
        }else if (position == 5){
            itemView.setItem("درباره ما",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_about,null));
        }else if (position == 6){
            itemView.setItem("درباره ما",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_about,null));
        }
        }else {
            if (position == 0){
                itemView.setItem("جشنواره",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_present,null));}

            else if (position == 1){
                itemView.setItem("آدرس های منتخب",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_star_gray,null));
            }else if (position == 2){
                itemView.setItem("سفرها",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_local_taxi,null));
            }else if (position == 3){
                itemView.setItem("تراکنش ها",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_transactions,null));
            }else if (position == 4){
                itemView.setItem("اعتبار هدیه",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_share_gray,null));
            }else if (position == 5){
                itemView.setItem("پشتیبانی",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_support,null));
            }else if (position == 6){
                itemView.setItem("درباره ما",VectorDrawableCompat.create(context.getResources(),R.drawable.ic_about,null));
            }

        }





        return itemView;
    }

    public boolean getPromotionEnabled(){
        return promotionEnabled;
    }


    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, and BaseAdapter's default
        // isEnabled returns true for every row.
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay above every value getItemViewType returns. Those values are 1 to 4, so 5
        // covers them.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 1, 2 and 6 each get their own type, and all other positions share type 4,
        // whether the promotion is on or off.
        if (position == 1)
            return 1;
        else if (position == 2)
            return 2;
        else if (position == 6)
            return 3;
        else return 4;
    }

    @Override
    public boolean hasStableIds() {
        // getItemId returns the position, so each row's id is simply its index.
        return true;
    }
}
