/*
 * Starts an FTP server once for the class on a free loopback port, with one user whose home is a
 * temporary folder. It then calls Base's and MybatisBase's FTP helpers and checks the results
 * directly in that folder. Uploaded text is expected in GBK, and lines read back end in CRLF.
 */
package org.zt.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Base's static FTP jobs against an FTP server on 127.0.0.1; the received files are read from its home directory. */
public class FtpTest {

	/**
	 * One folder serves the whole class and is removed after the last test.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static final String H = "127.0.0.1", U = "t7", P = "t7pw";

	private static FtpServer server;

	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(U);
		user.setPassword(P);
		user.setHomeDirectory(home.getRoot().getPath());
		// WritePermission is what lets uploads and renames succeed.
		user.setAuthorities(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
		userManager.save(user);

		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(H);
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(userManager);
		server = factory.createServer();
		server.start();
		// The actual port is known only once the server has started.
		port = factory.getListener("default").getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static File file(String path) {
		return new File(home.getRoot(), path);
	}

	private static String text(String path) throws Exception {
		// GBK, because the helpers write text in that encoding.
		return new String(Files.readAllBytes(file(path).toPath()), "GBK");
	}

	@Test
	public void createExcelToFtpWritesTheActionsAndAGivenWorkbook() throws Exception {
		Base action = new Base();
		action.workbook = new HSSFWorkbook();
		action.workbook.createSheet("action");
		HSSFWorkbook given = new HSSFWorkbook();
		given.createSheet("given");
		// The instance form uploads the action's own workbook.
		assertTrue(action.createExcelToFtp(H, port, U, P, "/xls/a.xls"));
		assertTrue(Base.createExcelToFtp(H, port, U, P, "/xls/b.xls", given));
		assertEquals("action", new HSSFWorkbook(new FileInputStream(file("xls/a.xls"))).getSheetName(0));
		assertEquals("given", new HSSFWorkbook(new FileInputStream(file("xls/b.xls"))).getSheetName(0));
	}

	@Test
	public void createFileToFtpMakesTheMissingDirectoryAndWritesBytesAndGbkText() throws Exception {
		// The bytes include CR, LF and -1, which a text-mode transfer would alter.
		assertTrue(Base.createFileToFtp(H, port, U, P, "/one/a.bin", new byte[] { 0, 13, 10, -1 }));
		assertTrue(Base.createFileToFtp(H, port, U, P, "/one/b.txt", "中文 text"));
		assertArrayEquals(new byte[] { 0, 13, 10, -1 }, Files.readAllBytes(file("one/a.bin").toPath()));
		assertEquals("中文 text", text("one/b.txt"));
	}

	@Test
	public void createFileToFtpWritesAMapOfFilesInSeveralDirectories() throws Exception {
		// Raw map: a String value goes up as GBK text, a byte[] as it is.
		Map files = new HashMap();
		files.put("/map1/a.txt", "a");
		files.put("/map2/b.txt", "b");
		files.put("/map2/c.bin", new byte[] { 7 });
		assertTrue(Base.createFileToFtp(H, port, U, P, files));
		assertEquals("a", text("map1/a.txt"));
		assertEquals("b", text("map2/b.txt"));
		assertArrayEquals(new byte[] { 7 }, Files.readAllBytes(file("map2/c.bin").toPath()));
	}

	/** Over 150 files go up in threads of 150, and the listing of the directory must then show them all. */
	@Test
	public void createFileToFtpUploadsMoreThan150FilesInThreads() throws Exception {
		String dir = "many";
		Map files = new HashMap();
		// 320 files split into 150, 150 and 20, so three upload threads run.
		for (int i = 0; i < 320; i++) {
			files.put("/" + dir + "/f" + i + ".txt", "content " + i);
		}
		assertTrue(Base.createFileToFtp(H, port, U, P, files));
		// list counts the names in the directory, so every file must have arrived.
		assertEquals(320, file(dir).list().length);
		assertEquals("content 0", text(dir + "/f0.txt"));
		assertEquals("content 319", text(dir + "/f319.txt"));
	}

