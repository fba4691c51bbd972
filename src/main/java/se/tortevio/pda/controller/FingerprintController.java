/*
 * Serves the fingerprint calibration page and its scan endpoint under /fingerprint. The page shows
 * a merged fingerprint built from cloud measurements and locally added labels, grouped by position
 * and without locally removed labels. A scan either removes every label at a manual position from
 * the local fingerprint, or writes manual and optional BLE positions onto an ESL's properties and
 * records it locally. After a remove or add, other clients are notified over the collaboration
 * websocket. A scanned item barcode is first resolved to its single linked ESL, and the domain
 * exceptions thrown along the way are rendered by the inherited ExceptionController handlers.
 */
package se.tortevio.pda.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.general.PropertyId;
import se.tortevio.basesupport.pojo.general.PropertyValue;
import se.tortevio.basesupport.pojo.globalenum.ESLState;
import se.tortevio.basesupport.pojo.iteminfo.ItemId;
import se.tortevio.basesupport.pojo.labelinfo.ESL;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.prc.SystemDefinedItemProperty;
import se.tortevio.common.models.irps_1_0.FingerprintMeasurements;
import se.tortevio.common.models.irps_1_0.StoreFingerprint;
import se.tortevio.commons.shapes.Position;
import se.tortevio.commons.util.ConversionUtil;
import se.tortevio.esl.backoffice.BackOfficeService;
import se.tortevio.esl.geo.GeoStoreService;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.EslInRoamingException;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.NoPositionException;
import se.tortevio.pda.model.FingerprintLocation;
import se.tortevio.pda.model.FingerprintLocationState;
import se.tortevio.pda.request.FingerprintMode;
import se.tortevio.pda.request.FingerprintRequest;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.pda.websocket.FingerprintCollaborationEvent;
import se.tortevio.pda.websocket.FingerprintCollaborationWebSocketHandler;
import se.tortevio.pricerlabel.service.PricerLabelFingerprintCalibrationService;
import se.tortevio.pricerlabel.service.PricerLabelServiceInternal;

@Controller
@RequestMapping(value = "/fingerprint")
public class FingerprintController extends ExceptionController {

    private static final Logger log = LogManager.getLogger(FingerprintController.class);

    /**
     * Writes the serialized manual and BLE positions onto an ESL's properties during a scan.
     */
    @Autowired
    private BackOfficeService backOfficeService;
    /**
     * Holds the cloud fingerprint and the locally added and removed label lists that
     * getMergedFingerprint combines.
     */
    @Autowired
    private PricerLabelFingerprintCalibrationService fingerprintCalibrationService;
    /**
     * Used only by findLinkedEsl to list the ESLs linked to an item.
     */
    @Autowired
    private PricerLabelServiceInternal plService;

    @Autowired
    private GeoStoreService geostoreService;

    /**
     * Notifies the other connected fingerprint clients after a remove or add.
     */
    @Autowired
    private FingerprintCollaborationWebSocketHandler fingerprintCollaborationWebSocketHandler;

    /**
     * Serializes positions to JSON strings so they can be stored as ESL property values.
     */
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * The primitive boolean "geo" becomes false when the parameter is absent, so a plain request
     * to /fingerprint is always redirected once before the page renders.
     */
    @RequestMapping(value = "")
    public String handleRequest(@RequestParam(required = false) boolean geo, HttpServletRequest request, Model model, Locale locale) throws IOException, NotBoundException {
        if (!geo) {
            // Reload the page with geo enabled
            return getRedirectStringWithGeoEnabled(request);
        }
        addDefaultModelAttributes(model,locale);
        Map<Position, FingerprintLocation> mergedFingerprint = getMergedFingerprint();
        RemotePDAConfig pdaConfig = pdaConfigurationService.getPDAConfig();
        model.addAttribute("geoStore", geoStoreService.loadGeoStore(true).getGeoStore());
        // Only the locations are passed to the view; each FingerprintLocation carries its own
        // position, so the map keys are not needed there.
        model.addAttribute("mergedFingerprint", mergedFingerprint.values());
        model.addAttribute("configFingerprint", pdaConfig.getConfigFingerprint());
        model.addAttribute("configLink", pdaConfig.getConfigLink());
        return "Fingerprint";
    }

