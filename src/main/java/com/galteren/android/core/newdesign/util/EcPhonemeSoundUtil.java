/*
 * Maps a phoneme of a pronunciation to the raw sound resource played for it. A fixed static table
 * holds 39 bare phoneme codes, filled once when the class loads. getPhonemeSoundId normalizes its
 * input (trim, upper case, trailing stress digits dropped) before the lookup and throws
 * EcException for anything not in the table, so callers get either a valid resource id or an
 * exception, never a default.
 */
package com.galteren.android.core.newdesign.util;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sound of each phoneme of a word's pronunciation (ARPAbet, as in "HH AH0 L OW1"): a raw
 * resource per phoneme. Stress marks (the trailing digit) do not change the sound.
 */
public class EcPhonemeSoundUtil {
    /**
     * Keys are upper case with no stress digit; the lookup normalizes input to this form. Only
     * read after the static block fills it.
     */
    private static final Map<String, Integer> PHONEME_SOUNDS = new HashMap<String, Integer>();

    static {
        PHONEME_SOUNDS.put("AA", R.raw.ec_phoneme_aa);
        PHONEME_SOUNDS.put("AE", R.raw.ec_phoneme_ae);
        PHONEME_SOUNDS.put("AH", R.raw.ec_phoneme_ah);
        PHONEME_SOUNDS.put("AO", R.raw.ec_phoneme_ao);
        PHONEME_SOUNDS.put("AW", R.raw.ec_phoneme_aw);
        PHONEME_SOUNDS.put("AY", R.raw.ec_phoneme_ay);
        PHONEME_SOUNDS.put("B", R.raw.ec_phoneme_b);
        PHONEME_SOUNDS.put("CH", R.raw.ec_phoneme_ch);
        PHONEME_SOUNDS.put("D", R.raw.ec_phoneme_d);
        PHONEME_SOUNDS.put("DH", R.raw.ec_phoneme_dh);
        PHONEME_SOUNDS.put("EH", R.raw.ec_phoneme_eh);
        PHONEME_SOUNDS.put("ER", R.raw.ec_phoneme_er);
        PHONEME_SOUNDS.put("EY", R.raw.ec_phoneme_ey);
        PHONEME_SOUNDS.put("F", R.raw.ec_phoneme_f);
        PHONEME_SOUNDS.put("G", R.raw.ec_phoneme_g);
        PHONEME_SOUNDS.put("HH", R.raw.ec_phoneme_hh);
        PHONEME_SOUNDS.put("IH", R.raw.ec_phoneme_ih);
        PHONEME_SOUNDS.put("IY", R.raw.ec_phoneme_iy);
        PHONEME_SOUNDS.put("JH", R.raw.ec_phoneme_jh);
        PHONEME_SOUNDS.put("K", R.raw.ec_phoneme_k);
        PHONEME_SOUNDS.put("L", R.raw.ec_phoneme_l);
        PHONEME_SOUNDS.put("M", R.raw.ec_phoneme_m);
        PHONEME_SOUNDS.put("N", R.raw.ec_phoneme_n);
        PHONEME_SOUNDS.put("NG", R.raw.ec_phoneme_ng);
        PHONEME_SOUNDS.put("OW", R.raw.ec_phoneme_ow);
        PHONEME_SOUNDS.put("OY", R.raw.ec_phoneme_oy);
        PHONEME_SOUNDS.put("P", R.raw.ec_phoneme_p);
        PHONEME_SOUNDS.put("R", R.raw.ec_phoneme_r);
        PHONEME_SOUNDS.put("S", R.raw.ec_phoneme_s);
        PHONEME_SOUNDS.put("SH", R.raw.ec_phoneme_sh);
        PHONEME_SOUNDS.put("T", R.raw.ec_phoneme_t);
        PHONEME_SOUNDS.put("TH", R.raw.ec_phoneme_th);
        PHONEME_SOUNDS.put("UH", R.raw.ec_phoneme_uh);
        PHONEME_SOUNDS.put("UW", R.raw.ec_phoneme_uw);
        PHONEME_SOUNDS.put("V", R.raw.ec_phoneme_v);
        PHONEME_SOUNDS.put("W", R.raw.ec_phoneme_w);
        PHONEME_SOUNDS.put("Y", R.raw.ec_phoneme_y);
        PHONEME_SOUNDS.put("Z", R.raw.ec_phoneme_z);
        PHONEME_SOUNDS.put("ZH", R.raw.ec_phoneme_zh);
    }

    /**
     * @return the raw resource id of the phoneme's sound
     * @throws EcException when the phoneme has no sound
     */
    public static int getPhonemeSoundId(String phoneme) throws EcException {
        String key = phoneme == null ? "" : phoneme.trim().toUpperCase(Locale.US).replaceAll("[0-9]+$", "");
        Integer id = PHONEME_SOUNDS.get(key);
        // An unknown code, an empty string or null all land here; the message quotes the phoneme
        // as passed in, before normalization.
        if (id == null) {
            throw new EcException(EcException.Code.ASSERT, "No sound for phoneme " + phoneme);
        }
        // The Integer from the map is unboxed; it is non-null here because of the check above.
        return id;
    }
}
