/*
 * Tests SmartTableHelper.formatPriceFields, which rewrites the values of the given
 * ItemPropertyValue objects, as the values read back afterwards show. PRICE_FORMATTING comes from
 * a stubbed UiConfigurationService, and the system parameter map is empty.
 */
package se.tortevio.pda.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyValue;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.web.UiConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.webserver.UiConfigurationService;

class SmartTableHelperTest {

    /** PRICE 1234, 5, "12,5", "" and UNIT 1234 after formatting with that PRICE_FORMATTING. */
    private static String format(String... priceFormatting) throws Exception {
        var helper = new SmartTableHelper(null, new UiConfigurationService(null) {
            @Override
            public UiConfiguration getUiConfiguration(UiConfigurationEnum name) {
                return new UiConfiguration(List.of(priceFormatting));
            }
        }, new SystemParameter(null) {
            @Override
            public Map<SystemParameters, Object> getSystemParameters() {
                return new HashMap<>();
            }
        });
        // Each entry is split at its first '=', so "PRICE=" gives the name PRICE with an empty
        // value.
        List<ItemPropertyValue> values = List.of("PRICE=1234", "PRICE=5", "PRICE=12,5", "PRICE=", "UNIT=1234").stream()
                .map(p -> new ItemPropertyValue(new ItemPropertyName(p.split("=")[0]), p.substring(p.indexOf('=') + 1))).toList();
        helper.formatPriceFields(values);
        return values.stream().map(ItemPropertyValue::getValue).collect(Collectors.joining(" "));
    }

    @Test
    void pricesInCentsGetTwoDecimalsUnlessTheFirstSettingIsFalse() throws Exception {
        // 1234 cents becomes 12.34 and 5 becomes 0.05. "12,5" stays as it is, the empty value
        // stays empty (hence the double space), and UNIT is not touched.
        assertEquals("12.34 0.05 12,5  1234", format("true"));
        // Giving no setting, or extra settings after "true", formats just as "true" does. Only a
        // first value of "false" turns formatting off.
        assertEquals("12.34 0.05 12,5  1234", format());
        assertEquals("12.34 0.05 12,5  1234", format("true", "false"));
        assertEquals("1234 5 12,5  1234", format("false"));
    }
}
