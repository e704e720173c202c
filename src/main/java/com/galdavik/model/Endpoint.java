package com.galdavik.model;

/**
 * Endpoint parts kept as separate strings, with the port as text. Setting one part does not update
 * the url, and the url does not update the parts.
 */
public class Endpoint {

    private String url;
    private String host;
    private String path;
    private String port;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
