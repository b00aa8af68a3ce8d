/*
 * Builds the ordered list of promotion cards shown for an entrance screen. getCardTypes reads the
 * card types for that entrance from remote config. getPromoteCards then removes type-0 entries,
 * counting them as ad slots, and keeps the other types only if PromoteHelper allows them. It
 * inserts the ad slots back into the list at fixed spacing and fetches native ads from
 * PromoteAdManager for those slots. Each remaining type becomes a card with localized text,
 * colored spans, an icon and background colors. The singleton's two fields are rewritten on every
 * getPromoteCards call.
 */
package com.bridazo.test.module.promote.promotelist;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.bravoria.adadapter.AcbNativeAd;
import com.bravoria.nativeads.AdAnalytics;
import com.bridazo.test.R;
import com.bridazo.test.ads.AdLoader;
import com.bridazo.test.common.DateUtils;
import com.bridazo.test.common.DeviceUtils;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.module.appprotect.AppLockExclusions;
import com.bridazo.test.module.promote.PromoteAdManager;
import com.bridazo.test.module.promote.PromoteHelper;
import com.bridazo.test.module.promote.promotelist.card.AdCard;
import com.bridazo.test.module.promote.promotelist.card.CommonPromoteItem;
import com.bridazo.test.module.promote.promotelist.card.PromoteCard;
import com.bridazo.test.module.promote.promotelist.card.PromoteListCard;
import com.bridazo.test.module.security.SecurityProvider;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.RemoteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton. Any state one getPromoteCards call leaves behind is overwritten by the
 * next call.
 */
public final class PromoteListManager {
    private static PromoteListManager instance;

    /**
     * Entrance type of the latest getPromoteCards call. The constructor sets it to -1, so -1 means
     * no list has been built yet. Package-private, so classes in this package can read it.
     */
    int entranceType;
    /**
     * Used only to give each ad card its own viewType. It is reset to 0 at the start of each
     * card-building pass, so the first ad card gets 0, the second 1, and so on.
     */
    private int nextCardIndex;

