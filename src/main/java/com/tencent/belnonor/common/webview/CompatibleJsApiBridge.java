/*
 * Exposes Java objects to JavaScript in a WebView in one of two ways, chosen by API level. On API
 * 17 and above, addJavascriptInterface2 hands the object straight to
 * WebView.addJavascriptInterface. Below that, objects are kept in a map, and
 * injectJavascriptInterfaces loads a javascript: URL that defines a stub object for each name;
 * each stub method calls prompt with a MyApp:-prefixed JSON message. handleJsInterface takes such
 * a message, parses it, finds the method by name and argument types, invokes it reflectively and
 * answers the prompt with the return value. Objects must be registered before the first injection,
 * because the generated script is cached.
 */
package com.tencent.belnonor.common.webview;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 适配各版本的 JS API 到 Native 端的转换和调用
 */
final class CompatibleJsApiBridge {
    private final static String TAG = "CompatibleJsApiBridge";

    private final WebView webView;
    // 不导出到 JS 的保留方法名
    private final static String[] RESEVED_NAMES = new String[]{
            "getClass", "getRuntime", "getClassLoader", "hashCode", "notify",
            "notifyAll", "equals", "toString", "wait"
    };
    /**
     * Name-to-object registry, filled only below API 17. It is used both to generate the stubs and
     * to look up the target object at call time.
     */
    private final HashMap<String, Object> interfaceObjects = new HashMap<String, Object>();
    // 初始化所有实现JavascriptInterface的回调的 JS String
    private String jsCache = null;

    CompatibleJsApiBridge(WebView webView) {
        this.webView = webView;
    }

    /**
     * A blank name is ignored. On API 17 and above the object is not stored here, so neither the
     * generated script nor handleJsInterface ever sees it.
     */
    @SuppressLint("JavascriptInterface")
    void addJavascriptInterface2(final Object object, final String name) {
        FileLog.logDebug(TAG, "addJavascriptInterface() interfaceName = " + name);
        // NPE check
        if (StringUtil.isBlank(name)) {
            return;
        }
        if (webView == null) {
            return;
        }
        // 4.2 以上 新的 api
        if (isAndroidApi17()) {
            FileLog.logInfo(TAG, "addJavascriptInterface >= Android 4.2");
            webView.addJavascriptInterface(object, name);
        } else {
            interfaceObjects.put(name, object);
        }
    }

    /**
     * 注入所有实现 JavascriptInterface 的回调 JS String
     */
    void injectJavascriptInterfaces() {
        FileLog.logInfo(TAG, "injectJavascriptInterfaces");

        // NPE check
        if (webView == null) {
            FileLog.logInfo(TAG, "injectJavascriptInterfaces mWebView == null");
            return;
        }

        // The script is generated only while the cache is empty, so objects registered after the
        // first successful generation are not added to it. An empty registry yields null and
        // nothing is loaded.
        if (TextUtils.isEmpty(jsCache)) {
            jsCache = genJavascriptInterfacesString2();
        }
        loadJavascriptInterfaces2();
    }

    // 加载 js 脚本
    private void loadJavascriptInterfaces2() {
        FileLog.logInfo(TAG, "loadJavascriptInterfaces()");
        if (TextUtils.isEmpty(jsCache)) {
            return;
        }
        if (webView == null) {
            return;
        }
        FileLog.logInfo(TAG, "loadJavascriptInterfaces() mJsStringCache = \r\n " + jsCache);
        // Loading a javascript: URL runs the script in the current page.
        webView.loadUrl(jsCache);
    }

