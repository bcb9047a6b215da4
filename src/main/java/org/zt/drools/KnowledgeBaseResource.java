/*
 * Keeps compiled Drools rule sets in memory, keyed by request code, for ActiveRull.execute to
 * fetch. Rule text can come as a string with an encoding, as raw bytes, or as a RuleFileEntity
 * that RuleTools.getContent turns into bytes. All forms end in the byte overload, which compiles
 * the text as DRL. A successful compile replaces any rule set already held under the code. On a
 * compile error the errors are logged, nothing is thrown to the caller, and the previous entry, if
 * any, stays in place.
 */
package org.zt.drools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.drools.KnowledgeBase;
import org.drools.KnowledgeBaseFactory;
import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderError;
import org.drools.builder.KnowledgeBuilderErrors;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.zt.tools.Tools;

/** 
 * @Title: KnowledgeBaseResource.java
 * @Description: TODO(规则知识库资源对象，内存中以标示为key，存放好多套不同的规则。正常情况下是一个交易对应一个规则。)
 */
public class KnowledgeBaseResource {
    private static Log log = LogFactory.getLog(KnowledgeBaseResource.class.getName());
    /**
     * Created on the first add, so it stays null until then; get and remove check for that.
     */
    private static Map knowledgeBases = null;

    /** 
     * @Title: addKnowledgeBase
     * @Description: TODO(加载规则文件（请求码+规则文本）)
     * @param reqCode 向规则库中加入一套规则的标示
     * @param rules 规则文本
     */
    public static void addKnowledgeBase(String reqCode, String rules) {
        // Defaults the encoding to UTF-8.
        addKnowledgeBase(reqCode, rules, "UTF-8");
    }

    /** 
     * @Title: addKnowledgeBase
     * @Description: TODO(加载规则文件（请求码+规则文本）)
     * @param reqCode 向规则库中加入一套规则的标示
     * @param rules 规则文本
     * @param encoding 规则文件编码
     */
    public static void addKnowledgeBase(String reqCode, String rules, String encoding) {
        try {
            // An unknown encoding name fails here; the stack trace is printed and nothing is
            // registered.
            addKnowledgeBase(reqCode, rules.getBytes(encoding));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 
     * @Title: addKnowledgeBase
     * @Description: TODO(加载规则文件（请求码+规则文本）)
     * @param reqCode 向规则库中加入一套规则的标示
     * @param rules 规则文本
     */
    public static void addKnowledgeBase(String reqCode, byte[] rules) {
        if (knowledgeBases == null) {
            knowledgeBases = new HashMap();
        }
        try {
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
            kbuilder.add(ResourceFactory.newByteArrayResource(rules), ResourceType.DRL);
            /**
             * 检测规则文本的正确性并打印错误原因
             */
            KnowledgeBuilderErrors errors = kbuilder.getErrors();
            if (errors.size() > 0) {
                for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
                    KnowledgeBuilderError error = (KnowledgeBuilderError) iterator.next();
                    log.error(error);
                }
                // This exception is caught by the outer catch of this method, so callers only see
                // a log line carrying the rule text.
                throw new IllegalArgumentException("Could not parse knowledge.");
            }

            /**
             * 将规则本加入规则库
             */
            KnowledgeBase knowledgeBase = KnowledgeBaseFactory.newKnowledgeBase();
            knowledgeBase.addKnowledgePackages(kbuilder.getKnowledgePackages());
            // The old rule set is dropped only after the new one has compiled, so a broken update
            // leaves the working version active.
            if (knowledgeBases.containsKey(reqCode)) {
                knowledgeBases.remove(reqCode);
            }
            knowledgeBases.put(reqCode, knowledgeBase);
        } catch (Exception e) {
            try {
                // The bytes are always decoded as UTF-8 for logging, whatever encoding produced
                // them.
                log.error("请求码为：" + reqCode + "的业务规则发生错误：" + new String(rules, "UTF-8"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** 
     * @Title: addKnowledgeBase
     * @Description: TODO(加载规则文件对象（请求码+规则对象）)
     * @param ruleFile 传入规则文件对象
     */
    public static void addKnowledgeBase(RuleFileEntity ruleFile) {
        if (ruleFile == null) {
            return;
        }
        // Entries with an empty code are ignored without error, the same check getContent makes.
        if ("".equals(Tools.processNull(ruleFile.getReq_Code()))) {
            return;
        }
        try {
            byte[] rules = RuleTools.getContent(ruleFile);
            addKnowledgeBase(ruleFile.getReq_Code(), rules);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 
     * @Title: removeKnowledgeBase
     * @Description: TODO(从规则库中删除规则对象)
     * @param reqCode 传入规则标示
     */
    public static void removeKnowledgeBase(String reqCode) {
        if (knowledgeBases != null && knowledgeBases.containsKey(reqCode)) {
            knowledgeBases.remove(reqCode);
        }
    }

    /** 
     * @Title: getKnowledgeBase
     * @Description: TODO(返回规则对象知识库)
     * @param reqCode 传入规则标识
     * @return KnowledgeBase
     */
    public static KnowledgeBase getKnowledgeBase(String reqCode) {
        // Returns null for a code that was never loaded, whose compile failed, or that was
        // removed.
        if (knowledgeBases != null && knowledgeBases.containsKey(reqCode)) {
            return (KnowledgeBase) knowledgeBases.get(reqCode);
        }
        return null;
    }
}
