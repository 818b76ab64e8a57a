/*
 * Connects the fragment's fields to views in the inflated layout and routes clicks on the two link
 * views to the fragment's onClick. The constructor looks up each view by id and checks its type,
 * so a missing or wrongly typed view fails at bind time with a message naming the field. The two
 * clickable views are kept so that unbind can detach their listeners. unbind sets every bound
 * field to null and may run only once.
 */
package ir.telteno.passenger.about;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

import ir.telteno.passenger.R;
import ir.telteno.passenger.utils.BoldTextView;

public class AboutUsFragment_ViewBinding implements Unbinder {
    private AboutUsFragment target;

    private View aboutPageUrlView;
    private View companyPageUrlView;

    /**
     * Created by ButterKnife.bind with the fragment and its root view; each lookup throws if its
     * id is absent from source.
     */
    public AboutUsFragment_ViewBinding(final AboutUsFragment target, View source) {
        this.target = target;

        View view;
        target.about_txt = Utils.findRequiredViewAsType(source, R.id.about_txt, "field 'about_txt'", BoldTextView.class);
        target.about_logo = Utils.findRequiredViewAsType(source, R.id.about_logo, "field 'about_logo'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.about_page_url, "field 'about_page_url' and method 'onClick'");
        target.about_page_url = Utils.castView(view, R.id.about_page_url, "field 'about_page_url'", BoldTextView.class);
        aboutPageUrlView = view;
        // The debouncing listener stops a quick double tap from opening the link twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.company_page_url, "field 'company_page_url' and method 'onClick'");
        target.company_page_url = Utils.castView(view, R.id.company_page_url, "field 'company_page_url'", BoldTextView.class);
        companyPageUrlView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.content_layout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'content_layout'", LinearLayout.class);
        target.no_connection_lay = Utils.findRequiredViewAsType(source, R.id.relative_network, "field 'no_connection_lay'", LinearLayout.class);
        target.content_loading = Utils.findRequiredViewAsType(source, R.id.content_loading, "field 'content_loading'", AVLoadingIndicatorView.class);
    }

    @Override
    public void unbind() {
        AboutUsFragment target = this.target;
        // A second unbind throws, because the first one has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.about_txt = null;
        target.about_logo = null;
        target.about_page_url = null;
        target.company_page_url = null;
        target.content_layout = null;
        target.no_connection_lay = null;
        target.content_loading = null;

        // The listeners are removed so the views no longer call into the fragment.
        aboutPageUrlView.setOnClickListener(null);
        aboutPageUrlView = null;
        companyPageUrlView.setOnClickListener(null);
        companyPageUrlView = null;
    }
}
