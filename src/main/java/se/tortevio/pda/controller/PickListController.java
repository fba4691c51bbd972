/*
 * Serves the handheld pick-list screens: a table of unfinished pick lists, a check run before
 * picking starts, the picking page with item and label details, and endpoints that record picks,
 * skips, unpicks and scans. The table's rows call a client-side pickListClicked with a list id and
 * status. The check endpoint takes id-to-status pairs and reports whether starting is still valid,
 * and the picking page takes the selected ids. Opening the picking page moves NEW lists to
 * IN_PROGRESS. The finished endpoint either completes them or, in demo mode, resets them to NEW
 * and turns label LEDs off. All list state is read and written through PickListService.
 */
package se.tortevio.pda.controller;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.shapes.Position;
import se.tortevio.commons.util.ConversionUtil;
import se.tortevio.esl.backoffice.picklist.PickListService;
import se.tortevio.jpa.entity.backoffice.picklist.PickList;
import se.tortevio.jpa.entity.backoffice.picklist.PickListItem;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatus;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.pricerlabel.service.PricerLabelService;

@Controller
@RequestMapping("/pickList")
public class PickListController extends ExceptionController {
    private final static Logger log = LogManager.getLogger(PickListController.class);

    private final GeneralStatusConverter generalStatusConverter;
    private final PickListService pickListService;
    private final PricerLabelService pricerLabelService;

    @Autowired
    public PickListController(GeneralStatusConverter generalStatusConverter, PickListService pickListService,
            PricerLabelService pricerLabelService) {
        this.generalStatusConverter = generalStatusConverter;
        this.pickListService = pickListService;
        this.pricerLabelService = pricerLabelService;
    }

    /**
     * Builds the pick-list overview. It fetches one page of up to 1000 lists, ordered by pickup
     * time and then creation time, and renders a SmartTable with a header row plus one clickable
     * row per list that is not COMPLETED.
     */
    @RequestMapping("")
    public String handleRequest(Model model, Locale locale)
            throws IOException, NotBoundException {
        addDefaultModelAttributes(model, locale);


        // SimpleDateFormat is not thread-safe, so a new instance per request keeps concurrent
        // requests from sharing one.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Only this first page is read, so any lists past the 1000th in sort order never reach the
        // table.
        Page<PickList> pickLists = pickListService.getPickLists(
                new PageRequest(0, 1000, Sort.Direction.ASC, "pickUpTime", "created"), null);

        SmartTable table = new SmartTable();
        table.addRow(new SmartCell[] {
                new SmartCell(getMessage("pickList.orderAndDelivery", locale), 1, SmartCell.Align.LEFT,
                        SmartCell.Style.TOPIC),
                new SmartCell(getMessage("pickList.numberOfItems", locale), 1, SmartCell.Align.CENTER,
                        SmartCell.Style.TOPIC),
                new SmartCell(getMessage("pickList.status", locale), 1, SmartCell.Align.CENTER, SmartCell.Style.TOPIC)
        });
        for (PickList pickList : pickLists) {
            // Completed lists are dropped here rather than in the query, so they still use up rows
            // of the 1000-row page.
            if (pickList.getStatus() != PickListStatus.COMPLETED) {
                // For id 42 with status NEW this gives the handler call pickListClicked(42,
                // 'NEW'), and all three cells of the row share it.
                String onClick = "pickListClicked(" + pickList.getId() + ", '" + pickList.getStatus() + "')";

                GeneralStatus status = generalStatusConverter.getPickListStatus(pickList.getStatus());
                // The first cell shows the order number, an HTML line break, then the pickup time
                // as year-month-day hours:minutes.
                String orderNumberAndCreated = pickList.getOrderNumber() + "<br/>" + simpleDateFormat.format(pickList
                        .getPickUpTime());

                // The row id "pickList" plus the list id gives each row a distinct identifier.
                table.addRow("pickList" + pickList.getId(),
                        new SmartCell[] {
                                new SmartCell(orderNumberAndCreated, 1, SmartCell.Align.LEFT, SmartCell.Style.VALUE,
                                        onClick),
                                new SmartCell(Integer.toString(pickList.getItems().size()), 1, SmartCell.Align.CENTER,
                                        SmartCell.Style.VALUE, onClick),
                                new SmartCell(status.convertToCss(), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE,
                                        onClick)
                        });
            }

        }
        model.addAttribute("table", table);
        return "PickLists";
    }

