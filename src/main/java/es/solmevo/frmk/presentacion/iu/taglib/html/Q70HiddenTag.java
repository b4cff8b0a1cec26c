package es.solmevo.frmk.presentacion.iu.taglib.html;

import es.solmevo.frmk.infraestructura.traza.Q70TraceLevel;
import es.solmevo.frmk.infraestructura.traza.Q70Traza;

import javax.servlet.jsp.JspException;

import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * La clase
 * <code>Q70HiddenTag</code> implementa la etiqueta <code>input</code> con soporte a las facilidades de internacionalización proporcionadas por el framework y otras facilidades adiccionales sobre una etiqueta
 * html de tipo <code>hidden</code>.
 * 
 */

public class Q70HiddenTag extends Q70BaseFieldTag {

    /**
     * propiedad de clase para la gestión del elemento de traza
     */
    private static Q70Traza tr = Q70Traza.getSingleton();

    /**
     * Construct a new instance of this tag.
     */
    public Q70HiddenTag() {
        super();
        // The inherited field rendering uses this type to emit a hidden input.
        this.type = "hidden";
    }

    /**
     * propiedad para saber si se pinta o no el componente
     */
    protected boolean write = false;

    /**
     * Devuelve true si se pinta el componente.
     */
    public boolean getWrite() {
        return (this.write);
    }

    /**
     * Establece si se pinta el valor del componente.
     */
    public void setWrite(boolean write) {
        this.write = write;
    }

    /**
     * Registro del valor actual y generación del tag.
     * 
     * @exception JspException Si se produce un error cuando se procesa el tag.
     */
    public int doStartTag() throws JspException {
        if(tr.isTraceActive()){
        	tr.trace(COMPONENTE, Q70TraceLevel.DEBUG, new StringBuffer ("Generando tag de tipo ").append(this.getClass().toString()).toString());
        }
        // Evaluamos primero el patrón
        super.doStartTag();

        // Comprobamos si se ha relleno el local "write"
        if (!write) {
            // Unless write is set, only the hidden input rendered by the parent is produced.
            return (EVAL_BODY_BUFFERED);
        }

        String value = null;
        // Determinamos el valor de la propiedad actual...
        if (this.value != null) {
            // An explicit value takes precedence over the bean property. Both are HTML-filtered
            // before being written as visible text.
            value = ResponseUtils.filter(this.value);
        } else {
            Object obj = RequestUtils.lookup(pageContext, name, property, null);
            if (obj == null) {
                // A missing bean or property value is written as an empty string, not as "null".
                value = "";
            } else {
                value = ResponseUtils.filter(obj.toString());
            }
        }

        // escribimos el html resultante.
        ResponseUtils.write(pageContext, value);
        return (EVAL_BODY_BUFFERED);
    }

    /**
     * Limpieza y liberación de recursos antes de finalizada la ejecución del tag.
     */
    public void release() {
        super.release();
        // Restores the default, so a reused tag does not print the value again.
        this.write = false;
    }

}
