package org.zt.common;

import com.cnnct.entity.Sys_Func;

import java.util.List;

import org.zt.tools.Tools;

/**
 * 工具类：页面说明工具类TopFcuntionTitleTools.java<br>
 *
 */
public class TopFcuntionTitleTools {
    /**
     * 描述：根据url在列表中找到功能<br>
     * @param url
     * @param func_List
     * @return Sys_Func
     */
   @SuppressWarnings("rawtypes")
   private static Sys_Func findByUrl(String url, List func_List){
        Sys_Func temp = null;
        for(int i = 0; i < func_List.size();i++){
            temp = (Sys_Func)func_List.get(i);
            // The first entry with this url wins.
            if(Tools.processNull(temp.getUrl()).equals(url)) return temp;
        }

        return null;
    }
    /**
     * 描述：根据功能标号在列表中找到功能<br>
     * @param funcId
     * @param func_List
     * @return Sys_Func
     */
    @SuppressWarnings("rawtypes")
	private static Sys_Func findByFuncId(String funcId, List func_List){
        Sys_Func temp = null;
        for(int i = 0; i < func_List.size();i++){
            temp = (Sys_Func)func_List.get(i);
            if(Tools.processNull(temp.getFunc_Id()).equals(funcId)) return temp;
        }

        return null;
    }
    /**
     * 描述：取得页面标题<br>
     * @param url
     * @param func_List
     * @return String
     */
    @SuppressWarnings("rawtypes")
	public static String getTopTitle(String url, List func_List){
        String out_html = "";
        Sys_Func f = findByUrl(url, func_List);
        if(f == null) return out_html;

        // A type 4 function leaves its own title out, so the trail ends at its parent.
        if(!Tools.processNull(f.getFunc_Type()).equals("4")) out_html = f.getTitle();
        // Climbs parent links to the root, putting each title in front; Root, Sub and Page give
        // Root&gt;&gt;Sub&gt;&gt;Page. An unknown parent id stops the climb and keeps what was
        // gathered.
        while(!Tools.processNull(f.getParent_Id()).equals("")){
            f = findByFuncId(f.getParent_Id(), func_List);
            if(f == null) break;
            out_html = f.getTitle() + (out_html.equals("")?"":"&gt;&gt;"+ out_html);
        }
        return out_html;
    }
    /**
     * 描述：取得当前功能Id<br>
     * @param url
     * @param func_List
     * @return String
     */
    @SuppressWarnings("rawtypes")
	public static String getCurrentFuncId(String url, List func_List){
        String out_html = "";
        Sys_Func f = findByUrl(url, func_List);
        if(f == null) return "";
        out_html = f.getFunc_Id();
        return out_html;
    }
    /**
     * 描述：取得父功功能Id<br>
     * @param url
     * @param func_List
     * @return String
     */
    @SuppressWarnings("rawtypes")
	public static String getParentFuncId(String url, List func_List){
        String out_html = "";
        Sys_Func f = findByUrl(url, func_List);
        if(f == null) return "";
        // Only the direct parent is used; a null or unknown parent id gives an empty string.
        f = findByFuncId(f.getParent_Id(), func_List);
        if(f == null) return "";
        out_html = f.getFunc_Id();
        return out_html;
    }
    /**
     * 描述：取得指定级别的功功能Id<br>
     * @param url
     * @param func_List
     * @param func_type
     * @return String
     */
    @SuppressWarnings("rawtypes")
	public static String getFuncId(String url, List func_List, int func_type){
        try{
            Sys_Func f = findByUrl(url, func_List);
            // Climbs parent links by func id, so a parent with an empty or shared url is still
            // itself; an unknown parent id gives an empty result.
            while(f != null){
                // A non-numeric or null type throws, and the catch below turns that into an empty
                // result.
                if(Integer.valueOf(f.getFunc_Type()).intValue() == func_type) return f.getFunc_Id();
                // Only ancestors are visited after this point, so the search stops once the type is
                // below the wanted level.
                if(Integer.valueOf(f.getFunc_Type()).intValue() < func_type) return "";
                f = findByFuncId(f.getParent_Id(), func_List);
            }
        }
        catch(Exception e){
        }

        return "";
    }
}
