/*
 * Reads single lines from the level text files in the app assets. The singleton is created lazily
 * on the first getInstance call. Each loadData call opens the file again and scans it from the
 * start.
 */
package com.branevel.ballpool;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LevelManager {
    public static LevelManager _singleInstance = null;

    private LevelManager() {
    }

    public static LevelManager getInstance() {
        if (_singleInstance == null) {
            _singleInstance = new LevelManager();
        }
        return _singleInstance;
    }

    /**
     * Returns the 1-based line intLine of data/level_stage_<intTable>.txt. For example intLine 3
     * gives the third line, and 0 or a line past the end gives null.
     */
    public String loadData(Activity context, int intLine, int intTable) {
        InputStream fis = null;
        String strLine = null;
        try {
            // For example intTable 2 opens data/level_stage_2.txt; a missing file throws
            // IOException and yields null.
            fis = context.getAssets().open("data/level_stage_" + intTable + ".txt");
            DataInputStream in = new DataInputStream(fis);
            int count = 0;
            while (true) {
                count++;
                strLine = in.readLine();
                if (strLine == null) {
                    fis.close();
                    return null;
                }

                if (count == intLine) {
                    fis.close();
                    return strLine;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
