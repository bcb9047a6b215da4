/*
 * Exercises the container that the webapp start builds: by-name and by-class lookups with their
 * error texts, replacing it from another context file, reload, autowiring, close and webapp
 * shutdown. It also covers a start whose resources come from a folder with a space, and filling
 * MessageService's static fields from properties. Tests that swap the container put the original
 * back.
 */
package org.springframework.aop.container;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.cnnct.manager.common.CommonManagerImpl;

import org.junit.Test;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.zt.WebApp;
import org.zt.dao.CommonDAO2;
import org.zt.message.MessageService;
import org.zt.tools.ZtProperties;

/** The container the start builds from conf/context.xml, and a second one from a given context file. */
public class ContainerTest {

	/**
	 * Autowiring target: t10List matches a bean of the t10 context, while other matches none and
	 * must stay null.
	 */
	public static class Holder {
		List t10List;
		StringBuilder other;

		public void setT10List(List t10List) {
			this.t10List = t10List;
		}

		public void setOther(StringBuilder other) {
			this.other = other;
		}
	}

	/**
	 * Gives the lookup's exception message, or "no error" when the lookup succeeds.
	 */
	private static String error(Container container, Object key) {
		try {
			container.getComponent(key);
		} catch (Exception e) {
			return e.getMessage();
		}
		return "no error";
	}

	@Test
	public void startedContainerGivesBeansByNameAndByClass() throws Exception {
		// Starts the webapp once, and that start builds the container.
		WebApp.port();
		assertNotNull(Service.getService("commonManager"));
		assertNull(Service.getService("t10_absent"));
		Container app = Application.getInstance().getContainer();
		assertSame(Service.getService("dao2"), app.getComponent(CommonDAO2.class));
		// Five HibernateTransactionManager beans make a lookup by that class ambiguous, so it
		// fails.
		assertTrue(error(app, HibernateTransactionManager.class).endsWith("Number of Instances Found was: 5"));
		assertTrue(error(app, Runnable.class).endsWith("Number of Instances Found was: 0"));
		assertEquals("The Component Key Can Not Be Null!", error(app, null));
	}

	@Test
	public void givenContextFileIsLoadedReloadedAutowiredAndClosed() throws Exception {
		WebApp.port();
		Container app = Application.getInstance().getContainer();
		try {
			// A missing context file leaves the current container in place.
			Controller.InitializedContainer("conf/t10_missing.xml");
			assertSame(app, Application.getInstance().getContainer());

			Controller.InitializedContainer("conf/t10_context.xml");
			Container mine = Application.getInstance().getContainer();
			assertNotSame(app, mine);
			// The new container replaces the old one, so the old beans no longer resolve.
			assertNull(Service.getService("dao"));
			assertEquals("t10", Service.getService("t10Text").toString());

			Object list = mine.getComponent("t10List");
			// reload builds new instances, so the list bean is a different object afterwards.
			mine.reload();
			assertNotSame(list, mine.getComponent("t10List"));

			Holder holder = new Holder();
			mine.autowireComponent(holder);
			assertSame(mine.getComponent("t10List"), holder.t10List);
			assertNull(holder.other);

			mine.close();
			assertNull(Service.getService("t10List"));

			Controller.InitializedContainer("conf/t10_context.xml");
			// A null event is enough for contextDestroyed to close the current container.
			new Controller().contextDestroyed(null); // the webapp stops
			assertNull(Service.getService("t10List"));
		} finally {
			// Restoring the started container keeps later tests on the application's beans.
			Application.getInstance().setContainer(app);
		}
		assertNotNull(Service.getService("dao"));
	}

	/** A start from a folder whose path has a space reads the property files there. */
	@Test
	public void startFromAFolderWithASpace() throws Exception {
		WebApp.port();
		// The directory name holds a space, which appears as %20 in its URL form.
		Path dir = Files.createTempDirectory(Paths.get("target"), "t28 start");
		ClassLoader tccl = Thread.currentThread().getContextClassLoader();
		for (String name : new String[] { "chairmanzheng.properties", "message.properties" }) {
			Files.copy(tccl.getResourceAsStream("conf/parameter/" + name), Files.createDirectories(dir.resolve("conf/parameter")).resolve(name));
		}
		Container app = Application.getInstance().getContainer();
		ZtProperties before = CommonManagerImpl.chairmanzhengProperties;
		// getResource is made child-first, so the copies in dir win over the class path's own
		// files.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] { dir.toUri().toURL() }, tccl) {
			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		});
		try {
			Controller.InitializedContainer();
			// A new properties object shows the files were read again from dir.
			assertNotSame(before, CommonManagerImpl.chairmanzhengProperties);
		} finally {
			Thread.currentThread().setContextClassLoader(tccl);
			Application.getInstance().setContainer(app);
		}
	}

	@Test
	public void messageServiceIsFilledFromProperties() throws Exception {
		WebApp.port();
		// messagesize is private and static, hence reflection and get(null).
		Field size = MessageService.class.getDeclaredField("messagesize");
		size.setAccessible(true);
		ZtProperties file = new ZtProperties();
		file.load(getClass().getClassLoader().getResourceAsStream("conf/parameter/message.properties"));
		assertEquals("1000", file.getProperty("messagesize"));
		assertEquals("1000", size.get(null)); // set by the start

		ZtProperties p = new ZtProperties();
		p.setProperty("messagestore", "db");
		p.setProperty("messagesize", "7");
		// A blank value leaves the field unchanged, so messagetable keeps the value loaded from
		// the file.
		p.setProperty("messagetable", " ");
		try {
			Controller.setObjectFildFromProperties(new MessageService(), p);
			assertEquals("db", MessageService.messagestore);
			assertEquals("7", size.get(null));
			assertEquals(file.getProperty("messagetable"), MessageService.messagetable);
		} finally {
			// Reloading from the file restores the static fields for other tests.
			Controller.setObjectFildFromProperties(new MessageService(), file);
		}
		assertEquals(file.getProperty("messagestore"), MessageService.messagestore);
		assertEquals("1000", size.get(null));
	}
}
