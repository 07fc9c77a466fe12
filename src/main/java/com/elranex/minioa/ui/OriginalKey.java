/*
 * Feeds the id bytes and then the signature into the digest, so the disk-cache key depends on both
 * values in that order. equals and hashCode compare the same two fields, so keys that are equal in
 * memory also produce the same digest.
 */
package com.elranex.minioa.ui;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Glide磁盘缓存中原图（未经变换的源数据）的键：图片地址加签名。
 * 摘要内容与Glide保存原图时所用的键一致，所以能从DiskCache中取到已下载的原图文件。
 */
public class OriginalKey implements Key {

	private final String id;
	private final Key signature;

	public OriginalKey(String id, Key signature) {
		this.id = id;
		this.signature = signature;
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException {
		// STRING_CHARSET_NAME comes from Key. Changing the charset or the order of these two
		// updates changes every digest, and files already cached under the old key would no longer
		// be found.
		messageDigest.update(id.getBytes(STRING_CHARSET_NAME));
		signature.updateDiskCacheKey(messageDigest);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OriginalKey)) {
			return false;
		}
		OriginalKey other = (OriginalKey) o;
		return id.equals(other.id) && signature.equals(other.signature);
	}

	@Override
	public int hashCode() {
		return 31 * id.hashCode() + signature.hashCode();
	}
}
