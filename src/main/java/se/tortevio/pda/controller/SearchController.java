/*
 * Serves the search page. The plain and POST entry points render the "Search" view with
 * flash-duration choices and search settings from the PDA configuration. executeSearch turns a
 * typed or scanned string into a SmartTable, which the "common/SmartTable" view displays. A string
 * that parses as a ValidESLBarcode yields a label table through assembleEslTable. Any other string
 * is resolved to an item, first by item id and then by barcode search, and rendered by
 * assembleItemTable. Both tables link their rows back to /search/quick/{value}, so a user can move
 * between a label and its items, while startFlash and stopFlash return per-label LED results for
 * the barcodes the page sends.
 */
package se.tortevio.pda.controller;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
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

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.globalenum.FlashLedResult;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.iteminfo.ItemOrder;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.esl.type.DeviceCapabilityReader;
import se.tortevio.esl.type.EslFeature;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.pda.util.copy.PageConfigurationHelper;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.serverapi.ec.ConfigId;

@Controller
@RequestMapping(value = "/search")
public class SearchController extends ExceptionController {

	/**
	 * Converts a label state into the status marker shown in the item table's status column.
	 */
	private final GeneralStatusConverter generalStatusConverter;
	private final PageConfigurationHelper pageConfigurationHelper;
	/**
	 * Used to look up labels and their links, and to switch label LEDs on and off.
	 */
	private final PricerLabelService pricerLabelService;
	/**
	 * Tells whether a label barcode supports the FLASHING_LED feature. The answer decides which
	 * hasFlash_ marker rows are added and whether the flash-locator warning is shown.
	 */
	private final DeviceCapabilityReader deviceCapabilityReader;

	/**
	 * Spring injects all four collaborators through this constructor, so each final field is set
	 * once here and never reassigned.
	 */
	@Autowired
	public SearchController(GeneralStatusConverter generalStatusConverter, PageConfigurationHelper pageConfigurationHelper,
			PricerLabelService pricerLabelService, DeviceCapabilityReader deviceCapabilityReader) {
		this.generalStatusConverter = generalStatusConverter;
		this.pageConfigurationHelper = pageConfigurationHelper;
		this.pricerLabelService = pricerLabelService;
		this.deviceCapabilityReader = deviceCapabilityReader;
	}

	/**
	 * Renders the search page with nothing to search yet. quickSearch is set to an empty string so
	 * the view starts with no prefilled value.
	 */
	@RequestMapping(value = "")
	public String handleRequest(Model model, Locale locale) throws RemoteException {
		addDefaultModelAttributes(model, locale);
		RemotePDAConfig config = pdaConfigurationService.getPDAConfig();
		// TreeMap keeps the keys in ascending order, so the choices reach the view as 4, 8, 30,
		// 60, 300, 900, 1800, each paired with its localized label. The same map is built in the
		// POST handler.
		Map<Integer, String> flashDurations = new TreeMap<Integer, String>();
		flashDurations.put(4, getMessage("search.flashDuration.4", locale));
		flashDurations.put(8, getMessage("search.flashDuration.8", locale));
		flashDurations.put(30, getMessage("search.flashDuration.30", locale));
		flashDurations.put(60, getMessage("search.flashDuration.60", locale));
		flashDurations.put(300, getMessage("search.flashDuration.300", locale));
		flashDurations.put(900, getMessage("search.flashDuration.900", locale));
		flashDurations.put(1800, getMessage("search.flashDuration.1800", locale));
		model.addAttribute("flashDurations", flashDurations);
		// The default duration comes from the configuration, not from the map above, so nothing
		// here checks that it matches one of the keys.
		model.addAttribute("durationDefault", config.getConfigSearch().getDefaultFlashDuration());
		model.addAttribute("showFlashProductLocator", config.getConfigSearch().isShowFlashProductLocator());
		model.addAttribute("showFlashDuration", config.getConfigSearch().isShowFlashDuration());
		model.addAttribute("quickSearch", "");
		return "Search";
	}

