/*
 * Stand-in for FlexibleAdapter's IHeader (not served on Maven Central; see README, "Stand-ins"):
 * a row that heads a section of ISectionable rows.
 */
package eu.davidea.flexibleadapter.items;

public interface IHeader extends IFlexible {
}
