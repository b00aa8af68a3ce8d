package com.tormerio.app.rtot;

import org.json.JSONObject;

/** The content fetched for one task, with the test and content ids that its reports carry. */
final class TaskContent {
    final String taskName;
    final String testId;
    final String contentId;
    final JSONObject content;

    TaskContent(String taskName, String testId, String contentId, JSONObject content) {
        this.taskName = taskName;
        this.testId = testId;
        this.contentId = contentId;
        this.content = content;
    }
}
