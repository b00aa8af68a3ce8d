/*
 * Stand-in for FlexibleAdapter's IExpandable (not served on Maven Central; see README,
 * "Stand-ins"). A row with sub rows that the adapter shows right below it while it is expanded.
 */
package eu.davidea.flexibleadapter.items;

import java.util.List;

public interface IExpandable extends IFlexible {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    /**
     * 0 for a top-level row.
     */
    int getExpansionLevel();

    List<? extends IFlexible> getSubItems();
}
