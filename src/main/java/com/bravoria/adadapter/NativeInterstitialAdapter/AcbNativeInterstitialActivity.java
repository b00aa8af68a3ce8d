/*
 * Full-screen activity that renders one NativeInterstitialAd handed over through a static field.
 * show stores the ad and starts the activity. onCreate reads the ad, picks a layout from the
 * uiStyle in the ad's config, binds that layout's views to an AcbNativeAdContainer and renders the
 * ad into it. onDestroy clears the field, so each display needs a fresh call to show. Only one ad
 * can be pending at a time, and a second show before onCreate runs replaces the first.
 */
package com.bravoria.adadapter.NativeInterstitialAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bravoria.adadapter.NativeInterstitialAdapter.UI.CloseClickListener;
import com.bravoria.adadapter.NativeInterstitialAdapter.UI.NativeInterstitialConfig;
import com.bravoria.adadapter.NativeInterstitialAdapter.UI.NativeInterstitialConfig.NativeInterstitialEffect;
import com.bravoria.adadapter.R;
import com.tormerio.app.framework.activity.BaseActivity;
import com.tormerio.commons.utils.Logger;

public class AcbNativeInterstitialActivity extends BaseActivity {

    private LinearLayout rootView;

    /**
     * Reference to the ad should be displayed in the activity.
     */
    private static NativeInterstitialAd pendingAd;

    /**
     * Shows the ad on a new screen of this activity.
     */
    public static void show(Context context, NativeInterstitialAd ad) {
        // An ad object cannot travel in the Intent, so it is parked in the static field for
        // onCreate to pick up.
        pendingAd = ad;
        // FLAG_ACTIVITY_NEW_TASK lets show be called with a context that is not an activity, such
        // as the application context, which Android otherwise rejects.
        context.startActivity(new Intent(context, AcbNativeInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android throws if a window feature is
        // requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_native_interstitial_ads);

        rootView = (LinearLayout) findViewById(R.id.root_view);

        // With no pending ad, or an ad whose adData is null, the screen keeps showing the empty
        // root view from the layout.
        if (pendingAd != null) {
            AcbNativeAd acbNativeAd = pendingAd.adData;

            if (acbNativeAd == null) {
                return;
            }

            // Any listener already set on the ad is replaced with one that does nothing, so clicks
            // on this screen fire no callback.
            acbNativeAd.clickListener = new AcbNativeAd.ClickListener() {
                @Override
                public void onClick() {
                }
            };

            //inflate view

            rootView.removeAllViews();

            // The uiStyle string picks the effect, and that effect's layoutRes is inflated below.
            NativeInterstitialEffect effect = NativeInterstitialEffect.fromName(pendingAd.getConfig().uiStyle);

            // rootView is passed as the parent only to supply layout params; the view is not
            // attached here. The container is added to rootView at the end instead.
            View animatorContentView = LayoutInflater.from(this).inflate(effect.layoutRes, rootView, false);

            AcbNativeAdContainer adContainer = new AcbNativeAdContainer(this);
            adContainer.setContentView(animatorContentView);

            adContainer.setAdTitleView((TextView) animatorContentView.findViewById(R.id.title));
            adContainer.setAdSubTitleView((TextView) animatorContentView.findViewById(R.id.subtitle));
            adContainer.setAdBodyView((TextView) animatorContentView.findViewById(R.id.content));
            adContainer.setAdActionView(animatorContentView.findViewById(R.id.action));
            adContainer.setAdChoiceView((ViewGroup) animatorContentView.findViewById(R.id.choice));
            adContainer.setAdIconView((AcbNativeAdIconView) animatorContentView.findViewById(R.id.icon));
            adContainer.setAdPrimaryView((AcbNativeAdPrimaryView) animatorContentView.findViewById(R.id.primary_view));

            acbNativeAd = pendingAd.adData;

            // The renderer is set only after every slot view has been assigned, so the ad's
            // content has views to go into.
            adContainer.setRenderer(acbNativeAd);

            TextView actionButton = (TextView) animatorContentView.findViewById(R.id.action_text);

            actionButton.setText(acbNativeAd.getActionText());

            // A null or empty body hides the body view with GONE, so it takes up no space.
            if (TextUtils.isEmpty(acbNativeAd.getBody())) {
                adContainer.getAdBodyView().setVisibility(View.GONE);
            }


            adContainer.getAdPrimaryView().setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);

            View btnClose = animatorContentView.findViewById(R.id.close_btn);

            btnClose.setOnClickListener(new CloseClickListener(this));

            // In debug mode, non-empty labels from NativeInterstitialConfig overwrite the title
            // and body text after the ad is rendered.
            if (Logger.isDebugging()) {
                if (!TextUtils.isEmpty(NativeInterstitialConfig.primaryLabel)) {
                    ((TextView) animatorContentView.findViewById(R.id.title)).setText(NativeInterstitialConfig.primaryLabel);
                }
                if (!TextUtils.isEmpty(NativeInterstitialConfig.secondaryLabel)) {
                    ((TextView) animatorContentView.findViewById(R.id.content)).setText(NativeInterstitialConfig.secondaryLabel);
                }
            }

            rootView.addView(adContainer);
        }
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared before super.onDestroy, so the ad is no longer held once
        // the screen closes.
        pendingAd = null;

        super.onDestroy();
    }

}