	@Test
	public void reNameInFtpMovesOneFileAndAMapOfFiles() throws Exception {
		Map files = new HashMap();
		files.put("/ren/a.txt", "a");
		files.put("/ren/b.txt", "b");
		files.put("/ren/c.txt", "c");
		assertTrue(Base.createFileToFtp(H, port, U, P, files));
		// /renamed does not exist yet, so the move has to create it.
		assertTrue(Base.reNameInFtp(H, port, U, P, "/ren/a.txt", "/renamed/a2.txt"));
		Map names = new HashMap();
		names.put("/ren/b.txt", "/ren/b2.txt");
		names.put("/ren/c.txt", "/renamed/c2.txt");
		assertTrue(Base.reNameInFtp(H, port, U, P, names));
		assertEquals("a", text("renamed/a2.txt"));
		assertEquals("b", text("ren/b2.txt"));
		assertEquals("c", text("renamed/c2.txt"));
		// None of the source names remains after the moves.
		assertFalse(file("ren/a.txt").exists() || file("ren/b.txt").exists() || file("ren/c.txt").exists());
	}

	@Test
	public void readTxtFromFtpReturnsTheLinesWithCrlf() throws Exception {
		file("read").mkdir();
		// The file uses LF only, yet the result has CRLF after every line, the last one included.
		Files.write(file("read/a.txt").toPath(), "第一行\nline 2".getBytes("GBK"));
		assertEquals("第一行\r\nline 2\r\n", Base.readTxtFromFtp(H, port, U, P, "/read/a.txt"));
		assertEquals("第一行\r\nline 2\r\n", MybatisBase.readTxtFromFtp(H, port, U, P, "/read/a.txt"));
	}

	@Test
	public void readDirTxtFromFtpReturnsEachFileByName() throws Exception {
		file("dir").mkdir();
		Files.write(file("dir/a.txt").toPath(), "第一行\r\na2".getBytes("GBK"));
		// Plain ASCII content reads the same when decoded as GBK.
		Files.write(file("dir/b.txt").toPath(), "b".getBytes());
		Map expected = new HashMap();
		expected.put("a.txt", "第一行\r\na2\r\n");
		expected.put("b.txt", "b\r\n");
		assertEquals(expected, Base.readDirTxtFromFtp(H, port, U, P, "/dir"));
		assertEquals(expected, MybatisBase.readDirTxtFromFtp(H, port, U, P, "/dir"));
	}

	@Test
	public void aWrongPasswordFailsAndTwoMissingDirectoryLevelsAreMade() throws Exception {
		// An upload with a bad password reports false rather than throwing.
		assertFalse(Base.createFileToFtp(H, port, U, "wrong", "/bad/a.txt", "a"));
		for (Callable<Object> read : List.<Callable<Object>>of(() -> Base.readTxtFromFtp(H, port, U, "wrong", "/read/a.txt"),
				() -> MybatisBase.readTxtFromFtp(H, port, U, "wrong", "/read/a.txt"), () -> Base.readDirTxtFromFtp(H, port, U, "wrong", "/dir"))) {
			try {
				read.call();
				fail();
			} catch (CommonException e) {
				// 530 is the FTP reply for a failed login; the message names the file or the
				// directory.
				assertTrue(e.getMessage(), e.getMessage().matches("读取(txt文件|/dir目录下的文件)发生错误：530.*"));
			}
		}
		// The failed login left nothing behind.
		assertFalse(file("bad").exists());
		assertTrue(Base.createFileToFtp(H, port, U, P, "/two/levels/a.txt", "a"));
		Map files = new HashMap();
		files.put("/three/levels/deep/b.txt", "b");
		// The upload task is started directly, and its result is awaited as "0".
		FtpUploadTask task = new FtpUploadTask(null, H, port, U, P, files, 0, 1);
		task.start();
		assertEquals("0", task.awaitResult());
		assertEquals("a", text("two/levels/a.txt"));
		// Both two and three missing directory levels were created.
		assertEquals("b", text("three/levels/deep/b.txt"));
	}

	/** Each Map upload logs out: more of them than the server's 10 logins all succeed. */
	@Test
	public void mapUploadsCloseTheirConnections() throws Exception {
		Map files = new HashMap();
		files.put("/closed/a.txt", "a");
		// 11 rounds of two uploads make 22 logins, which pass only if each upload logs out.
		for (int i = 0; i < 11; i++) {
			assertTrue(Base.createFileToFtp(H, port, U, P, files));
			assertTrue(MybatisBase.createFileToFtp(H, port, U, P, files));
		}
	}
}
