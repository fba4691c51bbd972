/*
 * Serves the print-list pages: it lists print batches, shows or starts one batch, adds an item's
 * overlay to a batch, picks a printer, prints and deletes. Batch data comes from StickersService
 * (details, batch info, save, print, delete), and model and printer data from the ESL and printer
 * configuration services. The handlers turn this data into SmartTable rows and model attributes
 * for the named views. The session attribute "batchId" is shared state: addOverlay stores the
 * saved batch id there, handlers that receive id 0 fall back to it, and createList removes it so
 * that id 0 starts a fresh list.
 */
package se.tortevio.pda.controller;

import static se.tortevio.pda.util.SmartCell.Align.CENTER;
import static se.tortevio.pda.util.SmartCell.Align.LEFT;
import static se.tortevio.pda.util.SmartCell.Align.RIGHT;
import static se.tortevio.pda.util.SmartCell.Style.EDITABLE;
import static se.tortevio.pda.util.SmartCell.Style.KEY;
import static se.tortevio.pda.util.SmartCell.Style.TOPIC;
import static se.tortevio.pda.util.SmartCell.Style.VALUE;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.HtmlUtils;

import se.tortevio.Remote.Remotable;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.commons.web.PrintHostConfiguration;
import se.tortevio.commons.web.PrintModelConfiguration;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.InvalidPrintSettingsException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.request.AddOverlayRequest;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.printstickers.PrintStickersException;
import se.tortevio.printstickers.PrinterConfigurationService;
import se.tortevio.printstickers.StickersService;
import se.tortevio.serverapi.ec.ConfigId;
import se.tortevio.serverapi.enums.PrintState;
import se.tortevio.serverapi.print.PrintBatch;
import se.tortevio.serverapi.print.PrintBatchDetails;
import se.tortevio.serverapi.print.PrintRequest;
import se.tortevio.serverapi.print.PrintResponse;

@Controller
@RequestMapping("/print")
public class PrintController extends ExceptionController {

    private final GeneralStatusConverter generalStatusConverter;
    private final PrinterConfigurationService printerConfigService;
    private final ESLConfigurationService eslConfigService;
    private final StickersService stickersService;

    @Autowired
    public PrintController(GeneralStatusConverter generalStatusConverter, PrinterConfigurationService printerConfigService,
                           ESLConfigurationService eslConfigService, StickersService stickersService) {
        this.generalStatusConverter = generalStatusConverter;
        this.printerConfigService = printerConfigService;
        this.eslConfigService = eslConfigService;
        this.stickersService = stickersService;
    }

