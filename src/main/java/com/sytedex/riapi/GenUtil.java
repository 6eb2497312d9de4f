/*
 * Fills the ${name} placeholders of the classpath template /resource/RiAPI.js with values from a
 * WebAppBean. parse must run before output: it stores the request parameter, loads the template
 * and picks where the bean comes from. With a key, the bean is read by JAXB from conf/<key>.xml;
 * without one, a built-in default is used, which conf/riapi.xml replaces when that file is
 * present. getBody is a separate static helper that reads a request body as text.
 */
package com.sytedex.riapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenUtil {

    private static Logger log = LoggerFactory.getLogger(GenUtil.class);
    private RequestParameter param;
    private WebAppBean webApp;
    /**
     * Set by loadJsContent and null until parse runs; output treats null or empty as nothing to
     * write.
     */
    private String jsContent;

    public RequestParameter getParam() {
        return param;
    }

    public void setParam(RequestParameter param) {
        this.param = param;
    }

    public WebAppBean getWebApp() {
        return webApp;
    }

    public void setWebApp(WebAppBean webApp) {
        this.webApp = webApp;
    }

    /**
     * Both the template and the bean are set here, so output depends on this call having run.
     */
    public void parse(RequestParameter parameter) {
        setParam(parameter);
        loadJsContent();
        if (parameter.hasKey()) {
            makeForRemote();
        } else {
            makeForLocal();
        }
    }

    /**
     * The default bean is kept only when conf/riapi.xml is absent or unreadable; a parsed file
     * replaces it whole, so the context path then comes from the XML and not from the request.
     */
    private void makeForLocal() {
        HttpServletRequest request = param.httpRequest();
        webApp = new WebAppBean();
        webApp.setAppId("api");
        webApp.setVersion("v1");
        webApp.setContextPath(request.getContextPath());
        URL res = getClass().getClassLoader().getResource("conf/" + "riapi.xml");
        if (res == null) {
            log.debug("riapi.xml url not found at localation");
            return;
        }
        loadFile(res);
    }

    private void makeForRemote() {
        String key = getParam().getKey();
        // A key such as "a/../b" is refused before it is joined into the resource path, which
        // leaves webApp unset so output writes nothing.
        if (hasParentSegment(key)) {
            log.debug("api.xml key not accepted:{}", key);
            return;
        }
        URL res = getClass().getClassLoader().getResource("conf/" + key + ".xml");
        if (res == null) {
            log.debug("api.xml url not found with key:{}", key);
            return;
        }
        log.debug("use api.xml at {}", res);
        loadFile(res);
        return;
    }

    private static boolean hasParentSegment(String key) {
        if (key == null) {
            return false;
        }
        // The key is split on both slash and backslash and each part is trimmed, so "a/ ../b"
        // matches but "a..b" does not.
        for (String segment : key.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    private void loadFile(URL file) {
        if (file == null) {
            return;
        }
        try {
            JAXBContext jaxbCtx = JAXBContext.newInstance(WebAppBean.class);
            Unmarshaller jaxbUnmarshaller = jaxbCtx.createUnmarshaller();
            // On a JAXBException the stack trace is printed and the earlier bean stays, either the
            // default or null.
            WebAppBean customs = (WebAppBean) jaxbUnmarshaller.unmarshal(file);
            this.setWebApp(customs);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }

    private void loadJsContent() {
        InputStream is = getClass().getResourceAsStream("/resource/RiAPI.js");
        StringWriter sw = new StringWriter();
        try {
            // IOUtils.copy(InputStream, Writer) decodes with the platform default charset.
            IOUtils.copy(is, sw);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
                sw.flush();
                sw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        jsContent = sw.toString();
    }

    public void output(PrintWriter writer) {
        if (StringUtils.isEmpty(jsContent) || getWebApp() == null) {
            writer.print("");
            return;
        }
        // Each ${name} in the template is replaced by the matching valuesMap entry; a name with no
        // entry stays as written.
        StrSubstitutor substitutor = new StrSubstitutor(getWebApp().valuesMap());
        writer.print(substitutor.replace(jsContent));
    }

    /**
     * Reads the whole body in 128-char chunks with the platform default charset and returns "" for
     * a null stream; read errors go to the caller.
     */
    public static String getBody(HttpServletRequest request) throws IOException {

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;

        try {
            ServletInputStream inputStream = request.getInputStream();
            if (inputStream != null) {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                char[] charBuffer = new char[128];
                int bytesRead = -1;
                while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
                    stringBuilder.append(charBuffer, 0, bytesRead);
                }
            } else {
                stringBuilder.append("");
            }
        } catch (IOException ex) {
            throw ex;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    throw ex;
                }
            }
        }

        return stringBuilder.toString();
    }
}
