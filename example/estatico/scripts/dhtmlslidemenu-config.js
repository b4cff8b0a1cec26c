/* Configuracion del menu DHTML deslizante: la instancia slideMenu que usa Q70DHTMLSlideMenuDisplayer. */
var slideMenu = new Q70DHTMLSlideMenu();
