/*
 * Each constant describes one entry of the home menu: its URL, message key, image id, required
 * license feature and configuration-driven visibility. Only PRINT and POSTER carry a status
 * supplier. getStatus calls that supplier to obtain a fresh GeneralStatusProvider, evaluates it
 * with the given services and renders the result as a CSS span. isVisible applies the entry's
 * predicate to the home configuration.
 */
package se.tortevio.pda.util;

import java.util.function.Predicate;
import java.util.function.Supplier;

import se.tortevio.Remote.RemotePDAConfig.ConfigHome;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.license.LicenseFeature;
import se.tortevio.pda.util.GeneralStatusConverter.GeneralStatusProvider;
import se.tortevio.printstickers.StickersService;

public enum HomeSection {
	LINK(
			"/link",
			"home.menu.link",
			"homeMenuImgLink",
			LicenseFeature.FEATURE_PRICE_AUTOMATION,
			ConfigHome::isShowLink,
			null
	),
	UNLINK(
			"/unlink",
			"home.menu.unlink",
			"homeMenuImgUnlink",
			LicenseFeature.FEATURE_PRICE_AUTOMATION,
			ConfigHome::isShowUnlink,
			null
	),
	PRINT(
			"/print",
			"home.menu.print",
			"homeMenuImgPrint",
			LicenseFeature.FEATURE_PRICE_AUTOMATION,
			ConfigHome::isShowPrint,
			GeneralStatusConverter::getGeneralPrintStatus
	),
	PRESENTATION(
			"/presentation",
			"home.menu.presentation",
			"homeMenuImgPresentation",
			null,
			ConfigHome::isShowPresentation,
			null
	),
	ITEM_INFORMATION(
			"/itemChange",
			"home.menu.itemChange",
			"homeMenuImgItemChange",
			null,
			ConfigHome::isShowItemInformation,
			null
	),
	SEARCH(
			"/search",
			"home.menu.search",
			"homeMenuImgSearch",
			null,
			ConfigHome::isShowSearch,
			null
	),
	POSTER(
			"/poster",
			"home.menu.poster",
			"homeMenuImgPoster",
			LicenseFeature.FEATURE_SMART_POSTER,
			ConfigHome::isShowPoster,
			GeneralStatusConverter::getGeneralPosterStatus
	),
	PICK_LIST(
			"/pickList",
			"home.menu.pickList",
			"homeMenuImgPickList",
			LicenseFeature.FEATURE_CLICK_AND_COLLECT,
			ConfigHome::isShowPickList,
			null
	),
	TASK_TO_LIGHT(
			"/taskToLight",
			"home.menu.taskToLight",
			"homeMenuImgTaskToLight",
			LicenseFeature.FEATURE_TASK_MANAGEMENT,
			ConfigHome::isShowTaskToLight,
			null
	),
	FINGERPRINT(
			"/fingerprint",
			"home.menu.fingerprint",
			"homeMenuImgFingerprint",
			null,
			ConfigHome::isShowFingerprint,
			null
	);

	private String sectionUrl;
	private String sectionTitle;
	private String sectionImg;
	/**
	 * Null for PRESENTATION, ITEM_INFORMATION, SEARCH and FINGERPRINT, which name no license
	 * feature.
	 */
	private LicenseFeature requiredFeature;
	private Predicate<ConfigHome> visible;
	/**
	 * Holds a method reference to a static factory in GeneralStatusConverter, so each status
	 * request builds a new provider. A null value means the section shows no status indicator.
	 */
	private Supplier<GeneralStatusProvider> status;

	HomeSection(String sectionUrl, String sectionTitle, String sectionImg, LicenseFeature requiredFeature, Predicate<ConfigHome> visible, Supplier<GeneralStatusProvider> status) {
		this.sectionUrl = sectionUrl;
		this.sectionTitle = sectionTitle;
		this.sectionImg = sectionImg;
		this.requiredFeature = requiredFeature;
		this.visible = visible;
		this.status = status;
	}

	public boolean isVisible(ConfigHome configHome) {
		// Each predicate reads the section's own flag from the configuration, for example
		// isShowLink for LINK.
		return visible.test(configHome);
	}

	public String getStatus(StickersService stickersService, SystemParameter systemParameters) {
		// Returns null for sections without a status supplier. With a supplier it returns a span,
		// because convertToCss returns one for each of the three statuses.
		return status == null ? null : status.get().generate(stickersService, systemParameters).convertToCss();
	}

	public String getSectionUrl() {
		return sectionUrl;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public String getSectionImg() {
		return sectionImg;
	}

	public LicenseFeature getRequiredFeature() {
		return requiredFeature;
	}
}
