/*
 * Stand-in for FlexibleAdapter's ISectionable (not served on Maven Central; see README,
 * "Stand-ins"): a row that knows the header of its section.
 */
package eu.davidea.flexibleadapter.items;

public interface ISectionable extends IFlexible {

    IHeader getHeader();

    void setHeader(IHeader header);
}
