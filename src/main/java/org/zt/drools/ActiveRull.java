/*
 * Runs the compiled rule set registered under a request code against one JSON object and returns
 * that same object after the rules have changed it. A fresh Drools session is opened for each
 * call. It receives two Redis connections, five DAOs and every entry of global_Map as globals,
 * then the object is inserted and all rules are fired. The session is disposed and both
 * connections are handed back in a finally block. global_Map must be filled before execute runs if
 * the rules declare extra globals.
 */
package org.zt.drools;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.Map;

import org.drools.KnowledgeBase;
import org.drools.runtime.StatefulKnowledgeSession;
import org.springframework.aop.container.Service;
import org.zt.common.CommonException;
import org.zt.dao.CommonDAO;
import org.zt.dao.CommonDAO2;
import org.zt.dao.CommonDAO3;
import org.zt.dao.CommonDAO4;
import org.zt.dao.CommonDAO5;
import org.zt.dao.Redis;
import org.zt.tools.FileIO;
import org.zt.tools.Tools;

import redis.clients.jedis.Jedis;

/**
 * @Title:ActiveRull.java
 * @Description: TODO(规则库主动调用执行类)
 */
public class ActiveRull {

    /**
     * Looked up once when the class loads and then shared by every session. The global names dao
     * to dao5 match the declarations that RuleTools.getContent writes into each rule text.
     */
    private static CommonDAO commonDao = (CommonDAO) Service.getService("dao");
    private static CommonDAO2 commonDao2 = (CommonDAO2) Service.getService("dao2");
    private static CommonDAO3 commonDao3 = (CommonDAO3) Service.getService("dao3");
    private static CommonDAO4 commonDao4 = (CommonDAO4) Service.getService("dao4");
    private static CommonDAO5 commonDao5 = (CommonDAO5) Service.getService("dao5");

    /*
     * 
     * 描述：该方法用于存放规则文件中使用的全局常量,内容将会赋予规则文件中声明的全局变量
     * 备注：该属性需要使用之前，由调用方初始化时赋值！！！
     * 
     */
    public static Map global_Map = null;

    /**
     * 方法名称:execute
     * 传入参数:@param req_Code 执行业务的请求码
     * 传入参数:@param object 业务请求对象
     * 传入参数:@return 完成调用的业务对象
     * 返回类型:JSONObject
     * 功能描述:(该方法完成从规则库中找到对应请求码的业务规则，并执行。)
     */
    public static JSONObject execute(String req_Code, JSONObject object) {
        // Two different failures give two results: a null object or an empty code returns null at
        // once, while an unregistered code (below) gives the object back.
        if ("".equals(Tools.processNull(req_Code)) || object == null) {
            return null;
        }
        try {
            // Yields null for any code never passed to KnowledgeBaseResource.addKnowledgeBase, and
            // also when that load failed.
            KnowledgeBase knowledgeBase = KnowledgeBaseResource.getKnowledgeBase(req_Code);
            if (knowledgeBase == null) {
                // With no rules registered for the code, the input is returned untouched, so
                // callers receive a usable object rather than null.
                return object;
            }
            /**
             * 创建会话
             */
            StatefulKnowledgeSession session = knowledgeBase.newStatefulKnowledgeSession();

            /**
             * 获取redis连接
             */
            Jedis master = Redis.getMaster();
            Jedis slave = Redis.getSlave();
            try {
                // These seven names must match the globals declared in the rule text; getContent
                // always declares exactly these.
                session.setGlobal("master", master);
                session.setGlobal("slave", slave);

                session.setGlobal("dao", commonDao);
                session.setGlobal("dao2", commonDao2);
                session.setGlobal("dao3", commonDao3);
                session.setGlobal("dao4", commonDao4);
                session.setGlobal("dao5", commonDao5);

                /**
                 * 将全局常量赋值给规则文件中的全局变量，名称保持与global_Map中相同
                 */
                if (global_Map != null) {
                    // Lookup uses the processed key string, so a map key whose processed text
                    // differs from the original key gets the value stored under that text.
                    Object keys_Object[] = global_Map.keySet().toArray();
                    for (Object keys_Obj : keys_Object) {
                        String key = Tools.processNull(keys_Obj);
                        session.setGlobal(key, global_Map.get(key));
                    }
                }

                /**
                 * 将数据对象放入规则文件中完成接入
                 */
                session.insert(object);
                /**
                 * 执行规则文件中的规则
                 */
                session.fireAllRules();
            } finally {
                /**
                 * 销毁会话
                 */
                session.dispose();

                /**
                 * 归还redis连接
                 */
                Redis.returnMaster(master);
                // The connections are handed back only after dispose, so no rule can still hold them
                // while they are back in the pool; this runs also when a rule or a global fails.
                Redis.returnSlave(slave);
            }
        } catch (Exception e) {
            // Any failure in building the session or firing the rules ends here; CommonException
            // receives only the message text.
            throw new CommonException(e.getMessage());
        }
        // The object returned is the same instance that was inserted, carrying whatever fields the
        // rules wrote into it.
        return object;
    }

    /** 
     * @Title: main
     * @Description: TODO(主函数，用于测试！)
     * @param args
     */

    public static void main(String[] args) {
        try {
            Long srt_Time = System.currentTimeMillis();
            // Loads test.drl from the classpath under code "1001" and prints the load time, then
            // runs ten objects through it and prints the total elapsed time in milliseconds.
            String rul_Path = Thread.currentThread().getContextClassLoader().getResource("org/zt/drools/test.drl")
                    .getPath();
            String rules = FileIO.fileToString(URLDecoder.decode(rul_Path, "UTF-8"), "UTF-8");
            KnowledgeBaseResource.addKnowledgeBase("1001", rules, "UTF-8");

            Long load_Time = System.currentTimeMillis();
            System.out.println("加载所需：" + (load_Time - srt_Time));

            // Each iteration opens and disposes its own session, so facts from one run do not
            // carry into the next.
            for (int i = 0; i < 10; i++) {
                JSONObject object = new JSONObject();
                object.put("sex", "001");
                object.put("tel", "李华的手机" + i);
                object = ActiveRull.execute("1001", object);
                System.out.println(object);
            }
            Long last_Time = System.currentTimeMillis();
            System.out.println("最后总花销时间：" + (last_Time - srt_Time));
        } catch (Exception e) {
            throw new CommonException(e.getMessage());
        }
    }

}
