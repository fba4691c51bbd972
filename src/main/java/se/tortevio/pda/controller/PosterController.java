/*
 * Serves the poster pages: a list of all configured posters, a detail page for one poster with its
 * template choice and linked items, a search that redirects to one poster by barcode or alias, and
 * a POST that saves a poster's links. The list and detail handlers build SmartTable objects and
 * put them in the Spring model under "table" for the named view to render. List rows call the
 * client function openURL with the /poster/posterId/ path, and detail rows call updatePosterLink,
 * so these URL paths and the client script names must stay in step. The link POST receives the
 * chosen template name together with parallel item and visible arrays, and passes the rebuilt list
 * to pricerLabelService.updatePosterItems.
 */
package se.tortevio.pda.controller;

import static se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty.ITEM_NAME;
import static se.tortevio.pda.util.SmartCell.Align.CENTER;
import static se.tortevio.pda.util.SmartCell.Align.LEFT;
import static se.tortevio.pda.util.SmartCell.Align.RIGHT;
import static se.tortevio.pda.util.SmartCell.Style.EDITABLE;
import static se.tortevio.pda.util.SmartCell.Style.KEY;
import static se.tortevio.pda.util.SmartCell.Style.TOPIC;
import static se.tortevio.pda.util.SmartCell.Style.VALUE;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.poster.PosterService;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.serverapi.ec.ConfigId;

/**
 * Mapped under /poster. It uses getMessage, pricerLabelService, configService,
 * getItemFromAnyBarcode and singleItemSearch from its superclass ExceptionController.
 */
@Controller
@RequestMapping("/poster")
public class PosterController extends ExceptionController {

    private final GeneralStatusConverter generalStatusConverter;
    private final ESLConfigurationService eslConfigService;
    private final PosterConfigurationService posterConfigService;
    private final PosterService posterService;

    /**
     * Constructor injection; each of the four collaborators is final and set exactly once.
     */
    @Autowired
    public PosterController(GeneralStatusConverter generalStatusConverter, ESLConfigurationService eslConfigService,
            PosterConfigurationService posterConfigService, PosterService posterService) {
        this.generalStatusConverter = generalStatusConverter;
        this.eslConfigService = eslConfigService;
        this.posterConfigService = posterConfigService;
        this.posterService = posterService;
    }

    /**
     * Lists every poster configuration. When there are none, it returns the PostersNotFound view
     * before any table is built.
     */
    @RequestMapping
    public String handleRequest(Locale locale, HttpServletRequest request, Model model) throws IOException, NotBoundException {
        addDefaultModelAttributes(model, locale);

        List<PosterConfiguration> posterConfigurations = posterConfigService.getAllPosterConfigurations();

        if (posterConfigurations.isEmpty()) {
            return "PostersNotFound";
        }

        // poster table
        SmartTable table = new SmartTable();

        // The header row has two single-span columns, with the id left-aligned and the alias
        // centered, matching the two cells added for each poster below.
        table.addRow(new SmartCell(getMessage("poster.id", locale), 1, SmartCell.Align.LEFT, TOPIC),
                new SmartCell(getMessage("poster.alias", locale), 1, SmartCell.Align.CENTER, TOPIC));

        for (PosterConfiguration posterConfiguration : posterConfigurations) {
            // The link is built with the servlet context path, so it reaches the detail mapping of
            // this controller. For example, context /pda and barcode X1 give
            // openURL('/pda/poster/posterId/X1').
            String onClickName = "openURL('" + request.getContextPath() + "/poster/posterId/"
                    + posterConfiguration.getHwid().getBarcode() + "')";
            String alias = posterConfiguration.getAlias();
            // Null and empty aliases both show as "?", so every row has visible alias text.
            if (alias == null || alias.isEmpty()) {
                alias = "?";
            }

            // The poster's status is mapped to a GeneralStatus, and its convertToCss() output is
            // appended to the barcode text of the id cell.
            GeneralStatus status = generalStatusConverter.getPosterStatus(posterConfiguration.getStatus());

            table.addRow(
                    new SmartCell(posterConfiguration.getHwid().getBarcode() + status.convertToCss(), 1, SmartCell.Align.LEFT, VALUE,
                            onClickName), new SmartCell(alias, 1, SmartCell.Align.CENTER, VALUE));
        }

        model.addAttribute("table", table);
        return "PosterList";
    }

