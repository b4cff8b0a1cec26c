/* Configuracion del menu deslizante: la instancia oCMenu que usa Q70SlideMenuDisplayer. */
var oCMenu = new Q70SlideMenu();
