/*
 * Shows security scan results in a RecyclerView, one row per ScanItem. Each item's type field (0
 * to 4, fixed by each item subclass) picks both the row layout and the binding branch. Row buttons
 * act on their issue through SecurityProvider, AppLockProvider, system settings or other screens.
 * Several of them drop the row with removeItemById, which reports removed virus apps and files and
 * each list change to the ScanActionListener. A separate batch flow starts at startIssueFlow,
 * which queues one card per item in state 2. processNextCard takes the first such card and either
 * resolves it at once and posts ProcessNextCardTask after 360 ms, or sends the user elsewhere and
 * waits for its next call. Once no state 2 card is left, finishHandling deletes in one clean
 * request the virus files whose cards reached state 3, then tells the listener.
 */
package com.bridazo.test.module.security.scanresult;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.CommonFileCacheManager;
import com.tormerio.device.clean.junk.cache.nonapp.commonrule.HSCommonFileCache;
import com.tormerio.device.clean.security.HSSecurityInfo;
import com.bridazo.test.R;
import com.bridazo.test.permission.BottomTipManager;
import com.bridazo.test.permission.PermissionUtils;
import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.security.SecurityProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class SecurityScanResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Formats install and modification times as year, month and day, with month and day not
     * zero-padded, in the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Receives position, change, removal and finish events; the shown code calls it without a null
     * check, so the caller must pass a non-null listener.
     */
    private ScanActionListener listener;
    Context context;
    /**
     * Built in the constructor on the current thread's Looper, so delayed ProcessNextCardTask
     * posts run on that thread; the adapter therefore has to be created on a thread that has a
     * Looper, normally the main thread.
     */
    Handler handler;
    /**
     * Adapter data, held in a new ArrayList filled from the constructor's list, so removing rows
     * here leaves the caller's list unchanged.
     */
    List<ScanItem> items;
    /**
     * Queue of the batch flow. startIssueFlow fills it with one state 2 card per item, and
     * processNextCard moves cards out of state 2. Several row buttons replace its contents with a
     * single state 0 card, after which processNextCard finds nothing pending and finishes.
     */
    List<ScanCard> cards;
    /**
     * Guards the recommend dialog in processNextCard: while it is true, a type 0 card is neither
     * shown nor moved out of state 2.
     */
    boolean recommendDialogShown;
    /**
     * Last recommend dialog opened. It is kept so that a second one is not opened while it is
     * still showing, and its own buttons use it to dismiss it.
     */
    Dialog alertDialog;
    /**
     * Set when the app lock failed row sends the user to the usage-access settings; cleared at the
     * start of each flow.
     */
    boolean pendingPermission;

    public SecurityScanResultAdapter(Context context, List<ScanItem> items, ScanActionListener listener) {
        this.items = new ArrayList<>();
        this.handler = new Handler();
        this.context = context;
        this.items.addAll(items);
        this.listener = listener;
        this.cards = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // The item's type doubles as the view type, so onCreateViewHolder and onBindViewHolder
        // must stay in step with the values the ScanItem subclasses pass to super.
        return this.items.get(position).type;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself; a type
        // outside 0 to 4 falls to default and returns null.
        switch (type) {
        case 2:
            return new RealTimeViewHolder(LayoutInflater.from(this.context).inflate(R.layout.security_scan_result_item_real_time_protection, viewGroup, false));
        case 0:
            return new AppLockRecommendViewHolder(LayoutInflater.from(this.context).inflate(R.layout.security_scan_result_item_app_lock_recommend, viewGroup, false));
        case 1:
            return new VirusViewHolder(LayoutInflater.from(this.context).inflate(R.layout.security_scan_result_item_virus_app, viewGroup, false));
        case 3:
            return new AppLockFailedViewHolder(LayoutInflater.from(this.context).inflate(R.layout.security_scan_result_item_app_lcok_failed, viewGroup, false));
        case 4:
            return new VirusFileViewHolder(LayoutInflater.from(this.context).inflate(R.layout.security_scan_result_item_virus_file, viewGroup, false));
        default:
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Branches on the item type again and casts holder and item to the matching classes; the
        // casts hold because onCreateViewHolder built the holder for that same type.
        switch (this.items.get(position).type) {
        case 0:
            final AppLockRecommendViewHolder viewHolder2 = (AppLockRecommendViewHolder) holder;
            final AppLockRecommendItem item = (AppLockRecommendItem) this.items.get(position);
            // Locates the count inside the styled title. indexOf comes from the unformatted
            // template and length from the digits of appCount. For example, template "Protect %d
            // apps" gives 8, and appCount 12 gives length 2, so the spans cover indexes 8 to 10,
            // end exclusive, which is "12". This holds only while the template contains %d and
            // nothing before it changes length when formatted.
            int indexOf = this.context.getString(R.string.security_scan_result_list_app_lock_recommend_title).indexOf("%d");
            int length = String.valueOf(item.appCount).length();
            SpannableString spannableString = new SpannableString(this.context.getString(R.string.security_scan_result_list_app_lock_recommend_title, new Object[]{item.appCount}));
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and StyleSpan(1) below is
            // Typeface.BOLD. So the number alone gets the risk color, size and bold face, and the
            // styling does not spread to text inserted at its edges.
            spannableString.setSpan(new ForegroundColorSpan(android.support.v4.content.ContextCompat.getColor(this.context, R.color.security_scan_result_app_lock_recommend_risk_count_font_color)), indexOf, indexOf + length, 33);
            spannableString.setSpan(new AbsoluteSizeSpan(this.context.getResources().getDimensionPixelSize(R.dimen.security_scan_result_app_lock_recommend_risk_count_font_size)), indexOf, indexOf + length, 33);
            spannableString.setSpan(new StyleSpan(1), indexOf, length + indexOf, 33);
            viewHolder2.title.setText(spannableString);
            // Icons are added in a global layout callback because appsContainer has no width until
            // it is measured. The callback removes itself on its first run, so it fires once per
            // bind.
            viewHolder2.appsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists only from API 16, so older releases use
                    // the deprecated removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT < 16) {
                        viewHolder2.appsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        viewHolder2.appsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // Width and height both read the same icon width dimension, so each icon is
                    // square.
                    int dimensionPixelSize = SecurityScanResultAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.security_scan_result_app_icon_width_in_linear_layout);
                    int dimensionPixelSize2 = SecurityScanResultAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.security_scan_result_app_icon_width_in_linear_layout);
                    int dimensionPixelSize3 = SecurityScanResultAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.security_scan_result_app_lock_recommend_divide_width);
                    // Clears icons that a recycled holder may still show from an earlier bind
                    // before adding this item's icons.
                    viewHolder2.appsContainer.removeAllViews();
                    int i = 0;
                    // Adds at most five icons and stops at the first one that would not fit: icon
                    // i needs (i+1) icon widths plus i dividers. For example, with 40 px icons, 8
                    // px dividers and a 200 px container, icons 0 to 3 need 40, 88, 136 and 184
                    // px, and icon 4 would need 232, so four icons are shown.
                    while (i < 5 && i < item.icons.size()) {
                        if (((i + 1) * dimensionPixelSize) + (dimensionPixelSize3 * i) > viewHolder2.appsContainer.getWidth()) {
                            return;
                        }
                        ImageView imageView = new ImageView(SecurityScanResultAdapter.this.context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize2);
                        // The divider is each icon's right margin; the fit test counts only the i
                        // dividers before icon i, not the margin after it.
                        layoutParams.setMargins(0, 0, dimensionPixelSize3, 0);
                        imageView.setLayoutParams(layoutParams);
                        imageView.setImageDrawable(item.icons.get(i));
                        viewHolder2.appsContainer.addView(imageView);
                        i++;
                    }
                }
            });
            viewHolder2.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Records that app lock was recommended, then opens the app lock guide with
                    // the source extra "SecurityIssueList".
                    SecurityProvider.setAppLockAlreadyRecommended(SecurityScanResultAdapter.this.context);
                    SecurityScanResultAdapter.this.context.startActivity(new Intent(SecurityScanResultAdapter.this.context, GuideAppProtectedActivity.class).putExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE", "SecurityIssueList"));
                    // Replaces the whole flow queue with this one card in state 0, so a later
                    // processNextCard finds no pending card and goes straight to finishHandling.
                    SecurityScanResultAdapter.this.cards.clear();
                    SecurityScanResultAdapter.this.cards.add(new ScanCard(item, 0));
                    Analytics.logEvent("Security_PageIssuesDetail_CardAppLock_Clicked");
                }
            });
            return;
        case 1:
            final VirusViewHolder viewHolder3 = (VirusViewHolder) holder;
            final VirusItem item2 = (VirusItem) this.items.get(position);
            // Glide loads the icon from its path into the ImageView asynchronously and replaces
            // any earlier request made for the same recycled view.
            Glide.with(this.context).load(item2.info.getIconPath()).into(viewHolder3.icon);
            viewHolder3.packageName.setText(item2.info.packageName);
            viewHolder3.appName.setText(item2.info.getLabel());
            // The info line fills the string's two arguments with the virus name and the install
            // time formatted by dateFormat.
            viewHolder3.contentInfo.setText(this.context.getString(R.string.security_scan_result_list_virus_info_explain, new Object[]{item2.info.virusName, this.dateFormat.format(new Date(item2.info.firstInstallTime))}));
            String str = null;
            String str2 = null;
            String str3 = null;
            // Takes up to the first three descriptions. A null list, or a shorter one, leaves the
            // remaining slots null; for example, a list of two fills slots one and two and leaves
            // slot three empty.
            if (item2.info.virusDescriptions != null) {
                str2 = item2.info.virusDescriptions.size() > 0 ? item2.info.virusDescriptions.get(0) : null;
                str = item2.info.virusDescriptions.size() >= 2 ? item2.info.virusDescriptions.get(1) : null;
                if (item2.info.virusDescriptions.size() >= 3) {
                    str3 = item2.info.virusDescriptions.get(2);
                }
            }
            // Visibility 8 is View.GONE and 0 is View.VISIBLE. The harm block is removed when all
            // three slots are null or empty; otherwise each slot's text and its left marker show
            // or hide together, so a recycled holder never keeps a slot from its previous item.
            if (TextUtils.isEmpty(str2) && TextUtils.isEmpty(str) && TextUtils.isEmpty(str3)) {
                viewHolder3.harmContainer.setVisibility(8);
            } else {
                viewHolder3.harmContainer.setVisibility(0);
                if (!TextUtils.isEmpty(str2)) {
                    viewHolder3.harm1Des.setText(str2);
                    viewHolder3.harm1Des.setVisibility(0);
                    viewHolder3.harm1Left.setVisibility(0);
                } else {
                    viewHolder3.harm1Des.setVisibility(8);
                    viewHolder3.harm1Left.setVisibility(8);
                }
                if (!TextUtils.isEmpty(str)) {
                    viewHolder3.harm2Des.setText(str);
                    viewHolder3.harm2Des.setVisibility(0);
                    viewHolder3.harm2Left.setVisibility(0);
                } else {
                    viewHolder3.harm2Des.setVisibility(8);
                    viewHolder3.harm2Left.setVisibility(8);
                }
                if (!TextUtils.isEmpty(str3)) {
                    viewHolder3.harm3Des.setText(str3);
                    viewHolder3.harm3Des.setVisibility(0);
                    viewHolder3.harm3Left.setVisibility(0);
                } else {
                    viewHolder3.harm3Des.setVisibility(8);
                    viewHolder3.harm3Left.setVisibility(8);
                }
            }
            viewHolder3.ignoreAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Looks the item up by id at click time, because removing other rows after
                    // this bind may have shifted positions. If the item is already gone, the
                    // ignore list is left alone and removeItemById returns false without effect.
                    int findPositionById = SecurityScanResultAdapter.this.findPositionById(item2.id);
                    if (findPositionById >= 0) {
                        // The package goes into SecurityProvider's ignore list; removeItemById
                        // then reports the app through onVirusAppRemoved and drops the row.
                        SecurityProvider.addAppToIgnoreList(SecurityScanResultAdapter.this.context, ((VirusItem) SecurityScanResultAdapter.this.items.get(findPositionById)).info.packageName);
                    }
                    SecurityScanResultAdapter.this.removeItemById(item2.id);
                }
            });
            viewHolder3.uninstallAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens the system uninstall prompt but keeps the row. The queue is reset to
                    // this item in state 0, so the next processNextCard finishes the flow.
                    SecurityScanResultAdapter.this.uninstallApp(item2.id);
                    SecurityScanResultAdapter.this.cards.clear();
                    SecurityScanResultAdapter.this.cards.add(new ScanCard(item2, 0));
                    Analytics.logEvent("Security_PageIssuesDetail_CardVirus_BtnUninstall_Clicked");
                }
            });
            return;
        case 2:
            RealTimeViewHolder viewHolder4 = (RealTimeViewHolder) holder;
            final RealTimeItem item3 = (RealTimeItem) this.items.get(position);
            viewHolder4.protectAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Turns real-time protection on and drops the row at once; the flow queue is
                    // not touched.
                    SecurityProvider.setRealTimeProtectionOpen(SecurityScanResultAdapter.this.context, true);
                    SecurityScanResultAdapter.this.removeItemById(item3.id);
                    Analytics.logEvent("Security_PageIssuesDetail_CardRealtime_Clicked");
                }
            });
            return;
        case 3:
            AppLockFailedViewHolder viewHolder5 = (AppLockFailedViewHolder) holder;
            final AppLockFailedItem item4 = (AppLockFailedItem) this.items.get(position);
            viewHolder5.protectAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens the usage-access settings screen and shows a bottom tip that names the
                    // app. It then resets the flow queue to this card in state 0 and sets
                    // pendingPermission.
                    PermissionUtils.openUsageAccessSettings(SecurityScanResultAdapter.this.context);
                    BottomTipManager instance = BottomTipManager.getInstance();
                    instance.show(AppFramework.getContext(), AppFramework.getContext().getString(R.string.layout_bottom_tip_usage_permission_text, AppFramework.getContext().getResources().getString(R.string.app_name)));
                    SecurityScanResultAdapter.this.cards.clear();
                    SecurityScanResultAdapter.this.cards.add(new ScanCard(item4, 0));
                    SecurityScanResultAdapter.this.pendingPermission = true;
                    Analytics.logEvent("Security_PageIssuesDetail_CardAppLockFailed_BtnAuthorize_Clicked");
                }
            });
            viewHolder5.ignoreAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Giving up unlocks every locked app, records that the authority issue was
                    // ignored, drops the row and clears the temporary privacy issue flag.
                    AppLockProvider.removeAllLockedApps();
                    SecurityProvider.setAppLockAuthorityAlreadyIgnored(SecurityScanResultAdapter.this.context);
                    SecurityScanResultAdapter.this.removeItemById(item4.id);
                    SecurityProvider.setHasTempPrivacyIssue(AppFramework.getContext(), false);
                    Analytics.logEvent("Security_PageIssuesDetail_CardAppLockFailed_BtnGiveUp_Clicked");
                }
            });
            return;
        case 4:
            VirusFileViewHolder viewHolder = (VirusFileViewHolder) holder;
            final VirusFileItem item5 = (VirusFileItem) this.items.get(position);
            Glide.with(this.context).load(item5.info.getIconPath()).into(viewHolder.icon);
            viewHolder.title.setText(item5.info.packageName);
            viewHolder.subtitle.setText(item5.info.getLabel());
            String str4 = null;
            String str5 = null;
            String str6 = null;
            // Same slot rule as the virus app row: the first three descriptions fill the slots,
            // and when all are empty harmContainer is hidden.
            if (item5.info.virusDescriptions != null) {
                str5 = item5.info.virusDescriptions.size() > 0 ? item5.info.virusDescriptions.get(0) : null;
                str4 = item5.info.virusDescriptions.size() >= 2 ? item5.info.virusDescriptions.get(1) : null;
                if (item5.info.virusDescriptions.size() >= 3) {
                    str6 = item5.info.virusDescriptions.get(2);
                }
            }
            if (TextUtils.isEmpty(str5) && TextUtils.isEmpty(str4) && TextUtils.isEmpty(str6)) {
                viewHolder.harmContainer.setVisibility(8);
            } else {
                viewHolder.harmContainer.setVisibility(0);
                if (!TextUtils.isEmpty(str5)) {
                    viewHolder.harm1.setText(str5);
                    viewHolder.harm1.setVisibility(0);
                    viewHolder.harm1Left.setVisibility(0);
                } else {
                    viewHolder.harm1.setVisibility(8);
                    viewHolder.harm1Left.setVisibility(8);
                }
                if (!TextUtils.isEmpty(str4)) {
                    viewHolder.harm2.setText(str4);
                    viewHolder.harm2.setVisibility(0);
                    viewHolder.harm2Left.setVisibility(0);
                } else {
                    viewHolder.harm2.setVisibility(8);
                    viewHolder.harm2Left.setVisibility(8);
                }
                if (!TextUtils.isEmpty(str6)) {
                    viewHolder.harm3.setText(str6);
                    viewHolder.harm3.setVisibility(0);
                    viewHolder.harm3Left.setVisibility(0);
                } else {
                    viewHolder.harm3.setVisibility(8);
                    viewHolder.harm3Left.setVisibility(8);
                }
            }
            // The info line uses the file's last modification time, where the app row uses the
            // install time.
            viewHolder.contentInfo.setText(this.context.getString(R.string.security_scan_result_list_virus_file_info_explain, new Object[]{item5.info.virusName, this.dateFormat.format(new Date(item5.info.lastModified))}));
            viewHolder.uninstallAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Deletes the file right away through CommonFileCacheManager, passing its path
                    // as a one-element HSCommonFileCache list. The callbacks change no state, and
                    // the row is removed straight after the request whatever its outcome.
                    final int findPositionById = SecurityScanResultAdapter.this.findPositionById(item5.id);
                    if (findPositionById >= 0) {
                        final VirusFileItem virusFileItem = (VirusFileItem) SecurityScanResultAdapter.this.items.get(findPositionById);
                        new StringBuilder("Delete APK: Path=").append(virusFileItem.info.filePath);
                        List<HSCommonFileCache> arrayList = new ArrayList<>();
                        arrayList.add(new HSCommonFileCache(new File(virusFileItem.info.filePath)));
                        CommonFileCacheManager.InstanceHolder.getInstance().clean(arrayList, new CommonFileCacheManager.CleanListener() {
                            @Override
                            public final void onProgressUpdated(int i, int i2) {
                                new StringBuilder("onProgressUpdated(), i = ").append(i).append(" i1=").append(i2).append(virusFileItem.info.filePath);
                            }

                            @Override
                            public final void onStarted() {
                                new StringBuilder("onStarted(), Path = ").append(virusFileItem.info.filePath);
                            }

                            @Override
                            public final void onFailed(int i, String str) {
                                new StringBuilder("onFailed(), Path = ").append(virusFileItem.info.filePath).append(" i=").append(i).append(" s=").append(str);
                            }

                            @Override
                            public final void onSucceeded() {
                                new StringBuilder("onSucceeded(), Path = ").append(virusFileItem.info.filePath);
                            }
                        });
                    }
                    // Also runs when the item was not found, in which case removeItemById returns
                    // false and does nothing; otherwise it reports onVirusFileRemoved and drops
                    // the row.
                    SecurityScanResultAdapter.this.removeItemById(item5.id);
                }
            });
            return;
        }
    }

    /**
     * Asks PackageManager for the application info; NameNotFoundException means the package is not
     * installed and leaves the result false.
     */
    final boolean isAppExist(String packageName) {
        boolean exist = false;
        try {
            if (this.context.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                exist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        new StringBuilder("isAppExist(), packageName=").append(packageName).append(" isExist =").append(exist);
        return exist;
    }

    /**
     * Counts issues by type and returns {virus count, app lock count}. Types 1, 2 and 4 count as
     * virus issues and types 0 and 3 as app lock issues, so items of types 1, 4, 2 and 0 give {3,
     * 1}. Any other type is not counted.
     */
    public final int[] getIssueCounts() {
        int appLockCount = 0;
        int virusCount = 0;

        for (ScanItem scanItem : this.items) {
            switch (scanItem.type) {
            case 1:
            case 2:
            case 4:
                virusCount += 1;
                break;
            case 0:
            case 3:
                appLockCount += 1;
                break;
            }
        }
        return new int[]{virusCount, appLockCount};
    }

    /**
     * Starts the batch flow: previous cards are dropped, each current item gets a state 2 card in
     * list order, and the first is processed at once. With no items the queue is empty and
     * finishHandling runs immediately.
     */
    public final void startIssueFlow() {
        this.cards.clear();
        this.pendingPermission = false;
        for (ScanItem card : this.items) {
            this.cards.add(new ScanCard(card, 2));
        }
        processNextCard();
    }

    /**
     * Returns false and fires no callback when no item has this id. For a virus app or virus file,
     * the listener gets its HSSecurityInfo while the item is still in items. Then the row is
     * removed and animated away, and onCardsChanged follows.
     */
    final boolean removeItemById(long id) {
        int findPositionById = findPositionById(id);
        if (findPositionById < 0) {
            return false;
        }
        switch (getItemViewType(findPositionById)) {
        case 1:
            this.listener.onVirusAppRemoved(((VirusItem) this.items.get(findPositionById)).info);
            break;
        case 4:
            this.listener.onVirusFileRemoved(((VirusFileItem) this.items.get(findPositionById)).info);
            break;
        }
        // Removing from items before notifyItemRemoved keeps getItemCount in step with the
        // notification RecyclerView receives.
        this.items.remove(findPositionById);
        notifyItemRemoved(findPositionById);
        this.listener.onCardsChanged();
        return true;
    }

    /**
     * Linear search in list order that returns the first index whose id matches, or -1. Each
     * ScanItem gets a distinct id, so at most one item can match.
     */
    final int findPositionById(long id) {
        int position = 0;
        for (ScanItem scanItem : this.items) {
            if (scanItem.id == id) {
                return position;
            }
            position++;
        }
        position = -1;
        return position;
    }

    /**
     * Returns false when the id is absent. The cast needs the id to belong to a VirusItem, and
     * both callers pass type 1 ids. The system uninstall prompt is opened through ACTION_DELETE
     * with a package: URI, and the row stays in the list.
     */
    final boolean uninstallApp(long appId) {
        int findPositionById = findPositionById(appId);
        if (findPositionById < 0) {
            return false;
        }
        VirusItem virusItem = (VirusItem) this.items.get(findPositionById);
        Intent intent = new Intent("android.intent.action.DELETE");
        intent.setData(Uri.parse("package:" + virusItem.info.packageName));
        this.context.startActivity(intent);
        return true;
    }

    // Handles the first card still waiting to be processed, or finishes when none is left.
    final void processNextCard() {
        // Walks the queue in order and stops at the first card still in state 2; cards in other
        // states are skipped, so each call handles at most one card.
        ScanCard cardWithState = null;
        Iterator iterator = this.cards.iterator();
        while (iterator.hasNext()) {
            ScanCard scanCard = (ScanCard) iterator.next();
            if (scanCard.state == 2) {
                cardWithState = scanCard;
                break;
            }
        }
        // No pending card means the flow is over; this includes a queue emptied by startIssueFlow
        // with no items or replaced by a row button.
        if (cardWithState == null) {
            finishHandling();
        } else {
            // Tells the listener which row is being handled; the position is -1 when the card's
            // item has already left items.
            this.listener.onPositionChanged(findPositionById(cardWithState.item.id));
            final ScanCard finalProcessCard = cardWithState;
            ViewTreeObserver.OnGlobalLayoutListener onDialogLayoutChangeListener;
            switch (cardWithState.item.type) {
            case 0:
                // Shows the dialog only when it has not been shown and none is on screen.
                // Otherwise the card stays in state 2 and nothing is posted, so the flow pauses
                // here until processNextCard is called again.
                if (!this.recommendDialogShown && (this.alertDialog == null || !this.alertDialog.isShowing())) {
                    SecurityProvider.setAppLockAlreadyRecommended(this.context);
                    this.alertDialog =
                            new android.support.v7.app.AlertDialog.Builder(this.context)
                                    .create();
                    // setContentView follows show() because AlertDialog installs its own content
                    // when first shown, which would replace a layout set earlier. The findViewById
                    // calls below then find views of this layout.
                    this.alertDialog.show();
                    this.alertDialog.setContentView(R.layout.security_scan_result_app_lock_recommend_alert_dialog);
                    // Not cancelable by back press or by a touch outside, so the dialog closes
                    // only through one of its two buttons, and each of them updates the card.
                    this.alertDialog.setCancelable(false);
                    this.alertDialog.setCanceledOnTouchOutside(false);
                    // Both sizes read the same dimension, so the dialog icons are square, like
                    // those in the list row.
                    final int dimensionPixelSize = this.context.getResources().getDimensionPixelSize(R.dimen.security_scan_result_alert_app_icon_width_in_linear_layout);
                    final int dimensionPixelSize2 = this.context.getResources().getDimensionPixelSize(R.dimen.security_scan_result_alert_app_icon_width_in_linear_layout);
                    final int dimensionPixelSize3 = this.context.getResources().getDimensionPixelSize(R.dimen.security_scan_result_app_lock_recommend_alert_divide_width);
                    // The icon list and row are captured by the callbacks, which run after layout,
                    // once the rows have a width.
                    final List<Drawable> list = ((AppLockRecommendItem) cardWithState.item).icons;
                    final LinearLayout layout = (LinearLayout) this.alertDialog.findViewById(R.id.linear_layout_promote_appLock_recommend_alert_dialog_apps);
                    // First dialog row: icons 0 to 4, using the same one-shot callback and fit
                    // rule as the list row.
                    onDialogLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public final void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < 16) {
                                layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            int i = 0;
                            while (i < 5 && i < list.size()) {
                                if (((i + 1) * dimensionPixelSize) + (dimensionPixelSize3 * i) > layout.getWidth()) {
                                    return;
                                }
                                ImageView imageView = new ImageView(SecurityScanResultAdapter.this.context);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize2);
                                layoutParams.setMargins(0, 0, dimensionPixelSize3, 0);
                                imageView.setLayoutParams(layoutParams);
                                imageView.setImageDrawable((Drawable) list.get(i));
                                layout.addView(imageView);
                                i++;
                            }
                        }
                    };

                    layout.getViewTreeObserver().addOnGlobalLayoutListener(onDialogLayoutChangeListener);
                    final LinearLayout layout2 = (LinearLayout) this.alertDialog.findViewById(R.id.linear_layout_promote_appLock_recommend_alert_dialog_apps2);
                    // The second row holds icons 5 to 9 and is shown only for five or more icons;
                    // with exactly five it is visible but gets nothing, since index 5 is already
                    // past the list. The offset i-5 restarts the fit test at the row's left edge:
                    // icon 7, for example, needs three icon widths and two dividers.
                    if (list.size() >= 5) {
                        onDialogLayoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public final void onGlobalLayout() {
                                if (Build.VERSION.SDK_INT < 16) {
                                    layout2.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    layout2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                int i = 5;
                                while (i < 10 && i < list.size()) {
                                    if ((dimensionPixelSize * ((i - 5) + 1)) + (dimensionPixelSize3 * (i - 5)) > layout2.getWidth()) {
                                        return;
                                    }
                                    ImageView imageView = new ImageView(SecurityScanResultAdapter.this.context);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionPixelSize, dimensionPixelSize2);
                                    layoutParams.setMargins(0, 0, dimensionPixelSize3, 0);
                                    imageView.setLayoutParams(layoutParams);
                                    imageView.setImageDrawable((Drawable) list.get(i));
                                    layout2.addView(imageView);
                                    i++;
                                }
                            }
                        };
                        layout2.getViewTreeObserver().addOnGlobalLayoutListener(onDialogLayoutChangeListener);
                        layout2.setVisibility(0);
                    } else {
                        layout2.setVisibility(8);
                    }
                    this.alertDialog.findViewById(R.id.text_view_promote_appLock_recommend_alert_dialog_left_action).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Left button: drops the card's row, sets the card to state 1, posts
                            // the next step after 360 ms and clears the temporary privacy issue
                            // flag.
                            SecurityScanResultAdapter.this.alertDialog.dismiss();
                            SecurityScanResultAdapter.this.removeItemById(finalProcessCard.item.id);
                            finalProcessCard.state = 1;
                            SecurityScanResultAdapter.this.handler.postDelayed(new ProcessNextCardTask(SecurityScanResultAdapter.this), 360);
                            SecurityProvider.setHasTempPrivacyIssue(AppFramework.getContext(), false);
                        }
                    });
                    this.alertDialog.findViewById(R.id.text_view_promote_appLock_recommend_alert_dialog_right_action).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Right button: opens the app lock guide and sets the card to state 0
                            // without posting, so the flow resumes only when processNextCard is
                            // called again.
                            SecurityScanResultAdapter.this.alertDialog.dismiss();
                            SecurityScanResultAdapter.this.context.startActivity(new Intent(SecurityScanResultAdapter.this.context, GuideAppProtectedActivity.class).putExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE", "SecurityIssueList"));
                            finalProcessCard.state = 0;
                            Analytics.logEvent("Security_PageIssuesDetail_AlertAppLockRecommended_BtnOk_Clicked");
                        }
                    });
                    Analytics.logEvent("Security_PageIssuesDetail_AlertAppLockRecommended_Viewed");
                }
                break;
            case 1:
                // For a virus app the uninstall prompt opens, and the card leaves state 2 either
                // way. The flow posts itself onward only when the item was already gone; otherwise
                // it waits for the next outside call.
                boolean result = uninstallApp(cardWithState.item.id);
                cardWithState.state = 0;
                if (!result) {
                    this.handler.postDelayed(new ProcessNextCardTask(this), 360);
                }
                break;
            case 2:
                // Resolved without user input: protection is turned on, the row is removed, and
                // the stored virus issue count drops by one when positive (3 becomes 2, 0 stays
                // 0). The next card is then posted.
                cardWithState.state = 1;
                SecurityProvider.setRealTimeProtectionOpen(this.context, true);
                removeItemById(cardWithState.item.id);
                int virusIssuesCount = SecurityProvider.getVirusIssuesCount(this.context);
                if (virusIssuesCount > 0) {
                    SecurityProvider.setVirusIssuesCount(this.context, virusIssuesCount - 1);
                }
                this.handler.postDelayed(new ProcessNextCardTask(this), 360);
                break;
            case 3:
                // Works like the row's authorize button, but only this card moves to state 0 and
                // the rest of the queue is kept, so the flow can continue once processNextCard is
                // called again.
                PermissionUtils.openUsageAccessSettings(this.context);
                BottomTipManager instance = BottomTipManager.getInstance();
                instance.show(AppFramework.getContext(), AppFramework.getContext().getString(R.string.layout_bottom_tip_usage_permission_text, AppFramework.getContext().getString(R.string.app_name)));
                cardWithState.state = 0;
                break;
            case 4:
                // State 3 marks the file for deletion in finishHandling. The row is removed now,
                // which reports onVirusFileRemoved, and the flow moves on after 360 ms.
                cardWithState.state = 3;
                removeItemById(cardWithState.item.id);
                this.handler.postDelayed(new ProcessNextCardTask(this), 360);
                break;
            }
        }
    }

    /**
     * Holder for type 4 rows; every view is found once in the constructor, so binding only sets
     * text, images, visibility and listeners.
     */
    private final class VirusFileViewHolder extends RecyclerView.ViewHolder {
        private TextView contentInfo;
        private TextView harm1;
        private TextView harm1Left;
        private TextView harm2;
        private TextView harm2Left;
        private TextView harm3;
        private TextView harm3Left;
        private RelativeLayout harmContainer;
        private ImageView icon;
        private TextView subtitle;
        private TextView title;
        private TextView uninstallAction;

        VirusFileViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.image_view_promoter_virus_file_item_icon);
            this.title = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_title);
            this.subtitle = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_subtitle);
            this.contentInfo = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_info);
            this.uninstallAction = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_action_uninstall);
            this.harmContainer = (RelativeLayout) view.findViewById(R.id.security_scan_result_harm_container);
            this.harm1Left = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_harm1_left);
            this.harm2Left = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_harm2_left);
            this.harm3Left = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_harm3_left);
            this.harm1 = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_harm1);
            this.harm2 = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_harm2);
            this.harm3 = (TextView) view.findViewById(R.id.text_view_promoter_virus_file_item_content_harm3);
        }
    }

    /**
     * Holder for type 1 rows; each harm slot pairs a Left marker with a Des text, and the two are
     * shown and hidden together.
     */
    private final class VirusViewHolder extends RecyclerView.ViewHolder {
        private TextView appName;
        private TextView contentInfo;
        private TextView harm1Des;
        private TextView harm1Left;
        private TextView harm2Des;
        private TextView harm2Left;
        private TextView harm3Des;
        private TextView harm3Left;
        private RelativeLayout harmContainer;
        private ImageView icon;
        private TextView ignoreAction;
        private TextView packageName;
        private TextView uninstallAction;

        VirusViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.image_view_promoter_virus_item_icon);
            this.packageName = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_package_name);
            this.appName = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_app_name);
            this.contentInfo = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_info);
            this.ignoreAction = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_action_ignore);
            this.uninstallAction = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_action_uninstall);
            this.harmContainer = (RelativeLayout) view.findViewById(R.id.security_scan_result_harm_container);
            this.harm1Left = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_harm1_left);
            this.harm2Left = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_harm2_Left);
            this.harm3Left = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_harm3_Left);
            this.harm1Des = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_harm1_des);
            this.harm2Des = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_harm2_des);
            this.harm3Des = (TextView) view.findViewById(R.id.text_view_promoter_virus_item_content_harm3_des);
        }
    }

    /**
     * Holder for type 2 rows, which bind only the protect button.
     */
    private final class RealTimeViewHolder extends RecyclerView.ViewHolder {
        private TextView protectAction;

        RealTimeViewHolder(View view) {
            super(view);
            this.protectAction = (TextView) view.findViewById(R.id.text_view_promoter_list_real_time_protect_action);
        }
    }

    /**
     * Holder for type 3 rows, with the authorize and give-up buttons.
     */
    private final class AppLockFailedViewHolder extends RecyclerView.ViewHolder {
        private TextView ignoreAction;
        private TextView protectAction;

        AppLockFailedViewHolder(View view) {
            super(view);
            this.protectAction = (TextView) view.findViewById(R.id.text_view_promoter_app_lock_failed_item_action_protect);
            this.ignoreAction = (TextView) view.findViewById(R.id.text_view_promoter_app_lock_failed_item_action_ignore);
        }
    }

    /**
     * Holder for type 0 rows; appsContainer is filled with icon views at bind time, after its
     * layout pass.
     */
    private final class AppLockRecommendViewHolder extends RecyclerView.ViewHolder {
        private TextView action;
        private LinearLayout appsContainer;
        private TextView title;

        AppLockRecommendViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.text_view_promoter_list_appLock_recommend_item_title);
            this.appsContainer = (LinearLayout) view.findViewById(R.id.linear_layout_promoter_list_appLock_recommend_item_apps);
            this.action = (TextView) view.findViewById(R.id.text_view_promoter_list_app_lock_recommend_item_action);
        }
    }

    /**
     * Virus file issue, type 4. info supplies the icon path, package name, label, descriptions,
     * virus name, modification time, and the file path that deletion uses.
     */
    public static final class VirusFileItem extends ScanItem {
        public HSSecurityInfo info;

        public VirusFileItem(HSSecurityInfo info) {
            super(4);
            this.info = info;
        }
    }

    /**
     * Virus app issue, type 1; the package name in info drives both uninstall and the ignore list.
     */
    public static final class VirusItem extends ScanItem {
        public HSSecurityInfo info;

        public VirusItem(HSSecurityInfo info) {
            super(1);
            this.info = info;
        }
    }

    /**
     * Real-time protection issue, type 2, with no data beyond its type and id.
     */
    public static final class RealTimeItem extends ScanItem {
        public RealTimeItem() {
            super(2);
        }
    }

    /**
     * App lock failed issue, type 3, with no data beyond its type and id.
     */
    public static final class AppLockFailedItem extends ScanItem {
        public AppLockFailedItem() {
            super(3);
        }
    }

    /**
     * App lock recommendation, type 0. appCount fills the title, and icons fills up to five icons
     * in the row or ten in the dialog; the two are set independently.
     */
    public static final class AppLockRecommendItem extends ScanItem {
        public int appCount;
        public List<Drawable> icons;

        public AppLockRecommendItem(List<Drawable> icons, int appCount) {
            super(0);
            this.appCount = appCount;
            this.icons = icons;
        }
    }

    public static class ScanItem {
        /**
         * Static counter shared by every ScanItem: each construction takes its value and then
         * increments it, so ids are distinct and grow in creation order across all adapters.
         */
        private static long nextId = 0;
        /**
         * View type, set only through the subclass constructors and read by every type switch in
         * the adapter.
         */
        int type;
        final long id;

        public ScanItem(int type) {
            this.type = type;
            this.id = nextId++;
        }
    }

    /**
     * Callbacks to the owning screen: onPositionChanged comes from processNextCard, onCardsChanged
     * and the two removal callbacks from removeItemById, and onHandlingFinished from
     * finishHandling.
     */
    interface ScanActionListener {
        void onPositionChanged(int position);

        void onCardsChanged();

        void onHandlingFinished();

        void onVirusFileRemoved(HSSecurityInfo info);

        void onVirusAppRemoved(HSSecurityInfo info);
    }

    /**
     * One queue entry. State 2 is pending, state 3 marks a virus file for deletion at the end, and
     * states 0 and 1 only take the card out of the pending set. The item reference outlives its
     * row's removal.
     */
    final class ScanCard {
        ScanItem item;
        int state;

        public ScanCard(ScanItem item, int state) {
            this.item = item;
            this.state = state;
        }
    }

    /**
     * Gathers the file path of every state 3 card into one list; only the type 4 branch sets state
     * 3, so the cast holds.
     */
    final void finishHandling() {
        List<HSCommonFileCache> files = new ArrayList<>();
        for (ScanCard scanCard : this.cards) {
            if (scanCard.state == 3) {
                VirusFileItem fileItem = (VirusFileItem) scanCard.item;
                new StringBuilder("finishIssueHandlingProgress(), virus file card data = ").append(fileItem.info.filePath);
                files.add(new HSCommonFileCache(new File(fileItem.info.filePath)));
            }
        }
        // Skips the clean request when nothing is marked, for example after a row button replaced
        // the queue with a single state 0 card.
        if (!files.isEmpty()) {
            CommonFileCacheManager.InstanceHolder.getInstance().clean(files, new CommonFileCacheManager.CleanListener() {
                @Override
                public final void onStarted() {
                }

                @Override
                public final void onSucceeded() {
                }

                @Override
                public final void onProgressUpdated(int i, int i2) {
                    new StringBuilder("onProgressUpdated(), i = ").append(i).append(" i1=").append(i2);
                }

                @Override
                public final void onFailed(int i, String str) {
                }
            });
        }

        // Called right after the clean request is made, without waiting for its callbacks, so the
        // listener may hear of the finish before the files are deleted.
        this.listener.onHandlingFinished();
    }
}
