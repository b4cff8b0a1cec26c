/* FrmkIframe.js: en blanco; las etiquetas lo enlazan, pero ningun codigo que escriben lo usa. */
