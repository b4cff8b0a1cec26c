/*
 * Menu DHTML deslizante (Q70DHTMLSlideMenuDisplayer). Sustituye a la libreria que el displayer
 * incluye por defecto: makeMenu(nivel, texto, enlace, target, textoCompleto, sin uso) registra las
 * entradas en orden; el nivel ("top", "sub", "sub2"...) las cuelga de la ultima entrada del nivel
 * anterior. init() pinta, en el lugar del script, la lista anidada; pulsar una entrada con hijos
 * despliega o pliega sus hijos.
 */
function Q70DHTMLSlideMenu() {
  this.entradas = [];
}
Q70DHTMLSlideMenu.prototype = {
  makeMenu: function (nivel, texto, enlace, target, textoCompleto) {
    this.entradas.push({nivel: nivel == "top" ? 0 : (nivel == "sub" ? 1 : parseInt(nivel.substring(3), 10)),
      texto: texto, enlace: enlace, target: target, titulo: textoCompleto});
  },
  init: function () {
    var script = document.currentScript, raiz = document.createElement("ul"), listas = [raiz];
    raiz.className = "q70DHTMLSlideMenu";
    for (var i = 0; i < this.entradas.length; i++) {
      var e = this.entradas[i], li = document.createElement("li"), a = document.createElement("a"), sub = document.createElement("ul");
      a.innerHTML = e.texto;
      a.title = e.titulo.replace(/<[^>]*>/g, "");
      a.href = e.enlace || "#";
      if (e.target) a.target = e.target;
      a.onclick = function () {
        var s = this.parentNode.lastChild;
        if (!s.firstChild) return true;
        s.style.display = (s.style.display == "none") ? "block" : "none";
        return false;
      };
      sub.style.display = "none";
      li.appendChild(a);
      li.appendChild(sub);
      (listas[e.nivel] || raiz).appendChild(li);
      listas[e.nivel + 1] = sub;
    }
    script.parentNode.insertBefore(raiz, script);
    this.entradas = [];
  }
};
