/*
 * Base for the PDA web controllers: it resolves localized messages, turns a scanned barcode or
 * typed search into an item, and fills the model with the attributes every page layout needs.
 * Subclasses call addDefaultModelAttributes before rendering, and Spring adds the two
 * @ModelAttribute values to every request handled by a subclass. The home menu is built from
 * HomeSection entries filtered first by license features and then by the PDA home configuration.
 * Item searches go through the item service's supplementary search, which may expand one search
 * string into several.
 */
package se.tortevio.pda.controller;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.NoSuchMessageException;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.servlet.ModelAndView;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.iteminfo.Item;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.esl.geo.GeoStoreService;
import se.tortevio.esl.item.ItemService;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.license.LicenseFeatureInfo;
import se.tortevio.license.LicenseService;
import se.tortevio.pda.PDAConfigurationService;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.util.HomeSection;
import se.tortevio.pda.util.SmartTableHelper;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.printstickers.PrinterConfigurationService;
import se.tortevio.printstickers.StickersService;
import se.tortevio.webserver.UiConfigurationService;

public abstract class AbstractController {

    private static final Logger log = LogManager.getLogger(AbstractController.class);

    @Autowired
    private MessageSource messageSource;

    @Autowired
    private LicenseService licenseService;

    @Autowired
    protected SmartTableHelper smartTableHelper;

    @Autowired
    protected PricerLabelService pricerLabelService;

    @Autowired
    protected ESLConfigurationService configService;

    @Autowired
    protected StickersService stickersService;

    @Autowired
    protected PDAConfigurationService pdaConfigurationService;

    @Autowired
    protected ItemService itemService;

    @Autowired
    protected UiConfigurationService uiConfigurationService;

    @Autowired
    protected GeoStoreService geoStoreService;

    @Autowired
    protected SystemParameter systemParameter;

    @Autowired
    protected LinkDepartmentService linkDepartmentService;

    @Autowired
    protected PrinterConfigurationService printConfigService;

    /**
     * Filled lazily by getCacheVersion and then kept for the life of this controller instance, so
     * a later change in the configuration service is not picked up.
     */
    private String cacheVersion;

    /**
     * Falls back to the last dot-separated part of the key when no message exists, so a missing
     * "eslStatus.tableTitle" shows "tableTitle". A key made only of dots splits to an empty array
     * and is returned unchanged. A null key fails at split.
     */
    protected String getMessage(String message, Locale locale, String[] variables) {
        String translatedMessage = message;
        String[] messages = message.split("\\.");
        if (messages.length > 0) {
            translatedMessage = messages[messages.length - 1];
        }
        try {
            translatedMessage = messageSource.getMessage(message, variables, locale);
        } catch (NoSuchMessageException e) {}
        return translatedMessage;
    }

    protected String getMessage(String message, Locale locale) {
        return getMessage(message, locale, null);
    }

    /**
     * Constructing a ValidESLBarcode serves only as a format check; a barcode that fails it is
     * treated as an item id.
     */
    Item getItemFromAnyBarcode(String barcode) throws EslNotFoundException, ItemNotFoundException, InvalidBarcodeException, UnknownDeviceTypeException {
        boolean barcodeIsEsl = true;
        try {
            new ValidESLBarcode(barcode);
        } catch (InvalidBarcodeException e) {
            barcodeIsEsl = false;
        }
       Item item;
        if (barcodeIsEsl) {
            ESLBarcode eslBarcode = new ESLBarcode(barcode);
            ESL esl = null;
            try {
                // A NullPointerException from the lookup is treated the same as no ESL found, and
                // both end in EslNotFoundException.
                esl = pricerLabelService.getESL(eslBarcode);
            } catch (NullPointerException e) {
                // continue, as null value will be handled after
            }
            if (esl == null) {
                throw new EslNotFoundException(String.format("ESL '%s' was not found", barcode));
            }
            // Only the first item order linked to the ESL is used to find the item; an ESL without
            // items has none.
            item = esl.getItemOrder().isEmpty() ? null
                    : itemService.getItemAcceptingNull(new ItemId(esl.getItemOrder().get(0).getItemId()));
        } else {
            item = itemService.getItemAcceptingNull(new ItemId(barcode));
        }

        // Covers both routes, an ESL with no linked item and an unknown item id, and reports the
        // original barcode in the message.
        if (item == null) {
            throw new ItemNotFoundException(String.format("Item '%s' was not found", barcode));
        }

        return item;
    }

    /**
     * Matches property names case-insensitively and returns the first match's value, or null when
     * none matches or the list is empty.
     */
    String getEslProperty(SystemDefinedItemProperty itemProp, List<PropertyValue> eslProperties) {
        for (PropertyValue prop : eslProperties) {
            if (prop.getId().getName().equalsIgnoreCase(itemProp.getName())) {
                return prop.getValue();
            }
        }
        return null;
    }

