/*
 * Turns stored liveness settings into numeric codes through a single enum instance. Difficulty is
 * read from the default preferences and matched against four localized strings; the detection
 * sequence is read from a private preferences file named by the DETECTLIST key.
 */
package com.melsalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvora.mpos.R;

public enum LiveSettings {
    INSTANCE;

    public int getDifficulty(Context context) {
        SharedPreferences sharePrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key falls back to the normal string and so yields 2; a stored value matching
        // none of the four strings yields -1.
        String difSetting = sharePrefs.getString(LiveConstants.COMPLEXITY, context.getString(R.string.normal));

        if (context.getString(R.string.easy).equals(difSetting)) {
            return 1;
        } else if (context.getString(R.string.normal).equals(difSetting)) {
            return 2;
        } else if (context.getString(R.string.hard).equals(difSetting)) {
            return 3;
        } else if (context.getString(R.string.hell).equals(difSetting)) {
            return 4;
        }
        return -1;
    }

    public int[] getSequencesInt(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences(LiveConstants.DETECTLIST, Context.MODE_PRIVATE);
        String sequences = mPrefs.getString(LiveConstants.DETECTLIST, LiveConstants.DEFAULTDETECTLIST);
        // Splitting on runs of whitespace means "BLINK  MOUTH" gives two tokens and a two-element
        // array in the same order, each element set by which of the four resource strings its
        // token equals.
        String[] sequenceStr = sequences.split("\\s+");
        int[] sequenceInt = new int[sequenceStr.length];
        for (int i = 0; i < sequenceStr.length; i++) {
            if (context.getString(R.string.blink).equals(sequenceStr[i])) {
                sequenceInt[i] = 0;
            } else if (context.getString(R.string.mouth).equals(sequenceStr[i])) {
                sequenceInt[i] = 1;
            } else if (context.getString(R.string.yaw).equals(sequenceStr[i])) {
                sequenceInt[i] = 2;
            } else if (context.getString(R.string.nod).equals(sequenceStr[i])) {
                sequenceInt[i] = 3;
            }
        }
        return sequenceInt;
    }
}
