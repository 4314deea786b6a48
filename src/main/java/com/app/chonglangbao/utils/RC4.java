/*
 * Encrypts and decrypts bodies with RC4, where both directions are the same XOR with a key stream.
 * The constructor mixes the key into the 256-byte state. Each crypt call then advances x, y and
 * the state, so a second call on one instance continues the stream instead of restarting it.
 */
package com.app.chonglangbao.utils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * RC4 stream cipher, the body encoding of the app's HTTP protocol. Each instance starts its key
 * stream afresh, so one instance serves one message.
 */
public class RC4 {
    private final byte[] state = new byte[256];
    private int x;
    private int y;

    public RC4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        // The key must not be empty, because i % key.length would throw ArithmeticException.
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Bytes are signed, but masking the sum keeps j in 0..255 with the same result as
            // unsigned arithmetic.
            j = (j + state[i] + key[i % key.length]) & 0xff;
            swap(i, j);
        }
    }

    /** Encrypts the JSON text's UTF-8 bytes. */
    public byte[] encrypt(JSONObject json) throws UnsupportedEncodingException {
        return crypt(json.toString().getBytes("UTF-8"));
    }

    /** Returns the plain bytes of an encrypted body. */
    public byte[] decrypt(byte[] data) {
        return crypt(data);
    }

    private byte[] crypt(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            swap(x, y);
            out[i] = (byte) (data[i] ^ state[(state[x] + state[y]) & 0xff]);
        }
        return out;
    }

    private void swap(int i, int j) {
        byte t = state[i];
        state[i] = state[j];
        state[j] = t;
    }
}
