package es.solmevo.frmk.control.apilamiento;

import java.security.SecureRandom;

/**
 * Generador de los identificadores (HASH) de las estructuras de diálogo remotas.
 */
public class Q70Hash {

    /** Bytes aleatorios de cada hash (40 caracteres hexadecimales). */
    private static final int LONGITUD = 20;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private static final SecureRandom aleatorio = new SecureRandom();

    private Q70Hash() {
    }

    /**
     * @return Un token nuevo, aleatorio criptográficamente y no adivinable, en hexadecimal.
     */
    public static String generateHash() {
        byte[] bytes = new byte[LONGITUD];
        synchronized (aleatorio) {
            aleatorio.nextBytes(bytes);
        }
        StringBuffer sb = new StringBuffer(LONGITUD * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0xf]);
            sb.append(HEX[bytes[i] & 0xf]);
        }
        return sb.toString();
    }
}