    /**
     * Builds the batch overview table with the columns name, status, overlay count, model and
     * delete icon. The header row is always added, so the "table" attribute is set only when at
     * least one batch exists; with no batches the view gets only "overlayModels".
     */
    @RequestMapping("")
    public String handleRequest(Locale locale, HttpServletRequest request, Model model) throws IOException, NotBoundException {

        addDefaultModelAttributes(model, locale);

        // Create the SmartTable and fill with data
        SmartTable table = new SmartTable();
        //Print bacth table
        table.addRow(
                new SmartCell(getMessage("print.batchName", locale), 1, LEFT, TOPIC, null),
                new SmartCell("", 1, CENTER, TOPIC, null),
                new SmartCell(getMessage("print.batchLength", locale), 1, CENTER, TOPIC, null),
                new SmartCell(getMessage("print.batchModel", locale), 1, CENTER, TOPIC, null),
                new SmartCell("", 1, CENTER, TOPIC, null)
        );
        // Fetched once and used twice: to resolve each batch's model name, and as the model
        // choices passed to the view.
        List<OverlayModel> overlayModels = getOverlayModels();
        List<PrintBatchDetails> printBatches = stickersService.getAllPrintBatchDetails();
        for (PrintBatchDetails printBatch : printBatches) {
            String batchName = printBatch.getBatchName();
            // When the PDA print setting limits the page to PDA lists, a batch is shown only if
            // its upper-cased name contains "PDA". For example, "pda_shelf" is kept and "Shelf A"
            // is skipped.
            if (pdaConfigurationService.getPDAConfig().getConfigPrint().isShowPDAListsOnly() && !batchName.toUpperCase().contains("PDA"))
                continue;
            Integer numberOfOverlays = printBatch.getNoOfOverlays();
            Integer batchId = printBatch.getBatchId();
            ConfigId modelId = printBatch.getModelId();
            String modelName = null;
            // Model id 0 marks a batch that mixes models and shows the localized mixed label. A
            // non-zero id that matches no overlay model leaves modelName null.
            if (modelId.getId() != 0) {
                for (OverlayModel overlayModel: overlayModels) {
                    if (overlayModel.getId() == modelId.getId()) {
                        modelName = overlayModel.getName();
                        break;
                    }
                }
            } else {
                modelName = getMessage("print.modelMixed", locale);
            }
            // Clicking the name opens the batch detail page. The delete cell shows a confirmation
            // with the localized text before it opens the deleteList URL for the same id.
            String onClickName = "openURL('" + request.getContextPath() + "/print/batchId/" + batchId + "')";
            //delete
            String onClickDelete = "confirmOpenURL('" + getMessage("print.confirmDeleteList", locale) + "', '" + request.getContextPath() + "/print/deleteList/" + batchId + "')";
            // The status text is the CSS markup from GeneralStatus, placed under the blank second
            // header cell.
            GeneralStatus printStatus = generalStatusConverter.getPrintStatus(printBatch.getPrintingStatus());
            table.addRow(
                    new SmartCell(escapeHtml(batchName), 1, LEFT, VALUE, onClickName),
                    new SmartCell(printStatus.convertToCss(), 1, CENTER, VALUE),
                    new SmartCell(numberOfOverlays.toString(), 1, CENTER, VALUE),
                    new SmartCell(modelName, 1, CENTER, VALUE),
                    //delete
                    new SmartCell(" <span class=\"iconImgDelete\"></span> ", 1, CENTER, VALUE, onClickDelete)
            );
        }
        //add table if not empty
        if (!printBatches.isEmpty())
            model.addAttribute("table", table);
        //Add model list and return
        model.addAttribute("overlayModels", overlayModels);
        return "PrintLists";
    }