    /**
     * Groups labels by Position and merges entries whose keys are equal under Position's equals.
     * Cloud measurements are added first, then locally added labels. For example, a cloud label A
     * and a local label B at the same x, y and floor produce one location with barcodes [A, B] and
     * a state updated with NEW.
     */
    private Map<Position, FingerprintLocation> getMergedFingerprint() {
        Map<Position, FingerprintLocation> mergedFingerprint = new HashMap<>();

        // Only cloud measurements are filtered against this removed set; locally added labels are
        // not checked against it.
        Set<String> removedBarcodes = fingerprintCalibrationService.getAllRemoved().stream().map(ValidESLBarcode::getBarcode).collect(Collectors.toSet());

        // Get the cloud fingerprints
        StoreFingerprint cloudFingerprint = fingerprintCalibrationService.getCloudFingerprint();
        for (FingerprintMeasurements measurement : cloudFingerprint.getMeasurements()) {
            Position position = convertCloudPosition(measurement.getManual().getLocation());
            // The cloud status is mapped by enum constant name, so valueOf throws
            // IllegalArgumentException if FingerprintLocationState has no constant with that name.
            FingerprintLocationState state = FingerprintLocationState.valueOf(measurement.getFingerprintStatus().name());
            // Don't show a label that has been removed
            if (removedBarcodes.contains(measurement.getBarcode())) {
                continue;
            }
            if (mergedFingerprint.containsKey(position)) {
                FingerprintLocation mergedLocation = mergedFingerprint.get(position);
                mergedLocation.getBarcodes().add(measurement.getBarcode());
                // The existing location combines its current state with this measurement's state
                // through setStateToHighestPriority.
                mergedLocation.setStateToHighestPriority(state);
            } else {
                // The singleton list is copied into an ArrayList because Collections.singletonList
                // is immutable and later labels at the same position are appended to it.
                mergedFingerprint.put(position, new FingerprintLocation(position, state,
                    new ArrayList<>(Collections.singletonList(measurement.getBarcode()))));
            }
        }

        // Add the labels that have been locally added
        Map<String, Position> localFingerprint = new HashMap<>();
        // The intermediate map is keyed by barcode, so a barcode added more than once keeps only
        // the last position read. Labels whose manual position is missing or cannot be read are
        // left out.
        fingerprintCalibrationService.getAllAdded().forEach(barcode -> {
            Position position = getManualPosition(barcode);
            if (position != null) {
                localFingerprint.put(barcode.getBarcode(), position);
            }
        });
        // Every locally added label is marked NEW, either as a new location or merged into a cloud
        // location at the same position.
        localFingerprint.forEach((barcode, position) -> {
            if (mergedFingerprint.containsKey(position)) {
                FingerprintLocation mergedLocation = mergedFingerprint.get(position);
                mergedLocation.getBarcodes().add(barcode);
                mergedLocation.setStateToHighestPriority(FingerprintLocationState.NEW);
            } else {
                mergedFingerprint.put(position, new FingerprintLocation(position, FingerprintLocationState.NEW,
                    new ArrayList<>(Collections.singletonList(barcode))));
            }
        });
        return mergedFingerprint;
    }

    private Position convertCloudPosition(se.tortevio.common.models.irps_1_0.Position position) {
        // Copies x, y and floor from the cloud model's position type into the commons Position
        // used as the map key.
        return new Position(position.getX(), position.getY(), position.getFloor());
    }

    private Position getManualPosition(ValidESLBarcode barcode) {
        try {
            // Reads the GEO_LOCATION_MANUAL property, which the scan handler writes as the JSON
            // form of the manual position, and ConversionUtil.restorePosition turns it back into a
            // Position.
            final String position = pricerLabelService.getPricerLabelPropertyValue(barcode,
                    new PropertyId(SystemDefinedItemProperty.GEO_LOCATION_MANUAL.getName(), SystemDefinedItemProperty.GEO_LOCATION_MANUAL.getDefaultNumber()));
            if (position == null) {
                return null;
            }
            return ConversionUtil.restorePosition(position);
        } catch (Exception e) {
            log.warn("L45100 : Failed to get manual position");
            return null;
        }
    }