    /**
     * 生成所有实现 JavascriptInterface 的回调 JS String
     *
     * @return js String
     */
    private String genJavascriptInterfacesString2() {
        FileLog.logInfo(TAG, "genJavascriptInterfacesString()");
        if (interfaceObjects.size() <= 0) {
            jsCache = null;
            return null;
        }

        Iterator<Map.Entry<String, Object>> it = interfaceObjects.entrySet().iterator();
        StringBuilder builder = new StringBuilder();
        // The whole script is one immediately invoked function. For a name bridge with a method
        // String getName(int), it contains roughly window.bridge={getName:function(arg0){return
        // prompt('MyApp:'+JSON.stringify({obj:'bridge',func:'getName',args:[arg0]}));},};
        builder.append("javascript:(function JsAddJavascriptInterface_(){");

        // An exception ends the loop; whatever was appended so far is still closed with })() and
        // returned.
        try {
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                appendJsMethods(entry.getKey(), entry.getValue(), builder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        builder.append("})()");

        return builder.toString();
    }

    /**
     * 拼接 一个  接口中的方法到 js 脚本
     *
     * @param name Java 注册的 接口名
     * @param obj  注册的接口对象
     */
    private void appendJsMethods(String name, Object obj, StringBuilder outStringBuilder) {
        FileLog.logInfo(TAG, "createJsMethod() interfaceName = " + name);
        // NPE check
        if (TextUtils.isEmpty(name) || (obj == null) || (outStringBuilder == null)) {
            return;
        }
        // 通过反射获取 java 对象中的所有方法
        Class<?> clazz = obj.getClass();
        // 生成 javascript 方法
        outStringBuilder.append("if(typeof(window.").append(name).append(")!='undefined'){");
        // If the page already defines window.<name>, that object is left alone and only a console
        // message is written.
        outStringBuilder.append("    console.log('window." + name + "_js_interface_name is exist!!');").append("}else{");
        outStringBuilder.append("    window.").append(name).append("={");
        // getMethods lists every public method, inherited ones included, so Object's wait, notify
        // and similar methods are dropped through the reserved list.
        for (Method method : clazz.getMethods()) {
            String methodName = method.getName();
            // 判断依次该方法是否保留名
            if (this.isReservedName(methodName)) {
                continue;
            }
            // javascript 方法开始
            outStringBuilder.append("        ").append(methodName).append(":function(");
            int parameterLength = method.getParameterTypes().length;
            // javascript 参数列表
            if (parameterLength > 0) {
                // Parameters are named arg0 to argN-1 (three parameters give arg0,arg1,arg2). The
                // same names fill the args array below, so positions line up with the Java
                // signature.
                int maxLenght = parameterLength - 1;
                for (int i = 0; i < maxLenght; i++) {
                    outStringBuilder.append("arg").append(i).append(",");
                }
                outStringBuilder.append("arg").append(maxLenght);
            }
            // javascript 参数列表结束
            outStringBuilder.append(") {");
            // 如果有返回值
            if (method.getReturnType() != void.class) {
                // Methods with a return value return the prompt's answer, which is the string
                // passed to result.confirm; void methods ignore it.
                outStringBuilder.append("            return ").append("prompt('").append("MyApp:").append("'+");
            } else {
                outStringBuilder.append("            prompt('").append("MyApp:").append("'+");
            }
            outStringBuilder.append("JSON.stringify({");
            // obj
            outStringBuilder.append("obj").append(":").append("'").append(name).append("',");
            // func
            outStringBuilder.append("func").append(":").append("'").append(methodName).append("',");
            // args
            outStringBuilder.append("args").append(":").append("[");
            if (parameterLength > 0) {
                // javascript 参数列表
                int maxLenght = parameterLength - 1;
                for (int i = 0; i < maxLenght; i++) {
                    outStringBuilder.append("arg").append(i).append(",");
                }
                outStringBuilder.append("arg").append(maxLenght);
            }
            outStringBuilder.append("]");
            outStringBuilder.append("})");
            outStringBuilder.append(");");
            // javascript 方法结束
            outStringBuilder.append("        }, ");
        }

        outStringBuilder.append("    };");
        outStringBuilder.append("}");
    }

    // 是否为回调 JavascriptInterface 的保留名
    private boolean isReservedName(final String name) {
        // Exact, case-sensitive match against RESEVED_NAMES.
        for (String strName : RESEVED_NAMES) {
            if (strName.equals(name)) {
                return true;
            }
        }

        return false;
    }

    // 是否 API LEVEL >= 17 即 android 4.2
    private boolean isAndroidApi17() {
        // JELLY_BEAN_MR1 is API level 17.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    // 处理回调 JavascriptInterface 的方法
    boolean handleJsInterface(String urlString, String message, final JsPromptResult result) {
        FileLog.logDebug(TAG, "handleJsInterface: url = " + urlString);
        FileLog.logDebug(TAG, "handleJsInterface: message = " + message);

        // Messages without the prefix are left to other prompt handling: false is returned, and
        // the prompt is neither confirmed nor cancelled.
        if (!message.startsWith("MyApp:")) {
            // 不明确是不是调用到了 java的方法，故不调用cancel
            return false;
        }

        message = message.substring("MyApp:".length());
        try {
            // The message must be an object with obj, func and args; a missing key throws into the
            // catch below, after which the prompt is cancelled.
            JSONObject json = new JSONObject(message);
            String obj = json.getString("obj");
            String func = json.getString("func");
            JSONArray args = json.getJSONArray("args");
            Object[] argsArray = null;
            if (args != null) {
                int lenght = args.length();
                // An empty args array leaves argsArray null, so the zero-argument method is looked
                // up. JSON null elements stay null and are later typed as String.
                if (lenght > 0) {
                    argsArray = new Object[lenght];
                    for (int i = 0; i < lenght; i++) {
                        argsArray[i] = args.isNull(i) ? null : args.get(i);
                    }
                }
            }
            // On success the prompt has already been confirmed. On failure invokeJsMethod has
            // already cancelled it, and the cancel below runs as well before false is returned.
            if (invokeJsMethod(result, obj, func, argsArray)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.cancel();

        return false;
    }

    // 反射调用已注册接口对象的 Java 方法
    private boolean invokeJsMethod(final JsPromptResult result, final String interfaceName, final String methodName, final Object[] args) {
        FileLog.logInfo(TAG, "invokeJSInterfaceMethod() interfaceName : methodName = " + interfaceName + " : " + methodName);

        Object obj = interfaceObjects.get(interfaceName);
        boolean invoked = false;
        // Unregistered interface names and reserved method names are refused by cancelling the
        // prompt, so no message can reach them.
        if (obj == null || methodName == null || isReservedName(methodName)) {
            result.cancel();
            return false;
        }

        // 根据 js 方法名 和 参数 动态处理
        int parameterLength = 0;// 方法中参数的数量
        Class<?>[] parameterTypes = null;
        if (args != null) {
            parameterLength = args.length;
        }
        // 构建方法参数列表
        if (parameterLength > 0) {
            // Parameter types come from the runtime argument values, so the lookup needs an exact
            // signature match. A call with (5, 'x') whose number is parsed as Integer selects
            // method(int, String).
            parameterTypes = new Class<?>[parameterLength];
            for (int i = 0; i < parameterLength; i++) {
                Class<?> clazz = getClassFromObject(args[i]);
                parameterTypes[i] = clazz;
            }
        }

        // 其他方法反射调用
        try {
            // With no arguments, the null parameterTypes finds the no-argument method, and the
            // null args invoke it with none.
            Method method = obj.getClass().getMethod(methodName, parameterTypes);
            // A null return answers the prompt with an empty string; any other value is sent as
            // its toString().
            Object retureValue = method.invoke(obj, args);// 调用方法
            // 回调 js 方法返回值
            result.confirm((retureValue == null || (retureValue.getClass() == void.class)) ? "" : retureValue.toString());

            invoked = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Covers missing methods, wrong argument types and exceptions thrown by the invoked method
        // itself.
        if (!invoked) {
            result.cancel();
        }

        return invoked;
    }

    // 动态获取  js method params class
    private Class<?> getClassFromObject(Object jsObject) {
        FileLog.logInfo(TAG, "getClassFromJsonObject()");
        // Null arguments are typed as String. Integer, Boolean, Long and Double map to their
        // primitives, JSONObject and JSONArray stay as they are, and everything else falls back to
        // String. So only parameters declared with those types can be matched; a boxed Integer or
        // a float parameter never is.
        Class<?> clazz = jsObject == null ? String.class : jsObject.getClass();
        if (clazz == Integer.class) {
            return int.class;
        } else if (clazz == Boolean.class) {
            return boolean.class;
        } else if (clazz == Long.class) {
            return long.class;
        } else if (clazz == Double.class) {
            return double.class;
        } else if (clazz == JSONObject.class || clazz == JSONArray.class) {
            return clazz;
        } else {
            // String Default
            return String.class;
        }
    }

}