    /**
     * Sections come in HomeSection declaration order; each title is translated with getMessage and
     * each status is computed from the stickers service and system parameters.
     */
    private List<HomeController.Section> getHomeSections(Locale locale) throws RemoteException {
        Set<LicenseFeatureInfo> licenseFeatures = new HashSet<>();
        try {
            // If the license features cannot be read, the set stays empty, so every section that
            // requires a feature is hidden while sections without a requirement still show.
            licenseFeatures = licenseService.getLicenseFeatures();
        } catch (Exception e) {
            log.warn("L44250 : Error getting license features", e);
        }
        RemotePDAConfig.ConfigHome configHome = pdaConfigurationService.getPDAConfig().getConfigHome();
        List<HomeController.Section> sections = new ArrayList<>();
        for (HomeSection homeSection : HomeSection.values()) {
            if (homeSection.getRequiredFeature() != null) {
                boolean hasLicense = false;
                for (LicenseFeatureInfo f : licenseFeatures) {
                    if (f.getFeature() == homeSection.getRequiredFeature()) {
                        hasLicense = true;
                        break;
                    }
                }
                if (!hasLicense) {
                    continue;
                }
            }
            // Licensed sections can still be hidden by the PDA home configuration.
            if (homeSection.isVisible(configHome)) {
                HomeController.Section section = new HomeController.Section();
                section.setSectionName(homeSection.name());
                section.setSectionUrl(homeSection.getSectionUrl());
                section.setSectionTitle(getMessage(homeSection.getSectionTitle(), locale));
                section.setSectionImg(homeSection.getSectionImg());
                section.setStatus(homeSection.getStatus(stickersService, systemParameter));
                sections.add(section);
            }
        }
        return sections;
    }

    @ModelAttribute("webInstoreUiUrl")
    String getWebInstoreUiUrl(HttpServletRequest request) {
        return request.getScheme() + "://" +
                request.getServerName() +
                ":" +
                request.getServerPort() +
                "/WebInstoreUI";
    }

    @ModelAttribute("cacheVersion")
    String getCacheVersion() {
        if (cacheVersion == null) {
            cacheVersion = pdaConfigurationService.getCacheVersion();
        }
        return cacheVersion;
    }

    /**
     * Both overloads put the same five attributes, one on a Model and one on a ModelAndView. A
     * logo id of 5 gives "custom_logo.gif?id=5", which varies the URL with the configured logo.
     * The PDA config is fetched here and again inside getHomeSections.
     */
    protected void addDefaultModelAttributes(Model model,Locale locale) throws RemoteException {
        RemotePDAConfig config = pdaConfigurationService.getPDAConfig();

        Integer logoId = config.getConfigMenu().getCustomLogoId();
        model.addAttribute("customLogo", "custom_logo.gif?id=" + logoId.toString());
        model.addAttribute("configMenu",config.getConfigMenu());
        model.addAttribute("loginNeeded",config.getConfigSystem().isLoginNeeded());
        model.addAttribute("homeSections" , getHomeSections(locale));
        model.addAttribute("configHome",config.getConfigHome());
    }

    protected void addDefaultModelAttributes(ModelAndView modelAndView, Locale locale) throws RemoteException{
        RemotePDAConfig config = pdaConfigurationService.getPDAConfig();

        Integer logoId = config.getConfigMenu().getCustomLogoId();
        modelAndView.addObject("customLogo", "custom_logo.gif?id=" + logoId.toString());
        modelAndView.addObject("configMenu", config.getConfigMenu());
        modelAndView.addObject("loginNeeded",config.getConfigSystem().isLoginNeeded());
        modelAndView.addObject("homeSections" , getHomeSections(locale));
        modelAndView.addObject("configHome",config.getConfigHome());
    }


    /**
     * A null or empty expansion falls back to a one-element list holding the original search
     * string, so callers always get at least one entry. It is wrapped in an ArrayList so the
     * result can be modified.
     */
    private List<String> supplementaryItemSearch(String itemSearch) {
        List<String> supplementaryItemSearch = itemService.supplementaryItemSearch(itemSearch);
        if (supplementaryItemSearch == null || supplementaryItemSearch.isEmpty()) {
            return new ArrayList<>(Collections.singletonList(itemSearch));
        }
        return supplementaryItemSearch;
    }

    // Search for item and throw exception if the search was ambiguous
    String singleItemSearch(String itemSearch) throws AmbiguousItemSearchException {
        List<String> supplementaryItemSearch = supplementaryItemSearch(itemSearch);
        // Any expansion to more than one candidate is rejected, so the caller never silently picks
        // one of several items.
        if (supplementaryItemSearch.size() > 1) {
            throw new AmbiguousItemSearchException(String.format("Ambiguous item search. Search string '%s' got '%s' results.", itemSearch, supplementaryItemSearch.size()));
        }
        return supplementaryItemSearch.get(0);
    }

    // Returns search string(s)
    List<String> multiItemSearch(String itemSearch) {
        List<String> multiItemSearch = supplementaryItemSearch(itemSearch);
        for (int i = 0; i < multiItemSearch.size(); i++) {
            itemSearch = multiItemSearch.get(i);
            multiItemSearch.set(i, itemSearch);
        }
        return multiItemSearch;
    }

    /**
     * Keeps the current path and query and appends geo=true: path "/item" with query "id=5" gives
     * "redirect:/item?id=5&geo=true", and without a query it gives "redirect:/item?geo=true".
     */
    String getRedirectStringWithGeoEnabled(HttpServletRequest request) {
        String path = request.getPathInfo();
        String query = request.getQueryString();
        if (query == null) {
            return "redirect:" + path + "?geo=true";
        }
        return "redirect:" + path + "?" + query + "&geo=true";
    }

}
