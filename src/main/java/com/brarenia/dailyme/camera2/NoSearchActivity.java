package com.brarenia.dailyme.camera2;

import android.app.Activity;

/**
 *  Activity that ignores search requests.
 */
public class NoSearchActivity extends Activity {

    /**
     * Returning false ignores the search request, so no search UI appears.
     */
    @Override
    public boolean onSearchRequested() {
        return false;        
    }
}
