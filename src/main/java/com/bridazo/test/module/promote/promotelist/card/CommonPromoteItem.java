package com.bridazo.test.module.promote.promotelist.card;

/**
 * A promote card of one tool: icon, title, text and action on a card of the tool's colours.
 */
public final class CommonPromoteItem extends PromoteCard {
    public final CharSequence title;
    public final CharSequence content;
    public final CharSequence actionText;
    public final int iconResId;
    public final int iconBackgroundColor;
    public final int cardBackgroundColor;

    public CommonPromoteItem(int type, CharSequence title, CharSequence content, CharSequence actionText,
                             int iconResId, int iconBackgroundColor, int cardBackgroundColor) {
        super(type);
        this.title = title;
        this.content = content;
        this.actionText = actionText;
        this.iconResId = iconResId;
        this.iconBackgroundColor = iconBackgroundColor;
        this.cardBackgroundColor = cardBackgroundColor;
    }
}
