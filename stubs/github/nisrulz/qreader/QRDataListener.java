// Stand-in for github.nisrulz.qreader.QRDataListener (QREader library). Written from this project's callers.
package github.nisrulz.qreader;

public interface QRDataListener {

    void onDetected(String data);
}
