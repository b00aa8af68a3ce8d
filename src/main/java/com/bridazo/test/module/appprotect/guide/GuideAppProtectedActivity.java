/*
 * Guides the user through picking apps to lock. A background task loads remote suggestions and the
 * installed apps, then the list shows them under a fixed header row, and each tap toggles that
 * package in a selection set. Suggested apps come first in remote-config order, and the rest
 * follow alphabetically by label with excluded packages dropped. The Next button mirrors the
 * selection size, and when pressed it copies the selection into AppLockGuideManager before moving
 * on to GuidePasswordSetActivity. A selection already held by the guide manager takes precedence
 * over the suggested defaults.
 */
package com.bridazo.test.module.appprotect.guide;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.commons.config.RemoteConfig;
import com.bridazo.test.ExecutorManager;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;
import com.bridazo.test.module.appprotect.AppLockBaseActivity;
import com.bridazo.test.module.appprotect.AppLockExclusions;
import com.bridazo.test.packagemanager.InstalledAppCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuideAppProtectedActivity extends AppLockBaseActivity {

	/**
	 * Holds the displayed app list and the selected package names; created in onCreate before
	 * updateNextButton first reads its count.
	 */
	private ProtectedAppAdapter adapter;

	/**
	 * Maps a package name to its 1-based position in the flattened remote suggestion list. Filled
	 * on the background thread and read by rankComparator and the suggested/normal split. Lookups
	 * lower-case the installed package name, so a config entry matches only if it is written in
	 * lower case.
	 */
	private Map<String, Integer> suggestOrder = new HashMap<>();
	private Button nextButton;

	/**
	 * Orders apps by cached label, ignoring case, and clamps the raw result to -1, 0 or 1. If
	 * either info or either label is null, the pair counts as equal.
	 */
	private Comparator<ApplicationInfo> labelComparator = new Comparator<ApplicationInfo>() {
		@Override
		public int compare(final ApplicationInfo info1, final ApplicationInfo info2) {
			int result = 0;
			if (info1 != null && info2 != null) {
				String name1 = InstalledAppCache.getInstance().getLabel(info1);
				String name2 = InstalledAppCache.getInstance().getLabel(info2);
				if ((name1 != null) && (name2 != null)) {
					int return_value = name1.compareToIgnoreCase(name2);
					if (return_value > 0) result = 1;
					else if (return_value < 0) result = -1;
				}
			}
			return result;
		}
	};

	/**
	 * Orders suggested apps by their rank in suggestOrder; for example, ranks 3 and 7 give -1. A
	 * pair with a null info, a null package name or a missing rank compares as equal. Equal ranks
	 * give 1, because only a strict less-than yields -1.
	 */
	private Comparator<ApplicationInfo> rankComparator = new Comparator<ApplicationInfo>() {
		@Override
		public int compare(final ApplicationInfo info1, final ApplicationInfo info2) {
			int result = 0;
			if (info1 != null && info2 != null && info1.packageName != null && info2.packageName != null) {
				if (suggestOrder.get(info1.packageName.toLowerCase()) ==null || suggestOrder.get(info2.packageName.toLowerCase()) ==null) {
					return result;
				}
				int  return_value = suggestOrder.get(info1.packageName.toLowerCase()) < suggestOrder.get(info2.packageName.toLowerCase()) ? -1 : 1;
				if (return_value > 0) result = 1;
				else if (return_value < 0) result = -1;
			}
			return result;
		}
	};

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_app_protected);

		Toolbar guideAppProtectedToolbar = (Toolbar) findViewById(R.id.guide_app_protected_toolbar);
		setSupportActionBar(guideAppProtectedToolbar);
		android.support.v7.app.ActionBar actionBar = getDelegate().getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.guide_app_protected_toolbar_title));
		guideAppProtectedToolbar.setNavigationIcon(R.drawable.svg_back);
		guideAppProtectedToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});
		StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));

		// Stays hidden until the loader's onPreExecute shows it, and is hidden again in
		// onPostExecute.
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.guide_app_protected_progressbar);
		progressBar.setVisibility(View.INVISIBLE);
		adapter = new ProtectedAppAdapter();
		// The header is set before the adapter reaches the RecyclerView, so position 0 is the
		// header and app rows start at position 1.
		adapter.headerView = View.inflate(this, R.layout.item_app_lock_guide_protected_header, null);
		adapter.notifyItemInserted(0);
		RecyclerView guideAppProtectedRecyclerView = (RecyclerView) findViewById(R.id.guide_app_protected_recycler_view);
		guideAppProtectedRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		guideAppProtectedRecyclerView.setAdapter(adapter);
		guideAppProtectedRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(final RecyclerView recyclerView, final int i, final int i1) {
				super.onScrolled(recyclerView, i, i1);
			}
		});
		guideAppProtectedRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
			@Override
			public void onViewRecycled(RecyclerView.ViewHolder holder) {
			}
		});
		nextButton = (Button) findViewById(R.id.guide_app_protected_next_button);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The count check means a click with nothing selected does nothing, even if the
				// button still receives the click.
				if (adapter.getSelectedCount() != 0) {
					AppLockGuideManager guideManager = AppLockGuideManager.getInstance();
					// The manager's set is cleared and refilled, so it ends up holding exactly the
					// current choices and replaces any earlier guide selection.
					HashSet<String> selectedPackages = new HashSet<>(adapter.selectedPackages);
					guideManager.selectedPackages.clear();
					guideManager.selectedPackages.addAll(selectedPackages);
					startActivity(new Intent(GuideAppProtectedActivity.this, GuidePasswordSetActivity.class));
					finish();
					Analytics.logEvent("AppLock_PageGuide_BtnLock_Clicked");
				}
			}
		});
		// Called after the listener is installed, because setOnClickListener makes a view
		// clickable. This call restores the disabled state for the still-empty selection.
		updateNextButton();

		new AsyncTask<Void, Void, Bundle>() {

			@Override protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);
			}

			// Runs on the shared executor. It rebuilds suggestOrder, splits the installed apps
			// into suggested and normal lists, and drops excluded packages. It passes all three
			// results to onPostExecute in a Bundle.
			@Override protected Bundle doInBackground(Void... voids) {

				// RemoteConfig Suggest Lock
				suggestOrder.clear();
				//进行顺序处理，因为要保证顺序因此需要做一次遍历
				Map<String, Integer> tempSuggestOrder = new HashMap<>();
				// Remote config yields groups of package names. Flattening them in group order
				// gives consecutive ranks: [[a,b],[c]] becomes a=1, b=2, c=3. A name that appears
				// twice keeps its later rank.
				List<List<String>> suggestLockList = (List<List<String>>) RemoteConfig.getList("Application", "Modules", "AppLock", "SuggestLockList");
				int order = 1;
				for (List<String> oneGroupApp : suggestLockList) {
					for (String packageName : oneGroupApp) {
						tempSuggestOrder.put(packageName, Integer.valueOf(order));
						order ++;
					}
				}
				suggestOrder.putAll(tempSuggestOrder);

				Bundle bundle = new Bundle();
				Set<String> suggestPackageSet = new HashSet<>();
				final List<ApplicationInfo> suggestLockAppList = new ArrayList<>();
				final List<ApplicationInfo> normalAppList = new ArrayList<>();
				for (ApplicationInfo info : InstalledAppCache.getInstance().getAppList()) {
					// Matching uses the lower-cased package name, but the suggested set stores the
					// name unchanged, because selection and row state compare exact package names.
					if (suggestOrder.keySet().contains(info.packageName.toLowerCase())) {
						suggestPackageSet.add(info.packageName);
						suggestLockAppList.add(info);
					} else {
						normalAppList.add(info);
					}
				}

				// Remove exclude app
				Set<String> excludeAppList = AppLockExclusions.getExcludedPackages();
				List<ApplicationInfo> needRemoveList = new ArrayList<>();
				// Exclusions are checked only against normal apps, so a suggested app stays listed
				// even if it is excluded.
				for (ApplicationInfo appInfo : normalAppList) {
					if (excludeAppList.contains(appInfo.packageName.toLowerCase())) {
						needRemoveList.add(appInfo);
					}
				}
				normalAppList.removeAll(needRemoveList);
				// These casts rely on HashSet and ArrayList being Serializable.
				bundle.putSerializable("EXTRA_SUGGEST_PACKAGE_NAME_SET", (Serializable) suggestPackageSet);
				bundle.putSerializable("EXTRA_SUGGEST_LOCK_APP_INFO_LIST", (Serializable) suggestLockAppList);
				bundle.putSerializable("EXTRA_NORMAL_APP_INFO_LIST", (Serializable) normalAppList);
				return bundle;
			}

			@Override protected void onPostExecute(Bundle bundle) {
				List<ApplicationInfo> suggestLockAppList = (List<ApplicationInfo>) bundle.getSerializable("EXTRA_SUGGEST_LOCK_APP_INFO_LIST");
				List<ApplicationInfo> normalAppList = (List<ApplicationInfo>) bundle.getSerializable("EXTRA_NORMAL_APP_INFO_LIST");
				// If either list is missing, the adapter keeps its current contents, but the list,
				// the button and the spinner are still refreshed below.
				if (suggestLockAppList != null && normalAppList != null) {
					Collections.sort(suggestLockAppList, rankComparator);
					Collections.sort(normalAppList, labelComparator);

					// Suggested apps come first, then the rest, so the suggested rows sit directly
					// under the header.
					List<ApplicationInfo> appList = new ArrayList<>();
					appList.addAll(suggestLockAppList);
					appList.addAll(normalAppList);
					//重置上次勾选的状态
					if (AppLockGuideManager.getInstance().getSelectedPackages().size() == 0) {
						// An empty guide selection means no earlier choice exists, so the
						// suggested apps start checked. Otherwise the earlier selection is
						// restored.
						adapter.setSelectedPackages((Set<String>) bundle.getSerializable("EXTRA_SUGGEST_PACKAGE_NAME_SET"));
					} else {
						adapter.setSelectedPackages(AppLockGuideManager.getInstance().getSelectedPackages());
					}
					adapter.appList.clear();
					adapter.appList.addAll(appList);
					if (getIntent() != null) {
						// AppNumber counts installed suggested apps, not selected ones.
						Analytics.logEventWithKeyValues("AppLock_PageGuide_Viewed", "SourceType",
								getIntent().getStringExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE"), "AppNumber",
								String.valueOf(suggestLockAppList.size()));
					}
				}
				adapter.notifyDataSetChanged();
				updateNextButton();
				progressBar.setVisibility(View.INVISIBLE);
			}
		}.executeOnExecutor(ExecutorManager.getInstance().executor);

		// When the screen is opened from a system notification, that notification is cancelled by
		// its fixed id and the entry is logged.
		if (getIntent() != null && getIntent().getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM",false)) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(665253);
			Analytics.logEventWithKeyValues("NotiSystem_PushClicked_EnterMax", "Type","AppLock");

		}

	}

	/**
	 * Keeps the button in step with the selection. With zero apps selected it is unclickable and
	 * shows the disabled colour; in every case the label shows the count.
	 */
	private void updateNextButton() {
		if (adapter.getSelectedCount() == 0) {
			nextButton.setClickable(false);
            nextButton.setBackgroundColor(getResources().getColor(R.color.app_lock_button_disabled_color));
		} else {
			nextButton.setClickable(true);
            nextButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_foot));
		}
		nextButton.setText(getResources().getString(R.string.guide_app_protected_bottom_button_next, adapter.getSelectedCount()));
	}

	/**
	 * Back closes the screen without storing anything; the selection reaches AppLockGuideManager
	 * only through the Next button.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * When an existing instance receives a new intent, the same notification is cancelled, but
	 * unlike onCreate no analytics event is logged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null && intent.getBooleanExtra("INTENT_EXTRA_IS_FROM_NOTIFICATION_SYSTEM",false)) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(665253);
		}
	}

	/**
	 * Shows one header row at position 0 while headerView is set, then one row per appList entry.
	 * View type 1 is the header and view type 0 is an app row.
	 */
	private final class ProtectedAppAdapter extends RecyclerView.Adapter {

		List<ApplicationInfo> appList = new ArrayList<>();
		Set<String> selectedPackages = new HashSet<>();
		View headerView;

		@Override
		public int getItemCount() {
			if (headerView == null) {
				return appList.size();
			} else {
				return appList.size() + 1;
			}
		}

		@Override
		public int getItemViewType(final int position) {
			return headerView != null && position == 0 ? 1 : 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			if (headerView != null && viewType == 1) {
				return new AppViewHolder(headerView);
			} else {
				return new AppViewHolder(LayoutInflater.from(GuideAppProtectedActivity.this).inflate(R.layout.item_guide_app_protected_content, parent, false));
			}
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			// The header needs no binding, since its view is fixed.
			if (getItemViewType(position) == 1) {

			} else if (holder instanceof AppViewHolder) {
				final AppViewHolder viewHolder = (AppViewHolder) holder;
				// Shifts past the header, so adapter position 1 maps to appList index 0.
				final ApplicationInfo appInfo = appList.get(headerView != null ? position - 1 : position);
				viewHolder.iconView.setImageDrawable(InstalledAppCache.getInstance().getIcon(appInfo));
				viewHolder.nameView.setText(InstalledAppCache.getInstance().getLabel(appInfo));
				viewHolder.lockStateView.setImageDrawable(selectedPackages.contains(appInfo.packageName) ? getResources().getDrawable(R.drawable.svg_app_lock_lock_state) : getResources().getDrawable(R.drawable.svg_app_lock_unlock_state));
				// The listener captures this row's appInfo and holder. Rebinding a recycled holder
				// replaces the listener, so a tap always toggles the app currently shown.
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						if (selectedPackages.contains(appInfo.packageName)) {
							viewHolder.lockStateView.setImageDrawable(getResources().getDrawable(R.drawable.svg_app_lock_unlock_state));
							selectedPackages.remove(appInfo.packageName);
						} else {
							viewHolder.lockStateView.setImageDrawable(getResources().getDrawable(R.drawable.svg_app_lock_lock_state));
							selectedPackages.add(appInfo.packageName);
						}
						updateNextButton();
					}
				});
			}
		}

		/**
		 * Copies into the adapter's own set, so later toggles leave the caller's set unchanged.
		 */
		final void setSelectedPackages(Set<String> selectedPackages) {
			this.selectedPackages.clear();
			this.selectedPackages.addAll(selectedPackages);
		}

		final int getSelectedCount() {
			return selectedPackages.size();
		}

		private final class AppViewHolder extends RecyclerView.ViewHolder {

			AppCompatImageView iconView;
			TextView nameView;
			AppCompatImageView lockStateView;

			public AppViewHolder(View itemView) {
				super(itemView);
				// The header view is not looked up, so its holder leaves these fields null;
				// onBindViewHolder never reads them for the header.
				if (itemView != headerView) {
					iconView = (AppCompatImageView) itemView.findViewById(R.id.guide_app_protected_item_app_icon);
					nameView = (TextView) itemView.findViewById(R.id.guide_app_protected_item_app_name);
					lockStateView = (AppCompatImageView) itemView.findViewById(R.id.guide_app_protected_item_lock_state);
				}
			}
		}
	}

}
