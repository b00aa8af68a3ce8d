/*
 * Shows a RecyclerView list of promotion cards taken from the visible entries of a caller-supplied
 * list, using three layouts: a shared tool card, a native ad card and an app-lock card.
 * getItemViewType maps each card's type code to a layout code. onCreateViewHolder inflates the
 * matching holder. onBindViewHolder fills it, wires clicks that open the related screen, and logs
 * a viewed event the first time each card type or ad id is bound. All positions index
 * visibleItems, and dismissing the smart-charging card prunes both card lists. The static
 * lastActionType is shared by every adapter instance and is checked when an ad is first viewed.
 */
package com.bridazo.test.module.promote.promotelist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.adadapter.ContainerView.AcbNativeAdContainer;
import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;
import com.bridazo.test.module.cpucooler.CpuCoolerManager;
import com.bridazo.test.module.cpucooler.CpuDetailActivity;
import com.bridazo.test.module.cpucooler.CpuScanActivity;
import com.bridazo.test.module.datamonitor.DataMonitorGuideActivity;
import com.bridazo.test.module.datamonitor.DataMonitorMainActivity;
import com.bridazo.test.module.datamonitor.DataMonitorManager;
import com.bridazo.test.module.junkclean.JunkScanActivity;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.promote.promotelist.card.AdCard;
import com.bridazo.test.module.promote.promotelist.card.CommonPromoteItem;
import com.bridazo.test.module.promote.promotelist.card.PromoteCard;
import com.bridazo.test.module.promote.promotelist.card.PromoteListCard;
import com.bridazo.test.module.security.SecurityScanActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.view.FlashButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of promote list
 */