    /**
     * Shows one batch. It resolves the id (path or session), can move every request of the batch
     * to a newly chosen model, and loads the batch details. If the batch isn't found, it starts a
     * new list that isn't yet saved. It then fills the overview table.
     */
    @RequestMapping("/batchId/{batchId}/modelId/{modelId}")
    public String handleRequest(@PathVariable("batchId") int batchId,
                                @PathVariable("modelId") Integer modelId,
                                @RequestParam(value = "changePrintListModel", required = false) String changePrintListModelName,
                                HttpServletRequest request,
                                Locale locale, Model model)
            throws IOException, NotBoundException, InvalidPrintSettingsException, PrintStickersException {

        addDefaultModelAttributes(model, locale);
        //Add back button to return to main list
        model.addAttribute("backPage", "/print");

        //check if has 0 as id to get from sesseion
        if (batchId == 0) {
            // Id 0 means "the current list" and is taken from the session id that addOverlay
            // stored. With no session id it stays 0 and a new list is prepared below.
            Integer savedBatchId = (Integer)request.getSession().getAttribute("batchId");
            if (savedBatchId != null)
                batchId = savedBatchId;
        }

        // The posted model name is matched exactly against overlay model names. A name with no
        // match leaves the new model id null.
        if (changePrintListModelName != null) {
            Integer changePrintListModelId = null;
            List<OverlayModel> overlayModels = getOverlayModels();
            for (OverlayModel overlayModel : overlayModels) {
                if (overlayModel.getName().equals(changePrintListModelName)) {
                    changePrintListModelId = overlayModel.getId();
                    break;
                }
            }

            // Both branches take the chosen model id. For a saved batch, every request is also
            // rebuilt with the new model, keeping its request id, item and copy count. The batch
            // lookup below then overwrites modelId with the stored model.
            if (batchId == 0) {
                modelId = changePrintListModelId;
            } else {
                modelId = changePrintListModelId;
                List<PrintResponse> printResponses = stickersService.getPrintBatchInfo(batchId);
                List<PrintRequest> printRequests = new ArrayList<>();
                for (PrintResponse printResponse : printResponses) {
                    printRequests.add(new PrintRequest(printResponse.getRequestId(), printResponse.getItemId(), new ConfigId(changePrintListModelId), printResponse.getNumOfCopies()));
                }

                // Sends the existing id with only the rebuilt request list. The id returned by
                // savePrintBatch isn't needed here because the batch already has one.
                PrintBatch printBatch = new PrintBatch(batchId, null, null, null, 0, null, printRequests);
                stickersService.savePrintBatch(printBatch);
            }
        }

        Integer numberOfOverlays = null;

        //load batch from db and get data
        String batchName = null;
        // A list that is not found keeps these defaults, so numberOfOverlays stays null for an
        // unknown non-zero id and a new list is started below, as for id 0.
        PrintState printState = PrintState.STATE_NEW;
        // Linear search over all batch details. The first batch with a matching id supplies the
        // name, overlay count, model and status.
        if (batchId != 0) {
            List<PrintBatchDetails> printBatches = stickersService.getAllPrintBatchDetails();
            for (PrintBatchDetails printBatch : printBatches) {
                if (printBatch.getBatchId() == batchId) {
                    batchName = printBatch.getBatchName();
                    numberOfOverlays = printBatch.getNoOfOverlays();
                    modelId = printBatch.getModelId().getId();
                    printState = printBatch.getPrintingStatus();
                    break;
                }
            }
        }
        if (numberOfOverlays == null) {
            //create from scratch
            batchId = 0;
            // The generated name is "PDA_" followed by a two-digit year, month and day, an
            // underscore, then hour and minute. Because it contains "PDA", it also passes the
            // PDA-only filter on the list page.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmm");
            batchName = "PDA_" + simpleDateFormat.format(new Date());
            numberOfOverlays = 0;
            // The default print model is used only when no model came from the path, the form or a
            // stored batch. If getting its id throws a NullPointerException, that becomes an
            // InvalidPrintSettingsException with a settings message.
            if (modelId == null) {
                //Model becomes the default one
                try {
                    modelId = printerConfigService.getDefaultPrintEslModel().getId().getId();
                } catch (NullPointerException e) {
                    throw new InvalidPrintSettingsException("Default model in Print Setting must be configured");
                }
            }
        }

        //import to model
        model.addAttribute("batchId", batchId);
        model.addAttribute("batchName", batchName);
        model.addAttribute("modelId", modelId);

        //get modelname
        String modelName = null;
        // Non-zero ids are matched against all ESL models, not only those with overlays. Id 0
        // shows the localized mixed-model label, just as on the list page.
        if (modelId != 0) {
            List<ESLModel> eslModels = eslConfigService.getAllModels();
            for (ESLModel eslModel : eslModels) {
                if (eslModel.getId().getId() == modelId) {
                    modelName = eslModel.getName();
                    break;
                }
            }
        } else {
            modelName = getMessage("print.modelMixed", locale);
        }
        GeneralStatus printStatus = generalStatusConverter.getPrintStatus(printState);
        //Create a table and add to attribute
        SmartTable table = new SmartTable();
        // Add header row
        table.addRow(
                new SmartCell(getMessage("print.listOverview", locale), 2, LEFT, TOPIC)
        );
        table.addRow(
                new SmartCell(getMessage("print.listName", locale), 1, LEFT, KEY),
                new SmartCell(escapeHtml(batchName), 1, RIGHT, VALUE)
        );

        List<OverlayModel> overlayModels = getOverlayModels();
        // With more than one overlay model, the model row becomes an editable selection. Its form
        // posts changePrintListModel back to these handlers. The TreeSet sorts the names and drops
        // duplicates, and it includes the current model name so that name stays selectable.
        if (overlayModels.size() > 1) {
            TreeSet<String> models = new TreeSet<>();
            models.add(modelName);
            for (OverlayModel overlayModel : overlayModels) {
                models.add(overlayModel.getName());
            }
            table.setEditableTableSettings(new SmartTable.EditableTableSettings("formChangePrintListModel", false, "Save Changes"));
            table.addRow(
                    new SmartCell(getMessage("print.listModel", locale), 1, LEFT, KEY),
                    new SmartCell(modelName, 1, RIGHT, EDITABLE, null, "changePrintListModel", models)
            );
        } else {
            table.addRow(
                    new SmartCell(getMessage("print.listModel", locale), 1, LEFT, KEY),
                    new SmartCell(modelName, 1, RIGHT, VALUE)
            );
        }

        // The overlay count sits in a span with id "numOverlays", followed by the status CSS
        // markup in the same cell.
        table.addRow(
                new SmartCell(getMessage("print.numOverlays", locale), 1, LEFT, KEY),
                new SmartCell("<span id=\"numOverlays\">" + numberOfOverlays.toString() + "</span>" + printStatus.convertToCss(), 1, RIGHT, VALUE)
        );

        model.addAttribute("overviewTable", table);

        return "Print";
    }

