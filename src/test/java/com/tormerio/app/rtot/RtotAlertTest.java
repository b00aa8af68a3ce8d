package com.tormerio.app.rtot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.bridazo.test.BaseDialogActivity;
import com.tormerio.app.alert.AlertActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RtotAlertTest {

    @Test
    public void fetchedAlertOpensAtSessionEnd() throws Exception {
        JSONObject content = new JSONObject("{content_id:'c1', title:{text:'Cleaner tip'}, body:{text:'Run a scan'},"
                + " button1:{text:'Later'}, button2:{text:'Scan'}}");
        RtotManager.getInstance().taskContents.put("RtotTestAlert", new TaskContent("RtotTestAlert", "t1", "c1", content));

        Robolectric.buildActivity(BaseDialogActivity.class).setup().pause().stop();
        shadowOf(Looper.getMainLooper()).idle();

        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        Robolectric.buildActivity(AlertActivity.class, alert).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cleaner tip", shadowOf(dialog).getTitle().toString());
        assertEquals("Run a scan", shadowOf(dialog).getMessage().toString());
    }
}
