package org.zt.drools;

import java.util.Date;

/**
 * @Title:RuleEntity.java
 * @Description: TODO(规则实体类)
 */
public class RuleEntity {
	/**
	 * 
	 * 描述：名称#String#rule  
	 对规则的基本识别。与规则所有的包中的其他规则相同，必须是唯一的。 
	 */
	private String name;
	/**
	 * 
	 * 描述：no-loop#0/1#0
	 *        如果规则后件有触发条件使自身又满足规则前件，则设为1  默认为0，不考虑此情况
	 */
	private String no_Loop;
	/**
	 * 
	 * 描述：如果规则的 when 部分再次发生变化，则将暂时删除用于避免不必要循环的规则所引起的再次激活。 
	 * 备注：参数值 true/false
	 * 示例：lock-on-active true/false
	 */
	private String lock_on_active;
	/**
	 * 
	 * 描述：用于定义规则执行的自然顺序；对于 salience，具有较大数值的规则比具有较小数值的规则具有更高的优先级；例如，数值为 10 的规则要比数值为 0 的规则先执行。salience 也可使用表达式，例如基于 fact 中情况，但该表达式 必须返回整数。 
	 * 备注：默认值为 0#整数值或者表达式
	 *        0
	 * 示例： salience 10 
	 */
	private String salience;
	/**
	 * 
	 * 描述：#若 2 条规则在同一 activation-group 中具有相同的 activation-group ，只会有其中一条可以执行，一旦 1 条执行，其他也会退出执行。该选项通常与 ruleflow 配合使用 
	 * 示例：  activation-group "a"
	 */
	private String activation_Group;
	/**
	 * 
	 * 描述： Agenda(议程)已经分了一些组，所以你能告诉 Drools 去按照 agenda 的组工作。
	 * 默认的情况下，所有的规则都是在 MAIN agenda(主要的议程) 里。
	 * 当有一个楚 agenda 组的集合的时候，这些被激活的规则就会在相应的agenda组中执行
	 * 示例：agenda-group “A”
	 */
	private String agenda_Group;
	/**
	 * 
	 * 描述：auto-focus 是规则的 ruleflow-group 属性和 agenda-group 属性相结合的一个属性 .auto-focus 只应用在规则 有一个ruleflow-group ，这标志着只有 在 ruleflow group 执行的时候，Drools 才去激活这个规则。 
	 * 备注：true/false
	 * 示例： auto-focus true/false
	 */
	private String auto_Focus;
	/**
	 * 
	 * 描述：date-effective 就用了一个规则启动日期，只有和当前日期相等的时候或在之后的时候，规则才会被触发。（输出格式：yyyy-MM-dd HH:mm:ss ）
	 * 备注：空值#时间/空值
	 *        null
	 */
	private Date date_Effective;
	/**
	 * 
	 * 描述：date-expires 则是用了规则的结束时间，只有日期在 date-expires 和当前日期之前的时候，规则才会被执行。 （输出格式：yyyy-MM-dd HH:mm:ss ）如果还定义了 date-effective ，那日期就必须在 date-expires date-effective 之后。
	 * 备注：空值/时间 
	 */
	private Date date_Expires;
	/**
	 * 
	 * 描述：dialect 属性提供了在规则里面表达式的语法义。可以是 Java 也可以 MVEL 。默认情况下，Dialect 只存在于规则级别。 
	 * 备注：默认为规则配置文件中#字符 java/mvel
	 * 示例：dialect “java|mvel”
	 */
	private String dialect;
	/**
	 * 
	 * 描述：duration 属性用于指明规则在 duration 所指定的时间段（毫秒）之后被激活。 

	 * 备注：0（或无此属性）#毫秒值 
	 * 示例：duration  10000
	 */
	private String duration;
	/**
	 * 
	 * 描述：enabled 属性设定规则的启用/禁用属性。可取值 true/false 表达式；等于 true 时，规则启用 
	 * 备注：默认为 true
	 * 示例：enabled 表达式
	 */
	private String enabled;
	/**
	 * 
	 * 描述：“when” when 部分可以是一个或多个 或空 ，只有当 when 部分为空时，不能省略 when 。如果省略了 when ，Drools 会添加一个 eval(true) ，这意味着它永远都会返回 true
	 * 备注：空/条件定义
	 */
	private String when;
	/**
	 * 
	 * 描述： then 用动作部分指定，只有在规则的主要部分被 true 的时候才被调用
	 * 备注：动作定义（可以调用全局函数定义）
	 * 示例：then “执行java代码 或者调用外部全局函数”
	 */
	private String then;
	/**
	 * Every attribute is copied verbatim into the rule header by RuleTools.getContent. Null or
	 * blank values are left out, so Drools defaults apply.
	 */
	public String getActivation_Group() {
		return activation_Group;
	}
	public void setActivation_Group(String activation_Group) {
		this.activation_Group = activation_Group;
	}
	/**
	 * The value is wrapped in double quotes when written, so it must not contain one.
	 */
	public String getAgenda_Group() {
		return agenda_Group;
	}
	public void setAgenda_Group(String agenda_Group) {
		this.agenda_Group = agenda_Group;
	}
	public String getAuto_Focus() {
		return auto_Focus;
	}
	public void setAuto_Focus(String auto_Focus) {
		this.auto_Focus = auto_Focus;
	}
	/**
	 * Formatted as "yyyy-MM-dd HH:mm:ss", the format KnowledgeBaseResource sets in
	 * drools.dateformat. A null date omits the attribute.
	 */
	public Date getDate_Effective() {
		return date_Effective;
	}
	public void setDate_Effective(Date date_Effective) {
		this.date_Effective = date_Effective;
	}
	public Date getDate_Expires() {
		return date_Expires;
	}
	public void setDate_Expires(Date date_Expires) {
		this.date_Expires = date_Expires;
	}
	/**
	 * Written inside double quotes, e.g. dialect "mvel".
	 */
	public String getDialect() {
		return dialect;
	}
	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
	/**
	 * Written without quotes, as milliseconds.
	 */
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	/**
	 * The name is written inside double quotes with no escaping, so it must not contain a quote.
	 * It must be unique within the package.
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNo_Loop() {
		return no_Loop;
	}
	public void setNo_Loop(String no_Loop) {
		this.no_Loop = no_Loop;
	}
	public String getLock_on_active() {
		return lock_on_active;
	}
	public void setLock_on_active(String lock_on_active) {
		this.lock_on_active = lock_on_active;
	}
	/**
	 * Written without quotes, so it can be an integer such as 10 or an expression that yields one.
	 */
	public String getSalience() {
		return salience;
	}
	public void setSalience(String salience) {
		this.salience = salience;
	}
	/**
	 * Always written on the line after "then". A null value is appended as the text null.
	 */
	public String getThen() {
		return then;
	}
	public void setThen(String then) {
		this.then = then;
	}
	/**
	 * Always written on the line after "when", even when blank. A null value is appended as the
	 * text null.
	 */
	public String getWhen() {
		return when;
	}
	public void setWhen(String when) {
		this.when = when;
	}

}
