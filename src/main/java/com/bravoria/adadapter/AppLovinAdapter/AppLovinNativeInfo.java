/*
 * Holds the fields of one ad parsed from an AppLovin reply. parseResponse fills the
 * package-private fields directly, and AppLovinNativeAd reads them. Fields missing from the reply
 * stay null, while rating stays 0.0. toString puts every field on its own line between divider
 * lines for logging.
 */
package com.bravoria.adadapter.AppLovinAdapter;

public final class AppLovinNativeInfo {
    String imageUrl;
    String iconUrl;
    String videoUrl;
    String title;
    String description;

    String callToAction;
    /**
     * Parsed from the text of a rating-type Text element. It stays 0.0 when the reply has no such
     * element.
     */
    float rating;
    String clickUrl;
    String impressionUrl;
    String completionUrl;

    public AppLovinNativeInfo() {

    }

    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("ApplovinNativeInfo ad:\n-----------------------------------------------\n")
                .append(" imageUrl = ").append(imageUrl).append("\n")
                .append(" iconUrl = ").append(iconUrl).append("\n")
                .append(" videoUrl = ").append(videoUrl).append("\n")
                .append(" title = ").append(title).append("\n")
                .append(" description = ").append(description).append("\n")
                .append(" callToAction = ").append(callToAction).append("\n")
                .append(" rating = ").append(rating).append("\n")
                .append(" clickUrl = ").append(clickUrl).append("\n")
                .append(" impressionUrl = ").append(impressionUrl).append("\n")
                .append(" completionUrl = ").append(completionUrl).append("\n")
                .append("-----------------------------------------------\n");
        return buffer.toString();
    }
}