    /**
     * Detail page for one poster, keyed by the poster's barcode in the path.
     */
    @RequestMapping(value = "/posterId/{posterId}")
    public String handleRequest(@PathVariable("posterId") String posterId, Locale locale,
            Model model)
            throws IOException, NotBoundException, EslNotFoundException, InvalidBarcodeException, ItemNotFoundException,
            UnknownDeviceTypeException {

        PosterConfiguration posterConfiguration = null;
        // Any exception from building the ESLBarcode or from the lookup leaves posterConfiguration
        // null. A bad id therefore redirects to the list instead of propagating.
        try {
            posterConfiguration = posterConfigService.getPosterConfiguration(new ESLBarcode(posterId));
        } catch (Exception e) {
            // ignore and handle below...
        }
        if (posterConfiguration == null) {
            // invalid poster index
            return "redirect:/poster";
        }

        addDefaultModelAttributes(model, locale);
        // backPage sends the detail page's back navigation to the poster list.
        model.addAttribute("backPage", "/poster");
        addPosterLinkTable(posterId, posterConfiguration, locale, model);

        return "Poster";
    }

    /**
     * Fills the model with the editable link table, the headline and the poster id for the Poster
     * view. Items come from posterService. The template choices are the product's models whose
     * names match a displayed poster template.
     */
    private void addPosterLinkTable(String posterId, PosterConfiguration posterConfiguration, Locale locale, Model model)
            throws IOException, NotBoundException, EslNotFoundException, InvalidBarcodeException, ItemNotFoundException,
            UnknownDeviceTypeException {

        // Create poster item table
        List<PosterItem> posterItems = posterService.getPosterItems(new ESLBarcode(posterId));

        // Create poster template drop down
        TreeSet posterModels = new TreeSet<String>();
        // Stays null if the lookups below throw before it is assigned.
        String currentModel = null;
        // Only a NullPointerException is absorbed here. The set may then be empty or already
        // filled, with currentModel still null, while any other exception propagates.
        try {
            // Names of the templates flagged as displayed; only models with one of these names are
            // offered.
            List<String> allDisplayableModels = posterService.getAllPosterTemplates().stream()
                    .filter(template -> template.isDisplayed())
                    .map(template -> template.getName())
                    .collect(Collectors.toList());

            List<ESLModel> allModels = eslConfigService.getProduct(new ValidESLBarcode(posterId)).getAllModels();
            // Keeps a model only when its name matches a displayed template. For example, models
            // A, B, C with displayed templates B, C, D yield B and C.
            List<String> filteredModels = allModels.stream()
                    .filter(eslModel -> allDisplayableModels.contains(eslModel.getName()))
                    .map(eslModel -> eslModel.getName())
                    .collect(Collectors.toList());
            // The TreeSet sorts the names and drops duplicates, so each name appears once, in
            // natural order.
            posterModels.addAll(filteredModels);

            // The currently assigned model is found by id through the ESL record, then resolved to
            // its name for preselection.
            int currentModelId = pricerLabelService.getESL(new ESLBarcode(posterId)).getModel();
            currentModel = configService.getModel(new ConfigId(currentModelId)).getName();
        } catch (NullPointerException e) {
            // Model list can not be retrieved
        }

        // generate table
        SmartTable table = new SmartTable();
        // With no selectable template the table stays empty: no form, no header and no item rows
        // are added, even when the poster has items.
        if (!posterModels.isEmpty()) {
            table.setEditableTableSettings(
                    new SmartTable.EditableTableSettings("formPosterLink", true, getMessage("posterId.save", locale)));

            // The template cell spans four columns so it lines up with the four icon columns of
            // each item row. Its field name "template" matches the request parameter read by
            // handleRequestLink.
            table.addRow(new SmartCell(getMessage("posterId.template", locale), 1, LEFT, KEY),
                    new SmartCell(currentModel, 4, RIGHT, EDITABLE, null, "template", posterModels));
            table.addRow(new SmartCell(getMessage("posterId.topicItem", locale), 1, LEFT, TOPIC),
                    new SmartCell(getMessage("posterId.topicEdit", locale), 4, CENTER, TOPIC));

            // Rows appear in the order returned by getPosterItems.
            for (PosterItem posterItem : posterItems) {
                // Each linked item id is resolved to a full Item, and its id is wrapped in a
                // posterLinkItem span ahead of the name.
                Item item = getItemFromAnyBarcode(posterItem.getItemId());
                String itemName = item.getItemPropertyString(ITEM_NAME);
                String onClickMoveUp = "updatePosterLink('up', this)";
                String onClickMoveDown = "updatePosterLink('down', this)";
                String onClickVisible = "updatePosterLink('visible', this)";
                String onClickHidden = "updatePosterLink('hidden', this)";
                String onClickDelete = "updatePosterLink('delete', this)";
                // Visible and hidden rows differ only in the third icon cell. Visible items get
                // the visible icon wired to 'visible', and hidden items get the hidden icon wired
                // to 'hidden'.
                if (posterItem.isVisible()) {
                    table.addRow(
                            new SmartCell("<span class=\"posterLinkItem\">" + item.getItemId().getItemId() + "</span>" + itemName, 1, LEFT,
                                    VALUE),
                            new SmartCell(" <span class=\"iconImgMoveUp\"></span> ", 1, CENTER, VALUE, onClickMoveUp),
                            new SmartCell(" <span class=\"iconImgMoveDown\"></span> ", 1, CENTER, VALUE, onClickMoveDown),
                            new SmartCell(" <span class=\"iconImgVisible\"></span> ", 1, CENTER, VALUE, onClickVisible),
                            new SmartCell(" <span class=\"iconImgDelete\"></span> ", 1, CENTER, VALUE, onClickDelete)
                    );
                } else {
                    table.addRow(
                            new SmartCell("<span class=\"posterLinkItem\">" + item.getItemId().getItemId() + "</span>" + itemName, 1, LEFT,
                                    VALUE),
                            new SmartCell(" <span class=\"iconImgMoveUp\"></span> ", 1, CENTER, VALUE, onClickMoveUp),
                            new SmartCell(" <span class=\"iconImgMoveDown\"></span> ", 1, CENTER, VALUE, onClickMoveDown),
                            new SmartCell(" <span class=\"iconImgHidden\"></span> ", 1, CENTER, VALUE, onClickHidden),
                            new SmartCell(" <span class=\"iconImgDelete\"></span> ", 1, CENTER, VALUE, onClickDelete)
                    );
                }
            }
        }
        // This method always sets the too-many-items warning flag to false.
        model.addAttribute("showToManyItemsWarning", false);
        model.addAttribute("table", table);
        // The headline uses the alias when it is non-null and otherwise the raw poster id. Unlike
        // the list view, an empty alias is used as it is rather than replaced.
        model.addAttribute("monitorAlias", getMessage("posterId.posterAliasHeadline" , locale, new String[]{posterConfiguration.getAlias() != null ? posterConfiguration.getAlias() : posterId}));
        model.addAttribute("posterId", posterId);
    }

