/*
 * Stand-in for the zbar scanner library's scan result (a camera device; no registry serves the
 * library): the scanned content.
 */
package cn.bertsir.zbar.Qr;

public class ScanResult {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
