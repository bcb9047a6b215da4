/*
 * Applies the same login, permission and action-log gate as CommonInterceptor before running the
 * action, redirecting and returning "success" on any refusal or failed check. It differs in two
 * ways. A slow action's error row is written with a hand-built INSERT that takes its key from a
 * database sequence and its time from a database-specific date function. The action log also
 * tolerates a URI with no matching function.
 */
package org.apache.struts2.interceptor;

import com.cnnct.action.CommonAction;
import com.cnnct.action.LoginAction;
import com.cnnct.entity.Sys_Action_Log;
import com.cnnct.entity.Sys_Func;
import com.cnnct.entity.Sys_Operator;
import com.cnnct.manager.common.BaseDaoManagerImpl;
import com.cnnct.manager.common.CommonManager;
import com.cnnct.manager.common.CommonManagerImpl;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.Interceptor;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.aop.container.Service;
import org.zt.mybatis.dao.BaseDaoImpl;
import org.zt.mybatis.dao.CommonDAO;
import org.zt.mybatis.dao.CommonDAOImpl;
import org.zt.tools.Tools;

public class CommonInterceptorMyBatis
  implements Interceptor
{
  /**
   * Both services are fetched from the container when the interceptor is built and are shared by
   * all the requests it handles.
   */
  private CommonDAO dao = (CommonDAO)Service.getService("dao");
  private CommonManager manager = (CommonManager)Service.getService("commonManager");
  private int performanceTime;
  /**
   * This field is static, so setSLEEPTIME on any instance changes the pause in judgepopedom for
   * every caller; 0 turns it off.
   */
  private static long sleepTime
    = 3000L;
  public static String Login_OperId
    = "oper_Id";

  public void init()
  {
  }

  public String intercept(ActionInvocation invocation)
    throws Exception
  {
    ActionContext context = invocation.getInvocationContext();
    HttpServletRequest request = (HttpServletRequest)context.get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");

    HttpServletResponse response = (HttpServletResponse)context.get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");

    Map session = invocation.getInvocationContext().getSession();
    try {
      if ((!(invocation.getAction() instanceof LoginAction)) && (!(invocation.getAction() instanceof CommonAction))) {
        if (session.get("_operator_") != null) {
          if (!BaseDaoManagerImpl.judgeLogin(request.getSession())) {
            response.sendRedirect("/login.action");
            return "success";
          }
          String url = request.getRequestURI();

          // Only the last segment is tested for "nofunc_", so "/app/nofunc_list.action" is exempt,
          // while judgepopedom compares the full URI.
          url = url.substring(url.lastIndexOf("/") + 1);

          if ((!url.startsWith("nofunc_")) && (!judgepopedom((Set)session.get("_Func_"), request.getRequestURI())))
          {
            response.sendRedirect("/nopopedom.action");
            return "success";
          }
          try {
            Sys_Action_Log sys_Action_Log = doSys_Action_Log(this.dao, this.manager, request);
            request.setAttribute("Sys_Action_Log", sys_Action_Log);
            CommonManagerImpl.sysActionLogHash.put((String)session.get(Login_OperId), sys_Action_Log);
          } catch (Exception logException) {
          }
        } else {
          response.sendRedirect("/login.action");
          return "success";
        }
      }
    } catch (Exception e) {
      response.sendRedirect("/login.action");
      return "success";
    }
    long execute_start_time = System.currentTimeMillis();
    String invokeResult = invocation.invoke();
    long execute_stop_time = System.currentTimeMillis();
    // Elapsed time is cut to whole seconds first. With performanceTime 5, a 5.9 s run counts as 5
    // and is skipped, while a 6.2 s run counts as 6 and is logged; 0 or less turns this off.
    if ((this.performanceTime > 0) && 
      ((execute_stop_time - execute_start_time) / 1000L > this.performanceTime)) {
      try
      {
        // ERR_NO is taken from the SEQ_ERR_NO sequence because the INSERT supplies the key itself.
        String sys_ERR_NO = this.dao.getSequenceByName("SEQ_ERR_NO");
        String dateFun = "";
        // dateFun is chosen by comparing the DAO's current database with the Oracle, DB2 and MySQL
        // constants. It is inlined without quotes so the database evaluates its own current date.
        if (CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_ORACLE))
          dateFun = "sysdate";
        else if (CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_DB2))
          dateFun = "current date";
        else if (CommonDAOImpl.DATEBASE_CURRENTLY.equals(BaseDaoImpl.DATEBASE_MYSQL)) {
          dateFun = "now()";
        }
        // quotes and backslashes are stripped so the values cannot break out of the SQL literals
        String operId = Tools.processNull(session.get(Login_OperId)).replaceAll("['\\\\]", "");
        String requestUri = request.getRequestURI().replaceAll("['\\\\]", "");
        // For a 7.4 s run the message carries 7, the whole-second count. ERR_TYPE "9" is the same
        // type CommonInterceptor writes for slow actions.
        String sql = "insert into sys_err_log (ERR_NO, OPER_ID, MESSAGE, ERR_TIME, IP, ERR_TYPE)values ('" + sys_ERR_NO + "', '" + operId + "', '当前业务执行时间超过" + (execute_stop_time - execute_start_time) / 1000L + "秒，执行方法为：" + requestUri + "，需要做优化处理！', " + dateFun + ", '" + request.getRemoteAddr() + "', '9')";

        this.dao.doSql(sql);
      } catch (Exception e) {
      }
    }
    return invokeResult;
  }

  /**
   * Waits sleepTime milliseconds, then looks for a function whose URL equals the URI exactly. Any
   * exception, such as a null set or an interrupted sleep, is swallowed, and found is returned as
   * it stands, false unless a match came first.
   */
  public static boolean judgepopedom(Set func, String url)
  {
    Sys_Func sys_Func = null;
    boolean found = false;
    try
    {
      if (sleepTime != 0L) {
        Thread.sleep(sleepTime);
      }
      Iterator itfunc = func.iterator();
      while (itfunc.hasNext()) {
        sys_Func = (Sys_Func)itfunc.next();
        if (Tools.processNull(sys_Func.getUrl()).equals(url)) {
          found = true;
          break;
        }
      }
    }
    catch (Exception e) {
    }
    return found;
  }

  /**
   * Builds an unsaved action log from the session operator, the database time, the matching
   * function's title and the request parameters. For a=1 and b=2 the parameters become
   * "{[a,1],[b,2]}", in the order getParameterNames gives.
   */
  public static Sys_Action_Log doSys_Action_Log(CommonDAO dao, CommonManager manager, HttpServletRequest request)
  {
    Sys_Action_Log sys_Action_Log = new Sys_Action_Log();
    Sys_Operator sys_Operator = (Sys_Operator)request.getSession().getAttribute("_operator_");

    sys_Action_Log.setOrg_Id(sys_Operator.getOrg_Id());
    sys_Action_Log.setBrch_Id(sys_Operator.getBrch_Id());
    sys_Action_Log.setOper_Id(sys_Operator.getOper_Id());
    sys_Action_Log.setOper_Time(dao.getDateBaseTime());
    sys_Action_Log.setLog_Type("0");
    sys_Action_Log.setFunc_Url(request.getRequestURI());
    // When the function exists it is looked up twice. With no match, Func_Name is left unset
    // rather than the log failing.
    if (manager.geSys_FuncByUrl(sys_Action_Log.getFunc_Url()) != null)
      sys_Action_Log.setFunc_Name(manager.geSys_FuncByUrl(sys_Action_Log.getFunc_Url()).getTitle());
    sys_Action_Log.setMessage("");
    sys_Action_Log.setIp(request.getRemoteAddr());
    Enumeration paramNameEnumeration = request.getParameterNames();
    while (paramNameEnumeration.hasMoreElements()) {
      if (!Tools.processNull(sys_Action_Log.getIn_Out_Data()).equals("")) {
        sys_Action_Log.setIn_Out_Data(sys_Action_Log.getIn_Out_Data() + ",");
      }
      String paramName = Tools.processNull(paramNameEnumeration.nextElement());
      sys_Action_Log.setIn_Out_Data(Tools.processNull(sys_Action_Log.getIn_Out_Data()) + "[" + paramName + "," + request.getParameter(paramName) + "]");
    }

    sys_Action_Log.setIn_Out_Data("{" + Tools.processNull(sys_Action_Log.getIn_Out_Data()) + "}");
    sys_Action_Log.setCan_Roll("1");
    sys_Action_Log.setRoll_Flag("0");
    sys_Action_Log.setOther("");
    sys_Action_Log.setNote("");
    return sys_Action_Log;
  }

  public void destroy()
  {
  }

  public long getSLEEPTIME()
  {
    return sleepTime;
  }

  public void setSLEEPTIME(long SLEEPTIME)
  {
    sleepTime = SLEEPTIME;
  }

  public int getPerformanceTime() {
    return this.performanceTime;
  }

  public void setPerformanceTime(int performanceTime) {
    this.performanceTime = performanceTime;
  }
}