    /**
     * Each request parameter's key is a pick list id and its value is the status name the client
     * last saw. The first entry found in map iteration order that is now completed, or that was
     * seen as NEW but is now IN_PROGRESS, decides the answer. With no parameters the result is
     * safe to start. A non-numeric key throws NumberFormatException, and an unknown status name
     * throws IllegalArgumentException from valueOf.
     */
    @RequestMapping(value = "/testStartPicking", method = {RequestMethod.POST})
    @ResponseBody
    public StartPickingStatus handleRequest(@RequestParam Map<String, String> pickListStatuses)
            throws IOException, NotBoundException {
        for (Map.Entry<String, String> pickListStatus : pickListStatuses.entrySet()) {
            PickList pickList = pickListService.getPickList(Long.parseLong(pickListStatus.getKey()));
            if (pickList.getStatus() == PickListStatus.COMPLETED) {
                return StartPickingStatus.LIST_ALREADY_COMPLETED;
            }
            // Only a NEW-to-IN_PROGRESS change is refused. A list the client already saw as
            // IN_PROGRESS may be resumed.
            if (PickListStatus.valueOf(pickListStatus.getValue()) == PickListStatus.NEW &&
                    pickList.getStatus() == PickListStatus.IN_PROGRESS) {
                return StartPickingStatus.LIST_ALREADY_STARTED;
            }
        }
        return StartPickingStatus.LIST_IS_SAFE_TO_START;
    }

    /**
     * Without geo=true the method only returns a redirect. Status changes and model setup
     * therefore happen only on the geo-enabled request.
     */
    @RequestMapping("/picking")
    public String handleRequest(@RequestParam(required = false) boolean geo, HttpServletRequest request,
            @RequestParam("selectedPickLists") ArrayList<Long> selectedPickLists, Model model, Locale locale)
            throws IOException, NotBoundException, ItemNotFoundException {
        if (!geo) {
            return getRedirectStringWithGeoEnabled(request);
        }
        addDefaultModelAttributes(model, locale);
        model.addAttribute("backPage", "/pickList");

        List<PickListItem> itemsToPicks = new ArrayList<>();
        for (Long pickListId : selectedPickLists) {
            PickList pickList = pickListService.getPickList(pickListId);

            // Only NEW lists are switched to IN_PROGRESS. Lists already in progress are picked
            // again as they are.
            if (pickList.getStatus() == PickListStatus.NEW) {
                pickListService.changePickListStatus(pickListId, PickListStatus.IN_PROGRESS);
            }
            for (PickListItem pickListItem : pickList.getItems()) {
                pickListItem.getPickList().setItems(null);// Drop the list's items so each item has no cyclic
                // reference back through its pick list
                itemsToPicks.add(pickListItem);
            }
        }

        // The map is keyed by item id. An item that appears in several selected lists gets its
        // entry rebuilt and overwritten, with the same result each time.
        Map<String, ExtraItemData> extraItemDataMap = new HashMap<>();
        for (PickListItem pickListItem : itemsToPicks) {
            Item item = itemService.getItem(pickListItem.getItemId());
            ExtraItemData extraItemData;
            if (item != null) {
                // Picks which label to show. It prefers the first linked ESL that has a
                // geo-location property, falls back to the first linked ESL, and with no linked
                // ESL leaves the barcode and position null.
                List<ESL> esls = pricerLabelService.getLinkedESLs(new ItemId(pickListItem.getItemId()));
                extraItemData =
                        new ExtraItemData(item.getItemPropertyString(SystemDefinedItemProperty.ITEM_NAME),
                                item.getItemPropertyString(SystemDefinedItemProperty.PRICE), null, null,
                                item.getSicList());
                // Example: with linked labels A (no geo) and B (geo), B is chosen. With only A,
                // A's barcode is used and the position stays null.
                ESL eslToPick = esls.isEmpty() ? null : esls.get(0);
                for (ESL esl : esls) {
                    String geoPosition = getEslProperty(SystemDefinedItemProperty.GEO_LOCATION, esl.getEslProperties());
                    if (geoPosition != null) {
                        eslToPick = esl;
                        break;
                    }
                }
                if (eslToPick != null) {
                    extraItemData.setEslBarcode(eslToPick.getBarcode());
                    // The property is read again on the chosen label. It is non-null only when the
                    // loop above found a geo-tagged label, and then restorePosition turns the
                    // stored string into a Position.
                    String geoPosition = getEslProperty(SystemDefinedItemProperty.GEO_LOCATION,
                            eslToPick.getEslProperties());

                    if (geoPosition != null) {
                        extraItemData.setPosition(ConversionUtil.restorePosition(geoPosition));
                    }
                }
            } else {
                // An unknown item gets a localized placeholder name, an empty price and an empty
                // SIC list, and replacement is switched off for that pick.
                extraItemData = new ExtraItemData(getMessage("picking.unknownItem", locale), "", null, null,
                        new LinkedList<>());
                pickListItem.setAllowReplacement(false);
            }
            extraItemDataMap.put(pickListItem.getItemId(), extraItemData);
        }
        model.addAttribute("itemsToPick", itemsToPicks);
        model.addAttribute("extraItemData", extraItemDataMap);
        // The navigation tuning values are copied into the model under their own names. A
        // parameter missing from the map becomes a null attribute.
        Map<SystemParameters, Object> systemParameters = systemParameter.getSystemParameters();
        model.addAttribute("NAVIGATION_ATTENTION_LED_ITEMS",
                systemParameters.get(SystemParameters.NAVIGATION_ATTENTION_LED_ITEMS));// FIXME: Use system parameters
        // class as model
        model.addAttribute("NAVIGATION_ATTENTION_LED_DISTANCE",
                systemParameters.get(SystemParameters.NAVIGATION_ATTENTION_LED_DISTANCE));// FIXME: Use system
        // parameters class as model
        model.addAttribute("NAVIGATION_TRIGGER_NEW_ROUTE_DISTANCE",
                systemParameters.get(SystemParameters.NAVIGATION_TRIGGER_NEW_ROUTE_DISTANCE));// FIXME: Use system
        // parameters class as model
        model.addAttribute("usingDemoProvider",
                pdaConfigurationService.getPDAConfig().getConfigUserPosition().isDemoModeEnabled());

        return "Picking";
    }

