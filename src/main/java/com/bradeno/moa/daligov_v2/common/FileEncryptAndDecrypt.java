/*
 * Encrypts and decrypts byte arrays and whole files with DES, and also gives a SHA-1 hash that
 * does not use the key. Every DES method rebuilds its key and Cipher from the instance's sKey
 * string, so no cipher state is shared between calls and one instance can be reused. encryptFile
 * replaces a file with its ciphertext by writing a sibling file and renaming it over the source.
 * decryptFile does the reverse and writes the plaintext to a separate path, leaving the encrypted
 * file in place.
 */
package com.bradeno.moa.daligov_v2.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**  
 * 加密解密文件
 * 
 */ 
public class FileEncryptAndDecrypt {

	private static String encoding = "UTF-8";
	/**
	 * DESKeySpec takes only the first 8 bytes of sKey.getBytes(); a key that gives fewer than 8
	 * bytes makes every DES method throw InvalidKeyException, and keys that share their first 8
	 * bytes encrypt identically.
	 */
	private String sKey = "PLACEHOLDER_DES_KEY";
	
    public FileEncryptAndDecrypt( String sKeyStr){
    	sKey = sKeyStr;
    }
    public FileEncryptAndDecrypt(){
    }
    
    /** 
     * 对称加密byte[] 
     * @param byteSource
     * @return byte[] 
     * @throws Exception  
     */  
    public byte[] symmetricEncrypto(byte[] byteSource) throws Exception {  
        // Cipher.getInstance("DES") uses the provider's default mode and padding, which on the
        // standard JCE provider is ECB with PKCS5 padding, so the output is padded to the next
        // multiple of 8: 13 input bytes give 16, and 16 give 24.
        try {  
            // 获取对称加密密钥工厂  
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
            // 获取密钥  
            byte[] keyData = sKey.getBytes();
            DESKeySpec keySpec = new DESKeySpec(keyData);  
            Key key = keyFactory.generateSecret(keySpec);  
            // 获取加密器  
            Cipher cipher = Cipher.getInstance("DES");  
            // 加密模式初始化  
            cipher.init(Cipher.ENCRYPT_MODE, key);  
            // 返回加密后的数据 
            return cipher.doFinal(byteSource);
        } catch (Exception e) {  
            throw e;  
        }  
    }

