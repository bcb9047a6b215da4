/*
 * Unit checks for the tool classes. Pic thumbnails, PwdTripleDES, CertificateUtil certificates,
 * key stores and RSA, and Luhn are covered, along with MD5, GUID, ZipOutputStreamEx, Classpath,
 * Version and Padding drawing. Each test stands alone, using files under the temporary folder
 * only. message turns a thrown error into its message, so error texts can be compared as strings.
 */
package org.zt.tools;

import static org.junit.Assert.*;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.*;
import java.util.Date;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.tools.ToolProvider;

import org.apache.tools.zip.ZipOutputStreamEx;
import org.icepdf.core.pobjects.graphics.Padding;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.mortbay.start.*;
import org.zt.entity.KeyCertEntity;

public class ToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lets a lambda throw checked exceptions.
	 */
	interface Call {
		void run() throws Exception;
	}

	static String message(Call call) {
		try {
			call.run();
		} catch (Throwable t) {
			// String.valueOf turns a null message into "null". If nothing is thrown, the result is
			// "no error".
			return String.valueOf(t.getMessage());
		}
		return "no error";
	}

	@Test
	public void picWritesJpegThumbnails() throws Exception {
		File src = tmp.newFile("t10.png");
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", src);
		// Written to the source path plus ".aumb". 400x200 fits a 100x100 box as 100x50, keeping
		// the proportions.
		new Pic().aumb(src.getPath(), 100, 100);
		BufferedImage thumb = ImageIO.read(new File(src.getPath() + ".aumb"));
		assertEquals("100x50", thumb.getWidth() + "x" + thumb.getHeight());
		File dst = new File(tmp.getRoot(), "t10.jpg");
		// In a 500x40 box the height decides: 400 * 40 / 200 = 80 wide. The output is JPEG
		// whatever the file name.
		new Pic().aumb(src.getPath(), dst.getPath(), 500, 40);
		assertEquals(80, ImageIO.read(dst).getWidth());
		assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(dst)).next().getFormatName());
		assertEquals("Can't read input file!", message(() -> new Pic().aumb(tmp.getRoot() + "/t10_missing.png", 10, 10)));
	}

	@Test
	public void tripleDesEncryptsAndDecrypts() throws Exception {
		String key = PwdTripleDES.getKey();
		// The key is 32 lowercase hex characters.
		assertTrue(key.matches("[0-9a-z]{32}"));
		String secret = PwdTripleDES.standard_Encrypt_DES("123456", key);
		// "123456" encrypts to 80 uppercase hex characters, which is 40 bytes.
		assertTrue(secret.matches("[0-9A-F]{80}"));
		assertEquals("123456", PwdTripleDES.standard_Decrypt_DES(secret, key));
		// Only the first 64 hex characters are needed to get the text back.
		assertEquals("123456", PwdTripleDES.standard_Decrypt_DES(secret.substring(0, 64), key));
		// A one-character key also works both ways.
		String other = PwdTripleDES.standard_Encrypt_DES("0123456789abc", "k");
		assertEquals("0123456789abc", PwdTripleDES.standard_Decrypt_DES(other, "k"));
		// These cover 36 characters, Chinese text, and 110 characters.
		for (String text : new String[] { "0123456789abcdefghijklmnopqrstuvwxyz", "张三的密码", "0123456789".repeat(11) }) {
			assertEquals(text, PwdTripleDES.standard_Decrypt_DES(PwdTripleDES.standard_Encrypt_DES(text, key), key));
		}
		// An empty key fails with a message that starts like a decrypt error, even on encrypt.
		assertTrue(message(() -> PwdTripleDES.standard_Encrypt_DES("123456", "")).startsWith("解密字符串失败！"));
	}

	@Test
	public void certificatesKeyStoresAndRsa() throws Exception {
		KeyPair rootKeys = CertificateUtil.getKeyPair();
		KeyPair keys = CertificateUtil.getKeyPair();
		Date from = new Date(System.currentTimeMillis() - 60000), to = new Date(from.getTime() + 86400000L);
		X509Certificate root = (X509Certificate) CertificateUtil.createMasterCert(rootKeys.getPublic(),
				rootKeys.getPrivate(), 1L, "CN=t10 root", "CN=t10 root", from, to);
		// mid holds keys' public key but is signed with the root's private key, so both
		// certificates verify with the root's public key.
		X509Certificate mid = (X509Certificate) CertificateUtil.createIntermediateCert(keys.getPublic(),
				rootKeys.getPrivate(), root, 2L, "CN=t10 mid", from, to);
		root.verify(rootKeys.getPublic());
		mid.verify(rootKeys.getPublic());
		// getBasicConstraints gives the path length for a CA certificate and -1 for others, so 0
		// marks mid as a CA with no CA below it.
		assertEquals(0, mid.getBasicConstraints());

		// The key is stored with the chain mid then root.
		byte[] store = CertificateUtil.getKeyStoreByte(null, null, keys.getPrivate(), null, new Certificate[] { mid, root });
		// With empty strings the first certificate of the chain, mid, comes back.
		assertEquals(mid, CertificateUtil.getCertificateFromKeyStore("", store, "", ""));
		// The alias is "Customers" and the password "123456".
		KeyCertEntity entity = CertificateUtil.getKeyCertFromKeyStore("PKCS12", store, "Customers", "123456");
		assertEquals(keys.getPublic(), entity.getPubKey());
		assertEquals(keys.getPrivate(), entity.getPriKey());
		// A wrong password gives null, not an exception.
		assertNull(CertificateUtil.getPrivateKeyFromKeyStore(null, store, null, "wrong"));

		byte[] plain = "t10 plain text".getBytes("UTF-8");
		// RSA works both ways: public-key encryption opens with the private key, and private-key
		// encryption opens with the certificate's public key.
		byte[] toOwner = CertificateUtil.encryptByPublicKey(entity.getPubKey(), plain);
		assertArrayEquals(plain, CertificateUtil.decryptByPrivateKey(entity.getPriKey(), toOwner));
		assertArrayEquals(plain, CertificateUtil.decryptByPublicKey(mid.getPublicKey(),
				CertificateUtil.encryptByPrivateKey(keys.getPrivate(), plain)));
		// 246 bytes are more than this key encrypts in one block, and the result is null.
		assertNull(CertificateUtil.encryptByPublicKey(keys.getPublic(), new byte[246]));

		assertTrue(CertificateUtil.checkCertValidity(mid, new Date()));
		// A date a second past the end of validity fails the check.
		assertFalse(CertificateUtil.checkCertValidity(mid, new Date(to.getTime() + 1000)));
	}

	@Test
	public void luhnCheckDigit() {
		// The check digit is appended to the number.
		assertEquals("49927398716", Luhn.getLuhn("4992739871"));
		// From the right, every other digit starting with 1 is doubled, with the digits of the
		// product summed: 2+7+7+9+6+7+4+9+9+7 = 67, and 10 - 7 gives 3.
		assertEquals("3", Luhn.getCheckDigit("7992739871"));
		assertEquals("0", Luhn.getCheckDigit("0"));
		// A non-digit gives an error whose message starts with "Luhn算法发生错误".
		assertTrue(message(() -> Luhn.getLuhn("12a4")).startsWith("Luhn算法发生错误"));
	}

	@Test
	public void md5AndGuid() throws Exception {
		// The result is lowercase hex. An empty input is refused with an exception.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.crypt("abc"));
		assertEquals("String to encript cannot be null or zero length", message(() -> MD5.crypt("")));
		String guid = GUID.getRandomUUID();
		// The GUID is uppercase hex in 8-4-4-4-12 groups.
		assertTrue(guid.matches("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}"));
		assertNotEquals(guid, GUID.getRandomUUID());
	}

	@Test
	public void zipEntriesKeepTheirEncoding() throws Exception {
		for (String encoding : new String[] { "GBK", "UTF-8" }) {
			// The encoding decides how entry names are written, so each pass reads them back with
			// the same charset.
			ZipOutputStreamEx zip = new ZipOutputStreamEx(encoding);
			zip.addFile(new ByteArrayInputStream("中国".getBytes("UTF-8")), "中文文件.txt");
			zip.addFile(new ByteArrayInputStream(new byte[3000]), null);
			ZipInputStream in = new ZipInputStream(zip.getInputStream(), Charset.forName(encoding));
			assertEquals("中文文件.txt", in.getNextEntry().getName());
			assertEquals("中国", new String(in.readAllBytes(), "UTF-8"));
			// An entry added without a name gets a name of 13 digits.
			assertTrue(in.getNextEntry().getName().matches("\\d{13}"));
			assertEquals(3000, in.readAllBytes().length);
			assertNull(in.getNextEntry());
		}
		InputStream closed = new FileInputStream(tmp.newFile("t26.txt"));
		closed.close();
		// The failure on the closed stream comes through with the stream's own message.
		assertEquals("Stream Closed", message(() -> new ZipOutputStreamEx("GBK").addFile(closed, "t26.txt")));
	}

	@Test
	public void classpathLoadsClassesFromItsComponents() throws Exception {
		File dir = tmp.newFolder("t10 classes");
		File source = new File(dir, "T10Hello.java");
		Files.write(source.toPath(), "public class T10Hello { public String toString() { return \"hello\"; } }".getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		File jar = tmp.newFile("t10.jar");
		// The same directory is named twice, once through "..", along with a path that does not
		// exist and the jar.
		Classpath cp = new Classpath(dir.getPath() + File.pathSeparator + dir.getPath() + "/../" + dir.getName()
				+ File.pathSeparator + tmp.getRoot() + "/t10_missing" + File.pathSeparator + jar.getPath());
		// toString shows canonical paths, each only once, and leaves out the missing path.
		assertEquals(dir.getCanonicalPath() + File.pathSeparator + jar.getCanonicalPath(), cp.toString());
		// false, since the jar is already a component.
		assertFalse(cp.addComponent(jar));
		ClassLoader loader = cp.getClassLoader();
		assertEquals("hello", loader.loadClass("T10Hello").getDeclaredConstructor().newInstance().toString());
		// The space in the folder name shows as %20 in the loader's URLs.
		assertTrue(loader.toString().contains("/t10%20classes/"));
	}

	@Test
	public void versionParsesComparesAndRanges() {
		// A missing part is filled with 0, and the suffix "rc" is kept.
		assertEquals("1.2.0rc", new Version("1.2rc").toString());
		Version v = new Version("1.2.3");
		assertEquals(0, v.compare(new Version("1.2.3-final")));
		// Parts compare as numbers, so 2 is below 10 and 1.2.3 comes before 1.10.
		assertEquals(-1, v.compare(new Version("1.10")));
		assertTrue(v.isInRange(new Version("1.1.2"), new Version("1.3.0")));
		// 1.2.3 is below the lower bound 1.2.4.
		assertFalse(v.isInRange(new Version("1.2.4"), new Version("2")));
		// "v1" fails as a number with an empty string left.
		assertEquals("For input string: \"\"", message(() -> new Version("v1")));
	}

	@Test
	public void paddingDrawsItsLines() {
		BufferedImage image = new BufferedImage(300, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// These transforms make y run upward from the bottom edge.
		g.translate(0, 60); // user space of a page: y up from the bottom edge
		g.scale(1, -1);
		Padding.getPadding(g, new Rectangle2D.Float(0, 0, 300, 60));
		int[] drawn = new int[2]; // lit pixels in the upper and the lower half
		for (int x = 0; x < 300; x++)
			for (int y = 0; y < 60; y++)
				if (image.getRGB(x, y) != 0xFF000000) drawn[y / 30]++;
		assertTrue(drawn[0] > 0 && drawn[1] > 0);
	}
}
