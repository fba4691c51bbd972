/*
 * Lets a handheld user look up an item and edit its properties. The getProperties handler resolves
 * the search string to an item, renders the item's configured visible properties as an editable
 * SmartTable, and stores the item id in the HTTP session. saveProperties later reads that session
 * id, keeps only posted fields that the configuration marks visible and editable, and passes them
 * to the back office service. The editComboBox handler maintains a property's pipe-separated list
 * of allowed values in the PDA configuration, adding or deleting entries and listing them with
 * delete links. saveProperties works on whatever item getProperties last stored in the same
 * session.
 */
package se.tortevio.pda.controller;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.Remote.RemotePDAConfig.ConfigItemProperty;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyName;
import se.tortevio.basesupport.pojo.iteminfo.ItemPropertyValue;
import se.tortevio.esl.backoffice.BackOfficeService;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;

/**
 * A simple controller for updating item information via the back office service.
 */
@Controller
@RequestMapping(value = "/itemChange")
public class ItemChangeController extends ExceptionController {

    private final BackOfficeService backOfficeService;

    @Autowired
    public ItemChangeController(BackOfficeService backOfficeService) {
        this.backOfficeService = backOfficeService;
    }

    /**
     * Only renders the empty search page. The quickSearch variant below also hands the search
     * string to the view, and it is the target of the back link from the value editor.
     */
    @RequestMapping(value = "")
    public String handleRequest(Model model, Locale locale) throws RemoteException {
        addDefaultModelAttributes(model, locale);
        return "ItemChange";
    }

    @RequestMapping(value = "/quickSearch/{searchString}")
    public String handleRequestQuickSearch(@PathVariable(value = "searchString") String searchString,
                                           Model model, Locale locale) throws RemoteException {
        addDefaultModelAttributes(model, locale);
        model.addAttribute("quickSearch", searchString);
        return "ItemChange";
    }

    @RequestMapping(value = "/saveProperties", method = RequestMethod.POST)
    @ResponseBody
    public void handleRequest(HttpServletRequest request) throws IOException, NotBoundException, ItemNotFoundException {
        // The id comes from the session, not the request, so it is the item last loaded by
        // getProperties in this session.
        String itemId = (String) request.getSession().getAttribute("itemId");

        Item item = itemService.getItemAcceptingNull(new ItemId(itemId));
        if (item == null) {
            throw new ItemNotFoundException(String.format("Item '%s' was not found", itemId));
        }
        Map<ItemPropertyName, ItemPropertyValue> oldItemProperties = item.getItemProperties();
        Map<String, String> newItemProperties = new HashMap<String, String>();
        //Only the properties that the page shows as editable may be changed
        Set<String> editableProperties = new HashSet<String>();
        for (ConfigItemProperty configItemProperty : pdaConfigurationService.getPDAConfig().getConfigItemProperties()) {
            if (configItemProperty.isVisible() && configItemProperty.isEditable()) {
                editableProperties.add(configItemProperty.getProperty());
            }
        }
        // Each parameter contributes only its first value.
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            if (entry.getKey().equals("ajax") || !editableProperties.contains(entry.getKey())) {
                //Ajax key not an item property; other properties can't be changed here
                continue;
            }

            //Remove value if empty String
            if (entry.getValue()[0].isEmpty()) {
                // An empty submission is forwarded only when the item currently has a non-null
                // value, so it clears a set value; an empty field for a property that is already
                // null is dropped. Example: old value "Red" with "" posted sends ""; old value
                // null with "" posted sends nothing.
                if (oldItemProperties.get(new ItemPropertyName(entry.getKey())).getValue() != null) {
                    //Old value different than null
                    newItemProperties.put(entry.getKey(), entry.getValue()[0]);
                }
            } else {
                // Non-empty values are always sent, even when they equal the current value.
                newItemProperties.put(entry.getKey(), entry.getValue()[0]);
            }
        }

