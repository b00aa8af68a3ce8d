package com.bridazo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * About, and the privacy policy and terms of service it opens, with their sections.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Follows a row of About to the screen it starts; the sections load on a background thread.
     */
    private <T extends Activity> ActivityController<T> openFromAbout(Class<T> screen, int rowId) throws Exception {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        about.get().findViewById(rowId).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        about.pause().stop().destroy();

        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        ListView list = findList(controller.get());
        TestDevice.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount(), 10, 0);
        return controller;
    }

    private static ListView findList(Activity activity) {
        View list = activity.findViewById(R.id.privacy_policy_list_view);
        return (ListView) (list != null ? list : activity.findViewById(R.id.terms_of_service_list_view));
    }

    /**
     * The text of one section row, as the list shows it.
     */
    private static String section(ListView list, int section, int titleId, int contentId) {
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(list.getHeaderViewsCount() + section, null, list);
        return ((TextView) row.findViewById(titleId)).getText() + " / " + ((TextView) row.findViewById(contentId)).getText();
    }

    @Test
    public void aboutOpensThePrivacyPolicyWithItsSections() throws Exception {
        ActivityController<PrivacyPolicyActivity> policy = openFromAbout(PrivacyPolicyActivity.class, R.id.privacy_of_policy_layout);
        AppCompatActivity activity = policy.get();
        ListView list = findList(activity);

        assertEquals("Privacy policy", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1 + 11, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.privacy_policy_A_title) + " / " + app.getString(R.string.privacy_policy_A_content),
                section(list, 0, R.id.item_privacy_policy_title, R.id.item_privacy_policy_content));
        assertEquals(app.getString(R.string.privacy_policy_K_title) + " / " + app.getString(R.string.privacy_policy_K_content),
                section(list, 10, R.id.item_privacy_policy_title, R.id.item_privacy_policy_content));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());

        policy.pause().stop().destroy();
    }

    @Test
    public void aboutOpensTheTermsOfServiceWithItsSections() throws Exception {
        ActivityController<TermsOfServiceActivity> terms = openFromAbout(TermsOfServiceActivity.class, R.id.terms_of_service_layout);
        AppCompatActivity activity = terms.get();
        ListView list = findList(activity);

        assertEquals("Terms of service", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1 + 8, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.terms_of_service_1_title) + " / " + app.getString(R.string.terms_of_service_1_content),
                section(list, 0, R.id.item_terms_of_service_title, R.id.item_terms_of_service_content));
        assertEquals(app.getString(R.string.terms_of_service_8_title) + " / " + app.getString(R.string.terms_of_service_8_content),
                section(list, 7, R.id.item_terms_of_service_title, R.id.item_terms_of_service_content));

        // The toolbar's back arrow closes the page.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.terms_of_service_toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        terms.pause().stop().destroy();
    }
}
