package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoTest {

    private static final byte[] KEY = "0123456789abcdefghijklmn".getBytes();

    private static byte[] jdk(String transformation, int mode, byte[] iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec key = new SecretKeySpec(KEY, "DESede");
        if (iv == null) {
            cipher.init(mode, key);
        } else {
            cipher.init(mode, key, new IvParameterSpec(iv));
        }
        return cipher.doFinal(data);
    }

    @Test
    public void packetIsTripleDesCbcWithCounterDerivedIv() throws Exception {
        int counter = 0x1234;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(KEY, "HmacSHA1"));
        byte[] iv = Arrays.copyOf(mac.doFinal(new byte[] {0x34, 0x12}), 8);
        byte[] plain = "\u0005&\u0001 packet payload, 24 B".getBytes("UTF-8");

        BlockCipherCodec codec = new BlockCipherCodec(KEY);
        byte[] sent = codec.encryptWithCounter(counter, plain);
        assertArrayEquals(jdk("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, iv, plain), sent);
        assertArrayEquals(plain, codec.decryptWithCounter(counter, sent));
    }

    @Test
    public void sha1MatchesTheJdkAcrossBlockBoundaries() throws Exception {
        Sha1Digest digest = new Sha1Digest();
        for (int length : new int[] {0, 3, 55, 56, 63, 64, 65, 200}) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                data[i] = (byte) (i * 7 + 1);
            }
            byte[] out = new byte[20];
            digest.update(data, 0, length);
            digest.digest(out, 0);
            assertArrayEquals("length " + length, MessageDigest.getInstance("SHA-1").digest(data), out);
        }
    }

    @Test
    public void passwordIsTripleDesEcbZeroPadded() throws Exception {
        byte[] password = "secret-password".getBytes();
        byte[] padded = Arrays.copyOf(password, 16);
        assertArrayEquals(jdk("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, null, padded),
                new BlockCipherCodec(KEY).encrypt(password));
    }
}
