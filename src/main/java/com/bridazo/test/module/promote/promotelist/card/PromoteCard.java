package com.bridazo.test.module.promote.promotelist.card;

/**
 * One card of the promote list. The type is the card type of the settings' promote lists (0 an
 * ad, 1 smart charging, 2 app lock, 4 memory boost, 6 battery saver, 7 junk clean, 8 CPU cooler,
 * 12 data monitor, 13 app scan, 15 file scan).
 */
public class PromoteCard {
    public final int type;
    /**
     * Only visible cards are listed.
     */
    public boolean visible = true;
    public boolean highlighted;

    public PromoteCard(int type) {
        this.type = type;
    }
}
