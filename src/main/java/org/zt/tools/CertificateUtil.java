/*
 * Creates RSA key pairs through Bouncy Castle and issues certificates: a version 1 root, and
 * version 3 certificates whose issuer is a given CA. It also packs a private key and its chain
 * into an in-memory keystore, and reads the key, the certificate or both back from those bytes.
 * The remaining methods do raw RSA PKCS#1 v1.5 encryption and decryption, and check a
 * certificate's dates. The keystore methods all fall back to the same defaults for a null or empty
 * store type, alias and password, so bytes written with defaults read back with defaults. Every
 * method except the two certificate builders catches any exception, prints it and returns null (or
 * false), so callers must check results.
 */
package org.zt.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.x509.X509V1CertificateGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.bouncycastle.x509.extension.AuthorityKeyIdentifierStructure;
import org.bouncycastle.x509.extension.SubjectKeyIdentifierStructure;
import org.zt.entity.KeyCertEntity;

public class CertificateUtil {

		public static  KeyPair getKeyPair() {
			try {
				// Registering again is harmless: addProvider leaves the list unchanged and returns
				// -1 when a provider of that name is already installed.
				java.security.Security.addProvider(
			            new org.bouncycastle.jce.provider.BouncyCastleProvider()
				);
				KeyPairGenerator kpGen = KeyPairGenerator.getInstance("RSA","BC");
				kpGen.initialize(2048);
				return kpGen.generateKeyPair();
			}  catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * The algorithm must accept a plain key size of 2048 in initialize(int); otherwise
		 * initialize throws and the method returns null.
		 */
		public static  KeyPair getKeyPair(String algorithm) {
			try {
				java.security.Security.addProvider(
			            new org.bouncycastle.jce.provider.BouncyCastleProvider()
				);
				KeyPairGenerator kpGen = KeyPairGenerator.getInstance(algorithm,"BC");
				kpGen.initialize(2048);
				return kpGen.generateKeyPair();
			}  catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
	
	/**
	 * Issuer and subject are parsed from DN strings such as "CN=Root, O=Org". The certificate is
	 * signed with priKey, so it is self-signed when priKey pairs with pubKey. A null serialNumber
	 * throws NullPointerException when unboxed.
	 */
	public static  Certificate createMasterCert(PublicKey pubKey,PrivateKey priKey,
			Long serialNumber,String issFlag,String appFlag,Date validityBeginDate,Date validityEndDate) throws Exception
	{
		X509V1CertificateGenerator v1CertGen = new X509V1CertificateGenerator();
		v1CertGen.setSerialNumber(BigInteger.valueOf(serialNumber));
		v1CertGen.setIssuerDN(new X509Principal(issFlag));
		v1CertGen.setNotBefore(validityBeginDate);
		v1CertGen.setNotAfter(validityEndDate);
		v1CertGen.setSubjectDN(new X509Principal(appFlag));
		v1CertGen.setPublicKey(pubKey);
		v1CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		X509Certificate cert = v1CertGen.generateX509Certificate(priKey);
		return cert;
	}
	
	/**
	 * priKey must be caCert's private key. Copying caCert's subject into the issuer DN is what
	 * lets chain building link this certificate to caCert.
	 */
	public static  Certificate createIntermediateCert(PublicKey pubKey, PrivateKey priKey, 
			X509Certificate caCert, Long serialNumber, 
			String appFlag,Date validityBeginDate,Date validityEndDate) throws Exception
	{
		X509V3CertificateGenerator v3CertGen = new X509V3CertificateGenerator();
		v3CertGen.setSerialNumber(BigInteger.valueOf(serialNumber));
		v3CertGen.setIssuerDN(PrincipalUtil.getSubjectX509Principal(caCert));
		v3CertGen.setNotBefore(validityBeginDate);
		v3CertGen.setNotAfter(validityEndDate);
		v3CertGen.setSubjectDN(new X509Principal(appFlag));
		v3CertGen.setPublicKey(pubKey);
		v3CertGen.setSignatureAlgorithm("SHA256WithRSAEncryption");
		// The subject and authority key identifiers let verifiers match this key to the
		// certificates it signs, and caCert's key to this one.
		v3CertGen.addExtension(X509Extensions.SubjectKeyIdentifier, false,
				new SubjectKeyIdentifierStructure(pubKey));
		v3CertGen.addExtension(X509Extensions.AuthorityKeyIdentifier, false,
				new AuthorityKeyIdentifierStructure(caCert));
		// A path length of 0 marks a CA that may sign end-entity certificates but no further CAs.
		// The extension is added as non-critical.
		v3CertGen.addExtension(X509Extensions.BasicConstraints, false,  
				new BasicConstraints(0));
		X509Certificate cert = v3CertGen.generateX509Certificate(priKey);
		return cert;
	}
	
	/**
	 * The chain is stored with the key; the getters' getCertificate returns its first element, so
	 * chain[0] should be the certificate for key.
	 */
	public static byte[] getKeyStoreByte(String storeType,String keyAlias,PrivateKey key,String password,Certificate[] chain )
	{
		try
		{
			if(storeType==null || storeType.equals(""))
				storeType="PKCS12";
			
			if(keyAlias==null || keyAlias.equals(""))
				keyAlias="Customers";
			
			if(password==null || password.equals(""))
				password="123456";
			
			java.security.Security.addProvider(
		            new org.bouncycastle.jce.provider.BouncyCastleProvider()
			);
			KeyStore st = KeyStore.getInstance(storeType, "BC"); 
			
			// Loading from a null stream initialises an empty store; setKeyEntry throws on a store
			// that was never loaded.
			st.load(null, password.toCharArray());
			// The same password protects both the entry and the whole store; the getters rely on
			// this because they pass one password for both.
			st.setKeyEntry(keyAlias, key, password.toCharArray(), chain);
			 
	      
	        ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
	        st.store(outputStream, password.toCharArray());
	        byte[] keyStoreByte=outputStream.toByteArray();
	        outputStream.close();
	        return keyStoreByte;
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public static X509Certificate getCertificateFromKeyStore(String storeType, byte[] keyStore,String keyAlias,String password)
	{
		try
		{
			if(storeType==null || storeType.equals(""))
				storeType="PKCS12";
			
			if(keyAlias==null || keyAlias.equals(""))
				keyAlias="Customers";
			
			if(password==null || password.equals(""))
				password="123456";
			
			java.security.Security.addProvider(
		            new org.bouncycastle.jce.provider.BouncyCastleProvider()
			);
			KeyStore st = KeyStore.getInstance(storeType, "BC"); 
			
			st.load(new ByteArrayInputStream(keyStore), password.toCharArray());
			
			X509Certificate cert;
			// If the alias is missing this yields null. A non-X.509 certificate makes the cast
			// throw, so null is returned either way.
			cert=(X509Certificate)st.getCertificate(keyAlias);
			return cert;
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		 
	}
	
	public static PrivateKey getPrivateKeyFromKeyStore(String storeType, byte[] keyStore,String keyAlias,String password)
	{
		try
		{
			if(storeType==null || storeType.equals(""))
				storeType="PKCS12";
			
			if(keyAlias==null || keyAlias.equals(""))
				keyAlias="Customers";
			
			if(password==null || password.equals(""))
				password="123456";
			
			java.security.Security.addProvider(
		            new org.bouncycastle.jce.provider.BouncyCastleProvider()
			);
			KeyStore st = KeyStore.getInstance(storeType, "BC"); 
			
			st.load(new ByteArrayInputStream(keyStore), password.toCharArray());
			
			Key key;
			 
			// A missing alias makes getKey return null, and the cast passes that null through. A
			// wrong password throws instead, and the method returns null.
			key = st.getKey(keyAlias, password.toCharArray());
			 
			return (PrivateKey)key;
			
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		 
	}
	
	public static KeyCertEntity getKeyCertFromKeyStore(String storeType, byte[] keyStore, String keyAlias, String password)
	{
		try
		{
			if(storeType==null || storeType.equals(""))
				storeType="PKCS12";
			
			if(keyAlias==null || keyAlias.equals(""))
				keyAlias="Customers";
			
			if(password==null || password.equals(""))
				password="123456";

			KeyCertEntity kce=new KeyCertEntity();
			
			java.security.Security.addProvider(
		            new org.bouncycastle.jce.provider.BouncyCastleProvider()
			);
			
			KeyStore st = KeyStore.getInstance(storeType, "BC"); 
			
			st.load(new ByteArrayInputStream(keyStore), password.toCharArray());
			
			Key key;
			 
			key = st.getKey(keyAlias, password.toCharArray());
			 
			kce.setPriKey((PrivateKey)key);
			// If the alias is missing, getCert() is null, so the next line throws
			// NullPointerException, which is caught and gives null.
			kce.setCert(st.getCertificate(keyAlias));
			// The public key is taken from the stored certificate, not from a separate entry.
			kce.setPubKey(kce.getCert().getPublicKey());
			
			return kce;
			
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * PKCS#1 padding takes 11 bytes of each block. A 2048-bit key (256 bytes) therefore accepts at
	 * most 245 plaintext bytes; longer input makes doFinal throw and return null.
	 */
	public static byte[] encryptByPublicKey(PublicKey pub, byte[] plainText)
	{
		try
		{
			Cipher rsa;
		  
		     rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		    
		     rsa.init(Cipher.ENCRYPT_MODE, pub);
		  
		     return rsa.doFinal(plainText);
		   
		
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
		
	/**
	 * cipherText must be one full block, 256 bytes for a 2048-bit key. A wrong key or damaged
	 * padding makes doFinal throw, giving null.
	 */
	public static byte[] decryptByPrivateKey(PrivateKey pri, byte[] cipherText)
	{
		try
		{
			Cipher rsa;
		  
		   
			rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			  
			rsa.init(Cipher.DECRYPT_MODE, pri);
			  
			return rsa.doFinal(cipherText);
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The output is recovered with decryptByPublicKey and the matching public key. The same
	 * 245-byte limit applies for 2048-bit keys.
	 */
	public static byte[] encryptByPrivateKey(PrivateKey pri, byte[] plainText)
	{
		try
		{
			 Cipher rsa;
			 
			
				rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			    
			    rsa.init(Cipher.ENCRYPT_MODE, pri);
			 
			    return rsa.doFinal(plainText);
			   
			
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public static byte[] decryptByPublicKey(PublicKey pub, byte[] cipherText)
	{
		try
		{
			 Cipher rsa;
				
			rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			  
			rsa.init(Cipher.DECRYPT_MODE, pub);
			  
			return rsa.doFinal(cipherText);
				
			
		}catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * checkValidity throws when now falls before notBefore or after notAfter. Any exception,
	 * including a NullPointerException from a null cert, is reported as false.
	 */
	public static boolean checkCertValidity(X509Certificate cert,Date now)
	{
		try
		{
			cert.checkValidity(now);
			return true;
			
		}catch(Exception ex)
		{
			return false;
		}
		
	}

 
}
