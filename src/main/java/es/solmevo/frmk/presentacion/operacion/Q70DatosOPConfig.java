package es.solmevo.frmk.presentacion.operacion;

/**
 * <p>Datos de una operaci&oacute;n de presentaci&oacute;n que {@link Q70DatosOPPlugIn} guarda en
 * el ServletContext (clave <code>Q70DatosOPPlugIn.DATOSOP_KEY</code> + prefijo del
 * m&oacute;dulo): su funci&oacute;n de autorizaci&oacute;n (null si no requiere logon), su nombre
 * largo y su n&uacute;mero.</p>
 */
public class Q70DatosOPConfig {

    private String funcionAutorizacion = null;

    private String nombreLargo = null;

    private String numero = null;

    public String getFuncionAutorizacion() {
        return funcionAutorizacion;
    }

    public void setFuncionAutorizacion(String funcionAutorizacion) {
        this.funcionAutorizacion = funcionAutorizacion;
    }

    public String getNombreLargo() {
        return nombreLargo;
    }

    public void setNombreLargo(String nombreLargo) {
        this.nombreLargo = nombreLargo;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }
}
