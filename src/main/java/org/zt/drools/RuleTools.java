package org.zt.drools;

import org.zt.tools.DateUtil;
import org.zt.tools.Tools;

/** 
 * @Title: RuleTools.java
 * @Description: TODO(规则工具包)
 */
public class RuleTools {

	/** 
	 * @Title: getContent
	 * @Description: TODO(根据规则文件配置对象获取其在规则文件中的文本表现，其编码为该对象中定义的编码)
	 * @param rule_File 规则文件配置对象
	 * @return byte[] 规则文本
	 */
	public static byte[] getContent(RuleFileEntity rule_File) {
		// Returns null for a null entity, a blank request code, or any exception. That includes an
		// unsupported encoding and a list entry of the wrong type.
		if (rule_File == null) {
			return null;
		}
		/**
		 * 校验请求码是否正确
		 */
		if ("".equals(Tools.processNull(rule_File.getReq_Code()))) {
			return null;
		}
		String newLine = "\r\n";
		try {
			/**
			 * 初始化
			 */
			StringBuffer str_Buf = new StringBuffer();
			/**
			 * Java的导入包语句structure 示例：import java.util.Vector
			 */
			for (int i = 0; i < rule_File.getImp_Java().size(); i++) {
				// The sections come in this order: imports, globals, functions, then rules. A null
				// entry is written as the text null.
				str_Buf.append(String.valueOf((String) rule_File.getImp_Java().get(i)) + newLine);
			}
			str_Buf.append(newLine);

			/**
			 * 全部需要全局传入参数定义语句structure 示例：global java.util.HashMap maps
			 */
			// The types of the seven fixed globals are imported here, so the text compiles without
			// the caller importing them.
			str_Buf.append("import redis.clients.jedis.Jedis;" + newLine);
			str_Buf.append("import org.zt.dao.CommonDAO;" + newLine);
			str_Buf.append("import org.zt.dao.CommonDAO2;" + newLine);
			str_Buf.append("import org.zt.dao.CommonDAO3;" + newLine);
			str_Buf.append("import org.zt.dao.CommonDAO4;" + newLine);
			str_Buf.append("import org.zt.dao.CommonDAO5;" + newLine);
			str_Buf.append("global\tJedis master;" + newLine);
			str_Buf.append("global\tJedis slave;" + newLine);
			str_Buf.append("global\tCommonDAO dao;" + newLine);
			str_Buf.append("global\tCommonDAO2 dao2;" + newLine);
			str_Buf.append("global\tCommonDAO3 dao3;" + newLine);
			str_Buf.append("global\tCommonDAO4 dao4;" + newLine);
			str_Buf.append("global\tCommonDAO5 dao5;" + newLine);
			for (int i = 0; i < rule_File.getGlobal_Field().size(); i++) {
				str_Buf.append(String.valueOf((String) rule_File.getGlobal_Field().get(i)) + newLine);
			}
			str_Buf.append(newLine);

			/**
			 * 全局内部方法定义语句structure 示例：function void test(String str){}
			 */
			for (int i = 0; i < rule_File.getGlobal_Function().size(); i++) {
				str_Buf.append(String.valueOf((String) rule_File.getGlobal_Function().get(i)) + newLine);
			}
			str_Buf.append(newLine);

			/**
			 * 添加所有规则
			 */
			for (int i = 0; i < rule_File.getRule_List().size(); i++) {
				RuleEntity rule_Entity = (RuleEntity) rule_File.getRule_List().get(i);
				/**
				 * 规则名称行 rule "name"
				 */
				str_Buf.append("rule \"" + rule_Entity.getName() + "\"" + newLine);

				/**
				 * 规则后件使自身再次满足前件时避免重复触发 no-loop
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getNo_Loop()))) {
					// Attribute lines are emitted only for non-blank values. Group names and
					// dialect are quoted; no-loop, salience, auto-focus, duration and enabled are
					// not.
					str_Buf.append("no-loop\t" + Tools.processNull(rule_Entity.getNo_Loop()) + newLine);
				}

				/**
				 * 如果规则的 when 部分再次发生变化，则将暂时删除用于避免不必要循环的规则所引起的再次激活。 lock-on-active
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getLock_on_active()))) {
					str_Buf.append(
							"lock-on-active\t" + Tools.processNull(rule_Entity.getLock_on_active()) + newLine);
				}

				/**
				 * 用于定义规则执行的自然顺序； salience 10
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getSalience()))) {
					str_Buf.append("salience " + Tools.processNull(rule_Entity.getSalience()) + newLine);
				}

				/**
				 * 若 2 条规则在同一 activation-group 中具有相同的 activation-group ，只会有其中一条可以执行，
				 * 一旦 1 条执行，其他也会退出执行。 该选项通常与 ruleflow 配合使用。 activation-group "name"
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getActivation_Group()))) {
					str_Buf.append("activation-group \"" + Tools.processNull(rule_Entity.getActivation_Group()) + "\""
							+ newLine);
				}

				/**
				 * Drools 要在同一时刻只触发一个组来工作 agenda-group "name"
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getAgenda_Group()))) {
					str_Buf.append(
							"agenda-group \"" + Tools.processNull(rule_Entity.getAgenda_Group()) + "\"" + newLine);
				}

				/**
				 * auto-focus true/false
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getAuto_Focus()))) {
					str_Buf.append("auto-focus " + Tools.processNull(rule_Entity.getAuto_Focus()) + newLine);
				}

				/**
				 * 只有当前日期在 date-effective 属性指定日期和当前日期之后时，规则才会被触发。
				 * date-effective "yyyy-MM-dd HH:mm:ss"
				 */
				if (rule_Entity.getDate_Effective() != null) {
					// Uses the same pattern as drools.dateformat in KnowledgeBaseResource, so the
					// date can be parsed back when the rule is compiled.
					str_Buf.append("date-effective \"" + DateUtil.formatDate(rule_Entity.getDate_Effective(),
							"yyyy-MM-dd HH:mm:ss") + "\"" + newLine);
				}

				/**
				 * date-expires 则是用了规则的结束时间，只有日期在 date-expires 和当前日期之前的时候，规则才会被执行。
				 * date-expires "yyyy-MM-dd HH:mm:ss"
				 */
				if (rule_Entity.getDate_Expires() != null) {
					str_Buf.append("date-expires \"" + DateUtil.formatDate(rule_Entity.getDate_Expires(),
							"yyyy-MM-dd HH:mm:ss") + "\"" + newLine);
				}

				/**
				 * dialect 属性提供了在规则里面表达式的语法义。可以是 Java 也可以 如下 MVEL 。默认情况下，Dialect
				 * 只存在于规则级别。 dialect "mvel"
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getDialect()))) {
					str_Buf.append("dialect \"" + Tools.processNull(rule_Entity.getDialect()) + "\"" + newLine);
				}

				/**
				 * duration 属性用于指明规则在 duration 所指定的时间段（毫秒）之后被激活。 duration 10000
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getDuration()))) {
					str_Buf.append("duration " + Tools.processNull(rule_Entity.getDuration()) + newLine);
				}

				/**
				 * enabled 属性设定规则的启用/禁用属性。可取值 true/false 表达式；等于 true 时，规则启用。 enabled 表达式
				 */
				if (!"".equals(Tools.processNull(rule_Entity.getEnabled()))) {
					str_Buf.append("enabled " + Tools.processNull(rule_Entity.getEnabled()) + newLine);
				}

				/**
				 * when
				 */
				str_Buf.append("when" + newLine);

				/**
				 * 添加业务规则
				 */
				str_Buf.append(rule_Entity.getWhen() + newLine);

				/**
				 * then
				 */
				str_Buf.append("then" + newLine);

				/**
				 * 添加业务动作
				 */
				str_Buf.append(rule_Entity.getThen() + newLine);

				/**
				 * end 规则行尾贴标
				 */
				str_Buf.append("end" + newLine);
			}

			// Encoded with the entity's own encoding, which defaults to UTF-8.
			return str_Buf.toString().getBytes(rule_File.getFile_Encode());
		} catch (Exception e) {
			return null;
		}
	}

}