	/**
	 * A GET carrying the string in the path, as the onClick links in both tables produce, is
	 * handled exactly like the POST form submission.
	 */
	@RequestMapping(value = "/quick/{searchString}", method = RequestMethod.GET)
	public String handleRequestQuickSearchGet(@PathVariable("searchString") String searchString, Model model, Locale locale)
			throws RemoteException {
		return handleRequestQuickSearchPost(searchString, model, locale);
	}

	/**
	 * Unlike the plain page, this prefills quickSearch with the submitted string. It does not run
	 * the search itself; it only renders the Search view holding that value.
	 */
	@RequestMapping(value = "", method = RequestMethod.POST)
	public String handleRequestQuickSearchPost(@RequestParam("searchString") String searchString, Model model, Locale locale)
			throws RemoteException {
		addDefaultModelAttributes(model, locale);
		model.addAttribute("quickSearch", searchString);
		// The settings below repeat those of the plain page, so the prefilled page offers the same
		// flash controls.
		RemotePDAConfig config = pdaConfigurationService.getPDAConfig();
		Map<Integer, String> flashDurations = new TreeMap<Integer, String>();
		flashDurations.put(4, getMessage("search.flashDuration.4", locale));
		flashDurations.put(8, getMessage("search.flashDuration.8", locale));
		flashDurations.put(30, getMessage("search.flashDuration.30", locale));
		flashDurations.put(60, getMessage("search.flashDuration.60", locale));
		flashDurations.put(300, getMessage("search.flashDuration.300", locale));
		flashDurations.put(900, getMessage("search.flashDuration.900", locale));
		flashDurations.put(1800, getMessage("search.flashDuration.1800", locale));
		model.addAttribute("flashDurations", flashDurations);
		model.addAttribute("durationDefault", config.getConfigSearch().getDefaultFlashDuration());
		model.addAttribute("showFlashProductLocator", config.getConfigSearch().isShowFlashProductLocator());
		model.addAttribute("showFlashDuration", config.getConfigSearch().isShowFlashDuration());
		return "Search";
	}

	/**
	 * Returns one FlashLedResult per barcode, in the order given, and passes the same duration for
	 * every label. An empty barcode list makes no calls and returns an empty list.
	 */
	@RequestMapping(value = "/startFlash", method = RequestMethod.GET)
	@ResponseBody
	public List<FlashLedResult> startFlash(@RequestParam("barcodes") List<String> barcodes, @RequestParam("duration") int duration) {
		return barcodes.stream().map(barcode -> pricerLabelService.flashLedOn(barcode, duration, true, true))
				.collect(Collectors.toList());
	}

	@RequestMapping(value = "/stopFlash", method = RequestMethod.GET)
	@ResponseBody
	public List<FlashLedResult> stopFlash(@RequestParam("barcodes") List<String> barcodes) {
		// Each barcode gets its own flashLedOff call, and its result is collected in request
		// order.
		return barcodes.stream().map(barcode -> pricerLabelService.flashLedOff(barcode, true)).collect(Collectors.toList());
	}

	/**
	 * Puts a single table into the model and returns the shared table view. Every exception
	 * declared here propagates out of the method rather than being caught.
	 */
	@RequestMapping(value = "/executeSearch", method = RequestMethod.POST)
	public String handleRequest(@RequestParam("searchString") String searchString, Locale locale, HttpServletRequest request,
			Model model) throws IOException, NotBoundException, InvalidBarcodeException, EslNotFoundException, ItemNotFoundException,
			AmbiguousItemSearchException, UnknownDeviceTypeException {

		// Null or empty input fails at once with ItemNotFoundException. A string of only spaces is
		// not empty, so it goes on to the lookups.
		if (searchString != null && !searchString.isEmpty()) {
			ValidESLBarcode esl = null;
			try {
				// Parsing decides the route. If the constructor accepts the string, it is treated
				// as a label barcode. An InvalidBarcodeException only means "not a label" and
				// leaves esl null.
				esl = new ValidESLBarcode(searchString);
			} catch (InvalidBarcodeException ignored) {
			}
			SmartTable table;
			if (esl != null) {
				table = assembleEslTable(locale, request, esl.getBarcode());
			} else {
				// Lookup by item id comes first. Only when it returns null is the string passed to
				// singleItemSearch and resolved through getItemFromAnyBarcode.
				Item itemById = itemService.getItem(searchString);
				Item item = itemById != null ? itemById : getItemFromAnyBarcode(singleItemSearch(searchString));
				table = assembleItemTable(locale, request, item);
			}
			model.addAttribute("table", table);
		} else {
			throw new ItemNotFoundException("Empty barcode");
		}
		return "common/SmartTable";
	}

