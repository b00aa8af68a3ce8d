/*
 * Shows a dialog that plays a scanning animation and then either lists residual junk entries with
 * Clean and Cancel buttons or shows a no-junk message, and finally expands to show a promotion
 * card. The constructor inflates the layout, binds views through bindViews, and posts a delayed
 * step that measures the sections and collapses the content to its top and scan areas. That step
 * then runs startJunkAnim or startNoJunkAnim, depending on whether the list is empty. Every resize
 * animates the height of one shared rootLayoutParams object on rootContent, using heights measured
 * once in that delayed step. Dismissal is reported through the callback from Cancel, from a card
 * action, or from a tap on the shader view once the card has expanded.
 */
package com.bridazo.test.module.appinstallationmonitor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.AppJunkCleaner;
import com.tormerio.device.clean.junk.cache.app.nonsys.junk.HSAppJunkCache;
import com.bridazo.test.OptimizerApplication;
import com.bridazo.test.R;
import com.bridazo.test.module.appinstallationmonitor.view.ScanningView;
import com.bridazo.test.module.promote.card.PromoteCardManager;
import com.bridazo.test.common.FileSize;
import com.bridazo.test.common.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the inflated views and animation state for one dialog instance; rootView is what the
 * caller places on screen.
 */
public final class ResidualJunkDelegate {
    Context context;
    View rootView;

    ViewGroup topContainer;
    ScanningView scanningView;
    TextView scanningText;
    ImageView fakeAppIcon;

    ViewGroup contentContainer;
    ViewGroup appInfo;
    ImageView appIcon;
    ViewGroup appTextInfo;
    ViewGroup cleanedTextInfo;

    RecyclerView recyclerView;
    ImageView triangleIcon;
    TextView textInfo;
    ViewGroup buttonContainer;
    TextView cancelButton;
    TextView cleanButton;

    ViewGroup cardContainer;
    View dividerView;

    /**
     * Pixel heights read after the first layout pass; they stay zero until the delayed runnable in
     * the constructor has run. cardHeight is set later, in showPromoteCard.
     */
    int topHeight;
    int scanViewHeight;
    int collapsedHeight;
    int cardHeight;

    /**
     * The single layout-params object whose height every animator rewrites; rootContent is given
     * this same object in the constructor.
     */
    RelativeLayout.LayoutParams rootLayoutParams;

    ValueAnimator collapseAnimator;
    ValueAnimator cleanAnimator;
    ValueAnimator expandAnimator;

    View rootContent;


    /**
     * Notified when the user cancels, taps a promotion card, or taps the shader after the card has
     * shown.
     */
    public interface ResidualJunkCallback {
        void onDismiss();
    }

    /**
     * Builds the view tree and schedules the start of the animation; the caller is expected to
     * attach rootView so that the posted runnable can measure it.
     */
    public ResidualJunkDelegate(Context context, final List<HSAppJunkCache> junkList,
                                final ResidualJunkCallback callback) {
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dialog_sysevents_residualjunk, null);

        // Stays invisible until the runnable below has shrunk the content, so the full-height
        // layout is never shown.
        rootView.setVisibility(View.INVISIBLE);
        // The runnable is queued rather than run now, so it executes after this constructor has
        // finished; topContainer, scanningView and rootContent are assigned below it, and the
        // posted code relies on them being set.
        rootView.postDelayed(new Runnable() {

            @Override
            public void run() {
                topHeight = topContainer.getHeight();
                scanViewHeight = scanningView.getHeight();
                // This is the expanded height measured before any collapse; for example, top 200,
                // app info 100, list 300 and buttons 120 give 720, which is the target of
                // collapseAnimator.
                collapsedHeight = topHeight + appInfo.getHeight() + recyclerView.getHeight() + buttonContainer.getHeight();
                // Returns the params object assigned to rootContent at the end of the constructor,
                // so this field keeps referring to the same instance.
                rootLayoutParams = (RelativeLayout.LayoutParams) rootContent.getLayoutParams();
                // Starts the dialog at only the top and scanning areas; the rest of the content is
                // clipped until a later animator grows the height.
                rootLayoutParams.height = scanViewHeight + topHeight;
                rootContent.setLayoutParams(rootLayoutParams);

                rootView.setVisibility(View.VISIBLE);
                // An empty list skips the junk list and the clean flow entirely and goes straight
                // to the no-junk message and the card.
                if (junkList.isEmpty()) {
                    ResidualJunkDelegate.this.startNoJunkAnim(callback);

                } else {
                    ResidualJunkDelegate.this.startJunkAnim();
                }
            }
        }, 100);

