package com.syledor.tapatalkpro.util;

import java.util.Arrays;

/**
 * Decoder for the standard alphabet with '+' and '/'.
 */
public final class Base64 {

    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Maps a character to its 6-bit value and every other character to -1. Characters at or above
     * 256 are not masked in the decode loops, so input must be 8-bit.
     */
    private static final int[] DECODE_TABLE = new int[256]; // 8-bit characters
    
    static {
        Arrays.fill(DECODE_TABLE, -1);
        for (int i = 0, n = ALPHABET.length; i < n; i++) {
            DECODE_TABLE[ALPHABET[i]] = i;
        }
        // '=' counts as a valid character worth zero bits, so padding adds nothing to the output.
        DECODE_TABLE['='] = 0;
    }
    
    /**
     * Decodes Base64 string, ignoring garbage characters.
     */
    public static final byte[] decodeLenient(String object) {
        // A null string throws. Junk is trimmed only at the ends; inside, only CRLF after every 76
        // characters is skipped.
        final int sLen = object.length();
        if (sLen == 0) {
            return new byte[0];
        }
        byte[] octets;
        
        // index of first and last significant chars in sArr
        int sIx = 0, eIx = sLen - 1;
        // trim invalid chars from start
        while (sIx < eIx && (DECODE_TABLE[object.charAt(sIx) & 0xff] < 0)) {
            sIx++;
        }
        
        // trim invalid chars from end
        while (eIx > 0 && (DECODE_TABLE[object.charAt(eIx) & 0xff] < 0)) {
            eIx--;
        }
        if (sIx > eIx) {
            return new byte[0];
        }
        
        // get the padding count (=) (0, 1 or 2)
        int pad = object.charAt(eIx) == '=' ? // '=' found at end
        (object.charAt(eIx - 1) == '=' ? 2 : 1) : 0;
        
        // real chars between sIx and eIx
        int cCnt = eIx - sIx + 1;
        // 76 is MIME ln breakchars
        int breakLines = object.length() > 76 && object.charAt(76) == '\r' ? (cCnt / 78) << 1
                : 0;
        
        // space needed for various bit sequences
        int octetAprox = ((cCnt - breakLines) * 6 >> 3) - pad;
        // Four significant characters with no padding give 4*6>>3 = 3 bytes, and with one '=' they
        // give 2. If char 76 is '\r', each 78-char line holds 2 break chars.
        octets = new byte[octetAprox];
        // Whole 3-byte groups are read here. The last 1 or 2 bytes are read after the loop.
        final int loopCntr = octets.length / 3 * 3;
        // Bits in first char and how many shifts
        int bit24 = 0, lineCnt = 0;
        // max index of output array rest bits used
        int oIx = 0;
        // initial bit field
        int c;
        while (oIx < loopCntr) {
            // make three-octets-loop a four-chars-loop
            c = (DECODE_TABLE[object.charAt(sIx++)] << 18)
                    | (DECODE_TABLE[object.charAt(sIx++)] << 12)
                    | (DECODE_TABLE[object.charAt(sIx++)] << 6)
                    | (DECODE_TABLE[object.charAt(sIx++)]);
            
            // 00000000 RRRRrrrr ssssssss
            octets[oIx++] = (byte) (c >> 16);
            // 00000000 zzzzRRRR rrssssss
            octets[oIx++] = (byte) (c >> 8);
            // 00000000 zzzzzzzz zzRRRRRR
            octets[oIx++] = (byte) (c);
            // handle break lines
            if (breakLines > 0) {
                // 19 groups of 4 is 76 characters, after which the CR and LF are skipped.
                if (++lineCnt == 19) {
                    // move beyond break line
                    sIx += 2;
                    // resest cntr
                    lineCnt = 0;
                }
            }
        }
        
        if (oIx < octets.length) { // extra three octets
            // reset bit field
            bit24 = 0;
            // Packs the remaining characters, up to the last non-pad one, into the top of a 24-bit
            // field.
            for (int shiftCtr = 0; sIx <= eIx - pad; shiftCtr++) {
                bit24 |= DECODE_TABLE[object.charAt(sIx++)] << 18 - shiftCtr * 6;
            }
            // Emits only as many high bytes as the array has room for.
            for (int shiftCtr = 16; oIx < octets.length; shiftCtr -= 8) {
                octets[oIx++] = (byte) (bit24 >> shiftCtr);
            }
        }
        
        return octets;
    }
    
    /**
     * Decodes Base64 string; returns null if the significant length is not a multiple of 4.
     */
    public static final byte[] decodeStrict(String object) {
        // A null or empty string gives an empty array. A significant length that is not a multiple
        // of 4 gives null.
        final int sLen = (object != null) ? object.length() : 0;
        if (sLen == 0) {
            return new byte[0];
        }
        
        byte[] octets;
        // check length
        int sepCnt = 0; // Number of separatorChars
        for (int idx = 0; idx < sLen; idx++) {
            if (DECODE_TABLE[object.charAt(idx)] < 0) {
                sepCnt++;
            }
        }
        if ((sLen - sepCnt) % 4 != 0) {
            return null;
        }
        // check padding
        int pad = 0;
        // Counts '=' in the trailing run of characters whose code is 0 or less.
        for (int idx = sLen; idx > 1 && DECODE_TABLE[object.charAt(--idx)] <= 0;) {
            if (object.charAt(idx) == '=') {
                pad++;
            }
        }
        
        // don't need to count trailing padding in length
        int len = ((sLen - sepCnt) * 6 >> 3) - pad;
        // Eight significant characters with one '=' give 8*6>>3 - 1 = 5 bytes.
        octets = new byte[len];
        
        int idx = 0;
        for (int charcnt = 0, ch = 0; charcnt < len; ch = 0) {
            for (int j = 0; j < 4; j++) {
                int code = DECODE_TABLE[object.charAt(idx++)];
                if (code >= 0) {
                    ch |= code << 18 - j * 6;
                } else {
                    // A separator does not use up one of the group's four slots.
                    j--;
                }
            }
            octets[charcnt++] = (byte) (ch >> 16);
            // The last group writes only the bytes still owed, so padded input fits the array.
            if (charcnt < len) {
                octets[charcnt++] = (byte) (ch >> 8);
                if (charcnt < len) {
                    octets[charcnt++] = (byte) ch;
                }
            }
        }
        return octets;
    }
    
}
