/*
 * Checks, in the web test context, that the item info page configurations list the stored entries
 * first and then the defaults not already stored, in a fixed order.
 */
package se.tortevio.pda.util.copy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.pda.WebTestBase;

class PageConfigurationHelperTest extends WebTestBase {

    @Autowired
    private PageConfigurationHelper pageConfigurationHelper;

    @Test
    void itemInfoIsTheStoredConfigurationThenTheMissingDefaultsInOrder() throws Exception {
        List<PageConfiguration> configurations = pageConfigurationHelper.getItemInfoPageConfigurations();
        assertEquals("ITEM_NAME ITEMDPTIDREF PRICE UNIT_PRICE DISCOUNT_PRICE DISCOUNT_UNIT_PRICE STOCK SUPPLIER "
                + "PACKAGE_SIZE ITEMIPF PFI_UPDATE_TIME",
                configurations.stream().map(PageConfiguration::getName).collect(Collectors.joining(" ")));
        // the stored ITEM_NAME (item data) is kept, not replaced by its default
        assertTrue(configurations.get(0).isItemData());
        // Index 7 is SUPPLIER, which comes out editable.
        assertTrue(configurations.get(7).isEditable());
    }
}