        // Must run before the delayed runnable fires, because it assigns every view field that the
        // runnable reads.
        bindViews(rootView, junkList, callback);


        // WRAP_CONTENT for now; the delayed runnable later overwrites the height with a fixed
        // pixel value.
        rootLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Leaves a 25 dp horizontal inset on each side of the centered content.
        int margin = SystemInfo.dipToPixels(25);
        rootLayoutParams.leftMargin = margin;
        rootLayoutParams.rightMargin = margin;

        // The outer rootView fills its parent, while rootContent sits centered inside it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);

        rootContent = rootView.findViewById(R.id.dialog_sysevents_residualjunk_vgRoot);
        rootContent.setLayoutParams(rootLayoutParams);
    }

    /**
     * Runs the scan over the placeholder icon, then grows the content to show the junk list with
     * the buttons.
     */
    private void startJunkAnim() {
        scanningView.setVisibility(View.VISIBLE);

        // The scanning view is given the placeholder icon's position and width so that its effect
        // lines up with the icon.
        scanningView.startAnimation(fakeAppIcon.getX(), fakeAppIcon.getY(), fakeAppIcon.getWidth(),
                new ScanningView.ScanListener() {

                    @Override
                    public void onScanFinished() {
                        // Animates from the collapsed height back to the full height measured in
                        // the constructor (collapsedHeight).
                        collapseAnimator = ValueAnimator
                                .ofInt(rootContent
                                        .getHeight(), collapsedHeight);
                        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The fraction runs from 0 to 1, so the content fades in at the
                                // same rate as the height grows.
                                float percentage = animation.getAnimatedFraction();
                                int val = (Integer) animation.getAnimatedValue();

                                rootLayoutParams.height = val;
                                rootContent.setLayoutParams(rootLayoutParams);
                                contentContainer.setAlpha(percentage);
                            }
                        });

                        collapseAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Alpha is set to 0 before the view becomes visible, so the
                                // content cannot flash at full opacity during the 400 ms start
                                // delay.
                                contentContainer.setAlpha(0);
                                contentContainer.setVisibility(View.VISIBLE);
                            }
                        });

                        collapseAnimator.setDuration(360);
                        collapseAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                        collapseAnimator.setStartDelay(400);
                        collapseAnimator.start();

                        // Slides the placeholder icon horizontally by the gap to the real app
                        // icon; for example, x 40 and a target at 120 give a translation of 80 px.
                        fakeAppIcon.animate().translationXBy(appIcon.getX() - fakeAppIcon.getX()).
                                setDuration(400);

                        scanningText.animate().
                                alpha(0).
                                setDuration(400);
                    }
                });
    }

    /**
     * Records a display in ResidualJunkDialogStats, scans, shows the no-junk text, and then opens
     * the promotion card.
     */
    private void startNoJunkAnim(final ResidualJunkCallback callback) {

        new StringBuilder("ResidualJunkDelegate >>>>>   start no junk anim , " +
                "getNoJunkDialogShowedCount=")
                .append(ResidualJunkDialogStats.getTodayShownCount());

        ResidualJunkDialogStats.recordAlertShown();

        // Raises the stored count by one from today's value that was read just before.
        ResidualJunkDialogStats.setShownCount(ResidualJunkDialogStats.getTodayShownCount() + 1);
        scanningView.setVisibility(View.VISIBLE);

        scanningView.
                startAnimation(fakeAppIcon.getX(), fakeAppIcon.getY(), fakeAppIcon.getWidth(),
                        new ScanningView.ScanListener() {

                            @Override
                            public void onScanFinished() {

                                contentContainer.setAlpha(0);
                                contentContainer.setVisibility(View.VISIBLE);
                                // INVISIBLE rather than GONE keeps the list and the triangle
                                // taking up space, so the layout keeps the height measured
                                // earlier.
                                triangleIcon.setVisibility(View.INVISIBLE);
                                recyclerView.setVisibility(View.INVISIBLE);
                                // Replaces the residual-files tip that bindViews set with the
                                // no-junk message.
                                textInfo.setText(context.getString(R.string
                                        .systemevents_residualjunk_nojunkfound));
                                contentContainer.animate().
                                        alpha(1).
                                        setDuration(360).
                                        setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator()).
                                        setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // keepAppText is true here, so the app text stays
                                                // visible while the card expands.
                                                showPromoteCard(true, callback);
                                            }
                                        })
                                        .setStartDelay(400);

                                fakeAppIcon.animate().translationXBy(
                                        appIcon.getX() - fakeAppIcon.getX()).
                                        setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator()).
                                        setDuration(400);

                                scanningText.animate().
                                        alpha(0).
                                        setDuration(400);

                            }
                        });
    }

    // Shows a promotion card in the card container and expands the dialog to fit it.
    private void showPromoteCard(final boolean keepAppText, final ResidualJunkCallback callback) {

        // A one-element array lets the listener built before the card exists read the type name
        // once it is assigned below.
        final String[] typeName = {""};

        PromoteCardManager.PromoteCard promoteCard =
                PromoteCardManager.getInstance().createCard(0, new PromoteCardManager.OnCardActionListener() {

                    @Override
                    public void onCardAction() {
                        // The type name is empty if the card had no view.
                        Analytics.logEventWithKeyValues("ResidualJunk_Card_Clicked", "CardType", typeName[0]);
                        if (callback != null) {
                            callback.onDismiss();
                        }
                    }
                });
        View promotionView = promoteCard.view;
        if (promotionView != null) {
            typeName[0] = promoteCard.typeName;
        }

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.BELOW,
                dividerView.getId());
        if (promotionView != null) {
            // Clears any earlier card before adding the new one, so the container only ever holds
            // one.
            cardContainer.removeAllViews();
            cardContainer.addView(promotionView);
        }
        // Posting waits for a layout pass, so getHeight reflects the card that was just added.
        cardContainer.post(new Runnable() {
            @Override
            public void run() {
                cardHeight =
                        cardContainer.getHeight();

                final String cardName = typeName[0];

                // The target adds the card height plus topHeight and scanViewHeight to the current
                // height; for example, 720 + 400 + 200 + 300 gives 1620.
                expandAnimator =
                        ValueAnimator.ofInt(rootContent.getHeight(),
                                rootContent.getHeight() + cardHeight + topHeight + scanViewHeight);
                expandAnimator.addUpdateListener(
                        new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                int val = (Integer) animation.getAnimatedValue();
                                float percentage = animation.getAnimatedFraction();
                                rootLayoutParams.height = val;
                                rootContent.setLayoutParams(rootLayoutParams);
                                // The card fades in as the height grows, starting from the alpha 0
                                // set in onAnimationStart.
                                cardContainer.setAlpha(percentage);
                            }
                        });
                expandAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dividerView.setVisibility(View.VISIBLE);
                        // Only the clean flow (keepAppText false) fades out the app text, because
                        // the clean flow has already shown the cleaned text.
                        if (!keepAppText) {
                            appTextInfo.animate().alpha(0).setDuration(280);
                        }
                        recyclerView.animate().alpha(0).setDuration(280);
                        cardContainer.setAlpha(0);
                        cardContainer.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        if (!TextUtils.isEmpty(cardName)) {
                            Analytics.logEventWithKeyValues("ResidualJunk_Card_Clicked", "CardType", cardName);
                        }

                        // Removes the click handlers from the top and the app info once the card
                        // is shown; after that, only the shader dismisses the dialog.
                        topContainer.setOnClickListener(null);
                        appInfo.setOnClickListener(null);
                        rootView.findViewById(R.id.dialog_sysevents_residualjunk_viewShader).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callback != null) {
                                    callback.onDismiss();
                                }
                            }
                        });
                    }
                });
                expandAnimator.setDuration(280);
                // The 700 ms start delay gives the card a pause before the dialog grows.
                expandAnimator.setStartDelay(700);
                // The start is posted once more so that it begins on a later main-thread turn,
                // after the listeners have been attached.
                cardContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        expandAnimator.start();
                    }
                });
            }
        });
    }


    /**
     * Looks up every view, sizes and fills the list, builds the summary tip, and wires the Clean
     * and Cancel buttons; size and adapter are captured by the click handlers.
     */
    private void bindViews(View root, final List<HSAppJunkCache> junkList, final ResidualJunkCallback callback) {
        topContainer = (ViewGroup) root.findViewById(R.id.dialog_sysevents_residualjunk_vgTop);
        scanningView = (ScanningView) root.findViewById(R.id.dialog_sysevents_residualjunk_scanningView);
        scanningText = (TextView) root.findViewById(R.id.dialog_sysevents_residualjunk_tvScanning);
        fakeAppIcon = (ImageView) root.findViewById(R.id.dialog_sysevents_residualjunk_ivFakeAppIcon);

        contentContainer = (ViewGroup) root.findViewById(R.id.dialog_sysevents_residualjunk_vgContent);
        appTextInfo = (ViewGroup) root.findViewById(R.id.dialog_sysevents_residualjunk_vgAppTextInfo);
        cleanedTextInfo = (ViewGroup) root.findViewById(R.id.dialog_sysevents_residualjunk_vgAppCleanedTextInfo);
        appInfo = (ViewGroup) root.findViewById(R.id.dialog_sysevents_residualjunk_vgAppInfo);
        buttonContainer = (ViewGroup) root.findViewById(R.id.dialog_sysevents_residualjunk_vgButtons);
        cardContainer = (ViewGroup) root.findViewById(R.id.dialog_sysevents_residualjunk_vgCard);

        dividerView = root.findViewById(R.id.dialog_sysevents_residualjunk_view);

        appIcon = (ImageView) root.findViewById(R.id.dialog_sysevents_residualjunk_ivAppIcon);
        triangleIcon = (ImageView) root.findViewById(R.id.dialog_sysevents_residualjunk_ivTriangle);

        recyclerView = (RecyclerView) root.findViewById(R.id.dialog_sysevents_residualjunk_recyclerView);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Lists with zero or one entry get the single-row height; longer lists get the fixed
        // height for several rows.
        if(junkList.size() <= 1) {
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.sysevents_residualjunk_list_height_single);
        } else {
            lp.height = context.getResources().getDimensionPixelSize(R.dimen.sysevents_residualjunk_list_height_multiple);
        }

        recyclerView.setLayoutParams(lp);

        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        final JunkListAdapter adapter = new JunkListAdapter(junkList);
        recyclerView.setAdapter(adapter);

        // The sum shown in the tip and later in the cleaned-size text, formatted through FileSize.
        long total = calTotalJunk(junkList);

        textInfo = (TextView) root.findViewById(R.id.dialog_sysevents_residualjunk_tvTextInfo);
        // The label of the first entry stands in for the whole list; an empty list has no label.
        final String name = junkList.isEmpty() ? "" :  junkList.get(0).getLabel();
        final String size = new FileSize(total).displayText;
        StringBuilder tip = new StringBuilder();
        tip.append(name)
                .append(context.getString(R.string.systemevents_residualjunk_left))
                .append(size)
                .append(context.getString(R.string.systemevents_residualjunk_residual_files));
        // Colors the first occurrence of the name and of the size text in the tip with the primary
        // blue color.
        int primaryBlue = ContextCompat.getColor(context, R.color.primary_blue);
        Spannable tipSpannable = new SpannableString(tip);
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(primaryBlue);
        tipSpannable.setSpan(nameSpan, tip.indexOf(name),
                tip.indexOf(name) + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan sizeSpan = new ForegroundColorSpan(primaryBlue);
        tipSpannable.setSpan(sizeSpan, tip.indexOf(size),
                tip.indexOf(size) + size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textInfo.setText(tipSpannable);

        cancelButton = (TextView) root.findViewById(R.id.dialog_sysevents_residualjunk_tvCancel);
        cleanButton = (TextView) root.findViewById(R.id.dialog_sysevents_residualjunk_tvClean);

        // Fades out the list and the buttons, shrinks the dialog back to the scan area, shows the
        // cleaned text, then opens the card; the checked caches are cleaned at the same time.
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triangleIcon.animate().alpha(0).setDuration(600);
                cancelButton.animate().alpha(0).setDuration(600);
                cleanButton.animate().alpha(0).setDuration(600);

                // Staggers only the rows currently laid out; the delay is 200 * i / 2 in integer
                // math, so row 3 starts 300 ms after the click and each row slides left by half
                // the dialog width.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    recyclerView.getChildAt(i).animate().
                            translationX(-rootView.getWidth() / 2f).
                            alpha(0).
                            setDuration(200).
                            setStartDelay(200 * i / 2);
                }
                // Shrinks back to the same top-plus-scan height that the dialog started at.
                cleanAnimator = ValueAnimator.
                        ofInt(rootContent.getHeight(), topHeight + scanViewHeight);
                cleanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float percentage = animation.getAnimatedFraction();
                        int val = (Integer) animation.getAnimatedValue();
                        rootLayoutParams.height = val;
                        rootContent.setLayoutParams(rootLayoutParams);
                        // The scanning view fades back in as the height shrinks.
                        scanningView.setAlpha(percentage);
                    }
                });

                cleanAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        scanningView.setVisibility(View.INVISIBLE);

                        // appTextInfo is removed 100 ms after the cleaned text starts appearing,
                        // so the two briefly overlap instead of leaving a gap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                appTextInfo.setVisibility(View.GONE);
                            }
                        }, 100);

                        cleanedTextInfo.setVisibility(View.VISIBLE);
                        cleanedTextInfo.setAlpha(0);
                        // Starts 120 px to the right, then slides back by the same amount so that
                        // it ends at translation 0.
                        cleanedTextInfo.setTranslationX(120);
                        cleanedTextInfo.animate().
                                alpha(1).
                                translationXBy(-120).
                                setDuration(240).
                                setStartDelay(120);

                        TextView cleanedSizeText = (TextView) rootContent.findViewById
                                (R.id.dialog_sysevents_residualjunk_tvAppCleanedSize);
                        // The format string receives the same formatted size as the tip; that size
                        // is then highlighted at its first occurrence.
                        String cleanedSize = context.getString(R.string.systemevents_residualjunk_cleanedsize, size);
                        Spannable cleanedSizeTextTip = new SpannableString(cleanedSize);
                        ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_blue));
                        cleanedSizeTextTip.setSpan(span,
                                cleanedSize.indexOf(size), cleanedSize.indexOf(size) + size.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        cleanedSizeText.setText(cleanedSizeTextTip);

                        // The 600 ms wait lets the cleaned-text slide, which takes 120 ms delay
                        // plus 240 ms, finish before the card expansion starts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showPromoteCard(false, callback);
                            }

                        }, 600);
                    }
                });

                cleanAnimator.setDuration(200);
                cleanAnimator.setStartDelay(100);
                int grayColor = ContextCompat.getColor(context, R.color.sysevents_gray);
                int whiteColor = ContextCompat.getColor(context, R.color.white_primary);

                // Fades the list background from gray to white, in step with the height animation,
                // because both use the same 200 ms duration and 100 ms delay.
                ValueAnimator animator4 = ValueAnimator.ofObject(new ArgbEvaluator(), grayColor, whiteColor);
                animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        recyclerView.setBackgroundColor((Integer) animation.getAnimatedValue());
                    }
                });

                animator4.setDuration(200);
                animator4.setStartDelay(100);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animator4, cleanAnimator);
                set.start();
                // Cleans only the entries that are still checked; when all are unchecked, the
                // animation runs but nothing is cleaned.
                if (!adapter.getCheckedItems().isEmpty()) {
                    AppJunkCleaner.InstanceHolder.getInstance().cleanCaches(adapter.getCheckedItems(), null);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
    }


    /**
     * Adds up getUsageTime over every entry; an empty list gives 0.
     */
    private long calTotalJunk(List<HSAppJunkCache> junkList) {
        long result = 0;
        if (!junkList.isEmpty()) {
            for (int i = 0; i < junkList.size(); i++) {
                result += junkList.get(i).getUsageTime();
            }
        }
        return result;
    }

    /**
     * Shows one row per junk entry and keeps a checked flag for each index in checkedStates, in
     * the same order as the items.
     */
    final class JunkListAdapter extends RecyclerView.Adapter {
        private List<HSAppJunkCache> items;
        List<Boolean> checkedStates = new ArrayList<>();

        public JunkListAdapter(List<HSAppJunkCache> items) {
            super();
            // Every entry starts checked; a null list gives no rows and an empty selection.
            if (items != null) {
                this.items = items;
                for (int i = 0; i < items.size(); i++) {
                    checkedStates.add(true);
                }
            }
        }

        @Override
        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_residualjunk, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            HSAppJunkCache item = items.get(position);
            if (item != null) {
                // Restores the row's stored state, because recycled holders may still show the
                // checkbox of another entry.
                itemHolder.checkBox.setChecked(checkedStates.get(position));
                final VectorDrawableCompat icon = VectorDrawableCompat.create
                        (OptimizerApplication.getContext().getResources(), R.drawable
                                .ic_list_file_junk, null);
                itemHolder.icon.setImageDrawable(icon);
                itemHolder.leftText.setText(item.label);
                itemHolder.rightText.setText(new FileSize(item.getUsageTime()).displayText);
                // The whole row toggles the checkbox, and the new state is written back to
                // checkedStates at the position that was bound.
                itemHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = itemHolder.checkBox.isChecked();
                        itemHolder.checkBox.setChecked(!check);
                        checkedStates.set(position, !check);
                    }
                });
            }
        }

        /**
         * Returns a new list of the checked entries in list order; getCheckedItems is called twice
         * on the Clean path.
         */
        public List<HSAppJunkCache> getCheckedItems() {
            List<HSAppJunkCache> checkedItems = new ArrayList<>();
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    if (checkedStates.get(i).equals(true)) {
                        checkedItems.add(items.get(i));
                    }
                }
            }
            return checkedItems;
        }
    }

    /**
     * Caches the row views so that binding does not repeat the lookups; itemRoot is the row's
     * click target.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        ImageView icon;
        TextView leftText;
        TextView rightText;
        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemRoot = itemView;
            icon = (ImageView) itemView.findViewById(R.id.item_residualjunk_iv_icon);
            leftText = (TextView) itemView.findViewById(R.id.item_residualjunk_tv_left);
            rightText = (TextView) itemView.findViewById(R.id.item_residualjunk_tv_right);
            checkBox = (CheckBox) itemView.findViewById(R.id.item_residualjunk_checkbox);
        }
    }
}
