package com.brarenia.dailyme.camera2;

/**
 * Exception when connection to the camera hardware fails.
 */
@SuppressWarnings("serial")
public class CameraHardwareException extends Exception {
    /**
     * Wraps the underlying failure so the original cause is kept.
     */
    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
