/*
 * Menu deslizante (Q70SlideMenuDisplayer). Sustituye a la libreria de menus deslizantes que el
 * displayer incluye por defecto: makeMenu(nombre, padre, texto, enlace, target, ancho, 7 sin uso,
 * 0, onclick, onmouseover, onmouseout) registra cada entrada y construct() pinta, en el lugar del
 * script, una lista anidada; pulsar una entrada con hijos despliega o pliega sus hijos.
 */
function Q70SlideMenu() {
  this.entradas = [];
}
Q70SlideMenu.prototype.makeMenu = function (nombre, padre, texto, enlace, target, ancho,
    a1, a2, a3, a4, a5, a6, a7, n, onclick, onmouseover, onmouseout) {
  this.entradas.push({nombre: nombre, padre: padre, texto: texto, enlace: enlace, target: target, ancho: ancho,
    onclick: onclick, onmouseover: onmouseover, onmouseout: onmouseout});
};
Q70SlideMenu.prototype.construct = function () {
  var script = document.currentScript, raiz = document.createElement("ul"), listas = {};
  raiz.className = "q70SlideMenu";
  for (var i = 0; i < this.entradas.length; i++) {
    var e = this.entradas[i], li = document.createElement("li"), a = document.createElement("a"), sub = document.createElement("ul");
    a.innerHTML = e.texto;
    a.href = e.enlace || "#";
    if (e.target) a.target = e.target;
    if (e.ancho) li.style.width = e.ancho;
    if (e.onmouseover) a.setAttribute("onmouseover", e.onmouseover);
    if (e.onmouseout) a.setAttribute("onmouseout", e.onmouseout);
    a.setAttribute("onclick", (e.onclick || "") + ";return q70SlideToggle(this);");
    sub.style.display = "none";
    li.appendChild(a);
    li.appendChild(sub);
    (listas[e.padre] || raiz).appendChild(li);
    listas[e.nombre] = sub;
  }
  script.parentNode.insertBefore(raiz, script);
  this.entradas = [];
};
/* Despliega o pliega los hijos de la entrada; una entrada sin hijos sigue su enlace. */
function q70SlideToggle(a) {
  var sub = a.parentNode.lastChild;
  if (!sub.firstChild) return true;
  sub.style.display = (sub.style.display == "none") ? "block" : "none";
  return false;
}