    /**
     * Variant without a model in the path. It forwards with modelId null, so the model comes from
     * the form, the stored batch or the default setting.
     */
    @RequestMapping("/batchId/{batchId}")
    public String handleRequest(@PathVariable("batchId") Integer batchId,
                                @RequestParam(value = "changePrintListModel", required = false) String changePrintListModel,
                                HttpServletRequest request,
                                Locale locale, Model model)
            throws IOException, NotBoundException, InvalidPrintSettingsException, PrintStickersException {

        return handleRequest(batchId, null, changePrintListModel, request, locale, model);
    }

    /**
     * Adds one copy of the found item's overlay to the current batch, or to a new batch. It
     * remembers the saved batch id in the session and shows the item's name and id as
     * confirmation.
     */
    @RequestMapping(value = "/addOverlay", method = RequestMethod.POST)
    public String handleRequest(@ModelAttribute("addOverlayRequest") AddOverlayRequest addOverlayRequest,
                                HttpServletRequest request,
                                Locale locale, Model model)
            throws IOException, NotBoundException, ItemNotFoundException, EslNotFoundException, InvalidBarcodeException, AmbiguousItemSearchException, UnknownDeviceTypeException, PrintStickersException {

        Item item;
        String searchString = addOverlayRequest.getItemBarcode();
        // First treats the input as a barcode. On any exception it runs a single-item search and
        // resolves the result as a barcode again; exceptions from that second try leave the
        // handler.
        try {
            item = getItemFromAnyBarcode(searchString);
        } catch (Exception e) {
            item = getItemFromAnyBarcode(singleItemSearch(searchString));
        }

        //check id to see if available in seesion
        if (addOverlayRequest.getBatchId() == 0) {
            Integer savedBatchId = (Integer)request.getSession().getAttribute("batchId");
            if (savedBatchId != null)
                addOverlayRequest.setBatchId(savedBatchId);
        }

        // After the session fallback, id 0 creates a new batch under the posted name. Any other id
        // sends the request with that existing batch id.
        boolean newBatch = addOverlayRequest.getBatchId() == 0;
        List<PrintRequest> printRequests = new ArrayList<>();
        printRequests.add(new PrintRequest(item.getItemId(), new ConfigId(addOverlayRequest.getModelId()), 1));
        PrintBatch printBatch;
        if (newBatch)
            printBatch = new PrintBatch(addOverlayRequest.getBatchName(), null, null, 0, printRequests);
        else
            printBatch = new PrintBatch(addOverlayRequest.getBatchId(), null, null, null, 0, null, printRequests);

        // The returned id goes into the session, so later requests that send id 0 (detail, add,
        // print, delete) act on this batch.
        Integer batchId = stickersService.savePrintBatch(printBatch);

        request.getSession().setAttribute("batchId", batchId);

        SmartTable table = new SmartTable();
        table.addRow(
                new SmartCell(getMessage("print.overlayAdded", locale), 2, LEFT, TOPIC, null)
        );
        //construct relevant item properties
        ArrayList<String> itemProperties = new ArrayList<>();
        // Only the item name and item id properties are listed in the confirmation table.
        itemProperties.add(SystemDefinedItemProperty.ITEM_NAME.getName());
        itemProperties.add(SystemDefinedItemProperty.ITEMID.getName());
        smartTableHelper.addAllItemPropertiesFromList(itemProperties, 1, locale, item, table);

        model.addAttribute("table", table);
        return "common/SmartTableWithInsertIcon";
    }