    /**
     * Ends a picking session and redirects back to the overview in both branches. In demo mode the
     * lists are reset instead of completed, and every label linked to every item has its LED
     * turned off. Otherwise each selected list is marked COMPLETED.
     */
    @RequestMapping("/picking/finished")
    public String handleRequest(@RequestParam("selectedPickLists") ArrayList<Long> selectedPickLists)
            throws IOException, NotBoundException {
        if (pdaConfigurationService.getPDAConfig().getConfigUserPosition().isDemoModeEnabled()) {
            resetPickLists(selectedPickLists);//Should not actually complete, just reset status
            for (Long pickListId : selectedPickLists) {
                PickList pickList = pickListService.getPickList(pickListId);

                for (PickListItem pickListItem : pickList.getItems()) {
                    // The LED switch-off covers all labels linked to the item, not only the one
                    // the picking page chose.
                    List<ESL> esls = pricerLabelService.getLinkedESLs(new ItemId(pickListItem.getItemId()));

                    for (ESL esl : esls) {
                        pricerLabelService.flashLedOff(esl.getBarcode(), false);
                    }
                }
            }
        } else {
            for (Long pickListId : selectedPickLists) {
                pickListService.changePickListStatus(pickListId, PickListStatus.COMPLETED);
            }
        }
        return "redirect:/pickList";
    }

    /**
     * Makes each list pickable from scratch. It loads the list, sets it to NEW, stamps the change
     * time, clears the actual item ids and pick time on every item, then saves the whole list
     * once.
     */
    private void resetPickLists(ArrayList<Long> pickListIds) throws RemoteException {
        for (Long pickListId : pickListIds) {
            PickList pickList = pickListService.getPickList(pickListId);
            pickList.setStatus(PickListStatus.NEW);
            pickList.setChanged(new Date());
            for (PickListItem pickItem : pickList.getItems()) {
                pickItem.setActualItemIds(null);
                pickItem.setPickTime(null);
            }
            pickListService.savePickList(pickList);
        }
    }

    /**
     * Forwards the scanned actual item id for this pick to the service. The response has no body.
     */
    @RequestMapping(value = "/pick/{pickId}", method = {RequestMethod.POST})
    @ResponseBody
    public void handlePickRequest(@PathVariable("pickId") Long pickId, @RequestParam("actualItemId") String
            actualItemId)
            throws IOException, NotBoundException {
        pickListService.pickItem(pickId, actualItemId);
    }

    /**
     * Hands skipping to the service for this pick id, with no response body.
     */
    @RequestMapping(value = "/skip/{pickId}", method = {RequestMethod.POST})
    @ResponseBody
    public void handleSkipRequest(@PathVariable("pickId") Long pickId)
            throws IOException, NotBoundException {
        pickListService.skipRemainingItems(pickId);
    }

    /**
     * Hands undoing all picks for this id to the service, with no response body.
     */
    @RequestMapping(value = "/unpick/{pickId}", method = {RequestMethod.POST})
    @ResponseBody
    public void handleUnpickRequest(@PathVariable("pickId") Long pickId)
            throws IOException, NotBoundException {
        pickListService.unpickAllItems(pickId);
    }

    /**
     * Resolves a scanned code through singleItemSearch and returns its string as the response
     * body. A code that matches more than one item surfaces as AmbiguousItemSearchException.
     */
    @RequestMapping(value = "/scan", method = {RequestMethod.GET})
    @ResponseBody
    public String handleScanRequest(@RequestParam("scannedItemId") String scannedItemId)
            throws IOException, NotBoundException, AmbiguousItemSearchException {
        return singleItemSearch(scannedItemId);
    }

    @Data
    private static class ExtraItemData {
        private String name;
        private String price;
        private String eslBarcode;
        private Position position;
        private List<String> sics;

        @ConstructorProperties({"name", "price", "eslBarcode", "position", "sics"})
        public ExtraItemData(String name, String price, String eslBarcode, Position position, List<String> sics) {
            this.name = name;
            this.price = price;
            this.eslBarcode = eslBarcode;
            this.position = position;
            this.sics = sics;
        }
    }

    /**
     * The answer returned by the pre-start check endpoint as its response body.
     */
    public enum StartPickingStatus {
        LIST_IS_SAFE_TO_START, LIST_ALREADY_COMPLETED, LIST_ALREADY_STARTED
    }
}
