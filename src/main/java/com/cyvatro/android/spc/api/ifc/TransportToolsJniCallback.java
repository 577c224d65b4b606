/*
 * HTTP transport contract for native code: GET, POST and PUT each take a URL plus headers and
 * cookies as strings, POST and PUT also a request body, and return the status code, response
 * headers and body bytes in an HttpResponseCont.
 */
package com.cyvatro.android.spc.api.ifc;

public interface TransportToolsJniCallback {

    class HttpResponseCont {

        public final int responseStatusCode;
        public final String responseHeaders;
        public final byte[] responseData;

        public HttpResponseCont(int responseStatusCode, String responseHeaders, byte[] responseData) {
            this.responseStatusCode = responseStatusCode;
            this.responseHeaders = responseHeaders;
            this.responseData = responseData;
        }

        public String getResponseHeaders() {
            return responseHeaders;
        }

        public byte[] getResponseData() {
            return responseData;
        }

        public int getResponseStatusCode() {
            return responseStatusCode;
        }

        @Override
        public String toString() {
            // Reads responseData.length, so it throws NullPointerException when responseData is
            // null.
            return "TransportToolsJniCallback statusCode: " + responseStatusCode + ", responseDataLength: " + responseData.length;
        }
    }

    HttpResponseCont httpGet(String url, String headers, String cookies) throws SpcException;

    HttpResponseCont httpPost(String url, String headers, String cookies, byte[] requestData) throws SpcException;

    HttpResponseCont httpPut(String url, String headers, String cookies, byte[] requestData) throws SpcException;

}
