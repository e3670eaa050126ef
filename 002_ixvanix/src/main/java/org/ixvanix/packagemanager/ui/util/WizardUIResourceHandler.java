/*
 * Turns the enum descriptions above into SWT objects and plain values for the Package Manager and
 * Uninstaller screens. Images, colors and fonts are looked up in three maps and built on the
 * default display only on a miss; images are read from the classpath under IMAGE_PATH, and fonts
 * are converted from pixel sizes to points with the display's vertical DPI. Sizes and terms are
 * handed back from the enum fields without any cache, and getRect copies each time. All access
 * goes through the single instance from getInstance, so every screen shares the same cached
 * objects.
 */
package org.ixvanix.packagemanager.ui.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Shared cache of the images, colors, fonts, sizes and terms of the Package Manager and the
 * Uninstaller. Every resource is created once on the default display when first asked for and is
 * kept for the life of the program, so callers must not dispose what they get.
 */
public class WizardUIResourceHandler {

	/** Classpath folder of the image files named in UIIcon, UIImage and UIAnimatingImage. */
	private static final String IMAGE_PATH = "/res/images/";

	/**
	 * Set by the first getInstance call and never replaced or cleared afterwards.
	 */
	private static WizardUIResourceHandler instance;

	/**
	 * Keyed by file name relative to IMAGE_PATH, not by enum constant, so a UIIcon and a UIImage
	 * naming the same file, and every animation frame, share one entry.
	 */
	private final Map<String, Image> images = new HashMap<String, Image>();
	/**
	 * Keyed by enum constant, not by RGB: COLOR_PROGRESS_TEXT_INACTIVE and
	 * WIZARD_COLOR_DARK_GRAY_AA are both AAAAAA but each gets its own Color object.
	 */
	private final Map<UIColor, Color> colors = new HashMap<UIColor, Color>();
	/**
	 * Keyed by "px/style", e.g. 13 px bold is "13/1" because SWT.BOLD is 1; requests that end with
	 * the same pixel size and style bits share one Font, whichever enum they came through.
	 */
	private final Map<String, Font> fonts = new HashMap<String, Font>();

	/**
	 * Names ending in digits give the gray level in decimal (DARK_GRAY_66 is 66,66,66), names
	 * ending in letters give it in hex (WHITE_F8 is F8F8F8).
	 */
	public enum UIColor {
		COLOR_ERROR_LOG(0xFD, 0xE2, 0xE2),
		COLOR_ODD_TREE_ROW(0xF5, 0xF5, 0xF5),
		COLOR_PROGRESS_BG_ACTIVE(0xEA, 0xF4, 0xFC),
		COLOR_PROGRESS_TEXT_INACTIVE(0xAA, 0xAA, 0xAA),
		COLOR_TOOLTIP(0xFF, 0xFF, 0xE1),
		COLOR_TROUBLE_TITLE(0xDD, 0xED, 0xFF),
		WIZARD_COLOR_DARK_BLUE(0x12, 0x3A, 0x63),
		WIZARD_COLOR_DARK_GRAY_222(222, 222, 222),
		WIZARD_COLOR_DARK_GRAY_233(233, 233, 233),
		WIZARD_COLOR_DARK_GRAY_66(66, 66, 66),
		WIZARD_COLOR_DARK_GRAY_77(77, 77, 77),
		WIZARD_COLOR_DARK_GRAY_99(99, 99, 99),
		WIZARD_COLOR_DARK_GRAY_AA(0xAA, 0xAA, 0xAA),
		WIZARD_COLOR_DARK_GRAY_AD(0xAD, 0xAD, 0xAD),
		WIZARD_COLOR_DEFAULT_BACKGROUND(0xF0, 0xF0, 0xF0),
		WIZARD_COLOR_GRAY_D1(0xD1, 0xD1, 0xD1),
		WIZARD_COLOR_LICENSE_TEXT(0x55, 0x55, 0x55),
		WIZARD_COLOR_LINE_SPLITTER(0xD9, 0xD9, 0xD9),
		WIZARD_COLOR_PURE_BLUE(0x1A, 0x73, 0xE8),
		WIZARD_COLOR_PURE_SKY_BLUE(0xCF, 0xE8, 0xFC),
		WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR(0xE5, 0x39, 0x35),
		WIZARD_COLOR_READYPAGE_WARN_MESSAGE(0xF0, 0x7C, 0x1E),
		WIZARD_COLOR_VERY_DARK_GRAY_33(33, 33, 33),
		WIZARD_COLOR_VERY_DARK_GRAY_46(46, 46, 46),
		WIZARD_COLOR_VERY_DARK_GRAY_58(58, 58, 58),
		WIZARD_COLOR_WHITE(0xFF, 0xFF, 0xFF),
		WIZARD_COLOR_WHITE_F8(0xF8, 0xF8, 0xF8);

