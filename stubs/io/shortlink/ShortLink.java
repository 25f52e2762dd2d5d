// Stand-in for the link-shortening service's answer (see LinkShortener).
package io.shortlink;

public class ShortLink {

    private final String url;

    ShortLink(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
