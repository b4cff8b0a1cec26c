/*
 * Menu de pestanas (Q70DHTMLTabbedMenuDisplayer). Sustituye a la libreria de pestanas que el
 * displayer incluye por defecto: al cargar la pagina, pone en linea las pestanas de cada lista
 * q70MenuLista y muestra la lista de cada pestana (y de cada submenu) solo al pasar el raton.
 */
window.addEventListener("load", function () {
  var listas = document.querySelectorAll("ul.q70MenuLista");
  for (var i = 0; i < listas.length; i++) {
    var items = listas[i].querySelectorAll("li");
    for (var j = 0; j < items.length; j++) {
      var sub = items[j].querySelector("ul");
      if (items[j].parentNode == listas[i]) {
        items[j].style.display = "inline-block";
        items[j].style.verticalAlign = "top";
      }
      if (sub) {
        sub.style.display = "none";
        items[j].onmouseover = function () { this.querySelector("ul").style.display = "block"; };
        items[j].onmouseout = function () { this.querySelector("ul").style.display = "none"; };
      }
    }
  }
});
