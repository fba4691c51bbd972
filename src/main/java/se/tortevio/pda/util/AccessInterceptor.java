/*
 * Spring MVC interceptor that checks each request against the server's login setting and enriches
 * every rendered view. Before the handler runs, preHandle compares the current login-needed
 * setting with the value cached in the session by the previous request, then overwrites that
 * cached value. It redirects to logout when the server now needs login but the session was last
 * seen without it. After the handler runs, postHandle adds client-type flags and the session
 * timeout to the model for the view.
 */
package se.tortevio.pda.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.pda.PDAConfigurationService;

public class AccessInterceptor extends HandlerInterceptorAdapter {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // If server is configured to have login functionality...
        Boolean serverIsLoginNeeded = PricerApplicationContextHolder.getBean(PDAConfigurationService.class).getPDAConfig().getConfigSystem().isLoginNeeded();
        // ... and client has logged in ...
        Boolean clientIsLoginNeeded = (Boolean)request.getSession().getAttribute("isLoginNeeded");
        // ... and the servers has been configured without login functionality...
        request.getSession().setAttribute("isLoginNeeded", serverIsLoginNeeded);
        // The session attribute was read before the overwrite, so it holds the setting from this
        // session's previous request. True with cached false redirects, while a null on a
        // session's first request lets it pass.
        if (serverIsLoginNeeded && clientIsLoginNeeded != null && !clientIsLoginNeeded) {
            // ... client must logout before he can continue
            String contextPath = request.getContextPath();
            response.sendRedirect(contextPath + "/logout");
            // Returning false stops the chain, so the controller is not invoked after the
            // redirect.
            return false;
        }
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {
        addWebClientInformation(request, modelAndView);
    }

	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) throws Exception {
	}

	/**
	 * Public and static so it can be called outside the interceptor. It does nothing when there is
	 * no ModelAndView, so handlers that render no view get no flags.
	 */
	public static void addWebClientInformation(HttpServletRequest request, ModelAndView modelAndView) {
		if (modelAndView != null) {
			String userAgent = request.getHeader("user-agent");
			boolean isSmartphoneClient = false;
			boolean isAndroidClient = false;
			boolean isIOSClient = false;
			boolean isDesktopClient = false;
			// Read from the configuration on every call, so a changed timeout reaches the next
			// rendered view.
			int timeoutDuration = PricerApplicationContextHolder.getBean(PDAConfigurationService.class).getPDAConfig().getConfigSystem().getTimeoutDuration();
			if (userAgent != null) {
				// The user agent must equal the whole string, so any longer agent string leaves
				// all client flags false.
				if (userAgent.equals("pda-android-client")) {
					isSmartphoneClient = true;
					isAndroidClient = true;
				}
				if (userAgent.equals("pda-ios-client")) {
					isSmartphoneClient = true;
					isIOSClient = true;
				}
			}
			// The /simple context path overrides the user agent. An Android agent on /simple ends
			// with isDesktopClient true and the other three flags false.
			if (request.getContextPath().equals("/simple")) {
				isDesktopClient = true;
				isSmartphoneClient = false;
				isAndroidClient = false;
				isIOSClient = false;
			}
			modelAndView.addObject("isSmartphoneClient", isSmartphoneClient);
			modelAndView.addObject("isAndroidClient", isAndroidClient);
			modelAndView.addObject("isIOSClient", isIOSClient);
			modelAndView.addObject("isDesktopClient", isDesktopClient);
			modelAndView.addObject("timeoutDuration", timeoutDuration);
		}
	}
}
