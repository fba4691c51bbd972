// Stand-in for the ESL server's built-in properties; the name is the property's name in the data.
package se.tortevio.basesupport.pojo.prc;

public enum SystemDefinedItemProperty implements ItemPropertyId {
    ITEMID, ITEM_NAME, PRICE, FACINGS, PL_LOCATION, GEO_LOCATION, GEO_LOCATION_MANUAL, GEO_LOCATION_BLE;

    @Override
    public String getName() {
        return name();
    }

    public int getDefaultNumber() {
        return ordinal();
    }
}