    private PromoteListManager() {
        entranceType = -1;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized PromoteListManager getInstance() {
        if (instance == null) {
            instance = new PromoteListManager();
        }
        return instance;
    }

    /**
     * Collects at most three recommended apps as icon/label pairs. An app whose icon is null or
     * whose label is empty is skipped and does not take one of the three places. For example, with
     * four recommendations where the second has no label, the entries come from the first, third
     * and fourth. The list can also end up shorter than three, or empty.
     */
    private static PromoteListCard buildAppLockCard() {
        List<PromoteListCard.IconLabel> iconLabelList = new ArrayList<>();
        for (ApplicationInfo promotedApplication : AppLockExclusions.getRecommendedApps()) {
            // Checked before the cache lookups, so no further icon or label is loaded once three
            // entries are held.
            if (iconLabelList.size() >= 3) {
                break;
            }
            Drawable appIcon = InstalledAppCache.getInstance().getIcon(promotedApplication);
            String appName = InstalledAppCache.getInstance().getLabel(promotedApplication);
            if (appIcon != null && !TextUtils.isEmpty(appName)) {
                iconLabelList.add(new PromoteListCard.IconLabel(appIcon, appName));
            }
        }
        return new PromoteListCard(
                AppFramework.getContext().getString(R.string.promote_list_app_lock_title),
                AppFramework.getContext().getString(R.string.promote_list_app_lock_content),
                iconLabelList,
                AppFramework.getContext().getString(R.string.promote_list_app_lock_action));
    }

    /**
     * Maps entrance types 0 to 6 to the card-type list stored under that entrance's remote config
     * key. The order of that list becomes the order of the non-ad cards. Any other entrance type
     * gets a new empty list, which makes getPromoteCards add no ad slots and return an empty list.
     */
    public static List<Integer> getCardTypes(int entranceType) {
        List<Integer> cardTypeList;
        switch (entranceType) {
            case 0: {
                cardTypeList = RemoteConfig.getList("Application", "Modules", "Promote", "PromoteList", "Entrance", "MemoryBoost");
            }
            break;
            case 1: {
                cardTypeList = RemoteConfig.getList("Application", "Modules", "Promote", "PromoteList", "Entrance", "JunkClean");
            }
            break;
            case 2: {
                cardTypeList = RemoteConfig.getList("Application", "Modules", "Promote", "PromoteList", "Entrance", "Antivirus");
            }
            break;
            case 3: {
                cardTypeList = RemoteConfig.getList("Application", "Modules", "Promote", "PromoteList", "Entrance", "CpuCooler");
            }
            break;
            case 4: {
                cardTypeList = RemoteConfig.getList("Application", "Modules", "Promote", "PromoteList", "Entrance", "BatterySaver");
            }
            break;
            case 5: {
                cardTypeList = RemoteConfig.getList("Application", "Modules", "Promote", "PromoteList", "Entrance", "ScanFiles");
            }
            break;
            case 6: {
                cardTypeList = RemoteConfig.getList("Application", "Modules", "Promote", "PromoteList", "Entrance", "PowerBoost");
            }
            break;
            default: {
                cardTypeList = new ArrayList<>();
            }
        }
        return cardTypeList;
    }

    /**
     * Returns the cards for the entrance in display order. Config entries are unboxed when
     * compared with 0, so the list from getCardTypes must not be null or hold null elements.
     */
    public final List<PromoteCard> getPromoteCards(int entranceType) {
        List<Integer> cardTypeList = getCardTypes(entranceType);
        // Stored before any card is built, so entranceType shows the latest request even if a
        // later step throws.
        this.entranceType = entranceType;
        new StringBuilder("entranceType = ").append(entranceType).append(", cardTypeList is ").append(cardTypeList.toString());
        int adCardNumber = 0;
        List<Integer> filteredCardTypeList = new ArrayList<>();
        for (Integer cardType : cardTypeList) {
            // Type 0 is an ad placeholder. It is counted rather than kept, and each occurrence
            // also triggers a native ad preload. Where ads appear is therefore set by the
            // insertion loop below, not by their place in the config list.
            if (cardType == 0) {
                AdLoader.NativeAdLoader.preload();
                new StringBuilder("cardTypeList, advertisement sub, cardType =").append(cardType);
                adCardNumber++;
                continue;
            }
            // Types the helper rejects are dropped here and never reach the switch.
            if (!PromoteHelper.shouldShowPromote(cardType)) {
                new StringBuilder("cardTypeList, not should promote sub, cardType = ").append(cardType);
                continue;
            }
            filteredCardTypeList.add(cardType);
        }
        new StringBuilder("filteredCardTypeList = ").append(filteredCardTypeList.toString());

        // Insert an ad slot before every third card, up to the configured number of ad cards
        int adSlotCount = 0;
        // Each insertion grows the list, so stepping index by 3 leaves two regular cards between
        // ads. For [A,B,C,D] with two ad entries, inserting at 0 gives [0,A,B,C,D], then inserting
        // at 3 gives [0,A,B,0,C,D]. The bound index <= size uses the current size, which lets an
        // ad go at the very end. With no filtered cards and at least one ad entry, one slot goes
        // in at 0 and the loop stops because 3 > 1.
        for (int index = 0, count = 0; count < adCardNumber && index <= filteredCardTypeList.size(); index += 3, count++) {
            adSlotCount++;
            filteredCardTypeList.add(index, 0);
        }

        List<PromoteCard> cards = new ArrayList<>();

        // Asks for one ad per slot; the returned list may hold fewer. The shortfall, adSlotCount
        // minus the number returned, is passed on as a preload request.
        List<AcbNativeAd> ads = PromoteAdManager.getInstance().fetchDifferentAcbNativeAds2(adSlotCount);
        PromoteAdManager.getInstance().preLoadAd2(adSlotCount - ads.size());
        // Reset here so the ad cards in this list are numbered from 0.
        nextCardIndex = 0;
        int adIndex = 0;
        // Only the types handled by this switch produce a card. Any other type left after
        // filtering is skipped without a card.
        for (int cardType : filteredCardTypeList) {
            switch (cardType) {
                case 0: {
                    // Slots are filled in order from the fetched ads. Once the ads run out, the
                    // remaining slots add nothing, so the returned list can be shorter than
                    // filteredCardTypeList.
                    if (adIndex < ads.size()) {
                        AcbNativeAd nativeAd = ads.get(adIndex);
                        AdCard adCard = new AdCard();
                        adCard.viewType = nextCardIndex++;
                        adCard.ad = nativeAd;
                        adCard.isAdLoaded = true;
                        // Logged once per ad card actually added, not once per slot.
                        AdAnalytics.logAppViewEvent("Optimizer_A(NativeAds)BoostDone", true);
                        cards.add(adCard);
                        adIndex++;
                    }
                }
                break;
                case 1: {
                    // Unlike the other common cards, all three texts here are full-length spans:
                    // the action in the smart-charge action color, the title in white, and the
                    // content in partly transparent white.
                    String smartChargingActionString = AppFramework.getContext().getString(R.string.promote_list_smart_charging_action);
                    SpannableString smartChargingActionSpan = new SpannableString(smartChargingActionString);
                    smartChargingActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_smart_charge_action)), 0, smartChargingActionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String smartChargingTitleString = AppFramework.getContext().getString(R.string.promote_list_smart_charging_title);
                    SpannableString smartChargingTitleSpan = new SpannableString(smartChargingTitleString);
                    smartChargingTitleSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0, smartChargingTitleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    String smartChargingContentString = AppFramework.getContext().getString(R.string.promote_list_smart_charging_content);
                    SpannableString smartChargingContentSpan = new SpannableString(smartChargingContentString);
                    smartChargingContentSpan.setSpan(new ForegroundColorSpan(0xBBFFFFFF), 0, smartChargingContentString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommonPromoteItem chargingDetectorBoosterCard = new CommonPromoteItem(1, smartChargingTitleSpan, smartChargingContentSpan, smartChargingActionSpan, R.drawable.ic_promote_card_smart_charge, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_smart_charge_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_smart_charge_content_background));
                    cards.add(chargingDetectorBoosterCard);
                }
                break;
                case 2: {
                    // The app-lock card has its own card class, holding up to three app icons with
                    // labels, built by buildAppLockCard.
                    cards.add(buildAppLockCard());
                }
                break;
                case 7: {
                    // Cards 7, 4, 6, 8 and 12 follow one pattern. Only the action text is a span,
                    // colored with the shared action blue. Title and content are plain strings,
                    // and the same type number from the switch is passed to the item.
                    String junkCleanerActionString = AppFramework.getContext().getString(R.string.promote_list_storage_cleaner_action);
                    SpannableString junkCleanerActionSpan = new SpannableString(junkCleanerActionString);
                    junkCleanerActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_action_blue)), 0, junkCleanerActionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommonPromoteItem junkCleanerCard = new CommonPromoteItem(7, AppFramework.getContext().getString(R.string.promote_list_storage_cleaner_title), AppFramework.getContext().getString(R.string.promote_list_storage_cleaner_content), junkCleanerActionSpan, R.drawable.ic_promote_card_storage_cleaner, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_junk_clean_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_junk_clean_content_background));
                    cards.add(junkCleanerCard);
                }
                break;
                case 4: {
                    String memoryBoostActionString = AppFramework.getContext().getString(R.string.promote_list_memory_boost_action);
                    SpannableString memoryBoostActionSpan = new SpannableString(memoryBoostActionString);
                    memoryBoostActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_action_blue)), 0, memoryBoostActionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommonPromoteItem boostCard = new CommonPromoteItem(4, AppFramework.getContext().getString(R.string.promote_list_memory_boost_title), AppFramework.getContext().getString(R.string.promote_list_memory_boost_content), memoryBoostActionSpan, R.drawable.ic_promote_card_memory_boost, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_memory_booster_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_memory_booster_content_background));
                    cards.add(boostCard);
                }
                break;
                case 6: {
                    String powerBoostCardString = AppFramework.getContext().getString(R.string.promote_list_battery_saver_action);
                    SpannableString powerBoostActionSpan = new SpannableString(powerBoostCardString);
                    powerBoostActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_action_blue)), 0, powerBoostCardString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommonPromoteItem powerBoostCard = new CommonPromoteItem(6, AppFramework.getContext().getString(R.string.promote_list_battery_saver_title), AppFramework.getContext().getString(R.string.promote_list_battery_saver_content), powerBoostActionSpan, R.drawable.ic_promote_card_battery_saver, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_battery_saver_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_battery_saver_content_background));
                    cards.add(powerBoostCard);
                }
                break;
                case 8: {
                    String cpuCoolerActionString = AppFramework.getContext().getString(R.string.promote_list_cpu_cooler_action);
                    SpannableString cpuCoolerActionSpan = new SpannableString(cpuCoolerActionString);
                    cpuCoolerActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_action_blue)), 0, cpuCoolerActionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommonPromoteItem temperatureProtectorCard = new CommonPromoteItem(8, AppFramework.getContext().getString(R.string.promote_list_cpu_cooler_title), AppFramework.getContext().getString(R.string.promote_list_cpu_cooler_content), cpuCoolerActionSpan, R.drawable.ic_promote_card_cup_cooler, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_cpu_cooler_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_cpu_cooler_content_background));
                    cards.add(temperatureProtectorCard);
                }
                break;
                case 12: {
                    String dataMonitorActionString = AppFramework.getContext().getString(R.string.promote_list_data_monitor_action);
                    SpannableString dataMonitorActionSpan = new SpannableString(dataMonitorActionString);
                    dataMonitorActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_action_blue)), 0, dataMonitorActionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommonPromoteItem dataMonitorCard = new CommonPromoteItem(12, AppFramework.getContext().getString(R.string.promote_list_data_monitor_title), AppFramework.getContext().getString(R.string.promote_list_data_monitor_content), dataMonitorActionSpan, R.drawable.ic_promote_card_data_monitor, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_data_monitor_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_data_monitor_content_background));
                    cards.add(dataMonitorCard);
                }
                break;
                case 13: {
                    String contentString;
                    // A stored time of 0 counts as never scanned and selects text with no day
                    // count.
                    if (SecurityProvider.getLastScanTime(AppFramework.getContext()) == 0) {
                        contentString = AppFramework.getContext().getString(R.string.promote_list_scan_virus_content_when_no_last_scan);
                    } else {
                        // The scan time is read a second time here rather than reused from the
                        // check above.
                        int lastScanDays = DateUtils.daysSince(SecurityProvider.getLastScanTime(AppFramework.getContext()));
                        // Zero or negative day counts both use the "today" text. A count of 1 uses
                        // the singular string, and anything larger uses the plural; for example, 5
                        // days formats 5 into the plural string.
                        if (lastScanDays <= 0) {
                            contentString = AppFramework.getContext().getString(R.string.promote_list_scan_virus_content_today);
                        } else if (lastScanDays == 1) {
                            contentString = AppFramework.getContext().getString(R.string.promote_list_scan_virus_content, lastScanDays);
                        } else {
                            contentString = AppFramework.getContext().getString(R.string.promote_list_scan_virus_content_plural, lastScanDays);
                        }
                    }
                    String scanVirusActionString = AppFramework.getContext().getString(R.string.promote_list_scan_virus_action);
                    SpannableString scanVirusActionSpan = new SpannableString(scanVirusActionString);
                    scanVirusActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_action_blue)), 0, scanVirusActionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    CommonPromoteItem dataMonitorCard = new CommonPromoteItem(13, AppFramework.getContext().getString(R.string.promote_list_scan_virus_title), contentString, scanVirusActionSpan, R.drawable.ic_promote_card_scan_virus, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_scan_phone_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_scan_phone_content_background));
                    cards.add(dataMonitorCard);
                }
                break;
                case 15: {
                    String scanFileActionString = AppFramework.getContext().getString(R.string.promote_list_scan_file_action);
                    SpannableString scanFileActionSpan = new SpannableString(scanFileActionString);
                    scanFileActionSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_action_blue)), 0, scanFileActionString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Used space is total minus usable external storage. For example, 64 GB total
                    // with 20 GB usable gives 44 GB, whose display text is formatted into the
                    // content string.
                    FileSize usedSize = new FileSize(DeviceUtils.getTotalExternalStorage() - DeviceUtils.getUsableExternalStorage());
                    CommonPromoteItem dataMonitorCard = new CommonPromoteItem(15, AppFramework.getContext().getString(R.string.promote_list_scan_file_title), AppFramework.getContext().getString(R.string.promote_list_scan_file_content, usedSize.displayText), scanFileActionSpan, R.drawable.ic_promote_card_scan_file, ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_scan_file_icon_background), ContextCompat.getColor(AppFramework.getContext(), R.color.promote_list_card_scan_file_content_background));
                    cards.add(dataMonitorCard);
                }
                break;
            }
        }
        // Clearing only empties the fetched list. The ad objects stay referenced by the ad cards
        // already added to cards.
        ads.clear();
        return cards;
    }
}