        // The map may be empty when nothing editable was posted; it is still passed to the back
        // office.
        backOfficeService.updateItem(itemId, newItemProperties);
    }

    @RequestMapping(value = "/getProperties", method = RequestMethod.POST)
    public String handleRequest(@RequestParam(value = "searchString") String searchString,
                                HttpServletRequest request,
                                Locale locale, Model model)
            throws IOException, ItemNotFoundException, InvalidBarcodeException, NotBoundException,
            EslNotFoundException, AmbiguousItemSearchException, UnknownDeviceTypeException {

        Item item;
        // The barcode attempt swallows any exception. Only exceptions from the second attempt
        // reach the caller; that attempt resolves the string with singleItemSearch and then looks
        // up the result as a barcode.
        try {
            //Try search on the searched string as barcode first
            item = getItemFromAnyBarcode(searchString);
        } catch (Exception ignored) {
            //Quietly try search with searched string as pattern
            item = getItemFromAnyBarcode(singleItemSearch(searchString));
        }

        SmartTable table = new SmartTable();
        // The table renders as the form formItemChangeSave, with a save button labelled from the
        // itemChange.saveChanges message.
        table.setEditableTableSettings(new SmartTable.EditableTableSettings("formItemChangeSave", true,
                getMessage("itemChange.saveChanges", locale)));
        table.addRow(
                new SmartCell(getMessage("itemChange.tableTitle", locale), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC, null)
        );
        addAllItemPropertiesVisibleInConfig(request, locale, item, table);

        model.addAttribute("table", table);
        // The id is stored only after the table is built, so a failed lookup leaves the previous
        // session item in place for saveProperties.
        request.getSession().setAttribute("itemId", item.getItemId().getItemId());

        // Returns only the shared table fragment, not a full page.
        return "common/SmartTable";
    }

    @RequestMapping(value = "/editComboBox/{itemPropertyName}/{itemId}")
    public String handleRequest(@PathVariable(value = "itemPropertyName") String itemPropertyName,
                                @PathVariable(value = "itemId") String itemId,
                                @RequestParam(value = "newValue", required = false) String newValue,
                                @RequestParam(value = "deleteValueIndex", required = false) Integer deleteValueIndex,
                                Locale locale, HttpServletRequest request, Model model)
            throws IOException, NotBoundException {
        // Linear search over the configured properties; the first one whose name equals the path
        // segment is used.
        RemotePDAConfig config = pdaConfigurationService.getPDAConfig();
        ConfigItemProperty itemProperty = null;
        for (ConfigItemProperty configItemProperty : config.getConfigItemProperties()) {
            if (configItemProperty.getProperty().equals(itemPropertyName)) {
                itemProperty = configItemProperty;
                break;
            }
        }

        // When adding, an empty list is replaced by the new value; otherwise the value is appended
        // after a pipe unless it is already present. Example: "S|M" plus "L" becomes "S|M|L",
        // while "S|M" plus "M" leaves the configuration unchanged and skips the update call.
        if (newValue != null) {
            if (itemProperty.getLimitedValues().isEmpty()) {
                itemProperty.setLimitedValues(newValue);
                pdaConfigurationService.updatePDAConfig(config);
            } else {
                List<String> values = new ArrayList<String>(Arrays.asList(itemProperty.getLimitedValues().split("\\|")));
                if (!values.contains(newValue)) {
                    itemProperty.setLimitedValues(itemProperty.getLimitedValues() + "|" + newValue);
                    pdaConfigurationService.updatePDAConfig(config);
                }
            }
        }

        // Deletion is by position in the split list, so the index must match the order shown in
        // the listing below; an index outside the list makes List.remove throw. Example: "S|M|L"
        // with index 1 becomes "S|L".
        if (deleteValueIndex != null) {
            List<String> values = new ArrayList<String>(Arrays.asList(itemProperty.getLimitedValues().split("\\|")));
            // The value is copied to a primitive int so that remove(int) removes by position,
            // rather than remove(Object) searching for an Integer element.
            int index = deleteValueIndex;
            values.remove(index);
            itemProperty.setLimitedValues(StringUtils.join(values.toArray(), "|"));
            pdaConfigurationService.updatePDAConfig(config);

            // Redirecting after the delete drops deleteValueIndex from the address, so reloading
            // the page does not delete another entry.
            return "redirect:/itemChange/editComboBox/" + encodePathSegment(itemPropertyName) + "/" + encodePathSegment(itemId);
        }

        addDefaultModelAttributes(model, locale);

        // The back link returns to the search page prefilled with the item id.
        model.addAttribute("backPage", "/itemChange/quickSearch/" + encodePathSegment(itemId));

        SmartTable table = new SmartTable();
        table.addRow(
                new SmartCell(getMessage("item." + itemPropertyName, locale), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC)
        );

        // Splits on a literal pipe. An empty list string yields a single empty entry, which is
        // listed as one row.
        String[] possibleItemValues = itemProperty.getLimitedValues().split("\\|");
        Integer index = 0;
        for (String possibleItemValue : possibleItemValues) {
            // Each delete link carries the current loop index, which matches the positions that
            // deleteValueIndex removes.
            String onClickDelete = "openURL('" + request.getContextPath() + "/itemChange/editComboBox/" +
                    encodePathSegment(itemPropertyName) + "/" + encodePathSegment(itemId) +
                    "?deleteValueIndex=" + index.toString() + "')";
            // Values are HTML-escaped before display, while the delete cell carries fixed icon
            // markup and the click handler.
            table.addRow(
                    new SmartCell(HtmlUtils.htmlEscape(possibleItemValue), 1, SmartCell.Align.LEFT, SmartCell.Style.VALUE),
                    new SmartCell(" <span class=\"iconImgDelete\"></span> ", 1, SmartCell.Align.RIGHT,
                            SmartCell.Style.VALUE, onClickDelete)
            );
            index++;
        }

        model.addAttribute("table", table);
        return "ItemChangeEditComboBox";
    }

    //The item property name is a key in the localization properties (item.propertyName)
    private void addAllItemPropertiesVisibleInConfig(HttpServletRequest request, Locale locale,
                                                     Item item, SmartTable table)
            throws IOException, NotBoundException {
        // Copies the property values into a new list, and smartTableHelper.formatPriceFields is
        // applied to that list before any row is built.
        List<ItemPropertyValue> itemProperties = new ArrayList<ItemPropertyValue>(item.getItemProperties().values());
        smartTableHelper.formatPriceFields(itemProperties);

        TreeSet<ConfigItemProperty> configItemProperties = pdaConfigurationService.getPDAConfig().getConfigItemProperties();
        // Rows follow the iteration order of the configuration TreeSet, not the item's own
        // property order. Item properties without a visible configuration entry get no row.
        for (ConfigItemProperty configItemProperty : configItemProperties) {
            for (ItemPropertyValue itemProperty : itemProperties) {
                if (configItemProperty.getProperty().equals(itemProperty.getName().getName()) &&
                        configItemProperty.isVisible()) {

                    if (configItemProperty.isEditable()) {
                        if (configItemProperty.isUseLimitedValues()) {
                            // The TreeSet sorts and de-duplicates the allowed values. The item's
                            // current value is added so it can always be selected even when it is
                            // not in the configured list, and a null value becomes the empty
                            // string. Example: configured "S|M" with current value "XL" gives the
                            // options M, S, XL.
                            String[] possibleItemValues = configItemProperty.getLimitedValues().split("\\|");
                            TreeSet<String> possibleItemValuesSet = new TreeSet<String>();
                            possibleItemValuesSet.addAll(Arrays.asList(possibleItemValues));
                            possibleItemValuesSet.add(itemProperty.getValue() == null ? "" : itemProperty.getValue()); //Set empty for null

                            // Clicking the label opens the value-list editor for this property and
                            // item; both path segments are encoded.
                            String onClick = "openURL(\'" + request.getContextPath() + "/itemChange/editComboBox/" +
                                    encodePathSegment(itemProperty.getName().getName()) + "/" +
                                    encodePathSegment(item.getItemId().getItemId()) + "')";

                            table.addRow(
                                    new SmartCell(getMessage("item." + itemProperty.getName().getName(), locale)
                                            + "<span class=\"iconImgAdd\"></span>", 1,
                                            SmartCell.Align.LEFT, SmartCell.Style.KEY, onClick),
                                    new SmartCell(itemProperty.getValue(), 1, SmartCell.Align.RIGHT, SmartCell.Style.EDITABLE,
                                            null, itemProperty.getName().getName(), possibleItemValuesSet)
                            );
                        } else {
                            // Editable without limited values: a free-text editable cell named
                            // after the property.
                            table.addRow(
                                    new SmartCell(getMessage("item." + itemProperty.getName().getName(), locale), 1,
                                            SmartCell.Align.LEFT, SmartCell.Style.KEY),
                                    new SmartCell(itemProperty.getValue(), 1, SmartCell.Align.RIGHT, SmartCell.Style.EDITABLE,
                                            null, itemProperty.getName().getName())
                            );
                        }
                    } else {
                        // Read-only properties are shown as a plain value cell; saveProperties
                        // also ignores them, because it accepts only visible and editable
                        // properties.
                        table.addRow(
                                new SmartCell(getMessage("item." + itemProperty.getName().getName(), locale), 1,
                                        SmartCell.Align.LEFT, SmartCell.Style.KEY),
                                new SmartCell(itemProperty.getValue(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE)
                        );
                    }
                }
            }
        }
    }

    /**
     * URLEncoder uses form encoding, where spaces become "+", so replacing them with %20 makes the
     * result fit a URL path. A literal plus is already encoded as %2B, so only spaces are
     * affected. Example: "Shelf A/1" becomes "Shelf%20A%2F1".
     */
    private static String encodePathSegment(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }

}