    /**
     * Finds a poster whose barcode or alias equals the search text after both sides are trimmed
     * and upper-cased, so " ab12 " matches barcode "AB12". The first match in list order wins, and
     * no match redirects back to the list.
     */
    @RequestMapping(value = "/search", method = RequestMethod.POST)
    public String handleRequest(@RequestParam("searchString") String searchString)
            throws IOException, NotBoundException {

        // iterate
        List<PosterConfiguration> posterConfigurations = posterConfigService.getAllPosterConfigurations();
        String posterId = null;

        for (PosterConfiguration posterConfiguration : posterConfigurations) {
            if (posterConfiguration.getHwid().getBarcode().trim().toUpperCase().equals(searchString.trim().toUpperCase()) ||
                    (posterConfiguration.getAlias() != null && posterConfiguration.getAlias().trim().toUpperCase().equals(searchString.trim().toUpperCase()))) {
                // The redirect uses the stored barcode rather than the user's text, so the path
                // carries the configured spelling.
                posterId = posterConfiguration.getHwid().getBarcode();
                break;
            }
        }

        if (posterId == null) {
            return "redirect:/poster";
        }

        return "redirect:/poster/posterId/" + posterId;
    }

    /**
     * Saves the template choice and item links posted by the detail form, and returns an empty
     * response body.
     */
    @RequestMapping(value = "/link", method = RequestMethod.POST)
    @ResponseBody
    public void handleRequestLink(@RequestParam("posterId") String posterId, @RequestParam("template") String template,
                                  @RequestParam(value = "item", required = false) String[] itemList,
                                  @RequestParam(value = "visible", required = false) Boolean[] visibleList)
            throws Exception {

        ConfigId modelId = null;
        // Keeps the id of the last model whose name equals template. With no match, modelId stays
        // null and is passed on as null.
        for (ESLModel model : eslConfigService.getProduct(new ValidESLBarcode(posterId)).getAllModels()) {
            if (model.getName().equals(template)) {
                modelId = model.getId();
            }
        }

        List<PosterItem> posterItems = new ArrayList<>();
        if (itemList != null) {
            // itemList and visibleList are read as parallel arrays: entry i of each describes the
            // same item.
            for (int i = 0; i < itemList.length; i++) {
                PosterItem posterItem = new PosterItem();
                // Every rebuilt item gets id 0 and this posterId, and the whole list is sent in a
                // single update.
                posterItem.setId(0);
                // singleItemSearch turns each posted value into the item id stored on the link.
                posterItem.setItemId(singleItemSearch(itemList[i]));
                posterItem.setPosterId(posterId);
                posterItem.setVisible(visibleList[i]);
                posterItems.add(posterItem);
            }
        }

        // An absent item array sends an empty list, together with the resolved model id.
        pricerLabelService.updatePosterItems(posterItems, new ESLBarcode(posterId), modelId);
    }
}
