/*
 * An OkHttp interceptor that does nothing but pass the request on unless Logger.debugEnabled is
 * set. When it is set, it logs the request before handing it down the chain and, if showResponse
 * was given, logs the response after proceed returns, then returns that same response object.
 * logRequest serialises a text request body into a local Buffer and decodes it with charsetOf.
 * logResponse reads a peeked copy of the body, so the caller can still read the real one. isText
 * decides which bodies get printed in both directions.
 */
package com.garritia.hd.http.v2;

import com.garritia.hd.utils.Logger;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request (method, url, headers, text body) and, when showResponse is set, the response
 * (code, url, text body) through Logger under tag. The response body is peeked, never consumed;
 * non-text bodies (pictures, downloads) are not read.
 */
public class LoggerInterceptor implements Interceptor {
    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        this.tag = tag;
        this.showResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Logger drops everything unless debugEnabled, so nothing is read then.
        if (!Logger.debugEnabled) {
            return chain.proceed(request);
        }
        logRequest(request);
        Response response = chain.proceed(request);
        // The response is logged only after proceed returns, so a call that throws leaves just the
        // request log behind.
        if (showResponse) {
            logResponse(response);
        }
        return response;
    }

    private void logRequest(Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append("---> ").append(request.method()).append(' ').append(request.url());
        if (request.headers().size() > 0) {
            // Headers.toString puts each header on its own line with a trailing newline; trim
            // removes that last newline so the log has no blank line.
            sb.append('\n').append(request.headers().toString().trim());
        }
        RequestBody body = request.body();
        if (body != null && isText(body.contentType())) {
            try {
                Buffer buffer = new Buffer();
                // writeTo serialises the whole body into the scratch buffer, which readString then
                // decodes in one piece.
                body.writeTo(buffer);
                sb.append('\n').append(buffer.readString(charsetOf(body.contentType())));
            } catch (IOException e) {
                // If the body fails to serialise, the method line and headers are still logged,
                // with the exception message in place of the body.
                sb.append("\n(body not readable: ").append(e.getMessage()).append(')');
            }
        }
        Logger.debugWithTag(tag, sb.toString());
    }

    private void logResponse(Response response) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("<--- ").append(response.code()).append(' ').append(response.request().url());
        ResponseBody body = response.body();
        if (body != null && isText(body.contentType())) {
            // peekBody with Long.MAX_VALUE copies the entire body into a separate buffer, leaving
            // response.body() unread for the caller.
            sb.append('\n').append(response.peekBody(Long.MAX_VALUE).string());
        }
        Logger.debugWithTag(tag, sb.toString());
    }

    private static boolean isText(MediaType type) {
        // A null type means there was no Content-Type, and such bodies are never printed.
        if (type == null) {
            return false;
        }
        if ("text".equals(type.type())) {
            return true;
        }
        String subtype = type.subtype();
        return subtype.equals("json") || subtype.equals("xml") || subtype.equals("html")
                || subtype.equals("x-www-form-urlencoded") || subtype.endsWith("+json");
    }

    private static Charset charsetOf(MediaType type) {
        // Uses the charset parameter of the Content-Type, so "text/plain; charset=GBK" decodes as
        // GBK and a type without one falls back to UTF-8; only called after isText, so type is not
        // null.
        return type.charset(Charset.forName("UTF-8"));
    }
}
