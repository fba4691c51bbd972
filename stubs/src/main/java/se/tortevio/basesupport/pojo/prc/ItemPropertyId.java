// Stand-in for the ESL server's id of an item, label or link property.
package se.tortevio.basesupport.pojo.prc;

public interface ItemPropertyId {

    String getName();

    enum ItemPropertySourceType {
        ITEM, LABEL, LINK
    }
}
