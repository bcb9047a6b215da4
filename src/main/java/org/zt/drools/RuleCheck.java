/*
 * Compiles DRL rule text only to report whether it is valid; nothing is registered or executed.
 * The text can be given as a stream, as bytes, as a string with an encoding, or as a
 * RuleFileEntity, which RuleTools.getContent first renders to bytes. Each form returns a JSON
 * object whose "result" is "0" with msg "OK" on success. It is "1" when the compile fails, with
 * msg holding the compiler errors. It is also "1" when anything throws, with msg holding the
 * exception message.
 */
package org.zt.drools;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Iterator;

import org.drools.builder.KnowledgeBuilder;
import org.drools.builder.KnowledgeBuilderError;
import org.drools.builder.KnowledgeBuilderErrors;
import org.drools.builder.KnowledgeBuilderFactory;
import org.drools.builder.ResourceType;
import org.drools.io.ResourceFactory;
import org.zt.tools.FileIO;
import org.zt.tools.Tools;

/**
 * @Title:RuleCheck.java
 * @Description: TODO(规则文件判断类)
 */
public class RuleCheck {
    /**
     * Separator written after each compiler error in msg, including the last one.
     */
    public static String NEWLINE = "\r\n";

    /** 
     * @Title: judge
     * @Description: TODO(判断规则文件是否合法)
     * @param in_Rule 规则文件流
     * @return JSONObject{result:0/1,msg:[检测信息或错误消息提示]}
     */
    public static JSONObject judge(InputStream in_Rule) {
        // The result stays "0" with msg "OK" unless a compile error or any exception or error sets
        // it to "1". Both values are strings, not numbers.
        JSONObject result = new JSONObject();
        result.put("result", "0");
        result.put("msg", "OK");
        try {
            // The inner catch handles exceptions; the outer one also catches errors such as
            // linkage failures while loading Drools, so judge never throws.
            try {
                /**
                 * 创建知识库对象
                 */
                KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
                kbuilder.add(ResourceFactory.newInputStreamResource(in_Rule), ResourceType.DRL);

                KnowledgeBuilderErrors errors = kbuilder.getErrors();
                // For example, two compile errors give msg as the first error text, CRLF, the
                // second error text, CRLF.
                if (errors.size() > 0) {
                    result.put("result", "1");
                    StringBuffer str_Buf = new StringBuffer();
                    for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
                        KnowledgeBuilderError error = (KnowledgeBuilderError) iterator.next();
                        str_Buf.append(error + NEWLINE);
                    }
                    result.put("msg", str_Buf.toString());
                    // Returns early so the "1" and error list are not overwritten; the code after
                    // the try blocks is reached only on success or after a caught failure.
                    return result;
                }
            } catch (Exception e) {
                result.put("result", "1");
                result.put("msg", Tools.processNull(e.getMessage()));
            }
        } catch (Throwable t) {
            result.put("result", "1");
            result.put("msg", Tools.processNull(t.getMessage()));
        }
        return result;
    }

    /** 
     * @Title: judge
     * @Description: TODO(判断规则内容是否合法)
     * @param in_RuleContent 规则内容
     * @return JSONObject{result:0/1,msg:[检测信息或错误消息提示]}
     */
    public static JSONObject judge(byte[] in_RuleContent) {
        JSONObject result = new JSONObject();
        // Same steps and result format as the stream version, reading the DRL from a byte array.
        result.put("result", "0");
        result.put("msg", "OK");
        try {
            try {
                /**
                 * 创建知识库对象
                 */
                KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
                kbuilder.add(ResourceFactory.newByteArrayResource(in_RuleContent), ResourceType.DRL);

                KnowledgeBuilderErrors errors = kbuilder.getErrors();
                if (errors.size() > 0) {
                    result.put("result", "1");
                    StringBuffer str_Buf = new StringBuffer();
                    for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
                        KnowledgeBuilderError error = (KnowledgeBuilderError) iterator.next();
                        str_Buf.append(error + NEWLINE);
                    }
                    result.put("msg", str_Buf.toString());
                    return result;
                }
            } catch (Exception e) {
                result.put("result", "1");
                result.put("msg", Tools.processNull(e.getMessage()));
            }
        } catch (Throwable t) {
            result.put("result", "1");
            result.put("msg", Tools.processNull(t.getMessage()));
        }
        return result;
    }

    /** 
     * @Title: judge
     * @Description: TODO(判断规则内容是否合法)
     * @param rule 规则文本
     * @return JSONObject{result:0/1,msg:[检测信息或错误消息提示]}
     */
    public static JSONObject judge(String rule) {
        // Uses UTF-8 as the encoding.
        return judge(rule, "UTF-8");
    }

    /** 
     * @Title: judge
     * @Description: TODO(判断规则内容是否合法)
     * @param rule 规则文本
     * @param encoding 编码方式
     * @return JSONObject{result:0/1,msg:[检测信息或错误消息提示]}
     */
    public static JSONObject judge(String rule, String encoding) {
        JSONObject result = new JSONObject();
        result.put("result", "0");
        result.put("msg", "OK");
        try {
            try {
                /**
                 * 创建知识库对象
                 */
                KnowledgeBuilder kbuilder = KnowledgeBuilderFactory.newKnowledgeBuilder();
                // An unknown encoding name throws here, giving result "1" with that exception's
                // message.
                kbuilder.add(ResourceFactory.newByteArrayResource(rule.getBytes(encoding)), ResourceType.DRL);

                KnowledgeBuilderErrors errors = kbuilder.getErrors();
                if (errors.size() > 0) {
                    result.put("result", "1");
                    StringBuffer str_Buf = new StringBuffer();
                    for (Iterator iterator = errors.iterator(); iterator.hasNext();) {
                        KnowledgeBuilderError error = (KnowledgeBuilderError) iterator.next();
                        str_Buf.append(error + NEWLINE);
                    }
                    result.put("msg", str_Buf.toString());
                    return result;
                }
            } catch (Exception e) {
                result.put("result", "1");
                result.put("msg", Tools.processNull(e.getMessage()));
            }
        } catch (Throwable t) {
            result.put("result", "1");
            result.put("msg", Tools.processNull(t.getMessage()));
        }
        return result;
    }

    /** 
     * @Title: judge
     * @Description: TODO(判断规则文件对象是否正确)
     * @param in_Rule 规则文件对象
     * @return JSONObject{result:0/1,msg:[检测信息或错误消息提示]}
     */
    public static JSONObject judge(RuleFileEntity in_Rule) {
        // Used only on the failure path; a successful conversion returns judge's own result, which
        // already carries the defaults.
        JSONObject result = new JSONObject();
        try {
            // getContent returns null for a null entity, an empty code or a failed conversion, and
            // that null is passed on to judge as is.
            byte[] contents = RuleTools.getContent(in_Rule);
            return judge(contents);
        } catch (Exception e) {
            result.put("result", "1");
            result.put("msg", Tools.processNull(e.getMessage()));
            return result;
        }
    }

    /** 
     * @Title: main
     * @Description: TODO(测试主函数)
     * @param args
     */
    public static void main(String[] args) {
        // Prints the check result for test.drl from the classpath.
        String rul_Path = Thread.currentThread().getContextClassLoader().getResource("org/zt/drools/test.drl")
                .getPath();
        try {
            String rules = FileIO.fileToString(URLDecoder.decode(rul_Path, "UTF-8"), "UTF-8");
            System.out.println("规则文件判断结果：" + RuleCheck.judge(rules, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
