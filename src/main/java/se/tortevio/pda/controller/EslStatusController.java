/*
 * Serves the ESL overview status page: it adds the shared page attributes, the general ESL and
 * infrastructure statuses, and a two-column key/value table of label counts. The counts for
 * linked, failed, roaming and waiting-for-update labels come from the ESL subset service, and the
 * roaming share is derived from them.
 */
package se.tortevio.pda.controller;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

import se.tortevio.basesupport.pojo.globalenum.ESLSubset;
import se.tortevio.pda.util.GeneralStatusConverter;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;
import se.tortevio.pricerlabel.ESLSubsetService;

/**
 * Uses constructor injection for its own dependencies, while the base classes' services are
 * field-injected.
 */
@Controller
@RequestMapping("/eslStatus")
public class EslStatusController extends ExceptionController {
    
    private final GeneralStatusConverter generalStatusConverter;
    private final ESLSubsetService eslSubsetService;

    @Autowired
    public EslStatusController(GeneralStatusConverter generalStatusConverter, ESLSubsetService eslSubsetService) {
        this.generalStatusConverter = generalStatusConverter;
        this.eslSubsetService = eslSubsetService;
    }

    @RequestMapping("")
    public String handleRequestStatusESL(Locale locale, Model model) throws IOException, NotBoundException {
        addDefaultModelAttributes(model, locale);
        model.addAttribute("generalEslStatus", generalStatusConverter.getGeneralEslStatus());
        model.addAttribute("generalInfrastructureStatus", generalStatusConverter.getGeneralInfrastructureStatus());
        model.addAttribute("table", assembleSmartTable(locale));
        return "EslOverviewStatus";
    }

    private SmartTable assembleSmartTable(Locale locale) throws IOException, NotBoundException {
        SmartTable table = new SmartTable();
        Integer numESLs = eslSubsetService.getNof(ESLSubset.ALL_LINKED);
        Integer numESLsInFailed = eslSubsetService.getNof(ESLSubset.FAILED);
        Integer numESLsInRoaming = eslSubsetService.getNof(ESLSubset.ROAMING);
        Integer numESLsInWaitingForUpdate = eslSubsetService.getNof(ESLSubset.WAITING_FOR_UPDATE);
        // Float division then truncation toward zero: 3 roaming of 40 linked gives 7.5, shown as
        // 7%.
        Integer percentInRoaming = (int)((float)numESLsInRoaming / numESLs * 100);
        // The title row is one cell spanning both columns; each following row pairs a translated
        // key with a centered value.
        table.addRow(new SmartCell[]{new SmartCell(getMessage("eslStatus.tableTitle", locale), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC)});
        table.addRow(new SmartCell[]{new SmartCell(getMessage("eslStatus.numberOfInstalled", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                new SmartCell(numESLs.toString(), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE)});
        table.addRow(new SmartCell[]{new SmartCell(getMessage("eslStatus.waitingForUpdate", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                new SmartCell(numESLsInWaitingForUpdate.toString(), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE)});
        table.addRow(new SmartCell[]{new SmartCell(getMessage("eslStatus.eslFailed", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                new SmartCell(numESLsInFailed.toString(), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE)});
        table.addRow(new SmartCell[]{new SmartCell(getMessage("eslStatus.romingRatio", locale), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
                new SmartCell(percentInRoaming.toString() + "%", 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE)});
        return table;
    }
}