	/**
	 * Builds a three-column table holding the item's properties, the count of linked labels and
	 * one row per label with its status. When the flash locator is enabled and no linked label can
	 * flash, a final row explains why the locator is off.
	 */
	private SmartTable assembleItemTable(Locale locale, HttpServletRequest request, Item item)
			throws IOException, NotBoundException, InvalidBarcodeException {
		// Check if item is linked to any ESLs
		List<ESL> linkedESLs = pricerLabelService.getLinkedESLs(item.getItemId());
		Integer numLinkedESLs = linkedESLs.size();
		SmartTable table = new SmartTable();
		table.addRow(new SmartCell(getMessage("search.item.tableTitle", locale), 3, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
		boolean eslWithFlash = false;
		ArrayList<String> itemProperties = new ArrayList<String>();
		// ITEMID is always listed first. The configured properties follow in configuration order,
		// and only those marked visible in search are added.
		itemProperties.add(SystemDefinedItemProperty.ITEMID.getName());
		for (RemotePDAConfig.ConfigItemProperty itemProperty : pdaConfigurationService.getPDAConfig().getConfigItemProperties()) {
			if (itemProperty.isVisibleInSearch()) {
				itemProperties.add(itemProperty.getProperty());
			}
		}
		smartTableHelper.addAllItemPropertiesFromList(itemProperties, 2, locale, item, table);
		table.addRow(new SmartCell(getMessage("search.item.numLinkedESLs", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
				new SmartCell(numLinkedESLs.toString(), 2, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));

		// The header and per-label rows are added only when at least one label is linked. With
		// none, the label part of the table ends after the count row.
		if (numLinkedESLs > 0) {
			table.addRow(new SmartCell(getMessage("search.item.linkedEslTitle", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.TOPIC),
					new SmartCell(getMessage("search.item.linkedDepartmentTitle", locale), 1, SmartCell.Align.CENTER,
							SmartCell.Style.TOPIC),
					new SmartCell(getMessage("search.item.linkedStatusTitle", locale), 1, SmartCell.Align.CENTER,
							SmartCell.Style.TOPIC));
			for (ESL linkedESL : linkedESLs) {
				String eslBarcode = linkedESL.getBarcode();
				GeneralStatus status = generalStatusConverter.getEslStatus(linkedESL.getState());
				// Clicking a barcode reopens the search page prefilled with that barcode, which
				// then leads to that label's table.
				String onClick = "openURL('" + request.getContextPath() + "/search/quick/" + eslBarcode + "')";
				// The department column stays empty: the label's department is not known here.
				table.addRow("ESL_" + eslBarcode, new SmartCell(eslBarcode, 1, SmartCell.Align.LEFT, SmartCell.Style.VALUE, onClick),
						new SmartCell("", 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE),
						new SmartCell(status.convertToCss(), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE));

				// If a linked label's barcode is rejected here, the InvalidBarcodeException aborts
				// building the whole table.
				ValidESLBarcode validESLBarcode = new ValidESLBarcode(eslBarcode);
				boolean hasFlash = deviceCapabilityReader.hasFeature(EslFeature.FLASHING_LED, validESLBarcode);
				// eslWithFlash becomes true as soon as any one linked label supports flashing, and
				// it is never cleared afterwards.
				if (hasFlash)
					eslWithFlash = true;
				// After each label row comes a row carrying only an id, hasFlash_true or
				// hasFlash_false, which records that label's flash support next to it.
				table.addRow("hasFlash_" + hasFlash);
			}
		}
		RemotePDAConfig config = pdaConfigurationService.getPDAConfig();
		// The explanation row appears only when the flash locator is enabled in configuration and
		// none of the linked labels can flash.
		if (!eslWithFlash && config.getConfigSearch().isShowFlashProductLocator()) {
			SmartCell reason;
			// Example: one label without flash selects the singular message and three select the
			// plural; either message gets the FAILED marker appended. With zero linked labels, the
			// no-linked-items message is used instead and gets no marker.
			if (numLinkedESLs > 0) {
				String message = numLinkedESLs == 1 ? getMessage("search.reason.noFlashSupportSingular", locale)
						: getMessage("search.reason.noFlashSupportPlural", locale);
				reason = new SmartCell(message + GeneralStatus.FAILED.convertToCss(), 2, SmartCell.Align.RIGHT, SmartCell.Style.VALUE);
			} else {
				reason = new SmartCell(getMessage("search.reason.noLinkedItems", locale), 2, SmartCell.Align.RIGHT,
						SmartCell.Style.VALUE);
			}
			table.addRow("", 0, new SmartCell(getMessage("search.flashProductLocatorDisabled", locale), 1, SmartCell.Align.LEFT,
					SmartCell.Style.KEY), reason);
		}
		return table;
	}

	/**
	 * Builds a two-column detail table for one label. Which detail rows appear is controlled by
	 * the ESL info page configurations, looked up by fixed names such as PLID and MODEL.
	 */
	private SmartTable assembleEslTable(Locale locale, HttpServletRequest request, String eslBarcode)
			throws IOException, NotBoundException, InvalidBarcodeException, EslNotFoundException, UnknownDeviceTypeException {
		ESL esl = pricerLabelService.getESL(new ESLBarcode(eslBarcode));
		if (esl == null) {
			// An unknown barcode stops here with EslNotFoundException, whose message includes the
			// barcode.
			throw new EslNotFoundException(String.format("ESL '%s' was not found", eslBarcode));
		}
		ESLModel eslModel = configService.getModel(new ConfigId(esl.getModel()));
		// Times below are shown to the minute. The formatter is created per call and used only
		// inside this method.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Integer numLinkedItems = esl.getItemOrder().size();
		ValidESLBarcode validESLBarcode = new ValidESLBarcode(eslBarcode);
		boolean hasFlash = deviceCapabilityReader.hasFeature(EslFeature.FLASHING_LED, validESLBarcode);
		GeneralStatus generalStatus;
		// Only FAILED and OK map to themselves; every other label state is shown as WARNING.
		switch (esl.getState()) {
		case FAILED:
			generalStatus = GeneralStatus.FAILED;
			break;
		case OK:
			generalStatus = GeneralStatus.OK;
			break;
		default:
			generalStatus = GeneralStatus.WARNING;
			break;
		}
		List<PageConfiguration> pageConfigurations = pageConfigurationHelper.getEslInfoPageConfigurations();
		Map<String, Boolean> pageConfigurationSet = new HashMap<String, Boolean>();
		// If two configurations share a name, the later one's visibility wins because put
		// overwrites the earlier entry.
		for (PageConfiguration pageConfiguration : pageConfigurations) {
			pageConfigurationSet.put(pageConfiguration.getName(), pageConfiguration.isVisible());
		}
		RemotePDAConfig config = pdaConfigurationService.getPDAConfig();
		SmartTable table = new SmartTable();
		// The flash warning is added before the title row, so it appears at the top of the table.
		// The singular message is used because only one label is involved.
		if (!hasFlash && config.getConfigSearch().isShowFlashProductLocator()) {
			table.addRow(new SmartCell(getMessage("search.flashProductLocatorDisabled", locale), 1, SmartCell.Align.LEFT,
					SmartCell.Style.VALUE), new SmartCell(getMessage("search.reason.noFlashSupportSingular", locale)
							+ GeneralStatus.FAILED.convertToCss(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		// The title row carries the id ESL_ plus the barcode, the same id pattern used for label
		// rows in the item table.
		table.addRow("ESL_" + eslBarcode,
				new SmartCell(getMessage("search.esl.tableTitle", locale), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
		if (pageConfigurationSet.get("PLID")) {
			table.addRow(new SmartCell(getMessage("search.esl.barcode", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(esl.getBarcode(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("PLSTATE")) {
			table.addRow(new SmartCell(getMessage("search.esl.state", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(generalStatus.convertToCss(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("ESLTYPE")) {
			table.addRow(new SmartCell(getMessage("search.esl.type", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(esl.getEslType(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("FACINGS")) {
			table.addRow(new SmartCell(getMessage("search.esl.facings", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(getEslProperty(SystemDefinedItemProperty.FACINGS, esl.getEslProperties()), 1, SmartCell.Align.RIGHT,
							SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("PLLOCATION")) {
			table.addRow(new SmartCell(getMessage("search.esl.location", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(getEslProperty(SystemDefinedItemProperty.PL_LOCATION, esl.getEslProperties()), 1,
							SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("MODEL")) {
			table.addRow(new SmartCell(getMessage("search.esl.model", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(eslModel.getName(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("PLBATTERYSTATUS")) {
			table.addRow(new SmartCell(getMessage("search.esl.battery", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(esl.getBatteryState().toString(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("PRELOAD")) {
			String preloaded = esl.isPreloaded() ? getMessage("search.esl.preloaded.true", locale)
					: getMessage("search.esl.preloaded.false", locale);
			table.addRow(new SmartCell(getMessage("search.esl.preloaded", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(preloaded, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("LASTLINKTIME")) {
			// When no link time is set, the value cell gets null rather than a formatted time; the
			// two time rows below follow the same rule.
			String date = esl.getCurrentLinkTime() == null ? null : format.format(esl.getCurrentLinkTime());
			table.addRow(new SmartCell(getMessage("search.esl.currentLink", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(date, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("LASTUPDATETIME")) {
			String date = esl.getLastUpdate() == null ? null : format.format(esl.getLastUpdate());
			table.addRow(new SmartCell(getMessage("search.esl.lastUpdate", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(date, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		if (pageConfigurationSet.get("FIRSTLINKTIME")) {
			String date = esl.getFirstLinkTime() == null ? null : format.format(esl.getFirstLinkTime());
			table.addRow(new SmartCell(getMessage("search.esl.firstLink", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					new SmartCell(date, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		}
		// The flash marker row follows the detail rows, matching the hasFlash_ marker written for
		// each label in the item table.
		table.addRow("hasFlash_" + hasFlash);
		table.addRow(new SmartCell(getMessage("search.esl.numLinkedItems", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
				new SmartCell(numLinkedItems.toString(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));

		// With no linked items, the table ends after the count row.
		if (numLinkedItems > 0) {
			table.addRow(
					new SmartCell(getMessage("search.esl.linkedItemsTitle", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.TOPIC),
					new SmartCell(getMessage("search.esl.linkedItemsNameTitle", locale), 1, SmartCell.Align.CENTER,
							SmartCell.Style.TOPIC));

			// Each linked item id is looked up with getItemAcceptingNull, so a missing item does
			// not fail the whole table.
			for (ItemOrder itemOrder : esl.getItemOrder()) {
				Item item = itemService.getItemAcceptingNull(new ItemId(itemOrder.getItemId()));
				// An item that is no longer there shows without a name.
				String itemName = item == null ? null : item.getItemPropertyString(SystemDefinedItemProperty.ITEM_NAME);
				// Item ids link back to the quick search. If the id does not parse as a label
				// barcode, it leads to the item table for that id.
				String onClick = "openURL('" + request.getContextPath() + "/search/quick/" + itemOrder.getItemId() + "')";
				table.addRow(new SmartCell(itemOrder.getItemId(), 1, SmartCell.Align.LEFT, SmartCell.Style.VALUE, onClick),
						new SmartCell(itemName, 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE));
			}
		}
		return table;
	}
}