    /**
     * 对称解密byte[]
     * @param byteSource
     * @return
     * @throws Exception byte[]
     */
    public byte[] symmetricDecrypto(byte[] byteSource) throws Exception {
        // Needs the same 8 key bytes that were used to encrypt; input whose length is not a
        // multiple of 8 makes doFinal throw IllegalBlockSizeException, and a wrong key typically
        // surfaces as BadPaddingException.
        try {
            // 获取对称加密密钥工厂
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 获取密钥
            byte[] keyData = sKey.getBytes();
            DESKeySpec keySpec = new DESKeySpec(keyData);
            Key key = keyFactory.generateSecret(keySpec);
            // 加密类实例化
            Cipher cipher = Cipher.getInstance("DES");
            // 解密模式初始化
            cipher.init(Cipher.DECRYPT_MODE, key);
            // 返回解密后的数据
            return cipher.doFinal(byteSource);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Hash计算byte[]
     * <p>
     * （String/InputStream） byte[]
     * 
     * @param byteSource
     * @return
     * @throws Exception
     *             byte[] (20 bytes)
     */
    public static byte[] hashMethod(byte[] byteSource) throws Exception {
        // Static and independent of sKey; a new MessageDigest is created on each call, so reset()
        // has nothing to clear and the result is 20 bytes.
        try {
            // 获取加密算法
            MessageDigest currentAlgorithm = MessageDigest
                    .getInstance("SHA-1");

            // 若已使用此摘要进行过某些更新，则将其重置，使其准备重用
            currentAlgorithm.reset();

            // 更新摘要
            currentAlgorithm.update(byteSource);

            // 返回结果：
            // byte[]：摘要经过完整的计算后返回的Hash值，为一哈希字节数组也就是byte[](20 bytes)
            return currentAlgorithm.digest();
        } catch (Exception e) {
            throw e;
        }
    }
    
    /**
     * Writes the ciphertext to filePath + "desc", so "a.txt" becomes "a.txtdesc", then deletes the
     * source and renames the new file to the original name. The delete and rename run only when no
     * exception escaped; on failure the source stays and a partial "desc" file may remain.
     */
    public void encryptFile(String filePath) throws Exception {  
        String distFilePath = filePath+"desc";  
        InputStream in = null;  
        OutputStream out = null;  
        CipherInputStream cin = null;  
        try {  
            // 获取对称加密密钥工厂  
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
            // 获取密钥  
            byte[] keyData = sKey.getBytes();
            DESKeySpec keySpec = new DESKeySpec(keyData);  
            Key key = keyFactory.generateSecret(keySpec);  
            // 获取加密器  
            Cipher cipher = Cipher.getInstance("DES");  
            // 加密模式初始化  
            cipher.init(Cipher.ENCRYPT_MODE, key);  
            // 创建读取文件流  
            in = new FileInputStream(filePath);  
            // 创建保存文件流  
            out = new FileOutputStream(distFilePath);  
            // 创建加密流  
            cin = new CipherInputStream(in, cipher);  
            // 创建缓冲区域  
            byte[] cache = new byte[1024];  
            // 读取流  
            int nRead = 0;  
            // CipherInputStream encrypts while it reads, and the final padded block comes out only
            // when the source reaches its end.
            while ((nRead = cin.read(cache)) > 0) {  
                out.write(cache, 0, nRead);  
            }  
        } catch (Exception e) {  
            throw e;  
        } finally {  
            if (cin != null) {  
                cin.close();  
            }  
            if (in != null) {  
                in.close();  
            }  
            if (out != null) {  
                out.close();  
            }  
        }  
        // 删除源文件  
        new File(filePath).delete();  
        // 重命名加密文件  
        new File(distFilePath).renameTo(new File(filePath));  
    }  
    
    public void decryptFile(String filePath, String distFilePath)  
            throws Exception {  
        InputStream in = null;  
        OutputStream out = null;  
        CipherOutputStream cout = null;  
        try {  
              
            // 获取对称加密密钥工厂  
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
            // 获取密钥  
            byte[] keyData = sKey.getBytes();
            DESKeySpec keySpec = new DESKeySpec(keyData);  
            Key key = keyFactory.generateSecret(keySpec);  
            // 获取解密器  
            Cipher cipher = Cipher.getInstance("DES");  
            // 解密模式初始化  
            cipher.init(Cipher.DECRYPT_MODE, key);  
            // 创建缓冲区域  
            byte[] cache = new byte[1024];  
            // 创建读取文件流  
            in = new FileInputStream(filePath);  
  
            out = new FileOutputStream(distFilePath);  
            // 创建解密流  
            cout = new CipherOutputStream(out, cipher);  
            // 读取流  
            int nRead = 0;  
            while ((nRead = in.read(cache)) >= 0) {  
                cout.write(cache, 0, nRead);  
            }  
        } catch (Exception e) {  
            throw e;  
        } finally {  
            // Closing cout finishes the cipher, writing the last block with its padding removed,
            // and also closes out; the output file is incomplete until this runs.
            if (cout != null) {  
                cout.close();  
            }  
            if (in != null) {  
                in.close();  
            }  
            if (out != null) {  
                out.close();  
            }  
        }  
    }
    
    /**
     * Encrypts one fixed file in place with the default key; running it twice encrypts the file
     * twice, which then needs two decryptions.
     */
    public static void main(String[] args) throws Exception{
    	new FileEncryptAndDecrypt().encryptFile("D:\\ip.txt");
    }
}
