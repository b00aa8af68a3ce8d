/*
 * Chooses, builds and tracks promotional cards for the app's own features and for native ads. A
 * caller passes the card type it is currently on, and that type is never offered again. One shared
 * instance keeps stats for each type: a CPM weight from remote config, a show count, and shown and
 * clicked flags. pickCardType ranks types by CPM divided by shows and starts a new round once
 * every eligible type has been shown. requestAd starts an ad load when the ad type would win, and
 * the load listener turns the result into a ready view. createCard hands out such a ready ad
 * before building any feature card, and releaseAds frees the listeners of ads already handed out.
 */
package com.bridazo.test.module.promote.card;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.adadapter.ContainerView.AcbNativeAdIconView;
import com.bravoria.adadapter.ContainerView.AcbNativeAdPrimaryView;
import com.bridazo.test.MainActivity;
import com.bridazo.test.R;
import com.bridazo.test.singleton.Singleton;
import com.bridazo.test.module.appprotect.AppLockExclusions;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.junkclean.JunkScanActivity;
import com.bridazo.test.module.junkclean.data.JunkDataManager;
import com.bridazo.test.module.promote.promotelist.PromoteListActivity;
import com.bridazo.test.module.setting.SettingProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.view.FlashButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Card types are plain ints, matching the names registered in the constructor: 1 SmartCharging, 2
 * AppLock, 3 JunkClean, 4 AD and 5 MemoryBoost. A result of -1 from pickCardType means no card
 * fits.
 */
public final class PromoteCardManager {
    /**
     * Set lazily by getInstance and never cleared.
     */
    private static PromoteCardManager instance;
    /**
     * Stats keyed by card type. initCardStates replaces every entry, so click handlers read it
     * through get(type) at click time rather than keeping a CardStats reference.
     */
    SparseArray<CardStats> cardStates = new SparseArray<>();
    /**
     * Display names keyed by type, read by PromoteCard.
     */
    SparseArray<String> cardTypeNames = new SparseArray<>();
    /**
     * Ad requests started by requestAd, both still loading and loaded but not yet shown. requestAd
     * keeps at most two entries here.
     */
    List<AdCardState> loadingAds = new ArrayList<>();
    /**
     * Ads already handed out by createCard, kept until releaseAds frees their listeners.
     */
    private List<AdCardState> shownAds = new ArrayList<>();
    /**
     * Shared by every loader created in requestAd; each callback finds its own entry in loadingAds
     * by comparing the loader instance.
     */
    private com.bravoria.nativeads.NativeAdLoader.LoadListener adListener = new com.bravoria.nativeads.NativeAdLoader.LoadListener() {
        @Override
        public final void onAdFinished(com.bravoria.nativeads.NativeAdLoader loader, com.tormerio.commons.utils.HttpError error) {
            // Only a failed load is handled. The entry for this loader is dropped so it no longer
            // counts toward the two-request limit, and an unsuccessful view event is logged.
            if (error != null) {
                new StringBuilder("onAdFinished(), hsError message = ").append(error.getMessage());
                AdCardState adCardState = null;
                Iterator<AdCardState> it = PromoteCardManager.this.loadingAds.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    AdCardState next = it.next();
                    if (next.nativeAd == loader) {
                        adCardState = next;
                        break;
                    }
                }
                if (adCardState != null) {
                    PromoteCardManager.this.loadingAds.remove(adCardState);
                }
                com.bravoria.nativeads.AdAnalytics.logAppViewEvent("Optimizer_A(NativeAds)PromoteCard", false);
            }
        }