    /**
     * Overload of handleRequest for POST /fingerprint/scan. It answers with the table-only view,
     * listing the mode's scan message and the affected barcodes.
     */
    @RequestMapping(value = "/scan", method = RequestMethod.POST)
    public String handleRequest(@ModelAttribute("fingerprintRequest") FingerprintRequest fingerprintRequest, Locale locale,
                                Model model) throws IOException, UnknownDeviceTypeException, InvalidBarcodeException, NoPositionException, EslNotFoundException, AmbiguousItemSearchException, EslInRoamingException {
        FingerprintMode fingerprintMode = fingerprintRequest.getFingerprintMode();
        List<String> affectedBarcodes = new ArrayList<>();

        //If the user has scanned an item rather than a label, first translate the barcode to a item id, then the item
        // id to a esl barcode
        String eslBarcode = fingerprintRequest.getEslBarcode();
        // A null or empty barcode is allowed and adds nothing to the list. The resolved ESL
        // barcode, not the scanned item code, is what gets recorded and shown.
        if (eslBarcode != null && !eslBarcode.isEmpty()) {
            if (!ValidESLBarcode.isValidPLBarcode(eslBarcode)) {
                //First translate barcode to itemId
                String itemId = singleItemSearch(eslBarcode);
                //Then itemId to esl barcode
                eslBarcode = findLinkedEsl(itemId).getBarcode();
            }
            affectedBarcodes.add(eslBarcode);
        }

        // In remove mode the scanned barcode plays no part in what is removed; the manual position
        // decides. If that position is not in the merged fingerprint, nothing is removed and no
        // event is sent.
        if (fingerprintMode == FingerprintMode.FINGERPRINT_REMOVE) {
                // Get the merged fingerprint
                Map<Position, FingerprintLocation> mergedFingerprint = getMergedFingerprint();
                // Find the position to be removed
                Position positionToRemove = fingerprintRequest.getManualPosition();

                if (mergedFingerprint.containsKey(positionToRemove)) {
                    // The event to other clients is sent before the removal loop runs.
                    fingerprintCollaborationWebSocketHandler.sendFingerprintCollaborationEventToOthers(new FingerprintCollaborationEvent(FingerprintMode.FINGERPRINT_REMOVE, positionToRemove));
                    // Remove all the barcodes on that position
                    mergedFingerprint.get(positionToRemove).getBarcodes().forEach(barcodeToRemove -> {
                        try {
                            // An invalid barcode is logged and skipped while the others at that
                            // position are still removed. For example, scanned C plus a position
                            // holding [A, B] gives affected [C, A, B].
                            fingerprintCalibrationService.remove(new ValidESLBarcode(barcodeToRemove));
                            affectedBarcodes.add(barcodeToRemove);
                        } catch (InvalidBarcodeException e) {
                            log.warn("L45113 : Invalid barcode cannot be removed");
                        }
                    });
                }
        } else {
                // Add position to esl linked to the added item
                List<PropertyValue> eslProperties = new ArrayList<>();
                // The checks run in order: a manual position must exist, then the label must be
                // linked, then it must not be roaming. Each failure throws an exception that
                // translateException renders.
                if(!fingerprintRequest.hasManualPosition()){
                    throw new NoPositionException("Fingerprinting failed - No manual position found");
                }

                ESL esl = pricerLabelService.getESL(new ESLBarcode(eslBarcode));
                if (esl == null) {
                    throw new EslNotFoundException("Fingerprinting failed - Label not linked");
                }else
                    if (esl.getState() == ESLState.ROAMING) {
                        throw new EslInRoamingException("Fingerprinting failed - Label in roaming");
                    }

                eslProperties.add(new PropertyValue(SystemDefinedItemProperty.GEO_LOCATION_MANUAL,
                    mapper.writeValueAsString(fingerprintRequest.getManualPosition())));
                // The BLE position is optional and is written only when the request has one; the
                // manual position is always written.
                if (fingerprintRequest.hasBlePosition()) {
                    eslProperties.add(new PropertyValue(SystemDefinedItemProperty.GEO_LOCATION_BLE,
                        mapper.writeValueAsString(fingerprintRequest.getBlePosition())));
                }
                backOfficeService.updateEslProperties(new ESLBarcode(eslBarcode), eslProperties);

                // Add to local fingerprint
                if (fingerprintMode != FingerprintMode.FINGERPRINT_MEASURE) {
                    fingerprintCalibrationService.add(new ValidESLBarcode(eslBarcode));
                }
                // Broadcast to fingerprint-clients
                fingerprintCollaborationWebSocketHandler.sendFingerprintCollaborationEventToOthers(new FingerprintCollaborationEvent(fingerprintMode, fingerprintRequest.getManualPosition()));
        }
        // Return message
        SmartTable table = new SmartTable();
        // The table title comes from the message key supplied by the fingerprint mode.
        table.addRow(new SmartCell(getMessage(fingerprintMode.getScanMessage(), locale), 2,
            SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
        String barcodes = affectedBarcodes.toString();
        // List.toString gives "[A, B]", and cutting the first and last characters leaves "A, B".
        // An empty list gives "[]" and becomes "".
        barcodes = barcodes.substring(1,barcodes.length()-1);
        table.addRow(new SmartCell(getMessage("common.eslBarcode", locale), 1, SmartCell.Align.LEFT,
            SmartCell.Style.KEY), new SmartCell(barcodes, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
        model.addAttribute("table", table);
        return "common/SmartTable";
    }

    /**
     * Exactly one linked ESL is accepted. Both exceptions thrown here are among those that
     * translateException turns into a localized reason.
     */
    public ESL findLinkedEsl(String itemId) throws AmbiguousItemSearchException, EslNotFoundException {
        // Exactly one esl must be linked to the item
        List<ESL> linkedESLs = plService.getLinkedESLs(new ItemId(itemId));
        if (linkedESLs.size() == 0) {
            throw new EslNotFoundException(String.format("No esl linked to itemId '%s'", itemId));
        }
        if (linkedESLs.size() > 1) {
            throw new AmbiguousItemSearchException(String.format("More than one esl linked to item '%s'.", itemId));
        }
        return linkedESLs.get(0);
    }
}
