/*
 * Serves the handheld pages for task-to-light pick lists. The root page builds a table of every
 * non-completed list. The list page gathers each item's name, SICs, a label to visit with its geo
 * position, and the expected value for every task, and passes them to the view with the navigation
 * tuning parameters. Item status changes arrive as POSTs with task values keyed by task id. The
 * finished endpoint either resets the list and turns label LEDs off (demo mode) or marks it
 * COMPLETED, which hides it from the root table.
 */
package se.tortevio.pda.controller;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.rmi.NotBoundException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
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

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ItemOrder;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.shapes.Position;
import se.tortevio.commons.util.ConversionUtil;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightList;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListItem;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListItemStatus;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListTask;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.tasktolight.TaskToLightService;

@SuppressWarnings("unused")
@Controller
@RequestMapping("/taskToLight")
public class TaskToLightController extends ExceptionController {

    @SuppressWarnings("all")
    private static final Logger log = LogManager
            .getLogger(TaskToLightController.class);

    private final GeneralStatusConverter generalStatusConverter;

    private final TaskToLightService tasktoLightService;
    private final PricerLabelService pricerLabelService;

    @Autowired
    public TaskToLightController(GeneralStatusConverter generalStatusConverter,
                                 TaskToLightService tasktoLightService, PricerLabelService pricerLabelService) {
        this.generalStatusConverter = generalStatusConverter;
        this.tasktoLightService = tasktoLightService;
        this.pricerLabelService = pricerLabelService;
    }

