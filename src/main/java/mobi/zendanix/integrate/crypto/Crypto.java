/*
 * Contract for encrypting and decrypting strings with a caller-given key; either call may throw
 * any exception.
 */
package mobi.zendanix.integrate.crypto;

/**
 * 加解密接口
 */
public interface Crypto {

	String encrypt(String key, String content) throws Exception;

	String decrypt(String key, String content) throws Exception;
}