        @Override
        public final void onAdReceived(com.bravoria.nativeads.NativeAdLoader loader, List<com.bravoria.adadapter.AcbNativeAd> list) {
            // A null or empty result leaves the matching entry in loadingAds, still marked not
            // loaded.
            if (list != null && !list.isEmpty()) {
                StringBuilder sb = new StringBuilder("onAdReceived(), adList.size = ");
                sb.append(list.size());
                AdCardState adCardState = null;
                Iterator<AdCardState> it = PromoteCardManager.this.loadingAds.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    AdCardState next = it.next();
                    // Only entries still waiting can match, so a loader that has already delivered
                    // is not filled twice.
                    if (!next.isLoaded && next.nativeAd == loader) {
                        adCardState = next;
                        break;
                    }
                }
                if (adCardState != null) {
                    // Only the first ad of the list is used; requestAd asks each loader for one
                    // ad.
                    com.bravoria.adadapter.AcbNativeAd acbNativeAd = list.get(0);
                    com.bravoria.adadapter.ContainerView.AcbNativeAdContainer acbNativeAdContainer =
                            new com.bravoria.adadapter.ContainerView.AcbNativeAdContainer(com.tormerio.app.framework.AppFramework.getContext());
                    acbNativeAdContainer.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
                    View inflate = LayoutInflater.from(com.tormerio.app.framework.AppFramework.getContext()).inflate(R.layout.dialog_promotecard_ad, (ViewGroup) null);
                    inflate.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                    acbNativeAdContainer.setContentView(inflate);
                    acbNativeAdContainer.setAdTitleView((TextView) inflate.findViewById(R.id.promote_card_ad_title));
                    acbNativeAdContainer.setAdSubTitleView((TextView) inflate.findViewById(R.id.promote_card_ad_subtitle));
                    acbNativeAdContainer.setAdActionView(inflate.findViewById(R.id.promote_card_ad_call_action));
                    acbNativeAdContainer.setAdIconView((AcbNativeAdIconView) inflate.findViewById(R.id.promote_card_ad_icon));
                    acbNativeAdContainer.setAdPrimaryView((AcbNativeAdPrimaryView) inflate.findViewById(R.id.ad_primary_view_container));
                    acbNativeAdContainer.getAdPrimaryView().setImageViewScaleType(ImageView.ScaleType.CENTER_CROP);
                    acbNativeAdContainer.setAdChoiceView((ViewGroup) inflate.findViewById(R.id.ad_conner));
                    ((TextView) acbNativeAdContainer.getAdTitleView()).setText(acbNativeAd.getTitle().replace("&nbsp;", ""));
                    // A subtitle that is null, empty or only whitespace is not set as text; the
                    // view's visibility is changed instead.
                    if (TextUtils.isEmpty(acbNativeAd.getSubTitle()) || TextUtils.isEmpty(acbNativeAd.getSubTitle().trim())) {
                        acbNativeAdContainer.getAdSubTitleView().setVisibility(8);
                    } else {
                        ((TextView) acbNativeAdContainer.getAdSubTitleView()).setText(acbNativeAd.getSubTitle().trim());
                    }
                    ((Button) acbNativeAdContainer.getAdActionView()).setText(acbNativeAd.getActionText());
                    // The ad is bound to the container only after its title, subtitle, action,
                    // icon, primary and choice views have been registered and filled.
                    acbNativeAdContainer.setRenderer(acbNativeAd);
                    adCardState.adView = acbNativeAdContainer;
                    // Setting isLoaded is what lets createCard pick this entry. adEntry keeps the
                    // ad so a click listener can be attached now and released later.
                    adCardState.isLoaded = true;
                    adCardState.adEntry = list.get(0);
                }
            }
        }
    };

    /**
     * Runs after the user acts on a card, either through a feature card's button or through an ad
     * click.
     */
    public interface OnCardActionListener {
        void onCardAction();
    }

    /**
     * Releases the listener of every ad createCard has handed out, then forgets them. Entries
     * still in loadingAds are left untouched.
     */
    public final void releaseAds() {
        for (AdCardState adCardState : this.shownAds) {
            adCardState.adEntry.releaseListener();
        }
        this.shownAds.clear();
    }

    /**
     * Inflates the shared normal card layout on construction and looks up its icon, title, info
     * and button views. The SmartCharging, JunkClean and MemoryBoost cards use it.
     */
    private final class NormalCardViewHolder {
        public View cardView = LayoutInflater.from(com.tormerio.app.framework.AppFramework.getContext()).inflate(R.layout.dialog_promotecard_normal, (ViewGroup) null);
        public ImageView iconView;
        public TextView infoView;
        public Button actionButton;
        public TextView titleView;

        NormalCardViewHolder() {
            this.iconView = (ImageView) this.cardView.findViewById(R.id.promote_card_normal_ivIcon);
            this.titleView = (TextView) this.cardView.findViewById(R.id.promote_card_normal_tvTitle);
            this.infoView = (TextView) this.cardView.findViewById(R.id.promote_card_normal_tvInfo);
            this.actionButton = (Button) this.cardView.findViewById(R.id.promote_card_normal_btn);
        }
    }

    /**
     * One ad request: the loader, and once onAdReceived fills it, the ad, its built view and
     * isLoaded set to true.
     */
    private final class AdCardState {
        public View adView;
        public com.bravoria.adadapter.AcbNativeAd adEntry;
        public boolean isLoaded;
        public com.bravoria.nativeads.NativeAdLoader nativeAd;

        private AdCardState() {
        }
    }

    /**
     * Stats start with a show count of 0; the names stay fixed for the life of the instance.
     */
    private PromoteCardManager() {
        initCardStates(true);
        this.cardTypeNames.put(4, "AD");
        this.cardTypeNames.put(2, "AppLock");
        this.cardTypeNames.put(3, "JunkClean");
        this.cardTypeNames.put(5, "MemoryBoost");
        this.cardTypeNames.put(1, "SmartCharging");
    }

    /**
     * Creates the instance on the first call. The synchronized static method and the inner block
     * both lock the class object.
     */
    public static synchronized PromoteCardManager getInstance() {
        PromoteCardManager promoteCardManager;
        synchronized (PromoteCardManager.class) {
            if (instance == null) {
                instance = new PromoteCardManager();
            }
            promoteCardManager = instance;
        }
        return promoteCardManager;
    }

    /**
     * Rebuilds every type's stats from remote config CPM values and clears all shown and clicked
     * flags. The first build uses a show count of 0, and later rebuilds use 1. Both give the raw
     * CPM at first, but later rounds halve it after one show. Example: a cpm of 20 stays 20 after
     * the first show in the initial round, but falls to 10 after the first show in a later round.
     */
    private void initCardStates(boolean isInitial) {
        this.cardStates.clear();
        this.cardStates.put(4, new CardStats(isInitial ? 0 : 1, com.tormerio.commons.config.RemoteConfig.getInt(0,
                new String[]{"Application", "Modules", "Promote", "PromoteCard", "AdvertisementCpm"})));
        this.cardStates.put(2, new CardStats(isInitial ? 0 : 1, com.tormerio.commons.config.RemoteConfig.getInt(0,
                new String[]{"Application", "Modules", "Promote", "PromoteCard", "AppLockCpm"})));
        this.cardStates.put(3, new CardStats(isInitial ? 0 : 1, com.tormerio.commons.config.RemoteConfig.getInt(0,
                new String[]{"Application", "Modules", "Promote", "PromoteCard", "JunkCleanCpm"})));
        this.cardStates.put(5, new CardStats(isInitial ? 0 : 1, com.tormerio.commons.config.RemoteConfig.getInt(0,
                new String[]{"Application", "Modules", "Promote", "PromoteCard", "MemoryBoostCpm"})));
        this.cardStates.put(1, new CardStats(isInitial ? 0 : 1, com.tormerio.commons.config.RemoteConfig.getInt(0,
                new String[]{"Application", "Modules", "Promote", "PromoteCard", "SmartChargingCpm"})));
    }

    /**
     * Returns a ready ad card if one has loaded. Otherwise it returns the best feature card other
     * than currentType. When no type fits, the card has type -1, a null view and an empty name.
     */
    public final PromoteCard createCard(int currentType, final OnCardActionListener listener) {
        View view = null;
        AdCardState loadedAd = null;
        // Every loaded ad gets a click listener, and the last loaded one in list order is the one
        // shown.
        for (AdCardState adCardState : this.loadingAds) {
            if (adCardState.isLoaded) {
                adCardState.adEntry.clickListener = new com.bravoria.adadapter.AcbNativeAd.ClickListener() {
                    @Override
                    public final void onClick() {
                        // Marks the ad type clicked, which keeps it out of pickCardType until the
                        // next round resets the stats.
                        PromoteCardManager.this.cardStates.get(4).isClicked = true;
                        if (listener != null) {
                            listener.onCardAction();
                        }
                    }
                };
                loadedAd = adCardState;
            }
        }
        // Once any request exists, the ad type counts as shown for this round, even if nothing has
        // finished loading. Otherwise the always-available ad type would keep pickCardType from
        // starting a new round.
        if (!this.loadingAds.isEmpty()) {
            this.cardStates.get(4).isShown = true;
        }
        PromoteCard promoteCard;
        if (loadedAd != null) {
            // Moving the ad to shownAds keeps it from being shown again and leaves its listener
            // for releaseAds to free.
            this.loadingAds.remove(loadedAd);
            this.shownAds.add(loadedAd);
            this.cardStates.get(4).showCount++;
            // Logs a successful ad view for the placement; onAdFinished logs the failed case.
            com.bravoria.nativeads.AdAnalytics.logAppViewEvent("Optimizer_A(NativeAds)PromoteCard", true);
            promoteCard = new PromoteCard(4, loadedAd.adView);
        } else {
            // Ads are left out here because only a preloaded ad can be shown. A result of -1
            // reaches the default branch and leaves view null.
            int cardType = pickCardType(currentType, false);
            switch (cardType) {
                case 1: {
                    NormalCardViewHolder holder = new NormalCardViewHolder();
                    holder.iconView.setImageDrawable(VectorDrawableCompat.create(com.tormerio.app.framework.AppFramework.getContext().getResources(),
                            R.drawable.ic_promotecard_smart_charging, null));
                    holder.titleView.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_smartcharge_title));
                    holder.infoView.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_smartcharge_textinfo));
                    holder.actionButton.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_smartcharge_btn));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View clicked) {
                            SettingProvider.setChargingScreenSwitch(com.tormerio.app.framework.AppFramework.getContext(), true, 1);
                            Toast.makeText(com.tormerio.app.framework.AppFramework.getContext(),
                                    com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promote_list_smart_charging_toast), 0).show();
                            // A clicked type is skipped by pickCardType until the next round
                            // rebuilds its stats.
                            PromoteCardManager.this.cardStates.get(1).isClicked = true;
                            if (listener != null) {
                                listener.onCardAction();
                            }
                        }
                    });
                    view = holder.cardView;
                    break;
                }
                case 2: {
                    List<Drawable> appIcons = new ArrayList<>();
                    // At most three recommended app icons are collected, taken from the cache in
                    // list order.
                    List<ApplicationInfo> apps = AppLockExclusions.getRecommendedApps();
                    for (ApplicationInfo info : apps) {
                        if (appIcons.size() >= 3) {
                            break;
                        }
                        appIcons.add(InstalledAppCache.getInstance().getIcon(info));
                    }
                    view = LayoutInflater.from(com.tormerio.app.framework.AppFramework.getContext())
                            .inflate(R.layout.dialog_promotecard_applock, (ViewGroup) null);
                    ((ImageView) view.findViewById(R.id.promotecard_applock_ivIcon))
                            .setImageDrawable(VectorDrawableCompat.create(com.tormerio.app.framework.AppFramework.getContext().getResources(),
                                    R.drawable.ic_promotecard_app_lock, null));
                    int[] iconIds = {R.id.promotecard_applock_ivApp0, R.id.promotecard_applock_ivApp1,
                            R.id.promotecard_applock_ivApp2, R.id.promotecard_applock_ivApp3};
                    // The fourth image slot gets no drawable; its visibility is changed only when
                    // at least three recommended apps exist.
                    if (appIcons.size() >= 3) {
                        view.findViewById(iconIds[3]).setVisibility(0);
                    }
                    // Slots without an app get a null drawable, so a slot keeps no image from the
                    // layout.
                    for (int index = 0; index < 3; index++) {
                        ((ImageView) view.findViewById(iconIds[index]))
                                .setImageDrawable(appIcons.size() > index ? appIcons.get(index) : null);
                    }
                    ((TextView) view.findViewById(R.id.promotecard_applock_tvTitle))
                            .setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_applock_title));
                    ((TextView) view.findViewById(R.id.promotecard_applock_tvInfo))
                            .setText(apps.size() > 1
                                    ? com.tormerio.app.framework.AppFramework.getContext()
                                    .getString(R.string.promotecard_applock_textinfo, Integer.valueOf(apps.size()))
                                    : com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_applock_textinfo_one_app));
                    Button button = (Button) view.findViewById(R.id.promotecard_applock_btn);
                    button.setBackgroundColor(ContextCompat.getColor(com.tormerio.app.framework.AppFramework.getContext(),
                            R.color.blue_button_normal));
                    button.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_applock_btn));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View clicked) {
                            // The guide is opened with a source extra of "Card".
                            Intent intent = new Intent(com.tormerio.app.framework.AppFramework.getContext(), GuideAppProtectedActivity.class)
                                    .putExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE", "Card");
                            intent.addFlags(872415232);
                            com.tormerio.app.framework.AppFramework.getContext().startActivity(intent);
                            PromoteCardManager.this.cardStates.get(2).isClicked = true;
                            if (listener != null) {
                                listener.onCardAction();
                            }
                        }
                    });
                    break;
                }
                case 3: {
                    NormalCardViewHolder holder = new NormalCardViewHolder();
                    holder.iconView.setImageDrawable(VectorDrawableCompat.create(com.tormerio.app.framework.AppFramework.getContext().getResources(),
                            R.drawable.ic_promotecard_junk_found, null));
                    // The junk size shown in the title is a random value from 10 up to but not
                    // including 20, not a measured amount.
                    double junkSize = Math.random() * 10.0 + 10.0;
                    holder.titleView.setText(com.tormerio.app.framework.AppFramework.getContext()
                            .getString(R.string.promotecard_junkclean_title, Double.valueOf(junkSize)));
                    holder.infoView.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_junkclean_textinfo));
                    holder.actionButton.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_junkclean_btn));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View clicked) {
                            // If a clean is valid in this session, the result list opens with the
                            // last cleaned size. Otherwise a new scan opens with an empty preview
                            // list.
                            if (JunkDataManager.isCleanValidInCurrentSession()) {
                                Intent intent = new Intent(com.tormerio.app.framework.AppFramework.getContext(), PromoteListActivity.class);
                                intent.addFlags(872415232);
                                intent.putExtra("EXTRA_KEY_TOOL_BAR_TITLE", com.tormerio.app.framework.AppFramework.getContext().getString(R.string.clean1));
                                intent.putExtra("EXTRA_KEY_BACKGROUND_COLOR", -12417548);
                                intent.putExtra("EXTRA_KEY_LABEL_TITLE", com.tormerio.app.framework.AppFramework.getContext().getString(R.string.optimized));
                                FileSize fileSize = new FileSize(JunkDataManager.getLastCleanJunkSize());
                                intent.putExtra("EXTRA_KEY_LABEL_SUBTITLE",
                                        com.tormerio.app.framework.AppFramework.getContext().getString(R.string.junk_done_sub_desc, fileSize.displayText));
                                intent.putExtra("EXTRA_KEY_ENTRANCE_TYPE", 1);
                                com.tormerio.app.framework.AppFramework.getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(com.tormerio.app.framework.AppFramework.getContext(), JunkScanActivity.class).addFlags(872415232);
                                intent.putParcelableArrayListExtra("EXTRA_PREVIEW_SYSTEM_JUNK", new ArrayList<>());
                                com.tormerio.app.framework.AppFramework.getContext().startActivity(intent);
                            }
                            PromoteCardManager.this.cardStates.get(3).isClicked = true;
                            if (listener != null) {
                                listener.onCardAction();
                            }
                        }
                    });
                    view = holder.cardView;
                    break;
                }
                case 5: {
                    NormalCardViewHolder holder = new NormalCardViewHolder();
                    holder.iconView.setImageDrawable(VectorDrawableCompat.create(com.tormerio.app.framework.AppFramework.getContext().getResources(),
                            R.drawable.ic_promotecard_memory_boost, null));
                    holder.titleView.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_memoryboost_title));
                    holder.infoView.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_memoryboost_textinfo));
                    holder.actionButton.setText(com.tormerio.app.framework.AppFramework.getContext().getString(R.string.promotecard_memoryboost_btn));
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View clicked) {
                            Intent intent = new Intent(com.tormerio.app.framework.AppFramework.getContext(), MainActivity.class).addFlags(872415232);
                            // Opens the main screen with the tab extra set to 2.
                            intent.putExtra("EXTRA_APP_TAB", 2);
                            com.tormerio.app.framework.AppFramework.getContext().startActivity(intent);
                            PromoteCardManager.this.cardStates.get(5).isClicked = true;
                            if (listener != null) {
                                listener.onCardAction();
                            }
                        }
                    });
                    view = holder.cardView;
                    break;
                }
                default:
                    break;
            }
            // Stats change only when a view was built, so a -1 result never touches cardStates.
            if (view != null) {
                this.cardStates.get(cardType).showCount++;
                this.cardStates.get(cardType).isShown = true;
            }
            // A type with no view still yields a card object, and the caller sees its null view.
            promoteCard = new PromoteCard(cardType, view);
        }
        return promoteCard;
    }

    /**
     * Decides whether a type may be offered while currentType is in use. SmartCharging needs the
     * charging screen to be off, AppLock needs no password set, and JunkClean needs expired junk
     * data. The ad is always allowed, MemoryBoost is refused only when currentType is 7, and
     * unknown types are refused.
     */
    private static boolean isCardAvailable(int cardType, int currentType) {
        switch (cardType) {
            case 1:
                return !SettingProvider.isChargingScreenOpened2(com.tormerio.app.framework.AppFramework.getContext());
            case 2:
                // XOR with true negates the password flag.
                return (AppLockProvider.isPasswordAlreadySet()) ^ true;
            case 3:
                return JunkDataManager.getInstance().isDataExpired();
            case 4:
                Singleton.Holder.getInstance();
                return true;
            case 5:
                switch (currentType) {
                    case 7:
                        return false;
                    default:
                        return true;
                }
            default:
                return false;
        }
    }

    /**
     * Returns the eligible type with the highest effective CPM, choosing at random among ties, or
     * -1 if none is eligible. A type is eligible when it is not currentType, is available, has not
     * been clicked this round, and is not the ad unless includeAd is set. The call may reset all
     * stats as a side effect, and requestAd triggers it too.
     */
    private int pickCardType(int currentType, boolean includeAd) {
        // When every available card other than the current one has been shown, start a new round
        boolean allShown = true;
        for (int index = 0; index < this.cardStates.size(); index++) {
            int key = this.cardStates.keyAt(index);
            if (isCardAvailable(key, currentType) && !this.cardStates.valueAt(index).isShown && key != currentType) {
                new StringBuilder("getMaxWeightCardModuleType(), module is not showed, module = ").append(this.cardStates.keyAt(index));
                allShown = false;
                break;
            }
        }
        // The reset also clears clicked flags, so types clicked earlier can be offered again in
        // the new round.
        if (allShown) {
            initCardStates(false);
        }
        new StringBuilder("getMaxWeightCardModuleType(), cardsDataSparseArray = ").append(this.cardStates);
        List<Integer> maxWeightKeys = new ArrayList<>();
        // Starting below zero lets types with a CPM of 0 still qualify.
        float maxCpm = -1.0F;
        for (int index = 0; index < this.cardStates.size(); index++) {
            int key = this.cardStates.keyAt(index);
            // A value equal to the best so far is added to the list, and a larger one restarts it.
            // Example: with effective CPMs of 10 for AppLock, 10 for JunkClean and 4 for
            // MemoryBoost, the list ends as [2, 3] and one of them is picked at random.
            if (key != currentType && (key != 4 || includeAd) && isCardAvailable(key, currentType)
                    && !this.cardStates.valueAt(index).isClicked
                    && !(this.cardStates.valueAt(index).getEffectiveCpm() < maxCpm)) {
                if (this.cardStates.valueAt(index).getEffectiveCpm() > maxCpm) {
                    maxWeightKeys.clear();
                    maxCpm = this.cardStates.valueAt(index).getEffectiveCpm();
                }
                maxWeightKeys.add(Integer.valueOf(this.cardStates.keyAt(index)));
            }
        }
        int result;
        if (maxWeightKeys.isEmpty()) {
            result = -1;
        } else {
            new StringBuilder("createNextCardView(), maxWeightKeys = ").append(maxWeightKeys);
            // A new Random on each call picks a uniform index among the tied types.
            result = maxWeightKeys.size() > 1
                    ? maxWeightKeys.get(new Random().nextInt(maxWeightKeys.size()))
                    : maxWeightKeys.get(0);
        }
        return result;
    }

    /**
     * Wraps a built card view with its type and name, and finds that type's action button.
     */
    public final class PromoteCard {
        public int cardType;
        public FlashButton button;
        public String typeName;
        public View view;

        public PromoteCard(int type, View view) {
            this.cardType = type;
            this.view = view;
            // Types without a registered name, such as -1, get an empty string.
            this.typeName = PromoteCardManager.this.cardTypeNames.get(type, "");
            if (view != null) {
                View buttonView = null;
                switch (type) {
                    case 1:
                    case 3:
                    case 5:
                        buttonView = view.findViewById(R.id.promote_card_normal_btn);
                        break;
                    case 2:
                        buttonView = view.findViewById(R.id.promotecard_applock_btn);
                        break;
                    case 4:
                        buttonView = view.findViewById(R.id.promote_card_ad_call_action);
                        break;
                    default:
                        break;
                }
                // The button is kept only if it is a FlashButton. It gets a repeat count of 5 and
                // a medium sans-serif typeface on API 21 and later, plain sans-serif on earlier
                // versions.
                if (buttonView != null && buttonView instanceof FlashButton) {
                    this.button = (FlashButton) buttonView;
                    this.button.setRepeatCount(5);
                    if (Build.VERSION.SDK_INT >= 21) {
                        this.button.setTypeface(Typeface.create("sans-serif-medium", 0));
                    } else {
                        this.button.setTypeface(Typeface.SANS_SERIF);
                    }
                }
            }
        }
    }

    /**
     * Ranking state for one type during one round; initCardStates replaces these objects rather
     * than updating them.
     */
    final class CardStats {
        public int showCount;
        public float cpm;
        public boolean isClicked;
        public boolean isShown;

        /**
         * Spreads the CPM over the times the card was shown this round. Example: a cpm of 30 after
         * 3 shows gives 10. With 0 shows the raw cpm is returned, so there is no division by zero.
         */
        public final float getEffectiveCpm() {
            if (this.showCount == 0) {
                return this.cpm;
            }
            return this.cpm / ((float) this.showCount);
        }

        public CardStats(int showCount, float cpm) {
            this.showCount = showCount;
            this.cpm = cpm;
            this.isClicked = false;
            this.isShown = false;
        }

        @Override
        public final String toString() {
            // isShown is left out of the text.
            return "(showCount = " + this.showCount + ", cpm = " + this.cpm + ", isClicked = " + this.isClicked + ")";
        }
    }

    /**
     * Starts one native ad load, but only when the ad type would win the ranking against
     * currentType and fewer than two requests are pending or unshown. The entry is added after
     * load begins, and the callbacks later match it by its loader.
     */
    public final void requestAd(int currentType) {
        // This check can itself reset the round's stats through pickCardType.
        if (pickCardType(currentType, true) == 4 && this.loadingAds.size() < 2) {
            AdCardState adCardState = new AdCardState();
            adCardState.isLoaded = false;
            com.bravoria.nativeads.NativeAdLoader loader = new com.bravoria.nativeads.NativeAdLoader(com.tormerio.app.framework.AppFramework.getContext(), "Optimizer_A(NativeAds)PromoteCard");
            loader.load(1, this.adListener);
            adCardState.nativeAd = loader;
            this.loadingAds.add(adCardState);
        }
    }
}
