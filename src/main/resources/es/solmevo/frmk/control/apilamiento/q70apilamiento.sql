-- Tabla del gestor de apilamiento: una fila por atributo del contexto de un diálogo remoto
-- (HASH del diálogo, nombre del atributo, ruta de retorno, fecha y el valor serializado).
CREATE TABLE IF NOT EXISTS Q70_APILAMIENTO (
    HASH VARCHAR(64) NOT NULL,
    NBR_ATRIBUTO VARCHAR(255) NOT NULL,
    RETPATH VARCHAR(2000),
    TIMESTAMP DATE,
    CTXOOPAP BLOB,
    PRIMARY KEY (HASH, NBR_ATRIBUTO)
);
