/*
 * Starts and stops a Spring-backed container as a servlet context listener. Startup builds a
 * ClassPathXmlApplicationContext, wraps it in a SpringContainer and registers it on the
 * Application singleton. It then loads two properties resources: one sets statics in
 * CommonManagerImpl and GlobalConst, and the other is copied onto a MessageService by reflective
 * setters. Shutdown closes the registered container.
 */
package org.springframework.aop.container;

import com.cnnct.common.GlobalConst;
import com.cnnct.manager.common.CommonManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.zt.message.MessageService;
import org.zt.tools.Tools;
import org.zt.tools.ZtProperties;

public class Controller implements ServletContextListener {

    /**
     * Set from the first context event and kept for static access.
     */
    public static ServletContext servletContext = null;

    /**
     * Copies properties into setters of the object's own declared fields. The key is the
     * lowercased field name, and the setter is "set" plus that name with only its first letter
     * uppercased, taking the field's type. For example, field "serverUrl" uses key "serverurl" and
     * setServerurl. The property string is passed as is, so a setter with a non-String parameter
     * fails at invoke and that field is skipped.
     */
    public static void setObjectFildFromProperties(Object obj, ZtProperties p) {
        Field[] fields = obj.getClass().getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            if (!p.keySet().contains(field.getName().toLowerCase())) {
                continue;
            }

            try {
                String name;
                name = "set" + field.getName().substring(0, 1).toUpperCase() +
                        field.getName().substring(1).toLowerCase();
                // Values that Tools.processNull turns into an empty string are skipped.
                if (Tools.processNull(p.getProperty(field.getName().toLowerCase())).equals("")) {
                    continue;
                }
                java.lang.reflect.Method method = obj.getClass().getMethod(name, field
                        .getType());
                method.invoke(obj, p.getProperty(field.getName().toLowerCase()));
            } catch (Exception ex) {
                // A missing setter or a failed call skips only this field.
                continue;
            }
        }
    }

    /**
     * Builds the default container and then loads the properties. Since the container is
     * registered first, a later failure leaves it in place with the settings unset.
     */
    public static void InitializedContainer() {
        try {
            ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(
                    "/conf/context.xml");
            SpringContainer container = new SpringContainer(ctx);
            Application.getInstance().setContainer(container);

            //加载用户文件
            ClassLoader classloader = Thread.currentThread().getContextClassLoader();
            URL url = classloader.getResource("conf/parameter/chairmanzheng.properties");
            // The resource must be a plain file on disk, since its URL is opened as a file. A
            // missing resource gives a null URL and ends the method here.
            String path = new File(url.toURI()).getPath();
            ZtProperties ztProperties = new ZtProperties();
            try (FileInputStream in = new FileInputStream(path)) {
                ztProperties.load(in);
            }
            // Assigned only once the file has loaded.
            CommonManagerImpl.chairmanzhengProperties = ztProperties;
            GlobalConst.APP_WEBSERVICE_ADDRESS = ztProperties.getProperty("app_webservice_address");
            GlobalConst.APP_REPORT_TITLE = ztProperties.getProperty("app_report_title");

            //加载messageService文件
            ClassLoader classloader2 = Thread.currentThread().getContextClassLoader();
            URL url2 = classloader2.getResource("conf/parameter/message.properties");
            String path2 = new File(url2.toURI()).getPath();
            ZtProperties ztProperties2 = new ZtProperties();
            try (FileInputStream in = new FileInputStream(path2)) {
                ztProperties2.load(in);
            }
            MessageService messageService = new MessageService();
            setObjectFildFromProperties(messageService, ztProperties2);
        } catch (Exception e) {
            // Errors are printed, not rethrown, so webapp startup continues.
            System.out.println("Load SpringContainer error:" + e);
        }
    }

    /**
     * Builds and registers a container from the given context location, loading no properties.
     */
    public static void InitializedContainer(String contextfile) {
        try {
            ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(contextfile);
            SpringContainer container = new SpringContainer(ctx);
            Application.getInstance().setContainer(container);
        } catch (Exception e) {
            System.out.println("Load SpringContainer error:" + e);
        }
    }

    public static void InitializedContainer(ServletContextEvent contextEvent) {
        InitializedContainer();
    }

    public void contextInitialized(ServletContextEvent contextEvent) {
        // Keeps only the first ServletContext seen.
        if(servletContext==null)
            servletContext = contextEvent.getServletContext();
        InitializedContainer();
    }

    public static void containerDestroyed() {
        System.out.println("SpringContainer Destoroyed...");
    }

    public void contextDestroyed(ServletContextEvent servletContextEvent) {
        System.out.println("SpringContext Destoroyed...");
        // The next start builds a new container, so the current one is closed with the webapp.
        Container container = Application.getInstance().getContainer();
        if (container != null) {
            container.close();
        }

    }

    /**
     * Takes no String[] argument, so the JVM does not use it as an entry point.
     */
    public static void main(){
        InitializedContainer();
    }
}