    /**
     * Removing the session id is what makes the redirect to id 0 start a new list instead of
     * reopening the last one.
     */
    @RequestMapping(value = "/createList", method = RequestMethod.POST)
    public String handleRequestCreateList(HttpServletRequest request) {
        //remove seession data
        request.getSession().removeAttribute("batchId");
        // id = 0 makes the list clean
        return "redirect:/print/batchId/0";
    }

    /**
     * Prints the batch given by the path id, or by the session id when the path id is 0. Id 0 with
     * no session id prints nothing and only redirects to the list.
     */
    @RequestMapping(value = "/printList/{batchId}", method = RequestMethod.POST)
    public String handleRequestPrintList(@PathVariable("batchId") Integer batchId,
                                         @RequestParam(value = "printer", required = false) String printer,
                                         HttpServletRequest request)
            throws NotBoundException, PrintStickersException {

        //check id to see if any temp data available
        if (batchId == 0) {
            Integer savedBatchId = (Integer) request.getSession().getAttribute("batchId");
            if (savedBatchId != null)
                batchId = savedBatchId;
        }

        if(batchId != 0) {
            // With no posted printer and more than one printer name, the user is first sent to
            // printer selection, which posts back with a printer value. With one printer or none,
            // printing goes ahead with a null printer.
            if(printer == null && printerConfigService.getPrinterNames().size() > 1)
                return "redirect:/print/printList/"+batchId.toString()+"/selectPrinter";
            else
            {
                PrintBatch printBatch = null;
                // With printer groups, the posted value is a group alias and the batch is sent to
                // that group's host; if no alias matches (no printer chosen when there is only
                // one), it goes out as without groups.
                if(pdaConfigurationService.getPDAConfig().getConfigPrint().isShowPrinterGroups()) {
                    List<PrintHostConfiguration> lstPrintConfig = getPrintConfiguration();
                    for(PrintHostConfiguration hostConfig: lstPrintConfig) {
                        // equalsIgnoreCase returns false for a null argument, so a null printer
                        // never matches an alias and falls through to the default constructor
                        // below.
                        if(hostConfig.getAlias() != null && hostConfig.getAlias().equalsIgnoreCase(printer)) {
                            printBatch = new PrintBatch(batchId, null, hostConfig.getHostname(), null, 0, null, null);
                            break;
                        }
                    }
                }
                // Without a matching group, the printer name goes into a different constructor
                // position than the group hostname above.
                if (printBatch == null)
                    printBatch = new PrintBatch(batchId, null, null, printer, 0, null, null);
                stickersService.printStickers(printBatch, false);
            }
        }

        return "redirect:/print";
    }

    /**
     * Null passes through unchanged. Other text has HTML special characters such as < and &
     * replaced by entities before it is placed in a table cell.
     */
    private static String escapeHtml(String text) {
        return text == null ? null : HtmlUtils.htmlEscape(text);
    }

    private List<PrintHostConfiguration> getPrintConfiguration() {
        // Each configuration entry is cast to Remotable and unwrapped with getRemoteObject. An
        // entry that isn't Remotable would throw a ClassCastException.
        List<? extends PrintHostConfiguration>  configuration = printerConfigService.getPrinterConfiguration();
        return configuration.stream().map(conf -> ((Remotable<PrintHostConfiguration>) conf).getRemoteObject()).collect(Collectors.toList());
    }

