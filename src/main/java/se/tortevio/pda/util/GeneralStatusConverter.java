/*
 * Maps the states of base stations, labels, print batches, posters, pick lists and task-to-light
 * lists onto GeneralStatus. The per-item converters are plain switches. The aggregate checks query
 * the injected services and report OK when a query throws. The two static providers return
 * GeneralStatusProvider lambdas that are evaluated later, when a home section's status indicator
 * is built.
 */
package se.tortevio.pda.util;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import se.tortevio.basesupport.pojo.globalenum.BasestationState;
import se.tortevio.basesupport.pojo.globalenum.ESLState;
import se.tortevio.basesupport.pojo.globalenum.ESLSubset;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterStatus;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatus;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.pricerlabel.ESLSubsetService;
import se.tortevio.printstickers.StickersService;
import se.tortevio.serverapi.enums.PrintState;
import se.tortevio.serverapi.print.PrintBatchDetails;

@Component
public class GeneralStatusConverter {
	private final InfrastructureService infrastructureService;
	private final ESLSubsetService eslSubsetService;

	@Autowired
	public GeneralStatusConverter(InfrastructureService infrastructureService, ESLSubsetService eslSubsetService) {
		this.infrastructureService = infrastructureService;
		this.eslSubsetService = eslSubsetService;
	}

	/**
	 * Any basestation state not listed here falls through to OK.
	 */
	public static GeneralStatus getGeneralBasestationStatus(BasestationState bsState) {
		switch (bsState) {
		case BOOT:
		case BOOTING:
		case APPLICATION:
		case UPGRADE_FIRMWARE:
			return GeneralStatus.WARNING;
		case IRREADY:
			return GeneralStatus.OK;
		case NOT_CONNECTED:
		case FAULTY:
			return GeneralStatus.FAILED;
		}
		return GeneralStatus.OK;
	}

	/**
	 * FAILED when base stations exist and any has an error or every transceiver is faulty. WARNING
	 * when only some transceivers are faulty. For example, with 3 stations, none in error and 1 of
	 * 4 transceivers faulty, the result is WARNING, and with 4 of 4 faulty it is FAILED. With
	 * stations but zero transceivers, 0 == 0 also yields FAILED.
	 */
	public GeneralStatus getGeneralInfrastructureStatus() {
		try {
			int numberBaseStations = infrastructureService.getAllBasestationInfos().size();
			int fatalBaseStations = infrastructureService.getErrorBSCount();
			int numberTransceivers = infrastructureService.getNumberOfTransceivers();
			int fatalTransceivers = infrastructureService.getNumberOfFaultyTransceivers();
			if (numberBaseStations != 0 && (fatalBaseStations > 0 || fatalTransceivers == numberTransceivers))
				return GeneralStatus.FAILED;
			else if (numberBaseStations != 0 && numberTransceivers != 0 && fatalTransceivers > 0)
				return GeneralStatus.WARNING;
		} catch (Exception e) {
			// A failing service query is reported as OK rather than as a failure.
			return GeneralStatus.OK;
		}
		return GeneralStatus.OK;
	}

	/**
	 * Only OK and FAILED map one to one, and every other label state becomes WARNING.
	 */
	public GeneralStatus getEslStatus(ESLState eslState) {
		switch (eslState) {
			case OK: return GeneralStatus.OK;
			case FAILED: return GeneralStatus.FAILED;
			default: return GeneralStatus.WARNING;
		}
	}

	public GeneralStatus getGeneralEslStatus() {
		try {
			int allEslOfSection = eslSubsetService.getNof(ESLSubset.ALL_LINKED);
			int eslOkStateOfSection = eslSubsetService.getNof(ESLSubset.LINKED_OK_STATE);
			int eslWaitingUpdateOfSection = eslSubsetService.getNof(ESLSubset.WAITING_FOR_UPDATE);
			// With no linked labels the result is OK, and the division below is never reached with
			// a zero divisor.
			if (allEslOfSection == 0)
				return GeneralStatus.OK;
			// Labels that are OK or waiting for update count as healthy, and the int cast
			// truncates. 190 of 200 gives 95, which is WARNING because OK needs above 95. 179 of
			// 200 gives 89.5, truncated to 89, which is FAILED.
			int percentage = (int) (((double) (eslOkStateOfSection + eslWaitingUpdateOfSection) / allEslOfSection) * 100);
			if (percentage > 95)
				return GeneralStatus.OK;
			else if (percentage >= 90)
				return GeneralStatus.WARNING;
			else
				return GeneralStatus.FAILED;
		} catch(Exception e) {
			return GeneralStatus.OK;
		}
	}