		/**
		 * Built once per constant when the enum is initialized; getColor turns it into a display
		 * Color only when first asked for.
		 */
		private final RGB rgb;

		/**
		 * The SWT RGB constructor rejects components outside 0 to 255 with an
		 * IllegalArgumentException, which would fail the enum's initialization.
		 */
		UIColor(int red, int green, int blue) {
			this.rgb = new RGB(red, green, blue);
		}
	}

	/**
	 * Icons read from the same folder and the same image cache as UIImage; only the split into two
	 * enums differs.
	 */
	public enum UIIcon {
		ICON_BACK("ic_back.png"),
		ICON_CAUTION("ic_caution.png"),
		ICON_LOGIN("ic_login.png"),
		ICON_MANAGER("ic_manager.png"),
		ICON_SEARCH("ic_search.png"),
		ICON_TITLE_TREE_CLOSED("ic_title_tree_closed.png"),
		ICON_TITLE_TREE_EXPANDED("ic_title_tree_expanded.png"),
		ICON_UNINSTALLER("ic_uninstaller.png"),
		WIZARD_ICON_MANAGER_WARNING("manager_warning.png"),
		/**
		 * The file name decides what is loaded, so this constant loads
		 * manager_button_install_dis.png whatever its own spelling.
		 */
		WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_DIS("manager_button_install_dis.png"),
		WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_NOR("manager_button_install_nor.png"),
		WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_OVER("manager_button_install_over.png"),
		WIZARD_IMAGE_MANAGER_BUTTON_INSATLL_SEL("manager_button_install_sel.png"),
		WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_DIS("manager_button_remove_dis.png"),
		WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_NOR("manager_button_remove_nor.png"),
		WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_OVER("manager_button_remove_over.png"),
		WIZARD_IMAGE_MANAGER_BUTTON_REMOVE_SEL("manager_button_remove_sel.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_OFF("manager_config_ext_active_off.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ACTIVE_ON("manager_config_ext_active_on.png"),
		WIZARD_IMAGE_MANAGER_ICON_LICENSE_HOVER("manager_icon_license_hover.png"),
		WIZARD_IMAGE_MANAGER_ICON_LICENSE_NORMAL("manager_icon_license_normal.png"),
		WIZARD_IMAGE_MANAGER_ICON_LICENSE_SEL("manager_icon_license_sel.png"),
		WIZARD_IMAGE_MANAGER_ICON_UPDATE_HOVER("manager_icon_update_hover.png"),
		WIZARD_IMAGE_MANAGER_ICON_UPDATE_NORMAL("manager_icon_update_normal.png"),
		WIZARD_IMAGE_MANAGER_ICON_UPDATE_SEL("manager_icon_update_sel.png");

		/**
		 * Read only by getImage, which passes it to loadImage.
		 */
		private final String fileName;

		UIIcon(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * Loaded exactly like UIIcon through loadImage; a file named in both enums would be decoded
	 * once.
	 */
	public enum UIImage {
		IMAGE_CANCELLED("cancelled.png"),
		IMAGE_FAIL("fail.png"),
		WIZARD_IMAGE_CHECK_NORMAL("check_normal.png"),
		WIZARD_IMAGE_CHECK_SEL("check_sel.png"),
		WIZARD_IMAGE_INFO_ICON("info_icon.png"),
		WIZARD_IMAGE_INSTALL_IC_SDK("install_ic_sdk.png"),
		WIZARD_IMAGE_INSTALL_IC_STROKE("install_ic_stroke.png"),
		WIZARD_IMAGE_MANAGER_CHECK_NORMAL("manager_check_normal.png"),
		WIZARD_IMAGE_MANAGER_CHECK_NORMAL_DISABLE("manager_check_normal_disable.png"),
		WIZARD_IMAGE_MANAGER_CHECK_SEL("manager_check_sel.png"),
		WIZARD_IMAGE_MANAGER_CHECK_SEL_DISABLE("manager_check_sel_disable.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_DIS("manager_config_ext_add_dis.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_NORMAL("manager_config_ext_add_normal.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_OVER("manager_config_ext_add_over.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ADD_SEL("manager_config_ext_add_sel.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_NORMAL("manager_config_ext_arrow_normal.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_ARROW_SEL("manager_config_ext_arrow_sel.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_DIS("manager_config_ext_edit_dis.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_NORMAL("manager_config_ext_edit_normal.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_OVER("manager_config_ext_edit_over.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_EDIT_SEL("manager_config_ext_edit_sel.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_DIS("manager_config_ext_remove_dis.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_NORMAL("manager_config_ext_remove_normal.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_OVER("manager_config_ext_remove_over.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_EXT_REMOVE_SEL("manager_config_ext_remove_sel.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_DIS("manager_config_ic_location_dis.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_NORMAL("manager_config_ic_location_normal.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_OVER("manager_config_ic_location_over.png"),
		WIZARD_IMAGE_MANAGER_CONFIG_IC_LOCATION_SEL("manager_config_ic_location_sel.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_SEL_DIS("manager_filter_icon_mobile_sel_dis.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_SEL_NOR("manager_filter_icon_mobile_sel_nor.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_SEL_OVER("manager_filter_icon_mobile_sel_over.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_UNSEL_DIS("manager_filter_icon_mobile_unsel_dis.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_UNSEL_NOR("manager_filter_icon_mobile_unsel_nor.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_MOBILE_UNSEL_OVER("manager_filter_icon_mobile_unsel_over.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_SEL_DIS("manager_filter_icon_tv_sel_dis.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_SEL_NOR("manager_filter_icon_tv_sel_nor.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_SEL_OVER("manager_filter_icon_tv_sel_over.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_UNSEL_DIS("manager_filter_icon_tv_unsel_dis.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_UNSEL_NOR("manager_filter_icon_tv_unsel_nor.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_TV_UNSEL_OVER("manager_filter_icon_tv_unsel_over.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_SEL_DIS("manager_filter_icon_wearable_sel_dis.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_SEL_NOR("manager_filter_icon_wearable_sel_nor.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_SEL_OVER("manager_filter_icon_wearable_sel_over.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_UNSEL_DIS("manager_filter_icon_wearable_unsel_dis.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_UNSEL_NOR("manager_filter_icon_wearable_unsel_nor.png"),
		WIZARD_IMAGE_MANAGER_FILTER_ICON_WEARABLE_UNSEL_OVER("manager_filter_icon_wearable_unsel_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_HELP_DIS("manager_icon_help_dis.png"),
		WIZARD_IMAGE_MANAGER_ICON_HELP_NOR("manager_icon_help_nor.png"),
		WIZARD_IMAGE_MANAGER_ICON_HELP_OVER("manager_icon_help_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_HELP_SEL("manager_icon_help_sel.png"),
		WIZARD_IMAGE_MANAGER_ICON_INFO_DIS("manager_icon_info_dis.png"),
		WIZARD_IMAGE_MANAGER_ICON_INFO_NOR("manager_icon_info_nor.png"),
		WIZARD_IMAGE_MANAGER_ICON_INFO_OVER("manager_icon_info_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_INFO_SEL("manager_icon_info_sel.png"),
		WIZARD_IMAGE_MANAGER_ICON_NETWORK_DISCONNECTED("manager_icon_network_disconnected.png"),
		WIZARD_IMAGE_MANAGER_ICON_SETTING_DIS("manager_icon_setting_dis.png"),
		WIZARD_IMAGE_MANAGER_ICON_SETTING_NOR("manager_icon_setting_nor.png"),
		WIZARD_IMAGE_MANAGER_ICON_SETTING_OVER("manager_icon_setting_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_SETTING_SEL("manager_icon_setting_sel.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE("manager_icon_type_mobile.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_NORMAL("manager_icon_type_mobile_normal.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_OVER("manager_icon_type_mobile_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_MOBILE_SELECT("manager_icon_type_mobile_select.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_NORMAL("manager_icon_type_rt_normal.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_OVER("manager_icon_type_rt_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_RT_SELECT("manager_icon_type_rt_select.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL("manager_icon_type_tool.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_NORMAL("manager_icon_type_tool_normal.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_OVER("manager_icon_type_tool_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TOOL_SELECT("manager_icon_type_tool_select.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TV("manager_icon_type_tv.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_NORMAL("manager_icon_type_tv_normal.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_OVER("manager_icon_type_tv_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_TV_SELECT("manager_icon_type_tv_select.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE("manager_icon_type_wearable.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_NORMAL("manager_icon_type_wearable_normal.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_OVER("manager_icon_type_wearable_over.png"),
		WIZARD_IMAGE_MANAGER_ICON_TYPE_WEARABLE_SELECT("manager_icon_type_wearable_select.png"),
		WIZARD_IMAGE_MANAGER_INFO_TITLE_BACKGROUND("manager_info_title_background.png"),
		WIZARD_IMAGE_MANAGER_RADIO_NORMAL("manager_radio_normal.png"),
		WIZARD_IMAGE_MANAGER_RADIO_SEL("manager_radio_sel.png"),
		WIZARD_IMAGE_MANAGER_TITLE_BACKGROUND("manager_title_background.png"),
		WIZARD_IMAGE_QEUSTION_ICON("question_icon.png"),
		WIZARD_IMAGE_WARNING_ICON("warning_icon.png");

		/**
		 * Name of the file under IMAGE_PATH, including the .png extension.
		 */
		private final String fileName;

		UIImage(String fileName) {
			this.fileName = fileName;
		}
	}

	/** Frames are the files prefix + 0 ... prefix + (frames - 1), each ending in ".png". */
	public enum UIAnimatingImage {
		/**
		 * Eight frames, loaded as loading_new_0.png through loading_new_7.png.
		 */
		IMAGE_ANIMATION_LOADING_NEW("loading_new_", 8);

		/**
		 * Frame files are this prefix followed by the frame index and ".png".
		 */
		private final String prefix;
		/**
		 * Number of frames getAnimatingImages loads, starting from index 0.
		 */
		private final int frames;

		UIAnimatingImage(String prefix, int frames) {
			this.prefix = prefix;
			this.frames = frames;
		}
	}

	/** Plain fonts, sized in pixels. */
	public enum UIFont {
		/**
		 * 13 px with SWT.NORMAL gives the same cache key "13/0" as FONT_SIZE_13PX with a regular
		 * style, so both return the same Font.
		 */
		FONT_SIZE_MIDDLE(13),
		FONT_SIZE_SMALL(11);

		/**
		 * Pixel size, turned into points by loadFont.
		 */
		private final int px;

		UIFont(int px) {
			this.px = px;
		}
	}

	/**
	 * Sizes for the getFontBySize overloads, which let the caller add a style; FONT_SIZE_11PX and
	 * FONT_SIZE_13PX overlap UIFont's two sizes.
	 */
	public enum UIFontSize {
		FONT_SIZE_11PX(11),
		FONT_SIZE_12PX(12),
		FONT_SIZE_13PX(13),
		FONT_SIZE_15PX(15),
		FONT_SIZE_20PX(20),
		FONT_SIZE_30PX(30),
		FONT_SIZE_36PX(36);

		private final int px;

		UIFontSize(int px) {
			this.px = px;
		}
	}

	/** Weight of the font; SWT has no medium weight, so MEDIUM is drawn as regular. */
	public enum FontType {
		/**
		 * REGULAR and MEDIUM carry the same style bits, so for equal size and swtStyle they
		 * produce the same key and the same Font.
		 */
		WIZARD_FONT_TYPE_REGULAR(SWT.NORMAL),
		WIZARD_FONT_TYPE_MEDIUM(SWT.NORMAL),
		WIZARD_FONT_TYPE_BOLD(SWT.BOLD);

		/**
		 * SWT style bits ORed into the caller's swtStyle by getFontBySize.
		 */
		private final int style;

		FontType(int style) {
			this.style = style;
		}
	}

	/**
	 * Each caller reads the four numbers in its own way: as a position and size, as margins and
	 * spacings, or as column widths.
	 */
	public enum UISize {
		// main window: 900x640 with a 140 px title area and the tab pages below it
		WIZARD_SIZE_MANAGER_BASIC(0, 0, 900, 640),
		/**
		 * Read as position and size: the 140 px title strip across the full 900 px width.
		 */
		WIZARD_SIZE_MANAGER_TITLE_BASIC(0, 0, 900, 140),
		WIZARD_SIZE_MANAGER_TITLE_TEXT(30, 14, 200, 27),
		WIZARD_SIZE_MANAGER_TITLE_SUB_TEXT(30, 40, 420, 48),
		WIZARD_SIZE_MANAGER_TITLE_WARN_IMG(440, 80, 16, 16),
		WIZARD_SIZE_MANAGER_TITLE_WARN_TEXT(460, 80, 420, 16),
		WIZARD_SIZE_MANAGER_TITLE_PROGRESS_BAR(460, 46, 250, 18),
		WIZARD_SIZE_MANAGER_TITLE_NETWORK_INFO(600, 66, 278, 20),
		/**
		 * Help, setting and info buttons sit 34 px apart at 786, 820 and 854; the last ends at 854
		 * + 24 = 878, 22 px from the right edge.
		 */
		WIZARD_SIZE_MANAGER_TITLE_HELP_BUTTON(786, 12, 24, 24),
		WIZARD_SIZE_MANAGER_TITLE_SETTING_BUTTON(820, 12, 24, 24),
		WIZARD_SIZE_MANAGER_TITLE_INFO_BUTTON(854, 12, 24, 24),
		/**
		 * The three tab buttons are 150 px wide at x 0, 150 and 300, and run from y 105 to 105 +
		 * 34 = 139, where the splitter line starts.
		 */
		WIZARD_SIZE_MANAGER_TITLE_MAIN_BUTTON(0, 105, 150, 34),
		WIZARD_SIZE_MANAGER_TITLE_EXT_BUTTON(150, 105, 150, 34),
		WIZARD_SIZE_MANAGER_TITLE_PROGRESS_BUTTON(300, 105, 150, 34),
		/**
		 * One pixel high at y 139, the last row of the 140 px title area.
		 */
		WIZARD_SIZE_MANAGER_SPLITER(0, 139, 900, 1),
		/**
		 * Starts at y 140 under the splitter and ends at 140 + 460 = 600 within the 640 px window.
		 */
		WIZARD_SIZE_MANAGER_TAB_VIEW(0, 140, 900, 460),
		// Main SDK and Extension SDK tabs
		WIZARD_SIZE_MANAGER_TAB_VIEW_TOP(0, 0, 900, 50),
		WIZARD_SIZE_MANAGER_MARGIN_DEVICE_FILTER(20, 15, 5, 0),
		/**
		 * The 860 px width matches WIZARD_SINGLE_SIZE_TREE_VIEW_WIDTH.
		 */
		WIZARD_SIZE_MANAGER_TAB_VIEW_MAIN(0, 0, 860, 280),
		WIZARD_SIZE_MANAGER_MARGIN_TAB_VIEW_MAIN(0, 0, 20, 0),
		WIZARD_SIZE_MANAGER_TAB_VIEW_BOTTOM(0, 0, 860, 110),
		WIZARD_SIZE_MANAGER_MARGIN_TAB_VIEW_BOTTOM(10, 0, 20, 0),
		// Progress tab
		WIZARD_SIZE_MANAGER_PROGRESS_TOP(0, 0, 900, 50),
		/**
		 * A margin entry: the four numbers are spacings, not a position and size.
		 */
		WIZARD_SIZE_MANAGER_PROGRESS_MARGIN_TOP(0, 0, 20, 0),
		WIZARD_SIZE_MANAGER_PROGRESS_TOP_TIME(0, 15, 200, 20),
		WIZARD_SIZE_MANAGER_PROGRESS_TOP_PROGRESS_STRING(5, 0, 0, 0),
		/**
		 * Height 400 below the 50 px progress top fills the 900 x 450 area under the title strip.
		 */
		WIZARD_SIZE_MANAGER_PROGRESS_MAIN(0, 0, 900, 400),
		WIZARD_SIZE_MANAGER_PROGRESS_MARGIN_MAIN(0, 20, 20, 20),
		WIZARD_SIZE_MANAGER_PROGRESS_MAIN_COLUMN_NAME(0, 0, 400, 30),
		WIZARD_SIZE_MANAGER_PROGRESS_MAIN_COLUMN_MARGIN_NAME(20, 8, 8, 0),
		// information dialog
		WIZARD_INFO_DAILOG_TOP_SIZE(0, 0, 500, 100),
		WIZARD_INFO_DAILOG_TOP_MARGIN(20, 0, 0, 0),
		WIZARD_INFO_DAILOG_TITLE(0, 0, 300, 22),
		WIZARD_INFO_DAILOG_SUB_TITLE(0, 0, 400, 40),
		WIZARD_INFO_DAILOG_MID_SIZE(0, 0, 500, 260),
		WIZARD_INFO_DAILOG_MID_MARGIN(20, 20, 20, 20),
		WIZARD_INFO_DAILOG_MID_GRID_MARGIN(0, 0, 10, 8),
		WIZARD_INFO_DAILOG_CONTENT(130, 0, 300, 0),
		WIZARD_INFO_DAILOG_BOTTOM_SIZE(0, 0, 500, 50),
		WIZARD_INFO_DAILOG_BOTTOM_MARGIN(0, 0, 20, 0),
		WIZARD_INFO_DAILOG_BUTTON(0, 0, 80, 28),
		// proxy dialog
		WIZARD_PROXY_DIALOG_CONTENT_AREA(0, 0, 480, 230),
		WIZARD_PROXY_DIALOG_BOTTOM_AREA(0, 230, 480, 50),
		WIZARD_PROXY_BUTTON_SIZE(100, 0, 80, 28),
		/**
		 * A height of 0 here leaves the height to the caller's layout.
		 */
		WIZARD_CONF_NETWORK_AREA(0, 0, 440, 0),
		WIZARD_CONF_NETWORK_AREA_MARGIN(20, 20, 20, 20),
		WIZARD_CONF_NETWORK_AREA_GRID(0, 0, 0, 10),
		WIZARD_CONF_NETWORK_GROUP_MARGIN(15, 15, 15, 15),
		WIZARD_CONF_NETWORK_RADIO(0, 8, 400, 24),
		WIZARD_CONF_NETWORK_MANUAL_INPUT(25, 0, 8, 30),
		WIZARD_CONF_NETWORK_MANUAL_INPUT_WIDTH(200, 0, 60, 0),
		WIZARD_CONF_NETWORK_MANUAL_INPUT_INNER_MARGIN(5, 4, 0, 0),
		// install options of the configuration dialog
		WIZARD_CONF_INSTALL_OPTION_AREA(0, 20, 560, 0),
		WIZARD_CONF_INSTALL_OPTION_AREA_MARGIN(20, 20, 20, 0),
		WIZARD_CONF_INSTALL_OPTION_MAINSDK_LABEL(0, 0, 0, 25),
		WIZARD_CONF_INSTALL_OPTION_RADIO(0, 20, 400, 0),
		WIZARD_CONF_INSTALL_OPTION_RADIO_BUTTON(7, 0, 0, 0),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_LABEL(5, 10, 10, 5),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_ERROR_LABEL(0, 0, 0, 20),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_COMBO(0, 0, 380, 26),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_BROWSE(5, 0, 0, 0),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_APPLY(0, 0, 70, 28),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE(0, 5, 0, 0),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INPUT(0, 0, 380, 30),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INPUT_INNER_MARGIN(0, 4, 5, 0),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_BROWSE(0, 0, 70, 28),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INFO(120, 0, 390, 60),
		WIZARD_CONF_INSTALL_OPTION_PKGSERVER_SDKIMAGE_INFO_MARGIN(10, 8, 0, 8),
		WIZARD_CONF_INSTALL_OPTION_DIST_GRID(5, 0, 10, 35),
		WIZARD_CONF_INSTALL_OPTION_DIST_COMBO(0, 0, 200, 0),
		WIZARD_CONF_INSTALL_OPTION_DIST_CHECKBOX(7, 0, 0, 24),
		WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT(0, 0, 0, 150),
		WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT_CHECKBOX(0, 10, 0, 40),
		/**
		 * Read as three column widths, 200, 160 and 180, adding up to 540.
		 */
		WIZARD_CONF_INSTALL_OPTION_DIST_SNAPSHOT_COLUMN(200, 160, 180, 0),
		WIZARD_CONF_INSTALL_OPTION_EXT_ARROW_BUTTON(0, 0, 200, 24),
		WIZARD_CONF_INSTALL_OPTION_EXT_GRID(0, 0, 0, 10),
		WIZARD_CONF_INSTALL_OPTION_EXT_IMG_BUTTON(5, 0, 24, 24),
		WIZARD_CONF_INSTALL_OPTION_EXT_TABLE(0, 0, 560, 140),
		/**
		 * Three column widths of the extension table, 80 + 160 + 300 = 540, inside its 560 px
		 * width.
		 */
		WIZARD_CONF_INSTALL_OPTION_EXT_TABLE_COLUMN(80, 160, 300, 0),
		WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX(0, 10, 0, 120),
		WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX_MARGIN(0, 0, 10, 10),
		WIZARD_CONF_INSTALL_OPTION_EXT_INFO_BOX_TEXT(0, 0, 400, 0),
		WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG(0, 0, 500, 220),
		WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_CONTENT_MARGIN(0, 0, 20, 10),
		WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_NAME(90, 0, 340, 30),
		WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_REPOSITORY(90, 24, 300, 30),
		WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_TEXT_MARGIN(5, 4, 0, 0),
		WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_BOTTOM_MARGIN(300, 10, 20, 0),
		WIZARD_CONF_INSTALL_OPTION_EXT_ADD_DIALOG_BOTTOM_BUTTON(0, 0, 80, 28),
		// Uninstaller message box
		WIZARD_SIZE_MESSAGEBOX_DIALOG(0, 0, 420, 210),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT(20, 20, 380, 90),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT_TEXT(0, 0, 320, 0),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_LINE(0, 125, 420, 1),
		/**
		 * OK spans x 220 to 310 and Cancel 315 to 405, 5 px apart and 15 px from the right edge;
		 * both end at y 136 + 28 = 164.
		 */
		WIZARD_SIZE_MESSAGEBOX_DIALOG_OK_BUTTON(220, 136, 90, 28),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_CANCEL_BUTTON(315, 136, 90, 28),
		// Uninstaller ready page
		WIZARD_SIZE_INSTALL_IC_SDK(40, 40, 120, 120),
		WIZARD_SIZE_INSTALL_IC_STROKE(0, 0, 4, 4),
		/**
		 * The location block covers y 30 to 90; the component block starts below it at y 110.
		 */
		WIZARD_SIZE_UNINSTALLATION_LOCATION(200, 30, 400, 60),
		/**
		 * Label 110, spacer 10 and value 280 add up to 400, the width of the location block.
		 */
		WIZARD_SIZE_UNINSTALLATION_LOCATION_LABEL(0, 0, 110, 24),
		WIZARD_SIZE_UNINSTALLATION_LOCATION_EMPTY_SPACE(0, 0, 10, 24),
		WIZARD_SIZE_UNINSTALLATION_LOCATION_VALUE(0, 0, 280, 24),
		WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT(200, 110, 400, 180),
		WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_MARGIN(0, 0, 0, 10),
		WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_CHECKBOX(7, 0, 120, 24),
		WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_DESC(0, 0, 360, 0),
		WIZARD_SIZE_UNINSTALLATION_SELECT_COMPONENT_DESC_MARGIN(24, 2, 0, 8);

		/**
		 * Kept private; callers see these four only through the Rectangle copy made by getRect.
		 */
		private final int x;
		private final int y;
		private final int width;
		private final int height;

		UISize(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}

	/** Widths of the component tree and its fixed columns; the name column takes the rest. */
	public enum UISingleSize {
		/**
		 * The fixed columns and the scrollbar take 70 + 70 + 110 + 90 + 17 = 357 of these 860 px.
		 */
		WIZARD_SINGLE_SIZE_TREE_VIEW_WIDTH(860),
		WIZARD_SINGLE_SIZE_TREE_SCROLLBAR_WIDTH(17),
		WIZARD_SINGLE_SIZE_TREE_COLUMN_LICENSE_WIDTH(70),
		WIZARD_SINGLE_SIZE_TREE_COLUMN_UPDATABLE_WIDTH(70),
		WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_STATUS_WIDTH(110),
		WIZARD_SINGLE_SIZE_TREE_COLUMN_ACTION_BUTTON_WIDTH(90);

		/**
		 * Returned as is by getSingleSize, without scaling.
		 */
		private final int size;

		UISingleSize(int size) {
			this.size = size;
		}
	}

	public enum UITerms {
		/**
		 * The only term; getStringFromResource returns it unchanged.
		 */
		MANAGER_TITLE("Package Manager");

		private final String text;

		UITerms(String text) {
			this.text = text;
		}
	}

	/**
	 * Private, so getInstance is the only way to reach the caches.
	 */
	private WizardUIResourceHandler() {
	}

	/**
	 * Synchronized so two threads calling it first at the same time still end up with one instance
	 * and one set of caches.
	 */
	public static synchronized WizardUIResourceHandler getInstance() {
		if (instance == null) {
			instance = new WizardUIResourceHandler();
		}
		return instance;
	}

	/**
	 * Decoded on the first call for its file; later calls return the same Image.
	 */
	public Image getImage(UIIcon icon) {
		return loadImage(icon.fileName);
	}

	/**
	 * Same path as the UIIcon overload, through the shared cache keyed by file name.
	 */
	public Image getImage(UIImage image) {
		return loadImage(image.fileName);
	}

	/**
	 * Returns the frames of the animation in order. The list is new on every call, the frames
	 * are shared.
	 */
	public ArrayList<Image> getAnimatingImages(UIAnimatingImage animation) {
		// A fresh list each time, so callers may reorder or trim it without touching the cache.
		ArrayList<Image> frames = new ArrayList<Image>();
		for (int i = 0; i < animation.frames; i++) {
			// Frame 3, for example, loads "loading_new_" + 3 + ".png", that is loading_new_3.png.
			frames.add(loadImage(animation.prefix + i + ".png"));
		}
		return frames;
	}

	/**
	 * A missing entry is created and stored, so each constant maps to one Color from then on.
	 */
	public Color getColor(UIColor uiColor) {
		Color color = colors.get(uiColor);
		if (color == null) {
			// Display.getDefault returns the default display, creating it when none exists yet, so
			// colors and fonts all belong to that one display.
			color = new Color(Display.getDefault(), uiColor.rgb);
			colors.put(uiColor, color);
		}
		return color;
	}

	/** Background of the tab pages and of the configuration views. */
	public Color getBackGroundColor() {
		// WHITE_F8 is the gray F8F8F8, the same Color returned by getColor for that constant.
		return getColor(UIColor.WIZARD_COLOR_WHITE_F8);
	}

	/**
	 * Always SWT.NORMAL, so UIFont can't give bold or italic.
	 */
	public Font getFont(UIFont font) {
		return loadFont(font.px, SWT.NORMAL);
	}

	/**
	 * @param italic adds SWT.ITALIC to swtStyle
	 */
	public Font getFontBySize(UIFontSize fontSize, boolean italic, int swtStyle) {
		// With italic true and swtStyle SWT.BOLD the style is 1 | 2 = 3, so a 12 px request uses
		// key "12/3".
		return loadFont(fontSize.px, italic ? swtStyle | SWT.ITALIC : swtStyle);
	}

	public Font getFontBySize(UIFontSize fontSize, FontType fontType, int swtStyle) {
		// Bold adds SWT.BOLD to swtStyle; regular and medium add nothing, so the caller's own bits
		// are used unchanged.
		return loadFont(fontSize.px, swtStyle | fontType.style);
	}

	/** Returns a new Rectangle, so callers may change it. */
	public Rectangle getRect(UISize size) {
		// Copied from the enum fields on every call, so changing the result leaves the constants
		// and other callers untouched.
		return new Rectangle(size.x, size.y, size.width, size.height);
	}

	public int getSingleSize(UISingleSize size) {
		// Plain pixel value from the enum, with no DPI conversion, unlike fonts.
		return size.size;
	}

	public String getStringFromResource(UITerms term) {
		return term.text;
	}

	/**
	 * Fills parent with the round SDK graph of the Uninstaller: the stroke image of width x height,
	 * a white disc of centerSize inside it and the SDK image in the middle.
	 *
	 * @param style SWT style of the graph
	 * @param type graph type; the Uninstaller passes CircularGroupAnimationGraph.TYPE_CUSTOM
	 */
	public void handleInstallingForWizardProgress(Composite parent, int style, int width, int height,
			int centerSize, int type) {
		// The graph's bounds start at 0,0 in parent; style, type and centerSize are passed through
		// as given.
		CircularGroupAnimationGraph graph = new CircularGroupAnimationGraph(parent, style, type,
				new Rectangle(0, 0, width, height), centerSize);
		// The stroke and the SDK image come from the shared cache, so the graph must not dispose
		// them.
		graph.setBackgroundImage(getImage(UIImage.WIZARD_IMAGE_INSTALL_IC_STROKE));
		graph.setCenterImage(getImage(UIImage.WIZARD_IMAGE_INSTALL_IC_SDK));
	}

	private Image loadImage(String fileName) {
		// A hit returns the cached Image and skips the classpath read.
		Image image = images.get(fileName);
		if (image == null) {
			// The path is absolute from the classpath root, e.g. /res/images/fail.png;
			// try-with-resources closes the stream once the image is built.
			try (InputStream in = WizardUIResourceHandler.class.getResourceAsStream(IMAGE_PATH + fileName)) {
				image = new Image(Display.getDefault(), in);
			} catch (IOException e) {
				// The SWT Image constructor declares no IOException, so this is reached only when
				// closing the stream fails; wrapping it keeps loadImage free of checked
				// exceptions.
				throw new UncheckedIOException(e);
			}
			// Stored only after decoding succeeded, so a load that threw is tried again on the
			// next request.
			images.put(fileName, image);
		}
		return image;
	}

	/**
	 * Sizes are given in pixels, SWT fonts in points: 13 px is 10 pt on a 96 dpi screen.
	 */
	private Font loadFont(int px, int style) {
		// Includes the style so that bold and plain fonts of one size stay separate entries.
		String key = px + "/" + style;
		Font font = fonts.get(key);
		if (font == null) {
			Display display = Display.getDefault();
			// The family comes from the first FontData of the system font, so only size and style
			// vary between cached fonts.
			String name = display.getSystemFont().getFontData()[0].getName();
			// Points are px * 72 / DPI rounded: 11 px at 96 dpi is 8.25, giving 8, and 13 px at
			// 120 dpi is 7.8, also giving 8.
			font = new Font(display, name, Math.round(px * 72f / display.getDPI().y), style);
			// Cached under the pixel key, not the point size, so the conversion runs once per px
			// and style.
			fonts.put(key, font);
		}
		return font;
	}
}
