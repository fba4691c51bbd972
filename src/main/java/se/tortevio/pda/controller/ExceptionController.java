/*
 * Turns exceptions thrown by request handlers in subclasses into an HTTP 500 response whose model
 * holds a two-column SmartTable describing the failure. Spring picks the most specific matching
 * handler, so LinkError and the listed fingerprint and ESL exceptions go to their own methods, and
 * everything else reaches the generic Exception handler. Every handler first adds the default
 * model attributes and web client information. Each then builds its table under the "table" key
 * and lets setErrorView choose between the full error page and the table-only fragment.
 */
package se.tortevio.pda.controller;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.util.ClassUtils;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.globalenum.ResultCode;
import se.tortevio.pda.exception.AmbiguousItemSearchException;
import se.tortevio.pda.exception.EslInRoamingException;
import se.tortevio.pda.exception.EslNotFoundException;
import se.tortevio.pda.exception.InvalidPresentationPropertyException;
import se.tortevio.pda.exception.InvalidPrintSettingsException;
import se.tortevio.pda.exception.ItemNotFoundException;
import se.tortevio.pda.exception.NoPositionException;
import se.tortevio.pda.util.AccessInterceptor;
import se.tortevio.pda.util.GeneralStatus;
import se.tortevio.pda.util.SmartCell;
import se.tortevio.pda.util.SmartTable;

/**
 * Base controller that renders exceptions as an error table
 */
public abstract class ExceptionController extends AbstractController {
	private static final Logger log = LogManager.getLogger(ExceptionController.class);

	/**
	 * @param ex The exception that is thrown
	 * @param request The servlet request
	 * @return the error view with a table describing the exception and its causes
	 * @throws RemoteException If building the default model attributes fails
	 */
	@ExceptionHandler(Exception.class)
	@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
	public ModelAndView handleException(Exception ex, HttpServletRequest request) throws RemoteException {
		// The stack trace goes to standard error and the exception is also logged at warn level
		// with its trace, so it appears in both places.
		ex.printStackTrace();
		log.warn("Unhandled Exception", ex);
		ModelAndView mv = new ModelAndView();
		// The same default attributes that FingerprintController.handleRequest adds are put on the
		// model, so the error view gets the locale-dependent data a normal page would get.
		addDefaultModelAttributes(mv, request.getLocale());
		AccessInterceptor.addWebClientInformation(request, mv);

		SmartTable table = new SmartTable();

		// The title cell spans 2 columns and every later row has either two 1-column cells or one
		// 2-column cell, which keeps the table two columns wide.
		table.addRow(new SmartCell(getMessage("error.tableTitle", request.getLocale()), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
		// Only the short class name is shown, without the package: java.lang.IllegalStateException
		// becomes "IllegalStateException", and a nested class appears as "Outer.Inner".
		table.addRow(new SmartCell(getMessage("error.exception", request.getLocale()), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					 new SmartCell(ClassUtils.getShortName(ex.getClass()), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE));
		// Walks the cause chain outermost first and adds one "caused by" row per cause until
		// getCause returns null. For example, a wrapper around an IOException that wraps a
		// SocketException gives three name rows: the wrapper, then IOException, then
		// SocketException.
		Throwable cause = ex.getCause();
		while(cause != null){
			table.addRow(new SmartCell(getMessage("error.causedBy", request.getLocale()), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
						 new SmartCell(ClassUtils.getShortName(cause.getClass()), 1, SmartCell.Align.CENTER, SmartCell.Style.VALUE));
			cause = cause.getCause();
		}
		// No messages or stack traces are put in the table, only class names, so this closing row
		// refers the user to the logs for details.
		table.addRow(new SmartCell(getMessage("error.visitLogs", request.getLocale()), 2, SmartCell.Align.CENTER, SmartCell.Style.VALUE));
		// This is the same model key that the scan handler in FingerprintController fills before
		// returning the "common/SmartTable" view.
		mv.addObject("table", table);
		setErrorView(request, mv);
		return mv;
	}


	/**
	 * Shows a localized reason taken from the LinkError's result code instead of class names.
	 * Unlike handleException, it neither logs the error nor lists causes. The message key is
	 * "error.LinkError." followed by the code's toString, so a code printing as X needs an
	 * "error.LinkError.X" entry. The suffix from GeneralStatus.FAILED.convertToCss() is appended
	 * to the message text.
	 */
	@ExceptionHandler(LinkError.class)
	@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
	public ModelAndView handleLinkError(LinkError ex, HttpServletRequest request) throws RemoteException {
		ResultCode linkResult = ex.getErrorCause();
		ModelAndView mv = new ModelAndView();
		addDefaultModelAttributes(mv, request.getLocale());
		AccessInterceptor.addWebClientInformation(request, mv);

		SmartTable table = new SmartTable();
		table.addRow(new SmartCell(getMessage("error.tableTitle", request.getLocale()), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
		table.addRow(new SmartCell(getMessage("error.reason", request.getLocale()), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					 new SmartCell(getMessage("error.LinkError." + linkResult.toString(), request.getLocale()) + GeneralStatus.FAILED.convertToCss(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		mv.addObject("table", table);
		setErrorView(request, mv);
		return mv;
	}

	// For an ajax call only the error table is sent instead of the whole error page.
	private void setErrorView(HttpServletRequest request, ModelAndView mv){
		// Only the presence of the "ajax" parameter counts, not its value: "?ajax=" and
		// "?ajax=false" both select the table-only view.
		if(request.getParameter("ajax") == null) {
			mv.setViewName("Error");
		}
		else {
			mv.setViewName("common/SmartTable");
		}
	}

	/**
	 * The reason message key is "error." plus the exception's short class name.
	 * EslNotFoundException, for example, is looked up as "error.EslNotFoundException", so any type
	 * added to this list needs a matching key. The exception's own message text is never shown to
	 * the user.
	 */
	@ExceptionHandler({AmbiguousItemSearchException.class,
        InvalidPresentationPropertyException.class,
        InvalidBarcodeException.class,
        EslNotFoundException.class,
        EslInRoamingException.class,
        ItemNotFoundException.class,
        InvalidPrintSettingsException.class,
        NoPositionException.class
	})
	@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
	public ModelAndView translateException(Exception ex, HttpServletRequest request) throws RemoteException {
		ModelAndView mv = new ModelAndView();

		addDefaultModelAttributes(mv, request.getLocale());
		AccessInterceptor.addWebClientInformation(request, mv);

		SmartTable table = new SmartTable();

		table.addRow(new SmartCell(getMessage("error.tableTitle", request.getLocale()), 2, SmartCell.Align.LEFT, SmartCell.Style.TOPIC));
		table.addRow(new SmartCell(getMessage("error.reason", request.getLocale()), 1, SmartCell.Align.LEFT, SmartCell.Style.KEY),
					 new SmartCell(getMessage("error." + ClassUtils.getShortName(ex.getClass()), request.getLocale()) + GeneralStatus.FAILED.convertToCss(), 1, SmartCell.Align.RIGHT, SmartCell.Style.VALUE));
		mv.addObject("table", table);
		setErrorView(request, mv);
		return mv;
	}
}
