/*
 * Turns an encrypted patch package into a usable file. decryptPatch chains three steps:
 * decryptFileToken RSA-decrypts a Base64 token into an AES key and IV, unzipSingleFile pulls the
 * first regular file out of the patch zip, and decryptByPair AES/CBC-decrypts that file before it
 * is renamed to the destination. Each step returns null on failure, which stops the chain and
 * makes decryptPatch return false. aesDecrypt is a separate single-step path that decrypts a file
 * in place with an AES/ECB key taken directly from a token string.
 */
package com.taobao.sophix.util;

import android.util.Base64;
import android.util.Pair;

import com.taobao.sophix.exception.SophixException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptUtils {
    public static boolean decryptPatch(String patchFilePath, String destFilePath, String patchFileEncryToken, String rsaPrivateKey) {
        final File patchFile = new File(patchFilePath);
        final File destFile = new File(destFilePath);
        // The token is decrypted before the zip is opened, so a bad token or key leaves the patch
        // file untouched.
        final Pair<String, String> aesKeyIv = decryptFileToken(patchFileEncryToken, rsaPrivateKey);
        if (aesKeyIv != null) {
            // The extracted file goes into an "unzip" folder beside the patch, and the zip itself
            // is deleted during extraction whether or not it succeeds.
            File singleFile = unzipSingleFile(patchFile.getAbsolutePath(), patchFile.getParent());
            if (singleFile != null) {
                final File realPatchFile = decryptByPair(singleFile, aesKeyIv.first, aesKeyIv.second);
                if (realPatchFile != null) {
                    // renameTo reports failure as false rather than throwing, and that value is
                    // returned as is.
                    return realPatchFile.renameTo(destFile);
                }
            }
        }

        return false;
    }


    /**
     * The RSA key must be Base64 of a PKCS#8-encoded private key, and the decrypted token must be
     * UTF-8 text of the form key|iv.
     */
    private static Pair<String, String> decryptFileToken(String fileToken, String rsaPrivateKey) {
        byte[] keyIv = null;
        try {
            final byte[] fileTokenB = Base64.decode(fileToken, Base64.DEFAULT);

            final byte[] rsaPrivateKeyB = Base64.decode(rsaPrivateKey, Base64.DEFAULT);

            final PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(rsaPrivateKeyB);
            final KeyFactory factory = KeyFactory.getInstance("RSA");
            final PrivateKey privateKey = factory.generatePrivate(pkcs8KeySpec);
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            keyIv = cipher.doFinal(fileTokenB);

        } catch (Exception e) {
            // Any decoding, key or cipher failure only logs here and leaves keyIv null, so the
            // method returns null below.
            Logger.debug("DecryptUtils", "decryptFileToken", e);
        }

        if (keyIv != null) {
            try {
                final String keyIvText = new String(keyIv, "utf-8");
                // Exactly two parts are required: "k|v" gives ("k","v"), while "a|b|c" gives three
                // parts and "k|" gives one, because split drops trailing empty strings, and both
                // return null.
                final String[] split = keyIvText.split("\\|");
                if (split != null && split.length == 2) {
                    final String key = split[0];
                    final String iv = split[1];
                    return new Pair<>(key, iv);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static File unzipSingleFile(String zipFilePath, String outDirPath) {
        final File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            Logger.error("DecryptUtils", "unZipSingleFile file don't exist");
            zipFile.delete();
            return null;
        }
        File target = null;
        // Clearing the folder first means no file left over from an earlier run can remain in it.
        final String unzipOutDirPath = outDirPath + File.separator + "unzip";
        final File outFile = new File(unzipOutDirPath);
        FileUtils.clearDirectory(outFile);
        if (!outFile.exists()) {
            outFile.mkdirs();
        }
        FileInputStream is = null;
        ZipInputStream zipIs = null;
        try {
            is = new FileInputStream(zipFile);
            zipIs = new ZipInputStream(is);
            ZipEntry zipEntry;
            String entryName;
            while ((zipEntry = zipIs.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                // Any entry name holding "../" ends the whole extraction, so no entry is written
                // outside the unzip folder.
                if (entryName.contains("../")) {
                    throw new SophixException(11, "entry contains unsafe chars");
                }
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in "/", and this strips that last character before
                    // creating the directory.
                    entryName = entryName.substring(0, entryName.length() - 1);
                    String dirPath = unzipOutDirPath + File.separator + entryName;
                    File dir = new File(dirPath);
                    dir.mkdirs();
                } else {
                    final String filePath = unzipOutDirPath + File.separator + entryName;
                    File targetFile = new File(filePath);
                    targetFile.createNewFile();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(targetFile);
                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = zipIs.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                            fos.flush();
                        }

                        // Only the first regular file is kept; break stops the loop, and any later
                        // entries are never read.
                        target = targetFile;
                        break;
                    } catch (Exception e) {
                        Logger.verbose("DecryptUtils", "unZipSingleFile unZip hotfix patch file error", e);
                        // A failed write clears target and the loop moves on, so a later entry may
                        // still become the result.
                        target = null;
                    } finally {
                        FileUtils.closeQuietly(fos);
                    }
                }
            }

            return target;
        } catch (Exception e) {
            Logger.verbose("DecryptUtils", "unZipSingleFile unZip hotfix patch file error", e);
            return null;
        } finally {
            FileUtils.closeQuietly(zipIs);
            // Runs on success and on failure, so the source zip is always deleted once its
            // existence has been checked.
            zipFile.delete();
        }
    }

    private static File decryptByPair(File encryptFile, String key, String iv) {
        File target = null;
        FileInputStream in = null;
        CipherInputStream cipherInputStream = null;
        FileOutputStream out = null;
        boolean result = false;
        try {
            // The temporary output sits next to the encrypted file, so it lands in the unzip
            // folder.
            target = File.createTempFile(encryptFile.getName(), ".decrypt", encryptFile.getParentFile());
            // The key and IV are the raw UTF-8 bytes of the token parts, so their byte lengths
            // must suit AES (16, 24 or 32 for the key, 16 for the IV) or init throws.
            IvParameterSpec algorithmParameterSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secret, algorithmParameterSpec);
            in = new FileInputStream(encryptFile);
            cipherInputStream = new CipherInputStream(in, cipher);
            out = new FileOutputStream(target);
            int readLen;
            byte[] buffer = new byte[1024];
            while ((readLen = cipherInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }

            result = true;
        } catch (Exception e) {
            Logger.verbose("DecryptUtils", "decryptByPair decrypt hotfix patch file error", e);
            if (target != null) {
                // A partial output is removed so a failed decryption leaves no half-written file
                // behind.
                target.delete();
            }
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(cipherInputStream);
            FileUtils.closeQuietly(out);
        }
        if (result) {
            // The encrypted input is deleted only after a full decryption, so it stays in place
            // whenever null is returned.
            encryptFile.delete();
            return target;
        } else {
            return null;
        }
    }

    public static boolean aesDecrypt(String patchFilePath, String encryToken) {

        File patchFile = new File(patchFilePath);
        File target = null;
        FileInputStream in = null;
        CipherInputStream cipherInputStream = null;
        FileOutputStream out = null;
        boolean result = false;
        try {
            // Decrypts into a temporary sibling and only then renames it over the original, so a
            // failure leaves the patch file as it was.
            target = File.createTempFile(patchFile.getName(), ".ldecrypt", patchFile.getParentFile());
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The token's UTF-8 bytes are the AES key itself, so the token must be 16, 24 or 32
            // bytes long.
            SecretKeySpec secret = new SecretKeySpec(encryToken.getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secret, new SecureRandom());
            in = new FileInputStream(patchFile);
            cipherInputStream = new CipherInputStream(in, cipher);
            out = new FileOutputStream(target);
            int readLen;
            byte[] buffer = new byte[1024];
            while ((readLen = cipherInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, readLen);
            }

            result = true;
        } catch (Exception e) {
            if (target != null) {
                target.delete();
            }
            Logger.debug("DecryptUtils", "aesDecrypt", e);
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(cipherInputStream);
            FileUtils.closeQuietly(out);
        }
        if (result) {
            // True is returned only when both the decryption and the replacement rename succeed.
            result = target.renameTo(patchFile);
        }

        return result;
    }
}
