// Stand-in for the signing SDK's security engine: an EC key pair and a user PIN made once per process;
// signs a data id (SHA256withECDSA over its UTF-8 bytes, Base64) and verifies such a signature.
package cn.org.bjca.wsecx.outter;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;

public class WSecurityEnginePackage {
    private static KeyPair sKeys;
    private static String sPin;

    public static synchronized void init(Context context) {
        if (sKeys != null) {
            return;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            sKeys = generator.generateKeyPair();
            sPin = String.format("%06d", new SecureRandom().nextInt(1000000));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized String pin() {
        return sPin;
    }

    public static synchronized String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(sKeys.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    public static synchronized boolean verify(String data, String signature) throws Exception {
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initVerify(sKeys.getPublic());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return s.verify(Base64.decode(signature, Base64.NO_WRAP));
    }
}
