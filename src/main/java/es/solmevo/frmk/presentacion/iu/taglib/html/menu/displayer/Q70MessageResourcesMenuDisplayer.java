/*
 * Resolves the texts and links that menu displayers render. The getConfigMessage overloads look up
 * a key in the displayer's own i18n key list, and the getMessage overloads look it up in a list
 * the caller gives. Both pack up to four arguments into an array for one private lookup, which
 * formats in the language of the user's locale. setPageLocation fills a missing location from
 * page, forward or action and evaluates it into the menu's url. displayComponents must run first:
 * it sets the page context, key list and secure id that these lookups read, and subclasses supply
 * display.
 */
package es.solmevo.frmk.presentacion.iu.taglib.html.menu.displayer;

import es.solmevo.frmk.listeners.validadorremoto.Q70ValidadorRemotoListener;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.Q70ExpressionEvaluator;
import es.solmevo.frmk.presentacion.iu.taglib.html.menu.base.Q70MenuComponent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

public abstract class Q70MessageResourcesMenuDisplayer extends Q70AbstractMenuDisplayer {

	public String getConfigMessage(String key) throws JspException {
		return getMessage(super.getListaI18nKey(), key);
	}

	public String getConfigMessage(String key, Object arg) throws JspException {
		return getMessage(super.getListaI18nKey(), key, arg);
	}

	public String getConfigMessage(String key, Object arg1, Object arg2) throws JspException {
		return getMessage(super.getListaI18nKey(), key, arg1, arg2);
	}

	public String getConfigMessage(String key, Object arg1, Object arg2, Object arg3) throws JspException {
		return getMessage(super.getListaI18nKey(), key, arg1, arg2, arg3);
	}

	public String getConfigMessage(String key, Object arg1, Object arg2, Object arg3, Object arg4) throws JspException {
		return getMessage(super.getListaI18nKey(), key, arg1, arg2, arg3, arg4);
	}

	public String getMessage(List i18nKeyList, String key) throws JspException {
		// With no arguments, null is passed as the argument array rather than an empty array.
		return getI18nKeyMessage(i18nKeyList, key, null);
	}

	public String getMessage(List i18nKeyList, String key, Object arg1) throws JspException {
		Object[] args = new Object[]{arg1};
		return getI18nKeyMessage(i18nKeyList, key, args);
	}

	public String getMessage(List i18nKeyList, String key, Object arg1, Object arg2) throws JspException {
		Object[] args = new Object[]{arg1, arg2};
		return getI18nKeyMessage(i18nKeyList, key, args);
	}

	public String getMessage(List i18nKeyList, String key, Object arg1, Object arg2, Object arg3) throws JspException {
		Object[] args = new Object[]{arg1, arg2, arg3};
		return getI18nKeyMessage(i18nKeyList, key, args);
	}

	public String getMessage(List i18nKeyList, String key, Object arg1, Object arg2, Object arg3, Object arg4) throws JspException {
		Object[] args = new Object[]{arg1, arg2, arg3, arg4};
		return getI18nKeyMessage(i18nKeyList, key, args);
	}

	public String getMenuTarget(Q70MenuComponent menu) {
		String displayTarget = "_self";

		// The displayer's own target wins, then the menu's, else "_self"; for example, a null
		// displayer target and a menu target of "_blank" give "_blank".
		if (this.target != null)
			displayTarget = target;
		else if (menu.getTarget() != null)
			displayTarget = menu.getTarget();

		return displayTarget;
	}

	public String getMenuToolTip(Q70MenuComponent menu) throws JspException {
		String retorno = "";

		// Falls back to the title key when there is no tooltip; both keys are resolved through the
		// menu's key list, not the displayer's.
		if (menu.getToolTip() != null)
			retorno = getMessage(menu.getListaI18nKey(), menu.getToolTip());
		else
			retorno =getMessage(menu.getListaI18nKey(), menu.getTitle());

		return retorno;
	}

	public abstract void display(Q70MenuComponent menu, PageContext pageContext) throws JspException, IOException;

	/**
	 * Escapes, in place, the arguments of a script call, where each one goes inside single quotes.
	 */
	protected static void escapeArgs(String[] args) {
		// Rewrites the caller's array in place, so the caller sees the escaped values.
		for (int i = 0; i < args.length; i++) {
			args[i] = Q70ValidadorRemotoListener.escapeJavascript(args[i]);
		}
	}


	private String getI18nKeyMessage(List i18nKeyList, String key, Object[] args) throws JspException {
		// The locale is read from the current pageContext on every call, so pageContext must
		// already be set for this request.
		String language = RequestUtils.retrieveUserLocale(super.pageContext, super.getLocale()).getLanguage();
		return super.getI18nMessage(i18nKeyList, key, language, args);
	}

	protected void setPageLocation(Q70MenuComponent menu) throws MalformedURLException, JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		// An existing location is kept. Otherwise page takes precedence over forward, and forward
		// over action; if none is set, the location stays null and is still passed to the
		// evaluator.
		if (menu.getLocation() == null) {
			if (menu.getPage() != null) {
				// The context path is joined to the page, which is given a leading slash; for
				// example, "/app" and "menu.do" give "/app/menu.do".
				menu.setLocation(new StringBuffer().append(request.getContextPath()).append(getPage(menu.getPage())).toString());
			} else if (menu.getForward() != null) {
				menu.setLocation(RequestUtils.computeURL(pageContext, menu.getForward(), null, null, null, null, null, false));
			} else if (menu.getAction() != null) {
				menu.setLocation(RequestUtils.computeURL(pageContext, null, null, null, menu.getAction(), null, null, false));
			}
		}

		String url = menu.getLocation();
		// The url is set only when evaluation yields non-null; otherwise the menu keeps its
		// previous url.
		if ((url = new Q70ExpressionEvaluator(this, pageContext).evalString("url", url)) != null) {
			menu.setUrl(url);
		}
	}

	private String getPage(String page) {
		// "/x" is returned as is and "x" becomes "/x"; the caller only passes non-null pages.
		if (!page.startsWith("/"))
			return new StringBuffer().append("/").append(page).toString();
		else
			return page;
	}

	protected void displayComponents(Q70MenuComponent menu, PageContext pageContext) {
		// The page context is stored before anything else because the message lookups resolve the
		// locale from it.
		this.pageContext = pageContext;
		menu.setListaI18nKey(getListaI18nKey());
		setSecureId(menu.getSecureId());
	}

}
