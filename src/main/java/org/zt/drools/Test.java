/*
 * Standalone check that compiles test.drl from the classpath and runs it once, without going
 * through KnowledgeBaseResource. It applies the same date format as the registry and prints any
 * compile errors before stopping. One session is opened with a file audit logger and a JSON object
 * holding a request code and sex is inserted. Only the master and slave globals are set, and all
 * rules are fired. The logger is then closed, the session disposed and the Redis connections
 * returned, and the changed object and elapsed time are printed.
 */
package org.zt.drools;

import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderError;
import org.drools.builder.KnowledgeBuilderErrors;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.drools.logger.KnowledgeRuntimeLogger;
import org.drools.logger.KnowledgeRuntimeLoggerFactory;
import org.drools.runtime.StatefulKnowledgeSession;
import org.zt.dao.Redis;

import redis.clients.jedis.Jedis;

public class Test {
	public static final void main(String[] args) {
		try {
			Long srt_Time = System.currentTimeMillis();
			/**
			 * 设置日期格式
			 */
			System.setProperty("drools.dateformat", "yyyy-MM-dd HH:mm:ss");

			/**
			 * 创建规则文件对象
			 */
			KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();

			/**
			 * 将规则放置入规则对象中
			 */
			kbuilder.add(ResourceFactory.newClassPathResource("org/zt/drools/test.drl"), ResourceType.DRL);
			/**
			 * 检测规则文本的正确性并打印错误原因
			 */
			KnowledgeBuilderErrors errors = kbuilder.getErrors();
			if (errors.size() > 0) {
				for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
					KnowledgeBuilderError error = (KnowledgeBuilderError) iterator.next();
					System.err.println(error);
				}
				throw new IllegalArgumentException("Could not parse knowledge.");
			}

			KnowledgeBase knowledgeBase = KnowledgeBaseFactory.newKnowledgeBase();
			knowledgeBase.addKnowledgePackages(kbuilder.getKnowledgePackages());

			StatefulKnowledgeSession session = knowledgeBase.newStatefulKnowledgeSession();// 读取session
			// Closed after firing and before the session is disposed.
			KnowledgeRuntimeLogger logger = KnowledgeRuntimeLoggerFactory.newFileLogger(session, "logs/drools_log");
			/**
			 * 构造测试数据
			 */
			JSONObject object = new JSONObject();
			object.put("req_Code", "1001");
			object.put("sex", "001");

			session.insert(object);
			// The five DAO globals are never set here, unlike in ActiveRull.execute.
			Jedis master = Redis.getMaster();
			Jedis slave = Redis.getSlave();
			session.setGlobal("master", master);
			session.setGlobal("slave", slave);
			session.fireAllRules();
			logger.close();
			session.dispose();
			Redis.returnMaster(master);
			Redis.returnSlave(slave);
			System.err.println(object);
			Long last_Time = System.currentTimeMillis();
			// The printed difference is in milliseconds.
			System.err.println("花销：" + (last_Time - srt_Time) + "耗秒");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
