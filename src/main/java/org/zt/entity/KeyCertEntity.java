/*
 * A plain holder of three java.security objects, with getters and setters and no logic. Nothing
 * here checks that the public key is the certificate's.
 */
package org.zt.entity;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;

/** A key store entry: its private key, its certificate and the certificate's public key. */
public class KeyCertEntity {

	private PrivateKey priKey;
	private PublicKey pubKey;
	private Certificate cert;

	public PrivateKey getPriKey() {
		return priKey;
	}

	public void setPriKey(PrivateKey priKey) {
		this.priKey = priKey;
	}

	public PublicKey getPubKey() {
		return pubKey;
	}

	public void setPubKey(PublicKey pubKey) {
		this.pubKey = pubKey;
	}

	public Certificate getCert() {
		return cert;
	}

	public void setCert(Certificate cert) {
		this.cert = cert;
	}
}
