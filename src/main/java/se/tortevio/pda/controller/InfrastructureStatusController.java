/*
 * Builds the infrastructure status page. The handler puts the overall ESL and infrastructure
 * statuses into the model and asks assembleSmartTable for a table with one block of rows per base
 * station. Base stations are fetched from the infrastructure service and ordered by the inner
 * comparator: statuses declared later in GeneralStatus come first, and ties are broken by name.
 * Each block shows a titled header with the station status, a failure time when the station is not
 * ready, its address and hardware id, and a faulty/total transceiver count.
 */
package se.tortevio.pda.controller;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

import se.tortevio.basesupport.pojo.globalenum.BasestationState;
import se.tortevio.basesupport.pojo.globalenum.TransceiverState;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverInfo;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;

@Controller
@RequestMapping(value = "/infrastructureStatus")
public class InfrastructureStatusController extends ExceptionController {
    @Autowired
    private GeneralStatusConverter generalStatusConverter;
    @Autowired
    private InfrastructureService infrastructureService;

    /**
     * Unlike the home page, the status lookups here are not wrapped in a try, so any exception
     * from the converter or the infrastructure service leaves this method.
     */
    @RequestMapping(value = "")
    public String handleRequestStatusInfrastructure(Locale locale, Model model) throws IOException, NotBoundException {
        addDefaultModelAttributes(model, locale);

        model.addAttribute("generalEslStatus", generalStatusConverter.getGeneralEslStatus());
        model.addAttribute("generalInfrastructureStatus", generalStatusConverter.getGeneralInfrastructureStatus());
        model.addAttribute("table", assembleSmartTable(locale));

        return "InfrastructureStatus";
    }

    private SmartTable assembleSmartTable(Locale locale) throws IOException, NotBoundException {
        SmartTable table = new SmartTable();

        List<BasestationInfo> basestations = infrastructureService.getAllBasestationInfos();
        // Sorts the list returned by the service in place, so that list must be modifiable.
        Collections.sort(basestations, new BasestationInfoComparator());
        for (BasestationInfo basestationInfo : basestations) {
            String name = basestationInfo.getName();
            BasestationState basestationState = basestationInfo.getState();
            GeneralStatus generalBasestationStatus = GeneralStatusConverter.getGeneralBasestationStatus(basestationState);

            String address = basestationInfo.getAddress().getAddress();
            String hardwareId = basestationInfo.getHwId();

            // Transceivers are fetched per station by name, which means one service call per base
            // station.
            Collection<TransceiverInfo> transceivers = infrastructureService.getTransceivers(name);
            Integer numTransceivers = transceivers.size();
            Integer numFaultyTransceivers = 0;
            for (TransceiverInfo remoteTransceiver : transceivers) {
                TransceiverState trxState = remoteTransceiver.getState();
                // Only the FAULTY state counts; any other transceiver state counts as healthy.
                numFaultyTransceivers += trxState == TransceiverState.FAULTY ? 1 : 0;
            }
            // A single faulty transceiver is enough to mark the whole transceiver group FAILED.
            GeneralStatus generalTransceiverStatus = numFaultyTransceivers == 0 ? GeneralStatus.OK : GeneralStatus.FAILED;

            // The topic cell spans both columns, and the status CSS conversion is appended
            // directly to the station name text.
            table.addRow(
                    new SmartCell(getMessage("infrastructureStatus.tableTitle", locale) + " " +
                            name + generalBasestationStatus.convertToCss(), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC)
            );
            // Stations that are not ready get an extra failure-time row, which is left empty when
            // no fail time is recorded.
            if (basestationState.isNotReady()) {
                String failedDate = "";
                if (basestationInfo.getFailTime() != null) {
                    failedDate = basestationInfo.getFailTime().toString();
                }
                table.addRow(
                        new SmartCell(getMessage("infrastructureStatus.failedDate", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                        new SmartCell(failedDate, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE)
                );
            }
            table.addRow(
                    new SmartCell(getMessage("infrastructureStatus.address", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                    new SmartCell(address, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE)
            );
            table.addRow(
                    new SmartCell(getMessage("infrastructureStatus.hardwareId", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                    new SmartCell(hardwareId, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE)
            );
            // Example: 1 faulty out of 4 gives "1 <faulty> / 4 <total>" followed by the FAILED
            // status CSS, with the bracketed words taken from localized messages.
            String cellValue = numFaultyTransceivers.toString() + " " +
                    getMessage("infrastructureStatus.faulty", locale) + " / " +
                    numTransceivers.toString() + " " +
                    getMessage("infrastructureStatus.total", locale) +
                    " " + generalTransceiverStatus.convertToCss();

            table.addRow(
                    new SmartCell(getMessage("infrastructureStatus.transceivers", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                    new SmartCell(cellValue, 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE)
            );
        }

        return table;
    }

    /**
     * Enum compareTo compares declaration order, and negating it puts the later-declared status
     * first. For example, if one station's status is declared after the other's, compareTo is
     * positive and the negation is negative, so that station sorts earlier. Stations with the same
     * general status are ordered by String.compareTo on their names, which is case-sensitive.
     */
    public class BasestationInfoComparator implements Comparator<BasestationInfo> {
        @Override
        public int compare(BasestationInfo lhs, BasestationInfo rhs) {
            GeneralStatus lhsStatus = GeneralStatusConverter.getGeneralBasestationStatus(lhs.getState());
            GeneralStatus rhsStatus = GeneralStatusConverter.getGeneralBasestationStatus(rhs.getState());

            if (lhsStatus == rhsStatus) {
                return lhs.getName().compareTo(rhs.getName());
            }
            return -lhsStatus.compareTo(rhsStatus);
        }
    }
}
