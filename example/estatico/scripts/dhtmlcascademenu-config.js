/* Configuracion del menu en cascada: la instancia oCMenu que usa Q70DHTMLCascadeMenuDisplayer. */
var oCMenu = new Q70CascadeMenu();
