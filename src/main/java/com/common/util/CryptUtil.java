package com.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The update protocol's encoding of its request parameters and answer content: Base64 of the
 * UTF-8 text.
 */
public class CryptUtil {

    public String ifc_encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String ifc_decrypt(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