public final class PromoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list itself, not a copy, so the removal done by the smart-charging
     * handler also changes the caller's list.
     */
    List<PromoteCard> allItems;
    /**
     * Visible cards in their original order; every adapter position, the item count and each bind
     * index into this list.
     */
    List<PromoteCard> visibleItems;
    /**
     * Ads of the visible ad cards, collected once in the constructor in list order.
     */
    List<AcbNativeAd> nativeAds;
    private List<Integer> viewedTypes = new ArrayList<>(); // card types already logged as viewed
    /**
     * Keyed by AdCard.viewType rather than by position, so two ad cards sharing a viewType produce
     * only one viewed event.
     */
    private List<Integer> viewedAdIds = new ArrayList<>(); // ad cards already logged as viewed

    private PromoteCardListener listener;
    private Context context;
    /**
     * Static, so it outlives this adapter and is shared across instances; it stays -1 until a
     * click sets it. The handlers set 0 for memory booster, 1 for junk clean, 2 for scan app, 3
     * for cpu cooler, 4 for battery saver and 5 for scan file. Smart charging, data monitor, app
     * lock and ad clicks leave it unchanged.
     */
    static int lastActionType = -1; // For analytics
    /**
     * Set to true by the same handlers that set lastActionType; nothing in this adapter resets it.
     */
    boolean hasClicked;             // For analytics

    interface PromoteCardListener {

    }

    /**
     * Makes two passes over the given list: the first keeps visible cards, the second collects the
     * ads of visible ad cards. An empty list gives an empty adapter, and a null list fails at the
     * first loop.
     */
    public PromoteListAdapter(Context context, List<PromoteCard> items, PromoteCardListener listener) {
        this.context = context;
        this.allItems = items;
        this.listener = listener;
        visibleItems = new ArrayList<>();
        nativeAds = new ArrayList<>();

        for (PromoteCard card : allItems) {
            if (card.visible) {
                visibleItems.add(card);
            }
        }

        // Type 0 marks an ad card, so every type-0 card must be an AdCard or the cast throws
        // ClassCastException.
        for (PromoteCard card : allItems) {
            if (card.type == 0 && card.visible) {
                nativeAds.add(((AdCard) card).ad);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        switch (visibleItems.get(position).type) {
            case 0: // ad
                viewType = 1;
                break;
            case 2: // app lock
                viewType = 3;
                break;
            case 7:  // junk clean
            case 13: // scan app
            case 6:  // battery saver
            case 8:  // cpu cooler
            case 4:  // memory booster
            case 15: // scan file
            case 1:  // smart charging
            case 12: // data monitor
                viewType = 0;
                break;
            default:
                viewType = -1;
                break;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new CommonCardHolder(LayoutInflater.from(context).inflate(R.layout.action_common_card, parent, false));
                break;
            case 1:
                // Inflated with a null root, so the root's layout attributes from XML are not
                // applied; the explicit MATCH_PARENT width and WRAP_CONTENT height set below
                // supply them.
                View cardView = LayoutInflater.from(context).inflate(R.layout.advertisement_card, null);
                AcbNativeAdContainer acbNativeAdContainer = new AcbNativeAdContainer(context);
                acbNativeAdContainer.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cardView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The container becomes the holder's itemView, while AdCardHolder looks up its
                // child views inside cardView.
                acbNativeAdContainer.setContentView(cardView);
                viewHolder = new AdCardHolder(acbNativeAdContainer, cardView);
                break;
            case 3:
                viewHolder = new AppLockCardHolder(LayoutInflater.from(context).inflate(R.layout.app_lock_card, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Every type in the common group must be a CommonPromoteItem for these casts to
                // hold.
                final CommonPromoteItem item = (CommonPromoteItem) visibleItems.get(position);
                final CommonCardHolder commonHolder = (CommonCardHolder) holder;
                commonHolder.icon.setImageResource(item.iconResId);
                commonHolder.title.setText(item.title);
                commonHolder.content.setText(item.content);
                commonHolder.actionView.setText(item.actionText);
                commonHolder.cardView.setCardBackgroundColor(item.cardBackgroundColor);
                ((GradientDrawable) commonHolder.iconContainer.getBackground()).setColor(item.iconBackgroundColor);
                // One listener serves both the card and its action text. It switches on the item
                // captured at bind time, so a recycled holder gets a fresh listener on each bind.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (item.type) {
                            case 1:
                                // Smart charging turns the charging-screen setting on, then
                                // removes the card after 300 ms. The removal handler is created on
                                // the binding thread, so it runs there.
                                SettingProvider.setChargingScreenSwitch(AppFramework.getContext(), true, 1);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the position again when the delay ends, because
                                        // the card may have moved in the meantime. Example with 5
                                        // visible cards and this one at position 2: 2 is below 4,
                                        // so the card leaves both lists, notifyItemRemoved(2)
                                        // animates it out, and a toast is shown.
                                        int adapterPosition = commonHolder.getAdapterPosition();
                                        // Skip invalid positions and the last card
                                        if (adapterPosition < 0 || adapterPosition >= visibleItems.size() - 1) {
                                            return;
                                        }
                                        allItems.remove(visibleItems.get(adapterPosition));
                                        visibleItems.remove(adapterPosition);
                                        notifyItemRemoved(adapterPosition);
                                        Toast.makeText(context, context.getString(R.string.promote_list_smart_charging_toast), Toast.LENGTH_SHORT).show();
                                    }
                                }, 300);
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "smart charging");
                                break;
                            case 4:
                                // Opens the main screen on tab 2. CLEAR_TOP with SINGLE_TOP reuses
                                // an existing main activity instead of stacking a new one.
                                Intent homeIntent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                        .FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                homeIntent.putExtra("EXTRA_APP_TAB", 2);
                                context.startActivity(homeIntent);
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "memory booster");
                                lastActionType = 0;
                                hasClicked = true;
                                break;
                            case 8:
                                // Opens a fresh scan when the cooler manager asks for a rescan,
                                // and otherwise opens the detail screen with the cached app list.
                                // The cast requires appList to be an ArrayList at runtime.
                                if (CpuCoolerManager.getInstance().shouldRescan()) {
                                    Intent cpuScanIntent = new Intent(context, CpuScanActivity.class);
                                    context.startActivity(cpuScanIntent);
                                } else {
                                    Intent cpuDetailIntent = new Intent(context, CpuDetailActivity.class);
                                    cpuDetailIntent.putStringArrayListExtra("EXTRA_KEY_APP_LIST",
                                            (ArrayList<String>) CpuCoolerManager.getInstance().appList);
                                    context.startActivity(cpuDetailIntent);
                                }
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "cpu cooler");
                                lastActionType = 3;
                                hasClicked = true;
                                break;
                            case 13:
                                Intent authorizedIntent = new Intent(context, SecurityScanActivity.class);
                                authorizedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                        .FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                authorizedIntent.putExtra("EXTRA_IS_SCAN_APP", true);
                                context.startActivity(authorizedIntent);
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "scan app");
                                lastActionType = 2;
                                hasClicked = true;
                                break;
                            case 7:
                                // When a clean is still valid for this session, opens another
                                // promote list screen. Its title, color, labels and entrance type
                                // 1 come from extras, and the subtitle shows the last cleaned size
                                // formatted by FileSize. Otherwise it starts a junk scan with an
                                // empty preview list.
                                if (JunkDataManager.isCleanValidInCurrentSession()) {
                                    Intent doneIntent = new Intent(context, PromoteListActivity.class);
                                    doneIntent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", context.getString(R.string.clean1));
                                    doneIntent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", 0xFF4285F4);
                                    doneIntent.putExtra("EXTRA_KEY_LABEL_TITLE", context.getString(R.string.optimized));
                                    FileSize size = new FileSize(JunkDataManager.getLastCleanJunkSize());
                                    doneIntent.putExtra("EXTRA_KEY_LABEL_SUBTITLE", context.getString(R.string.junk_done_sub_desc, size.displayText));
                                    doneIntent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
                                    context.startActivity(doneIntent);
                                } else {
                                    Intent scanIntent = new Intent(context, JunkScanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent
                                            .FLAG_ACTIVITY_SINGLE_TOP);
                                    scanIntent.putParcelableArrayListExtra("EXTRA_PREVIEW_SYSTEM_JUNK", new ArrayList());
                                    context.startActivity(scanIntent);
                                }
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "junk clean");
                                lastActionType = 1;
                                hasClicked = true;
                                break;
                            case 15:
                                Intent scanIntent = new Intent(context, SecurityScanActivity.class);
                                scanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                scanIntent.putExtra("EXTRA_IS_SCAN_APP", false);
                                context.startActivity(scanIntent);
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "scan file");
                                lastActionType = 5;
                                hasClicked = true;
                                break;
                            case 6:
                                Intent batteryIntent = new Intent(AppFramework.getContext(), BatterySaverScanActivity.class);
                                batteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(batteryIntent);
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "battery saver");
                                lastActionType = 4;
                                hasClicked = true;
                                break;
                            case 12:
                                // A monthly plan above zero opens the data monitor main screen,
                                // and zero or less opens its guide screen. This case sets neither
                                // lastActionType nor hasClicked.
                                if (DataMonitorManager.getMonthlyPlan() > 0) {
                                    context.startActivity(new Intent(context, DataMonitorMainActivity.class));
                                } else {
                                    context.startActivity(new Intent(context, DataMonitorGuideActivity.class));
                                }
                                Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "data monitor");
                                break;
                        }
                    }
                };
                commonHolder.cardView.setOnClickListener(onClickListener);
                commonHolder.actionView.setOnClickListener(onClickListener);
                break;
            case 1:
                // The itemView here is the container built in onCreateViewHolder for layout code
                // 1.
                AcbNativeAdContainer contentView = (AcbNativeAdContainer) holder.itemView;
                final AdCardHolder adCardHolder = (AdCardHolder) holder;
                // Tells the container which child view holds each part of the ad. setRenderer is
                // called only after all of them are set.
                contentView.setAdTitleView(adCardHolder.title);
                contentView.setAdSubTitleView(adCardHolder.subtitle);
                contentView.setAdBodyView(adCardHolder.body);
                contentView.setAdActionView(adCardHolder.callToAction);
                contentView.setAdChoiceView(adCardHolder.cornerContainer);
                contentView.setAdIconView(adCardHolder.iconView);
                contentView.setAdPrimaryView(adCardHolder.primaryView);

                contentView.getAdPrimaryView().setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);

                final AdCard adCard = (AdCard) visibleItems.get(position);
                TextView title = (TextView) contentView.getAdTitleView();
                // Literal "&nbsp;" entity text in the ad title is removed rather than shown.
                title.setText(adCard.ad.getTitle().replace("&nbsp;", ""));
                // TextUtils.isEmpty is checked first, so trim only runs on a non-null subtitle. A
                // value like "  " trims to empty and hides the view. The else branch sets VISIBLE
                // again because a recycled holder may have hidden it.
                if (TextUtils.isEmpty(adCard.ad.getSubTitle()) || TextUtils.isEmpty(adCard.ad.getSubTitle().trim())) {
                    contentView.getAdSubTitleView().setVisibility(View.GONE);
                } else {
                    TextView subTitle = (TextView) contentView.getAdSubTitleView();
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(adCard.ad.getSubTitle().trim());
                }
                // Same rule as the subtitle: a null, empty or whitespace-only body is hidden, and
                // any other body is shown trimmed.
                if (TextUtils.isEmpty(adCard.ad.getBody()) || TextUtils.isEmpty(adCard.ad.getBody().trim())) {
                    contentView.getAdBodyView().setVisibility(View.GONE);
                } else {
                    TextView body = (TextView) contentView.getAdBodyView();
                    body.setVisibility(View.VISIBLE);
                    body.setText(adCard.ad.getBody().trim());
                }

                TextView actionView = (TextView) contentView.getAdActionView();
                actionView.setText(adCard.ad.getActionText());
                contentView.setRenderer(adCard.ad);

                // Replaced on every bind. The card's viewType is appended to the name, so viewType
                // 2 logs "advertisement2".
                adCard.ad.clickListener = new AcbNativeAd.ClickListener() {
                    @Override
                    public void onClick() {
                        Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "advertisement" + adCard.viewType);
                    }
                };

                // The call-to-action flash restarts with a repeat count of 10 each time an ad card
                // is bound.
                adCardHolder.callToAction.setRepeatCount(10);
                adCardHolder.callToAction.startFlash();
                break;
            case 3:
                PromoteListCard appLockPromoteCard = (PromoteListCard) visibleItems.get(position);
                final AppLockCardHolder appLockCardHolder = (AppLockCardHolder) holder;
                appLockCardHolder.icon.setImageResource(appLockPromoteCard.icon);
                appLockCardHolder.title.setText(appLockPromoteCard.title);
                appLockCardHolder.subtitle.setText(appLockPromoteCard.subtitle);
                // Fills at most as many rows as the holder has (three) and at most as many as the
                // card has items. Extra items are not shown, and rows beyond the item count are
                // left untouched.
                for (int i = 0; i < appLockCardHolder.layouts.length && i < appLockPromoteCard.items.size(); i++) {
                    appLockCardHolder.layouts[i].icon.setImageDrawable(appLockPromoteCard.items.get(i).icon);
                    appLockCardHolder.layouts[i].text.setText(appLockPromoteCard.items.get(i).label);
                }
                appLockCardHolder.actionView.setText(appLockPromoteCard.actionText);
                // Both the action text and the whole card open the app-lock guide, tagging the
                // source as "Card".
                View.OnClickListener onPromoteListClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GuideAppProtectedActivity.class);
                        intent.putExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE", "Card");
                        context.startActivity(intent);
                        Analytics.logEventWithKeyValues("DonePage_Card_Clicked", "CardName", "app lock");
                    }
                };
                appLockCardHolder.actionView.setOnClickListener(onPromoteListClickListener);
                appLockCardHolder.cardView.setOnClickListener(onPromoteListClickListener);
                break;
        }
        // For analytics
        int type = visibleItems.get(position).type;
        // Non-ad cards log a viewed event once per type for this adapter. Ad cards log once per
        // viewType and, on that first view, also log the twice-ad event when the static
        // lastActionType equals the manager's entrance type. Example: after a junk clean click
        // (lastActionType 1) with entrance type 1, the first ad bind logs both events.
        if (type != 0) { // not an ad card
            if (!viewedTypes.contains(type)) {
                viewedTypes.add(type);
                switch (type) {
                    case 1:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "smart charging");
                        break;
                    case 4:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "memory booster");
                        break;
                    case 8:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "cpu cooler");
                        break;
                    case 13:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "scan app");
                        break;
                    case 2:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "app lock");
                        break;
                    case 7:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "junk clean");
                        break;
                    case 15:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "scan file");
                        break;
                    case 6:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "battery saver");
                        break;
                    case 12:
                        Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "data monitor");
                        break;
                }
            }
        } else {
            int adId = ((AdCard) visibleItems.get(position)).viewType;
            if (!viewedAdIds.contains(adId)) {
                viewedAdIds.add(adId);
                Analytics.logEventWithKeyValues("DonePage_Card_Viewed", "CardName", "advertisement" + adId);
                // Because lastActionType is static, a click made through an earlier adapter
                // instance can also satisfy this check.
                if (lastActionType == PromoteListManager.getInstance().entranceType) {
                    Analytics.logEvent("DonePage_TwiceAd_Viewed");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Looks up its views once per holder, so binding only sets values on the cached references.
     */
    private final class CommonCardHolder extends RecyclerView.ViewHolder {

        private TextView actionView;
        private CardView cardView;
        private AppCompatImageView icon;
        private TextView title;
        private TextView content;
        private FrameLayout iconContainer;

        CommonCardHolder(View view) {
            super(view);
            icon = (AppCompatImageView) view.findViewById(R.id.image_view_common_card_icon);
            title = (TextView) view.findViewById(R.id.text_view_common_card_title);
            content = (TextView) view.findViewById(R.id.text_view_common_card_content);
            actionView = (TextView) view.findViewById(R.id.text_view_common_card_action);
            cardView = (CardView) view.findViewById(R.id.promote_list_card_view);
            iconContainer = (FrameLayout) view.findViewById(R.id.frame_layout_promote_icon_container);
        }
    }

    /**
     * Caches the header views and exactly three icon-and-label row pairs. These bound how many
     * items onBindViewHolder can show.
     */
    private final class AppLockCardHolder extends RecyclerView.ViewHolder {

        private AppCompatImageView icon;
        private TextView title;
        private TextView subtitle;
        private AppLockViewHolder[] layouts;
        private TextView actionView;
        private CardView cardView;

        AppLockCardHolder(View view) {
            super(view);
            icon = (AppCompatImageView) view.findViewById(R.id.image_view_app_lock_card_icon);
            title = (TextView) view.findViewById(R.id.text_view_app_lock_card_title);
            subtitle = (TextView) view.findViewById(R.id.text_view_app_lock_card_sub_title);
            layouts = new AppLockViewHolder[]{new AppLockViewHolder((ImageView) view.findViewById(R.id.image_view_app_lock1), (TextView) view
                    .findViewById
                            (R.id.text_view_app_lock1)),
                    new AppLockViewHolder((ImageView) view.findViewById(R.id.image_view_app_lock2), (TextView) view.findViewById(R.id
                            .text_view_app_lock2)),
                    new AppLockViewHolder((ImageView) view.findViewById(R.id.image_view_app_lock3), (TextView) view.findViewById(R.id
                            .text_view_app_lock3))
            };
            actionView = (TextView) view.findViewById(R.id.text_view_app_lock_action);
            cardView = (CardView) view.findViewById(R.id.promote_list_card_view);
        }

        /**
         * Pairs the icon and label views of one row of the app-lock card.
         */
        final class AppLockViewHolder {
            public ImageView icon;
            public TextView text;

            public AppLockViewHolder(ImageView icon, TextView text) {
                this.icon = icon;
                this.text = text;
            }
        }

    }

    /**
     * Takes the container as its itemView but finds every ad child view inside the inner card view
     * passed separately.
     */
    private final class AdCardHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;
        private TextView body;
        private ViewGroup cornerContainer;
        private AcbNativeAdIconView iconView;
        private AcbNativeAdPrimaryView primaryView;
        private FlashButton callToAction;

        AdCardHolder(View view, View cardView) {
            super(view);
            title = (TextView) cardView.findViewById(R.id.promote_list_ad_title);
            subtitle = (TextView) cardView.findViewById(R.id.promote_list_ad_subtitle);
            body = (TextView) cardView.findViewById(R.id.promote_list_ad_body);
            callToAction = (FlashButton) cardView.findViewById(R.id.promote_list_ad_call_to_action);
            cornerContainer = (ViewGroup) cardView.findViewById(R.id.promote_list_ad_conner);
            iconView = (AcbNativeAdIconView) cardView.findViewById(R.id.promote_list_ad_icon);
            primaryView = (AcbNativeAdPrimaryView) cardView.findViewById(R.id.promote_list_ad_primary_view);
            // Uses the medium sans-serif family on Lollipop (API 21) and later, and plain
            // sans-serif on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                callToAction.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                callToAction.setTypeface(Typeface.SANS_SERIF);
            }
        }
    }
}
