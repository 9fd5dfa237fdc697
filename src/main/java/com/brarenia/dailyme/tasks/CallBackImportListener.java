/*
 * Called by ImportFileTask once its copy has finished and been reported.
 */
package com.brarenia.dailyme.tasks;

public interface CallBackImportListener {
        public void callback();
}
