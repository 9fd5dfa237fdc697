package com.brarenia.dailyme.activities.interfaces;

/**
 * Base of the screens that may show ads; no ad is shown.
 */
public class AdsActionBarActivity extends CustomActionBarActivity {
}
