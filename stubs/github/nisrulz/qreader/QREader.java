// Stand-in for github.nisrulz.qreader.QREader (QR code reader on the camera): no camera is opened; it
// only tracks whether it runs. A run or test hands it the scanned text with deliverForTests.
// Written from this project's callers.
package github.nisrulz.qreader;

import android.content.Context;
import android.view.SurfaceView;

public class QREader {

    public static final int BACK_CAM = 0;

    private static QREader lastBuilt;

    private final QRDataListener listener;
    private boolean cameraRunning;

    private QREader(Builder builder) {
        listener = builder.listener;
    }

    /** Test hook: the last built reader reports text as if its camera had read a QR code. */
    public static void deliverForTests(String text) {
        lastBuilt.listener.onDetected(text);
    }

    public void start() {
        cameraRunning = true;
    }

    public void stop() {
        cameraRunning = false;
    }

    public boolean isCameraRunning() {
        return cameraRunning;
    }

    public void initAndStart(SurfaceView surfaceView) {
        cameraRunning = true;
    }

    public void releaseAndCleanup() {
        cameraRunning = false;
    }

    public static class Builder {

        private final QRDataListener listener;

        public Builder(Context context, SurfaceView surfaceView, QRDataListener listener) {
            this.listener = listener;
        }

        public Builder facing(int facing) {
            return this;
        }

        public Builder enableAutofocus(boolean autofocus) {
            return this;
        }

        public Builder height(int height) {
            return this;
        }

        public Builder width(int width) {
            return this;
        }

        public QREader build() {
            lastBuilt = new QREader(this);
            return lastBuilt;
        }
    }
}
