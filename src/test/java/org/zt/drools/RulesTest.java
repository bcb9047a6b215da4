/*
 * Checks Redis master and slave connections, and then that the Redis class hands out no
 * connections when it is loaded anew beside a redis.properties whose true flags are set to false.
 * It also runs rule sets through KnowledgeBaseResource and ActiveRull.execute, and checks
 * RuleCheck.judge on good and bad rule text. The rule actions use the globals master, slave, dao,
 * dao2 and dao5 taken from the started webapp's container. So start() must run before any test.
 * Every rule set is built by ruleFile: one rule that matches any JSONObject and runs the given
 * action text.
 */
package org.zt.drools;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.drools.KnowledgeBase;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zt.WebApp;
import org.zt.common.CommonException;
import org.zt.dao.Redis;

import com.alibaba.fastjson.JSONObject;

import redis.clients.jedis.Jedis;

/** Redis from conf/parameter/redis.properties, and rule sets run with the globals of the started container. */
public class RulesTest {

	@BeforeClass
	public static void start() throws Exception {
		WebApp.port(); // the started webapp's container holds the beans dao..dao5 that the rules get
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gives the jar or class directory a class was loaded from, so a class loader can be built
	 * from just the Redis, Jedis and commons-pool locations.
	 */
	private static URL where(Class<?> c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}

	@Test
	public void redisMasterAndSlaveAndTheSwitch() throws Exception {
		Jedis master = Redis.getMaster();
		Jedis slave = Redis.getSlave();
		master.set("t10:name", "one");
		// The slave must see the master's write before the next call, and must see the delete the
		// same way below.
		assertEquals("one", slave.get("t10:name"));
		master.del("t10:name");
		assertNull(slave.get("t10:name"));
		// Both connections go back to their pools, because the second test takes a master again
		// after many failing rules.
		Redis.returnMaster(master);
		Redis.returnSlave(slave);

		// The same class, loaded afresh beside a redis.properties with ServiceSwitch=false.
		File off = tmp.newFolder("conf", "parameter");
		String file = "conf/parameter/redis.properties";
		// Every "=true" in the packaged file becomes "=false", not only ServiceSwitch.
		Files.write(new File(off, "redis.properties").toPath(), new String(getClass().getClassLoader()
				.getResourceAsStream(file).readAllBytes(), "UTF-8").replace("=true", "=false").getBytes("UTF-8"));
		// The temp root comes first, so its conf/parameter/redis.properties is found before any
		// other. The platform loader as parent keeps the test class path out, so Redis is defined
		// again and its static setup reads the copied file.
		ClassLoader loader = new URLClassLoader(new URL[] { tmp.getRoot().toURI().toURL(), where(Redis.class),
				where(Jedis.class), where(GenericObjectPoolConfig.class) }, ClassLoader.getPlatformClassLoader());
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		// Set as the context loader as well, so a lookup through the thread's loader also finds
		// the copy. It is restored in finally so later tests see the usual loader.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			Class<?> redisOff = Class.forName(Redis.class.getName(), true, loader);
			// Reflection is needed because a class from the other loader cannot be cast to this
			// Redis.
			assertNull(redisOff.getMethod("getMaster").invoke(null));
			assertNull(redisOff.getMethod("getSlave").invoke(null));
		} finally {
			Thread.currentThread().setContextClassLoader(context);
		}
	}

	/** A rule set of one rule that fires on every JSONObject. */
	private static RuleFileEntity ruleFile(String code, String then) {
		RuleFileEntity file = new RuleFileEntity();
		file.setReq_Code(code);
		file.addImp("import com.alibaba.fastjson.JSONObject;");
		RuleEntity rule = new RuleEntity();
		rule.setName("t10 " + code);
		rule.setWhen("$o : JSONObject()");
		rule.setThen(then);
		file.addRule(rule);
		return file;
	}

