/*
 * Puente iframe del framework (etiquetas q70validadorremoto y q70listasenlazadas en tecnologia
 * iframe): new FrmkBridge(nombre) crea un iframe oculto de ese nombre; doRedirect(url) lo carga con
 * un GET y doSubmit(url) envia los parametros de la url por POST. La respuesta del listener es un
 * script que actua sobre la pagina (parent).
 */
function FrmkBridge(nombre) {
  this.nombre = nombre;
  var iframe = document.createElement("iframe");
  iframe.name = nombre;
  iframe.style.display = "none";
  document.body ? document.body.appendChild(iframe)
                : window.addEventListener("load", function () { document.body.appendChild(iframe); });
  this.iframe = iframe;
}

FrmkBridge.prototype.doRedirect = function (url) {
  this.iframe.src = url;
};

FrmkBridge.prototype.doSubmit = function (url) {
  var partes = url.split("?");
  var formulario = document.createElement("form");
  formulario.method = "POST";
  formulario.action = partes[0];
  formulario.target = this.nombre;
  formulario.style.display = "none";
  var parametros = (partes.length > 1) ? partes[1].split("&") : [];
  for (var i = 0; i < parametros.length; i++) {
    var par = parametros[i].split("=");
    var campo = document.createElement("input");
    campo.type = "hidden";
    campo.name = par[0];
    campo.value = decodeURIComponent((par[1] || "").replace(/\+/g, " "));
    formulario.appendChild(campo);
  }
  document.body.appendChild(formulario);
  formulario.submit();
  document.body.removeChild(formulario);
};
