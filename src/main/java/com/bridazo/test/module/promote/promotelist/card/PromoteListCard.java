/*
 * Card that carries a title, a subtitle, action text and a list of icon-and-label rows. The
 * constructor always marks the card highlighted and always assigns one fixed drawable resource as
 * its icon, whatever the arguments are. It passes 2 to the PromoteCard constructor.
 */
package com.bridazo.test.module.promote.promotelist.card;

import android.graphics.drawable.Drawable;

import com.bridazo.test.R;

import java.util.ArrayList;
import java.util.List;

public final class PromoteListCard extends PromoteCard {
    /**
     * Holds one row of the card, pairing a drawable with its text.
     */
    public static final class IconLabel {
        public Drawable icon;
        public String label;

        public IconLabel(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
        }
    }

    public int icon;
    public List<IconLabel> items;
    public String subtitle;
    public String title;
    public String actionText;

    {
        // Runs before the constructor body, so the list already exists when the constructor fills
        // it.
        items = new ArrayList<>();
    }

    public PromoteListCard(String title, String subtitle, List<IconLabel> items, String actionText) {
        super(2);
        highlighted = true;
        // Stores a drawable resource id, not a Drawable object as IconLabel does.
        icon = R.drawable.ic_promote_card_app_lock;
        this.title = title;
        this.subtitle = subtitle;
        // Copies the element references into this card's own list, so later changes to the
        // caller's list don't reach the card. A null list argument throws NullPointerException.
        this.items.addAll(items);
        this.actionText = actionText;
    }
}