    @RequestMapping("")
    public String handleRequest(HttpServletRequest request, Model model, Locale locale) throws IOException, NotBoundException {

        addDefaultModelAttributes(model, locale);

        // A new formatter per request keeps the non-thread-safe SimpleDateFormat confined to this
        // call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Reads only the first page of at most 1000 lists, newest first by the created field, so
        // older lists beyond that count never appear in the table.
        Page<TaskToLightList> taskToLightLists = tasktoLightService.getTaskToLightLists(new PageRequest(0, 1000, Sort.Direction.DESC, "created"), null);

        SmartTable table = new SmartTable();
        // The header row sets three columns, and every data row below adds three cells to match.
        table.addRow(new SmartCell(getMessage("taskToLight.lists", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.TOPIC),
                new SmartCell(getMessage("taskToLight.numberOfItems", locale), 1, SmartCell.Align.CENTER, SmartCell.Style.TOPIC),
                new SmartCell(getMessage("taskToLight.status", locale), 1, SmartCell.Align.CENTER, SmartCell.Style.TOPIC));
        
        for (TaskToLightList taskToLightList : taskToLightLists) {
            
            //Skip completed list
            if (taskToLightList.getStatus() == TaskToLightListStatus.COMPLETED)
                continue;
            
            // Every cell in the row shares this click handler; the context path prefix keeps the
            // link valid when the application is not deployed at the root.
            String onClick = "openURL('" + request.getContextPath() + "/taskToLight/listId/" + taskToLightList.getId() + "')";
            
            GeneralStatus status = generalStatusConverter.getTaskToLightListStatus(taskToLightList.getStatus());
            
            // The name and creation time are joined with an HTML line break, so the cell text is
            // rendered as markup by the view.
            String nameAndCreated = taskToLightList.getName() + "<br/>" + simpleDateFormat.format(taskToLightList.getCreated());
            
            table.addRow(new SmartCell(nameAndCreated, 1, SmartCell.Align.LEFT, SmartCell.Style.VALUE, onClick),
                    new SmartCell(Integer.toString(taskToLightList.getItems().size()), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE, onClick),
                    new SmartCell(status.convertToCss(), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE, onClick));

        }

        model.addAttribute("table", table);

        return "TaskToLightLists";
    }

    /**
     * @param listId the list id
     * @return the view
     * @throws IOException {@link IOException}
     * @throws NotBoundException {@link NotBoundException}
     */
    @RequestMapping("/listId/{listId}")
    public String handleRequest(@RequestParam(required = false) boolean geo, HttpServletRequest request, @PathVariable("listId") Long listId, Model model, Locale locale) throws IOException, NotBoundException, ItemNotFoundException, UnknownDeviceTypeException, InvalidBarcodeException {

        // A primitive boolean that is absent binds as false, so a plain visit to this URL returns
        // the redirect from getRedirectStringWithGeoEnabled and none of the code below runs.
        if (!geo) {
            return getRedirectStringWithGeoEnabled(request);
        }

        addDefaultModelAttributes(model, locale);

        model.addAttribute("backPage", "/taskToLight");

        Map<SystemParameters, Object> systemParameters = systemParameter.getSystemParameters();

        TaskToLightList taskToLightList = tasktoLightService.getTaskToLightList(listId);

        // The item and task collections are kept in locals and then set to null on the list
        // object; from here on only the locals are read.
        List<TaskToLightListItem> itemsToCheck = taskToLightList.getItems();
        taskToLightList.setItems(null);

        List<TaskToLightListTask> tasksToDo = taskToLightList.getTasks();
        taskToLightList.setTasks(null);

        // Opening a NEW list moves it to IN_PROGRESS in the service; the in-memory list object
        // keeps its old status.
        if (taskToLightList.getStatus() == TaskToLightListStatus.NEW)
            tasktoLightService.changeListStatus(listId, TaskToLightListStatus.IN_PROGRESS);

        Map<String, ExtraItemData> extraItemDataMap = new HashMap<>();
        for (TaskToLightListItem taskToLightListItem : itemsToCheck) {

            Item item = itemService.getItem(taskToLightListItem.getItemId());
            List<ESL> esls = pricerLabelService.getLinkedESLs(new ItemId(taskToLightListItem.getItemId()));
            if (item == null)
                throw new ItemNotFoundException("No item found with ID: " + taskToLightListItem.getItemId());
            // Defaults to the first linked label and switches to the first one that has a geo
            // location. Example: labels A (no geo), B (geo), C (geo) yields B; labels A and C
            // without geo yields A; no labels yields null, and LABEL and LINK tasks then add
            // nothing.
            ESL eslToVisit = esls.isEmpty() ? null : esls.get(0);
            for (ESL esl : esls) {
                String geoPosition = getEslProperty(SystemDefinedItemProperty.GEO_LOCATION, esl.getEslProperties());
                if (geoPosition != null) {
                    eslToVisit = esl;
                    break;
                }
            }
            Map<String, String> expectedPropertyValues = new HashMap<>();
            for (TaskToLightListTask task : tasksToDo) {

                // Each task contributes one entry keyed by its property name; the value comes from
                // the item, the visited label, or the label's link properties depending on the
                // source type.
                switch (task.getPropertyType()) {
                    case ITEM: {
                        String propertyValue = item.getItemPropertyString(task.getProperty());
                        expectedPropertyValues.put(task.getProperty().getName(), propertyValue);
                        break;
                    }
                    case LABEL: {
                        // Without a label no map entry is made at all, which differs from a label
                        // that lacks the property, where the entry exists with a null value.
                        if (eslToVisit == null)
                            break;
                        String propertyValue = null;
                        for (PropertyValue prop : eslToVisit.getEslProperties()) {
                            // Names match case-insensitively and the loop does not stop, so when
                            // several properties match, the last one wins.
                            if (prop.getId().getName().equalsIgnoreCase(task.getProperty().getName()))
                                propertyValue = prop.getValue();
                        }
                        expectedPropertyValues.put(task.getProperty().getName(), propertyValue);
                        break;
                    }
                    case LINK: {
                        if (eslToVisit == null)
                            break;

                        Integer orderPosition = null;

                        // Finds the item's position on a multi-item label. If the item is not
                        // found, the position stays null and the lookup below finds no entry.
                        for (ItemOrder itemOrder : eslToVisit.getItemOrder()) {
                            // Compares the item order's item id with this item's id; the first
                            // matching position is kept.
                            if (itemOrder.getItemId().equals(item.getItemId().getItemId())) {
                                orderPosition = itemOrder.getPosition();
                                break;
                            }
                        }

                        // Link properties are fetched per label and keyed by item order position,
                        // so only the entry for this item's position is read; without one the
                        // expected value is null.
                        Map<Integer, Collection<PropertyValue>> linkProperties = pricerLabelService.getLinkProperties(new ESLBarcode(eslToVisit.getBarcode()));
                        Collection<PropertyValue> propertyValues = linkProperties.getOrDefault(orderPosition, Collections.emptyList());

                        String propertyValue = null;

                        for (PropertyValue value : propertyValues) {
                            // Unlike the LABEL case this match is case-sensitive and the first
                            // match wins.
                            if (value.getId().getName().equals(task.getProperty().getName())) {
                                propertyValue = value.getValue();
                                break;
                            }
                        }

                        expectedPropertyValues.put(task.getProperty().getName(), propertyValue);

                        break;
                    }
                    // Other source types leave no expected value for the task.
                    default:
                        // Do nothing
                        break;
                }

                if (task.getPropertyType() == ItemPropertyId.ItemPropertySourceType.ITEM) {
                    String propertyValue = item.getItemPropertyString(task.getProperty());
                    expectedPropertyValues.put(task.getProperty().getName(), propertyValue);
                } else if (task.getPropertyType() == ItemPropertyId.ItemPropertySourceType.LABEL && eslToVisit != null) {
                    String propertyValue = null;
                    for (PropertyValue prop : eslToVisit.getEslProperties()) {
                        if (prop.getId().getName().equalsIgnoreCase(task.getProperty().getName()))
                            propertyValue = prop.getValue();
                    }
                    expectedPropertyValues.put(task.getProperty().getName(), propertyValue);
                }
            }

            // The barcode and position start as null and are filled in below only when a label to
            // visit exists.
            ExtraItemData extraItemData = new ExtraItemData(item.getItemPropertyString(SystemDefinedItemProperty.ITEM_NAME),
                    null, null,
                    item.getSicList(), expectedPropertyValues);

            if (eslToVisit != null) {
                extraItemData.setEslBarcode(eslToVisit.getBarcode());

                // The position is parsed from the visited label's geo string; a label chosen only
                // as the fallback has no geo value, so its position stays null.
                String geoPosition = getEslProperty(SystemDefinedItemProperty.GEO_LOCATION, eslToVisit.getEslProperties());
                if (geoPosition != null)
                    extraItemData.setPosition(ConversionUtil.restorePosition(geoPosition));
            }

            // Keyed by item id, so a list holding the same item id twice keeps only the data built
            // last.
            extraItemDataMap.put(taskToLightListItem.getItemId(), extraItemData);
        }

        model.addAttribute("itemsToCheck", itemsToCheck);
        model.addAttribute("tasksToDo", tasksToDo);
        model.addAttribute("extraItemData", extraItemDataMap);
        // The four navigation parameters are passed to the view exactly as stored in the system
        // parameters, without conversion.
        model.addAttribute("NAVIGATION_ATTENTION_LED_ITEMS", systemParameters.get(SystemParameters.NAVIGATION_ATTENTION_LED_ITEMS));
        model.addAttribute("NAVIGATION_ATTENTION_LED_DISTANCE", systemParameters.get(SystemParameters.NAVIGATION_ATTENTION_LED_DISTANCE));
        model.addAttribute("NAVIGATION_TRIGGER_NEW_ROUTE_DISTANCE", systemParameters.get(SystemParameters.NAVIGATION_TRIGGER_NEW_ROUTE_DISTANCE));
        model.addAttribute("NAVIGATION_FORCE_FLASH_DISTANCE", systemParameters.get(SystemParameters.NAVIGATION_FORCE_FLASH_DISTANCE));
        model.addAttribute("usingDemoProvider", pdaConfigurationService.getPDAConfig().getConfigUserPosition().isDemoModeEnabled());

        return "TaskToLight";
    }

    /**
     * Called asynchronously by the list page; the response body is empty.
     */
    @RequestMapping(value = "/changeItemStatus/{taskToLightListItemId}/{status}", method = RequestMethod.POST)
    @ResponseBody
    public void handleRequest(@PathVariable("taskToLightListItemId") Long taskToLightListItemId, @PathVariable("status") TaskToLightListItemStatus status, @RequestParam Map<String, String> taskValues) throws IOException, NotBoundException {

        // Every request parameter name must be a numeric task id. Example: parameters 12=OK and
        // 15=3.50 become {12: "OK", 15: "3.50"}; a non-numeric name throws NumberFormatException
        // before the status is changed.
        Map<Long, String> taskValuesLongId = new HashMap<>();

        for (Map.Entry<String, String> taskValue : taskValues.entrySet())
            taskValuesLongId.put(Long.parseLong(taskValue.getKey()), taskValue.getValue());

        tasktoLightService.changeItemStatus(taskToLightListItemId, status, taskValuesLongId);

    }

    @RequestMapping("/listId/{listId}/finished")
    public String handleRequest(@PathVariable("listId") Long listId) throws IOException, NotBoundException {

        // In demo mode the list is reset for reuse instead of completed, so it remains visible on
        // the root page.
        if (pdaConfigurationService.getPDAConfig().getConfigUserPosition().isDemoModeEnabled()) {

            tasktoLightService.resetTaskToLightList(listId);

            // The list is read after the reset so the items iterated below reflect the reset
            // state.
            TaskToLightList taskToLightList = tasktoLightService.getTaskToLightList(listId);

            List<ESL> esls;
            for (TaskToLightListItem taskToLightListItem : taskToLightList.getItems()) {
                esls = pricerLabelService.getLinkedESLs(new ItemId(taskToLightListItem.getItemId()));

                for (ESL esl : esls)
                    pricerLabelService.flashLedOff(esl.getBarcode(), false);

            }
        } else
            tasktoLightService.changeListStatus(listId, TaskToLightListStatus.COMPLETED);

        return "redirect:/taskToLight";
    }

    /**
     * Per-item view data, exposed to the view in a map keyed by item id; Lombok generates the
     * accessors, and the constructor properties give the five parameter names in field order.
     */
    @Data
    @AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"name", "eslBarcode", "position", "sics", "expectedPropertyValues"})))
    private static class ExtraItemData {

        private String name;
        private String eslBarcode;
        private Position position;
        private List<String> sics;
        private Map<String, String> expectedPropertyValues;
    }
}
