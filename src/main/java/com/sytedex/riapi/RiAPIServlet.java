/*
 * Serves GET /RiAPI.js by wrapping the request in a RequestParameter, letting GenUtil.parse choose
 * the bean and load the template, then writing the filled script as application/javascript.
 */
package com.sytedex.riapi;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servlet implementation class RiAPIServlet
 */
@WebServlet("/RiAPI.js")
public class RiAPIServlet extends HttpServlet {
    private static final long   serialVersionUID = 1L;
    private static final Logger log              = LoggerFactory.getLogger(RiAPIServlet.class);

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        RequestParameter parameter = new RequestParameter();
        parameter.httpRequest(request);
        // Every field of the parameter is dumped by reflection at debug level.
        log.debug("request parameter >> {}", ToStringBuilder.reflectionToString(parameter));
        GenUtil gen = new GenUtil();
        gen.parse(parameter);

        // The encoding and content type are set before getWriter, because the writer takes its
        // charset from them when it is created.
        response.setCharacterEncoding("UTF8");
        response.setContentType("application/javascript");
        gen.output(response.getWriter());
    }

}
