/*
 * Fills a SmartTable with key/value rows taken from an item's properties.
 * addAllItemPropertiesFromList first reformats price values in place through formatPriceFields,
 * then adds one row per wanted property that is present, with the label looked up through
 * getMessage. Price formatting can be switched off by UI configuration, and the fields it applies
 * to come from a system parameter.
 */
package se.tortevio.pda.util;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.stereotype.Component;

import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyValue;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.webserver.UiConfigurationService;

@Component
public class SmartTableHelper
{
    private final MessageSource messageSource;

    private final UiConfigurationService uiConfigurationService;

    private final SystemParameter systemParameter;

    @Autowired
    public SmartTableHelper(MessageSource messageSource,
                            UiConfigurationService uiConfigurationService,
                            SystemParameter systemParameter)
    {
        this.messageSource = messageSource;
        this.uiConfigurationService = uiConfigurationService;
        this.systemParameter = systemParameter;
    }

    /**
     * Rows follow the order of wantedItemProperties, not the item's order. A wanted name with no
     * matching property adds no row, and a name listed twice adds two rows. The key cell always
     * spans one column, and the value cell spans the given colspan.
     */
    public void addAllItemPropertiesFromList(List<String> wantedItemProperties, Integer colspan, Locale locale, Item item, SmartTable table) throws IOException, NotBoundException
    {
        // The new list holds the same ItemPropertyValue objects as the item's map, so formatting
        // below also changes the item itself.
        List<ItemPropertyValue> itemProperties = new ArrayList<>(item.getItemProperties().values());

        formatPriceFields(itemProperties);

        for (String wantedProperty : wantedItemProperties)
            for (ItemPropertyValue itemProperty : itemProperties)
                if (wantedProperty.equals(itemProperty.getName().getName()))
                {
                    table.addRow(new SmartCell(
                            getMessage("item." + itemProperty.getName().getName(), locale),
                            1,
                            SmartCell.Align.LEFT,
                            SmartCell.Style.KEY
                    ), new SmartCell(
                            itemProperty.getValue(),
                            colspan,
                            SmartCell.Align.RIGHT,
                            SmartCell.Style.VALUE
                    ));
                }
    }

    /**
     * Format specific field
     * Based on uiConfiguration and system parameters
     * @param itemProperties in item
     */
    public void formatPriceFields(List<ItemPropertyValue> itemProperties) throws IOException, NotBoundException
    {
        // Only an exact "false" as the first configured value turns formatting off; an empty list
        // or any other value leaves it on.
        List<String> priceFormatting = uiConfigurationService.getUiConfiguration(UiConfigurationEnum.PRICE_FORMATTING)
                .getValue();
        boolean formatPrice = true;

        if (priceFormatting.size() > 0)
        {
            if(priceFormatting.get(0).equals("false"))
                formatPrice = false;
        }

        if(formatPrice)
        {
            // Used when no PRICERLABEL / PRICE_FIELDS system parameter exists; the first matching
            // parameter wins because of the break.
            String priceFields = "PRICE";
            Map<SystemParameters, Object> systemParameters = systemParameter.getSystemParameters();

            for (Map.Entry<SystemParameters, Object> systemParameter : systemParameters.entrySet())
            {
                if (systemParameter.getKey().getSubsystem().name().equals("PRICERLABEL") &&
                        systemParameter.getKey().getKey().equals("PRICE_FIELDS"))
                {
                    priceFields = (String) systemParameter.getValue();
                    break;
                }
            }

            // Entries are not trimmed, so "PRICE, UNIT_PRICE" would compare " UNIT_PRICE" with its
            // leading space and never match it.
            String[] priceFieldList = priceFields.split(",");

            for(ItemPropertyValue itemProperty : itemProperties)
            {
                for (String priceField : priceFieldList)
                {
                    if (itemProperty.getName().getName().equals(priceField))
                    {

                        try
                        {
                            if(itemProperty.getValue() != null && !itemProperty.getValue().isEmpty())
                            {
                                // Treats the integer as a count of cents: padding to three digits
                                // ensures there is always at least one digit before the separator.
                                // For example "5" becomes "005" and then "0.05", and "12345"
                                // becomes "123.45". A value that is already formatted, such as
                                // "1.50", fails to parse and is left unchanged, so repeated calls
                                // do not reformat it.
                                String formatetPrice = String.format("%03d", Integer.parseInt(itemProperty.getValue()));
                                // The separator comes from the JVM default locale, not the locale
                                // passed to addAllItemPropertiesFromList.
                                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
                                char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();

                                int centStart = formatetPrice.length() - 2;

                                formatetPrice = formatetPrice.substring(0, centStart) + decimalSeparator + formatetPrice.substring(centStart, formatetPrice.length());

                                itemProperty.setValue(formatetPrice);
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            // Non-numeric values are left unchanged
                        }
                    }
                }
            }
        }
    }

    /**
     * Falls back to the text after the last dot when no message exists, so "item.ITEM_NAME" shows
     * as "ITEM_NAME".
     */
    private String getMessage(String message, Locale locale)
    {
        String translatedMessage = message;

        String[] messages = message.split("\\.");
        if (messages.length > 0)
            translatedMessage = messages[messages.length - 1];

        try
        {
            translatedMessage = messageSource.getMessage(message, null, locale);
        }
        catch (NoSuchMessageException ignored) {}

        return translatedMessage;
    }
}
