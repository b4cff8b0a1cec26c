/*
 * Peticiones AJAX del framework (etiquetas q70validadorremoto y q70listasenlazadas en tecnologia
 * ajax). fncPeticionAjax envia los parametros al listener y trata su respuesta XML:
 *   <listenerResponse><listener>validadorRemoto</listener><elementos>
 *     <funcionRetorno>f</funcionRetorno><parametro1>..</parametro1><parametro2>..</parametro2>
 *   | <formulario>form</formulario><tag>campo</tag><datos>descripcion</datos>
 *   </elementos></listenerResponse>
 * Con funcionRetorno llama a esa funcion con los dos parametros; si no, pone los datos como valor
 * del campo del formulario. La respuesta de listasEnlazadas trae, tras formulario y tag (y
 * funcionRetorno, que se llama con el array de valores y el de etiquetas), un
 * <elemento><valor>..</valor><etiqueta>..</etiqueta></elemento> por opcion de la lista destino, que
 * rellena fncRellenarLista (FrmkScripts.js).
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
  var formulario = document.forms[fncTextoAjax(xml, "formulario")];
  var campo = formulario ? formulario.elements[fncTextoAjax(xml, "tag")] : null;
  if (fncTextoAjax(xml, "listener") == "listasEnlazadas") {
    var elementos = xml.getElementsByTagName("elemento");
    var valores = [], etiquetas = [];
    for (var i = 0; i < elementos.length; i++) {
      valores.push(fncTextoAjax(elementos[i], "valor"));
      etiquetas.push(fncTextoAjax(elementos[i], "etiqueta"));
    }
    funcion.length > 0 ? window[funcion](valores, etiquetas) : fncRellenarLista(campo, valores, etiquetas);
    return;
  }
  if (funcion.length > 0) {
    window[funcion](fncTextoAjax(xml, "parametro1"), fncTextoAjax(xml, "parametro2"));
    return;
  }
  if (campo) {
    campo.value = fncTextoAjax(xml, "datos");
  }
}
