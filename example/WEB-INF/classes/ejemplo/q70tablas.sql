-- Tablas de codigos de la aplicacion de ejemplo (gestor de tablas de codigos, etiquetas de tablas
-- de codigos, validador remoto y listas enlazadas). Se ejecuta al abrir cada conexion: idempotente.
-- DESCRIPCION es la descripcion por defecto (castellano); DESCRIPCION_EU, la de euskera.
CREATE TABLE IF NOT EXISTS EJ_PROVINCIAS (
    CODIGO VARCHAR(2) PRIMARY KEY,
    DESCRIPCION VARCHAR(60),
    DESCRIPCION_EU VARCHAR(60)
);
MERGE INTO EJ_PROVINCIAS KEY(CODIGO) VALUES ('01', 'Alava', 'Araba');
MERGE INTO EJ_PROVINCIAS KEY(CODIGO) VALUES ('20', 'Guipuzcoa', 'Gipuzkoa');
MERGE INTO EJ_PROVINCIAS KEY(CODIGO) VALUES ('48', 'Vizcaya', 'Bizkaia');

CREATE TABLE IF NOT EXISTS EJ_MUNICIPIOS (
    CODIGO INT PRIMARY KEY,
    PROVINCIA VARCHAR(2),
    NOMBRE VARCHAR(60)
);
MERGE INTO EJ_MUNICIPIOS KEY(CODIGO) VALUES (1059, '01', 'Vitoria-Gasteiz');
MERGE INTO EJ_MUNICIPIOS KEY(CODIGO) VALUES (20069, '20', 'Donostia');
MERGE INTO EJ_MUNICIPIOS KEY(CODIGO) VALUES (48020, '48', 'Bilbao');
MERGE INTO EJ_MUNICIPIOS KEY(CODIGO) VALUES (48044, '48', 'Getxo');
