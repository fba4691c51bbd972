/*
 * Serves the pages that link an item to an ESL barcode and report the result. The base page first
 * makes sure geo mode is switched on when the link configuration asks for positions, then fills
 * the form with departments, sorted locations, the link configuration and the geo store. The
 * executeLink request resolves the item, picks a transaction group, gathers location and position
 * properties, calls the link service and renders a result table. getModels lists the models of the
 * scanned label's product with one choice preselected, and getPosition returns a label's stored
 * geo position. executeLink stores the chosen department and model id in the session, and
 * getModels reads that model id back.
 */
package se.tortevio.pda.controller;

import static se.tortevio.Remote.RemotePDAConfig.ConfigLink.GeoLinkMode.NO_POSITION;
import static se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty.ITEM_NAME;
import static se.tortevio.basesupport.util.SystemParameters.ITEM_MUST_EXIST;
import static se.tortevio.pda.util.SmartCell.Style.TOPIC;
import static se.tortevio.pda.util.SmartCell.Style.VALUE;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.LinkInformation;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.link.LinkStatus;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.commons.shapes.Position;
import se.tortevio.commons.util.ConversionUtil;
import se.tortevio.commons.web.UiConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.eslconfig.configpojo.ESLProduct;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.NoPositionException;
import se.tortevio.pda.request.LinkRequest;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.LinkTrxGroup;
import se.tortevio.serverapi.ec.ConfigId;

@Controller
@RequestMapping("/link")
public class LinkController extends AbstractLinkUnlinkController {


    /**
     * Used only by getModels, to find the product for a scanned barcode.
     */
    private final ESLConfigurationService eslConfigService;


    @Autowired
    public LinkController(ESLConfigurationService eslConfigService,
                          LinkDepartmentService linkDepartmentService) {
        this.eslConfigService = eslConfigService;

        // This field is not declared in this class, so the assignment sets the inherited one,
        // which executeLink uses to find the transaction group for a department or host.
        this.linkDepartmentService = linkDepartmentService;
    }


    // "/link"
    @RequestMapping(value = "")
    public String handleRequest(@RequestParam(required = false) boolean geo,
                                HttpServletRequest request,
                                Model model,
                                Locale locale) throws IOException, NotBoundException {

        final RemotePDAConfig config = pdaConfigurationService.getPDAConfig();
        // A missing geo parameter reads as false. So in any mode other than NO_POSITION, the first
        // visit is sent to the redirect instead of being rendered.
        if (!geo && config.getConfigLink().getGeoLinkMode() != NO_POSITION) {
            return getRedirectStringWithGeoEnabled(request);
        }

        addDefaultModelAttributes(model, locale);
        // The TreeSet sorts the configured locations and drops duplicates before they reach the
        // view.
        TreeSet<String> locations = new TreeSet<>();
        UiConfiguration locationConfiguration = uiConfigurationService.getUiConfiguration(UiConfigurationEnum.LOCATIONS);
        locations.addAll(locationConfiguration.getValue());
        model.addAttribute("departments", getLinkDepartmentInfos(getActiveDepartment(request)));
        model.addAttribute("locations", locations);
        model.addAttribute("configLink", config.getConfigLink());
        model.addAttribute("geoStore", geoStoreService.loadGeoStore(true).getGeoStore());
        return "Link";
    }

    /**
     * Used when more than one item is found when searching for the given item id
     */
    private SmartTable getSupplementaryItemResultTable(List<String> possibleItems,
                                                       Locale locale) {
        SmartTable t = new SmartTable("supplementaryItemResult");
        t.addRow(new SmartCell(getMessage("link.selectSupplementaryItem", locale), 1, SmartCell.Align.LEFT, TOPIC));
        // Each candidate becomes a clickable row whose handler passes the escaped id to
        // supplementaryItemClicked, so the user can pick the item to retry with.
        possibleItems.forEach(possibleItem -> t.addRow(new SmartCell(possibleItem, 1, SmartCell.Align.LEFT, VALUE, "supplementaryItemClicked('" + escapeJsString(possibleItem) + "')")));
        return t;
    }

