// Stand-in for the signing SDK's QREntity: the content (a data id) read from a signing QR code.
package cn.org.bjca.qrcode.sdk;

public class QREntity {
    private String content;

    public QREntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
