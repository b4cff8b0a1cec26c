/*
 * Menu en cascada (Q70DHTMLCascadeMenuDisplayer). Sustituye a la libreria de menus en cascada que
 * el displayer incluye por defecto: makeMenu(nombre, padre, texto, enlace, target, ancho, onclick)
 * registra cada entrada (el padre antes que sus hijos) y construct() pinta, en el lugar del script,
 * una lista anidada cuyos submenus se abren al pasar el raton.
 */
function Q70CascadeMenu() {
  this.entradas = [];
}
Q70CascadeMenu.prototype.makeMenu = function (nombre, padre, texto, enlace, target, ancho, onclick) {
  this.entradas.push({nombre: nombre, padre: padre, texto: texto, enlace: enlace, target: target, onclick: onclick});
};
Q70CascadeMenu.prototype.construct = function () {
  var script = document.currentScript, raiz = document.createElement("ul"), listas = {};
  raiz.className = "q70CascadeMenu";
  for (var i = 0; i < this.entradas.length; i++) {
    var e = this.entradas[i], li = document.createElement("li"), a = document.createElement("a"), sub = document.createElement("ul");
    a.innerHTML = e.texto;
    if (e.enlace) a.href = e.enlace;
    if (e.target) a.target = e.target;
    if (e.onclick) a.setAttribute("onclick", e.onclick);
    sub.style.display = "none";
    li.appendChild(a);
    li.appendChild(sub);
    li.onmouseover = function () { if (this.lastChild.firstChild) this.lastChild.style.display = "block"; };
    li.onmouseout = function () { this.lastChild.style.display = "none"; };
    (listas[e.padre] || raiz).appendChild(li);
    listas[e.nombre] = sub;
  }
  script.parentNode.insertBefore(raiz, script);
  this.entradas = [];
};
