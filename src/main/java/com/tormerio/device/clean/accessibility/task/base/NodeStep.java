/*
 * Base for one step of an accessibility-driven walk through the system Settings app, plus static
 * helpers that find nodes by view id or by a Settings string resource. Subclasses pick nodes in
 * findTargetNodes and act in handleEvent, updating the tri-state result: false means pending, true
 * done, null abandoned. isFinished folds true and null together so a task can move on either way,
 * and recordAttempt is what moves a stuck step to null.
 */
package com.tormerio.device.clean.accessibility.task.base;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.tormerio.app.framework.AppFramework;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 某一类Node操作步骤的抽象类，根据节点信息做出合适的操作。
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class NodeStep {
    private final static String SETTINGS_PACKAGE = "com.android.settings";

    /**
     * 此步骤是否已经完成（null 表示放弃此步骤）
     */
    public Boolean result = false;

    protected int tryCount = 0;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static AccessibilityNodeInfo findNthNodeByViewId(AccessibilityNodeInfo info, String id, int index) {
        if (Build.VERSION.SDK_INT >= 18 && info != null && !TextUtils.isEmpty(id)) {
            List<AccessibilityNodeInfo> list = info.findAccessibilityNodeInfosByViewId(id);
            // Needs at least index + 1 matches: for index 1 the list must hold two nodes,
            // otherwise null is returned rather than the last match.
            if (list != null && list.size() >= index + 1) {
                return list.get(index);
            }
        }
        return null;
    }

    public static boolean isHtcDevice() {
        return Build.DEVICE.toLowerCase(Locale.ENGLISH).contains("htc");
    }

    public static AccessibilityNodeInfo findFirstNodeByViewId(AccessibilityNodeInfo info, String id) {
        if (Build.VERSION.SDK_INT >= 18) {
            List<AccessibilityNodeInfo> list = info.findAccessibilityNodeInfosByViewId(id);
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        }

        return null;
    }

    public static boolean isSettingsEvent(AccessibilityEvent event) {
        return Build.VERSION.SDK_INT >= 16 &&
                !TextUtils.isEmpty(event.getPackageName()) && event.getPackageName().equals(SETTINGS_PACKAGE);
    }

    private static Resources getSettingsResources() {
        Resources res = null;
        try {
            // A package context of the Settings app gives access to its resources, so a label can
            // be read in the device's current language; any failure yields null.
            res = AppFramework.getContext().createPackageContext(SETTINGS_PACKAGE, Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * 通过字符串名称的精确匹配来找到字符串内容
     *
     * @param info       父节点
     * @param stringName 字符串id（非res id)
     */
    public static AccessibilityNodeInfo findNodeByStringName(AccessibilityNodeInfo info, String stringName) {
        Resources settingsRes = getSettingsResources();
        if (settingsRes == null) {
            return null;
        }
        // Looks the name up among the Settings app's own string resources; 0 means no such
        // resource, so no node can be matched.
        int resourceId = settingsRes.getIdentifier(stringName, "string", SETTINGS_PACKAGE);
        if (resourceId == 0) {
            return null;
        }
        String matchStr = settingsRes.getString(resourceId);
        // Text search returns nodes whose text contains the label, ignoring case; the loop keeps
        // only an exact case-insensitive match, so a node that merely contains the label yields
        // null.
        List<AccessibilityNodeInfo> list = info.findAccessibilityNodeInfosByText(matchStr);
        if (list == null || list.isEmpty()) {
            return null;
        }
        if (!TextUtils.isEmpty(matchStr)) {
            Iterator<AccessibilityNodeInfo> iterator = list.iterator();
            while (iterator.hasNext()) {
                AccessibilityNodeInfo node = iterator.next();
                CharSequence nodeText = node.getText();
                if (!TextUtils.isEmpty(nodeText) && nodeText.toString().equalsIgnoreCase(matchStr)) {
                    return node;
                }
            }
        } else if (list.size() > 0) {
            // With an empty label every hit qualifies, so the first one is returned.
            return list.get(0);
        }
        return null;
    }

    /**
     * 根据当前AccessibilityNodeInfo以及当前已经存在的步骤信息来选择下一步动作
     */
    public abstract Boolean handleEvent(AccessibilityService service, AccessibilityEvent event, String targetPackage);

    /**
     * 寻找需要操作的节点
     */
    public abstract List<AccessibilityNodeInfo> findTargetNodes(final AccessibilityEvent event);

    public final void recordAttempt(AccessibilityNodeInfo node, String targetPackage) {
        tryCount++;
        // A first attempt on a disabled node leaves result as it is; a second attempt, or any
        // attempt on an enabled node, sets result to null so the step counts as abandoned.
        if (tryCount > 1 || node.isEnabled()) {
            result = null;
        }

        StringBuilder s = new StringBuilder();
        s.append("node isEnabled: ").append(node.isEnabled())
         .append(" !!! ----------->> [").append((Object) node.getText()).append("] Try:").append(tryCount)
         .append(" pkg:").append(targetPackage);
    }

    /**
     * 判断此步骤是否已经完成
     */
    public final boolean isFinished() {
        return result == null || result;
    }
}