    /**
     * Encodes a value for use inside a single-quoted JavaScript string within an HTML attribute
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                // %04x always gives four lowercase hex digits, because a char is at most 0xFFFF. A
                // surrogate pair is escaped as two separate units.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @RequestMapping(value = "/executeLink", method = RequestMethod.POST)
    public String handleRequest(@ModelAttribute("linkRequest") LinkRequest linkRequest,
                                HttpServletRequest request,
                                Locale locale,
                                Model model) throws IOException, LinkError, NotBoundException, AmbiguousItemSearchException, NoPositionException {

        // The department is stored before the item lookup, so it is remembered even when an
        // ambiguous search returns the selection table.
        request.getSession().setAttribute("activeDepartment", linkRequest.getDepartment());

        Item item = itemService.getItem(linkRequest.getItemId());
        List<String> possibleItems;
        // A null from the exact lookup falls back to a wider search. More than one hit stops here
        // and shows the candidates for the user to choose from.
        if (item == null) {
            possibleItems = multiItemSearch(linkRequest.getItemId());
            if (possibleItems.size() > 1) {
                model.addAttribute("table", getSupplementaryItemResultTable(possibleItems, locale));
                return "common/SmartTable";
            }
        } else {
            possibleItems = Collections.singletonList(item.getItemId().getItemId());
        }

        final RemotePDAConfig.ConfigLink linkPageConfig = pdaConfigurationService.getPDAConfig().getConfigLink();

        // At this point the first entry is the item to link, either the exact match or the single
        // search hit.
        ItemId itemId = new ItemId(possibleItems.get(0));
        ConfigId modelId = null;
        // Without a model id, modelId stays null. Otherwise the id is kept in the session so
        // getModels can preselect it next time.
        if (linkRequest.getModelId() != null) {
            modelId = new ConfigId(linkRequest.getModelId());
            request.getSession().setAttribute("activeModelId", linkRequest.getModelId());
        }

        ESLBarcode eslBarcode = new ESLBarcode(linkRequest.getEslBarcode());

        LinkTrxGroup trxGroup = linkDepartmentService.getLinkTrxGroupForDepartment(linkRequest.getDepartment());
        // The host's group is used only when the department has no defined group and the page does
        // not offer department selection.
        if (!trxGroup.isDefined() && !linkPageConfig.isShowLinkDepartmentSelection()) {
            trxGroup = linkDepartmentService.getLinkTrxGroupForHost(getHostName(request));
        }

        String location = linkRequest.getLocation();
        Integer linkOrder = linkRequest.getLinkOrder();
        // The requested order is shifted down by one, so 3 becomes 2. A request of 0 or less ends
        // up null, meaning no order is set.
        if (linkOrder != null) {
            linkOrder--;
            if (linkOrder < 0) {
                linkOrder = null;
            }
        }

        List<PropertyValue> eslProperties = new ArrayList<>();
        eslProperties.add(new PropertyValue(SystemDefinedItemProperty.PL_LOCATION, location));

        final RemotePDAConfig.ConfigLink.GeoLinkMode geoLinkMode = linkPageConfig.getGeoLinkMode();

        // These checks run before anything is sent to the link service. AUTO_POSITION needs a BLE
        // position, and any manual mode needs a manual position.
        if (!linkRequest.hasBlePosition() && geoLinkMode == RemotePDAConfig.ConfigLink.GeoLinkMode.AUTO_POSITION) {
            throw new NoPositionException("Link failed - No ble position found");
        }

        if (!linkRequest.hasManualPosition() && (geoLinkMode.isManual())) {
            throw new NoPositionException("Link failed - No manual position found");
        }
        // Each position that is present is added, whatever the mode, so a request can carry both a
        // manual and a BLE position.
        if (linkRequest.hasManualPosition()) {
            eslProperties.add(new PropertyValue(SystemDefinedItemProperty.GEO_LOCATION_MANUAL, linkRequest.getManualPosition()));
        }
        if (linkRequest.hasBlePosition()) {
            eslProperties.add(new PropertyValue(SystemDefinedItemProperty.GEO_LOCATION_BLE, linkRequest.getBlePosition()));
        }

        // This is read from the system parameter map. It is null if the parameter is not present.
        Boolean itemMustExist = (Boolean) systemParameter.getSystemParameters().get(ITEM_MUST_EXIST);
        LinkInformation linkInformation = new LinkInformation(modelId, null, trxGroup, itemMustExist, null, linkOrder, null, eslProperties, 1000);

        LinkStatus linkStatus = pricerLabelService.link(itemId, eslBarcode, linkInformation);
        // A null status counts as not pending, so the table then shows the normal done title.
        final boolean linkPending = linkStatus != null && linkStatus.getResultCode() == ResultCode.PENDING;

        // The table uses the resolved item id rather than the raw search text from the request.
        model.addAttribute("table", assembleSmartTable(locale, possibleItems.get(0), linkRequest.getEslBarcode(), linkPending));

        return "common/SmartTable";
    }

    /**
     * Builds the result table: a title row that says either pending or done, the ESL barcode, then
     * item id, price and name. The item is looked up with a null-accepting call, so a missing item
     * does not stop the table: it just adds no item rows.
     */
    private SmartTable assembleSmartTable(Locale locale, String itemId, String eslBarcode, boolean linkPending) throws IOException, NotBoundException {

        SmartTable table = new SmartTable();

        Item item = itemService.getItemAcceptingNull(new ItemId(itemId));

        if (linkPending) {
            table.addRow(new SmartCell(getMessage("link.pending", locale), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
        } else {
            table.addRow(new SmartCell(getMessage("link.tableTitle", locale), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
        }
        table.addRow(new SmartCell(getMessage("common.eslBarcode", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                new SmartCell(eslBarcode, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));

        final ArrayList<String> itemProperties = new ArrayList<>();
        // The item rows appear in this order: id, price, name.
        itemProperties.add(SystemDefinedItemProperty.ITEMID.getName());
        itemProperties.add(SystemDefinedItemProperty.PRICE.getName());
        itemProperties.add(ITEM_NAME.getName());

        if (item != null) {
            smartTableHelper.addAllItemPropertiesFromList(itemProperties, 1, locale, item, table);
        }

        return table;
    }

    @RequestMapping(value = "/getModels", method = RequestMethod.POST)
    public String handleRequest(@RequestParam("eslBarcode") String eslBarcode,
                                HttpServletRequest request,
                                Model model) {
        // If any step throws, the list is replaced by null, so the view gets no models at all
        // rather than a partial list.
        List<EslModel> result = new ArrayList<>();
        try {

            ESLProduct product = eslConfigService.getProduct(new ValidESLBarcode(eslBarcode));
            ConfigId productId = product.getId();
            List<ESLModel> allEslModels = product.getAllModels();
            // This is the model id saved by an earlier executeLink in the same session. It is null
            // if none was chosen.
            Integer activeModelId = (Integer) request.getSession().getAttribute("activeModelId");

            // The saved id only counts if it belongs to this product's models. A saved id from
            // another product leaves activeModelIdExists false, so the defaults are used.
            boolean activeModelIdExists = allEslModels.stream()
                    .filter(modelEntry -> modelEntry.getProduct().getId().getId() == productId.getId())
                    .anyMatch(modelEntry -> activeModelId != null && activeModelId == modelEntry.getId().getId());

            for (ESLModel modelEntry : allEslModels) {
                // Only models whose product id matches the scanned product are listed.
                if (modelEntry.getProduct().getId().getId() == productId.getId()) {

                    EslModel eslModel = new EslModel();

                    // When the saved model belongs to this product, only that model is checked.
                    // Otherwise every model flagged as default is checked.
                    if (activeModelIdExists) {
                        eslModel.setChecked(activeModelId == modelEntry.getId().getId());
                    } else {
                        eslModel.setChecked(modelEntry.isDefault());
                    }

                    eslModel.setId(modelEntry.getId().getId());
                    eslModel.setName(modelEntry.getName());
                    // The area count is (vertical splits + 1) × (horizontal splits + 1). For
                    // example, 1 vertical and 2 horizontal splits give 2 × 3 = 6 areas.
                    eslModel.setNumMultiAreas((modelEntry.getVerticalSplits() + 1) * (modelEntry.getHorizontalSplits() + 1));

                    result.add(eslModel);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        model.addAttribute("eslModels", result);

        return "LinkModels";
    }

    /**
     * Gets the stored geo position for the given Eslbarcode
     *
     * @param eslBarcode Eslbarcode to get position for
     * @return the position stored for this Eslbarcode, or null if there is none
     */
    @RequestMapping(value = "/getPosition", method = RequestMethod.POST)
    @ResponseBody
    public Position handleRequest(@RequestParam("eslBarcode") String eslBarcode) throws IOException, NotBoundException, InvalidBarcodeException, UnknownDeviceTypeException {

        ESL esl = pricerLabelService.getESL(new ESLBarcode(eslBarcode));

        if (esl != null) {
            // Only the GEO_LOCATION property is read here, not the manual or BLE position
            // properties that executeLink writes. Its string form is turned back into a Position.
            String geoPosition = getEslProperty(SystemDefinedItemProperty.GEO_LOCATION, esl.getEslProperties());
            if (geoPosition != null) {
                return ConversionUtil.restorePosition(geoPosition);
            }
        }

        return null;
    }


    @Data
    public class EslModel {

        private boolean checked;

        private String name;

        private int id;

        /**
         * The number of areas the model's splits divide the label into, computed in getModels.
         */
        private int numMultiAreas;

    }


}
