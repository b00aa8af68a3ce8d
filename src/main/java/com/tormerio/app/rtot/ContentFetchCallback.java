/*
 * Handles the response to RtotManager's content fetch. Valid task entries are stored in the
 * manager's taskContents map, keyed by task name. Listeners are then told through the
 * rtot_get_task_content_finished notification that the fetch ended, whether it succeeded, failed
 * or returned nothing.
 */
package com.tormerio.app.rtot;

import android.text.TextUtils;

import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.notification.NotificationCenter;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class ContentFetchCallback implements HttpRequest.ErrorListener {

    final RtotManager rtotManager;

    ContentFetchCallback(RtotManager manager) {
        rtotManager = manager;
    }

    @Override
    public final void onSuccess(HttpRequest request) {
        if (Logger.isDebugging()) {
            new StringBuilder("get response: ").append(request.getResponseJson());
        }
        JSONObject jsonRsp = request.isSuccess() ? request.getResponseJson() : null;
        JSONObject jsonMeta = jsonRsp != null ? jsonRsp.optJSONObject("meta") : null;
        // The data array is read only when the request succeeded and meta.code is 200. Any other
        // response stores nothing but still sends the finished notification.
        if (jsonMeta != null && jsonMeta.optInt("code") == 200) {
            JSONArray jsonData = request.getResponseJson().optJSONArray("data");
            if (jsonData != null) {
                for (int i = 0; i < jsonData.length(); i++) {
                    JSONObject jsonItem = jsonData.optJSONObject(i);
                    if (jsonItem != null) {
                        String taskName = jsonItem.optString("task");
                        String testId = jsonItem.optString("test_id");
                        JSONObject content = jsonItem.optJSONObject("content");
                        // optString returns an empty string for missing keys. An item is therefore
                        // kept only if task, test_id and a content object with a non-empty
                        // content_id are all present. A later item with the same task name
                        // replaces an earlier one.
                        if (!TextUtils.isEmpty(taskName) && !TextUtils.isEmpty(testId)) {
                            if (content != null) {
                                String contentId = content.optString("content_id");
                                if (!TextUtils.isEmpty(contentId)) {
                                    TaskContent history = new TaskContent(taskName, testId, contentId, content);
                                    rtotManager.taskContents.put(taskName, history);
                                }
                            }
                        }
                    }
                }
            }
        }

        NotificationCenter.sendNotification("rtot_get_task_content_finished");
    }

    @Override
    public final void onError(HttpError httpError) {
        // This is sent on failure too, so anything waiting for the fetch is released either way.
        NotificationCenter.sendNotification("rtot_get_task_content_finished");
        if (Logger.isDebugging()) {
            new StringBuilder("get failed: ").append(httpError);
        }
    }

}
