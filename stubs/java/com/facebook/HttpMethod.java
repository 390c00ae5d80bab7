// Stand-in for the Facebook Graph API's request methods.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
