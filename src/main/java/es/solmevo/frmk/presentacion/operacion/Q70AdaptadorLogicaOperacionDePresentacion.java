/*
 * Contract through which the presentation-operation logic drives a request. The logic calls these
 * Struts request steps itself, in the order it chooses, instead of the Struts processor running
 * them. Each step follows the matching Struts step, and getServlet gives the logic the owning
 * action servlet.
 */
package es.solmevo.frmk.presentacion.operacion;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.InvalidCancelException;
import org.apache.struts.config.ForwardConfig;

/**
 * <p>Pasos de Struts que la l&oacute;gica de la operaci&oacute;n de presentaci&oacute;n
 * (Q70LogicaOperacionDePresentacion) invoca en cada petici&oacute;n.</p>
 * <p>Cada m&eacute;todo tiene el mismo significado que el paso hom&oacute;nimo del
 * RequestProcessor de Struts.</p>
 */
public interface Q70AdaptadorLogicaOperacionDePresentacion {

    /**
     * May return a wrapped request for multipart uploads, so later steps must use the returned
     * request.
     */
    HttpServletRequest processMultipart(HttpServletRequest request);

    /**
     * Under the Struts contract, a null path means an error response has already been sent and the
     * caller must stop.
     */
    String processPath(HttpServletRequest request, HttpServletResponse response)
            throws IOException;

    void processLocale(HttpServletRequest request, HttpServletResponse response);

    void processContent(HttpServletRequest request, HttpServletResponse response);

    void processNoCache(HttpServletRequest request, HttpServletResponse response);

    /**
     * Struts returns true by default. False tells the caller to stop because the response has
     * already been handled.
     */
    boolean processPreprocess(HttpServletRequest request, HttpServletResponse response);

    /**
     * A null mapping, or false from processRoles, likewise means the response has already been
     * completed.
     */
    ActionMapping processMapping(HttpServletRequest request, HttpServletResponse response,
            String path) throws IOException;

    boolean processRoles(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException, ServletException;

    ActionForm processActionForm(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping);

    void processPopulate(HttpServletRequest request, HttpServletResponse response,
            ActionForm form, ActionMapping mapping) throws ServletException;

    /**
     * False means validation failed and the request has already been forwarded to the mapping's
     * input.
     */
    boolean processValidate(HttpServletRequest request, HttpServletResponse response,
            ActionForm form, ActionMapping mapping) throws IOException, ServletException,
            InvalidCancelException;

    /**
     * For processForward and processInclude, false means the request went elsewhere and no action
     * may run.
     */
    boolean processForward(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException, ServletException;

    boolean processInclude(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException, ServletException;

    /**
     * May return null after reporting an error, and then processing must stop.
     */
    Action processActionCreate(HttpServletRequest request, HttpServletResponse response,
            ActionMapping mapping) throws IOException;

    ActionForward processActionPerform(HttpServletRequest request,
            HttpServletResponse response, Action action, ActionForm form,
            ActionMapping mapping) throws IOException, ServletException;

    void processForwardConfig(HttpServletRequest request, HttpServletResponse response,
            ForwardConfig forward) throws IOException, ServletException;

    ActionServlet getServlet();
}