	/**
	 * Print states not listed here fall through to OK.
	 */
	public GeneralStatus getPrintStatus(PrintState printState) {
		switch (printState) {
		case STATE_PRINT_FAILURE:
			return GeneralStatus.FAILED;
		case STATE_PRINTED:
			return GeneralStatus.OK;
		case STATE_CHANGED:
		case STATE_NEW:
			return GeneralStatus.WARNING;
		}
		return GeneralStatus.OK;
	}

	/**
	 * The provider reports FAILED when overlay status is enabled and some batch named with the
	 * auto-print prefix is still new or changed. A missing or non-boolean SHOW_OVERLAY_STATUS
	 * throws on the cast and is caught, giving OK.
	 */
	public static GeneralStatusProvider getGeneralPrintStatus() {
		return (printService, systemParameter) -> {
			try {
				if ((boolean) systemParameter.getSystemParameters().get(SystemParameters.SHOW_OVERLAY_STATUS)) {
					// String.matches must match the whole name, so appending ".*" turns the prefix
					// into a starts-with test. The prefix itself is read as a regular expression,
					// so any regex metacharacters in it take effect.
					String autoPrintBatchFilter = systemParameter.getSystemParameters().get(SystemParameters.AUTO_PRINT_BATCH_PREFIX) + ".*";
					List<PrintBatchDetails> allBatchDetails = printService.getAllPrintBatchDetails();
					for (PrintBatchDetails batchDetails : allBatchDetails) {
						PrintState printingStatus = batchDetails.getPrintingStatus();
						if ((printingStatus == PrintState.STATE_NEW || printingStatus == PrintState.STATE_CHANGED)
								&& batchDetails.getBatchName().matches(autoPrintBatchFilter)) {
							return GeneralStatus.FAILED;
						}
					}
				}
			} catch (Exception e) {
				return GeneralStatus.OK;
			}
			return GeneralStatus.OK;
		};
	}

	/**
	 * Poster states not listed here default to OK.
	 */
	public static GeneralStatus getPosterStatus(PosterStatus posterStatus) {
		switch (posterStatus) {
			case CONNECTED: return GeneralStatus.OK;
			case DISCOVERED:
			case DISCONNECTED: return GeneralStatus.WARNING;
			case FAILED: return GeneralStatus.FAILED;
			default: return GeneralStatus.OK;
		}
	}

	/**
	 * The provider ignores both arguments and looks up the poster service from the application
	 * context on each evaluation. With no posters it yields OK.
	 */
	public static GeneralStatusProvider getGeneralPosterStatus() {
		return (printService, systemParameter) -> {
			GeneralStatus generalStatus = GeneralStatus.OK;
			try {
				PosterConfigurationService service = PricerApplicationContextHolder
						.getBean(PosterConfigurationService.class);
				List<PosterConfiguration> posterList = service.getAllPosterConfigurations();
				for (PosterConfiguration poster : posterList) {
					PosterStatus posterStatus = poster.getStatus();
					GeneralStatus calculatedStatus = getPosterStatus(posterStatus);
					// This keeps the worst status seen by ordinal, so CONNECTED, DISCONNECTED and
					// FAILED posters give FAILED. On an exception, the worst status found before
					// it is returned.
					generalStatus = calculatedStatus.ordinal() > generalStatus.ordinal() ? calculatedStatus
							: generalStatus;
				}
				return generalStatus;
			} catch (Exception e) {
				return generalStatus;
			}
		};
	}

	/**
	 * NEW is OK and IN_PROGRESS is WARNING, while any other status is FAILED.
	 */
	public GeneralStatus getPickListStatus(PickListStatus pickListStatus) {
		switch (pickListStatus) {
			case NEW: return GeneralStatus.OK;
			case IN_PROGRESS: return GeneralStatus.WARNING;
			default:  return GeneralStatus.FAILED;
		}
	}

	public GeneralStatus getTaskToLightListStatus(TaskToLightListStatus taskToLightListStatus) {
		switch (taskToLightListStatus) {
			case NEW: return GeneralStatus.OK;
			case IN_PROGRESS: return GeneralStatus.WARNING;
			default:  return GeneralStatus.FAILED;
		}
	}

	/**
	 * Functional interface whose implementations may ignore either argument, as the poster
	 * provider does.
	 */
	public interface GeneralStatusProvider {
		GeneralStatus generate(StickersService stickersService, SystemParameter systemParameter);
	}
}
