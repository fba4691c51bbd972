/*
 * Lets a user write one configured presentation property to an item or an ESL. The form page
 * offers the pipe-separated limited values from the PDA configuration; for ITEMIPF it filters them
 * to names of existing IPFs, and executePresentation repeats that check before anything is
 * written. In ITEM mode, the search text is resolved to a single item and the property is written
 * through BackOfficeService.updateItem. In ESL mode, only PLLOCATION or FACINGS can be written to
 * the ESL. The outcome is shown as a SmartTable in the shared common/SmartTable view.
 */
package se.tortevio.pda.controller;

import static se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty.FACINGS;
import static se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty.PL_LOCATION;
import static se.tortevio.pda.util.SmartCell.Align.LEFT;
import static se.tortevio.pda.util.SmartCell.Align.RIGHT;
import static se.tortevio.pda.util.SmartCell.Style.KEY;
import static se.tortevio.pda.util.SmartCell.Style.TOPIC;
import static se.tortevio.pda.util.SmartCell.Style.VALUE;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.util.HtmlUtils;

import lombok.Data;
import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.esl.backoffice.BackOfficeService;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.InvalidPresentationPropertyException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.request.PresentationRequest;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.serverapi.ec.IPFEntry;

@Controller
@RequestMapping(value = "/presentation")
public class PresentationController extends ExceptionController {

    /**
     * Performs the writes for both item and ESL property updates.
     */
    private final BackOfficeService backOfficeService;

    @Autowired
    public PresentationController(BackOfficeService backOfficeService) {
        this.backOfficeService = backOfficeService;
    }

    /**
     * Builds the option list for the form from the PDA configuration on each request.
     */
    @RequestMapping
    public String handleRequest(Model model, Locale locale) throws IOException, NotBoundException {

        addDefaultModelAttributes(model, locale);

        List<Presentation> presentations = new ArrayList<>();
        RemotePDAConfig.ConfigPresentation configPresentation = pdaConfigurationService.getPDAConfig().getConfigPresentation();

        // The value is split on a literal pipe, so "RED|GREEN|BLUE" gives three candidates, and an
        // empty setting gives one empty candidate.
        String[] limitedValues = configPresentation.getLimitedValues().split("\\|");

        for (String limitedValue : limitedValues) {
            boolean valueIsSafe = true;
            // For ITEMIPF only values that match the name of a configured IPF are offered
            switch (configPresentation.getProperty()) {
                // The full IPF list is fetched again for each candidate value. Other property
                // names fall to default and keep every value.
                case "ITEMIPF":
                    valueIsSafe = false;

                    List<IPFEntry> ipfEntries = configService.getAllIpfs();
                    for (IPFEntry entry : ipfEntries) {
                        if (entry.getName().equals(limitedValue)) {
                            valueIsSafe = true;
                            break;
                        }
                    }

                    break;
                default:
                    break;
            }

            if (valueIsSafe) {
                Presentation presentation = new Presentation();

                // Only the first configured value is preselected. If that first value was filtered
                // out, no option is checked.
                presentation.setChecked(Objects.equals(limitedValue, limitedValues[0]));
                presentation.setName(limitedValue);
                presentation.setValue(limitedValue);

                presentations.add(presentation);
            }
        }

        model.addAttribute("presentations", presentations);
        model.addAttribute("propertyMode", configPresentation.getPropertyMode());

        return "Presentation";
    }

