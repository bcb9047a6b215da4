/*
 * Holds one page of a result list with its total count, offset and page size, and renders a pager
 * bar as an HTML string. All page numbers and link offsets are derived from startIndex,
 * countOnEachPage and totalCount. countOnEachPage must therefore be positive before any getter
 * that divides by it runs. getHtml picks one of two renderers from the servlet container's server
 * info. Both renderers first set the request parameter names from datatable_index, and both carry
 * keyword into the links so each link repeats the query parameters with a new offset.
 */
package org.zt.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.zt.tools.Tools;

public class PaginationSupport implements Serializable {
  /**
   * 每页多少条
   */
  private static int defaultCountOnEachPage = 10;

  /**
   * Starts as an empty list; only the getter and setter touch it here.
   */
  private List heads = new ArrayList();

  // 当前页记录
  private List items;

  // 总记录数
  private int totalCount;

  // 开始条数
  private int startIndex;

  private int countOnEachPage;

  /**
   * Used as the query string in getUtfHtml's hrefs and in both GO links, and as the keyword
   * parameter in toGbkHtml's script calls.
   */
  private String keyword;

  private String value;

  private String orderbykey = "";

  private String orderbyvalue = "";

  /**
   * 区别多个分页的序号
   */
  private int datatable_index = 0;

  /**
   * Request parameter names for the offset and the page size. initPageTableEleName overwrites both
   * every time a renderer runs, so values set through the setters do not reach the output.
   */
  private String start_name = "";

  private String pageSize_name = "";

  /**
   * 每页默认条数
   */
  public PaginationSupport() {
    this(defaultCountOnEachPage);
  }

  public PaginationSupport(int countOnEachPage) {
    startIndex = 0;
    if (countOnEachPage <= 0) {
      throw new IllegalArgumentException("Count should be greater than zero!");
    }
    this.countOnEachPage = countOnEachPage;
  }

  /**
   * Unlike the one-argument constructor, these constructors and init accept any countOnEachPage
   * without checking it.
   */
  public PaginationSupport(final List items, final int totalCount,
      final int countOnEachPage, final int startIndex,final String keyword,final String value) {
      this.items = items;
      this.startIndex = startIndex;
      this.totalCount = totalCount;
      this.countOnEachPage = countOnEachPage;
      this.keyword = keyword;
      this.value = value;
  }  
  
  public PaginationSupport(final List items, final int totalCount,
      final int countOnEachPage, final int startIndex,final String keyword) {
      this.items = items;
      this.startIndex = startIndex;
      this.totalCount = totalCount;
      this.countOnEachPage = countOnEachPage;
      this.keyword = keyword;
  }

  public void init(final List items, final int totalCount,
      final int countOnEachPage, final int startIndex,final String keyword) {
      this.items = items;
      this.startIndex = startIndex;
      this.totalCount = totalCount;
      this.countOnEachPage = countOnEachPage;
      this.keyword = keyword;    
  }
  
  public void setStartIndex(int startIndex) {
    this.startIndex = startIndex;
  }

  public void setCountOnEachPage(int countOnEachPage) {
    this.countOnEachPage = countOnEachPage;
  }

  public List getHeads() {
    return heads;
  }

  public void setHeads(List heads) {
    this.heads = heads;
  }

