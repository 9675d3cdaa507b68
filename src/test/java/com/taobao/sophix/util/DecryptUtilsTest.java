/*
 * Builds encrypted patches and checks DecryptUtils against them. decryptPatch gets a zip whose one
 * entry is AES/CBC ciphertext, a Base64 token that carries key and IV under RSA, and the Base64
 * private key; it must write the plain bytes, or return false and leave no file. aesDecrypt is
 * checked on an AES/ECB file that it rewrites in place.
 */
package com.taobao.sophix.util;

import android.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DecryptUtilsTest {
    /**
     * 16 ASCII characters give 16 bytes, an AES-128 key; the IV is also 16 bytes, one AES block.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";
    /**
     * The bytes every successful decryption must give back.
     */
    private static final byte[] PLAIN = "patch classes.dex".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key takes up to 117 bytes of PKCS1 plaintext, well above the 33 bytes of KEY,
        // the bar and IV.
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    // The token is "key|iv" encrypted with the public key, Base64 as the patch server sends it.
    private static String token(KeyPair keys) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        // Base64.DEFAULT wraps lines, so the 128-byte ciphertext becomes 172 characters with a
        // line break, which decryptPatch has to accept for the first test to pass.
        return Base64.encodeToString(rsa.doFinal((KEY + "|" + IV).getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
    }

    private static String privateKey(KeyPair keys) {
        // getEncoded gives the PKCS#8 form of the private key.
        return Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.DEFAULT);
    }

    // The plain file encrypted with AES/CBC and zipped as the one entry.
    private File patchZip(String entryName) throws Exception {
        // PKCS5 padding turns the 17-byte plain text into 32 bytes of ciphertext.
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        // Each zip sits in its own folder, which the escape test checks for stray files.
        File zip = new File(tmp.newFolder("patch"), "patch.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name is taken as given, so a test can pass one containing ../.
            out.putNextEntry(new ZipEntry(entryName));
            out.write(aes.doFinal(PLAIN));
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void decryptPatchWritesThePlainFileToTheDestination() throws Exception {
        KeyPair keys = rsaKeys();
        File dest = new File(tmp.getRoot(), "patch.jar");

        // The destination does not exist beforehand; success means it was created holding the
        // plain bytes.
        assertTrue(DecryptUtils.decryptPatch(patchZip("patch.enc").getPath(), dest.getPath(), token(keys), privateKey(keys)));
        assertArrayEquals(PLAIN, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void decryptPatchWithAnotherPrivateKeyFails() throws Exception {
        File dest = new File(tmp.getRoot(), "patch.jar");

        // Token and private key come from two different pairs, so the token cannot be read with
        // that key and nothing may be written.
        assertFalse(DecryptUtils.decryptPatch(patchZip("patch.enc").getPath(), dest.getPath(), token(rsaKeys()), privateKey(rsaKeys())));
        assertFalse(dest.exists());
    }

    @Test
    public void decryptPatchRefusesAnEntryLeavingTheFolder() throws Exception {
        KeyPair keys = rsaKeys();
        // This entry name points outside the zip's folder.
        File zip = patchZip("../evil.enc");
        File dest = new File(tmp.getRoot(), "patch.jar");

        assertFalse(DecryptUtils.decryptPatch(zip.getPath(), dest.getPath(), token(keys), privateKey(keys)));
        // No evil.enc may appear in the zip's folder either.
        assertFalse(new File(zip.getParentFile(), "evil.enc").exists());
        assertFalse(dest.exists());
    }

    @Test
    public void aesDecryptReplacesThePatchWithItsPlainTextOnlyForTheRightKey() throws Exception {
        // ECB takes no IV, so aesDecrypt is given only a key string.
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] encrypted = aes.doFinal(PLAIN);
        File patch = tmp.newFile("patch.apk");
        Files.write(patch.toPath(), encrypted);

        // The IV text used as a wrong key must fail and leave the ciphertext untouched.
        assertFalse(DecryptUtils.aesDecrypt(patch.getPath(), IV));
        assertArrayEquals(encrypted, Files.readAllBytes(patch.toPath()));
        // With the right key the file is overwritten in place with the plain bytes.
        assertTrue(DecryptUtils.aesDecrypt(patch.getPath(), KEY));
        assertArrayEquals(PLAIN, Files.readAllBytes(patch.toPath()));
    }
}
