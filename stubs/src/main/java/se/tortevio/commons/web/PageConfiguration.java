// Stand-in for the ESL server's page configuration: one column or row of an info page, shown or
// hidden.
package se.tortevio.commons.web;

public interface PageConfiguration {

    String getPageName();

    boolean isEditable();

    boolean isItemData();

    String getName();

    Integer getOrder();

    Type getType();

    boolean isVisible();

    enum Type {
        COLUMN, ROW
    }
}
