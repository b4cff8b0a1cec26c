/*
 * Funciones de pagina del framework. fncRellenarLista(lista, valores, etiquetas) cambia las
 * opciones de una lista (select) por las dadas: la usan las listas enlazadas (etiqueta
 * q70listasenlazadas) con la respuesta de su listener, en tecnologia ajax (FrmkAjax.js) e iframe.
 */
function fncRellenarLista(lista, valores, etiquetas) {
  lista.options.length = 0;
  for (var i = 0; i < valores.length; i++) {
    lista.options[i] = new Option(etiquetas[i], valores[i]);
  }
}