  public List getItems() {
    return items;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public int getFirstPage() {
    return 0;
  }

  /**
   * Only meaningful when a next page exists, because getNextStartIndexes returns null on the last
   * page.
   */
  public int getEndPage() {
    int endindexes[] = getNextStartIndexes();
    return endindexes[endindexes.length - 1];
  }

  /**
   * Offset just past the current page, capped at totalCount: start 20, size 10 and total 25 give
   * 25.
   */
  public int getEndIndex() {
    int endIndex = getStartIndex() + countOnEachPage;
    if (endIndex > totalCount)
      return totalCount;
    return endIndex;
  }

  /**
   * Offset of the last page's first row: a total of 25 at size 10 gives 3 pages and (3 - 1) * 10 =
   * 20. A total of 0 would give -10, but the renderers call this only when a next page exists.
   */
  public int getRealEndIndex() {
    int totalPage = getTotalPage();
    return (totalPage - 1) * countOnEachPage;
  }

  /**
   * Clamps the stored offset into 0..totalCount. isEndPage and getCurrPage read the raw field
   * instead.
   */
  public int getStartIndex() {
    if (startIndex > totalCount) {
      return totalCount;
    }
    if (startIndex < 0) {
      return 0;
    }
    return startIndex;
  }

  public int getNextIndex() {
    return getNextStartIndexes()[0];
  }

  /**
   * Snaps back to a page boundary. Start 30 at size 10 gives previous starts [0, 10, 20];
   * indexes[1] is a multiple of 10, so 20 is returned. Start 25 gives [0, 5, 15]; indexes[1] is 5,
   * so 15 - 5 = 10. Start 5 gives [0] and returns 0. Start 0 yields a null array, so callers check
   * isFirstPage first.
   */
  public int getPreviousIndex() {
    int[] indexes = getPreviousStartIndexes();
    if (indexes.length > 1 && indexes[1] % countOnEachPage != 0) {
      return indexes[indexes.length - 1] - indexes[1];
    } else {
      return indexes[indexes.length - 1];
    }
  }

  /**
   * Lists the start of every later page, beginning at getEndIndex, and rounds the count up. Total
   * 25, start 0 and size 10 leave 15 rows and give [10, 20]. Returns null when the current page
   * reaches the end.
   */
  public int[] getNextStartIndexes() {
    int end = getEndIndex();
    if (end == totalCount) {
      return null;
    }
    int len = (totalCount - end) / countOnEachPage;
    boolean flag = (totalCount - end) % countOnEachPage > 0;
    if (flag)
      len++;
    int indexes[] = new int[len];
    for (int i = 0; i < indexes.length; i++) {
      indexes[i] = end;
      end += countOnEachPage;
    }

    return indexes;
  }

  /**
   * Counts back from the clamped start in steps of the page size, filling slots from the last one
   * down to slot 1. Slot 0 keeps its default, so the first entry is always 0.
   */
  public int[] getPreviousStartIndexes() {
    int cur = getStartIndex();
    if (cur == 0) {
      return null;
    }
    int len = cur / countOnEachPage;
    boolean flag = cur % countOnEachPage > 0;
    if (flag)
      len++;
    int indexes[] = new int[len];
    for (int i = len - 1; i > 0; i--) {
      cur -= countOnEachPage;
      indexes[i] = cur;
    }

    return indexes;
  }

  public int getCountOnEachPage() {
    return countOnEachPage;
  }

  public void setItems(List items) {
    this.items = items;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public boolean isFirstPage() {
    if (getStartIndex() == 0) {
      return true;
    }
    return false;
  }

  /**
   * True once this page reaches or passes totalCount, e.g. start 20, size 10 and total 25; with a
   * total of 0, every page is the end page.
   */
  public boolean isEndPage() {
    if (startIndex + countOnEachPage >= totalCount)
      return true;
    return false;
  }

  /**
   * Rounds up: 25 rows at 10 per page give 2 + 1 = 3 pages, and 0 rows give 0 pages.
   */
  public int getTotalPage() {
    return (totalCount / countOnEachPage)
        + ((totalCount % countOnEachPage == 0) ? 0 : 1);
  }

  /**
   * 1-based: start 25 at size 10 gives page 3. The result can exceed getTotalPage, and the
   * renderers cap it when printing.
   */
  public int getCurrPage() {
    return (startIndex / countOnEachPage) + 1;
  }

  public String getKeyword() {
    return keyword;
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getOrderbykey() {
    return orderbykey;
  }

  public void setOrderbykey(String orderbykey) {
    this.orderbykey = orderbykey;
  }

  public String getOrderbyvalue() {
    return orderbyvalue;
  }

  public void setOrderbyvalue(String orderbyvalue) {
    this.orderbyvalue = orderbyvalue;
  }

  public int getDatatable_index() {
    return datatable_index;
  }

  public void setDatatable_index(int datatable_index) {
    this.datatable_index = datatable_index;
  }

  public String getPageSize_name() {
    return pageSize_name;
  }

  public void setPageSize_name(String pageSize_name) {
    this.pageSize_name = pageSize_name;
  }

  public String getStart_name() {
    return start_name;
  }

  public void setStart_name(String start_name) {
    this.start_name = start_name;
  }

  /**
   * Builds a suffix such as &orderbykey=k&orderbyvalue=v. Each part is left out when
   * Tools.processNull of it equals the empty string, and the values are appended as given, without
   * URL encoding.
   */
  public String getOrderBy() {
    String revalue = "";
    if (!Tools.processNull(orderbykey).equals("")) {
      revalue += "&orderbykey=" + orderbykey;
    }
    if (!Tools.processNull(orderbyvalue).equals("")) {
      revalue += "&orderbyvalue=" + orderbyvalue;
    }
    return revalue;
  }

  /**
   * 返回HTML字符串
   */
  public String getHtml(ServletContext application, String orderbykey,
      String orderbyvalue) {
    // These setters leave the order fields on the object after the call returns, unlike keyword.
    this.setOrderbykey(orderbykey);
    this.setOrderbyvalue(orderbyvalue);
    // The order-by suffix goes into the links only; keyword itself is restored afterwards.
    String given = keyword;
    keyword = (keyword == null ? "" : keyword) + getOrderBy();
    String html = getHtml(application);
    keyword = given;
    return html;
  }

  /**
   * 返回HTML字符串
   */
  public String getHtml(ServletContext application) {
    // 处理jetty编码
    if (application.getServerInfo().toLowerCase().indexOf("jetty") != -1) {
      // Only the weblogic branch chooses getUtfHtml; every other branch, including the final
      // fallback, returns toGbkHtml. Each branch is a case-insensitive substring test on the
      // server info, checked in this order.
      return toGbkHtml();
    } else
    // 处理weblogic编码
    if (application.getServerInfo().toLowerCase().indexOf("weblogic") != -1) {
      return getUtfHtml();
    } else
    // 处理websphere编码
    if (application.getServerInfo().toLowerCase().indexOf("websphere") != -1) {
      return toGbkHtml();
    } else
    // 处理tomcat编码
    if (application.getServerInfo().toLowerCase().indexOf("tomcat") != -1) {
      return toGbkHtml();
    } else
    // 处理apusic编码
    if (application.getServerInfo().toLowerCase().indexOf("apusic") != -1) {
      return toGbkHtml();
    } else {
      return toGbkHtml();
    }
  }

  private static String escapeJsString(String s) {
    String str = String.valueOf(s);
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      if (c == '\\') {
        sb.append("\\\\");
      } else if (c < 0x20 || c == '"' || c == '\'' || c == '<' || c == '>'
          || c == '&' || c == '\u2028' || c == '\u2029') {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Index 1 maps to start2/pageSize2 and index 2 to start3/pageSize3. Any other value, including
   * the default 0, maps to start/pageSize, so several pagers on one page can use different
   * parameters.
   */
  public void initPageTableEleName() {
    if (getDatatable_index() == 1) {
      start_name = "start2";
      pageSize_name = "pageSize2";
    } else if (getDatatable_index() == 2) {
      start_name = "start3";
      pageSize_name = "pageSize3";
    } else {
      start_name = "start";
      pageSize_name = "pageSize";
    }
  }

  /**
   * Builds the pager from plain href links of the form ?encoded-keyword&pageSize=N&start=offset.
   * The GO link turns a typed page number into an offset of (page - 1) * size, so page 3 at 10 per
   * page requests start=20. An empty box requests 0, and the onblur test clears input that is not
   * a positive number.
   */
  public String getUtfHtml() {
    initPageTableEleName();
    if (getCountOnEachPage() <= 0) {
      return "";
    }
    StringBuffer sbResult = new StringBuffer();
    sbResult.append("分页显示:");
    // The current page is capped at the total, so an offset past the end still prints a page
    // number that exists.
    sbResult
        .append("第"
            + (getCurrPage() > getTotalPage() ? getTotalPage() : getCurrPage())
            + "页 / " + "总" + getTotalPage() + "页");
    sbResult.append("| 共" + getTotalCount() + "条记录");

    // 首页
    sbResult.append(" | <a href=?"
        + Tools.encode4URL(keyword) + "&" + pageSize_name + "=" + countOnEachPage + "&"+ start_name + "=0"
        + ">首页</a>");

    // 上页
    if (!isFirstPage()) {
      // Previous and next links appear only away from the first and last pages; otherwise greyed
      // text takes their place.
      sbResult.append(" | <a href=?"
          + Tools.encode4URL(keyword) + "&" + pageSize_name + "=" + countOnEachPage + "&" + start_name + "="
          + getPreviousIndex() + ">上页</a>");
    } else {
      sbResult.append(" | <font color=#999999>上页</font>");
    }

    // 下页
    if (!isEndPage()) {
      sbResult.append(" | <a href=?"
          + Tools.encode4URL(keyword) + "&" + pageSize_name + "=" + countOnEachPage + "&" + start_name + "="
          + getNextIndex() + ">下页</a>");
      sbResult.append(" | <a href=?" + Tools.encode4URL(keyword) + "&" + pageSize_name + "=" + countOnEachPage + "&" + start_name + "="
          + getRealEndIndex() + ">尾页</a>");
    } else {
      sbResult.append(" | <font color=#999999>下页</font>");
      sbResult.append(" | <font color=#999999>尾页</font>");
    }

    // 行内输入页数跳转
    sbResult
        .append(" |&nbsp;&nbsp;转到第<input type='text' size='8' name='"
            + start_name
            + "' style='ime-mode:disabled;' onblur=\"this.value=/^([1-9]\\d*)(\\.\\d*[1-9])?$/.test(this.value)?this.value:''\"/> 页<a onclick=\"document.location.href='?"
            + Tools.encode4URL(keyword) + "&" + pageSize_name + "="
            + countOnEachPage + "&" + start_name + "='+(findObj('" + start_name + "').value==''?0:(findObj('"
            + start_name + "').value-1))*" + countOnEachPage
            + "\" class='go'>GO</a>");
    return sbResult.toString();
  }
  

  /**
   * Same layout as getUtfHtml, except that the first, previous, next and last links call a page
   * script with a JavaScript-escaped query string that also carries value. Only the GO link still
   * puts a URL-encoded keyword into document.location.
   */
  public String toGbkHtml() {
    initPageTableEleName();//进行分页表格名字初始化
    if (getCountOnEachPage() <= 0) {
      return "";
    }
    StringBuffer sbResult = new StringBuffer();
    sbResult.append("分页显示:");
    sbResult
        .append("第"
            + (getCurrPage() > getTotalPage() ? getTotalPage() : getCurrPage())
            + "页 / " + "总" + getTotalPage() + "页");
    sbResult.append("| 共" + getTotalCount() + "条记录");

    // 首页
    sbResult.append(" | <a href='#' onclick='_243589853132adfdsaf324(\"keyword="
    + escapeJsString(keyword) + "&value=" + escapeJsString(value) + "&"
    + pageSize_name + "=" + countOnEachPage + "&"
    + start_name + "=0" + "\")'" + ">首页</a>");

    // 上页
    if (!isFirstPage()) {
      sbResult.append(" | <a href='#' onclick='_243589853132adfdsaf324(\"keyword="
              + escapeJsString(keyword) + "&value=" + escapeJsString(value) + "&"
              + pageSize_name + "=" + countOnEachPage + "&"
              + start_name + "=" + getPreviousIndex() + "\")'" + ">上页</a>");
      
    } else {
      sbResult.append(" | <font color=#999999>上页</font>");
    }

    // 下页
    if (!isEndPage()) {
      sbResult.append(" | <a href='#' onclick='_243589853132adfdsaf324(\"keyword="
              + escapeJsString(keyword) + "&value=" + escapeJsString(value) + "&"
              + pageSize_name + "=" + countOnEachPage + "&"
              + start_name + "=" + getNextIndex() + "\")'" + ">下页</a>");
      
      sbResult.append(" | <a href='#' onclick='_243589853132adfdsaf324(\"keyword="
              + escapeJsString(keyword) + "&value=" + escapeJsString(value) + "&"
              + pageSize_name + "=" + countOnEachPage + "&"
              + start_name + "=" + getRealEndIndex() + "\")'" + ">尾页</a>");
      
    } else {
      sbResult.append(" | <font color=#999999>下页</font>");
      sbResult.append(" | <font color=#999999>尾页</font>");
    }

    // 行内输入页数跳转
    sbResult
        .append(" |&nbsp;&nbsp;转到第<input type='text' size='8' name='"
            + start_name
            + "' style='ime-mode:disabled;' onblur=\"this.value=/^([1-9]\\d*)(\\.\\d*[1-9])?$/.test(this.value)?this.value:''\"/> 页<a onclick=\"document.location.href='?"
            + Tools.encode4URL(keyword) + "&" + pageSize_name + "="
            + countOnEachPage + "&" + start_name + "='+(findObj('" + start_name + "').value==''?0:(findObj('"
            + start_name + "').value-1))*" + countOnEachPage
            + "\" class='go'>GO</a>");
    return sbResult.toString();
  }
}