    /**
     * Applies the chosen value to the item or ESL named by the search string, then shows a summary
     * table.
     */
    @RequestMapping(value = "/executePresentation", method = RequestMethod.POST)
    public String handleRequest(@ModelAttribute("presentationRequest") PresentationRequest presentationRequest, 
            Locale locale, Model model)
            throws IOException, ItemNotFoundException, InvalidBarcodeException, NotBoundException, EslNotFoundException,
            InvalidPresentationPropertyException, AmbiguousItemSearchException, UnknownDeviceTypeException {

        RemotePDAConfig.ConfigPresentation configPresentation = pdaConfigurationService.getPDAConfig().getConfigPresentation();
        Item item;

        SmartTable table = new SmartTable();
        table.addRow(
                new SmartCell(getMessage("presentation.tableTitle", locale), 2, LEFT, TOPIC));

        String searchString = presentationRequest.getSearchString();

        // Only a value that the form page offers may be written
        String presentationValue = presentationRequest.getPresentation();
        // The value must match one of the split limited values exactly and case-sensitively, and
        // for ITEMIPF it must also name an existing IPF. A missing (null) value is never
        // contained, so it is rejected as well.
        boolean valueIsOffered = Arrays.asList(configPresentation.getLimitedValues().split("\\|")).contains(presentationValue);
        if (valueIsOffered && configPresentation.getProperty().equals("ITEMIPF")) {
            valueIsOffered = configService.getAllIpfs().stream().anyMatch(entry -> entry.getName().equals(presentationValue));
        }
        if (!valueIsOffered) {
            throw new InvalidPresentationPropertyException(String.format("Value '%s' is not offered for '%s'", presentationValue, configPresentation.getProperty()));
        }

        switch (configPresentation.getPropertyMode()) {
            case ITEM:
                // Resolution order: item id first, then ESL barcode, then alternative item barcode
                // through singleItemSearch.
                Item itemByItemId = itemService.getItem(searchString);

                if (itemByItemId != null) {
                    // if it's a itemId, we can proceed to update
                    item = itemByItemId;
                } else {
                    // if it's not a itemId, It may be a eslBarcode or alternative item barcode, we need to search it up first
                    if (ValidESLBarcode.isValidPLBarcode(searchString)) {
                        ESL esl = pricerLabelService.getESL(new ESLBarcode(searchString));

                        // An ESL with no linked items falls through to the alternative barcode
                        // search instead of failing. More than one linked item is ambiguous and
                        // throws.
                        if (esl != null && esl.getItemOrder().size() > 0) {
                            // if we found a exist esl, then we check how many item it has
                            if (esl.getItemOrder().size() != 1) {
                                throw new AmbiguousItemSearchException("ESL " + searchString + " is linked to multiple items");
                            } // get item from the esl
                            else {
                                // The single linked item's id is looked up again to get the full
                                // Item.
                                item = itemService.getItem(esl.getItemOrder().get(0).getItemId());
                            }
                        } else {
                            // it's not a valid esl, so we may have a alternative item barcode, let's check it
                            item = getItemFromAnyBarcode(singleItemSearch(searchString));
                        }
                    } else {
                        // now it's neither a esl nor a itemId, assume we get a alternative item barcode
                        item = getItemFromAnyBarcode(singleItemSearch(searchString));
                    }
                }

                // The configured property name is the key and the chosen value is the content, so
                // one updateItem call changes exactly one property.
                Map<String, String> itemParameters = new HashMap<>();
                itemParameters.put(configPresentation.getProperty(), presentationRequest.getPresentation());

                backOfficeService.updateItem(item.getItemId().getItemId(), itemParameters);

                ArrayList<String> itemProperties = new ArrayList<String>();
                itemProperties.add(SystemDefinedItemProperty.ITEMID.getName());
                itemProperties.add(SystemDefinedItemProperty.ITEM_NAME.getName());

                // The result table shows only the item id and name, added through
                // smartTableHelper.
                smartTableHelper.addAllItemPropertiesFromList(itemProperties, 1, locale, item, table);

                break;
            case ESL:
                // The search text goes through ValidESLBarcode, and its getBarcode() result is
                // wrapped in an ESLBarcode for the update and the result row.
                ValidESLBarcode validESLBarcode = new ValidESLBarcode(searchString);
                ESLBarcode barcode = new ESLBarcode(validESLBarcode.getBarcode());
                List<PropertyValue> eslProperties = new ArrayList<>();

                // Only PLLOCATION and FACINGS map to ESL properties; any other configured name
                // throws before updateEslProperties is called.
                if (configPresentation.getProperty().equals("PLLOCATION")) {
                    eslProperties.add(new PropertyValue(PL_LOCATION, presentationRequest.getPresentation()));
                } else if (configPresentation.getProperty().equals("FACINGS")) {
                    eslProperties.add(new PropertyValue(FACINGS, presentationRequest.getPresentation()));
                } else {
                    throw new InvalidPresentationPropertyException(String.format("ESL property '%s' is invalid or can't be changed", configPresentation.getProperty()));
                }

                backOfficeService.updateEslProperties(barcode, eslProperties);

                table.addRow(
                        new SmartCell(getMessage("common.eslBarcode", locale), 1, LEFT, KEY),
                        new SmartCell(barcode.getBarcode(), 1, RIGHT, VALUE));

                break;
        }

        // These summary rows are added for both modes, after the mode-specific rows.
        table.addRow(
                new SmartCell(getMessage("presentation.propertyType", locale), 1, LEFT, KEY),
                new SmartCell(configPresentation.getPropertyMode().toString(), 1, RIGHT, VALUE));

        table.addRow(
                new SmartCell(getMessage("presentation.propertyName", locale), 1, LEFT, KEY),
                new SmartCell(configPresentation.getProperty(), 1, RIGHT, VALUE));

        // The posted value is HTML-escaped before it is placed in the cell.
        table.addRow(
                new SmartCell(getMessage("presentation.newValue", locale), 1, LEFT, KEY),
                new SmartCell(HtmlUtils.htmlEscape(String.valueOf(presentationRequest.getPresentation())), 1, RIGHT, VALUE));

        model.addAttribute("table", table);

        // Rendered by the shared common/SmartTable view rather than a presentation-specific page.
        return "common/SmartTable";
    }

    @Data
    public static class Presentation {

        private boolean checked;
        private String name;
        private String value;

    }
}