    /**
     * Lists the choices for printing a batch and preselects one. The back link returns to the
     * batch detail page, and the form posts the chosen printer.
     */
    @RequestMapping("/printList/{batchId}/selectPrinter")
    public String handleRequestSelectPrinter(@PathVariable("batchId") Integer batchId, Locale locale, Model model)
            throws IOException, NotBoundException {
        addDefaultModelAttributes(model, locale);
        //Add back button to return to main list
        model.addAttribute("backPage", "/print/batchId/" + batchId.toString());

        //Find the model of the batch
        int modelId = 0;
        // modelId stays 0 if the batch isn't found or mixes models; in that case no default
        // printer is looked up.
        List<PrintBatchDetails> printBatchDetailsList = stickersService.getAllPrintBatchDetails();
        for (PrintBatchDetails printBatchDetails: printBatchDetailsList) {
            if (printBatchDetails.getBatchId() == batchId) {
                modelId = printBatchDetails.getModelId().getId();
                break;
            }
        }

        String defaultPrinter = null;
        // The break leaves only the current host's model list. If a later host also configures
        // this model, its printer overwrites defaultPrinter, so the last matching host wins.
        if (modelId != 0) {
            List<PrintHostConfiguration> printHostConfigurations = getPrintConfiguration();
            for(PrintHostConfiguration printHostConfiguration: printHostConfigurations) {
                for (PrintModelConfiguration printModelConfiguration: printHostConfiguration.getPrintModelConfigurations()) {
                    if (printModelConfiguration.getModel() == modelId) {
                        defaultPrinter = printModelConfiguration.getPrinter();
                        break;
                    }
                }
            }
        }
        List<Printer> printers = new ArrayList<>();
        // With printer groups, each host alias is a choice, and the alias "default" (in any case)
        // is prechecked; the model's default printer isn't used. Without groups, a printer name is
        // checked when it equals that default printer.
        if(pdaConfigurationService.getPDAConfig().getConfigPrint().isShowPrinterGroups()) {
            List<PrintHostConfiguration> lstPrintConfig = getPrintConfiguration();
                for(PrintHostConfiguration hostConfig: lstPrintConfig) {
                    Printer printer = new Printer();
                    printer.setName(hostConfig.getAlias());
                    if ("default".equalsIgnoreCase(hostConfig.getAlias()))
                        printer.setChecked(true);
                    printers.add(printer);
                }
        } else {
            List<String> printerNames = printerConfigService.getPrinterNames();
            for (String printerName : printerNames) {
                Printer printer = new Printer();
                printer.setName(printerName);
                printer.setChecked(printerName.equals(defaultPrinter));
                printers.add(printer);
            }
        }

        //Add the printername as a model attribute
        model.addAttribute("printers", printers);
        //add batchid
        model.addAttribute("batchId", batchId);
        return "PrintSelectPrinter";
    }

    /**
     * GET is accepted because the confirm link on the list page opens this URL directly.
     */
    @RequestMapping(value = "/deleteList/{batchId}", method = {RequestMethod.GET, RequestMethod.POST})
    public String handleRequestDeleteList(@PathVariable("batchId") Integer batchId,
                                          HttpServletRequest request)
            throws IOException, NotBoundException {

        //check id to see if available in seesion
        if (batchId == 0) {
            Integer savedBatchId = (Integer)request.getSession().getAttribute("batchId");
            if (savedBatchId != null)
                batchId = savedBatchId;
        }

        // Id 0 with no session id deletes nothing. After a delete, the session attribute is left
        // unchanged.
        if(batchId != 0) {
            List<Integer> batchIds = new ArrayList<>();
            batchIds.add(batchId);
            stickersService.deletePrintBatches(batchIds);
        }

        return "redirect:/print";
    }

    /**
     * Keeps only ESL models for which modelHasOverlay is true. checked marks the default print
     * model, or the first overlay model when no default is known.
     */
    private List<OverlayModel> getOverlayModels() throws IOException, NotBoundException {
        //Create a list of overlay models
        List<OverlayModel> overlayModels =  new ArrayList<>();
        ESLModel defaultModel = null;
        try {
            // A NullPointerException here is swallowed, so defaultModel stays null and the
            // first-model rule applies.
            defaultModel = printerConfigService.getDefaultPrintEslModel();
        } catch (NullPointerException e) {
            //may have null pointer if service not then thrown so prepare for catching null
        }

        List<ESLModel> eslModels = eslConfigService.getAllModels();
        //Pick out the default model if existing, and the non default models
        Integer index = 0;
        for (ESLModel eslModel : eslModels) {

            if (configService.modelHasOverlay(eslModel.getId())) {
                OverlayModel overlayModel = new OverlayModel();
                if(defaultModel != null)
                {
                    overlayModel.setChecked(eslModel.getId().getId() == defaultModel.getId().getId());
                } else
                {
                    overlayModel.setChecked(index == 0);
                }
                overlayModel.setName(eslModel.getName());
                overlayModel.setId(eslModel.getId().getId());
                overlayModels.add(overlayModel);
                index++;
            }
        }
        return overlayModels;
    }

    @Data
    public static class OverlayModel {
        private boolean checked;
        private String name;
        private int id;
    }

    @Data
    public static class Printer {
        private boolean checked;
        private String name;
    }
}
