/*
 * Answers DELETE /SimpleDelete.do by echoing the request as indented JSON: its method, query
 * string, parsed body and a status field. Only doDelete is overridden, so other methods get
 * HttpServlet's default reply.
 */
package com.sytedex.riapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

/**
 * Servlet implementation class SimpleDelete
 */
@WebServlet("/SimpleDelete.do")
public class SimpleDelete extends HttpServlet {
    private static final long serialVersionUID = 1L;

    protected void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

        String body = GenUtil.getBody(request);
        JsonNode node = null;
        // An empty body leaves node null, so body_data is written as null; a body that is not
        // valid JSON makes readTree throw out of doDelete.
        if (StringUtils.isNotEmpty(body)) {
            node = mapper.readTree(body);
        }
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("method", request.getMethod());
        data.put("query_string", request.getQueryString());
        data.put("body_data", node);
        // This puts the number 200 into the JSON only; the response status itself is not set here.
        data.put("status", HttpServletResponse.SC_OK);

        response.getWriter().print(mapper.writeValueAsString(data));
    }

}
