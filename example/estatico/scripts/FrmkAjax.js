/*
 * Peticiones AJAX del framework (etiquetas q70validadorremoto y q70listasenlazadas en tecnologia
 * ajax). fncPeticionAjax envia los parametros al listener y trata su respuesta XML:
 *   <listenerResponse><listener>validadorRemoto</listener><elementos>
 *     <funcionRetorno>f</funcionRetorno><parametro1>..</parametro1><parametro2>..</parametro2>
 *   | <formulario>form</formulario><tag>campo</tag><datos>descripcion</datos>
 *   </elementos></listenerResponse>
 * Con funcionRetorno llama a esa funcion con los dos parametros; si no, pone los datos como valor
 * del campo del formulario.
 */
function fncPeticionAjax(url, parametros, metodo) {
  var peticion = new XMLHttpRequest();
  var esGet = metodo && metodo.toUpperCase() == "GET";
  peticion.open(esGet ? "GET" : "POST", esGet ? url + "?" + parametros : url, true);
  if (!esGet) {
    peticion.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
  }
  peticion.onreadystatechange = function () {
    if (peticion.readyState == 4 && peticion.status == 200 && peticion.responseXML) {
      fncTratarRespuestaAjax(peticion.responseXML);
    }
  };
  peticion.send(esGet ? null : parametros);
}

function fncTextoAjax(xml, nombre) {
  var nodos = xml.getElementsByTagName(nombre);
  return (nodos.length > 0 && nodos[0].firstChild) ? nodos[0].firstChild.nodeValue : "";
}

function fncTratarRespuestaAjax(xml) {
  var funcion = fncTextoAjax(xml, "funcionRetorno");
  if (funcion.length > 0) {
    window[funcion](fncTextoAjax(xml, "parametro1"), fncTextoAjax(xml, "parametro2"));
    return;
  }
  var formulario = document.forms[fncTextoAjax(xml, "formulario")];
  var campo = formulario ? formulario.elements[fncTextoAjax(xml, "tag")] : null;
  if (campo) {
    campo.value = fncTextoAjax(xml, "datos");
  }
}
