package ir.telteno.passenger.utils.RefreshLayoutCustom.footer;

import android.content.Context;

import ir.telteno.passenger.utils.RefreshLayoutCustom.header.RefreshHeader;

/**
 * The strip shown below the content while its end is pulled up or more is loading. It looks
 * like the header; SmartRefreshLayout places it at the bottom.
 */
public class RefreshFooter extends RefreshHeader {
    public RefreshFooter(Context context) {
        super(context);
    }
}