	@Test
	public void ruleSetsUseRedisTheDaosAndGlobalMap() throws Exception {
		// master and slave come from the container's globals, and tag comes from the global
		// declared just below.
		RuleFileEntity redis = ruleFile("t10_redis", "master.set(\"t10:tel\", $o.getString(\"tel\"));"
				+ " $o.put(\"back\", slave.get(\"t10:tel\")); master.del(\"t10:tel\"); $o.put(\"tag\", tag);");
		redis.addGlobal("global String tag;");
		// global_Map is static and shared, so it is reset in finally and the later rule sets run
		// without it.
		ActiveRull.global_Map = Collections.singletonMap("tag", "T10");
		try {
			KnowledgeBaseResource.addKnowledgeBase(redis);
			JSONObject o = new JSONObject();
			o.put("tel", "13800000000");
			// execute returns the very object it was given, changed in place by the rule.
			assertSame(o, ActiveRull.execute("t10_redis", o));
			assertEquals("13800000000", o.get("back"));
			assertEquals("T10", o.get("tag"));
		} finally {
			ActiveRull.global_Map = null;
		}

		byte[] db = RuleTools.getContent(ruleFile("t10_db", "$o.put(\"db\", dao.findOnlyFieldBySql(\"select database()\"));"
				+ " $o.put(\"db5\", dao5.findOnlyFieldBySql(\"select database()\"));"));
		// The byte[] overload compiles the DRL that getContent renders and files it under
		// "t10_db".
		KnowledgeBaseResource.addKnowledgeBase("t10_db", db);
		JSONObject o = ActiveRull.execute("t10_db", new JSONObject());
		// dao and dao5 answer from databases zt and zt5.
		assertEquals("zt", o.get("db"));
		assertEquals("zt5", o.get("db5"));

		// Rule text as a String replaces the set; text that does not compile leaves it in place.
		KnowledgeBaseResource.addKnowledgeBase("t10_db",
				new String(RuleTools.getContent(ruleFile("t10_db", "$o.put(\"n\", \"2\");")), "UTF-8"));
		KnowledgeBase loaded = KnowledgeBaseResource.getKnowledgeBase("t10_db");
		// The empty when part and the one-argument put do not compile, so the set loaded above
		// must stay.
		KnowledgeBaseResource.addKnowledgeBase("t10_db", "rule \"t10\" when then $o.put(1); end");
		assertSame(loaded, KnowledgeBaseResource.getKnowledgeBase("t10_db"));
		assertEquals("{\"n\":\"2\"}", ActiveRull.execute("t10_db", new JSONObject()).toJSONString());

		KnowledgeBaseResource.removeKnowledgeBase("t10_db");
		assertNull(KnowledgeBaseResource.getKnowledgeBase("t10_db"));
		JSONObject untouched = new JSONObject();
		// With no set for the code, execute hands back its input untouched. With an empty code it
		// returns null.
		assertSame(untouched, ActiveRull.execute("t10_db", untouched));
		assertEquals("{}", untouched.toJSONString());
		assertNull(ActiveRull.execute("", untouched));

		// A rule that throws still hands both Redis connections back: more failures than the pool holds.
		KnowledgeBaseResource.addKnowledgeBase(ruleFile("t26_fail", "throw new IllegalStateException(\"t26\");"));
		for (int i = 0; i < 9; i++) {
			// Each run's failure reaches the caller as CommonException.
			assertThrows(CommonException.class, () -> ActiveRull.execute("t26_fail", new JSONObject()));
		}
		// If any failure had kept a pooled connection, there would be none left here to take.
		Jedis master = Redis.getMaster();
		assertNotNull(master);
		Redis.returnMaster(master);
	}

	@Test
	public void ruleCheckReportsGoodAndBadText() throws Exception {
		RuleFileEntity good = ruleFile("t10_check", "$o.put(\"k\", dao2.findOnlyFieldBySql(\"select 1\"));");
		// On success judge answers result "0" and msg "OK", whether given an entity, text, bytes
		// or a stream.
		assertEquals("{\"result\":\"0\",\"msg\":\"OK\"}", RuleCheck.judge(good).toJSONString());
		assertEquals("0", RuleCheck.judge(new String(RuleTools.getContent(good), "UTF-8")).getString("result"));

		// Jedis is the type of the master and slave globals.
		good.addImp("import redis.clients.jedis.Jedis;"); // also importing a fixed global's type is allowed
		assertEquals("0", RuleCheck.judge(RuleTools.getContent(good)).getString("result"));

		JSONObject bad = RuleCheck.judge(new ByteArrayInputStream("rule \"x\" when then y( end".getBytes("UTF-8")));
		assertEquals("1", bad.getString("result"));
		JSONObject unknownType = RuleCheck.judge(ruleFile("t10_check", "$o.put(\"k\", missing.get());"));
		assertEquals("1", unknownType.getString("result"));
		// For an unknown identifier, the message names that identifier.
		assertTrue(unknownType.getString("msg"), unknownType.getString("msg").contains("missing"));
	}
}
